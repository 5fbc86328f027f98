/*
 * Stand-in for MPAndroidChart's MPPointF (not served), under the name the project's LineChart
 * copy uses: a point.
 */
package unnamed;

public class MPPointF {

    public float x, y;

    public static MPPointF getInstance(float x, float y) {
        // New on each call here; the library takes it from a pool.
        MPPointF point = new MPPointF();
        point.x = x;
        point.y = y;
        return point;
    }
}
