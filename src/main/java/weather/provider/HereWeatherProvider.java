/*
 * Turns one combined JSON report into a WeatherData object, and builds the request URL that asks
 * for all of its parts in one call. The report holds a current observation, an hourly forecast, a
 * seven-day forecast and optional alerts. parseResponse splits the root object and hands each part
 * to its own parser; those parsers catch their own errors and return null, so one bad part leaves
 * that field empty without losing the rest. All three parsers share parseUtcTime for timestamps,
 * the languageCodes table to choose between provider text and local text, and WeatherIconTables to
 * map provider icon names. The API key and language code are resolved when the URL is built, and
 * the key is then cached.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.Preferences;
import suntimes.SunCalculator;
import geo.GeoPoint;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class HereWeatherProvider extends WeatherCache {
    /**
     * Cached key, empty until getApiKey first loads it; getLocationId also reads it directly to
     * mask it in the log.
     */
    private String apiKey;
    private static HereWeatherProvider instance;

    /**
     * Creates the single shared instance on first call and returns that same object afterwards.
     */
    public static HereWeatherProvider getInstance() {
        if (instance == null) {
            instance = new HereWeatherProvider();
        }
        return instance;
    }

    /**
     * Maps the app's language setting to the code sent in the language query parameter. Its keys
     * also decide, in each parser, whether the provider's description text is shown: a language
     * missing here gets local text from WeatherIconTables instead. The keys "in" and "iw" are
     * Java's legacy codes for Indonesian and Hebrew.
     */
    public static HashMap<String, String> languageCodes = new HashMap<>();

    static {
        languageCodes.put("en", "en");
        languageCodes.put("de", "de");
        languageCodes.put("hu", "hu-HU");
        languageCodes.put("tr", "tr-TR");
        languageCodes.put("zh-CN", "zh-CN");
        languageCodes.put("zh-TW", "zh-TW");
        languageCodes.put("fr", "fr");
        languageCodes.put("pt-PT", "pt-PT");
        languageCodes.put("pt-BR", "pt-BR");
        languageCodes.put("pl", "pl-PL");
        languageCodes.put("ru", "ru");
        languageCodes.put("it", "it");
        languageCodes.put("ja", "ja");
        languageCodes.put("ar", "ar");
        languageCodes.put("hi", "hi");
        languageCodes.put("cs", "cs");
        // Both Spanish settings, here and es-419 below, send the same "es" code.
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
        languageCodes.put("et-EE", "et-EE");
        languageCodes.put("no", "no");
        languageCodes.put("bs-BA", "bs");
        languageCodes.put("ur", "ur");
        languageCodes.put("th", "th");
        languageCodes.put("lt", "lt");
        languageCodes.put("mk", "mk");
        languageCodes.put("sq", "sq");
    }

    /**
     * Returns seconds since the epoch, or 0 when the text cannot be parsed. The wall-clock part is
     * read in the location's resolved zone, not from the offset in the text. A value ending in
     * +02:00 is cut at that '+'. A value ending in Z has its last '-' inside the date part, so the
     * cut leaves too little to match the pattern and 0 is returned.
     */
    private long parseUtcTime(Location2 location, String date) {
        try {
            // cut off the trailing zone offset; without one nothing is left to parse
            int end = 0;
            for (int i = date.length() - 1; i >= 0; i--) {
                String symbol = String.valueOf(date.charAt(i));
                if (symbol.equals("+") || symbol.equals("-")) {
                    end = i;
                    break;
                }
            }
            date = date.substring(0, end);
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            formatter.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
            Date d = formatter.parse(date);
            return d.getTime() / 1000L;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the first observation of the first location and returns it as the detail of a new
     * Slot. A missing array or a missing daylight, iconName or utcTime key throws, and the method
     * returns null; numeric fields go through optDoubleValue instead.
     */
    public Slot parseCurrentConditions(Location2 location, Object object) {
        try {
            JSONObject observations = (JSONObject) object;
            JSONObject locations = observations.getJSONArray("location").getJSONObject(0);
            JSONObject currentObject = locations.getJSONArray("observation").getJSONObject(0);
            boolean isNight = true;
            Reading current = new Reading();
            current.setTemperature(optDoubleValue(currentObject, "temperature"));
            current.setWindChill(optDoubleValue(currentObject, "comfort"));
            current.setPressure(optDoubleValue(currentObject, "dewPoint"));
            current.setSnowfall(optDoubleValue(currentObject, "visibility"));
            // Converts percent to a fraction: 65 becomes 0.65.
            current.setRelativeHumidity(optDoubleValue(currentObject, "humidity") / 100);
            current.setPrecipChance(Double.NaN);
            // Converts mph to m/s: 10 mph * 0.44704 = 4.4704 m/s.
            current.setHumidity(optDoubleValue(currentObject, "windSpeed") * 0.44704);
            current.setVisibility(optDoubleValue(currentObject, "windDirection"));
            // Multiplies by hectopascals per inch of mercury: 29.92 becomes about 1013.2.
            current.setFogChance(optDoubleValue(currentObject, "barometerPressure") * 33.8638866667);
            String dayOrNight = currentObject.getString("daylight");
            // Any value other than exactly "D" is treated as night.
            isNight = !dayOrNight.equals("D");
            String numericCode = currentObject.getString("iconName");
            // An icon name absent from textConditions leaves both the icon and the summary unset.
            if (WeatherIconTables.textConditions.containsKey(numericCode)) {
                current.setIconCode(toIconName(WeatherIconTables.textConditions.get(numericCode), isNight));
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    current.setSummaryDay(currentObject.getString("description"));
                } else {
                    current.setSummaryDay(WeatherIconTables.getTextForTextCondition(numericCode));
                }
            }
            // Becomes 0 if the utcTime text has no offset to cut.
            current.setTimestamp(parseUtcTime(location, currentObject.getString("utcTime")));
            Slot slot = new Slot();
            slot.setDetail(current);
            return slot;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one reading per entry of forecastLocation.forecast, holding high and low temperature,
     * precipitation probability, wind and icon. Sunrise and sunset are not read from the response;
     * they are computed with SunCalculator from the location's coordinates.
     */
    public Forecast parseDailyForecast(Location2 location, Object object) {
        try {
            JSONObject observations = (JSONObject) object;
            JSONObject forecastJson = observations.getJSONObject("forecastLocation");
            Forecast forecast = new Forecast();
            JSONArray list = forecastJson.getJSONArray("forecast");
            ArrayList<Reading> readings = new ArrayList<>();
            for (int u = 0; u < list.length(); u++) {
                Reading reading = new Reading();
                JSONObject temp = list.getJSONObject(u);
                reading.setCloudCover(optDoubleValue(temp, "highTemperature"));
                reading.setDewPoint(optDoubleValue(temp, "lowTemperature"));
                reading.setRainfall(optDoubleValue(temp, "precipitationProbability"));
                // Sunrise and sunset are worked out for the entry's own date in the location's zone.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                // utcTime is parsed here and again for the timestamp below, giving the same
                // seconds value; it is scaled back to milliseconds for the calendar.
                calendar.setTimeInMillis(parseUtcTime(location, temp.getString("utcTime")) * 1000L);
                GeoPoint geoPoint = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                SunCalculator currentSunPhase = new SunCalculator(geoPoint, TimeZone.getTimeZone(location.resolveTimeZone()));
                long sunrise = currentSunPhase.getSunrise(calendar).getTimeInMillis() / 1000;
                long sunset = currentSunPhase.getSunset(calendar).getTimeInMillis() / 1000;
                reading.setSunrise(sunrise);
                reading.setSunset(sunset);
                String numericCode = temp.getString("iconName");
                if (WeatherIconTables.textConditions.containsKey(numericCode)) {
                    // Daily icons always use the day variant, because isNight is passed as false.
                    reading.setIconCode(toIconName(WeatherIconTables.textConditions.get(numericCode), false));
                    if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        reading.setSummaryDay(temp.getString("description"));
                    } else {
                        reading.setSummaryDay(WeatherIconTables.getTextForTextCondition(numericCode));
                    }
                }
                reading.setTimestamp(parseUtcTime(location, temp.getString("utcTime")));
                reading.setHumidity(optDoubleValue(temp, "windSpeed") * 0.44704);
                reading.setVisibility(optDoubleValue(temp, "windDirection"));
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
     * Keeps only entries whose time is at or after now, compared in epoch seconds, so past hours
     * in the report are dropped. An entry whose utcTime fails to parse gets timestamp 0 and is
     * dropped too. Each kept entry picks a day or night icon from its own daylight flag.
     */
    public Section parseHourlyForecast(Location2 location, Object object) {
        try {
            JSONObject observations = (JSONObject) object;
            JSONObject forecasts = observations.getJSONObject("forecastLocation");
            ArrayList<Reading> readings = new ArrayList<>();
            JSONArray jsonArray = forecasts.getJSONArray("forecast");
            for (int u = 0; u < jsonArray.length(); u++) {
                JSONObject data = jsonArray.getJSONObject(u);
                Reading reading = new Reading();
                long timestamp = parseUtcTime(location, data.getString("utcTime"));
                if (timestamp >= ((System.currentTimeMillis() / 1000L))) {
                    reading.setHumidity(optDoubleValue(data, "windSpeed") * 0.44704);
                    reading.setVisibility(optDoubleValue(data, "windDirection"));
                    reading.setTemperature(optDoubleValue(data, "temperature"));
                    reading.setRainfall(optDoubleValue(data, "precipitationProbability"));
                    String dayOrNight = data.getString("daylight");
                    boolean isNight = !dayOrNight.equals("D");
                    String numericCode = data.getString("iconName");
                    if (WeatherIconTables.textConditions.containsKey(numericCode)) {
                        reading.setIconCode(toIconName(WeatherIconTables.textConditions.get(numericCode), isNight));
                        if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                            reading.setSummaryDay(data.getString("description"));
                        } else {
                            reading.setSummaryDay(WeatherIconTables.getTextForTextCondition(numericCode));
                        }
                    }
                    reading.setTimestamp(timestamp);
                    readings.add(reading);
                }
            }
            Section section = new Section();
            section.setReadings(readings);
            return section;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the key once per instance, checking the field first and then the stored preference.
     * Only if both are empty does it read one of three resource entries, chosen at random, and
     * store it, so later runs reuse the same choice. If that read throws, a fixed entry is read
     * and stored instead.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = Preferences.getInstance().getString("privateKeyHere", null);
            if (TextUtils.isEmpty(apiKey)) {
                try {
                    int[] nameOfResources = new int[]{4, 9, 10};
                    int nameOfResource = nameOfResources[new Random().nextInt(nameOfResources.length)];
                    apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), nameOfResource);
                    Preferences.getInstance().putString("privateKeyHere", apiKey);
                } catch (Exception e) {
                    apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 9);
                    Preferences.getInstance().putString("privateKeyHere", apiKey);
                }
            }
        }
        return apiKey;
    }

    /**
     * Falls back to "en" when the app language has no entry in languageCodes.
     */
    public String getLanguageCode() {
        String language = HereWeatherProvider.languageCodes.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }

    /**
     * This string is sent as the value of the metric query parameter.
     */
    public String getUnitSystem() {
        return "false";
    }

    /**
     * Requires observations, hourlyForecasts and dailyForecasts in the root. An empty response,
     * bad JSON or a missing part makes the whole result null. After that point each part is parsed
     * separately, so a failed part is stored as null rather than aborting.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                WeatherData weatherData = new WeatherData();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject observation = jsonObject.getJSONObject("observations");
                JSONObject hourly = jsonObject.getJSONObject("hourlyForecasts");
                JSONObject daily = jsonObject.getJSONObject("dailyForecasts");
                //currently
                weatherData.setSlot(parseCurrentConditions(location, observation));
                //hourly
                weatherData.setSection(parseHourlyForecast(location, hourly));
                //daily
                weatherData.setForecast(parseDailyForecast(location, daily));
                // alerts
                try {
                    // Alerts are optional: any error here is swallowed so the other parts are
                    // still returned, and an empty watch array leaves alerts unset.
                    if (jsonObject.has("nwsAlerts")) {
                        JSONObject nwsAlerts = jsonObject.getJSONObject("nwsAlerts");
                        JSONArray watch = nwsAlerts.getJSONArray("watch");
                        if (watch.length() > 0) {
                            ArrayList<Alert> alerts = new ArrayList<>();
                            for (int i = 0; i < watch.length(); i++) {
                                JSONObject jsonAlert = watch.getJSONObject(i);
                                Alert alert = new Alert();
                                // The four strings are copied into the Alert setters exactly as
                                // paired here; if any one is missing, the error drops all alerts.
                                alert.setAlertId(jsonAlert.getString("description"));
                                alert.setArea(jsonAlert.getString("message"));
                                alert.setTitle(jsonAlert.getString("validFromTimeLocal"));
                                alert.setDescription(jsonAlert.getString("validUntilTimeLocal"));
                                alerts.add(alert);
                            }
                            weatherData.setAlerts(alerts);
                        }
                    }
                } catch (Exception e) {
                }
                weatherData.setProvider(getProvider());
                return weatherData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        // Requests the observation, seven-day, hourly and alert products in one call. The key
        // string goes last, appended as a raw query segment.
        String url = String.format(Locale.ENGLISH, "https://weather.api.here.com/weather/1.0/report.json?product=observation&product=forecast_7days_simple&product=forecast_hourly&product=nws_alerts&latitude=%s&longitude=%s&oneobservation=true&metric=%s&language=%s&%s", location.getLatitude(), location.getLongitude(), getUnitSystem(), getLanguageCode(), getApiKey());
        // the key is masked so it does not end up in the log
        Logger.log("HereUrl", "" + (TextUtils.isEmpty(apiKey) ? url : url.replace(apiKey, "***")));
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.HERE;
    }
}
