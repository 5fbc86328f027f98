/*
 * Turns weather.gov JSON into the app's Forecast, Section, Slot and Alert models, and builds the
 * request URLs for them. getLocationKey fetches the points document for a coordinate, and the
 * fetch methods and processResponse read the station, forecast and grid URLs from it. For hourly
 * requests, processResponse merges the hourly periods and the grid series into one object, which
 * parseHourly expands into per-hour maps joined onto each hourly period. parseWeather parses the
 * daily part first, then the hourly part, then the current observation, which falls back to the
 * first hourly reading, and finally alerts. requestWeather always adds the hourly bit to each
 * request because the current conditions depend on those hourly readings.
 */
package weather.provider;

import android.location.Location;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.ForecastCallback;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import suntimes.SunCalculator;
import geo.GeoPoint;
import time.IsoDuration;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Weather source backed by the api.weather.gov service.
 */
public class NwsWeatherParser extends AbstractWeatherCache
{

    /**
     * Single shared instance, created lazily by getInstance and reused for every later call.
     */
    private static NwsWeatherParser instance;

    /**
     * Reads the hour count of an ISO-8601 duration that follows the "/" of a validTime value.
     */
    private int parseDurationHours(String s){
        // When the text has no slash, indexOf gives -1, so the whole string is handed to
        // IsoDuration.
        try {
            // The duration is truncated to whole hours by the int cast. Callers treat the result
            // as a count of hourly slots to fill, so anything under one hour gives 0, and that
            // entry is skipped.
            return (int)IsoDuration.parse(s.substring(s.indexOf("/")+1)).toHours();
        } catch (Exception e) {
            // Any parse failure gives 0, which every grid loop in parseHourly reads as "skip this
            // entry".
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The name runs from just after "day/" or "night/" up to the last comma, or up to the "?" when
     * there is no comma. For example, "…/day/sct/rain,30?size=medium" yields "sct/rain".
     */
    private static String extractIconName(String url) {
        int end = url.lastIndexOf(",");
        if (end==-1) {
            // If the URL has neither a comma nor a "?", end stays -1 and substring throws.
            // parseIconKey catches that and logs it.
            end = url.lastIndexOf("?");
        }
        int start = url.indexOf("day/");
        if (start != -1){
            start += 4;
        }else{
            // With neither "day/" nor "night/" present, indexOf gives -1, so the start becomes 5.
            start = url.indexOf("night/") + 6;
        }
        return url.substring(start, end);
    }

    /**
     * Not synchronized: the instance is created on the first call and returned on every later one.
     */
    public static NwsWeatherParser getInstance()
    {
        if (instance == null)
        {
            instance = new NwsWeatherParser();
        }
        return instance;
    }

    /**
     * True when the two temperatures differ by two degrees or more.
     */
    private boolean isTempDifferent(double a,double b){
        // Both values are rounded first, so the two-degree threshold applies to the rounded
        // figures. For example, 70 and 72 give a difference of 2 and return true, while 70 and 71
        // return false.
        a = WeatherMath.roundTemperature(a);
        b = WeatherMath.roundTemperature(b);
        double dif = a > b ? a - b : b - a;
        if (Math.abs(dif) >= 2){
            Logger.log("isWrongCurrentTemp", dif +":"+a+":"+b);
            return true;
        }
        return false;
    }


    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL;
    }

    @Override
    public String processResponse(String key, String response, int request) {
        // Bit 2's response is replaced by a combined object whose "forecastHourly" key holds the
        // hourly periods and whose "forecastGridData" key holds the grid properties. Both are
        // fetched synchronously here from the URLs of the points document (the key).
        if ((request & 2) != 0) {
            try {
                // The key is the points document text returned by getLocationKey. Its properties
                // supply the two URLs fetched below.
                JSONObject propertiesObject = new JSONObject(key).getJSONObject("properties");
                String hourlyUrl = propertiesObject.getString("forecastHourly");
                String gridDataUrl = propertiesObject.getString("forecastGridData");
                String hourly = WeatherClient.getInstance().fetchText(hourlyUrl);
                String gridData = WeatherClient.getInstance().fetchText(gridDataUrl);
                // If the hourly fetch is empty or anything above throws, the method falls through
                // to the superclass with the original response untouched.
                if (!TextUtils.isEmpty(hourly)) {
                    JSONArray periodsArray = new JSONObject(hourly).getJSONObject("properties").getJSONArray("periods");
                    JSONObject result = new JSONObject();
                    result.put("forecastHourly", periodsArray);
                    if (!TextUtils.isEmpty(gridData)) {
                        // A grid body that fails to parse is dropped, and the combined object then
                        // carries only forecastHourly. parseHourly checks for the key before
                        // reading it.
                        try {
                            result.put("forecastGridData", new JSONObject(gridData).getJSONObject("properties"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return result.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.processResponse(key, response, request);
    }



    /**
     * The daily argument is the hourly Section built by parseWeather. Its first reading is the
     * fallback source. A null or empty Section throws at get(0), and the catch then returns null.
     */
    public Slot parseCurrentConditions(Object json, Section daily, Location2 place)
    {
        try
        {
            JSONObject jsonObject = (JSONObject)json;
            JSONObject propertiesObject = jsonObject.getJSONObject("properties");
            Slot slot = new Slot();
            Reading cc = new Reading();
            String time = propertiesObject.getString("timestamp");
            // Timestamp in seconds, parsed with the offset carried in the observation text. It is
            // 0 when parsing fails.
            cc.setTimestamp(parseOffsetDateTime(place, time));

            // heat index
            JSONObject measurement = propertiesObject.getJSONObject("heatIndex");
            double heatIndex = readDouble(measurement, "value");
            cc.setUvIndex(heatIndex);

            // temperature
            measurement = propertiesObject.getJSONObject("temperature");
            double temperature = readDouble(measurement, "value");
            // The observation is converted from Celsius here, so the comparison in isTempDifferent
            // below works on the Fahrenheit value.
            cc.setTemperature(WeatherMath.celsiusToFahrenheit(temperature));

            // wind speed
            measurement = propertiesObject.getJSONObject("windSpeed");
            double windSpeed = readDouble(measurement, "value");
            // Scaled by 0.44704, so a value of 10 becomes 4.4704.
            cc.setHumidity(windSpeed * 0.44704);


            // wind direction
            measurement = propertiesObject.getJSONObject("windDirection");
            double windDirection = readDouble(measurement, "value");
            cc.setVisibility(windDirection);

            // visibility
            measurement = propertiesObject.getJSONObject("visibility");
            double visibility = readDouble(measurement, "value");
            // Scaled by 0.000621371192, so 16093.44 becomes about 10.0.
            cc.setSnowfall(visibility * 0.000621371192);

            // barometric pressure
            measurement = propertiesObject.getJSONObject("barometricPressure");
            double pressure = readDouble(measurement, "value");
            // Scaled by 0.01, so 101325 becomes 1013.25.
            cc.setFogChance(pressure * 0.01);


            String iconURL = propertiesObject.getString("icon");

            // Taken before the branch because the fallback test below also compares against this
            // reading's temperature.
            Reading reading =  daily.getReadings().get(0);

            // Any one of these triggers the fallback: a missing or "null" icon, a missing or "NA"
            // description, or an observed temperature at least two rounded degrees away from the
            // first hourly reading.
            if( TextUtils.isEmpty(iconURL) || "null".equalsIgnoreCase(iconURL) || TextUtils.isEmpty(propertiesObject.optString("textDescription")) || "NA".equalsIgnoreCase(propertiesObject.optString("textDescription")) || isTempDifferent(cc.getTemperature(),reading.getTemperature())){
                // fall back to the first reading of the forecast
                cc.setHumidity(reading.getHumidity());
                // Fields set above that are not overwritten in this branch, such as the timestamp
                // and the values set through setSnowfall, setFogChance and setUvIndex, keep the
                // observation's values.
                cc.setWindBearing(reading.getWindBearing());
                cc.setVisibility(reading.getVisibility());
                cc.setPrecipProbability(reading.getRainfallRounded());
                cc.setRelativeHumidity(reading.getHeatIndex());
                cc.setTemperature(reading.getTemperature());
                cc.setWindChill(reading.getWindChill());
                cc.setSummaryDay(reading.getSummaryDay());
                cc.setIconCode(reading.getIconCode());
                cc.setPressure(reading.getPressure());
                Logger.log("IconURL", "NULL");
            } else {

                // A key missing from the table leaves the icon code unset. The night flag comes
                // from the icon URL.
                String key = parseIconKey(iconURL);
                if (WeatherIconTables.skyCoverCodes.containsKey(key)){
                    String c = WeatherIconTables.skyCoverCodes.get(key);
                    cc.setIconCode(AbstractWeatherCache.toIconName(c, isNight(iconURL)));
                }


                //relativeHumidity
                measurement = propertiesObject.getJSONObject("relativeHumidity");
                double relativeHumidity = readDouble(measurement, "value");
                // Divided by 100, so 65 becomes 0.65.
                cc.setRelativeHumidity(relativeHumidity / 100.0);


                // Computed from whatever the reading holds for temperature and getHeatIndex at
                // this point. Moving it above the earlier setters would change its inputs.
                cc.setWindChill(WeatherMath.heatIndex(cc.getTemperature(), cc.getHeatIndex()));


                measurement = propertiesObject.getJSONObject("dewpoint");
                double dewPoint = readDouble(measurement, "value");
                cc.setPressure(WeatherMath.celsiusToFahrenheit(dewPoint));

                //summaryDay
                String summaryDay = propertiesObject.getString("textDescription");
                cc.setSummaryDay(summaryDay);

                // Only this branch clears the value set from heatIndex above. The fallback branch
                // keeps it.
                cc.setUvIndex(Double.NaN);
            }

            slot.setDetail(cc);

            return slot;
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the digits of the text; with more than three of them, the third and fourth.
     */
    /**
     * A period's wind is text such as "10 mph" or "5 to 10 mph"; the last number is taken, and
     * text with no number gives NaN.
     */
    private static double parseWindSpeed(JSONObject period) {
        try {
            // A missing windSpeed key, or text with no digits, makes getString or parseDouble
            // throw, and the result is NaN.
            return Double.parseDouble(period.getString("windSpeed").replaceAll("^.*?(\\d+)\\D*$", "$1"));
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Keeps the digits of the text. More than three digits keep only the third and fourth. For
     * example, "rain,20/tsra,60" gives "2060", then "60", then 60.0. Text with no digits gives "",
     * whose parse throws, so the result is 0.
     */
    public double parseNumericValue(String s){
        try {
            String val = s.replaceAll("[^0-9]", "");
            if (val.length() > 3){
                // Two or three digits stay whole: "40" gives 40.0.
                val = val.substring(2,4);
            }
            return Double.valueOf(val);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * The pattern's Z field carries the offset from the text. The zone set below is the calendar's
     * fallback. The result is seconds since the epoch, or 0 on a ParseException.
     */
    public long parseOffsetDateTime(Location2 place,String date)
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        long unixTime = 0;
        try
        {
            date = date.trim();
            dateFormat.setTimeZone(TimeZone.getTimeZone(place.resolveTimeZone()));
            // DateFormat.parse(String) may stop before the end of the text. A grid validTime such
            // as "…T06:00:00+00:00/PT3H" therefore parses from its leading timestamp, provided the
            // offset form is accepted.
            unixTime = dateFormat.parse(date).getTime();
            unixTime = unixTime / 1000;
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return unixTime;
    }

    public long parseLocalDateTime(Location2 place,String date)
    {
        // There is no zone field, so the wall-clock time is read in the place's own zone. Any
        // offset text after the seconds is ignored: "…T06:00:00-05:00" means 06:00 local to the
        // place.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long unixTime = 0;
        try
        {
            date = date.trim();
            dateFormat.setTimeZone(TimeZone.getTimeZone(place.resolveTimeZone()));
            unixTime = dateFormat.parse(date).getTime();
            unixTime = unixTime / 1000;
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Seconds, or 0 when the text does not match.
        return unixTime;
    }


    /**
     * Parses UV times in the form MMM/dd/yyyy h a.
     */
    public long parseUvTime(Location2 place,String date)
    {
        // Locale.ENGLISH lets the month abbreviation and AM/PM marker parse whatever the device
        // locale is. Only hour precision is available.
        DateFormat dateFormat = new SimpleDateFormat("MMM/dd/yyyy h a", Locale.ENGLISH);
        long unixTime = 0;
        try
        {
            date = date.trim();
            dateFormat.setTimeZone(TimeZone.getTimeZone(place.resolveTimeZone()));
            unixTime = dateFormat.parse(date).getTime();
            // Seconds. parseHourly multiplies this by 1000 before building its hour key.
            unixTime = unixTime / 1000;
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return unixTime;
    }


    public boolean isNight(String url) {
        // A plain substring test, so "night" anywhere in the URL counts, not just in the path
        // segment.
        return url.indexOf("night") != -1;
    }

    /**
     * Extracts the condition name from an icon URL, or "" when there is none.
     */
    public String parseIconKey(String iconURL)
    {
        String key = "";
        // The literal text "null" is treated like an empty URL, and both give "".
        if (!TextUtils.isEmpty(iconURL) && !"null".equals(iconURL)) {
            try {
                 key = extractIconName(iconURL);
                 // Keeps only the first of several conditions. For example, "sct/rain" from a URL
                 // whose path lists two icons becomes "sct" through the slash cut below.
                 if(key.contains(",")){
                     key = key.substring(0,key.indexOf(","));
                 }

                 if (key.contains("/")){
                     key = key.substring(0,key.indexOf("/"));
                 }
            }catch (Exception e){
                // On a malformed URL the key stays "" and is logged rather than thrown, so callers
                // just find no table entry.
                Logger.log("iconUrl",""+iconURL);
            }
        }else{
           Logger.log("parserIcon","NULL");
        }

        return key;
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object json)
    {
        try
        {
            JSONObject jsonObject = (JSONObject)json;
            JSONArray featuresArray = jsonObject.getJSONArray("features");
            // An empty features array, or any missing property below, makes the method return null
            // instead of an empty list. The exception is swallowed.
            if (featuresArray.length() > 0)
            {
                ArrayList<Alert> weatherAlerts = new ArrayList<>();
                for (int i1 = 0; i1 < featuresArray.length(); i1++)
                {
                    JSONObject jsonObject1 = featuresArray.getJSONObject(i1);
                    JSONObject propertiesObject = jsonObject1.getJSONObject("properties");

                    Alert weatherAlert = new Alert();

                    //headline
                    String headline = propertiesObject.getString("headline");
                    // The headline serves as the alert id, and the event name is used only to pick
                    // the severity below.
                    weatherAlert.setAlertId(headline);

                    //description
                    String areaDesc = propertiesObject.getString("description");
                    weatherAlert.setArea(areaDesc);

                    //start time
                    String effectiveStr = propertiesObject.getString("effective");
                    //end time
                    String end = propertiesObject.getString("ends");

                    //event name
                    String description = propertiesObject.getString("event");

                    // parseIsoTime returns seconds, and a 0 result means it could not parse.
                    // Multiplying by 1000 gives milliseconds for the model.
                    long effective = FlexSource.parseIsoTime(effectiveStr) * 1000L;
                    long endTime = FlexSource.parseIsoTime(end) * 1000L;

                    // When the start cannot be parsed, the raw text is kept in the title so it is
                    // not lost.
                    if (effective != 0)
                    {
                        weatherAlert.setStartTime(effective);
                    }else{
                        weatherAlert.setTitle(effectiveStr);
                    }
                    // Likewise, an end time that cannot be parsed is kept as text in the
                    // description.
                    if (endTime != 0)
                    {
                        weatherAlert.setEndTime(endTime);
                    }else{
                        weatherAlert.setDescription(end);
                    }

                    // Only these two event names are marked ADVISORY. Every other alert keeps the
                    // Alert default severity.
                    if ("Heat Advisory".equals(description) || "Air Quality Alert".equals(description)){
                        weatherAlert.setSeverity(Alert.Severity.ADVISORY);
                    }

                    weatherAlerts.add(weatherAlert);
                }
                return weatherAlerts;
            }
        } catch (Exception e)
        {

        }
        return null;
    }

    @Override
    public Slot parseCurrent(Object json, Location2 place) {
        // Current conditions are parsed by parseCurrentConditions from parseWeather instead, so
        // this override always returns null.
        return null;
    }



    @Override
    public String fetchCurrent(final Location2 c, String oing) {
        try {
            JSONObject jsonObject = new JSONObject(oing);
            JSONObject propertiesObject = jsonObject.getJSONObject("properties");
            String urlObservationStations = propertiesObject.getString("observationStations");
            Logger.log("urlObservationStations",""+urlObservationStations);
            String observationStations = WeatherClient.getInstance().fetchText(urlObservationStations);
            JSONObject osObject = new JSONObject(observationStations);
            JSONArray featuresArray = osObject.getJSONArray("features");

            ArrayList<Location2> list = new ArrayList<>();
            for (int i1 = 0; i1 < featuresArray.length(); i1++)
            {
                JSONObject jsonObject1 = featuresArray.getJSONObject(i1);
                JSONObject geometry = jsonObject1.getJSONObject("geometry");
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                // GeoJSON stores coordinates as longitude then latitude, hence index 0 for
                // longitude.
                double longitude = coordinates.getDouble(0);
                double latitude = coordinates.getDouble(1);
                Location2 location2 = new Location2();
                location2.setLatitude(latitude);
                location2.setLongitude(longitude);
                // The station id is a URL, so appending the suffix gives the fetchable URL
                // returned below.
                location2.setPlaceId(jsonObject1.getString("id") + "/observations/latest");
                list.add(location2);
            }
            // nearest station first
            Collections.sort(list, new Comparator<Location2>() {
                @Override
                public int compare(Location2 o1, Location2 o2) {
                    // Distances are recomputed on every comparison. result[0] of distanceBetween
                    // is the distance in metres.
                    float[] re1 = new float[3];
                    Location.distanceBetween(c.getLatitude(), c.getLongitude(),
                            o1.getLatitude(), o1.getLongitude(),
                            re1);

                    float[] re2 = new float[3];
                    Location.distanceBetween(c.getLatitude(), c.getLongitude(),
                            o2.getLatitude(), o2.getLongitude(),
                            re2);
                    return Float.valueOf(re1[0]).compareTo(re2[0]);
                }
            });
            Location2 location2 = list.get(0);
            return location2.getPlaceId();
        }catch (Exception e){

        }
        return null;
    }

    @Override
    public String fetchDaily(Location2 place, String oing) {
        try {
            JSONObject jsonObject = new JSONObject(oing);
            JSONObject propertiesObject = jsonObject.getJSONObject("properties");
            String urlObservationStations = propertiesObject.getString("forecast");
            Logger.log("getDailyURL",urlObservationStations);
            return urlObservationStations;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String fetchHourly(Location2 place, String oing) {
        try {
            JSONObject jsonObject = new JSONObject(oing);
            JSONObject propertiesObject = jsonObject.getJSONObject("properties");
            String urlObservationStations = propertiesObject.getString("forecastHourly");
            Logger.log("getHourlyURL",urlObservationStations);
            return urlObservationStations;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String fetchAlerts(Location2 place, String response) {
        // A %s of a double prints its plain toString form, so 38.9 and -77.0 give
        // "point=38.9,-77.0". Locale.ENGLISH keeps the formatting locale fixed.
        return String.format(Locale.ENGLISH, "https://api.weather.gov/alerts/active?point=%s,%s", place.getLatitude(),
                place.getLongitude());
    }

    @Override
    public String getLocationKey(Location2 location1) {
        // The key returned is the fetched response body, not the URL. processResponse and the
        // fetch methods read their URLs from a key of this shape.
        String url = String.format(Locale.ENGLISH, "https://api.weather.gov/points/%s,%s", location1.getLatitude(),
                location1.getLongitude());
        return WeatherClient.getInstance().fetchText(url);
    }

    /**
     * Parses the "periods" of a forecast, pairing each day period with the night after it.
     */
    @Override
    public Forecast parseDaily(Object oing,Location2 place) {
        try {
            Forecast forecast = new Forecast();
            JSONObject jsonObject = (JSONObject) oing;
            ArrayList<Reading> hourQuartets = new ArrayList<>();
            JSONObject propertiesObject = jsonObject.getJSONObject("properties");
            JSONArray  periodsArray = propertiesObject.getJSONArray("periods");

            // Starts at today in the place's zone and moves one day per reading, so reading k gets
            // the sunrise and sunset for today plus k days.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(place.resolveTimeZone()));

            for (int i = 0; i < periodsArray.length(); i++) {
                JSONObject day = periodsArray.getJSONObject(i);
                Reading quartet = new Reading();

                boolean isNightPeriod = !day.getBoolean("isDaytime");

                // a leading night period stands alone, any other period is paired with the next one
                JSONObject night;
                // Only index 0 can stand alone. Every other pass takes the period at i as the day
                // and the next one as its night. For periods Night, Day, Night, Day, Night, the
                // pairs are (-, 0), (1, 2) and (3, 4).
                if (i == 0 && isNightPeriod){
                    night = day;
                    day = null;
                }else{
                    // Advancing i here makes the loop's own i++ skip the night period just
                    // consumed.
                    i++;
                    if (i < periodsArray.length()){
                        night = periodsArray.getJSONObject(i);
                    }else{
                        // An odd trailing day period has no night, which leaves the night fields
                        // as NaN further down.
                        night = null;
                    }
                }

                if (day != null) {
                    String icon = day.getString("icon");
                    String key = parseIconKey(icon);
                    if (WeatherIconTables.skyCoverCodes.containsKey(key)){
                        String conditionCode = WeatherIconTables.skyCoverCodes.get(key);
                        quartet.setIconCode(AbstractWeatherCache.toIconName(conditionCode,false));
                    }
                    // The precipitation chance is read from the digits of the icon URL through
                    // parseNumericValue. For example, a trailing ",40" gives 40.0.
                    double probabilityOfPrecip = parseNumericValue(icon);

                    //probabilityOfPrecipitation
                    quartet.setPrecipProbability(probabilityOfPrecip);

                    //detailedForecast
                    String detailedForecast = day.getString("detailedForecast");
                    quartet.setSummaryDay(detailedForecast);

                    //temperature
                    double temperature1 = readDouble(day, "temperature");
                    // The day temperature is stored through setCloudCover. The night-only branch
                    // fills the same field from getMaxTemp.
                    quartet.setCloudCover(temperature1);

                    //windSpeed
                    double windSpeed1 = parseWindSpeed(day);
                    // Same 0.44704 scaling as the observation wind, so 10 gives 4.4704. NaN from
                    // parseWindSpeed stays NaN.
                    quartet.setHumidity(windSpeed1 * 0.44704);

                    //windDirection
                    String windDirection = day.getString("windDirection");
                    quartet.setWindDirection(windDirection);

                    //startTime
                    String startTime = day.getString("startTime");
                    long tms = parseLocalDateTime(place, startTime);
                    quartet.setTimestamp(tms);
                    // i is 1 only when index 0 was a day period paired with index 1. That first
                    // day's temperature and timestamp are stored for this place.
                    if (i == 1) {
                        storeMaxTemp(place, (float) temperature1);
                        storeMaxTempTime(place, quartet.getTimestamp());
                    }
                }else{
                    double wind_spd = parseWindSpeed(night);
                    quartet.setHumidity(wind_spd * 0.44704);

                    //windDirection
                    String windDirection = night.getString("windDirection");
                    quartet.setWindDirection(windDirection);

                    //startTime
                    String startTime = night.getString("startTime");
                    long time = parseLocalDateTime(place, startTime);
                    quartet.setTimestamp(time);
                    // A forecast that opens with a night has no day temperature, so the value is
                    // read back through getMaxTemp for this timestamp.
                    double cloudCover = getMaxTemp(place, quartet.getTimestamp());
                    quartet.setCloudCover(cloudCover);

                    String icon = night.getString("icon");
                    String key = parseIconKey(icon);
                    if (WeatherIconTables.skyCoverCodes.containsKey(key)){
                        String conditionCode = WeatherIconTables.skyCoverCodes.get(key);
                        quartet.setIconCode(AbstractWeatherCache.toIconName(conditionCode,false));
                    }
                    double probabilityOfPrecip = parseNumericValue(icon);
                    quartet.setPrecipProbability(probabilityOfPrecip);
                }

                if (night != null){
                    //detailedForecast
                    String detailedForecast = night.getString("detailedForecast");
                    quartet.setSummaryNight(detailedForecast);

                    double temperature2 = readDouble(night, "temperature");
                    quartet.setDewPoint(temperature2);
                }else{
                    // NaN marks a day period with no following night.
                    quartet.setDewPoint(Double.NaN);
                }

                GeoPoint gp = new GeoPoint(String.valueOf(place.getLatitude()),String.valueOf(place.getLongitude()));
                // Built fresh on each pass from the same coordinates and zone. Only the calendar c
                // changes between passes.
                SunCalculator s = new SunCalculator(gp,TimeZone.getTimeZone(place.resolveTimeZone()));

                long sr = s.getSunrise(c).getTimeInMillis() / 1000;
                long ss = s.getSunset(c).getTimeInMillis() / 1000;
                quartet.setSunrise(sr);
                quartet.setSunset(ss);

                hourQuartets.add(quartet);
                // Must come after the sunrise and sunset calls so the first reading uses today's
                // date.
                c.add(Calendar.DAY_OF_MONTH,1);

            }

            forecast.setReadings(hourQuartets);

            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param oing The json string
     */
    @Override
    public Section parseHourly(Object oing,Location2 place) {
        try {
            // String.valueOf turns a JSONObject into its JSON text, so both a String and a
            // JSONObject argument are accepted. The text must carry a forecastHourly array.
            JSONObject jsonObject = new JSONObject(String.valueOf(oing));
            JSONArray daysArray = jsonObject.getJSONArray("forecastHourly");

            JSONArray dailyUvArr = null;
            try {
                if (jsonObject.has("uvData")){
                    // uvData is optional and stored as a string that holds a JSON array. If
                    // parsing fails, UV is simply skipped.
                    dailyUvArr = new JSONArray(jsonObject.getString("uvData"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Every map is keyed by TimeFormat.formatDateTimeCompact, so values from different
            // series meet on the same hour key. A later entry for the same hour overwrites an
            // earlier one.
            HashMap<String,Double> dewPointMap = new HashMap<>();
            HashMap<String,Double> cloudCoverMap = new HashMap<>();
            HashMap<String,Double> windSpeedMap = new HashMap<>();

            HashMap<String,Double> windChillMap = new HashMap<>();
            HashMap<String,Double> heatIndexMap = new HashMap<>();

            HashMap<String,Double> quantitativePrecipitationMap = new HashMap<>();
            HashMap<String,Long> durationMap = new HashMap<>();


            HashMap<String,Double> uvIndexMap = new HashMap<>();

            try {
                //uv
                if (dailyUvArr != null){
                    for (int i = 0; i < dailyUvArr.length(); i++) {

                        JSONObject hourObject = dailyUvArr.getJSONObject(i);
                        String validTime = hourObject.getString("DATE_TIME");
                        long date1 = parseUvTime(place,validTime) * 1000;
                        // UV times have hour precision, so each entry maps to exactly one hour
                        // key.
                        String timeKey = TimeFormat.formatDateTimeCompact(date1, place.resolveTimeZone(), Locale.getDefault());

                        //value
                        double value = readDouble(hourObject, "UV_VALUE");
                        if (!Double.isNaN(value))
                            uvIndexMap.put(timeKey,value);
                    }
                }

                if (jsonObject.has("forecastGridData")){
                    JSONObject forecastGridData = jsonObject.getJSONObject("forecastGridData");
                    JSONArray valuesArray  = null;
                    //wind chill
                    if (!forecastGridData.isNull("windChill")) {
                        if (!forecastGridData.getJSONObject("windChill").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("windChill").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime
                                String validTime = hourObject.getString("validTime");

                                // Each grid entry covers a run of hours. For example, a start of
                                // 06:00 with PT3H fills the keys for 06:00, 07:00 and 08:00 with
                                // the same value.
                                int durationDuration = parseDurationHours(validTime);
                                if (durationDuration > 0){
                                    long s1 = parseOffsetDateTime(place,validTime) * 1000;
                                    for (int f = 0; f < durationDuration; f++) {
                                        long s2 = s1 + (3600000L * f);
                                        String timeKey = TimeFormat.formatDateTimeCompact(s2, place.resolveTimeZone(), Locale.getDefault());
                                        //value
                                        double value = readDouble(hourObject, "value");
                                        if (!Double.isNaN(value)) {
                                            // Celsius values are converted with
                                            // celsiusToFahrenheit before storage. A NaN value
                                            // leaves the hour unset.
                                            windChillMap.put(timeKey, WeatherMath.celsiusToFahrenheit(value));
                                        }
                                    }
                                }
                            }
                        }
                    }


                    //heat index
                    if (!forecastGridData.isNull("heatIndex")) {
                        if (!forecastGridData.getJSONObject("heatIndex").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("heatIndex").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime
                                String validTime = hourObject.getString("validTime");

                                int durationDuration = parseDurationHours(validTime);
                                if (durationDuration > 0){
                                    long s1 = parseOffsetDateTime(place,validTime) * 1000;
                                    for (int f = 0; f < durationDuration; f++) {
                                        long s2 = s1 + (3600000L * f);
                                        String timeKey = TimeFormat.formatDateTimeCompact(s2, place.resolveTimeZone(), Locale.getDefault());
                                        //value
                                        double value = readDouble(hourObject, "value");
                                        if (!Double.isNaN(value)) {
                                            // Same expansion and conversion as wind chill, stored
                                            // in its own map.
                                            heatIndexMap.put(timeKey, WeatherMath.celsiusToFahrenheit(value));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //dew point
                    if (!forecastGridData.isNull("dewpoint")) {
                        if (!forecastGridData.getJSONObject("dewpoint").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("dewpoint").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime
                                String validTime = hourObject.getString("validTime");

                                int durationDuration = parseDurationHours(validTime);
                                if (durationDuration > 0){
                                    long s1 = parseOffsetDateTime(place,validTime) * 1000;
                                    for (int f = 0; f < durationDuration; f++) {
                                        long s2 = 3600000L * f + s1;
                                        String timeKey = TimeFormat.formatDateTimeCompact(s2, place.resolveTimeZone(), Locale.getDefault());
                                        //value
                                        double value = readDouble(hourObject, "value");
                                        if (!Double.isNaN(value)) {
                                            // Dew point from the grid. Hours without an entry get
                                            // a computed dew point in the hourly loop.
                                            dewPointMap.put(timeKey, WeatherMath.celsiusToFahrenheit(value));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //quantitative precipitation
                    if (!forecastGridData.isNull("quantitativePrecipitation")) {
                        if (!forecastGridData.getJSONObject("quantitativePrecipitation").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("quantitativePrecipitation").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {

                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime: start time with an ISO-8601 duration
                                String validTime = hourObject.getString("validTime");
                                // duration
                                int durationDuration = parseDurationHours(validTime);
                                // Unlike the other series, precipitation is not spread over the
                                // hours. The amount is stored once at the start hour, and
                                // durationMap keeps the span in milliseconds, so PT6H stores
                                // 21600000.
                                if (durationDuration > 0){
                                    long date1 = parseOffsetDateTime(place,validTime) * 1000;
                                    String timeKey = TimeFormat.formatDateTimeCompact(date1, place.resolveTimeZone(),Locale.getDefault());
                                    //value
                                    double value = readDouble(hourObject, "value");
                                    if (!Double.isNaN(value)) {
                                        quantitativePrecipitationMap.put(timeKey, value);
                                        durationMap.put(timeKey,durationDuration * 3600000L);
                                    }
                                }
                            }
                        }
                    }
                    //sky cover
                    if (!forecastGridData.isNull("skyCover")) {
                        if (!forecastGridData.getJSONObject("skyCover").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("skyCover").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime
                                String validTime = hourObject.getString("validTime");

                                int durationDuration = parseDurationHours(validTime);
                                if (durationDuration > 0){
                                    long s1 = parseOffsetDateTime(place,validTime) * 1000;
                                    for (int f = 0; f < durationDuration; f++) {
                                        long s2 = s1 + (3600000L * f);
                                        String timeKey = TimeFormat.formatDateTimeCompact(s2, place.resolveTimeZone(), Locale.getDefault());
                                        //value
                                        double value = readDouble(hourObject, "value");
                                        if (!Double.isNaN(value)) {
                                            // Stored unscaled, as given in the grid.
                                            cloudCoverMap.put(timeKey,value);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //wind gust
                    if (!forecastGridData.isNull("windGust")) {
                        if (!forecastGridData.getJSONObject("windGust").isNull("values")) {
                            valuesArray = forecastGridData.getJSONObject("windGust").getJSONArray("values");
                            for (int i = 0; i < valuesArray.length(); i++) {
                                JSONObject hourObject = valuesArray.getJSONObject(i);
                                //validTime
                                String validTime = hourObject.getString("validTime");

                                int durationDuration = parseDurationHours(validTime);
                                if (durationDuration > 0){
                                    long s1 = parseOffsetDateTime(place,validTime) * 1000;
                                    for (int f = 0; f < durationDuration; f++) {
                                        long s2 = s1 + (3600000L * f);
                                        String timeKey = TimeFormat.formatDateTimeCompact(s2, place.resolveTimeZone(), Locale.getDefault());
                                        //value
                                        double value = readDouble(hourObject, "value");
                                        if (!Double.isNaN(value)) {
                                            // Scaled by 0.2777777778, so 36 becomes 10.0.
                                            windSpeedMap.put(timeKey,value * 0.2777777778);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // a broken section ends the grid data parsing; the hourly list is still built
            }
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<>();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(place.resolveTimeZone()));

            // Read before the loop reuses c, so it is the place's current hour of day.
            int startHour = c.get(Calendar.HOUR_OF_DAY);


            for (int i = 0; i < daysArray.length(); i++) {
                JSONObject hourObject = daysArray.getJSONObject(i);

                Reading hour = new Reading();

                // True for night periods. It selects the night form of the icon below.
                boolean yes = !hourObject.getBoolean("isDaytime");

                //icon
                String key = parseIconKey(hourObject.getString("icon"));
                if (WeatherIconTables.skyCoverCodes.containsKey(key)){
                    key = WeatherIconTables.skyCoverCodes.get(key);
                    hour.setIconCode(AbstractWeatherCache.toIconName(key,false));
                }

                // When the table has no entry for the key, the raw key from parseIconKey is passed
                // to toIconName unchanged.
                hour.setIconCode(AbstractWeatherCache.toIconName(key,yes));

                String summary = hourObject.getString("shortForecast");
                hour.setSummaryDay(summary);


                String startTime = hourObject.getString("startTime");
                // Seconds, parsed with the offset in the period's own text.
                long timestamp = parseOffsetDateTime(place,startTime);
                hour.setTimestamp(timestamp);

                c.setTimeInMillis(hour.getTimestamp());

                // skip a first hour that is already over
                if (i == 0){
                    if (c.get(Calendar.HOUR_OF_DAY) < startHour){
                        continue;
                    }
                }

                //temperature
                double temperature = readDouble(hourObject, "temperature");
                hour.setTemperature(temperature);

                // A windSpeed with no digits leaves an empty string, and its parse throws. The
                // outer catch then makes the whole method return null.
                if (!hourObject.isNull("windSpeed")){
                    double value = Double.parseDouble(hourObject.getString("windSpeed").replaceAll("[^0-9]", ""));
                    hour.setHumidity(value * 0.44704);
                }

                if (!hourObject.isNull("windDirection")){
                    String direction = hourObject.getString("windDirection");
                    hour.setWindDirection(direction);
                }
                //relativeHumidity
                if (!hourObject.isNull("relativeHumidity")){
                    JSONObject o = hourObject.getJSONObject("relativeHumidity");
                    double relativeHumidity = readDouble(o, "value");
                    // Divided by 100, so 80 becomes 0.80.
                    hour.setRelativeHumidity(relativeHumidity / 100.0);
                }

                // A computed value that a grid wind chill for the same hour replaces further down.
                double windChill = WeatherMath.heatIndex(hour.getTemperature(), hour.getHeatIndex());
                hour.setWindChill(windChill);

                //probabilityOfPrecipitation
                if (!hourObject.isNull("probabilityOfPrecipitation")){
                    JSONObject o = hourObject.getJSONObject("probabilityOfPrecipitation");
                    double prob = readDouble(o, "value");
                    hour.setPrecipProbability(prob);
                }

                // The join key for every map filled above. Hours missing from a map keep the
                // per-period values set so far.
                String key1 = TimeFormat.formatDateTimeCompact(hour.getTimestamp(), place.resolveTimeZone(), Locale.getDefault());

                if (dewPointMap.containsKey(key1)){
                    hour.setPressure(dewPointMap.get(key1));
                }else{
                    // With no grid dew point for the hour, one is derived from the reading's
                    // temperature and getHeatIndex value.
                    hour.setPressure(WeatherMath.dewPoint(hour.getTemperature(), hour.getHeatIndex()));
                }

                // Both maps are filled together, so this only fails for hours that are not a
                // precipitation start.
                if (quantitativePrecipitationMap.containsKey(key1) && durationMap.containsKey(key1)){
                    hour.setSolarRadiation(quantitativePrecipitationMap.get(key1));
                    hour.setFetchedAt(durationMap.get(key1));
                }

                //cloudCover
                if (cloudCoverMap.containsKey(key1)){
                    hour.setWindBearing(cloudCoverMap.get(key1));
                }

                //uv
                if (uvIndexMap.containsKey(key1)){
                    hour.setPrecipChance(uvIndexMap.get(key1));
                }

                //wind gust
                if (windSpeedMap.containsKey(key1)){
                    hour.setUvIndex(windSpeedMap.get(key1));
                }

                //heat index
                if (heatIndexMap.containsKey(key1)){
                    hour.setWindGust(heatIndexMap.get(key1));
                }

                //wind chill
                if (windChillMap.containsKey(key1)){
                    // Set last, so a grid value wins over the computed one from earlier.
                    hour.setWindChill(windChillMap.get(key1));
                }

                readings.add(hour);

            }

            // Returns null rather than an empty Section, for example when the only period was the
            // skipped first hour. parseWeather then treats hourly as missing.
            if (readings.isEmpty()) {
                return null;
            }
            section.setReadings(readings);

            return section;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public WeatherData parseWeather(Location2 forecastLoc, int req, String oing) {
        // The bits of req mark required parts: 4 daily, 2 hourly, 1 current. A required part that
        // is missing or fails to parse makes the whole result null.
        if (!TextUtils.isEmpty(oing)) {
            try {
                JSONObject jsonObject = new JSONObject(oing);
                WeatherData forecast = new WeatherData();
                if (jsonObject.has(String.valueOf(DAILY))){
                    // Each part is stored as JSON text under its constant's string form, so it is
                    // parsed twice, first the outer object and then the part.
                    Forecast f = parseDaily(new JSONObject(jsonObject.getString(String.valueOf(DAILY))),forecastLoc);
                    forecast.setForecast(f);

                }
                if (forecast.getForecast() == null || forecast.getForecast().getReadings() == null || forecast.getForecast().getReadings().isEmpty()){
                     if ((req & 4) != 0){
                         return null;
                     }
                }
                Section section = null;
                // Hourly is parsed before current because the current conditions take this Section
                // as their fallback source.
                if (jsonObject.has(String.valueOf(HOURLY))){
                    Object jsonString = new JSONObject(jsonObject.getString(String.valueOf(HOURLY)));
                    section = parseHourly(jsonString,forecastLoc);
                    forecast.setSection(section);
                }
                if (forecast.getSection() == null){
                    if ((req & 2) != 0){
                        return null;
                    }
                }
                if (jsonObject.has(String.valueOf(CURRENT))){
                    Object jsonString = new JSONObject(jsonObject.getString(String.valueOf(CURRENT)));
                    // A null section, when hourly was absent, makes parseCurrentConditions throw
                    // internally and return null. That fails only requests that need current data.
                    Slot slot = parseCurrentConditions(jsonString,section,forecastLoc);
                    forecast.setSlot(slot);
                }
                if (forecast.getSlot() == null){
                    if ((req & 1) != 0){
                        return null;
                    }
                }

                // Alert failures are swallowed, so a broken alerts part never drops the rest of
                // the forecast.
                try{
                    if (jsonObject.has(String.valueOf(ALERTS))){
                        Object jsonString = new JSONObject(jsonObject.getString(String.valueOf(ALERTS)));
                        ArrayList<Alert> alerts = parseAlerts(jsonString);
                        forecast.setAlerts(alerts);
                    }
                }catch (Exception e){

                }
                // Set only when no required part failed above.
                forecast.setProvider(getProvider());

                return forecast;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void requestWeather(boolean b, Location2 place, int x, ForecastCallback callback) {
        // the hourly data is always requested as well
        int y = x;
        // parseWeather passes the hourly Section to the current-conditions parser, so bit 2 is
        // added whenever it is missing. For example, x = 1 becomes 3, x = 5 becomes 7, and x = 2
        // stays 2.
        if ((x & 2) == 0) {
            y = x | 2;
        }
        super.requestWeather(b, place, y, callback);
    }

}
