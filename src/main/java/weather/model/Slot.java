package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Slot wraps one Reading and parcels it through writeParcelable, so a null detail is written and
 * read back as null.
 */
public class Slot implements Parcelable {

    private Reading detail;

    public Reading getDetail() {
        return detail;
    }

    public void setDetail(Reading detail) {
        this.detail = detail;
    }

    // getReading, getCurrent and getDataPoint are the names other callers use for the detail.

    public Reading getReading() {
        return detail;
    }

    public Reading getCurrent() {
        return detail;
    }

    public Reading getDataPoint() {
        return detail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.detail, flags);
    }

    public Slot() {
    }

    protected Slot(Parcel in) {
        // The Reading class loader is passed so the nested Reading can be rebuilt from its class
        // name.
        this.detail = in.readParcelable(Reading.class.getClassLoader());
    }

    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
