package x4;

import android.content.Context;

import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import billing.PremiumManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;

/**
 * The data sources the watch offers, by their position in its picker (the index stored as
 * valueIntDataSource), and their display names. The chosen source itself is the app's setting
 * (AppSettings.getDataSource).
 */
public class Settings {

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
        return SOURCES[index];
    }

    /**
     * Whether the source may be picked: the paid sources (as AppSettings.isPremiumDataSource
     * counts them) need premium, here or on the paired phone (prefKeyPremium).
     */
    public static boolean canUse(WeatherProvider source) {
        boolean paid = source == WeatherProvider.WEATHER_COMPANY_DATA || source == WeatherProvider.ACCUWEATHER
                || source == WeatherProvider.HERE || source == WeatherProvider.FORECAST_IO
                || source == WeatherProvider.APPLE_WEATHERKIT || source == WeatherProvider.HERE_NEW_NEW;
        return !paid || PremiumManager.getInstance().isPremium()
                || PreferenceStore.getInstance().getBoolean("prefKeyPremium", false);
    }

    /** The source's name, as credited on the phone's screens; empty for a source without one. */
    public String getDataSourceName(WeatherProvider source) {
        Context context = WeatherApplication.getAppContext();
        if (source == null) {
            return "";
        }
        switch (source) {
            case TODAY_WEATHER_FLEX:
            case TODAY_WEATHER_WUNDER:
            case TODAY_WEATHER_NEW:
            case TODAY_WEATHER_ACCU:
                return context.getString(R.string.source_todayweather);
            case OPENMETEO:
                return context.getString(R.string.source_open_meteo);
            case OPEN_WEATHER_MAP:
                return context.getString(R.string.source_openweathermap);
            case WEATHER_BIT:
                return context.getString(R.string.source_weather_bit);
            case YRNO:
            case YRNO_OLD:
                return context.getString(R.string.source_yr_no);
            case FORECA:
                return context.getString(R.string.source_foreca);
            case AERIS:
                return context.getString(R.string.source_aeris);
            case WEATHER_NEWS:
                return context.getString(R.string.source_weathernews);
            case TODAY_WEATHER:
                return context.getString(R.string.source_xiaomi);
            case NATIONAL_WEATHER_SERVICE:
            case NATIONAL_WEATHER_SERVICE_OFFICIAL:
                return context.getString(R.string.source_weather_gov);
            case WEATHER_CA:
                return context.getString(R.string.source_weather_ca);
            case BOM:
                return context.getString(R.string.source_weather_bom);
            case METEO_FRANCE:
                return context.getString(R.string.source_meteo_france);
            case DWD:
                return context.getString(R.string.source_dwd);
            case SMHI:
                return context.getString(R.string.source_smhi);
            case DMI:
                return context.getString(R.string.source_dmi);
            case METIE:
                return context.getString(R.string.source_metie);
            case FMI:
                return context.getString(R.string.source_fmi);
            case METEOSWISS:
                return context.getString(R.string.source_meteo_swiss);
            case JMA:
                return context.getString(R.string.source_jma);
            case AEMET:
                return context.getString(R.string.source_aemet);
            case HERE:
            case HERE_NEW_NEW:
                return context.getString(R.string.source_here);
            case ACCUWEATHER:
                return context.getString(R.string.source_accuweather_dot_com);
            case APPLE_WEATHERKIT:
                return context.getString(R.string.source_apple);
            case FORECAST_IO:
                return context.getString(R.string.source_darksky);
            case THE_WEATHER_CHANNEL:
            case WEATHER_COMPANY_DATA:
                return context.getString(R.string.source_weather_dot_com);
            default:
                return "";
        }
    }
}
