/*
 * Stand-in for MPAndroidChart's LegendEntry (not served), under the name the project's LineChart
 * copy uses. The copy only makes an empty array of them.
 */
package unnamed;

public class LegendEntry {
}
