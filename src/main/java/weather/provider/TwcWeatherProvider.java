/*
 * Fetches one combined weather payload for a location from the remote weather API and turns it
 * into a WeatherData holding hourly readings, up to seven daily readings, current conditions and
 * any alerts. getCached builds the request with getLocationId, may wrap the body together with an
 * alert payload from AccuWeatherProvider2, hands the text to parseResponse, and on success stores
 * the cache time and JSON through the WeatherCache base. parseResponse parses the hourly part,
 * then the daily part, then current conditions, because the night flag for current conditions
 * comes from the first daily reading's sunrise and sunset. Raw values are converted according to
 * the configured TemperatureUnit, which also picks the units requested by getUnitCode. Today's
 * daily maximum is saved per location so a later response without it can fall back to the stored
 * value.
 */
package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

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
import units.TemperatureUnit;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Inherits from WeatherCache the optDoubleValue, toIconName, saveMaxTemp, getMaxTemp,
 * saveCacheTime and saveCachedJson calls used below.
 */
public class TwcWeatherProvider extends WeatherCache {
    /**
     * Created on the first getInstance call and then reused by every later call.
     */
    private static TwcWeatherProvider sInstance;
    /**
     * Overwritten on every getApiKey call, so it holds whatever key was resolved last.
     */
    private String apiKey;

    /**
     * Maps the language returned by WeatherConfig.getLanguage() to the language parameter of the
     * request; a language with no entry falls back to "en" in getLanguageCode, and some regional
     * keys collapse to a bare code, such as both "es-ES" and "es-419" to "es".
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
        localeMap.put("in", "id"); // Java's legacy code for Indonesian
        localeMap.put("fi", "fi");
        localeMap.put("es-419", "es");
        localeMap.put("da", "da");
        localeMap.put("iw", "he"); // Java's legacy code for Hebrew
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
        localeMap.put("sq", "sq");
        localeMap.put("lv", "lv");
    }

    /**
     * Kept as is for TEMP_F, where "e" units were requested; otherwise multiplied by the
     * miles-per-kilometre factor, so 10 becomes about 6.21.
     */
    private double convertVisibility(double value, TemperatureUnit temperatureUnit) {
        if (temperatureUnit == TemperatureUnit.TEMP_F) {
            return value;
        } else {
            return value * 0.621371192;
        }
    }

    public static TwcWeatherProvider getInstance() {
        if (sInstance == null) {
            sInstance = new TwcWeatherProvider();
        }
        return sInstance;
    }

    /**
     * For TEMP_F the value is multiplied by 33.8638866667, the hectopascals in one inch of
     * mercury, so 30.00 becomes about 1015.92; any other unit returns the value unchanged.
     */
    private double convertPressure(double value, TemperatureUnit temperatureUnit) {
        if (temperatureUnit == TemperatureUnit.TEMP_F) {
            return value * 33.8638866667;
        } else {
            return value;
        }
    }

    /**
     * Only the exact string "N" counts as night; calling equals on the literal means a null
     * argument gives false instead of throwing.
     */
    private boolean isNightIndicator(String dayInd) {
        return "N".equals(dayInd);
    }

    /**
     * Reads one flat observation object; getString throws JSONException when "icon", "phrase" or
     * "observationTime" is missing, which parseResponse catches and turns into a null result.
     */
    public Slot parseCurrentConditions(Object object, boolean isNight) throws JSONException {
        JSONObject o = (JSONObject) object;
        TemperatureUnit unit = WeatherConfig.requireInstance().getDataCallback();
        Reading reading = new Reading();
        reading.setTemperature(convertTemperature(optDoubleValue(o, "temperature"), unit));
        reading.setWindChill(convertTemperature(optDoubleValue(o, "feelsLike"), unit));
        reading.setPressure(convertTemperature(optDoubleValue(o, "dewPoint"), unit));
        reading.setSnowfall(convertVisibility(optDoubleValue(o, "visibility"), unit));

        // The service gives humidity as a percentage, so 65 is stored as 0.65.
        reading.setRelativeHumidity(optDoubleValue(o, "humidity") / 100.0);
        reading.setPrecipChance(optDoubleValue(o, "uvIndex"));
        reading.setHumidity(convertWindSpeed(optDoubleValue(o, "windSpeed"), unit));
        reading.setVisibility(optDoubleValue(o, "windDirDegrees"));

        String iconCodeString = o.getString("icon");
        // The raw icon code is translated through numericCodeAliases; when there is no alias, the
        // reading keeps no icon code at all.
        String iconCode = WeatherIconTables.numericCodeAliases.get(iconCodeString);

        if (!TextUtils.isEmpty(iconCode)) {
            String icon = toIconName(iconCode, isNight);
            reading.setIconCode(icon);
        }

        reading.setFogChance(convertPressure(optDoubleValue(o, "altimeter"), unit));
        reading.setSummaryDay(o.getString("phrase"));
        // parseTimestamp yields epoch seconds, or 0 when the text cannot be parsed.
        reading.setTimestamp(parseTimestamp(o.getString("observationTime")));

        Slot slot = new Slot();
        slot.setDetail(reading);
        return slot;
    }

    /**
     * The daily object holds parallel arrays indexed by day, plus "day" and "night" objects with
     * their own parallel arrays. Any exception outside the inner temperature try makes the whole
     * method print the error and return null.
     */
    public Forecast parseDailyForecast(Location2 location, Object object) {
        try {
            JSONObject o = (JSONObject) object;
            JSONArray arrSunrise = o.getJSONArray("sunrise");
            JSONArray arrSunset = o.getJSONArray("sunset");
            JSONArray arrTimestamp = o.getJSONArray("validDate");
            JSONObject dayArr = o.getJSONObject("day");
            JSONObject nightOfDayArr = o.getJSONObject("night");

            Forecast forecast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<Reading>();
            Reading reading;

            TemperatureUnit unit = WeatherConfig.requireInstance().getDataCallback();

            // At most seven days are read, counted from the sunrise array; a shorter array
            // elsewhere makes getString or getDouble throw, and the whole forecast becomes null.
            int length = Math.min(arrSunrise.length(), 7);
            for (int pos = 0; pos < length; pos++) {
                reading = new Reading();

                reading.setSunrise(parseTimestamp(arrSunrise.getString(pos)));
                reading.setSunset(parseTimestamp(arrSunset.getString(pos)));
                reading.setTimestamp(parseTimestamp(arrTimestamp.getString(pos)));

                // getDouble throws for a JSON null entry, so a missing day temperature drops into
                // the catch and reuses the maximum stored earlier for this location and timestamp.
                try {
                    double maxTemp = convertTemperature(dayArr.getJSONArray("temperature").getDouble(pos), unit);

                    reading.setCloudCover(maxTemp);

                    // Only the first entry is stored, together with its timestamp, so a later
                    // response lacking today's day temperature can recover it through getMaxTemp.
                    if (pos == 0) { // today
                        saveMaxTemp(location, (float) maxTemp);
                        saveMaxTempTime(location, reading.getTimestamp());
                    }
                } catch (Exception e) {
                    reading.setCloudCover(getMaxTemp(location, reading.getTimestamp()));
                }
                reading.setDewPoint(convertTemperature(nightOfDayArr.getJSONArray("temperature").getDouble(pos), unit));

                // Starts as the day icon and is replaced by the night icon when the precipitation
                // rule below picks the night part.
                String iconCodeString = dayArr.getJSONArray("icon").getString(pos);

                double precipPercentDay = Double.NaN;
                double precipPercentNight = Double.NaN;

                // A null entry leaves the value NaN, which the precipitation comparison below
                // relies on.
                if (!dayArr.getJSONArray("precipPct").isNull(pos)) {
                    precipPercentDay = dayArr.getJSONArray("precipPct").getDouble(pos);
                }

                if (!nightOfDayArr.getJSONArray("precipPct").isNull(pos)) {
                    precipPercentNight = nightOfDayArr.getJSONArray("precipPct").getDouble(pos);
                }

                // the night part wins when the day has no chance given or a lower one
                if (Double.isNaN(precipPercentDay) || precipPercentNight > precipPercentDay) {
                    // With day 20 and night 40, the night icon and 40 are used; with day 50 and
                    // night 30, the day icon and 50. When both are null the night branch runs and
                    // rainfall is NaN.
                    iconCodeString = nightOfDayArr.getJSONArray("icon").getString(pos);
                    reading.setRainfall(precipPercentNight);
                } else {
                    reading.setRainfall(precipPercentDay);
                }

                // The day values start as NaN and stay so when the entry is null, while the night
                // values are read with getDouble directly, so a null night wind entry makes the
                // whole forecast null.
                double windSpeedDay = Double.NaN;
                double windSpeedNight;
                double windDirDegreesDay = Double.NaN;
                double windDirDegreesNight;

                windSpeedNight = nightOfDayArr.getJSONArray("windSpeed").getDouble(pos);
                if (!dayArr.getJSONArray("windSpeed").isNull(pos)) {
                    windSpeedDay = dayArr.getJSONArray("windSpeed").getDouble(pos);
                }
                windDirDegreesNight = nightOfDayArr.getJSONArray("windDirDegrees").getDouble(pos);
                if (!dayArr.getJSONArray("windDirDegrees").isNull(pos)) {
                    windDirDegreesDay = dayArr.getJSONArray("windDirDegrees").getDouble(pos);
                }

                // The day wind is preferred, and the night wind fills in only when the day entry
                // was null.
                double windSpeed = !Double.isNaN(windSpeedDay) ? windSpeedDay : windSpeedNight;
                double windDirDegrees = !Double.isNaN(windDirDegreesDay) ? windDirDegreesDay : windDirDegreesNight;

                reading.setHumidity(convertWindSpeed(windSpeed, unit));
                reading.setVisibility(windDirDegrees);

                String iconCodeDay = dayArr.getJSONArray("icon").getString(pos);
                String iconCodeNight = nightOfDayArr.getJSONArray("icon").getString(pos);
                // The night code is turned into text here; the day code is turned into text only
                // inside the day summary branch below.
                iconCodeNight = WeatherIconTables.getTextForNumericCode(iconCodeNight);

                Context context = WeatherConfig.requireInstance().getContext();

                // A day summary exists only when the day wind speed was present, and has the form
                // "<condition>. <CLOUD_COVER label> <temperature text>", with ". <wind
                // description>. " appended when the speed is above zero.
                String summaryDay = null;
                if (!Double.isNaN(windSpeedDay)) {
                    iconCodeDay = WeatherIconTables.getTextForNumericCode(iconCodeDay);
                    summaryDay = iconCodeDay + ". " + context.getString(StringIds.CLOUD_COVER) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getCloudCover());
                    if (!Double.isNaN(windSpeedDay) && windSpeedDay > 0) {
                        summaryDay += ". " + context.getString(StringIds.WIND_DESCRIPTION, WeatherMath.windDirectionName(context, windDirDegreesDay).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(convertWindSpeed(windSpeedDay, WeatherConfig.requireInstance().getDataCallback()))) + ". ";
                    }
                }

                // The night summary is always built, using the DEW_POINT label and the night
                // temperature stored through setDewPoint, and gets the same wind suffix when the
                // night speed is above zero.
                String summaryNight = iconCodeNight + ". " + context.getString(StringIds.DEW_POINT) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getDewPoint());

                if (!Double.isNaN(windSpeedNight) && windSpeedNight > 0) {
                    summaryNight += ". " + context.getString(StringIds.WIND_DESCRIPTION, WeatherMath.windDirectionName(context, windDirDegreesNight).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(convertWindSpeed(windSpeedNight, WeatherConfig.requireInstance().getDataCallback()))) + ". ";
                }

                // The night summary text is carried in the field set by setWindDirection.
                reading.setWindDirection(summaryNight);

                // Without a day summary the reading's summaryDay is left as it was.
                if (!TextUtils.isEmpty(summaryDay)) {
                    reading.setSummaryDay(summaryDay);
                }

                // Maps whichever icon the precipitation rule picked; daily icons are always
                // requested in their day form, since isNight is false.
                iconCodeString = WeatherIconTables.numericCodeAliases.get(iconCodeString);
                if (!TextUtils.isEmpty(iconCodeString)) {
                    String icon = toIconName(iconCodeString, false);
                    reading.setIconCode(icon);
                }

                readings.add(reading);
            }
            forecast.setReadings(readings);
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The hourly object holds parallel arrays indexed by hour, sized by the "processTime" array. A
     * missing array or a null entry read with getDouble aborts the loop and returns null, except
     * temperature, whose failure only prints and leaves the reading's own default.
     */
    public Section parseHourlyForecast(Object object) {
        try {
            JSONObject o = (JSONObject) object;
            JSONArray arrTimestamp = o.getJSONArray("processTime");
            JSONArray arrTemperatures = o.getJSONArray("temperature");
            JSONArray arrPrecipPercentages = o.getJSONArray("precipPct");
            JSONArray arrUvIndices = o.getJSONArray("uvIndex");
            JSONArray arrWeatherConditions = o.getJSONArray("icon");
            JSONArray arrWindSpeeds = o.getJSONArray("windSpeed");
            JSONArray arrVisibilityDistance = o.getJSONArray("windDirDegrees");
            JSONArray arrSummary = o.getJSONArray("phrase");
            JSONArray arrDayInds = o.getJSONArray("dayInd");

            JSONArray arrFeelsLike = o.getJSONArray("feelsLike");
            JSONArray arrHumidity = o.getJSONArray("rh");
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<Reading>();
            Reading detail;

            TemperatureUnit unit = WeatherConfig.requireInstance().getDataCallback();

            for (int pos = 0; pos < arrTimestamp.length(); pos++) {
                detail = new Reading();

                detail.setTimestamp(parseTimestamp(arrTimestamp.getString(pos)));

                detail.setSummaryDay(arrSummary.getString(pos));

                detail.setVisibility(arrVisibilityDistance.getDouble(pos));
                detail.setHumidity(convertWindSpeed(arrWindSpeeds.getDouble(pos), unit));

                try {
                    detail.setTemperature(convertTemperature(arrTemperatures.getDouble(pos), unit));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detail.setRainfall(arrPrecipPercentages.getDouble(pos));
                detail.setPrecipChance(arrUvIndices.getDouble(pos));
                detail.setWindChill(convertTemperature(arrFeelsLike.getDouble(pos), unit));
                detail.setRelativeHumidity(arrHumidity.getDouble(pos) / 100.0);

                // The value given to setPressure is a dew point computed from the temperature and
                // the 0 to 1 humidity fraction set just above, so it must stay after those two
                // setters.
                detail.setPressure(WeatherMath.dewPoint(detail.getTemperature(), detail.getRelativeHumidity()));
                String iconCodeString = arrWeatherConditions.getString(pos);
                iconCodeString = WeatherIconTables.numericCodeAliases.get(iconCodeString);

                if (!TextUtils.isEmpty(iconCodeString)) {
                    // Each hour picks its night or day icon from its own "dayInd" entry instead of
                    // a sunrise comparison.
                    String icon = toIconName(iconCodeString, isNightIndicator(arrDayInds.getString(pos)));
                    detail.setIconCode(icon);
                }

                readings.add(detail);
            }
            section.setReadings(readings);
            return section;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored key in SecurePrefs, found under the provider enum name, is read on every call,
     * and when it is empty the key from ApiUtils.getKey(context, 0) is used, so a newly saved key
     * applies to the next URL built.
     */
    public String getApiKey() {
        apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.THE_WEATHER_CHANNEL.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 0);
        }
        return apiKey;
    }

    /**
     * Unknown or unmapped languages give "en", so the request always carries a language value.
     */
    public String getLanguageCode() {
        String codeCustom = localeMap.get(WeatherConfig.requireInstance().getLanguage());
        return TextUtils.isEmpty(codeCustom) ? "en" : codeCustom;
    }

    /**
     * Only Fahrenheit is kept as it comes; every other unit goes through WeatherMath.celsiusToFahrenheit.
     */
    public double convertTemperature(double value, TemperatureUnit temperatureUnit) {
        if (temperatureUnit == TemperatureUnit.TEMP_F) {
            return value;
        } else {
            return WeatherMath.celsiusToFahrenheit(value);
        }
    }

    /**
     * Returns epoch seconds, since the parsed milliseconds are divided by 1000, and 0 after a
     * ParseException. A new formatter is made per call, so callers share no formatter state.
     */
    public long parseTimestamp(String timestampString) {
        if (!TextUtils.isEmpty(timestampString)) {
            // The "Z" pattern only accepts offsets written without a colon, such as -0700, so a
            // trailing colon offset is rewritten into that form.
            timestampString = timestampString.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        }
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        try {
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = format.parse(timestampString);
            return date.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * "m" is requested only for TEMP_C and "e" for every other unit; the convert methods treat
     * TEMP_F as the case that receives "e" units.
     */
    public String getUnitCode() {
        if (WeatherConfig.requireInstance().getDataCallback() == TemperatureUnit.TEMP_C) {
            return "m";
        }
        return "e";
    }

    /**
     * Requests only the observation and alerts datasets, with the same key, units, language and
     * coordinate format as getLocationId.
     */
    public String buildAlertUrl(Location2 location2) {
        String url = String.format(Locale.ENGLISH, "https://api.weather.com/v2/turbo/vt1observation;vt1alerts?apiKey=%s&format=json&units=%s&language=%s&geocode=%s,%s",
                getApiKey(),
                getUnitCode(),
                getLanguageCode(),
                location2.getLatitude(),
                location2.getLongitude());
        // The key value is replaced by *** before logging, so the logged URL never carries it.
        Logger.log("getUrlAlert", url.replaceAll("apiKey=[^&]*", "apiKey=***") + "---");
        return url;
    }

    /**
     * Both branches give metres per second: TEMP_F treats the value as miles per hour, so 10
     * becomes about 4.47, and any other unit treats it as kilometres per hour, so 36 becomes about
     * 10.0.
     */
    public double convertWindSpeed(double value, TemperatureUnit temperatureUnit) {
        return value * ((temperatureUnit == TemperatureUnit.TEMP_F) ? 0.44704 : 0.277777778);
    }

    /**
     * Accepts either the raw service body or the wrapper from getCached, whose "weather" key holds
     * that body as a string to be parsed again. Null or empty text, and any parse failure, give
     * null.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                WeatherData weatherData = new WeatherData();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject weatherJson = jsonObject;
                if (jsonObject.has("weather")) {
                    weatherJson = new JSONObject(jsonObject.getString("weather"));
                }
                JSONObject currentJson = weatherJson.getJSONObject("vt1observation");
                JSONObject hourlyJson = weatherJson.getJSONObject("vt1hourlyforecast");
                JSONObject dailyJson = weatherJson.getJSONObject("vt1dailyForecast");

                // A null forecast or one with no readings makes the get(0) below throw, and the
                // outer catch then returns null for the whole response.
                Section section = parseHourlyForecast(hourlyJson);
                weatherData.setSection(section);

                Forecast forecast = parseDailyForecast(location, dailyJson);
                weatherData.setForecast(forecast);

                Reading todayForecast = forecast.getReadings().get(0);
                long sunrise = todayForecast.getSunrise();
                long sunset = todayForecast.getSunset();

                // sunrise and sunset are in milliseconds
                long now = System.currentTimeMillis();
                // Night is before today's sunrise or at or after its sunset.
                boolean isNight = now < sunrise || now >= sunset;

                Slot slot = parseCurrentConditions(currentJson, isNight);
                weatherData.setSlot(slot);

                // Alerts are attached only when all three parts exist, and a failure while reading
                // alerts is printed without discarding the weather data.
                if (weatherData.getSlot() != null && weatherData.getForecast() != null && weatherData.getSection() != null) {
                    try {
                        // The "alerts" key exists only in the wrapper from getCached: a string
                        // starting with "[" is an array handed to AccuWeatherProvider2, and
                        // anything else is an object whose "alerts" array goes to AlertsParser.
                        if (jsonObject.has("alerts")) {
                            try {
                                String payload = jsonObject.getString("alerts");
                                if (payload.startsWith("[")) {
                                    JSONArray alerts = new JSONArray(payload);
                                    weatherData.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(alerts));
                                } else {
                                    JSONObject json = new JSONObject(payload);
                                    if (json.has("alerts")) {
                                        JSONArray alerts = json.getJSONArray("alerts");
                                        weatherData.setAlerts(AlertsParser.parseAlerts(alerts));
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            // In the wrapped form the top level holds only "weather" and "alerts",
                            // so this branch runs only for a raw body, and isNull skips a JSON
                            // null that getJSONObject would reject.
                            if (jsonObject.has("vt1alerts")) {
                                if (!jsonObject.isNull("vt1alerts")) {
                                    JSONObject alertObject = jsonObject.getJSONObject("vt1alerts");
                                    ArrayList<Alert> arrayList = FlexSource.parseAlerts(alertObject);
                                    if (arrayList != null) {
                                        weatherData.setAlerts(arrayList);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    weatherData.setProvider(getProvider());
                    return weatherData;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public WeatherData getCached(Location2 location) {
        String url = getLocationId(location);
        String payload = WeatherClient.getInstance().fetchText(url);

        String alertJson = null;

        // A second alert source is queried only when FlexSource.isAlertCountry is false; otherwise
        // the service's own vt1alerts are used by parseResponse.
        if (!FlexSource.isAlertCountry(location)) {
            alertJson = AccuWeatherProvider2.getInstance().fetchAlerts(location);
        }
        if (!TextUtils.isEmpty(alertJson)) {
            try {
                // Both payloads go into the wrapper as strings; if building it fails, the
                // exception is swallowed and the raw body is parsed alone.
                JSONObject obj = new JSONObject();
                obj.put("weather", payload);
                obj.put("alerts", alertJson);

                payload = obj.toString();
            } catch (Exception e) {
            }
        }

        Logger.log("url", url.replaceAll("apiKey=[^&]*", "apiKey=***"));
        WeatherData result = parseResponse(location, payload);
        if (result != null) {
            long now = System.currentTimeMillis();
            saveCacheTime(location, now);
            // The stored JSON is the same text just parsed, wrapper included, so parseResponse can
            // read it back in the same way.
            saveCachedJson(location, payload);
        }
        return result;
    }

    @Override
    public String getLocationId(Location2 location) {
        String url = String.format(Locale.ENGLISH, "https://api.weather.com/v2/turbo/vt1hourlyforecast;vt1dailyForecast;vt1observation;vt1alerts?apiKey=%s&format=json&units=%s&language=%s&geocode=%s,%s",
                getApiKey(),
                getUnitCode(),
                getLanguageCode(),
                location.getLatitude(),
                location.getLongitude());
        Logger.log("url", url.replaceAll("apiKey=[^&]*", "apiKey=***") + "---");
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.THE_WEATHER_CHANNEL;
    }

    @Override
    public String resolveCacheId(Location2 location) {
        return super.resolveCacheId(location);
    }
}
