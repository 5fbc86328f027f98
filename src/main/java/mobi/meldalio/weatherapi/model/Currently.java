/*
 * Wraps the single DataPoint for current conditions so it can travel in an Android Parcel, and
 * writes nothing but that nested point.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Currently implements Parcelable {

    public static final Parcelable.Creator<Currently> CREATOR = new Parcelable.Creator<Currently>() {
        @Override
        public Currently createFromParcel(Parcel in) {
            return new Currently(in);
        }

        @Override
        public Currently[] newArray(int size) {
            return new Currently[size];
        }
    };

    private DataPoint mDataPoint;

    public Currently() {
    }

    public Currently(Parcel parcel) {
        // Passes DataPoint's class loader so the nested Parcelable's class can be resolved; this
        // must stay the mirror of writeToParcel.
        mDataPoint = parcel.readParcelable(DataPoint.class.getClassLoader());
    }

    public final DataPoint getDataPoint() {
        return mDataPoint;
    }

    public final void setDataPoint(DataPoint dataPoint) {
        mDataPoint = dataPoint;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes the point with its class name as readParcelable expects; a null point is written
        // as null and read back as null.
        parcel.writeParcelable(mDataPoint, i);
    }
}
