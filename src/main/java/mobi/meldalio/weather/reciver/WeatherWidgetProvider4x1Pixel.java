/*
 * Renders a one-row widget with the current date, temperature and weather icon, a divider, and
 * refresh, settings and alert toolbar icons; tapping the root opens MainActivity for the widget's
 * place. updateWidget derives text and icon pixel sizes from the configured scale levels and sizes
 * the toolbar icons relative to the text. It decides divider visibility from the show-location,
 * show-temperature and alert settings, then pushes the views once. formatDate is a static helper
 * that builds a localized weekday, month and day string.
 */
package mobi.meldalio.weather.reciver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import widget.WidgetConfig;
import app.airquality2.AirQualityResult;
import app.util2.TimeFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import weather.model.Alert;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.widgetconfig.BaseWidgetConfigActivity;
import mobi.meldalio.weather.activity.widgetconfig.Widget4x1PixelConfigActivity;

public class WeatherWidgetProvider4x1Pixel extends WeatherWidgetProvider {

    @Override
    public void updateWidget(Context context, int appWidgetId, AppWidgetManager manager, Location2 location, WeatherData weather, Reading current, Reading currentDaily, RemoteViews views, Bitmap iconForecastRoot, AirQualityResult airQualityResult, WidgetConfig fileName, int width, int height) {

        int colorIcon = getIconColor(context, fileName);
        int colorDefaultText = getTextColor(context, fileName);
        int colorBackground = getBackgroundColor(context, fileName);
        ThemeMode themeMode = getThemeMode(context, colorBackground);

        final float textSize = DeviceUtils.spToPx(context, 20);
        final float iconSize = DeviceUtils.dpToPx(context, 28);

        final BaseWidgetConfigActivity.ScaleLevel textStyle = getTextStyle(fileName);
        final float finalTextSize = DeviceUtils.scaleForStyle(textStyle, textSize);
        final float finalIconSize = DeviceUtils.scaleForStyle(getIconStyle(fileName), iconSize);
        // Toolbar icons are 80% of the text size and the alert icon is 80% of that. A 60 px text
        // size therefore gives 48 px toolbar icons and a 38.4 px alert icon.
        final float toolbarSize = finalTextSize * 0.8f;

        boolean isShadowEnabled = isShadowEnabled(fileName);

        views.setImageViewBitmap(R.id.ivRefresh, BitmapUtils.createMarkerIcon(context, R.drawable.ic_refresh_new, toolbarSize, toolbarSize, colorDefaultText, isShadowEnabled));
        views.setImageViewBitmap(R.id.ivSetting, BitmapUtils.createMarkerIcon(context, R.drawable.ic_setting_new, toolbarSize, toolbarSize, colorDefaultText, isShadowEnabled(fileName)));
        views.setImageViewBitmap(R.id.ivAlert, BitmapUtils.createMarkerIcon(context, R.drawable.ic_priority_high_20dp, toolbarSize * 0.8f, toolbarSize * 0.8f, colorDefaultText, isShadowEnabled(fileName)));

        ArrayList<Alert> alerts = weather.getAlerts();

        boolean isShowLocation = isShowLocation(fileName);
        boolean isShowTemperature = isShowTemperature(fileName);
        boolean isShowAlerts = isShowAlerts(fileName);

        // The divider is hidden only when location and temperature are both off and no alert would
        // show. No alert shows when alerts are off or the list is null or empty; any one of these
        // three present makes the divider visible.
        if (!isShowLocation && !isShowTemperature && (!isShowAlerts || alerts == null || alerts.size() <= 0)) {
            views.setViewVisibility(R.id.tvDivider, View.GONE);
        } else {
            views.setViewVisibility(R.id.tvDivider, View.VISIBLE);
        }

        views.setTextViewTextSize(R.id.tvDivider, TypedValue.COMPLEX_UNIT_PX, finalTextSize * 0.9f);
        views.setTextColor(R.id.tvDivider, colorDefaultText);

        applyTextStyle(context, views, R.id.tvDate);
        // A null time zone id makes formatDate use the device's default zone, so the date is the
        // device's current day rather than the location's.
        String dateString = formatDate(System.currentTimeMillis(), null, getLocale());
        views.setTextViewText(R.id.tvDate, dateString + "");
        views.setTextColor(R.id.tvDate, colorDefaultText);
        views.setTextViewTextSize(R.id.tvDate, TypedValue.COMPLEX_UNIT_PX, finalTextSize);

        views.setTextViewText(R.id.tvTemp, WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()));

        views.setTextColor(R.id.tvTemp, colorDefaultText);
        views.setTextViewTextSize(R.id.tvTemp, TypedValue.COMPLEX_UNIT_PX, finalTextSize);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_placeId", location.getPlaceId());
        // NEW_TASK is needed when starting an activity from outside one. SINGLE_TOP together with
        // CLEAR_TOP reuses an existing MainActivity instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntents are matched without comparing extras. A unique action per update
        // therefore keeps this intent distinct from earlier ones with the same request code 0, so
        // a different place id still counts as a new intent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, WeatherApplication.FLAG_PENDING_INTENT);
        views.setOnClickPendingIntent(R.id.rootView, pi);

        Bitmap bitmap = getWeatherIconBitmap(context, current, fileName, themeMode, Math.round(finalIconSize), colorIcon);
        views.setImageViewBitmap(R.id.ivWeatherIcon, bitmap);

        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Starts from a pattern with the full weekday name, abbreviated month and day of month. When
     * localized patterns are enabled, getBestDateTimePattern reorders it for the locale, and any
     * exception keeps the base pattern. A null locale falls back to Locale.getDefault().
     */
    public static String formatDate(long timeInMillis, String timeZoneId, Locale currentLocale) {
        if (currentLocale == null) {
            currentLocale = Locale.getDefault();
        }
        String pattern = "EEEE, MMM d";
        if (TimeFormat.isLocalizedPatternEnabled()) {
            try {
                pattern = DateFormat.getBestDateTimePattern(currentLocale, pattern);
            } catch (Exception ignored) {
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, currentLocale);
        // A null or empty id leaves the formatter on the default zone. TimeZone.getTimeZone
        // returns GMT for an id it does not recognise.
        if (!TextUtils.isEmpty(timeZoneId)) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return dateFormat.format(timeInMillis);
    }

    @Override
    public int getUpdateFlags() {
        // The result is 8 combined with 7 when rain alerts are enabled, or with 1 otherwise,
        // giving 15 or 9. The setting is read again on each call.
        return (AppSettings.getInstance().isRainAlertEnabled() ? 7 : 1) | 8;
    }

    @Override
    public Class<?> getConfigActivity() {
        return Widget4x1PixelConfigActivity.class;
    }

    @Override
    public Class<?> getProviderClass() {
        return WeatherWidgetProvider4x1Pixel.class;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, WidgetConfig config) {
        int layoutId;
        // The shadow setting picks between the shadow and plain layouts.
        if (isShadowEnabled(config)) {
            layoutId = R.layout.widget_layout_4x1_pixel_shadow;
        } else {
            layoutId = R.layout.widget_layout_4x1_pixel;
        }
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    @Override
    public boolean isCustomizable() {
        return false;
    }
}
