/*
 * Stand-in for MPAndroidChart's ComponentBase (com.github.PhilJay:MPAndroidChart, not served),
 * under the scrambled name the watch's ConditionsView uses: a chart part's enabled flag, label
 * offset, text size and colour.
 */
package a3;

public class b_2 {

    public boolean a;
    /** The label offset, px. */
    public float c;
    /** The text size, px. */
    public float d_3;
    /** The text colour. */
    public int e;
}
