/*
 * Request gathers permissions and callbacks. start drops those already held, records the rest as
 * asked in a private preferences file, then adds a PermissiveFragment that runs the system request
 * and reports back to finish. wasRequested reads that same file. PermissionHelper relies on it to
 * tell a permission that was never asked from one the user blocked.
 */
package app.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.github.raldeto.permissive.PermissiveFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests. A request asks only for what is not yet held, through
 * a headless PermissiveFragment, and then calls back once: granted when all its permissions are
 * held, otherwise denied with the ones that are not.
 */
public class Permissions {

    static final String FRAGMENT_TAG = "permissive_fragment";
    /** Remembers which permissions were asked for, to tell "never asked" from "don't ask again". */
    static final String PREFS_NAME = "permission_requests";

    public static boolean isGranted(Context context, String permission) {
        // Below Android 6 this reports a declared permission as granted, because grants happen at
        // install.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app has asked the user for this permission before. */
    public static boolean wasRequested(Context context, String permission) {
        // Returns false for a permission never recorded; clearing the app's data resets every
        // entry.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    public static class Request {
        private final String[] permissions;
        private PermissionGrantedCallback grantedCallback;
        private PermissionDeniedCallback deniedCallback;

        public Request(String... permissions) {
            // The varargs array is kept as passed, and finish hands that array to the granted
            // callback.
            this.permissions = permissions;
        }

        public Request onGranted(PermissionGrantedCallback callback) {
            grantedCallback = callback;
            return this;
        }

        public Request onDenied(PermissionDeniedCallback callback) {
            deniedCallback = callback;
            return this;
        }

        /**
         * Asks for the permissions not yet held. When all are held already (or before Android 6,
         * where they are granted at install) the granted callback runs at once.
         */
        public void start(final Activity activity) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(activity, permission)) {
                    missing.add(permission);
                }
            }
            // Below Android 6 no dialog exists. An empty refused list sends the granted callback
            // at once, on the calling thread.
            if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finish(new String[0]);
                return;
            }
            android.content.SharedPreferences.Editor editor =
                    activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            // Each missing permission is marked as asked before the dialog shows, so it counts as
            // requested even if the user leaves without answering.
            for (String permission : missing) {
                editor.putBoolean(permission, true);
            }
            editor.apply();

            FragmentManager fm = activity.getFragmentManager();
            // Every request adds a fragment under the same tag, through the framework
            // FragmentManager rather than the AndroidX one.
            fm.beginTransaction()
                    .add(PermissiveFragment.create(missing.toArray(new String[0]),
                            new PermissiveFragment.ResultListener() {
                                @Override
                                public void onResult(String[] asked, int[] grantResults) {
                                    List<String> refused = new ArrayList<>();
                                    for (int i = 0; i < asked.length; i++) {
                                        // A result array shorter than the asked one, such as the
                                        // empty arrays of an interrupted request, counts each
                                        // permission without a result as refused.
                                        if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                            refused.add(asked[i]);
                                        }
                                    }
                                    finish(refused.toArray(new String[0]));
                                }
                            }), FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }

        private void finish(String[] refused) {
            if (refused.length == 0) {
                if (grantedCallback != null) {
                    // The granted callback gets every requested permission, not only those just
                    // asked.
                    grantedCallback.onPermissionGranted(permissions);
                }
            } else if (deniedCallback != null) {
                deniedCallback.onPermissionDenied(refused);
            }
        }
    }
}
