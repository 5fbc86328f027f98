/*
 * A static helper for a receiver. It cancels the notification whose id the intent carries and,
 * through finally, runs done even when cancelling throws.
 */
package mobi.meldalio.weather.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Dismisses a severe-alert notification (WeatherAlertNotifier.showSevereAlert): the intent names
 * it by EXTRA_NOTIFICATION_ID.
 */
public final class AlertDismisser {

    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";

    private AlertDismisser() {
    }

    /** Cancels the notification the intent names, then runs done (which finishes the broadcast). */
    public static void dismiss(Context context, Intent intent, Runnable done) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An intent without the extra cancels id 0.
            manager.cancel(intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
        } finally {
            done.run();
        }
    }
}
