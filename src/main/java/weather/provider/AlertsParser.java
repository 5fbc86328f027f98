/*
 * Turns a JSON array of alert objects into Alert models. Entries that are not objects and alerts
 * whose end time has passed are skipped, and each remaining field is copied with a default when
 * absent.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import weather.model.Alert;

/**
 * Reads an "alerts" array whose entries carry an Alert's own fields: alertId (the headline),
 * title, description, area (the text), url, severity (ADVISORY, WATCH or WARNING) and startTime,
 * endTime in ms. Alerts already ended are left out.
 */
public class AlertsParser {

    /**
     * A null array gives an empty list, never null.
     */
    public static ArrayList<Alert> parseAlerts(JSONArray array) {
        ArrayList<Alert> alerts = new ArrayList<>();
        if (array == null) {
            return alerts;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            long endTime = item.optLong("endTime", 0L);
            // An endTime of 0, or none, means no known end and the alert is kept; otherwise the
            // end is compared with the current time in milliseconds.
            if (endTime != 0L && endTime < System.currentTimeMillis()) {
                continue;
            }
            Alert alert = new Alert();
            // A missing alertId stays null, while the text fields default to "".
            alert.setAlertId(item.optString("alertId", null));
            alert.setTitle(item.optString("title", ""));
            alert.setDescription(item.optString("description", ""));
            alert.setArea(item.optString("area", ""));
            alert.setUrl(item.optString("url", ""));
            alert.setStartTime(item.optLong("startTime", 0L));
            alert.setEndTime(endTime);
            String severity = item.optString("severity", "");
            if (!TextUtils.isEmpty(severity)) {
                try {
                    // valueOf matches the exact constant name, so "warning" in lower case is
                    // treated as unknown.
                    alert.setSeverity(Alert.Severity.valueOf(severity));
                } catch (IllegalArgumentException ignore) {
                    // unknown names keep the default severity
                }
            }
            alerts.add(alert);
        }
        return alerts;
    }
}
