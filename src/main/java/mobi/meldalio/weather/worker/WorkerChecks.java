/*
 * Keeps the latest request id for each receiver class name in PreferenceStore, so queued work can
 * tell whether it is still the newest request. It also decides whether the daily notification
 * still wants a place's weather.
 */
package mobi.meldalio.weather.worker;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import app.alerts.AppSettings;
import app.alerts.PlaceManager;
import app.graphics.PreferenceStore;
import mobi.meldalio.weather.reciver.DailyNotificationReceiver;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;
import weather.model.Location2;

/**
 * Checks a queued notification request against the settings before its work runs: the
 * notification must still be on for the place, and the request must be the latest one issued.
 */
public class WorkerChecks {

    /**
     * The receiver's class name completes the key, so each receiver has its own latest id.
     */
    private static final String PREF_REQUEST_ID = "prefWorkerRequestId_";

    /**
     * Issues a new request id for the receiver className; every earlier one stops being allowed.
     */
    public static String newRequestId(String className) {
        String requestId = UUID.randomUUID().toString();
        // Overwriting the stored id is what makes every earlier id fail isRequestAllowed.
        PreferenceStore.getInstance().putString(PREF_REQUEST_ID + className, requestId);
        return requestId;
    }

    public static boolean isRequestAllowed(Context context, String className, String requestId) {
        // A null id never matches. Before any id is issued the stored value is null, so no request
        // is allowed.
        return requestId != null
                && requestId.equals(PreferenceStore.getInstance().getString(PREF_REQUEST_ID + className, null));
    }

    /**
     * Whether the receiver className still wants the weather of placeId. The daily notification is
     * the one receiver that asks: it is on, and placeId is the notifications' place.
     */
    public static boolean isWidgetEnabled(String className, String placeId) {
        // Any receiver other than DailyNotificationReceiver gets false. So does the daily one
        // while the daily notification is switched off.
        if (!DailyNotificationReceiver.class.getName().equals(className)
                || !AppSettings.getInstance().isDailyNotification()) {
            return false;
        }
        // The notifications' place is looked up by the ongoing location id. If no such place
        // exists any more, the answer is false.
        Location2 place = PlaceManager.getInstance().findPlace(WidgetNotificationReceiver.getOnGoingLocation());
        return place != null && TextUtils.equals(placeId, place.getPlaceId());
    }
}
