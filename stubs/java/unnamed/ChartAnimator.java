/*
 * Stand-in for MPAndroidChart's ChartAnimator (not served), under the name the project's
 * LineChart copy uses. The chart here doesn't animate, so it holds nothing.
 */
package unnamed;

public class ChartAnimator {
}
