/*
 * Stand-in for MPAndroidChart's Entry (not served), under the scrambled name the watch's
 * ConditionsView uses: one point of a chart.
 */
package b3;

public class f_2 {

    public final float x;
    public final float y;

    public f_2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
