/*
 * Turns weather API JSON into the app's Slot, Forecast, Section and Alert models, and builds the
 * request URLs for them. Each fetch method only formats a URL string from the location's
 * coordinates, the fixed unit code, the mapped language code and the lazily loaded API key. The
 * matching parse method reads the JSON object for that URL. The parse methods convert wind speed
 * from mph to m/s, turn percentages into fractions and look up icons and summaries in
 * WeatherIconTables. Each parse method prints the stack trace and returns null when the payload
 * cannot be read as a whole.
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
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;

public class TwcProvider extends AbstractWeatherCache {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static TwcProvider instance;
    /**
     * Cached after the first non-empty lookup, so ApiUtils is asked again only while the key is
     * null or empty.
     */
    private String apiKey;
    /**
     * Maps app language tags to the codes sent in requests, e.g. "in" to "id", "iw" to "he", and
     * both "es-ES" and "es-419" to "es". getLanguageCode sends "en" for any tag missing here.
     */
    public static HashMap<String, String> languageMap = new HashMap<>();

    public static TwcProvider getInstance() {
        if (instance == null) instance = new TwcProvider();
        return instance;
    }

    static {
        languageMap.put("en", "en");
        languageMap.put("de", "de");
        languageMap.put("hu", "hu");
        languageMap.put("tr", "tr");
        languageMap.put("zh-CN", "zh-CN");
        languageMap.put("zh-TW", "zh-TW");
        languageMap.put("fr", "fr");
        languageMap.put("pt-PT", "pt-PT");
        languageMap.put("pt-BR", "pt-BR");
        languageMap.put("pl", "pl");
        languageMap.put("ru", "ru");
        languageMap.put("it", "it");
        languageMap.put("ja", "ja");
        languageMap.put("ar", "ar");
        languageMap.put("hi", "hi");
        languageMap.put("cs", "cs");
        languageMap.put("es-ES", "es");
        languageMap.put("ro", "ro");
        languageMap.put("nl", "nl");
        languageMap.put("ca", "ca");
        languageMap.put("ko", "ko");
        languageMap.put("uk", "uk");
        languageMap.put("hr", "hr");
        languageMap.put("sk", "sk");
        languageMap.put("el", "el");
        languageMap.put("sr", "sr");
        languageMap.put("vi", "vi");
        languageMap.put("fa-IR", "fa-IR");
        languageMap.put("in", "id");
        languageMap.put("fi", "fi");
        languageMap.put("es-419", "es");
        languageMap.put("da", "da");
        languageMap.put("iw", "he");
        languageMap.put("bg", "bg");
        languageMap.put("sv", "sv");
        languageMap.put("bn", "bn");
        languageMap.put("ms", "ms");
        languageMap.put("sl", "sl");
        languageMap.put("et-EE", "et");
        languageMap.put("no", "no");
        languageMap.put("bs-BA", "bs");
        languageMap.put("ur", "ur");
        languageMap.put("th", "th");
        languageMap.put("lt", "lt");
        languageMap.put("mk", "mk");
        languageMap.put("sq", "sq");
        languageMap.put("lv", "lv");
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.TODAY_WEATHER_NEW;
    }

    public String getApiKey() {
        // An empty result from ApiUtils is not kept, so the next call asks again.
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 12);
        }
        return apiKey;
    }

    public String getLanguageCode() {
        // The configured app language is looked up as is, so a tag such as "en-GB" not listed in
        // languageMap falls back to "en".
        String lang = languageMap.get(WeatherConfig.requireInstance().getLanguage());
        if (TextUtils.isEmpty(lang)) {
            lang = "en";
        }
        return lang;
    }

    public String getUnitCode() {
        // Always the same code, so the parse methods treat wind speed as mph and convert it with
        // 0.44704.
        return "e";
    }

    @Override
    public String fetchCurrent(Location2 location, String unusedLang) {
        return String.format(Locale.ENGLISH,
                "https://api.weather.com/v3/wx/observations/current?geocode=%s,%s&units=%s&language=%s&format=json&apiKey=%s",
                location.getLatitude(), location.getLongitude(), getUnitCode(), getLanguageCode(), getApiKey());
    }

    @Override
    public String fetchHourly(Location2 location, String unusedLang) {
        return String.format(Locale.ENGLISH,
                "https://api.weather.com/v3/wx/forecast/hourly/2day?geocode=%s,%s&format=json&units=%s&language=%s&apiKey=%s",
                location.getLatitude(), location.getLongitude(), getUnitCode(), getLanguageCode(), getApiKey());
    }

    @Override
    public String getLocationKey(Location2 location2) {
        // Returns null for every location, because the URLs here carry coordinates instead of a
        // location key.
        return null;
    }

    @Override
    public Slot parseCurrent(Object object, Location2 location2) {
        // getString throws on a missing "dayOrNight" or "iconCode", so the catch below makes the
        // method return null.
        try {
            JSONObject jsonObject = (JSONObject) object;
            Slot slot = new Slot();
            Reading r = new Reading();
            double temperature = optDouble(jsonObject, "temperature");
            // Scales the reading by 33.8637526; for example, 30.00 becomes about 1015.9.
            double pressure = optDouble(jsonObject, "pressureAltimeter") * 33.8637526;
            // Percent becomes a 0..1 fraction, e.g. 65 becomes 0.65.
            double humidity = optDouble(jsonObject, "relativeHumidity") / 100;
            double visibility = optDouble(jsonObject, "visibility");
            double windSpeed_mph = optDouble(jsonObject, "windSpeed");
            // For example, 10 mph becomes 4.4704 m/s. The converted speed is the one passed to
            // windChill.
            double windSpeed = windSpeed_mph * 0.44704; //m/s;
            double windDirection = optDouble(jsonObject, "windDirection");
            long time = optLong(jsonObject, "validTimeUtc");
            double windChill = WeatherMath.windChill(temperature, windSpeed);
            double uVIndex = optDouble(jsonObject, "uvIndex");
            r.setTemperature(temperature);
            r.setWindChill(windChill);
            r.setRelativeHumidity(humidity);
            r.setSnowfall(visibility);
            r.setHumidity(windSpeed);
            r.setVisibility(windDirection);
            r.setFogChance(pressure);
            r.setPrecipChance(uVIndex);
            r.setTime(time);

            boolean isNight = jsonObject.getString("dayOrNight").equals("N");
            String iconCode = jsonObject.getString("iconCode");
            String num = WeatherIconTables.numericCodeAliases.get(iconCode);
            // Icon and summary stay unset when the icon code has no numeric alias.
            if (!TextUtils.isEmpty(num)) {
                String tmp = toIconName(num, isNight);
                r.setIcon(tmp);
                String desc = WeatherIconTables.getTextForCondition(tmp);
                r.setSummary(desc);

            }

            slot.setDetail(r);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Forecast parseDaily(Object object, Location2 location2) {
        try {
            ArrayList<Reading> hourlys = new ArrayList<>();
            Forecast forecast = new Forecast();
            JSONObject jsonObject = (JSONObject) object;
            // The day and night values sit in the first element of "daypart", while the times and
            // the sunrise and sunset values are top-level arrays with one entry per day.
            jsonObject = jsonObject.getJSONArray("daypart").getJSONObject(0);
            JSONArray temperatureArray = jsonObject.getJSONArray("temperature");
            JSONArray precipArray = jsonObject.getJSONArray("precipChance");
            JSONArray iconArray = jsonObject.getJSONArray("iconCode");
            JSONArray speedArray = jsonObject.getJSONArray("windSpeed");
            JSONArray dirArray = jsonObject.getJSONArray("windDirection");
            JSONArray timeArray = ((JSONObject) object).getJSONArray("validTimeUtc");
            JSONArray riseArray = ((JSONObject) object).getJSONArray("sunriseTimeUtc");
            JSONArray downArray = ((JSONObject) object).getJSONArray("sunsetTimeUtc");
            // Entries come in pairs of day part and night part, so 14 entries make 7 readings from
            // the index pairs (0,1), (2,3) … (12,13). With an odd count, the last unpaired entry
            // is skipped.
            int size = temperatureArray.length();

            for (int i = 0; i < size; i++) {
                if (i + 1 < size) {
                    try {
                        Reading r = new Reading();
                        // A JSON null reads as the string "null" here, so the day part becomes NaN
                        // instead of throwing.
                        String temperature = temperatureArray.getString(i);
                        double temperatureDouble = "null".equals(temperature) ? Double.NaN : Double.valueOf(temperature);
                        r.setTemperatureMax(temperatureDouble);
                        // The night value is read with getDouble, which throws on null, so the
                        // inner catch drops that pair.
                        temperatureDouble = temperatureArray.getDouble(i + 1);
                        r.setTemperatureMin(temperatureDouble);
                        String precipStr = precipArray.getString(i);
                        double precip = "null".equals(precipStr) ? Double.NaN : Double.valueOf(precipStr);
                        // Keeps the larger of the day and night chances, or the night chance when
                        // the day part is null; for example, day 20 and night 40 give 40.
                        if (Double.isNaN(precip) || precip < precipArray.getDouble(i + 1)) {
                            precip = precipArray.getDouble(i + 1);
                        }
                        r.setPrecipProbability(precip);
                        String speedStr = speedArray.getString(i);
                        double speed = "null".equals(speedStr) ? Double.NaN : Double.valueOf(speedStr);
                        if (Double.isNaN(speed)) {
                            speed = speedArray.getDouble(i + 1);
                        }
                        String dirStr = dirArray.getString(i);
                        double dir = "null".equals(dirStr) ? Double.NaN : Double.valueOf(dirStr);
                        if (Double.isNaN(dir)) {
                            dir = dirArray.getDouble(i + 1);
                        }
                        // Runs after the null fallbacks, so the converted speed may come from the
                        // night part.
                        speed = speed * 0.44704;
                        r.setHumidity(speed);
                        r.setVisibility(dir);
                        // The reading is added before the icon lookup, so a failure during that
                        // lookup still keeps the reading, only without an icon.
                        hourlys.add(r);
                        String iconCode = iconArray.getString(i);
                        if (TextUtils.isEmpty(iconCode) || "null".equals(iconCode)) {
                            iconCode = iconArray.getString(i + 1);
                        }
                        String num = WeatherIconTables.numericCodeAliases.get(iconCode);
                        if (!TextUtils.isEmpty(num)) {
                            // Daily icons always use the day variant.
                            String tmp = toIconName(num, false);
                            r.setIcon(tmp);
                            String desc = WeatherIconTables.getTextForCondition(tmp);
                            r.setSummary(desc);
                        }
                    } catch (Exception e) {

                    }
                    // day and night parts come in pairs
                    i++;
                }
            }

            // Reading k gets the time, sunrise and sunset at index k of the top-level arrays. A
            // shorter array makes getLong throw, and the whole method then returns null.
            for (int i = 0; i < hourlys.size(); i++) {
                Reading reading = hourlys.get(i);
                long t = timeArray.getLong(i);
                long rise = riseArray.getLong(i);
                long down = downArray.getLong(i);
                reading.setTime(t);
                reading.setSunrise(rise);
                reading.setSunset(down);
            }
            forecast.setReadings(hourlys);
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String fetchDaily(Location2 location, String language) {
        return String.format(Locale.ENGLISH, "https://api.weather.com/v3/wx/forecast/daily/7day?geocode=%s,%s&format=json&units=%s&language=%s&apiKey=%s",
                location.getLatitude(), location.getLongitude(), getUnitCode(), getLanguageCode(), getApiKey());
    }

    @Override
    public Section parseHourly(Object object, Location2 entity) {
        try {
            ArrayList<Reading> hourlys = new ArrayList<>();
            Section sectionForecast = new Section();
            JSONObject jsonObject = (JSONObject) object;
            JSONArray timeArray = jsonObject.getJSONArray("validTimeUtc");
            JSONArray temperatureArray = jsonObject.getJSONArray("temperature");
            JSONArray precipArray = jsonObject.getJSONArray("precipChance");
            JSONArray speedArray = jsonObject.getJSONArray("windSpeed");
            JSONArray dirArray = jsonObject.getJSONArray("windDirection");
            JSONArray iconArray = jsonObject.getJSONArray("iconCode");
            JSONArray dayArray = jsonObject.getJSONArray("dayOrNight");
            JSONArray uvArray = jsonObject.getJSONArray("uvIndex");
            JSONArray humArray = jsonObject.getJSONArray("relativeHumidity");

            // Walks the time array. A shorter value array, or a null value that getDouble rejects,
            // throws inside the inner try and only that hour is skipped.
            for (int i = 0; i < timeArray.length(); i++) {
                try {
                    long time = timeArray.getLong(i);
                    double temperature = temperatureArray.getDouble(i);
                    double rainChance = precipArray.getDouble(i);
                    double windSpeed = speedArray.getDouble(i) * 0.44704;
                    double windDir = dirArray.getDouble(i);
                    double uvIndex = uvArray.getDouble(i);
                    // Turns the percentage into a fraction; for example, 80 becomes 0.8.
                    double humidity = humArray.getDouble(i) / 100;
                    Reading reading = new Reading();
                    reading.setTemperature(temperature);
                    reading.setPrecipProbability(rainChance);
                    reading.setTime(time);
                    reading.setHumidity(windSpeed);
                    reading.setRelativeHumidity(humidity);
                    // The heat index is read back from the reading, so it uses the 0..1 humidity
                    // fraction set on the line above.
                    reading.setWindChill(WeatherMath.heatIndex(temperature, reading.getRelativeHumidity()));
                    reading.setVisibility(windDir);
                    reading.setPrecipChance(uvIndex);
                    // Only "N" counts as night. Any other value picks the day icon.
                    boolean isNight = dayArray.getString(i).equals("N");

                    String iconCode = iconArray.getString(i);
                    String num = WeatherIconTables.numericCodeAliases.get(iconCode);
                    if (!TextUtils.isEmpty(num)) {
                        String tmp = toIconName(num, isNight);
                        reading.setIcon(tmp);
                        String desc = WeatherIconTables.getTextForCondition(tmp);
                        reading.setSummary(desc);
                    }
                    hourlys.add(reading);
                } catch (Exception e) {

                }
            }

            sectionForecast.setReadings(hourlys);
            return sectionForecast;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String fetchAlerts(Location2 location, String language) {
        // The language in this URL is always "en", and the geocode comes last, after the key,
        // units and language.
        return String.format(Locale.ENGLISH, "https://api.weather.com/v2/turbo/vt1observation;vt1alerts?apiKey=%s&format=json&units=%s&language=%s&geocode=%s,%s",
                getApiKey(), getUnitCode(), "en", location.getLatitude(), location.getLongitude());
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object object) {
        try {
            JSONObject jsonObject = (JSONObject) object;
            if (jsonObject.has("vt1alerts") && !jsonObject.isNull("vt1alerts")) {
                jsonObject = jsonObject.getJSONObject("vt1alerts");
                if (jsonObject != null && jsonObject.has("issueTime")) {
                    JSONArray endTimeArray = jsonObject.getJSONArray("endTime");
                    JSONArray textArray = jsonObject.getJSONArray("texts");
                    JSONArray issueArray = jsonObject.getJSONArray("issueTime");
                    JSONArray headline = jsonObject.getJSONArray("headline");
                    JSONArray phenomenaCode = jsonObject.getJSONArray("phenomenaCode");
                    JSONArray eventDescription = jsonObject.getJSONArray("eventDescription");
                    ArrayList<Alert> models = new ArrayList<>();
                    for (int i = 0; i < jsonObject.getJSONArray("issueTime").length(); i++) {
                        String endTimeStr = endTimeArray.getString(i);
                        String issueTimeStr = issueArray.getString(i);
                        // The parsed time is multiplied by 1000 before it is compared with
                        // System.currentTimeMillis, so parseIsoTime is treated as giving seconds.
                        long issueTime = FlexSource.parseIsoTime(issueTimeStr) * 1000L;
                        long endTime = FlexSource.parseIsoTime(endTimeStr) * 1000L;
                        // Alerts that have already ended are dropped.
                        if (endTime < System.currentTimeMillis()) {
                            continue;
                        }
                        Alert model = new Alert();
                        String alertId = headline.getString(i);
                        model.setAlertId(alertId);
                        if (endTime != 0) model.setEndTime(endTime);
                        else {
                            model.setDescription(endTimeStr);
                        }
                        if (issueTime != 0) model.setStartTime(issueTime);
                        else {
                            model.setTitle(issueTimeStr);
                        }
                        String code = phenomenaCode.getString(i);
                        // Only these three phenomena codes set a severity. Other alerts keep the
                        // Alert default.
                        if ("TAQ".equals(code) || "HT".equals(code) || "SC".equals(code)) {
                            model.setSeverity(Alert.Severity.ADVISORY);
                        }

                        JSONObject textObject = textArray.getJSONObject(i);
                        JSONArray languageCode = textObject.getJSONArray("languageCode");
                        JSONArray descriptionCode = textObject.getJSONArray("description");
                        // Picks the text whose language code, up to its first "-", equals the app
                        // language; for example, "fr-FR" matches "fr". With no match, the first
                        // text at index 0 is used.
                        String language = WeatherConfig.requireInstance().getLanguage();
                        int index = 0;
                        for (int j = 0; j < languageCode.length(); j++) {
                            try {
                                String str = languageCode.getString(j);
                                // A code with no "-" makes indexOf return -1, so substring throws
                                // and the catch moves on to the next code.
                                if (!TextUtils.isEmpty(str) && language.equals(str.substring(0, str.indexOf("-")))) {
                                    index = j;
                                    break;
                                }
                            } catch (Exception e1) {

                            }
                        }
                        String eventDescriptionText = descriptionCode.getString(index);
                        if (TextUtils.isEmpty(eventDescriptionText) || "null".equals(eventDescriptionText)) {
                            // With no localized text, the alert's event description is used.
                            eventDescriptionText = eventDescription.getString(i);
                        }
                        // The chosen text is stored as the alert's area.
                        model.setArea(eventDescriptionText);
                        models.add(model);
                    }
                    return models;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
