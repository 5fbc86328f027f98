/*
 * Tests the air quality screen reached from the page's air card, and the page's pollen card.
 * Expected values are read back from the answers the app stored in DatabaseInitializer under its
 * cache keys, not hard-coded. Each test therefore holds whatever StandInServer returns. Failures
 * are produced with StandInServer's per-host failure flag, and tearDown clears the flags and the
 * singletons for the next test.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.cache2.DatabaseInitializer;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.view.weather.AirQualityView;
import mobi.meldalio.weather.view.weather.PollenCountViewNew;
import standin.StandInServer;
import weather.model.Location2;

/** The air quality screen from the page's air card, and the page's pollen card. */
@RunWith(RobolectricTestRunner.class)
public class AirQualityActivityTest {

    /**
     * A southern-hemisphere place outside Europe: Open-Meteo's readings for it come with the US
     * AQI.
     */
    private static final Location2 SYDNEY = WeatherPage.place("Sydney", -33.8688, 151.2093, "Australia/Sydney", "AU");

    @After
    public void tearDown() {
        // Both flags are cleared even when a test fails midway; they are held per host and would
        // otherwise fail later tests' requests.
        StandInServer.fail("api.waqi.info", false);
        StandInServer.fail("api.breezometer.com", false);
        TestSupport.resetSingletons();
    }

    /** The value shown in one slot of a detail row (a title over a value). */
    private static String value(Activity screen, int row, int item) {
        View slot = screen.findViewById(row).findViewById(item);
        // Child 0 of a slot is its title and child 1 its value, so this reads what the user sees
        // as the reading.
        return ((TextView) ((ViewGroup) slot).getChildAt(1)).getText().toString();
    }

    /** The source's answer the screen was drawn from, as the app keeps it. */
    private static JSONObject kept(String source, Location2 place) throws Exception {
        // The key is the source, "_cache_air_quality_", then the place id, e.g.
        // AQICN_cache_air_quality_Sydney. If nothing was stored, parsing the empty default throws
        // and the test errors.
        return new JSONObject(DatabaseInitializer.getInstance().getString(source + "_cache_air_quality_" + place.getPlaceId(), ""));
    }

    private static AirQualityActivity openScreen(Intent intent) {
        AirQualityActivity screen = Robolectric.buildActivity(AirQualityActivity.class, intent).setup().get();
        // Loading done is the point where readings, or the empty state, have been drawn.
        assertTrue(TestSupport.waitFor(() -> screen.findViewById(R.id.loadingView).getVisibility() == View.GONE, 5000));
        return screen;
    }

    @Test
    public void airCardOpensTheReadingsAndASourceSwitchReturnsOk() throws Exception {
        MainActivity main = WeatherPage.open(SYDNEY);
        AirQualityActivity screen = openScreen(WeatherPage.tap(main, AirQualityView.class));

        // aqicn.org first: the station's current sub-indexes, and no AQI/SO2/NO2 row.
        JSONObject iaqi = kept("AQICN", SYDNEY).getJSONObject("data").getJSONObject("iaqi");
        // The PM2.5 slot shows the station's integer sub-index v, read from the same stored
        // answer.
        assertEquals(String.valueOf(iaqi.getJSONObject("pm25").getInt("v")), value(screen, R.id.viewAirDetail, R.id.itemPM25));
        assertEquals(String.valueOf(iaqi.getJSONObject("o3").getInt("v")), value(screen, R.id.viewAirDetail, R.id.itemO3));
        // The second detail row stays hidden for this source.
        assertEquals(View.GONE, screen.findViewById(R.id.viewAirDetail2).getVisibility());
        TextView source = screen.findViewById(R.id.tvAirDataSource);
        assertTrue(source.getText().toString().contains("aqicn.org"));

        source.performClick();
        // Clicking the source label opens a picker dialog, and the latest dialog shown is that
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = WeatherPage.find(picker.getWindow().getDecorView(), ListView.class);
        // Position 1 is the second source in the picker's list; the assertions after it show this
        // is Open-Meteo.
        list.performItemClick(null, 1, 1);
        // The second row turning visible signals that the new source's readings have been drawn.
        assertTrue(TestSupport.waitFor(() -> screen.findViewById(R.id.viewAirDetail2).getVisibility() == View.VISIBLE, 5000));

        // Open-Meteo: the point's current values, with the US AQI (Australia is not in Europe).
        JSONObject current = kept("OPEN_METEO", SYDNEY).getJSONObject("current");
        // Values are truncated to int for display, so a stored 7.9 shows as "7".
        assertEquals(String.valueOf((int) current.getDouble("pm2_5")), value(screen, R.id.viewAirDetail, R.id.itemPM25));
        // On this source the second row reuses the slots: the US AQI sits in the PM2.5 slot and
        // sulphur dioxide in the PM10 slot.
        assertEquals(String.valueOf(current.getInt("us_aqi")), value(screen, R.id.viewAirDetail2, R.id.itemPM25));
        assertEquals(String.valueOf((int) current.getDouble("sulphur_dioxide")), value(screen, R.id.viewAirDetail2, R.id.itemPM10));
        assertTrue(source.getText().toString().contains("open-meteo.com"));

        screen.finish();
        // A source change made on the screen is reported back as RESULT_OK when it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void airScreenWithoutAnswerOrChangeClosesUnchanged() {
        TestSupport.startServers();
        // No coordinates: nothing to look up, the screen closes.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AirQualityActivity.class);
        Location2 nowhere = new Location2();
        // A place with only an id set and no coordinates: the screen has nothing to look up.
        nowhere.setPlaceId("-1");
        AirQualityActivity closed = Robolectric.buildActivity(AirQualityActivity.class,
                new Intent(intent).putExtra("extra_placeinfo", nowhere)).setup().get();
        // The screen finishes during setup, and its result stays RESULT_CANCELED.
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        // The source fails: the loading view goes, no readings show, and closing changes nothing.
        StandInServer.fail("api.waqi.info", true);
        AirQualityActivity screen = openScreen(new Intent(intent).putExtra("extra_placeinfo", SYDNEY));
        // With the source failing, the source label is hidden and the PM2.5 value is empty, not
        // stale.
        assertEquals(View.GONE, screen.findViewById(R.id.tvAirDataSource).getVisibility());
        assertEquals("", value(screen, R.id.viewAirDetail, R.id.itemPM25));
        screen.finish();
        // Without an answer or a change of source, closing reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** The pollen levels' names, or N/A for a type out of season, as the page's card shows them. */
    private static String level(Activity activity, JSONObject types, String type) throws Exception {
        JSONObject index = types.getJSONObject(type).getJSONObject("index");
        // A null index value means the type is out of season and shows "N/A". Otherwise the
        // integer picks the level name from the pollen_levels array.
        return index.isNull("value") ? "N/A"
                : activity.getResources().getStringArray(R.array.pollen_levels)[index.getInt("value")];
    }

    @Test
    public void pollenCardShowsTheDaysLevelsAtThePlace() throws Exception {
        // The user turned the pollen card on; a place in its pollen season (north or south).
        PreferenceStore.getInstance().putBoolean("prefLayoutPollenCount", true);
        int month = java.time.LocalDate.now().getMonthValue();
        // May to October is the northern pollen season, so Paris is used then and Sydney in the
        // other months; either way some type should be in season.
        Location2 place = month >= 5 && month <= 10
                ? WeatherPage.place("Paris", 48.8566, 2.3522, "Europe/Paris", "FR") : SYDNEY;
        MainActivity main = WeatherPage.open(place);
        PollenCountViewNew card = WeatherPage.find(main.getWindow().getDecorView(), PollenCountViewNew.class);
        TextView grass = card.findViewById(R.id.tvGrass);
        assertTrue(TestSupport.waitFor(() -> grass.getText().length() > 0, 5000));

        // The stored pollen answer's first day gives the types the card shows.
        JSONObject types = new JSONObject(DatabaseInitializer.getInstance().getString("BREEZOME_cache_pollen_" + place.getPlaceId(), ""))
                .getJSONArray("data").getJSONObject(0).getJSONObject("types");
        String shown = grass.getText() + "|" + ((TextView) card.findViewById(R.id.tvTree)).getText()
                + "|" + ((TextView) card.findViewById(R.id.tvRagweed)).getText();
        // The card's ragweed view is expected to show the "weed" type's level.
        assertEquals(level(main, types, "grass") + "|" + level(main, types, "tree") + "|" + level(main, types, "weed"), shown);
        // Guards against a pass where everything shown is "N/A", such as a place out of season.
        assertTrue("a type in season: " + shown, !shown.equals("N/A|N/A|N/A"));
    }

    @Test
    public void pollenCardWithoutAnAnswerShowsNoLevels() {
        PreferenceStore.getInstance().putBoolean("prefLayoutPollenCount", true);
        StandInServer.fail("api.breezometer.com", true);
        MainActivity main = WeatherPage.open(SYDNEY);
        PollenCountViewNew card = WeatherPage.find(main.getWindow().getDecorView(), PollenCountViewNew.class);
        TextView grass = card.findViewById(R.id.tvGrass);
        // Waiting for any text means the card has finished handling the failed request; with no
        // answer, all three types show "N/A".
        assertTrue(TestSupport.waitFor(() -> grass.getText().length() > 0, 5000));
        assertEquals("N/A", grass.getText().toString());
        assertEquals("N/A", ((TextView) card.findViewById(R.id.tvTree)).getText().toString());
        assertEquals("N/A", ((TextView) card.findViewById(R.id.tvRagweed)).getText().toString());
    }
}
