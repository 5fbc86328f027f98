/*
 * Renders a 3x2 current-conditions widget with the city name, current temperature, daily max/min,
 * a feels-like line, a day summary and a weather icon. updateWidget derives colours and sizes from
 * the widget configuration, fills each text and image view, picks a forecast reading for the
 * summary line and then pushes the views in one updateAppWidget call. The update flags decide what
 * the shared provider refreshes for this widget, and they change with the rain-alert setting.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.widget.RemoteViews;

import weather.model.Forecast;
import weather.model.Reading;
import weather.model.Location2;
import weather.model.WeatherData;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;

import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget3x2ConfigActivity;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

import app.airquality2.AirQualityResult;

import app.common.ThemeMode;

public class WeatherWidgetProvider3x2 extends WeatherWidgetProvider {

    @Override
    public boolean isEnabledFor(WidgetConfig widgetConfig) {
        // Returns true for every configuration, including a null one, since the argument is never
        // read.
        return true;
    }

    @Override
    public int getUpdateFlags() {
        // The rain-alert setting only toggles the bit with value 2: enabled gives 3|4|8 = 15,
        // disabled gives 1|4|8 = 13.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 3 : 1) | 4 | 8;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager,
            Location2 location, WeatherData data, Reading currently,
            Reading daily, RemoteViews remoteViews, Bitmap bitmap,
            AirQualityResult aqi, WidgetConfig widgetConfig, int width, int height) {

        int iconTextColor = getTextColor(context, widgetConfig);
        // The theme mode and icon colour are used only for the weather icon drawn at the end of
        // updateWidget.
        ThemeMode themeMode = getThemeMode(context, getThemeId(context, widgetConfig));
        int iconColor = getIconColor(context, widgetConfig);

        // The icon size scales with the large-text style, while the title, temperature and info
        // sizes scale with the normal style.
        float iconSizeBase = DeviceUtils.dpToPixels(context, 35.0f);
        float infoTextSizeBase = DeviceUtils.spToPixels(context, 14.0f);
        float titleTextSizeBase = DeviceUtils.spToPixels(context, 16.0f);
        float realTextSizeBase = DeviceUtils.spToPixels(context, 40.0f);
        float minMaxTextSizeBase = DeviceUtils.spToPixels(context, 24.0f);
        BaseWidgetConfigActivity.ScaleLevel style = getTextStyle(widgetConfig);
        // minMaxTextSizeBase is never passed through scaleForStyle, so the max, min and slash text
        // stay at 24sp whatever style is chosen.
        BaseWidgetConfigActivity.ScaleLevel largeStyle = getLargeTextStyle(widgetConfig);

        float iconSize = DeviceUtils.scaleForStyle(largeStyle, iconSizeBase);
        float infoTextSize = DeviceUtils.scaleForStyle(style, infoTextSizeBase);
        float titleTextSize = DeviceUtils.scaleForStyle(style, titleTextSizeBase);
        float realTextSize = DeviceUtils.scaleForStyle(style, realTextSizeBase);

        remoteViews.setImageViewBitmap(R.id.ivRefresh, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_refresh_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivSetting, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_setting_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivAlert, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_priority_high_20dp, infoTextSize * 0.8f,
                        infoTextSize * 0.8f, iconTextColor, isShadowEnabled(widgetConfig)));

        remoteViews.setTextColor(R.id.tvTitle, iconTextColor);
        remoteViews.setTextColor(R.id.tvTemp, iconTextColor);
        remoteViews.setTextColor(R.id.tvTempMax, iconTextColor);
        remoteViews.setTextColor(R.id.tvTempMin, iconTextColor);
        remoteViews.setTextColor(R.id.tvSlash, iconTextColor);
        remoteViews.setTextColor(R.id.tvFeelsLike, iconTextColor);
        remoteViews.setTextColor(R.id.tvSummary, iconTextColor);

        remoteViews
                .setTextViewTextSize(R.id.tvTitle, TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        remoteViews
                .setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, realTextSize);
        // The max, slash and min views share one size so the "max / min" group reads as one line.
        remoteViews.setTextViewTextSize(R.id.tvTempMax, TypedValue.COMPLEX_UNIT_PX,
                minMaxTextSizeBase);
        remoteViews.setTextViewTextSize(R.id.tvTempMin, TypedValue.COMPLEX_UNIT_PX,
                minMaxTextSizeBase);
        remoteViews.setTextViewTextSize(R.id.tvSlash, TypedValue.COMPLEX_UNIT_PX,
                minMaxTextSizeBase);
        remoteViews.setTextViewTextSize(R.id.tvFeelsLike, TypedValue.COMPLEX_UNIT_PX, infoTextSize);
        remoteViews.setTextViewTextSize(R.id.tvSummary, TypedValue.COMPLEX_UNIT_PX, infoTextSize);

        remoteViews.setTextViewText(R.id.tvTitle, location.getCityName());
        remoteViews.setTextViewText(R.id.tvTemp,
                WeatherFormatter.getInstance().getTemperatureWithUnit(currently.getTemperature()));

        remoteViews.setTextViewText(R.id.tvTempMax,
                WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMax()));
        remoteViews.setTextViewText(R.id.tvTempMin,
                WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMin()));

        // getFeelsLikeSafe receives the data provider together with the current reading, so its
        // output can depend on the provider.
        remoteViews.setTextViewText(R.id.tvFeelsLike,
                WeatherFormatter.getInstance()
                        .getFeelsLikeSafe(context, data.getProvider(), currently));

        // Both candidates start as null and at most one is set by the loop; if the forecast is
        // missing, has at most one reading, or has no reading on today or tomorrow, both reach
        // getDayTitle as null.
        Forecast forecast = data.getForecast();
        Reading today = null;
        Reading tomorrow = null;

        // The first forecast entry that falls on today or tomorrow decides the summary.
        if (forecast != null && forecast.getReadings().size() > 1) {
            // Readings are scanned in list order, so the list's ordering decides which reading
            // wins.
            for (Reading entry : forecast.getReadings()) {
                long timestamp = entry.getTimestamp();
                // Today is tested before tomorrow for each reading, and the loop stops at the
                // first reading that matches either day, so a tomorrow reading listed before any
                // today reading leaves today as null.
                if (TimeFormat.isSameDay(location.resolveTimeZone(), timestamp)) {
                    today = entry;
                    break;
                } else if (TimeFormat.isNextDay(location.resolveTimeZone(), timestamp)) {
                    tomorrow = entry;
                    break;
                }
            }
        }

        // getDayTitle gets the location and provider as well as the two candidates, so it can fall
        // back when both are null.
        remoteViews.setTextViewText(R.id.tvSummary,
                WeatherFormatter.getInstance()
                        .getDayTitle(context, location, today, tomorrow, data.getProvider()));

        // The icon follows the current reading rather than the chosen forecast reading, and it is
        // drawn at the large-style icon size.
        remoteViews.setImageViewBitmap(R.id.ivWeatherIcon,
                getWeatherIcon(context, currently, widgetConfig, themeMode, iconSize, iconColor));
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public boolean isCustomizable() {
        // Returns a constant false, unlike isEnabledFor, which accepts every configuration.
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget3x2ConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        // The shadow flag picks the layout variant here and also sets the shadow on each control
        // icon bitmap.
        if (isShadowEnabled(widgetConfig)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_3x2_shadow);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_3x2);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider3x2.class;
    }
}
