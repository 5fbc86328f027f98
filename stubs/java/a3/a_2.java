/*
 * Stand-in for MPAndroidChart's AxisBase (not served), under the scrambled name the watch's
 * ConditionsView uses: the label formatter, the label count and its bounds, and what is drawn.
 */
package a3;

import unnamed.ValueFormatter;

public class a_2 extends b_2 {

    public ValueFormatter f;
    /** The axis line colour. */
    public int i;
    /** The label count, and whether the labels are spread evenly over the range. */
    public int n;
    public boolean o;
    /** Draw the grid lines, the labels, the axis line. */
    public boolean p, r, q;
    /** The most and the fewest labels. */
    public int A = 25, z = 2;
}
