/*
 * Looks up drawable ids and labels in WeatherIconTables, by condition key, icon pack and theme.
 * The current pack is read from AppSettings and is set by clicking a row in IconSetActivity's
 * list, so later getCurrent lookups follow that click. art resolves an id to the file it finally
 * draws, which shows where different ids share the same artwork. Keys missing from a table fall
 * back to defaultIcon or "N/A".
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alerts.AppSettings;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.IconSetActivity;

/** The icon and label the screens show for a condition key, by pack, theme, day and night. */
@RunWith(RobolectricTestRunner.class)
public class WeatherIconTablesTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** The drawable file an icon id finally draws. */
    private static String art(int id) {
        // Passing true follows resource references to the final file rather than stopping at an
        // alias.
        TypedValue value = new TypedValue();
        RuntimeEnvironment.getApplication().getResources().getValue(id, value, true);
        String path = value.string.toString();
        // Keeps only the file name; for example, "res/drawable/weather_clear_day.xml" becomes
        // "weather_clear_day".
        return path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
    }

    @Test
    public void iconByDayNightThemeAndChosenPack() {
        // A new install shows pack 1.
        assertEquals(R.drawable.darkPack1AltClearDay, WeatherIconTables.getCurrentIcon("clear-day", ThemeMode.DARK));
        // The light theme on pack 1 gets its own night id.
        assertEquals(R.drawable.lightPack1AltClearNight, WeatherIconTables.getCurrentIcon("clear-night", ThemeMode.LIGHT));
        // Dark pack 1 ids draw the shared weather_ files.
        assertEquals("weather_clear_day", art(WeatherIconTables.getCurrentIcon("clear-day", ThemeMode.DARK)));
        assertEquals("weather_clear_night", art(WeatherIconTables.getCurrentIcon("clear-night", ThemeMode.DARK)));

        // Picking pack 2 in the icon list changes the icons the pages draw, and is kept.
        IconSetActivity icons = Robolectric.buildActivity(IconSetActivity.class).setup().get();
        RecyclerView list = icons.findViewById(R.id.recyclerView);
        // Rows appear after layout, so the test waits until more than two are bound.
        TestSupport.waitFor(() -> list.getChildCount() > 2, 2000);
        // Clicking the child at a pack's ordinal depends on the rows following enum order from the
        // top of the list.
        list.getChildAt(PackType.PACK_2.ordinal()).performClick();
        // The click stores the choice in AppSettings, which is what the lookups below read.
        assertEquals(PackType.PACK_2, AppSettings.getInstance().getIconPack());
        assertEquals(R.drawable.lightPack2RainNight, WeatherIconTables.getCurrentIcon("rain-night", ThemeMode.LIGHT));
        // getCurrentAltIcon uses a separate alternate id for the same key.
        assertEquals(R.drawable.darkPack2AltRainNight, WeatherIconTables.getCurrentAltIcon("rain-night", ThemeMode.DARK));
        // The secondary lookup takes a key without a theme.
        assertEquals(R.drawable.pack2AltRain, WeatherIconTables.getCurrentSecondaryIcon("rain"));
        assertEquals("icon_set_2", art(WeatherIconTables.getCurrentIcon("rain-night", ThemeMode.DARK)));

        // The pack previews: packs 0, 5, 7 and 8 look the same in both themes.
        assertEquals(R.drawable.pack5ClearNight, WeatherIconTables.getIconForPack("clear-night", PackType.PACK_5, ThemeMode.DARK));
        // Pack 5 returns the same id for either theme.
        assertEquals(R.drawable.pack5ClearNight, WeatherIconTables.getIconForPack("clear-night", PackType.PACK_5, ThemeMode.LIGHT));
        // Pack 3 has theme-specific ids.
        assertEquals(R.drawable.lightPack3AltCloudy, WeatherIconTables.getIconForPack("cloudy", PackType.PACK_3, ThemeMode.LIGHT));

        // Picked, one of them is what the pages draw too.
        list.scrollToPosition(PackType.PACK_5.ordinal());
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(PackType.PACK_5.ordinal()) != null, 2000);
        list.findViewHolderForAdapterPosition(PackType.PACK_5.ordinal()).itemView.performClick();
        // Once chosen, pack 5 drives the page icons too.
        assertEquals(R.drawable.pack5ClearNight, WeatherIconTables.getCurrentIcon("clear-night", ThemeMode.DARK));
    }

    @Test
    public void unknownConditionsFallBackToTheDefaultIcon() {
        assertEquals(R.drawable.defaultIcon, WeatherIconTables.getCurrentIcon("no-such-sky", ThemeMode.DARK));
        // An empty key also falls back.
        assertEquals(R.drawable.defaultIcon, WeatherIconTables.getCurrentAltIcon("", ThemeMode.DARK));
        assertEquals(R.drawable.defaultIcon, WeatherIconTables.getCurrentSecondaryIcon("no-such-sky"));
        assertEquals(R.drawable.defaultIcon, WeatherIconTables.getIconForPack("no-such-sky", PackType.PACK_0, ThemeMode.DARK));
        assertEquals("weather_default", art(R.drawable.defaultIcon));
    }

    @Test
    public void conditionLabelsFromEachCodeTable() {
        assertEquals("Rain", WeatherIconTables.getTextForCondition("rain-night"));
        // The two numeric tables number differently.
        assertEquals("Tornado", WeatherIconTables.getTextForNumericCode("0"));
        // The same code "0" names different conditions in the two numeric tables.
        assertEquals("Clear", WeatherIconTables.getTextForNumericCodeB("0"));
        // WMO code 61 is light rain.
        assertEquals("Light rain", WeatherIconTables.getTextForWmoCode("61"));
        assertEquals("N/A", WeatherIconTables.getTextForCondition("no-such-sky"));
        // Codes are matched as given, so "05" with a leading zero is not found.
        assertEquals("N/A", WeatherIconTables.getTextForNumericCode("05"));
    }
}
