/*
 * Checks the watch's settings screens. Each test opens a preference screen, taps a row by its
 * title, then taps a choice in the dialog that row opens. It reads back both the stored setting
 * and the summary the row now shows. The data source test also covers the premium gate, which it
 * toggles with PremiumManager.setPremiumForTest. tearDown puts back the default locale and clears
 * premium before resetting singletons, so neither carries into the next test.
 */
package mobi.meldalio.weather.wearos.activity;

import static mobi.meldalio.weather.wearos.WearTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.alerts.AppSettings;
import app.common.PackType;
import app.common.WeatherProvider;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import billing.PremiumManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.wearos.WearTestSupport;
import units.PressureUnit;
import units.TemperatureUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearSettingsTest {

    /**
     * Captured when the test instance is built, before any test body runs, so tearDown can restore
     * it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        WearTestSupport.usePlaceDatabaseOfThisTest();
        TestSupport.startServers();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        PremiumManager.setPremiumForTest(false);
        TestSupport.resetSingletons();
    }

    @Test
    public void unitScreenStoresThePickedUnits() {
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class).setup().get();
        // Assertions follow each pick directly, so a pick must have stored its setting by the time
        // its dialog closes.
        pick(units, "Temperature", "°F");
        pick(units, "Pressure", "inHg");
        assertEquals(TemperatureUnit.TEMP_F, AppSettings.getInstance().getTemperatureUnit());
        assertEquals(PressureUnit.INHG, AppSettings.getInstance().getPressureUnit());
        assertEquals("°F", summary(units, "Temperature"));
        assertEquals("inHg", summary(units, "Pressure"));
    }

    @Test
    public void settingsStoreLanguageAndIconPack() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pick(settings, "Language", "Deutsch");
        // The stored language is the code "de", while the row's summary shows the language's own
        // name.
        assertEquals("de", LocaleManager.getInstance().getLanguageName());
        assertEquals("Deutsch", summary(settings, "Language"));

        // The icon choices have no title text, so rowTitled matches "3" by position, to the third
        // row.
        pick(settings, "Icon set", "3");
        assertEquals(PackType.PACK_3, AppSettings.getInstance().getIconPack());
        // Changing the icon pack marks the main screen for a refresh.
        assertTrue(settings.needsMainRefresh);
    }

    @Test
    public void freeSourceIsAppliedPaidOneNeedsPremium() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        pick(settings, "Data source", "Open-Meteo");
        assertEquals(WeatherProvider.OPENMETEO, AppSettings.getInstance().getDataSource());
        assertEquals("Open-Meteo", summary(settings, "Data source"));

        // Without premium this pick leaves the earlier free source in place.
        pick(settings, "Data source", "AccuWeather.com");
        assertEquals(WeatherProvider.OPENMETEO, AppSettings.getInstance().getDataSource());
        PremiumManager.setPremiumForTest(true);
        // The same pick, once premium is on, is applied.
        pick(settings, "Data source", "AccuWeather.com");
        assertEquals(WeatherProvider.ACCUWEATHER, AppSettings.getInstance().getDataSource());
    }

    /** Taps the row with the title, then the choice with the label in the list it opens. */
    private static void pick(BasePreferenceActivity screen, String title, String choice) {
        rowTitled(screen.findViewById(R.id.recyclerView), title).performClick();
        // The dialog opened by the row's click is the latest one the shadow has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        rowTitled(dialog.findViewById(R.id.recyclerView), choice).performClick();
        // The wait's result is not checked; a dialog that stays open shows up as a wrong setting
        // in the caller's assertions.
        TestSupport.waitFor(() -> !dialog.isShowing(), 2000);
    }

    private static String summary(BasePreferenceActivity screen, String title) {
        return ((TextView) rowTitled(screen.findViewById(R.id.recyclerView), title).findViewById(R.id.tvSummary)).getText().toString();
    }

    private static View rowTitled(RecyclerView list, String title) {
        // Waits up to 2 s for the adapter to fill. If no row matches, the loop ends in an
        // AssertionError naming the title.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0, 2000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView text = row.findViewById(R.id.tvTitle);
            // Rows with a title view match on its exact text.
            if (text != null && title.equals(text.getText().toString())) {
                return row;
            }
            // Rows with no title view match by their 1-based position, so "3" finds the row at
            // index 2.
            if (text == null && title.equals(String.valueOf(i + 1))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
