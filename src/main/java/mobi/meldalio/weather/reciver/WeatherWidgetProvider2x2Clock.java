/*
 * Renders a 2x2 widget that shows a live clock, today's date and a one-line weather summary for a
 * location, styled from the widget's saved configuration. updateWidget first resets the clock and
 * date views through inherited helpers, then sizes and colours everything from one text colour and
 * one text-scale level, and finally pushes the finished RemoteViews with updateAppWidget. The two
 * TextClock views tick on their own in the location's time zone, while the date string is fixed at
 * update time by formatDate.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget2x2ClockConfigActivity;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;

import app.util2.TimeFormat;

import app.airquality2.AirQualityResult;

public class WeatherWidgetProvider2x2Clock extends WeatherWidgetProvider {

    /**
     * Builds a short weekday-month-day label for a timestamp, so a timestamp falling on a Tuesday,
     * March 5 in an English locale gives "Tue, Mar 5". A null locale falls back to the device
     * default.
     */
    public static String formatDate(long timestamp, String timezone, Locale locale) {
        Locale safeLocale = locale != null ? locale : Locale.getDefault();
        // This fixed pattern stays in use whenever localized patterns are off or the lookup below
        // throws.
        String pattern = "EEE, MMM d";
        // When enabled, getBestDateTimePattern reorders the same fields to suit the locale, for
        // example putting the day before the month; any exception is swallowed and the fixed
        // pattern is kept.
        if (TimeFormat.isLocalizedPatternEnabled()) {
            try {
                pattern = DateFormat.getBestDateTimePattern(safeLocale, "EEE, MMM d");
            } catch (Exception ignored) {
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, safeLocale);
        // A null or empty zone id leaves the formatter on the device's default time zone.
        if (!TextUtils.isEmpty(timezone)) {
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return sdf.format(timestamp);
    }

    /**
     * Expects non-null location and currently, because both are dereferenced without checks; data,
     * daily, bitmap and airQualityResult are not read here.
     */
    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager,
            Location2 location, WeatherData data, Reading currently,
            Reading daily, RemoteViews remoteViews, Bitmap bitmap,
            AirQualityResult airQualityResult, WidgetConfig widgetConfig, int width, int height) {

        // The reset helpers run before any setter so the new size, colour and format calls below
        // override whatever they restore.
        resetTextView(context, remoteViews, R.id.tvTextClock);
        resetTextView(context, remoteViews, R.id.tvTextClock2);
        resetDateView(context, remoteViews, R.id.tvDate);

        int iconTextColor = getTextColor(context, widgetConfig);

        // The clock base is 62sp, far larger than the 14sp date and 14dp info text, and all three
        // are scaled by the same style level.
        float clockTextSizeBase = DeviceUtils.spToPixels(context, 62.0f);
        float dateTextSizeBase = DeviceUtils.spToPixels(context, 14.0f);
        float infoTextSizeBase = DeviceUtils.dpToPixels(context, 14.0f);

        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(widgetConfig);
        float clockTextSize = DeviceUtils.scaleForStyle(textStyle, clockTextSizeBase);
        float dateTextSize = DeviceUtils.scaleForStyle(textStyle, dateTextSizeBase);
        float infoTextSize = DeviceUtils.scaleForStyle(textStyle, infoTextSizeBase);

        remoteViews.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, clockTextSize);

        remoteViews.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, clockTextSize);

        // Both TextClock views get the location's zone through RemoteViews method calls, so they
        // keep showing local time at the location between widget updates.
        remoteViews.setString(R.id.tvTextClock, "setTimeZone", location.resolveTimeZone());
        remoteViews.setString(R.id.tvTextClock2, "setTimeZone", location.resolveTimeZone());

        // A setting of 0 gives the first clock the two-digit 24-hour pattern "HH", and any other
        // value gives "hh". The other pattern is nulled, so TextClock falls back to the single
        // pattern that is set whatever the device's 12/24-hour mode; the second clock's formats
        // are left as the layout defines them.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            remoteViews.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            remoteViews.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
        } else {
            remoteViews.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            remoteViews.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "hh");
        }

        remoteViews.setInt(R.id.tvTextClock, "setTextColor", iconTextColor);
        remoteViews.setInt(R.id.tvTextClock2, "setTextColor", iconTextColor);

        // The date is computed once per update with the device clock and the location's zone, so
        // it only changes when the widget is next updated.
        String dateText = formatDate(System.currentTimeMillis(), location.resolveTimeZone(),
                getLocale());
        remoteViews.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, dateTextSize);
        remoteViews.setTextColor(R.id.tvDate, iconTextColor);
        remoteViews.setTextViewText(R.id.tvDate, dateText);

        // The three control icons are drawn as bitmaps sized from the info text size; the alert
        // icon is scaled to 0.8 of it, so 40px info text gives a 32px icon.
        remoteViews.setImageViewBitmap(R.id.ivRefresh, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_refresh_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivSetting, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_setting_new, infoTextSize, infoTextSize,
                        iconTextColor, isShadowEnabled(widgetConfig)));
        remoteViews.setImageViewBitmap(R.id.ivAlert, BitmapUtils
                .createMarkerIcon(context, R.drawable.ic_priority_high_20dp, infoTextSize * 0.8f,
                        infoTextSize * 0.8f, iconTextColor, isShadowEnabled(widgetConfig)));

        remoteViews.setTextViewTextSize(R.id.tvInfo, TypedValue.COMPLEX_UNIT_PX, infoTextSize);
        remoteViews.setTextColor(R.id.tvInfo, iconTextColor);
        // Joins the day summary and the bare temperature value with one space.
        remoteViews.setTextViewText(R.id.tvInfo,
                currently.getSummaryDay() + " " + WeatherFormatter.getInstance()
                        .getTemperatureValueText(currently.getTemperature()));

        // Nothing is shown until this call hands the assembled views to the widget manager.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget2x2ClockConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        // Picks between the shadow and plain clock layouts from the same shadow flag that the icon
        // drawing uses.
        if (isShadowEnabled(widgetConfig)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_2x2_clock_shadow);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_2x2_clock);
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider2x2Clock.class;
    }
}
