/*
 * Holds one air-quality reading: a primary, secondary and tertiary number for each of five
 * pollutant groups (NO2, SO2, O3, PM10 and an "other" group), plus a default triple, a pollutant
 * tag and a timestamp. Every number starts as NaN, so an unset value reads back as NaN rather than
 * zero. The pollutant tag routes getPrimary, getSecondary and getTertiary to one group, or to the
 * default triple when the tag is null or empty. Instances travel as a Parcelable, so the Parcel
 * constructor and writeToParcel must keep one identical field order.
 */
package app.airquality2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AirQualityReading implements Parcelable {

    /**
     * Android rebuilds instances through this creator: createFromParcel hands the Parcel to the
     * protected constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<AirQualityReading> CREATOR = new Parcelable.Creator<AirQualityReading>() {

        @Override
        public AirQualityReading createFromParcel(Parcel in) {
            return new AirQualityReading(in);
        }

        @Override
        public AirQualityReading[] newArray(int size) {
            return new AirQualityReading[size];
        }

    };

    /**
     * The default triple, returned by the generic getters only while pollutant is null or empty.
     * NaN marks a missing value, and since NaN never equals anything, itself included, callers
     * must test with Double.isNaN rather than ==.
     */
    private double primary = Double.NaN, secondary = Double.NaN, tertiary = Double.NaN;
    private double primaryOther = Double.NaN, secondaryOther = Double.NaN, tertiaryOther = Double.NaN;
    private double primaryPm10 = Double.NaN, secondaryPm10 = Double.NaN, tertiaryPm10 = Double.NaN;
    private double primaryNo2 = Double.NaN, secondaryNo2 = Double.NaN, tertiaryNo2 = Double.NaN;
    private double primarySo2 = Double.NaN, secondarySo2 = Double.NaN, tertiarySo2 = Double.NaN;
    private double primaryO3 = Double.NaN, secondaryO3 = Double.NaN, tertiaryO3 = Double.NaN;
    /**
     * Selects the group read by getPrimary, getSecondary and getTertiary. Matching is exact and
     * case-sensitive, so "O3" or "co" falls through to the other group.
     */
    private String pollutant;
    private long timestamp;

    /**
     * Leaves every number NaN, pollutant null and timestamp 0 until the setters run.
     */
    public AirQualityReading() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: default triple, NO2, SO2, O3,
     * pollutant, timestamp, PM10, then other. Parcel values carry no names, so moving one read
     * without its matching write shifts every later value into the wrong field.
     */
    protected AirQualityReading(Parcel in) {
        primary = in.readDouble();
        secondary = in.readDouble();
        tertiary = in.readDouble();
        primaryNo2 = in.readDouble();
        secondaryNo2 = in.readDouble();
        tertiaryNo2 = in.readDouble();
        primarySo2 = in.readDouble();
        secondarySo2 = in.readDouble();
        tertiarySo2 = in.readDouble();
        primaryO3 = in.readDouble();
        secondaryO3 = in.readDouble();
        tertiaryO3 = in.readDouble();
        pollutant = in.readString();
        timestamp = in.readLong();
        primaryPm10 = in.readDouble();
        secondaryPm10 = in.readDouble();
        tertiaryPm10 = in.readDouble();
        primaryOther = in.readDouble();
        secondaryOther = in.readDouble();
        tertiaryOther = in.readDouble();
    }

    /**
     * Picks the primary value by pollutant: "o3", "so2", "no2" and "pm10" map to their own fields,
     * any other non-empty tag maps to primaryOther, and a null or empty tag returns the default
     * primary. For example, with pollutant "pm10", setPrimary(5) still leaves getPrimary()
     * returning primaryPm10, which stays NaN until setPrimaryPm10 runs.
     */
    public double getPrimary() {
        if (!TextUtils.isEmpty(pollutant)) {
            if ("o3".equals(pollutant)) {
                return getPrimaryO3();
            }
            if ("so2".equals(pollutant)) {
                return getPrimarySo2();
            }
            if ("no2".equals(pollutant)) {
                return getPrimaryNo2();
            }
            if ("pm10".equals(pollutant)) {
                return getPrimaryPm10();
            }
            return getPrimaryOther();
        }
        return primary;
    }

    /**
     * Same routing as getPrimary, applied to the secondary fields; each tag matches at most one
     * branch.
     */
    public double getSecondary() {
        if (!TextUtils.isEmpty(pollutant)) {
            if ("o3".equals(pollutant)) {
                return getSecondaryO3();
            }
            if ("so2".equals(pollutant)) {
                return getSecondarySo2();
            }
            if ("no2".equals(pollutant)) {
                return getSecondaryNo2();
            }
            if ("pm10".equals(pollutant)) {
                return getSecondaryPm10();
            }
            return getSecondaryOther();
        }
        return secondary;
    }

    /**
     * Same routing for the tertiary fields; an unrecognised non-empty tag returns tertiaryOther,
     * never the default tertiary.
     */
    public double getTertiary() {
        if (!TextUtils.isEmpty(pollutant)) {
            if ("o3".equals(pollutant)) {
                return getTertiaryO3();
            }
            if ("so2".equals(pollutant)) {
                return getTertiarySo2();
            }
            if ("no2".equals(pollutant)) {
                return getTertiaryNo2();
            }
            if ("pm10".equals(pollutant)) {
                return getTertiaryPm10();
            }
            return getTertiaryOther();
        }
        return tertiary;
    }

    public double getPrimaryNo2() {
        return primaryNo2;
    }

    /**
     * Returns 0 because no field is a file descriptor or other special Parcel object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public double getSecondaryNo2() {
        return secondaryNo2;
    }

    public double getTertiaryNo2() {
        return tertiaryNo2;
    }

    public double getPrimaryO3() {
        return primaryO3;
    }

    public double getSecondaryO3() {
        return secondaryO3;
    }

    public double getTertiaryO3() {
        return tertiaryO3;
    }

    public double getPrimaryPm10() {
        return primaryPm10;
    }

    public double getSecondaryPm10() {
        return secondaryPm10;
    }

    public double getTertiaryPm10() {
        return tertiaryPm10;
    }

    public double getPrimaryOther() {
        return primaryOther;
    }

    public double getSecondaryOther() {
        return secondaryOther;
    }

    public double getTertiaryOther() {
        return tertiaryOther;
    }

    public double getPrimarySo2() {
        return primarySo2;
    }

    public double getSecondarySo2() {
        return secondarySo2;
    }

    public double getTertiarySo2() {
        return tertiarySo2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Writes only the default field, which getPrimary returns only while pollutant is null or
     * empty; the secondary and tertiary setters behave alike.
     */
    public void setPrimary(double primary) {
        this.primary = primary;
    }

    public void setSecondary(double secondary) {
        this.secondary = secondary;
    }

    public void setTertiary(double tertiary) {
        this.tertiary = tertiary;
    }

    public void setPrimaryNo2(double primaryNo2) {
        this.primaryNo2 = primaryNo2;
    }

    public void setSecondaryNo2(double secondaryNo2) {
        this.secondaryNo2 = secondaryNo2;
    }

    public void setTertiaryNo2(double tertiaryNo2) {
        this.tertiaryNo2 = tertiaryNo2;
    }

    public void setPrimaryO3(double primaryO3) {
        this.primaryO3 = primaryO3;
    }

    public void setSecondaryO3(double secondaryO3) {
        this.secondaryO3 = secondaryO3;
    }

    public void setTertiaryO3(double tertiaryO3) {
        this.tertiaryO3 = tertiaryO3;
    }

    public void setPrimaryPm10(double primaryPm10) {
        this.primaryPm10 = primaryPm10;
    }

    public void setSecondaryPm10(double secondaryPm10) {
        this.secondaryPm10 = secondaryPm10;
    }

    public void setTertiaryPm10(double tertiaryPm10) {
        this.tertiaryPm10 = tertiaryPm10;
    }

    public void setPrimaryOther(double primaryOther) {
        this.primaryOther = primaryOther;
    }

    public void setSecondaryOther(double secondaryOther) {
        this.secondaryOther = secondaryOther;
    }

    public void setTertiaryOther(double tertiaryOther) {
        this.tertiaryOther = tertiaryOther;
    }

    public void setPrimarySo2(double primarySo2) {
        this.primarySo2 = primarySo2;
    }

    public void setSecondarySo2(double secondarySo2) {
        this.secondarySo2 = secondarySo2;
    }

    public void setTertiarySo2(double tertiarySo2) {
        this.tertiarySo2 = tertiarySo2;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Changes which stored group the generic getters read, without copying or clearing any value.
     */
    public void setPollutant(String pollutant) {
        this.pollutant = pollutant;
    }

    /**
     * The pollutant string and timestamp are written between the O3 and PM10 triples, not at the
     * end; the Parcel constructor relies on that exact position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(primary);
        dest.writeDouble(secondary);
        dest.writeDouble(tertiary);
        dest.writeDouble(primaryNo2);
        dest.writeDouble(secondaryNo2);
        dest.writeDouble(tertiaryNo2);
        dest.writeDouble(primarySo2);
        dest.writeDouble(secondarySo2);
        dest.writeDouble(tertiarySo2);
        dest.writeDouble(primaryO3);
        dest.writeDouble(secondaryO3);
        dest.writeDouble(tertiaryO3);
        dest.writeString(pollutant);
        dest.writeLong(timestamp);
        dest.writeDouble(primaryPm10);
        dest.writeDouble(secondaryPm10);
        dest.writeDouble(tertiaryPm10);
        dest.writeDouble(primaryOther);
        dest.writeDouble(secondaryOther);
        dest.writeDouble(tertiaryOther);
    }

}
