/*
 * Parcelable record of one air-quality reading. It holds the AQI and five pollutants, each with a
 * current, maximum and minimum value, plus a dominant-pollutant key and a time. The three
 * getDominant methods read the key to choose which triple to return, and fall back to the AQI
 * triple when the key is null or empty. writeToParcel and the Parcel constructor must list the
 * fields in the same order.
 */
package mobi.meldalio.weatherapi.airquality.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AirData implements Parcelable {

    /**
     * NaN marks a value that was never set. Test it with Double.isNaN, because NaN compares
     * unequal even to itself.
     */
    private double mAQI = Double.NaN;
    private double mAQIMax = Double.NaN;
    private double mAQIMin = Double.NaN;
    private double mPM25 = Double.NaN;
    private double mPM25Max = Double.NaN;
    private double mPM25Min = Double.NaN;
    private double mPM10 = Double.NaN;
    private double mPM10Max = Double.NaN;
    private double mPM10Min = Double.NaN;
    private double mNO2 = Double.NaN;
    private double mNO2Max = Double.NaN;
    private double mNO2Min = Double.NaN;
    private double mSO2 = Double.NaN;
    private double mSO2Max = Double.NaN;
    private double mSO2Min = Double.NaN;
    private double mO3 = Double.NaN;
    private double mO3Max = Double.NaN;
    private double mO3Min = Double.NaN;
    /**
     * Matched case-sensitively against "o3", "so2", "no2" and "pm10". Any other non-empty value,
     * such as "pm25", "CO" or "O3", selects the PM2.5 fields.
     */
    private String mDominentPol;
    private long mTime;

    /**
     * Leaves every value NaN, the dominant pollutant null and the time 0.
     */
    public AirData() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. Changing the order on
     * only one side would give every later field the wrong value.
     */
    public AirData(Parcel in) {
        mAQI = in.readDouble();
        mAQIMax = in.readDouble();
        mAQIMin = in.readDouble();
        mNO2 = in.readDouble();
        mNO2Max = in.readDouble();
        mNO2Min = in.readDouble();
        mSO2 = in.readDouble();
        mSO2Max = in.readDouble();
        mSO2Min = in.readDouble();
        mO3 = in.readDouble();
        mO3Max = in.readDouble();
        mO3Min = in.readDouble();
        mDominentPol = in.readString();
        mTime = in.readLong();

        // The PM values come after the string and the time on both sides, not next to the other
        // pollutants.
        mPM10 = in.readDouble();
        mPM10Max = in.readDouble();
        mPM10Min = in.readDouble();
        mPM25 = in.readDouble();
        mPM25Max = in.readDouble();
        mPM25Min = in.readDouble();
    }

    public final void setAQI(double aqi) {
        mAQI = aqi;
    }

    public final void setAQIMax(double aqi) {
        mAQIMax = aqi;
    }

    public final void setAQIMin(double aqi) {
        mAQIMin = aqi;
    }

    public final void setNO2(double no2) {
        mNO2 = no2;
    }

    public final void setNO2Max(double no2) {
        mNO2Max = no2;
    }

    public final void setNO2Min(double no2) {
        mNO2Min = no2;
    }

    public final void setSO2(double so2) {
        mSO2 = so2;
    }

    public final void setSO2Max(double so2) {
        mSO2Max = so2;
    }

    public final void setSO2Min(double so2) {
        mSO2Min = so2;
    }

    public final void setO3(double o3) {
        mO3 = o3;
    }

    public final void setO3Max(double o3) {
        mO3Max = o3;
    }

    public final void setO3Min(double o3) {
        mO3Min = o3;
    }

    public final void setDominantPollutant(String pollutant) {
        mDominentPol = pollutant;
    }

    public final void setTime(long time) {
        mTime = time;
    }

    public final void setPM10(double value) {
        mPM10 = value;
    }

    public final void setPM10Max(double value) {
        mPM10Max = value;
    }

    public final void setPM10Min(double value) {
        mPM10Min = value;
    }

    public final void setPM25(double value) {
        mPM25 = value;
    }

    public final void setPM25Max(double value) {
        mPM25Max = value;
    }

    public final void setPM25Min(double value) {
        mPM25Min = value;
    }

    public final double getNO2() {
        return mNO2;
    }

    public final double getNO2Max() {
        return mNO2Max;
    }

    public final double getNO2Min() {
        return mNO2Min;
    }

    public final double getSO2() {
        return mSO2;
    }

    public final double getSO2Max() {
        return mSO2Max;
    }

    public final double getSO2Min() {
        return mSO2Min;
    }

    public final double getO3() {
        return mO3;
    }

    public final double getO3Max() {
        return mO3Max;
    }

    public final double getO3Min() {
        return mO3Min;
    }

    public final double getPM10() {
        return mPM10;
    }

    public final double getPM10Max() {
        return mPM10Max;
    }

    public final double getPM10Min() {
        return mPM10Min;
    }

    public final double getPM25() {
        return mPM25;
    }

    public final double getPM25Max() {
        return mPM25Max;
    }

    public final double getPM25Min() {
        return mPM25Min;
    }

    public final long getTime() {
        return mTime;
    }

    /**
     * Example: key "no2" returns mNO2, "pm10" returns mPM10, "co" returns mPM25, and null or ""
     * returns mAQI.
     */
    public final double getDominantValue() {
        if (!TextUtils.isEmpty(mDominentPol)) {
            if ("o3".equals(mDominentPol)) {
                return mO3;
            } else if ("so2".equals(mDominentPol)) {
                return mSO2;
            } else if ("no2".equals(mDominentPol)) {
                return mNO2;
            } else if ("pm10".equals(mDominentPol)) {
                return mPM10;
            } else return mPM25;
        }
        return mAQI;
    }

    /**
     * Uses the same key-to-field mapping as getDominantValue, so the three getDominant methods
     * must change together.
     */
    public final double getDominantMax() {
        if (!TextUtils.isEmpty(mDominentPol)) {
            if ("o3".equals(mDominentPol)) {
                return mO3Max;
            } else if ("so2".equals(mDominentPol)) {
                return mSO2Max;
            } else if ("no2".equals(mDominentPol)) {
                return mNO2Max;
            } else if ("pm10".equals(mDominentPol)) {
                return mPM10Max;
            } else return mPM25Max;
        }
        return mAQIMax;
    }

    /**
     * Same mapping as getDominantValue, applied to the minimum fields.
     */
    public final double getDominantMin() {
        if (!TextUtils.isEmpty(mDominentPol)) {
            if ("o3".equals(mDominentPol)) {
                return mO3Min;
            } else if ("so2".equals(mDominentPol)) {
                return mSO2Min;
            } else if ("no2".equals(mDominentPol)) {
                return mNO2Min;
            } else if ("pm10".equals(mDominentPol)) {
                return mPM10Min;
            } else return mPM25Min;
        }
        return mAQIMin;
    }

    @Override
    public final int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mAQI);
        dest.writeDouble(mAQIMax);
        dest.writeDouble(mAQIMin);
        dest.writeDouble(mNO2);
        dest.writeDouble(mNO2Max);
        dest.writeDouble(mNO2Min);
        dest.writeDouble(mSO2);
        dest.writeDouble(mSO2Max);
        dest.writeDouble(mSO2Min);
        dest.writeDouble(mO3);
        dest.writeDouble(mO3Max);
        dest.writeDouble(mO3Min);
        // A null key is written and read back as null, so getDominant methods on the copy still
        // fall back to AQI.
        dest.writeString(mDominentPol);
        dest.writeLong(mTime);

        dest.writeDouble(mPM10);
        dest.writeDouble(mPM10Max);
        dest.writeDouble(mPM10Min);
        dest.writeDouble(mPM25);
        dest.writeDouble(mPM25Max);
        dest.writeDouble(mPM25Min);
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel through the Parcel constructor, and
     * to create typed arrays.
     */
    public static final Creator<AirData> CREATOR = new Creator<AirData>() {
        @Override
        public AirData createFromParcel(Parcel in) {
            return new AirData(in);
        }

        @Override
        public AirData[] newArray(int size) {
            return new AirData[size];
        }
    };
}
