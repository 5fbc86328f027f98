/*
 * Tests the watch's background services with Robolectric: the data listener that takes the premium
 * flag from the phone, and the one-off and periodic refresh workers. Workers run through
 * TestSupport.runWorker. Their effect is read from ForecastDispatcher.hasForecast for the saved
 * place, which in these tests is true before a fetch and false after one. The periodic worker
 * fetches only once a preference records that a tile is shown, so the tests write that preference
 * before they expect a fetch. The last test also relies on the application having queued the
 * periodic work when it started.
 */
package mobi.meldalio.weather.wearos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.graphics.PreferenceStore;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearTestSupport;
import prefs.PreferencesProvider;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import x4.LocationHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearServicesTest {

    @Before
    public void setUp() {
        WearTestSupport.usePlaceDatabaseOfThisTest();
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void phoneDataItemSetsThePremiumFlag() {
        // create() runs the service's setup, so onDataChanged works on a started service.
        WearableDataListenerService service = Robolectric.buildService(WearableDataListenerService.class).create().get();
        service.onDataChanged(new DataEventBuffer(Arrays.asList(
                event("/data", true, DataEvent.TYPE_CHANGED))));
        // A changed item at /data carrying true turns premium on.
        assertTrue(PreferenceStore.getInstance().getBoolean("prefKeyPremium", false));

        // A deleted item, or one at another path, leaves the flag alone.
        service.onDataChanged(new DataEventBuffer(Arrays.asList(
                event("/data", false, DataEvent.TYPE_DELETED), event("/other", false, DataEvent.TYPE_CHANGED))));
        // Still on: neither the deleted item nor the one at /other changed it.
        assertTrue(PreferenceStore.getInstance().getBoolean("prefKeyPremium", false));
        service.onDataChanged(new DataEventBuffer(Arrays.asList(event("/data", false, DataEvent.TYPE_CHANGED))));
        // A changed item at /data carrying false turns premium back off, so the flag follows the
        // phone both ways.
        assertFalse(PreferenceStore.getInstance().getBoolean("prefKeyPremium", false));
    }

    @Test
    public void oneOffRefreshFetchesTheWatchPlaceForecast() throws Exception {
        Location2 place = savePlace();
        // Before any worker runs, the saved place has not been fetched, which hasForecast reports
        // as true.
        assertTrue(ForecastDispatcher.getInstance().hasForecast(place));
        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(WorkerManager.class));
        // The one-off worker fetches in its own run, so the change is visible as soon as it
        // returns.
        assertFalse(ForecastDispatcher.getInstance().hasForecast(place));
    }

    @Test
    public void periodicRefreshRunsOnlyWhileATileIsShown() throws Exception {
        Location2 place = savePlace();
        // With no tile shown the worker still reports success, but fetches nothing.
        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(PeriodicWorkerManager.class));
        // The condition never holds, so this is a 1 s pause that gives any fetch time to finish
        // before the check.
        TestSupport.waitFor(() -> false, 1000);
        assertTrue(ForecastDispatcher.getInstance().hasForecast(place));

        Context app = RuntimeEnvironment.getApplication();
        // The key joins the provider's query key, the package name and "weather" with colons. A
        // value of true is what lets the periodic worker fetch.
        PreferencesProvider.getPreferences(app).edit()
                .putBoolean(PreferencesProvider.queryKey + ":" + app.getPackageName() + ":weather", true).commit();
        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(PeriodicWorkerManager.class));
        // The fetch may finish after the worker returns, so the change is awaited for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> !ForecastDispatcher.getInstance().hasForecast(place), 10000));
    }

    @Test
    public void watchStartQueuesTheRefreshWhichFetchesTheLocatedCurrentPlace() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The test queues nothing itself. The periodic refresh was queued as unique work, named by
        // its class, when the application started.
        List<WorkInfo> queued = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(PeriodicWorkerManager.class.getName()).get();
        assertEquals(1, queued.size());
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(0).getState());

        // A tile is shown, and the watch, at Barcelona, may locate in the background.
        PreferencesProvider.getPreferences(app).edit()
                .putBoolean(PreferencesProvider.queryKey + ":" + app.getPackageName() + ":weather", true).commit();
        WearTestSupport.placeDeviceAt(41.3874, 2.1686);
        // Background location permission and the location feature are both granted, so the worker
        // may locate the watch.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        // Before the run the first place is still unknown, so any coordinates it has afterwards
        // come from the worker.
        assertTrue(LocationHolder.instance.getFirst().isPlaceUnknown());
        assertEquals(ListenableWorker.Result.success(), TestSupport.runWorker(PeriodicWorkerManager.class));
        // Waits up to 15 s for the first place to carry exactly the latitude given to
        // placeDeviceAt and to have been fetched.
        assertTrue(TestSupport.waitFor(() -> {
            Location2 current = LocationHolder.instance.getFirst();
            return current.getLatitude() == 41.3874 && !ForecastDispatcher.getInstance().hasForecast(current);
        }, 15000));
    }

    private static Location2 savePlace() {
        Location2 place = new Location2();
        place.setPlaceId("lyon");
        place.setCityName("Lyon");
        place.setLatitude(45.764);
        place.setLongitude(4.8357);
        place.setTimeZone("Europe/Paris");
        LocationHolder.instance.save(place);
        // Returns the place as LocationHolder now reports it, so the checks use the place the
        // workers read.
        return LocationHolder.instance.getFirst();
    }

    private static DataEvent event(String path, boolean premium, int type) {
        DataMap map = new DataMap();
        // The flag travels under this key in a DataMap serialised to bytes, which is what getData
        // hands to the listener.
        map.putBoolean("mobi.meldalio.weather.premium", premium);
        byte[] data = map.toByteArray();
        DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return Uri.parse("wear://phone" + path);
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        return new DataEvent() {
            @Override
            public int getType() {
                // The type decides whether the event is a change or a deletion; only changes at
                // /data move the flag.
                return type;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
    }
}
