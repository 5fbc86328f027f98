/*
 * A singleton over the default SharedPreferences. Getters pass the caller's default through.
 * Setters write with apply, so the in-memory value changes at once and the disk write happens
 * later in the background. Reading a key as a different type than it was stored with throws
 * ClassCastException; prefLanguage, for example, is stored as a string.
 */
package app.graphics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.meldalio.weather.WeatherApplication;

/**
 * The app's main settings store: the default SharedPreferences, the same file the settings
 * screens write their preferences to.
 */
public class PreferenceStore {

    private static PreferenceStore instance;
    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            // The first call needs the application context to be available already.
            instance = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(WeatherApplication.getAppContext()));
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply gives no result. A failed disk write is not reported to the caller.
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
