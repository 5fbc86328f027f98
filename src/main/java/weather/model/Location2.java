/*
 * Describes a saved place: an id, coordinates, names, a time zone, country and region codes, a key
 * and an update time. The country helpers compare the code with equalsIgnoreCase. resolveTimeZone
 * uses the stored zone id, but falls back to the device default when the place id is the marker
 * "-1" or the stored zone is empty or the text "null". writeToParcel and the protected constructor
 * use one field order. type is not written, so a read copy comes back as NORMAL.
 */
package weather.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

import app.util2.CountryResolver;

public class Location2 implements Parcelable {
    /**
     * "-1" is the marker that isPlaceUnknown tests with exact string equality; a place left at
     * this value gets the device time zone from resolveTimeZone.
     */
    private String placeId = "-1";
    /**
     * Zero means no coordinate for hasCoordinates, which needs both values to be non-zero.
     */
    private double latitude = 0, longitude = 0;
    private String cityName;
    /**
     * type is not parceled, so any value set here is lost in a round trip through a Parcel.
     */
    private Type type = Type.NORMAL;
    private String timeZone;
    private long lastUpdated = 0L;
    private String countryCode;
    private String regionCode;
    private String locationKey = "";
    public String name;

    /**
     * The literal is on the left, so a null country code gives false instead of throwing; the
     * other country checks work the same way.
     */
    public boolean isSweden() {
        return "SE".equalsIgnoreCase(getCountryCode());
    }

    public boolean isSwitzerland() {
        return "CH".equalsIgnoreCase(getCountryCode());
    }

    public enum Type {
        NORMAL, ADS
    }

    public boolean isUnitedStates() {
        return "US".equalsIgnoreCase(getCountryCode());
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public Type getType() {
        return type;
    }

    public String resolveTimeZone() {
        String timezone;
        // Any one of the three conditions is enough to ignore the stored zone. For example, a
        // timeZone of "NULL" also falls back, because the match ignores case.
        if (isPlaceUnknown() || TextUtils.isEmpty(timeZone) || "null".equalsIgnoreCase(timeZone)) {
            try {
                // Clearing the process-wide default makes getDefault work out the zone again
                // rather than return a cached one. This changes the default for every caller in
                // the process.
                TimeZone.setDefault(null);
                timezone = TimeZone.getDefault().getID();
            } catch (Exception e) {
                // If the default lookup throws, the zone of a fresh Calendar is used instead.
                timezone = Calendar.getInstance().getTimeZone().getID();
            }
        } else {
            timezone = timeZone;
        }
        return timezone;
    }

    /**
     * The name other callers use for resolveTimeZone.
     */
    public String getTimeZone() {
        // Gives the resolved zone, never null in practice, while getTimeZone2 gives the raw stored
        // field, which may be null or "null".
        return resolveTimeZone();
    }

    public String getTimezone() {
        return resolveTimeZone();
    }

    public String getTimeZone2() {
        return timeZone;
    }

    public boolean isAustralia() {
        return "AU".equalsIgnoreCase(getCountryCode());
    }

    public boolean isChinaOrKorea() {
        // Korea is covered through isKorea, so "kr" also counts here.
        return "CN".equalsIgnoreCase(getCountryCode()) || isKorea();
    }

    public boolean isCanada() {
        return "CA".equalsIgnoreCase(getCountryCode());
    }

    public boolean isPlaceUnknown() {
        return "-1".equals(placeId);
    }

    public boolean isDenmark() {
        return "DK".equalsIgnoreCase(getCountryCode());
    }

    public boolean isSupportedCountry() {
        return CountryResolver.isEuropeanCountry(getCountryCode());
    }

    public boolean isFinland() {
        return "FI".equalsIgnoreCase(getCountryCode());
    }

    public boolean isFrance() {
        return "FR".equalsIgnoreCase(getCountryCode());
    }

    public boolean hasCoordinates() {
        // For example, latitude 51.5 with longitude 0 gives false, so a point exactly on the
        // equator or the prime meridian counts as having no coordinates.
        return getLatitude() != 0 && getLongitude() != 0;
    }

    /**
     * The name other callers use for hasCoordinates.
     */
    public boolean hasLocation() {
        return hasCoordinates();
    }

    public boolean isUkOrIreland() {
        return "IE".equalsIgnoreCase(getCountryCode()) || "GB".equalsIgnoreCase(getCountryCode());
    }

    public boolean isJapanOrKorea() {
        return "JP".equalsIgnoreCase(getCountryCode()) || isKorea();
    }

    public boolean isKorea() {
        return "KR".equalsIgnoreCase(getCountryCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the protected constructor field for
        // field; regionCode is written even though it has no setter.
        dest.writeString(this.placeId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.cityName);
        dest.writeString(this.timeZone);
        dest.writeLong(this.lastUpdated);
        dest.writeString(this.countryCode);
        dest.writeString(this.regionCode);
        dest.writeString(this.locationKey);
        dest.writeString(this.name);
    }

    public boolean isNetherlands() {
        return "NL".equalsIgnoreCase(getCountryCode());
    }

    public Location2() {
    }

    public boolean isNorway() {
        return "NO".equalsIgnoreCase(getCountryCode());
    }

    public boolean isSpain() {
        return "ES".equalsIgnoreCase(getCountryCode());
    }

    protected Location2(Parcel in) {
        // The reads follow writeToParcel exactly. type is absent, so it keeps its NORMAL
        // initializer.
        this.placeId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.cityName = in.readString();
        this.timeZone = in.readString();
        this.lastUpdated = in.readLong();
        this.countryCode = in.readString();
        this.regionCode = in.readString();
        this.locationKey = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<Location2> CREATOR = new Parcelable.Creator<Location2>() {
        @Override
        public Location2 createFromParcel(Parcel source) {
            return new Location2(source);
        }

        @Override
        public Location2[] newArray(int size) {
            return new Location2[size];
        }
    };
}
