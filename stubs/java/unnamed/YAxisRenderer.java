/*
 * Stand-in for MPAndroidChart's YAxisRenderer (not served), under the name the project's
 * LineChart copy uses. The watch's chart draws no y axis, so it holds nothing.
 */
package unnamed;

public class YAxisRenderer {

    /**
     * All arguments are ignored; the library keeps them.
     */
    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis axis, Transformer transformer) {
    }
}
