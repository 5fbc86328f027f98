/*
 * Receives the severe alert dismiss broadcast and calls goAsync so the broadcast stays pending
 * after onReceive returns. It then passes the context, the intent and that pending result, wrapped
 * in a DismissAction, to AlertDismisser.dismiss.
 */
package mobi.meldalio.weather.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import unnamed.DismissAction;

public final class SevereAlertDismissReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        final PendingResult result = goAsync();
        Objects.requireNonNull(result);
        AlertDismisser.dismiss(context, intent, new DismissAction(29, result));
    }
}
