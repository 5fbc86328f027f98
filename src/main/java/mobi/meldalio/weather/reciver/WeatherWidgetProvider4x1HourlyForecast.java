/*
 * Renders a one-row hourly strip: a container that is emptied and refilled with one item per
 * upcoming reading, up to getHourCount, plus refresh, settings and alert toolbar icons.
 * updateWidget computes colours, theme mode and scaled pixel sizes once and passes them into
 * createHourItemViews. That method inflates a separate RemoteViews per reading and styles its
 * time, icon, temperature and optional precipitation text. Each item view is added to the parent
 * RemoteViews, which is pushed with a single updateAppWidget call at the end. getHourItemPadding
 * and getHourCount are public, overridable hooks read on every update.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import widget.WidgetConfig;
import app.airquality2.AirQualityResult;
import app.util2.TimeFormat;

import java.util.ArrayList;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.WeatherData;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1HourlyForecastConfigActivity;

public class WeatherWidgetProvider4x1HourlyForecast extends WeatherWidgetProvider {

    /**
     * Horizontal padding in pixels applied to both sides of every hour item. It is 0 here, so
     * items sit edge to edge unless a subclass returns more.
     */
    public int getHourItemPadding(Context context) {
        return 0;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager manager, Location2 location, WeatherData weather, Reading current, Reading currentDaily, RemoteViews views, Bitmap iconForecastRoot, AirQualityResult airQualityResult, WidgetConfig fileName, int width, int height) {

        final int colorDefaultText = getTextColor(context, fileName);
        int colorBackground = getBackgroundColor(context, fileName);

        // The text sizes start in sp and the icon size in dp, and all three are scaled by the
        // configured levels before being used as pixel sizes. The icon uses the icon level; the
        // texts use the text level.
        float textHourSize = DeviceUtils.spToPx(context, 14);
        float textPopSize = DeviceUtils.spToPx(context, 12);

        final float finalTextHourSize;
        final float finalTextPopSize;
        final float finalIconHourSize;

        final BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(fileName);
        float iconHourSize = DeviceUtils.dpToPx(context, 26);
        finalTextHourSize = DeviceUtils.scaleForStyle(textStyle, textHourSize);
        finalTextPopSize = DeviceUtils.scaleForStyle(textStyle, textPopSize);
        finalIconHourSize = DeviceUtils.scaleForStyle(getIconStyle(fileName), iconHourSize);

        int colorIcon = getIconColor(context, fileName);

        ThemeMode themeMode = getThemeMode(context, colorBackground);
        // One transparent bitmap, 1 px wide and as tall as the rounded icon size, is shared by all
        // items and set into ivIconTmp. It takes up the icon's height without drawing anything.
        Bitmap emptyIcon = BitmapUtils.createColorBitmap(1, Math.round(finalIconHourSize), Color.TRANSPARENT);

        boolean enablePop = isPopEnabled(fileName);

        Section section = weather.getSection();
        // If the section or its list is null, the container is not cleared, and the items from the
        // previous update stay in place.
        if (section != null) {
            if (section.getReadings() != null) {
                ArrayList<Reading> readings = section.getReadings();

                // Clearing first keeps repeated updates from appending items to those already in
                // the container.
                views.removeAllViews(R.id.viewHourly);
                
                // The count is capped by both the hook and the data: 24 readings give 6 items, 3
                // readings give 3, and an empty list leaves the container empty.
                int maxHourly = Math.min(getHourCount(), readings.size());
                for (int i = 0; i < maxHourly; i++) {
                    Reading reading = readings.get(i);
                    RemoteViews remoteViews = createHourItemViews(context, location, reading, colorDefaultText, colorIcon, finalTextHourSize, finalTextPopSize, finalIconHourSize, fileName, themeMode, emptyIcon, enablePop);
                    views.addView(R.id.viewHourly, remoteViews);
                }
            }
        }

        Bitmap bitmap;

        // Toolbar icons use the hour text size, with the alert icon at 80% of it.
        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, finalTextHourSize, finalTextHourSize, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivRefresh, bitmap);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, finalTextHourSize, finalTextHourSize, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivSetting, bitmap);

        bitmap = BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, finalTextHourSize * 0.8f, finalTextHourSize * 0.8f, colorDefaultText, isShadowEnabled(fileName));
        views.setImageViewBitmap(R.id.ivAlert, bitmap);

        manager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getUpdateFlags() {
        return 15;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1HourlyForecastConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_hourly_forecast);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1HourlyForecast.class;
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    public int getHourCount() {
        return 6;
    }

    /**
     * Builds one detached item, with the shadow setting choosing between two item layouts. The
     * time is formatted as hour, minute and AM/PM in the location's resolved time zone and the
     * provider's locale, so the times match the place shown rather than the device.
     */
    private RemoteViews createHourItemViews(Context context, Location2 location, Reading reading, int colorDefaultText, int colorIcon, float finalTextHourSize, float finalTextPopSize, float finalIconHourSize, WidgetConfig config, ThemeMode themeMode, Bitmap emptyIcon, boolean enablePop) {
        boolean isShadowEnabled = isShadowEnabled(config);
        final RemoteViews views;
        if (isShadowEnabled) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_day_hour_shadow);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_day_hour);
        }

        int hourItemPadding = getHourItemPadding(context);
        views.setViewPadding(R.id.viewDay, hourItemPadding, 0, hourItemPadding, 0);
        String time12 = TimeFormat.formatHourMinuteAmPm(reading.getTimestamp(), location.resolveTimeZone(), getLocale());
        String temp = WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature());

        views.setTextViewText(R.id.tvTop, time12);
        views.setTextColor(R.id.tvTop, colorDefaultText);
        views.setTextViewTextSize(R.id.tvTop, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        Bitmap bitmap = getWeatherIconBitmap(context, reading, config, themeMode, finalIconHourSize, colorIcon);

        views.setImageViewBitmap(R.id.ivIcon, bitmap);
        views.setImageViewBitmap(R.id.ivIconTmp, emptyIcon);

        views.setTextViewText(R.id.tvBottom, temp);
        views.setTextColor(R.id.tvBottom, colorDefaultText);
        views.setTextViewTextSize(R.id.tvBottom, TypedValue.COMPLEX_UNIT_PX, finalTextHourSize);

        // With precipitation enabled, tvPop shows text only for rain or snow and is otherwise
        // INVISIBLE. INVISIBLE keeps its space, so items with and without precipitation stay the
        // same height. With precipitation disabled, the view is GONE and tvTop gets 3 dp of bottom
        // padding instead.
        if (enablePop) {
            boolean hasRain = WeatherFormatter.getInstance().isRain(reading) || WeatherFormatter.getInstance().isSnow(reading);
            if (hasRain) {
                views.setTextViewText(R.id.tvPop, WeatherFormatter.getInstance().getPrecipitationText(reading));
                views.setViewVisibility(R.id.tvPop, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.tvPop, View.INVISIBLE);
            }
            views.setViewPadding(R.id.tvTop, 0, 0, 0, 0);
        } else {
            views.setViewVisibility(R.id.tvPop, View.GONE);
            views.setViewPadding(R.id.tvTop, 0, 0, 0, Math.round(DeviceUtils.dpToPx(context, 3)));
        }

        // Colour and size are set even when tvPop is hidden, so it is styled correctly whenever it
        // is shown.
        views.setTextColor(R.id.tvPop, colorDefaultText);
        views.setTextViewTextSize(R.id.tvPop, TypedValue.COMPLEX_UNIT_PX, finalTextPopSize);
        return views;
    }
}
