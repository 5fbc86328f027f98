/*
 * Tests the watch tile service by binding it the way the tile host does, then asking it for a tile
 * and its resources. The first test renders the expected view itself for the same place and
 * forecast. It compares that rendering pixel for pixel with the image in the resources response,
 * then makes the forecast host fail and expects the no-data image. The second test reports the
 * tile as on screen and follows the refresh it queues, found in WorkManager by tag. Native
 * graphics mode makes the bitmaps hold real drawn pixels, so sameAs is a meaningful comparison.
 */
package mobi.meldalio.weather.wearos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearOSApplication;
import mobi.meldalio.weather.wearos.WearTestSupport;
import mobi.meldalio.weather.wearos.view.TileConditionsView;
import r1.r3_2;
import s1.d0_2;
import standin.StandInServer;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import x4.LocationHolder;

/** The watch tile, as its host asks for it: the image of the watch's place, and the refresh it schedules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class MainTileServiceTest {

    private Application app;

    @Before
    public void setUp() {
        WearTestSupport.usePlaceDatabaseOfThisTest();
        TestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Turns the failure back off even when a test ends early, so later tests can fetch
        // forecasts.
        StandInServer.fail("api.weather.com", false);
        TestSupport.resetSingletons();
    }

    @Test
    public void resourcesRequestRendersThePlaceWeatherOrNoData() throws Exception {
        Location2 place = TestSupport.place("Lyon", 45.764, 4.8357, "Europe/Paris");
        LocationHolder.instance.save(place);
        // The image has the fixed tile size from WearOSApplication: short side across, long side
        // down.
        Bitmap shown = tileImage(bindTile());
        assertEquals(WearOSApplication.shortSide, shown.getWidth());
        assertEquals(WearOSApplication.longSide, shown.getHeight());
        TileConditionsView expected = (TileConditionsView) LayoutInflater.from(app).inflate(R.layout.tile_weather_conditions, null);
        // Bound with the forecast TestSupport reports for the same place, so both images come from
        // the same data.
        expected.bindWeather(place, TestSupport.forecastOf(place));
        assertEquals("Lyon", ((TextView) expected.findViewById(R.id.tvPlace)).getText().toString());
        assertFalse(((TextView) expected.findViewById(R.id.tvTemp)).getText().toString().isEmpty());
        // Both sides are rendered by renderViewToBitmap, so only the bound content can make them
        // differ.
        assertTrue(MainTileService.renderViewToBitmap(expected).sameAs(shown));

        // No forecast to be had: the no-data image.
        LocationHolder.instance.save(TestSupport.place("Oslo", 59.9139, 10.7522, "Europe/Oslo"));
        // Oslo is now the first place, and its forecast cannot be fetched, so the tile has nothing
        // to show.
        StandInServer.fail("api.weather.com", true);
        View noData = LayoutInflater.from(app).inflate(R.layout.no_data_tile, null);
        assertTrue(MainTileService.renderViewToBitmap(noData).sameAs(tileImage(bindTile())));
    }

    @Test
    public void tileInViewRefreshesStaleDataThroughWorkManager() throws Exception {
        // Started before the tile asks for a refresh, so queued work runs.
        TestSupport.startWorkManager();
        Location2 place = TestSupport.place("Lyon", 45.764, 4.8357, "Europe/Paris");
        LocationHolder.instance.save(place);
        d0_2.Binding tile = bindTile();
        tile.tileEntered();
        // Waits up to 20 s for exactly one tagged refresh, finished and successful; a second
        // queued refresh fails the check.
        assertTrue(TestSupport.waitFor(() -> refreshes().size() == 1
                && refreshes().get(0).getState() == WorkInfo.State.SUCCEEDED, 20000));
        // In these tests hasForecast(place) is true before a fetch and false once one has run, so
        // false here means the refresh fetched this place.
        assertFalse(ForecastDispatcher.getInstance().hasForecast(place));

        // Fresh data: nothing more is scheduled.
        tile.tileEntered();
        // The condition never holds, so the call is a 500 ms pause that gives the service time to
        // queue anything it would.
        TestSupport.waitFor(() -> false, 500);
        // Still only the first refresh: fresh data queues nothing.
        assertEquals(1, refreshes().size());
    }

    /** Binds the tile service the manifest declares, as the tile host does. */
    private d0_2.Binding bindTile() throws Exception {
        Intent bind = new Intent(d0_2.ACTION_BIND_TILE_PROVIDER).setPackage(app.getPackageName());
        // The service is resolved through the package manager, so the test fails if the manifest
        // does not declare it for this action and package.
        String name = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
        assertEquals(MainTileService.class.getName(), name);
        // create() runs the service's setup before onBind, in the order the system uses.
        return (d0_2.Binding) Robolectric.buildService(MainTileService.class, bind).create().get().onBind(bind);
    }

    /** The image the tile's layout names, from the resources request. */
    private static Bitmap tileImage(d0_2.Binding tile) throws Exception {
        // Follows the tile's first timeline entry to its root image and takes that image's
        // resource id.
        String id = tile.requestTile().get().proto.timeline.entries.get(0).layout.root.image.resourceId.value;
        // The same id keys the image in the resources response; its bytes hold the encoded
        // picture.
        r3_2 image = tile.requestResources().get().proto.images.get(id).inline;
        byte[] png = image.data.toByteArray();
        // decodeByteArray gives null for bytes it cannot decode, which makes the callers' checks
        // fail.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private List<WorkInfo> refreshes() {
        try {
            // Checked exceptions from the future are rethrown unchecked, so this can be called
            // inside the waitFor lambdas.
            return WorkManager.getInstance(app).getWorkInfosByTag(WorkerManager.class.getName()).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
