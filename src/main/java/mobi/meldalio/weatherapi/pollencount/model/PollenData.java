/*
 * Carries one pollen reading: a timestamp plus a numeric value and a text category for each of
 * ragweed, tree and grass. Callers fill it through setters and read back the time and the three
 * values. The categories have no getter, so inside this class only writeToParcel reads them. It is
 * passed around as a Parcelable, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package mobi.meldalio.weatherapi.pollencount.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PollenData implements Parcelable {

    private long mTime;

    private double mRagweedValue;

    private String mRagweedCategory;

    private double mTreeValue;

    private String mTreeCategory;

    private double mGrassValue;

    private String mGrassCategory;

    public PollenData() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. Moving any single read shifts every
     * later field onto the wrong bytes.
     */
    public PollenData(Parcel in) {
        mTime = in.readLong();

        mRagweedValue = in.readDouble();
        mRagweedCategory = in.readString();

        mTreeValue = in.readDouble();
        mTreeCategory = in.readString();

        mGrassValue = in.readDouble();
        mGrassCategory = in.readString();
    }

    public final double getGrassValue() {
        return mGrassValue;
    }

    public final double getRagweedValue() {
        return mRagweedValue;
    }

    public final long getTime() {
        return mTime;
    }

    public final double getTreeValue() {
        return mTreeValue;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final void setGrassCategory(String category) {
        this.mGrassCategory = category;
    }

    public final void setGrassValue(double value) {
        this.mGrassValue = value;
    }

    public final void setRagweedCategory(String category) {
        this.mRagweedCategory = category;
    }

    public final void setRagweedValue(double value) {
        this.mRagweedValue = value;
    }

    public final void setTime(long time) {
        this.mTime = time;
    }

    public final void setTreeCategory(String category) {
        this.mTreeCategory = category;
    }

    public final void setTreeValue(double value) {
        this.mTreeValue = value;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The order must mirror the Parcel constructor. A null category passes through writeString
        // and comes back as null.
        out.writeLong(mTime);

        out.writeDouble(mRagweedValue);
        out.writeString(mRagweedCategory);

        out.writeDouble(mTreeValue);
        out.writeString(mTreeCategory);

        out.writeDouble(mGrassValue);
        out.writeString(mGrassCategory);
    }


    /**
     * Builds instances when a PollenData is read back from a Parcel.
     */
    public static final Parcelable.Creator<PollenData> CREATOR = new Parcelable.Creator<PollenData>() {
        @Override
        public PollenData createFromParcel(Parcel in) {
            // Delegates the field-by-field read to the Parcel constructor.
            return new PollenData(in);
        }

        @Override
        public PollenData[] newArray(int size) {
            // Every slot in the returned array is null until it is filled.
            return new PollenData[size];
        }
    };
}
