/*
 * Exercises WeatherClient's request paths against StandInServer: GET with extra query parameters,
 * form-encoded POST, failing hosts, and the system property that redirects every URL. The redirect
 * is read from a JVM-wide system property, and StandInServer keeps per-host failure flags. Tests
 * therefore share state, and tearDown puts both back along with the singletons.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.meldalio.weather.TestSupport;
import standin.StandInServer;

/** All of the app's HTTP: the stand-in setting, GET, form POST and failures. */
@RunWith(RobolectricTestRunner.class)
public class WeatherClientTest {

    @After
    public void tearDown() {
        // Failure flags are keyed by host and outlive the test, so the flag is cleared even when
        // failingHostGivesNull stops early.
        StandInServer.fail("api.open-meteo.com", false);
        // standInSettingRewritesTheUrl clears the redirect property, and startServers points the
        // hosts back at StandInServer for later tests.
        TestSupport.startServers();
        TestSupport.resetSingletons();
    }

    @Test
    public void requestsReachTheStandInForTheirHost() throws Exception {
        TestSupport.startServers();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("longitude", "2.3522");
        params.put("current", "temperature_2m");
        // The URL already carries latitude and the map adds longitude. Both coordinates coming
        // back shows the two sets of parameters were merged into one query.
        String forecast = WeatherClient.getInstance().getWithParams(
                "https://api.open-meteo.com/v1/forecast?latitude=48.8566", params);
        JSONObject json = new JSONObject(forecast);
        assertEquals(48.86, json.getDouble("latitude"), 0.1);
        assertEquals(2.35, json.getDouble("longitude"), 0.1);

        // A form POST carries its fields encoded; the photo backend stores the user it names.
        Map<String, String> user = new LinkedHashMap<>();
        user.put("userId", AesCipher.getInstance().encrypt("client-test"));
        // Ampersand, equals sign, percent sign and a non-ASCII letter all must survive form
        // encoding, or the stored name would be cut or altered.
        user.put("userName", "Zoë & Co = 100%");
        assertEquals("Successfully", WeatherClient.getInstance().postForm("https://api.example/registerUser.php", user));
        user.remove("userName");
        user.put("userId", "client-test");
        String info = WeatherClient.getInstance().postForm("https://api.example/getUserInfo.php", user);
        assertEquals("Zoë & Co = 100%", new JSONObject(info).getString("userName"));
    }

    @Test
    public void failingHostGivesNull() {
        TestSupport.startServers();
        StandInServer.fail("api.open-meteo.com", true);
        // A failing host makes fetchText return null rather than throw.
        assertNull(WeatherClient.getInstance().fetchText("https://api.open-meteo.com/v1/forecast?latitude=1&longitude=2"));
    }

    @Test
    public void standInSettingRewritesTheUrl() {
        System.setProperty(WeatherClient.STANDIN_PROPERTY, "http://127.0.0.1:9/");
        // With the property set, the scheme and the default port 443 are dropped. The host becomes
        // the first path segment under the base, and the space in the query is encoded as %20.
        assertEquals("http://127.0.0.1:9/api.weather.com/v3/wx?q=a%20b",
                WeatherClient.resolve("https://api.weather.com:443/v3/wx?q=a b"));
        // The user-info part is dropped, and an empty path becomes a trailing slash after the
        // host.
        assertEquals("http://127.0.0.1:9/host.example/", WeatherClient.resolve("http://user@host.example"));

        // Unset, a request goes to the real host, which can't be reached here.
        System.clearProperty(WeatherClient.STANDIN_PROPERTY);
        // Without the property the URL keeps its host and scheme; only the space is encoded.
        assertEquals("https://api.weather.com/v3/wx?q=a%20b", WeatherClient.resolve("https://api.weather.com/v3/wx?q=a b"));
        // Nothing answers on port 9 here, so the connection error surfaces as null.
        assertNull(WeatherClient.getInstance().fetchText("http://127.0.0.1:9/v3/wx"));
    }
}
