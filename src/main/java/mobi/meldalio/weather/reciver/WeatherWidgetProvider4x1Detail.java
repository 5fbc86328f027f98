/*
 * Renders a one-row detail widget: a header with the current weather icon and a
 * temperature-plus-city title, a line of two daily figures with an optional percentage, and five
 * stat cells that each pair a value with a tinted marker icon. updateWidget resolves colours and
 * scaled pixel sizes once from the WidgetConfig, writes the views into the caller's RemoteViews,
 * then pushes them with updateAppWidget. When the value for the UV cell is NaN, it then starts an
 * asynchronous fetch. That fetch's callback edits the same RemoteViews and pushes the widget a
 * second time. The other overrides pick the layout, the config activity and the colour defaults.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import widget.WidgetConfig;
import app.airquality2.AirQualityResult;

import uvindex.UvIndexProvider;
import uvindex.WeatherDotComProvider;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.WeatherData;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1DetailConfigActivity;

public class WeatherWidgetProvider4x1Detail extends WeatherWidgetProvider {

    /**
     * Each cell is written the same way: text, then colour, then pixel size. Every setter only
     * records an action on the RemoteViews, so nothing reaches the screen until updateAppWidget is
     * called below. The manager, views and widget id are final because the UV callback at the end
     * captures them.
     */
    @Override
    public void updateWidget(Context context, final int appWidgetId, final AppWidgetManager manager, final Location2 location, WeatherData weather, final Reading current, Reading currentDaily, final RemoteViews views, Bitmap iconForecastRoot, AirQualityResult airQualityResult, WidgetConfig fileName, int width, int height) {

        final int colorDefaultText = getTextColor(context, fileName);
        int colorBackground = getBackgroundColor(context, fileName);

        // The title text starts in sp so that it follows the system font scale, while the other
        // sizes start in dp. On a density-3 screen at font scale 1, 16 sp gives 48 px and 30 dp
        // gives 90 px, before scaleForStyle adjusts them for the chosen level.
        final float textTitleSize = DeviceUtils.spToPx(context, 16);
        final float iconTitleSize = DeviceUtils.dpToPx(context, 30);
        float textHourSize = DeviceUtils.dpToPx(context, 14);
        float iconHourSize = DeviceUtils.dpToPx(context, 24);
        final BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(fileName);
        final float finalTextTitleSize = DeviceUtils.scaleForStyle(textStyle, textTitleSize);
        final float finalIconTitleSize = DeviceUtils.scaleForStyle(getIconStyle(fileName), iconTitleSize);
        final float finalTextHourSize = DeviceUtils.scaleForStyle(textStyle, textHourSize);
        final float finalIconHourSize = DeviceUtils.scaleForStyle(textStyle, iconHourSize);

        Bitmap bitmap = getWeatherIconBitmap(context, current, fileName, getThemeMode(context, colorBackground), finalIconTitleSize, getIconColor(context, fileName));

        // Set current weather info
        views.setImageViewBitmap(R.id.ivWeatherIcon, bitmap);
        views.setTextViewText(R.id.ivTitle, WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()) + " - " + location.getCityName());

        views.setTextColor(R.id.ivTitle, colorDefaultText);
        // The sizes are already in pixels, so COMPLEX_UNIT_PX is used; passing them as sp would
        // scale them a second time.
        views.setTextViewTextSize(R.id.ivTitle, TypedValue.COMPLEX_UNIT_PX, finalTextTitleSize);

        String maxTemp = WeatherFormatter.getInstance().getTemperatureValueText(currentDaily.getCloudCover());
        String minTemp = WeatherFormatter.getInstance().getTemperatureValueText(currentDaily.getDewPoint());

        views.setTextColor(R.id.ivTempMaxMin, colorDefaultText);
        views.setTextViewTextSize(R.id.ivTempMaxMin, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);


        views.setTextViewText(R.id.ivSummary, WeatherFormatter.getInstance().getFeelsLikeSafe(context, weather.getProvider(), current));

        views.setTextColor(R.id.ivSummary, colorDefaultText);
        views.setTextViewTextSize(R.id.ivSummary, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);
        // Only the first reading of the section feeds the chance cell. A null section, a null list
        // or an empty list leaves reading null, and the cell shows "N/A".
        Section section = weather.getSection();
        Reading reading = null;

        if (section != null) {
            if (section.getReadings() != null && !section.getReadings().isEmpty()) {
                reading = section.getReadings().get(0);
            }
        }

        views.setViewVisibility(R.id.viewChance, View.VISIBLE);
        views.setTextViewText(R.id.tvChance, reading != null ? reading.getRainfallRounded() + "%" : "N/A");
        views.setTextColor(R.id.tvChance, colorDefaultText);
        views.setTextViewTextSize(R.id.tvChance, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        // Each marker is drawn at the hour icon size in the text colour, with a shadow only when
        // the config enables it, and is then trimmed before being set.
        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_pop_new, finalIconHourSize, finalIconHourSize, colorDefaultText, isShadowEnabled(fileName));
        bitmap = BitmapUtils.trimBitmap(bitmap);
        views.setImageViewBitmap(R.id.ivChance, bitmap);

        views.setViewVisibility(R.id.viewUv, View.VISIBLE);

        // A NaN value leaves tvUV without text from this call; the fetch after the first push
        // fills it in.
        if (!Double.isNaN(current.getPrecipChance())) {
            views.setTextViewText(R.id.tvUV, "" + Math.round(current.getPrecipChance()));
        }
        views.setTextColor(R.id.tvUV, colorDefaultText);
        views.setTextViewTextSize(R.id.tvUV, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_uv_new, finalIconHourSize, finalIconHourSize, colorDefaultText, isShadowEnabled(fileName));
        bitmap = BitmapUtils.trimBitmap(bitmap);
        views.setImageViewBitmap(R.id.ivUv, bitmap);

        String humidity = WeatherFormatter.getInstance().getHumidityText(current);
        views.setViewVisibility(R.id.viewHumidity, View.VISIBLE);
        views.setTextViewText(R.id.tvHumidity, humidity);
        views.setTextColor(R.id.tvHumidity, colorDefaultText);
        views.setTextViewTextSize(R.id.tvHumidity, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_humidity_new, finalIconHourSize, finalIconHourSize, colorDefaultText, isShadowEnabled(fileName));
        bitmap = BitmapUtils.trimBitmap(bitmap);
        views.setImageViewBitmap(R.id.ivHumidity, bitmap);

        String aqi;
        // Missing air quality data, either no result or no current entry, shows "N/A". Otherwise
        // the primary value is rounded to a whole number, so 42.6 becomes "43".
        if (airQualityResult == null || airQualityResult.getCurrent() == null) {
            aqi = "N/A";
        } else {
            aqi = "" + Math.round(airQualityResult.getCurrent().getPrimary());
        }

        views.setTextViewText(R.id.tvAir, aqi);
        views.setTextColor(R.id.tvAir, colorDefaultText);
        views.setTextViewTextSize(R.id.tvAir, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_aqi_new, finalIconHourSize, finalIconHourSize, colorDefaultText, isShadowEnabled(fileName));
        bitmap = BitmapUtils.trimBitmap(bitmap);
        views.setImageViewBitmap(R.id.ivAir, bitmap);

        String wind = WeatherFormatter.getInstance().getWindSpeedText(current.getHumidity());
        views.setTextViewText(R.id.tvWind, wind);
        views.setTextColor(R.id.tvWind, colorDefaultText);
        views.setTextViewTextSize(R.id.tvWind, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_navigation_scale, finalIconHourSize, finalIconHourSize, colorDefaultText, isShadowEnabled(fileName));

        // The arrow angle has two sources. If the first is NaN, the angle is derived from the
        // reading's cardinal direction; if that is also NaN, the arrow keeps its drawn
        // orientation.
        double windDegrees = current.getVisibility();
        if (Double.isNaN(windDegrees)) {
            windDegrees = WeatherFormatter.cardinalToDegrees(current);
        }
        if (!Double.isNaN(windDegrees)) {
            // The angle is rounded to whole degrees, so 202.5 becomes 203. Rotation happens before
            // trimming so that the trim works on the rotated image.
            bitmap = BitmapUtils.rotateBitmap(bitmap, Math.round(windDegrees));
        }

        bitmap = BitmapUtils.trimBitmap(bitmap);
        views.setImageViewBitmap(R.id.ivWind, bitmap);

        // A NaN or zero percentage hides ivPop and drops the " | " separator, so the line reads
        // just the two figures joined by "/". Any other value appends the separator and shows the
        // percentage in ivPop with the hour text styling.
        if (Double.isNaN(currentDaily.getRainfallRounded()) || currentDaily.getRainfallRounded() == 0) {
            views.setViewVisibility(R.id.ivPop, View.GONE);

            views.setTextViewText(R.id.ivTempMaxMin, maxTemp + "/" + minTemp);
        } else {

            views.setTextViewText(R.id.ivTempMaxMin, maxTemp + "/" + minTemp + " | ");

            views.setViewVisibility(R.id.ivPop, View.VISIBLE);
            views.setTextViewText(R.id.ivPop, currentDaily.getRainfallRounded() + "%");
            views.setTextColor(R.id.ivPop, colorDefaultText);
            views.setTextViewTextSize(R.id.ivPop, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);
        }

        // Toolbar icons are sized from the hour text size rather than the icon size, and they are
        // not trimmed. The alert icon is 80% of that size, so a 42 px text size gives a 33.6 px
        // alert icon.
        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, finalTextHourSize, finalTextHourSize, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivRefresh, bitmap);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, finalTextHourSize, finalTextHourSize, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivSetting, bitmap);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, finalTextHourSize * 0.8f, finalTextHourSize * 0.8f, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivAlert, bitmap);

        // This first push shows everything except a UV value that still has to be fetched.
        manager.updateAppWidget(appWidgetId, views);

        // Runs under the same NaN test that skipped tvUV above, so the fetch happens only when no
        // value was set. The callback writes the rounded index, or "N/A" when the fetch also
        // yields NaN, then pushes the captured views again for the same widget id. onStart does
        // nothing.
        if (Double.isNaN(current.getPrecipChance())) {

            WeatherDotComProvider.getInstance().fetch(location, new UvIndexProvider.UvIndexListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(double uvIndex, String riskLevel) {
                    if (!Double.isNaN(uvIndex)) {
                        String s = "" + Math.round(uvIndex);
                        views.setTextViewText(R.id.tvUV, s);
                    } else {
                        views.setTextViewText(R.id.tvUV, "N/A");
                    }
                    manager.updateAppWidget(appWidgetId, views);
                }
            });
        }
    }

    @Override
    public int getUpdateFlags() {
        return 15;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1DetailConfigActivity.class;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1Detail.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        int layoutId;
        // The shadow setting chooses between two layouts, so it matters here as well as when the
        // marker icons are drawn.
        if (isShadowEnabled(config)) {
            layoutId = R.layout.widget_layout_4x1_detail_shadow;
        } else {
            layoutId = R.layout.widget_layout_4x1_detail;
        }
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public int getTextColor(Context context, WidgetConfig config) {
        if (config != null) {
            // A config supplies the colour as a string parsed by Color.parseColor, which throws
            // IllegalArgumentException for a string it does not recognise. Without a config, the
            // provider default is used.
            return Color.parseColor(config.getTextColor());
        }
        return getDefaultTextColor(context);
    }

    @Override
    public boolean isEnabledFor(WidgetConfig config) {
        return true;
    }

    @Override
    public int getBackgroundColor(Context context, WidgetConfig config) {
        if (config != null) {
            return Color.parseColor(config.getBackgroundColor());
        }
        // Without a config, the background comes from a dark or light colour resource chosen by
        // getThemeMode.
        return ContextCompat.getColor(context, getThemeMode(context, 0) == ThemeMode.DARK ? R.color.colorBackgroundWidget4x1DetailDark : R.color.colorBackgroundWidget4x1DetailLight);
    }
}
