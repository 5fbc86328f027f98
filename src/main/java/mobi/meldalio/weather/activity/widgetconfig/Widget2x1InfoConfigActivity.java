/*
 * Builds the live preview for a two-column, one-row widget that shows the current temperature, a
 * slash-joined pair of values from a forecast reading, a feels-like line and a weather icon.
 * getWidgetLayoutRes picks a shadow or plain layout from the shadow checkbox. updateAllPreviews
 * runs the base refresh first, then reads the current reading from weatherData, scales default
 * pixel sizes by the two seek bars and writes text, size and colour into views found in
 * widgetView.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Reading;

import app.common.ThemeMode;

public class Widget2x1InfoConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean defaultShadowChecked() {
        return true;
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public int getWidgetLayoutRes() {
        // The checkbox is read on every call, so toggling the shadow option switches to the other
        // layout resource.
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_2x1_full_info_transparent_shadow;
        } else {
            return R.layout.widget_layout_2x1_full_info_transparent;
        }
    }

    @Override
    public void updateAllPreviews() {
        // The early returns below leave the preview as the base refresh left it when there is no
        // data or no current reading.
        super.updateAllPreviews();
        if (this.weatherData == null) return;

        Reading current = this.weatherData.getSlot().getCurrent();
        if (current == null) return;

        // The temperature default is in sp, so it follows the system font scale; the icon and
        // detail defaults are in dp.
        float defaultTemp = DeviceUtils.spToPx(activityContext, 29);
        float defaultRefresh = DeviceUtils.dpToPx(activityContext, 38);
        float defaultDetail = DeviceUtils.dpToPx(activityContext, 14);
        // The main seek bar scales the temperature and detail text, while the icon seek bar feeds
        // refreshTextSize, which is only used as the weather icon size at the end.
        ScaleLevel tempSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
        float tempTextSize = DeviceUtils.scale(tempSize, defaultTemp);
        ScaleLevel refreshSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress());
        float refreshTextSize = DeviceUtils.scale(refreshSize, defaultRefresh);
        float detailTextSize = DeviceUtils.scale(tempSize, defaultDetail);
        ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(this.activityContext, this.backgroundColor);

        TextView tvTemp = this.widgetView.findViewById(R.id.tvTemp);
        TextView tvTempMaxMin = this.widgetView.findViewById(R.id.tvTempMaxMin);
        TextView tvTempFeelslike = this.widgetView.findViewById(R.id.tvTempFeelslike);
        ImageView ivWeatherIcon = this.widgetView.findViewById(R.id.ivWeatherIcon);
        
        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()));
        // Sizes are already in pixels, so COMPLEX_UNIT_PX keeps TextView from scaling them a
        // second time.
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempTextSize);
        tvTemp.setTextColor(this.textColor);

        // Any exception from the forecast lookup is swallowed, and a null reading is skipped;
        // either way tvTempMaxMin keeps its earlier text, size and colour.
        try {
            Reading readingDay = this.weatherData.getForecast().findReading(this.location.resolveTimeZone());
            if (readingDay != null) {
                tvTempMaxMin.setText(WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getCloudCover()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getDewPoint()));
                tvTempMaxMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize);
                tvTempMaxMin.setTextColor(this.textColor);
            }
        } catch (Exception ignored) {
        }
        

        tvTempFeelslike.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTextSize);
        tvTempFeelslike.setTextColor(this.textColor);
        tvTempFeelslike.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(this.activityContext, this.weatherData.getProvider(), current));

        // Both markers are drawn square at the detail text size and use the same shadow flag as
        // the layout.
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_refresh_new,
                detailTextSize, detailTextSize, this.textColor, shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_setting_new,
                detailTextSize, detailTextSize, this.textColor, shadowCheckBox.isChecked()));

        // Colour 0 is passed when the icon-pack colour item is disabled; otherwise the chosen icon
        // colour is used.
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(this.activityContext, current, this.buildWidgetConfig(), themeMode, refreshTextSize,
                this.mItemIconPackColor.isEnabled() ? this.iconColor : 0));
    }
}
