/*
 * Groups a list of readings under a header and a footer string and parcels them. The header, the
 * footer and then the list are written, and the list is read back through Reading.CREATOR in that
 * same order.
 */
package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Section implements Parcelable {
    private String header, footer;
    /**
     * getReadings, getHours and getItems all return this same list object without copying it, so a
     * change made through one is seen through all of them.
     */
    private ArrayList<Reading> readings;

    public ArrayList<Reading> getReadings() {
        return readings;
    }

    public void setReadings(ArrayList<Reading> readings) {
        this.readings = readings;
    }

    // getHours and getItems are the names other callers use for the readings.

    public ArrayList<Reading> getHours() {
        return readings;
    }

    public ArrayList<Reading> getItems() {
        return readings;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.header);
        dest.writeString(this.footer);
        // writeTypedList marks a null list, so createTypedArrayList reads it back as null, not as
        // an empty list.
        dest.writeTypedList(this.readings);
    }

    public Section() {
    }

    protected Section(Parcel in) {
        this.header = in.readString();
        this.footer = in.readString();
        this.readings = in.createTypedArrayList(Reading.CREATOR);
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
