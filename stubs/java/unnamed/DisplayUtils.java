/*
 * Stand-in for MPAndroidChart's Utils (not served), under the name the project's LineChart copy
 * uses: the display metrics and fling speeds the chart caches, and dp to px.
 */
package unnamed;

import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics mMetrics;
    public static int mMinimumFlingVelocity, mMaximumFlingVelocity;

    /** Before a chart has cached the metrics, the value is returned as it is. */
    public static float convertDpToPixel(float dp) {
        return mMetrics == null ? dp : dp * mMetrics.density;
    }
}
