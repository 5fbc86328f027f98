/*
 * Turns the feed's JSON into an AirQualityResult: a current reading from the overall aqi and the
 * per-pollutant values, and one reading per forecast day. readDays gathers the PM2.5, PM10 and O3
 * rows into a map keyed by day string. parseResponse then stamps each day with its local midnight,
 * derives its indexes with max and sorts the days. Any failure while reading gives null, which the
 * base class reports as an error and does not cache.
 */
package app.airquality;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import app.airapi.AirApiSource;
import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import weather.model.Location2;

/**
 * aqicn.org (World Air Quality Index) feed for the station nearest to a place. Its values are US
 * AQI sub-indexes: the current one per pollutant, and a daily forecast (average, max, min) for
 * PM2.5, PM10 and O3. The feed has no hourly values.
 */
public class AqicnAirProvider extends BaseAirQualityProvider {

    private static AqicnAirProvider instance;

    public static synchronized AqicnAirProvider getInstance() {
        if (instance == null) {
            instance = new AqicnAirProvider();
        }
        return instance;
    }

    @Override
    public AirApiSource getType() {
        // The base class stamps each result with this value and uses it in the cache key, so these
        // answers never share an entry with Open-Meteo ones.
        return AirApiSource.AQICN;
    }

    @Override
    public String buildUrl(Location2 location) {
        // The same token placeholder as the aqicn tiles of AirQualityLayer.
        return String.format(Locale.ENGLISH, "https://api.waqi.info/feed/geo:%s;%s/?token=YOUR_WAQI_TOKEN",
                location.getLatitude(), location.getLongitude());
    }

    @Override
    public AirQualityResult parseResponse(Location2 location, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Error answers carry another status; returning null keeps them out of the cache and
            // leads to onError.
            if (!"ok".equals(obj.optString("status"))) {
                return null;
            }
            // getJSONObject throws when data is absent, and the catch below turns that into null.
            JSONObject data = obj.getJSONObject("data");
            JSONObject iaqi = data.optJSONObject("iaqi");

            AirQualityReading current = new AirQualityReading();
            // getDouble throws when aqi is not a number, so such an answer is dropped whole.
            current.setPrimary(data.getDouble("aqi"));
            // PM2.5 is kept in the Other fields, here and in the daily readings that readDays
            // fills.
            current.setPrimaryOther(value(iaqi, "pm25"));
            current.setPrimaryPm10(value(iaqi, "pm10"));
            current.setPrimaryO3(value(iaqi, "o3"));
            current.setPrimaryNo2(value(iaqi, "no2"));
            current.setPrimarySo2(value(iaqi, "so2"));
            JSONObject time = data.optJSONObject("time");
            // time.v is in seconds, hence the factor 1000. A missing time object gives the current
            // time, and a time object without v gives 0.
            current.setTimestamp(time != null ? time.optLong("v", 0) * 1000 : System.currentTimeMillis());

            ArrayList<AirQualityReading> days = new ArrayList<>();
            JSONObject forecast = data.optJSONObject("forecast");
            JSONObject daily = forecast != null ? forecast.optJSONObject("daily") : null;
            if (daily != null) {
                // Each day key is read as midnight in the place's own zone, whatever the device's
                // zone is.
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dayFormat.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
                // A day found in only some of the three lists has only those pollutants set by
                // readDays.
                TreeMap<String, AirQualityReading> byDay = new TreeMap<>();
                readDays(daily.optJSONArray("pm25"), "pm25", byDay);
                readDays(daily.optJSONArray("pm10"), "pm10", byDay);
                readDays(daily.optJSONArray("o3"), "o3", byDay);
                for (String day : byDay.keySet()) {
                    AirQualityReading reading = byDay.get(day);
                    Date date = dayFormat.parse(day);
                    reading.setTimestamp(date.getTime());
                    // The index of a day is its highest pollutant sub-index.
                    reading.setPrimary(max(reading.getPrimaryOther(), reading.getPrimaryPm10(), reading.getPrimaryO3()));
                    // For PM2.5 avg 60, PM10 avg 30 and O3 avg 45, the primary is 60. Secondary
                    // takes the largest daily maximum: PM2.5 max 80, PM10 max 40 and no O3 give
                    // 80. Tertiary does the same with the minima.
                    reading.setSecondary(max(reading.getSecondaryOther(), reading.getSecondaryPm10(), reading.getSecondaryO3()));
                    reading.setTertiary(max(reading.getTertiaryOther(), reading.getTertiaryPm10(), reading.getTertiaryO3()));
                    days.add(reading);
                }
                Collections.sort(days, new Comparator<AirQualityReading>() {
                    @Override
                    public int compare(AirQualityReading a, AirQualityReading b) {
                        return Long.compare(a.getTimestamp(), b.getTimestamp());
                    }
                });
            }

            AirQualityResult result = new AirQualityResult();
            result.setCurrent(current);
            result.setDailyReadings(days);
            // An empty list rather than null, since the feed has no hourly values.
            result.setHourlyReadings(new ArrayList<AirQualityReading>());
            result.setEuropean(false);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * NaN marks a pollutant that the station does not report, and max later skips it.
     */
    private static double value(JSONObject iaqi, String name) {
        if (iaqi == null || !iaqi.has(name)) {
            return Double.NaN;
        }
        return iaqi.optJSONObject(name).optDouble("v", Double.NaN);
    }

    /**
     * A reading is created the first time a day appears. Items without a day are skipped, and a
     * day repeated in one list keeps the later item's values. A missing avg, max or min becomes
     * NaN.
     */
    private static void readDays(JSONArray list, String pollutant, TreeMap<String, AirQualityReading> byDay) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null || TextUtils.isEmpty(item.optString("day"))) {
                continue;
            }
            AirQualityReading reading = byDay.get(item.optString("day"));
            if (reading == null) {
                reading = new AirQualityReading();
                byDay.put(item.optString("day"), reading);
            }
            double avg = item.optDouble("avg", Double.NaN);
            double max = item.optDouble("max", Double.NaN);
            double min = item.optDouble("min", Double.NaN);
            if ("pm25".equals(pollutant)) {
                reading.setPrimaryOther(avg);
                reading.setSecondaryOther(max);
                reading.setTertiaryOther(min);
            } else if ("pm10".equals(pollutant)) {
                reading.setPrimaryPm10(avg);
                reading.setSecondaryPm10(max);
                reading.setTertiaryPm10(min);
            } else {
                reading.setPrimaryO3(avg);
                reading.setSecondaryO3(max);
                reading.setTertiaryO3(min);
            }
        }
    }

    /** The largest of the values that are set, NaN when none is. */
    private static double max(double... values) {
        double result = Double.NaN;
        for (double v : values) {
            // NaN never wins, and the first set value replaces the NaN start, so (NaN, 42, 57)
            // gives 57.
            if (!Double.isNaN(v) && (Double.isNaN(result) || v > result)) {
                result = v;
            }
        }
        return result;
    }
}
