package mobi.meldalio.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.common.ForecastCallback;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.reciver.DailyNotificationReceiver;
import standin.StandInServer;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;

/** What the tests share: the stand-in servers, WorkManager, waiting for background work, fresh singletons. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in servers (once) and points the app's hosts at them. */
    public static String startServers() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts WorkManager as the manifest's androidx.startup entry does on a device. Robolectric
     * creates no content provider by itself, and WorkManager and androidx.startup keep the previous
     * test's instances in statics, which are cleared first. The device is online on a validated
     * network (Robolectric's default network is not validated), so work that needs a network runs.
     */
    public static void startWorkManager() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        initWorkManager();
    }

    /** Starts WorkManager alone: work that needs a network waits, as the device's is not validated. */
    public static void initWorkManager() {
        awaitWorkManagerStartUp();
        clearWorkManager();
        Robolectric.setupContentProvider(InitializationProvider.class, "mobi.meldalio.weather.androidx-startup");
        awaitWorkManagerStartUp();
    }

    /**
     * WorkManager's start-up check (ForceStopRunnable, first on its serial background executor)
     * puts running work back in the queue: that of an instance the app made, or of a new one, ends
     * before a test queues work.
     */
    private static void awaitWorkManagerStartUp() {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance();
        if (workManager != null) {
            CountDownLatch done = new CountDownLatch(1);
            workManager.getWorkTaskExecutor().executeOnBackgroundThread(done::countDown);
            assertTrue(waitFor(() -> done.getCount() == 0, 10000));
        }
    }

    /** Creates the worker by name, as WorkManager does, runs it and waits for its result. */
    public static ListenableWorker.Result runWorker(Class<? extends ListenableWorker> type) throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                    new WorkerParameters.RuntimeExtras(), 1, background, new WorkManagerTaskExecutor(background),
                    WorkerFactory.getDefaultWorkerFactory(), null, null);
            ListenableFuture<ListenableWorker.Result> result = WorkerFactory.getDefaultWorkerFactory()
                    .createWorkerWithDefaultFallback(RuntimeEnvironment.getApplication(), type.getName(), parameters)
                    .startWork();
            assertTrue(waitFor(result::isDone, 15000));
            return result.get();
        } finally {
            background.shutdown();
        }
    }

    /** The place whose page the main screen shows when a tap's intent opens it. */
    public static String pageOpenedBy(Intent tap) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        return PlaceManager.getInstance().getPlaces().get(main.getViewPager().getCurrentItem()).getPlaceId();
    }

    /**
     * Drops the WorkManager (and androidx.startup) instances that statics keep between tests; the
     * constraint trackers too, which would go on watching an earlier test's network.
     */
    public static void clearWorkManager() {
        try {
            for (String[] field : new String[][]{{"androidx.startup.AppInitializer", "sInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                    {"androidx.work.impl.constraints.trackers.Trackers", "sInstance"}}) {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The scheduled alarms whose intent goes to the daily notification's receiver, in the alarm manager's order. */
    public static List<ShadowAlarmManager.ScheduledAlarm> dailyAlarms() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && DailyNotificationReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** A place as the place search gives it (not saved). */
    public static Location2 place(String name, double latitude, double longitude, String timeZone) {
        Location2 place = new Location2();
        place.setPlaceId(name.toLowerCase());
        place.setCityName(name);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        place.setTimeZone(timeZone);
        return place;
    }

    /** Saves a place as the place search does when the user adds it. */
    public static Location2 savePlace(Location2 place) {
        PlaceDatabase.getInstance().savePlace(place);
        PlaceManager.getInstance().addPlace(place);
        return place;
    }

    /** The place's forecast as the app gets it (from its cache while fresh), or null on failure. */
    public static WeatherData forecastOf(Location2 place) {
        WeatherData[] data = new WeatherData[1];
        boolean[] done = new boolean[1];
        ForecastDispatcher.getInstance().fetchForecastDefault(false, place, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData weatherData) {
                data[0] = weatherData;
                done[0] = true;
            }
        });
        waitFor(() -> done[0], 20000);
        return data[0];
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Lets the app's background tasks (AsyncTask's pool) finish, running the main looper meanwhile. */
    public static boolean awaitBackgroundWork() {
        return waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 10000);
    }

    /**
     * Makes the device's zone one whose clock now reads half past the hour; returns its offset in
     * minutes. Put the zone back with restoreDeviceZone.
     */
    public static long deviceClockAt(int hour) {
        double utc = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        long minutes = Math.round((hour + 0.5 - utc) * 60);
        minutes = ((minutes % 1440) + 1440 + 720) % 1440 - 720;
        System.setProperty("user.timezone", String.format(java.util.Locale.ROOT, "GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        java.util.TimeZone.setDefault(null);
        return minutes;
    }

    /** Puts back the device zone saved before deviceClockAt (null: the default one). */
    public static void restoreDeviceZone(String saved) {
        if (saved != null) {
            System.setProperty("user.timezone", saved);
        } else {
            System.clearProperty("user.timezone");
        }
        java.util.TimeZone.setDefault(null);
    }

    /**
     * Clears the app's singletons (static fields holding an instance of their own class) and
     * WorkManager's, which would otherwise keep the previous test's application context, database
     * and settings.
     */
    public static void resetSingletons() {
        // Background work the test started finishes first, so it can't reach the next test's
        // singletons (a late place reload under a shown pager, say).
        awaitBackgroundWork();
        List<Field> singletons = new ArrayList<>();
        Path root = Paths.get("src/main/java");
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                String name = root.relativize(p).toString().replace(File.separatorChar, '.');
                singletons.addAll(singletonFields(name.substring(0, name.length() - 5)));
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Read first, so each class is set up while the others still hold theirs: a class set up
        // only after the others were cleared could fail for good (PhotoService needs WeatherConfig).
        for (Field field : singletons) {
            try {
                field.get(null);
            } catch (Throwable ignored) {
                // a class that can't be set up here
            }
        }
        for (Field field : singletons) {
            try {
                field.set(null, null);
            } catch (Throwable ignored) {
                // a field the class keeps to itself
            }
        }
        clearWorkManager();
        // A tap on a throttled button shuts them all until a reset posted to the main looper runs;
        // work still queued when a test ends is dropped, so they are opened again here.
        try {
            Field ready = Class.forName("click.ThrottledClickListener").getDeclaredField("ready");
            ready.setAccessible(true);
            ready.setBoolean(null, true);
        } catch (Throwable ignored) {
            // not in the build
        }
    }

    private static List<Field> singletonFields(String className) {
        List<Field> fields = new ArrayList<>();
        try {
            Class<?> type = Class.forName(className, false, TestSupport.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        } catch (Throwable notInBuild) {
            // not in the build, or a field the class keeps to itself
        }
        return fields;
    }
}
