/*
 * Renders the 4x2 hourly-forecast widget. The 4x1 hourly-forecast parent runs first on the shared
 * RemoteViews, and this class then adds the clocks, the date and city line, the current and
 * max/min temperatures, the feels-like text, the weather icon and the refresh, settings and alert
 * icons. Pixel sizes come from dp or sp values passed through the config's scale levels, and
 * colors from the config. Everything is pushed once by updateAppWidget at the end. The layout, a
 * shadowed or plain transparent variant, is chosen in createRemoteViews, and getUpdateFlags
 * returns a fixed mask.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.airquality2.AirQualityResult;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2HourlyForecastConfigActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x2ForecastHourly extends WeatherWidgetProvider4x1HourlyForecast {

    @Override
    public void updateWidget(Context context, int widgetId, AppWidgetManager appWidgetManager, Location2 location, WeatherData weatherData, Reading readingCurrently, Reading readingDaily, RemoteViews views, Bitmap bitmap, AirQualityResult airQualityResult, WidgetConfig config, int widgetWidthPx, int widgetHeightPx) {
        // The parent's rendering lands in the same views first; each setter below then replaces or
        // extends it.
        super.updateWidget(context, widgetId, appWidgetManager, location, weatherData, readingCurrently, readingDaily, views, bitmap, airQualityResult, config, widgetWidthPx, widgetHeightPx);
        int textColor = getTextColor(context, config);
        ThemeMode themeCode = getThemeMode(context, getThemeId(context, config));
        // The clock sizes here are 60, 40 and 20 dp, a little smaller than the 66 and 44 dp used
        // by the daily 4x2 widget for the first two clocks.
        float txtClock1 = DeviceUtils.dpToPx(context, 60);
        float txtClock2 = DeviceUtils.dpToPx(context, 40);
        float txtClock3 = DeviceUtils.dpToPx(context, 20);
        float txtDate = DeviceUtils.spToPx(context, 14);
        // A single scale level applies to every text size below except the weather icon, which
        // uses getIconTextStyle.
        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);

        txtClock1 = DeviceUtils.scaledSize(textStyle, txtClock1);
        txtClock2 = DeviceUtils.scaledSize(textStyle, txtClock2);
        txtClock3 = DeviceUtils.scaledSize(textStyle, txtClock3);
        txtDate = DeviceUtils.scaledSize(textStyle, txtDate);

        // set clock style
        applyClockStyle(context, views, R.id.tvTextClock);
        // Style calls cover tvTextClock, tvTextClock2 and the date; tvTextClock3 is configured
        // only through the zone, pattern, color and size setters.
        applyClockStyle(context, views, R.id.tvTextClock2);
        applyDateStyle(context, views, R.id.tvDate);

        // The clocks run in the location's time zone, so they show the forecast city's local time
        // rather than the device's.
        String timeZone = location.resolveTimeZone();

        views.setString(R.id.tvTextClock, "setTimeZone", timeZone);
        views.setString(R.id.tvTextClock2, "setTimeZone", timeZone);
        views.setString(R.id.tvTextClock3, "setTimeZone", timeZone);

        // A value of 0 selects the 24-hour patterns, a padded hour with a blank third clock; any
        // other value gives an unpadded hour and an AM/PM marker in tvTextClock3. Because
        // TextClock falls back to the other pattern when the one matching the system setting is
        // null, clearing the unused pattern makes the app setting win.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            views.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", " ");
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
            views.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock3, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h");
            views.setCharSequence(R.id.tvTextClock3, "setFormat12Hour", " aa");
        }

        views.setTextColor(R.id.tvTextClock, textColor);
        views.setTextColor(R.id.tvTextClock2, textColor);
        views.setTextColor(R.id.tvTextClock3, textColor);


        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, txtClock1);
        views.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, txtClock2);
        views.setTextViewTextSize(R.id.tvTextClock3, TypedValue.COMPLEX_UNIT_PX, txtClock3);

        views.setViewVisibility(R.id.tvTextClock, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock2, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock3, View.VISIBLE);

        // set date
        String date = TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getLocale()) + " | " + location.getCityName();
        // The short day-and-month text uses the location's time zone and is followed by " | " and
        // the city name before upper-casing.
        views.setTextViewText(R.id.tvDate, date.toUpperCase());
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, txtDate);

        int accentColor = getAccentColor(context, config);
        // Same call as textColor, so the two variables hold one color.
        int textColor1 = getTextColor(context, config);
        float sizeTemp = DeviceUtils.dpToPx(context, 32);
        float sizeIcon = DeviceUtils.spToPx(context, 36);
        float sizeSubContent = DeviceUtils.spToPx(context, 14);

        sizeTemp = DeviceUtils.scaledSize(textStyle, sizeTemp);
        float sizeIconLocal = DeviceUtils.scaledSize(getIconTextStyle(config), sizeIcon);
        sizeSubContent = DeviceUtils.scaledSize(textStyle, sizeSubContent);

        boolean shadowEnabled = isShadowEnabled(config);
        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, sizeSubContent, sizeSubContent, textColor1, shadowEnabled));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, sizeSubContent, sizeSubContent, textColor1, isShadowEnabled(config)));
        // The alert marker is 0.8 times the sub-content size, for example 28 px when the other
        // icons are 35 px.
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, sizeSubContent * 0.8f, sizeSubContent * 0.8f, textColor1, isShadowEnabled(config)));

        // The max/min text is written only when a daily reading exists. The current reading is
        // used below without a null check and must be present.
        if (readingDaily != null) {
            views.setTextViewText(R.id.tvTempMaxMin, WeatherFormatter.getInstance().getTemperatureValueText(readingDaily.getTemperatureMax()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(readingDaily.getTemperatureMin()));
            views.setTextColor(R.id.tvTempMaxMin, textColor1);
            views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, sizeSubContent);
        }
        views.setTextViewText(R.id.tvTempFeelslike, WeatherFormatter.getInstance().getFeelsLikeSafe(context, weatherData.getProvider(), readingCurrently));
        views.setTextColor(R.id.tvTempFeelslike, textColor1);
        views.setTextViewTextSize(R.id.tvTempFeelslike, TypedValue.COMPLEX_UNIT_PX, sizeSubContent);

        // The icon bitmap is built in the accent color at the separately scaled icon size.
        Bitmap bitmapIcon = WeatherWidgetProvider.getWeatherIcon(context, readingCurrently, config, themeCode, sizeIconLocal, accentColor);
        views.setImageViewBitmap(R.id.ivWeatherIcon, bitmapIcon);
        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureValueText(readingCurrently.getTemperature()));
        views.setTextColor(R.id.tvTemp, textColor1);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, sizeTemp);

        // The single push of all accumulated views; anything changed after it is not shown.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2HourlyForecastConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow setting picks the hourly 4x2 layout with or without a shadow.
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_forecast_hourly_transparent_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_forecast_hourly_transparent);
        }
    }

    @Override
    public int getUpdateFlags() {
        // The mask is fixed at 15 whatever the rain-alert setting; the daily 4x2 widget reaches 15
        // only when that setting is on.
        return 15;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2ForecastHourly.class;
    }

}
