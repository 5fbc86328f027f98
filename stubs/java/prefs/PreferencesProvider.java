/*
 * Stand-in for the Wear Tiles host side (androidx.wear.tiles), which is not served and has no
 * tile host here: the store where the tiles library records the app's active tiles, and the
 * request that asks the host to fetch a tile again. No tile is ever added here, so the store
 * stays empty unless a test writes an entry, and a request has no host to reach.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesProvider {

    /** The key prefix of an active-tile entry. */
    public static final String queryKey = "active_tile";

    private static PreferencesProvider instance;

    private PreferencesProvider() {
    }

    public static synchronized PreferencesProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesProvider();
        }
        return instance;
    }

    /** The store of active tiles. */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("active_tiles", Context.MODE_PRIVATE);
    }

    /** Asks the tile host to request the app's tiles again; there is no host here. */
    public void reset() {
    }
}
