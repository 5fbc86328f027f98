/*
 * A chart renderer for the watch's temperature line. It keeps all of ChartBitmapCache's drawing
 * and only sets the colour of the value text.
 */
package renderer;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import unnamed.ChartAnimator;
import unnamed.ChartBitmapCache;
import unnamed.ViewPortHandler;
import weather.model.Reading;

/**
 * Draws the watch's hourly temperature line, with each hour's temperature above its point in the
 * watch's text colour.
 */
public class TemperatureChartRenderer extends ChartBitmapCache {

    public TemperatureChartRenderer(Context context, ArrayList<Reading> forecasts, LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        // mValuePaint is inherited from ChartBitmapCache. Setting it here colours every value
        // label drawn afterwards with colorDefault.
        mValuePaint.setColor(ContextCompat.getColor(context, R.color.colorDefault));
    }
}
