/*
 * Draws the hourly humidity forecast as a line chart image inside a 4x2 home-screen widget.
 * updateWidget turns the first hourly data points into time labels and whole-percent values, and
 * sizes an off-screen LineChartView to the widget width at half that height. It hands both arrays
 * to configureChart for styling, then copies the view's drawing cache into the RemoteViews as a
 * bitmap and pushes the update. Any exception on that path is swallowed, so the widget keeps what
 * it showed before.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.db.chart.view.LineChartView;

import f.b.a.d.e_2;
import f.b.a.e.c_2;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.helper.WidgetSettings;
import mobi.meldalio.weather.widget.WidgetContext;
import app.util2.TimeFormat;
import weather.api.core.WeatherSource;
import weather.api.core.model.DataPoint;
import weather.api.core.model.PlaceInfo;
import weather.api.core.model.WeatherInfo;
import weather.api.core.widget.callback.UpdateCallback;

public class WeatherWidgetProvider4x2HumidityChart extends WeatherWidgetProvider {

    /**
     * Sets theme colors and text size on the chart and attaches one data series built from xLabes
     * and yValues, which are parallel arrays of equal length. The text size dimension follows the
     * widget's size option; any option other than small or medium falls through to the large size.
     */
    private void configureChart(Context context, WidgetContext widgetContext, LineChartView chartView, String[] xLabes, float[] yValues) {
        Resources resources = context.getResources();

        chartView.A();

        int textColor = getTextColor(context, widgetContext);
        WidgetSettings.TextSizeOption textSizeOption = getTextSizeOption(widgetContext);
        int textSize;
        if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeSmall) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSize);
        } else if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeMedium) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeMedium);
        } else {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeLarge);
        }

        int colorDiv = ContextCompat.getColor(context, R.color.divider);

        int colorThickness = ContextCompat.getColor(context, R.color.humidity_thickness);
        int colorFill = ContextCompat.getColor(context, R.color.humidity_fill);

        e_2 lineData = new e_2(xLabes, yValues);
        lineData.E(colorThickness);
        int[] fillColor = new int[]{colorFill, colorFill};
        lineData.F(fillColor, null);
        lineData.H(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size));
        lineData.G(true);
        lineData.l(0);
        chartView.i(lineData);

        chartView.D(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding));
        chartView.G(textColor);
        chartView.F(textSize);
        chartView.C(colorDiv);
        chartView.E(resources.getDimensionPixelSize(R.dimen.divider));
        chartView.B(0, 100);
        chartView.I(true);
        chartView.J(false);

        chartView.getyRndr().P(textColor);
        chartView.getyRndr().O(Paint.Align.LEFT);
        chartView.getyRndr().M("%");
        // Adds a percent sign to each label the chart supplies; when the label is "0" but the
        // value is not zero, the value is used instead, so value 50 with label "0" gives "50%"
        // while value 0 gives "0%".
        chartView.getyRndr().N(new c_2.a() {
            @Override
            public String a(int value, String label) {
                if (value != 0 && ("0".equals(label))) {
                    return value + "%";
                } else {
                    return label + "%";
                }
            }
        });
        chartView.L();
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, PlaceInfo settings, WeatherInfo weatherInfo, DataPoint todayWeather, DataPoint tmrWeather, RemoteViews views, Bitmap bm, final UpdateCallback updateCallback, WidgetContext widgetContext) {
        // Without an hourly block there is nothing to chart, so the widget is left untouched.
        if (weatherInfo.getHourly() == null) {
            return;
        }

        try {
            views.setInt(R.id.widgetView, "setBackgroundColor", getBackgroundColor(context, widgetContext));
            views.setInt(R.id.ivRefresh, "setColorFilter", getTextColor(context, widgetContext));

            int width = (int) WidgetSettings.getInstance().getWidgetWidth();
            // Height is half the width, matching the 4:2 cell shape; a width of 720 gives a height
            // of 360.
            int height = (int) (width * 2 / 4);

            LineChartView chartView = new LineChartView(context);
            // The view is never attached to a window, so measure and layout are what give it a
            // size before its drawing cache is read.
            chartView.measure(width, height);
            chartView.layout(0, 0, width, height);
            // Up to 24 hourly points are charted, with a time label on every fourth one (indices
            // 0, 4, 8, ...) and empty labels between them.
            int maxItems = 24;
            int step = 4;

            ArrayList<DataPoint> hourly = weatherInfo.getHourly().getDataPoints();
            int rows = Math.min(maxItems, hourly.size());

            // FORECA and BOM data is limited to six points, and each one gets its own label.
            if (weatherInfo.getSource() == WeatherSource.FORECA || weatherInfo.getSource() == WeatherSource.BOM) {
                rows = Math.min(6, hourly.size());
                step = 1;
            }
            float[] yValues = new float[rows];
            String[] xLabels = new String[rows];
            double maxValue = hourly.get(0).getHumidity();
            for (int i = 0; i < rows; i++) {
                final DataPoint fw = hourly.get(i);
                String hour = TimeFormat.formatTimeWithAmPm(fw.getTime(), settings.getTimeZone(), WeatherApplication.hourFormat);
                // Humidity is stored as a fraction and scaled to a whole percentage, so 0.634
                // becomes 63.
                int value = (int) Math.round(fw.getHumidity() * 100d);
                if (i % step == 0) {
                    xLabels[i] = hour;
                } else {
                    xLabels[i] = "";
                }
                yValues[i] = value;

                if (maxValue < yValues[i]) {
                    maxValue = yValues[i];
                }
            }

            configureChart(context, widgetContext, chartView, xLabels, yValues);
            // The bitmap is read only after configureChart has run, so it shows the styled chart
            // with the new data.
            views.setBitmap(R.id.ivChart, "setImageBitmap", chartView.getDrawingCache());

            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isRefreshEnabled() {
        // The widget offers no manual refresh.
        return false;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, int widgetId) {
        // Uses the same 4x2 chart layout as the other chart widgets.
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart);
    }

    @Override
    public int getPreviewCount() {
        return 10;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2HumidityChart.class;
    }

}
