package weather.api.model.pollen;

/** The pollen kinds a count holds; the dominant one is stored by name. */
public enum PollenType {
    GRASS, TREE, WEED
}
