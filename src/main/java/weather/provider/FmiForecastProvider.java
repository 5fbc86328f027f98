/*
 * Fetches a point forecast from the FMI open-data WFS service and turns its XML coverage into
 * hourly and daily weather records. getLocationId builds the request URL for a seven-day window
 * starting at the current local hour. getCached combines the forecast text with fetched alert text
 * into one JSON string, parses it, and caches it only when parsing succeeds. parseResponse pairs
 * position lines with value tuples by index, keeps points from the current hour on, folds them
 * into per-day records keyed by day of month, and then attaches alerts. A lazily created shared
 * instance serves all callers.
 */
package weather.provider;

import android.text.TextUtils;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import geo.GeoPoint;
import suntimes.SunCalculator;
import xmljson.XmlJsonConverter.ForecastXmlReader;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Supplies FMI-specific URL building and parsing on top of the cache persistence inherited from
 * WeatherCache (cache time, cached JSON, stored daily maximum temperature).
 */
public class FmiForecastProvider extends WeatherCache {

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static FmiForecastProvider getInstance() {
        if (instance == null) {
            instance = new FmiForecastProvider();
        }
        return instance;
    }

    private static FmiForecastProvider instance;

    /**
     * Builds a new formatter on each call, so no formatter state is shared; for example, 0 formats
     * as 1970-01-01T00:00:00Z.
     */
    private String formatUtcTime(long timestampMs) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(Long.valueOf(timestampMs));
    }

    @Override
    public WeatherData parseResponse(Location2 location, String json) {
        // A null or empty payload returns null without any parsing.
        if (TextUtils.isEmpty(json)) return null;
        try {
            JSONObject root = new JSONObject(json);
            // The root object carries the raw XML under "forecast" and may carry alert text under
            // "Alert", as assembled by getCached.
            String xml = root.getString("forecast");
            JSONObject outer = new ForecastXmlReader(xml).build().toJson();
            // Each getJSONObject call throws if its element is missing; the outer catch turns that
            // into a null result.
            JSONObject coverage = outer.getJSONObject("wfs:FeatureCollection")
                    .getJSONObject("wfs:member")
                    .getJSONObject("omso:GridSeriesObservation")
                    .getJSONObject("om:result")
                    .getJSONObject("gmlcov:MultiPointCoverage");
            JSONObject domain = coverage.getJSONObject("gml:domainSet").getJSONObject("gmlcov:SimpleMultiPoint");
            JSONObject range = coverage.getJSONObject("gml:rangeSet").getJSONObject("gml:DataBlock");
            // Position lines and tuple lines are paired by the same index i, so line i of one list
            // must describe the same point as line i of the other.
            String[] positions = domain.getString("gmlcov:positions").split("\n");
            String[] tuples = range.getString("gml:doubleOrNilReasonTupleList").split("\n");
            WeatherData data = new WeatherData();
            ArrayList<Reading> readings = new ArrayList<>();
            ArrayList<Reading> dailyReadings = new ArrayList<>();
            // Every per-day map is keyed by day of month; within a seven-day window no two days
            // share a key.
            HashMap<Integer, Reading> dayReadings = new HashMap<>();
            HashMap<String, Integer> iconCounts = new HashMap<>();
            HashMap<Integer, Double> maxTempByDay = new HashMap<>();
            HashMap<Integer, Double> minTempByDay = new HashMap<>();
            HashMap<Integer, ArrayList<Double>> visibilityByDay = new HashMap<>();
            HashMap<Integer, ArrayList<Double>> humidityByDay = new HashMap<>();
            // Zero marks that no first day has been seen yet; a real day of month is never zero.
            int firstDay = 0;
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // This is the epoch time of the top of the current local hour, so a fetch at 14:37:12
            // keeps points from 14:00:00 on.
            long startUtcMs = cal.getTimeInMillis();
            // The first and last position lines carry no data point
            for (int i = 1; i < positions.length - 1; i++) {
                String pos = positions[i].trim();
                // The position line ends with the 10-digit epoch seconds of the data point
                long ts = Long.valueOf(pos.substring(pos.length() - 10)) * 1000L;
                if (ts < startUtcMs) {
                    continue;
                }
                // Columns are picked by fixed position from a single-space split, so a tuple needs
                // at least 17 values; a shorter one throws, and the whole parse returns null.
                String[] values = tuples[i].trim().split(" ");
                double tempC = Double.valueOf(values[1]);
                double visibilityM = Double.valueOf(values[2]);
                double pressureSurfaceHpa = Double.valueOf(values[3]);
                double humidityPct = Double.valueOf(values[4]);
                double windMs = Double.valueOf(values[5]);
                double rainfallMmPerH = Double.valueOf(values[9]);
                double pressureHpa = Double.valueOf(values[10]);
                double windBearing = Double.valueOf(values[11]);
                // The precipitation-form value is rounded and stringified, so 2.0 becomes the key
                // "2". That key is used for counting and for the grouped icon table lookup.
                long precipForm = Math.round(Double.valueOf(values[12]).doubleValue());
                double avgC = Double.valueOf(values[16]);
                // Points without a temperature are dropped after their columns have been parsed.
                if (Double.isNaN(tempC)) {
                    continue;
                }
                Reading reading = new Reading();
                reading.setTemperature(WeatherMath.celsiusToFahrenheit(tempC));
                reading.setVisibility(humidityPct);
                reading.setHumidity(windMs);
                reading.setUvIndex(rainfallMmPerH);
                reading.setRelativeHumidity(pressureSurfaceHpa / 100D);
                reading.setFogChance(visibilityM);
                reading.setPressure(WeatherMath.celsiusToFahrenheit(pressureHpa));
                reading.setRainfall(Double.NaN);
                reading.setIconCode(String.valueOf(precipForm));
                reading.setTimestamp(ts / 1000L);
                reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));
                reading.setWindBearing(windBearing);
                reading.setAvgTemp(avgC);
                // The reading is added before its icon is converted, but it is the same object, so
                // the timeline sees the final icon name.
                readings.add(reading);
                cal.setTimeInMillis(reading.getTimestamp());
                // Counts are keyed by the raw numeric code, since the icon is replaced with a name
                // only further down.
                if (!iconCounts.containsKey(reading.getIconCode())) {
                    iconCounts.put(reading.getIconCode(), Integer.valueOf(1));
                } else {
                    iconCounts.put(reading.getIconCode(), Integer.valueOf(iconCounts.get(reading.getIconCode()).intValue() + 1));
                }
                int dayId = cal.get(Calendar.DAY_OF_MONTH);
                // Sunrise and sunset are computed for the reading's date from the location's
                // coordinates and time zone.
                SunCalculator sun = new SunCalculator(new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())), TimeZone.getTimeZone(location.resolveTimeZone()));
                long sunriseMs = sun.getSunrise(cal).getTimeInMillis();
                long sunsetMs = sun.getSunset(cal).getTimeInMillis();
                // The calendar moves one day ahead only to find the next sunrise. dayId was taken
                // before this shift, and the calendar is reset at the start of the next iteration.
                cal.add(Calendar.DAY_OF_MONTH, 1);
                long nextSunriseMs = new SunCalculator(new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())), TimeZone.getTimeZone(location.resolveTimeZone())).getSunrise(cal).getTimeInMillis();
                long ts2 = reading.getTimestamp();
                // Night: before today's sunrise or from sunset on, up to the next sunrise
                boolean isNight = (ts2 < sunriseMs || ts2 >= sunsetMs) && ts2 < nextSunriseMs;
                // The raw code is mapped through the grouped table into an icon name, with the day
                // or night variant chosen by isNight.
                reading.setIconCode(AbstractWeatherCache.toIconName(WeatherIconTables.groupedNumericCodes.get(reading.getIconCode()), isNight));
                reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));
                // Snow readings add avgTemp to the day's min total and other readings add it to
                // the max total. These are running sums: values of 1.5 and 2.0 give 3.5.
                if (WeatherFormatter.getInstance().isSnow(reading)) {
                    reading.setMinTemp(reading.getAvgTemp());
                    if (!minTempByDay.containsKey(dayId)) {
                        minTempByDay.put(dayId, reading.getAvgTemp());
                    } else {
                        minTempByDay.put(dayId, minTempByDay.get(dayId) + reading.getAvgTemp());
                    }
                } else {
                    reading.setMaxTemp(reading.getAvgTemp());
                    if (!maxTempByDay.containsKey(dayId)) {
                        maxTempByDay.put(dayId, reading.getAvgTemp());
                    } else {
                        maxTempByDay.put(dayId, maxTempByDay.get(dayId) + reading.getAvgTemp());
                    }
                }
                // Per-day value lists are collected here and reduced to one value per day after
                // the loop.
                if (!Double.isNaN(reading.getHumidity())) {
                    if (!humidityByDay.containsKey(dayId)) {
                        ArrayList<Double> humidityList = new ArrayList<>();
                        humidityList.add(reading.getHumidity());
                        humidityByDay.put(dayId, humidityList);
                    } else {
                        humidityByDay.get(dayId).add(reading.getHumidity());
                    }
                }
                if (!Double.isNaN(reading.getVisibility())) {
                    if (!visibilityByDay.containsKey(dayId)) {
                        ArrayList<Double> visibilityList = new ArrayList<>();
                        visibilityList.add(reading.getVisibility());
                        visibilityByDay.put(dayId, visibilityList);
                    } else {
                        visibilityByDay.get(dayId).add(reading.getVisibility());
                    }
                }
                // The first reading of each day creates that day's record, with NaN placeholders
                // so the first comparisons below always take the reading's values. Sunrise and
                // sunset come from this reading's date.
                if (!dayReadings.containsKey(dayId)) {
                    Reading dayReading = new Reading();
                    dayReading.setCloudCover(Double.NaN);
                    dayReading.setDewPoint(Double.NaN);
                    dayReading.setTimestamp(reading.getTimestamp() / 1000L);
                    dayReading.setHumidity(Double.NaN);
                    dayReading.setSunrise(sunriseMs / 1000L);
                    dayReading.setSunset(sunsetMs / 1000L);
                    dayReadings.put(dayId, dayReading);
                    if (firstDay == 0) {
                        firstDay = dayId;
                    }
                    dailyReadings.add(dayReading);
                }
                Reading dayReading2 = dayReadings.get(dayId);
                // Any precipitation reading above zero average temperature overrides the day's
                // icon and summary; if several qualify, the last one wins.
                if (WeatherFormatter.getInstance().isPrecipitation(reading) && reading.getAvgTemp() > 0D) {
                    dayReading2.setIconCode(reading.getIconCode());
                    dayReading2.setSummaryDay(reading.getSummaryDay());
                }
                // Keeps the day's highest reading temperature through setCloudCover. For the first
                // day it only replaces a stored maximum that is lower or NaN, and it stores the
                // new value and time. If the stored value is higher, the field stays NaN until the
                // fallback after the loop fills it from storage.
                if (Double.isNaN(dayReading2.getCloudCover()) || reading.getTemperature() > dayReading2.getCloudCover()) {
                    // The first day is recognised by comparing its record's timestamp with the
                    // record stored under firstDay.
                    if (dayReadings.get(Integer.valueOf(dayId)).getTimestamp() == dayReadings.get(Integer.valueOf(firstDay)).getTimestamp()) {
                        double persistedMaxTemp = getMaxTemp(location, dayReading2.getTimestamp());
                        if (reading.getTemperature() > persistedMaxTemp || Double.isNaN(persistedMaxTemp)) {
                            dayReading2.setCloudCover(reading.getTemperature());
                            saveMaxTemp(location, (float) reading.getTemperature());
                            saveMaxTempTime(location, dayReading2.getTimestamp());
                        }
                    } else {
                        dayReading2.setCloudCover(reading.getTemperature());
                    }
                }
                // Keeps the day's lowest reading temperature through setDewPoint.
                if (Double.isNaN(dayReading2.getDewPoint()) || reading.getTemperature() < dayReading2.getDewPoint()) {
                    dayReading2.setDewPoint(reading.getTemperature());
                }
                // Keeps the day's highest rounded rainfall.
                if (Double.isNaN(dayReading2.getRainfallRounded()) || reading.getRainfallRounded() > dayReading2.getRainfallRounded()) {
                    dayReading2.setRainfall(reading.getRainfallRounded());
                }
                // Runs only while the day has no icon, which is normally at its first reading.
                // Clearing the counts afterwards means the next day's fallback covers only the
                // readings seen since this point.
                if (TextUtils.isEmpty(dayReading2.getIconCode())) {
                    // Fall back to the most frequent icon code seen so far
                    int maxIconCount = 0;
                    String iconCode = null;
                    for (String key : iconCounts.keySet()) {
                        // A strict greater-than keeps the first key reached at the top count, so
                        // ties follow HashMap iteration order.
                        if (iconCounts.get(key).intValue() > maxIconCount) {
                            maxIconCount = iconCounts.get(key).intValue();
                            iconCode = key;
                        }
                    }
                    if (!TextUtils.isEmpty(iconCode)) {
                        dayReading2.setIconCode(AbstractWeatherCache.toIconName(WeatherIconTables.groupedNumericCodes.get(iconCode), false));
                        dayReading2.setSummaryDay(WeatherIconTables.getTextForCondition(dayReading2.getIconCode()));
                    } else {
                        try {
                            dailyReadings.remove(dailyReadings.size() - 1);
                        } catch (Exception th) {}
                    }
                    iconCounts.clear();
                }
            }
            Section section = new Section();
            ArrayList<Reading> timeline = readings;
            section.setReadings(timeline);
            data.setSection(section);
            Slot slot = new Slot();
            // get(0) throws on an empty timeline, which makes the method return null. The detail
            // is the same object as the first timeline entry, so the NaN values set below also
            // appear there.
            Reading detail = timeline.get(0);
            detail.setPrecipChance(Double.NaN);
            detail.setSnowfall(Double.NaN);
            slot.setDetail(detail);
            data.setSlot(slot);
            Forecast forecast = new Forecast();
            // When the stored first-day maximum was higher than every kept reading, that stored
            // value becomes the day's high.
            if (Double.isNaN(dailyReadings.get(0).getCloudCover())) {
                dailyReadings.get(0).setCloudCover(getMaxTemp(location, dailyReadings.get(0).getTimestamp()));
            }
            Iterator<Reading> it = dailyReadings.iterator();
            while (it.hasNext()) {
                Reading dayReading3 = it.next();
                cal.setTimeInMillis(dayReading3.getTimestamp());
                // The day-of-month key is recomputed from the record's timestamp to find its
                // aggregates.
                int dayId2 = cal.get(Calendar.DAY_OF_MONTH);
                if (maxTempByDay.containsKey(dayId2)) {
                    // The stored min and max are the per-day sums built in the loop, copied as
                    // they are.
                    dayReading3.setMaxTemp(maxTempByDay.get(dayId2).doubleValue());
                }
                if (minTempByDay.containsKey(dayId2)) {
                    dayReading3.setMinTemp(minTempByDay.get(dayId2).doubleValue());
                }
                if (humidityByDay.containsKey(dayId2)) {
                    ArrayList<Double> humidityList2 = humidityByDay.get(dayId2);
                    double humiditySum = 0D;
                    Iterator<Double> it2 = humidityList2.iterator();
                    while (it2.hasNext()) {
                        humiditySum += it2.next().doubleValue();
                    }
                    // Humidity for the day is the plain mean of its list: 2, 4 and 6 give 4.
                    dayReading3.setHumidity(humiditySum / humidityList2.size());
                }
                if (visibilityByDay.containsKey(dayId2)) {
                    // The visibility list is reduced with WeatherMath.averageDirection.
                    dayReading3.setVisibility(WeatherMath.averageDirection(visibilityByDay.get(dayId2)));
                }
            }
            maxTempByDay.clear();
            minTempByDay.clear();
            humidityByDay.clear();
            visibilityByDay.clear();
            forecast.setReadings(dailyReadings);
            data.setForecast(forecast);
            // If any part is empty, the result is null and no alerts are attached.
            if (slot.getDetail() == null || section.getReadings().size() == 0 || forecast.getReadings().size() == 0) {
                return null;
            }
            if (root.has("Alert")) {
                try {
                    JSONObject alert = new JSONObject(root.getString("Alert"));
                    // A missing or null "vt1alerts" entry sends parsing to the "alerts" array;
                    // otherwise the vt1alerts object is used. If alert parsing fails, the failure
                    // is printed and the forecast is still returned.
                    if (!alert.has("vt1alerts") || alert.isNull("vt1alerts")) {
                        if (alert.has("alerts")) {
                            data.setAlerts(AlertsParser.parseAlerts(alert.getJSONArray("alerts")));
                        }
                    } else {
                        data.setAlerts(FlexSource.parseAlerts(alert.getJSONObject("vt1alerts")));
                    }
                } catch (Exception th2) {
                    th2.printStackTrace();
                }
            }
            data.setProvider(getProvider());
            return data;
        } catch (Exception th3) {
            th3.printStackTrace();
            return null;
        }
    }

    /**
     * The forecast text from resolveCacheId and the alert text are stored together as one JSON
     * string, so a cached copy can later be re-parsed by parseResponse. An empty id returns null
     * without fetching alerts.
     */
    @Override
    public WeatherData getCached(Location2 location) {
        try {
            String id = resolveCacheId(location);
            if (!TextUtils.isEmpty(id)) {
                String alert = WeatherClient.getInstance().fetchText(TwcWeatherProvider.getInstance().buildAlertUrl(location));
                JSONObject combined = new JSONObject();
                combined.put("forecast", id);
                combined.put("Alert", alert);
                String combinedJson = combined.toString();
                WeatherData data = parseResponse(location, combinedJson);
                // The cache time and JSON are saved only after a successful parse, so a response
                // that fails to parse leaves the earlier cached copy in place.
                if (data != null) {
                    saveCacheTime(location, System.currentTimeMillis());
                    saveCachedJson(location, combinedJson);
                }
                return data;
            }
            return null;
        } catch (Exception th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * The window starts at the top of the current hour in the location's time zone. Both ends are
     * sent in UTC, and the end adds 7 × 24 × 3600 × 1000 ms to the start.
     */
    @Override
    public String getLocationId(Location2 location) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long baseMs = cal.getTimeInMillis();
        String start = formatUtcTime(baseMs);
        // Request a window of seven days
        String end = formatUtcTime(baseMs + 604800000L);
        String url = String.format(Locale.ENGLISH, "https://opendata.fmi.fi/wfs?service=WFS&version=2.0.0&request=getFeature&storedquery_id=fmi::forecast::hirlam::surface::point::multipointcoverage&latlon=%s,%s&starttime=%s&endtime=%s", location.getLatitude(), location.getLongitude(), start, end);
        Logger.log("getRequestUrl", url);
        return url;
    }

    /**
     * This is the tag set on every parsed result.
     */
    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.FMI;
    }
}
