/*
 * Configuration screen for a 4-by-2 widget whose preview shows clocks, the date and place, the
 * current temperature with today's high/low and feels-like, UV, humidity, air quality and wind
 * items, and an hourly chart drawn into a bitmap. updateAllPreviews runs the base update first and
 * then rereads the seek bars, checkboxes and colours on every pass. It scales each base dp/sp size
 * by the chosen text or icon level and writes the results into widgetView. Air quality is the only
 * value kept between passes: airQualityIndex starts as NaN, is filled by an asynchronous fetch
 * callback, and is cleared again by loadWeatherData.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import app.common.ThemeMode;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import callbacks.AirQualityCallback;
import app.util2.TimeFormat;
import app.util2.WeatherMath;
import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.view.weather.WidgetHourlyChart;

import weather.model.Reading;

/**
 * Gives the base configuration screen this widget's fixed grid size and defaults, and rebuilds its
 * detailed preview after the base preview update.
 */
public class Widget4x2ChartHourlyDetailConfigActivity extends BaseWidgetConfigActivity {

    /**
     * Last air quality index shown in the preview; NaN means none is known yet, which makes
     * updateAllPreviews start a fetch, and a successful callback replaces it.
     */
    protected double airQualityIndex = Double.NaN;

    /** Loads for a newly picked place too, whose air quality is its own. */
    @Override
    public void loadWeatherData() {
        // Reset before the base load so the next preview pass takes the fetch branch instead of
        // showing the index from the previous place.
        airQualityIndex = Double.NaN;
        super.loadWeatherData();
    }

    @Override
    public boolean defaultShadowChecked() {
        return true;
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
    public String defaultBackgroundColor() {
        return "#EEFFFFFF";
    }

    @Override
    public String defaultIconColor() {
        return "#000000";
    }

    @Override
    public String defaultTextColor() {
        return "#000000";
    }

    @Override
    public int defaultIconPack() {
        return 5;
    }

    @Override
    public boolean showChartHeight() {
        return false;
    }

    public int getChartHeight(Context context, WidgetConfig config, int widgetHeight) {
        // Takes 45 percent of the widget height, multiplying before the integer division so little
        // is lost, then subtracts the label strip unless labels are hidden; e.g. height 600 with
        // labels hidden gives 600*45/100 = 270.
        return widgetHeight * 45 / 100 - (config.isLabelHidden() ? 0 : WidgetHourlyChart.getLabelHeight(context, config));
    }

    @Override
    public boolean showPopItem() {
        return true;
    }

    @Override
    public boolean showEventItems() {
        return true;
    }

    @Override
    public int getWidgetLayoutRes() {
        // The returned layout follows the current state of the shadow checkbox.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_chart_hourly_detail_shadow;
        } else {
            return R.layout.widget_layout_4x2_chart_hourly_detail;
        }
    }

    @Override
    public boolean defaultPopChecked() {
        // The pop item starts checked only for a widgetHeight of 570 or more; e.g. 569 leaves it
        // unchecked.
        return widgetHeight >= 570;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            Reading reading = weatherData.getSlot().getReading();
            // Without a current reading nothing below is filled in, so the preview keeps whatever
            // the base update left.
            if (reading == null) {
                return;
            }

            float defaultTextSize = DeviceUtils.dpToPx(activityContext, 30);
            float smallTextSize = DeviceUtils.dpToPx(activityContext, 14);
            float mideumTextSize = DeviceUtils.dpToPx(activityContext, 22);

            float defaultClockSize = DeviceUtils.spToPx(activityContext, 53.5f);
            float clock1Size = DeviceUtils.spToPx(activityContext, 36.5f);
            float clock2Size = DeviceUtils.spToPx(activityContext, 22);
            float dateClockSize = DeviceUtils.dpToPx(activityContext, 14);

            // Text sizes scale by the text seek bar's level, while md (and tempIcon below) scale
            // by the icon seek bar's level instead.
            ScaleLevel textStyle = getTextStyle(mSeekBar.getProgress());

            float md = DeviceUtils.scaleSize(getTextStyle(mSeekBarIcon.getProgress()), defaultTextSize);
            float sm = DeviceUtils.scaleSize(textStyle, smallTextSize);
            float mideum = DeviceUtils.scaleSize(getTextStyle(mSeekBar.getProgress()), mideumTextSize);

            float clock = DeviceUtils.scaleSize(textStyle, defaultClockSize);
            float clock1 = DeviceUtils.scaleSize(textStyle, clock1Size);
            float clock2 = DeviceUtils.scaleSize(textStyle, clock2Size);
            float date = DeviceUtils.scaleSize(textStyle, dateClockSize);

            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextClock tvTextClock2 = widgetView.findViewById(R.id.tvTextClock2);
            TextClock tvTextClock3 = widgetView.findViewById(R.id.tvTextClock3);
            TextView tvDate = widgetView.findViewById(R.id.tvDate);

            tvTextClock.setTimeZone(location.getTimeZone());
            tvTextClock2.setTimeZone(location.getTimeZone());
            tvTextClock3.setTimeZone(location.getTimeZone());

            tvTextClock.setTextColor(textColor);
            tvTextClock2.setTextColor(textColor);
            tvTextClock3.setTextColor(textColor);
            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clock);
            tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, clock1);
            tvTextClock3.setTextSize(TypedValue.COMPLEX_UNIT_PX, clock2);
            tvTextClock.setVisibility(View.VISIBLE);
            tvTextClock2.setVisibility(View.VISIBLE);
            tvTextClock3.setVisibility(View.VISIBLE);

            tvTextClock.setTimeZone(location.getTimeZone());
            tvTextClock2.setTimeZone(location.getTimeZone());
            tvTextClock3.setTimeZone(location.getTimeZone());
            // A setting of 0 selects the 24-hour look: hours as HH and a blank third clock;
            // otherwise the first clock shows h and the third adds the am/pm marker. TextClock
            // chooses between its 12- and 24-hour patterns by the system setting, and a null
            // pattern falls back to its default.
            if (AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH");
                tvTextClock3.setFormat24Hour(" ");
                tvTextClock.setFormat12Hour(null);
                tvTextClock3.setFormat12Hour(null);
            } else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock3.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h");
                tvTextClock3.setFormat12Hour(" aa");
            }

            // The date reads as a short day and month, a " | " separator and the city name, all
            // upper-cased.
            tvDate.setText((TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()) + " | " + location.getCityName()).toUpperCase());
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, date);
            tvDate.setTextColor(textColor);

            float widgetTextSize = DeviceUtils.spToPx(activityContext, 23);
            float widgetIconSize = DeviceUtils.dpToPx(activityContext, 28);
            float widgetSmallSize = DeviceUtils.dpToPx(activityContext, 14);

            float temp = DeviceUtils.scaleSize(textStyle, widgetTextSize);
            float tempIcon = DeviceUtils.scaleSize(getTextStyle(mSeekBarIcon.getProgress()), widgetIconSize);
            float tempMin = DeviceUtils.scaleSize(textStyle, widgetSmallSize);

            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
            TextView tvTempMaxMin = widgetView.findViewById(R.id.tvTempMaxMin);
            TextView tvTempFeelslike = widgetView.findViewById(R.id.tvTempFeelslike);
            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getTemperature()));
            tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
            tvTemp.setTextColor(textColor);

            // Any exception while reading today's forecast is swallowed, and a null day leaves the
            // high/low text unchanged here.
            try {
                Reading read = weatherData.getForecast().getToday(location.getTimeZone());
                if (read != null) {
                    String tempHigh = WeatherFormatter.getInstance().getTemperatureValueText(read.getTemperatureMax());
                    String tempLow = WeatherFormatter.getInstance().getTemperatureValueText(read.getTemperatureMin());
                    tvTempMaxMin.setText(tempHigh + "/" + tempLow);
                    tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempMin);
                    tvTempMaxMin.setTextColor(textColor);
                }
            } catch (Exception ignored) {
            }

            tvTempFeelslike.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempMin);
            tvTempFeelslike.setTextColor(textColor);
            tvTempFeelslike.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(activityContext, weatherData.getDataSource(), reading));

            // Refresh and settings icons are drawn square at the small max/min text size in the
            // text colour, with a shadow when the shadow box is checked.
            refreshImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_refresh_new, tempMin, tempMin, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_setting_new, tempMin, tempMin, textColor, shadowCheckBox.isChecked()));

            // This config is also passed to getChartHeight and to the chart's setData further
            // down.
            WidgetConfig config = buildWidgetConfig();
            // An icon colour of 0 is passed when the icon-pack colour item is disabled; this
            // bitmap is later replaced by the md-sized one.
            Bitmap bitmap = WeatherWidgetProvider.getWeatherIcon(activityContext, reading, config, themeMode, tempIcon, mItemIconPackColor.isEnabled() ? iconColor : 0);
            ivWeatherIcon.setImageBitmap(bitmap);

            View viewUv = widgetView.findViewById(R.id.viewUv);
            TextView tvUV = widgetView.findViewById(R.id.tvUV);
            ImageView ivUv = widgetView.findViewById(R.id.ivUv);
            View viewHumidity = widgetView.findViewById(R.id.viewHumidity);
            TextView tvHumidity = widgetView.findViewById(R.id.tvHumidity);
            ImageView ivHumidity = widgetView.findViewById(R.id.ivHumidity);
            View viewWind = widgetView.findViewById(R.id.viewWind);
            TextView tvWind = widgetView.findViewById(R.id.tvWind);
            ImageView ivWind = widgetView.findViewById(R.id.ivWind);

            TextView tvAir = widgetView.findViewById(R.id.tvAir);
            ImageView ivAir = widgetView.findViewById(R.id.ivAir);
            TextView tvPop = widgetView.findViewById(R.id.ivPop);

            // uv
            viewUv.setVisibility(View.VISIBLE);
            double uvIndex = reading.getPrecipChance();
            // A NaN index shows N/A rather than a formatted value.
            if (!Double.isNaN(uvIndex)) {
                tvUV.setText(WeatherFormatter.getInstance().getUvIndexText(activityContext, uvIndex));
            } else {
                tvUV.setText("N/A");
            }
            tvUV.setTextColor(textColor);
            tvUV.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);
            ivUv.setImageBitmap(BitmapUtils.prepareIcon(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_uv_new, mideum, mideum, textColor, shadowCheckBox.isChecked())));

            // humidity
            String humidity = WeatherFormatter.getInstance().getHumidityText(reading);
            viewHumidity.setVisibility(View.VISIBLE);
            tvHumidity.setText(humidity);
            tvHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);
            tvHumidity.setTextColor(textColor);
            ivHumidity.setImageBitmap(BitmapUtils.prepareIcon(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_humidity_new, mideum, mideum, textColor, shadowCheckBox.isChecked())));

            // AiQ
            tvAir.setText("N/A");
            tvAir.setTextColor(textColor);
            tvAir.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);
            ivAir.setImageBitmap(BitmapUtils.prepareIcon(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_aqi_new, mideum, mideum, textColor, shadowCheckBox.isChecked())));

            // A known index is shown straight away; otherwise tvAir keeps N/A and a fetch is
            // started, so each pass starts another fetch until a non-NaN index has been stored.
            if (!Double.isNaN(airQualityIndex)) {
                tvAir.setText(WeatherMath.formatRounded(airQualityIndex));
            } else {
                AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
                    // Errors leave the N/A text and the field at NaN, so the next pass tries
                    // again.
                    @Override
                    public void onError(String message, boolean cached) {

                    }

                    @Override
                    public void onResult(AirQualityResult result, boolean cached) {
                        // A result missing its current or daily part is ignored in the same way.
                        if (result != null && result.getCurrent() != null && result.getDailyReadings() != null) {
                            try {
                                // Callbacks arriving after the activity is finishing are ignored.
                                // A cached result counts, as on the widget; it sets the field and
                                // the text, and it writes to the tvAir found in this pass.
                                if (!isFinishing()) {
                                    double aqi = result.getCurrent().getPrimary();
                                    // Storing the index lets later passes show it without fetching
                                    // again.
                                    airQualityIndex = aqi;
                                    tvAir.setText(WeatherMath.formatRounded(aqi));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            // Wind
            String windSpeed = WeatherFormatter.getInstance().getWindSpeedText(reading.getHumidity());
            viewWind.setVisibility(View.VISIBLE);
            tvWind.setText(windSpeed);
            tvWind.setTextColor(textColor);
            tvWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);

            Bitmap bitmapWind = BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_navigation_scale, mideum, mideum, textColor, shadowCheckBox.isChecked());
            double windBearing = reading.getVisibility();
            // The bearing falls back to a degree value derived from the reading's cardinal
            // direction; if that is also NaN the arrow stays unrotated. A bearing of 225.4 rotates
            // it by Math.round's 225.
            if (Double.isNaN(windBearing)) {
                windBearing = WeatherFormatter.cardinalToDegrees(reading);
            }
            if (!Double.isNaN(windBearing)) {
                bitmapWind = BitmapUtils.rotateBitmap(bitmapWind, Math.round(windBearing));
            }
            ivWind.setImageBitmap(BitmapUtils.prepareIcon(bitmapWind));

            // Runs after the first high/low block and overwrites it at size sm; colour and size
            // are set before the forecast lookup, so they change even when that lookup throws and
            // the earlier text stays.
            try {
                tvTempMaxMin.setTextColor(textColor);
                tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);

                Reading forecast = weatherData.getForecast().getToday(location.getTimeZone());

                String tempHigh = WeatherFormatter.getInstance().getTemperatureValueText(forecast.getTemperatureMax());
                String tempLow = WeatherFormatter.getInstance().getTemperatureValueText(forecast.getTemperatureMin());
                double rainPercent = forecast.getPrecipProbability();
                // A NaN or zero chance hides the pop view and drops the separator; otherwise the
                // text gains " | " and the view shows the raw double, e.g. 40.0 becomes "40.0%".
                if (Double.isNaN(rainPercent) || rainPercent == 0f) {
                    tvPop.setVisibility(View.GONE);
                    tvTempMaxMin.setText(tempHigh + "/" + tempLow);
                } else {
                    tvTempMaxMin.setText(tempHigh + "/" + tempLow + " | ");
                    tvPop.setVisibility(View.VISIBLE);
                    tvPop.setText(rainPercent + "%");
                    tvPop.setTextColor(textColor);
                    tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sm);
                }
            } catch (Exception ignored) {
            }

            // The icon is rendered again with a fresh config at md size from the icon seek bar;
            // this is the bitmap the preview keeps.
            bitmap = WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, md, mItemIconPackColor.isEnabled() ? iconColor : 0);
            ivWeatherIcon.setImageBitmap(bitmap);

            // chart
            int widgetWidth = this.widgetWidth;
            // The chart gets the full widget width and the chart height less the chart padding;
            // e.g. with height 600 and labels hidden, 270 minus that padding.
            int widgetHeight = getChartHeight(activityContext, config, this.widgetHeight) - getResources().getDimensionPixelSize(R.dimen.widgetChartPadding);
            ImageView imageChart = widgetView.findViewById(R.id.ivChart);
            // The chart view is inflated without a parent, so no window lays it out; layout gives
            // it its bounds before setData and before it is drawn into a bitmap of the same size.
            WidgetHourlyChart mWidgetHourlyChart = (WidgetHourlyChart) LayoutInflater.from(activityContext).inflate(R.layout.widget_layout_4x1_chart_hourly_view, null);
            mWidgetHourlyChart.layout(0, 0, widgetWidth, widgetHeight);
            mWidgetHourlyChart.setData(location, weatherData, config);
            Bitmap bitmapChart = BitmapUtils.viewToBitmap(mWidgetHourlyChart, widgetWidth, widgetHeight);
            // A null bitmap leaves the chart image as it was.
            if (bitmapChart != null) {
                imageChart.setImageBitmap(bitmapChart);
            }
        }
    }
}
