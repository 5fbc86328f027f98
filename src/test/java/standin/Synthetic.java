/*
 * Exposes single values from SyntheticWeather, the temperature, UV index and warning count at a
 * place and time for one source's variant, so tests can compare the app's parsed results with what
 * the servers were built from.
 */
package standin;

/** What the stand-in weather hosts compute, for tests to compare the app's results with. */
public final class Synthetic {

    private Synthetic() {
    }

    /** The temperature (C) at the place and time (epoch seconds) in a source's variant. */
    public static double tempC(double lat, double lon, long time, String variant) {
        // Both this and uvIndex read one field of the hour record SyntheticWeather builds for the
        // place and time.
        return SyntheticWeather.hour(lat, lon, time, variant).tempC;
    }

    public static double uvIndex(double lat, double lon, long time, String variant) {
        return SyntheticWeather.hour(lat, lon, time, variant).uvIndex;
    }

    /** How many warnings the hosts give for the 72 hours from the time. */
    public static int warnings(double lat, double lon, long time, String variant) {
        // Counts the warnings over the fixed 72-hour window; the test only compares whether this
        // is zero.
        return SyntheticWeather.warnings(lat, lon, time, 72, variant).size();
    }
}
