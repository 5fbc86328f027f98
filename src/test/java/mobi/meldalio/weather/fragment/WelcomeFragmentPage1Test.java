package mobi.meldalio.weather.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.airapi.AirApiSource;
import app.alerts.AppSettings;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import app.user.LocaleProvider;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.activity.SplashActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFragmentPage1Test {

    @After
    public void tearDown() {
        // Set only inside the test, so it must be cleared here or later tests in the same JVM
        // would also see DE.
        System.clearProperty("weather.standin.country");
        // Failure is switched on mid-test and must be switched off even when an assertion fails
        // first.
        StandInServer.fail("ipinfo.io", false);
        TestSupport.resetSingletons();
    }

    @Test
    public void welcomeTakesTheWeatherSourceOfTheNetworksCountry() {
        TestSupport.startServers();
        System.setProperty("weather.standin.country", "DE");
        TestSupport.initWorkManager();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The country arrives after setup returns, so this polls for up to 5000 ms rather than
        // asserting at once.
        assertTrue(TestSupport.waitFor(() -> "DE".equals(LocaleProvider.getInstance().getCountryCode()), 5000));
        assertEquals(WeatherProvider.DWD, AppSettings.getInstance().getDataSource());
        assertEquals(WeatherProvider.DWD, WeatherConfig.requireInstance().getProvider());
        assertEquals(AirApiSource.OPEN_METEO, AppSettings.getInstance().getAirDataSource());

        // A lookup that fails changes nothing but still sets the radar source up.
        StandInServer.fail("ipinfo.io", true);
        // Cleared first so the wait below can only pass if the failed lookup sets the flag again.
        PreferenceStore.getInstance().putBoolean("isInitRadarSource", false);
        new WelcomeFragmentPage1.CountryLookupTask().execute();
        assertTrue(TestSupport.waitFor(() -> PreferenceStore.getInstance().getBoolean("isInitRadarSource", false), 5000));
        // Still DE from start-up, since the failed lookup must not overwrite it.
        assertEquals("DE", LocaleProvider.getInstance().getCountryCode());
        assertEquals(WeatherProvider.DWD, AppSettings.getInstance().getDataSource());
    }
}
