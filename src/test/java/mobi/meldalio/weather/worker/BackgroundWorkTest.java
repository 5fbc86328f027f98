package mobi.meldalio.weather.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.airapi.AirApiSource;
import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import app.alerts.AlarmScheduler;
import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.alerts.WeatherAlertNotifier;
import app.alerts.WeatherFormatter;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider4x2Radar;
import unnamed.RadarImageCache;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * The scheduled background work: the periodic refresh and its alerts, locating, the daily alarm,
 * the radar widget's image (WorkManager fetches it and keeps it).
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * The Robolectric application, taken afresh in each setUp; titles, info and workSpec reach the
     * system services and WorkManager through it.
     */
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startServers();
        // Besides starting WorkManager, this marks the network validated; the refresh and location
        // work both require a connection and would otherwise stay queued.
        TestSupport.startWorkManager();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Waits for AsyncTask work first, then drops singletons and WorkManager statics, so no
        // later test sees this one's places, settings, notifications or queued work.
        TestSupport.resetSingletons();
    }

    @Test
    public void periodicWorkRaisesSevereAndRainAlerts() {
        // The rain or snow title the test waits for depends on this preference being on.
        PreferenceStore.getInstance().putBoolean("prefRainAlert", true);
        // The stand-in's weather follows place and time: take the first places that are, right
        // now, under a warning and about to get rain or snow, as the app's forecast tells them.
        Location2 warned = null;
        Location2 wet = null;
        for (int i = 0; warned == null || wet == null; i++) {
            // Gives up after 36 candidates instead of looping forever; one place may satisfy both
            // roles.
            assertTrue("no place under a warning and one under rain", i < 36);
            // The candidate grid: i % 4 picks latitude -45, -15, 15 or 45, and i / 4 steps
            // longitude 40 degrees east from -170, plus 7 degrees per latitude row. For example, i
            // = 5 gives latitude -15 and longitude -170 + 40 + 7 = -123.
            Location2 place = TestSupport.place("Place " + i, -45 + 30 * (i % 4), -170 + 40 * (i / 4) + 7 * (i % 4), "UTC");
            WeatherData data = TestSupport.forecastOf(place);
            // A place counts as warned when it has alerts and hasNoWarnings does not rule them
            // out.
            if (warned == null && data.getAlerts() != null && !data.getAlerts().isEmpty()
                    && !WeatherFormatter.getInstance().hasNoWarnings(data.getAlerts())) {
                warned = place;
            }
            // Only the first hourly reading is judged: it must be precipitation, and its rounded
            // rainfall must reach the app's chance-of-rain threshold.
            if (wet == null && WeatherFormatter.getInstance().isPrecipitation(data.getSection().getReadings().get(0))
                    && data.getSection().getReadings().get(0).getRainfallRounded() >= AppSettings.getInstance().getChanceOfRainThreshold()) {
                wet = place;
            }
        }
        TestSupport.savePlace(warned);
        // The same object may fill both roles, so it is saved only once.
        if (wet != warned) {
            TestSupport.savePlace(wet);
        }

        // Queues the real periodic work for the saved places; its effect is observed only through
        // notification titles.
        AlarmScheduler.getInstance(app).schedulePeriodicUpdate();
        // The severe title is expected in upper case; the rain title has two wordings because the
        // first reading may be rain or snow.
        String severeTitle = ("Severe alerts for " + warned.getCityName()).toUpperCase();
        List<String> rainTitles = List.of("Rain alert for " + wet.getCityName(), "Snow alert for " + wet.getCityName());
        // titles() is read again on every poll, so notifications posted late still count.
        assertTrue(TestSupport.waitFor(() -> titles().contains(severeTitle)
                && (titles().contains(rainTitles.get(0)) || titles().contains(rainTitles.get(1))), 30000));
    }

    @Test
    public void airQualityAlertReadsTheIndexOnItsOwnScale() {
        Location2 paris = TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris");
        PreferenceStore.getInstance().putString("prefAQIAlert", "1");
        // 60 is moderate air on the US scale, and poor air on the European one.
        AirQualityReading current = new AirQualityReading();
        current.setPrimary(60);
        AirQualityResult result = new AirQualityResult();
        result.setCurrent(current);
        // One reading of 60 is judged twice, under each scale; only the European flag changes
        // between the calls.
        result.setStatus(AirApiSource.OPEN_METEO);
        result.setEuropean(false);
        WeatherAlertNotifier.checkAqiAlert(app, paris, result);
        // On the US scale nothing may be posted.
        assertEquals(List.of(), titles());
        result.setEuropean(true);
        WeatherAlertNotifier.checkAqiAlert(app, paris, result);
        // On the European scale exactly one notification must be posted.
        assertEquals(1, titles().size());
    }

    @Test
    public void periodicWorkLeavesTheCurrentPlaceAloneUntilItIsLocated() throws Exception {
        // Before it is located, the current place sits at 0,0, which the worker must skip.
        Location2 current = PlaceManager.getInstance().getCurrentPlace();
        assertEquals(0, current.getLatitude(), 0);
        // runWorker creates the worker by class name, outside WorkManager's queue, and waits for
        // its result.
        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(PeriodicWorkerManager.class));
        // Neither a forecast asked for 0,0 nor an alert for a place with no name.
        assertTrue(ForecastDispatcher.getInstance().hasForecast(current));
        assertEquals(List.of(), titles());
    }

    @Test
    public void locationWorkMovesTheCurrentPlaceToTheDevicePosition() {
        // Grants foreground and background location, declares the feature and enables GPS, so the
        // work can read a position without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The location work needs a connection, which setUp's validated network provides.
        AlarmScheduler.getInstance(app).scheduleLocationUpdate();
        // The device reports its position, as a GPS does, until the work has taken it.
        assertTrue(TestSupport.waitFor(() -> {
            // A single fix could arrive before the worker listens, so each poll sends a new one,
            // stamped now on both clocks. The loop ends once the current place leaves latitude 0.
            Location position = new Location(LocationManager.GPS_PROVIDER);
            position.setLatitude(48.8566);
            position.setLongitude(2.3522);
            position.setAccuracy(10);
            position.setTime(System.currentTimeMillis());
            position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(position);
            return PlaceManager.getInstance().getCurrentPlace().getLatitude() != 0;
        }, 30000));
        Location2 current = PlaceManager.getInstance().getCurrentPlace();
        assertEquals(48.8566, current.getLatitude(), 1e-4);
        assertEquals(2.3522, current.getLongitude(), 1e-4);
        // The city name shows the work also resolved the position to a named place, not only
        // copied the coordinates.
        assertEquals("Paris", current.getCityName());
    }

    @Test
    public void dailyAlarmIsSetForTheNextTimeOfDayAndCancelled() {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(app);
        long now = System.currentTimeMillis();
        // One hour ahead: the alarm must fall later today. The extra minute allows for the time
        // being cut to a whole minute.
        AppSettings.getInstance().setDailyTime(now + 3600_000L);
        scheduler.scheduleDailyNotification();
        long today = TestSupport.dailyAlarms().get(0).getTriggerAtMs();
        // For example, with now at 10:20:30 the daily time is 11:20:30; an alarm at 11:20:00 lies
        // between now and 11:21:30.
        assertTrue(today > now && today < now + 3600_000L + 60_000L);
        // Comparing only the minute of day checks the clock time, whatever date the alarm carries.
        assertEquals(minuteOfDay(now + 3600_000L), minuteOfDay(today));

        // A time of day already past today is set for tomorrow, and replaces the earlier alarm.
        AppSettings.getInstance().setDailyTime(now - 3600_000L);
        // An hour back has already passed today, so the alarm moves to tomorrow, about 23 hours
        // ahead.
        scheduler.scheduleDailyNotification();
        // Still one alarm: scheduling again replaces the earlier alarm instead of adding a second.
        assertEquals(1, TestSupport.dailyAlarms().size());
        long tomorrow = TestSupport.dailyAlarms().get(0).getTriggerAtMs();
        assertEquals(minuteOfDay(now - 3600_000L), minuteOfDay(tomorrow));
        // The 22 to 24 hour window leaves an hour of margin around the expected 23 hours.
        assertTrue(tomorrow > now + 22 * 3600_000L && tomorrow < now + 24 * 3600_000L);

        scheduler.cancelDailyNotification();
        assertTrue(TestSupport.dailyAlarms().isEmpty());
    }

    @Test
    public void periodicWorkIsQueuedByNameWithANetworkAndCancelled() throws Exception {
        AlarmScheduler scheduler = AlarmScheduler.getInstance(app);
        // Both are queued as unique work: the refresh as TodayWeather, the location as
        // worker_location_update.
        scheduler.schedulePeriodicUpdate();
        scheduler.scheduleLocationUpdate();
        WorkSpec refresh = workSpec("TodayWeather");
        assertEquals(PeriodicWorkerManager.class.getName(), refresh.workerClassName);
        // The refresh interval follows the settings, while the location interval is expected at a
        // fixed 20 minutes.
        assertEquals(AppSettings.getInstance().getUpdateIntervalMillis(), refresh.intervalDuration);
        assertEquals(NetworkType.CONNECTED, refresh.constraints.getRequiredNetworkType());
        WorkSpec locate = workSpec("worker_location_update");
        assertEquals(LocationWorkerManager.class.getName(), locate.workerClassName);
        assertEquals(20 * 60_000L, locate.intervalDuration);
        assertEquals(NetworkType.CONNECTED, locate.constraints.getRequiredNetworkType());

        scheduler.cancelPeriodicUpdate();
        scheduler.cancelLocationUpdate();
        for (String name : new String[]{"TodayWeather", "worker_location_update"}) {
            // Cancelling keeps each unique-work record, now in the CANCELLED state, so get(0)
            // still exists.
            assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getState());
        }
    }

    @Test
    public void radarWidgetUpdateFetchesItsImageInTheBackground() throws Exception {
        // TestSupport.place lower-cases the name, so the saved place's id is "paris", the id given
        // to the widget below.
        Location2 paris = TestSupport.savePlace(TestSupport.place("Paris", 48.8566, 2.3522, "Europe/Paris"));
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        // Robolectric binds a widget only when allowed; id 9 is bound to the radar provider so
        // AppWidgetManager knows it.
        AppWidgetManager.getInstance(app).bindAppWidgetIdIfAllowed(9, new ComponentName(app, WeatherWidgetProvider4x2Radar.class));
        // Stores a default configuration for widget 9 before the update reads it.
        new WidgetConfig().save(9);
        WeatherWidgetProvider.setWidgetPlaceId(9, "paris");

        // Calls onReceive directly with the update broadcast the system would send for widget 9.
        new WeatherWidgetProvider4x2Radar().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{9}));

        // Unique work name: provider class, widget id and place id joined by underscores, ending
        // in "_9_paris".
        String name = WeatherWidgetProvider4x2Radar.class.getName() + "_9_paris";
        // info() is null until the work is queued, so both checks sit inside the poll.
        assertTrue(TestSupport.waitFor(() -> info(name) != null && info(name).getState() == WorkInfo.State.SUCCEEDED, 30000));
        // WorkManager tags each request with its worker's class name, which identifies the worker
        // that ran.
        assertTrue(info(name).getTags().contains(WidgetMapWorker.class.getName()));
        // The image must be cached under the place, the radar source from settings and widget 9.
        assertTrue(RadarImageCache.getInstance(app).getBitmap(paris, AppSettings.getInstance().getRadarSource(), 9) != null);
    }

    private WorkSpec workSpec(String uniqueName) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
        // Exactly one entry: a name queued twice or never queued fails here.
        assertEquals(1, infos.size());
        // Room refuses the main thread.
        return CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(infos.get(0).getId().toString())).get();
    }

    private WorkInfo info(String uniqueName) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork(uniqueName).get();
            // Null while nothing is queued under the name, so callers can keep polling.
            return infos.isEmpty() ? null : infos.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hour and minute in the JVM's default zone; 14:05, for example, gives 845.
     */
    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Titles of every notification the shadow has recorded; a missing title becomes the string
     * "null" through String.valueOf.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
