/*
 * Checks TimeFormat's output against one fixed instant, MONDAY_1305_UTC, so every expected string
 * can be worked out by hand from each zone's offset. Each case passes an explicit zone and locale,
 * so the device's zone never enters. The hour-format test is the only one with shared state. It
 * changes the 12/24-hour choice through the units screen and then restarts the application, so the
 * choice must have been stored and not only held in memory.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;

import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.activity.UnitActivity;

/** Times and dates are shown in the place's own zone and the reader's locale. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {

    /** Monday 15 January 2024, 13:05 UTC. */
    private static final long MONDAY_1305_UTC = 1705323900000L;

    @After
    public void tearDown() {
        // Clears the app's static instances, so the hour format set in one test does not leak into
        // the next one's formatting.
        TestSupport.resetSingletons();
    }

    @Test
    public void timesInThePlacesZone() {
        // Paris is UTC+1 in January, so 13:05 UTC reads 14:05; this format drops the minutes and
        // gives "2 pm".
        assertEquals("2 pm", TimeFormat.formatTimeWithAmPm(MONDAY_1305_UTC, "Europe/Paris", Locale.US));
        // New York is UTC−5 in January: 13:05 − 5 h = 8:05, written with minutes and a lower-case
        // am/pm.
        assertEquals("8:05 am", TimeFormat.formatHourMinuteAmPm(MONDAY_1305_UTC, "America/New_York", Locale.US));
        // São Paulo is UTC−3, so 13:05 becomes 10:05; formatTimeOnly carries no am/pm suffix even
        // for Locale.US.
        assertEquals("10:05", TimeFormat.formatTimeOnly(MONDAY_1305_UTC, "America/Sao_Paulo", Locale.US));
        // 13:05 UTC is already Tuesday in Kiritimati (UTC+14); an unknown zone is taken as GMT.
        assertEquals("Tue", TimeFormat.formatDayOfWeek(MONDAY_1305_UTC, "Pacific/Kiritimati", Locale.US));
        assertEquals("Mon", TimeFormat.formatDayOfWeek(MONDAY_1305_UTC, "Nowhere/Else", Locale.US));
    }

    @Test
    public void hourFormatChosenOnTheUnitsScreenAndKeptAtStart() {
        // Before anything is chosen the 12-hour form is in use, with the minutes kept: "2:05 pm".
        assertEquals("2:05 pm", TimeFormat.formatHourMinuteAmPm(MONDAY_1305_UTC, "Europe/Paris", Locale.US));
        // setup() runs the activity through create, start and resume, so its toggle rows are built
        // before the search below.
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class).setup().get();
        // The first toggle row on the screen: the hour format's.
        TestSupport.waitFor(() -> WeatherPage.find(units.getWindow().getDecorView(), BaseToggleSwitch.class) != null, 2000);
        BaseToggleSwitch hourFormat = WeatherPage.find(units.getWindow().getDecorView(), BaseToggleSwitch.class);
        // Child 0 of the first toggle is the 24-hour option; clicking it is the user's choice.
        assertEquals("24h", ((TextView) hourFormat.getChildAt(0)).getText().toString());
        hourFormat.getChildAt(0).performClick();
        // After the click the same call gives 24-hour time (14:05 in Paris), so formatting reads
        // the current choice on every call.
        assertEquals("14:05", TimeFormat.formatHourMinuteAmPm(MONDAY_1305_UTC, "Europe/Paris", Locale.US));

        // The app starting again takes the stored choice.
        TestSupport.resetSingletons();
        // With the singletons cleared, only the application's onCreate can bring the choice back,
        // so it must come from storage.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("14:05", TimeFormat.formatHourMinuteAmPm(MONDAY_1305_UTC, "Europe/Paris", Locale.US));
    }

    @Test
    public void datesInTheLocalesOrder() {
        String us = TimeFormat.formatDayAndMonth(MONDAY_1305_UTC, "UTC", Locale.US);
        String de = TimeFormat.formatLongDayAndMonth(MONDAY_1305_UTC, "UTC", Locale.GERMANY);
        // The message argument prints the actual string on failure. In US order the month comes
        // before the day number.
        assertTrue(us, us.startsWith("Mon") && us.indexOf("January") < us.indexOf("15"));
        // German order puts the day number before the month name, and the weekday is spelled out
        // in full.
        assertTrue(de, de.startsWith("Montag") && de.indexOf("15") < de.indexOf("Januar"));
        // Month then day, each zero-padded to two digits: "01/15".
        assertEquals("01/15", TimeFormat.formatDayMonthNumeric(MONDAY_1305_UTC, "UTC", Locale.US));
        String dateTime = TimeFormat.formatDateTime(MONDAY_1305_UTC, "Asia/Tokyo", Locale.US);
        // Tokyo is UTC+9, so 13:05 UTC is 22:05, which shows as 10:05 (PM) in US format.
        assertTrue(dateTime, dateTime.contains("1/15/2024") && dateTime.contains("10:05"));
    }

    @Test
    public void todayTomorrowAndYesterdayByThePlacesCalendar() {
        String zone = "Asia/Tokyo";
        // Calendar.getInstance starts at the current time in Tokyo. Zeroing every field below the
        // day leaves the instant of today's local midnight there.
        Calendar midnight = Calendar.getInstance(TimeZone.getTimeZone(zone));
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        // 86,400,000 ms. Tokyo keeps no daylight saving, so each of its days is exactly this long.
        long day = 24 * 3600 * 1000L;
        // Each pair tests one boundary a millisecond apart. midnight + day − 1 is the last instant
        // of today, and midnight + day is the first instant of tomorrow.
        assertTrue(TimeFormat.isSameDay(zone, today + day - 1));
        assertFalse(TimeFormat.isSameDay(zone, today + day));
        assertTrue(TimeFormat.isNextDay(zone, today + day));
        assertFalse(TimeFormat.isNextDay(zone, today + day - 1));
        // One millisecond before today's midnight falls on yesterday, while midnight itself does
        // not.
        assertTrue(TimeFormat.isPreviousDay(zone, today - 1));
        assertFalse(TimeFormat.isPreviousDay(zone, today));
    }
}
