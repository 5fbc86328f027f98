/*
 * Builds an Open-Meteo air quality request URL for a location and turns the JSON reply into an
 * AirQualityResult. The result holds a current reading, hourly readings from the parse moment
 * onward, and one summary reading per day of month. buildUrl and parseResponse share no state;
 * parseResponse needs the location again to choose the AQI scale and the time zone. The hourly
 * arrays are walked once, feeding the hourly list and per-day running maximum, minimum and value
 * lists, and a second pass turns those lists into daily means. A failure outside a single hour
 * makes parseResponse return null rather than a partial result.
 */
package app.airquality;

import android.text.TextUtils;

import weather.model.Location2;

import app.util2.CountryResolver;
import app.util2.Logger;

import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;

import app.airapi.AirApiSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Air quality source that getType reports as OPEN_METEO, with request building and response
 * parsing on top of BaseAirQualityProvider.
 */
public class OpenMeteoAirProvider extends BaseAirQualityProvider {

    /**
     * Shared instance, created on the first getInstance call; it is public and not final, so code
     * can read or replace it directly.
     */
    public static OpenMeteoAirProvider instance;

    /**
     * Returns the shared provider, creating it on first use; later calls return the same object as
     * long as the field is not reassigned.
     */
    public static OpenMeteoAirProvider getInstance() {
        if (instance == null) {
            instance = new OpenMeteoAirProvider();
        }
        return instance;
    }

    @Override
    public AirApiSource getType() {
        return AirApiSource.OPEN_METEO;
    }

    @Override
    public String buildUrl(Location2 location) {
        // Coordinates are inserted through %s, so their string form goes into the query.
        // timeformat=unixtime makes the hourly time array seconds since the epoch, which
        // parseResponse depends on when it multiplies by 1000.
        String url = String.format(
                "https://air-quality-api.open-meteo.com/v1/air-quality?" +
                        "latitude=%s&longitude=%s&" +
                        "current=european_aqi,us_aqi,pm10,pm2_5,carbon_monoxide,nitrogen_dioxide,sulphur_dioxide,ozone&" +
                        "hourly=pm10,pm2_5,nitrogen_dioxide,sulphur_dioxide,ozone,european_aqi,us_aqi&" +
                        "timeformat=unixtime",
                location.getLatitude(),
                location.getLongitude()
        );
        Logger.log("OpenMeteoAirAPI", "" + url);
        return url;
    }

    /**
     * Returns null when json is null or empty, or when anything outside the per-hour loop throws,
     * for example a missing current or hourly object, a missing hourly array, or a non-numeric
     * current value; otherwise every reading in the result uses one AQI scale.
     */
    @Override
    public AirQualityResult parseResponse(Location2 location, String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                AirQualityResult result = new AirQualityResult();

                // Parse current data
                JSONObject current = obj.getJSONObject("current");
                AirQualityReading currentAirQuality = new AirQualityReading();
                // Decides the AQI scale once from the country code; the same flag selects the
                // current primary, the hourly primary, the daily maximum, minimum and mean, and is
                // stored on the result at the end.
                boolean isEuropeanCountry = CountryResolver.isEuropeanCountry(location.getCountryCode());
                if (isEuropeanCountry) {
                    currentAirQuality.setPrimary(current.getDouble("european_aqi"));
                } else {
                    currentAirQuality.setPrimary(current.getDouble("us_aqi"));
                }
                // PM2.5 goes into the Other slot here and in the hourly and daily readings, so
                // code reading PM2.5 from these readings must use the Other getters and setters.
                currentAirQuality.setPrimaryOther(current.getDouble("pm2_5"));
                currentAirQuality.setPrimaryPm10(current.getDouble("pm10"));
                currentAirQuality.setPrimaryNo2(current.getDouble("nitrogen_dioxide"));
                currentAirQuality.setPrimaryO3(current.getDouble("ozone"));
                currentAirQuality.setPrimarySo2(current.getDouble("sulphur_dioxide"));
                result.setCurrent(currentAirQuality);

                // Initialize lists and maps for hourly data
                ArrayList<AirQualityReading> fulllist = new ArrayList<>();
                ArrayList<AirQualityReading> list = new ArrayList<>();
                JSONObject dataObject = obj.getJSONObject("hourly");
                // Each hourly array is read at the same index i as time, so entry i belongs to the
                // hour time[i]; if an array is shorter than time, getDouble throws for the extra
                // indexes and those hours are skipped.
                JSONArray hourlyTimeObject = dataObject.getJSONArray("time");
                JSONArray hourlyPM10Object = dataObject.getJSONArray("pm10");
                JSONArray hourlyPM25Object = dataObject.getJSONArray("pm2_5");
                JSONArray hourlyNO2Object = dataObject.getJSONArray("nitrogen_dioxide");
                JSONArray hourlySO2Object = dataObject.getJSONArray("sulphur_dioxide");
                JSONArray hourlyO3Object = dataObject.getJSONArray("ozone");
                JSONArray hourlyAQIEuro = dataObject.getJSONArray("european_aqi");
                JSONArray hourlyAQIUS = dataObject.getJSONArray("us_aqi");

                // The calendar uses the location's time zone, so DAY_OF_MONTH below is the local
                // day at that location and not on the device.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                // Captured before the loop because cal is reused and overwritten for every hour;
                // this is the parse moment, not midnight. With a parse at 10:20, the 10:00 hour is
                // earlier and only 11:00 onward reaches the hourly list.
                long todayTime = cal.getTimeInMillis();

                // Hourly values collected per day of month
                Map<Integer, ArrayList<Double>> pm10Map = new HashMap<>();
                Map<Integer, ArrayList<Double>> pm25Map = new HashMap<>();
                Map<Integer, ArrayList<Double>> no2Map = new HashMap<>();
                Map<Integer, ArrayList<Double>> so2Map = new HashMap<>();
                Map<Integer, ArrayList<Double>> o3Map = new HashMap<>();
                Map<Integer, ArrayList<Double>> aqiMapEuro = new HashMap<>();
                Map<Integer, ArrayList<Double>> aqiMapUS = new HashMap<>();

                // One summary per day: Secondary fields hold the day's maximum, Tertiary fields
                // the minimum, and Primary fields receive the mean in the second pass.
                Map<Integer, AirQualityReading> dailyAverage = new HashMap<>();

                // Collect hourly data into the maps for each day
                for (int i = 0; i < hourlyTimeObject.length(); i++) {
                    // Seconds from the API become milliseconds for Calendar and for the stored
                    // timestamps.
                    long time = hourlyTimeObject.getLong(i) * 1000;
                    cal.setTimeInMillis(time);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    try {
                        // All seven values are read before anything is recorded, so an hour with a
                        // null or non-numeric entry throws here and leaves nothing in the hourly
                        // list, the summary or the value maps.
                        double pm10 = hourlyPM10Object.getDouble(i);
                        double pm25 = hourlyPM25Object.getDouble(i);
                        double no2 = hourlyNO2Object.getDouble(i);
                        double so2 = hourlySO2Object.getDouble(i);
                        double o3 = hourlyO3Object.getDouble(i);
                        double aqiEuro = hourlyAQIEuro.getDouble(i);
                        double aqiUS = hourlyAQIUS.getDouble(i);

                        AirQualityReading current_scope_airQuality = new AirQualityReading();

                        // Only hours at or after the parse moment become hourly readings, but
                        // every hour, past ones included, still feeds the daily summary and value
                        // lists below.
                        if (time >= todayTime) {
                            current_scope_airQuality.setTimestamp(time);
                            if (!isEuropeanCountry) {
                                current_scope_airQuality.setPrimary(aqiUS);
                            } else {
                                current_scope_airQuality.setPrimary(aqiEuro);
                            }
                            current_scope_airQuality.setPrimaryPm10(pm10);
                            current_scope_airQuality.setPrimaryOther(pm25);
                            current_scope_airQuality.setPrimaryNo2(no2);
                            current_scope_airQuality.setPrimarySo2(so2);
                            current_scope_airQuality.setPrimaryO3(o3);
                            list.add(current_scope_airQuality);
                        }

                        // Check if data for the day already exists in the map
                        if (dailyAverage.containsKey(day)) {
                            if (isEuropeanCountry) {
                                if (dailyAverage.get(day).getSecondary() < aqiEuro) {
                                    dailyAverage.get(day).setSecondary(aqiEuro);
                                }
                                if (dailyAverage.get(day).getTertiary() > aqiEuro) {
                                    dailyAverage.get(day).setTertiary(aqiEuro);
                                }
                            } else {
                                if (dailyAverage.get(day).getSecondary() < aqiUS) {
                                    dailyAverage.get(day).setSecondary(aqiUS);
                                }
                                if (dailyAverage.get(day).getTertiary() > aqiUS) {
                                    dailyAverage.get(day).setTertiary(aqiUS);
                                }
                            }
                            if (dailyAverage.get(day).getSecondaryPm10() < pm10) {
                                dailyAverage.get(day).setSecondaryPm10(pm10);
                            }
                            if (dailyAverage.get(day).getTertiaryPm10() > pm10) {
                                dailyAverage.get(day).setTertiaryPm10(pm10);
                            }
                            if (dailyAverage.get(day).getSecondaryOther() < pm25) {
                                dailyAverage.get(day).setSecondaryOther(pm25);
                            }
                            if (dailyAverage.get(day).getTertiaryOther() > pm25) {
                                dailyAverage.get(day).setTertiaryOther(pm25);
                            }
                            if (dailyAverage.get(day).getSecondaryNo2() < no2) {
                                dailyAverage.get(day).setSecondaryNo2(no2);
                            }
                            if (dailyAverage.get(day).getTertiaryNo2() > no2) {
                                dailyAverage.get(day).setTertiaryNo2(no2);
                            }
                            if (dailyAverage.get(day).getSecondarySo2() < so2) {
                                dailyAverage.get(day).setSecondarySo2(so2);
                            }
                            if (dailyAverage.get(day).getTertiarySo2() > so2) {
                                dailyAverage.get(day).setTertiarySo2(so2);
                            }

                            if (dailyAverage.get(day).getSecondaryO3() < o3) {
                                dailyAverage.get(day).setSecondaryO3(o3);
                            }
                            if (dailyAverage.get(day).getTertiaryO3() > o3) {
                                dailyAverage.get(day).setTertiaryO3(o3);
                            }
                        } else {
                            // If no data for this day, create a new entry
                            AirQualityReading dayAverage = new AirQualityReading();
                            // The first valid hour of a day in array order fixes the daily
                            // timestamp; later hours of that day do not change it.
                            dayAverage.setTimestamp(time);
                            if (!isEuropeanCountry) {
                                dayAverage.setSecondary(aqiUS);
                                dayAverage.setTertiary(aqiUS);
                            } else {
                                dayAverage.setSecondary(aqiEuro);
                                dayAverage.setTertiary(aqiEuro);
                            }
                            dayAverage.setSecondaryOther(pm25);
                            dayAverage.setTertiaryOther(pm25);

                            dayAverage.setSecondaryPm10(pm10);
                            dayAverage.setTertiaryPm10(pm10);

                            dayAverage.setSecondaryNo2(no2);
                            dayAverage.setTertiaryNo2(no2);

                            dayAverage.setSecondarySo2(so2);
                            dayAverage.setTertiarySo2(so2);

                            dayAverage.setSecondaryO3(o3);
                            dayAverage.setTertiaryO3(o3);

                            dailyAverage.put(day, dayAverage);
                        }

                        // Add data to the corresponding maps for averages
                        if (!pm10Map.containsKey(day)) {
                            pm10Map.put(day, new ArrayList<>());
                        }
                        pm10Map.get(day).add(pm10);

                        if (!pm25Map.containsKey(day)) {
                            pm25Map.put(day, new ArrayList<>());
                        }
                        pm25Map.get(day).add(pm25);

                        if (!no2Map.containsKey(day)) {
                            no2Map.put(day, new ArrayList<>());
                        }
                        no2Map.get(day).add(no2);

                        if (!so2Map.containsKey(day)) {
                            so2Map.put(day, new ArrayList<>());
                        }
                        so2Map.get(day).add(so2);

                        if (!o3Map.containsKey(day)) {
                            o3Map.put(day, new ArrayList<>());
                        }
                        o3Map.get(day).add(o3);

                        // Both AQI series are collected whatever the scale; the second pass
                        // averages only the one matching isEuropeanCountry.
                        if (!aqiMapEuro.containsKey(day)) {
                            aqiMapEuro.put(day, new ArrayList<>());
                        }
                        aqiMapEuro.get(day).add(aqiEuro);

                        if (!aqiMapUS.containsKey(day)) {
                            aqiMapUS.put(day, new ArrayList<>());
                        }
                        aqiMapUS.get(day).add(aqiUS);

                    } catch (Exception e) {
                        // an hour with unreadable values is skipped
                    }
                }

                // Second pass fills each day's Primary fields with the mean of that day's values.
                // With AQI values 40, 55 and 32, Primary becomes 127 / 3, about 42.33, while
                // Secondary stays 55 and Tertiary 32.
                for (Map.Entry<Integer, AirQualityReading> entry : dailyAverage.entrySet()) {
                    int day = entry.getKey();
                    AirQualityReading airQuality = entry.getValue();

                    if (pm10Map.containsKey(day)) {
                        ArrayList<Double> pm10s = pm10Map.get(day);
                        double pm10 = 0;
                        for (double val : pm10s) {
                            pm10 = pm10 + val;
                        }
                        // The list for any key here has at least one value, so the size used as
                        // divisor is never zero.
                        airQuality.setPrimaryPm10((double) pm10 / pm10s.size());
                    }

                    if (pm25Map.containsKey(day)) {
                        ArrayList<Double> pm25s = pm25Map.get(day);
                        double pm25 = 0;
                        for (double val : pm25s) {
                            pm25 = pm25 + val;
                        }
                        airQuality.setPrimaryOther((double) pm25 / pm25s.size());
                    }

                    if (no2Map.containsKey(day)) {
                        ArrayList<Double> no2s = no2Map.get(day);
                        double no2 = 0;
                        for (double val : no2s) {
                            no2 = no2 + val;
                        }
                        airQuality.setPrimaryNo2((double) no2 / no2s.size());
                    }

                    if (so2Map.containsKey(day)) {
                        ArrayList<Double> so2s = so2Map.get(day);
                        double so2 = 0;
                        for (double val : so2s) {
                            so2 = so2 + val;
                        }
                        airQuality.setPrimarySo2((double) so2 / so2s.size());
                    }

                    if (o3Map.containsKey(day)) {
                        ArrayList<Double> o3s = o3Map.get(day);
                        double o3 = 0;
                        for (double val : o3s) {
                            o3 = o3 + val;
                        }
                        airQuality.setPrimaryO3((double) o3 / o3s.size());
                    }

                    // Uses the AQI series of the scale chosen earlier, matching the values that
                    // went into Secondary and Tertiary.
                    ArrayList<Double> aqis;
                    if (isEuropeanCountry) {
                        aqis = aqiMapEuro.get(day);
                    } else {
                        aqis = aqiMapUS.get(day);
                    }
                    if (aqis != null) {
                        double aqi = 0;
                        for (double val : aqis) {
                            aqi = aqi + val;
                        }
                        airQuality.setPrimary((double) aqi / aqis.size());
                    }

                    // fulllist follows the HashMap's iteration over day numbers, not the order of
                    // the hourly data.
                    fulllist.add(airQuality);
                }

                // The daily list covers every day that had at least one valid hour in the reply,
                // past hours included, while the hourly list holds only hours from the parse
                // moment on.
                result.setDailyReadings(fulllist);
                result.setHourlyReadings(list);
                result.setEuropean(isEuropeanCountry);

                return result;
            } catch (Exception e) {
                // Any failure here is only printed; execution falls through to the null return.
                e.printStackTrace();
            }
        }
        return null;
    }

}
