package app.weather.ui;

/**
 * Receives swipe, move and clear-view events for list items.
 */
public interface SlideListener {

    /**
     * position is the item's adapter position at swipe time.
     */
    void onSwiped(int position);

    void onMove(int fromPosition, int toPosition);

    void onClearView();
}
