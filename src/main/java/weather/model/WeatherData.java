/*
 * Bundles one weather result: the current reading slot, a section of readings, a forecast, alerts,
 * a cache flag, the provider and the fetch time. isExpired measures the age from fetchTime against
 * the cache expiry that WeatherConfig gives. Parcel writes and reads follow one order, and the
 * provider travels as its enum name.
 */
package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.common.WeatherConfig;
import app.common.WeatherProvider;

public class WeatherData implements Parcelable {
    private Slot slot;
    private Section section;
    private Forecast forecast;
    private ArrayList<Alert> alerts;
    private boolean fromCache;
    private WeatherProvider provider;
    private long fetchTime;

    public ArrayList<Alert> getAlerts() {
        return alerts;
    }

    public Slot getSlot() {
        return slot;
    }

    /**
     * The names other callers use for getSlot.
     */
    public Slot getCurrently() {
        return slot;
    }

    public Slot getCurrentData() {
        return slot;
    }

    public Forecast getForecast() {
        return forecast;
    }

    public Section getSection() {
        return section;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getFetchTime() {
        return fetchTime;
    }

    public WeatherProvider getProvider() {
        return provider;
    }

    public WeatherProvider getDataSource() {
        return provider;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isExpired() {
        // The age is now minus fetchTime in milliseconds, and only an age strictly greater than
        // the expiry counts. With fetchTime left at 0, the age is the whole epoch millisecond
        // count, so the data reads as expired.
        return (System.currentTimeMillis() - getFetchTime()) > WeatherConfig.requireInstance().getCacheExpiry();
    }

    public void setAlerts(ArrayList<Alert> alerts) {
        this.alerts = alerts;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    public void setForecast(Forecast forecast) {
        this.forecast = forecast;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public void setFetchTime(long fetchTime) {
        this.fetchTime = fetchTime;
    }

    public void setProvider(WeatherProvider provider) {
        this.provider = provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.slot, flags);
        dest.writeParcelable(this.section, flags);
        dest.writeParcelable(this.forecast, flags);
        dest.writeTypedList(this.alerts);
        // Parcel has no single-boolean write here, so the flag goes out as one byte, and the read
        // treats any non-zero byte as true.
        dest.writeByte(this.fromCache ? (byte) 1 : (byte) 0);
        dest.writeLong(this.fetchTime);
        // provider is written by name, and the constructor rebuilds it with valueOf. The names
        // must match on both sides, and a null provider is written as a null string.
        dest.writeString(this.provider == null ? null : this.provider.name());
    }

    public WeatherData() {
    }

    protected WeatherData(Parcel in) {
        // These reads mirror writeToParcel's order. Each nested object may come back as null if it
        // was null when written.
        this.slot = in.readParcelable(Slot.class.getClassLoader());
        this.section = in.readParcelable(Section.class.getClassLoader());
        this.forecast = in.readParcelable(Forecast.class.getClassLoader());
        // A null alert list round-trips as null.
        this.alerts = in.createTypedArrayList(Alert.CREATOR);
        this.fromCache = in.readByte() != 0;
        this.fetchTime = in.readLong();
        String providerName = in.readString();
        // A name that this enum lacks makes valueOf throw IllegalArgumentException, which nothing
        // here catches.
        this.provider = providerName == null ? null : WeatherProvider.valueOf(providerName);
    }

    public static final Parcelable.Creator<WeatherData> CREATOR = new Parcelable.Creator<WeatherData>() {
        @Override
        public WeatherData createFromParcel(Parcel source) {
            return new WeatherData(source);
        }

        @Override
        public WeatherData[] newArray(int size) {
            return new WeatherData[size];
        }
    };
}
