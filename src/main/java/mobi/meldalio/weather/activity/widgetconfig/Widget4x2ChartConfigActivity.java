/*
 * Configures and previews a 4x2 widget that shows one of six hourly charts, chosen from a
 * single-choice dialog. The choice is kept in the inherited feature field as a WeatherFeature
 * constant name. setupListeners fills the parallel key and label arrays, applies the stored choice
 * and hooks up the picker. Every change runs applyChartType, which sets the title and then calls
 * updateAllPreviews. updateAllPreviews sizes a chart area from the widget dimensions and the
 * scaled icon size, then puts the chosen chart into the preview ImageView. Five chart kinds come
 * from static bitmap builders in WeatherWidgetProvider4x2PrecipChart; the UV chart is drawn here
 * by drawChartBitmap, which may refetch data and draw later from a callback.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import weather.provider.AccuWeatherProvider;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.chart.view.BarChartView;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x2PrecipChart;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;
import app.util2.WeatherMath;

import app.common.ForecastCallback;
import app.common.WeatherProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class Widget4x2ChartConfigActivity extends BaseWidgetConfigActivity {
    /**
     * chartKeys and chartLabels are parallel arrays: the label at index i is shown for the key at
     * index i. A dialog position therefore maps straight back into chartKeys, so both arrays must
     * keep the same six-entry order.
     */
    private String[] chartKeys = new String[6];
    private String[] chartLabels = new String[6];

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Shows the weather-type row, because this widget uses that row to open the chart picker.
        mFrameWeatherType.setVisibility(View.VISIBLE);

        // The keys are enum constant names, so feature can be stored as a plain string and turned
        // back into a constant with WeatherFeature.valueOf in applyChartType.
        chartKeys[0] = WeatherFeature.CHART_PRECIP.name();
        chartKeys[1] = WeatherFeature.CHART_WIND.name();
        chartKeys[2] = WeatherFeature.CHART_HUMIDITY.name();
        chartKeys[3] = WeatherFeature.CHART_DEWPOINT.name();
        chartKeys[4] = WeatherFeature.CHART_UV_INDEX.name();
        chartKeys[5] = WeatherFeature.CHART_TEMP.name();

        chartLabels[0] = WeatherMath.capitalize(getString(R.string.chance_of_precipitation));
        chartLabels[1] = WeatherMath.capitalize(getString(R.string.wind));
        chartLabels[2] = WeatherMath.capitalize(getString(R.string.humidity));
        chartLabels[3] = WeatherMath.capitalize(getString(R.string.dewPoint));
        chartLabels[4] = WeatherMath.capitalize(getString(R.string.uv_index));
        chartLabels[5] = WeatherMath.capitalize(getString(R.string.temperature));

        // Runs once at setup, so the title and preview match the stored feature before the user
        // touches anything.
        applyChartType(feature);

        mItemWidgetWeatherType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChartPicker();
            }
        });
    }

    private void showChartPicker() {
        int checkIndex = 0;
        ArrayList<String> list = new ArrayList<>(Arrays.asList(chartKeys));
        // indexOf returns -1 when feature is not one of the six keys, and that -1 is passed as-is
        // as the preselected index.
        checkIndex = list.indexOf(feature);

        new MaterialDialog.Builder(activityContext)
            .title(R.string.widget_show)
            .items(chartLabels)
            .negativeText(R.string.cancel)
            .autoDismiss(true)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                }
            })
            .itemsCallbackSingleChoice(checkIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                    // Dialog positions follow the chartLabels order, so the matching key is
                    // chartKeys[position]; for example, tapping the third label (position 2)
                    // stores CHART_HUMIDITY.
                    feature = chartKeys[position];
                    applyChartType(feature);
                    return false;
                }
            })
            .show();
    }

    private void applyChartType(String feature) {
        WeatherFeature type = WeatherFeature.valueOf(feature);
        if (type == null) {
            return;
        }

        // Each branch sets the same capitalized label string that setupListeners put in
        // chartLabels for that constant.
        if (type == WeatherFeature.CHART_PRECIP) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.chance_of_precipitation)));
        } else if (type == WeatherFeature.CHART_DEWPOINT) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.dewPoint)));
        } else if (type == WeatherFeature.CHART_WIND) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.wind)));
        } else if (type == WeatherFeature.CHART_HUMIDITY) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.humidity)));
        } else if (type == WeatherFeature.CHART_UV_INDEX) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.uv_index)));
        } else if (type == WeatherFeature.CHART_TEMP) {
            weatherTypeTitle.setText(WeatherMath.capitalize(getString(R.string.temperature)));
        }

        // Setting the title does not redraw the chart, so the whole preview is rebuilt here to
        // follow the new choice.
        updateAllPreviews();
    }

    @Override
    public boolean supportsGravity() {
        return false;
    }

    @Override
    public boolean showIconPackItems() {
        return false;
    }

    @Override
    public boolean showShadowItem() {
        return false;
    }

    @Override
    public boolean showEventItems() {
        return false;
    }

    @Override
    public boolean showIconSizeItem() {
        return false;
    }

    @Override
    public String defaultBackgroundColor() {
        return "#EEFFFFFF";
    }

    @Override
    public String defaultTextColor() {
        return "#000000";
    }

    @Override
    public String defaultFeature() {
        // CHART_PRECIP also matches the final else branch of updateAllPreviews, so any feature not
        // matched there is drawn as the precipitation chart.
        return WeatherFeature.CHART_PRECIP.name();
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        // Nothing is drawn until weather data has loaded. A null items list returns after the
        // superclass has already rebuilt the base preview.
        if (weatherData != null) {
            // Any exception during rendering is swallowed, which leaves the preview only partly
            // updated.
            try {
                if (weatherData.getSection().getItems() == null) {
                    return;
                }

                int width = widgetWidth;
                int height = widgetHeight;
                // iconSize is 14sp in pixels, scaled by the main size slider. It is reused as the
                // icon edge, the title text size and the chart text size, so that one slider
                // scales all three.
                int iconSize = Math.round(DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), DeviceUtils.spToPx(activityContext, 14)));

                int dimenPadding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
                int dimenPaddingH = getResources().getDimensionPixelSize(R.dimen.default_padding_small);

                // The chart area is the widget height minus one icon row and three small paddings,
                // and the width minus padding on both sides. For example, a 400x200 px widget with
                // iconSize 40 and padding 8 gives a 384x136 chart.
                int chartHeight = height - iconSize - dimenPadding * 3;
                int chartWidth = width - dimenPaddingH * 2;

                TextView tvWeatherType = (TextView) widgetView.findViewById(R.id.tvTileChart);
                ImageView ivChart = (ImageView) widgetView.findViewById(R.id.ivChart);
                Bitmap chartBitmap;
                String chartName;
                // The refresh and settings icons are tinted with textColor and get a shadow only
                // when the shadow checkbox is checked.
                refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, iconSize, iconSize, textColor, shadowCheckBox.isChecked()));
                settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, iconSize, iconSize, textColor, shadowCheckBox.isChecked()));
                tvWeatherType.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
                tvWeatherType.setTextColor(textColor);

                // feature is compared against enum names, and anything not matched by the first
                // five branches falls through to the precipitation chart. The UV branch sets the
                // ImageView itself, possibly later from a callback, so it never assigns
                // chartBitmap.
                if (!TextUtils.isEmpty(feature) && WeatherFeature.CHART_UV_INDEX.name().equals(feature)) {
                    drawChartBitmap(activityContext, chartWidth, chartHeight, weatherData, location, ivChart, textColor, iconSize);
                    chartName = getString(R.string.uv_index);
                } else if (WeatherFeature.CHART_DEWPOINT.name().equals(feature)) {
                    chartBitmap = WeatherWidgetProvider4x2PrecipChart.createDewpointBitmap(activityContext, chartWidth, chartHeight, weatherData, location, textColor, iconSize);
                    chartName = getString(R.string.dewPoint);
                    ivChart.setImageBitmap(chartBitmap);
                } else if (WeatherFeature.CHART_TEMP.name().equals(feature)) {
                    chartBitmap = WeatherWidgetProvider4x2PrecipChart.createTempBitmap(activityContext, chartWidth, chartHeight, weatherData, location, textColor, iconSize);
                    chartName = getString(R.string.temperature);
                    ivChart.setImageBitmap(chartBitmap);
                } else if (WeatherFeature.CHART_HUMIDITY.name().equals(feature)) {
                    chartBitmap = WeatherWidgetProvider4x2PrecipChart.createHumidityBitmap(activityContext, chartWidth, chartHeight, weatherData, location, textColor, iconSize);
                    chartName = getString(R.string.humidity);
                    ivChart.setImageBitmap(chartBitmap);
                } else if (WeatherFeature.CHART_WIND.name().equals(feature)) {
                    chartBitmap = WeatherWidgetProvider4x2PrecipChart.createWindBitmap(activityContext, chartWidth, chartHeight, weatherData, location, textColor, iconSize);
                    chartName = getString(R.string.wind);
                    ivChart.setImageBitmap(chartBitmap);
                } else {
                    chartBitmap = WeatherWidgetProvider4x2PrecipChart.createChanceOfPrecipBitmap(activityContext, chartWidth, chartHeight, weatherData, location, textColor, iconSize);
                    chartName = getString(R.string.chance_of_precipitation);
                    ivChart.setImageBitmap(chartBitmap);
                }

                // Reached only when the chosen branch completes without throwing; otherwise the
                // title text keeps its previous value.
                tvWeatherType.setText(WeatherMath.capitalize(chartName));
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public int getWidgetLayoutRes() {
        return R.layout.widget_layout_4x2_chart;
    }

    /**
     * Draws a bar chart of the hourly UV index (getPrecipChance) into chartView. It returns without drawing
     * when there are no readings.
     */
    private void drawChartBitmap(Context context,
                                 int widthDp,
                                 int heightDp,
                                 WeatherData lastData,
                                 Location2 weatherLocation,
                                 ImageView chartView,
                                 int pmColor,
                                 int textSize) {
        // The chart is not attached to any window, so it is measured and laid out by hand. The
        // bitmap drawn below takes this size.
        BarChartView chart = new BarChartView(context);
        chart.measure(widthDp, heightDp);
        chart.layout(0, 0, widthDp, heightDp);

        // Reads at most 24 hourly readings from the section.
        ArrayList<Reading> hourly = lastData.getSection().getItems();
        int size = Math.min(24, hourly.size());
        if (size == 0) return;

        // itemAd is the label stride: only bars whose index is a multiple of it get a time label.
        // The others get an empty string, so labels stays the same length as values. With 24
        // readings and a stride of 4, bars 0, 4, 8, 12, 16 and 20 are labelled. For FORECA data
        // only six bars are shown, and each one is labelled.
        int itemAd = 4;

        if (lastData.getProvider() == WeatherProvider.FORECA) {
            size = Math.min(6, hourly.size());
            itemAd = 1;
        }

        double max = 0f;
        float[] values = new float[size];
        String[] labels = new String[size];
        for (int i = 0; i < size; i++) {
            Reading d = hourly.get(i);
            // Times are formatted in the location's own time zone and the screen locale.
            String time = TimeFormat.formatHourMinuteAmPm(d.getTimestamp(), weatherLocation.resolveTimeZone(), this.getLocale());

            // A missing (NaN) UV index counts as 0.
            int percent = 0;
            if (!Double.isNaN(d.getPrecipChance()))
                percent = (int) Math.round(d.getPrecipChance());

            if (i % itemAd == 0) {
                labels[i] = time;
            } else {
                labels[i] = "";
            }

            values[i] = percent;
            // max holds the largest rounded value and stays 0 when every reading is 0 or missing.
            if (max < percent) {
                max = percent;
            }
        }

        if (max == 0f || Double.isNaN(max)) {
            // All values are zero or missing: request data again and draw once it arrives
            AccuWeatherProvider.getInstance().fetchWeather(false, weatherLocation, 2, new ForecastCallback() {
                @Override
                public void onStart(Location2 p1) {

                }

                @Override
                public void onComplete(Location2 p1, WeatherData p2) {
                    if (p2 != null) {
                        if (p2.getSection() != null && p2.getSection().getItems() != null) {
                            try {
                                ArrayList<Reading> hourList = p2.getSection().getItems();
                                // Only the first values.length readings overwrite bars, and the
                                // labels built from the earlier data are kept. Unlike the loop
                                // above, these values are stored as raw floats without rounding.
                                int hourSize = Math.min(values.length, hourList.size());
                                for (int i = 0; i < hourSize; i++) {
                                    Reading h = hourList.get(i);
                                    values[i] = ((float) h.getPrecipChance());
                                }
                            } catch (Exception e) {
                                // A failure partway through keeps the values already copied, and
                                // the chart is still drawn below.
                                e.printStackTrace();
                            }
                            WeatherWidgetProvider4x2PrecipChart.drawUvBarChart(context, chart, labels, values, pmColor, textSize);
                            chartView.setImageBitmap(BitmapUtils.viewToBitmap(chart, widthDp, heightDp));
                        }
                    }
                }
            });
            // Returning here skips drawing the all-zero chart; the preview changes only if
            // onComplete receives data with items.
            return;
        }

        // Normal path: draws the bars at once and snapshots the hand-laid-out chart into a bitmap
        // of the same size.
        WeatherWidgetProvider4x2PrecipChart.drawUvBarChart(context, chart, labels, values, pmColor, textSize);
        chartView.setImageBitmap(BitmapUtils.viewToBitmap(chart, widthDp, heightDp));
    }
}
