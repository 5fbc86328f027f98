/*
 * Runs after layout to set the offset and width of a DailyItemView's inner bar from the item's
 * fields.
 */
package mobi.meldalio.weather.wearos.view;

import android.widget.FrameLayout;

/**
 * Places a day's temperature bar inside its track: the bar runs from the day's low to its high,
 * scaled over the range shared by all shown days (mRangeMin, mRangeSize).
 */
final class TempBarRunnable implements Runnable {

    private final DailyItemView itemView;

    TempBarRunnable(DailyItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {
        int track = itemView.mBaseViewProgress.getWidth();
        // Before the track is measured its width reads 0, so barWidth is used for the track size
        // instead.
        if (track == 0) {
            track = itemView.barWidth;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemView.mViewProgress.getLayoutParams();
        // Integer maths: track 100, mRangeMin 50, mRangeSize 40, low 60 and high 80 give margin 25
        // and width 50. A zero mRangeSize would throw ArithmeticException.
        params.leftMargin = track * (itemView.mTempMin - itemView.mRangeMin) / itemView.mRangeSize;
        params.width = track * (itemView.mTempMax - itemView.mTempMin) / itemView.mRangeSize;
        itemView.mViewProgress.setLayoutParams(params);
    }
}
