/*
 * Stand-in for MPAndroidChart's Legend.LegendForm (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum LegendForm {
    SQUARE
}
