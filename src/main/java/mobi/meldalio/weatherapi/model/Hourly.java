/*
 * Groups a summary, an icon and an ordered list of DataPoints, and parcels them as two strings
 * followed by a typed list.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Hourly implements Parcelable {

    public static final Parcelable.Creator<Hourly> CREATOR = new Parcelable.Creator<Hourly>() {
        @Override
        public Hourly createFromParcel(Parcel in) {
            return new Hourly(in);
        }

        @Override
        public Hourly[] newArray(int size) {
            return new Hourly[size];
        }
    };

    private String mSummary;
    private String mIcon;
    private ArrayList<DataPoint> mDataPoints;

    public Hourly() {
    }

    public Hourly(Parcel parcel) {
        mSummary = parcel.readString();
        mIcon = parcel.readString();
        // createTypedArrayList builds each item with DataPoint.CREATOR and writes no class names,
        // so it pairs only with writeTypedList. A list written as null comes back as null.
        mDataPoints = parcel.createTypedArrayList(DataPoint.CREATOR);
    }

    /**
     * Returns the held list itself, not a copy. Because the type is raw, callers must cast
     * elements to DataPoint.
     */
    public final ArrayList getDataPoints() {
        return mDataPoints;
    }

    /**
     * Takes any ArrayList unchecked, but every element must be a DataPoint, because reading back
     * always uses DataPoint.CREATOR.
     */
    public final void setDataPoints(ArrayList list) {
        mDataPoints = list;
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSummary);
        parcel.writeString(mIcon);
        parcel.writeTypedList(mDataPoints);
    }

}
