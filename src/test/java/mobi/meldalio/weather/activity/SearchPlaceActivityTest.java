/*
 * Robolectric tests that drive the place search screen the way a user would. Each test types into
 * the search field, waits for the result list to fill, taps a row, and then follows each started
 * activity by building it from the intent that was actually started. Results are read back from
 * PlaceDatabase and from the result codes passed between activities. Individual steps switch a
 * host's failure on and off through StandInServer.fail, so only the search or lookup they target
 * is affected.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.alerts.PlaceDatabase;
import entity.Place;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import standin.StandInServer;
import weather.model.Location2;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    @After
    public void tearDown() {
        // Both hosts are switched back here as well, because an assertion failing between a test's
        // own on and off calls would otherwise leave the host failing for the next test.
        StandInServer.fail("api.weather.com", false);
        StandInServer.fail("api.timezonedb.com", false);
        TestSupport.resetSingletons();
    }

    /**
     * Sets the query, then waits up to 5000 ms until the adapter holds at least one row. Nothing
     * is asserted here, so after a timeout the list may still be empty and the caller's getItem(0)
     * is what fails.
     */
    private static ListView type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.searchView)).setText(text);
        ListView list = search.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        return list;
    }

    @Test
    public void searchingParAndPickingParisAddsItWithItsTimeZone() {
        TestSupport.startServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add action is looked up on the toolbar inside slideContainer, not on the activity's
        // own bar.
        Toolbar drawerBar = main.findViewById(R.id.slideContainer).findViewById(R.id.toolbar);
        // performIdentifierAction fires the menu item as if it were tapped, and the main screen
        // then starts the search for a result, which the next line takes.
        drawerBar.getMenu().performIdentifierAction(R.id.action_add, 0);
        IntentForResult toSearch = shadowOf(main).getNextStartedActivityForResult();
        // The search screen is built from the exact intent the main screen started, so whatever
        // extras it put in reach the activity under test.
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, toSearch.intent).setup().get();

        ListView list = type(search, "par");
        // Rows are Place objects, and their id is used later as the key into PlaceDatabase.
        Place first = (Place) list.getAdapter().getItem(0);
        assertEquals("Paris", first.cityName);
        assertEquals("Île-de-France, France", first.address);
        shadowOf(list).performItemClick(0);

        // With places saved already, the pick is shown for confirmation before it is added.
        TestSupport.waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null, 5000);
        IntentForResult toPreview = shadowOf(search).getNextStartedActivityForResult();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview.intent).setup().get();
        // The preview's time text must end with the zone id, which shows the time zone was
        // resolved before the preview opened.
        assertTrue(((TextView) preview.findViewById(R.id.tvTime)).getText().toString().endsWith("Europe/Paris"));
        // Confirming in the preview stores the place under the search result's own id, which the
        // lookups below depend on.
        preview.findViewById(R.id.btn).performClick();

        Location2 saved = PlaceDatabase.getInstance().getPlace(first.id);
        assertEquals("Paris", saved.getCityName());
        assertEquals("Europe/Paris", saved.getTimeZone2());
        assertEquals("FR", saved.getCountryCode());
        assertEquals(48.8566, saved.getLatitude(), 1e-4);
        assertEquals(2.3522, saved.getLongitude(), 1e-4);

        // The answer travels back to the main screen, which opens the new place's page.
        shadowOf(search).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Two pages means the place the main screen already had plus Paris, and current item 1
        // means the pager moved to the newly added second page.
        assertEquals(2, main.getViewPager().getAdapter().getCount());
        assertEquals(1, main.getViewPager().getCurrentItem());
    }

    @Test
    public void emptySearchTextSearchesNothing() {
        TestSupport.startServers();
        // The location feature is reported present, and the test then expects a single row with id
        // "-1" as the list's content when no query runs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        EditText field = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.listView);
        View noData = search.findViewById(R.id.noDataView);

        // Cleared before the typing pause ends: the list is back to the current-place row alone.
        field.setText("par");
        field.setText("");
        // waitFor returns false when the whole 2000 ms pass without the condition holding.
        // Asserting false therefore means the list stayed at exactly one row and the no-data view
        // never appeared, so no "par" result ever replaced the row.
        assertFalse(TestSupport.waitFor(() -> list.getAdapter().getCount() != 1 || noData.getVisibility() == View.VISIBLE, 2000));
        assertEquals("-1", ((Place) list.getAdapter().getItem(0)).id);
        // No loading indicator is left visible after the cleared query.
        assertEquals(View.GONE, search.findViewById(R.id.avLoading).getVisibility());
    }

    @Test
    public void failedWeatherSearchFallsBackToArcgisAndThePickGetsItsTimeZoneLookedUp() {
        TestSupport.startServers();
        // The first place, added during the welcome without location, as the onboarding opens it.
        Intent manualAdd = new Intent(RuntimeEnvironment.getApplication(), SearchPlaceActivity.class)
                .putExtra("extra_manual_add_locations", true);
        // The place search is opened with extra_manual_add_locations set to true, the way the
        // comment above describes the onboarding opening it.
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, manualAdd).setup().get();

        // Only this search runs against a failing api.weather.com, so its results come from the
        // other source: the address reads "Berlin, DEU" and no time zone comes with it. The host
        // is switched back right away so the later steps are not affected.
        StandInServer.fail("api.weather.com", true);
        ListView list = type(search, "berl");
        StandInServer.fail("api.weather.com", false);
        Place berlin = (Place) list.getAdapter().getItem(0);
        assertEquals("Berlin", berlin.cityName);
        assertEquals("Berlin, DEU", berlin.address);
        // A null timeZone means the pick must trigger its own time zone lookup, which the next
        // steps make fail and then succeed.
        assertNull(berlin.timeZone);

        // Without its time zone the place is refused.
        StandInServer.fail("api.timezonedb.com", true);
        shadowOf(list).performItemClick(0);
        // Waits for any toast, then checks it is the oops_summary text.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(search.getString(R.string.oops_summary), ShadowToast.getTextOfLatestToast());
        // A refused pick stores nothing under the result's id.
        assertNull(PlaceDatabase.getInstance().getPlace(berlin.id));
        StandInServer.fail("api.timezonedb.com", false);

        // The first place is added once its forecast came, which also ends the setup.
        shadowOf(list).performItemClick(0);
        // The screen finishes itself once the place is saved, and 10000 ms leaves room for the
        // lookup and the forecast fetch.
        assertTrue(TestSupport.waitFor(search::isFinishing, 10000));
        Location2 saved = PlaceDatabase.getInstance().getPlace(berlin.id);
        assertEquals("Europe/Berlin", saved.getTimeZone2());
        assertEquals("DE", saved.getCountryCode());
        assertEquals(52.52, saved.getLatitude(), 1e-4);
        assertEquals(13.405, saved.getLongitude(), 1e-4);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Adding the first place in this mode also marks setup as completed.
        assertTrue(SplashActivity.isSetupCompleted());
    }
}
