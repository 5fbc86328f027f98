/*
 * Holds one set of weather readings with their times, and moves them across process boundaries as
 * an Android Parcel. Times are stored in seconds and handed out in milliseconds by the millis
 * getters. Many readings start as NaN so a value a source never filled in can be told from a real
 * zero, while others start at 0. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. clone gives a shallow copy, and a DataPointType tag, NORMAL by
 * default, classifies the point.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataPoint implements Parcelable, Cloneable {

    public static final int NIGHT = 0;
    public static final int DAY = 1;
    public static final int UNKNOWN = -1;

    /**
     * Every new point starts as NORMAL, and a point rebuilt from a Parcel is NORMAL again because
     * the tag is not part of the stream.
     */
    public enum DataPointType {
        NORMAL,
        HEADER,
        ADS
    }

    public static final Parcelable.Creator<DataPoint> CREATOR = new Parcelable.Creator<DataPoint>() {
        @Override
        public DataPoint createFromParcel(Parcel in) {
            return new DataPoint(in);
        }

        @Override
        public DataPoint[] newArray(int size) {
            return new DataPoint[size];
        }
    };

    private String mIcon;
    private String mSummary;
    private String mSummaryNight;
    /**
     * Held in seconds: getTimeMillis multiplies by 1000, so setTime must be given seconds, e.g.
     * 1700000000 gives 1700000000000 ms.
     */
    private long mTime;
    private double mPrecipProbability;
    /**
     * NaN marks "not set". Callers must test it with Double.isNaN, because NaN == NaN is false and
     * any arithmetic with it yields NaN.
     */
    private double mPrecipitation = Double.NaN;
    private double mTemperature;
    private double mDewPoint = Double.NaN;
    private double mWindSpeed = Double.NaN;
    private double mWindBearing = Double.NaN;
    private double mCloudCover;
    private double mPressure;
    /**
     * Seconds, and 0 until set; the millis getter keeps 0 as 0.
     */
    private long mSunriseTime = 0L;
    private long mSunSetTime = 0L;
    private double mWindChill = Double.NaN;
    private double mFeelsLikeTemperature;
    private double mHeatIndex = Double.NaN;
    private double mTemperatureMin = Double.NaN;
    private double mTemperatureMax = Double.NaN;
    private double mHumidity;
    private double mQuantitativePrecipitation;
    private double mUVindex = Double.NaN;
    private double mVisibility;
    private long mQuantitativePrecipitationDuration;
    private String mWindBearingString;
    private double mSnow = Double.NaN;
    /**
     * Starts as an empty string, not null, and is carried through the parcel as a string.
     */
    private String mMoonPhaseMgs = "";
    private double mRain = Double.NaN;
    private double mWindGust = Double.NaN;
    /**
     * Not part of the parcel stream, so a point rebuilt from a Parcel has this null.
     */
    private String mDate;
    private double mPrecipIntensityMax;
    private long mTemperatureMinTime;
    private long mTemperatureMaxTime;
    private double mApparentTemperatureMin;
    private double mApparentTemperatureMax;
    private double mApparentTemperatureMinTime;
    private double mApparentTemperatureMaxTime;
    private double mOzone;
    private double mMoonPhase;
    private DataPointType mDataPointType = DataPointType.NORMAL;

    public DataPoint() {
    }

    /**
     * Reads exactly in the order writeToParcel writes. Adding, dropping or moving a field on one
     * side without the other shifts every later read into the wrong slot, e.g. a long read where a
     * double was written. Fields outside the stream keep their initial values.
     */
    public DataPoint(Parcel parcel) {
        mTime = parcel.readLong();
        mIcon = parcel.readString();
        mSummary = parcel.readString();
        mSummaryNight = parcel.readString();
        mPrecipitation = parcel.readDouble();
        mPrecipProbability = parcel.readDouble();
        mTemperature = parcel.readDouble();
        mFeelsLikeTemperature = parcel.readDouble();
        mDewPoint = parcel.readDouble();
        mHumidity = parcel.readDouble();
        mVisibility = parcel.readDouble();
        mWindSpeed = parcel.readDouble();
        mWindBearing = parcel.readDouble();
        mCloudCover = parcel.readDouble();
        mPressure = parcel.readDouble();
        mOzone = parcel.readDouble();
        mSunriseTime = parcel.readLong();
        mSunSetTime = parcel.readLong();
        mMoonPhase = parcel.readDouble();
        mMoonPhaseMgs = parcel.readString();
        mPrecipIntensityMax = parcel.readDouble();
        mTemperatureMin = parcel.readDouble();
        mTemperatureMax = parcel.readDouble();
        mTemperatureMinTime = parcel.readLong();
        mTemperatureMaxTime = parcel.readLong();
        mApparentTemperatureMin = parcel.readDouble();
        mApparentTemperatureMax = parcel.readDouble();
        mApparentTemperatureMinTime = parcel.readDouble();
        mApparentTemperatureMaxTime = parcel.readDouble();
        mUVindex = parcel.readDouble();
        mWindBearingString = parcel.readString();
        mRain = parcel.readDouble();
        mSnow = parcel.readDouble();
        mWindGust = parcel.readDouble();
        mQuantitativePrecipitation = parcel.readDouble();
        mQuantitativePrecipitationDuration = parcel.readLong();
        mWindChill = parcel.readDouble();
        mHeatIndex = parcel.readDouble();
    }

    public final String getWindBearingString() {
        return mWindBearingString;
    }

    public final double getWindChill() {
        return mWindChill;
    }

    public final double getWindGust() {
        return mWindGust;
    }

    public final double getWindSpeed() {
        return mWindSpeed;
    }

    public final void setCloudCover(double d) {
        mCloudCover = d;
    }

    public final void setDataPointType(DataPointType dataPointType) {
        mDataPointType = dataPointType;
    }

    public final void setDate(String str) {
        mDate = str;
    }

    public final void setDewPoint(double d) {
        mDewPoint = d;
    }

    public final void setFeelsLikeTemperature(double d) {
        mFeelsLikeTemperature = d;
    }

    public final void setHeatIndex(double d) {
        mHeatIndex = d;
    }

    public final void setHumidity(double d) {
        mHumidity = d;
    }

    public final void setIcon(String str) {
        mIcon = str;
    }

    public final void setPrecipProbability(double d) {
        mPrecipProbability = d;
    }

    public final void setPrecipitation(double d) {
        mPrecipitation = d;
    }

    public final void setPressure(double d) {
        mPressure = d;
    }

    public final void setQuantitativePrecipitation(double d) {
        mQuantitativePrecipitation = d;
    }

    public final void setQuantitativePrecipitationDuration(long j) {
        mQuantitativePrecipitationDuration = j;
    }

    public final void setRain(double mRain) {
        this.mRain = mRain;
    }

    public final void setSnow(double mSnow) {
        this.mSnow = mSnow;
    }

    public final void setSummary(String str) {
        mSummary = str;
    }

    public final void setSummaryNight(String str) {
        mSummaryNight = str;
    }

    public final void setSunSetTime(long j) {
        mSunSetTime = j;
    }

    public final void setSunriseTime(long j) {
        mSunriseTime = j;
    }

    public final void setTemperature(double d) {
        mTemperature = d;
    }

    public final void setTemperatureMax(double d) {
        mTemperatureMax = d;
    }

    public final void setTemperatureMin(double d) {
        mTemperatureMin = d;
    }

    public final double getCloudCover() {
        return mCloudCover;
    }

    public final void setTime(long j) {
        mTime = j;
    }

    public final DataPointType getDataPointType() {
        return mDataPointType;
    }

    public final void setUVindex(double d) {
        mUVindex = d;
    }

    public final String getDate() {
        return mDate;
    }

    /**
     * Shallow copy through Object.clone. Every field is a primitive, a String or an enum, so the
     * copy shares only immutable values. The catch cannot run because the class implements
     * Cloneable; if it did, the same instance would come back instead of a copy.
     */
    @Override
    public final Object clone() {
        DataPoint clone;
        try {
            clone = (DataPoint)super.clone();
        } catch (CloneNotSupportedException e) {
            clone = this;
        }
        return clone;
    }

    public final double getDewPoint() {
        return mDewPoint;
    }

    public final void setVisibility(double d) {
        mVisibility = d;
    }

    public final void setWindBearing(double d) {
        mWindBearing = d;
    }

    public final int describeContents() {
        return 0;
    }

    public final void setWindChill(double d) {
        mWindChill = d;
    }

    public final void setWindGust(double d) {
        mWindGust = d;
    }

    public final void setWindSpeed(double d) {
        mWindSpeed = d;
    }

    public final double getFeelsLikeTemperature() {
        return mFeelsLikeTemperature;
    }

    /**
     * Converts stored seconds to milliseconds, e.g. 1600000000 becomes 1600000000000. A long has
     * ample room for realistic times, so the product does not overflow.
     */
    public final long getTimeMillis() {
        return mTime * 1000L;
    }

    public final void setWindBearingString(String str) {
        mWindBearingString = str;
    }

    public final double getPrecipitation() {
        return mPrecipitation;
    }

    public final double getPressure() {
        return mPressure;
    }

    public final double getRain() {
        return mRain;
    }

    /**
     * A sunrise that was never set stays 0 here, not a real instant, so callers should treat 0 as
     * absent.
     */
    public final long getSunriseTimeMillis() {
        return mSunriseTime * 1000L;
    }

    public final double getSnow() {
        return mSnow;
    }

    public final long getSunSetTimeMillis() {
        return mSunSetTime * 1000L;
    }

    public final double getVisibility() {
        return mVisibility;
    }

    public final double getTemperatureMin() {
        return mTemperatureMin;
    }

    public final double getTemperatureMax() {
        return mTemperatureMax;
    }

    public final double getHumidity() {
        return mHumidity;
    }

    /**
     * Math.round gives the nearest whole number with ties rounding up: 62.5 gives 63, and 62.4
     * gives 62. It applies no scaling, so the result is on whatever scale the setter received. The
     * field starts at 0.0, so an unset probability returns 0.
     */
    public final int getRoundedPrecipProbability() {
        return (int) Math.round(mPrecipProbability);
    }

    public final double getHeatIndex() {
        return mHeatIndex;
    }

    public final double getWindBearing() {
        return mWindBearing;
    }

    public final String getIcon() {
        return mIcon;
    }

    /**
     * This order is the wire format shared with the Parcel constructor, and the flags argument is
     * not used. writeString accepts null, so null strings come back as null.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mTime);
        parcel.writeString(mIcon);
        parcel.writeString(mSummary);
        parcel.writeString(mSummaryNight);
        parcel.writeDouble(mPrecipitation);
        parcel.writeDouble(mPrecipProbability);
        parcel.writeDouble(mTemperature);
        parcel.writeDouble(mFeelsLikeTemperature);
        parcel.writeDouble(mDewPoint);
        parcel.writeDouble(mHumidity);
        parcel.writeDouble(mVisibility);
        parcel.writeDouble(mWindSpeed);
        parcel.writeDouble(mWindBearing);
        parcel.writeDouble(mCloudCover);
        parcel.writeDouble(mPressure);
        parcel.writeDouble(mOzone);
        parcel.writeLong(mSunriseTime);
        parcel.writeLong(mSunSetTime);
        parcel.writeDouble(mMoonPhase);
        parcel.writeString(mMoonPhaseMgs);
        parcel.writeDouble(mPrecipIntensityMax);
        parcel.writeDouble(mTemperatureMin);
        parcel.writeDouble(mTemperatureMax);
        parcel.writeLong(mTemperatureMinTime);
        parcel.writeLong(mTemperatureMaxTime);
        parcel.writeDouble(mApparentTemperatureMin);
        parcel.writeDouble(mApparentTemperatureMax);
        parcel.writeDouble(mApparentTemperatureMinTime);
        parcel.writeDouble(mApparentTemperatureMaxTime);
        parcel.writeDouble(mUVindex);
        parcel.writeString(mWindBearingString);
        parcel.writeDouble(mRain);
        parcel.writeDouble(mSnow);
        parcel.writeDouble(mWindGust);
        parcel.writeDouble(mQuantitativePrecipitation);
        parcel.writeLong(mQuantitativePrecipitationDuration);
        parcel.writeDouble(mWindChill);
        parcel.writeDouble(mHeatIndex);
    }

    public final double getQuantitativePrecipitation() {
        return mQuantitativePrecipitation;
    }

    public final double getUVindex() {
        return mUVindex;
    }

    public final long getQuantitativePrecipitationDuration() {
        return mQuantitativePrecipitationDuration;
    }

    public final String getSummary() {
        return mSummary;
    }

    public final String getSummaryNight() {
        return mSummaryNight;
    }

    public final double getTemperature() {
        return mTemperature;
    }
}
