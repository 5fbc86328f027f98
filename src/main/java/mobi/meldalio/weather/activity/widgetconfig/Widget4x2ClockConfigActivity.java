/*
 * Configuration screen for a 4-by-2 clock widget with a transparent default background, whose
 * preview shows two clock texts, a long date, the place name, a summary, the current temperature
 * with today's high/low, and a weather icon. updateAllPreviews runs the base update first. Then,
 * when weather data with a current reading exists, it reads the text and icon seek bars on each
 * pass to scale every base sp/dp size before writing into widgetView. No state is kept between
 * passes; each value is recomputed from the base class's fields.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import app.common.ThemeMode;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Reading;

public class Widget4x2ClockConfigActivity extends BaseWidgetConfigActivity {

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
        // Eight-digit colour with alpha 00, so the widget background starts fully transparent.
        return "#00000000";
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public int getWidgetLayoutRes() {
        // The shadow checkbox state chooses between the two clock layouts.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x2_clock_shadow;
        } else {
            return R.layout.widget_layout_4x2_clock;
        }
    }

    @Override
    public boolean defaultSettingChecked() {
        return false;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            Reading reading = weatherData.getSlot().getReading();
            // Without a current reading the preview keeps what the base update produced.
            if (reading == null) {
                return;
            }

            float defaultClockSize = DeviceUtils.spToPx(activityContext, 80);
            float clockSize1 = DeviceUtils.spToPx(activityContext, 15);
            float weatherIconSize = DeviceUtils.dpToPx(activityContext, 56);
            float tvDateSize = DeviceUtils.spToPx(activityContext, 15);
            float tvPlaceSize = DeviceUtils.spToPx(activityContext, 18);
            float tvSummarySize = DeviceUtils.spToPx(activityContext, 15);
            float tvTempSize = DeviceUtils.spToPx(activityContext, 20);


            ScaleLevel textStyle = getTextStyle(mSeekBar.getProgress());

            float clockSize = DeviceUtils.scaleSize(textStyle, defaultClockSize);
            // Only the weather icon follows the icon seek bar; every text size uses the text seek
            // bar's level.
            float weatherSize = DeviceUtils.scaleSize(getTextStyle(mSeekBarIcon.getProgress()), weatherIconSize);
            float dateSize = DeviceUtils.scaleSize(textStyle, tvDateSize);
            float placeSize = DeviceUtils.scaleSize(textStyle, tvPlaceSize);
            float summarySize = DeviceUtils.scaleSize(textStyle, tvSummarySize);
            float tempSize = DeviceUtils.scaleSize(textStyle, tvTempSize);

            // clock1 scales the 15sp base and is used for the high/low text, not for a clock.
            float clock1 = DeviceUtils.scaleSize(textStyle, clockSize1);

            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextClock tvTextClock2 = widgetView.findViewById(R.id.tvTextClock2);
            TextView tvDate = widgetView.findViewById(R.id.tvDate);
            TextView tvPlace = widgetView.findViewById(R.id.tvPlace);
            TextView tvSummary = widgetView.findViewById(R.id.tvSummary);
            TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
            TextView tvTempMaxMin = widgetView.findViewById(R.id.tvTempMaxMin);


            tvTextClock.setTextColor(textColor);
            tvTextClock2.setTextColor(textColor);
            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
            // Both clocks share one size, and both follow the location's time zone rather than the
            // device's.
            tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockSize);
            tvTextClock.setTimeZone(location.getTimeZone());
            tvTextClock2.setTimeZone(location.getTimeZone());
            tvTextClock.setVisibility(View.VISIBLE);
            tvTextClock2.setVisibility(View.VISIBLE);
            // Only the first clock's pattern is set: HH when the setting is 0, otherwise h, with
            // the other pattern nulled so TextClock falls back to its default for it.
            if (AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH");
                tvTextClock.setFormat12Hour(null);
            } else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h");
            }

            tvDate.setTextColor(textColor);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
            tvDate.setText(TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()));

            tvPlace.setTextColor(textColor);
            tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, placeSize);
            tvPlace.setText(location.getCityName());

            // The summary view is looked up by id and skipped when the chosen layout has none.
            if (tvSummary != null) {
                tvSummary.setTextColor(textColor);
                tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);
                tvSummary.setText(WeatherFormatter.getInstance().getTemperatureSummary(reading));
            }
            tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
            tvTemp.setTextColor(textColor);
            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getTemperature()));

            // A null day or any other exception is swallowed, leaving the high/low text untouched;
            // it is styled only once both values are formatted.
            try {
                Reading read = weatherData.getForecast().getToday(location.getTimeZone());
                String tempHigh = WeatherFormatter.getInstance().getTemperatureValueText(read.getTemperatureMax());
                String tempLow = WeatherFormatter.getInstance().getTemperatureValueText(read.getTemperatureMin());
                tvTempMaxMin.setTextColor(textColor);
                tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, clock1);
                tvTempMaxMin.setText(tempHigh + "/" + tempLow);
            } catch (Exception ignored) {
            }


            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            // Icon colour 0 is passed when the icon-pack colour item is disabled.
            Bitmap bitmap = WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, weatherSize, mItemIconPackColor.isEnabled() ? iconColor : 0);
            ivWeatherIcon.setImageBitmap(bitmap);

            // Refresh and settings icons match the scaled date text size and carry a shadow when
            // the box is checked.
            refreshImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_refresh_new, dateSize, dateSize, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_setting_new, dateSize, dateSize, textColor, shadowCheckBox.isChecked()));
        }
    }


}
