/*
 * Configures a transparent clock widget four columns wide and one row high, shown as three
 * TextClocks and a date-and-city line. It reuses the 2x1 info screen and only overrides the grid
 * size, defaults and layout choice. After the parent refreshes the preview, updateAllPreviews
 * sizes, colours and zones the three clocks from the seek bar, textColor and the location. It then
 * sets their hour patterns from the app's 24-hour setting and fills the date line.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import mobi.meldalio.weather.R;

import weather.model.WeatherData;

import app.alerts.AppSettings;

import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

public class Widget4x1TransparentConfigActivity extends Widget2x1InfoConfigActivity {
    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public String defaultBackgroundColor() {
        // Alpha 00 in the #AARRGGBB form gives a fully transparent default background.
        return "#00000000";
    }

    @Override
    public int getWidgetLayoutRes() {
        // The shadow check box picks between the shadow and plain layouts each time this is
        // called.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_transparent_shadow;
        } else {
            return R.layout.widget_layout_4x1_transparent;
        }
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public void updateAllPreviews() {
        // Runs after the parent so these settings win on any shared views.
        super.updateAllPreviews();

        WeatherData weatherData = this.weatherData;


        // Only weatherData is checked; the current reading is never read here, since only clocks
        // and the date are filled.
        if (weatherData != null) {
            // Base sizes are 58dp, 42dp, 20dp and 14sp, each scaled by the seek-bar level.
            // dateTextSize sizes tvTextClock2, and dateSize sizes the tvDate line.
            float hourTextSize = DeviceUtils.dpToPx(activityContext, 58.0F);
            float dateTextSize = DeviceUtils.dpToPx(activityContext, 42.0F);
            float secondTextSize = DeviceUtils.dpToPx(activityContext, 20.0F);
            float dateSize = DeviceUtils.spToPx(activityContext, 14.0F);

            ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
            hourTextSize = DeviceUtils.scaleForSize(scaleLevel, hourTextSize);
            dateTextSize = DeviceUtils.scaleForSize(scaleLevel, dateTextSize);
            secondTextSize = DeviceUtils.scaleForSize(scaleLevel, secondTextSize);
            dateSize = DeviceUtils.scaleForSize(scaleLevel, dateSize);

            // Only the hour and third clocks get patterns below; tvTextClock2's pattern is never
            // set in this method.
            TextClock tvTextClockHour = widgetView.findViewById(R.id.tvTextClock);
            TextClock tvTextClockMinute = widgetView.findViewById(R.id.tvTextClock2);
            TextClock tvTextClockDayOfWeek = widgetView.findViewById(R.id.tvTextClock3);
            TextView tvDate = widgetView.findViewById(R.id.tvDate);

            // All three clocks share the location's zone, so the hour and the AM/PM text agree.
            tvTextClockHour.setTimeZone(location.resolveTimeZone());
            tvTextClockMinute.setTimeZone(location.resolveTimeZone());
            tvTextClockDayOfWeek.setTimeZone(location.resolveTimeZone());

            tvTextClockHour.setTextColor(textColor);
            tvTextClockMinute.setTextColor(textColor);
            tvTextClockDayOfWeek.setTextColor(textColor);

            tvTextClockHour.setTextSize(TypedValue.COMPLEX_UNIT_PX, hourTextSize);
            tvTextClockMinute.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);
            tvTextClockDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTextSize);

            tvTextClockHour.setVisibility(View.VISIBLE);
            tvTextClockMinute.setVisibility(View.VISIBLE);
            tvTextClockDayOfWeek.setVisibility(View.VISIBLE);

            // With setting 0, the hour uses "HH" and the third clock shows just a space. Otherwise
            // the hour is a zero-padded 12-hour "hh" and the third clock shows " aa", a space then
            // the AM/PM marker, such as " PM".
            if (AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClockHour.setFormat24Hour("HH");
                tvTextClockDayOfWeek.setFormat24Hour(" ");
                tvTextClockHour.setFormat12Hour(null);
                tvTextClockDayOfWeek.setFormat12Hour(null);
            } else {
                tvTextClockHour.setFormat24Hour(null);
                tvTextClockDayOfWeek.setFormat24Hour(null);
                tvTextClockHour.setFormat12Hour("hh");
                tvTextClockDayOfWeek.setFormat12Hour(" aa");
            }

            // Date in the location's zone and locale, joined with the city and uppercased.
            String date = TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getLocale());
            tvDate.setText((date + " | " +
                    location.getCityName()).toUpperCase());

            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize);
            tvDate.setTextColor(textColor);
        }
    }
}
