/*
 * Stand-in for MPAndroidChart's ChartHighlighter (not served), under the name the project's
 * LineChart copy uses. The watch's chart takes no touches, so nothing is highlighted.
 */
package unnamed;

import java.util.ArrayList;

public class Highlighter {

    public ArrayList<Object> mHighlightBuffer;
    public BarLineChartBase mChart;
}
