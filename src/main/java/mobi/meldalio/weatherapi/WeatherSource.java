/*
 * Enumerates the weather sources as named constants, and adds a lookup from an exact constant name
 * back to its constant that returns null instead of throwing.
 */
package mobi.meldalio.weatherapi;

public enum WeatherSource {
    FORECAST_IO,
    WEATHER_UNDERGROUND,
    THE_WEATHER_CHANNEL,
    ACCUWEATHER,
    ACCUWEATHER_72,
    HERE,
    YRNO,
    RADAR_DEFAULT,
    FORECA,
    AERIS,
    WEATHER_COMPANY_DATA,
    OPEN_WEATHER_MAP,
    OPEN_WEATHER_MAP_ONE_CALL,
    WEATHER_BIT,
    NATIONAL_WEATHER_SERVICE,
    NATIONAL_WEATHER_SERVICE_OLD,
    NATIONAL_WEATHER_SERVICE_OFFICIAL,
    YRNO_OLD,
    HERE_NEW_NEW,
    TODAY_WEATHER_WUNDER,
    TODAY_WEATHER,
    SMHI,
    WEATHER_CA,
    BOM,
    TODAY_WEATHER_ACCU,
    TODAY_WEATHER_FLEX,
    TODAY_WEATHER_V3,
    TODAY_WEATHER_V3_ONE_CALL,
    METEO_FRANCE,
    RADAR_OPEN_WEATHERMAP,
    WEATHER_NEWS,
    DWD,
    DMI,
    METIE,
    FMI,
    AEMET,
    METEOSWISS,
    OPENMETEO,
    APPLE_WEATHERKIT,
    ECMWF,
    CMA,
    VISUAL_CROSSING,
    WEATHER_API,
    KNMI,
    MET_OFFICE,
    JMA,
    KMA,
    ITALIA_METEO,
    GFS,
    COMBINED;

    /**
     * Filled once when the class loads, because values() builds a fresh array on every call and
     * forName would otherwise allocate one per lookup.
     */
    private static final WeatherSource[] copyOfValues = values();

    /**
     * Linear, case-sensitive scan on name(): "YRNO" gives YRNO, but "yrno", an unknown name or
     * null gives null, where valueOf would throw.
     */
    public static WeatherSource forName(String name) {
        for (WeatherSource value : copyOfValues) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
