/*
 * Read-only access to a private SharedPreferences file of saved per-source API keys. The file is
 * opened once with the application context and shared through a lazily built singleton.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences file for the API keys a user saves for a weather source, stored under the
 * source's enum name. Only this app can read the file. The app's bundled keys are not kept here.
 */
public class SecurePrefs {

    static final String FILE_NAME = "secure_prefs";

    private static SecurePrefs instance;

    private final SharedPreferences prefs;

    private SecurePrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SecurePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SecurePrefs(context);
        }
        return instance;
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when nothing is saved under the key; this class offers no write
        // path.
        return prefs.getString(key, defaultValue);
    }
}
