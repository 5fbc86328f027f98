package mobi.meldalio.weatherapi.airquality;

public enum AirQualitySource {
    AIR_VISUAL,
    AQICN,
    AIR_NOW,
    ACCUAIR,
    Breezometer,
    WEATHER_BIT,
    CAMS_GLOBAL;

    /**
     * Maps a stored name to a source, falling back to AQICN for an unknown or null name.
     */
    public static AirQualitySource fromName(String name) {
        // The older stored value "OPEN_METEO" maps to CAMS_GLOBAL instead of
        // falling through to the default below.
        if ("OPEN_METEO".equals(name)) {
            return CAMS_GLOBAL;
        }
        try {
            // valueOf matches exact constant names and is case-sensitive, so "aqicn" also falls
            // back.
            return AirQualitySource.valueOf(name);
        } catch (Exception e) {
           return AQICN;
        }
    }
}
