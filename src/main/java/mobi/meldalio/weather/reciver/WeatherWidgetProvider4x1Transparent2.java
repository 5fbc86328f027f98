/*
 * Extends the 2x1 info widget into a 4x1 layout with a clock and a date line. updateWidget lets
 * the parent fill its part of the views first. It then styles two clock views and the date view,
 * sets the main TextClock's time zone and format patterns, and pushes the views.
 */
package mobi.meldalio.weather.reciver;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;

import app.airquality2.AirQualityResult;
import app.alerts.AppSettings;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import widget.WidgetConfig;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1Transparent2ConfigActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

public class WeatherWidgetProvider4x1Transparent2 extends WeatherWidgetProvider2x1Info {

    @Override
    public boolean isCustomizable() {
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1Transparent2ConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        if (isShadowEnabled(config)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_transparent_2_shadow);
        } else {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x1_transparent_2);
        }
    }

    @Override
    public int getUpdateFlags() {
        // Yields 15 when rain alerts are enabled and 13 otherwise. The 8 bit is set either way,
        // and the 7/5 choice differs only in the 2 bit.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 5) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1Transparent2.class;
    }

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location,
                                WeatherData weather, Reading currentReading, Reading futureReading,
                                RemoteViews views, Bitmap backgroundBitmap, AirQualityResult airQualityResult, WidgetConfig widgetConfig,
                                int widgetWidth, int widgetHeight) {

        // The parent runs first, so the clock and date settings below are applied after, and take
        // precedence over, anything it set on the same views.
        super.updateWidget(context, appWidgetId, appWidgetManager, location, weather, currentReading, futureReading, views, backgroundBitmap, airQualityResult, widgetConfig, widgetWidth, widgetHeight);

        @ColorInt final int textColor = getTextColor(context, widgetConfig);

        float scaledDateTextSizeSp = 14;
        float scaledTimeTextSizeDp = 56f;

        // Both sizes become pixels before scaling, which is why the size calls below use
        // COMPLEX_UNIT_PX.
        float timeTextSize = DeviceUtils.dpToPx(context, scaledTimeTextSizeDp);
        float dateTextSize = DeviceUtils.spToPx(context, scaledDateTextSizeSp);

        BaseWidgetConfigActivity.ScaleLevel scaleLevel = getScaleLevel(widgetConfig);

        timeTextSize = DeviceUtils.applyScale(scaleLevel, timeTextSize);
        dateTextSize = DeviceUtils.applyScale(scaleLevel, dateTextSize);

        // =========time=========

        applyClockStyle(context, views, R.id.tvTextClock);
        // Only tvTextClock gets a time zone and format patterns below; tvTextClock2 receives just
        // the shared clock style.
        applyClockStyle(context, views, R.id.tvTextClock2);
        applyTextStyle(context, views, R.id.tvDate);

        // RemoteViews invokes TextClock's setTimeZone by name, so the clock follows the location's
        // zone rather than the device's.
        views.setString(R.id.tvTextClock, "setTimeZone", location.resolveTimeZone());

        int h24 = AppSettings.getInstance().get24HourFormat();

        // A setting of 0 sets the 24-hour pattern and clears the 12-hour one; any other value does
        // the reverse. Only one pattern is non-null at a time.
        if (h24 == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH:mm");
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h:mm");
        }

        views.setTextColor(R.id.tvTextClock, textColor);
        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, timeTextSize);
        views.setViewVisibility(R.id.tvTextClock, View.VISIBLE);

        // date
        String date = TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getLocale());
        // The day and month are formatted in the location's time zone. The city is appended after
        // a bar, and the whole line is then upper-cased with the default locale.
        date = date + " | " + location.getCityName();
        views.setTextViewText(R.id.tvDate, date.toUpperCase());
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, dateTextSize);

        // Pushes the views, including whatever the parent set, after the clock and date changes.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
