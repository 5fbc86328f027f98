package layer;

/** Marker for the value holders a drawing layer reads its current state from. */
public interface LayerState {
}
