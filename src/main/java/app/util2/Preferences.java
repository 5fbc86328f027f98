package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.stock.StockCache;

/**
 * Wraps one private SharedPreferences file named by getCacheFileName().
 */
public class Preferences {
    public static Preferences instance;
    private SharedPreferences prefs;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(getCacheFileName(), Context.MODE_PRIVATE);
    }

    // Singleton instance initializer.
    public static Preferences initialize(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }
    /**
     * Returns null until initialize has run.
     */
    public static Preferences getInstance() {
        return instance;
    }
    // Retrieve the preferences file name.
    public String getCacheFileName() {
        return "weather_cache_file";
    }

    // Retrieve a float value by key.
    public float getFloat(String key, float defaultVal) {
        return prefs.getFloat(key, defaultVal);
    }

    // Retrieve a long value by key.
    public long getLong(String key, long defaultVal) {
        return prefs.getLong(key, defaultVal);
    }

    // Retrieve a string value by key.
    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }


    /**
     * Clears this file and StockCache together. apply() writes to disk in the background.
     */
    public void clearAll() {
        prefs.edit().clear().apply();
        StockCache.getInstance().clear2();
    }
    // Store a float value.
    public void putFloat(String key, float value) {
        // apply() updates memory at once and writes in the background. No success or failure is
        // reported.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    // Store a long value.
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    // Store a string value.
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
