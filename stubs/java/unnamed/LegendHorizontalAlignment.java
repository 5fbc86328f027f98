/*
 * Stand-in for MPAndroidChart's Legend.LegendHorizontalAlignment (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum LegendHorizontalAlignment {
    LEFT
}
