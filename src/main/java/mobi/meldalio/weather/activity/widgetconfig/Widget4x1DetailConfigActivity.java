/*
 * Builds the live preview for a one-row, four-column detail widget. After the base class
 * refreshes, it fills a title with the current temperature and city, a feels-like line, and five
 * small cells (chance, UV, humidity, air quality and wind), each with an icon drawn in the text
 * color. Below these it adds today's two temperatures and an optional percentage. Sizes come from
 * fixed defaults scaled by the seek-bar levels, and the shadow check box picks both the layout and
 * the icon shadows. The air-quality value is kept in the aqi field; while that field is NaN, each
 * refresh asks AirQualityManager, and a fresh non-cached result fills the cell later and stores
 * the value.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import callbacks.AirQualityCallback;
import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.WeatherMath;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;

import weather.model.Reading;
import weather.model.Section;

public class Widget4x1DetailConfigActivity extends BaseWidgetConfigActivity {
    /**
     * Last air-quality value taken from a non-cached result. NaN means none has arrived yet, so
     * every preview refresh starts a new request until one succeeds. Errors and cache-only results
     * leave it NaN.
     */
    protected double aqi = Double.NaN;

    @Override
    public String defaultBackgroundColor() {
        return "#40ffffff";
    }

    @Override
    public int defaultIconPack() {
        return 1;
    }

    @Override
    public boolean showEventItems() {
        return false;
    }

    @Override
    public boolean defaultShadowChecked() {
        return false;
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_detail_shadow;
        }
        return R.layout.widget_layout_4x1_detail;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        if (weatherData != null) {
            // weatherData must hold a slot with a reading at this point, because both are used
            // below without null checks.
            Reading current = weatherData.getSlot().getReading();

            float defaultSize = DeviceUtils.spToPx(activityContext, 16);
            float defaultIconSize = DeviceUtils.dpToPx(activityContext, 30);
            float defaultSizeSecondary = DeviceUtils.dpToPx(activityContext, 14);
            float defaultIconSizeSecondary = DeviceUtils.dpToPx(activityContext, 24);

            // One scale level from the text seek bar sets the title size, the secondary text size
            // and the secondary icon size. Only the main weather icon follows the icon seek bar.
            final BaseWidgetConfigActivity.ScaleLevel style = BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
            float textSize = DeviceUtils.scaledSize(style, defaultSize);
            float textSizeIcon = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), defaultIconSize);
            float textSizeSecondary = DeviceUtils.scaledSize(style, defaultSizeSecondary);
            float textSizeIconSecondary = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), defaultIconSizeSecondary);

            final View viewChance = widgetView.findViewById(R.id.viewChance);
            final TextView tvChance = widgetView.findViewById(R.id.tvChance);
            final ImageView ivChance = widgetView.findViewById(R.id.ivChance);

            final View viewUV = widgetView.findViewById(R.id.viewUv);
            final TextView tvUv = widgetView.findViewById(R.id.tvUV);
            final ImageView ivUv = widgetView.findViewById(R.id.ivUv);

            final View viewHumidity = widgetView.findViewById(R.id.viewHumidity);
            final TextView tvHumidity = widgetView.findViewById(R.id.tvHumidity);
            final ImageView ivHumidity = widgetView.findViewById(R.id.ivHumidity);

            final View viewWind = widgetView.findViewById(R.id.viewWind);
            final TextView tvWind = widgetView.findViewById(R.id.tvWind);
            final ImageView ivWind = widgetView.findViewById(R.id.ivWind);

            final View viewAir = widgetView.findViewById(R.id.viewAir);
            final TextView tvAir = widgetView.findViewById(R.id.tvAir);
            final ImageView ivAir = widgetView.findViewById(R.id.ivAir);
            final TextView tvTempMinMax = widgetView.findViewById(R.id.ivTempMaxMin);
            final TextView tvPop = widgetView.findViewById(R.id.ivPop);

            final TextView ivTitle = widgetView.findViewById(R.id.ivTitle);
            final TextView ivSummary = widgetView.findViewById(R.id.ivSummary);

            ivTitle.setText(WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()) + " - " + location.getCityName());
            ivTitle.setTextColor(textColor);
            ivTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            ivSummary.setText(WeatherFormatter.getInstance().getFeelsLikeSafe(activityContext, weatherData.getProvider(), current));
            ivSummary.setTextColor(textColor);
            ivSummary.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);

            // Only the first reading of the section feeds the chance cell. A missing section, a
            // null list or an empty list leaves reading null, and the cell then shows "N/A".
            Section section = weatherData.getSection();
            Reading reading = null;
            if (section != null && section.getReadings() != null && section.getReadings().size() > 0) {
                reading = section.getReadings().get(0);
            }

            viewChance.setVisibility(View.VISIBLE);

            String chance = reading != null ? reading.getRainfallRounded() + "%" : "N/A";
            tvChance.setText(chance);
            tvChance.setTextColor(textColor);
            tvChance.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);
            ivChance.setImageBitmap(BitmapUtils.trimBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_pop_new, textSizeIconSecondary, textSizeIconSecondary, textColor, shadowCheckBox.isChecked())));

            viewUV.setVisibility(View.VISIBLE);
            // The UV cell shows current.getPrecipChance() rounded to a whole number, so 3.6
            // becomes "4". NaN shows "N/A".
            double uv = current.getPrecipChance();
            if (!Double.isNaN(uv)) {
                tvUv.setText("" + Math.round(uv));
            } else {
                tvUv.setText("N/A");
            }
            tvUv.setTextColor(textColor);
            tvUv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);
            ivUv.setImageBitmap(BitmapUtils.trimBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_uv_new, textSizeIconSecondary, textSizeIconSecondary, textColor, shadowCheckBox.isChecked())));

            String humidityStr = WeatherFormatter.getInstance().getHumidityText(current);
            viewHumidity.setVisibility(View.VISIBLE);
            tvHumidity.setText(humidityStr);
            tvHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);
            tvHumidity.setTextColor(textColor);

            ivHumidity.setImageBitmap(BitmapUtils.trimBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_humidity_new, textSizeIconSecondary, textSizeIconSecondary, textColor, shadowCheckBox.isChecked())));

            // The air cell is reset to "N/A" on every refresh. It is then overwritten right away
            // from aqi, or later by the callback below.
            tvAir.setText("N/A");
            tvAir.setTextColor(textColor);
            tvAir.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);

            ivAir.setImageBitmap(BitmapUtils.trimBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_aqi_new, textSizeIconSecondary, textSizeIconSecondary, textColor, shadowCheckBox.isChecked())));

            if (!Double.isNaN(aqi)) {
                tvAir.setText(WeatherMath.formatRounded(aqi));
            } else {
                // onError and onComplete do nothing, so a failed request leaves "N/A" in place.
                AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
                    @Override
                    public void onResult(AirQualityResult result, boolean fromCache) {
                        // All three parts of the result must be present before it is used, even
                        // though only the current primary value is shown.
                        if (result != null
                            && result.getCurrent() != null
                            && result.getHourlyReadings() != null) {
                            try {
                                // Cached results are ignored, and nothing is written once the
                                // activity is finishing. Any exception raised while reading the
                                // value or setting the text is swallowed.
                                if (!isFinishing() && !fromCache) {
                                    double val = result.getCurrent().getPrimary();
                                    // Keep the value so later previews skip the request
                                    aqi = val;
                                    tvAir.setText(WeatherMath.formatRounded(val));
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    }

                    @Override
                    public void onError(String error, boolean fromCache) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }

            // The wind text is formatted from current.getHumidity().
            String wind = WeatherFormatter.getInstance().getWindSpeedText(current.getHumidity());

            viewWind.setVisibility(View.VISIBLE);
            tvWind.setText(wind);

            tvWind.setTextColor(textColor);
            tvWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);
            Bitmap iconWind = BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_navigation_scale, textSizeIconSecondary, textSizeIconSecondary, textColor, shadowCheckBox.isChecked());

            // The direction comes from current.getVisibility(). If that is NaN, cardinalToDegrees
            // derives degrees from the reading; if that is also NaN, the arrow is left unrotated.
            // For example, 225.4 rounds to a 225-degree turn, and the rotated bitmap is trimmed
            // last.
            double windDeg = current.getVisibility();

            if (Double.isNaN(windDeg)) {
                windDeg = WeatherFormatter.cardinalToDegrees(current);
            }

            // Point the arrow along the wind direction when it is known
            if (!Double.isNaN(windDeg)) {
                iconWind = BitmapUtils.rotateBitmap(iconWind, Math.round(windDeg));
            }
            ivWind.setImageBitmap(BitmapUtils.trimBitmap(iconWind));

            // Any exception in this block, such as a null forecast or no reading for today, is
            // swallowed. The two-temperature text and the pop view then keep whatever they showed
            // before.
            try {
                tvTempMinMax.setTextColor(textColor);
                tvTempMinMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);

                // Today is resolved in the location's time zone, not the device's. The first value
                // shown comes from getCloudCover() and the second from getDewPoint(), joined with
                // "/".
                Reading readingDay = weatherData.getForecast().getToday(location.resolveTimeZone());
                String tmpMin = WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getCloudCover());
                String tmpMax = WeatherFormatter.getInstance().getTemperatureValueText(readingDay.getDewPoint());

                // The pop view is shown only when the rounded value is a number other than zero.
                // In that case " | " is appended after the temperatures, giving for example "12/20
                // | " next to the pop text. Zero or NaN sets the pop view to GONE and drops the
                // separator.
                if (!Double.isNaN(readingDay.getRainfallRounded()) && readingDay.getRainfallRounded() != 0) {
                    tvTempMinMax.setText(tmpMin + "/" + tmpMax + " | ");
                    tvPop.setVisibility(View.VISIBLE);
                    tvPop.setText(readingDay.getRainfallRounded() + "%");
                    tvPop.setTextColor(textColor);
                    tvPop.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeSecondary);
                } else {
                    tvPop.setVisibility(View.GONE);
                    tvTempMinMax.setText(tmpMin + "/" + tmpMax);
                }

            } catch (Exception e) {
            }

            // The theme mode is computed from the chosen background color and passed to the
            // weather icon renderer.
            ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);

            final ImageView ivIcon = widgetView.findViewById(R.id.ivWeatherIcon);
            // When the icon-color item is disabled, 0 is passed as the color instead of iconColor.
            ivIcon.setImageBitmap(WeatherWidgetProvider.createWeatherIcon(activityContext, current, buildWidgetConfig(), themeMode, textSizeIcon, mItemIconPackColor.isEnabled() ? iconColor : 0));

            // The refresh and setting buttons are square, using the secondary text size for both
            // width and height.
            refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSizeSecondary, textSizeSecondary, textColor, shadowCheckBox.isChecked()));
            settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSizeSecondary, textSizeSecondary, textColor, shadowCheckBox.isChecked()));
        }
    }

}
