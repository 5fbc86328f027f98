/*
 * Turns WeatherBit API responses into the app's weather model and builds the request URLs for
 * them. The fetch methods return URL strings for current, daily and hourly data; each URL carries
 * the stored or fallback API key and a language code mapped from the app setting. Alert URLs come
 * from other providers' builders. parseWeather takes one JSON string whose fields are keyed by the
 * DAILY, CURRENT, HOURLY and ALERTS constants and passes each section to the matching parse
 * method. It returns null when a section that the mode bits require did not parse. getInstance
 * hands out one shared instance.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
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
 * Caching and the DAILY, CURRENT, HOURLY and ALERTS keys come from AbstractWeatherCache. This
 * class adds only WeatherBit parsing and URL building.
 */
public class WeatherBitProvider extends AbstractWeatherCache {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WeatherBitProvider instance;

    /**
     * Refreshed on every getApiKey call and read again by fetchHourly for log masking.
     */
    private String apiKey;
    /**
     * Maps the app's language setting to WeatherBit's lang parameter. Several entries rename the
     * code, for example "cs" becomes "cz" and "in" becomes "id". The parse methods also use it: a
     * language found here means the API's own description text is used, and any other language
     * gets text from WeatherIconTables.
     */
    public static HashMap<String, String> languageCodes = new HashMap<>();

    static {
        languageCodes.put("en", "en");
        languageCodes.put("bg", "bg");
        languageCodes.put("ca", "ca");
        languageCodes.put("da", "da");
        languageCodes.put("de", "de");
        languageCodes.put("fi", "fi");
        languageCodes.put("fr", "fr");
        languageCodes.put("el", "el");
        languageCodes.put("et-EE", "et");
        languageCodes.put("hu", "hu");
        languageCodes.put("hr", "hr");
        languageCodes.put("iw", "iw");
        languageCodes.put("tr", "tr");
        languageCodes.put("zh-CN", "zh");
        languageCodes.put("zh-TW", "zh-tw");
        languageCodes.put("pt-PT", "pt");
        languageCodes.put("pt-BR", "pt");
        languageCodes.put("pl", "pl");
        languageCodes.put("ru", "ru");
        languageCodes.put("it", "it");
        languageCodes.put("ar", "ar");
        languageCodes.put("cs", "cz");
        languageCodes.put("ro", "ro");
        languageCodes.put("nl", "nl");
        languageCodes.put("uk", "uk");
        languageCodes.put("sk", "sk");
        languageCodes.put("sr", "sr");
        languageCodes.put("in", "id");
        languageCodes.put("sv", "sv");
        languageCodes.put("sl", "sl");
        languageCodes.put("bs-BA", "bs");
        languageCodes.put("lt", "lt");
    }


    /**
     * The instance is built lazily on the first call, and later calls return the same object.
     */
    public static WeatherBitProvider getInstance() {
        if (instance == null) {
            instance = new WeatherBitProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.WEATHER_BIT;
    }

    public String getApiKey() {
        // Reads a key saved under the provider's enum name, so a key the user supplied takes
        // priority.
        apiKey = SecurePrefs.getInstance(WeatherConfig.requireInstance().getContext()).getString(WeatherProvider.WEATHER_BIT.name(), null);
        if (TextUtils.isEmpty(apiKey)) {
            // Falls back to the key from ApiUtils when no key is saved or the saved one is empty.
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 8);
        }
        return apiKey;
    }

    public String getLanguageCode() {
        // Returns "en" for any app language missing from the map. For example "pt-BR" gives "pt",
        // while an unmapped language also yields "en".
        String lang = languageCodes.get(WeatherConfig.requireInstance().getLanguage());
        return TextUtils.isEmpty(lang) ? "en" : lang;
    }

    @Override
    public String getLocationKey(Location2 location) {
        // Requests are built from latitude and longitude, so no location key is needed and null is
        // returned.
        return null;
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object object) {
        try {
            JSONObject response = (JSONObject) object;
            // A non-null "vt1alerts" object takes precedence over an "alerts" array. If neither is
            // present, or parsing throws, the method returns null.
            if (response.has("vt1alerts") && !response.isNull("vt1alerts")) {
                return FlexSource.parseAlerts(response.getJSONObject("vt1alerts"));
            } else if (response.has("alerts")) {
                return AlertsParser.parseAlerts(response.getJSONArray("alerts"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Slot parseCurrent(Object object, Location2 location) {
        try {
            // Only the first element of "data" is read as the current conditions. An empty array
            // throws and the method returns null.
            JSONArray response = ((JSONObject) object).getJSONArray("data");
            JSONObject newObject = response.getJSONObject(0);
            Slot slot = new Slot();
            Reading hourly = new Reading();
            // "ts" is read with getLong, so a missing timestamp aborts the whole slot and the
            // method returns null.
            hourly.setTimestamp(newObject.getLong("ts"));

            hourly.setPrecipChance(optDouble(newObject, "uv"));
            hourly.setTemperature(optDouble(newObject, "temp"));
            // The request asks for units=I, so wind speed arrives in miles per hour. Multiplying
            // by 0.44704 gives metres per second, for example 10 mph becomes 4.4704.
            hourly.setHumidity(optDouble(newObject, "wind_spd") * .44704);

            hourly.setVisibility(optDouble(newObject, "wind_dir"));
            hourly.setSnowfall(optDouble(newObject, "vis"));
            hourly.setFogChance(optDouble(newObject, "pres"));

            String code = newObject.getJSONObject("weather").getString("icon");
            // If the language is mapped, the request was sent in that language, so the API's
            // description can be shown directly.
            if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                hourly.setSummaryDay(newObject.getJSONObject("weather").getString("description"));
            } else {
                hourly.setSummaryDay(WeatherIconTables.getTextForLetterCode(code));
            }
            // Any "n" anywhere in the icon code marks the reading as night, which selects the
            // night variant of the icon.
            boolean isNight = code.indexOf("n") != -1;
            hourly.setIconCode(toIconName(WeatherIconTables.codeLetterPrefixes.get(code), isNight));
            // "rh" is a percentage and is stored as a fraction, so 65 becomes 0.65.
            hourly.setRelativeHumidity(optDouble(newObject, "rh") / 100d);
            hourly.setWindChill(optDouble(newObject, "app_temp"));
            hourly.setPressure(optDouble(newObject, "dewpt"));
            slot.setDetail(hourly);

            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Forecast parseDaily(Object object, Location2 location) {
        try {
            Forecast forecast = new Forecast();
            ArrayList<Reading> hourlyParents = new ArrayList<>();

            // Each element of "data" becomes one Reading, in the order the API lists them. A
            // failure on any element discards the whole forecast.
            JSONArray listHours = ((JSONObject) object).getJSONArray("data");
            for (int i = 0; i < listHours.length(); i++) {
                JSONObject hour = listHours.getJSONObject(i);
                Reading hourly = new Reading();
                String code = hour.getJSONObject("weather").getString("icon");
                boolean isNight = code.indexOf("n") != -1;
                hourly.setIconCode(toIconName(WeatherIconTables.codeLetterPrefixes.get(code), isNight));
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    hourly.setSummaryDay(hour.getJSONObject("weather").getString("description"));
                } else {
                    hourly.setSummaryDay(WeatherIconTables.getTextForLetterCode(code));
                }
                hourly.setCloudCover(optDouble(hour, "max_temp"));
                hourly.setDewPoint(optDouble(hour, "min_temp"));

                // Same mph to metres-per-second factor as in parseCurrent, because the daily URL
                // also uses units=I.
                hourly.setHumidity(optDouble(hour, "wind_spd") * .44704);
                hourly.setVisibility(optDouble(hour, "wind_dir"));
                hourly.setTimestamp(hour.getLong("ts"));
                // The sunrise and sunset timestamps of the first reading are read again by
                // parseWeather.
                hourly.setSunrise(optLong(hour, "sunrise_ts"));
                hourly.setSunset(optLong(hour, "sunset_ts"));
                hourly.setRainfall(optDouble(hour, "pop"));
                hourly.setAvgTemp(optDouble(hour,"precip"));
                hourly.setSnowAmount(optDouble(hour, "snow"));
                hourlyParents.add(hourly);
            }
            forecast.setReadings(hourlyParents);
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Section parseHourly(Object object, Location2 location) {
        try {
            // Builds one Reading per element of "data", using the same icon and summary rules as
            // the other parse methods.
            JSONArray data = ((JSONObject) object).getJSONArray("data");
            Section section = new Section();
            ArrayList<Reading> overDailies = new ArrayList<>();
            for (int j = 0; j < data.length(); j++) {
                JSONObject daily = data.getJSONObject(j);
                Reading overDaily = new Reading();

                String code = daily.getJSONObject("weather").getString("icon");
                boolean isNight = code.indexOf("n") != -1;

                overDaily.setIconCode(toIconName(WeatherIconTables.codeLetterPrefixes.get(code), isNight));
                if (languageCodes.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                    overDaily.setSummaryDay(daily.getJSONObject("weather").getString("description"));
                } else {
                    overDaily.setSummaryDay(WeatherIconTables.getTextForLetterCode(code));
                }

                overDaily.setTimestamp(daily.getLong("ts"));
                overDaily.setTemperature(optDouble(daily, "temp"));
                overDaily.setRainfall(optDouble(daily, "pop"));
                overDaily.setRelativeHumidity(optDouble(daily, "rh") / 100d);
                // "precip" and "snow" are set only when present, so readings without them keep the
                // Reading's own default values.
                if (daily.has("precip")) {
                    overDaily.setAvgTemp(optDouble(daily, "precip"));
                }
                if (daily.has("snow")) {
                    overDaily.setSnowfall(optDouble(daily, "snow"));
                }
                overDaily.setHumidity(optDouble(daily, "wind_spd") * .44704);
                // Gust speed gets the same 0.44704 factor, for example 20 mph becomes 8.9408.
                overDaily.setUvIndex(optDouble(daily, "wind_gust_spd") * .44704);
                overDaily.setVisibility(optDouble(daily, "wind_dir"));
                overDaily.setWindChill(optDouble(daily, "app_temp"));
                overDaily.setPrecipChance(optDouble(daily, "uv"));
                overDaily.setPressure(optDouble(daily, "dewpt"));
                overDaily.setCloudCover(optDouble(daily, "clouds"));
                overDailies.add(overDaily);
            }
            section.setReadings(overDailies);
            return section;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WeatherData parseWeather(Location2 location, int mode, String response) {

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                WeatherData weatherData = new WeatherData();

                // Each section is stored as a nested JSON string under the key's string form, so
                // it is parsed a second time before being handed on.
                if (json.has(String.valueOf(DAILY))) {
                    weatherData.setForecast(parseDaily(new JSONObject(json.getString(String.valueOf(DAILY))), location));
                }
                // Bit 4 of mode marks the daily forecast as required. A null forecast, or one
                // without readings, then rejects the whole result.
                if ((weatherData.getForecast() == null || weatherData.getForecast().getReadings() == null) && (mode & 4) != 0) {
                    return null;
                }
                if (weatherData.getForecast() != null && weatherData.getForecast().getReadings() != null && weatherData.getForecast().getReadings().size() > 0) {
                    long timeSunrise = weatherData.getForecast().getReadings().get(0).getSunrise();
                    long timeSunset = weatherData.getForecast().getReadings().get(0).getSunset();
                    long now = System.currentTimeMillis();
                    boolean isDay;

                    if (now < timeSunrise) {
                        isDay = false;
                    } else {
                        isDay = now < timeSunset;
                    }
                }
                // The current section is parsed after the daily check, so a missing required
                // forecast returns before any current data is read.
                if (json.has(String.valueOf(CURRENT))) {
                    weatherData.setSlot(parseCurrent(new JSONObject(json.getString(String.valueOf(CURRENT))), location));
                }
                // Bit 1 of mode requires current conditions and bit 2 (below) requires the hourly
                // section. For example mode 3 needs both, while mode 0 accepts any section being
                // absent.
                if (weatherData.getSlot() == null && (mode & 1) != 0) {
                    return null;
                }
                if (json.has(String.valueOf(HOURLY))) {
                    weatherData.setSection(parseHourly(new JSONObject(json.getString(String.valueOf(HOURLY))), location));
                }
                if (weatherData.getSection() == null && (mode & 2) != 0) {
                    return null;
                }
                // Alert failures are caught separately, so bad alert data does not discard the
                // sections already parsed.
                if (json.has(String.valueOf(ALERTS))) {
                    try {
                        String strAlert = json.getString(String.valueOf(ALERTS));
                        // A JSON array here comes in the format AccuWeatherProvider2 parses, while
                        // an object holds either TWC-style data or a plain "alerts" array.
                        if (strAlert.startsWith("[")) {
                            JSONArray array = new JSONArray(strAlert);
                            weatherData.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(array));
                        } else {
                            JSONObject alert = new JSONObject(json.getString(String.valueOf(ALERTS)));
                            // The "vt1observation" object brings a uvIndex value, which is written
                            // into the current slot's detail. That write depends on the slot
                            // parsed above.
                            if (alert.has("vt1observation")) {
                                JSONObject uvObject = alert.getJSONObject("vt1observation");
                                double uvIndex = optDouble(uvObject, "uvIndex");
                                weatherData.getSlot().getDetail().setPrecipChance(uvIndex);

                                // The whole alert object goes through this class's parseAlerts,
                                // which reads "vt1alerts" before "alerts".
                                weatherData.setAlerts(parseAlerts(alert));

                            } else if (alert.has("alerts")) {
                                weatherData.setAlerts(AlertsParser.parseAlerts(alert.getJSONArray("alerts")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The provider is tagged only on results that passed every required-section check.
                weatherData.setProvider(getProvider());
                return weatherData;
            } catch (Exception e) {
                // Any error that escapes the section parsers, such as a response that is not valid
                // JSON, yields null instead of partial data.
                return null;
            }
        }
        return null;
    }

    @Override
    public String fetchAlerts(Location2 location, String language) {
        // Alert URLs are built by other providers: TwcWeatherProvider for countries
        // FlexSource.isAlertCountry accepts, AccuWeatherProvider2 for all others.
        if (FlexSource.isAlertCountry(location)) {
            // Countries accepted by FlexSource.isAlertCountry get a TwcWeatherProvider alert URL,
            // and every other location gets one from AccuWeatherProvider2. The returned value is a
            // URL, not alert data.
            return TwcWeatherProvider.getInstance().buildAlertUrl(location);
        }
        return AccuWeatherProvider2.getInstance().getAlertUrl(location);
    }

    @Override
    public String fetchCurrent(Location2 location, String language) {
        return String.format(Locale.ENGLISH, "https://api.weatherbit.io/v2.0/current?lat=%s&lon=%s&key=%s&units=I&lang=%s", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
    }

    @Override
    public String fetchDaily(Location2 location, String language) {
        // Same query as fetchCurrent but for the daily forecast endpoint, whose response
        // parseDaily reads.
        return String.format(Locale.ENGLISH, "https://api.weatherbit.io/v2.0/forecast/daily?lat=%s&lon=%s&key=%s&units=I&lang=%s", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
    }

    @Override
    public String fetchHourly(Location2 location, String language) {

        // getApiKey runs while the URL is formatted, so the apiKey field holds the same key that
        // the logging line below masks.
        String url = String.format(Locale.ENGLISH, "https://api.weatherbit.io/v2.0/forecast/hourly?lat=%s&lon=%s&key=%s&units=I&lang=%s", location.getLatitude(), location.getLongitude(), getApiKey(), getLanguageCode());
        // The API key is masked so it does not end up in the log
        Logger.log("getHourlyURL", "" + (TextUtils.isEmpty(apiKey) ? url : url.replace(apiKey, "***")));
        // The unmasked URL is returned, so the caller receives the real key.
        return url;
    }

}
