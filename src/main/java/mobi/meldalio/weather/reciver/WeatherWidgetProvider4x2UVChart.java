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
import mobi.meldalio.weather.helper.WidgetSettings;
import mobi.meldalio.weather.widget.WidgetContext;
import app.util2.TimeFormat;
import weather.api.core.WeatherCallback;
import weather.api.core.WeatherSource;
import weather.api.core.data.WeatherDataManager;
import weather.api.core.model.DataPoint;
import weather.api.core.model.PlaceInfo;
import weather.api.core.model.WeatherInfo;
import weather.api.core.widget.callback.UpdateCallback;

public class WeatherWidgetProvider4x2UVChart extends WeatherWidgetProvider {

    /**
     * Styles the bar chart and attaches one series built from the parallel xLabes and yValues
     * arrays. The constants 0, 11 and 3 passed to the chart below are fixed and are not derived
     * from the data.
     */
    private void configureChart(Context context, WidgetContext widgetContext, BarChartView chartView, String[] xLabes, float[] yValues) {
        chartView.A();

        Resources resources = context.getResources();

        int textColor = getTextColor(context, widgetContext);
        int colorDiv = ContextCompat.getColor(context, R.color.divider);

        b lineData = new b(xLabes, yValues);
        lineData.l(ContextCompat.getColor(context, R.color.daily_temp_end));
        WidgetSettings.TextSizeOption textSizeOption = getTextSizeOption(widgetContext);
        int textSize;
        if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeSmall) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSize);
        } else if (textSizeOption == WidgetSettings.TextSizeOption.WidgetTextSizeMedium) {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeMedium);
        } else {
            textSize = resources.getDimensionPixelSize(R.dimen.precipitationTextSizeLarge);
        }

        chartView.i(lineData);
        chartView.D(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding));
        chartView.G(textColor);
        chartView.F(textSize);
        chartView.C(colorDiv);
        chartView.E(resources.getDimensionPixelSize(R.dimen.divider));
        chartView.B(0, 11);
        chartView.I(true);
        chartView.J(false);

        chartView.getyRndr().P(textColor);
        chartView.getyRndr().O(Paint.Align.LEFT);
        chartView.getyRndr().D(3);

        chartView.K();
        chartView.L();
    }


    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, final PlaceInfo settings, WeatherInfo weatherInfo, DataPoint todayWeather, DataPoint tmrWeather, RemoteViews views, Bitmap bm, final UpdateCallback updateCallback, WidgetContext widgetContext) {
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

            // An empty hourly list returns early instead of building zero-length arrays.
            if (rows == 0) {
                return;
            }

            if (weatherInfo.getSource() == WeatherSource.FORECA || weatherInfo.getSource() == WeatherSource.BOM) {
                rows = Math.min(6, hourly.size());
                step = 1;
            }

            float[] yValues = new float[rows];
            String[] xLabels = new String[rows];

            // The maximum starts at 0, so it stays 0 only when every charted value rounds to 0,
            // and that case triggers the fetch below.
            double maxValue = 0;
            for (int i = 0; i < rows; i++) {
                final DataPoint fw = hourly.get(i);
                String hour = TimeFormat.formatTimeWithAmPm(fw.getTime(), settings.getTimeZone(), WeatherApplication.hourFormat);
                double uvValue = 0;
                // A NaN UV reading is charted as 0, which keeps it out of the maximum.
                if (!Double.isNaN(fw.getUvIndex())) {
                    uvValue = fw.getUvIndex();
                }
                // Values are rounded to a whole index, so 2.6 becomes 3 and 0.4 becomes 0.
                int value = (int) Math.round(uvValue);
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

            if (maxValue == 0 || Double.isNaN(maxValue)) {
                // No UV values in the cached data, request fresh data and redraw when it arrives
                WeatherDataManager.getInstance().requestWeather(false, settings, 2, new WeatherCallback() {
                    @Override
                    public void onWeatherLoaded(PlaceInfo settings, WeatherInfo weather) {
                        if (weather != null && weather.getHourly() != null && weather.getHourly().getDataPoints() != null) {
                            try {
                                ArrayList<DataPoint> hourly = weather.getHourly().getDataPoints();
                                // Copies only as many points as the arrays already hold. The
                                // labels taken from the cached data stay as they are, and if the
                                // response is shorter, the remaining values are left unchanged.
                                // The new values are stored without rounding.
                                int rows = Math.min(yValues.length, hourly.size());
                                for (int i = 0; i < rows; i++) {
                                    final DataPoint fw = hourly.get(i);
                                    yValues[i] = (float) fw.getUvIndex();
                                }
                            } catch (Exception e) {
                                // If copying fails, the chart is still drawn with whatever values
                                // were copied before the failure.
                                e.printStackTrace();
                            }

                            // The chart view, RemoteViews and widget id are captured from the
                            // outer call, so this redraw can happen after updateWidget has already
                            // returned.
                            configureChart(context, widgetContext, chartView, xLabels, yValues);
                            views.setBitmap(R.id.ivChart, "setImageBitmap", chartView.getDrawingCache());

                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }

                    }

                    @Override
                    public void onLoadFailed(PlaceInfo settings) {

                    }
                });
            } else {
                // At least one nonzero value exists, so the chart is drawn at once from the cached
                // data.
                configureChart(context, widgetContext, chartView, xLabels, yValues);
                views.setBitmap(R.id.ivChart, "setImageBitmap", chartView.getDrawingCache());

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }

        } catch (Exception e) {
        }

    }

    @Override
    public boolean isRefreshEnabled() {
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
        return WeatherWidgetProvider4x2UVChart.class;
    }
}
