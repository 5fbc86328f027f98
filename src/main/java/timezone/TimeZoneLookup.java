/*
 * Builds a TimeZoneDB position query from a latitude and longitude and fetches it as text through
 * the shared WeatherClient; one lazily made instance serves all callers.
 */
package timezone;

import java.util.Locale;

import app.util2.WeatherClient;

/**
 * Looks up the time zone at a coordinate through TimeZoneDB's get-time-zone (by position). The
 * answer is the service's JSON text, with zoneName (IANA id) and countryCode, or null when the
 * service could not be reached. It blocks, so callers run it off the main thread.
 */
public class TimeZoneLookup {

    private static TimeZoneLookup instance;

    public static synchronized TimeZoneLookup getInstance() {
        if (instance == null) {
            instance = new TimeZoneLookup();
        }
        return instance;
    }

    public String lookupZone(double lat, double lon) {
        // The coordinates go in as Java's decimal text, for example lat 48.85 and lon 2.35 give
        // lat=48.85&lng=2.35.
        String url = String.format(Locale.ENGLISH,
                "https://api.timezonedb.com/v2.1/get-time-zone?format=json&by=position&lat=%s&lng=%s", lat, lon);
        return WeatherClient.getInstance().fetchText(url);
    }
}
