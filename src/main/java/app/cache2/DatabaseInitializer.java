/*
 * A static shared instance wraps the private SharedPreferences file "air_cache_file" for reading
 * and writing long and String values. getOrCreate builds that instance on its first call and
 * returns the same one afterwards, while getInstance returns null until getOrCreate or the public
 * field has set it. Writes use apply, so they update memory at once and reach disk asynchronously.
 */
package app.cache2;

import android.content.Context;
import android.content.SharedPreferences;

public class DatabaseInitializer {
    public static DatabaseInitializer instance;
    private SharedPreferences preferences;

    public DatabaseInitializer(Context context) {
        preferences = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
    }

    public static DatabaseInitializer getInstance() {
        return instance;
    }

    public static DatabaseInitializer getOrCreate(Context context) {
        if (instance == null) {
            instance = new DatabaseInitializer(context);
        }
        return instance;
    }

    public String getFileName() {
        return "air_cache_file";
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
