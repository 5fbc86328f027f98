package mobi.meldalio.weather.wearos.view;

/**
 * Scrolls the hourly chart by one item, past the repeated first point, once the chart has its
 * new width.
 */
final class ChartScrollRunnable implements Runnable {

    private final ConditionsView view;
    private final int width;

    ChartScrollRunnable(ConditionsView view, int width) {
        this.view = view;
        this.width = width;
    }

    @Override
    public void run() {
        view.mHorizontalScrollView.scrollTo(width, 0);
    }
}
