package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.util2.TimeFormat;

/**
 * Forecast holds a name, a date string and a list of readings, all parcelled in that order.
 */
public class Forecast implements Parcelable {
    private String name;

    private String date;

    private ArrayList<Reading> readings;

    /**
     * Returns the first reading that falls on today in the zone dateStr names. If none matches,
     * the first reading is returned as a fallback. Null is returned only when the list is null or empty.
     */
    public Reading findReading(String dateStr) {
        Reading result = null;
        if (getReadings() != null && getReadings().size() > 0) {
            for (Reading reading : getReadings()) {
                if (TimeFormat.isSameDay(dateStr, reading.getTimestamp())) {
                    return reading;
                }
            }
            result = getReadings().get(0);
        }
        return result;
    }

    public ArrayList<Reading> getReadings() {
        return readings;
    }

    public void setReadings(ArrayList<Reading> readings) {
        this.readings = readings;
    }

    // getDays, getItems and getDataList are the names other callers use for the readings, and
    // getDay, getReadingAt, getReading, getToday and getTodayReading for findReading.

    public ArrayList<Reading> getDays() {
        return readings;
    }

    public ArrayList<Reading> getItems() {
        return readings;
    }

    public ArrayList<Reading> getDataList() {
        return readings;
    }

    public Reading getDay(String dateStr) {
        return findReading(dateStr);
    }

    public Reading getReadingAt(String dateStr) {
        return findReading(dateStr);
    }

    public Reading getReading(String dateStr) {
        return findReading(dateStr);
    }

    public Reading getToday(String dateStr) {
        return findReading(dateStr);
    }

    public Reading getTodayReading(String dateStr) {
        return findReading(dateStr);
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.date);
        dest.writeTypedList(this.readings);
    }

    public Forecast() {
    }

    protected Forecast(Parcel in) {
        this.name = in.readString();
        this.date = in.readString();
        // createTypedArrayList pairs with writeTypedList above, and a null list written there
        // comes back as null.
        this.readings = in.createTypedArrayList(Reading.CREATOR);
    }

    public static final Parcelable.Creator<Forecast> CREATOR = new Parcelable.Creator<Forecast>() {
        @Override
        public Forecast createFromParcel(Parcel source) {
            return new Forecast(source);
        }

        @Override
        public Forecast[] newArray(int size) {
            return new Forecast[size];
        }
    };
}
