/*
 * Builds OpenWeatherMap request URLs for current, hourly and daily weather and turns the JSON
 * replies into the app's Slot, Section and Forecast models. Alert URLs come from
 * TwcWeatherProvider, but their replies are parsed here. Each fetch method builds its URL with the
 * stored or built-in API key and a mapped language code, logs it with the key masked, and returns
 * it. Every URL asks for imperial units, so the parsers convert wind speeds from mph to m/s, and
 * each parser returns null if any step throws. The shared language table sets the request language
 * and also decides whether summaries come from the server or from local icon text.
 */
package weather.provider;

import android.text.TextUtils;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import geo.GeoPoint;
import suntimes.SunCalculator;
import app.util2.Logger;
import app.util2.SecurePrefs;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as one shared instance from getInstance. The apiKey field is refreshed by each getApiKey
 * call and read later by maskApiKey.
 */
public class OpenWeatherMapProvider extends AbstractWeatherCache {

    private static OpenWeatherMapProvider instance;
    private String apiKey = null;
    /**
     * Maps the app's language setting to the lang value OpenWeatherMap accepts, for example "cs"
     * to "cz" and "pt-BR" to "pt_br". The parsers also use membership in this map to choose server
     * descriptions over local icon text.
     */
    public static HashMap<String, String> languageCodes = new HashMap<String, String>();

    static {
        languageCodes.put("en", "en");
        languageCodes.put("de", "de");
        languageCodes.put("hu", "hu");
        languageCodes.put("tr", "tr");
        languageCodes.put("zh-CN", "zh_cn");
        languageCodes.put("zh-TW", "zh_tw");
        languageCodes.put("fr", "fr");
        languageCodes.put("pt-PT", "pt");
        languageCodes.put("pt-BR", "pt_br");
        languageCodes.put("pl", "pl");
        languageCodes.put("ru", "ru");
        languageCodes.put("it", "it");
        languageCodes.put("ja", "ja");
        languageCodes.put("ar", "ar");
        languageCodes.put("hi", "hi");
        languageCodes.put("cs", "cz");
        languageCodes.put("es-ES", "es");
        languageCodes.put("ro", "ro");
        languageCodes.put("nl", "nl");
        languageCodes.put("ca", "ca");
        languageCodes.put("ko", "kr");
        languageCodes.put("uk", "uk");
        languageCodes.put("hr", "hr");
        languageCodes.put("sk", "sk");
        languageCodes.put("el", "el");
        languageCodes.put("sr", "sr");
        languageCodes.put("vi", "vi");
        languageCodes.put("fa-IR", "fa");
        languageCodes.put("in", "id");
        languageCodes.put("fi", "fi");
        languageCodes.put("es-419", "es");
        languageCodes.put("da", "da");
        languageCodes.put("iw", "he");
        languageCodes.put("bg", "bg");
        languageCodes.put("sv", "sv");
        languageCodes.put("sl", "sl");
        languageCodes.put("no", "no");
        languageCodes.put("bs-BA", "bs");
        languageCodes.put("th", "th");
        languageCodes.put("lt", "lt");
        languageCodes.put("mk", "mk");
        languageCodes.put("lv", "la");
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OpenWeatherMapProvider getInstance() {
        if (instance == null) {
            instance = new OpenWeatherMapProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.OPEN_WEATHER_MAP;
    }

    @Override
    public String getLocationKey(Location2 location) {
        // This provider works from latitude and longitude, so it has no location key to return.
        return null;
    }

    public String getApiKey() {
        // A key stored in SecurePrefs under the provider's enum name takes priority. The result is
        // kept in the field so maskApiKey can find it later in the logged URL.
        apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.OPEN_WEATHER_MAP.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 7);
        }
        return apiKey;
    }

    // Keeps the API key out of logged URLs
    private String maskApiKey(String url) {
        // Until getApiKey has run, there is no key to hide, so the URL is logged unchanged. The
        // fetch methods call getApiKey while formatting the URL, which happens before this runs.
        if (TextUtils.isEmpty(apiKey)) {
            return url;
        }
        return url.replace(apiKey, "***");
    }

    public String getLanguageCode() {
        // Lookup is by the exact setting string. A tag not in the map, such as "de-AT", falls back
        // to "en".
        String language = languageCodes.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        return language;
    }

    public long parseTimestamp(String time) {
        // The pattern has no zone field, so the text is read as UTC. Text after the seconds is
        // ignored, because DateFormat.parse reads only from the start of the string.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = df.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Zero marks a failed parse, and callers test for it.
        return 0;
    }

    @Override
    public String fetchAlerts(Location2 location, String language) {
        // Alerts come from the TWC endpoint, so parseAlerts below reads that service's reply
        // format rather than OpenWeatherMap's.
        return TwcWeatherProvider.getInstance().buildAlertUrl(location);
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object data) {
        try {
            JSONObject object = (JSONObject) data;
            // Returns null if there is no "vt1alerts" object, if it lacks "issueTime", or if any
            // read throws. If none of the alerts are still running, it returns an empty list
            // instead.
            if (object.has("vt1alerts") && !object.isNull("vt1alerts")) {
                object = object.getJSONObject("vt1alerts");
                if (object != null && object.has("issueTime")) {
                    // The arrays are parallel, so index i in each one describes the same alert.
                    JSONArray endTime = object.getJSONArray("endTime");
                    JSONArray texts = object.getJSONArray("texts");
                    JSONArray issueTime = object.getJSONArray("issueTime");
                    JSONArray headline = object.getJSONArray("headline");
                    JSONArray phenomenaCode = object.getJSONArray("phenomenaCode");
                    JSONArray eventDescription = object.getJSONArray("eventDescription");
                    ArrayList<Alert> alerts = new ArrayList<>();
                    for (int i = 0; i < object.getJSONArray("issueTime").length(); i++) {
                        String end = endTime.getString(i);
                        String descriptionDate = issueTime.getString(i);
                        long alertStartTime = parseTimestamp(descriptionDate);
                        long alertEndTime = parseTimestamp(end);
                        // Keeps only alerts that end now or later. An end time that fails to parse
                        // is zero, so that alert is dropped here.
                        if (alertEndTime >= System.currentTimeMillis()) {
                            Alert alert = new Alert();
                            alert.setAlertId(headline.getString(i));
                            if (alertEndTime != 0)
                                alert.setEndTime(alertEndTime);
                            else
                                alert.setDescription(end);
                            // When the start text cannot be parsed, the raw text goes into the
                            // title so it is not lost.
                            if (alertStartTime != 0)
                                alert.setStartTime(alertStartTime);
                            else
                                alert.setTitle(descriptionDate);
                            String code = phenomenaCode.getString(i);
                            // These three phenomena codes are marked as advisories. All other
                            // codes keep the Alert's default severity.
                            if ("TAQ".equals(code) || "HT".equals(code) || "SC".equals(code)) {
                                alert.setSeverity(Alert.Severity.ADVISORY);
                            }
                            JSONObject text = texts.getJSONObject(i);
                            JSONArray languageCode = text.getJSONArray("languageCode");
                            JSONArray description = text.getJSONArray("description");
                            String language = WeatherConfig.requireInstance().getLanguage();
                            int j;
                            String lang;
                            // Finds the first text whose language code starts, before its first
                            // hyphen, with the app language. For example, "de-DE" matches "de". A
                            // code with no hyphen makes substring throw, and the catch moves on to
                            // the next code.
                            for (j = 0; j < languageCode.length(); j++) {
                                try {
                                    lang = languageCode.getString(j);
                                    if (!TextUtils.isEmpty(lang)) {
                                        if (language.equals(lang.substring(0, lang.indexOf("-")))) {
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // malformed language code, try the next one
                                }
                            }
                            // no matching language: use the first description
                            if (j >= languageCode.length()) {
                                j = 0;
                            }
                            // j indexes into description, so the description and languageCode
                            // arrays must be the same length.
                            String desc = description.getString(j);
                            if (TextUtils.isEmpty(desc) || "null".equals(desc)) {
                                // The server may send an empty string or the literal text "null"
                                // for a missing description. In that case the eventDescription
                                // at the same index i is used.
                                alert.setArea(eventDescription.getString(i));
                            } else {
                                alert.setArea(desc);
                            }
                            alerts.add(alert);
                        }
                    }
                    return alerts;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String fetchCurrent(Location2 location, String language) {
        // The URL is built with Locale.ENGLISH so coordinates always use a dot as the decimal
        // separator. Units are imperial, so temperatures and wind arrive in imperial units.
        String url = String.format(Locale.ENGLISH, "https://pro.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&appid=%s&lang=%s&units=imperial", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
        Logger.log("getCurrentlyURL", maskApiKey(url));
        return url;
    }

    @Override
    public Slot parseCurrent(Object data, Location2 location) {
        try {
            // Fields read with getDouble or getJSONObject are required, and a missing one makes
            // the method return null. Wind direction and visibility are optional and leave the
            // defaults when absent.
            JSONObject object =(JSONObject) data;
            Slot slot = new Slot();
            Reading reading = new Reading();
            // The "dt" value is stored unchanged, with no unit conversion.
            reading.setTimestamp(object.getLong("dt"));
            // The "uv" value is read with the base class's optDouble helper and stored through
            // setPrecipChance.
            reading.setPrecipChance(optDouble(object, "uv"));
            reading.setTemperature(object.getJSONObject("main").getDouble("temp"));
            // mph to m/s
            reading.setHumidity(object.getJSONObject("wind").getDouble("speed") * 0.44704);
            if (object.getJSONObject("wind").has("deg"))
                reading.setVisibility(object.getJSONObject("wind").getDouble("deg"));
            if (object.has("visibility")) {
                // Visibility is stored through setSnowfall and scaled by 0.001, so 10000 becomes
                // 10.
                reading.setSnowfall(object.getDouble("visibility")*0.001);
            }
            reading.setFogChance(object.getJSONObject("main").getDouble("pressure"));
            String icon = object.getJSONArray("weather").getJSONObject(0).getString("icon");
            // Icon codes found in iconCodeSuffixes are swapped for their mapped value. Any other
            // code is kept as sent.
            reading.setIconCode(WeatherIconTables.iconCodeSuffixes.containsKey(icon)?WeatherIconTables.iconCodeSuffixes.get(icon):icon);
            // For a mapped language, the server's description is capitalized and used. For any
            // other language, local text for the icon code is used.
            if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage()))
                reading.setSummaryDay(WeatherMath.capitalize(object.getJSONArray("weather").getJSONObject(0).getString("description")));
            else
                reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));
            // The humidity percentage becomes a fraction, so 65 becomes 0.65.
            reading.setRelativeHumidity(object.getJSONObject("main").getDouble("humidity") / 100);
            // The "feels_like" value is stored through setWindChill.
            reading.setWindChill(object.getJSONObject("main").getDouble("feels_like"));
            // This reads values set above (getTemperature) and must stay after them.
            reading.setPressure(WeatherMath.dewPoint(reading.getTemperature(), reading.getHeatIndex()));
            slot.setDetail(reading);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String fetchHourly(Location2 location, String language) {
        String url = String.format(Locale.ENGLISH, "https://pro.openweathermap.org/data/2.5/forecast/hourly?lat=%s&lon=%s&appid=%s&lang=%s&units=imperial", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
        Logger.log("getHourlyURL", maskApiKey(url));
        return url;
    }

    @Override
    public Forecast parseDaily(Object data, Location2 location) {
        try {
            Forecast forcast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();
            // Each element of "list" becomes one Reading, in the order received.
            JSONArray listAgr0 = ((JSONObject) data).getJSONArray("list");
            // The calendar is made once, before the loop, from the current time in the location's
            // time zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            for (int i = 0; i < listAgr0.length(); i++) {
                JSONObject listObject = listAgr0.getJSONObject(i);
                Reading reading = new Reading();
                String icon = listObject.getJSONArray("weather").getJSONObject(0).getString("icon");
                if (WeatherIconTables.iconCodeSuffixes.containsKey(icon)) {
                    icon = WeatherIconTables.iconCodeSuffixes.get(icon);
                }
                reading.setIconCode(icon);
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage()))
                    reading.setSummaryDay(WeatherMath.capitalize(listObject.getJSONArray("weather").getJSONObject(0).getString("description")));
                else
                    reading.setSummaryDay(WeatherIconTables.getTextForCondition(icon));
                // The day's maximum temperature is stored through setCloudCover and the minimum
                // through setDewPoint.
                reading.setCloudCover(listObject.getJSONObject("temp").getDouble("max"));
                reading.setDewPoint(listObject.getJSONObject("temp").getDouble("min"));
                // Wind speed in mph times 0.44704 gives m/s, so 10 mph becomes 4.4704. Here the
                // speed and "deg" fields sit directly on the list entry.
                reading.setHumidity(listObject.getDouble("speed") * 0.44704);
                reading.setVisibility(listObject.getDouble("deg"));
                reading.setTimestamp(listObject.getLong("dt"));
                // The rain and snow amounts are optional numbers, stored through setMaxTemp and
                // setMinTemp.
                if (listObject.has("rain"))
                reading.setMaxTemp(listObject.getDouble("rain"));
                if(listObject.has("snow"))
                reading.setMinTemp(listObject.getDouble("snow"));
                // The avg field gets the larger of the two. For example, rain 2.5 and snow 0 gives
                // 2.5, and if both are missing it compares the defaults.
                if (reading.getMaxTemp() > reading.getMinTemp())
                    reading.setAvgTemp(reading.getMaxTemp());
                else
                    reading.setAvgTemp(reading.getMinTemp());
                // The probability is scaled from a fraction to a percent, so 0.4 becomes 40.
                if (listObject.has("pop")) {
                    reading.setRainfall(listObject.getDouble("pop") * 100);
                }
                GeoPoint point = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                SunCalculator sunCalculator = new SunCalculator(point, TimeZone.getTimeZone(location.resolveTimeZone()));
                // Sunrise and sunset come from the one calendar made before the loop, so every
                // reading gets the same pair. They are divided by 1000 to give seconds.
                long sunriseTime = sunCalculator.getSunrise(calendar).getTimeInMillis() / 1000;
                long sunsetTime = sunCalculator.getSunset(calendar).getTimeInMillis() / 1000;
                reading.setSunrise(sunriseTime);
                reading.setSunset(sunsetTime);
                readings.add(reading);
            }
            forcast.setReadings(readings);
            return forcast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String fetchDaily(Location2 location, String language) {
        // The value cnt=10 asks for ten daily entries. The reply is parsed by parseDaily.
        String url = String.format(Locale.ENGLISH, "https://pro.openweathermap.org/data/2.5/forecast/daily?lat=%s&lon=%s&cnt=10&appid=%s&lang=%s&units=imperial", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
        Logger.log("getDailyURL", maskApiKey(url));
        return url;
    }

    @Override
    public Section parseHourly(Object data, Location2 location) {
        try {
            // The hourly reply also holds its entries in "list", each with nested "main", "wind"
            // and "clouds" objects, all of which are required.
            JSONArray dailyLists = ((JSONObject) data).getJSONArray("list");
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<>();
            for (int i = 0; i < dailyLists.length(); i++) {

                JSONObject listObject = dailyLists.getJSONObject(i);
                Reading reading = new Reading();
                String icon = listObject.getJSONArray("weather").getJSONObject(0).getString("icon");
                if (WeatherIconTables.iconCodeSuffixes.containsKey(icon)) {
                    icon = WeatherIconTables.iconCodeSuffixes.get(icon);
                }
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage()))
                    reading.setSummaryDay(WeatherMath.capitalize(listObject.getJSONArray("weather").getJSONObject(0).getString("description")));
                else
                    reading.setSummaryDay(WeatherIconTables.getTextForCondition(icon));
                reading.setIconCode(icon);
                reading.setTimestamp(listObject.getLong("dt"));
                // The temperature is stored before the dewPoint call at the end of the loop body,
                // which reads it back.
                reading.setTemperature(listObject.getJSONObject("main").getDouble("temp"));
                reading.setRelativeHumidity(listObject.getJSONObject("main").getDouble("humidity") / 100);
                // Wind speed goes through setHumidity, converted from mph to m/s.
                reading.setHumidity(listObject.getJSONObject("wind").getDouble("speed") * 0.44704);
                // The gust is scaled by the same mph to m/s factor. It is optional, so a missing
                // "gust" leaves the default.
                if (listObject.getJSONObject("wind").has("gust"))
                    reading.setUvIndex(listObject.getJSONObject("wind").getDouble("gust") * 0.44704);
                // The wind direction in degrees is stored through setVisibility. Unlike
                // parseCurrent, the "deg" field is required here.
                reading.setVisibility(listObject.getJSONObject("wind").getDouble("deg"));
                reading.setWindChill(listObject.getJSONObject("main").getDouble("feels_like"));
                // Rain and snow here are the nested "1h" amounts. Each is read only when both the
                // outer object and its "1h" key exist.
                if (listObject.has("rain") && listObject.getJSONObject("rain").has("1h"))
                    reading.setMaxTemp(listObject.getJSONObject("rain").getDouble("1h"));
                if (listObject.has("snow") && listObject.getJSONObject("snow").has("1h"))
                    reading.setMinTemp(listObject.getJSONObject("snow").getDouble("1h"));
                // This uses the same larger-of-two rule as parseDaily.
                if (reading.getMaxTemp() > reading.getMinTemp())
                    reading.setAvgTemp(reading.getMaxTemp());
                else
                    reading.setAvgTemp(reading.getMinTemp());
                // The cloud cover percentage from "clouds.all" is stored through setWindBearing.
                reading.setWindBearing(listObject.getJSONObject("clouds").getDouble("all"));
                // The "pop" value is read with the base class's optDouble helper and scaled by
                // 100, so 0.3 becomes 30.
                reading.setRainfall(optDouble(listObject, "pop") * 100);
                // Must come after setTemperature, whose value it reads.
                reading.setPressure(WeatherMath.dewPoint(reading.getTemperature(), reading.getHeatIndex()));
                readings.add(reading);
            }
            section.setReadings(readings);
            return section;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
