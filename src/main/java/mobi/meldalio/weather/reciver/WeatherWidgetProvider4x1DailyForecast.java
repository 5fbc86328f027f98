/*
 * Renders a 4x1 widget with a row of up to five daily forecast cells, each showing a day name, an
 * icon, a max/min temperature pair and an optional precipitation line. updateWidget works out the
 * shared colours, sizes and a transparent spacer bitmap once, then builds one nested RemoteViews
 * per reading with buildDayItemViews and adds it to the daily container. After that it draws the
 * control icons and pushes the whole tree with updateAppWidget.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1DailyForecastConfigActivity;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.WeatherMath;

import app.airquality2.AirQualityResult;

import app.common.ThemeMode;

public class WeatherWidgetProvider4x1DailyForecast extends WeatherWidgetProvider {

    /**
     * Gives the abbreviated weekday in upper case, so a Monday in an English locale becomes "MON".
     * toUpperCase uses the default locale, not the one passed in.
     */
    public static String formatDayName(long date, String timezone, Locale locale) {
        Locale safeLocale = locale != null ? locale : Locale.getDefault();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", safeLocale);
        // Unlike the 2x2 clock's date formatter, the zone is applied without an empty check, and
        // TimeZone.getTimeZone treats an unknown id as GMT.
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return dayFormat.format(date).toUpperCase();
    }

    /**
     * Each call inflates a new cell from the item layout, choosing the shadow variant from the
     * widget config, so cells always match the shadow setting even though the outer layout does
     * not change with it.
     */
    private RemoteViews buildDayItemViews(Context context, Location2 location, Reading entry,
                                          int textColor, int iconColor, float textSize,
                                          float popSize, float iconSize,
                                          WidgetConfig widgetConfig, ThemeMode themeMode,
                                          Bitmap spacer, boolean showPop) {

        RemoteViews view;
        if (isShadowEnabled(widgetConfig)) {
            view = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_item_day_hour_shadow);
        } else {
            view = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_day_hour);
        }

        String day = formatDayName(entry.getTimestamp(), location.resolveTimeZone(), getLocale());
        // The bottom line joins the formatted max and min with a slash, so values formatted as 24
        // and 15 give "24/15".
        String bottom = WeatherFormatter.getInstance().getTemperatureValueText(entry.getTemperatureMax())
                + "/"
                + WeatherFormatter.getInstance().getTemperatureValueText(entry.getTemperatureMin());

        view.setTextViewText(R.id.tvTop, day);
        view.setTextColor(R.id.tvTop, textColor);
        view.setTextViewTextSize(R.id.tvTop, TypedValue.COMPLEX_UNIT_PX, textSize);

        view.setImageViewBitmap(R.id.ivIcon,
                getWeatherIcon(context, entry, widgetConfig, themeMode, iconSize, iconColor));

        view.setTextViewText(R.id.tvBottom, bottom);
        view.setTextColor(R.id.tvBottom, textColor);
        view.setTextViewTextSize(R.id.tvBottom, TypedValue.COMPLEX_UNIT_PX, textSize);

        // With the precipitation line on, a day with no chance and no precipitation marks the line
        // INVISIBLE so it keeps its space and the cells stay aligned. With the line off, it is
        // GONE and the day name gets a 3dp bottom pad in its place.
        if (showPop) {
            if (WeatherMath.hasPrecipitationChance(entry) || WeatherFormatter.getInstance().isPrecipitation(entry)) {
                view.setTextViewText(R.id.tvPop,
                        WeatherFormatter.getInstance().getPrecipitationText(entry));
                view.setViewVisibility(R.id.tvPop, View.VISIBLE);
            } else {
                view.setViewVisibility(R.id.tvPop, View.INVISIBLE);
            }
            view.setViewPadding(R.id.tvTop, 0, 0, 0, 0);
        } else {
            view.setViewVisibility(R.id.tvPop, View.GONE);
            view.setViewPadding(R.id.tvTop, 0, 0, 0,
                    Math.round(DeviceUtils.dpToPixels(context, 3.0f)));
        }

        // Colour and size are set on the precipitation view in every branch, even when it is
        // hidden.
        view.setTextColor(R.id.tvPop, textColor);
        view.setTextViewTextSize(R.id.tvPop, TypedValue.COMPLEX_UNIT_PX, popSize);
        // The spacer bitmap fills the placeholder image view in each cell.
        view.setImageViewBitmap(R.id.ivIconTmp, spacer);

        return view;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager,
            Location2 location, WeatherData data, Reading currently,
            Reading daily, RemoteViews remoteViews, Bitmap bitmap,
            AirQualityResult aqi, WidgetConfig widgetConfig, int width, int height) {

        int iconTextColor = getTextColor(context, widgetConfig);
        ThemeMode themeMode = getThemeMode(context, getThemeId(context, widgetConfig));

        float infoTextSizeBase = DeviceUtils.spToPixels(context, 14.0f);
        float titleTextSizeBase = DeviceUtils.spToPixels(context, 12.0f);
        float iconSizeBase = DeviceUtils.dpToPixels(context, 26.0f);

        BaseWidgetConfigActivity.ScaleLevel style = getTextStyle(widgetConfig);
        BaseWidgetConfigActivity.ScaleLevel largeStyle = getLargeTextStyle(widgetConfig);

        float infoTextSize = DeviceUtils.scaleForStyle(style, infoTextSizeBase);
        float iconSize = DeviceUtils.scaleForStyle(largeStyle, iconSizeBase);
        float titleTextSize = DeviceUtils.scaleForStyle(style, titleTextSizeBase);
        int iconColor = getIconColor(context, widgetConfig);
        // showPop is read once per update and applied the same way to every cell.
        boolean showPop = isPopEnabled(widgetConfig);

        // The spacer is one pixel wide and as tall as the rounded icon size, fully transparent, so
        // it reserves vertical space matching the weather icon.
        Bitmap spacer = BitmapUtils.createColorBitmap(1, Math.round(iconSize), Color.TRANSPARENT);

        // If the forecast or its reading list is null, the container is not cleared, so cells from
        // an earlier update stay on screen.
        if (data.getForecast() != null && data.getForecast().getReadings() != null) {
            ArrayList<Reading> readings = data.getForecast().getReadings();
            // At most five days are shown.
            int count = Math.min(5, readings.size());
            // The container is emptied before adding cells, so repeated updates replace the row
            // instead of adding more cells to it.
            remoteViews.removeAllViews(R.id.viewDaily);
            for (int i = 0; i < count; i++) {
                // Readings are taken by index from the start of the list with no date filter; the
                // title text size is passed as the precipitation size, so that line uses the 12sp
                // base while the day name and temperatures use the 14sp base.
                RemoteViews itemVisible = buildDayItemViews(context, location, readings.get(i),
                        iconTextColor, iconColor, infoTextSize, titleTextSize, iconSize,
                        widgetConfig, themeMode, spacer, showPop);
                remoteViews.addView(R.id.viewDaily, itemVisible);
            }
        }

        // The control icons are drawn after the daily row and use the info text size, with the
        // alert icon at 0.8 of it.
        remoteViews.setImageViewBitmap(R.id.ivRefresh, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_refresh_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivSetting, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_setting_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivAlert, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_priority_high_20dp, infoTextSize * 0.8f,
                        infoTextSize * 0.8f, iconTextColor, isShadowEnabled(widgetConfig)));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1DailyForecastConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        // Returns one layout regardless of the shadow flag; only the day cells and control icons
        // switch on that flag.
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_daily_forecast);
    }

    @Override
    public int getUpdateFlags() {
        // Rain alerts enabled gives 7|8 = 15, disabled gives 4|8 = 12, so this widget drops the
        // bit with value 1 that the 3x2 widget always sets.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 4) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1DailyForecast.class;
    }
}
