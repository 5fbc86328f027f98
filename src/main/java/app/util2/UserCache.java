/*
 * Keeps the raw JSON of the last user-info answer in a private preferences file and derives the
 * user id from it on each read. initInstance must run before getInstance, which otherwise returns
 * null.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The photo service's signed-in user: the last user-info answer from the photo backend, kept in
 * a private preferences file; the user id is read from it.
 */
public class UserCache {

    private static UserCache instance;
    private final SharedPreferences prefs;

    private UserCache(Context context) {
        prefs = context.getSharedPreferences("user_cache_file", Context.MODE_PRIVATE);
    }

    public static void initInstance(Context context) {
        if (instance == null) {
            instance = new UserCache(context);
        }
    }

    public static UserCache getInstance() {
        return instance;
    }

    public void saveUserInfo(String json) {
        // apply writes to disk asynchronously, but reads made right after it already see the new
        // value in memory.
        prefs.edit().putString("userInfo", json).apply();
    }

    /** Empty when no user is signed in. */
    public String getUserId() {
        String json = prefs.getString("userInfo", null);
        if (json == null) {
            return "";
        }
        try {
            // optString gives empty text for a missing userId, so an answer without one reads as
            // signed out, and malformed JSON does too.
            return new JSONObject(json).optString("userId");
        } catch (Exception e) {
            return "";
        }
    }
}
