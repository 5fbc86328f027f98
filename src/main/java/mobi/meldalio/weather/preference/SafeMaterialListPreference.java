/*
 * Replaces the platform ListPreference dialog with a MaterialDialog that showDialog builds from
 * the preference's entries, title, icon, buttons and optional custom view. Button and item clicks
 * are fed back through ListPreference.onClick. A list pick records a positive result and writes
 * the picked index into ListPreference's private clicked-index field, so the superclass close
 * handling can store it. The shown dialog is kept in a field that getDialog, setEntries, state
 * saving and activity teardown all read. While it is showing, onSaveInstanceState wraps the dialog
 * bundle and onRestoreInstanceState reopens the dialog from it.
 */
package mobi.meldalio.weather.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.prefs.PrefUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * ListPreference whose dialog is built with the MaterialDialog builder instead of the platform
 * dialog, and whose open dialog survives state save and restore.
 */
public class SafeMaterialListPreference extends ListPreference {

    /**
     * Context the dialog builder is created with in showDialog.
     */
    public final Context context;
    /**
     * Positive button color; 0 means no tint is applied.
     */
    public int tintColor;
    /**
     * When set, it is registered as the neutral button callback in addition to the onAny handler.
     */
    public MaterialDialog.SingleButtonCallback dialogCallback;
    /**
     * Optional button labels; a null or empty label leaves that button off the dialog.
     */
    public String positiveButtonText, neutralButtonText;
    /**
     * Last dialog created by showDialog; it stays set after dismissal, so readers check isShowing.
     */
    public MaterialDialog dialog;

    public SafeMaterialListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        PrefUtil.setLayoutResource(context, this, attrs);
    }

    /**
     * Returns the label paired with the current value, or null when there are no entries or when
     * findIndexOfValue gives -1 because the value is unknown.
     */
    @Override
    public final CharSequence getEntry() {
        CharSequence[] entries = getEntries();
        int index = findIndexOfValue(getValue());
        return entries != null && index >= 0 && index < entries.length ? entries[index] : null;
    }

    /**
     * Updates the stored entries and, if a dialog has been created, replaces its builder's item
     * list and refreshes its adapter; a null array clears the items.
     */
    @Override
    public final void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        if (dialog != null) {
            // Push the new entries into the list of the open dialog
            MaterialDialog.Builder builder = dialog.getBuilder();
            // A dialog without an adapter cannot show new items, so this throws instead of
            // updating silently.
            if (builder.adapter == null) {
                throw new IllegalStateException("This MaterialDialog instance does not yet have an adapter set to it. You cannot use setItems().");
            }
            if (entries != null) {
                builder.items = new ArrayList<>(entries.length);
                Collections.addAll(builder.items, entries);
            } else {
                builder.items = null;
            }
            BaseAdapter adapter = builder.adapter;
            if (adapter == null) {
                throw new IllegalStateException("When using a custom adapter, setItems() cannot be used. Set items through the adapter instead.");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Throws unless both entries and entryValues are set, because the items come from entries and
     * the preselection and stored value come from entryValues.
     */
    @Override
    public final void showDialog(Bundle state) {
        if (getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        // This is -1 when the current value is not among entryValues, so no item starts selected.
        int preselect = findIndexOfValue(getValue());
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.title(getDialogTitle());
        b.icon(getDialogIcon());
        b.dismissListener(this);
        // Any action that is neither neutral nor negative is reported as positive.
        b.onAny((d, which) -> onClick(d, which == DialogAction.NEUTRAL
                ? DialogInterface.BUTTON_NEUTRAL : which == DialogAction.NEGATIVE
                ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE));
        b.negativeText(getNegativeButtonText());
        b.items(getEntries());
        b.autoDismiss(true);
        b.itemsCallbackSingleChoice(preselect, (d, itemView, which, text) -> {
            // Closing as positive makes ListPreference store the entry at its clicked index,
            // which it otherwise sets only for its own dialog.
            onClick(null, DialogInterface.BUTTON_POSITIVE);
            // The index is written only for a real item (which >= 0); if reflection fails, the
            // stack trace is printed and the old index stays.
            if (which >= 0 && getEntryValues() != null) {
                try {
                    Field clickedIndex =
                            ListPreference.class.getDeclaredField("mClickedDialogEntryIndex");
                    clickedIndex.setAccessible(true);
                    clickedIndex.set(this, which);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        });
        if(!TextUtils.isEmpty(positiveButtonText)) {
            b.positiveText(positiveButtonText);
        }
        if(!TextUtils.isEmpty(neutralButtonText)) {
            b.neutralText(neutralButtonText);
        }
        // Only the positive button is tinted.
        if (tintColor != 0) {
            b.positiveColor(tintColor);
        }
        if(dialogCallback != null) {
            b.onNeutral(dialogCallback);
        }
        // A custom view from onCreateDialogView replaces the dialog message; otherwise the dialog
        // message is shown as text.
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            b.customView(contentView, false);
        } else {
            b.content(getDialogMessage());
        }
        // Paired with the unregister call in onDismiss, so activity teardown reaches this
        // preference only while a dialog is open.
        PrefUtil.registerOnActivityDestroyListener(this, this);

        dialog = new MaterialDialog(b);
        // Saved dialog state is applied before show, so a restored dialog reopens as it was saved.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        // Records negative as the starting result, so closing without a pick or a positive press
        // is treated as a cancel.
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        dialog.show();

    }

    /**
     * Dismisses a still-showing dialog when the hosting activity is destroyed.
     */
    @Override
    public final void onActivityDestroy() {
        super.onActivityDestroy();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PrefUtil.unregisterOnActivityDestroyListener(this, this);
    }

    /**
     * Returns the MaterialDialog field, which onSaveInstanceState checks for an open dialog.
     */
    @Override
    public final Dialog getDialog() {
        return dialog;
    }

    /**
     * Returns the plain superclass state unless a dialog is showing; only then is the dialog
     * bundle wrapped with a showing flag.
     */
    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Dialog dialog = getDialog();

        if (dialog == null || !dialog.isShowing()) return superState;
        DialogSavedState dState = new DialogSavedState(superState);
        dState.isDialogShowing = true;
        dState.dialogBundle = dialog.onSaveInstanceState();

        return dState;
    }

    /**
     * Only an exact DialogSavedState is unwrapped; null or any other state goes straight to the
     * superclass.
     */
    @Override
    public final void onRestoreInstanceState(Parcelable s) {
        if (s == null || !s.getClass().equals(DialogSavedState.class)) {
            super.onRestoreInstanceState(s);
            return;
        }

        DialogSavedState state = (DialogSavedState) s;
        super.onRestoreInstanceState(state.getSuperState());
        // Reopening through showDialog passes the saved bundle, which showDialog applies before
        // showing.
        if (state.isDialogShowing) {
            showDialog(state.dialogBundle);
        }
    }


}
