/*
 * Stand-in for MPAndroidChart's Utils (not served), under the scrambled name the watch's
 * ConditionsView uses; the LineChart copy names the same class unnamed.DisplayUtils.
 */
package i3;

import unnamed.DisplayUtils;

public class f_2 extends DisplayUtils {

    /** dp to px. */
    public static float c(float dp) {
        return convertDpToPixel(dp);
    }
}
