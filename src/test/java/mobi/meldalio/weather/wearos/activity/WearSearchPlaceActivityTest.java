/*
 * Exercises the watch's place search screen: typing a query, reading the first result, picking it,
 * and deleting a saved place by swiping its row. Every test starts with its own place database and
 * the local servers. tearDown undoes any outage set through Outage before it resets the
 * singletons. The two search tests share searchFor and assertPicksParma and differ only in which
 * search backend answers, which changes the region text the result shows.
 */
package mobi.meldalio.weather.wearos.activity;

import static mobi.meldalio.weather.wearos.WearTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alerts.PlaceDatabase;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearTestSupport;
import standin.Outage;
import weather.model.Location2;
import x4.LocationHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearSearchPlaceActivityTest {

    @Before
    public void setUp() {
        WearTestSupport.usePlaceDatabaseOfThisTest();
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        // Comes before the singleton reset, so a host made to misbehave in one test answers
        // normally in the next.
        Outage.restore();
        TestSupport.resetSingletons();
    }

    @Test
    public void searchSavesThePickedPlace() {
        SearchPlaceActivity search = searchFor("Parma");
        assertPicksParma(search, "Emilia-Romagna, Italy");
    }

    @Test
    public void searchFallsBackToArcgisWhenWeatherComAnswersNoSearch() {
        // From here the weather.com host answers with a page instead of search results, so the
        // screen's results must come from ArcGIS.
        Outage.answerWithPage("api.weather.com");
        SearchPlaceActivity search = searchFor("Parma");
        // ArcGIS suggestions carry no coordinates: the pick looks them up by its key.
        assertPicksParma(search, "Emilia-Romagna, ITA");
    }

    @Test
    public void swipingASavedPlaceDeletesIt() throws Exception {
        // Rome is saved first and Oslo a few milliseconds later, which fixes the order of the
        // saved list.
        LocationHolder.instance.save(place("rome", "Rome", 41.9, 12.5, "Europe/Rome"));
        // the list is newest first, by the saving time in milliseconds: Oslo is saved later
        Thread.sleep(5);
        LocationHolder.instance.save(place("oslo", "Oslo", 59.91, 10.75, "Europe/Oslo"));
        // The screen is built after both saves, so its list holds both places from the start.
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        View oslo = row(list, 0);
        assertEquals("Oslo", ((TextView) oslo.findViewById(R.id.tvPlace)).getText().toString());

        // The swipe goes through the row's own touch dispatch, the same path a finger takes.
        swipeRight(oslo);
        // The delete must reach the place database, not only the adapter.
        assertNull(PlaceDatabase.getInstance().getPlace("oslo"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rome", ((TextView) row(list, 0).findViewById(R.id.tvPlace)).getText().toString());
        // With Oslo gone, Rome is the first saved place the rest of the app reads.
        assertEquals("Rome", LocationHolder.instance.getFirst().getCityName());
    }

    private static SearchPlaceActivity searchFor(String text) {
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        ((EditText) search.findViewById(R.id.searchView)).setText(text);
        // The query is answered in the background. The test waits up to 10 s for any result before
        // it reads rows, and fails if none arrives.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        return search;
    }

    /** The first result is Parma; picking it saves it as the watch's place and reopens the main screen. */
    private static void assertPicksParma(SearchPlaceActivity search, String region) {
        View first = row(search.findViewById(R.id.recyclerView), 0);
        assertEquals("Parma", ((TextView) first.findViewById(R.id.tvPlace)).getText().toString());
        assertEquals(region, ((TextView) first.findViewById(R.id.tvCountry)).getText().toString());

        // Picking is done on the itemResult view inside the row; the screen then saves the place
        // and finishes, which the next line waits up to 10 s for.
        first.findViewById(R.id.itemResult).performClick();
        assertTrue(TestSupport.waitFor(search::isFinishing, 10000));
        Location2 saved = LocationHolder.instance.getFirst();
        assertEquals("Parma", saved.getCityName());
        // Coordinates only need to match within 0.01 degrees, so either backend's values pass.
        assertEquals(44.80, saved.getLatitude(), 0.01);
        assertEquals(10.33, saved.getLongitude(), 0.01);
        // The zone is stored with the place and checked for both backends.
        assertEquals("Europe/Rome", saved.getTimeZone2());
        // The started intent must name the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private static Location2 place(String id, String name, double lat, double lon, String zone) {
        Location2 place = new Location2();
        // Only the id, name, coordinates and zone are set; every other field keeps its default.
        place.setPlaceId(id);
        place.setCityName(name);
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setTimeZone(zone);
        return place;
    }

    /** A finger dragged across the row, left to right. */
    private static void swipeRight(View row) {
        long t = SystemClock.uptimeMillis();
        // All events run along the row's vertical middle.
        float y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Moves come every 20 px from x = 25 up to the row width, each x ms after the down event.
        // A 200 px row gets moves at 25, 45 and so on up to 185, nine in all.
        for (int x = 25; x <= row.getWidth(); x += 20) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event lands on the right edge 400 ms after the down event, ending the gesture.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, row.getWidth(), y, 0));
    }
}
