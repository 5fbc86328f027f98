/*
 * Opens the main page for Sydney, taps its daily, hourly and chart cards through WeatherPage.tap,
 * and builds each detail activity from the intent that tap produced. Expected values are derived
 * from the clock in Sydney's zone, so results depend on when the tests run. thisOrNextHour absorbs
 * an hour boundary crossed while a screen opens. The card views still on the main page act as a
 * second source: the detail rows must repeat the highs, lows and hourly temperatures the cards
 * show.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.model.ChartSet;
import com.db.chart.view.LineChartView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.view.weather.ChartView;
import mobi.meldalio.weather.view.weather.DailyView;
import mobi.meldalio.weather.view.weather.HourlyView;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/** The daily, hourly and chart screens, as the weather page's cards open them. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    /**
     * Used both for the place and for computing today and the current hour, so expectations follow
     * Sydney time rather than the JVM's default zone.
     */
    private static final ZoneId SYDNEY_ZONE = ZoneId.of("Australia/Sydney");
    private static final Location2 SYDNEY = WeatherPage.place("Sydney", -33.8688, 151.2093, SYDNEY_ZONE.getId(), "AU");
    /**
     * Formats an hour as, for example, 3 PM in the US locale; callers lower-case it to compare
     * with labels such as 3 pm.
     */
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("h a", Locale.US);

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The labels the hourly rows may start with: the hour now at the place or the next one (the
     * one before, should the hour turn while the screen opens).
     */
    private static List<String> thisOrNextHour() {
        // Truncated to the hour: at 14:37 it gives 14:00, so the list is 1 pm, 2 pm, 3 pm and
        // index 1 is the current hour.
        ZonedDateTime hour = ZonedDateTime.now(SYDNEY_ZONE).truncatedTo(ChronoUnit.HOURS);
        return Arrays.asList(hour.minusHours(1).format(HOUR).toLowerCase(Locale.US),
                hour.format(HOUR).toLowerCase(Locale.US), hour.plusHours(1).format(HOUR).toLowerCase(Locale.US));
    }

    @Test
    public void dailyCardOpensTheDaysFromTodayWithTheCardsHighsAndLows() {
        MainActivity main = WeatherPage.open(SYDNEY);
        // Read from the page before tapping, so the card's own rows can later be compared with the
        // detail screen's.
        LinearLayout card = WeatherPage.find(main.getWindow().getDecorView(), DailyView.class).findViewById(R.id.dailyList);
        Intent intent = WeatherPage.tap(main, DailyView.class);
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class, intent).setup().get();

        assertEquals("Sydney", daily.mToolbar.getSubtitle());
        LocalDate today = LocalDate.now(SYDNEY_ZONE);
        long fromToday = 0;
        // The same forecast the tap handed to the screen, so the expected count uses exactly the
        // data the screen received.
        WeatherData data = intent.getParcelableExtra("extra_weather");
        for (Reading day : data.getForecast().getReadings()) {
            // Counts days whose timestamp falls on today or later in Sydney; earlier days in the
            // forecast must not appear as rows.
            if (!Instant.ofEpochMilli(day.getTimestamp()).atZone(SYDNEY_ZONE).toLocalDate().isBefore(today)) {
                fromToday++;
            }
        }
        LinearLayout rows = daily.findViewById(R.id.dailyList);
        assertEquals(fromToday, rows.getChildCount());
        // The first row must be today, in the pattern of short weekday, full month name and day.
        assertEquals(today.format(DateTimeFormatter.ofPattern("EEE, MMMM d", Locale.US)), text(rows.getChildAt(0), R.id.tvDay));
        // Only the card's rows are compared, with row i of the card against row i of the detail
        // list, so the card may show fewer days than the screen.
        for (int i = 0; i < card.getChildCount(); i++) {
            assertEquals(text(card.getChildAt(i), R.id.tvMax), text(rows.getChildAt(i), R.id.tvMax));
            assertEquals(text(card.getChildAt(i), R.id.tvMin), text(rows.getChildAt(i), R.id.tvMin));
        }
        // A coming day's summary gives its high as its row shows it, in °C.
        assertTrue(text(rows.getChildAt(1), R.id.tvSummary).contains("High " + text(rows.getChildAt(1), R.id.tvMax) + "."));
    }

    @Test
    public void hourlyCardOpensTheHoursFromNowUnderTheirDays() {
        MainActivity main = WeatherPage.open(SYDNEY);
        HourlyDetailActivity hourly = Robolectric.buildActivity(HourlyDetailActivity.class,
                WeatherPage.tap(main, HourlyView.class)).setup().get();

        LinearLayout rows = hourly.findViewById(R.id.hourlyList);
        // A day line, then that day's hours: the first is this hour or the next at the place.
        TextView firstDay = (TextView) rows.getChildAt(0);
        // Row 0 is a day header and row 1 is the first hour row.
        String firstHour = text(rows.getChildAt(1), R.id.tvHour);
        assertTrue(firstHour, thisOrNextHour().contains(firstHour));
        // indexOf gives 0, 1 or 2 for the previous, current or next hour, so subtracting 1 shifts
        // now by -1, 0 or +1 hour; the expected header date follows from that shifted hour, which
        // matters near midnight.
        ZonedDateTime first = ZonedDateTime.now(SYDNEY_ZONE).plusHours(thisOrNextHour().indexOf(firstHour) - 1);
        assertEquals(first.format(DateTimeFormatter.ofPattern("EEE, MMMM d", Locale.US)), firstDay.getText().toString());
        int days = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without a tvHour view are day headers.
            days += rows.getChildAt(i).findViewById(R.id.tvHour) == null ? 1 : 0;
        }
        // Hours from this one on, at least a day of them: a new day line after each midnight.
        int hours = rows.getChildCount() - days;
        assertTrue(hours >= 24);
        // One header for the first day plus one per midnight crossed. Example: first hour 22 with
        // 30 hours gives 1 + (22 + 29) / 24 = 1 + 2 = 3 headers (hours 22 and 23, then 24 hours,
        // then 4 more).
        assertEquals(1 + (first.getHour() + hours - 1) / 24, days);
    }

    @Test
    public void chartCardOpensTheNext24HoursOfTemperatureAndChance() {
        MainActivity main = WeatherPage.open(SYDNEY);
        // The hourly card supplies the temperatures the chart must repeat.
        LinearLayout card = WeatherPage.find(main.getWindow().getDecorView(), HourlyView.class).findViewById(R.id.hourlyList);
        ChartActivity charts = Robolectric.buildActivity(ChartActivity.class,
                WeatherPage.tap(main, ChartView.class)).setup().get();

        // tvNoData hidden means the chart screen found data to draw.
        assertEquals(View.GONE, charts.findViewById(R.id.tvNoData).getVisibility());
        // get(0) is the first data set of each chart; both sets must hold 24 points.
        ChartSet temperatures = ((LineChartView) charts.findViewById(R.id.temperatureChart)).getData().get(0);
        ChartSet chances = ((LineChartView) charts.findViewById(R.id.precipitationChart)).getData().get(0);
        assertEquals(24, temperatures.size());
        assertEquals(24, chances.size());
        String first = temperatures.getLabel(0);
        assertTrue(first, thisOrNextHour().contains(first));
        // Point 23 is 23 hours after point 0. If point 0 is the next hour (index 2), the last
        // label is the truncated hour plus 1 + 23 = 24 hours.
        ZonedDateTime last = ZonedDateTime.now(SYDNEY_ZONE).truncatedTo(ChronoUnit.HOURS)
                .plusHours(thisOrNextHour().indexOf(first) - 1 + 23);
        assertEquals(last.format(HOUR).toLowerCase(Locale.US), temperatures.getLabel(23));
        // The hourly card shows the same hours' temperatures.
        assertEquals(first, text(card.getChildAt(0), R.id.tvHour));
        for (int i = 0; i < 24; i++) {
            // The chance of precipitation is a percentage, 0 to 100 inclusive.
            assertTrue(chances.getValue(i) >= 0 && chances.getValue(i) <= 100);
            // Only as many points as the card has rows can be compared.
            if (i < card.getChildCount()) {
                // Math.round rounds half up, so a chart value of 21.5 must appear on the card as
                // 22°.
                assertEquals(text(card.getChildAt(i), R.id.tvTemp), Math.round(temperatures.getValue(i)) + "°");
            }
        }
    }
}
