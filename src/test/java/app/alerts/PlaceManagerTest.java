/*
 * Covers how PlaceManager and PlaceDatabase keep the place list: the current place "-1" is named
 * from a device fix by geocoders, with a fallback when one fails. Rows in MainActivity's drawer
 * are reordered by dragging and deleted from a popup menu. The list and the pager must stay in
 * step with the database. The servers come from TestSupport, and StandInServer.fail makes one host
 * fail until tearDown clears it. PlaceLocator.isFarApart sets the 5 km threshold that decides
 * whether a new fix renames the place.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.PlaceLocator;
import app.weather.ui.SlideCallback;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.adapter.SlideAdapter;
import standin.StandInServer;
import weather.model.Location2;

@RunWith(RobolectricTestRunner.class)
public class PlaceManagerTest {

    @After
    public void tearDown() {
        // Clears the failure set in the geocoder test; without this, later tests would keep
        // failing against that host.
        StandInServer.fail("api.weather.com", false);
        TestSupport.resetSingletons();
    }

    /**
     * Builds a GPS fix with 10 m accuracy, timestamped on both the wall clock and the
     * elapsed-realtime clock so it reads as current.
     */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void currentPlaceIsNamedFromTheDevicePosition() {
        TestSupport.startServers();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the location feature and both providers are set up before the activity
        // starts, so it can ask for and receive the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A fix in central London: 51.52° N, 0.10° W.
        shadowOf(manager).simulateLocation(fix(51.52, -0.10));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Naming happens asynchronously after the activity starts, so the test polls for up to 10
        // s.
        assertTrue(TestSupport.waitFor(() -> "London".equals(PlaceManager.getInstance().getCurrentPlace().getCityName()), 10000));
        Location2 current = PlaceDatabase.getInstance().getPlace("-1");
        assertEquals("GB", current.getCountryCode());
        // getTimeZone2 holds the zone found for the fix.
        assertEquals("Europe/London", current.getTimeZone2());
        assertEquals(51.52, current.getLatitude(), 1e-6);
        assertEquals(-0.10, current.getLongitude(), 1e-6);
        // The page's place title is updated separately from the database, so it gets its own wait.
        assertTrue(TestSupport.waitFor(() -> "London".equals(
                ((TextView) main.getViewPager().findViewById(R.id.tvPlace)).getText().toString()), 5000));
    }

    private static Location2 place(String id, String name, double lat, double lon, String zone) {
        Location2 place = new Location2();
        place.setPlaceId(id);
        place.setCityName(name);
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setTimeZone(zone);
        return place;
    }

    private static List<String> ids(List<Location2> places) {
        List<String> ids = new ArrayList<>();
        for (Location2 place : places) {
            ids.add(place.getPlaceId());
        }
        return ids;
    }

    @Test
    public void drawerReordersAndDeletesPlaces() {
        TestSupport.startServers();
        // Creates the current place "-1" first, so it leads the list ahead of the two saved
        // places.
        PlaceManager.getInstance().getCurrentPlace();
        // Two places added as the search leaves them.
        for (Location2 place : new Location2[]{
                place("paris", "Paris", 48.8566, 2.3522, "Europe/Paris"),
                place("berlin", "Berlin", 52.52, 13.405, "Europe/Berlin")}) {
            PlaceDatabase.getInstance().savePlace(place);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recycleView);
        SlideAdapter adapter = (SlideAdapter) list.getAdapter();
        assertEquals(List.of("-1", "paris", "berlin"), ids(PlaceManager.getInstance().getPlaces()));

        // Berlin dragged above Paris and dropped.
        SlideCallback drag = new SlideCallback(adapter);
        // Positions are 0 for the current place, 1 for Paris and 2 for Berlin.
        RecyclerView.ViewHolder berlin = list.findViewHolderForAdapterPosition(2);
        drag.onMove(list, berlin, list.findViewHolderForAdapterPosition(1));
        // clearView ends the drag; reloading afterwards shows the new order was stored, not only
        // shown on screen.
        drag.clearView(list, berlin);
        PlaceManager.getInstance().reloadPlaces();
        assertEquals(List.of("-1", "berlin", "paris"), ids(PlaceManager.getInstance().getPlaces()));
        // The pager keeps one page for each place, including the current one.
        assertEquals(3, main.getViewPager().getAdapter().getCount());

        // Paris deleted from its row's menu.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null, 2000);
        // After the move, Paris sits at position 2.
        View paris = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Paris", ((TextView) paris.findViewById(R.id.tvPlace)).getText().toString());
        // Opens the row's popup menu, which the shadow application reports as its latest popup
        // window.
        paris.findViewById(R.id.ivMore).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item at position 1 of that menu deletes the row.
        menu.performItemClick(null, 1, menu.getItemIdAtPosition(1));
        assertNull(PlaceDatabase.getInstance().getPlace("paris"));
        // The in-memory list drops Paris at once, and the reload below shows the database agrees.
        assertEquals(List.of("-1", "berlin"), ids(PlaceManager.getInstance().getPlaces()));
        PlaceManager.getInstance().reloadPlaces();
        assertEquals(List.of("-1", "berlin"), ids(PlaceManager.getInstance().getPlaces()));
        assertEquals(2, main.getViewPager().getAdapter().getCount());
    }

    @Test
    public void nextGeocoderNamesThePlaceWhenOneFailsAndSmallMovesKeepIt() {
        TestSupport.startServers();
        // The geocoder at this host fails, so the name must come from the next one.
        StandInServer.fail("api.weather.com", true);
        Context context = RuntimeEnvironment.getApplication();
        Location2 current = PlaceManager.getInstance().getCurrentPlace();
        // A one-element array, so the lambda can record the place passed to the callback.
        Location2[] answer = new Location2[1];
        PlaceManager.getInstance().applyLocationToPlace(context, fix(53.47, -2.25), current, place -> answer[0] = place);
        assertTrue(TestSupport.waitFor(() -> answer[0] != null, 5000));
        Location2 saved = PlaceDatabase.getInstance().getPlace("-1");
        assertEquals("Manchester", saved.getCityName());
        assertEquals("GB", saved.getCountryCode());
        assertEquals("Europe/London", saved.getTimeZone2());

        // 3 km further on, the place stays as it is.
        answer[0] = current;
        // 0.027° of latitude is about 3.0 km (0.027 × 111.2), under the 5 km threshold.
        PlaceManager.getInstance().applyLocationToPlace(context, fix(53.497, -2.25), saved, place -> answer[0] = place);
        // answer was preset to a non-null place, so null here means the callback ran with null.
        assertNull(answer[0]);
        // The stored latitude is still the first fix's, so the small move saved nothing.
        assertEquals(53.47, PlaceDatabase.getInstance().getPlace("-1").getLatitude(), 1e-6);
    }

    @Test
    public void onlyMovesOfFiveKilometresOrMoreCount() {
        // 0.044° of latitude is about 4.9 km and stays below the threshold; 0.046° is about 5.1 km
        // and reaches it.
        assertFalse(PlaceLocator.isFarApart(48.8566, 2.3522, 48.8566 + 0.044, 2.3522));
        assertTrue(PlaceLocator.isFarApart(48.8566, 2.3522, 48.8566 + 0.046, 2.3522));
        // 0.05° of longitude across the ±180° line at the equator, about 5.6 km, counts as far
        // apart.
        assertTrue(PlaceLocator.isFarApart(0, 179.98, 0, -179.97));
    }
}
