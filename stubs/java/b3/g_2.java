/*
 * Stand-in for MPAndroidChart's LineData (not served), under the scrambled name the watch's
 * ConditionsView uses; the LineChart copy names the same class unnamed.LineData.
 */
package b3;

import java.util.List;

public class g_2 extends unnamed.LineData {

    public g_2(List<f3.d> dataSets) {
        super(dataSets);
    }
}
