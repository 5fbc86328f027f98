/*
 * Configures a 4-column, 2-row widget whose preview shows a transparent default background, a
 * large hour clock beside a second clock, a long date and the place name. It also shows a summary
 * line, the temperature with its unit, today's cloud cover and dew point pair, and a weather icon.
 * updateAllPreviews runs the base preview, then stops unless weatherData and its current reading
 * both exist. Otherwise it styles views in widgetView with textColor, the location's time zone and
 * sizes scaled from the main and icon seek bars. The shadow checkbox picks which of two layouts is
 * returned, and shadow starts ticked.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import weather.model.Reading;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import app.graphics.DeviceUtils;
import app.graphics.BitmapUtils;

import app.util2.TimeFormat;

import app.common.ThemeMode;

public class Widget4x2HuaweiConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public int getRows() { return 2; }

    @Override
    public int getColumns() { return 4; }


    @Override
    public String defaultBackgroundColor() {
        // This ARGB string has alpha 00, so the background defaults to fully transparent.
        return "#00000000";
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public int getWidgetLayoutRes() {
        return shadowCheckBox.isChecked()
                ? R.layout.widget_layout_4x2_huawei_style_shadow
                : R.layout.widget_layout_4x2_huawei_style;
    }

    @Override
    public boolean defaultShadowChecked() { return true; }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            Reading reading = weatherData.getSlot().getReading();
            // A missing reading skips all styling below, including the clocks and date.
            if (reading == null) {
                return;
            }

            float textSizeRawTemp = DeviceUtils.spToPx(activityContext, 32);
            float textSizeRawTempMaxMin = DeviceUtils.spToPx(activityContext, 16);
            // This 42dp value is scaled by the icon seek bar and used only as the weather icon
            // size.
            float textizeRawSummary = DeviceUtils.dpToPx(activityContext, 42);
            float textSizeRawWeatherHeadline = DeviceUtils.spToPx(activityContext, 15.5f);
            float textSizeRawWeatherDesc = DeviceUtils.spToPx(activityContext, 15);
            float textSizeRawDate = DeviceUtils.spToPx(activityContext, 15.5f);
            float textSizeRawClock = DeviceUtils.spToPx(activityContext, 70);

            // Every other size is scaled by this one level from the main seek bar, so, for
            // example, the 70sp clock and the 15.5sp date grow or shrink together.
            BaseWidgetConfigActivity.ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());

            float textSizeTemp = DeviceUtils.scaleSize(scaleLevel, textSizeRawTemp);
            float textizeSummary = DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), textizeRawSummary);
            float textSizeWeatherHeadline = DeviceUtils.scaleSize(scaleLevel, textSizeRawWeatherHeadline);
            float textSizeDate= DeviceUtils.scaleSize(scaleLevel,textSizeRawDate);
            float textSizeClock = DeviceUtils.scaleSize(scaleLevel,textSizeRawClock);
            float textSizeTempMaxMin = DeviceUtils.scaleSize(scaleLevel,textSizeRawTempMaxMin);
            float textSizeWeatherDesc = DeviceUtils.scaleSize(scaleLevel,textSizeRawWeatherDesc);

            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            ImageView ivRefresh = widgetView.findViewById(R.id.ivRefresh);

            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextClock tvTextClock2 = widgetView.findViewById(R.id.tvTextClock2);

            TextView tvDate = widgetView.findViewById(R.id.tvDate);
            TextView tvPlace = widgetView.findViewById(R.id.tvPlace);
            TextView tvWeatherDesc = widgetView.findViewById(R.id.tvSummary);

            TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
            TextView tvTempMaxMin = widgetView.findViewById(R.id.tvTempMaxMin);

            FrameLayout frameDivider = widgetView.findViewById(R.id.frameDivider);

            frameDivider.setBackgroundColor(textColor);

            tvTextClock.setTextColor(textColor);
            tvTextClock2.setTextColor(textColor);
            // Both clocks share the 70sp-based size, but only the first gets its pattern set
            // below.
            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClock);
            tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClock);

            tvTextClock.setTimeZone(location.getTimezone());
            tvTextClock2.setTimeZone(location.getTimezone());

            tvTextClock.setVisibility(View.VISIBLE);
            tvTextClock2.setVisibility(View.VISIBLE);
            // A setting value of 0 shows the first clock as the two-digit 24-hour hour ("HH"). Any
            // other value shows the unpadded 12-hour hour ("h") with no AM/PM marker.
            if(AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH");
                tvTextClock.setFormat12Hour(null);
            }else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h");
            }

            tvDate.setTextColor(textColor);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDate);
            tvDate.setText(TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.getTimezone(), getLocale()));

            tvPlace.setTextColor(textColor);
            tvPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeWeatherHeadline);
            tvPlace.setText(location.getCityName());

            // tvSummary is null-checked, so a layout without that view still gets the rest of its
            // preview.
            if (tvWeatherDesc != null) {
                tvWeatherDesc.setTextColor(textColor);
                tvWeatherDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeWeatherDesc);
                tvWeatherDesc.setText(WeatherFormatter.getInstance().getTemperatureSummary(reading));
            }
            tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
            tvTemp.setTextColor(textColor);
            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getTemperature()));

            // If today's reading is null, its getCloudCover call throws and the catch swallows the
            // exception, so tvTempMaxMin keeps its old text, color and size. minTemp holds the
            // cloud-cover text and maxTemp the dew-point text, shown as "cloud/dew".
            try {
                Reading readingToday = weatherData.getForecast().getToday(location.getTimezone());

                String minTemp = WeatherFormatter.getInstance().getTemperatureValueText(readingToday.getCloudCover());
                String maxTemp = WeatherFormatter.getInstance().getTemperatureValueText(readingToday.getDewPoint());

                tvTempMaxMin.setTextColor(textColor);
                tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTempMaxMin);

                tvTempMaxMin.setText(minTemp + "/" + maxTemp);

            }catch (Exception ex) {}

            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            // The icon tint is 0 whenever the icon color item is disabled, and the theme mode
            // comes from backgroundColor.
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, textizeSummary, mItemIconPackColor.isEnabled() ? iconColor : 0));

            // The refresh button is visible only while the auto refresh checkbox is ticked.
            if (autoRefreshCheckBox.isChecked()) {
                ivRefresh.setVisibility(View.VISIBLE);
            }else {
                ivRefresh.setVisibility(View.GONE);
            }
            // The marker bitmaps reuse the date size, so they scale with the main seek bar.
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSizeDate, textSizeDate, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSizeDate, textSizeDate, textColor, shadowCheckBox.isChecked()));
        }
    }
}
