/*
 * Stand-in for MPAndroidChart's XAxis and its XAxisPosition (not served), under the scrambled
 * names the watch's ConditionsView uses.
 */
package a3;

public class h_2 extends a3.a_2 {

    public enum a_2 {
        TOP, BOTTOM
    }

    public a_2 C;
}
