package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.zT1;

public class Currently implements Parcelable {

    /**
     * Creator index 10 is what builds Currently from a parcel; it must stay paired with this
     * class.
     */
    public static final Parcelable.Creator<Currently> CREATOR = new zT1(10);

    private DataPoint mDataPoint;

    public Currently() {
    }

    /**
     * Must read exactly what writeToParcel writes; a null data point round-trips as null.
     */
    public Currently(Parcel parcel) {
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
        parcel.writeParcelable(mDataPoint, i);
    }
}
