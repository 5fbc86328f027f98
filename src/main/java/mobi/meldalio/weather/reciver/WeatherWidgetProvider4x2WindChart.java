/*
 * Draws the hourly wind speed as a bar chart image inside a 4x2 widget. updateWidget converts each
 * hourly speed through WeatherFormatter, builds sparse time labels and tracks the largest
 * converted speed. It passes that maximum to configureChart, which uses it to set the chart's
 * range and label interval, and then pushes the drawing cache as a bitmap into the RemoteViews.
 * Exceptions are swallowed, so the widget keeps its previous content.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.db.chart.view.BarChartView;

import f.b.a.d.b;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.helper.WidgetSettings;
import mobi.meldalio.weather.widget.WidgetContext;
import app.util2.TimeFormat;
import weather.api.core.WeatherSource;
import weather.api.core.model.DataPoint;
import weather.api.core.model.PlaceInfo;
import weather.api.core.model.WeatherInfo;
import weather.api.core.widget.callback.UpdateCallback;

/**
 * Implementation of App Widget functionality.
 */
public class WeatherWidgetProvider4x2WindChart extends WeatherWidgetProvider {

    /**
     * maxValue comes from the caller and is cast to int for the chart, which truncates it, so 12.7
     * becomes 12.
     */
    private void configureChart(Context context, WidgetContext widgetContext, BarChartView chartView, String[] xLabes, float[] yValues, double maxValue) {
        chartView.A();

        Resources resources = context.getResources();
        int textColor = getTextColor(context, widgetContext);
        int colorDiv = ContextCompat.getColor(context, R.color.divider);

        b lineData = new b(xLabes, yValues);
        lineData.l(ContextCompat.getColor(context, R.color.wind_color));
        WidgetSettings.TextSizeOption textSizeOption = getTextSizeOption(widgetContext);
        // In this chart the small option uses precipitationTextSizeMedium, medium uses
        // precipitationTextSize, and any other option uses the large size.
        int textSize;
        if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeSmall) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeMedium);
        } else if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeMedium) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSize);
        } else {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeLarge);
        }

        chartView.i(lineData);
        chartView.D(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding));
        chartView.G(textColor);
        chartView.F(textSize);
        chartView.C(colorDiv);
        chartView.E(resources.getDimensionPixelSize(R.dimen.divider));
        chartView.B(0, (int) maxValue);
        chartView.I(true);
        chartView.J(false);

        chartView.getyRndr().P(textColor);
        chartView.getyRndr().O(Paint.Align.LEFT);

        // The interval is 1 when the maximum is at most 4; otherwise it is maxValue/4 rounded. A
        // maximum of 13 gives round(3.25) = 3, and a maximum of 14 gives round(3.5) = 4.
        int inv = 1;
        if (!(maxValue <= 4)) {
            inv = (int) Math.round(maxValue / 4.0f);
        }
        chartView.getyRndr().D(inv);

        chartView.K();
        chartView.L();
    }


    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, PlaceInfo settings, WeatherInfo weatherInfo, DataPoint todayWeather, DataPoint tmrWeather, RemoteViews views, Bitmap bm, final UpdateCallback updateCallback, WidgetContext widgetContext) {
        if (weatherInfo.getHourly() == null) {
            return;
        }
        try {
            views.setInt(R.id.widgetView, "setBackgroundColor", getBackgroundColor(context, widgetContext));
            views.setInt(R.id.ivRefresh, "setColorFilter", getTextColor(context, widgetContext));

            int width = (int) WidgetSettings.getInstance().getWidgetWidth();
            int height = (int) (width * 2 / 4);

            BarChartView chartView = new BarChartView(context);
            chartView.measure(width, height);
            chartView.layout(0, 0, width, height);
            int maxItems = 24;
            int step = 4;

            ArrayList<DataPoint> hourly = weatherInfo.getHourly().getDataPoints();
            int rows = Math.min(maxItems, hourly.size());

            // An empty hourly list returns before hourly.get(0) below is reached.
            if (rows == 0) {
                return;
            }

            // FORECA and BOM data is limited to six points, each with its own label.
            if (weatherInfo.getSource() == WeatherSource.FORECA || weatherInfo.getSource() == WeatherSource.BOM) {
                rows = Math.min(6, hourly.size());
                step = 1;
            }

            float[] yValues = new float[rows];
            String[] xLabels = new String[rows];

            // The maximum starts at the first point's converted speed and the loop only ever
            // raises it.
            double maxValue = WeatherFormatter.getInstance().getWindSpeedValue(hourly.get(0).getWindSpeed());
            for (int i = 0; i < rows; i++) {
                final DataPoint fw = hourly.get(i);
                String hour = TimeFormat.formatTimeWithAmPm(fw.getTime(), settings.getTimeZone(), WeatherApplication.hourFormat);
                // The converted speed is kept unrounded as a float, unlike the rounded values in
                // the other charts.
                double value = WeatherFormatter.getInstance().getWindSpeedValue(fw.getWindSpeed());
                if (i % step == 0) {
                    xLabels[i] = hour;
                } else {
                    xLabels[i] = "";
                }
                yValues[i] = (float) value;

                if (value > maxValue) {
                    maxValue = value;
                }
            }

            // The computed maximum is passed on because configureChart needs it for the chart
            // range and the label interval.
            configureChart(context, widgetContext, chartView, xLabels, yValues, maxValue);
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
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart);
    }

    @Override
    public int getPreviewCount() {
        return 10;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2WindChart.class;
    }
}
