/*
 * Helpers for the Wear tests. WatchApplication runs androidx startup, and so WorkManager, before
 * the app's own onCreate. usePlaceDatabaseOfThisTest points LocationHolder at the current test's
 * database by reflection. placeDeviceAt grants location permissions and sets a fix on both
 * providers, and row scrolls a RecyclerView row into view and returns it.
 */
package mobi.meldalio.weather.wearos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import app.alerts.PlaceDatabase;
import mobi.meldalio.weather.TestSupport;
import x4.LocationHolder;

/** What the Wear tests share. */
public final class WearTestSupport {

    private WearTestSupport() {
    }

    /**
     * The watch's application as a device starts it: the manifest's startup provider (WorkManager)
     * runs before the application's onCreate, where Robolectric runs no provider.
     */
    public static class WatchApplication extends WearOSApplication {
        @Override
        public void onCreate() {
            // Clears the state left by earlier applications first, because WorkManager is
            // initialised again for each new application.
            TestSupport.clearWorkManager();
            ProviderInfo startup = new ProviderInfo();
            // The authority is the package name plus ".androidx-startup", the one the androidx
            // startup provider is declared under.
            startup.authority = getPackageName() + ".androidx-startup";
            // attachInfo calls the provider's onCreate, and that runs the startup initializers.
            new InitializationProvider().attachInfo(this, startup);
            // Called last, so the application's onCreate finds WorkManager already initialised.
            super.onCreate();
        }
    }

    /**
     * The watch's place holder is a static final that keeps the place database of the first test
     * that used it; TestSupport.resetSingletons can't clear it, so it is pointed at this test's.
     */
    public static void usePlaceDatabaseOfThisTest() {
        try {
            // getField finds only public fields. setAccessible then lets set write the field even
            // if it is final.
            Field db = LocationHolder.class.getField("db");
            db.setAccessible(true);
            // Gets the database through PlaceDatabase.getOrCreateInstance for the current
            // application, so it is this test's database.
            db.set(LocationHolder.instance,
                    PlaceDatabase.getOrCreateInstance(RuntimeEnvironment.getApplication()).getWritableDatabase());
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked and fail the test.
            throw new IllegalStateException(e);
        }
    }

    /** Location on and allowed, with the device at the given point. */
    public static void placeDeviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse are granted, so code that asks for either permission finds it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network are enabled and given the same fix, so the point is found whichever
        // provider the code asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Accuracy, wall time and elapsed realtime are all set; Android counts a Location
            // without them as incomplete.
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling the main looper lets the scroll and layout run, so the row's view holder can
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // The wait's result is ignored; if the row is still missing, the next line throws
            // NullPointerException.
            TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
