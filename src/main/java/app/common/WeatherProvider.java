/*
 * Lists the weather data providers selectable in WeatherConfig and resolves a provider from its
 * stored name.
 */
package app.common;

public enum WeatherProvider {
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
    TODAY_WEATHER_NEW,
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
    JMA,

    ;

    /**
     * values() builds a fresh array on every call, so one copy is kept for lookups.
     */
    private final static WeatherProvider[] copyOfValues = values();

    /**
     * Case-sensitive linear scan over constant names: forName("SMHI") gives SMHI, while "smhi", an
     * unknown name or null gives null instead of the exception valueOf would throw.
     */
    public static WeatherProvider forName(String name) {

        for (int i = 0, length = copyOfValues.length; i < length; i++) {
            WeatherProvider provider = copyOfValues[i];
            if (provider.name().equals(name))
                return provider;
        }

        return null;
    }
}
