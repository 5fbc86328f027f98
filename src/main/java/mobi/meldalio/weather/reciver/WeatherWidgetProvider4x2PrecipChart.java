/*
 * Builds the 4x2 chart widget by turning the first hourly readings into a chart image.
 * updateWidget reads the configured feature and sizes the chart area. It then picks one
 * create*Bitmap builder or, for the UV index, updateUvChartWidget. Each builder makes a chart view
 * and gives it a size with measure and layout, since the view is never attached to a window. It
 * fills a label array and a value array from the readings, hands them to the matching draw* method
 * to style the chart, and captures the view with BitmapUtils.viewToBitmap. The bitmap and a title
 * are then set into the RemoteViews and pushed through AppWidgetManager, and the UV path may do
 * this later from a fetch callback.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.airquality2.AirQualityResult;

import chartaxis.ChartAxisRenderer;

import com.db.chart.model.BarSet;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;

import com.db.chart.view.BarChartView;
import com.db.chart.view.LineChartView;

import widget.WidgetConfig;

import app.util2.TimeFormat;
import app.util2.WeatherMath;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2ChartConfigActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import weather.provider.AccuWeatherProvider;

import app.common.ForecastCallback;
import app.common.WeatherProvider;

import app.alerts.WeatherFormatter;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;

/**
 * Widget provider whose base class calls the overridden hooks below; every chart helper is static
 * and takes all it needs as arguments, so the only shared state is what is captured for the UV
 * fetch callback.
 */
public class WeatherWidgetProvider4x2PrecipChart extends WeatherWidgetProvider {

    /**
     * Styles a smooth filled line chart whose vertical range runs from minValue to maxValue, with
     * roughly four grid steps across that range.
     */
    public static void drawDewPointLineChart(Context context, LineChartView chart, String[] labels, float[] values, double maxValue, double minValue, int labelColor, int labelSize) {
        Resources resources = context.getResources();
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        int step;
        // The step aims at about four intervals: a range of 4 or less steps by 1, while max 30 and
        // min 18 give a diff of 12 and a step of 3, and a diff of 10 gives 2.5, which rounds to 3.
        double diff = Math.abs(maxValue - minValue);
        if (diff <= 4) {
            step = 1;
        } else {
            step = (int) Math.round(diff / 4);
        }

        int gridColor = ContextCompat.getColor(context, R.color.divider);
        int lineColor = ContextCompat.getColor(context, R.color.dewpoint_color_stroke);
        int fillColor = ContextCompat.getColor(context, R.color.dewpoint_color);
        LineSet lineSet = new LineSet(labels, values);
        // Both gradient stops use the same colour, so the area under the line gets a flat fill;
        // beginAt(0) draws the line from the first point.
        lineSet.setColor(lineColor).setGradientFill(new int[]{fillColor, fillColor}, null).setThickness(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size)).setSmooth(true).beginAt(0);
        chart.addData(lineSet);
        chart.setStep(step);
        // The border values are cast to int, which drops any fraction, so a minimum of 17.6
        // becomes 17. The y axis line is hidden while its labels stay, drawn in labelColor.
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues((int) minValue, (int) maxValue).setXAxis(true).setYAxis(false);
        chart.show();
    }


    /**
     * Plots humidity percentages on a fixed 0 to 100 axis with inside y labels, whatever the data
     * range.
     */
    public static void drawHumidityLineChart(Context context, LineChartView chart, String[] labels, float[] values, int labelColor, int labelSize) {
        Resources resources = context.getResources();
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        int gridColor = ContextCompat.getColor(context, R.color.divider);
        int lineColor = ContextCompat.getColor(context, R.color.humidity_thickness);
        int fillColor = ContextCompat.getColor(context, R.color.humidity_fill);
        LineSet lineSet = new LineSet(labels, values);
        lineSet.setColor(lineColor).setGradientFill(new int[]{fillColor, fillColor}, null).setThickness(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size)).setSmooth(true).beginAt(0);
        chart.addData(lineSet);
        // The later chart library steps a 0 to 100 axis by its largest divisor, 50, by itself; 2.2 by 1.
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues(0, 100, 50).setXAxis(true).setYAxis(false);
        chart.setLabelsColor(labelColor);
        chart.setYLabels(AxisController.LabelPosition.INSIDE);
        // Adds a percent sign to each axis label. When the label text is "0" but the numeric value
        // is not zero, the number itself is printed instead: value 50 with text "0" gives "50%",
        // and value 50 with text "50" also gives "50%".
        chart.setLabelsFormat(new ChartAxisRenderer(new ChartAxisRenderer.LabelFormatter() {
            @Override
            public String format(int value, String txt) {
                if (value == 0) {
                    return txt + "%";
                } else if ("0".equals(txt)) {
                    return value + "%";
                } else {
                    return txt + "%";
                }
            }
        }));
        chart.show();
    }

    /**
     * Same layout as the humidity chart (0 to 100 axis, inside labels with percent signs), but in
     * the precipitation colours.
     */
    public static void drawChanceOfPrecipChart(Context context, LineChartView chart, String[] labels, float[] values, int labelColor, int labelSize) {
        Resources resources = context.getResources();
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        int gridColor = ContextCompat.getColor(context, R.color.divider);
        int lineColor = ContextCompat.getColor(context, R.color.precipitation_thickness);
        int fillColor = ContextCompat.getColor(context, R.color.precipitation_fill_1);
        LineSet lineSet = new LineSet(labels, values);
        lineSet.setColor(lineColor).setGradientFill(new int[]{fillColor, fillColor}, null).setThickness(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size)).setSmooth(true).beginAt(0);
        chart.addData(lineSet);
        // The later chart library steps a 0 to 100 axis by its largest divisor, 50, by itself; 2.2 by 1.
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues(0, 100, 50).setXAxis(true).setYAxis(false);
        chart.setLabelsColor(labelColor);
        chart.setYLabels(AxisController.LabelPosition.INSIDE);
        chart.setLabelsFormat(new ChartAxisRenderer(new ChartAxisRenderer.LabelFormatter() {
            @Override
            public String format(int value, String txt) {
                if (value == 0) {
                    return txt + "%";
                } else if ("0".equals(txt)) {
                    return value + "%";
                } else {
                    return txt + "%";
                }
            }
        }));
        chart.show();
    }


    /**
     * Temperature line chart. Its step and border handling match the dew point chart, so both read
     * minValue and maxValue in the same rounded units the builders compute.
     */
    public static void drawTempLineChart(Context context, LineChartView chart, String[] labels, float[] values, double maxValue, double minValue, int labelColor, int labelSize) {
        Resources resources = context.getResources();
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        int step;
        // Four intervals across the range: 22 to 31 gives a diff of 9, and 9 / 4 = 2.25 rounds to
        // a step of 2; a diff of 4 or less uses 1.
        double diff = Math.abs(maxValue - minValue);
        if (diff <= 4) {
            step = 1;
        } else {
            step = (int) Math.round(diff / 4);
        }

        int gridColor = ContextCompat.getColor(context, R.color.divider);
        int lineColor = ContextCompat.getColor(context, R.color.temp_color_stroke);
        int fillColor = ContextCompat.getColor(context, R.color.temp_color);
        LineSet lineSet = new LineSet(labels, values);
        lineSet.setColor(lineColor).setGradientFill(new int[]{fillColor, fillColor}, null).setThickness(resources.getDimensionPixelSize(R.dimen.precipitation_thickness_size)).setSmooth(true).beginAt(0);
        chart.addData(lineSet);
        chart.setStep(step);
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues((int) minValue, (int) maxValue).setXAxis(true).setYAxis(false);
        chart.show();
    }


    /**
     * Draws bars in the UV colour on a fixed 0 to 11 axis, whatever values are passed.
     */
    public static void drawUvBarChart(Context context, BarChartView chart, String[] labels, float[] values, int labelColor, int labelSize) {
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        Resources resources = context.getResources();
        int gridColor = ContextCompat.getColor(context, R.color.divider);
        BarSet barSet = new BarSet(labels, values);
        barSet.setColor(ContextCompat.getColor(context, R.color.uv_color));
        chart.addData(barSet);
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues(0, 11).setXAxis(true).setYAxis(false);
        chart.setLabelsColor(labelColor);
        chart.setYLabels(AxisController.LabelPosition.INSIDE);
        // A fixed step of 3 over the 0 to 11 range, set after the axis borders.
        chart.setStep(3);
        chart.show();
    }

    /**
     * Bar chart whose axis runs from 0 to the largest wind value, truncated to int, so a maximum
     * of 13.7 gives a border of 13.
     */
    public static void drawWindBarChart(Context context, BarChartView chart, String[] labels, float[] values, double maxValue, int labelColor, int labelSize) {
        chart.reset();
        // Charts drawn off-screen are never attached to a window, where they set up their paints.
        chart.onAttachedToWindow();

        Resources resources = context.getResources();
        int gridColor = ContextCompat.getColor(context, R.color.divider);
        BarSet barSet = new BarSet(labels, values);
        barSet.setColor(ContextCompat.getColor(context, R.color.wind_color));
        chart.addData(barSet);
        chart.setAxisLabelsSpacing(resources.getDimensionPixelSize(R.dimen.precipitation_label_padding)).setLabelsColor(labelColor).setFontSize(labelSize).setAxisColor(gridColor).setAxisThickness(resources.getDimensionPixelSize(R.dimen.divider)).setAxisBorderValues(0, (int) maxValue).setXAxis(true).setYAxis(false);
        chart.setLabelsColor(labelColor);
        chart.setYLabels(AxisController.LabelPosition.INSIDE);
        int step;
        // About four steps up to the maximum: a maximum of 13 gives 13 / 4 = 3.25, which rounds to
        // 3; a maximum of 4 or less steps by 1.
        if (maxValue <= 4) {
            step = 1;
        } else {
            step = (int) Math.round(maxValue / 4);
        }
        chart.setStep(step);
        chart.show();
    }

    /**
     * Plots up to 24 readings, or up to 6 when the provider is FORECA. It passes the running
     * maximum and a lowered minimum on to drawDewPointLineChart. The plotted value is each
     * reading's getPressure passed through getRoundedTemperature.
     */
    public static Bitmap createDewpointBitmap(Context context, int width, int height, WeatherData weatherData, Location2 location, int labelColor, int labelSize) {
        // The view is never attached to a window. Measure and layout give it its size before it is
        // drawn off-screen into a bitmap.
        LineChartView chart = new LineChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);
        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        // The default shows 24 points with a label on every fourth; FORECA shows at most 6 points,
        // each labelled, since maxEverySkip4Hour becomes 1.
        int maxHour = Math.min(24, readings.size());
        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];
        // The max and min are seeded from the first reading before the loop, so an empty reading
        // list throws here; updateWidget catches it.
        double maxValue = WeatherFormatter.getInstance().getRoundedTemperature(readings.get(0).getPressure());
        double minValue = maxValue;

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            double value = WeatherFormatter.getInstance().getRoundedTemperature(reading.getPressure());
            // A label is kept only when the index is a multiple of maxEverySkip4Hour. With 24
            // readings and a skip of 4 that is indices 0, 4, 8, 12, 16 and 20, and every other
            // slot gets an empty string so both arrays stay the same length.
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            values[i] = (float) value;
            if (value > maxValue) {
                maxValue = value;
            }
            if (value < minValue) {
                minValue = value;
            }
        }
        // keep the lowest point above the bottom of the axis
        minValue = minValue - WeatherFormatter.getInstance().getRoundedTemperature(WeatherMath.celsiusToFahrenheit(1.0));
        drawDewPointLineChart(context, chart, labels, values, maxValue, minValue, labelColor, labelSize);
        return BitmapUtils.viewToBitmap(chart, width, height);
    }

    /**
     * Collects up to 24 humidity points (6 for FORECA) as whole percentages for
     * drawHumidityLineChart, which uses its own fixed axis.
     */
    public static Bitmap createHumidityBitmap(Context context, int width, int height, WeatherData weatherData, Location2 location, int labelColor, int labelSize) {
        LineChartView chart = new LineChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);
        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        int maxHour = Math.min(24, readings.size());
        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];
        double maxValue = readings.get(0).getRelativeHumidity();

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            // Relative humidity is read as a fraction and scaled to a whole percent: 0.634 becomes
            // 63.
            values[i] = (int) Math.round(reading.getRelativeHumidity() * 100);
            if (maxValue < values[i]) {
                maxValue = values[i];
            }
        }
        drawHumidityLineChart(context, chart, labels, values, labelColor, labelSize);
        return BitmapUtils.viewToBitmap(chart, width, height);
    }

    /**
     * Collects up to 24 points (6 for FORECA) from getRainfallRounded. It reads no first reading
     * up front, so an empty list only yields empty arrays.
     */
    public static Bitmap createChanceOfPrecipBitmap(Context context, int width, int height, WeatherData weatherData, Location2 location, int labelColor, int labelSize) {
        LineChartView chart = new LineChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);
        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        int maxHour = Math.min(24, readings.size());
        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            // The value is stored as returned, with no scaling, and drawn on the chart's fixed 0
            // to 100 axis.
            values[i] = reading.getRainfallRounded();
        }
        drawChanceOfPrecipChart(context, chart, labels, values, labelColor, labelSize);
        return BitmapUtils.viewToBitmap(chart, width, height);
    }

    /**
     * Collects rounded temperatures and tracks their max and min for the axis range; unlike the
     * dew point builder, it does not lower the minimum.
     */
    public static Bitmap createTempBitmap(Context context, int width, int height, WeatherData weatherData, Location2 location, int labelColor, int labelSize) {
        LineChartView chart = new LineChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);
        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        int maxHour = Math.min(24, readings.size());
        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];
        // Seeded from the first reading, so this builder needs at least one reading, like the dew
        // point builder.
        double maxValue = WeatherFormatter.getInstance().getRoundedTemperature(readings.get(0).getTemperature());
        double minValue = maxValue;

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            double value = WeatherFormatter.getInstance().getRoundedTemperature(reading.getTemperature());
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            values[i] = (float) value;
            if (value > maxValue) {
                maxValue = value;
            }
            if (value < minValue) {
                minValue = value;
            }
        }

        drawTempLineChart(context, chart, labels, values, maxValue, minValue, labelColor, labelSize);
        return BitmapUtils.viewToBitmap(chart, width, height);
    }

    /**
     * Builds the wind bar chart from each reading's getHumidity passed through getWindSpeedValue,
     * tracking the maximum that sets the axis top and the step.
     */
    public static Bitmap createWindBitmap(Context context, int width, int height, WeatherData weatherData, Location2 location, int labelColor, int labelSize) {
        BarChartView chart = new BarChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);

        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        int maxHour = Math.min(24, readings.size());
        // With no readings, it returns null before any array is made or get(0) is read.
        if (maxHour == 0) {
            return null;
        }

        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];
        // The maximum starts at the first reading's value, so it is not forced to start at zero.
        double maxValue = WeatherFormatter.getInstance().getWindSpeedValue(readings.get(0).getHumidity());

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            double value = WeatherFormatter.getInstance().getWindSpeedValue(reading.getHumidity());
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            values[i] = (float) value;
            if (value > maxValue) {
                maxValue = value;
            }
        }

        drawWindBarChart(context, chart, labels, values, maxValue, labelColor, labelSize);
        return BitmapUtils.viewToBitmap(chart, width, height);
    }

    /**
     * Renders the UV chart and pushes the RemoteViews update itself instead of returning a bitmap.
     * The values come from each reading's getPrecipChance. When every hourly value is zero, it
     * asks AccuWeatherProvider for fresh data and draws from the callback.
     */
    private void updateUvChartWidget(Context context, int width, int height, WeatherData weatherData, Location2 location, RemoteViews rv, AppWidgetManager appWidgetManager, int widgetId, int labelColor, int labelSize) {
        BarChartView chart = new BarChartView(context);
        chart.measure(width, height);
        chart.layout(0, 0, width, height);

        ArrayList<Reading> readings = weatherData.getSection().getReadings();
        int maxHour = Math.min(24, readings.size());
        // With no readings, it returns without touching the widget.
        if (maxHour == 0) {
            return;
        }
        int maxEverySkip4Hour = 4;
        if (weatherData.getProvider() == WeatherProvider.FORECA) {
            maxHour = Math.min(6, readings.size());
            maxEverySkip4Hour = 1;
        }

        String[] labels = new String[maxHour];
        float[] values = new float[maxHour];
        double maxValue = 0;

        for (int i = 0; i < maxHour; i++) {
            Reading reading = readings.get(i);
            String label = TimeFormat.formatTimeWithAmPm(reading.getTime(), location.resolveTimeZone(), LocaleManager.getInstance().getLocale());
            // NaN values are stored as 0, and other values are rounded to whole numbers, so the
            // maximum stays finite.
            int value = 0;
            if (!Double.isNaN(reading.getPrecipChance())) {
                value = (int) Math.round(reading.getPrecipChance());
            }
            if (i % maxEverySkip4Hour == 0) {
                labels[i] = label;
            } else {
                labels[i] = "";
            }
            values[i] = value;
            if (maxValue < values[i]) {
                maxValue = values[i];
            }
        }

        // A non-zero maximum means the hourly data holds values, so the chart is drawn and the
        // widget updated at once. When all values are zero, it falls through to the fetch.
        if (maxValue != 0 && !Double.isNaN(maxValue)) {
            drawUvBarChart(context, chart, labels, values, labelColor, labelSize);
            rv.setBitmap(R.id.ivChart, "setImageBitmap", BitmapUtils.viewToBitmap(chart, width, height));
            rv.setTextViewText(R.id.tvTileChart, WeatherMath.capitalize(context.getString(R.string.uv_index)));
            appWidgetManager.updateAppWidget(widgetId, rv);
            return;
        }
        // no UV index in the hourly data => load it again from AccuWeatherProvider
        AccuWeatherProvider.getInstance().fetchWeather(false, location, 2, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {

            }

            // Runs with the fetched data. It reuses the chart, labels, values array and
            // RemoteViews captured from the outer method, so the labels still come from the first
            // data set and only the values are replaced.
            @Override
            public void onComplete(Location2 location, WeatherData weatherData) {
                if (weatherData != null && weatherData.getSection() != null && weatherData.getSection().getReadings() != null) {
                    try {
                        ArrayList<Reading> readings = weatherData.getSection().getReadings();
                        // Bounded by both the array length and the fetched count, so a shorter
                        // result overwrites only its leading slots and leaves the remaining ones
                        // from the first pass.
                        int maxHour = Math.min(values.length, readings.size());
                        for (int i = 0; i < maxHour; i++) {
                            Reading reading = readings.get(i);
                            // Fetched values are stored raw, without the NaN check or rounding
                            // used in the first pass.
                            values[i] = (float) reading.getPrecipChance();
                        }

                        drawUvBarChart(context, chart, labels, values, labelColor, labelSize);
                        rv.setBitmap(R.id.ivChart, "setImageBitmap", BitmapUtils.viewToBitmap(chart, width, height));
                        // In this path the title is set without WeatherMath.capitalize.
                        rv.setTextViewText(R.id.tvTileChart, context.getString(R.string.uv_index));
                        appWidgetManager.updateAppWidget(widgetId, rv);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Entry point for each widget refresh. It styles the header icons and title in the configured
     * text colour and scale, works out the chart area, and then dispatches on the configured
     * feature. Every path except the UV one finishes with updateAppWidget here.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location, WeatherData weatherData, Reading currentReading, Reading historyReading, RemoteViews rv, Bitmap bitmapHistory, AirQualityResult airQualityResult, WidgetConfig widgetConfigDB, int widthDp, int heightDp) {
        // Without an hourly section none of the builders has data, so nothing is updated.
        if (weatherData.getSection() == null) {
            return;
        }
        try {
            int color = getTextColor(context, widgetConfigDB);
            // The base 14 dp converted to pixels and scaled by the widget's text size ratio; it
            // serves as icon size, title text size and chart label size.
            int iconSizeDp = Math.round(DeviceUtils.scale(WeatherWidgetProvider.getTextSizeRatio(widgetConfigDB), DeviceUtils.dpToPx(context, 14.0F)));

            int padding = context.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
            int paddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
            int textSizePx = iconSizeDp;
            // Height reserved for the header row: the icon size plus three small paddings. With an
            // icon size of 42 and a padding of 8 that is 42 + 24 = 66, so a heightDp of 300 leaves
            // 234 for the chart.
            textSizePx = textSizePx + padding * 3;
            // The chart width is widthDp less one small padding on each side; both widthDp and
            // heightDp are used directly as the bitmap size.
            int widthPx = widthDp - paddingHorizontal * 2;
            int heightPx = heightDp;
            heightPx = heightPx - textSizePx;

            rv.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, iconSizeDp, iconSizeDp, color, hasShadow(widgetConfigDB)));
            rv.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, iconSizeDp, iconSizeDp, color, hasShadow(widgetConfigDB)));
            // The alert icon is drawn at 80 % of the other icons, so 42 gives 33.6.
            rv.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, iconSizeDp * 0.8f, iconSizeDp * 0.8f, color, hasShadow(widgetConfigDB)));
            rv.setTextColor(R.id.tvTileChart, color);
            rv.setTextViewTextSize(R.id.tvTileChart, TypedValue.COMPLEX_UNIT_PX, iconSizeDp);


            // Any feature other than CHART_UV_INDEX, including an empty or null one
            // (TextUtils.isEmpty covers both), takes the synchronous bitmap path.
            if (TextUtils.isEmpty(widgetConfigDB.getFeature())
                    || !BaseWidgetConfigActivity.WeatherFeature.CHART_UV_INDEX.name().equals(widgetConfigDB.getFeature())) {
                Bitmap bitmapInput;
                String title;
                if (BaseWidgetConfigActivity.WeatherFeature.CHART_DEWPOINT.name().equals(widgetConfigDB.getFeature())) {
                    bitmapInput = createDewpointBitmap(context, widthPx, heightPx, weatherData, location, color, iconSizeDp);
                    title = context.getString(R.string.dewPoint);
                } else if (BaseWidgetConfigActivity.WeatherFeature.CHART_TEMP.name().equals(widgetConfigDB.getFeature())) {
                    bitmapInput = createTempBitmap(context, widthPx, heightPx, weatherData, location, color, iconSizeDp);
                    title = context.getString(R.string.temperature);
                } else if (BaseWidgetConfigActivity.WeatherFeature.CHART_HUMIDITY.name().equals(widgetConfigDB.getFeature())) {
                    bitmapInput = createHumidityBitmap(context, widthPx, heightPx, weatherData, location, color, iconSizeDp);
                    title = context.getString(R.string.humidity);
                } else if (BaseWidgetConfigActivity.WeatherFeature.CHART_WIND.name().equals(widgetConfigDB.getFeature())) {
                    bitmapInput = createWindBitmap(context, widthPx, heightPx, weatherData, location, color, iconSizeDp);
                    title = context.getString(R.string.wind);
                } else {
                    // The fallback branch, so any unmatched or empty feature gets the chance of
                    // precipitation chart.
                    bitmapInput = createChanceOfPrecipBitmap(context, widthPx, heightPx, weatherData, location, color, iconSizeDp);
                    title = context.getString(R.string.chance_of_precipitation);
                }
                rv.setTextViewText(R.id.tvTileChart, WeatherMath.capitalize(title));
                // The bitmap is set through the ImageView's setImageBitmap method; the wind
                // builder can hand over null here when there are no readings.
                rv.setBitmap(R.id.ivChart, "setImageBitmap", bitmapInput);
                appWidgetManager.updateAppWidget(appWidgetId, rv);
            } else {
                // The UV path sets its own title and bitmap and may update the widget only once
                // the fetch callback runs.
                updateUvChartWidget(context, widthPx, heightPx, weatherData, location, rv, appWidgetManager, appWidgetId, color, iconSizeDp);
            }
        } catch (Exception ex) {
            // Any failure in sizing, drawing or dispatch is printed, and that refresh leaves the
            // widget as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public int getUpdateFlags() {
        // A constant flag value handed to the base provider for this widget.
        return 10;
    }

    @Override
    public Class<?> getConfigActivity() {
        // The settings screen opened for this widget, where the chart feature is chosen.
        return Widget4x2ChartConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        // Every instance uses the same chart layout, whatever the widgetConfig holds.
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_chart);
    }

    @Override
    public boolean isCustomizable() {
        // Returns false for every instance of this widget.
        return false;
    }

    @Override
    public Class<?> getProviderClass() {
        // Returns this class itself as the provider class.
        return WeatherWidgetProvider4x2PrecipChart.class;
    }
}
