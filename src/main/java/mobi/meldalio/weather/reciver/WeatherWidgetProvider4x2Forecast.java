/*
 * Renders the 4x2 daily-forecast widget. The 4x1 daily-forecast parent draws its part first, then
 * this class fills the clocks, the date line, the current and max/min temperatures, the feels-like
 * text, the weather icon and the action icons into the same RemoteViews. Each size starts as dp or
 * sp converted to pixels and then passes through the configured scale level, and colors come from
 * the widget config. A single updateAppWidget call at the end pushes everything. createRemoteViews
 * picks the shadow or plain layout these view ids are set on, and getUpdateFlags returns a mask
 * that depends on the rain-alert setting.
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
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2DailyForecastConfigActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x2Forecast extends WeatherWidgetProvider4x1DailyForecast {

    @Override
    public void updateWidget(Context context, int widgetId, AppWidgetManager appWidgetManager, Location2 location, WeatherData weatherData, Reading readingCurrently, Reading readingDaily, RemoteViews views, Bitmap bitmap, AirQualityResult airQualityResult, WidgetConfig config, int widgetWidthPx, int widgetHeightPx) {
        // The parent draws into the same views first, so every setter below overrides or adds to
        // its output before the final push.
        super.updateWidget(context, widgetId, appWidgetManager, location, weatherData, readingCurrently, readingDaily, views, bitmap, airQualityResult, config, widgetWidthPx, widgetHeightPx);
        int textColor = getTextColor(context, config);
        ThemeMode themeCode = getThemeMode(context, getThemeId(context, config));
        float txtClock1 = DeviceUtils.dpToPx(context, 66);
        float txtClock2 = DeviceUtils.dpToPx(context, 44);
        float txtClock3 = DeviceUtils.dpToPx(context, 20);
        float txtDate = DeviceUtils.spToPx(context, 14);
        // One scale level drives the clock, date, temperature and sub-content sizes, so they grow
        // or shrink together.
        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);

        txtClock1 = DeviceUtils.scaledSize(textStyle, txtClock1);
        txtClock2 = DeviceUtils.scaledSize(textStyle, txtClock2);
        txtClock3 = DeviceUtils.scaledSize(textStyle, txtClock3);
        txtDate = DeviceUtils.scaledSize(textStyle, txtDate);

        // set clock style
        applyClockStyle(context, views, R.id.tvTextClock);
        // Only the first two clocks and the date get these style calls; tvTextClock3 receives its
        // zone, pattern, color and size below but no style call.
        applyClockStyle(context, views, R.id.tvTextClock2);
        applyDateStyle(context, views, R.id.tvDate);

        // All three clocks follow the location's time zone rather than the device's, so a widget
        // for a distant city shows that city's time.
        String timeZone = location.resolveTimeZone();

        views.setString(R.id.tvTextClock, "setTimeZone", timeZone);
        views.setString(R.id.tvTextClock2, "setTimeZone", timeZone);
        views.setString(R.id.tvTextClock3, "setTimeZone", timeZone);

        // A setting of 0 takes the 24-hour branch, where tvTextClock shows a two-digit hour and
        // tvTextClock3 a blank; otherwise the hour is unpadded and tvTextClock3 shows the AM/PM
        // marker. TextClock chooses its pattern by the system's 24-hour setting and falls back to
        // the other pattern when that one is null, so nulling the unused pattern lets the app
        // setting decide what is shown.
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
        // The date is formatted in the location's time zone, joined to the city name with " | ",
        // and the whole string is upper-cased.
        views.setTextViewText(R.id.tvDate, date.toUpperCase());
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, txtDate);

        int accentColor = getAccentColor(context, config);
        // Same call as textColor above, so both variables hold the same color.
        int textColor1 = getTextColor(context, config);
        float sizeTemp = DeviceUtils.dpToPx(context, 32);
        float sizeIcon = DeviceUtils.spToPx(context, 36);
        float sizeSubContent = DeviceUtils.spToPx(context, 14);

        sizeTemp = DeviceUtils.scaledSize(textStyle, sizeTemp);
        // The icon is scaled by its own level from getIconTextStyle, so its size can differ from
        // the text's.
        float sizeIconLocal = DeviceUtils.scaledSize(getIconTextStyle(config), sizeIcon);
        sizeSubContent = DeviceUtils.scaledSize(textStyle, sizeSubContent);

        boolean shadowEnabled = isShadowEnabled(config);
        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, sizeSubContent, sizeSubContent, textColor1, shadowEnabled));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, sizeSubContent, sizeSubContent, textColor1, isShadowEnabled(config)));
        // The alert marker is drawn at 80% of the other icons: with a 40 px sub-content size it is
        // 32 px square.
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, sizeSubContent * 0.8f, sizeSubContent * 0.8f, textColor1, isShadowEnabled(config)));

        // Without a daily reading the max/min view is left as the layout or parent set it.
        // readingCurrently, by contrast, is dereferenced below with no check, so it must be
        // non-null.
        if (readingDaily != null) {
            views.setTextViewText(R.id.tvTempMaxMin, WeatherFormatter.getInstance().getTemperatureValueText(readingDaily.getTemperatureMax()) + "/" + WeatherFormatter.getInstance().getTemperatureValueText(readingDaily.getTemperatureMin()));
            views.setTextColor(R.id.tvTempMaxMin, textColor1);
            views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, sizeSubContent);
        }
        views.setTextViewText(R.id.tvTempFeelslike, WeatherFormatter.getInstance().getFeelsLikeSafe(context, weatherData.getProvider(), readingCurrently));
        views.setTextColor(R.id.tvTempFeelslike, textColor1);
        views.setTextViewTextSize(R.id.tvTempFeelslike, TypedValue.COMPLEX_UNIT_PX, sizeSubContent);

        // The icon is tinted with the accent color and sized by the icon scale level, not the text
        // scale level.
        Bitmap bitmapIcon = WeatherWidgetProvider.getWeatherIcon(context, readingCurrently, config, themeCode, sizeIconLocal, accentColor);
        views.setImageViewBitmap(R.id.ivWeatherIcon, bitmapIcon);
        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureValueText(readingCurrently.getTemperature()));
        views.setTextColor(R.id.tvTemp, textColor1);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, sizeTemp);

        // One push of everything set above; a change made to views after this call would not reach
        // the widget.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2DailyForecastConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        // The shadow setting chooses between a shadowed and a plain transparent 4x2 forecast
        // layout.
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_forecast_transparent_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_forecast_transparent);
        }
    }

    @Override
    public int getUpdateFlags() {
        boolean notifyAlert = AppSettings.getInstance().isRainAlertEnabled();
        // The rain-alert setting picks the base mask and 8 is always added: 7|8 gives 15 when
        // alerts are on, and 5|8 gives 13 when they are off.
        int flag = notifyAlert ? 7 : 5;
        return flag | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2Forecast.class;
    }
}
