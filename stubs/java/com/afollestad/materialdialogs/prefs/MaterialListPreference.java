/*
 * Stand-in for material-dialogs 0.9.x commons MaterialListPreference
 * (com.afollestad.material-dialogs:commons). The served 0.9.6.0 needs the old support library,
 * which is not served. The app only uses the ListPreference API on it, so this keeps the
 * framework's list dialog (an AlertDialog with a single-choice list).
 */
package com.afollestad.materialdialogs.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MaterialListPreference extends ListPreference {

    public MaterialListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
