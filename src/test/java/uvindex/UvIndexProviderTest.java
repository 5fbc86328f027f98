/*
 * Checks the weather.com UV lookup end to end. It fetches a value for a place at solar noon,
 * compares it with SyntheticWeather's UV index, then fails the host to show a fresh cached value
 * is still returned. Finally it backdates the cache timestamp to show a stale value triggers a
 * request that now fails.
 */
package uvindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cache2.DatabaseInitializer;
import mobi.meldalio.weather.TestSupport;
import standin.StandInServer;
import standin.Synthetic;
import weather.model.Location2;

/** The UV index lookup the widgets and the notification use, against the weather.com stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UvIndexProviderTest {

    @After
    public void tearDown() {
        // The test leaves the host failing, so it is set back here for later tests.
        StandInServer.fail("api.weather.com", false);
        TestSupport.resetSingletons();
    }

    @Test
    public void uvIndexOfThePlaceIsKeptForThirtyMinutes() {
        TestSupport.startServers();
        // on the equator where it is noon now, so the sun is high
        long now = System.currentTimeMillis() / 1000;
        // Finds the longitude where it is solar noon: the sun moves one degree every 240 s. At
        // 00:00 UTC, now % 86400 is 0, giving floorMod(360, 360) - 180 = -180. At 12:00 UTC, 43200
        // / 240 = 180, giving 0.
        double lon = Math.floorMod(360 - now % 86400 / 240, 360) - 180;
        Location2 place = new Location2();
        place.setPlaceId("noon");
        place.setLatitude(0.5);
        place.setLongitude(lon);

        double uv = fetch(place);
        // Rounds down to a ten-minute step; e.g. now = 1000 gives 600. The answer is accepted
        // anywhere between the rounded values at the two ticks around now.
        long tick = now / 600 * 600;
        double before = Synthetic.uvIndex(0.5, lon, tick, "weather.com");
        double after = Synthetic.uvIndex(0.5, lon, tick + 600, "weather.com");
        assertTrue(uv + " for the stand-in's " + before + ".." + after,
                uv >= Math.round(Math.min(before, after)) && uv <= Math.round(Math.max(before, after)));

        // within 30 minutes the cached value is given without asking the server
        StandInServer.fail("api.weather.com", true);
        // Exact equality, since a cached value is returned unchanged.
        assertEquals(uv, fetch(place), 0);
        // older than that, the server is asked again
        DatabaseInitializer.getInstance().setLong("WEATHER_DOT_COM_cache_uv_index_time_noon",
                System.currentTimeMillis() - 31 * 60 * 1000);
        // With the cache too old and the host failing, the listener gets NaN rather than the old
        // value.
        assertTrue(Double.isNaN(fetch(place)));
    }

    private static double fetch(Location2 place) {
        // The listener may be called on another thread, so the result passes through an
        // AtomicReference, and the method waits up to 20 s for it.
        AtomicReference<Double> result = new AtomicReference<>();
        WeatherDotComProvider.getInstance().fetch(place, new UvIndexProvider.UvIndexListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(double uvIndex, String json) {
                result.set(uvIndex);
            }
        });
        assertTrue("no UV answer", TestSupport.waitFor(() -> result.get() != null, 20000));
        return result.get();
    }
}
