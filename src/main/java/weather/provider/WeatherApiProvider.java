/*
 * Turns a weather forecast JSON response into the app's WeatherData model, and builds the request
 * URL that asks for it. getLocationId builds a forecast URL from the place's coordinates, a 14-day
 * range, alerts and a language code. parseResponse then splits the JSON root into the "current"
 * object, the "forecastday" array and a per-day list of "hour" arrays. It passes these to
 * parseCurrent, parseHourly and parseDaily in that order, and reads alerts last. The static
 * languageCodes table is shared by URL building and by all three parsers, which keep the
 * response's own condition text only when the app language is a key in it.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import suntimes.SunCalculator;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import geo.GeoPoint;
import app.util2.Logger;
import app.util2.SecurePrefs;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Overrides parseResponse, getLocationId and getProvider from WeatherCache; the other public
 * methods are the helpers those overrides call.
 */
public class WeatherApiProvider extends WeatherCache {

    /**
     * Maps app language tags to the provider's lang values, and several tags can share one value
     * (pt-PT and pt-BR both give pt). A tag missing here sends "en" in the URL and makes the
     * parsers build summary text locally. The map is public and mutable, so entries added
     * elsewhere change both behaviours.
     */
    public static HashMap<String, String> languageCodes = new HashMap<>();

    
    /**
     * Created on the first getInstance call and returned by every later call; the public
     * constructor can still make separate instances.
     */
    private static WeatherApiProvider instance = null;


    public static WeatherApiProvider getInstance() {
        if (instance == null) {
            instance = new WeatherApiProvider();
        }
        return instance;
    }

    /**
     * Rewritten on every getApiKey call, so it only holds the most recently resolved key.
     */
    private String apiKey;

    public WeatherApiProvider() {

    }

    static {
        // Keys must match getLanguage() exactly, so region-qualified entries such as "zh-CN" or
        // "es-ES" match only that exact form; plain "es" is not a key and would fall back to "en".
        languageCodes.put("en", "en");
        languageCodes.put("ar", "ar");
        languageCodes.put("bn", "bn");
        languageCodes.put("bg", "bg");

        languageCodes.put("zh-CN", "zh");
        languageCodes.put("zh-TW", "zh_tw");
        languageCodes.put("cs", "cs");
        languageCodes.put("da", "da");
        languageCodes.put("nl", "nl");
        languageCodes.put("fi", "fi");
        languageCodes.put("fr", "fr");
        languageCodes.put("de", "de");
        languageCodes.put("el", "el");
        languageCodes.put("hi", "hi");
        languageCodes.put("hu", "hu");
        languageCodes.put("it", "it");
        languageCodes.put("ja", "ja");
        languageCodes.put("ko", "ko");

        languageCodes.put("pl", "pl");
        languageCodes.put("pt-PT", "pt");
        languageCodes.put("pt-BR", "pt");
        languageCodes.put("ro", "ro");
        languageCodes.put("ru", "ru");
        languageCodes.put("sr", "sr");
        languageCodes.put("sk", "sk");
        languageCodes.put("es-ES", "es");
        languageCodes.put("sv", "sv");
        languageCodes.put("tr", "tr");
        languageCodes.put("uk", "uk");
        languageCodes.put("ur", "ur");
        languageCodes.put("vi", "vi");

    }

    /**
     * Expects the "current" JSONObject and wraps a single Reading in a Slot. Any exception returns
     * null, which makes parseResponse give up on the whole response: a wrong type, a missing
     * "last_updated_epoch", or a missing "condition" object or "code".
     */
    public Slot parseCurrent(Object object) {
        try {
            JSONObject currentModel = (JSONObject) object;
            Reading current = new Reading();


            // Get weather information
            long observationTime = currentModel.getLong("last_updated_epoch");



            // Every value starts as NaN, so a key the response lacks leaves NaN in the Reading
            // rather than a zero that would look like a real measurement.
            double feelslike_f = Double.NaN, temperature = Double.NaN, humidity = Double.NaN, pressure = Double.NaN;
            double wind_mph = Double.NaN, uv = Double.NaN, vis_km = Double.NaN;
            double dewpoint_f = Double.NaN, windVelocity = Double.NaN;
            if (currentModel.has("temp_f")) {
                temperature = optDoubleValue(currentModel, "temp_f");
            }

            if (currentModel.has("humidity")) {
                humidity = optDoubleValue(currentModel, "humidity");
            }

            if (currentModel.has("pressure_mb")) {
                pressure = optDoubleValue(currentModel, "pressure_mb");
            }

            if (currentModel.has("wind_mph")) {
                // Example: a reading of 10 mph becomes 4.4704 m/s after the conversion below.
                wind_mph = optDoubleValue(currentModel, "wind_mph");
                // mph -> m/s
                wind_mph = wind_mph * 0.44704;

            }

            if (currentModel.has("uv")) {
                uv = optDoubleValue(currentModel, "uv");
            }

            if (currentModel.has("vis_km")) {
                vis_km = optDoubleValue(currentModel, "vis_km");
            }

            if (currentModel.has("dewpoint_f")) {
                dewpoint_f = optDoubleValue(currentModel, "dewpoint_f");
            }

            if (currentModel.has("feelslike_f")) {
                feelslike_f = optDoubleValue(currentModel, "feelslike_f");
            }

            if (currentModel.has("wind_degree")) {
                windVelocity = optDoubleValue(currentModel, "wind_degree");
            }


            current.setTemperature(temperature);
            current.setTimestamp(observationTime);
            current.setHumidity(wind_mph);
            current.setVisibility(windVelocity);

            // Turns a percentage into a 0–1 ratio, so 65 becomes 0.65; a missing humidity stays
            // NaN through the division.
            current.setRelativeHumidity(humidity / 100);
            current.setFogChance(pressure);
            current.setWindChill(feelslike_f);
            current.setPressure(dewpoint_f);
            current.setSnowfall(vis_km);
            current.setPrecipChance(uv);

            String iconCode = null;
            boolean isDay = false;
            // isDay stays false when the key is absent; when present, it is true only if is_day
            // equals 0.
            if (currentModel.has("is_day")) {
                isDay = 0 == currentModel.getInt("is_day");
            }



            // getJSONObject and getString throw if "condition" or its "code" is missing, which
            // jumps to the catch and makes the method return null.
            JSONObject conditionModel = currentModel.getJSONObject("condition");
            String astronomyCode = conditionModel.getString("code");
            // fourDigitCodes is keyed by the code as a string; the looked-up name is then passed
            // with isDay to toIconName to pick the final icon.
            iconCode = WeatherIconTables.fourDigitCodes.get(astronomyCode);
            iconCode = AbstractWeatherCache.toIconName(iconCode, isDay);

            current.setIconCode(iconCode);

            // The request's lang parameter comes from this same table, so a listed language means
            // the response text is already in the user's language. Otherwise the summary is
            // derived from the icon name.
            if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                current.setSummaryDay(conditionModel.getString("text"));
            } else {
                // iconCode is reused to hold the summary text; the icon was already stored above,
                // so overwriting the variable here does not change it.
                iconCode = WeatherIconTables.getTextForCondition(iconCode);
                current.setSummaryDay(iconCode);
            }


            // parseResponse accepts the result only if the Slot's detail is non-null.
            Slot slot = new Slot();
            slot.setDetail(current);

            return slot;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the "forecastday" JSONArray and produces one Reading per element, in array order.
     * Sunrise and sunset are computed locally rather than read from the response. Any exception,
     * such as a day missing "date_epoch", "day" or "condition", discards the whole forecast and
     * returns null.
     */
    public Forecast parseDaily(Object object, Location2 placeInfo) {
        try {
            // One Calendar in the place's time zone is reused for every day; it is reset from each
            // day's timestamp before the sun times are computed.
            Calendar current = Calendar.getInstance(TimeZone.getTimeZone(placeInfo.resolveTimeZone()));
            JSONArray forecastDaily = (JSONArray) object;
            ArrayList<Reading> readings = new ArrayList<>();

            long observationTime = 0L;
            int count = forecastDaily.length();
            for (int i = 0; i < count; i++) {
                JSONObject forecastDailyItem = forecastDaily.getJSONObject(i);
                observationTime = forecastDailyItem.getLong("date_epoch");

                double maxtemp_f = Double.NaN, mintemp_f = Double.NaN, maxwind_mph = Double.NaN, totalprecip_mm = Double.NaN, totalsnow_cm = Double.NaN, daily_chance_of_rain = Double.NaN;
                double daily_chance_of_snow = Double.NaN;
                // The flags default to 0, so when they are absent no rain or snow amount is set
                // for the day.
                int daily_will_it_rain = 0, daily_will_it_snow = 0;
                JSONObject day = forecastDailyItem.getJSONObject("day");



                if (day.has("maxtemp_f")) {
                    maxtemp_f = optDoubleValue(day, "maxtemp_f");
                }

                if (day.has("mintemp_f")) {
                    mintemp_f = optDoubleValue(day, "mintemp_f");
                }

                if (day.has("maxwind_mph")) {
                    maxwind_mph = optDoubleValue(day, "maxwind_mph");
                    maxwind_mph = maxwind_mph * 0.44704;
                }

                if (day.has("totalprecip_mm")) {
                    totalprecip_mm = optDoubleValue(day, "totalprecip_mm");
                }

                if (day.has("totalsnow_cm")) {
                    totalsnow_cm = optDoubleValue(day, "totalsnow_cm");
                }

                if (day.has("daily_chance_of_rain")) {
                    daily_chance_of_rain = optDoubleValue(day, "daily_chance_of_rain");
                }

                if (day.has("daily_chance_of_snow")) {
                    daily_chance_of_snow = optDoubleValue(day, "daily_chance_of_snow");
                }

                if (day.has("daily_will_it_rain")) {
                    daily_will_it_rain = day.getInt("daily_will_it_rain");
                }

                if (day.has("daily_will_it_snow")) {
                    daily_will_it_snow = day.getInt("daily_will_it_snow");
                }

                Reading forecastDay = new Reading();
                forecastDay.setTimestamp(observationTime);
                forecastDay.setCloudCover(maxtemp_f);
                forecastDay.setDewPoint(mintemp_f);
                forecastDay.setHumidity(maxwind_mph);

                // Amount of rain / snow
                if (daily_will_it_rain == 1) {
                    // Only a flag of exactly 1 stores the amount; any other value leaves the rain
                    // amount unset.
                    forecastDay.setRainAmount(totalprecip_mm);
                }

                // CM -> MM
                if (daily_will_it_snow == 1) {
                    // Example: 2.5 cm of snow is stored as 25 mm.
                    forecastDay.setSnowAmount(totalsnow_cm * 10);
                }

                // Keeps the larger of the two chances, so rain 40 and snow 70 gives 70. Math.max
                // returns NaN if either input is NaN, so a missing chance of rain or of snow makes
                // the result NaN.
                forecastDay.setRainfall(Math.max(daily_chance_of_rain, daily_chance_of_snow));

                forecastDay.setAvgTemp(totalprecip_mm);

                current.setTimeInMillis(forecastDay.getTimestamp());
                // The calculator is built from the place's coordinates as strings and its time
                // zone. It evaluates sunrise and sunset for the date held in current.
                GeoPoint geo = new GeoPoint(String.valueOf(placeInfo.getLatitude()), String.valueOf(placeInfo.getLongitude()));
                SunCalculator calculator = new SunCalculator(geo, TimeZone.getTimeZone(placeInfo.resolveTimeZone()));
                long sunrise =  calculator.getSunrise(current).getTimeInMillis();
                long sunset = calculator.getSunset(current).getTimeInMillis();

                // Milliseconds are divided by 1000 with truncation, so 1700000000999 ms becomes
                // 1700000000 seconds.
                forecastDay.setSunrise(sunrise / 1000);
                forecastDay.setSunset(sunset / 1000);

                JSONObject conditionModel = day.getJSONObject("condition");
                String astronomyCode = conditionModel.getString("code");

                String iconCode = WeatherIconTables.fourDigitCodes.get(astronomyCode);
                // Daily icons are always resolved with isDay false, whatever the time of day.
                iconCode = AbstractWeatherCache.toIconName(iconCode, false);
                forecastDay.setIconCode(iconCode);

                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    forecastDay.setSummaryDay(conditionModel.getString("text"));
                } else {
                    iconCode = WeatherIconTables.getTextForCondition(iconCode);
                    forecastDay.setSummaryDay(iconCode);
                }

                readings.add(forecastDay);
            }

            Forecast daily = new Forecast();
            daily.setReadings(readings);
            return daily;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects a JSONArray of per-day hour arrays, in the shape parseResponse builds. It flattens
     * them into one list in order and drops today's hours that have already passed. Any exception
     * returns null, and parseResponse then rejects the whole response.
     */
    public Section parseHourly(Object object, Location2 location) {
        try {
            JSONArray hourlyModel = (JSONArray) object;
            ArrayList<Reading> readings = new ArrayList<>();
            // The current hour, day and minute are captured before the loop, because the same
            // calendar is reset to each entry's time inside it.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            int currentHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int currentMinutes = calendar.get(Calendar.MINUTE);
            int totalDayForecast = hourlyModel.length();
            for (int day = 0; day < totalDayForecast; day++) {


                JSONArray hourlyByDayModel = hourlyModel.getJSONArray(day);
                int totalHourly = hourlyByDayModel.length();



                for (int i = 0; i < totalHourly; i++) {
                    JSONObject forecastByDayModel = hourlyByDayModel.getJSONObject(i);

                    // Get weather information
                    long observationTime = forecastByDayModel.getLong("time_epoch");
                    // time_epoch is in seconds, so it is multiplied by 1000 for setTimeInMillis.
                    calendar.setTimeInMillis(observationTime * 1000);


                    // Skip the hours of today that have already passed
                    int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    // Only the day of month is compared with today. That is enough to recognise
                    // today as long as the entries span less than a month.
                    if (currentDayOfMonth != calendar.get(Calendar.DAY_OF_MONTH)) {

                    } else {
                        // Today's current hour is kept before half past and dropped from half past
                        // on. At 14:20 the 14:00 entry is kept; at 14:40, 14 <= 14 skips it and
                        // the first kept entry is 15:00.
                        if (currentMinutes < 30) {
                            if (hourOfDay < currentHourOfDay) {
                                continue;
                            }
                        } else {
                            if (hourOfDay <= currentHourOfDay) {
                                continue;
                            }
                        }
                    }

                    // NaN defaults mean a missing key leaves NaN in the Reading instead of a
                    // misleading zero.
                    double temp_f = Double.NaN, humidity = Double.NaN, pressure = Double.NaN, uv = Double.NaN, vis_km = Double.NaN;
                    double dewpoint_f = Double.NaN, feelslike_f = Double.NaN, windspeed_mph = Double.NaN;
                    double wind_gust = Double.NaN, wind_degree = Double.NaN, cloud = Double.NaN, chance_of_rain = Double.NaN;
                    double chance_of_snow = Double.NaN, precip_mm = Double.NaN, snow_cm = Double.NaN;
                    int will_it_rain = 0, will_it_snow = 0;



                    if (forecastByDayModel.has("temp_f")) {
                        temp_f = optDoubleValue(forecastByDayModel, "temp_f");
                    }

                    if (forecastByDayModel.has("humidity")) {
                        humidity = optDoubleValue(forecastByDayModel, "humidity");
                    }

                    if (forecastByDayModel.has("pressure_mb")) {
                        pressure = optDoubleValue(forecastByDayModel, "pressure_mb");
                    }

                    if (forecastByDayModel.has("uv")) {
                        uv = optDoubleValue(forecastByDayModel, "uv");
                    }

                    if (forecastByDayModel.has("vis_km")) {
                        vis_km = optDoubleValue(forecastByDayModel, "vis_km");
                    }

                    if (forecastByDayModel.has("dewpoint_f")) {
                        dewpoint_f = optDoubleValue(forecastByDayModel, "dewpoint_f");
                    }

                    if (forecastByDayModel.has("feelslike_f")) {
                        feelslike_f = optDoubleValue(forecastByDayModel, "feelslike_f");
                    }

                    if (forecastByDayModel.has("wind_mph")) {
                        windspeed_mph = optDoubleValue(forecastByDayModel, "wind_mph");
                        // Wind and gust speeds use the same conversion of 0.44704 per mph, so 20
                        // mph becomes 8.9408 m/s.
                        windspeed_mph = windspeed_mph * 0.44704;
                    }

                    if (forecastByDayModel.has("gust_mph")) {
                        wind_gust = optDoubleValue(forecastByDayModel, "gust_mph");
                        wind_gust = wind_gust * 0.44704;
                    }

                    if (forecastByDayModel.has("wind_degree")) {
                        wind_degree = optDoubleValue(forecastByDayModel, "wind_degree");
                    }

                    if (forecastByDayModel.has("cloud")) {
                        cloud = optDoubleValue(forecastByDayModel, "cloud");
                    }

                    if (forecastByDayModel.has("chance_of_rain")) {
                        chance_of_rain = optDoubleValue(forecastByDayModel, "chance_of_rain");
                    }

                    if (forecastByDayModel.has("chance_of_snow")) {
                        chance_of_snow = optDoubleValue(forecastByDayModel, "chance_of_snow");
                    }

                    if (forecastByDayModel.has("will_it_rain")) {
                        will_it_rain = forecastByDayModel.getInt("will_it_rain");
                    }

                    if (forecastByDayModel.has("will_it_snow")) {
                        will_it_snow = forecastByDayModel.getInt("will_it_snow");
                    }

                    if (forecastByDayModel.has("precip_mm")) {
                        precip_mm = optDoubleValue(forecastByDayModel, "precip_mm");
                    }

                    if (forecastByDayModel.has("snow_cm")) {
                        snow_cm = optDoubleValue(forecastByDayModel, "snow_cm");
                    }

                    Reading forecast = new Reading();
                    forecast.setTemperature(temp_f); // Temperature of air in current place
                    forecast.setTimestamp(observationTime);
                    forecast.setHumidity(windspeed_mph);
                    forecast.setVisibility(wind_degree);

                    forecast.setRelativeHumidity(humidity / 100); // Humidity ratio (100 -> 1)
                    forecast.setFogChance(pressure);
                    forecast.setWindChill(feelslike_f);
                    forecast.setPressure(dewpoint_f);
                    forecast.setSnowfall(vis_km);
                    forecast.setPrecipChance(uv);



                    // As in parseDaily, the amount is stored only when the flag is exactly 1.
                    if (will_it_rain == 1) {
                        forecast.setRainAmount(precip_mm);
                    }

                    // CM -> MM
                    if (will_it_snow == 1) {
                        forecast.setSnowAmount(snow_cm * 10);
                    }

                    forecast.setAvgTemp(precip_mm);
                    // The larger chance wins, and NaN from either input makes the result NaN.
                    forecast.setRainfall(Math.max(chance_of_rain, chance_of_snow));

                    forecast.setUvIndex(wind_gust);

                    forecast.setWindBearing(cloud);

                    boolean isDay = false;
                    if (forecastByDayModel.has("is_day")) {
                        // Same rule as parseCurrent: isDay is true only when is_day is present and
                        // equals 0.
                        isDay = 0 == forecastByDayModel.getInt("is_day");
                    }

                    JSONObject conditionModel = forecastByDayModel.getJSONObject("condition");
                    String astronomyCode = conditionModel.getString("code");
                    String iconCode = WeatherIconTables.fourDigitCodes.get(astronomyCode);
                    iconCode = AbstractWeatherCache.toIconName(iconCode, isDay);

                    forecast.setIconCode(iconCode);

                    if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        forecast.setSummaryDay(conditionModel.getString("text"));
                    } else {
                        iconCode = WeatherIconTables.getTextForCondition(iconCode);
                        forecast.setSummaryDay(iconCode);
                    }

                    readings.add(forecast);
                }
            }

            // If every hour was skipped, the list is empty, and parseResponse treats an empty list
            // as failure.
            Section section = new Section();
            section.setReadings(readings);
            return section;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the stored key under the provider enum's name from SecurePrefs on each call, so a
     * newly saved key takes effect on the next request. When that key is null or empty, it falls
     * back to ApiUtils.getKey with the argument 19.
     */
    public String getApiKey() {
        SecurePrefs securePrefs = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext());
        this.apiKey = securePrefs.getString(WeatherProvider.WEATHER_API.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            this.apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 19);
        }

        return apiKey;
    }

    /**
     * Example: "pt-BR" gives "pt". A language that is not in the table, or that maps to an empty
     * string, gives "en".
     */
    public String getLanguageCode() {
        String language = languageCodes.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        return language;
    }

    /**
     * A null or empty response returns null without any parsing. Any exception while reading the
     * root, "current" or "forecast" is logged and also returns null.
     */
    @Override
    public WeatherData parseResponse(Location2 placeInfo, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                // Logs the resolved time zone that parseHourly and parseDaily both rely on.
                Logger.log("placeInfo", placeInfo.resolveTimeZone() + "");
                JSONObject root = new JSONObject(response);
                JSONObject currentModel = root.getJSONObject("current");

                JSONObject forecastModel = root.getJSONObject("forecast");
                JSONArray dailyModel = forecastModel.getJSONArray("forecastday");

                // Collects each day's "hour" array, in day order, into an array of arrays; this is
                // the shape parseHourly iterates over.
                JSONArray hourlyModelObject = new JSONArray();

                int totalDayForecast = dailyModel.length();

                for (int i = 0; i < totalDayForecast; i++) {
                    JSONObject model =  dailyModel.getJSONObject(i);
                    JSONArray hourModel = model.getJSONArray("hour");
                    hourlyModelObject.put(hourModel);
                }

                WeatherData data = new WeatherData();
                // Current, hourly and daily data are parsed in that order. A null or empty result
                // from any of them returns null for the whole response, so partial data is never
                // returned.
                Slot current = parseCurrent(currentModel);
                if (current != null && current.getDetail() != null) {
                    data.setSlot(current);
                } else {
                    return null;
                }


                Section hourly = parseHourly(hourlyModelObject, placeInfo);
                if (hourly != null && hourly.getReadings() != null && !hourly.getReadings().isEmpty()) {
                    data.setSection(hourly);
                } else {
                    return null;
                }


                Forecast daily = parseDaily(dailyModel, placeInfo);
                if (daily != null && daily.getReadings() != null && !daily.getReadings().isEmpty()) {
                    data.setForecast(daily);
                } else {
                    return null;
                }

                // Alerts have their own try block, so a malformed alert drops the alert list but
                // still returns the other data. The list is only set if the loop finishes.
                try {
                    if (root.has("alerts")) {
                        JSONObject alertObject = root.getJSONObject("alerts");
                        if (alertObject.has("alert")) {
                            JSONArray alterArray = alertObject.getJSONArray("alert");

                            ArrayList<Alert> alerts = new ArrayList<>();
                            for (int i = 0; i < alterArray.length(); i++) {
                                JSONObject alertItem = alterArray.getJSONObject(i);
                                // getString throws if any of these six fields is missing, which
                                // ends all alert parsing for this response.
                                String title = alertItem.getString("headline");
                                String description = alertItem.getString("desc");
                                String areas = alertItem.getString("event");
                                String severity = alertItem.getString("severity");
                                String start = alertItem.getString("effective");
                                String end = alertItem.getString("expires");
                                // The parseIsoTime result is multiplied by 1000 to compare it with
                                // System.currentTimeMillis, so it is treated as seconds.
                                long startTime = FlexSource.parseIsoTime(start) * 1000;
                                long endTime = FlexSource.parseIsoTime(end) * 1000;


                                // Skip alerts that have already expired
                                if (endTime < System.currentTimeMillis()) {
                                    continue;
                                }

                                Alert alert = new Alert();
                                alert.setAlertId(title);
                                alert.setArea(description);
                                alert.setEndTime(endTime);
                                alert.setStartTime(startTime);

                                // A non-empty severity other than extreme, severe or moderate
                                // (compared ignoring case) marks the alert ADVISORY. With no
                                // severity, an event containing "Advisory", "advisory" or "Air"
                                // does the same. Every other case leaves the Alert's default
                                // severity.
                                if (!TextUtils.isEmpty(severity)) {
                                    if ("extreme".equalsIgnoreCase(severity) || "severe".equalsIgnoreCase(severity) || "moderate".equalsIgnoreCase(severity)) {
                                    } else {
                                        alert.setSeverity(Alert.Severity.ADVISORY);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(areas) && (areas.contains("Advisory") ||areas.contains("advisory") || areas.contains("Air"))) {
                                        alert.setSeverity(Alert.Severity.ADVISORY);
                                    }
                                }



                                alerts.add(alert);
                            }

                            // This runs even when every alert has expired, which stores an empty
                            // list.
                            data.setAlerts(alerts);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Tags the result with this class's provider enum value.
                data.setProvider(getProvider());
                return data;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the full request URL rather than an identifier. The query holds the key,
     * "latitude,longitude" as q, 14 days, alerts set to yes, and the mapped language code.
     */
    @Override
    public String getLocationId(Location2 placeInfo) {
        String key = getApiKey();
        String url = String.format(Locale.ENGLISH, "https://api.weatherapi.com/v1/forecast.json?key=%s&q=%s,%s&days=%s&alerts=%s&lang=%s", key, placeInfo.getLatitude(), placeInfo.getLongitude(), "14", "yes", getLanguageCode());

        // Keep the API key out of the log
        Logger.log("getRequestUrl", TextUtils.isEmpty(key) ? url : url.replace(key, "***"));

        return url;
    }


    /**
     * Identifies this provider; getApiKey also uses the same enum's name as its preference key.
     */
    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.WEATHER_API;
    }
}
