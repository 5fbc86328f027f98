/*
 * Fetches and parses weather for one location from several public weather services and returns it
 * as a WeatherData. getCached downloads the daily and current-conditions JSON, then hourly JSON
 * from up to three sources in turn, plus active alerts. It wraps the raw texts in one JSON object
 * under "conditions_daily", "hourly" and "alert", and passes that object to parseResponse.
 * parseResponse must parse the daily forecast before the hourly one, because the hourly parse
 * takes its sunrise and sunset times from the daily readings. After that it parses the current
 * observation, fills weak current values from the first hourly reading, and adds the alerts. A
 * successful result is saved with its cache time, and a single instance is shared through
 * getInstance.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import app.util2.Logger;
import geo.GeoPoint;
import suntimes.SunCalculator;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class NwsWeatherProvider extends WeatherCache {

    /**
     * Starts as null. The first getInstance call creates it.
     */
    private static NwsWeatherProvider instance;
    /**
     * Filled once when the class loads, with the single entry "en" mapped to "en".
     */
    public static HashMap<String, String> supportedLanguages = new HashMap<>();

    static {
        supportedLanguages.put("en", "en");
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static NwsWeatherProvider getInstance() {
        if (instance == null) {
            instance = new NwsWeatherProvider();
        }
        return instance;
    }

    /**
     * Stays empty until getApiKey loads a key, which is then reused.
     */
    private String apiKey;

    /**
     * Both values are in °F, and the test is >= 2: 20.0 and 22.0 count as a mismatch; 20.0 and
     * 21.9 do not.
     */
    private boolean isCurrentTempMismatch(double v, double currentTemp2) {
        double diff = v > currentTemp2 ? v - currentTemp2 : currentTemp2 - v;
        if (Math.abs(diff) >= 2) {
            // Logs the absolute difference and both temperatures just before a mismatch is
            // reported.
            Logger.log("isWrongCurrentTemp", diff + ":" + v + ":" + currentTemp2);
            return true;
        }

        return false;
    }

    /**
     * Any name that contains "wind" becomes just "wind". Other names lose every character that is
     * not a letter, so "ra50" becomes "ra" and "nbkn" stays "nbkn". If the call throws, for
     * example on a null icon, the result is "".
     */
    private String cleanIconName(String icon) {
        try {
            if (icon.contains("wind")) {
                return "wind";
            }
            icon = icon.replaceAll("[^A-Za-z]", "");
            return icon;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds a Slot that holds one Reading from the current-observation object. If any step
     * throws, the result is null, for example when the "Weather" or "Weatherimage" key is missing,
     * because getString throws on a missing key.
     */
    public Slot parseCurrentObservation(Object data, Location2 location) {
        try {
            final JSONObject json = (JSONObject) data;
            Slot slot = new Slot();
            Reading reading = new Reading();

            TimeZone localTimeZone = TimeZone.getTimeZone(location.resolveTimeZone());
            Calendar localCalendar = Calendar.getInstance(localTimeZone);
            // The calendar holds the current instant whatever its zone, and dividing by 1000
            // stores it in seconds.
            reading.setTimestamp(localCalendar.getTimeInMillis() / 1000);
            reading.setTemperature(optDoubleValue(json, "Temp")); //Temperature
            reading.setPressure(optDoubleValue(json, "Dewp"));
            // "Winds" is multiplied by 0.44704, the miles-per-hour to metres-per-second factor, so
            // 10 becomes 4.4704.
            reading.setHumidity(optDoubleValue(json, "Winds") * 0.44704); //Wind
            reading.setVisibility(optDoubleValue(json, "Windd")); //Wind Dir
            reading.setSnowfall(optDoubleValue(json, "Visibility")); //Visibility
            reading.setFogChance(optDoubleValue(json, "Altimeter")); //Altimeter

            String conditions = json.getString("Weather"); //Weather Conditions (Storm....)
            if (!TextUtils.isEmpty(conditions)) {
                conditions = conditions.trim();
            }
            reading.setSummaryDay(conditions);

            String iconImage = json.getString("Weatherimage");
            // This branch runs only when the image is empty or the literal "null" and a summary
            // exists. Only "smoke" or "haze" summaries choose an icon here. Any other summary
            // leaves the image as it was.
            if ((TextUtils.isEmpty(iconImage) || "null".equalsIgnoreCase(iconImage))
                    && !TextUtils.isEmpty(reading.getSummaryDay())) {
                if ("smoke".equalsIgnoreCase(reading.getSummaryDay())
                        || "haze".equalsIgnoreCase(reading.getSummaryDay())) {
                    Calendar dewsensCalendar = localCalendar;
                    long sunsetMillis;
                    GeoPoint point = new GeoPoint(String.valueOf(location.getLatitude()),
                            String.valueOf(location.getLongitude()));
                    TimeZone timeZone2 = TimeZone.getTimeZone(location.resolveTimeZone());
                    SunCalculator calculator = new SunCalculator(point, timeZone2);
                    Calendar sunriseCal = calculator.getSunset(dewsensCalendar);
                    sunsetMillis = sunriseCal.getTimeInMillis();
                    // The day/night choice compares the reading's timestamp with today's sunset
                    // from SunCalculator. A timestamp that is not greater than the sunset picks
                    // "smoke", otherwise "nsmoke".
                    boolean isDay = reading.getTimestamp() > sunsetMillis ? false : true;
                    iconImage = isDay ? "smoke" : "nsmoke";
                }
            } else if (!TextUtils.isEmpty(iconImage) && iconImage.contains(".")) {
                // Keeps the text before the first dot and then cleans it, so "ra50.png" becomes
                // "ra50" and then "ra".
                iconImage = iconImage.substring(0, iconImage.indexOf("."));
                iconImage = cleanIconName(iconImage);
            }

            // A known name is swapped for its compact code. An unknown one is logged and kept
            // unchanged.
            if (WeatherIconTables.compactCodes.containsKey(iconImage)) {
                iconImage = WeatherIconTables.compactCodes.get(iconImage);
            } else {
                Logger.log("Icon", "" + iconImage);
            }

            reading.setIconCode(iconImage);
            // "Relh" is a percentage, so 65 is stored as 0.65.
            reading.setRelativeHumidity(optDoubleValue(json, "Relh") / 100); //Relative Humidity
            // Must come after the temperature has been set, because the helper reads it back from
            // the reading.
            reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));
            // The observation is not read for this value, so it is marked NaN.
            reading.setPrecipChance(Double.NaN);
            slot.setDetail(reading);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Walks the parallel period arrays under "time" and "data" and builds one Reading for each
     * day. A day period and the night period after it are merged into one reading. Each reading
     * carries a timestamp in seconds and that day's sunrise and sunset. If one period throws, only
     * that period is skipped. If the top-level arrays are missing, the result is null.
     */
    public Forecast parseDailyForecast(Object data, Location2 location) {
        Forecast forecast;
        try {
            forecast = new Forecast();


            ArrayList<Reading> readings = new ArrayList<Reading>();
            JSONObject jsonTime = ((JSONObject) data).getJSONObject("time");
            JSONObject jsonData = ((JSONObject) data).getJSONObject("data");
            JSONArray startPeriodNames = jsonTime.getJSONArray("startPeriodName");
            JSONArray startValidTimes = jsonTime.getJSONArray("startValidTime");
            JSONArray temperatures = jsonData.getJSONArray("temperature");
            JSONArray pops = jsonData.getJSONArray("pop");
            JSONArray iconLinks = jsonData.getJSONArray("iconLink");
            // The "text" array is stored as dewPoints. Its strings become the summary for a day
            // period and the wind-direction value taken from the night that follows.
            JSONArray dewPoints = jsonData.getJSONArray("text");
            JSONArray weathers = jsonData.getJSONArray("weather");

            TimeZone timeZone = TimeZone.getTimeZone(location.resolveTimeZone());
            Calendar calendar = Calendar.getInstance(timeZone);
            for (int index = 0; index < temperatures.length(); index++) {
                try {
                    String startValidTime = startValidTimes.getString(index);
                    long timeStamp = parseLocalTime(location, startValidTime);
                    String sumary = startPeriodNames.getString(index);
                    sumary = sumary.toLowerCase();
                    final Reading reading = new Reading();
                    reading.setTimestamp(timeStamp);
                    // Points the calendar at this period's start, so the later sunrise and sunset
                    // lookups are for this period's date.
                    calendar.setTimeInMillis(timeStamp * 1000);
                    double temperature;
                    double pop;
                    double dewPoint;
                    String iconLink, windDirection, weather;
                    // The first period is a night, for example "Tonight". Its summary is cleared,
                    // and its temperature comes from the max temperature saved by an earlier
                    // parse. The night's own temperature goes to the dew-point slot.
                    if (index == 0 && sumary.contains("night")) {
                        sumary = "";
                        temperature = getMaxTemp(location, reading.getTimestamp());
                        dewPoint = temperatures.getDouble(index);
                        pop = pops.isNull(index) ? Double.NaN : pops.getDouble(index);
                        iconLink = iconLinks.getString(index);
                        windDirection = dewPoints.getString(index);
                        weather = weathers.getString(index);
                    } else {
                        temperature = temperatures.getDouble(index);
                        if (index == 0) {
                            // A first period that is a day saves its temperature and time, so a
                            // later parse that starts at night can reuse them.
                            saveMaxTemp(location, (float) temperature);
                            saveMaxTempTime(location, reading.getTimestamp());
                        }
                        pop = pops.isNull(index) ? Double.NaN : pops.getDouble(index);
                        iconLink = iconLinks.getString(index);
                        sumary = dewPoints.getString(index);
                        weather = weathers.getString(index);
                        // The next period, which is the night, gives the second temperature and
                        // text for the same reading.
                        int nextIndex = index + 1;
                        if (nextIndex < temperatures.length()) {
                            dewPoint = temperatures.getDouble(nextIndex);
                            windDirection = dewPoints.getString(nextIndex);
                            if (Double.isNaN(pop) && !pops.isNull(nextIndex)
                                    && pops.getDouble(nextIndex) > pop) {
                                pop = pops.getDouble(nextIndex);
                            }
                            // Consumes the night period, so together with the loop's own increment
                            // the index moves ahead by two. With [Today, Tonight, Mon, Mon Night],
                            // readings are built from indexes 0 and 2.
                            index++;
                        } else {
                            // A final period with no partner gets an empty wind direction and a
                            // NaN dew point.
                            windDirection = "";
                            dewPoint = Double.NaN;
                        }
                    }
                    // A missing link is replaced only when the weather text is "smoke". Otherwise
                    // the literal "null" goes on to the else branch below and comes out as "null".
                    if (TextUtils.isEmpty(iconLink) || "null".equals(iconLink)) {
                        if (!TextUtils.isEmpty(weather) &&
                                "smoke".equalsIgnoreCase(weather)) {
                            iconLink = "smoke";
                        }
                    }
                    String iconCode;
                    // For a DualImage link the name lies between the first '=' and the first '&':
                    // "x?i=tsra&j=ra" -> "tsra". Otherwise it lies between the last '/' and the
                    // last '.', or the end when there is no '.': "x/y/bkn.png" -> "bkn".
                    if (iconLink.contains("DualImage")) {
                        // If the link has no '&', substring throws and the inner catch drops this
                        // period.
                        iconCode = iconLink.substring(iconLink.indexOf("=") + 1, iconLink.indexOf("&"));
                        iconCode = cleanIconName(iconCode);
                    } else {
                        int dotIndex = iconLink.lastIndexOf(".");
                        iconCode = iconLink.substring(iconLink.lastIndexOf("/") + 1, dotIndex < 0 ? iconLink.length() : dotIndex);
                        iconCode = cleanIconName(iconCode);
                    }

                    reading.setCloudCover(temperature);
                    reading.setDewPoint(dewPoint);
                    reading.setRainfall(pop);
                    // Codes missing from compactCodes are kept as cleaned.
                    if (WeatherIconTables.compactCodes.containsKey(iconCode)) {
                        iconCode = WeatherIconTables.compactCodes.get(iconCode);
                    }
                    reading.setIconCode(iconCode);
                    reading.setSummaryDay(sumary);
                    reading.setWindDirection(windDirection);

                    GeoPoint point = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    TimeZone timeZone2 = TimeZone.getTimeZone(location.resolveTimeZone());
                    SunCalculator calculator = new SunCalculator(point, timeZone2);
                    // Uses the calendar set to this period's start, and both results are divided
                    // by 1000 to store seconds.
                    Calendar sunriseCal = calculator.getSunrise(calendar);
                    Calendar sunsetCal = calculator.getSunset(calendar);

                    long sunriseMillis = sunriseCal.getTimeInMillis() / 1000L;
                    long sunsetMillis = sunsetCal.getTimeInMillis() / 1000L;

                    reading.setSunrise(sunriseMillis);
                    reading.setSunset(sunsetMillis);
                    readings.add(reading);
                } catch (Exception e) {
                }
            }
            forecast.setReadings(readings);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return forecast;
    }

    /**
     * Picks one of three input shapes by its keys. "properties" means api.weather.gov periods,
     * which go to NwsWeatherParser. "location" means the MapClick digital JSON. Anything else is
     * read as the weather.com vt1hourlyforecast object. Null data, or any exception, returns null.
     */
    public Section parseHourlyForecast(Location2 location, JSONObject data, Forecast forecast) {
        if (data == null) {
            return null;
        }
        try {
            if (data.has("properties")) {
                return NwsWeatherParser.getInstance().parseHourly(data, location);
            }
            if (data.has("location")) {
                Section section = new Section();
                ArrayList<Reading> readings = new ArrayList<Reading>();
                // Shared by every nested block, so a second block with "unixtime" carries on the
                // hourly sequence where the first one stopped.
                long dt = 0;
                Calendar currentCal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));

                Iterator<String> iterator = data.keys();
                HashMap<Integer, Long> mapSunset = new HashMap<>();
                HashMap<Integer, Long> mapSunrise = new HashMap<>();

                // Builds day-of-month to sunrise and sunset maps from the daily readings. Only the
                // day number is the key, so two readings with the same day number leave the later
                // one's times.
                ArrayList<Reading> days = forecast.getReadings();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                for (int i = 0; i < days.size(); i++) {
                    Reading reading = days.get(i);
                    // getTimestamp, getSunrise and getSunset give milliseconds
                    cal.setTimeInMillis(reading.getTimestamp());
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    mapSunrise.put(day, reading.getSunrise());
                    mapSunset.put(day, reading.getSunset());
                }

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object object = data.get(key);
                    if (object instanceof JSONObject) {
                        JSONObject jsonData = (JSONObject) object;
                        if (jsonData.has("unixtime")) {
                            JSONArray hourlyTimestamp = jsonData.getJSONArray("unixtime");
                            JSONArray windSpeeds = jsonData.getJSONArray("windSpeed");
                            JSONArray windDirections = jsonData.getJSONArray("windDirection");
                            JSONArray windGusts = jsonData.getJSONArray("windGust");
                            JSONArray precipitationChance = jsonData.getJSONArray("pop");
                            JSONArray relativeHumidities = jsonData.getJSONArray("relativeHumidity");
                            JSONArray temperatures = jsonData.getJSONArray("temperature");
                            JSONArray iconLinks = jsonData.getJSONArray("iconLink");
                            JSONArray weatherTexts = jsonData.getJSONArray("weather");
                            JSONArray skyCoverages = jsonData.getJSONArray("cloudAmount");

                            for (int i = 0; i < hourlyTimestamp.length(); i++) {
                                try {
                                    // The "unixtime" values are not read. The first hour is the
                                    // current time with its minutes set to zero, and its seconds
                                    // are kept, so 14:37:12 becomes 14:00:12. Each later hour adds
                                    // 3,600,000 ms.
                                    if (dt == 0) {
                                        dt = currentCal.getTimeInMillis();
                                        currentCal.setTimeInMillis(dt);
                                        currentCal.set(Calendar.MINUTE, 0);
                                        dt = currentCal.getTimeInMillis();
                                    } else {
                                        dt += (60 * 60 * 1000);
                                    }

                                    Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                                    cal2.setTimeInMillis(dt);
                                    int day = cal2.get(Calendar.DAY_OF_MONTH);
                                    long time = cal2.getTimeInMillis() + (24 * 60 * 60 * 1000);
                                    cal2.setTimeInMillis(time);
                                    // A day that has no map entry keeps 0 for both sunrise and
                                    // sunset, so dt > sunset holds and the hour counts as night.
                                    long sunset = 0, sunrise = 0;
                                    if (mapSunset.containsKey(day)) {
                                        sunset = mapSunset.get(day);
                                    }
                                    if (mapSunrise.containsKey(day)) {
                                        sunrise = mapSunrise.get(day);
                                    }
                                    // Sunrise, sunset and dt are in milliseconds
                                    boolean isNight = dt > sunset || dt < sunrise;
                                    // Converts miles per hour to metres per second.
                                    double windSpeed = windSpeeds.getDouble(i) * 0.44704;
                                    double windDirection = windDirections.getDouble(i);
                                    String windGustString = windGusts.getString(i);
                                    double windGust;
                                    // A gust that is empty, the literal "null" or not a number
                                    // becomes NaN. The gust value is then not set on the reading.
                                    if (!TextUtils.isEmpty(windGustString) && !"null".equals(windGustString)) {
                                        try {
                                            windGust = Double.valueOf(windGustString);
                                        } catch (Exception e) {
                                            windGust = Double.NaN;
                                        }
                                    } else {
                                        windGust = Double.NaN;
                                    }
                                    double rainfall = precipitationChance.getDouble(i);
                                    double relativeHumidity = relativeHumidities.getDouble(i);
                                    double temperature = temperatures.getDouble(i);
                                    double cloudCover = skyCoverages.getDouble(i);
                                    String iconLink = iconLinks.getString(i);
                                    // Removes ".png" and cleans the rest, so "bkn30.png" becomes
                                    // "bkn".
                                    String iconCode = cleanIconName(iconLink.replace(".png", ""));
                                    // An empty code makes charAt throw, and the outer catch drops
                                    // this hour.
                                    String firstChar = String.valueOf(iconCode.charAt(0));
                                    boolean dore = false;
                                    // Forces the night prefix to match the computed day or night
                                    // state, so "bkn" at night becomes "nbkn" and "nbkn" by day
                                    // becomes "bkn". dore records the change so that the summary
                                    // follows the new code and not the feed's weather text.
                                    if (isNight && !"n".equals(firstChar)) {
                                        iconCode = "n" + iconCode;
                                        dore = true;
                                    } else if (!isNight && "n".equals(firstChar)) {
                                        iconCode = iconCode.substring(1);
                                        dore = true;
                                    }

                                    if (WeatherIconTables.compactCodes.containsKey(iconCode)) {
                                        iconCode = WeatherIconTables.compactCodes.get(iconCode);
                                    }
                                    String summary;
                                    if (dore) {
                                        summary = WeatherIconTables.getTextForCondition(iconCode);
                                    } else {
                                        summary = weatherTexts.getString(i);
                                    }
                                    Reading reading = new Reading();
                                    // dt is in milliseconds and the reading stores seconds.
                                    reading.setTimestamp(dt / 1000);
                                    reading.setHumidity(windSpeed);
                                    reading.setWindBearing(cloudCover);
                                    reading.setVisibility(windDirection);
                                    reading.setRainfall(rainfall);
                                    // A percentage becomes a fraction, so 80 is stored as 0.8.
                                    reading.setRelativeHumidity(relativeHumidity / 100);
                                    reading.setTemperature(temperature);

                                    if (!Double.isNaN(windGust)) {
                                        windGust = windGust * 0.44704;
                                        reading.setUvIndex(windGust);
                                    }
                                    // Both derived values run after the temperature is set,
                                    // because they read it back from the reading.
                                    reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));
                                    reading.setIconCode(iconCode);
                                    reading.setSummaryDay(summary);
                                    reading.setPressure(WeatherMath.dewPoint(reading.getTemperature(), reading.getHeatIndex()));
                                    try {
                                        readings.add(reading);
                                    } catch (Exception ignored) {
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                // With no hourly readings the result is null, and parseResponse then returns null
                // as well.
                if (readings.isEmpty()) {
                    return null;
                }
                section.setReadings(readings);
                return section;
            }
            JSONObject hourlyForecast = data.getJSONObject("vt1hourlyforecast");
            JSONArray processTimeArray = hourlyForecast.getJSONArray("processTime");
            JSONArray temperatureArray = hourlyForecast.getJSONArray("temperature");
            JSONArray precipitationPercentArray = hourlyForecast.getJSONArray("precipPct");
            JSONArray uvIndexArray = hourlyForecast.getJSONArray("uvIndex");
            JSONArray iconArray = hourlyForecast.getJSONArray("icon");
            JSONArray windSpeedArray = hourlyForecast.getJSONArray("windSpeed");
            JSONArray windDirDegArray = hourlyForecast.getJSONArray("windDirDegrees");
            JSONArray phraseArray = hourlyForecast.getJSONArray("phrase");
            JSONArray dayIndArray = hourlyForecast.getJSONArray("dayInd");
            JSONArray feelsLikeArray = hourlyForecast.getJSONArray("feelsLike");

            final Section section = new Section();
            final ArrayList<Reading> readings = new ArrayList<>();
            WeatherConfig.requireInstance().getDataCallback();
            for (int i = 0; i < processTimeArray.length(); i++) {
                Reading reading = new Reading();
                // The processTime values carry their own offset and are stored as epoch seconds.
                long timestamp = parseUtcTime(processTimeArray.getString(i));
                reading.setTimestamp(timestamp);
                reading.setSummaryDay(phraseArray.getString(i));
                reading.setVisibility(windDirDegArray.getDouble(i));
                // Scaled by 1/3.6, so 36 becomes 10.
                reading.setHumidity(windSpeedArray.getDouble(i) * 0.277777778);
                // A bad temperature leaves that field unset but still keeps the reading.
                try {
                    reading.setTemperature(temperatureArray.getDouble(i));
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                reading.setRainfall(precipitationPercentArray.getDouble(i));
                reading.setPrecipChance(uvIndexArray.getDouble(i));
                reading.setWindChill(feelsLikeArray.getDouble(i));
                String iconCompCode = iconArray.getString(i);
                // The code is looked up in numericCodeAliases. An unknown code gives null, and
                // then no icon is set for that hour.
                iconCompCode = WeatherIconTables.numericCodeAliases.get(iconCompCode);
                if (!TextUtils.isEmpty(iconCompCode)) {
                    String iconSuffix = dayIndArray.getString(i);
                    // A dayInd containing "night" sends the night flag to toIconName.
                    boolean isNight = isNightIcon(iconSuffix);
                    iconCompCode = toIconName(iconCompCode, isNight);
                    reading.setIconCode(iconCompCode);
                }
                readings.add(reading);
            }
            section.setReadings(readings);
            return section;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }


    /**
     * Loads key 0 through ApiUtils with the app context whenever the cached key is empty.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 0);
        }
        return apiKey;
    }

    /**
     * Reads a zone-less date-time as wall time in the location's zone and returns epoch seconds.
     * Text after the seconds is ignored by parse. A parse failure returns 0. A null string throws
     * NullPointerException, which is not caught here.
     */
    public long parseLocalTime(Location2 location, String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            dateString = dateString.trim();
            TimeZone timeZone = TimeZone.getTimeZone(location.resolveTimeZone());
            simpleDateFormat.setTimeZone(timeZone);
            Date date = simpleDateFormat.parse(dateString);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The offset in the string decides the instant, and the result is in epoch seconds. A parse
     * failure returns 0.
     */
    public long parseUtcTime(String dateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            TimeZone timeZone = TimeZone.getTimeZone("GMT");
            simpleDateFormat.setTimeZone(timeZone);
            Date date = simpleDateFormat.parse(dateString);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isNightIcon(String iconSuffix) {
        // The match is case-sensitive and can be anywhere in the string, so "night" gives true and
        // "Night" gives false.
        if (iconSuffix.indexOf("night") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Parses the combined JSON built by getCached. If the daily forecast, hourly section or
     * current observation is missing or fails, the result is null. Alerts are optional.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        JSONObject jsonObject;
        WeatherData data;
        Slot slot;
        try {
            jsonObject = new JSONObject(result);
            // getString throws on a missing key, which lands in the catch and returns null.
            if (TextUtils.isEmpty(jsonObject.getString("conditions_daily"))) {
                return null;
            }
            JSONObject obj = new JSONObject(jsonObject.getString("conditions_daily"));
            data = new WeatherData();

            Forecast forecast = parseDailyForecast(obj, location);

            // A forecast with no daily readings is treated as a failed response.
            if (forecast == null || forecast.getReadings() == null || forecast.getReadings().size() < 1) {
                return null;
            }
            data.setForecast(forecast);

            JSONObject obj2 = null;
            // A missing "hourly" key throws. An empty one leaves obj2 as null, so
            // parseHourlyForecast returns null and so does this method.
            String hourlyString = jsonObject.getString("hourly");
            if (!TextUtils.isEmpty(hourlyString)) {
                obj2 = new JSONObject(hourlyString);
            }
            Section section = parseHourlyForecast(location, obj2, forecast);
            if (section == null) {
                return null;
            }
            data.setSection(section);
            // The current observation sits inside the daily object, not at the top level.
            JSONObject currentObject = obj.getJSONObject("currentobservation");
            slot = parseCurrentObservation(currentObject, location);
            if (slot == null)
                return null;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
        try {
            Reading reading = slot.getDetail();
            // The current observation is replaced with the first hourly reading in three cases:
            // its temperature is NaN, it differs from the first hour by at least 2 degrees, or its
            // summary is empty or "NA".
            if (reading != null && data.getSection() != null && data.getSection().getReadings() != null && data.getSection().getReadings().size() > 0) {
                Reading reading2 = data.getSection().getReadings().get(0);
                if (Double.isNaN(reading.getTemperature()) || isCurrentTempMismatch(reading.getTemperature(), reading2.getTemperature())
                        || "NA".equalsIgnoreCase(reading.getSummaryDay()) || TextUtils.isEmpty(reading.getSummaryDay())) {
                    // This is the same object as reading, so the fields below are overwritten in
                    // place and its timestamp is kept.
                    Reading reading3 = slot.getDetail();
                    reading3.setHumidity(reading2.getHumidity());
                    reading3.setWindBearing(reading2.getWindBearing());
                    reading3.setVisibility(reading2.getVisibility());
                    reading3.setRainfall(reading2.getRainfallRounded());
                    reading3.setRelativeHumidity(reading2.getHeatIndex());
                    reading3.setTemperature(reading2.getTemperature());
                    reading3.setWindChill(reading2.getWindChill());
                    reading3.setSummaryDay(reading2.getSummaryDay());
                    reading3.setIconCode(reading2.getIconCode());
                    reading3.setPressure(reading2.getPressure());
                    slot.setDetail(reading3);
                }
            }
        } catch (Exception ignored) {
            // Any failure while merging drops the whole result.
            return null;
        }
        try {
            data.setSlot(slot);
            try {
                if (jsonObject.has("alert")) {
                    // Each GeoJSON feature's "properties" becomes one Alert. Any exception in this
                    // block skips every alert, because setAlerts runs only after the loop, but the
                    // forecast is still returned.
                    JSONObject alerts = new JSONObject(jsonObject.getString("alert"));
                    JSONArray featuresArray = alerts.getJSONArray("features");
                    if (featuresArray != null && featuresArray.length() > 0) {
                        ArrayList<Alert> allAlerts = new ArrayList<>();
                        for (int i = 0; i < featuresArray.length(); i++) {
                            JSONObject featureObject = featuresArray.getJSONObject(i);
                            JSONObject properties = featureObject.getJSONObject("properties");
                            Alert alert = new Alert();
                            alert.setAlertId(properties.getString("headline"));
                            alert.setArea(properties.getString("description"));
                            String startTime = properties.getString("effective");
                            String endTime = properties.getString("ends");
                            String severity = properties.getString("event");
                            long start = FlexSource.parseIsoTime(startTime) * 1000;
                            long end = FlexSource.parseIsoTime(endTime) * 1000;
                            // If FlexSource.parseIsoTime gives 0, the raw start text goes into the
                            // title and no start time is set. The end time is handled the same way
                            // with the description.
                            if (start != 0) {
                                alert.setStartTime(start);
                            } else {
                                alert.setTitle(startTime);
                            }
                            if (end != 0) {
                                alert.setEndTime(end);
                            } else {
                                alert.setDescription(endTime);
                            }
                            // Only these two event names get ADVISORY. Every other event leaves
                            // the severity unset.
                            if ("Heat Advisory".equals(severity) ||
                                    "Air Quality Alert".equals(severity)) {
                                alert.setSeverity(Alert.Severity.ADVISORY);
                            }
                            allAlerts.add(alert);
                        }
                        data.setAlerts(allAlerts);
                    }
                }
            } catch (Exception ignored) {
            }
            data.setProvider(getProvider());
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
        return data;
    }

    /**
     * Fetches fresh data over the network for the location and parses it. The daily request must
     * succeed. Hourly data comes from the first source that passes its check, and alerts are
     * optional. Any exception returns null, and nothing is saved unless parsing succeeds.
     */
    @Override
    public WeatherData getCached(Location2 location) {
        String urlHourlyForecast = String.format(Locale.ENGLISH,
                "https://forecast.weather.gov/MapClick.php?lat=%s&lon=%s&FcstType=digitalJSON",
                location.getLatitude(), location.getLongitude());

        String conditionDaily = String.format(Locale.ENGLISH,
                "https://forecast.weather.gov/MapClick.php?lat=%s&lon=%s&FcstType=json",
                location.getLatitude(), location.getLongitude());
        Logger.log("conditionDaily", "" + conditionDaily);

        String urlAlert = String.format(Locale.ENGLISH,
                "https://api.weather.gov/alerts/active?point=%s,%s",
                location.getLatitude(), location.getLongitude());
        Logger.log("urlAlert", "" + urlAlert);

        try {

            String conditionDailyResult = WeatherClient.getInstance().fetchText(conditionDaily);

            // The daily and current text is required, so an empty fetch ends here with null.
            if (TextUtils.isEmpty(conditionDailyResult)) return null;

            String hourlyforecastResult = WeatherClient
                    .getInstance().fetchText(urlHourlyForecast);
            Logger.log("urlForecastHourly", "" + urlHourlyForecast);

            boolean hourlyError = false;
            // Hourly data is rejected when it is empty or when any nested object lacks
            // "temperature". Malformed JSON only logs, and the text is passed on as it is.
            if (TextUtils.isEmpty(hourlyforecastResult)) {
                hourlyError = true;
            } else {
                try {
                    JSONObject hourlyForecastObject = new JSONObject(hourlyforecastResult);
                    Iterator iterator = hourlyForecastObject.keys();

                    while (iterator.hasNext()) {
                        Object object = hourlyForecastObject.get((String) iterator.next());
                        if (object instanceof JSONObject) {
                            JSONObject jsonData = (JSONObject) object;
                            if (!jsonData.has("temperature")) {
                                hourlyError = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (hourlyError) {
                String urlForecast = String.format(Locale.ENGLISH,
                        "https://api.weather.gov/points/%s,%s",
                        location.getLatitude(), location.getLongitude());
                // This lookup is not inside the inner try, so a failed or unreadable points
                // response ends the whole call with null.
                String content = WeatherClient.getInstance().fetchText(urlForecast);
                JSONObject properties = new JSONObject(content)
                        .getJSONObject("properties");
                String hourlyUrl = properties.getString("forecastHourly");
                try {
                    String hourlyforecastResult2 = WeatherClient
                            .getInstance().fetchText(hourlyUrl);
                    if (!TextUtils.isEmpty(hourlyforecastResult2)) {
                        JSONObject jobj2 = new JSONObject(hourlyforecastResult2);
                        properties = jobj2.getJSONObject("properties");
                        // Accepted only when "periods" is present. parseHourlyForecast then sees
                        // "properties" and uses NwsWeatherParser.
                        if (properties.has("periods")) {
                            hourlyError = false;
                            hourlyforecastResult = hourlyforecastResult2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The last fallback needs the API key, and an empty answer ends the call with null.
            if (hourlyError) {
                urlHourlyForecast = String.format(Locale.ENGLISH,
                        "https://api.weather.com/v2/turbo/vt1hourlyforecast?apiKey=%s&format=json&units=e&language=en&geocode=%s,%s",
                        getApiKey(), location.getLatitude(), location.getLongitude());
                hourlyforecastResult = WeatherClient.getInstance().fetchText(urlHourlyForecast);

                if (TextUtils.isEmpty(hourlyforecastResult)) return null;
            }

            // An empty or failed alert fetch only leaves the result without alerts.
            String alertString = WeatherClient.getInstance().fetchText(urlAlert);

            JSONObject jsonObjectResult = new JSONObject();
            jsonObjectResult.put("conditions_daily", conditionDailyResult);
            jsonObjectResult.put("hourly", hourlyforecastResult);
            jsonObjectResult.put("alert", alertString);
            // The same combined text is parsed and then saved, so the cached copy has the shape
            // parseResponse reads.
            String completeJsonResult = jsonObjectResult.toString();
            WeatherData data = parseResponse(location, completeJsonResult);
            if (data != null) {
                // No error. Save this result.
                saveCacheTime(location, System.currentTimeMillis());
                saveCachedJson(location, completeJsonResult);
            }

            return data;
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        // No location id is used here, so this always returns null.
        return null;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.NATIONAL_WEATHER_SERVICE;
    }

}
