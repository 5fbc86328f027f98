/*
 * Draws a 4x2 widget variant with two large clocks, a small AM/PM clock, the place, a short date,
 * a summary, the current and daily high and low temperatures, a weather icon and refresh, settings
 * and alert buttons. createRemoteViews chooses between a shadowed and a plain layout. updateWidget
 * converts fixed dp and sp base sizes to pixels and scales them by the configured text or icon
 * level. It also sets the background tint and alpha and puts the clocks and the date on the
 * location's time zone. It ends by handing the filled views to AppWidgetManager, with colors,
 * theme, scale levels, clock and date setup and the icon bitmap taken from the base class.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2Htc2ConfigActivity;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.alerts.WeatherFormatter;
import widget.WidgetConfig;

public class WeatherWidgetProvider4x2Htc2 extends WeatherWidgetProvider {

    /**
     * Public constant with value 0.
     */
    public static final int defaultMode = 0;

    @Override
    public final Class getConfigActivity() {
        return Widget4x2Htc2ConfigActivity.class;
    }

    /**
     * This variant refreshes every 15 minutes.
     */
    public final int getRefreshMinutes() {
        return 15;
    }

    @Override
    public final RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        boolean shadow = config == null || config.shadow;
        if(shadow) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_htc_2_tw_29_shadow);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_htc_2_tw_29);
    }

    @Override
    public final Class getProviderClass() {
        return WeatherWidgetProvider4x2Htc2.class;
    }

    /**
     * placeInfo, addressInfo and today must not be null, as each is read directly; a null config
     * is accepted and means shadowed icons.
     */
    @Override
    public final void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager
            , Location2 placeInfo, WeatherData weatherInfo, Reading addressInfo
            , Reading today, RemoteViews rv, Bitmap bitmap, AirQualityResult base64Cache, WidgetConfig config, int weatherIcon, int iconResWeather) {
        // Base sizes are given in dp or sp and converted to pixels; this variant uses a 60 dp
        // weather icon and a 14 sp date.
        float iconSize = DeviceUtils.dpToPx(context, 14);
        float sizeIcon = DeviceUtils.dpToPx(context, 60);
        float tempSize = DeviceUtils.spToPx(context, 14);
        float sizePlace = DeviceUtils.spToPx(context, 16);
        float sizeTime = DeviceUtils.spToPx(context, 14);
        float sizeWeatherButton = DeviceUtils.spToPx(context, 14);
        float sizeTemp = DeviceUtils.spToPx(context, 35);
        int bgColor = getBackgroundColor(context, config);
        float sizeClock = DeviceUtils.spToPx(context, 68);
        float sizeClock3 = DeviceUtils.spToPx(context, 14);

        ThemeMode weatherStyle = getThemeMode(context, bgColor);
        BaseWidgetConfigActivity.ScaleLevel sizeMode = getTextStyle(config);
        BaseWidgetConfigActivity.ScaleLevel weatherIconColor = getIconStyle(config);
        iconSize = DeviceUtils.scale(sizeMode, iconSize);
        // Only the weather icon size uses the icon scale level; every other size uses the text
        // scale level.
        sizeIcon = DeviceUtils.scale(weatherIconColor, sizeIcon);
        tempSize = DeviceUtils.scale(sizeMode, tempSize);
        sizePlace = DeviceUtils.scale(sizeMode, sizePlace);
        sizeTime = DeviceUtils.scale(sizeMode, sizeTime);
        sizeTemp = DeviceUtils.scale(sizeMode, sizeTemp);
        sizeWeatherButton = DeviceUtils.scale(sizeMode, sizeWeatherButton);
        sizeClock = DeviceUtils.scale(sizeMode, sizeClock);
        sizeClock3 = DeviceUtils.scale(sizeMode, sizeClock3);

        int textColor = getTextColor(context, config);

        rv.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, sizeWeatherButton, sizeWeatherButton, textColor, config == null || config.shadow));
        rv.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, sizeWeatherButton, sizeWeatherButton, textColor, config == null || config.shadow));
        // The alert icon is 0.75 of the button size, so a 28 px button gives a 21 px alert icon.
        rv.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, sizeWeatherButton * 0.75f, sizeWeatherButton * 0.75f, textColor, config == null || config.shadow));

        setupClockView(context, rv, R.id.tvTextClock);
        setupClockView(context, rv, R.id.tvTextClock2);
        setupDateView(context, rv, R.id.tvDate);

        // The tint uses only the RGB of the background color and the alpha is applied separately;
        // 0x40000000 gives a black filter with alpha 64.
        rv.setInt(R.id.ivWeatherBackground, "setColorFilter", Color.rgb(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
        rv.setInt(R.id.ivWeatherBackground, "setAlpha", Color.alpha(bgColor));
        // The clocks show the location's local time, not the device's.
        rv.setString(R.id.tvTextClock, "setTimeZone", placeInfo.getTimeZone());
        rv.setString(R.id.tvTextClock2, "setTimeZone", placeInfo.getTimeZone());
        rv.setString(R.id.tvTextClock3, "setTimeZone", placeInfo.getTimeZone());

        // 0 selects the 24-hour clock
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            // The other format is set to null so TextClock falls back to the chosen one under
            // either system 24-hour setting; the small clock shows just a blank in 24-hour mode
            // and the AM/PM marker otherwise.
            rv.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            rv.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", " ");
            rv.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
            rv.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", null);
        } else {
            rv.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            rv.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", null);
            rv.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "hh");
            rv.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", " aa");
        }

        rv.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, sizeClock);
        rv.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, sizeClock);
        rv.setTextViewTextSize(R.id.tvTextClock3, TypedValue.COMPLEX_UNIT_PX, sizeClock3);

        rv.setViewVisibility(R.id.tvTextClock, View.VISIBLE);
        rv.setViewVisibility(R.id.tvTextClock2, View.VISIBLE);
        rv.setViewVisibility(R.id.tvTextClock3, View.VISIBLE);

        rv.setTextViewText(R.id.tvPlace, placeInfo.getCityName());
        rv.setTextColor(R.id.tvPlace, textColor);
        rv.setTextViewTextSize(R.id.tvPlace, TypedValue.COMPLEX_UNIT_PX, sizePlace);

        // This variant shows the short day and month form, in the location's time zone.
        rv.setTextViewText(R.id.tvDate, app.util2.TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), placeInfo.getTimeZone(), getLocale()));
        rv.setTextColor(R.id.tvDate, textColor);
        rv.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, sizeTime);

        rv.setTextViewText(R.id.tvSummary, WeatherFormatter.getInstance().getTemperatureSummary(addressInfo));
        rv.setTextColor(R.id.tvSummary, textColor);
        // The summary size derives from the 14 dp base scaled by the text level.
        rv.setTextViewTextSize(R.id.tvSummary, TypedValue.COMPLEX_UNIT_PX, iconSize);

        // The current temperature is shown with its unit; the daily high and low are value text
        // only.
        rv.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(addressInfo.getTemperature()));
        rv.setTextColor(R.id.tvTemp, textColor);
        rv.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, sizeTemp);

        String tempMax = WeatherFormatter.getInstance().getTemperatureValueText(today.getTemperatureMax());
        String tempMin = WeatherFormatter.getInstance().getTemperatureValueText(today.getTemperatureMin());

        rv.setTextViewText(R.id.tvTempMax, tempMax);
        rv.setTextColor(R.id.tvTempMax, textColor);
        rv.setTextViewTextSize(R.id.tvTempMax, TypedValue.COMPLEX_UNIT_PX, tempSize);

        rv.setTextViewText(R.id.tvTempMin, tempMin);
        rv.setTextColor(R.id.tvTempMin, textColor);
        rv.setTextViewTextSize(R.id.tvTempMin, TypedValue.COMPLEX_UNIT_PX, tempSize);

        // The icon bitmap is built at the scaled icon size with the configured icon color.
        Bitmap iconWeather = getWeatherIcon(context, addressInfo, config, weatherStyle, sizeIcon, getIconColor(context, config));
        rv.setImageViewBitmap(R.id.ivWeatherIcon, iconWeather);
        // Called after all view changes so the widget receives them in one update.
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    /**
     * No preview is offered for this variant.
     */
    public final boolean hasPreview() {
        return false;
    }
}
