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

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.SecurePrefs;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Turns a Visual Crossing timeline JSON response into the app's WeatherData and builds the request
 * URL for a place. parseResponse calls parseCurrentConditions, then parseHourlyForecasts, then
 * parseDailyForecasts, and then reads alerts. The request asks for US units, so wind is converted
 * from mph to m/s and precipitation from inches to millimetres while parsing.
 */
public class VisualCrossingProvider extends WeatherCache {

    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static VisualCrossingProvider instance;

    /**
     * Overwritten on each getApiKey call, so it holds the key most recently read.
     */
    private String apiKey;

    public static VisualCrossingProvider getInstance() {
        if (instance == null) {
            instance = new VisualCrossingProvider();
        }
        return instance;
    }

    /**
     * Maps the app's language setting to the language code sent with the request. Membership in
     * this map also decides whether the service's own condition text is shown or local text is
     * derived from the icon. The regional keys fa-IR, pt-PT and pt-BR collapse to the plain codes
     * fa and pt.
     */
    public static HashMap<String, String> localeCodes = new HashMap<>();

    static {
        localeCodes.put("en", "en");
        localeCodes.put("ar", "ar");
        localeCodes.put("bg", "bg");
        localeCodes.put("cs", "cs");
        localeCodes.put("da", "da");
        localeCodes.put("de", "de");
        localeCodes.put("el", "el");
        localeCodes.put("es", "es");
        localeCodes.put("fa-IR", "fa");
        localeCodes.put("fi", "fi");
        localeCodes.put("fr", "fr");
        localeCodes.put("he", "he");
        localeCodes.put("hu", "hu");
        localeCodes.put("it", "it");
        localeCodes.put("ja", "ja");
        localeCodes.put("ko", "ko");
        localeCodes.put("nl", "nl");
        localeCodes.put("pl", "pl");
        localeCodes.put("pt-PT", "pt");
        localeCodes.put("pt-BR", "pt");
        localeCodes.put("ru", "ru");
        localeCodes.put("sk", "sk");
        localeCodes.put("sr", "sr");
        localeCodes.put("sv", "sv");
        localeCodes.put("tr", "tr");
        localeCodes.put("uk", "uk");
    }

    /**
     * Expects the currentConditions JSONObject. datetimeEpoch, sunriseEpoch, sunsetEpoch and icon
     * are read with getLong or getString, so a missing one throws. The exception is caught and
     * null is returned, which makes parseResponse return null for the whole response.
     */
    public Slot parseCurrentConditions(Object body) {
        try {
            JSONObject c = (JSONObject) body;
            Reading r = new Reading();

            long timestamp = c.getLong("datetimeEpoch");
            // A field absent from the JSON becomes NaN, so missing values stay distinguishable
            // from a real zero.
            double temp = c.has("temp") ? optDoubleValue(c, "temp") : Double.NaN;
            double hum = c.has("humidity") ? optDoubleValue(c, "humidity") : Double.NaN;
            double press = c.has("pressure") ? optDoubleValue(c, "pressure") : Double.NaN;
            // mph to m/s
            double windSpeed = c.has("windspeed") ? optDoubleValue(c, "windspeed") * 0.44704 : Double.NaN;
            double windDir = c.has("winddir") ? optDoubleValue(c, "winddir") : Double.NaN;
            double uv = c.has("uvindex") ? optDoubleValue(c, "uvindex") : Double.NaN;
            double vis = c.has("visibility") ? optDoubleValue(c, "visibility") : Double.NaN;
            double dew = c.has("dew") ? optDoubleValue(c, "dew") : Double.NaN;
            double feelslike = c.has("feelslike") ? optDoubleValue(c, "feelslike") : Double.NaN;

            long sunrise = c.getLong("sunriseEpoch");
            long sunset = c.getLong("sunsetEpoch");

            r.setTemperature(temp);
            r.setTimestamp(timestamp);
            r.setHumidity(windSpeed);
            r.setVisibility(windDir);
            // The service gives humidity as a percentage, stored here as a fraction, e.g. 65
            // becomes 0.65. A missing value stays NaN after the division.
            r.setRelativeHumidity(hum / 100d);
            r.setFogChance(press);
            r.setWindChill(feelslike);

            r.setPressure(dew);
            r.setSnowfall(vis);
            r.setPrecipChance(uv);

            // All three values are epoch seconds. With sunrise 1000 and sunset 5000, a timestamp
            // of 6000 counts as night and 3000 as day.
            boolean isNight = timestamp < sunrise || timestamp > sunset;
            String icon = c.getString("icon");
            // Translates the service's icon name into the app's canonical name. toIconName then
            // receives isNight, so the final icon code can depend on the time of day.
            icon = WeatherIconTables.canonicalNames.get(icon);

            icon = AbstractWeatherCache.toIconName(icon, isNight);
            r.setIconCode(icon);

            String summary;
            // Server text is used only when the user's language is a key in localeCodes. For any
            // other language the request falls back to "en", so local text derived from the icon
            // is shown instead of English server text.
            if (localeCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                summary = c.getString("conditions");
            } else {
                summary = WeatherIconTables.getTextForCondition(icon);
            }

            r.setSummaryDay(summary);

            Slot slot = new Slot();
            slot.setDetail(r);
            return slot;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; the caller treats null as a failed parse.
        return null;
    }

    /**
     * Builds one Reading per element of the days array, in array order. Unlike the current and
     * hourly parsers, sunrise and sunset are optional here.
     */
    public Forecast parseDailyForecasts(Object body, Location2 place) {
        try {
            JSONArray data = (JSONArray) body;

            ArrayList<Reading> readings = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                long timestamp = item.getLong("datetimeEpoch");

                double tempmax = item.has("tempmax") ? optDoubleValue(item, "tempmax") : Double.NaN;
                double tempmin = item.has("tempmin") ? optDoubleValue(item, "tempmin") : Double.NaN;
                double windspeed = item.has("windspeed") ? optDoubleValue(item, "windspeed") * 0.44704 : Double.NaN;
                // inches to millimetres
                double precip = item.has("precip") ? optDoubleValue(item, "precip") * 25.4 : Double.NaN;
                double snow = item.has("snow") ? optDoubleValue(item, "snow") * 25.4 : Double.NaN;
                double precipprob = item.has("precipprob") ? optDoubleValue(item, "precipprob") : Double.NaN;
                // A missing sunrise or sunset is stored as 0 rather than failing the whole day.
                long sunrise = item.has("sunriseEpoch") ? WeatherCache.optLongValue(item, "sunriseEpoch") : 0;
                long sunset = item.has("sunsetEpoch") ? WeatherCache.optLongValue(item, "sunsetEpoch") : 0;

                Reading r = new Reading();
                r.setTimestamp(timestamp);
                r.setCloudCover(tempmax);
                r.setDewPoint(tempmin);
                r.setHumidity(windspeed);
                r.setRainfall(precipprob);
                r.setAvgTemp(precip);
                r.setSunrise(sunrise);
                r.setSunset(sunset);

                String icon = item.getString("icon");
                String iconCode = WeatherIconTables.canonicalNames.get(icon);
                // Daily icons are always resolved with isNight false, whatever the time of the
                // forecast.
                iconCode = AbstractWeatherCache.toIconName(iconCode, false);

                // The amount is stored only when it matches the icon: rain amount for a rain icon,
                // snow amount for a snow icon, nothing otherwise. For example, 0.5 in of snow
                // under a snow icon is stored as 12.7 mm.
                if (WeatherMath.isRainIcon(iconCode)) {
                    r.setMaxTemp(precip);
                } else if (WeatherMath.isSnowIcon(iconCode)) {
                    r.setMinTemp(snow);
                }

                r.setIconCode(iconCode);

                String summary;
                if (localeCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    summary = item.getString("description");
                } else {
                    summary = WeatherIconTables.getTextForCondition(iconCode);
                }

                // Drops one trailing period from the description, e.g. "Clear conditions
                // throughout the day." becomes "Clear conditions throughout the day".
                if (summary.endsWith(".")) {
                    summary = summary.substring(0, summary.length() - 1);
                }
                r.setSummaryDay(summary);
                readings.add(r);
            }

            Forecast forecast = new Forecast();
            forecast.setReadings(readings);
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flattens each day's hours array into one list, in day order and then hour order. Hours of
     * the current day that have already passed are skipped. The same days array is also parsed by
     * parseDailyForecasts.
     */
    public Section parseHourlyForecasts(Object body, Location2 place) {

        try {

            JSONArray data = (JSONArray) body;

            ArrayList<Reading> readings = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);

                long sunrise = item.getLong("sunriseEpoch");
                long sunset = item.getLong("sunsetEpoch");
                JSONArray hours = item.getJSONArray("hours");

                // A fresh calendar in the place's time zone captures the current hour, day of
                // month and minute before the inner loop reuses it to decode each hour's
                // timestamp.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(place.resolveTimeZone()));
                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                int minute = cal.get(Calendar.MINUTE);

                for (int j = 0; j < hours.length(); j++) {
                    JSONObject c = hours.getJSONObject(j);
                    long timestamp = c.getLong("datetimeEpoch");
                    // The timestamp is in epoch seconds; Calendar needs milliseconds.
                    cal.setTimeInMillis(timestamp * 1000);
                    // Before minute 30 the current hour is kept; from minute 30 on it is dropped
                    // too. At 14:20 the 14:00 entry is kept, while at 14:40 the list starts at
                    // 15:00. Only the day of month is compared, so hours of later days are kept.
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    // skip hours of today that have already passed
                    if (day == cal.get(Calendar.DAY_OF_MONTH) && (minute < 30 ? hour < currentHour : hour <= currentHour))
                        continue;

                    double temp = c.has("temp") ? optDoubleValue(c, "temp") : Double.NaN;
                    double hum = c.has("humidity") ? optDoubleValue(c, "humidity") : Double.NaN;
                    double press = c.has("pressure") ? optDoubleValue(c, "pressure") : Double.NaN;
                    double uv = c.has("uvindex") ? optDoubleValue(c, "uvindex") : Double.NaN;
                    double vis = c.has("visibility") ? optDoubleValue(c, "visibility") : Double.NaN;
                    double dew = c.has("dew") ? optDoubleValue(c, "dew") : Double.NaN;
                    double feelslike = c.has("feelslike") ? optDoubleValue(c, "feelslike") : Double.NaN;

                    double windspeed = c.has("windspeed") ? optDoubleValue(c, "windspeed") * 0.44704 : Double.NaN;
                    double windgust = c.has("windgust") ? optDoubleValue(c, "windgust") * 0.44704 : Double.NaN;
                    double winddir = c.has("winddir") ? optDoubleValue(c, "winddir") : Double.NaN;
                    double cloudcover = c.has("cloudcover") ? optDoubleValue(c, "cloudcover") : Double.NaN;
                    double precipprob = c.has("precipprob") ? optDoubleValue(c, "precipprob") : Double.NaN;
                    double precip = c.has("precip") ? optDoubleValue(c, "precip") * 25.4 : Double.NaN;
                    double snow = c.has("snow") ? optDoubleValue(c, "snow") * 25.4 : Double.NaN;

                    Reading r = new Reading();
                    r.setTemperature(temp);
                    r.setTimestamp(timestamp);
                    r.setHumidity(windspeed);
                    r.setVisibility(winddir);
                    r.setRelativeHumidity(hum / 100d);
                    r.setFogChance(press);
                    r.setWindChill(feelslike);
                    r.setPressure(dew);
                    r.setSnowfall(vis);
                    r.setPrecipChance(uv);

                    r.setUvIndex(windgust);
                    r.setWindBearing(cloudcover);
                    r.setAvgTemp(precip);
                    r.setRainfall(precipprob);

                    // Uses the enclosing day's sunrise and sunset, so each hour is classed as day
                    // or night against its own date.
                    boolean isNight = timestamp < sunrise || timestamp > sunset;
                    String icon = c.getString("icon");
                    icon = WeatherIconTables.canonicalNames.get(icon);
                    icon = AbstractWeatherCache.toIconName(icon, isNight);
                    // Rain or snow amount is stored only when the icon matches, as in
                    // parseDailyForecasts.
                    if (WeatherMath.isRainIcon(icon)) {
                        r.setMaxTemp(precip);
                    } else if (WeatherMath.isSnowIcon(icon)) {
                        r.setMinTemp(snow);
                    }

                    r.setIconCode(icon);

                    String summary;
                    if (localeCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        summary = c.getString("conditions");
                    } else {
                        summary = WeatherIconTables.getTextForCondition(icon);
                    }

                    r.setSummaryDay(summary);

                    readings.add(r);
                }
            }

            Section section = new Section();
            section.setReadings(readings);
            return section;
        } catch (Exception e) {
        }

        // Any exception in this method is swallowed without logging and ends here with null.
        return null;
    }


    /**
     * A key the user saved in SecurePrefs under the provider's enum name takes priority. An empty
     * or absent key falls back to ApiUtils.getKey. The preferences are read again on every call.
     */
    public String getApiKey() {
        apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.VISUAL_CROSSING.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 20);
        }
        return apiKey;
    }

    /**
     * Unmapped languages fall back to "en"; for example, a setting of "zh" is sent as "en".
     */
    public String getLanguageCode() {
        String langCode = localeCodes.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(langCode)) {
            langCode = "en";
        }
        return langCode;
    }

    /**
     * Returns null for an empty or null response, an unparsable body, or when the current, hourly
     * or daily part comes back null or empty. Alerts are optional: a failure while reading them
     * leaves the rest of the data intact.
     */
    @Override
    public WeatherData parseResponse(Location2 place, String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                Logger.log("placeInfo", "" + place.resolveTimeZone());
                JSONObject body = new JSONObject(result);

                // getJSONObject and getJSONArray throw when a key is missing; the outer catch then
                // turns that into a null result.
                JSONObject c = body.getJSONObject("currentConditions");
                JSONArray d = body.getJSONArray("days");

                WeatherData data = new WeatherData();

                Slot slot = parseCurrentConditions(c);
                if (slot != null && slot.getDetail() != null) {
                    data.setSlot(slot);
                } else {
                    return null;
                }

                Section section = parseHourlyForecasts(d, place);
                // The hourly list can be empty even for valid JSON, e.g. when days holds only
                // today and every hour has passed. That also makes the whole result null.
                if (section != null && section.getReadings() != null && !section.getReadings().isEmpty()) {
                    data.setSection(section);
                } else {
                    return null;
                }

                Forecast forecast = parseDailyForecasts(d, place);
                if (forecast != null && forecast.getReadings() != null && !forecast.getReadings().isEmpty()) {
                    data.setForecast(forecast);
                } else {
                    return null;
                }

                // A separate try keeps a malformed alert from discarding the weather data already
                // parsed.
                try {
                    if (body.has("alerts")) {
                        JSONArray alerts = body.getJSONArray("alerts");
                        ArrayList<Alert> list = new ArrayList<>();
                        for (int j = 0; j < alerts.length(); j++) {
                            JSONObject alertCnd = alerts.getJSONObject(j);
                            String headline = alertCnd.getString("headline");
                            String description = alertCnd.getString("description");


                            String event = alertCnd.getString("event");
                            // Onset and end are converted from epoch seconds to milliseconds for
                            // comparison with System.currentTimeMillis.
                            long startTime = alertCnd.getLong("onsetEpoch") * 1000;
                            long endTime = alertCnd.getLong("endsEpoch") * 1000;

                            // Only alerts that have not yet ended are kept; one ending exactly now
                            // still passes.
                            if (endTime >= System.currentTimeMillis()) {
                                Alert a = new Alert();
                                a.setAlertId(headline);
                                a.setArea(description);
                                a.setEndTime(endTime);
                                a.setStartTime(startTime);

                                // ADVISORY is set only when the event text contains Advisory, Air
                                // or Heat, in capitalised or lower-case form. "Heat Advisory"
                                // becomes ADVISORY, while "Flood Warning" leaves the severity
                                // unset.
                                if (!TextUtils.isEmpty(event)) {
                                    if (event.contains("Advisory") || event.contains("advisory")
                                            || event.contains("Air") || event.contains("air")
                                            || event.contains("Heat") || event.contains("heat")) {
                                        a.setSeverity(Alert.Severity.ADVISORY);
                                    }
                                }

                                list.add(a);
                            }

                        }
                        // Set whenever the alerts key exists, even if every alert was expired and
                        // the list is empty.
                        data.setAlerts(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                data.setProvider(getProvider());

                return data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the full timeline request URL for the place, not an identifier. It is built from
     * latitude, longitude, API key and language code, and requests US units, which is why the
     * parsers convert units. Locale.ENGLISH fixes the number formatting regardless of the device
     * locale.
     */
    @Override
    public String getLocationId(Location2 place) {
        String key = getApiKey();
        String url = String.format(Locale.ENGLISH, "https://weather.visualcrossing.com/VisualCrossingWebServices/rest/services/timeline/%s,%s?key=%s&lang=%s&unitGroup=us&iconSet=icons1", place.getLatitude(), place.getLongitude(), key, getLanguageCode());
        // the API key is masked so it does not end up in the log
        Logger.log("getRequestUrl", TextUtils.isEmpty(key) ? url : url.replace(key, "***"));
        return url;
    }

    /**
     * The same enum names the SecurePrefs entry read in getApiKey and tags each WeatherData built
     * by parseResponse.
     */
    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.VISUAL_CROSSING;
    }
}
