/*
 * Draws a 4x2 chart of hourly dew points for a widget. It takes the first 24 hourly points, or 6
 * for FORECA and BOM sources, and rounds each value. It labels every 4th point, or every point for
 * those two sources, and tracks the minimum and maximum. drawChart uses that range to size the
 * axis and label step. The chart is laid out off-screen, its drawing cache bitmap goes into
 * ivChart, and the widget is pushed. Any exception stops the update and leaves the widget
 * unchanged.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.db.chart.view.LineChartView;

import f.b.a.d.e_2;

import java.util.ArrayList;

import lib.weather.data.DataSource;
import lib.weather.data.live.entity.LiveWeather;
import lib.weather.data.model.DataPoint;
import lib.weather.data.model.Place;
import lib.weather.data.model.WeatherInfo;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.manager.WidgetSettings;
import mobi.meldalio.weather.model.WidgetContext;
import app.util2.TimeFormat;

public class WeatherWidgetProvider4x2DewPointChart extends WeatherWidgetProvider {

    @Override
    public boolean showsChart() {
        return false;
    }

    /**
     * Label font size follows the text-size option: small and medium have their own dimensions,
     * and every other value, including null-derived ones, uses the large size.
     */
    private void drawChart(Context context, WidgetContext widgetContext, LineChartView lineChart, String[] labels, float[] values,  double maxTemperature, double minTemperature) {
        Resources resources = context.getResources();

        lineChart.A();

        int labelColor = getTextColor(context, widgetContext);
        WidgetSettings.TextSizeOption textSize = getTextSize(widgetContext);
        int labelFontSize;
        if(textSize == WidgetSettings.TextSizeOption.WidgetTextSizeSmall){
            labelFontSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSize);
        } else if(textSize == WidgetSettings.TextSizeOption.WidgetTextSizeMedium){
            labelFontSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeMedium);
        } else {
            labelFontSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeLarge);
        }

        // Axis step from the value spread. For example, max 20 and min 9 give distance 11 and
        // steps round(2.75)=3, while any spread of 4 or less gives 1. The result is passed to
        // getyRndr().D.
        double distance = Math.abs(maxTemperature - minTemperature);
        int steps =  distance <= 4 ?  1 : (int)Math.round(distance / 4);

        int labelsColour = ContextCompat.getColor(context, R.color.divider);

        int endColor = ContextCompat.getColor(context, R.color.daily_temp_end);
        int startColor = ContextCompat.getColor(context, R.color.daily_temp_start);

        // labels and values come from updateWidget with equal lengths, one entry per plotted hour.
        e_2 predictedPrecipData = new e_2(labels, values);

        predictedPrecipData.E(endColor);
        predictedPrecipData.F(new int[] {
                startColor,
                startColor
        }, null);
        predictedPrecipData.H(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size));
        predictedPrecipData.G(true);
        predictedPrecipData.l(0);
        lineChart.i(predictedPrecipData);

        lineChart.getyRndr().D(steps);
        lineChart.D(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding));
        lineChart.G(labelColor);
        lineChart.F(labelFontSize);
        lineChart.C(labelsColour);
        lineChart.E(resources.getDimensionPixelSize(R.dimen.divider));
        // Bounds are truncated toward zero after subtracting 1 from the minimum. For example, min
        // 9 and max 20 give 8 and 20, and min -3.5 gives -4.
        lineChart.B((int)(minTemperature - 1), (int)maxTemperature);
        lineChart.I(true);
        lineChart.J(false);

        lineChart.L();
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Place currentPlace, WeatherInfo weatherEntity, DataPoint now, DataPoint day, RemoteViews remoteViews, Bitmap chart, LiveWeather liveEntity, WidgetContext widgetContext) {
        // Without hourly data the method returns before touching the views, so the widget keeps
        // its previous content.
        if (weatherEntity.getHourly() == null) {
            return;
        }

        try {

            int backgroundColor = getWidgetBackgroundColor(context, widgetContext);
            remoteViews.setInt(R.id.widgetView,"setBackgroundColor", backgroundColor);

            int textColor = getTextColor(context, widgetContext);
            // The refresh icon is always tinted with the text colour here, including when that
            // colour is 0.
            remoteViews.setInt(R.id.ivRefresh, "setColorFilter", textColor);

            // Chart height is half the stored chart width, for example 600 → 300 px. layout fixes
            // the view to those bounds so it can draw without being attached to a window.
            int measuredWidth = (int)WidgetSettings.getInstance().getChartWidth();
            int measuredHeight = measuredWidth * 2 / 4;

            LineChartView lineChart = new LineChartView(context);

            lineChart.measure(measuredWidth, measuredHeight);
            lineChart.layout(0, 0, measuredWidth, measuredHeight);

            ArrayList<DataPoint> items = weatherEntity.getHourly().getData();
            int length = 24;
            int step = 4;
            if(weatherEntity.getDataSource() == DataSource.FORECA || weatherEntity.getDataSource() == DataSource.BOM){
                length = 6;
                step = 1;
            }
            // Clipped to the available points. An empty list still fails at items.get(0), and the
            // catch below absorbs that.
            length = Math.min(length, items.size());

            String[] labels = new String[length];
            float[] values = new float[length];
            // Min and max start from the first rounded dew point, so the loop needs no sentinel
            // values.
            DataPoint fistEntity = items.get(0);
            double maxTemperature = WeatherFormatter.getInstance().getRoundedTemperature(fistEntity.getDewPoint());
            double minTemperature = maxTemperature;
            for (int i = 0; i < length; i++) {
                DataPoint entity = items.get(i);
                String date = TimeFormat.formatHourMinuteAmPm(entity.getTime(), currentPlace.getTimezone(), WeatherApplication.locale);
                double temperature = WeatherFormatter.getInstance().getRoundedTemperature(entity.getDewPoint());
                // With step 4 and 24 points, labels appear at indices 0, 4, 8, 12, 16 and 20; all
                // other indices get empty strings.
                if (i % step == 0) {
                    labels[i] = date;
                } else {
                    labels[i] = "";
                }

                values[i] = (float) temperature;

                if (temperature > maxTemperature) {
                    maxTemperature = temperature;
                }

                if (temperature < minTemperature) {
                    minTemperature = temperature;
                }
            }

            drawChart(context, widgetContext, lineChart, labels, values, maxTemperature, minTemperature);
            remoteViews.setBitmap(R.id.ivChart, "setImageBitmap", lineChart.getDrawingCache());
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {

        }
    }

    @Override
    public RemoteViews createRemoteViews(Context context, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart);
    }

    @Override
    public int getUpdateFlags() {
        // Returns the fixed flag value 10, regardless of the material UI setting that the 4x1
        // provider checks.
        return 10;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2DewPointChart.class;
    }
}
