/*
 * Stand-in for MPAndroidChart's LegendRenderer (not served), under the name the project's
 * LineChart copy uses: the paints and buffers the copy gives it. No legend is drawn here.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class LegendRenderer {

    public ArrayList<LegendEntry> computedEntries;
    public Paint.FontMetrics legendFontMetrics;
    public Path mLineFormPath;
    public Legend mLegend;
    public Paint mLegendLabelPaint, mLegendFormPaint;

    /**
     * Arguments are ignored; the library's renderer makes its paints here.
     */
    public LegendRenderer(int kind, ViewPortHandler viewPortHandler) {
    }
}
