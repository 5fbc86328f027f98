/*
 * Fills the 2x1 transparent widget for one update and pushes it to the launcher. updateWidget
 * reads the widget's config for text colour, theme, text and icon scale and shadow. It writes the
 * current temperature, the daily max/min, the feels-like line, three small tinted icons and the
 * weather icon into the RemoteViews that createRemoteViews built, then calls updateAppWidget once
 * at the end. createRemoteViews picks a layout with or without shadow, so both layouts must carry
 * the same view ids.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.RemoteViews;

import app.airquality2.AirQualityResult;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget2x1InfoConfigActivity;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * 2x1 widget over the wallpaper: the temperature, today's max/min, the feels-like line and the
 * weather icon, drawn as its config screen previews them. The 4x1 transparent widgets add a clock.
 */
public class WeatherWidgetProvider2x1Info extends WeatherWidgetProvider {

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location,
                             WeatherData weather, Reading currentReading, Reading dailyReading,
                             RemoteViews views, Bitmap photo, AirQualityResult airQualityResult, WidgetConfig widgetConfig,
                             int widgetWidth, int widgetHeight) {
        int textColor = getTextColor(context, widgetConfig);
        ThemeMode themeMode = getThemeMode(context, getBackgroundColor(context, widgetConfig));
        BaseWidgetConfigActivity.ScaleLevel textLevel = getTextStyle(widgetConfig);
        // Base sizes are turned into pixels first and then scaled: 29sp for the temperature and
        // 14dp for the detail lines follow the text level, while the 38dp icon follows the
        // separate icon level.
        float tempTextSize = DeviceUtils.scale(textLevel, DeviceUtils.spToPx(context, 29));
        float detailTextSize = DeviceUtils.scale(textLevel, DeviceUtils.dpToPx(context, 14));
        float iconSize = DeviceUtils.scale(getIconStyle(widgetConfig), DeviceUtils.dpToPx(context, 38));
        boolean shadow = isShadowEnabled(widgetConfig);

        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureValueText(currentReading.getTemperature()));
        // The size is already in pixels, so COMPLEX_UNIT_PX keeps the launcher from scaling it a
        // second time.
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, tempTextSize);
        views.setTextColor(R.id.tvTemp, textColor);

        // Without a daily reading the max/min view is left untouched and shows whatever the
        // RemoteViews already held.
        if (dailyReading != null) {
            views.setTextViewText(R.id.tvTempMaxMin, WeatherFormatter.getInstance().getTemperatureValueText(dailyReading.getTemperatureMax())
                    + "/" + WeatherFormatter.getInstance().getTemperatureValueText(dailyReading.getTemperatureMin()));
            views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, detailTextSize);
            views.setTextColor(R.id.tvTempMaxMin, textColor);
        }

        views.setTextViewText(R.id.tvTempFeelslike, WeatherFormatter.getInstance().getFeelsLikeSafe(context, weather.getProvider(), currentReading));
        views.setTextViewTextSize(R.id.tvTempFeelslike, TypedValue.COMPLEX_UNIT_PX, detailTextSize);
        views.setTextColor(R.id.tvTempFeelslike, textColor);

        // Refresh and settings icons are drawn square at the detail text size so they line up with
        // the small text; the alert icon below is 80% of that.
        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, detailTextSize, detailTextSize, textColor, shadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, detailTextSize, detailTextSize, textColor, shadow));
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, detailTextSize * 0.8f, detailTextSize * 0.8f, textColor, shadow));
        views.setImageViewBitmap(R.id.ivWeatherIcon, getWeatherIcon(context, currentReading, widgetConfig, themeMode, iconSize, getIconColor(context, widgetConfig)));
        // Every setter above only records an action in the RemoteViews; nothing reaches the widget
        // until this single push.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public boolean isCustomizable() {
        // Returning false marks the widget as not customizable.
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget2x1InfoConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow choice is made here at creation, so the layout only changes when the
        // RemoteViews are built again.
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_2x1_full_info_transparent_shadow);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_2x1_full_info_transparent);
    }

    @Override
    public int getUpdateFlags() {
        // Bit 8 is always set; with rain alerts on the value is 7|8 = 15, otherwise 5|8 = 13, so
        // the setting only toggles bit 2.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 5) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider2x1Info.class;
    }
}
