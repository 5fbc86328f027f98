/*
 * Bundles a current AirQualityReading with hourly and daily reading lists, one boolean flag and an
 * AirApiSource status, and moves them between components as a Parcelable. The flag backs two
 * readings at once: isValid and isUsStandard return the same field, setValid stores its argument
 * directly and setEuropean stores the negation. The nested readings are parceled through
 * AirQualityReading's own parceling, so both classes' field orders must stay stable.
 */
package app.airquality2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.airapi.AirApiSource;

public class AirQualityResult implements Parcelable {

    public static final Parcelable.Creator<AirQualityResult> CREATOR = new Parcelable.Creator<AirQualityResult>() {

        @Override
        public AirQualityResult createFromParcel(Parcel in) {
            return new AirQualityResult(in);
        }

        @Override
        public AirQualityResult[] newArray(int size) {
            return new AirQualityResult[size];
        }

    };

    private AirQualityReading current;
    private ArrayList<AirQualityReading> hourlyReadings;
    private ArrayList<AirQualityReading> dailyReadings;
    /**
     * Shared by isValid, isUsStandard, setValid and setEuropean; changing one view changes the
     * other.
     */
    private boolean usStandard;
    private AirApiSource status;

    public AirQualityResult() {

    }

    /**
     * The status is parceled by enum name and restored with valueOf, so renaming an AirApiSource
     * constant breaks parcels carrying the old name, and an unknown name throws
     * IllegalArgumentException.
     */
    protected AirQualityResult(Parcel in) {
        current = in.readParcelable(AirQualityReading.class.getClassLoader());
        hourlyReadings = in.createTypedArrayList(AirQualityReading.CREATOR);
        dailyReadings = in.createTypedArrayList(AirQualityReading.CREATOR);
        usStandard = in.readByte() != 0;
        status = AirApiSource.valueOf(in.readString());
    }

    public AirApiSource getStatus() {
        return status;
    }

    public AirQualityReading getCurrent() {
        return current;
    }

    public ArrayList<AirQualityReading> getHourlyReadings() {
        return hourlyReadings;
    }

    public ArrayList<AirQualityReading> getDailyReadings() {
        return dailyReadings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isValid() {
        return usStandard;
    }

    /**
     * The index scale: true for the US AQI (0-500), false for the European one (0-100+). isValid()
     * reads the same flag.
     */
    public boolean isUsStandard() {
        return usStandard;
    }

    /**
     * Stores the inverse: setEuropean(true) makes both isUsStandard() and isValid() return false.
     */
    public void setEuropean(boolean european) {
        this.usStandard = !european;
    }

    public void setStatus(AirApiSource status) {
        this.status = status;
    }

    public void setCurrent(AirQualityReading current) {
        this.current = current;
    }

    public void setHourlyReadings(ArrayList<AirQualityReading> hourlyReadings) {
        this.hourlyReadings = hourlyReadings;
    }

    public void setValid(boolean valid) {
        this.usStandard = valid;
    }

    public void setDailyReadings(ArrayList<AirQualityReading> dailyReadings) {
        this.dailyReadings = dailyReadings;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: current, hourly, daily, usStandard, then status.
        dest.writeParcelable(current, flags);
        dest.writeTypedList(hourlyReadings);
        dest.writeTypedList(dailyReadings);
        dest.writeByte((byte) (usStandard ? 1 : 0));
        // status.name() throws NullPointerException if status was never set, so setStatus must run
        // before the object is parceled.
        dest.writeString(status.name());
    }

}
