/*
 * Stand-in for MPAndroidChart's LineDataProvider (not served), under the name the project's
 * LineChart copy uses: the chart as its renderer sees it.
 */
package unnamed;

public interface LineDataProvider {

    LineData getLineData();
}
