/*
 * Central app-wide configuration for weather fetching: cache limits, provider, air-quality source,
 * units, language and debug flag. Creating it through getInstance(Context) also initializes
 * Preferences, UserCache and the database with that context, so it must be created before any code
 * calls requireInstance. Afterwards the single shared instance is read and changed through plain
 * getters and setters.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import app.util2.Preferences;
import app.util2.UserCache;
import units.WindSpeedUnit;
import units.TemperatureUnit;
import app.airapi.AirApiSource;
import weather.model.Location2;
import app.cache2.DatabaseInitializer;

public class WeatherConfig {

    private Context context;
    private int cacheExpiry = Defaults.defaultCacheExpiry;
    private int cacheSize = Defaults.defaultCacheSize;
    private Location2 storage;
    private WeatherProvider provider = WeatherProvider.YRNO_OLD;
    private AirApiSource aqiSource = AirApiSource.AQICN;
    private WindSpeedUnit reporter;
    private Locale locale;
    private String language;
    /**
     * Stays 0 until setMaxRetries is called.
     */
    private int maxRetries;
    private boolean debug;
    private TemperatureUnit dataCallback;
    private PackType packType = PackType.PACK_1;

    /**
     * Runs the three initializers on every construction; going through getInstance keeps this to
     * the first call.
     */
    public WeatherConfig(Context context) {
        this.context = context;
        Preferences.initialize(context);
        UserCache.initInstance(this.context);
        DatabaseInitializer.getOrCreate(this.context);
    }

    /**
     * Throws instead of creating the instance, because it has no Context to build one with;
     * getInstance(Context) must have run first.
     */
    public static WeatherConfig requireInstance() {
        if (instance == null) {
            throw new RuntimeException("You need init weatherConfig in Application, and you set cache, expired time you need");
        }
        return instance;
    }

    /**
     * Lazily creates the shared instance on the first call; later calls ignore their Context
     * argument and return the existing one, so a second call with another context keeps the first.
     */
    public static WeatherConfig getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherConfig(context);
        }
        return instance;
    }

    private static WeatherConfig instance;

    public AirApiSource getAqiSource() {
        return aqiSource;
    }

    public Context getContext() {
        return context;
    }

    public Location2 getStorage() {
        return storage;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public int getCacheExpiry() {
        return cacheExpiry;
    }

    public String getLanguage() {
        // Returns "en" when language was never set, or was set to null or an empty string.
        if (!TextUtils.isEmpty(language)) return language;
        return "en";
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public WindSpeedUnit getReporter() {
        return reporter;
    }

    public TemperatureUnit getDataCallback() {
        return dataCallback;
    }

    public PackType getPackType() {
        return packType;
    }

    public WeatherProvider getProvider() {
        return provider;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setAqiSource(AirApiSource aqiSource) {
        this.aqiSource = aqiSource;
    }

    public void setStorage(Location2 storage) {
        this.storage = storage;
    }

    public void setCacheExpiry(int cacheExpiry) {
        this.cacheExpiry = cacheExpiry;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setReporter(WindSpeedUnit reporter) {
        this.reporter = reporter;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setDataCallback(TemperatureUnit dataCallback) {
        this.dataCallback = dataCallback;
    }

    public void setPackType(PackType packType) {
        this.packType = packType;
    }

    /** The hour format time labels use: true for 24-hour (TimeFormat reads it as isDebug). */
    public void updateHourFormat(boolean use24HourFormat) {
        this.debug = use24HourFormat;
    }

    public void setProvider(WeatherProvider provider) {
        this.provider = provider;
    }

    /**
     * Only swaps the stored Context; it does not re-run the initializers the constructor called
     * with the old one.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
