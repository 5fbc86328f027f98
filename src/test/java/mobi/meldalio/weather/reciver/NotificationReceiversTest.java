/*
 * Checks the two notification paths from setting to screen: the ongoing bar notification, id 101,
 * and the daily one, id 102. Both get their weather through WorkManager work. setUp starts the
 * servers and WorkManager, saves Berlin and then Paris, and names Paris in the preferences as the
 * notifications' place. Each test then drives one path and polls with TestSupport.waitFor, because
 * the notification shows up only after that work finishes. tearDown resets the singletons, since
 * both tests change AppSettings, which would otherwise carry over to the next test in the same
 * JVM.
 */
package mobi.meldalio.weather.reciver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;
import app.alerts.WeatherFormatter;
import app.alerts.WidgetUpdater;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import weather.model.Location2;

/** The ongoing weather notification and the daily one, fed by the weather work. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {

    private Application app;
    private NotificationManager notifications;
    /**
     * The saved Paris place; the tests pass it to TestSupport.forecastOf to rebuild the exact
     * texts the receivers show.
     */
    private Location2 paris;

    @Before
    public void setUp() {
        // Started before any place is saved, so everything later in setUp and in the tests runs
        // with both already up.
        TestSupport.startServers();
        TestSupport.startWorkManager();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Paris is the second page, so that a tap opening the first would be seen.
        TestSupport.savePlace(TestSupport.place("Berlin", 52.52, 13.405, "Europe/Berlin"));
        // The preference value "paris" has to match this place's id; the unique work name checked
        // later, the receiver's class name plus "_paris", comes from it.
        paris = TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
        // The notifications' place, as chosen in the notification settings.
        PreferenceStore.getInstance().putString("prefOnGoingNotificationLocation", "paris");
    }

    @After
    public void tearDown() {
        // Runs after every test, because singletons reached through getInstance keep their state
        // for the whole JVM.
        TestSupport.resetSingletons();
    }

    @Test
    public void ongoingNotificationFollowsItsSwitchAndOpensItsPlace() throws Exception {
        // With the switch off, even a broadcast that carries both the weather and the place must
        // post nothing.
        AppSettings.getInstance().setBarNotification(false);
        app.sendBroadcast(new Intent(app, WidgetNotificationReceiver.class)
                .putExtra("extra_weather_info", TestSupport.forecastOf(paris)).putExtra("extra_place_info", paris));
        // The condition is never true, so this sleeps the full second and gives the receiver time
        // to act before the absence is asserted.
        TestSupport.waitFor(() -> false, 1000);
        assertNull(shadowOf(notifications).getNotification(101));

        // Switched on, a refresh asks the weather work for the place and posts what it brings.
        AppSettings.getInstance().setBarNotification(true);
        // The refresh path. With the switch on, it enqueues the unique work whose result is
        // checked below.
        WidgetUpdater.updateAll(app);
        // The 30 second limit covers the work fetching the weather before anything is posted.
        assertTrue(TestSupport.waitFor(() -> shadowOf(notifications).getNotification(101) != null, 30000));
        Notification posted = shadowOf(notifications).getNotification(101);
        assertEquals("IdBarNotificationNEW", posted.getChannelId());
        // FLAG_ONGOING_EVENT makes it an ongoing notification, which the user cannot swipe away.
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(WidgetNotificationReceiver.class.getName() + "_paris").get();
        // A state of SUCCEEDED shows that the posted notification came from the finished work.
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        // contentView is a RemoteViews; apply inflates it into a real View so the title text can
        // be read.
        View shown = posted.contentView.apply(app, null);
        String temperature = WeatherFormatter.getInstance().getTemperatureValueText(TestSupport.forecastOf(paris).getSlot().getDetail().getTemperature());
        assertEquals(temperature + " - Paris", ((TextView) shown.findViewById(R.id.ivTitle)).getText().toString());
        // The saved intent of the content PendingIntent must open the Paris page, not the first
        // page, Berlin.
        assertEquals("paris", TestSupport.pageOpenedBy(shadowOf(posted.contentIntent).getSavedIntent()));
    }

    @Test
    public void dailyAlarmSetsTheNextOneAndPostsTheDaysWeather() throws Exception {
        // The daily time is set an hour before now, a time of day that has already passed.
        AppSettings.getInstance().setDailyTime(System.currentTimeMillis() - 3600_000L);
        AlarmScheduler.getInstance(app).scheduleDailyNotification();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Read before firing, so the alarm the receiver sets afterwards can be compared with it.
        long slot = dailyAlarm().getTriggerAtMs();
        // fireAlarm sends the alarm's PendingIntent, which is how the daily receiver gets started.
        alarms.fireAlarm(dailyAlarm());

        // The alarm fires once: the receiver sets the next one, at the same time of day, and asks
        // for the place's weather.
        assertTrue(TestSupport.waitFor(() -> dailyAlarm() != null, 5000));
        // The new trigger must lie within 1000 ms of the fired slot, which is the same time of day
        // worked out again from a clock that has barely moved.
        assertEquals((double) slot, dailyAlarm().getTriggerAtMs(), 1000);
        // A non-empty list means the receiver enqueued its unique work, named with the suffix
        // "_location".
        assertFalse(WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(DailyNotificationReceiver.class.getName() + "_location").get().isEmpty());
        assertTrue(TestSupport.waitFor(() -> shadowOf(notifications).getNotification(102) != null, 30000));
        // The daily title uses the form with the unit: "Paris " followed by the temperature with
        // its unit.
        String temperature = WeatherFormatter.getInstance().getTemperatureWithUnit(TestSupport.forecastOf(paris).getSlot().getDetail().getTemperature());
        assertEquals("Paris " + temperature,
                shadowOf(notifications).getNotification(102).extras.getString(Notification.EXTRA_TITLE));
    }

    /** The first of the daily notification's alarms, or null. */
    private static ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        // Returning null instead of throwing when the list is empty lets waitFor poll until the
        // receiver has set the next alarm.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = TestSupport.dailyAlarms();
        return alarms.isEmpty() ? null : alarms.get(0);
    }
}
