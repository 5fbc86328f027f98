package mobi.meldalio.weather.wearos.view;

/**
 * Shows a newly bound hourly chart from its first point, the current hour, once its new width is
 * laid out.
 */
final class ChartScrollRunnable implements Runnable {

    private final ConditionsView view;

    ChartScrollRunnable(ConditionsView view, int itemWidth) {
        this.view = view;
    }

    @Override
    public void run() {
        view.mHorizontalScrollView.scrollTo(0, 0);
    }
}
