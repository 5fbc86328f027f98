/*
 * Builds and posts the app's ongoing weather notification (id 101, channel "IdBarNotificationNEW")
 * and reacts to the broadcasts that refresh it. There are two paths through onReceive. An intent
 * carrying "extra_weather_info" goes through loadAndShowNotification, which may first fetch a UV
 * value asynchronously. It then calls showNotification, which builds a collapsed and an expanded
 * RemoteViews through createOnGoingViews, and that adds hourly or daily item views. Action intents
 * (refresh, manual update, clock and time zone changes, dismissal) instead go through
 * refreshOngoingPlace to a unique WorkManager job for the place id stored in preferences. Both
 * paths are skipped whenever AppSettings reports the bar notification as off.
 */
package mobi.meldalio.weather.reciver;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.PlaceManager;
import app.alerts.WeatherAlertNotifier;
import app.alerts.WeatherFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.AlertActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.NotificationActivity;
import mobi.meldalio.weather.worker.WorkerManager;

import app.graphics.BitmapUtils;
import graphics.ContextHelper;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;


import app.common.ThemeMode;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;

import app.alerts.AppSettings;

import app.airquality2.AirQualityResult;

import app.util2.TimeFormat;

import uvindex.UvIndexProvider;
import uvindex.WeatherDotComProvider;

/**
 * BroadcastReceiver that both renders the bar notification from a weather payload and schedules
 * background work when asked to refresh. It keeps no instance state, so each broadcast is handled
 * independently.
 */
public class WidgetNotificationReceiver extends BroadcastReceiver {

    /**
     * Sent by the refresh icon, the refresh button, the rain-chance text and the max/min text of
     * the notification. It is the only action that also shows a Toast.
     */
    private static final String ACTION_REFRESH = "action.refresh.widget";
    /**
     * Sent by sendManualUpdate. It triggers the same refresh path as ACTION_REFRESH but without
     * the Toast.
     */
    private static final String ACTION_MANUAL_UPDATE = "action.manual.update.widget";

    /**
     * Delivered when the user dismisses the notification, through the delete intent from
     * createDeleteIntent. onReceive only refreshes if no bar-channel notification is still active.
     */
    private static final String ACTION_REMOVE = "action.ongoing.delete.widget";

    /**
     * Returns the abbreviated weekday ("EEE") of a millisecond timestamp in the given zone,
     * upper-cased. A null locale falls back to the device default. SimpleDateFormat.format accepts
     * the boxed long as epoch milliseconds.
     */
    public static String formatDayName(long timestamp, String timeZoneId, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("EEE", locale);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        // toUpperCase() uses the default locale, not the locale passed in, so casing rules follow
        // the device settings.
        return sdf.format(timestamp).toUpperCase();
    }

    /**
     * Maps a bearing in degrees to one of 37 pre-rotated arrow drawables in 10-degree steps, each
     * step centred on a multiple of 10. For example 47 falls below 55, so ic_navigation_auto_50 is
     * used, and 357 reaches the final else and gets ic_navigation_auto_360. Values below 5,
     * negatives included, give the 0 arrow. Anything at or above 355 gives 360.
     */
    public static int getWindIconRes(double windBearing) {
        if (windBearing < 5) {
            return R.drawable.ic_navigation_auto_0;
        } else if (windBearing < 15) {
            return R.drawable.ic_navigation_auto_10;
        } else if (windBearing < 25) {
            return R.drawable.ic_navigation_auto_20;
        } else if (windBearing < 35) {
            return R.drawable.ic_navigation_auto_30;
        } else if (windBearing < 45) {
            return R.drawable.ic_navigation_auto_40;
        } else if (windBearing < 55) {
            return R.drawable.ic_navigation_auto_50;
        } else if (windBearing < 65) {
            return R.drawable.ic_navigation_auto_60;
        } else if (windBearing < 75) {
            return R.drawable.ic_navigation_auto_70;
        } else if (windBearing < 85) {
            return R.drawable.ic_navigation_auto_80;
        } else if (windBearing < 95) {
            return R.drawable.ic_navigation_auto_90;
        } else if (windBearing < 105) {
            return R.drawable.ic_navigation_auto_100;
        } else if (windBearing < 115) {
            return R.drawable.ic_navigation_auto_110;
        } else if (windBearing < 125) {
            return R.drawable.ic_navigation_auto_120;
        } else if (windBearing < 135) {
            return R.drawable.ic_navigation_auto_130;
        } else if (windBearing < 145) {
            return R.drawable.ic_navigation_auto_140;
        } else if (windBearing < 155) {
            return R.drawable.ic_navigation_auto_150;
        } else if (windBearing < 165) {
            return R.drawable.ic_navigation_auto_160;
        } else if (windBearing < 175) {
            return R.drawable.ic_navigation_auto_170;
        } else if (windBearing < 185) {
            return R.drawable.ic_navigation_auto_180;
        } else if (windBearing < 195) {
            return R.drawable.ic_navigation_auto_190;
        } else if (windBearing < 205) {
            return R.drawable.ic_navigation_auto_200;
        } else if (windBearing < 215) {
            return R.drawable.ic_navigation_auto_210;
        } else if (windBearing < 225) {
            return R.drawable.ic_navigation_auto_220;
        } else if (windBearing < 235) {
            return R.drawable.ic_navigation_auto_230;
        } else if (windBearing < 245) {
            return R.drawable.ic_navigation_auto_240;
        } else if (windBearing < 255) {
            return R.drawable.ic_navigation_auto_250;
        } else if (windBearing < 265) {
            return R.drawable.ic_navigation_auto_260;
        } else if (windBearing < 275) {
            return R.drawable.ic_navigation_auto_270;
        } else if (windBearing < 285) {
            return R.drawable.ic_navigation_auto_280;
        } else if (windBearing < 295) {
            return R.drawable.ic_navigation_auto_290;
        } else if (windBearing < 305) {
            return R.drawable.ic_navigation_auto_300;
        } else if (windBearing < 315) {
            return R.drawable.ic_navigation_auto_310;
        } else if (windBearing < 325) {
            return R.drawable.ic_navigation_auto_320;
        } else if (windBearing < 335) {
            return R.drawable.ic_navigation_auto_330;
        } else if (windBearing < 345) {
            return R.drawable.ic_navigation_auto_340;
        } else if (windBearing < 355) {
            return R.drawable.ic_navigation_auto_350;
        } else {
            return R.drawable.ic_navigation_auto_360;
        }
    }

    /**
     * Place id chosen for the ongoing notification, read from preferences. It is "-1" when nothing
     * has been stored, and refreshOngoingPlace hands that value to PlaceManager.findPlace like any
     * other id.
     */
    public static String getOnGoingLocation() {
        return PreferenceStore.getInstance().getString("prefOnGoingNotificationLocation", "-1");
    }

    /**
     * Resolves the stored place and schedules a weather fetch for it. An unknown place, or one
     * without coordinates, returns silently and nothing is enqueued.
     */
    @SuppressLint("MissingPermission")
    private void refreshOngoingPlace(Context context) {
        String placeId = getOnGoingLocation();

        Location2 placeInfo = PlaceManager.getInstance().findPlace(placeId);
        if (placeInfo == null) {
            return;
        }
        if (placeInfo.hasCoordinates()) {
            // The place's own id is used rather than the stored string, so the unique work name in
            // enqueueWidgetWork is keyed by the resolved place.
            enqueueWidgetWork(context, placeInfo.getPlaceId());
        }
    }

    /**
     * Chooses the weather icon for a reading. When the theme follows the system on a modern-theme
     * device, the secondary icon set is used. Otherwise the icon table for the explicit dark or
     * light mode is used.
     */
    public int getWeatherIconRes(Reading reading, boolean isThemeAuto, boolean isDarkMode) {
        if (isThemeAuto && DeviceUtils.isModernTheme()) {
            return WeatherIconTables.getCurrentSecondaryIcon(reading.getIconCode());
        } else {
            return WeatherIconTables.getCurrentIcon(reading.getIconCode(), isDarkMode ? ThemeMode.DARK : ThemeMode.LIGHT);
        }
    }

    /**
     * Always uses the dark icon table. showNotification uses it for the status-bar small icon and
     * as the fallback when no temperature drawable exists.
     */
    public int getDarkIconRes(Reading reading) {
        return WeatherIconTables.getCurrentIcon(reading.getIconCode(), ThemeMode.DARK);
    }

    /**
     * Broadcast back to this receiver with ACTION_REMOVE, request code 0. FLAG_ONE_SHOT lets the
     * PendingIntent fire once, and FLAG_IMMUTABLE stops the system from altering it.
     */
    private PendingIntent createDeleteIntent(Context context) {
        Intent deleteIntent = new Intent(context, WidgetNotificationReceiver.class);
        deleteIntent.setAction(ACTION_REMOVE);
        return PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds one notification layout. isExpand picks the big-content variant, which is the only
     * one that can show the forecast row. Every field of currentWeather and dailyForecast read
     * here is dereferenced without a null check. showNotification calls this twice with identical
     * data, once per variant.
     */
    public RemoteViews createOnGoingViews(Context context, Location2 placeInfo, WeatherData weatherInfo, WeatherProvider provider, Reading currentWeather,
                                          Reading dailyForecast, boolean isThemeAuto, boolean isDarkMode, AirQualityResult airQualityResult, boolean isExpand) {

        RemoteViews remoteViews;
        // The checks run newest-first, so a device that is both Android 12 and Android 7 or later
        // gets the _12 layout. The collapsed branch also tests isModernTheme before isAndroid7;
        // the expanded branch does not.
        if (isExpand) {
            if (DeviceUtils.isAndroid12()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_expand_12);
            } else if (DeviceUtils.isAndroid7()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_expand_7);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_expand);
            }
        } else {
            if (DeviceUtils.isAndroid12()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_new_12);
            } else if (DeviceUtils.isModernTheme()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_new);
            } else if (DeviceUtils.isAndroid7()) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going_7);
            } else {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_on_going);
            }
        }

        // Background Notification
        if (!isThemeAuto) {
            if (isDarkMode) {
                remoteViews.setImageViewResource(R.id.ivBackgroundNotification, R.drawable.background_black);

            } else {
                remoteViews.setImageViewResource(R.id.ivBackgroundNotification, R.drawable.background_white);
            }
        }

        // The layouts are shared with an empty state, so the weather content is shown and the
        // empty placeholder hidden every time.
        remoteViews.setViewVisibility(R.id.weatherView, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.emptyView, View.GONE);
        remoteViews.setViewVisibility(R.id.viewIcon, View.VISIBLE);
        remoteViews.setImageViewResource(R.id.ivWeatherIcon, getWeatherIconRes(currentWeather, isThemeAuto, isDarkMode));
        // Text colour is white in dark mode and black otherwise. It is only applied in the
        // non-auto branch below and passed on to the forecast item views.
        int textColor = ContextCompat.getColor(context, isDarkMode ? R.color.colorWhite : R.color.colorBlack);
        String temperature = WeatherFormatter.getInstance().getTemperatureValueText(currentWeather.getTemperature());
        // The max value text comes from dailyForecast.getCloudCover() and the min from
        // getDewPoint(). createDailyForecastView reads the same pair.
        String tempMax = WeatherFormatter.getInstance().getTemperatureValueText(dailyForecast.getCloudCover());
        String tempMin = WeatherFormatter.getInstance().getTemperatureValueText(dailyForecast.getDewPoint());

        remoteViews.setTextViewText(R.id.ivTitle, temperature + " - " + placeInfo.getCityName());
        remoteViews.setTextViewText(R.id.ivSummary, WeatherFormatter.getInstance().getFeelsLikeSafe(context, provider, currentWeather));
        // Set Drawable

        int resIdUv;
        int resIdHumidity;
        int resIdAQI;
        int resIdRefresh;
        int resIdSetting;
        int resIdNavigation;

        if (isThemeAuto && DeviceUtils.isModernTheme()) {
            resIdAQI = R.drawable.ic_aqi_new_auto;
            resIdRefresh = R.drawable.ic_refresh_new_auto;
            resIdSetting = R.drawable.ic_setting_new_auto;
            resIdNavigation = R.drawable.ic_navigation_auto;
            resIdUv = R.drawable.ic_uv_new_auto;
            resIdHumidity = R.drawable.ic_humidity_new_auto;
        } else {
            resIdAQI = R.drawable.ic_aqi_new_scale;
            resIdRefresh = R.drawable.ic_refresh_new;
            resIdSetting = R.drawable.ic_setting_new;
            resIdNavigation = R.drawable.ic_navigation;
            resIdUv = R.drawable.ic_uv_new;
            resIdHumidity = R.drawable.ic_humidity_new;
        }

        // Icon edge sizes in pixels: 24dp for the metric icons and 14sp for the small refresh,
        // settings and alert icons. Both feed the bitmap helpers below.
        float with = DeviceUtils.dpToPx(context, 24);
        float with14 = DeviceUtils.spToPx(context, 14);

        // Set UVIndex
        remoteViews.setViewVisibility(R.id.viewUv, View.VISIBLE);
        // The UV text shows getPrecipChance() rounded to a whole number. loadAndShowNotification
        // fills that field with the fetched UV index when it arrived as NaN. If it is still NaN
        // here, "N/A" is shown.
        if (!Double.isNaN(currentWeather.getPrecipChance())) {
            remoteViews.setTextViewText(R.id.tvUV, "" + Math.round(currentWeather.getPrecipChance()));
        } else {
            remoteViews.setTextViewText(R.id.tvUV, "N/A");
        }

        // Set Humidity
        String humidity = WeatherFormatter.getInstance().getHumidityText(currentWeather);
        remoteViews.setViewVisibility(R.id.viewHumidity, View.VISIBLE);
        remoteViews.setTextViewText(R.id.tvHumidity, humidity);

        // Set AQI
        remoteViews.setTextViewText(R.id.tvAir, airQualityResult != null && airQualityResult.getCurrent() != null ? "" + (Math.round(airQualityResult.getCurrent().getPrimary())) : "N/A");

        // Set Alert
        Bitmap bitmapAlert = BitmapUtils.loadScaledBitmap(context, R.drawable.ic_priority_high_new, with14, with14);
        remoteViews.setImageViewBitmap(R.id.ivAlert, bitmapAlert);


        // Set Wind
        remoteViews.setTextViewText(R.id.tvWind, WeatherFormatter.getInstance().getWindSpeedText(currentWeather.getHumidity()));

        // The bearing is read from getVisibility(). When that is NaN, a value derived from the
        // reading's cardinal direction is tried. If that is also NaN, the arrow is drawn
        // unrotated.
        double windBearing = currentWeather.getVisibility();

        if (Double.isNaN(windBearing)) {
            windBearing = WeatherFormatter.cardinalToDegrees(currentWeather);
        }

        // In auto theme on modern devices, drawable resources are set directly and the wind arrow
        // is a pre-rotated drawable from getWindIconRes. Otherwise each icon is turned into a
        // bitmap tinted with textColor, and the arrow bitmap is rotated by the rounded bearing.
        if (isThemeAuto && DeviceUtils.isModernTheme()) {
            remoteViews.setImageViewResource(R.id.ivAir, resIdAQI);
            remoteViews.setImageViewResource(R.id.ivUv, resIdUv);
            remoteViews.setImageViewResource(R.id.ivHumidity, resIdHumidity);
            remoteViews.setImageViewResource(R.id.ivRefresh, resIdRefresh);
            remoteViews.setImageViewResource(R.id.ivSetting, resIdSetting);


            if (!Double.isNaN(windBearing)) {
                resIdNavigation = getWindIconRes(windBearing);
                remoteViews.setImageViewResource(R.id.ivWind, resIdNavigation);
            } else {
                remoteViews.setImageViewResource(R.id.ivWind, resIdNavigation);
            }

        } else {
            remoteViews.setTextColor(R.id.tvWind, textColor);
            remoteViews.setTextColor(R.id.tvHumidity, textColor);
            remoteViews.setTextColor(R.id.tvUV, textColor);
            remoteViews.setTextColor(R.id.ivSummary, textColor);
            remoteViews.setTextColor(R.id.ivTitle, textColor);
            remoteViews.setTextColor(R.id.ivTempMaxMin, textColor);
            remoteViews.setTextColor(R.id.tvAir, textColor);
            remoteViews.setTextColor(R.id.ivPop, textColor);

            // The last argument of createMarkerIcon is false for every icon here. All icons share
            // the same 24dp size except refresh and settings, which use 14sp.
            Bitmap bitmapAir = BitmapUtils.createMarkerIcon(context, resIdAQI, with, with, textColor, false);
            remoteViews.setImageViewBitmap(R.id.ivAir, bitmapAir);

            Bitmap bitmapUv = BitmapUtils.createMarkerIcon(context, resIdUv, with, with, textColor, false);
            remoteViews.setImageViewBitmap(R.id.ivUv, bitmapUv);

            Bitmap bitmapHumidity = BitmapUtils.createMarkerIcon(context, resIdHumidity, with, with, textColor, false);
            remoteViews.setImageViewBitmap(R.id.ivHumidity, bitmapHumidity);

            Bitmap bitmapWind = BitmapUtils.createMarkerIcon(context, resIdNavigation, with, with, textColor, false);
            if (!Double.isNaN(windBearing)) {
                // The bearing is rounded before rotation. For example 47.6 becomes 48, whereas the
                // auto branch would snap it to the 50-degree drawable.
                Bitmap bitmapWindRotate = BitmapUtils.rotateBitmap(bitmapWind, Math.round(windBearing));
                remoteViews.setImageViewBitmap(R.id.ivWind, bitmapWindRotate);
            } else {
                remoteViews.setImageViewBitmap(R.id.ivWind, bitmapWind);
            }

            Bitmap bitmapRefresh = BitmapUtils.createMarkerIcon(context, resIdRefresh, with14, with14, textColor, false);
            remoteViews.setImageViewBitmap(R.id.ivRefresh, bitmapRefresh);

            Bitmap bitmapSetting = BitmapUtils.createMarkerIcon(context, resIdSetting, with14, with14, textColor, false);
            remoteViews.setImageViewBitmap(R.id.ivSetting, bitmapSetting);
        }

        // Set Rainfall
        if (!Double.isNaN(dailyForecast.getRainfallRounded()) && (dailyForecast.getRainfallRounded() != 0)) {
            remoteViews.setTextViewText(R.id.ivTempMaxMin, tempMax + "/" + tempMin + " | ");
            remoteViews.setViewVisibility(R.id.ivPop, View.VISIBLE);
            remoteViews.setTextViewText(R.id.ivPop, dailyForecast.getRainfallRounded() + "%");
        } else {
            remoteViews.setViewVisibility(R.id.ivPop, View.GONE);
            remoteViews.setTextViewText(R.id.ivTempMaxMin, tempMax + "/" + tempMin);
        }

        // The forecast row starts hidden for both variants. Only the expanded branch below can
        // show it, and only when readings exist.
        remoteViews.setViewVisibility(R.id.viewDivider, View.GONE);
        remoteViews.setViewVisibility(R.id.viewForecast, View.GONE);

        if (isExpand) {
            // The hourly preference wins over the daily one. If neither is set,
            // "prefBarWeatherType" decides. A non-numeric stored value throws here, which ends in
            // showNotification's catch without posting. Types other than 1 and 2 leave the row
            // hidden.
            boolean isHourly = PreferenceStore.getInstance().getBoolean("prefOnGoingNotificationHourly", false);
            boolean isDaily = PreferenceStore.getInstance().getBoolean("prefOnGoingNotificationDaily", false);

            int typeForecast;
            if (isHourly) {
                typeForecast = 1;
            } else if (isDaily) {
                typeForecast = 2;
            } else {
                typeForecast = Integer.parseInt(PreferenceStore.getInstance().getString("prefBarWeatherType", "1"));
            }

            if (typeForecast == 1) {
                // Hourly items come from weatherInfo.getSection() and are capped at 6. For example
                // 24 readings produce 6 items and 3 readings produce 3. A null section or list
                // leaves the row hidden.
                if (weatherInfo.getSection() != null && weatherInfo.getSection().getReadings() != null) {
                    ArrayList<Reading> currentForecasts = weatherInfo.getSection().getReadings();
                    int total = currentForecasts.size();
                    if (total > 6) {
                        total = 6;
                    }
                    remoteViews.setViewVisibility(R.id.viewDivider, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.viewForecast, View.VISIBLE);
                    // Any children the layout declares inside viewForecast are cleared first, so
                    // only the generated items appear.
                    remoteViews.removeAllViews(R.id.viewForecast);
                    for (int i = 0; i < total; i++) {
                        RemoteViews remoteItemView = createHourlyForecastView(context, placeInfo,
                                currentForecasts.get(i), textColor, isThemeAuto, isDarkMode);
                        remoteViews.addView(R.id.viewForecast, remoteItemView);
                    }
                }

            }
            if (typeForecast == 2) {
                // Daily items come from weatherInfo.getForecast() and are capped at 5.
                if (weatherInfo.getForecast() != null && weatherInfo.getForecast().getReadings() != null) {
                    ArrayList<Reading> currentForecasts = weatherInfo.getForecast().getReadings();
                    int total = currentForecasts.size();
                    if (total > 5) {
                        total = 5;
                    }
                    remoteViews.setViewVisibility(R.id.viewDivider, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.viewForecast, View.VISIBLE);
                    remoteViews.removeAllViews(R.id.viewForecast);
                    for (int i = 0; i < total; i++) {
                        RemoteViews remoteItemView = createDailyForecastView(context, placeInfo,
                                currentForecasts.get(i), textColor, isThemeAuto, isDarkMode);
                        remoteViews.addView(R.id.viewForecast, remoteItemView);
                    }
                }

            }
        }

        return remoteViews;
    }

    /**
     * Builds one hourly cell: time in the place's time zone, icon and temperature, plus a
     * precipitation line only for rain or snow readings.
     */
    public RemoteViews createHourlyForecastView(Context context, Location2 placeInfo, Reading hour, int textColor, boolean isThemeAuto, boolean isDarkMode) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_day_hour_notification);
        String time = TimeFormat.formatHourMinuteAmPm(hour.getTimestamp(), placeInfo.resolveTimeZone(), LocaleManager.getInstance().getLocale());
        String temp = WeatherFormatter.getInstance().getTemperatureValueText(hour.getTemperature());

        remoteViews.setTextViewText(R.id.tvTop, time);
        remoteViews.setImageViewResource(R.id.ivIcon, getWeatherIconRes(hour, isThemeAuto, isDarkMode));
        remoteViews.setTextViewText(R.id.tvBottom, temp);

        if (WeatherFormatter.getInstance().isRain(hour) || WeatherFormatter.getInstance().isSnow(hour)) {
            remoteViews.setTextViewText(R.id.tvPop, WeatherFormatter.getInstance().getPrecipitationText(hour));
            remoteViews.setViewVisibility(R.id.tvPop, View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty precipitation line's space, so cells with
            // and without it stay the same height in the row.
            remoteViews.setViewVisibility(R.id.tvPop, View.INVISIBLE);
        }
        // Same rule as the main layout: explicit colours only when the theme is not auto on a
        // modern-theme device.
        if (!isThemeAuto || !DeviceUtils.isModernTheme()) {
            remoteViews.setTextColor(R.id.tvTop, textColor);
            remoteViews.setTextColor(R.id.tvBottom, textColor);
            remoteViews.setTextColor(R.id.tvPop, textColor);
        }

        return remoteViews;
    }

    /**
     * Builds one daily cell. It is the same item layout as the hourly cell, with the weekday name
     * on top and the cloud-cover/dew-point pair, formatted as temperatures, at the bottom.
     */
    private RemoteViews createDailyForecastView(Context context, Location2 placeInfo, Reading day, int textColor, boolean isThemeAuto, boolean isDarkMode) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_item_day_hour_notification);
        String dayName = formatDayName(day.getTimestamp(), placeInfo.resolveTimeZone(), LocaleManager.getInstance().getLocale());
        String temp = WeatherFormatter.getInstance().getTemperatureValueText(day.getCloudCover()) + "/"
                + WeatherFormatter.getInstance().getTemperatureValueText(day.getDewPoint());

        remoteViews.setTextViewText(R.id.tvTop, dayName);
        remoteViews.setImageViewResource(R.id.ivIcon, getWeatherIconRes(day, isThemeAuto, isDarkMode));
        remoteViews.setTextViewText(R.id.tvBottom, temp);

        if (WeatherFormatter.getInstance().isRain(day) || WeatherFormatter.getInstance().isSnow(day)) {
            remoteViews.setTextViewText(R.id.tvPop, WeatherFormatter.getInstance().getPrecipitationText(day));
            remoteViews.setViewVisibility(R.id.tvPop, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.tvPop, View.INVISIBLE);
        }
        if (!isThemeAuto || !DeviceUtils.isModernTheme()) {
            remoteViews.setTextColor(R.id.tvTop, textColor);
            remoteViews.setTextColor(R.id.tvBottom, textColor);
            remoteViews.setTextColor(R.id.tvPop, textColor);
        }

        return remoteViews;
    }

    /**
     * True only when the current configuration's night bits equal UI_MODE_NIGHT_YES. Undefined or
     * "no" both count as light.
     */
    static boolean isDarkMode(Context context) {
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Assembles and posts notification 101 from already-loaded data. It resolves the theme, picks
     * the small icon, builds both RemoteViews, wires click intents, ensures the channel exists and
     * then notifies. Any exception is printed and the notification is simply not updated.
     */
    private void showNotification(final Context context, WeatherProvider weatherProvider,
                                  Location2 placeInfo, WeatherData weatherInfo,
                                  Reading currentWeather,
                                  Reading dailyForecast,
                                  AirQualityResult airQualityResult) {
        try {
            final String channelId = "IdBarNotificationNEW";

            boolean isDarkMode = false;
            boolean isThemeAuto = false;
            // Theme setting 0 follows the system night mode and marks the theme as auto, 1 forces
            // light and 2 forces dark. Any other value leaves both flags false, which renders like
            // forced light.
            int widgetTheme = AppSettings.getInstance().getBarNotificationTheme();
            if (widgetTheme == 0) {
                isDarkMode = isDarkMode(context);
                isThemeAuto = true;
            } else if (widgetTheme == 1) {
                isDarkMode = false;
            } else if (widgetTheme == 2) {
                isDarkMode = true;
            }

            // Info type 0 means the status-bar icon shows the temperature rather than a weather
            // glyph.
            boolean isTextIcon = AppSettings.getInstance().getBarNotificationInfoType() == 0;

            int resId;
            if (isTextIcon) {
                int temp = WeatherFormatter.getInstance().getRoundedTemperature(currentWeather.getTemperature());
                // The temperature is mapped to a drawable name: 21 becomes "temp_21" and -3
                // becomes "temp_minus_3". getIdentifier returns 0 when no such drawable exists,
                // and the dark weather icon is used instead.
                String tempText = temp >= 0 ? "temp_" + temp : "temp_minus_" + Math.abs(temp);

                resId = context.getResources().getIdentifier(tempText, "drawable", context.getPackageName());
                if (resId == 0) {
                    resId = getDarkIconRes(currentWeather);
                }
            } else {
                resId = getDarkIconRes(currentWeather);
            }

            RemoteViews remoteViews = createOnGoingViews(context, placeInfo, weatherInfo,
                    weatherProvider, currentWeather, dailyForecast, isThemeAuto, isDarkMode, airQualityResult, false);

            RemoteViews remoteViewsExpand = createOnGoingViews(context, placeInfo, weatherInfo,
                    weatherProvider, currentWeather, dailyForecast, isThemeAuto, isDarkMode, airQualityResult, true);

            Intent iMain = new Intent(context, MainActivity.class);
            iMain.putExtra("extra_placeId", placeInfo.getPlaceId());
            iMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(iMain);
            // Tapping the notification opens MainActivity for this place as a fresh task, built
            // through TaskStackBuilder with request code 123321.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(123321, WeatherApplication.FLAG_PENDING_INTENT);

            Intent i = new Intent(context, WidgetNotificationReceiver.class);
            i.setAction(ACTION_REFRESH);
            // A single refresh PendingIntent (request code 123) is shared by every refresh target
            // in both layouts.
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 123, i, WeatherApplication.FLAG_PENDING_INTENT);


            remoteViews.setOnClickPendingIntent(R.id.ivRefresh, refreshIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.ivRefresh, refreshIntent);

            remoteViews.setOnClickPendingIntent(R.id.buttonRefresh, refreshIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.buttonRefresh, refreshIntent);

            i = new Intent(context, NotificationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The settings and alert PendingIntents both use request code 0 but target different
            // activities, so the system keeps them as separate PendingIntents.
            PendingIntent settingIntent = PendingIntent.getActivity(context, 0, i, WeatherApplication.FLAG_PENDING_INTENT);

            remoteViews.setOnClickPendingIntent(R.id.ivSetting, settingIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.ivSetting, settingIntent);

            remoteViews.setOnClickPendingIntent(R.id.buttonSetting, settingIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.buttonSetting, settingIntent);

            // The alert icon, its button and the spacing before it are shown only when alerts
            // exist. Otherwise all three are GONE in both layouts, so no empty slot remains.
            if (weatherInfo.getAlerts() != null && !weatherInfo.getAlerts().isEmpty()) {
                i = new Intent(context, AlertActivity.class);
                i.putExtra("extra_alerts", weatherInfo.getAlerts());
                i.putExtra("extra_placeinfo", placeInfo);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent alertIntent = PendingIntent.getActivity(context, 0, i, WeatherApplication.FLAG_PENDING_INTENT);

                remoteViews.setOnClickPendingIntent(R.id.ivAlert, alertIntent);
                remoteViewsExpand.setOnClickPendingIntent(R.id.ivAlert, alertIntent);
                remoteViews.setViewVisibility(R.id.ivAlert, View.VISIBLE);
                remoteViewsExpand.setViewVisibility(R.id.ivAlert, View.VISIBLE);

                remoteViews.setViewVisibility(R.id.buttonPadding2, View.VISIBLE);
                remoteViewsExpand.setViewVisibility(R.id.buttonPadding2, View.VISIBLE);

                remoteViews.setViewVisibility(R.id.buttonAlert, View.VISIBLE);
                remoteViewsExpand.setViewVisibility(R.id.buttonAlert, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.buttonAlert, alertIntent);
                remoteViewsExpand.setOnClickPendingIntent(R.id.buttonAlert, alertIntent);

                // The background drawable depends on whether hasNoWarnings reports the alert list
                // as warning-free: the advisory background if so, the plain alert background
                // otherwise.
                if (WeatherFormatter.getInstance().hasNoWarnings(weatherInfo.getAlerts())) {
                    remoteViews.setInt(R.id.ivAlert, "setBackgroundResource", R.drawable.alert_advisory_shadow);
                    remoteViewsExpand.setInt(R.id.ivAlert, "setBackgroundResource", R.drawable.alert_advisory_shadow);
                } else {
                    remoteViews.setInt(R.id.ivAlert, "setBackgroundResource", R.drawable.alert);
                    remoteViewsExpand.setInt(R.id.ivAlert, "setBackgroundResource", R.drawable.alert);
                }


            } else {
                remoteViews.setViewVisibility(R.id.ivAlert, View.GONE);
                remoteViewsExpand.setViewVisibility(R.id.ivAlert, View.GONE);

                remoteViews.setViewVisibility(R.id.buttonPadding2, View.GONE);
                remoteViewsExpand.setViewVisibility(R.id.buttonPadding2, View.GONE);

                remoteViews.setViewVisibility(R.id.buttonAlert, View.GONE);
                remoteViewsExpand.setViewVisibility(R.id.buttonAlert, View.GONE);
            }

            remoteViews.setOnClickPendingIntent(R.id.ivPop, refreshIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.ivPop, refreshIntent);

            remoteViews.setOnClickPendingIntent(R.id.ivTempMaxMin, refreshIntent);
            remoteViewsExpand.setOnClickPendingIntent(R.id.ivTempMaxMin, refreshIntent);

            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);

            // On devices where both isNativeBar and isCustomRom hold, the tap target is the
            // layout's weatherView rather than the notification's content intent. Only one of the
            // two is ever set.
            if (DeviceUtils.isNativeBar() && DeviceUtils.isCustomRom()) {
                remoteViewsExpand.setOnClickPendingIntent(R.id.weatherView, pendingIntent);
                remoteViews.setOnClickPendingIntent(R.id.weatherView, pendingIntent);
            } else {
                builder.setContentIntent(pendingIntent);
            }

            // The large icon is always the icon_transparent drawable.
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_transparent));

            // A non-null smallIcon means a bitmap icon was produced and is handed to
            // WeatherAlertNotifier.buildNotification. In every other branch the resource id is set
            // on the builder instead.
            IconCompat smallIcon = null;
            if (DeviceUtils.isAndroid12()) {
                if (isTextIcon) {
                    // Android 12 text mode renders the formatted temperature as a white bitmap
                    // 20sp tall. A null bitmap falls back to the resource icon.
                    int iconSize = (int) DeviceUtils.spToPx(context, 20f);
                    String text = "" + WeatherFormatter.getInstance().getTemperatureValueText(currentWeather.getTemperature());
                    Bitmap bitmap = BitmapUtils.createSimpleTextBitmap(text, iconSize, ContextCompat.getColor(context, R.color.colorWhite));

                    if (bitmap != null) {
                        smallIcon = IconCompat.createWithBitmap(bitmap);
                    } else {
                        builder.setSmallIcon(resId);
                    }

                } else if (DeviceUtils.isOngoingSupported()) {
                    try {
                        // For an AnimationDrawable only frame 0 is drawn, into a 24dp square
                        // bitmap. Any other drawable type, a failed draw or any exception falls
                        // back to the resource id.
                        Drawable myDrawable = ContextCompat.getDrawable(context, resId);
                        if (myDrawable instanceof AnimationDrawable) {
                            Drawable frame = ((AnimationDrawable) myDrawable).getFrame(0);
                            int size = (int) DeviceUtils.dpToPx(context, 24f);
                            Bitmap bitmap = BitmapUtils.drawToBitmap(frame, size, size);
                            if (bitmap != null) {
                                smallIcon = IconCompat.createWithBitmap(bitmap);
                            } else {
                                builder.setSmallIcon(resId);
                            }
                        } else {
                            builder.setSmallIcon(resId);
                        }
                    } catch (Exception ex) {
                        builder.setSmallIcon(resId);
                    }
                } else {
                    builder.setSmallIcon(resId);
                }
            } else {
                builder.setSmallIcon(resId);
            }

            // Both layouts are attached: the collapsed view and the expanded big view built from
            // the same data.
            builder.setCustomContentView(remoteViews);

            builder.setCustomBigContentView(remoteViewsExpand);

            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Ongoing and not auto-cancelled, so a tap does not remove it. Only devices reporting
            // isOngoingSupported also get the delete intent that reports dismissal back to this
            // receiver.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setContentTitle(placeInfo.getCityName());

            if (DeviceUtils.isOngoingSupported()) {
                builder.setDeleteIntent(createDeleteIntent(context));
                builder.setShowWhen(true);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every post from API 26 (O). For an existing id, Android
            // keeps the user's importance setting, so IMPORTANCE_LOW only applies the first time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.bar_notification), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // Fixed id 101, so each post replaces the previous bar notification instead of adding
            // another.
            notificationManager.notify(101, WeatherAlertNotifier.buildNotification(context, builder, smallIcon));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the payload, picks today's reading and posts. The current reading comes from
     * getSlot().getDetail(). Nothing is shown when the forecast is null or has no readings.
     * Exceptions are printed and otherwise ignored.
     */
    private void loadAndShowNotification(Context context, Location2 placeInfo, WeatherData weatherInfo, AirQualityResult airQualityResult) {
        try {
            final Reading current = weatherInfo.getSlot().getDetail();
            if (weatherInfo.getForecast() == null) {
                return;
            }
            if (weatherInfo.getForecast().getReadings().size() == 0) {
                return;
            }

            // dailyForecast is the forecast reading findReading returns for the place's time zone.
            // It feeds the max/min text and the rainfall check.
            Reading dailyForecast = weatherInfo.getForecast().findReading(placeInfo.resolveTimeZone());
            // When getPrecipChance() on the current reading is NaN, the notification is deferred
            // until WeatherDotComProvider delivers a value. That value is written into the reading
            // and the notification is posted from the callback. If onResult is never called,
            // nothing is posted for this payload.
            if (Double.isNaN(current.getPrecipChance())) {
                WeatherDotComProvider.getInstance().fetch(placeInfo, new UvIndexProvider.UvIndexListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(double uvIndex, String sourceLabel) {
                        try {
                            if (current != null) {
                                current.setPrecipChance(uvIndex);
                                showNotification(context, weatherInfo.getProvider(), placeInfo, weatherInfo, current, dailyForecast, airQualityResult);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                try {
                    showNotification(context, weatherInfo.getProvider(), placeInfo, weatherInfo, current, dailyForecast, airQualityResult);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one network-bound WorkManager job for the place. The input carries widget id 0,
     * widget type 15, this receiver's class name and the AQI flag. Retries back off exponentially
     * starting at 20 seconds.
     */
    private void enqueueWidgetWork(Context context, String placeId) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putInt("data_widget_id", 0);
        dataBuilder.putString("data_place_id", placeId);
        dataBuilder.putInt("data_widget_type", 15);
        dataBuilder.putString("data_class_name", this.getClass().getName());
        dataBuilder.putBoolean("data_is_aqi", true);

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(WorkerManager.class)
                .setConstraints(constraints)
                .setInputData(dataBuilder.build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .build();
        // The unique name is this class name plus "_" plus the place id, with KEEP. Repeated
        // refresh taps while a job for the same place is pending or running do not queue
        // duplicates.
        WorkManager.getInstance(context).enqueueUniqueWork(this.getClass().getName() + "_" + placeId, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);
    }

    /**
     * Lets other components trigger a refresh without the Toast. It sends an explicit broadcast to
     * this receiver with ACTION_MANUAL_UPDATE.
     */
    public static void sendManualUpdate(Context context) {
        Intent intent = new Intent(context, WidgetNotificationReceiver.class);
        intent.setAction(ACTION_MANUAL_UPDATE);
        context.sendBroadcast(intent);
    }

    /**
     * Entry point for every broadcast. It returns at once when the bar notification is disabled. A
     * weather payload is rendered and ends handling. Otherwise the action selects a refresh. Every
     * exception is swallowed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            boolean isBarNotification = AppSettings.getInstance().isBarNotification();
            if (!isBarNotification) {
                return;
            }

            // Rendering uses the context returned by ContextHelper.wrap, falling back to the
            // original when that returns null. The Toast below uses the original context.
            Context wrappedContext = ContextHelper.wrap(context);
            if (wrappedContext == null) {
                wrappedContext = context;
            }

            // A payload intent is handled whatever its action, and returns before the action
            // switch, so it never schedules work.
            if (intent.hasExtra("extra_weather_info")) {
                WeatherData weatherInfo = intent.getParcelableExtra("extra_weather_info");
                AirQualityResult airQualityResult = intent.getParcelableExtra("extra_aqi");

                Location2 placeInfo = intent.getParcelableExtra("extra_place_info");
                if (AppSettings.getInstance().isBarNotification()) {
                    loadAndShowNotification(wrappedContext, placeInfo, weatherInfo, airQualityResult);
                }
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            switch (action) {
                // On devices reporting isOngoingSupported, dismissal triggers a refresh only when
                // no active notification's channel id is contained in the bar channel id.
                // Otherwise, and on other devices, the case falls through into the refresh cases
                // below.
                case ACTION_REMOVE:
                    // Skip the refresh while the bar notification is still shown
                    if (DeviceUtils.isOngoingSupported()) {
                        boolean hasNotification = false;
                        NotificationManager mNotificationManager = (NotificationManager)
                                wrappedContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
                        for (int i = 0; i < notifications.length; i++) {
                            if ("IdBarNotificationNEW".contains(notifications[i].getNotification().getChannelId())) {
                                hasNotification = true;
                                break;
                            }
                        }
                        if (hasNotification) {
                            return;
                        }
                    }
                // Manual updates, clock, date and time zone changes, and refresh taps share one
                // path: re-check the setting, then enqueue work for the stored place.
                case ACTION_MANUAL_UPDATE:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case ACTION_REFRESH:
                    if (AppSettings.getInstance().isBarNotification()) {
                        refreshOngoingPlace(wrappedContext);
                        if (ACTION_REFRESH.equals(action)) {
                            // The "refresh..." Toast is shown only for the in-notification refresh
                            // action, so background triggers stay silent.
                            Toast.makeText(context, context.getString(R.string.refresh) + "...", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }

        } catch (Exception ignored) {
        }
    }
}
