/*
 * Forwards named events to Tracker under the fixed key "event"; the singleton keeps no state and
 * never uses the Context it is given.
 */
package app.util2;

import android.content.Context;

import app.graphics.Tracker;

/** Screen and action events; kept local, through Tracker. */
public class AnalyticsLogger {

    private static AnalyticsLogger instance;

    public static AnalyticsLogger getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void logEvent(String event) {
        Tracker.logEvent("event", event);
    }
}
