/*
 * Builds the live preview for a three-by-two widget that shows the city name, current temperature
 * with unit, feels-like text, a weather icon, two values from today's forecast reading and a day
 * title. Its defaults are a white background with black text and icon. updateAllPreviews runs the
 * base refresh, returns early without data or a current reading, then sizes views from the two
 * seek bars. The forecast part runs inside one try block, so an exception there stops only that
 * part.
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

import weather.model.Forecast;
import weather.model.Reading;

import app.common.ThemeMode;

import app.util2.TimeFormat;

public class Widget3x2ConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public String defaultBackgroundColor() {
        return "#ffffff";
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
    public int getColumns() {
        return 3;
    }

    @Override
    public int getRows() {
        return 2;
    }

    /**
     * The shadow checkbox is read on each call, so toggling it selects the other layout.
     */
    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_3x2_shadow;
        } else {
            return R.layout.widget_layout_3x2;
        }
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();
        if (this.weatherData == null) return;

        Reading current = this.weatherData.getSlot().getCurrent();
        if (current == null) return;

        // defaultSlash is never scaled, so max, min and slash stay at 24sp whatever the seek bars
        // say.
        float defaultImage = DeviceUtils.dpToPx(activityContext, 36);
        float defaultSummary = DeviceUtils.spToPx(activityContext, 14);
        float defaultTitle = DeviceUtils.spToPx(activityContext, 18);
        float defaultTemperature = DeviceUtils.spToPx(activityContext, 44);
        float defaultSlash = DeviceUtils.spToPx(activityContext, 24);

        // The icon seek bar affects only the weather icon; all text follows the main seek bar.
        ScaleLevel scaleImageSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress());
        float imageSizePx = DeviceUtils.scale(scaleImageSize, defaultImage);

        ScaleLevel scaleSize = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
        float summarySizePx = DeviceUtils.scale(scaleSize, defaultSummary);
        float titleSizePx = DeviceUtils.scale(scaleSize, defaultTitle);
        float textSizePx = DeviceUtils.scale(scaleSize, defaultTemperature);

        // The markers are square at the summary text size.
        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_refresh_new,
                summarySizePx, summarySizePx, this.textColor, shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(this.activityContext, R.drawable.ic_setting_new,
                summarySizePx, summarySizePx, this.textColor, shadowCheckBox.isChecked()));
        ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(this.activityContext, this.backgroundColor);

        ImageView ivWeatherIcon = this.widgetView.findViewById(R.id.ivWeatherIcon);
        // Colour 0 is passed when the icon-pack colour item is disabled.
        ivWeatherIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(this.activityContext, current, this.buildWidgetConfig(), themeMode, imageSizePx,
                this.mItemIconPackColor.isEnabled() ? this.iconColor : 0));

        TextView tvTitle = this.widgetView.findViewById(R.id.tvTitle);
        TextView tvTemp = this.widgetView.findViewById(R.id.tvTemp);
        TextView tvTempMax = this.widgetView.findViewById(R.id.tvTempMax);
        TextView tvTempMin = this.widgetView.findViewById(R.id.tvTempMin);
        TextView tvSlash = this.widgetView.findViewById(R.id.tvSlash);
        TextView tvSummary = this.widgetView.findViewById(R.id.tvSummary);
        TextView tvFeelsLike = this.widgetView.findViewById(R.id.tvFeelsLike);

        // Every text view shares one colour, so changing textColor recolours the whole preview.
        tvTitle.setTextColor(this.textColor);
        tvTemp.setTextColor(this.textColor);
        tvTempMax.setTextColor(this.textColor);
        tvTempMin.setTextColor(this.textColor);
        tvSlash.setTextColor(this.textColor);
        tvSummary.setTextColor(this.textColor);
        tvFeelsLike.setTextColor(this.textColor);

        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizePx);
        tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        tvTempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSlash);
        tvTempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSlash);
        tvSlash.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSlash);
        tvSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySizePx);
        tvFeelsLike.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySizePx);

        tvTitle.setText(this.location.getCityName());
        // The main temperature includes its unit, while max and min below use the bare value text.
        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()));
        tvFeelsLike.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(this.activityContext, this.weatherData.getProvider(), current));
        // If readingDay is null, the call on it throws and the catch ends the method, so max, min
        // and the summary keep their earlier text.
        try {
            Reading readingDay = this.weatherData.getForecast().findReading(this.location.resolveTimeZone());
            tvTempMax.setText(WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getTemperatureMax()));
            tvTempMin.setText(WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getTemperatureMin()));

            Reading reading1 = null;
            Reading reading2 = null;

            // take the first reading that falls on today or on the next day
            Forecast forecast = this.weatherData.getForecast();
            // With zero or one reading the loop is skipped, and both readings reach getDayTitle as
            // null.
            if (forecast != null && forecast.getReadings().size() > 1) {
                for (Reading reading : forecast.getReadings()) {
                    long timestamp = reading.getTimestamp();

                    // Both branches break, so at most one of reading1 and reading2 is set; if the
                    // first matching reading is tomorrow's, for example a list starting at next
                    // midnight, reading2 is set and reading1 stays null.
                    if (TimeFormat.isSameDay(this.location.resolveTimeZone(), timestamp)) {
                        reading1 = reading;
                        break;
                    } else if (TimeFormat.isNextDay(this.location.resolveTimeZone(), timestamp)) {
                        reading2 = reading;
                        break;
                    }
                }
            }
            // The location and provider go along with the two readings, and the result replaces
            // the summary text.
            tvSummary.setText(WeatherFormatter.getInstance().getDayTitle(this.activityContext, this.location, reading1, reading2, this.weatherData.getProvider()));
        } catch (Exception ignored) {
        }
    }
}
