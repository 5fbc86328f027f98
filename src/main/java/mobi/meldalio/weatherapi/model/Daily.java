/*
 * A plain holder of daily forecast data that can cross process boundaries as a Parcel. getToday
 * picks the entry for the current day in a given zone.
 */
package mobi.meldalio.weatherapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.util2.TimeFormat;

/**
 * The daily part of a WeatherInfo: a summary, an icon and one DataPoint per day, parcelled in
 * that order like Hourly.
 */
public class Daily implements Parcelable {

    /**
     * Used by Parcel to rebuild a Daily and arrays of them, for example when one is read back from
     * an Intent extra.
     */
    public static final Parcelable.Creator<Daily> CREATOR = new Parcelable.Creator<Daily>() {
        @Override
        public Daily createFromParcel(Parcel in) {
            return new Daily(in);
        }

        @Override
        public Daily[] newArray(int size) {
            return new Daily[size];
        }
    };

    private String mSummary;
    private String mIcon;
    /**
     * Stays null on an object made with the no-argument constructor until setDataPoints is called.
     */
    private ArrayList<DataPoint> mDataPoints;

    public Daily() {
    }

    public Daily(Parcel parcel) {
        mSummary = parcel.readString();
        mIcon = parcel.readString();
        // createTypedArrayList pairs with writeTypedList in writeToParcel, so a null list written
        // there reads back as null.
        mDataPoints = parcel.createTypedArrayList(DataPoint.CREATOR);
    }

    /**
     * Returns the list itself, so changes made through it change this Daily.
     */
    public final ArrayList<DataPoint> getDataPoints() {
        return mDataPoints;
    }

    public final void setDataPoints(ArrayList<DataPoint> list) {
        mDataPoints = list;
    }

    /**
     * The day that is today in the given zone; the first day when none is, null when there are
     * no days.
     */
    public final DataPoint getToday(String timeZoneId) {
        if (mDataPoints == null || mDataPoints.isEmpty()) {
            return null;
        }
        // Entries are tried in list order, and the first one TimeFormat.isSameDay accepts for the
        // zone wins.
        for (DataPoint dataPoint : mDataPoints) {
            if (TimeFormat.isSameDay(timeZoneId, dataPoint.getTimeMillis())) {
                return dataPoint;
            }
        }
        // Falls back to the first entry when no day matches, so a non-empty list never gives null.
        return mDataPoints.get(0);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSummary);
        parcel.writeString(mIcon);
        parcel.writeTypedList(mDataPoints);
    }
}
