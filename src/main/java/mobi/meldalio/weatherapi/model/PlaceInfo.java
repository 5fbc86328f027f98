/*
 * Describes a saved place as public fields: ids, coordinates, names, country, region, time zone
 * and update time. It parcels those fields one by one. A placeId of "-1" marks a place without an
 * id, and the no-arg constructor starts in that state with zero coordinates. getTimeZoneId turns
 * the stored zone string into an id, falling back to the device default and special-casing
 * Ukrainian and Russian places. The country checks compare countryCode ignoring case.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.TimeZone;

public class PlaceInfo implements Parcelable {

    public enum PlaceType {
        NORMAL,
        ADS
    }

    public static final Parcelable.Creator<PlaceInfo> CREATOR = new Parcelable.Creator<PlaceInfo>() {
        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        @Override
        public PlaceInfo createFromParcel(Parcel in) {
            // Starts from the no-arg defaults, then overwrites each parcelled field, so the
            // defaults survive only for fields outside the stream.
            PlaceInfo place = new PlaceInfo();
            place.placeId = in.readString();
            place.latitude = in.readDouble();
            place.longitude = in.readDouble();
            place.name = in.readString();
            place.localizedName = in.readString();
            place.timeZone = in.readString();
            place.updateTime = in.readLong();
            place.countryCode = in.readString();
            place.region = in.readString();
            place.key = in.readString();
            place.fullName = in.readString();
            return place;
        }

        @Override
        public PlaceInfo[] newArray(int size) {
            return new PlaceInfo[size];
        }
    };

    public String fullName;
    public String name;
    public String localizedName;
    public String timeZone;
    public String countryCode;
    public String region;
    public String placeId;
    public double latitude;
    public double longitude;
    public long updateTime;
    public String key;

    /**
     * Defaults: isIdUnset is true, hasCoordinates is false, and key is empty rather than null. The
     * name and zone fields stay null.
     */
    public PlaceInfo() {
        PlaceType type = PlaceType.NORMAL;
        placeId = "-1";
        latitude = 0.0D;
        longitude = 0.0D;
        updateTime = 0L;
        key = "";
    }

    /**
     * Uses localizedName unless it is null or empty, then falls back to name, which may itself be
     * null.
     */
    public final String getDisplayName() {
        if (TextUtils.isEmpty(localizedName)) {
            return name;
        }
        return localizedName;
    }

    public final String getTimeZoneId() {
        // The device default zone is used when the id is "-1", or when the zone is null, empty or
        // the literal text "null".
        if (isIdUnset() || TextUtils.isEmpty(timeZone) || "null".equals(timeZone)) {
            return TimeZone.getDefault().getID();
        }

        String tz = timeZone;
        String ccode = countryCode;
        // For UA the stored zone is ignored and one of the two Kyiv ids is returned.
        if ("UA".equalsIgnoreCase(ccode)) {
            // Use the older zone id when the device does not know "Europe/Kyiv"
            final String kyiv = "Europe/Kyiv";
            final String kiev = "Europe/Kiev";
            // TimeZone.getTimeZone returns the GMT zone for an id it does not recognise, so a
            // result id of "GMT" means Europe/Kyiv is unknown on this device.
            if (!TimeZone.getTimeZone(kyiv).getID().equals("GMT")) {
                return kyiv;
            } else {
                return kiev;
            }
        } else if ("RU".equalsIgnoreCase(ccode)) {
            // Map Moscow-time aliases and offsets to Europe/Moscow
            if ("W-SU".equals(tz) || "Russia Time Zone 3".equals(tz) || "MSK".equals(tz)
                    || tz.startsWith("GMT+03")
                    || tz.startsWith("UTC+03")
                    || tz.startsWith("GMT+04")
                    || tz.startsWith("UTC+04")) {
                // tz cannot be null here, because that case returned earlier. For example,
                // "UTC+03:00" or "GMT+04" becomes Europe/Moscow, while a Russian zone such as
                // "Asia/Vladivostok" falls through unchanged.
                return "Europe/Moscow";
            } else {
                return tz;
            }
        }
        return tz;
    }

    /**
     * The name other callers use for getTimeZoneId.
     */
    public final String getTimeZone() {
        return getTimeZoneId();
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    /**
     * equalsIgnoreCase(null) is false, so a null countryCode makes every country check return
     * false; "au" and "AU" both match.
     */
    public final boolean isAustralia() {
        return "AU".equalsIgnoreCase(countryCode);
    }

    public final boolean isCanada() {
        return "CA".equalsIgnoreCase(countryCode);
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * Compares against the "-1" value set by the no-arg constructor. A null placeId gives false.
     */
    public final boolean isIdUnset() {
        return "-1".equals(placeId);
    }

    public final boolean isDenmark() {
        return "DK".equalsIgnoreCase(countryCode);
    }

    public final boolean isFinland() {
        return "FI".equalsIgnoreCase(countryCode);
    }

    public final boolean isFrance() {
        return "FR".equalsIgnoreCase(countryCode);
    }

    /**
     * Treats 0.0 as missing, so a place lying exactly on the equator or the prime meridian counts
     * as having no coordinates.
     */
    public final boolean hasCoordinates() {
        return latitude != 0.0D && longitude != 0.0D;
    }

    public final boolean isBritishIsles() {
        return "IE".equalsIgnoreCase(countryCode) || "GB".equalsIgnoreCase(countryCode);
    }

    public final boolean isSpain() {
        return "ES".equalsIgnoreCase(countryCode);
    }

    public final boolean isSweden() {
        return "SE".equalsIgnoreCase(countryCode);
    }

    public final boolean isSwitzerland() {
        return "CH".equalsIgnoreCase(countryCode);
    }

    public final boolean isUnitedStates() {
        return "US".equalsIgnoreCase(countryCode);
    }

    /**
     * Field order must match CREATOR.createFromParcel one for one.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(placeId);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(name);
        parcel.writeString(localizedName);
        parcel.writeString(timeZone);
        parcel.writeLong(updateTime);
        parcel.writeString(countryCode);
        parcel.writeString(region);
        parcel.writeString(key);
        parcel.writeString(fullName);
    }

    /**
     * Leaves every field at Java defaults. placeId is null rather than "-1", so isIdUnset is false
     * and getTimeZoneId moves past the id check.
     */
    public PlaceInfo(int i) {
    }
}
