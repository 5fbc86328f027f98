/*
 * Stand-in for MPAndroidChart's YAxis.AxisDependency (not served), under the name the
 * project's LineChart copy uses.
 */
package unnamed;

public enum AxisDependency {
    LEFT, RIGHT
}
