/*
 * Bundles one forecast result and parcels it: current conditions, hourly and daily series, alerts,
 * a cache flag, the last update time and the source. isExpired measures the age of the last update
 * against WeatherConfig's cache expiry. Three transient fields are not written to the parcel.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mobi.meldalio.weatherapi.WeatherSource;

import app.common.WeatherConfig;

public class WeatherInfo implements Parcelable {

    public static final Parcelable.Creator<WeatherInfo> CREATOR = new Parcelable.Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel in) {
            return new WeatherInfo(in);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    /**
     * transient keeps these out of Java serialization, and writeToParcel skips them too. A copy
     * rebuilt from a Parcel has false, null and 0 here.
     */
    public transient boolean cached;
    public transient String requestId;
    public transient long key;

    private Currently mCurrently;
    private Hourly mHourly;
    private Daily mDaily;
    private ArrayList<Alert> mAlerts;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false.
     */
    private boolean mIsCache;
    private long mLastUpdatedTime;
    private WeatherSource mWeatherSource;

    public WeatherInfo() {
    }

    /**
     * Mirrors writeToParcel's order. The source is read with valueOf, which throws for a name that
     * is not a constant or for null, unlike WeatherSource.forName.
     */
    public WeatherInfo(Parcel parcel) {
        mCurrently = parcel.readParcelable(Currently.class.getClassLoader());
        mHourly = parcel.readParcelable(Hourly.class.getClassLoader());
        mDaily = parcel.readParcelable(Daily.class.getClassLoader());
        mAlerts = parcel.createTypedArrayList(Alert.CREATOR);
        mIsCache = parcel.readByte() != 0;
        mLastUpdatedTime = parcel.readLong();
        mWeatherSource = WeatherSource.valueOf(parcel.readString());
    }

    /**
     * Elements must be Alert, because reading back uses Alert.CREATOR.
     */
    public final ArrayList getAlerts() {
        return mAlerts;
    }

    public final Currently getCurrently() {
        return mCurrently;
    }

    public final Daily getDaily() {
        return mDaily;
    }

    public final Hourly getHourly() {
        return mHourly;
    }

    public final int describeContents() {
        return 0;
    }

    public final long getLastUpdatedTime() {
        return mLastUpdatedTime;
    }

    public final WeatherSource getWeatherSource() {
        return mWeatherSource;
    }

    public final boolean isCache() {
        return mIsCache;
    }

    /**
     * Both sides are in milliseconds. For example, an expiry of 1800000 and an update 1900000 ms
     * ago gives true. A last update time left at 0 counts as expired for any expiry smaller than
     * the current time.
     */
    public final boolean isExpired() {
        // Expired once more time has passed since the last update than the configured cache expiry.
        return System.currentTimeMillis() - mLastUpdatedTime > WeatherConfig.requireInstance().getCacheExpiry();
    }

    public final void setAlerts(ArrayList list) {
        mAlerts = list;
    }

    /**
     * One-way: no method clears the flag, so only a new object or a parcel holding 0 starts out
     * false.
     */
    public final void markAsCached() {
        mIsCache = true;
    }

    public final void setCurrently(Currently currently) {
        mCurrently = currently;
    }

    public final void setDaily(Daily daily) {
        mDaily = daily;
    }

    public final void setHourly(Hourly hourly) {
        mHourly = hourly;
    }

    public final void setLastUpdatedTime(long j) {
        mLastUpdatedTime = j;
    }

    public final void setWeatherSource(WeatherSource weatherSource) {
        mWeatherSource = weatherSource;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mCurrently, i);
        parcel.writeParcelable(mHourly, i);
        parcel.writeParcelable(mDaily, i);
        parcel.writeTypedList(mAlerts);
        parcel.writeByte(mIsCache ? (byte) 1 : 0);
        parcel.writeLong(mLastUpdatedTime);
        // mWeatherSource must be set before parcelling, because name() is called on it.
        parcel.writeString(mWeatherSource.name());
    }

}
