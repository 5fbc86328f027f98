/*
 * Stand-in for MPAndroidChart's Legend.LegendOrientation (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum LegendOrientation {
    HORIZONTAL
}
