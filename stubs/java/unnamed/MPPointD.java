/*
 * Stand-in for MPAndroidChart's MPPointD (not served), under the name the project's LineChart
 * copy uses: a point, handed out by its pool.
 */
package unnamed;

public class MPPointD {

    public static final ObjectPool pool = new ObjectPool(MPPointD::new);

    public double x, y;
}
