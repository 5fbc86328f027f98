/*
 * Stand-in for MPAndroidChart's ChartTouchListener.ChartGesture (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum ChartTouchMode {
    NONE
}
