/*
 * Renders a 4x2 home-screen weather widget. updateWidget converts base dp/sp sizes to pixels,
 * scales them by the config's text and icon scale levels, and fills the RemoteViews with tinted
 * action icons, two clocks set to the location's time zone, the date, city, summary, temperature,
 * an optional max/min line and a weather icon. It then pushes everything through AppWidgetManager.
 * createRemoteViews picks a shadow or plain layout using the same hasShadow(config) test that
 * updateWidget uses for icon shadows. The remaining overrides report the config activity, the
 * provider class and the update flags.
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

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x2HuaweiConfigActivity;

public class WeatherWidgetProvider4x2HuaweiStyle extends WeatherWidgetProvider {

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager appWidgetManager, Location2 location, WeatherData weatherObject, Reading currentReading, Reading dailyReading, RemoteViews views, Bitmap rainForecastBitmap, AirQualityResult aqi, WidgetConfig config, int width, int height) {
        int textColor = getTextColor(context, config);
        // The theme index only feeds themeMode, which is used solely to build the weather icon
        // near the end.
        int themeIndex = getThemeIndex(context, config);
        ThemeMode themeMode = getThemeMode(context, themeIndex);
        // Sizes are converted to pixels once so that every setTextViewTextSize call below can pass
        // COMPLEX_UNIT_PX. The temperature icon starts from sp rather than dp, so it also follows
        // the system font scale.
        float baseTextSize = DeviceUtils.dpToPx(context, 32f);
        float baseIconSize = DeviceUtils.dpToPx(context, 16f);
        float tempIconSize = DeviceUtils.spToPx(context, 42f);
        float summaryTextSize = DeviceUtils.dpToPx(context, 15.5f);
        float maxMinTextSize = DeviceUtils.dpToPx(context, 15f);

        float tvDateSize = DeviceUtils.dpToPx(context, 15.5f);
        float clockTextSize = DeviceUtils.dpToPx(context, 70f);

        BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(config);
        BaseWidgetConfigActivity.ScaleLevel iconTextStyle = getIconTextStyle(config);

        float scaledTextSize = DeviceUtils.scaleForStyle(textStyle, baseTextSize);
        // Only the weather icon uses iconTextStyle; every other size is scaled by textStyle, so
        // the two settings resize independently.
        float scaledTempIconSize = DeviceUtils.scaleForStyle(iconTextStyle, tempIconSize);
        float scaledSummaryTextSize = DeviceUtils.scaleForStyle(textStyle, summaryTextSize);
        float scaledIconSize = DeviceUtils.scaleForStyle(textStyle, baseIconSize);
        float scaledMaxMinTextSize = DeviceUtils.scaleForStyle(textStyle, maxMinTextSize);
        float scaledDateSize = DeviceUtils.scaleForStyle(textStyle, tvDateSize);
        float scaledClockSize = DeviceUtils.scaleForStyle(textStyle, clockTextSize);

        int iconIndex = getIconPackIndex(context, config);
        boolean shadow = hasShadow(config);

        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, scaledIconSize, scaledIconSize, textColor, shadow));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, scaledIconSize, scaledIconSize, textColor, hasShadow(config)));
        // The alert glyph is drawn at 80% of the other icons, so a scaledIconSize of 48px gives a
        // 38.4px square.
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, scaledIconSize * 0.8f, scaledIconSize * 0.8f, textColor, hasShadow(config)));

        setupClockView(context, views, R.id.tvTextClock);
        setupClockView(context, views, R.id.tvTextClock2);
        setupDateView(context, views, R.id.tvDate);

        // setString makes the host call setTimeZone on each clock view, so both clocks tick in the
        // location's zone rather than the device's.
        views.setString(R.id.tvTextClock, "setTimeZone", location.resolveTimeZone());
        views.setString(R.id.tvTextClock2, "setTimeZone", location.resolveTimeZone());

        // Only tvTextClock gets a format here, and it shows the hour alone. A setting of 0 selects
        // the 24-hour pattern, and any other value selects the 12-hour one. tvTextClock2 keeps
        // whatever format its layout defines.
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", "HH");
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", null);
        } else {
            views.setCharSequence(R.id.tvTextClock, "setFormat24Hour", null);
            views.setCharSequence(R.id.tvTextClock, "setFormat12Hour", "h");
        }

        views.setTextColor(R.id.tvTextClock, textColor);
        views.setTextColor(R.id.tvTextClock2, textColor);

        views.setTextViewTextSize(R.id.tvTextClock, TypedValue.COMPLEX_UNIT_PX, scaledClockSize);
        views.setTextViewTextSize(R.id.tvTextClock2, TypedValue.COMPLEX_UNIT_PX, scaledClockSize);

        views.setViewVisibility(R.id.tvTextClock, View.VISIBLE);
        views.setViewVisibility(R.id.tvTextClock2, View.VISIBLE);

        // The date is formatted once from the current time at update, so unlike the clocks it
        // changes only when the widget is updated again.
        views.setTextViewText(R.id.tvDate, TimeFormat.formatLongDayAndMonth(System.currentTimeMillis(), location.resolveTimeZone(), getLocale()));
        views.setTextColor(R.id.tvDate, textColor);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, scaledDateSize);

        views.setTextViewText(R.id.tvPlace, location.getCityName());
        views.setTextColor(R.id.tvPlace, textColor);
        views.setTextViewTextSize(R.id.tvPlace, TypedValue.COMPLEX_UNIT_PX, scaledSummaryTextSize);

        views.setTextViewText(R.id.tvSummary, WeatherFormatter.getInstance().getTemperatureSummary(currentReading));
        views.setTextColor(R.id.tvSummary, textColor);
        views.setTextViewTextSize(R.id.tvSummary, TypedValue.COMPLEX_UNIT_PX, scaledSummaryTextSize);

        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(currentReading.getTemperature()));
        views.setTextColor(R.id.tvTemp, textColor);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, scaledTextSize);

        // With no daily reading, tvTempMaxMin is left untouched and keeps its layout contents.
        // When a reading exists, the two values are joined with a slash and sized with
        // scaledIconSize.
        if (dailyReading != null) {
            String maxTemp = WeatherFormatter.getInstance().getTemperatureValueText(dailyReading.getCloudCover());
            String minTemp = WeatherFormatter.getInstance().getTemperatureValueText(dailyReading.getDewPoint());
            views.setTextViewText(R.id.tvTempMaxMin, maxTemp + "/" + minTemp);
            views.setTextColor(R.id.tvTempMaxMin, textColor);
            views.setTextViewTextSize(R.id.tvTempMaxMin, TypedValue.COMPLEX_UNIT_PX, scaledIconSize);
        }


        // The divider is painted in the text colour so it stays visible against whichever
        // background the text colour was chosen for.
        views.setInt(R.id.frameDivider, "setBackgroundColor", textColor);

        //Load icon
        Bitmap currentIcon = createWeatherIcon(context, currentReading, config, themeMode, scaledTempIconSize, iconIndex);
        views.setImageViewBitmap(R.id.ivWeatherIcon, currentIcon);

        // Every setter above only records an action on views. Nothing reaches the home screen
        // until this call, so it must come after all of them.
        appWidgetManager.updateAppWidget(appWidgetId, views);

    }

    @Override
    public boolean isCustomizable() {
        // Returning false reports that this style is not customizable.
        return false;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x2HuaweiConfigActivity.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig widgetConfig) {
        // The layout is chosen by the same shadow test used for the icons, so a config change to
        // shadow needs new RemoteViews, not just a redraw.
        if (hasShadow(widgetConfig)) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_huawei_style_shadow);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_layout_4x2_huawei_style);
    }

    @Override
    public int getUpdateFlags() {
        // The result is a bit set. It is 15 (1|2|4|8) with rain alerts enabled and 13 (1|4|8)
        // without, so only bit 2 depends on that setting.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 5) | 8;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x2HuaweiStyle.class;
    }
}
