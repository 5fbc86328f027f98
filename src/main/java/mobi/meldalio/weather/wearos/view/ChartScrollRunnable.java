/*
 * A posted task that scrolls a ConditionsView's horizontal scroll view by one item width, so the
 * chart first shows the current hour rather than its leading copy.
 */
package mobi.meldalio.weather.wearos.view;

/**
 * Shows a newly bound hourly chart from the current hour, once its new width is laid out: the
 * first point, a copy of the current hour leading the line in, stays one item width off to the
 * left.
 */
final class ChartScrollRunnable implements Runnable {

    private final ConditionsView view;
    private final int itemWidth;

    ChartScrollRunnable(ConditionsView view, int itemWidth) {
        this.view = view;
        this.itemWidth = itemWidth;
    }

    @Override
    public void run() {
        // Only the x offset moves; y stays 0 because the scroll view scrolls sideways.
        view.mHorizontalScrollView.scrollTo(itemWidth, 0);
    }
}
