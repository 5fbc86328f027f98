/*
 * Stand-in for the Wear Tiles active-tiles query (androidx.wear.tiles), which is not served: it
 * answers with the active-tile entries of the given store that belong to the package, as the
 * library would from what the tile host reported. No tile host runs here, so the store only holds
 * what a test put in it.
 */
package prefs;

import android.content.SharedPreferences;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class PreferencesQuery implements CallbackToFutureAdapter.Resolver<List<String>> {

    private final SharedPreferences preferences;
    private final String key;
    private final String packageName;

    /** The answer is read at once, so nothing runs on the executor. */
    public PreferencesQuery(SharedPreferences preferences, String key, String packageName, Executor executor) {
        this.preferences = preferences;
        this.key = key;
        this.packageName = packageName;
    }

    /** Entries are "key:package:tile"; the answer lists the package's tiles. */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<List<String>> completer) {
        List<String> tiles = new ArrayList<>();
        String prefix = key + ":" + packageName + ":";
        for (String entry : preferences.getAll().keySet()) {
            if (entry.startsWith(prefix)) {
                tiles.add(entry.substring(prefix.length()));
            }
        }
        completer.set(tiles);
        return "active tiles of " + packageName;
    }
}
