/*
 * Checks the rules the watch views apply when binding weather, with no servers involved. The rules
 * cover wind direction and unit, daily bar geometry, the tile's high and low text, the offline
 * marker on the place name, and moon phase names. Each test inflates a layout into a plain
 * activity through show and binds a WeatherData built by weather(). That data holds a current
 * reading, a list of days from days(), or both, and the test then reads the view's fields.
 * Temperatures go in as °F and are checked in °C, the default unit.
 */
package mobi.meldalio.weather.wearos.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.alerts.AppSettings;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearTestSupport;
import mobi.meldalio.weather.wearos.view.moon.Moon;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearViewRulesTest {

    /**
     * JUnit builds a new test instance for every test, and so a new activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void windTakesTheBearingElseTheCompassNameAndTheChosenUnit() {
        DetailView detail = show(R.layout.wear_detail_item).findViewById(R.id.viewDetail);
        Reading now = new Reading();
        now.setPrecipChance(3);               // the UV index
        now.setHumidity(10);                  // the wind speed, m/s
        now.setWindDirection("SW");
        detail.bindDetails(new Location2(), weather(now, null));
        // With no bearing set, the compass name sets the arrow: SW is 225°.
        assertEquals(225f, detail.mItemWind.getIvIcon().getRotation(), 0);
        // 10 m/s is about 22.37 mph, shown rounded as 22 with no space before the unit.
        assertEquals("22mph", detail.mItemWind.getInfo().toString());

        // A bearing wins over the name; an unknown name leaves the arrow as it was.
        now.setVisibility(100);
        detail.bindDetails(new Location2(), weather(now, null));
        assertEquals(100f, detail.mItemWind.getIvIcon().getRotation(), 0);
        // A NaN bearing falls back to the name, and "variable" matches no compass point.
        now.setVisibility(Double.NaN);
        now.setWindDirection("variable");
        detail.bindDetails(new Location2(), weather(now, null));
        assertEquals(100f, detail.mItemWind.getIvIcon().getRotation(), 0);

        // Beaufort force from the upper bound of each force: 10 m/s is force 5, above 32.6 is 12.
        AppSettings.getInstance().setSpeedValue(4);
        // Speed setting 4 makes the item show Beaufort force, as the next assertion expects.
        detail.bindDetails(new Location2(), weather(now, null));
        assertEquals("5 Beaufort", detail.mItemWind.getInfo().toString());
        // 40 m/s is above the 32.6 bound, so force 12.
        now.setHumidity(40);
        detail.bindDetails(new Location2(), weather(now, null));
        assertEquals("12 Beaufort", detail.mItemWind.getInfo().toString());
    }

    @Test
    public void dailyBarsSpanEachDayOverTheSharedRange() {
        DailyView daily = show(R.layout.wear_daily_item).findViewById(R.id.viewDaily);
        Location2 place = new Location2();
        // The zone is set because daily rows are named by the place's own day.
        place.setTimeZone("Europe/Paris");
        // Highs and lows in °F; a day without its low is left out.
        daily.bindDaily(place, weather(null, days(50, 32, 68, 41, Double.NaN, 59, 77, 50)));
        // Runs any work posted during binding, so the rows and bars are in place before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout rows = daily.mDailyChart;
        // The pairs are (50, 32), (68, 41), (NaN, 59) and (77, 50). The pair holding a NaN is not
        // drawn, which leaves three rows.
        assertEquals(3, rows.getChildCount());
        // In °C the kept pairs are 10 over 0, 20 over 5 and 25 over 10, so the shared range runs
        // from the lowest low to the highest high.
        int[] lows = {0, 5, 10}, highs = {10, 20, 25};   // in °C, the unit shown; range 0..25
        for (int i = 0; i < 3; i++) {
            DailyItemView row = (DailyItemView) rows.getChildAt(i);
            assertEquals(lows[i] + "°", row.mTvTempMin.getText().toString());
            assertEquals(highs[i] + "°", row.mTvTempMax.getText().toString());
            FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) row.mViewProgress.getLayoutParams();
            // The bar starts at the low's share of the range. For the second row that is barWidth
            // × 5 / 25, with the integer division after the multiply.
            assertEquals(row.barWidth * lows[i] / 25, bar.leftMargin);
            // The bar's width is the high minus low share: 15 / 25 of barWidth for both the second
            // and third rows.
            assertEquals(row.barWidth * (highs[i] - lows[i]) / 25, bar.width);
        }
        // A day with neither a chance nor an amount of precipitation keeps the place of its text.
        assertEquals(View.INVISIBLE, ((DailyItemView) rows.getChildAt(0)).mTvPop.getVisibility());
    }

    @Test
    public void tileShowsAMissingHighAsABulletNotAsZero() {
        TileConditionsView tile = (TileConditionsView) show(R.layout.tile_weather_conditions);
        // From the afternoon a source may give only tonight's low for today.
        tile.bindWeather(new Location2(), weather(null, days(Double.NaN, 28.4)));
        // 28.4 °F is −2 °C, so the low shows as -2° while the NaN high shows as a bullet.
        assertEquals("\u2022 / -2°", ((TextView) tile.findViewById(R.id.tvMaxMin)).getText().toString());
    }

    @Test
    public void offlineForecastMarksThePlaceWithASixteenDpRetryIcon() {
        ConditionsView conditions = show(R.layout.wear_conditions_item).findViewById(R.id.viewConditions);
        Reading now = new Reading();
        WeatherData data = weather(now, null);
        Section hours = new Section();
        hours.setReadings(new ArrayList<>(Arrays.asList(now, new Reading())));
        data.setSection(hours);
        // Marking the data as from cache is what brings up the retry icon on the place name.
        data.setFromCache(true);
        conditions.bindData(new Location2(), data);
        // The icon keeps the size the view gives it, whatever the drawable's own size.
        Rect icon = conditions.mTvPlace.getCompoundDrawables()[0].getBounds();
        // At the hdpi density this class runs under, 16 dp is 24 px.
        assertEquals((int) DeviceUtils.dpToPx(activity, 16), icon.width());
    }

    @Test
    public void moonPhaseNamesFollowTheLunarCycle() {
        Moon moon = new Moon(activity, null);
        // New moon 11 Jan 2024, first quarter 18th, full moon 25th, last quarter 4 Feb.
        Object[][] cases = {
                {11, R.string.moon_new_moon}, {14, R.string.moon_waxing_crescent}, {21, R.string.moon_waxing_gibbous},
                {25, R.string.moon_full}, {29, R.string.moon_waning_gibbous}, {38, R.string.moon_waning_crescent}};
        for (Object[] c : cases) {
            Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes every field, seconds and milliseconds included, so each case is a
            // fixed instant and not one tied to the current time.
            day.clear();
            day.set(2024, Calendar.JANUARY, 1, 18, 0);
            // Case values are days of the month; Calendar.add rolls a value past the month's end
            // into the next month, as the 38 case does.
            day.add(Calendar.DAY_OF_MONTH, (Integer) c[0] - 1);
            moon.setCalendar(day);
            String expected = activity.getString((Integer) c[1]);
            // The instant heads the message, so a failing case shows which day broke.
            assertEquals(day.getTime() + " illumination", expected, activity.getString(moon.getPhaseNameRes()));
            // The string-based phase must agree with the resource-based one for the same instant.
            assertEquals(day.getTime() + " epact", expected, moon.getPhaseString());
        }
    }

    private View show(int layout) {
        // Inflated with no parent and then set as content, so the view ends up attached to the
        // activity's window.
        View view = activity.getLayoutInflater().inflate(layout, null);
        activity.setContentView(view);
        return view;
    }

    /**
     * Either argument may be null; each test passes only the part its view reads.
     */
    private static WeatherData weather(Reading now, ArrayList<Reading> days) {
        WeatherData data = new WeatherData();
        Slot slot = new Slot();
        slot.setDetail(now);
        data.setSlot(slot);
        Forecast forecast = new Forecast();
        forecast.setReadings(days);
        data.setForecast(forecast);
        return data;
    }

    /** Days from today, each from a high and a low. */
    private static ArrayList<Reading> days(double... highLow) {
        ArrayList<Reading> days = new ArrayList<>();
        for (int i = 0; i < highLow.length; i += 2) {
            Reading day = new Reading();
            // i steps by 2, so the k-th day is k × 86400 s after now: i = 2 gives 2 × 43200 =
            // 86400, one day later.
            day.setTime(System.currentTimeMillis() / 1000 + i * 43200L);
            day.setTemperatureMax(highLow[i]);
            day.setTemperatureMin(highLow[i + 1]);
            days.add(day);
        }
        return days;
    }
}
