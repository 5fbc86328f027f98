/*
 * Extends the 4x1 hourly forecast configuration screen to a 4-column, 2-row widget and adds a
 * split clock, a date line, the current temperature, today's cloud cover and dew point, feels-like
 * text and a weather icon to the inherited preview. updateAllPreviews runs the parent's preview
 * first. Then, once weatherData is loaded, it looks up views in widgetView and styles them with
 * the shared textColor, the location's time zone and sizes scaled by the seek bars. The layout
 * resource it styles depends on the shadow checkbox, so every view id used here must exist in both
 * layouts it can return.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.view.View;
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

public class Widget4x2HourlyForecastConfigActivity extends Widget4x1HourlyForecastConfigActivity {

    @Override
    public int getRows() { return 2; }

    @Override
    public int getColumns() { return 4; }

    @Override
    public boolean supportsGravity() { return true; }

    @Override
    public boolean showEventItems() { return true; }

    @Override
    public int getWidgetLayoutRes() {
        // Ticking the shadow checkbox switches to the shadow variant of the transparent 4x2 hourly
        // layout.
        return shadowCheckBox.isChecked()
                ? R.layout.widget_layout_4x2_forecast_hourly_transparent_shadow
                : R.layout.widget_layout_4x2_forecast_hourly_transparent;
    }


    @Override
    public boolean defaultRefreshChecked() { return true; }

    /**
     * The pop option starts ticked only for tall widgets: a widgetHeight of 570 gives true, while
     * 569 gives false.
     */
    @Override
    public boolean defaultPopChecked() { return widgetHeight >= 570; }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            // Raw clock sizes are 60sp for the hour, 40sp for the second clock and 20sp for the
            // third, which holds the AM/PM suffix in 12-hour mode; each is converted to pixels
            // before scaling.
            float textSizeRawClock = DeviceUtils.spToPx(activityContext, 60);
            float textSizeRawClock2 = DeviceUtils.spToPx(activityContext, 40);
            float textSizeRawClock3 = DeviceUtils.spToPx(activityContext, 20);

            float textSizeRawDate = DeviceUtils.dpToPx(activityContext, 14);

            // Every text size here is scaled by this one level from the main size seek bar; only
            // the icon size below follows the separate icon seek bar.
            BaseWidgetConfigActivity.ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());

            float textSizeClock = DeviceUtils.scaleSize(scaleLevel, textSizeRawClock);
            float textSizeClock2 = DeviceUtils.scaleSize(scaleLevel,textSizeRawClock2);
            float textSizeClock3 = DeviceUtils.scaleSize(scaleLevel,textSizeRawClock3);
            float textSizeDate= DeviceUtils.scaleSize(scaleLevel,textSizeRawDate);

            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextClock tvTextClock2 = widgetView.findViewById(R.id.tvTextClock2);
            TextClock tvTextClock3 = widgetView.findViewById(R.id.tvTextClock3);

            TextView tvDate = widgetView.findViewById(R.id.tvDate);

            tvTextClock.setTimeZone(location.getTimezone());
            tvTextClock2.setTimeZone(location.getTimezone());
            tvTextClock3.setTimeZone(location.getTimezone());

            tvTextClock.setTextColor(textColor);
            tvTextClock2.setTextColor(textColor);
            tvTextClock3.setTextColor(textColor);

            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClock);
            tvTextClock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClock2);
            tvTextClock3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeClock3);

            tvTextClock.setVisibility(View.VISIBLE);
            tvTextClock2.setVisibility(View.VISIBLE);
            tvTextClock3.setVisibility(View.VISIBLE);

            tvTextClock.setTimeZone(location.getTimezone());
            tvTextClock2.setTimeZone(location.getTimezone());
            tvTextClock3.setTimeZone(location.getTimezone());
            // A setting value of 0 selects 24-hour mode: the first clock shows the two-digit hour
            // and the third shows a single space, so no AM/PM marker appears. Any other value
            // makes the first clock show the unpadded 12-hour hour and the third show the AM/PM
            // marker after a space. The second clock's pattern is not touched here.
            if(AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH");
                tvTextClock3.setFormat24Hour(" ");
                tvTextClock.setFormat12Hour(null);
                tvTextClock3.setFormat12Hour(null);
            }else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock3.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h");
                tvTextClock3.setFormat12Hour(" aa");
            }

            // The date line is the short day-and-month in the location's time zone, then " | " and
            // the city name, all upper-cased; for example, a formatted "5 Jun" with the city
            // "Oslo" becomes "5 JUN | OSLO".
            long now = System.currentTimeMillis();
            String date = TimeFormat.formatShortDayAndMonth(now, location.getTimezone(), getLocale());
            date = (date + " | "  + location.getCityName()).toUpperCase();

            tvDate.setText(date);

            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDate);
            tvDate.setTextColor(textColor);

            Reading reading = weatherData.getSlot().getReading();
            // Without a current reading, the clocks and date stay styled, but the temperature,
            // feels-like text, icon and marker buttons are left unchanged.
            if (reading == null) {
                return;
            }
            float textSizeRawTemp = DeviceUtils.spToPx(activityContext, 32);
            float textSizeRawCloudDew = DeviceUtils.dpToPx(activityContext, 36);
            float textSizeRawPop = DeviceUtils.dpToPx(activityContext, 14);

            float textSizeTemp = DeviceUtils.scaleSize(scaleLevel, textSizeRawTemp);
            // This value is scaled by the icon seek bar and is used only as the weather icon size
            // passed to getWeatherIcon below.
            float textSizeCloudDew = DeviceUtils.scaleSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()),textSizeRawCloudDew);
            float textSizePop = DeviceUtils.scaleSize(scaleLevel, textSizeRawPop);

            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
            TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
            TextView tvCloudDew = widgetView.findViewById(R.id.tvTempMaxMin);
            TextView tvPop = widgetView.findViewById(R.id.tvTempFeelslike);
            ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);

            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
            tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeTemp);
            tvTemp.setTextColor(textColor);
            // Any exception while looking up today's forecast is swallowed, and a null today
            // reading is skipped; in both cases tvTempMaxMin keeps its previous text.
            try {
                Reading readingToday = weatherData.getForecast().getToday(location.getTimezone());
                if (readingToday != null) {
                    // Cloud cover and dew point of today's reading are each formatted through
                    // getTemperatureValueText and joined as "cloud/dew".
                    String cloudDewText = WeatherFormatter.getInstance().getTemperatureValueText(readingToday.getCloudCover()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(readingToday.getDewPoint());
                    tvCloudDew.setText(cloudDewText);
                    tvCloudDew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePop);
                    tvCloudDew.setTextColor(textColor);
                }
            }catch (Exception ex) {}

            tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePop);
            tvPop.setTextColor(textColor);
            // The view with id tvTempFeelslike receives the feels-like text built from the
            // provider and the current reading.
            tvPop.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(activityContext, weatherData.getProvider(), reading));

            // The refresh and settings markers are square bitmaps whose side equals the small text
            // size. They are tinted with textColor and drawn with a shadow when the shadow
            // checkbox is ticked.
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSizePop, textSizePop, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSizePop, textSizePop, textColor, shadowCheckBox.isChecked()));

            // The tint is 0 whenever the icon color item is disabled; the theme mode derived from
            // backgroundColor is passed along with a freshly built widget config.
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.getWeatherIcon(activityContext, reading, buildWidgetConfig(), themeMode, textSizeCloudDew, mItemIconPackColor.isEnabled() ? iconColor : 0));
        }
    }
}
