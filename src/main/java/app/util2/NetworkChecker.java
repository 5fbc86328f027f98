/*
 * Answers two connectivity questions from ConnectivityManager through one process-wide instance.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Tells whether the device has a connected network before a request is tried.
 */
public class NetworkChecker {

    private static NetworkChecker instance;

    private final Context context;

    private NetworkChecker(Context context) {
        // Holding the application context keeps the singleton from pinning whichever Activity
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkChecker(context);
        }
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is read as offline rather than as an error.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the app may use data in the background: neither Data Saver nor the app's own
     * background data switch in the system settings holds it back.
     */
    public boolean isBackgroundDataAllowed() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Before Android N there is no per-app background restriction to read, so the answer is
        // true. Afterwards, only the ENABLED status blocks; the disabled and whitelisted statuses
        // both count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || manager == null
                || manager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
