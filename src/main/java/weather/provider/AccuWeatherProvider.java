/*
 * Connects the app's weather cache to the AccuWeather web API. The fetch methods build request
 * URLs for a location key, and getLocationKey resolves coordinates to that key. The parse methods
 * turn the JSON responses into Slot, Forecast, Section and Alert models. parseWeather reads stored
 * data: a JSON object whose fields hold each response as a string, which it passes to the matching
 * parser. It returns null when a part required by the type mask is absent. Every request takes its
 * key from getApiKey and its language from getLanguage, and both read the shared WeatherConfig
 * context on each call.
 */
package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.SecurePrefs;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class AccuWeatherProvider extends AbstractWeatherCache {

    /**
     * Holds the single shared provider, created the first time getInstance runs.
     */
    private static AccuWeatherProvider instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AccuWeatherProvider getInstance() {
        if (instance == null) {
            instance = new AccuWeatherProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.TODAY_WEATHER_ACCU;
    }

    /**
     * Keeps the key from the last getApiKey call; it is overwritten on every call.
     */
    private String apiKey;

    /**
     * Looks up the key stored in SecurePrefs under the ACCUWEATHER enum name. Only if that is null
     * or empty does it fall back to ApiUtils.getKey, so a key the user saved always wins. Every
     * fetch method and getLocationKey calls this again, so a key changed in preferences takes
     * effect on the next request.
     */
    public String getApiKey() {
        apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.ACCUWEATHER.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 1);
        }
        return apiKey;
    }

    /**
     * Looks up the app language in LANGUAGES. Any code that is not a key, including null, gives
     * null from the HashMap and so falls back to "en". For example, "es-419" maps to "es", and an
     * unlisted "xx" gives "en".
     */
    public String getLanguage() {
        String lang = LANGUAGES.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(lang)) {
            return "en";
        }
        return lang;
    }

    // app language code to AccuWeather language code
    public static HashMap<String, String> LANGUAGES = new HashMap<>();

    static {
        // key and value are reused for every entry; most entries map a code to itself, and only
        // the pairs below where the two differ translate anything.
        String key;
        String value;

        key = "en";
        value = "en";
        LANGUAGES.put(key, value);

        key = "de";
        value = "de";
        LANGUAGES.put(key, value);

        key = "hu";
        value = "hu";
        LANGUAGES.put(key, value);

        key = "tr";
        value = "tr";
        LANGUAGES.put(key, value);

        key = "zh-CN";
        value = "zh-CN";
        LANGUAGES.put(key, value);

        key = "zh-TW";
        value = "zh-TW";
        LANGUAGES.put(key, value);

        key = "fr";
        value = "fr";
        LANGUAGES.put(key, value);

        key = "pt-PT";
        value = "pt-PT";
        LANGUAGES.put(key, value);

        key = "pt-BR";
        value = "pt-BR";
        LANGUAGES.put(key, value);

        key = "pl";
        value = "pl";
        LANGUAGES.put(key, value);

        key = "ru";
        value = "ru";
        LANGUAGES.put(key, value);

        key = "it";
        value = "it";
        LANGUAGES.put(key, value);

        key = "ja";
        value = "ja";
        LANGUAGES.put(key, value);

        key = "ar";
        value = "ar";
        LANGUAGES.put(key, value);

        key = "hi";
        value = "hi";
        LANGUAGES.put(key, value);

        key = "cs";
        value = "cs";
        LANGUAGES.put(key, value);

        // Both Spanish variants, "es-ES" here and "es-419" below, collapse to the plain "es" code.
        key = "es-ES";
        value = "es";
        LANGUAGES.put(key, value);

        key = "ro";
        value = "ro";
        LANGUAGES.put(key, value);

        key = "nl";
        value = "nl";
        LANGUAGES.put(key, value);

        key = "ca";
        value = "ca";
        LANGUAGES.put(key, value);

        key = "ko";
        value = "ko";
        LANGUAGES.put(key, value);

        key = "uk";
        value = "uk";
        LANGUAGES.put(key, value);

        key = "hr";
        value = "hr";
        LANGUAGES.put(key, value);

        key = "sk";
        value = "sk";
        LANGUAGES.put(key, value);

        key = "el";
        value = "el";
        LANGUAGES.put(key, value);

        key = "sr";
        value = "sr";
        LANGUAGES.put(key, value);

        key = "vi";
        value = "vi";
        LANGUAGES.put(key, value);

        key = "fa-IR";
        value = "fa-IR";
        LANGUAGES.put(key, value);

        // "in" is the legacy code Java's Locale uses for Indonesian, so it is translated to the
        // ISO code "id".
        key = "in";
        value = "id";
        LANGUAGES.put(key, value);

        key = "fi";
        value = "fi";
        LANGUAGES.put(key, value);

        key = "es-419";
        value = "es";
        LANGUAGES.put(key, value);

        key = "da";
        value = "da";
        LANGUAGES.put(key, value);

        // "iw" is Java's legacy Locale code for Hebrew, translated here to the ISO code "he".
        key = "iw";
        value = "he";
        LANGUAGES.put(key, value);

        key = "bg";
        value = "bg";
        LANGUAGES.put(key, value);

        key = "sv";
        value = "sv";
        LANGUAGES.put(key, value);

        key = "bn";
        value = "bn";
        LANGUAGES.put(key, value);

        key = "ms";
        value = "ms";
        LANGUAGES.put(key, value);

        key = "sl";
        value = "sl";
        LANGUAGES.put(key, value);

        key = "et-EE";
        value = "et";
        LANGUAGES.put(key, value);

        key = "no";
        value = "no";
        LANGUAGES.put(key, value);

        key = "bs-BA";
        value = "bs";
        LANGUAGES.put(key, value);

        key = "ur";
        value = "ur";
        LANGUAGES.put(key, value);

        key = "th";
        value = "th";
        LANGUAGES.put(key, value);

        key = "lt";
        value = "lt";
        LANGUAGES.put(key, value);

        key = "mk";
        value = "mk";
        LANGUAGES.put(key, value);

        key = "lv";
        value = "lv";
        LANGUAGES.put(key, value);
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object response) {
        try {
            // The cast sits inside the try, so a response that is not a JSONArray ends up in the
            // catch and returns null. A null or empty array also returns null rather than an empty
            // list.
            JSONArray dataAlert = (JSONArray) response;
            if (dataAlert != null && dataAlert.length() > 0) {
                ArrayList<Alert> alerts = new ArrayList<>();
                // If any field in any item is missing, the exception leaves the loop and the whole
                // call returns null, dropping the alerts already collected.
                for (int i = 0; i < dataAlert.length(); i++) {
                    JSONObject alertItems = dataAlert.getJSONObject(i);
                    Alert alertItem = new Alert();
                    // The English description text serves as the alert id, so two alerts with the
                    // same text share an id.
                    String alertTitle = alertItems.getJSONObject("Description").getString("English");
                    alertItem.setAlertId(alertTitle);
                    // Only the first Area entry is read; its epoch seconds are multiplied by 1000
                    // to give milliseconds.
                    JSONObject areaItem = alertItems.getJSONArray("Area").getJSONObject(0);
                    long endTime = areaItem.getLong("EpochEndTime") * 1000;
                    long startTime = areaItem.getLong("EpochStartTime") * 1000;
                    long difTime = endTime - System.currentTimeMillis();
                    // keep only alerts that still last more than six hours
                    if (difTime > 6 * 3600 * 1000) {
                        // The description field receives the area's EndTime text, and the area
                        // field receives its Text.
                        alertItem.setDescription(areaItem.getString("EndTime"));
                        alertItem.setArea(areaItem.getString("Text"));
                        alertItem.setStartTime(startTime);
                        alertItem.setEndTime(endTime);
                        alerts.add(alertItem);
                    }
                }
                return alerts;
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public Slot parseCurrent(Object response, Location2 location) {
        try {
            // A response that is not a JSONObject raises ClassCastException, which this catch does
            // not handle; parseWeather's broader catch does.
            JSONObject dataCr = (JSONObject) response;
            Slot slotWeather = new Slot();
            Reading curItem = new Reading();

            // Each Imperial or Metric value is copied into the Reading setter shown on its line.
            // Callers read these fields back through the matching getters, so the pairing must
            // stay consistent with them.
            curItem.setTimestamp(dataCr.getLong("EpochTime"));
            curItem.setPrecipChance(dataCr.getDouble("UVIndex"));
            curItem.setTemperature(dataCr.getJSONObject("Temperature").getJSONObject("Imperial").getDouble("Value"));
            curItem.setWindChill(dataCr.getJSONObject("RealFeelTemperature").getJSONObject("Imperial").getDouble("Value"));
            curItem.setPressure(dataCr.getJSONObject("DewPoint").getJSONObject("Imperial").getDouble("Value"));
            // mph to m/s
            curItem.setHumidity(dataCr.getJSONObject("Wind").getJSONObject("Speed").getJSONObject("Imperial").getDouble("Value") * 0.44704);
            curItem.setVisibility(dataCr.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
            curItem.setSnowfall(dataCr.getJSONObject("Visibility").getJSONObject("Imperial").getDouble("Value"));
            curItem.setFogChance(dataCr.getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value"));


            // The icon code yields both the text summary and, through numericIconCodes, the key
            // passed to toIconName. When the table has no entry, the icon stays unset.
            String codeS = dataCr.getString("WeatherIcon");
            String des = WeatherIconTables.getTextForIconCode(codeS);
            curItem.setSummaryDay(des);
            String code = WeatherIconTables.numericIconCodes.get(codeS);
            // The night icon variant is chosen by inverting IsDayTime.
            boolean isNight = !dataCr.getBoolean("IsDayTime");
            if (!TextUtils.isEmpty(code)) {
                curItem.setIconCode(AbstractWeatherCache.toIconName(code, isNight));
            }
            // A relative humidity of 65 is stored as 0.65.
            curItem.setRelativeHumidity(dataCr.getDouble("RelativeHumidity") / 100);
            slotWeather.setDetail(curItem);
            return slotWeather;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Forecast parseDaily(Object response, Location2 location) {
        try {
            Forecast forecast = new Forecast();
            JSONObject jsonObject = (JSONObject) response;
            ArrayList<Reading> readings = new ArrayList<>();
            forecast.setName(jsonObject.getJSONObject("Headline").getString("Text"));
            JSONArray jsonArray = jsonObject.getJSONArray("DailyForecasts");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonDailyForecast = jsonArray.getJSONObject(i);

                JSONObject jsonDay = jsonDailyForecast.getJSONObject("Day");
                JSONObject jsonNight = jsonDailyForecast.getJSONObject("Night");

                Reading reading = new Reading();
                // The day's high goes through setCloudCover and the low through setDewPoint. The
                // text below reads them back through the matching getters.
                reading.setCloudCover(jsonDailyForecast.getJSONObject("Temperature").getJSONObject("Maximum").getDouble("Value"));
                reading.setDewPoint(jsonDailyForecast.getJSONObject("Temperature").getJSONObject("Minimum").getDouble("Value"));
                reading.setSunrise(jsonDailyForecast.getJSONObject("Sun").getLong("EpochRise"));
                reading.setSunset(jsonDailyForecast.getJSONObject("Sun").getLong("EpochSet"));
                double rainDay = jsonDay.getDouble("PrecipitationProbability");
                double rainNight = jsonNight.getDouble("PrecipitationProbability");
                // The larger probability wins, so day 20 and night 45 gives 45.
                double rain = Math.max(rainDay, rainNight);
                reading.setRainfall(rain);
                reading.setTimestamp(jsonDailyForecast.getLong("EpochDate"));
                String codeDay = jsonDay.getString("Icon");
                String codeNight = jsonNight.getString("Icon");
                // Only the daytime icon picks the daily icon, always in its day variant.
                String code = WeatherIconTables.numericIconCodes.get(codeDay);
                if (!TextUtils.isEmpty(code)) {
                    reading.setIconCode(AbstractWeatherCache.toIconName(code, false));
                }
                // Wind speed is read with optDouble rather than getDouble, and NaN is checked
                // before the wind text is added, so a missing speed only leaves out that sentence.
                double windDay = optDouble(jsonDay.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704;
                double windNight = optDouble(jsonNight.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704;

                double direction = optDouble(jsonDay.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");
                double directionNight = optDouble(jsonNight.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");

                String des = WeatherIconTables.getTextForIconCode(codeDay);
                String desNight = WeatherIconTables.getTextForIconCode(codeNight);

                // The label is followed by the day's high, joined to the day description with ". ".
                String g = WeatherConfig.requireInstance().getContext().getString(StringIds.dayTemperatureLabel) + " " + WeatherMath.formatTemperature(reading.getCloudCover());
                des += ". " + g;
                // Wind text is added only when speed is above zero. The wind sentence already ends
                // with ". ", so a precipitation sentence that follows is appended with no
                // separator.
                if (!Double.isNaN(windDay) && windDay > 0) {
                    g = WeatherConfig.requireInstance().getContext().getString(StringIds.windFormat, WeatherMath.windDirectionName(WeatherConfig.requireInstance().getContext(), direction).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(windDay)) + ". ";
                    des += ". " + g;
                }
                if (!Double.isNaN(rainDay)) {
                    // The threshold is strict: 30% adds nothing, while 31% appends a capitalized
                    // precipitation label with the rounded value.
                    if (rainDay > 30) {
                        des += WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(StringIds.precipitationLabel)) + " " + WeatherMath.formatRounded(rainDay) + "%.";
                    }
                }

                // The night text mirrors the day text, with the night's low.
                desNight += ". " + WeatherConfig.requireInstance().getContext().getString(StringIds.nightTemperatureLabel) + " " + WeatherMath.formatTemperature(reading.getDewPoint());
                if (!Double.isNaN(windNight) && windNight > 0) {
                    g = WeatherConfig.requireInstance().getContext().getString(StringIds.windFormat, WeatherMath.windDirectionName(WeatherConfig.requireInstance().getContext(), directionNight).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(windNight)) + ". ";
                    desNight += ". " + g;
                }
                if (!Double.isNaN(rainNight)) {
                    if (rainNight > 30) {
                        desNight += WeatherMath.capitalize(WeatherConfig.requireInstance().getContext().getString(StringIds.precipitationLabel)) + " " + WeatherMath.formatRounded(rainNight) + "%.";
                    }
                }

                reading.setSummaryDay(des);
                // The night description is stored through setWindDirection, and the day
                // description through setSummaryDay.
                reading.setWindDirection(desNight);
                readings.add(reading);
            }
            forecast.setReadings(readings);
            return forecast;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Section parseHourly(Object response, Location2 location) {
        // This cast sits outside the try, so a non-array response throws ClassCastException to the
        // caller instead of returning null.
        JSONArray jsonArray = (JSONArray) response;
        try {
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<Reading>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonDay = jsonArray.getJSONObject(i);
                Reading curItem = new Reading();
                String codeS = jsonDay.getString("WeatherIcon");
                String des = WeatherIconTables.getTextForIconCode(codeS);
                curItem.setSummaryDay(des);
                String code = WeatherIconTables.numericIconCodes.get(codeS);
                boolean isNight = !jsonDay.getBoolean("IsDaylight");
                if (!TextUtils.isEmpty(code)) {
                    curItem.setIconCode(AbstractWeatherCache.toIconName(code, isNight));
                }
                curItem.setTimestamp(jsonDay.getLong("EpochDateTime"));
                // Hourly values sit directly under each object, with no Imperial or Metric level
                // as in the current response.
                curItem.setTemperature(jsonDay.getJSONObject("Temperature").getDouble("Value"));
                curItem.setRainfall(jsonDay.getDouble("PrecipitationProbability"));
                // mph to m/s
                curItem.setHumidity(jsonDay.getJSONObject("Wind").getJSONObject("Speed").getDouble("Value") * 0.44704);
                curItem.setVisibility(jsonDay.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
                curItem.setWindChill(jsonDay.getJSONObject("RealFeelTemperature").getDouble("Value"));
                // UV index and cloud cover use optDouble, so one hour missing either does not fail
                // the whole section. The other fields use getters that throw, and a throw returns
                // null for the entire list.
                curItem.setPrecipChance(optDouble(jsonDay, "UVIndex"));
                curItem.setRelativeHumidity(jsonDay.getDouble("RelativeHumidity") / 100);
                curItem.setPressure(jsonDay.getJSONObject("DewPoint").getDouble("Value"));
                curItem.setWindBearing(optDouble(jsonDay, "CloudCover"));
                // inches to millimetres
                if (jsonDay.has("Rain")) {
                    // 0.1 inch of rain becomes 2.54 mm. The rain amount is stored through
                    // setMaxTemp and the snow amount through setMinTemp, and each is left unset
                    // when its field is absent.
                    curItem.setMaxTemp(optDouble(jsonDay.getJSONObject("Rain"), "Value") * 25.4);
                }
                if (jsonDay.has("Snow")) {
                    curItem.setMinTemp(optDouble(jsonDay.getJSONObject("Snow"), "Value") * 25.4);
                }
                readings.add(curItem);
            }
            section.setReadings(readings);
            return section;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WeatherData parseWeather(Location2 location, int typeWeather, String key) {
        // Here key is the stored JSON text, not the location key; an empty string returns null
        // without parsing.
        if (!TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(key);
                // An error response that isLimitedError recognises yields null, so no partial data
                // is built from it.
                if (isLimitedError(jsonObject)) {
                    return null;
                }
                // each part is stored under its type flag
                WeatherData weatherData = new WeatherData();
                // Parts are looked up by the decimal string of their type flag. The current
                // response is an array, and only its first element is parsed.
                if (jsonObject.has(String.valueOf(CURRENT))) {
                    JSONArray jsonArray = new JSONArray(jsonObject.getString(String.valueOf(CURRENT)));
                    weatherData.setSlot(parseCurrent(jsonArray.getJSONObject(0), location));
                }
                // typeWeather is a bit mask: 1 requires current, 4 daily and 2 hourly. For
                // example, 5 demands current and daily but accepts a missing hourly section. Each
                // check runs before the next part is parsed, so an early failure skips the rest.
                if (weatherData.getSlot() == null && (typeWeather & 1) != 0) {
                    return null;
                }

                if (jsonObject.has(String.valueOf(DAILY))) {
                    JSONObject jsonObjectHourly = new JSONObject(jsonObject.getString(String.valueOf(DAILY)));
                    weatherData.setForecast(parseDaily(jsonObjectHourly, location));
                }
                if (weatherData.getForecast() == null && (typeWeather & 4) != 0) {
                    return null;
                }

                if (jsonObject.has(String.valueOf(HOURLY))) {
                    JSONArray jsonArrayDaily = new JSONArray(jsonObject.getString(String.valueOf(HOURLY)));
                    weatherData.setSection(parseHourly(jsonArrayDaily, location));
                }
                if (weatherData.getSection() == null && (typeWeather & 2) != 0) {
                    return null;
                }

                // Alerts are optional. Their own try keeps a malformed alert list from discarding
                // the parsed weather, and alerts are never checked against the mask.
                if (jsonObject.has(String.valueOf(ALERTS))) {
                    try {
                        JSONArray jsonArrayAlert = new JSONArray(jsonObject.getString(String.valueOf(ALERTS)));
                        weatherData.setAlerts(parseAlerts(jsonArrayAlert));
                    } catch (Exception e) {

                    }
                }
                // Tags the result with this provider so callers can tell which source produced it.
                weatherData.setProvider(getProvider());
                return weatherData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the request URL rather than fetching it; a null or empty location key gives null.
     * Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    @Override
    public String fetchAlerts(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/alerts/v1/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        return url;
    }


    /**
     * Builds the current-conditions URL with the same key and language parameters; an empty
     * location key gives null.
     */
    @Override
    public String fetchCurrent(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/currentconditions/v1/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        return url;
    }

    /**
     * Builds the daily forecast URL for ten days of data, which parseDaily turns into one Reading
     * per day.
     */
    @Override
    public String fetchDaily(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/forecasts/v1/daily/10day/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        // log without the query, which carries the api key
        Logger.log("getDailyURL", "" + url.substring(0, url.indexOf('?')));
        return url;
    }

    /**
     * Builds the 24-hour forecast URL whose array response parseHourly reads.
     */
    @Override
    public String fetchHourly(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/forecasts/v1/hourly/24hour/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        return url;
    }

    /**
     * Unlike the fetch methods, this performs the request itself, through WeatherClient, using the
     * location's latitude and longitude. It needs a non-null location.
     */
    @Override
    public String getLocationKey(Location2 location) {
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=%s", location.getLatitude(), location.getLongitude(), getApiKey());
        String response = WeatherClient.getInstance().fetchText(url);
        // An empty response, a body that is not a JSON object, or one without "Key" all give null.
        // The resulting key is what every fetch method needs.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObjectLoc = new JSONObject(response);
                return jsonObjectLoc.getString("Key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
