/*
 * Carries an indicator's position, item count and scroll state across a view's state save and
 * restore. writeToParcel writes the parent state and then the three ints, and the private Parcel
 * constructor reads them back in the same order, so both orders must change together. Android
 * rebuilds instances through CREATOR.
 */
package indicator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class IndicatorSavedState extends View.BaseSavedState {

    public int getScrollState() {
        return scrollState;
    }

    public int getPosition() {
        return position;
    }

    public int getCount() {
        return count;
    }

    /**
     * Android calls this creator by the field name CREATOR when restoring, so the name must stay
     * as it is.
     */
    public static final Parcelable.Creator<IndicatorSavedState> CREATOR = new Parcelable.Creator<IndicatorSavedState>() {
        @Override
        public IndicatorSavedState createFromParcel(Parcel source) {
            return new IndicatorSavedState(source);
        }

        @Override
        public IndicatorSavedState[] newArray(int size) {
            return new IndicatorSavedState[size];
        }
    };

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int position;
    private int count;
    private int scrollState;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The write order is position, count, scrollState; reading in any other order would swap
        // the values.
        out.writeInt(position);
        out.writeInt(count);
        out.writeInt(scrollState);
    }

    public IndicatorSavedState(Parcelable superState) {
        super(superState);
    }

    private IndicatorSavedState(Parcel in) {
        super(in);
        // Reads the ints in the order writeToParcel wrote them, after the parent reads its own
        // state.
        position = in.readInt();
        count = in.readInt();
        scrollState = in.readInt();
    }
}
