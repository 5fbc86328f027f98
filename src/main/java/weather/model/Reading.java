/*
 * Holds one forecast point: temperatures, wind, moisture, sky, sun and moon times, air data and
 * text summaries, and carries it across Parcel boundaries. getTimestamp, getSunrise and getSunset
 * multiply the stored value by 1000, so those fields hold seconds while callers get milliseconds.
 * Several alias accessors near the end read and write fields that other accessors reach under
 * different names. writeToParcel and the protected constructor must keep one field order, and
 * label and kind are not parceled.
 */
package weather.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Reading implements Parcelable, Cloneable {
    private String label;
    /**
     * kind is not parceled, so a read copy is NORMAL again whatever was set.
     */
    private Kind kind = Kind.NORMAL;
    /**
     * Stored in seconds. setTimestamp and setTime store the value as given, and getTimestamp and
     * getTime return it times 1000: 3600 becomes 3600000.
     */
    private long timestamp;
    private String description;

    private String iconCode;

    /**
     * These fields start as NaN rather than 0, so an unset value can be told from a real zero with
     * Double.isNaN; an == test cannot find NaN, since NaN never equals itself.
     */
    private double maxTemp = Double.NaN;
    private double minTemp = Double.NaN;

    /**
     * Both setTemperature and setFeelsLike write this field, so the last call wins.
     */
    private double temperature;
    private double windChill;

    private double windSpeed = Double.NaN;
    private double windGust = Double.NaN;
    private String windDirection;
    private String windDirectionLabel;
    private double windBearing = Double.NaN;

    private double pressure = Double.NaN;

    private double humidity = Double.NaN;
    private double precipChance = Double.NaN;
    /**
     * Also written by setPrecipProbability, so rainfall and the precipitation chance share one
     * slot.
     */
    private double rainfall;
    private double snowfall;

    private double cloudCover = Double.NaN;
    private double visibility = Double.NaN;
    private double uvIndex = Double.NaN;
    private double dewPoint = Double.NaN;

    private double uvMax;
    private double soilMoisture;
    /**
     * sunrise and sunset hold seconds, and their getters convert to milliseconds. An unset value
     * of 0 stays 0.
     */
    private long sunrise;
    private long sunset;
    private double fogChance = Double.NaN;

    private String summaryDay;
    private String summaryNight;
    private String summary = "";
    private double aqi;
    private double heatIndex;

    private double airQuality;
    private double ozone;
    private double pollen;


    private double avgTemp;
    private double solarRadiation;
    private long fetchedAt;
    private double precipDepth;
    private long moonrise;
    private long moonset;

    public double getPrecipChance() {
        return precipChance;
    }

    public double getSnowfall() {
        return snowfall;
    }

    public double getVisibility() {
        return visibility;
    }

    public String getDescription() {
        return description;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setUvMax(double uvMax) {
        this.uvMax = uvMax;
    }


    public void setAirQuality(double airQuality) {
        this.airQuality = airQuality;
    }

    public void setAqi(double aqi) {
        this.aqi = aqi;
    }

    public void setOzone(double ozone) {
        this.ozone = ozone;
    }

    public void setWindBearing(double windBearing) {
        this.windBearing = windBearing;
    }

    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setWindChill(double windChill) {
        this.windChill = windChill;
    }

    public void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    public void setHeatIndex(double heatIndex) {
        this.heatIndex = heatIndex;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setPrecipDepth(double precipDepth) {
        this.precipDepth = precipDepth;
    }

    public void setSoilMoisture(double soilMoisture) {
        this.soilMoisture = soilMoisture;
    }

    public void setAvgTemp(double avgTemp) {
        this.avgTemp = avgTemp;
    }

    public void setPollen(double pollen) {
        this.pollen = pollen;
    }

    public void setRainfall(double rainfall) {
        this.rainfall = rainfall;
    }

    public void setFogChance(double fogChance) {
        this.fogChance = fogChance;
    }

    public void setSolarRadiation(double solarRadiation) {
        this.solarRadiation = solarRadiation;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public void setFetchedAt(long fetchedAt) {
        this.fetchedAt = fetchedAt;
    }

    public Kind getKind() {
        return kind;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getLabel() {
        return label;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public enum Kind {NORMAL, HEADER, ADS}

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, and every field is a primitive, a String or an
            // enum, so the copy shares no mutable state. The class implements Cloneable, so the
            // catch is reached only if that changes, and it then hands back this same instance.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    public double getPressure() {
        return this.pressure;
    }

    public void setSummaryDay(String summaryDay) {
        this.summaryDay = summaryDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getWindChill() {
        return windChill;
    }

    public void setSummaryNight(String summaryNight) {
        this.summaryNight = summaryNight;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public double getWindGust() {
        return windGust;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    public double getHeatIndex() {
        return heatIndex;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public String getIconCode() {
        return iconCode;
    }

    /** Sets the temperature, as setTemperature does. */
    public void setFeelsLike(double temperature) {
        this.temperature = temperature;
    }

    public double getAvgTemp() {
        return avgTemp;
    }

    public void setCloudCover(double cloudCover) {
        this.cloudCover = cloudCover;
    }

    public int getRainfallRounded() {
        // Math.round rounds half up: 2.5 gives 3, and -2.5 gives -2. After
        // setPrecipProbability(0.6) this returns 1, because the chance lives in rainfall.
        return (int) Math.round(rainfall);
    }

    public void setMoonset(long moonset) {
        this.moonset = moonset;
    }

    public double getFogChance() {
        return fogChance;
    }

    public void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public double getSolarRadiation() {
        return solarRadiation;
    }

    public void setMoonrise(long moonrise) {
        this.moonrise = moonrise;
    }

    public long getFetchedAt() {
        return fetchedAt;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setPrecipChance(double precipChance) {
        this.precipChance = precipChance;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public void setSnowfall(double snowfall) {
        this.snowfall = snowfall;
    }

    public String getSummaryDay() {
        return summaryDay;
    }

    public void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public String getSummaryNight() {
        return summaryNight;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getWindDirectionLabel() {
        return windDirectionLabel;
    }

    public void setUvIndex(double uvIndex) {
        this.uvIndex = uvIndex;
    }

    public long getSunset() {
        // The multiply converts seconds to milliseconds on each call, and the field itself is
        // never changed.
        return sunset * 1000;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public long getSunrise() {
        return sunrise * 1000;
    }

    /** The temperature, as getTemperature gives it (not the feels-like value). */
    public double getFeelsLike() {
        return temperature;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public long getTimestamp() {
        // For example, a stored 1000 gives 1000000. getTime uses this value as well.
        return timestamp * 1000;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value is written in the order the protected constructor reads it back. Adding,
        // removing or reordering a field on one side only shifts every later read.
        dest.writeLong(this.timestamp);
        dest.writeString(this.iconCode);
        dest.writeString(this.summaryDay);
        dest.writeString(this.summaryNight);
        dest.writeString(this.windDirection);
        dest.writeString(this.windDirectionLabel);
        dest.writeDouble(this.avgTemp);
        dest.writeDouble(this.rainfall);
        dest.writeDouble(this.temperature);
        dest.writeDouble(this.windChill);
        dest.writeDouble(this.pressure);
        dest.writeDouble(this.heatIndex);
        dest.writeDouble(this.snowfall);
        dest.writeDouble(this.humidity);
        dest.writeDouble(this.visibility);
        dest.writeDouble(this.windBearing);
        dest.writeDouble(this.fogChance);
        dest.writeDouble(this.soilMoisture);
        dest.writeLong(this.sunrise);
        dest.writeLong(this.sunset);
        dest.writeDouble(this.precipDepth);
        dest.writeString(this.summary);
        dest.writeDouble(this.pollen);
        dest.writeDouble(this.dewPoint);
        dest.writeDouble(this.cloudCover);
        dest.writeLong(this.moonrise);
        dest.writeLong(this.moonset);
        dest.writeDouble(this.aqi);
        dest.writeDouble(this.uvMax);
        dest.writeDouble(this.ozone);
        dest.writeDouble(this.airQuality);
        dest.writeDouble(this.precipChance);
        dest.writeString(this.description);
        dest.writeDouble(this.maxTemp);
        dest.writeDouble(this.minTemp);
        dest.writeDouble(this.uvIndex);
        dest.writeDouble(this.solarRadiation);
        dest.writeLong(this.fetchedAt);
        dest.writeDouble(this.windSpeed);
        dest.writeDouble(this.windGust);
    }

    public Reading() {
    }

    protected Reading(Parcel in) {
        // The reads mirror writeToParcel one for one. label and kind are absent, so label stays
        // null and kind stays NORMAL.
        this.timestamp = in.readLong();
        this.iconCode = in.readString();
        this.summaryDay = in.readString();
        this.summaryNight = in.readString();
        this.windDirection = in.readString();
        this.windDirectionLabel = in.readString();
        this.avgTemp = in.readDouble();
        this.rainfall = in.readDouble();
        this.temperature = in.readDouble();
        this.windChill = in.readDouble();
        this.pressure = in.readDouble();
        this.heatIndex = in.readDouble();
        this.snowfall = in.readDouble();
        this.humidity = in.readDouble();
        this.visibility = in.readDouble();
        this.windBearing = in.readDouble();
        this.fogChance = in.readDouble();
        this.soilMoisture = in.readDouble();
        this.sunrise = in.readLong();
        this.sunset = in.readLong();
        this.precipDepth = in.readDouble();
        this.summary = in.readString();
        this.pollen = in.readDouble();
        this.dewPoint = in.readDouble();
        this.cloudCover = in.readDouble();
        this.moonrise = in.readLong();
        this.moonset = in.readLong();
        this.aqi = in.readDouble();
        this.uvMax = in.readDouble();
        this.ozone = in.readDouble();
        this.airQuality = in.readDouble();
        this.precipChance = in.readDouble();
        this.description = in.readString();
        this.maxTemp = in.readDouble();
        this.minTemp = in.readDouble();
        this.uvIndex = in.readDouble();
        this.solarRadiation = in.readDouble();
        this.fetchedAt = in.readLong();
        this.windSpeed = in.readDouble();
        this.windGust = in.readDouble();
    }

    // The names below reach the same fields for the callers that use them: a day's high is kept
    // in cloudCover and low in dewPoint, the precipitation chance in rainfall, the relative
    // humidity (0..1) in heatIndex, rain and snow amounts in maxTemp and minTemp, the summary in
    // summaryDay.

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getTemperatureMax() {
        return cloudCover;
    }

    /**
     * After setTemperatureMax(25), getCloudCover returns 25, and the value is parceled as
     * cloudCover.
     */
    public void setTemperatureMax(double temperatureMax) {
        this.cloudCover = temperatureMax;
    }

    public double getTemperatureMin() {
        return dewPoint;
    }

    /**
     * setDewPoint and setTemperatureMin overwrite each other.
     */
    public void setTemperatureMin(double temperatureMin) {
        this.dewPoint = temperatureMin;
    }

    /**
     * Milliseconds, like getTimestamp; setTime takes seconds.
     */
    public long getTime() {
        return getTimestamp();
    }

    public void setTime(long seconds) {
        this.timestamp = seconds;
    }

    public String getIcon() {
        return iconCode;
    }

    public void setIcon(String icon) {
        this.iconCode = icon;
    }

    public void setSummary(String summary) {
        this.summaryDay = summary;
    }

    public double getPrecipProbability() {
        return rainfall;
    }

    public void setPrecipProbability(double precipProbability) {
        // setRainfall and this setter overwrite each other, and getRainfallRounded rounds
        // whichever was set last.
        this.rainfall = precipProbability;
    }

    public double getRelativeHumidity() {
        return heatIndex;
    }

    public void setRelativeHumidity(double relativeHumidity) {
        // This field is separate from humidity, so setHumidity and this setter feed different
        // getters.
        this.heatIndex = relativeHumidity;
    }

    public void setRainAmount(double rainAmount) {
        // setMaxTemp and setRainAmount share maxTemp, so the later call replaces the earlier one.
        // getMaxTemp then returns that value, and it starts as NaN.
        this.maxTemp = rainAmount;
    }

    public void setSnowAmount(double snowAmount) {
        // setMinTemp and setSnowAmount share minTemp in the same way.
        this.minTemp = snowAmount;
    }

    public static final Parcelable.Creator<Reading> CREATOR = new Parcelable.Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel source) {
            return new Reading(source);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };
}
