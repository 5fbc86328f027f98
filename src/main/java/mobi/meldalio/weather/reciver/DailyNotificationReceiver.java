/*
 * One onReceive handles two broadcasts, told apart by extra_weather_info. The alarm's broadcast
 * sets the next alarm and then, if the setting is on and the ongoing place is found, queues a
 * DailyNotificationLocationWorker with the place id and a new request id. A broadcast that carries
 * weather and a place posts the notification, again only while the setting is on.
 */
package mobi.meldalio.weather.reciver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.alerts.WeatherFormatter;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.worker.DailyNotificationLocationWorker;
import mobi.meldalio.weather.worker.WorkerChecks;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The daily weather notification. AlarmScheduler's alarm lands here: the next day's alarm is set
 * and the weather of the notifications' place is asked for (the current place is located first).
 * The weather worker's answer comes back here too, as extra_weather_info, and is posted.
 */
public class DailyNotificationReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "IdDailyNotification";
    /**
     * Also used as the PendingIntent's request code.
     */
    private static final int NOTIFICATION_ID = 102;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("extra_weather_info")) {
            WeatherData weatherData = intent.getParcelableExtra("extra_weather_info");
            Location2 place = intent.getParcelableExtra("extra_place_info");
            // The setting is checked again here because it may have been turned off between the
            // alarm and the worker's answer.
            if (weatherData != null && place != null && AppSettings.getInstance().isDailyNotification()) {
                showNotification(context, place, weatherData);
            }
            return;
        }

        // The alarm fires once, so tomorrow's is set first.
        AlarmScheduler.getInstance(context).scheduleDailyNotification();
        // The next alarm is set before this check, so the alarm keeps firing every day even while
        // the notification is off.
        if (!AppSettings.getInstance().isDailyNotification()) {
            return;
        }
        Location2 place = PlaceManager.getInstance().findPlace(WidgetNotificationReceiver.getOnGoingLocation());
        // An ongoing place id with no matching saved place ends this run with no work queued.
        if (place == null) {
            return;
        }
        String className = DailyNotificationReceiver.class.getName();
        Data data = new Data.Builder()
                .putString("data_place_id", place.getPlaceId())
                .putString("widget_request_id", WorkerChecks.newRequestId(className))
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DailyNotificationLocationWorker.class)
                .setInputData(data)
                .build();
        // The unique name with REPLACE means that an alarm arriving while an earlier request is
        // still queued or running replaces that request.
        WorkManager.getInstance(context).enqueueUniqueWork(className + "_location", ExistingWorkPolicy.REPLACE, request);
    }

    private void showNotification(Context context, Location2 place, WeatherData weatherData) {
        // current comes from the slot's detail and today from the forecast reading for the place's
        // time zone. If either is missing, nothing is posted.
        Reading current = weatherData.getSlot() != null ? weatherData.getSlot().getDetail() : null;
        Reading today = weatherData.getForecast() != null
                ? weatherData.getForecast().findReading(place.resolveTimeZone()) : null;
        if (current == null || today == null) {
            return;
        }
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        // The title is the city name, a space, then the current temperature with its unit.
        String title = place.getCityName() + " " + formatter.getTemperatureWithUnit(current.getTemperature());
        String text = formatter.getDayTitle(context, place, today, null, weatherData.getProvider());

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_placeId", place.getPlaceId());
        // Opening the notification starts MainActivity in a fresh task, with extra_placeId naming
        // the place.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntent(intent)
                .getPendingIntent(NOTIFICATION_ID, WeatherApplication.FLAG_PENDING_INTENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_cloud_new_white)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel whose id already exists
        // keeps that channel rather than adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // One id, so each day's notification replaces the day before.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
