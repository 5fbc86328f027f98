/*
 * Maps the watch picker's positions to data sources, tells whether a source may be used and gives
 * its display name. The order of SOURCES is the stored index, so inserting or reordering entries
 * changes which source a saved index means.
 */
package x4;

import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import billing.PremiumManager;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.DataSourceActivity;

/**
 * The data sources the watch offers, by their position in its picker (the index stored as
 * valueIntDataSource), and their display names. The chosen source itself is the app's setting
 * (AppSettings.getDataSource).
 */
public class Settings {

    /**
     * Shared instance. getDataSourceAt and canUse are static and do not need it.
     */
    public static final Settings instance = new Settings();

    /** The picker's 24 entries; entry 0 is the app's default source. */
    private static final WeatherProvider[] SOURCES = {
            WeatherProvider.TODAY_WEATHER_FLEX,
            WeatherProvider.OPENMETEO,
            WeatherProvider.OPEN_WEATHER_MAP,
            WeatherProvider.WEATHER_BIT,
            WeatherProvider.YRNO,
            WeatherProvider.FORECA,
            WeatherProvider.AERIS,
            WeatherProvider.WEATHER_NEWS,
            WeatherProvider.TODAY_WEATHER,
            WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL,
            WeatherProvider.WEATHER_CA,
            WeatherProvider.BOM,
            WeatherProvider.METEO_FRANCE,
            WeatherProvider.DWD,
            WeatherProvider.SMHI,
            WeatherProvider.DMI,
            WeatherProvider.METIE,
            WeatherProvider.FMI,
            WeatherProvider.METEOSWISS,
            WeatherProvider.JMA,
            WeatherProvider.AEMET,
            WeatherProvider.HERE_NEW_NEW,
            WeatherProvider.ACCUWEATHER,
            WeatherProvider.APPLE_WEATHERKIT,
    };

    public static WeatherProvider getDataSourceAt(int index) {
        // An index outside 0 to 23 throws ArrayIndexOutOfBoundsException.
        return SOURCES[index];
    }

    /**
     * Whether the source may be picked: the paid sources (as AppSettings.isPremiumDataSource
     * counts them) need premium, here or on the paired phone (prefKeyPremium).
     */
    public static boolean canUse(WeatherProvider source) {
        // This list also counts sources missing from SOURCES, HERE, FORECAST_IO and
        // WEATHER_COMPANY_DATA, so it can answer for any source.
        boolean paid = source == WeatherProvider.WEATHER_COMPANY_DATA || source == WeatherProvider.ACCUWEATHER
                || source == WeatherProvider.HERE || source == WeatherProvider.FORECAST_IO
                || source == WeatherProvider.APPLE_WEATHERKIT || source == WeatherProvider.HERE_NEW_NEW;
        // Free sources always pass. A paid one passes when premium is active on the watch or the
        // phone's flag "prefKeyPremium" was synced as true.
        return !paid || PremiumManager.getInstance().isPremium()
                || PreferenceStore.getInstance().getBoolean("prefKeyPremium", false);
    }

    /** The source's name, as the phone's source list credits it; empty for none. */
    public String getDataSourceName(WeatherProvider source) {
        // A null source gives an empty name rather than an exception.
        return source == null ? "" : DataSourceActivity.getSourceSummary(WeatherApplication.getAppContext(), source);
    }
}
