/*
 * Stand-in for MPAndroidChart's Legend.LegendVerticalAlignment (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum LegendVerticalAlignment {
    BOTTOM
}
