/*
 * Holds one weather alert (id, title, description, area, link, severity, and start and end times)
 * and carries it across Android Parcel boundaries. writeToParcel writes the fields in a fixed
 * order, and the protected constructor, which CREATOR calls, reads them back in that same order,
 * so the two must change together. Severity travels as its enum name.
 */
package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Alert implements Parcelable {

    private String title = "";
    private String description = "";
    private String area = "";
    private String url = "";
    /**
     * A new Alert starts as WATCH, but a parcel read that fails falls back to ADVISORY, so the two
     * defaults differ.
     */
    private Severity severity = Severity.WATCH;
    private long startTime, endTime;
    /**
     * No default is set, so the id stays null until setAlertId is called or a parcel supplies it.
     */
    private String alertId;

    public Severity getSeverity() {
        return severity;
    }

    public String getArea() {
        return area;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getAlertId() {
        return alertId;
    }

    public String getUrl() {
        return url;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alertId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.area);
        dest.writeString(this.url);
        // If severity has been set to null, name() throws, so ADVISORY is written in its place.
        try {
            dest.writeString(severity.name());
        } catch (Exception ex) {
            dest.writeString(Severity.ADVISORY.name());
        }
    }

    public enum Severity {ADVISORY, WATCH, WARNING}

    public Alert() {
    }

    protected Alert(Parcel in) {
        this.alertId = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.area = in.readString();
        this.url = in.readString();
        // valueOf throws on a null string or on a name the enum lacks, for example "SEVERE", and
        // both cases become ADVISORY.
        try {
            this.severity = Severity.valueOf(in.readString());
        } catch (Exception ex) {
            this.severity = Severity.ADVISORY;
        }

    }

    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel source) {
            return new Alert(source);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };
}
