/*
 * Configures a transparent clock widget four columns wide and one row high. It reuses the 2x1 info
 * screen and overrides the grid size, defaults and layout choice. After the parent refreshes the
 * preview, it styles a single clock and a date-and-city line inside widgetView. Sizes come from
 * the scale seek bar, while colour and zone come from textColor and the location.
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

public class Widget4x1Transparent2ConfigActivity extends Widget2x1InfoConfigActivity {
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
        // Alpha 00 in the #AARRGGBB form, so the default background is fully transparent.
        return "#00000000";
    }

    @Override
    public int getWidgetLayoutRes() {
        // The shadow check box decides the layout, so toggling it changes which layout is returned
        // on the next call.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_transparent_2_shadow;
        } else {
            return R.layout.widget_layout_4x1_transparent_2;
        }
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public void updateAllPreviews() {
        // The parent runs first, so the clock and date settings below replace anything it set on
        // the same views.
        super.updateAllPreviews();

        WeatherData weatherData = this.weatherData;

        // Without a current reading the preview is left as the parent made it.
        if (weatherData != null
                && weatherData.getSlot().getCurrent() != null) {
            // Base sizes are 56dp for the clock and 14sp for the date. Both are converted to
            // pixels and then scaled by the level from the seek bar, so the setters use
            // COMPLEX_UNIT_PX.
            float clockTextSize = DeviceUtils.dpToPx(activityContext, 56.0F);
            float dateTextSize = DeviceUtils.spToPx(activityContext, 14.0F);

            ScaleLevel scaleLevel = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
            clockTextSize = DeviceUtils.scaleForSize(scaleLevel, clockTextSize);
            dateTextSize = DeviceUtils.scaleForSize(scaleLevel, dateTextSize);

            TextClock tvTextClock = widgetView.findViewById(R.id.tvTextClock);
            TextView tvDate = widgetView.findViewById(R.id.tvDate);

            // Formatted in the location's zone and locale and then uppercased with the city, as in
            // "<DATE> | <CITY>".
            String date = TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getLocale());
            tvDate.setText((date+ " | "+
                    location.getCityName()).toUpperCase());

            tvDate.setTextColor(textColor);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTextSize);

            // A setting of 0 gives a 24-hour "HH:mm" clock; any other value gives "h:mm". The
            // unused pattern is set to null.
            if (AppSettings.getInstance().get24HourFormat() == 0) {
                tvTextClock.setFormat24Hour("HH:mm");
                tvTextClock.setFormat12Hour(null);
            } else {
                tvTextClock.setFormat24Hour(null);
                tvTextClock.setFormat12Hour("h:mm");
            }

            // The clock follows the location's time zone, not the device's.
            tvTextClock.setTimeZone(location.resolveTimeZone());
            tvTextClock.setTextColor(textColor);
            tvTextClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, clockTextSize);
            tvTextClock.setVisibility(View.VISIBLE);
        }
    }
}
