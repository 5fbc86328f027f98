/*
 * Writes events at info level, and debug messages and keys at debug level, to logcat under one
 * tag; nothing is stored or sent anywhere else.
 */
package app.graphics;

import android.util.Log;

/**
 * Records app events and diagnostic keys. No analytics service is reached: events go to the
 * local log under the "Tracker" tag.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    public static void logEvent(String name, String value) {
        Log.i(TAG, name + ": " + value);
    }

    public static void logDebug(Class<?> source, String message) {
        // The class's simple name prefixes the message, so anonymous classes show an empty prefix.
        Log.d(TAG, source.getSimpleName() + ": " + message);
    }

    public static void setKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
