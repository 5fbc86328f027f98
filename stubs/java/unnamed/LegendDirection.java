/*
 * Stand-in for MPAndroidChart's Legend.LegendDirection (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum LegendDirection {
    LEFT_TO_RIGHT
}
