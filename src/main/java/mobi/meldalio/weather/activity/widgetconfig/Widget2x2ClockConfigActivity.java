/*
 * Builds the live preview for a two-by-two clock widget: two TextClocks set to the location's time
 * zone, a date line, and a line with the day summary and the temperature. updateAllPreviews runs
 * the base refresh, stops when there is no data or no current reading, and derives every text size
 * from the single main seek bar. The hour pattern of the first clock follows the app's 24-hour
 * setting. The icon-pack, icon-size and icon-colour items are hidden, gravity is supported, and
 * the layout switches on the shadow checkbox.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.widget.TextClock;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider2x2Clock;

import weather.model.Reading;

public class Widget2x2ClockConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean defaultShadowChecked() {
        return true;
    }

    @Override
    public int defaultGravity() {
        return 3;
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getRows() {
        return 2;
    }

    @Override
    public boolean showIconPackItems() {
        return false;
    }

    @Override
    public boolean showIconSizeItem() {
        return false;
    }

    @Override
    public boolean showIconColorItem() {
        return false;
    }

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public String defaultBackgroundColor() {
        // In #AARRGGBB form the alpha byte is 00, so the default background is fully transparent.
        return "#00000000";
    }

    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_2x2_clock_shadow;
        } else {
            return R.layout.widget_layout_2x2_clock;
        }
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();
        if (this.weatherData == null) return;
        Reading current = this.weatherData.getSlot().getCurrent();
        if (current == null) return;
        // All three defaults are scaled by the same ScaleLevel, so time, date and info text grow
        // and shrink together; the icon seek bar is not read here.
        float defaultTime = DeviceUtils.spToPx(activityContext, 62);
        float defaultDate = DeviceUtils.spToPx(activityContext, 14);
        float defaultCondition = DeviceUtils.dpToPx(activityContext, 14f);
        ScaleLevel timeTextSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
        float timeTextSizePx = DeviceUtils.scale(timeTextSize, defaultTime);
        float otherTextSize = DeviceUtils.scale(timeTextSize, defaultDate);
        float detailTextSize = DeviceUtils.scale(timeTextSize, defaultCondition);

        // clock and clock2 are configured alike except for the hour pattern, which only clock
        // receives.
        TextClock clock = this.widgetView.findViewById(R.id.tvTextClock);
        TextClock clock2 = this.widgetView.findViewById(R.id.tvTextClock2);
        TextView tvDate = this.widgetView.findViewById(R.id.tvDate);
        TextView tvInfo = this.widgetView.findViewById(R.id.tvInfo);
        clock.setTextColor(textColor);
        clock2.setTextColor(textColor);
        tvDate.setTextColor(textColor);
        tvInfo.setTextColor(textColor);

        // Using the location's zone makes the preview show that place's time instead of the
        // device's.
        clock.setTimeZone(this.location.resolveTimeZone());
        clock2.setTimeZone(this.location.resolveTimeZone());
        // A stored value of 0 selects the 24-hour pattern "HH" and clears the 12-hour one; any
        // other value clears the 24-hour pattern and sets "hh".
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            clock.setFormat24Hour("HH");
            clock.setFormat12Hour(null);
        } else {
            clock.setFormat24Hour(null);
            clock.setFormat12Hour("hh");
        }
        clock.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSizePx);
        clock2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSizePx);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
        tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize);

        clock2.setTimeZone(this.location.resolveTimeZone());
        clock.setTimeZone(this.location.resolveTimeZone());
        // The day summary and the formatted temperature are joined with one space.
        tvInfo.setText(current.getSummaryDay() + " " + WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()));
        // The date comes from the device's current time, shown in the location's zone and
        // formatted with the activity's locale.
        tvDate.setText(WeatherWidgetProvider2x2Clock.formatDate(System.currentTimeMillis(), this.location.resolveTimeZone(), getLocale()));

        // The refresh and settings markers are square and match the date text size, so they scale
        // with the main seek bar.
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_refresh_new,
                otherTextSize, otherTextSize, this.textColor, shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_setting_new,
                otherTextSize, otherTextSize, this.textColor, shadowCheckBox.isChecked()));
    }
}
