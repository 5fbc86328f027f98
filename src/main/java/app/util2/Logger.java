/*
 * Writes debug lines to logcat. String.valueOf turns a null message into the text "null" rather
 * than failing.
 */
package app.util2;

import android.util.Log;

/** Debug logging to logcat under the caller's tag. */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
