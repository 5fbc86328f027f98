/*
 * Holds one weather alert's title, times, display strings, description, URL, severity type, detail
 * key and raw server payload, and lets it travel between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, with the
 * payload last behind a fixed int marker. parseServerPayload turns the stored payload JSON into an
 * AlertPayload when asked.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Alert implements Parcelable {

    /**
     * One shared Gson instance that parseServerPayload reuses on every call.
     */
    private static final Gson GSON = new Gson();

    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
    private String mTitle;
    private long mTime;
    private long mExpiresTime;
    private String mTimestr = "";
    private String mExpiresTimestr = "";
    private String mDescription = "";
    private String mUrl = "";
    /**
     * Alerts built with the no-argument constructor start as WATCH, but a parcel with a missing or
     * unknown type is read back as ADVISORY.
     */
    private AlertType mAlertType = AlertType.WATCH;
    private String mDetailKey;
    private String mServerPayload;

    public Alert() {
    }

    public final AlertType getAlertType() {
        return mAlertType;
    }

    public final String getDescription() {
        return mDescription;
    }

    public final String getDetailKey() {
        return mDetailKey;
    }

    public final long getExpiresTime() {
        return mExpiresTime;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getExpiresTimestr() {
        return mExpiresTimestr;
    }

    /**
     * Returns null both when no payload was set and when Gson throws a RuntimeException, for
     * example on malformed JSON, so callers cannot tell those two cases apart.
     */
    public final AlertPayload parseServerPayload() {
        String str = this.mServerPayload;
        if (str == null) {
            return null;
        }
        try {
            Gson Gson = GSON;
            Gson.getClass();
            return Gson.fromJson(str, TypeToken.get(AlertPayload.class));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String getServerPayload() {
        return this.mServerPayload;
    }

    public final long getTime() {
        return mTime;
    }

    public final String getTimestr() {
        return mTimestr;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final String getUrl() {
        return mUrl;
    }

    public final void setAlertType(AlertType alertType) {
        mAlertType = alertType;
    }

    public final void setDescription(String description) {
        mDescription = description;
    }

    public final void setDetailKey(String detailKey) {
        mDetailKey = detailKey;
    }

    public final void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public final void setExpiresTimestr(String expiresTimestr) {
        mExpiresTimestr = expiresTimestr;
    }

    public final void setServerPayload(String serverPayload) {
        mServerPayload = serverPayload;
    }

    public final void setTime(long time) {
        mTime = time;
    }

    public final void setTimestr(String timestr) {
        mTimestr = timestr;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    public final void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Each write here is matched by a read of the same kind and position in the Parcel
        // constructor, so adding, removing or reordering a field must be done in both places.
        out.writeString(mTitle);
        out.writeLong(mTime);
        out.writeLong(mExpiresTime);
        out.writeString(mTimestr);
        out.writeString(mExpiresTimestr);
        out.writeString(mDescription);
        out.writeString(mUrl);
        // A null type makes name() throw, and ADVISORY is written instead.
        try {
            out.writeString(mAlertType.name());
        } catch (Exception e) {
            out.writeString(AlertType.ADVISORY.name());
        }
        out.writeString(mDetailKey);
        // Marker telling the reader that a server payload follows
        out.writeInt(1095914545);
        out.writeString(mServerPayload);
    }

    public Alert(Parcel in) {
        mTitle = in.readString();
        mTime = in.readLong();
        mExpiresTime = in.readLong();
        mTimestr = in.readString();
        mExpiresTimestr = in.readString();
        mDescription = in.readString();
        mUrl = in.readString();
        // valueOf throws on a null or unrecognised name, and both cases fall back to ADVISORY.
        try {
            mAlertType = AlertType.valueOf(in.readString());
        } catch (Exception e) {
            mAlertType = AlertType.ADVISORY;
        }
        mDetailKey = in.readString();
        // The server payload is only read when the marker is present; otherwise rewind
        int pos = in.dataPosition();
        if (in.dataAvail() >= 4) {
            int readInt = in.readInt();
            if (readInt == 1095914545) {
                mServerPayload = in.readString();
                return;
            }
        }
        in.setDataPosition(pos);
    }

    public enum AlertType {
        ADVISORY,
        WATCH,
        WARNING
    }

}
