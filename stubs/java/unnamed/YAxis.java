/*
 * Stand-in for MPAndroidChart's YAxis (not served), under the name the project's LineChart copy
 * uses.
 */
package unnamed;

public class YAxis extends a3.a_2 {

    /**
     * The dependency is ignored.
     */
    public YAxis(AxisDependency dependency) {
    }
}
