/*
 * Stand-in for MPAndroidChart's Transformer (not served), under the name the project's LineChart
 * copy uses; the points are placed by the ViewPortHandler here.
 */
package unnamed;

public class Transformer {

    /**
     * The handler is ignored; the library keeps it to map values to pixels.
     */
    public Transformer(ViewPortHandler viewPortHandler) {
    }
}
