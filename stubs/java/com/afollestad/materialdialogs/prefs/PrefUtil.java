/*
 * Stand-in for material-dialogs 0.9.x commons PrefUtil (com.afollestad.material-dialogs:commons),
 * the helper its list preference uses; the app's copy of that preference calls it. The served
 * 0.9.6.0 needs the old support library, which is not served.
 */
package com.afollestad.materialdialogs.prefs;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.lang.reflect.Method;

public final class PrefUtil {

    private PrefUtil() {
    }

    /**
     * The library swaps in its own row layout here unless the preference sets one; that layout is
     * not part of this stand-in, so the preference keeps the stock row.
     */
    public static void setLayoutResource(Context context, Preference preference, AttributeSet attrs) {
    }

    /** Has the preference manager call listener.onActivityDestroy when the host activity goes. */
    public static void registerOnActivityDestroyListener(Preference preference,
            PreferenceManager.OnActivityDestroyListener listener) {
        invoke(preference, "registerOnActivityDestroyListener", listener);
    }

    public static void unregisterOnActivityDestroyListener(Preference preference,
            PreferenceManager.OnActivityDestroyListener listener) {
        invoke(preference, "unregisterOnActivityDestroyListener", listener);
    }

    // The two PreferenceManager methods are hidden, so they are reached by reflection, as the
    // library does.
    private static void invoke(Preference preference, String name,
            PreferenceManager.OnActivityDestroyListener listener) {
        try {
            PreferenceManager pm = preference.getPreferenceManager();
            Method method = PreferenceManager.class.getDeclaredMethod(name,
                    PreferenceManager.OnActivityDestroyListener.class);
            method.setAccessible(true);
            method.invoke(pm, listener);
        } catch (Exception ignored) {
        }
    }
}
