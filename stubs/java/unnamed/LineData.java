/*
 * Stand-in for MPAndroidChart's LineData (not served), under the name the project's LineChart
 * copy uses; the watch's ConditionsView builds it as b3.g_2, a subclass.
 */
package unnamed;

import java.util.List;

public class LineData extends b3.d {

    public LineData(List<f3.d> dataSets) {
        super(dataSets);
    }
}
