/*
 * Fetches forecast data for one location from the Bright Sky service and turns it into a
 * WeatherData holding the current detail, hourly readings, daily summaries and alerts.
 * resolveCacheId makes the network calls and packs the raw answers as strings into one JSON object
 * under "currently", "forecast" (seven per-day answers) and "alert"; parseResponse later unpacks
 * exactly that layout. parseResponse passes each day's hourly entries through parseHourly, folds
 * the kept hours into one day Reading, then builds the current Reading with parseCurrent against
 * the first day and patches it from the first kept hour when needed. All calendar work uses the
 * location's resolved time zone, and most fetch or parse failures give null rather than a partial
 * result.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Shared as a lazily created singleton; readDouble and toIconName are called unqualified, so they
 * come from the WeatherCache hierarchy.
 */
public class DwdForecastProvider extends WeatherCache {

    /**
     * Formats an epoch-millis value as a calendar day in the given zone, or in the device default
     * zone when the id is null or empty; Locale.ENGLISH keeps the digits ASCII so the result can
     * go straight into a query string.
     */
    public static String formatDate(long timeStamp, String timeZoneId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        if (!TextUtils.isEmpty(timeZoneId)) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        return simpleDateFormat.format(timeStamp);
    }

    /**
     * Collapses night and temperature variants onto one day-style code, e.g. "cold-night" gives
     * "clear-day" and "smoke" gives "fog"; an unlisted code comes back unchanged, and null or
     * empty input gives "".
     */
    public static String normalizeIcon(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return "";
        }
        switch (icon) {
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "partly-cloudy-day";
            case "wind":
                return "wind";
            case "snow":
                return "snow";
            case "rain":
                return "rain";
            case "sleet":
                return "sleet";
            case "hail":
                return "hail";
            case "cold":
            case "cold-night":
            case "clear-night":
            case "clear-day":
            case "hot":
            case "hot-night":
                return "clear-day";
            case "cloudy":
            case "cloudy-night":
                return "cloudy";
            case "thunderstorm":
                return "thunderstorm";
            case "fog":
            case "fog-night":
            case "smoke-night":
            case "dust-night":
            case "smoke":
            case "dust":
                return "fog";
            case "tornado":
                return "tornado";
            default:
                break;
        }
        return icon;
    }

    private static DwdForecastProvider instance;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static DwdForecastProvider getInstance() {
        if (instance == null) {
            instance = new DwdForecastProvider();
        }
        return instance;
    }

    /**
     * Builds one hourly Reading from a Bright Sky entry; fbTimeStamp is in epoch seconds and day
     * must already carry its sunset, which the day loop sets from the day's first entry. Any
     * exception, including a JSONException from a missing "condition" or "icon" key, is printed
     * and gives null.
     */
    private Reading parseHourly(long fbTimeStamp, JSONObject jsonData, Reading day) {
        Reading hour = null;
        try {
            hour = new Reading();
            double avgTemp = readDouble(jsonData, "temperature");
            double fogChance = readDouble(jsonData, "pressure_msl");
            double avgTempPrec = readDouble(jsonData, "precipitation");
            double prec = readDouble(jsonData, "precipitation_probability");
            double visibility = readDouble(jsonData, "wind_direction");
            // km/h to m/s
            double hum = readDouble(jsonData, "wind_speed") * 0.277777778;
            double uv = readDouble(jsonData, "wind_gust_speed") * 0.277777778;
            double pressure = readDouble(jsonData, "dew_point");
            // The answer gives relative humidity in percent, so 65 becomes 0.65.
            double relHum = readDouble(jsonData, "relative_humidity") / 100;
            hour.setTemperature(WeatherMath.celsiusToFahrenheit(avgTemp));

            hour.setFogChance(fogChance);
            hour.setAvgTemp(avgTempPrec);
            hour.setRainfall(prec);
            hour.setVisibility(visibility);
            hour.setHumidity(hum);
            hour.setUvIndex(uv);
            hour.setPressure(WeatherMath.celsiusToFahrenheit(pressure));
            hour.setRelativeHumidity(relHum);
            // Hourly readings get NaN here, whereas parseCurrent fills the same field from the
            // answer's visibility value.
            hour.setSnowfall(Double.NaN);
            // The heat-index formula is used when getHeatIndex holds a number, otherwise the
            // wind-chill formula with temperature and getHumidity; both results land in the
            // wind-chill field.
            if (!Double.isNaN(hour.getHeatIndex())) {
                hour.setWindChill(WeatherMath.heatIndex(hour.getTemperature(), hour.getHeatIndex()));
            } else {
                hour.setWindChill(WeatherMath.windChill(hour.getTemperature(), hour.getHumidity()));
            }
            String weather = jsonData.getString("condition");
            if (app.common.WeatherIconTables.dayConditions.containsKey(weather)) {
                // The night variant is used when the hour's timestamp is after the day's sunset.
                // Known condition codes are mapped directly; anything else falls back to the
                // "icon" field.
                hour.setIconCode(toIconName(weather, !(fbTimeStamp * 1000 <= day.getSunset())));
            } else {
                String icon = jsonData.getString("icon");
                hour.setIconCode(toIconName(icon, !(fbTimeStamp * 1000 <= day.getSunset())));
            }
            // The value held by getAvgTemp goes into the min slot for snowy hours and the max slot
            // otherwise, so the day loop can sum the two groups separately.
            if (isSnowy(hour))
                hour.setMinTemp(hour.getAvgTemp());
            else
                hour.setMaxTemp(hour.getAvgTemp());

            hour.setSummaryDay(WeatherIconTables.getTextForCondition(hour.getIconCode()));
            // Stored in seconds, matching the value parseTimestamp produced.
            hour.setTimestamp(fbTimeStamp);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return hour;
    }


    /**
     * Builds the current Reading from the "weather" object of the current-weather answer; its time
     * is the device clock in epoch millis, not a time from the answer, and any exception gives
     * null.
     */
    private Reading parseCurrent(Location2 location, JSONObject jsonData, Reading day) {
        Reading detail = null;
        try {
            detail = new Reading();
            double avgTemp = readDouble(jsonData, "temperature");
            double fogChance = readDouble(jsonData, "pressure_msl");
            double avgTempPrec = readDouble(jsonData, "precipitation");
            double prec = readDouble(jsonData, "precipitation_probability");
            double visibility = readDouble(jsonData, "wind_direction_10");
            double hum = readDouble(jsonData, "wind_speed_10") * 0.277777778;
            double pressure = readDouble(jsonData, "dew_point");
            double relHum = readDouble(jsonData, "relative_humidity") / 100;

            detail.setTemperature(WeatherMath.celsiusToFahrenheit(avgTemp));
            detail.setFogChance(fogChance);
            detail.setAvgTemp(avgTempPrec);
            detail.setRainfall(prec);
            detail.setVisibility(visibility);
            detail.setHumidity(hum);
            detail.setPressure(WeatherMath.celsiusToFahrenheit(pressure));
            detail.setRelativeHumidity(relHum);
            // metres to miles; values above 20 km count as unlimited
            if (readDouble(jsonData, "visibility") > 20000) {
                detail.setSnowfall(Double.NaN);
            } else {
                // For example, 10000 m times 0.000621371192 gives about 6.21 miles.
                detail.setSnowfall(readDouble(jsonData, "visibility") * 0.000621371192);
            }
            if (!Double.isNaN(detail.getHeatIndex())) {
                detail.setWindChill(WeatherMath.heatIndex(detail.getTemperature(), detail.getHeatIndex()));
            } else {
                detail.setWindChill(WeatherMath.windChill(detail.getTemperature(), detail.getHumidity()));
            }
            String weather = jsonData.getString("condition");

            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            // The epoch millis do not depend on the calendar's zone; getSunset is in millis too.
            long nowTimeStamp = mCalendar.getTimeInMillis();
            if (app.common.WeatherIconTables.dayConditions.containsKey(weather)) {
                detail.setIconCode(toIconName(weather, !(nowTimeStamp <= day.getSunset())));
            } else {
                String icon = jsonData.getString("icon");
                detail.setIconCode(toIconName(icon, !(nowTimeStamp <= day.getSunset())));
            }
            if (isSnowy(detail))
                detail.setMinTemp(detail.getAvgTemp());
            else
                detail.setMaxTemp(detail.getAvgTemp());
            detail.setSummaryDay(WeatherIconTables.getTextForCondition(detail.getIconCode()));
            // The reading's timestamp is kept in seconds, like the hourly ones.
            detail.setTimestamp(nowTimeStamp / 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return detail;
    }

    /**
     * Returns epoch seconds for an ISO-style timestamp with an offset, or 0 when the text cannot
     * be parsed; a new formatter is made on each call.
     */
    public long parseTimestamp(Location2 location, String timeStamp) {
        // XXX accepts offsets such as +01:00, as the answers give them. The explicit zone only
        // matters for strings without an offset.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        try {
            String dateStr = timeStamp.trim();
            formatter.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
            return formatter.parse(dateStr).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * True only when the passed-through icon code is "snow" or "snow-night"; an empty code or any
     * exception gives false.
     */
    public boolean isSnowy(Reading tempDetail) {
        try {
            String iconCode = WeatherIconTables.passThrough(tempDetail.getIconCode());
            if (!TextUtils.isEmpty(iconCode)) {
                return ("snow".equals(iconCode) || "snow-night".equals(iconCode));
            }
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Reverses resolveCacheId's layout: each stored value is itself a JSON string and is parsed
     * again here. Empty input gives null; any exception anywhere, including a missing key or an
     * empty list, is printed and also gives null.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String paramResponse) {
        WeatherData weatherData = null;
        if (!TextUtils.isEmpty(paramResponse)) {
            try {
                weatherData = new WeatherData();
                JSONObject jsonObject = new JSONObject(paramResponse);
                JSONArray jsonForecast = jsonObject.getJSONArray("forecast");
                JSONObject jsonCurrent = new JSONObject(jsonObject.getString("currently")).getJSONObject("weather");
                Slot slot = new Slot();
                Section section = new Section();
                ArrayList<Reading> readingList = new ArrayList<>();
                Forecast forecast = new Forecast();
                ArrayList<Reading> forecastList = new ArrayList<>();
                // Hour, minute and day are read before the calendar is cut back to the start of
                // the current hour; the cut value is the lower bound for which hourly entries are
                // kept.
                Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int mMinute = mCalendar.get(Calendar.MINUTE);
                int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);

                // One calendar is reused for every entry; each iteration resets it to that entry's
                // time so hour and day can be read in the location's zone.
                Calendar sun = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                for (int i = 0; i < jsonForecast.length(); i++) {
                    // Each element of the forecast array is one day's answer, whose "weather"
                    // array lists that day's hourly entries.
                    Reading day = new Reading();
                    JSONArray iDayNew = new JSONObject(jsonForecast.getString(i)).getJSONArray("weather");
                    Map<String, Integer> conditionFrequencies = new HashMap<>();
                    List<Double> visibilityList = new ArrayList<>();
                    List<Double> humidityList = new ArrayList<>();
                    double sumMaxTemp = 0;
                    double sumMinTemp = 0;
                    for (int j = 0; j < iDayNew.length() - 1; j++) {
                        JSONObject iHourNew = iDayNew.getJSONObject(j);
                        long weatherDate = parseTimestamp(location, iHourNew.getString("timestamp"));
                        sun.setTimeInMillis(weatherDate * 1000);
                        // Only the day's first entry sets the day's timestamp, sunrise and sunset,
                        // even when that entry itself is later dropped as past; sunrise and sunset
                        // are computed for that entry's date and stored divided by 1000.
                        if (j == 0) {
                            Location geoPoint = new Location(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                            SunriseSunsetCalculator sunCalculator = new SunriseSunsetCalculator(geoPoint, TimeZone.getTimeZone(location.resolveTimeZone()));
                            long sunrise = sunCalculator.getOfficialSunriseCalendarForDate(sun).getTimeInMillis();
                            long sunset = sunCalculator.getOfficialSunsetCalendarForDate(sun).getTimeInMillis();
                            day.setTimestamp(weatherDate);
                            day.setSunrise(sunrise / 1000);
                            day.setSunset(sunset / 1000);

                        }
                        int mHourLoop = sun.get(Calendar.HOUR_OF_DAY);
                        int mDayLoop = sun.get(Calendar.DAY_OF_MONTH);
                        // With the clock at 14:40 the bound is 14:00, so 13:00 is dropped, 14:00
                        // is dropped as well because more than half the hour is gone, and 15:00 is
                        // kept; at 14:20 the 14:00 entry would be kept.
                        if ((sun.getTimeInMillis() >= mCalendar.getTimeInMillis())) {
                            // skip the current hour once more than half of it has passed
                            if (!(mDay == mDayLoop && (mMinute > 30) && mHourLoop == mHour)) {
                                // A null from parseHourly makes the following getIconCode calls
                                // throw, which the outer catch turns into a null result for the
                                // whole response.
                                Reading hour = parseHourly(weatherDate, iHourNew, day);
                                readingList.add(hour);
                                // Counts how many kept hours carry each icon code; the counts
                                // decide the day's icon below.
                                if (conditionFrequencies.containsKey(hour.getIconCode())) {
                                    conditionFrequencies.put(hour.getIconCode(), conditionFrequencies.get(hour.getIconCode()) + 1);
                                } else {
                                    conditionFrequencies.put(hour.getIconCode(), 1);
                                }
                                // The day's getCloudCover and getDewPoint hold the running maximum
                                // and minimum of the hours' getTemperature values. NaN marks "not
                                // yet set".
                                if (Double.isNaN(day.getCloudCover()) || hour.getTemperature() > day.getCloudCover()) {
                                    day.setCloudCover(hour.getTemperature());
                                }
                                if (Double.isNaN(day.getDewPoint()) || hour.getTemperature() < day.getDewPoint()) {
                                    day.setDewPoint(hour.getTemperature());
                                }
                                // The day keeps the largest rounded hourly value, with 0 read as
                                // not yet set.
                                if (day.getRainfallRounded() == 0 || hour.getRainfallRounded() > day.getRainfallRounded()) {
                                    day.setRainfall(hour.getRainfallRounded());
                                }
                                // NaN slots are skipped, so each sum covers only the hours that
                                // isSnowy put into that slot.
                                if (!Double.isNaN(hour.getMaxTemp())) {
                                    sumMaxTemp += hour.getMaxTemp();
                                }
                                if (!Double.isNaN(hour.getMinTemp())) {
                                    sumMinTemp += hour.getMinTemp();
                                }
                                if (!Double.isNaN(hour.getHumidity())) {
                                    humidityList.add(hour.getHumidity());
                                }
                                if (!Double.isNaN(hour.getVisibility())) {
                                    visibilityList.add(hour.getVisibility());
                                }
                            }
                        }
                    }
                    double sumHum = 0;
                    day.setMaxTemp(sumMaxTemp);
                    day.setMinTemp(sumMinTemp);
                    // When no hour had a humidity value the day's humidity is left untouched
                    // instead of dividing by zero.
                    if (humidityList.size() > 0) {
                        for (double val : humidityList) {
                            sumHum = sumHum + val;
                        }
                        day.setHumidity(sumHum / humidityList.size());
                    }
                    // The collected hourly values are combined with WeatherMath.averageDirection,
                    // not a plain mean.
                    day.setVisibility(WeatherMath.averageDirection(visibilityList));

                    // Severe conditions win over frequency in the order thunderstorm, sleet, hail,
                    // rain, snow: a day with 20 clear hours and 1 hail hour still shows "hail".
                    if (TextUtils.isEmpty(day.getIconCode())) {
                        if (conditionFrequencies.containsKey("thunderstorm") || conditionFrequencies.containsKey("thunderstorm-night")) {
                            day.setIconCode("thunderstorm");
                            day.setSummaryDay(WeatherIconTables.getTextForCondition("thunderstorm"));
                        } else if (conditionFrequencies.containsKey("sleet") || conditionFrequencies.containsKey("sleet-night")) {
                            day.setIconCode("sleet");
                            day.setSummaryDay(WeatherIconTables.getTextForCondition("sleet"));
                        } else if (conditionFrequencies.containsKey("hail") || conditionFrequencies.containsKey("hail-night")) {
                            day.setIconCode("hail");
                            day.setSummaryDay(WeatherIconTables.getTextForCondition("hail"));
                        } else if (conditionFrequencies.containsKey("rain") || conditionFrequencies.containsKey("rain-night")) {
                            day.setIconCode("rain");
                            day.setSummaryDay(WeatherIconTables.getTextForCondition("rain"));
                        } else if (conditionFrequencies.containsKey("snow") || conditionFrequencies.containsKey("snow-night")) {
                            day.setIconCode("snow");
                            day.setSummaryDay(WeatherIconTables.getTextForCondition("snow"));
                        } else {
                            // Picks the code with the highest count; on a tie the first key met in
                            // HashMap order wins, as the test is strictly greater. With no kept
                            // hours the code stays null and normalizeIcon turns it into "".
                            int maxCount = 0;
                            String mostFrequentIcon = null;
                            for (String key : conditionFrequencies.keySet()) {
                                if (conditionFrequencies.get(key) > maxCount) {
                                    maxCount = conditionFrequencies.get(key);
                                    mostFrequentIcon = key;
                                }
                            }
                            day.setIconCode(normalizeIcon(mostFrequentIcon));
                            day.setSummaryDay(WeatherIconTables.getTextForCondition(day.getIconCode()));
                        }
                        conditionFrequencies.clear();

                    }

                    forecastList.add(day);
                }
                section.setReadings(readingList);
                forecast.setReadings(forecastList);

                // The first day serves as the reference for the current reading's night check, so
                // at least one day answer is required; a null current reading drops the whole
                // response.
                Reading detail = parseCurrent(location, jsonCurrent, forecast.getReadings().get(0));
                if (detail == null)
                    return null;
                // Throws when no hour was kept, which the outer catch turns into null.
                Reading currentHour = section.getReadings().get(0);
                // Fields from the first kept hour replace the current reading when its summary is
                // empty or "NA", or its getTemperature value is NaN.
                if (currentHour != null && (TextUtils.isEmpty(detail.getSummaryDay()) || "NA".equalsIgnoreCase(detail.getSummaryDay()) || Double.isNaN(detail.getTemperature()))) {
                    detail.setTemperature(currentHour.getTemperature());
                    detail.setHumidity(currentHour.getHumidity());
                    detail.setWindBearing(currentHour.getWindBearing());
                    detail.setVisibility(currentHour.getVisibility());
                    detail.setRainfall(currentHour.getRainfallRounded());
                    detail.setRelativeHumidity(currentHour.getHeatIndex());
                    detail.setTemperature(currentHour.getTemperature());
                    detail.setWindChill(currentHour.getWindChill());
                    detail.setSummaryDay(currentHour.getSummaryDay());
                    detail.setIconCode(currentHour.getIconCode());
                    detail.setPressure(currentHour.getPressure());
                }

                slot.setDetail(detail);
                weatherData.setSlot(slot);
                weatherData.setForecast(forecast);
                weatherData.setSection(section);
                // The alert answer, when present and non-empty, is parsed with FlexSource when it
                // holds a non-null "vt1alerts" object, otherwise with AlertsParser when it holds
                // an "alerts" array; any other shape leaves the alerts unset.
                if (jsonObject.has("alert") && !TextUtils.isEmpty(jsonObject.getString("alert"))) {
                    JSONObject jsonObjectAlert = new JSONObject(jsonObject.getString("alert"));
                    if (jsonObjectAlert.has("vt1alerts") && !jsonObjectAlert.isNull("vt1alerts")) {
                        weatherData.setAlerts(FlexSource.parseAlerts(jsonObjectAlert.getJSONObject("vt1alerts")));
                    } else if (jsonObjectAlert.has("alerts")) {
                        weatherData.setAlerts(AlertsParser.parseAlerts(jsonObjectAlert.getJSONArray("alerts")));
                    }
                }
                weatherData.setProvider(getProvider());
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return weatherData;
    }

    @Override
    public String getLocationId(Location2 location2) {
        // This provider uses no location id, so the result is always null.
        return null;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.DWD;
    }

    /**
     * Despite the name, returns the complete raw payload that parseResponse expects: the
     * current-weather answer, seven per-day forecast answers and the alert answer, each stored as
     * a string. An empty current or forecast answer, or any exception, gives null.
     */
    @Override
    public String resolveCacheId(Location2 location) {
        JSONArray jsonForecast;
        String toReturn = null;
        try {
            Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            jsonForecast = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String strForecastUrl = String.format(Locale.ENGLISH, "https://api.brightsky.dev/current_weather?lat=%s&lon=%s&units=dwd", location.getLatitude(), location.getLongitude());
            // An empty current answer stops here, before any forecast or alert request is made.
            String strCurrent = WeatherClient.getInstance().fetchText(strForecastUrl);
            if (TextUtils.isEmpty(strCurrent)) {
                return null;
            }
            // The alert URL comes from TwcWeatherProvider and its answer is not checked; if
            // fetchText returns null, org.json's put drops the "alert" key, and parseResponse then
            // simply skips the alert step.
            String strAlerts = TwcWeatherProvider.getInstance().buildAlertUrl(location);
            String strAlert = WeatherClient.getInstance().fetchText(strAlerts);
            jsonObject.put("currently", strCurrent);
            // Requests today and the following six days one by one, each date formatted in the
            // location's zone; the calendar moves forward one day after each request, and a single
            // empty answer discards the whole payload.
            for (int i = 0; i < 7; i++) {
                long epoch = mCalendar.getTimeInMillis();
                String date = formatDate(epoch, location.resolveTimeZone());
                strForecastUrl = String.format(Locale.ENGLISH, "https://api.brightsky.dev/weather?lat=%s&lon=%s&date=%s&units=dwd", location.getLatitude(), location.getLongitude(), date);
                Logger.log("URL_FORECAST",""+strForecastUrl);
                String strForecast = WeatherClient.getInstance().fetchText(strForecastUrl);
                if (TextUtils.isEmpty(strForecast)) {
                    return null;
                }
                jsonForecast.put(strForecast);
                mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            jsonObject.put("forecast", jsonForecast);
            jsonObject.put("alert", strAlert);
            toReturn = jsonObject.toString();
        } catch (Exception ignore) {


        }
        return toReturn;
    }
}
