/*
 * Renders a 4x2 clock widget: hour and minute TextClocks in the location's time zone, a long date,
 * the city name, a temperature summary, the current temperature, the day's max/min and a weather
 * icon. updateWidget scales each size by the config's text style (the icon by the icon style),
 * fills every field into the passed RemoteViews, and pushes it with one updateAppWidget call. The
 * other methods are overrides that supply this widget's layout, config screen, provider class and
 * update flags.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;

import widget.WidgetConfig;

import app.common.ThemeMode;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2ClockConfigActivity;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

import app.airquality2.AirQualityResult;

public class WeatherWidgetProvider4x2Clock extends WeatherWidgetProvider {

    @Override
    public void updateWidget(final Context context, final int appWidgetId, final AppWidgetManager appWidgetManager, final Location2 location, WeatherData data, final Reading current, Reading daily, final RemoteViews views, Bitmap locationIcon, AirQualityResult aqi, WidgetConfig config, int size, int sizeLevel) {
        int textColor = getTextColor(context, config);
        ThemeMode mode = WeatherWidgetProvider.getThemeMode(context, getThemeId(context, config));

        // Text sizes start in sp and the icon size in dp; both are converted to pixels before
        // style scaling.
        float tempMaxMin = DeviceUtils.spToPx(context, 20F);
        float feelsLike = DeviceUtils.spToPx(context, 15F);
        float tempSize = DeviceUtils.dpToPx(context, 56);
        float placeSize = DeviceUtils.spToPx(context, 18F);
        float descriptionSize = DeviceUtils.spToPx(context, 15F);
        float currentDaySize = DeviceUtils.spToPx(context, 15F);
        float currentTimeSize = DeviceUtils.spToPx(context, 80F);

        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);
        tempMaxMin = DeviceUtils.applyTextStyle(textStyle, tempMaxMin);
        // tempSize sizes the weather icon, so it follows the icon style. The tvTemp text uses
        // tempMaxMin instead.
        tempSize = DeviceUtils.applyTextStyle(getIconStyle(config), tempSize);
        placeSize = DeviceUtils.applyTextStyle(textStyle, placeSize);
        descriptionSize = DeviceUtils.applyTextStyle(textStyle, descriptionSize);
        currentTimeSize = DeviceUtils.applyTextStyle(textStyle, currentTimeSize);
        feelsLike = DeviceUtils.applyTextStyle(textStyle, feelsLike);
        currentDaySize = DeviceUtils.applyTextStyle(textStyle, currentDaySize);

        boolean isShadow = hasShadow(config);

        // The feelsLike size is reused for the refresh and settings icons, the 80% alert icon and
        // the tvTempMaxMin text.
        Bitmap refreshBitmap = BitmapUtils.createIcon(context, R.drawable.ic_refresh_new, feelsLike, feelsLike, textColor, isShadow);
        views.setImageViewBitmap(R.id.ivRefresh, refreshBitmap);
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createIcon(context, R.drawable.ic_setting_new, feelsLike, feelsLike, textColor, hasShadow(config)));

        // Set Alert icon
        float alertIconSize = feelsLike * 0.8f;
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createIcon(context, R.drawable.ic_priority_high_20dp, alertIconSize, alertIconSize, textColor, hasShadow(config)));

        setupTextClock(context, views, R.id.tvTextClock);
        setupTextClock(context, views, R.id.tvTextClock2);
        setupDateView(context, views, R.id.tvDate);

        views.setString(R.id.tvTextClock, "setTimeZone", location.resolveTimeZone());
        views.setString(R.id.tvTextClock2, "setTimeZone", location.resolveTimeZone());

        // A setting of 0 gives the hour clock "HH" (24-hour hours); any other value gives "h"
        // (12-hour hours). tvTextClock2 gets only its time zone, color and size here.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h");
        }

        views.setTextColor(R.id.tvTextClock, textColor);
        views.setTextColor(R.id.tvTextClock2, textColor);

        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, currentTimeSize);
        // Both clocks share currentTimeSize, so the hour and minute parts render at the same size.
        views.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, currentTimeSize);
        views.setViewVisibility(R.id.tvTextClock, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock2, View.VISIBLE);

        // The date is taken from the device clock at update time, in the location's zone. It is
        // plain text, so it changes only on the next update.
        final String currentDate = TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getFormatOption());
        views.setTextViewText(R.id.tvDate, currentDate);
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, currentDaySize);

        // Set place
        final String place = location.getCityName();
        views.setTextViewText(R.id.tvPlace, place);
        views.setTextColor(R.id.tvPlace, textColor);
        views.setTextViewTextSize(R.id.tvPlace, TypedValue.COMPLEX_UNIT_PX, placeSize);

        views.setTextViewText(R.id.tvSummary, WeatherFormatter.getInstance().getTemperatureSummary(current));
        views.setTextColor(R.id.tvSummary, textColor);
        views.setTextViewTextSize(R.id.tvSummary, TypedValue.COMPLEX_UNIT_PX, descriptionSize);

        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()));
        views.setTextColor(R.id.tvTemp, textColor);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, tempMaxMin);

        // The day's max comes first, then a slash, then the min, each formatted by
        // getTemperatureValueText.
        views.setTextViewText(R.id.tvTempMaxMin, WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMax()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(daily.getTemperatureMin()));
        views.setTextColor(R.id.tvTempMaxMin, textColor);
        views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, feelsLike);

        views.setImageViewBitmap(R.id.ivWeatherIcon, getWeatherIcon(context, current, config, mode, tempSize, getIconOption(context, config)));

        // Update widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public int getUpdateFlags() {
        // Same flag calculation as the forecast widget: 15 with rain alerts on, 13 with them off.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 5) | 8;
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2ClockConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow or plain clock layout is chosen from the config's shadow setting.
        return hasShadow(config) ?  new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_clock_shadow) :  new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_clock);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2Clock.class;
    }
}
