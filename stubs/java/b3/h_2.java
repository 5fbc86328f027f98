/*
 * Stand-in for MPAndroidChart's LineDataSet (not served), under the scrambled name the watch's
 * ConditionsView uses: the points of one line, their range, and how they are drawn.
 */
package b3;

import java.util.List;

import unnamed.ValueFormatter;

public class h_2 implements f3.d {

    public enum a_2 {
        CUBIC_BEZIER
    }

    public final List<f_2> entries;
    public float xMin, xMax, yMin, yMax;
    public ValueFormatter valueFormatter;
    /** Draw circles on the points. */
    public boolean E = true;
    /** The line width and the value text size, px. */
    public float x, m;
    public a_2 y;

    public h_2(List<f_2> entries) {
        this.entries = entries;
    }

    @Override
    public void I() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (f_2 e : entries) {
            xMin = Math.min(xMin, e.x);
            xMax = Math.max(xMax, e.x);
            yMin = Math.min(yMin, e.y);
            yMax = Math.max(yMax, e.y);
        }
    }

    @Override
    public void g(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
