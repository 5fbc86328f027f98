/*
 * Stand-in for material-dialogs 0.9.x commons MaterialEditTextPreference
 * (com.afollestad.material-dialogs:commons). The served 0.9.6.0 needs the old support library,
 * which is not served. The app only uses the EditTextPreference API on it (getEditText), so this
 * keeps the framework's text dialog.
 */
package com.afollestad.materialdialogs.prefs;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class MaterialEditTextPreference extends EditTextPreference {

    public MaterialEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
