/*
 * Drives the AppSettings singleton through the onboarding country lookup, the per-country
 * defaults, the update-frequency index and the theme rules. It reads the results back from
 * AppSettings and from the WeatherConfig singleton, which mirrors the provider, units and air
 * source. Preferences are written straight into PreferenceStore to set up each case. Tests change
 * singletons, a system property and the device zone, so tearDown puts all three back.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.airapi.AirApiSource;
import app.common.ThemeMode;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.fragment.WelcomeFragmentPage1;
import units.DistanceUnit;
import units.PressureUnit;
import units.TemperatureUnit;
import units.WindSpeedUnit;
import weather.model.Location2;

/** The settings rules the screens rest on: country defaults, update interval, theme. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Captured when each test instance is built, before deviceClockAt moves the zone, so tearDown
     * can restore it.
     */
    private final String savedZone = System.getProperty("user.timezone");

    @After
    public void tearDown() {
        // Without this, later tests would still see the lookup answer "US".
        System.clearProperty("weather.standin.country");
        TestSupport.restoreDeviceZone(savedZone);
        // Runs after the zone is restored, so no setting written here carries into the next test.
        TestSupport.resetSingletons();
    }


    @Test
    public void countryFoundAtOnboardingSetsItsDefaults() {
        TestSupport.startServers();
        // Set before the task runs, so the lookup answers "US".
        System.setProperty("weather.standin.country", "US");
        AppSettings settings = AppSettings.getInstance();
        new WelcomeFragmentPage1.CountryLookupTask().execute();
        // The lookup task is asynchronous, so the test polls for up to 5000 ms until the data
        // source changes.
        assertTrue(TestSupport.waitFor(() -> settings.getDataSource() == WeatherProvider.NATIONAL_WEATHER_SERVICE, 5000));
        assertEquals(WeatherProvider.NATIONAL_WEATHER_SERVICE, WeatherConfig.requireInstance().getProvider());
        assertEquals(TemperatureUnit.TEMP_F, settings.getTemperatureUnit());
        // On the config, getDataCallback carries the temperature unit.
        assertEquals(TemperatureUnit.TEMP_F, WeatherConfig.requireInstance().getDataCallback());
        assertEquals(DistanceUnit.MI, settings.getDistanceUnit());
        assertEquals(WindSpeedUnit.MPH, settings.getSpeedUnit());
        // Pressure stays in MBAR even for "US", while temperature, distance and speed switch.
        assertEquals(PressureUnit.MBAR, settings.getPressureUnit());
        assertTrue(settings.isPollenCountLayout());
        assertEquals(AirApiSource.AQICN, settings.getAirDataSource());
        // Applying the defaults also raises the ChangeTracker flag.
        assertTrue(AppSettings.ChangeTracker.isChanged());
    }

    @Test
    public void countryDefaultsElsewhere() {
        AppSettings settings = AppSettings.getInstance();
        // Outside the listed countries: the default source, units and cards stay.
        onboardIn("JP");
        assertEquals(WeatherApplication.DEFAULT_DATA_SOURCE, settings.getDataSource());
        assertEquals(AirApiSource.AQICN, settings.getAirDataSource());
        assertFalse(settings.isPollenCountLayout());
        assertEquals(TemperatureUnit.TEMP_C, settings.getTemperatureUnit());
        assertEquals(WindSpeedUnit.MPH, settings.getSpeedUnit());
        // Onboarding again over the earlier country replaces its source and units: Canada switches
        // speed to KPH and distance to KM.
        onboardIn("CA");
        assertEquals(WeatherProvider.WEATHER_CA, settings.getDataSource());
        assertEquals(WindSpeedUnit.KPH, settings.getSpeedUnit());
        assertEquals(DistanceUnit.KM, settings.getDistanceUnit());
        assertTrue(settings.isPollenCountLayout());
        // Europe: Open-Meteo air quality and the pollen card.
        PreferenceStore.getInstance().putBoolean("prefLayoutPollenCount", false);
        // Pollen was turned off just before, so the true result below shows that resetPollenCount
        // sets it for Italy and does not simply keep Canada's value.
        onboardIn("IT");
        assertEquals(AirApiSource.OPEN_METEO, settings.getAirDataSource());
        assertEquals(AirApiSource.OPEN_METEO, WeatherConfig.requireInstance().getAqiSource());
        assertTrue(settings.isPollenCountLayout());
        onboardIn("FR");
        // For France, the weather provider changes as well as the air source.
        assertEquals(WeatherProvider.METEO_FRANCE, WeatherConfig.requireInstance().getProvider());
    }

    /**
     * Applies the same three settings calls as the lookup, in this order, without any network
     * request.
     */
    private static void onboardIn(String country) {
        AppSettings.getInstance().setDataSourceForCountry(country);
        AppSettings.getInstance().applyCountryDefaults(country);
        AppSettings.getInstance().resetPollenCount(country);
    }

    @Test
    public void updateIntervalTable() {
        AppSettings settings = AppSettings.getInstance();
        // With no stored frequency the interval is 30 minutes, which is 1,800,000 ms.
        assertEquals(30 * 60000L, settings.getUpdateIntervalMillis());
        long[] minutes = {15, 30, 60, 120, 180, 240};
        for (int i = 0; i < minutes.length; i++) {
            // The preference holds a list index as text; for example, "2" gives 60 × 60000 =
            // 3,600,000 ms.
            PreferenceStore.getInstance().putString("prefUpdateFrequency", String.valueOf(i));
            assertEquals(minutes[i] * 60000L, settings.getUpdateIntervalMillis());
        }
        // An index of -1 falls outside the table and gives the longest interval, 240 minutes.
        assertEquals(240 * 60000L, settings.getIntervalMillis(-1));
    }

    @Test
    public void themeResolvesToDarkOrLight() {
        AppSettings settings = AppSettings.getInstance();
        // A new install follows the system's night mode.
        assertEquals(ThemeMode.LIGHT, settings.getTheme());
        // The qualifier switches the system night mode, which a new install follows.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(ThemeMode.DARK, settings.getTheme());
        // An explicit choice overrides the system mode in both directions, as this line and the
        // DARK case below show.
        PreferenceStore.getInstance().putString("prefThemeMainNew", "LIGHT");
        assertEquals(ThemeMode.LIGHT, settings.getTheme());
        PreferenceStore.getInstance().putString("prefThemeMainNew", "DARK");
        RuntimeEnvironment.setQualifiers("+notnight");
        assertEquals(ThemeMode.DARK, settings.getTheme());

        // Auto: with no position yet, night is 17:00 to 05:59 on the device's clock.
        PreferenceStore.getInstance().putString("prefThemeMainNew", "AUTO");
        // Boundary hours: 5 is still night, 6 and 16 are day, and 17 is night again.
        int[] hours = {5, 6, 16, 17};
        ThemeMode[] themes = {ThemeMode.DARK, ThemeMode.LIGHT, ThemeMode.LIGHT, ThemeMode.DARK};
        for (int i = 0; i < hours.length; i++) {
            // deviceClockAt sets the device clock to that hour in a zone it picks, so only the
            // hour matters here.
            TestSupport.deviceClockAt(hours[i]);
            assertEquals("at " + hours[i], themes[i], settings.getTheme());
        }
        // With a position, by the sun there: where the sun runs three hours behind the clock,
        // 07:30 is before sunrise and 19:30 before sunset.
        assertEquals(ThemeMode.DARK, themeAtCurrentPlaceWhenTheClockReads(7));
        // By the clock rule alone 19:00 would be dark; light here shows that the stored position
        // overrides the hour rule.
        assertEquals(ThemeMode.LIGHT, themeAtCurrentPlaceWhenTheClockReads(19));
    }

    /**
     * The current place near the equator, 45.4° west of its zone's meridian: the clock's offset is
     * whole minutes (quarter degrees), so the longitude is never 0°, which would mean unset.
     */
    private static ThemeMode themeAtCurrentPlaceWhenTheClockReads(int hour) {
        // deviceClockAt returns the zone offset in minutes, and 4 minutes equal 1°; for example,
        // an offset of 120 gives 30 − 45.4 = −15.4°.
        double longitude = TestSupport.deviceClockAt(hour) / 4.0 - 45.4;
        // Place "-1" is the current place that getTheme reads its position from.
        Location2 place = PlaceDatabase.getInstance().getPlace("-1");
        place.setLatitude(1);
        // Wraps values below −180°; for example, an offset of −720 gives −225.4, which is stored
        // as 134.6.
        place.setLongitude(longitude < -180 ? longitude + 360 : longitude);
        // Saved so that getTheme sees the new position, not the one from the previous call.
        PlaceDatabase.getInstance().savePlace(place);
        return AppSettings.getInstance().getTheme();
    }
}
