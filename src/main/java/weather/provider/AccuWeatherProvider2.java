/*
 * Turns AccuWeather responses into the app's weather model and builds the request URLs those
 * responses come from. A location is first resolved to an AccuWeather location key by a
 * geoposition lookup (getLocationKey). That key, the API key and a language code are then
 * formatted into the current, hourly, daily and alert URLs. parseWeather takes one JSON object
 * whose entries hold the raw text of each part and hands each part to parseCurrent, parseDaily,
 * parseHourly or parseAlerts. It rejects the whole result when a part the caller asked for fails.
 * One shared instance is reached through getInstance, and every request's language comes from the
 * static localeMap.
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

public class AccuWeatherProvider2 extends AbstractWeatherCache {

    /**
     * Overwritten by every getApiKey call and never read back, so it only mirrors the most recent
     * lookup.
     */
    private String cachedApiKey;
    /**
     * Maps the app's language setting to the code sent as the language parameter of every request.
     * Some entries rename the code: both Spanish variants become "es", and "et-EE" becomes "et".
     * The map is public, static and mutable, so any put changes the language for all later
     * requests. parseDaily also builds its composed day and night text only when the current
     * language is a key here.
     */
    public static HashMap<String, String> localeMap = new HashMap<String, String>();

    static {
        localeMap.put("en", "en");
        localeMap.put("de", "de");
        localeMap.put("hu", "hu");
        localeMap.put("tr", "tr");
        localeMap.put("zh-CN", "zh-CN");
        localeMap.put("zh-TW", "zh-TW");
        localeMap.put("fr", "fr");
        localeMap.put("pt-PT", "pt-PT");
        localeMap.put("pt-BR", "pt-BR");
        localeMap.put("pl", "pl");
        localeMap.put("ru", "ru");
        localeMap.put("it", "it");
        localeMap.put("ja", "ja");
        localeMap.put("ar", "ar");
        localeMap.put("hi", "hi");
        localeMap.put("cs", "cs");
        localeMap.put("es-ES", "es");
        localeMap.put("ro", "ro");
        localeMap.put("nl", "nl");
        localeMap.put("ca", "ca");
        localeMap.put("ko", "ko");
        localeMap.put("uk", "uk");
        localeMap.put("hr", "hr");
        localeMap.put("sk", "sk");
        localeMap.put("el", "el");
        localeMap.put("sr", "sr");
        localeMap.put("vi", "vi");
        localeMap.put("fa-IR", "fa-IR");
        // Java's Locale has long reported Indonesian and Hebrew as "in" and "iw", so those keys
        // are translated to the "id" and "he" codes used in the URLs.
        localeMap.put("in", "id");
        localeMap.put("fi", "fi");
        localeMap.put("es-419", "es");
        localeMap.put("da", "da");
        localeMap.put("iw", "he");
        localeMap.put("bg", "bg");
        localeMap.put("sv", "sv");
        localeMap.put("bn", "bn");
        localeMap.put("ms", "ms");
        localeMap.put("sl", "sl");
        localeMap.put("et-EE", "et");
        localeMap.put("no", "no");
        localeMap.put("bs-BA", "bs");
        localeMap.put("ur", "ur");
        localeMap.put("th", "th");
        localeMap.put("lt", "lt");
        localeMap.put("mk", "mk");
        localeMap.put("lv", "lv");
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.ACCUWEATHER;
    }

    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static AccuWeatherProvider2 instance;

    /**
     * Returns the alert request URL, not the alerts themselves. It first resolves the location
     * key, which is a network lookup, then formats the URL through fetchAlerts(Location2, String).
     * It yields null when the key lookup fails.
     */
    public String getAlertUrl(Location2 location) {
        return fetchAlerts(location, getLocationKey(location));
    }

    public static AccuWeatherProvider2 getInstance() {
        if (instance == null) {
            instance = new AccuWeatherProvider2();
        }
        return instance;
    }

    /**
     * Reads the key stored in SecurePrefs under the provider's enum name on every call.
     * ApiUtils.getKey is consulted only when that stored value is null or empty.
     */
    public String getApiKey() {
        cachedApiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.ACCUWEATHER.name(), null);
        if (TextUtils.isEmpty(cachedApiKey)) {
            cachedApiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 1);
        }
        return cachedApiKey;
    }

    /**
     * Languages missing from localeMap, or mapped to an empty value, fall back to "en". Mapped
     * languages may be rewritten, e.g. "es-419" gives "es".
     */
    public String getLanguage() {
        String aw_lang = localeMap.get(WeatherConfig.requireInstance().getLanguage());
        return TextUtils.isEmpty(aw_lang) ? "en" : aw_lang;
    }


    /**
     * The data string is a JSON object whose values are the raw response texts, keyed by each
     * section constant in string form. The section argument is a bit mask of the parts the caller
     * requires: bit 1 is current, bit 2 hourly and bit 4 daily.
     */
    @Override
    public WeatherData parseWeather(Location2 location, int section, String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject allDataJson = new JSONObject(data);
                // A response that isLimitedError accepts aborts with null before any part is
                // parsed.
                if (isLimitedError(allDataJson)) return null;
                WeatherData weatherData = new WeatherData();

                // Each part is stored under the string form of its section flag
                if (allDataJson.has(String.valueOf(CURRENT)))
                    weatherData.setSlot(parseCurrent(new JSONArray(allDataJson.getString(String.valueOf(CURRENT))).getJSONObject(0), location));
                // A missing or unparsable part fails the whole call only when its bit is set. For
                // example, with section 5 (bits 1 and 4) a missing hourly part is tolerated, but a
                // missing current or daily part returns null.
                if (weatherData.getSlot() == null && (section & 1) != 0) {
                    return null;
                }
                if (allDataJson.has(String.valueOf(DAILY)))
                    weatherData.setForecast(parseDaily(new JSONObject(allDataJson.getString(String.valueOf(DAILY))), location));
                if (weatherData.getForecast() == null && (section & 4) != 0) {
                    return null;
                }

                if (allDataJson.has(String.valueOf(HOURLY)))
                    weatherData.setSection(parseHourly(new JSONArray(allDataJson.getString(String.valueOf(HOURLY))), location));
                if (weatherData.getSection() == null && (section & 2) != 0) {
                    return null;
                }
                // Alerts never decide success. A failure here is swallowed, and the data is
                // returned without alerts.
                if (allDataJson.has(String.valueOf(ALERTS))) {
                    try {
                        weatherData.setAlerts(parseAlerts(new JSONArray(allDataJson.getString(String.valueOf(ALERTS)))));
                    } catch (Exception ex) {
                        // alerts are optional
                    }
                }
                weatherData.setProvider(getProvider());
                return weatherData;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Expects the first object of the current-conditions array. Temperature, RealFeel, dew point,
     * wind speed and visibility take their Imperial values, while pressure takes the Metric value.
     * Any missing required field throws JSONException, so the method returns null rather than a
     * partial slot.
     */
    @Override
    public Slot parseCurrent(Object data, Location2 location) {
        try {
            JSONObject currentJson = (JSONObject) data;
            Slot slot = new Slot();
            Reading reading = new Reading();

            reading.setTimestamp(currentJson.getLong("EpochTime"));
            reading.setSummaryDay(currentJson.getString("WeatherText"));
            reading.setPrecipChance(currentJson.getDouble("UVIndex"));
            reading.setTemperature(currentJson.getJSONObject("Temperature").getJSONObject("Imperial").getDouble("Value"));
            reading.setWindChill(currentJson.getJSONObject("RealFeelTemperature").getJSONObject("Imperial").getDouble("Value"));
            reading.setPressure(currentJson.getJSONObject("DewPoint").getJSONObject("Imperial").getDouble("Value"));
            // Wind speed arrives in mph and is multiplied by 0.44704 to give m/s; for example, 10
            // mph becomes 4.4704.
            reading.setHumidity(currentJson.getJSONObject("Wind").getJSONObject("Speed").getJSONObject("Imperial").getDouble("Value") * 0.44704);
            reading.setVisibility(currentJson.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
            reading.setSnowfall(currentJson.getJSONObject("Visibility").getJSONObject("Imperial").getDouble("Value"));
            reading.setFogChance(currentJson.getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value"));

            // The numeric icon code is translated through numericIconCodes. A code absent from the
            // table leaves the icon unset instead of failing. IsDayTime false selects the night
            // variant of the icon.
            String icon_name = currentJson.getString("WeatherIcon");
            icon_name = WeatherIconTables.numericIconCodes.get(icon_name);
            boolean isNight = !currentJson.getBoolean("IsDayTime");

            if (!TextUtils.isEmpty(icon_name)) {
                icon_name = toIconName(icon_name, isNight);
                reading.setIconCode(icon_name);
            }
            // RelativeHumidity arrives as a percentage and is scaled to a fraction; for example,
            // 65 becomes 0.65.
            reading.setRelativeHumidity(currentJson.getDouble("RelativeHumidity") / 100);
            slot.setDetail(reading);
            return slot;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one Reading per DailyForecasts entry by combining that entry's Day and Night halves.
     * The Headline text becomes the forecast name. A missing required field anywhere in the array
     * discards the whole forecast and returns null.
     */
    @Override
    public Forecast parseDaily(Object json, Location2 location) {
        try {
            Forecast forecast = new Forecast();
            ArrayList<Reading> readingList = new ArrayList<>();
            JSONObject allDataJson = (JSONObject) json;

            forecast.setName(allDataJson.getJSONObject("Headline").getString("Text"));
            JSONArray jsonArray = allDataJson.getJSONArray("DailyForecasts");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObjectForecast = jsonArray.getJSONObject(i);
                JSONObject jsonObjectDay = jsonObjectForecast.getJSONObject("Day");
                JSONObject jsonObjectNight = jsonObjectForecast.getJSONObject("Night");
                Reading reading = new Reading();

                String icon_name_day = jsonObjectDay.getString("Icon");
                icon_name_day = WeatherIconTables.numericIconCodes.get(icon_name_day);

                String icon_name_night = jsonObjectNight.getString("Icon");
                icon_name_night = WeatherIconTables.numericIconCodes.get(icon_name_night);

                if (!TextUtils.isEmpty(icon_name_day)) {
                    reading.setIconCode(toIconName(icon_name_day, false));
                }
                if (!TextUtils.isEmpty(icon_name_night)) {
                    icon_name_night = toIconName(icon_name_night, true);
                }

                // The maximum is stored through setCloudCover and the minimum through setDewPoint.
                // The composed text below reads them back through the matching getters, so both
                // must be set before it runs.
                reading.setCloudCover(jsonObjectForecast.getJSONObject("Temperature").getJSONObject("Maximum").getDouble("Value"));
                reading.setDewPoint(jsonObjectForecast.getJSONObject("Temperature").getJSONObject("Minimum").getDouble("Value"));

                double probabilityDay = jsonObjectDay.getDouble("PrecipitationProbability");
                double probabilityNight = jsonObjectNight.getDouble("PrecipitationProbability");

                // Rain and snow amounts arrive in inches and are multiplied by 25.4 to give
                // millimetres; for example, 0.1 in becomes 2.54 mm. An absent Rain or Snow object
                // gives NaN, so later steps can tell missing data from zero.
                double rainDay = jsonObjectDay.has("Rain") ? optDouble(jsonObjectDay.getJSONObject("Rain"), "Value") * 25.4 : Double.NaN;
                double snowDay = jsonObjectDay.has("Snow") ? optDouble(jsonObjectDay.getJSONObject("Snow"), "Value") * 25.4 : Double.NaN;

                double rainNight = jsonObjectNight.has("Rain") ? optDouble(jsonObjectNight.getJSONObject("Rain"), "Value") * 25.4 : Double.NaN;
                double snowNight = jsonObjectNight.has("Snow") ? optDouble(jsonObjectNight.getJSONObject("Snow"), "Value") * 25.4 : Double.NaN;

                // Day and night wind speeds are converted from mph to m/s with the same 0.44704
                // factor as the current conditions.
                double windSpeedDay = optDouble(jsonObjectDay.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704;
                double windSpeedNight = optDouble(jsonObjectNight.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704;

                double windDirectionDay = optDouble(jsonObjectDay.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");
                double windDirectionNight = optDouble(jsonObjectNight.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");

                Context context = WeatherConfig.requireInstance().getContext();
                String longPhraseDay = jsonObjectDay.getString("LongPhrase");
                String longPhraseNight = jsonObjectNight.getString("LongPhrase");
                // The composed texts are built only when the configured language is a key in
                // localeMap. Otherwise this method sets no summary or night text on the reading.
                if (localeMap.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    // Day
                    String dayPart = longPhraseDay + ". "
                            + context.getString(StringIds.CLOUD_COVER) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getCloudCover());

                    // The wind sentence is skipped when the speed is NaN or zero. When it is added
                    // it ends with ". ", so the precipitation label that may follow starts a new
                    // sentence.
                    if (!Double.isNaN(windSpeedDay) && windSpeedDay > 0) {
                        String wind = WeatherMath.windDirectionName(context, windDirectionDay).toLowerCase();
                        String windSpeedStr = WeatherFormatter.getInstance().getWindSpeedText(windSpeedDay);
                        String windPart = context.getString(StringIds.WIND_FROM, wind, windSpeedStr);
                        dayPart = dayPart + ". " + windPart + ". ";
                    }

                    // The percentage and type are appended only when precipitation is judged
                    // likely. The type is added only when the total is a number and formatPrecipitation
                    // returns text.
                    if (WeatherMath.hasPrecipitation(probabilityDay)) {
                        String precLabel = WeatherMath.capitalize(context.getString(StringIds.PRECIPITATION));
                        dayPart = dayPart + precLabel + " " + WeatherMath.formatRounded(probabilityDay) + "%";
                        // Rain and snow, either of which may be NaN, are combined here. The NaN
                        // check below keeps a missing total out of the text.
                        double totalDay = WeatherMath.totalPrecip(rainDay, snowDay);
                        String typeDay = WeatherMath.formatPrecipitation(totalDay);
                        if (!Double.isNaN(totalDay) && !TextUtils.isEmpty(typeDay)) {
                            dayPart += ", " + typeDay;
                        }
                        dayPart += ".";
                    }

                    // Night
                    String nightPart = longPhraseNight + ". "
                            + context.getString(StringIds.TEMPERATURE_LOW) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getDewPoint());

                    if (!Double.isNaN(windSpeedNight) && windSpeedNight > 0) {
                        String wind = WeatherMath.windDirectionName(context, windDirectionNight).toLowerCase();
                        String windSpeedStr = WeatherFormatter.getInstance().getWindSpeedText(windSpeedNight);
                        String windPart = context.getString(StringIds.WIND_FROM, wind, windSpeedStr);
                        nightPart = nightPart + ". " + windPart + ". ";
                    }

                    if (WeatherMath.hasPrecipitation(probabilityNight)) {
                        String precLabel = WeatherMath.capitalize(context.getString(StringIds.PRECIPITATION));
                        nightPart = nightPart + precLabel + " " + WeatherMath.formatRounded(probabilityNight) + "%";
                        double totalNight = WeatherMath.totalPrecip(rainNight, snowNight);
                        String typeNight = WeatherMath.formatPrecipitation(totalNight);
                        if (!Double.isNaN(totalNight) && !TextUtils.isEmpty(typeNight)) {
                            nightPart += ", " + typeNight;
                        }
                        nightPart += ".";
                    }

                    // The day text is stored through setSummaryDay and the night text through
                    // setWindDirection.
                    reading.setSummaryDay(dayPart);
                    reading.setWindDirection(nightPart);
                }


                // Each value takes the larger of day and night; for example, probabilities of 20
                // and 60 give 60. Math.max returns NaN when either argument is NaN, so a missing
                // night Rain object makes rainTemp NaN even when the day has a value.
                double probability = Math.max(probabilityDay, probabilityNight);
                double rainTemp = Math.max(rainDay, rainNight);
                double snowTemp = Math.max(snowDay, snowNight);

                reading.setSunrise(jsonObjectForecast.getJSONObject("Sun").getLong("EpochRise"));
                reading.setSunset(jsonObjectForecast.getJSONObject("Sun").getLong("EpochSet"));
                // The probability is set before isRain and isSnow are called, so those checks see
                // it on the reading. The rain amount goes into setMaxTemp and the snow amount into
                // setMinTemp. At most one of them is stored, and rain is chosen when both checks
                // pass.
                reading.setRainfall(probability);
                if (WeatherFormatter.getInstance().isRain(reading)) {
                    reading.setMaxTemp(rainTemp);
                } else if (WeatherFormatter.getInstance().isSnow(reading)) {
                    reading.setMinTemp(snowTemp);
                }
                reading.setTimestamp(jsonObjectForecast.getLong("EpochDate"));
                // Only the daytime wind speed and direction are kept on the daily reading. The
                // night values feed the composed text alone.
                reading.setHumidity(windSpeedDay);
                reading.setVisibility(windDirectionDay);
                readingList.add(reading);
            }
            forecast.setReadings(readingList);
            return forecast;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hourly values are read straight from each object's "Value" field, without the Imperial or
     * Metric level used for current conditions. The cast sits outside the try, so a non-array
     * argument throws ClassCastException instead of returning null.
     */
    @Override
    public Section parseHourly(Object json, Location2 location) {
        JSONArray jsonArray = (JSONArray) json;
        try {
            Section section = new Section();
            ArrayList<Reading> readingList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Reading reading = new Reading();
                String icon_name = jsonObject.getString("WeatherIcon");
                icon_name = WeatherIconTables.numericIconCodes.get(icon_name);
                boolean isNight = !jsonObject.getBoolean("IsDaylight");
                if (!TextUtils.isEmpty(icon_name)) {
                    icon_name = toIconName(icon_name, isNight);
                    reading.setIconCode(icon_name);
                }
                reading.setTimestamp(jsonObject.getLong("EpochDateTime"));
                reading.setSummaryDay(jsonObject.getString("IconPhrase"));
                reading.setTemperature(jsonObject.getJSONObject("Temperature").getDouble("Value"));
                reading.setRainfall(jsonObject.getDouble("PrecipitationProbability"));
                // Both the wind speed and the gust speed are converted from mph to m/s. The gust
                // goes into setUvIndex, and the wind direction in degrees goes into setVisibility.
                reading.setHumidity(jsonObject.getJSONObject("Wind").getJSONObject("Speed").getDouble("Value") * 0.44704);
                reading.setUvIndex(jsonObject.getJSONObject("WindGust").getJSONObject("Speed").getDouble("Value") * 0.44704);
                reading.setVisibility(jsonObject.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
                reading.setWindChill(jsonObject.getJSONObject("RealFeelTemperature").getDouble("Value"));
                reading.setPrecipChance(optDouble(jsonObject, "UVIndex"));
                reading.setRelativeHumidity(jsonObject.getDouble("RelativeHumidity") / 100);
                reading.setPressure(jsonObject.getJSONObject("DewPoint").getDouble("Value"));
                reading.setWindBearing(optDouble(jsonObject, "CloudCover"));

                // Rain in millimetres goes into setMaxTemp and snow into setMinTemp. Each is set
                // only when its object is present, so a single hour can carry both.
                if (jsonObject.has("Rain")) {
                    double rainValue = optDouble(jsonObject.getJSONObject("Rain"), "Value") * 25.4;
                    reading.setMaxTemp(rainValue);
                }
                if (jsonObject.has("Snow")) {
                    double snowValue = optDouble(jsonObject.getJSONObject("Snow"), "Value") * 25.4;
                    reading.setMinTemp(snowValue);
                }
                readingList.add(reading);
            }
            section.setReadings(readingList);
            return section;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty array returns null, not an empty list. Because the catch is wide, one
     * malformed alert discards every alert. Each alert's text is the localized description,
     * falling back to English when that is empty or the literal string "null".
     */
    @Override
    public ArrayList<Alert> parseAlerts(Object data) {
        try {
            JSONArray allDataJson = (JSONArray) data;
            if (allDataJson != null && allDataJson.length() > 0) {
                ArrayList<Alert> alerts = new ArrayList<>();
                for (int i = 0; i < allDataJson.length(); i++) {
                    JSONObject alertJson = allDataJson.getJSONObject(i);
                    Alert alert = new Alert();
                    String localized = alertJson.getJSONObject("Description").getString("Localized");
                    if (TextUtils.isEmpty(localized) || "null".equalsIgnoreCase(localized)) {
                        localized = alertJson.getJSONObject("Description").getString("English");
                    }

                    alert.setAlertId(localized);
                    // Only the first Area entry is used. Its epoch seconds are multiplied by 1000
                    // to give milliseconds; for example, 1500 becomes 1500000.
                    JSONObject areaJson = alertJson.getJSONArray("Area").getJSONObject(0);
                    long expires = 1000L * areaJson.getLong("EpochEndTime");
                    long start = 1000L * areaJson.getLong("EpochStartTime");
                    String type = alertJson.getString("Type");

                    // Only these two type codes set ADVISORY. Every other type keeps the Alert's
                    // default severity.
                    if ("HTY".equalsIgnoreCase(type) || "AWXAQA".equalsIgnoreCase(type)) {
                        alert.setSeverity(Alert.Severity.ADVISORY);
                    }
                    alert.setArea(areaJson.getString("Text"));
                    alert.setStartTime(start);
                    alert.setEndTime(expires);
                    alerts.add(alert);
                }
                return alerts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the alert URL from an already resolved key and performs no request. An empty or null
     * key yields null.
     */
    @Override
    public String fetchAlerts(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) return null;
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/alerts/v1/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        // The regex replaces everything after "apikey=" up to the next "&", so the key itself
        // never reaches the log.
        Logger.log("getAlertURL", "" + url.replaceAll("apikey=[^&]*", "apikey=***"));
        return url;
    }

    /**
     * Unlike the two-argument overload, this makes two requests: the location-key lookup and the
     * alert download. When the lookup fails, the null URL is handed to fetchText.
     */
    public String fetchAlerts(Location2 location) {
        String url = fetchAlerts(location, getLocationKey(location));
        return WeatherClient.getInstance().fetchText(url);
    }

    /**
     * Builds the current-conditions URL only and makes no request. An empty or null key yields
     * null.
     */
    @Override
    public String fetchCurrent(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) return null;

        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/currentconditions/v1/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());
        Logger.log("getCurrentlyURL", "" + url.replaceAll("apikey=[^&]*", "apikey=***"));
        return url;
    }

    /**
     * Requests ten days of daily forecasts. parseDaily then emits one reading per returned entry.
     */
    @Override
    public String fetchDaily(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) return null;

        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/forecasts/v1/daily/10day/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());

        Logger.log("getDailyURL", "" + url.replaceAll("apikey=[^&]*", "apikey=***"));
        return url;
    }


    /**
     * Requests 24 hourly entries. parseHourly then emits one reading per returned entry.
     */
    @Override
    public String fetchHourly(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) return null;

        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/forecasts/v1/hourly/24hour/%s.json?apikey=%s&details=true&language=%s", locationKey, getApiKey(), getLanguage());

        Logger.log("getHourlyURL", "" + url.replaceAll("apikey=[^&]*", "apikey=***"));
        return url;
    }

    /**
     * Fetches the geoposition lookup on every call, because the key is not kept. Both getAlertUrl
     * and fetchAlerts(Location2) therefore repeat the request. The method returns the top-level
     * "Key" string, or null when the response is empty or has no Key.
     */
    @Override
    public String getLocationKey(Location2 location) {
        String lookupUrl = String.format(Locale.ENGLISH, "https://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=%s", location.getLatitude(), location.getLongitude(), getApiKey());
        String json = WeatherClient.getInstance().fetchText(lookupUrl);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject allDataJson = new JSONObject(json);
                return allDataJson.getString("Key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
