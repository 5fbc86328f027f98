/*
 * Stand-in for MPAndroidChart's ChartData (not served), under the scrambled name the watch's
 * ConditionsView uses: the data sets of a chart.
 */
package b3;

import java.util.List;

public class d {

    public final List<f3.d> i;

    public d(List<f3.d> dataSets) {
        i = dataSets;
    }
}
