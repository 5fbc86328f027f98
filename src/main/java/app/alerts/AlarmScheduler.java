/*
 * Schedules the app's background jobs: a daily notification alarm through AlarmManager and two
 * periodic WorkManager jobs, a location refresh and a weather update, each needing a network
 * connection. Each schedule method first calls its matching cancel method, so calling it again
 * replaces the job instead of adding a second one. The alarm and its cancellation build the same
 * broadcast PendingIntent (same receiver, request code 0, same flags), which is how cancel finds
 * the alarm that was set. Each WorkManager schedule and cancel pair is tied together by a unique
 * work name.
 */
package app.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.reciver.DailyNotificationReceiver;
import mobi.meldalio.weather.worker.LocationWorkerManager;
import mobi.meldalio.weather.worker.PeriodicWorkerManager;

public class AlarmScheduler {
    /**
     * Process-wide instance created lazily by getInstance; it holds the application context, so
     * the static field keeps no Activity alive.
     */
    private static AlarmScheduler instance;
    private Context context;
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context.getApplicationContext());
        }
        return instance;
    }

    public void scheduleDailyNotification() {
        cancelDailyNotification();
        long dailyTime = AppSettings.getInstance().getDailyTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dailyTime);
        // Only the hour and minute of the stored daily time are used; they are copied onto a
        // calendar for today, which keeps today's seconds and milliseconds. For example, a stored
        // 07:30 checked at 09:00 has already passed, so one day (86400000 ms) is added and the
        // alarm is set for 07:30 tomorrow.
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        calendar2.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        long timeInMillis = calendar2.getTimeInMillis();
        if (System.currentTimeMillis() >= timeInMillis) {
            timeInMillis += 86400000L;
        }
        Intent intent = new Intent(context, DailyNotificationReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, WeatherApplication.FLAG_PENDING_INTENT);
        // On API 31 and later, exact alarms need a permission the user can revoke, so without it
        // an inexact while-idle alarm is set instead. API 23 to 30 get an exact while-idle alarm,
        // and older versions use setExact, which predates Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
                } else {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
    }

    public void scheduleLocationUpdate() {
        cancelLocationUpdate();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        // 1200000 ms is 20 minutes between location runs.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                LocationWorkerManager.class,
                1200000L,
                TimeUnit.MILLISECONDS
        ).setConstraints(constraints).build();
        // REPLACE keeps one job under this name and replaces its request. The name must match
        // cancelLocationUpdate.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("worker_location_update", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public void schedulePeriodicUpdate() {
        cancelPeriodicUpdate();
        // The interval comes from settings in milliseconds; WorkManager raises any periodic
        // interval below its 15-minute minimum to that minimum.
        long interval = AppSettings.getInstance().getUpdateIntervalMillis();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                PeriodicWorkerManager.class,
                interval,
                TimeUnit.MILLISECONDS
        ).setConstraints(constraints).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("TodayWeather", ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public void cancelDailyNotification() {
        // The Intent and PendingIntent must be built exactly as in scheduleDailyNotification; a
        // different component, action or request code would match no alarm and cancel nothing.
        Intent intent = new Intent(context, DailyNotificationReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, WeatherApplication.FLAG_PENDING_INTENT);
        alarmManager.cancel(pendingIntent);
    }

    public void cancelLocationUpdate() {
        WorkManager.getInstance(context).cancelUniqueWork("worker_location_update");
    }

    public void cancelPeriodicUpdate() {
        WorkManager.getInstance(context).cancelUniqueWork("TodayWeather");
    }
}
