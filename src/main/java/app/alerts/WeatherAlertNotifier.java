/*
 * Decides when to raise air-quality, severe-weather and rain or snow notifications for a place,
 * and builds them. The check methods compare current or hourly readings with a threshold. Each
 * also keeps an expiry time per city name in PreferenceStore, read and written through the get and
 * set methods, so one episode does not alert twice. A notification is shown only when the relevant
 * time is past that stored value. The show methods build a NotificationCompat notification on its
 * own channel, with a tap intent into an activity, and post it under a new id from a process-wide
 * counter.
 */
package app.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.ThemeMode;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import app.util2.TimeFormat;
import app.util2.WeatherMath;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.AlertActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.helper.AlertDismisser;
import mobi.meldalio.weather.helper.SevereAlertDismissReceiver;
import mobi.meldalio.weather.view.weather.AirQualityView;

import app.airapi.AirApiSource;

import weather.model.Alert;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;

public class WeatherAlertNotifier {

    /**
     * Counts up from 1 within the process; each post uses a new id, so no notification replaces an
     * earlier one.
     */
    private static final AtomicInteger notificationId = new AtomicInteger(0);

    /**
     * Works in two modes. With no hourly readings, only the current value is judged, and a hit
     * silences AQI alerts for a day. With hourly readings, it looks for an episode that starts in
     * the first two hours and stores the episode's end as the expiry.
     */
    public static void checkAqiAlert(Context context, Location2 place, AirQualityResult result) {
        try {
            if (result == null || result.getCurrent() == null) {
                return;
            }

            Tracker.logEvent("checkAndShowAQIAlert", "checkAndShowAQIAlert");
            int threshold = getAqiThreshold(result);
            AirApiSource source = result.getStatus();
            // Stored per city name and air-quality source; the default of 0 means nothing is
            // pending, so any time passes the check.
            long expiredTime = getAqiAlertExpiry(place, source);

            if (result.getHourlyReadings() == null || result.getHourlyReadings().isEmpty()) {
                AirQualityReading current = result.getCurrent();
                // Here the current value must be strictly above the threshold. The new expiry is
                // 24 * 3600 * 1000 = 86,400,000 ms, one day ahead.
                if (System.currentTimeMillis() > expiredTime &&
                        current.getPrimary() > threshold) {
                    WeatherAlertNotifier.showAqiNotification(context, place, result, current);
                    WeatherAlertNotifier.setAqiAlertExpiry(
                            place,
                            System.currentTimeMillis() + 24 * 3600 * 1000,
                            source
                    );
                }
                return;
            }

            // Alert only when one of the first two readings crosses the threshold
            boolean showNotification = false;
            AirQualityReading readingCrossed = null;
            ArrayList<AirQualityReading> readings = result.getHourlyReadings();
            // Example with threshold 100 and hourly values 90, 130, 140, 80. Index 1 crosses the
            // threshold. Index 2 is still high and not last, so the scan goes on. Index 3 drops
            // below, so the 130 reading is shown if index 3's timestamp is past the stored expiry.
            // Index 3's timestamp then becomes the new expiry.
            for (int i = 0; i < readings.size(); i++) {
                AirQualityReading reading = readings.get(i);
                if (i < 2 && !showNotification) {
                    if (reading.getPrimary() >= threshold) {
                        showNotification = true;
                        readingCrossed = reading;
                    }
                } else {
                    // After a crossing, the episode ends at the first reading below the threshold
                    // or at the last reading. Its end time is stored, so later runs inside the
                    // same episode find it not yet past.
                    if (showNotification &&
                            ((reading.getPrimary() < threshold) || (i == readings.size() - 1))) {
                        if (reading.getTimestamp() > expiredTime) {
                            WeatherAlertNotifier.showAqiNotification(
                                    context, place, result, readingCrossed
                            );
                        }
                        WeatherAlertNotifier.setAqiAlertExpiry(
                                place,
                                reading.getTimestamp(),
                                source
                        );
                        break;
                    } else if (!showNotification) {
                        // Reached at index 2 when neither of the first two readings crossed;
                        // clearing the expiry lets the next episode alert at once.
                        WeatherAlertNotifier.setAqiAlertExpiry(place, 0, source);
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Posts at most one notification per run, for one chosen alert. It does so only when
     * hasNoWarnings is false and the time stored for this city has passed.
     */
    public static void showSevereAlert(Context context, Location2 place, WeatherData weatherData) {
        ArrayList<Alert> alerts = weatherData.getAlerts();
        if (alerts == null || alerts.isEmpty()) {
            return;
        }

        boolean hasOnlyAdvisories = WeatherFormatter.getInstance().hasNoWarnings(alerts);
        if (hasOnlyAdvisories) {
            return;
        }

        // Holds the end time of the alert last shown, or a time one day after showing when that
        // alert had no future end.
        long nextShowAlertTime = WeatherAlertNotifier.getLastSevereAlertTime(place);

        if (System.currentTimeMillis() <= nextShowAlertTime) {
            return;
        }

        Alert alertToShow = null;
        try {
            // Starts with the first alert. A later alert replaces the pick when it ends later and
            // the current pick's severity is not ADVISORY. For non-advisory alerts ending at 10,
            // 30 and 20, the pick is the one ending at 30.
            for (int i = 0; i < alerts.size(); i++) {
                Alert alert = alerts.get(i);
                long alertEnd = alert.getEndTime();
                if (alertToShow == null ||
                        (alertToShow.getEndTime() < alertEnd &&
                                alertToShow.getSeverity() != Alert.Severity.ADVISORY)) {
                    alertToShow = alerts.get(i);
                }
            }
        } catch (Exception e) {
            // On any error while choosing, nothing is stored and nothing is posted.
            return;
        }

        // Stored before the notification is built, so later runs do not repost the chosen alert
        // until its end time passes.
        WeatherAlertNotifier.setLastSevereAlertTime(place, alertToShow);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context, "IdAlertNotification");
        if (hasOnlyAdvisories) {
            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAlertAdvisory));
        } else {
            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorAlert));
        }
        mBuilder.setSmallIcon(R.drawable.ic_cloud_new_white);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle(context.getString(
                R.string.severe_alerts_for, place.getCityName()
        ).toUpperCase());
        // The alert id string serves as both the short text and the expanded text.
        String description = alertToShow.getAlertId();
        mBuilder.setContentText(description);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(context, AlertActivity.class);
        resultIntent.setAction("action.severe.alert");
        // The full alert list, not only the chosen alert, goes to AlertActivity as an extra,
        // together with the place.
        resultIntent.putExtra("extra_alerts", alerts);
        resultIntent.putExtra("extra_placeinfo", place);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder
                stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // The request code comes from the place id's hash, so places with different hashes get
        // separate PendingIntents rather than one shared one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(place.getPlaceId().hashCode(), WeatherApplication.FLAG_PENDING_INTENT);
        mBuilder.setContentIntent(resultPendingIntent);
        // Channels exist only from Android O onward; creating one with an id that already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "IdAlertNotification",
                    context.getString(R.string.severe_alerts),
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // One id serves both as the post id and as the delete intent's request code, which keeps
        // each notification's delete PendingIntent separate.
        int id = nextNotificationId();
        // Its dismissal goes to the dismiss receiver, which cancels it by id.
        Intent dismissIntent = new Intent(context, SevereAlertDismissReceiver.class).putExtra(AlertDismisser.EXTRA_NOTIFICATION_ID, id);
        mBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, id, dismissIntent, WeatherApplication.FLAG_PENDING_INTENT));
        notificationManager.notify(id, mBuilder.build());
    }

    /**
     * Runs two checks. The first is an evening forecast check; if it posts, the run ends there.
     * The second is an hourly scan for precipitation that starts within the first two readings.
     */
    public static void checkRainAlert(Context context, Location2 place, WeatherData weatherData) {
        try {
            // If any of these data blocks is missing, the method ends without a notification.
            if (weatherData.getSection() == null ||
                    weatherData.getSection().getReadings() == null ||
                    weatherData.getSlot() == null || weatherData.getSlot().getDetail() == null ||
                    weatherData.getForecast() == null) {
                return;
            }
            WeatherProvider provider = weatherData.getProvider();
            String timeZone = place.resolveTimeZone();
            // The calendar holds now in the place's own zone, so the hour test below uses local
            // time there.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
            // At 21:00 local time, warn about precipitation expected the next day
            if (calendar.get(Calendar.HOUR_OF_DAY) == 21 &&
                    weatherData.getForecast().getReadings().size() > 1 &&
                    (calendar.getTimeInMillis() >
                            WeatherAlertNotifier.getDailyAlarmExpiry(place))) {
                // The condition above guarantees the forecast list has an index 1.
                Reading reading = (Reading) weatherData.getForecast().getReadings().get(1);
                if (WeatherFormatter.getInstance().isPrecipitation(reading)) {
                    int rainChance = reading.getRainfallRounded();
                    // A chance at or above the user's threshold passes, and a chance of 0 passes
                    // too. With threshold 50, chances 60 and 0 alert while 30 does not.
                    if (rainChance >= AppSettings.getInstance().getChanceOfRainThreshold() ||
                            rainChance == 0) {
                        WeatherAlertNotifier.showForecastRainNotification(
                                context, weatherData.getProvider(), place, reading
                        );
                        // The expiry is set two hours (7,200,000 ms) after now. That outlasts the
                        // rest of the 21:00 hour, so later runs that hour skip this check, while
                        // tomorrow's 21:00 is past it.
                        WeatherAlertNotifier.setDailyAlarmExpiry(
                                place,
                                calendar.getTimeInMillis() + 2 * 3600 * 1000
                        );
                        // Returning here skips the hourly scan for this run.
                        return;
                    }
                }
            }
            // If the evening check did not post, the hourly scan runs against its own expiry, kept
            // per city and provider.
            ArrayList<Reading> readings = weatherData.getSection().getReadings();
            boolean showNotification = false;
            Reading readingAlert = null;
            long expiredTime = getRainAlarmExpiry(place, provider);
            for (int i = 0; i < readings.size(); i++) {
                Reading reading = readings.get(i);
                if (i < 2 && !showNotification) {
                    if (WeatherFormatter.getInstance().isPrecipitation(reading)) {
                        int rainChance = reading.getRainfallRounded();

                        if (rainChance >= AppSettings.getInstance().getChanceOfRainThreshold() ||
                                rainChance == 0) {
                            readingAlert = reading;
                            showNotification = true;
                        }
                    }
                } else {
                    // The episode ends at the first reading without precipitation or at the last
                    // reading. Here it is the start reading's time that is compared with the
                    // stored expiry. With a stored expiry of 18:00, a start at 16:00 posts
                    // nothing, while a start at 19:00 posts.
                    if (showNotification &&
                            (!WeatherFormatter.getInstance().isPrecipitation(reading) ||
                                    i == readings.size() - 1)) {
                        if (readingAlert.getTimestamp() > expiredTime) {
                            WeatherAlertNotifier.showRainNotification(
                                    context, provider, place, readingAlert
                            );
                        }
                        // The end reading's time becomes the expiry, so later runs stay quiet
                        // while their start reading is at or before it.
                        WeatherAlertNotifier.setRainAlarmExpiry(
                                place, reading.getTimestamp(), provider
                        );
                        break;
                    } else if (!showNotification) {
                        // No precipitation started in the first two readings, so the expiry is
                        // cleared and the next episode can alert immediately.
                        WeatherAlertNotifier.setRainAlarmExpiry(place, 0, provider);
                        break;
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The key combines city name and source, so places with the same city name share the entry;
     * the result is 0 when nothing was stored.
     */
    public static long getAqiAlertExpiry(Location2 place, AirApiSource source) {
        return PreferenceStore.getInstance()
                .getLong("prefAQIAlertExpiredTime" + place.getCityName() + "_" +
                        source.toString(), 0L);
    }

    /**
     * incrementAndGet is atomic, so callers on different threads still get distinct ids.
     */
    public static int nextNotificationId() {
        return notificationId.incrementAndGet();
    }

    public static void setAqiAlertExpiry(Location2 place, long expiredTime, AirApiSource source) {
        PreferenceStore.getInstance()
                .putLong("prefAQIAlertExpiredTime" + place.getCityName() + "_" +
                        source.toString(), expiredTime);
    }

    /**
     * Uses the same scheme as the AQI expiry, keyed by city name and weather provider; the default
     * is 0.
     */
    public static long getRainAlarmExpiry(Location2 place, WeatherProvider provider) {
        return PreferenceStore.getInstance()
                .getLong("prefAlarmExpiredTime_" + place.getCityName() + "_" + provider.toString(),
                        0);
    }

    public static void setRainAlarmExpiry(Location2 place, long expiredTime,
            WeatherProvider provider) {
        PreferenceStore.getInstance()
                .putLong("prefAlarmExpiredTime_" + place.getCityName() + "_" + provider.toString(),
                        expiredTime);
    }

    /**
     * Keyed by city name only, so the value is shared across providers.
     */
    public static long getDailyAlarmExpiry(Location2 place) {
        return PreferenceStore.getInstance()
                .getLong("prefAlarmExpiredTimeForDaily" + place.getCityName(), 0);
    }

    public static void setDailyAlarmExpiry(Location2 place, long expiredTime) {
        PreferenceStore.getInstance()
                .putLong("prefAlarmExpiredTimeForDaily" + place.getCityName(), expiredTime);
    }

    /**
     * Returns 0 when nothing was stored, which lets the first severe alert for a city through.
     */
    public static long getLastSevereAlertTime(Location2 place) {
        return PreferenceStore.getInstance().getLong("prefLastTimeShowSevereAlert" + place
                .getCityName(), 0);
    }

    /**
     * Levels 1 to 3 pick a threshold for each scale. An unknown level gives 100 on the European
     * scale and 300 on the US one.
     */
    private static int getAqiThreshold(AirQualityResult result) {
        // The level comes from user settings. On the US scale, level 2 gives 150, so an hourly
        // reading of exactly 150 counts as crossed.
        int alertLevel = AppSettings.getInstance().getAqiAlert();
        int threshold = 100;
        if (!result.isUsStandard()) {
            if (alertLevel == 1) {
                threshold = 40;
            } else if (alertLevel == 2) {
                threshold = 60;
            } else if (alertLevel == 3) {
                threshold = 80;
            }
        } else {
            if (alertLevel == 1) {
                threshold = 100;
            } else if (alertLevel == 2) {
                threshold = 150;
            } else if (alertLevel == 3) {
                threshold = 200;
            } else {
                threshold = 300;
            }
        }
        return threshold;
    }

    /**
     * An alert still in force stores its end time, which silences severe alerts for this city
     * until then. A missing or ended alert stores now plus one day instead.
     */
    public static void setLastSevereAlertTime(Location2 place, Alert alert) {
        if (alert != null && alert.getEndTime() > System.currentTimeMillis()) {
            PreferenceStore.getInstance().putLong("prefLastTimeShowSevereAlert" +
                    place.getCityName(), alert.getEndTime());
        } else {
            PreferenceStore.getInstance().putLong(
                    "prefLastTimeShowSevereAlert" + place.getCityName(),
                    System.currentTimeMillis() + 24 * 3600 * 1000
            );
        }
    }

    private static void showAqiNotification(Context context, Location2 place,
            AirQualityResult result, AirQualityReading reading) {
        // A missing or NaN value yields no notification, because the color, label and title all
        // derive from it.
        if (reading == null || Double.isNaN(reading.getPrimary())) {
            return;
        }

        // Both the color and the label depend on the scale (US or not) and on the value.
        int aqiColor = AirQualityView.getAqiColorRes(result.isUsStandard(), reading.getPrimary());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context, "IdAQINotification");
        mBuilder.setColor(ContextCompat.getColor(context, aqiColor));
        mBuilder.setSmallIcon(R.drawable.ic_cloud_new_white);
        mBuilder.setWhen(System.currentTimeMillis());
        String title;
        // Without hourly data the reading is the current one, so the title gives only the rounded
        // value. Otherwise it also gives the reading's local time. For example, 152.6 shows as
        // 153.
        if (result.getHourlyReadings() == null || result.getHourlyReadings().isEmpty()) {
            title = context.getString(R.string.aqi_alert_1, String.valueOf(Math.round(
                    reading.getPrimary())));
        } else {
            String timeString = TimeFormat.formatHourMinuteAmPm(
                    reading.getTimestamp(), place.resolveTimeZone(),
                    LocaleManager.getInstance().getLocale()
            );
            title = context.getString(
                    R.string.aqi_alert_2,
                    String.valueOf(Math.round(reading.getPrimary())),
                    timeString
            );
        }
        mBuilder.setContentTitle(title);
        String description = context.getString(
                AirQualityView.getAqiLabelRes(result.isUsStandard(), reading.getPrimary()
                )
        );
        mBuilder.setContentText(description);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction("action.rain.alert");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder
                stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // This request code and action are shared with the forecast rain notification, so tapping
        // either one resolves to the same PendingIntent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(123321, WeatherApplication.FLAG_PENDING_INTENT);
        mBuilder.setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("IdAQINotification",
                    context.getString(R.string.air_quality),
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(nextNotificationId(), mBuilder.build());
    }

    /**
     * Builds an hourly rain or snow alert that shows the start reading's local time and its
     * chance. Readings that are neither rain nor snow produce no notification.
     */
    public static void showRainNotification(Context context, WeatherProvider provider,
            Location2 place, Reading reading) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context, "IdRainNotification");

        int rainChance = reading.getRainfallRounded();
        int iconResId = WeatherIconTables.getCurrentIcon(
                reading.getIconCode(), ThemeMode.DARK);

        IconCompat smallIcon = null;
        // Only when isModernDevice is true is an animated icon turned into a bitmap; otherwise the
        // resource id is used directly.
        if (DeviceUtils.isModernDevice()) {
            try {
                // Animated icons can't be used as small icons; use their first frame
                Drawable drawable = ContextCompat.getDrawable(context, iconResId);
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animatedDrawable = (AnimationDrawable) drawable;
                    Drawable frame0 = animatedDrawable.getFrame(0);
                    // The first frame is drawn into a square bitmap 24 dp on each side.
                    int size = (int) DeviceUtils.dpToPx(context, 24);
                    Bitmap bitmap = BitmapUtils.drawToBitmap(
                            frame0,
                            size,
                            size
                    );
                    // smallIcon is set only when drawing succeeded. Every other path puts the
                    // resource id on the builder instead, so exactly one of the two supplies the
                    // icon.
                    if (bitmap != null) {
                        smallIcon = IconCompat.createWithBitmap(bitmap);
                    } else {
                        mBuilder.setSmallIcon(iconResId);
                    }
                } else {
                    mBuilder.setSmallIcon(iconResId);
                }
            } catch (Exception e) {
                mBuilder.setSmallIcon(iconResId);
            }
        } else {
            mBuilder.setSmallIcon(iconResId);
        }

        mBuilder.setWhen(System.currentTimeMillis());

        String estimatedTimeString = TimeFormat.formatHourMinuteAmPm(
                reading.getTimestamp(), place.resolveTimeZone(),
                LocaleManager.getInstance().getLocale()
        );
        String chanceString = Math.round(rainChance) + "%";

        String description;
        String title;

        // Rain is tested before snow; any other precipitation type returns here and nothing is
        // posted.
        if (WeatherFormatter.getInstance().isRain(reading)) {
            title = context.getString(R.string.rain_alert_for, place.getCityName());
            description = context.getString(R.string.possible_at,
                    WeatherMath.capitalize(context.getString(R.string.rain)),
                    estimatedTimeString, chanceString);
        } else if (WeatherFormatter.getInstance().isSnow(reading)) {
            title = context.getString(R.string.snow_alert_for, place.getCityName());
            description = context.getString(R.string.snow_possible_at,
                    WeatherMath.capitalize(context.getString(R.string.snow)),
                    estimatedTimeString, chanceString);
        } else {
            return;
        }

        // Without a known chance, drop the part after the first comma
        if (rainChance == 0 && !TextUtils.isEmpty(description)) {
            int index = description.indexOf(",");
            description = description.substring(0, index);
        }

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(description);
        // The accent color is set only when isModernDevice is true.
        if (DeviceUtils.isModernDevice()) {
            mBuilder.setColor(ContextCompat.getColor(
                    context, R.color.notificationRainAccent ));
        }
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setAutoCancel(true);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction("action.rain.alert");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder
                stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 101 is not used by the AQI or forecast notifications, so tapping this one
        // gets its own PendingIntent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(101, WeatherApplication.FLAG_PENDING_INTENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // The channel is created with LOW importance. On Android O and later, the channel's
        // importance, not the builder's priority, decides how the notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("IdRainNotification",
                    context.getString(R.string.rain_alert),
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // buildNotification applies the bitmap small icon when one was made.
        notificationManager.notify(nextNotificationId(), buildNotification(context, mBuilder, smallIcon));
    }

    /**
     * The evening variant: its text says precipitation is forecast and gives no time. It adds the
     * chance only when the chance is above zero.
     */
    public static void showForecastRainNotification(Context context, WeatherProvider provider,
            Location2 place, Reading reading) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context, "IdRainNotification");

        int iconResId = WeatherIconTables.getCurrentIcon(
                reading.getIconCode(), ThemeMode.DARK);

        IconCompat smallIcon = null;
        if (DeviceUtils.isModernDevice()) {
            try {
                // Animated icons can't be used as small icons; use their first frame
                Drawable drawable = ContextCompat.getDrawable(context, iconResId);
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animatedDrawable = (AnimationDrawable) drawable;
                    Drawable frame0 = animatedDrawable.getFrame(0);
                    int size = (int) DeviceUtils.dpToPx(context, 24);
                    Bitmap bitmap = BitmapUtils.drawToBitmap(
                            frame0,
                            size,
                            size
                    );
                    if (bitmap != null) {
                        smallIcon = IconCompat.createWithBitmap(bitmap);
                    } else {
                        mBuilder.setSmallIcon(iconResId);
                    }
                } else {
                    mBuilder.setSmallIcon(iconResId);
                }
            } catch (Exception e) {
                mBuilder.setSmallIcon(iconResId);
            }
        } else {
            mBuilder.setSmallIcon(iconResId);
        }

        mBuilder.setWhen(System.currentTimeMillis());

        String title;
        String description;

        if (WeatherFormatter.getInstance().isRain(reading)) {
            title = context.getString(R.string.rain_alert_for, place.getCityName());
            description =
                    context.getString(R.string.forecast_rain,
                            WeatherMath.capitalize(context.getString(R.string.rain))
                    );
        } else if (WeatherFormatter.getInstance().isSnow(reading)) {
            title = context.getString(R.string.snow_alert_for, place.getCityName());
            description =
                    context.getString(R.string.forecast_rain,
                            WeatherMath.capitalize(context.getString(R.string.snow))
                    );
        } else {
            return;
        }

        // A chance above 0 appends the capitalized chance_of_precipitation string and the percent,
        // e.g. 40 adds " 40%" after it. A chance of 0 adds nothing.
        if (reading.getRainfallRounded() > 0) {
            description += ". " + WeatherMath.capitalize(
                    context.getString(R.string.chance_of_precipitation)) +
                    " " + reading.getRainfallRounded() + "%";
        }

        mBuilder.setContentTitle(title);
        mBuilder.setContentText(description);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        mBuilder.setAutoCancel(true);

        if (DeviceUtils.isModernDevice()) {
            mBuilder.setColor(ContextCompat.getColor(
                    context, R.color.notificationRainAccent));
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setAction("action.rain.alert");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder
                stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(123321, WeatherApplication.FLAG_PENDING_INTENT);
        mBuilder.setContentIntent(resultPendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("IdRainNotification",
                    context.getString(R.string.rain_alert),
                    NotificationManager.IMPORTANCE_LOW
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(nextNotificationId(), buildNotification(context, mBuilder, smallIcon));
    }

    /**
     * Builds the notification. NotificationCompat 1.3.0 takes only resource small icons, so a
     * bitmap icon is set afterwards through the platform builder (API 24 and up).
     */
    public static Notification buildNotification(Context context, NotificationCompat.Builder builder,
            IconCompat smallIcon) {
        // The compat build runs first. A platform builder is then recovered from its result, so
        // only the small icon is swapped.
        Notification notification = builder.build();
        // Below API 24, or when no bitmap icon was made, the compat notification is returned as
        // built.
        if (smallIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = Notification.Builder.recoverBuilder(context, notification)
                    .setSmallIcon(smallIcon.toIcon()).build();
        }
        return notification;
    }
}
