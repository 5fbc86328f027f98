/*
 * Wraps a PendingResult so that running it calls finish, which ends the kept-open broadcast;
 * finish may be called only once.
 */
package unnamed;

import android.content.BroadcastReceiver;

/**
 * What SevereAlertDismissReceiver hands to AlertDismisser: finishes the receiver's broadcast, kept
 * open with goAsync, once the dismissal is done. The number is the call site's own tag for it.
 */
public final class DismissAction implements Runnable {

    private final BroadcastReceiver.PendingResult result;

    public DismissAction(int tag, BroadcastReceiver.PendingResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        result.finish();
    }
}
