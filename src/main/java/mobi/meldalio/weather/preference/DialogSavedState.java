/*
 * Writes its two fields after the parent's state and reads them back in that same order in the
 * Parcel constructor, which CREATOR calls. The flag travels as an int: 1 for showing, 0 otherwise.
 */
package mobi.meldalio.weather.preference;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved state of SafeMaterialListPreference: whether its dialog was showing, and the dialog's own
 * saved state, so a dialog open before a configuration change can be shown again.
 */
public class DialogSavedState extends Preference.BaseSavedState {

    public boolean isDialogShowing;
    public Bundle dialogBundle;

    public DialogSavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * Reads must follow writeToParcel's order: the superclass state, then the int flag, then the
     * Bundle. A change to one side must be made to both.
     */
    DialogSavedState(Parcel source) {
        super(source);
        isDialogShowing = source.readInt() == 1;
        dialogBundle = source.readBundle(DialogSavedState.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isDialogShowing ? 1 : 0);
        dest.writeBundle(dialogBundle);
    }

    public static final Parcelable.Creator<DialogSavedState> CREATOR = new Parcelable.Creator<DialogSavedState>() {
        @Override
        public DialogSavedState createFromParcel(Parcel in) {
            return new DialogSavedState(in);
        }

        @Override
        public DialogSavedState[] newArray(int size) {
            return new DialogSavedState[size];
        }
    };
}
