/*
 * Builds the live preview for a one-row widget showing a weather icon, today's date, a divider and
 * the current temperature with its unit. The defaults are a fully transparent background, shadow
 * on, refresh and setting buttons off, and a near-white icon color. The text seek bar scales the
 * date, temperature, divider and button sizes, and the icon seek bar scales the weather icon. The
 * date is taken from the device clock through WeatherWidgetProvider4x1Pixel.formatDate, not from
 * the weather data.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x1Pixel;

import weather.model.Reading;

public class Widget4x1PixelConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean supportsGravity() {
        return true;
    }

    @Override
    public boolean defaultShadowChecked() {
        return true;
    }

    @Override
    public boolean defaultRefreshChecked() {
        return false;
    }

    @Override
    public boolean defaultSettingChecked() {
        return false;
    }

    @Override
    public String defaultBackgroundColor() {
        // An alpha of 00 makes the default background fully transparent.
        return "#00000000";
    }

    @Override
    public String defaultIconColor() {
        return "#FFF8F8F8";
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_pixel_shadow;
        }
        return R.layout.widget_layout_4x1_pixel;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            Reading current = weatherData.getSlot().getReading();

            // Without a current reading, the preview is not refreshed at all, not even the
            // buttons.
            if (current == null) {
                return;
            }

            float defaultSize = DeviceUtils.spToPx(activityContext, 20);
            float defaultIconSize = DeviceUtils.dpToPx(activityContext, 28);

            float textSize = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), defaultSize);
            float textSizeIcon = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), defaultIconSize);

            final ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            final TextView tvDate = widgetView.findViewById(R.id.tvDate);
            final TextView tvTmp = widgetView.findViewById(R.id.tvTemp);
            final TextView tvDivider = widgetView.findViewById(R.id.tvDivider);

            // The buttons are 80% of the text size and the divider is 90% of it. For example, a
            // 50px text size gives 40px buttons and a 45px divider.
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSize * 0.8f, textSize * 0.8f, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSize * 0.8f, textSize * 0.8f, textColor, shadowCheckBox.isChecked()));

            tvDivider.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.9f);
            tvDivider.setTextColor(textColor);
            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
            ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(activityContext, current, buildWidgetConfig(), themeMode, textSizeIcon, mItemIconPackColor.isEnabled() ? iconColor : Color.TRANSPARENT));
            tvDate.setTextColor(textColor);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // The date uses the current device time, a null second argument and the activity
            // locale.
            String date = WeatherWidgetProvider4x1Pixel.formatDate(System.currentTimeMillis(), null, getLocale());

            tvDate.setText("" + date);

            tvTmp.setTextColor(textColor);
            tvTmp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Unlike the title of the detail preview, this text includes the temperature unit.
            tvTmp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()));
        }
    }
}
