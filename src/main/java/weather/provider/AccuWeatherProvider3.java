/*
 * Turns AccuWeather responses into the app's Alert, Slot, Forecast and Section models and builds
 * the request URLs for them. The fetch methods only compose and log URLs with the current API key
 * and a language taken from languageCodes; getLocationKey is the one method that performs a
 * request itself. parseWeather receives one combined JSON payload keyed by the section constants
 * and hands each section to the matching parse method. A bit mask then decides which missing
 * sections make the whole result null. Readings keep the Epoch values as received, while alert
 * times are multiplied by 1000.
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

public class AccuWeatherProvider3 extends AbstractWeatherCache {

    /**
     * Maps the app's language setting to AccuWeather's language parameter. Most entries map to
     * themselves, but some rename, such as "in" to "id", "iw" to "he", and both "es-ES" and
     * "es-419" to "es". parseDaily also uses the key set to decide whether to build extended
     * summaries.
     */
    public static HashMap<String, String> languageCodes;
    private static AccuWeatherProvider3 instance;
    private String apiKey;
    private String apiKey72;


    static {
        HashMap<String, String> hashMap = new HashMap<>();
        languageCodes = hashMap;
        hashMap.put("en", "en");
        languageCodes.put("de", "de");
        languageCodes.put("hu", "hu");
        languageCodes.put("tr", "tr");
        languageCodes.put("zh-CN", "zh-CN");
        languageCodes.put("zh-TW", "zh-TW");
        languageCodes.put("fr", "fr");
        languageCodes.put("pt-PT", "pt-PT");
        languageCodes.put("pt-BR", "pt-BR");
        languageCodes.put("pl", "pl");
        languageCodes.put("ru", "ru");
        languageCodes.put("it", "it");
        languageCodes.put("ja", "ja");
        languageCodes.put("ar", "ar");
        languageCodes.put("hi", "hi");
        languageCodes.put("cs", "cs");
        languageCodes.put("es-ES", "es");
        languageCodes.put("ro", "ro");
        languageCodes.put("nl", "nl");
        languageCodes.put("ca", "ca");
        languageCodes.put("ko", "ko");
        languageCodes.put("uk", "uk");
        languageCodes.put("hr", "hr");
        languageCodes.put("sk", "sk");
        languageCodes.put("el", "el");
        languageCodes.put("sr", "sr");
        languageCodes.put("vi", "vi");
        languageCodes.put("fa-IR", "fa-IR");
        languageCodes.put("in", "id");
        languageCodes.put("fi", "fi");
        languageCodes.put("es-419", "es");
        languageCodes.put("da", "da");
        languageCodes.put("iw", "he");
        languageCodes.put("bg", "bg");
        languageCodes.put("sv", "sv");
        languageCodes.put("bn", "bn");
        languageCodes.put("ms", "ms");
        languageCodes.put("sl", "sl");
        languageCodes.put("et-EE", "et");
        languageCodes.put("no", "no");
        languageCodes.put("bs-BA", "bs");
        languageCodes.put("ur", "ur");
        languageCodes.put("th", "th");
        languageCodes.put("lt", "lt");
        languageCodes.put("mk", "mk");
        languageCodes.put("lv", "lv");
    }

    /**
     * Created on the first call and reused after that.
     */
    public static AccuWeatherProvider3 getInstance() {
        if (instance == null) {
            instance = new AccuWeatherProvider3();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.ACCUWEATHER_72;
    }

    /**
     * The key is cached in the field. While it is empty, each call looks it up again, first in
     * SecurePrefs under the ACCUWEATHER name and then through ApiUtils.getKey.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(this.apiKey)) {
            this.apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.ACCUWEATHER.name(), null);
            if (TextUtils.isEmpty(this.apiKey)) {
                this.apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 1);
            }
        }
        return this.apiKey;
    }

    /**
     * Same lookup as getApiKey, but cached separately and read under the ACCUWEATHER_72 name; only
     * fetchHourly uses this key.
     */
    public String getApiKey72() {
        if (TextUtils.isEmpty(this.apiKey72)) {
            this.apiKey72 = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.ACCUWEATHER_72.name(), null);
            if (TextUtils.isEmpty(this.apiKey72)) {
                this.apiKey72 = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 18);
            }
        }
        return this.apiKey72;
    }

    /**
     * Unmapped settings fall back to English: "iw" yields "he", while a tag absent from the table,
     * such as "es-MX", yields "en".
     */
    public String getLanguage() {
        String lang = WeatherConfig.requireInstance().getLanguage();
        String value = languageCodes.get(lang);
        return TextUtils.isEmpty(value) ? "en" : value;
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object o) {
        try {
            // A null or empty array yields null rather than an empty list. Any exception,
            // including a missing field in one alert, discards every alert parsed so far.
            JSONArray jsonArray = (JSONArray) o;
            if (jsonArray == null || jsonArray.length() <= 0) {
                return null;
            }
            ArrayList<Alert> alerts = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject alertJson = jsonArray.getJSONObject(i);
                Alert alert = new Alert();
                // The English description text serves as the alert id.
                alert.setAlertId(alertJson.getJSONObject("Description").getString("English"));
                // Only the first Area entry is read. Its epoch seconds become milliseconds, so an
                // EpochEndTime of 3600 becomes 3600000.
                JSONObject areaJson = alertJson.getJSONArray("Area").getJSONObject(0);
                long expires = areaJson.getLong("EpochEndTime") * 1000;
                long issued = areaJson.getLong("EpochStartTime") * 1000;
                String type = alertJson.getString("Type");
                // Types are compared ignoring case; any other type keeps the severity a new Alert
                // starts with.
                if ("HTY".equalsIgnoreCase(type) || "AWXAQA".equalsIgnoreCase(type)) {
                    alert.setSeverity(Alert.Severity.ADVISORY);
                }
                alert.setArea(areaJson.getString("Text"));
                alert.setStartTime(issued);
                alert.setEndTime(expires);
                alerts.add(alert);
            }
            return alerts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects a single current-conditions JSONObject. A missing field returns null through the
     * JSONException catch, while an argument of another type throws ClassCastException to the
     * caller.
     */
    @Override
    public Slot parseCurrent(Object o, Location2 location) {
        try {
            JSONObject jsonObject = (JSONObject) o;
            Slot slot = new Slot();
            Reading reading = new Reading();
            reading.setTimestamp(jsonObject.getLong("EpochTime"));
            reading.setSummaryDay(jsonObject.getString("WeatherText"));
            // Values land in setters whose names differ from the source fields: UVIndex goes to
            // setPrecipChance, RealFeel to setWindChill and dew point to setPressure. Wind speed
            // goes to setHumidity, wind direction to setVisibility, visibility to setSnowfall and
            // metric pressure to setFogChance. parseHourly uses the same slots for the fields they
            // share, so the two must change together.
            reading.setPrecipChance(jsonObject.getDouble("UVIndex"));
            reading.setTemperature(jsonObject.getJSONObject("Temperature").getJSONObject("Imperial").getDouble("Value"));
            reading.setWindChill(jsonObject.getJSONObject("RealFeelTemperature").getJSONObject("Imperial").getDouble("Value"));
            reading.setPressure(jsonObject.getJSONObject("DewPoint").getJSONObject("Imperial").getDouble("Value"));
            // mph to m/s
            reading.setHumidity(jsonObject.getJSONObject("Wind").getJSONObject("Speed").getJSONObject("Imperial").getDouble("Value") * 0.44704d);
            reading.setVisibility(jsonObject.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
            reading.setSnowfall(jsonObject.getJSONObject("Visibility").getJSONObject("Imperial").getDouble("Value"));
            reading.setFogChance(jsonObject.getJSONObject("Pressure").getJSONObject("Metric").getDouble("Value"));
            String iconName = jsonObject.getString("WeatherIcon");
            // Icons not found in numericIconCodes leave the icon code unset instead of failing.
            String convertedIcon = WeatherIconTables.numericIconCodes.get(iconName);
            // IsDayTime false selects the night variant of the mapped icon.
            boolean night = !jsonObject.getBoolean("IsDayTime");
            if (!TextUtils.isEmpty(convertedIcon)) {
                reading.setIconCode(toIconName(convertedIcon, night));
            }
            // The percentage becomes a fraction, so 65 becomes 0.65.
            reading.setRelativeHumidity(jsonObject.getDouble("RelativeHumidity") / 100.0d);
            slot.setDetail(reading);
            return slot;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one Reading per DailyForecasts entry by merging its Day and Night halves, and uses
     * the headline text as the forecast name. A missing required field in any entry returns null
     * for the whole forecast.
     */
    @Override
    public Forecast parseDaily(Object o, Location2 location) {
        try {
            Forecast forecast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();
            JSONObject jsonObject = (JSONObject) o;
            forecast.setName(jsonObject.getJSONObject("Headline").getString("Text"));
            JSONArray dayArray = jsonObject.getJSONArray("DailyForecasts");
            for (int i = 0; i < dayArray.length(); i++) {
                JSONObject dayJson = dayArray.getJSONObject(i);
                JSONObject day = dayJson.getJSONObject("Day");
                JSONObject night = dayJson.getJSONObject("Night");
                Reading reading = new Reading();
                String dayIconName = day.getString("Icon");
                String convertedDayIcon = WeatherIconTables.numericIconCodes.get(dayIconName);
                String nightIconName = night.getString("Icon");
                String convertedNightIcon = WeatherIconTables.numericIconCodes.get(nightIconName);
                if (!TextUtils.isEmpty(convertedDayIcon)) {
                    reading.setIconCode(toIconName(convertedDayIcon, false));
                }
                if (!TextUtils.isEmpty(convertedNightIcon)) {
                    toIconName(convertedNightIcon, true);
                }
                // The daily maximum and minimum temperatures go into the cloud cover and dew point
                // slots; the summaries below read them back through getCloudCover and getDewPoint.
                reading.setCloudCover(dayJson.getJSONObject("Temperature").getJSONObject("Maximum").getDouble("Value"));
                reading.setDewPoint(dayJson.getJSONObject("Temperature").getJSONObject("Minimum").getDouble("Value"));
                double dPrec = day.getDouble("PrecipitationProbability");
                double nPrec = night.getDouble("PrecipitationProbability");

                // NaN marks an amount the response left out. Snow totals are kept in dayCloud and
                // nightCloud, and an amount of 0.5 inches becomes 12.7 mm.
                double dayRain = Double.NaN;
                double dayCloud = Double.NaN;
                double nightRain = Double.NaN;
                double nightCloud = Double.NaN;

                // inches to mm
                if (day.has("Rain")) {
                    dayRain = readDouble(day.getJSONObject("Rain"), "Value") * 25.4d;
                }
                if (day.has("Snow")) {
                    dayCloud = readDouble(day.getJSONObject("Snow"), "Value") * 25.4d;
                }

                if (night.has("Rain")) {
                    nightRain = readDouble(night.getJSONObject("Rain"), "Value") * 25.4d;
                }
                if (night.has("Snow")) {
                    nightCloud = readDouble(night.getJSONObject("Snow"), "Value") * 25.4d;
                }

                // Day and night wind speeds are converted to m/s and kept in dayHumid and dayVis,
                // so 10 mph becomes 4.4704. Directions stay in degrees.
                double dayHumid = readDouble(day.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704d;
                double dayVis = readDouble(night.getJSONObject("Wind").getJSONObject("Speed"), "Value") * 0.44704d;
                double dayWind = readDouble(day.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");
                double nightWind = readDouble(night.getJSONObject("Wind").getJSONObject("Direction"), "Degrees");

                Context context = WeatherConfig.requireInstance().getContext();
                String daySummary = day.getString("LongPhrase");
                String nightSummary = night.getString("LongPhrase");

                // Extended summaries are built only when the configured language is a key of
                // languageCodes; otherwise neither summary is stored on the reading. Each summary
                // gets a high or low temperature sentence, a wind sentence when the speed is a
                // positive number, and a precipitation sentence.
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    daySummary = daySummary + ". " + context.getString(StringIds.highLabel) + " " + WeatherMath.formatRounded(reading.getCloudCover());
                    if (!Double.isNaN(dayHumid) && dayHumid > 0.0d) {
                        daySummary = daySummary + ". " + context.getString(StringIds.windFormat, WeatherMath.windDirectionName(context, dayWind).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(dayHumid)) + ". ";
                    }
                    // The precipitation sentence needs hasPrecipitation. The amount is appended only when
                    // the summed rain and snow format to non-empty text.
                    if (WeatherMath.hasPrecipitation(dPrec)) {
                        daySummary = daySummary + WeatherMath.capitalize(context.getString(StringIds.precipitationLabel)) + " " + WeatherMath.formatRounded(dPrec) + "%";
                        double dPrecip = WeatherMath.totalPrecip(dayRain, dayCloud);
                        String dSnow = WeatherMath.formatPrecipitation(dPrecip);
                        if (!Double.isNaN(dPrecip) && !TextUtils.isEmpty(dSnow)) {
                            daySummary = daySummary + ", " + dSnow;
                        }
                        daySummary = daySummary + ".";
                    }
                    // The night summary mirrors the day one, using the minimum temperature, night
                    // wind and night precipitation, and is stored through setWindDirection.
                    nightSummary = nightSummary + ". " + context.getString(StringIds.lowLabel) + " " + WeatherMath.formatRounded(reading.getDewPoint());
                    if (!Double.isNaN(dayVis) && dayVis > 0.0d) {
                        nightSummary = nightSummary + ". " + context.getString(StringIds.windFormat, WeatherMath.windDirectionName(context, nightWind).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(dayVis)) + ". ";
                    }
                    if (WeatherMath.hasPrecipitation(nPrec)) {
                        nightSummary = nightSummary + WeatherMath.capitalize(context.getString(StringIds.precipitationLabel)) + " " + WeatherMath.formatRounded(nPrec) + "%";
                        double nPrecip = WeatherMath.totalPrecip(nightRain, nightCloud);
                        String nSnow = WeatherMath.formatPrecipitation(nPrecip);
                        if (!Double.isNaN(nPrecip) && !TextUtils.isEmpty(nSnow)) {
                            nightSummary = nightSummary + ", " + nSnow;
                        }
                        nightSummary = nightSummary + ".";
                    }
                    reading.setSummaryDay(daySummary);
                    reading.setWindDirection(nightSummary);
                }

                // The probability takes the larger of the two halves. Math.max returns NaN when
                // either side is NaN, so a combined rain or snow amount exists only when both
                // halves report it.
                double finalPrecip = Math.max(dPrec, nPrec);
                double finalRain = Math.max(dayRain, nightRain);
                double finalCloud = Math.max(dayCloud, nightCloud);
                reading.setSunrise(dayJson.getJSONObject("Sun").getLong("EpochRise"));
                reading.setSunset(dayJson.getJSONObject("Sun").getLong("EpochSet"));
                // The combined probability is set before isRain and isSnow inspect the reading.
                // The rain amount then goes to setMaxTemp, or otherwise the snow amount to
                // setMinTemp, never both.
                reading.setRainfall(finalPrecip);
                if (WeatherFormatter.getInstance().isRain(reading)) {
                    reading.setMaxTemp(finalRain);
                } else if (WeatherFormatter.getInstance().isSnow(reading)) {
                    reading.setMinTemp(finalCloud);
                }
                reading.setTimestamp(dayJson.getLong("EpochDate"));
                // Only the day's wind speed and direction are kept, in the humidity and visibility
                // slots.
                reading.setHumidity(dayHumid);
                reading.setVisibility(dayWind);
                readings.add(reading);
            }
            forecast.setReadings(readings);
            return forecast;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast is outside the try, so an argument that is not an array throws ClassCastException
     * to the caller. A null array throws NullPointerException on length, which the JSONException
     * catch does not handle.
     */
    @Override
    public Section parseHourly(Object o, Location2 location) {
        JSONArray jsonArray = (JSONArray) o;
        try {
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dayJson = jsonArray.getJSONObject(i);
                Reading reading = new Reading();
                String iconName = dayJson.getString("WeatherIcon");
                String convertedIcon = WeatherIconTables.numericIconCodes.get(iconName);
                boolean night = !dayJson.getBoolean("IsDaylight");
                if (!TextUtils.isEmpty(convertedIcon)) {
                    reading.setIconCode(toIconName(convertedIcon, night));
                }
                reading.setTimestamp(dayJson.getLong("EpochDateTime"));
                reading.setSummaryDay(dayJson.getString("IconPhrase"));
                // Hourly entries hold Temperature, RealFeel and DewPoint values directly, without
                // the Imperial block used for current conditions. Gust speed goes to setUvIndex
                // and CloudCover to setWindBearing.
                reading.setTemperature(dayJson.getJSONObject("Temperature").getDouble("Value"));
                reading.setRainfall(dayJson.getDouble("PrecipitationProbability"));
                reading.setHumidity(dayJson.getJSONObject("Wind").getJSONObject("Speed").getDouble("Value") * 0.44704d);
                reading.setUvIndex(dayJson.getJSONObject("WindGust").getJSONObject("Speed").getDouble("Value") * 0.44704d);
                reading.setVisibility(dayJson.getJSONObject("Wind").getJSONObject("Direction").getDouble("Degrees"));
                reading.setWindChill(dayJson.getJSONObject("RealFeelTemperature").getDouble("Value"));
                reading.setPrecipChance(readDouble(dayJson, "UVIndex"));
                reading.setRelativeHumidity(dayJson.getDouble("RelativeHumidity") / 100.0d);
                reading.setPressure(dayJson.getJSONObject("DewPoint").getDouble("Value"));
                reading.setWindBearing(readDouble(dayJson, "CloudCover"));
                // As in parseDaily, rain in mm goes to the max-temperature slot and snow to the
                // min-temperature slot; an absent amount leaves its slot unset.
                if (dayJson.has("Rain")) {
                    reading.setMaxTemp(readDouble(dayJson.getJSONObject("Rain"), "Value") * 25.4d);
                }
                if (dayJson.has("Snow")) {
                    reading.setMinTemp(readDouble(dayJson.getJSONObject("Snow"), "Value") * 25.4d);
                }
                readings.add(reading);
            }
            section.setReadings(readings);
            return section;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The payload is one JSON object keyed by the string forms of CURRENT, DAILY, HOURLY and
     * ALERTS, each holding its section as a JSON string that is parsed again. Mask bit 1 makes
     * current required, bit 4 daily and bit 2 hourly. With mask 5, a payload lacking hourly still
     * succeeds, but one lacking daily returns null before hourly is parsed.
     */
    @Override
    public WeatherData parseWeather(Location2 location, int mask, String payload) {
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);
                // When isLimitedError reports the object, nothing is parsed and the result is
                // null.
                if (isLimitedError(jsonObject)) {
                    return null;
                }
                WeatherData weatherData = new WeatherData();
                if (jsonObject.has(String.valueOf(CURRENT))) {
                    // Current conditions arrive as an array, and only its first element is parsed.
                    weatherData.setSlot(parseCurrent(new JSONArray(jsonObject.getString(String.valueOf(CURRENT))).getJSONObject(0), location));
                }
                if (weatherData.getSlot() == null && (mask & 1) != 0) {
                    return null;
                }
                if (jsonObject.has(String.valueOf(DAILY))) {
                    weatherData.setForecast(parseDaily(new JSONObject(jsonObject.getString(String.valueOf(DAILY))), location));
                }
                if (weatherData.getForecast() == null && (mask & 4) != 0) {
                    return null;
                }
                if (jsonObject.has(String.valueOf(HOURLY))) {
                    weatherData.setSection(parseHourly(new JSONArray(jsonObject.getString(String.valueOf(HOURLY))), location));
                }
                if (weatherData.getSection() == null && (mask & 2) != 0) {
                    return null;
                }
                // Alerts are optional, so a failure here is swallowed and the other sections are
                // still returned.
                if (jsonObject.has(String.valueOf(ALERTS))) {
                    try {
                        weatherData.setAlerts(parseAlerts(new JSONArray(jsonObject.getString(String.valueOf(ALERTS)))));
                    } catch (Exception ignored) {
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
     * The fetch methods only build a URL and return it for the caller to request; an empty
     * locationId yields null. The logged copy replaces the key with asterisks.
     */
    @Override
    public String fetchAlerts(Location2 location, String locationId) {
        if (TextUtils.isEmpty(locationId)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/alerts/v1/%s.json?apikey=%s&details=true&language=%s", locationId, getApiKey(), getLanguage());
        Logger.log("getAlertURL", "" + url.replace("apikey=" + getApiKey(), "apikey=***"));
        return url;
    }

    @Override
    public String fetchCurrent(Location2 location, String locationId) {
        if (TextUtils.isEmpty(locationId)) {
            return null;
        }
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/currentconditions/v1/%s.json?apikey=%s&details=true&language=%s", locationId, getApiKey(), getLanguage());
        Logger.log("getCurrentlyURL", "" + url.replace("apikey=" + getApiKey(), "apikey=***"));
        return url;
    }

    @Override
    public String fetchDaily(Location2 location, String locationId) {
        if (TextUtils.isEmpty(locationId)) {
            return null;
        }
        // The daily request asks for ten days and uses the key from getApiKey.
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/forecasts/v1/daily/10day/%s.json?apikey=%s&details=true&language=%s", locationId, getApiKey(), getLanguage());
        Logger.log("getDailyURL", "" + url.replace("apikey=" + getApiKey(), "apikey=***"));
        return url;
    }

    @Override
    public String fetchHourly(Location2 location, String locationId) {
        if (TextUtils.isEmpty(locationId)) {
            return null;
        }
        // Hourly uses the dataservice host and the separate key from getApiKey72, and asks for 72
        // hours.
        String url = String.format(Locale.ENGLISH, "https://dataservice.accuweather.com/forecasts/v1/hourly/72hour/%s.json?apikey=%s&details=true&language=%s", locationId, getApiKey72(), getLanguage());
        Logger.log("getHourlyURL", "" + url.replace("apikey=" + getApiKey72(), "apikey=***"));
        return url;
    }

    /**
     * Unlike the fetch methods, this performs the geoposition request itself through WeatherClient
     * and returns the Key field. An empty response or unparseable JSON returns null.
     */
    @Override
    public String getLocationKey(Location2 location) {
        String url = String.format(Locale.ENGLISH, "https://api.accuweather.com/locations/v1/cities/geoposition/search.json?q=%s,%s&apikey=%s",
                location.getLatitude(), location.getLongitude(), getApiKey());
        String response = WeatherClient.getInstance().fetchText(url);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                return jsonObject.getString("Key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
