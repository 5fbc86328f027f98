/*
 * Drives the watch's main screen through Robolectric and checks what it shows. The first test
 * starts the local servers and places the device at Paris. It then waits for the list's adapter
 * and reads each row in order: conditions with the hourly chart, the daily list, the details and
 * the source credit. Each row is checked against the forecast TestSupport reports for the same
 * place. The second test starts the screen with no servers and no device position, and expects it
 * to hand over to the place search screen. Singletons are reset after every test, so saved places
 * and settings never reach the next one.
 */
package mobi.meldalio.weather.wearos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static mobi.meldalio.weather.wearos.WearTestSupport.row;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearTestSupport;
import mobi.meldalio.weather.wearos.view.DetailItemView;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;
import x4.LocationHolder;

/**
 * Every test runs under the watch application class on a round 227 by 227 dp hdpi screen, so
 * layouts resolve their watch resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearMainActivityTest {

    @Before
    public void setUp() {
        WearTestSupport.usePlaceDatabaseOfThisTest();
    }

    @After
    public void tearDown() {
        // Clears LocationHolder, settings and the other singletons, so a place saved by one test
        // cannot become the next test's first place.
        TestSupport.resetSingletons();
    }

    @Test
    public void startShowsConditionsDailyDetailAndSourceForThePlace() {
        // Both calls come before the activity is built, so its first location and forecast
        // requests find answers.
        TestSupport.startServers();
        WearTestSupport.placeDeviceAt(48.8566, 2.3522);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Fails the test if no adapter is set within 15 s; every row read below depends on it.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null, 15000));
        // The place comes from the device coordinates alone, so the city name shows the position
        // was resolved.
        Location2 place = LocationHolder.instance.getFirst();
        assertEquals("Paris", place.getCityName());

        // First, the conditions now (in °C by default; readings hold °F) and a chart of the next 23
        // hours' temperatures.
        WeatherData weather = TestSupport.forecastOf(place);
        Reading now = weather.getSlot().getDetail();
        View conditions = row(list, 0).findViewById(R.id.viewConditions);
        // The expected text is rounded (F − 32) × 5 / 9 plus a degree sign. A reading of 68.0
        // gives 20, shown as "20°".
        assertEquals(Math.round((now.getTemperature() - 32) * 5 / 9) + "\u00B0", text(conditions, R.id.tvTemp));
        assertEquals("Paris", text(conditions, R.id.tvPlace));
        assertEquals(now.getSummaryDay(), text(conditions, R.id.tvCondition));
        ArrayList<Reading> hours = weather.getSection().getReadings();
        b3.h_2 line = (b3.h_2) ((LineChart) conditions.findViewById(R.id.chart)).getLineData().i.get(0);
        // The first point repeats the current hour, leading the line in off to the left.
        assertEquals(24, line.entries.size());
        for (int i = 0; i < 24; i++) {
            // Point i holds hour max(0, i − 1), rounded, and must match exactly. Points 0 and 1
            // both come from hour 0, point 5 from hour 4 and point 23 from hour 22.
            assertEquals(Math.round(hours.get(Math.max(0, i - 1)).getTemperature()), line.entries.get(i).y, 0);
        }

        // Daily: up to seven of the source's days, named in the place's own zone; from the next day
        // once the source gives the first no high (late in the day).
        LinearLayout days = row(list, 1).findViewById(R.id.dailyChart);
        ArrayList<Reading> forecast = weather.getForecast().getReadings();
        // A NaN high on the first day means the list starts at the second day.
        int first = Double.isNaN(forecast.get(0).getTemperatureMax()) ? 1 : 0;
        // With ten source days and first = 1 the screen shows min(7, 9) = 7 rows; with five source
        // days it shows 4.
        assertEquals(Math.min(7, forecast.size() - first), days.getChildCount());
        SimpleDateFormat weekday = new SimpleDateFormat("EE", Locale.getDefault());
        // Formatting in the place's zone keeps the weekday right when the device's zone is on
        // another calendar day; both sides use the default locale.
        weekday.setTimeZone(TimeZone.getTimeZone(place.getTimeZone2()));
        for (int i = 0; i < days.getChildCount(); i++) {
            String expected = weekday.format(forecast.get(first + i).getTimestamp());
            assertEquals(expected, text(days.getChildAt(i), R.id.tvDate));
        }

        // Details: each value in its unit and in the range the weather can take.
        View detail = row(list, 2);
        // One to three digits and a percent sign, with nothing else around them.
        assertTrue(text(detail.findViewById(R.id.itemHumidity), R.id.tvInfo).matches("\\d{1,3}%"));
        // assertInRange strips the unit, so "1013 mb" parses as 1013 and passes the 940 to 1060
        // bounds; both ends are inclusive.
        assertInRange(text(detail.findViewById(R.id.itemPressure), R.id.tvInfo), " mb", 940, 1060);
        assertInRange(text(detail.findViewById(R.id.itemVisibility), R.id.tvInfo), " km", 0, 100);
        // The wind unit is expected with no leading space, as in "22mph".
        assertInRange(text(detail.findViewById(R.id.itemWind), R.id.tvInfo), "mph", 0, 120);
        // The arrow turns to the source's bearing (kept in the reading's visibility field); north may be 0.
        assertEquals(now.getVisibility(), ((DetailItemView) detail.findViewById(R.id.itemWind)).getIvIcon().getRotation(), 0.01);

        // The source that answered is credited.
        assertEquals("Powered by Flex (default blend)", text(row(list, 3), R.id.tvPowered));
    }

    @Test
    public void firstRunWithoutPermissionOpensPlacePicker() {
        // No servers are started and no device position is set; building the activity is enough
        // for it to start the next screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // A null here means the activity started no screen at all.
        assertNotNull(next);
        assertEquals(SearchPlaceActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String text(View parent, int id) {
        // Casts to TextView, so an id that is missing or names another view type fails the test
        // with an exception.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertInRange(String text, String unit, double min, double max) {
        assertTrue(text, text.endsWith(unit));
        // Drops the unit suffix and trims spaces before parsing; a value that is not a number
        // throws NumberFormatException and fails the test.
        double value = Double.parseDouble(text.substring(0, text.length() - unit.length()).trim());
        // The shown text is the failure message, so a failing check reports the full value the
        // screen held.
        assertTrue(text, value >= min && value <= max);
    }
}
