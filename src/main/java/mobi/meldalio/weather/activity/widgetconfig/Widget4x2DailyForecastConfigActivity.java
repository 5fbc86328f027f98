/*
 * Configuration screen for a 4x2 daily forecast widget, built on the 4x1 daily forecast
 * configuration, adding event items, gravity support and a two-row size. updateAllPreviews lets
 * the parent fill the preview first. It then sizes and colors three clocks and a date-and-city
 * line, and only after that requires a current reading to fill the temperature, today's range,
 * feels-like text, button glyphs and condition icon. All sizes scale with the main size seek bar
 * except the icon, which follows the icon seek bar.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import app.common.ThemeMode;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Reading;

public class Widget4x2DailyForecastConfigActivity extends Widget4x1DailyForecastConfigActivity {


    @Override
    public boolean defaultPopChecked() {
        // The precipitation default is on only when widgetHeight is at least 570. An unmeasured
        // height of 0 leaves it off.
        return this.widgetHeight >= 570;
    }

    @Override
    public boolean showEventItems() {
        return true;
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }


    @Override
    public int getWidgetLayoutRes() {
        // The shadow checkbox chooses between the shadowed and plain transparent forecast layouts.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_forecast_transparent_shadow;
        } else {
            return R.layout.widget_layout_4x2_forecast_transparent;
        }
    }

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public void updateAllPreviews() {
        // The parent's preview runs first, so the settings below are applied on top of what it
        // set.
        super.updateAllPreviews();
        if (weatherData == null) return;

        // The three clock parts get decreasing base sizes (66, 44 and 20sp), all scaled by the
        // same size level as the date.
        float TIME_TEXT_SIZE = DeviceUtils.spToPx(activityContext, 66);
        float TIME_TEXT_SECOND_SIZE = DeviceUtils.spToPx(activityContext, 44);
        float TIME_TEXT_THIRD_SIZE = DeviceUtils.spToPx(activityContext, 20);
        float DATE_SIZE = DeviceUtils.dpToPx(activityContext, 14);

        BaseWidgetConfigActivity.ScaleLevel sz = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());

        TIME_TEXT_SIZE = DeviceUtils.scaleSize(sz, TIME_TEXT_SIZE);
        TIME_TEXT_SECOND_SIZE = DeviceUtils.scaleSize(sz, TIME_TEXT_SECOND_SIZE);
        TIME_TEXT_THIRD_SIZE = DeviceUtils.scaleSize(sz, TIME_TEXT_THIRD_SIZE);
        DATE_SIZE = DeviceUtils.scaleSize(sz, DATE_SIZE);

        TextClock tvTextClock = (TextClock) widgetView.findViewById(R.id.tvTextClock);
        TextClock tvTextClock2 = (TextClock) widgetView.findViewById(R.id.tvTextClock2);
        TextClock tvTextClock3 = (TextClock) widgetView.findViewById(R.id.tvTextClock3);

        TextView tvDate = (TextView) widgetView.findViewById(R.id.tvDate);

        // All three clocks follow the location's time zone rather than the device's.
        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock2.setTimeZone(location.getTimeZone());
        tvTextClock3.setTimeZone(location.getTimeZone());

        tvTextClock.setTextColor(textColor);
        tvTextClock2.setTextColor(textColor);
        tvTextClock3.setTextColor(textColor);

        tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SIZE);
        tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SECOND_SIZE);
        tvTextClock3.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_THIRD_SIZE);

        tvTextClock.setVisibility(View.VISIBLE);
        tvTextClock2.setVisibility(View.VISIBLE);
        tvTextClock3.setVisibility(View.VISIBLE);

        tvTextClock.setTimeZone(location.getTimeZone());
        tvTextClock2.setTimeZone(location.getTimeZone());
        tvTextClock3.setTimeZone(location.getTimeZone());

        // A setting of 0 selects 24-hour mode: the first clock shows only the hour and the third
        // shows a blank. Otherwise the first shows the 12-hour hour and the third shows the AM/PM
        // marker after a space. The second clock's patterns are not changed here. Nulling the
        // unused pattern makes TextClock use the one that is set, whatever the device mode.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            tvTextClock.setFormat24Hour("HH");
            tvTextClock3.setFormat24Hour(" ");

            tvTextClock.setFormat12Hour(null);
            tvTextClock3.setFormat12Hour(null);

        } else {
            tvTextClock.setFormat24Hour(null);
            tvTextClock3.setFormat24Hour(null);

            tvTextClock.setFormat12Hour("h");
            tvTextClock3.setFormat12Hour( " aa");
        }

        // The date line reads "<short day and month> | <city name>", formatted in the location's
        // time zone and locale, then upper-cased.
        String date = TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()) + " | " + location.getCityName();
        date = date.toUpperCase();
        tvDate.setText(date);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DATE_SIZE);
        tvDate.setTextColor(textColor);


        // A missing current reading stops here, after the clocks and date are already styled, so
        // those still show without weather.
        Reading reading = weatherData.getSlot().getReading();
        if (reading == null) return;

        // Temperature and summary sizes follow the main size level; the icon follows its own seek
        // bar.
        float TEMPERATURE_SIZE = DeviceUtils.spToPx(activityContext, 32);
        float ICON_SIZE = DeviceUtils.dpToPx(activityContext, 36);
        float SUMMARY_SIZE = DeviceUtils.dpToPx(activityContext, 14);

        TEMPERATURE_SIZE = DeviceUtils.scaleSize(sz, TEMPERATURE_SIZE);
        ICON_SIZE = DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), ICON_SIZE);
        SUMMARY_SIZE = DeviceUtils.scaleSize(sz, SUMMARY_SIZE);

        ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

        ImageView ivWeatherIcon;
        TextView tvTemp, tvTempMaxMin, ivSummary;

        tvTemp = (TextView) widgetView.findViewById(R.id.tvTemp);
        tvTempMaxMin = (TextView) widgetView.findViewById(R.id.tvTempMaxMin);
        ivSummary = (TextView) widgetView.findViewById(R.id.tvTempFeelslike);
        ivWeatherIcon = (ImageView) widgetView.findViewById(R.id.ivWeatherIcon);

        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEMPERATURE_SIZE);
        tvTemp.setTextColor(textColor);

        // An exception from the forecast lookup only skips the range line.
        try {
            Reading today = weatherData.getForecast().getTodayReading(location.getTimeZone());
            if (today != null) {
                // The range joins two formatted values from today's reading with a slash. Size and
                // color are applied only when today's reading exists.
                tvTempMaxMin.setText(WeatherFormatter.getInstance().getTemperatureValueText(today.getCloudCover()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(today.getDewPoint()));
                tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, SUMMARY_SIZE);
                tvTempMaxMin.setTextColor(textColor);
            }
        } catch (Exception ex) {
        }

        ivSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, SUMMARY_SIZE);
        ivSummary.setTextColor(textColor);
        ivSummary.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(this.activityContext, weatherData.getProvider(), reading));


        // The button glyphs here are exactly the summary size, tinted with the text color, with a
        // shadow only when the shadow checkbox is checked.
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, SUMMARY_SIZE, SUMMARY_SIZE, textColor, shadowCheckBox.isChecked()));

        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, SUMMARY_SIZE, SUMMARY_SIZE, textColor, shadowCheckBox.isChecked()));

        // A custom icon tint is passed only while the icon pack color item is enabled; otherwise 0
        // is passed.
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, ICON_SIZE, mItemIconPackColor.isEnabled() ? iconColor : 0));


    }

    @Override
    public boolean defaultRefreshChecked() {
        return true;
    }

}
