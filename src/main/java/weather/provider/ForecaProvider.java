/*
 * Builds request URLs for a Foreca weather endpoint and turns its replies into the app's
 * Reading-based model. parseWeather is the entry point. It reads a JSON object whose keys are the
 * string forms of DAILY, CURRENT, HOURLY and ALERTS, and passes each text body to parseDaily,
 * parseCurrent, parseHourly or an alerts parser. It returns null when a section flagged in the
 * required bitmask is missing. The three text parsers share one scheme: drop the header line,
 * split on '#', convert values through parseDouble and parseTimestamp, and choose the summary text
 * by whether the app language is a key of the static Lie map. Sections are parsed in the order
 * daily, current, hourly, alerts, and the alerts step writes into the current slot, so current
 * must be parsed first.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class ForecaProvider
        extends AbstractWeatherCache {
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static ForecaProvider instance;
    /**
     * Besides giving the code sent in URLs, membership in this map decides in every parser whether
     * the response's own summary text or a locally derived condition text is stored.
     */
    public static HashMap<String, String> Lie;

    // Maps app language codes to the codes sent to the Foreca service
    static {
        Lie = new HashMap<>();
        Lie.put("en", "en");
        Lie.put("de", "de");
        Lie.put("hu", "hu");
        Lie.put("tr", "tr");
        Lie.put("fr", "fr");
        Lie.put("pl", "pl");
        Lie.put("ru", "ru");
        Lie.put("it", "it");
        Lie.put("ja", "ja");
        Lie.put("ar", "ar");
        Lie.put("hi", "hi");
        Lie.put("cs", "cs");
        // Region-qualified app codes are reduced to the bare language, so es-ES is sent as es and
        // et-EE as et.
        Lie.put("es-ES", "es");
        Lie.put("ro", "ro");
        Lie.put("nl", "nl");
        Lie.put("uk", "uk");
        Lie.put("hr", "hr");
        Lie.put("el", "el");
        Lie.put("sr", "sr");
        Lie.put("fi", "fi");
        Lie.put("da", "da");
        // The app code iw is sent as he. Any app code absent from the map makes getLanguageCode
        // fall back to en.
        ForecaProvider.Lie.put("iw", "he");
        ForecaProvider.Lie.put("bg", "bg");
        ForecaProvider.Lie.put("sv", "sv");
        ForecaProvider.Lie.put("et-EE", "et");
        ForecaProvider.Lie.put("th", "th");
        ForecaProvider.Lie.put("lt", "lt");
        ForecaProvider.Lie.put("sq", "sq");
        ForecaProvider.Lie.put("lv", "lv");
    }

    public static ForecaProvider getInstance() {
        if (instance == null) {
            instance = new ForecaProvider();
        }
        return instance;
    }

    // Parses a compact yyyyMMddHHmmss timestamp in the given time zone; returns 0 on failure
    private long parseTimestamp(String timestamp, String timezone) {
        try {
            String year = timestamp.substring(0, 4);
            String month = timestamp.substring(4, 6);
            String day = timestamp.substring(6, 8);
            String hours = timestamp.substring(8, 10);
            String minutes = timestamp.substring(10, 12);
            String seconds = timestamp.substring(12, 14);

            // The quoted 'Z' is literal text, so the zone comes only from setTimeZone below. A new
            // formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            String target = String.format(Locale.ENGLISH, "%s-%s-%sT%s:%s:%sZ", year, month, day, hours, minutes, seconds);
            // An unrecognized zone ID makes TimeZone.getTimeZone fall back to GMT instead of
            // failing, so the parse still succeeds in that zone.
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
            return sdf.parse(target).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.FORECA;
    }

    /**
     * Null or empty input gives NaN, and so does unparseable text such as "n/a", while "45" gives
     * 45.0. Callers test for NaN before scaling, so missing values stay NaN through every
     * conversion below.
     */
    public double parseDouble(String var) {
        if (!TextUtils.isEmpty(var)) {
            try {
                return Double.valueOf(var).doubleValue();
            } catch (Exception ex) {
                ex.printStackTrace();
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Looks up the app language in Lie. For example, es-ES yields es, and an unmapped code gets
     * null from the map and is replaced by en.
     */
    public String getLanguageCode() {
        String provided = WeatherConfig.requireInstance().getLanguage();
        String filtered = Lie.get(provided);
        return TextUtils.isEmpty(filtered) ? "en" : filtered;
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object o) {
        try {
            JSONObject json = (JSONObject) o;

            // isNull is checked as well because a JSON null under that key would make
            // getJSONObject throw.
            if (json.has("vt1alerts") && !json.isNull("vt1alerts")) {
                JSONObject alertdata = json.getJSONObject("vt1alerts");
                return FlexSource.parseAlerts(alertdata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Slot parseCurrent(Object pathdata, Location2 locationdata) {
        if (pathdata == null) {
            return null;
        } else {
            try {
                String text = pathdata.toString();
                text = text.substring(text.indexOf("\n"));
                String[] splitteddata = text.split("#");
                String timestamp = splitteddata[0].split(":")[0].trim();
                // An empty timestamp means the record has no usable observation, so null is
                // returned rather than a slot stamped with time 0.
                if (TextUtils.isEmpty(timestamp)) {
                    return null;
                } else {
                    double temperature = this.parseDouble(splitteddata[2]);
                    double windChill = this.parseDouble(splitteddata[3]);
                    double pressure = this.parseDouble(splitteddata[4]);
                    double precipProbability = this.parseDouble(splitteddata[5]);
                    // Percent becomes a fraction, for example 40 becomes 0.4. NaN is left
                    // untouched.
                    if (!Double.isNaN(precipProbability)) {
                        precipProbability /= 100.0D;
                    }

                    double snowfall = this.parseDouble(splitteddata[7]);
                    if (!Double.isNaN(snowfall)) {
                        snowfall *= 6.21371192E-4D;
                    }

                    double fogChance = this.parseDouble(splitteddata[8]);
                    double humidity = this.parseDouble(splitteddata[9]);
                    double visibility = this.parseDouble(splitteddata[10]);
                    String iconCode = splitteddata[11];
                    String summary = splitteddata[14];
                    Slot slot = new Slot();
                    Reading reading = new Reading();
                    reading.setTemperature(WeatherMath.celsiusToFahrenheit(temperature));
                    reading.setWindChill(WeatherMath.celsiusToFahrenheit(windChill));
                    reading.setPressure(WeatherMath.celsiusToFahrenheit(pressure));
                    reading.setRelativeHumidity(precipProbability);
                    reading.setSnowfall(snowfall);
                    reading.setFogChance(fogChance);
                    reading.setHumidity(humidity);
                    reading.setVisibility(visibility);
                    // Codes found in dayNightCodes are replaced by their mapped code and others
                    // pass through unchanged. Both the stored icon and the fallback summary
                    // therefore use the mapped code.
                    if (WeatherIconTables.dayNightCodes.containsKey(iconCode)) {
                        iconCode = WeatherIconTables.dayNightCodes.get(iconCode);
                    }

                    reading.setIconCode(iconCode);
                    reading.setPrecipChance(Double.NaN);
                    long time = this.parseTimestamp(timestamp, locationdata.resolveTimeZone());
                    // Milliseconds become epoch seconds. A failed parse stores 0.
                    reading.setTimestamp(time / 1000L);
                    // When the app language is in Lie, the service's own summary, requested in
                    // that language, is stored trimmed, and an empty one leaves the summary unset.
                    // Otherwise the text is derived from the icon code.
                    if (Lie.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        if (!TextUtils.isEmpty(summary)) {
                            reading.setSummaryDay(summary.trim());
                        }
                    } else {
                        reading.setSummaryDay(WeatherIconTables.getTextForCondition(iconCode));
                    }

                    slot.setDetail(reading);
                    return slot;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public Forecast parseDaily(Object data, Location2 location) {
        if (data == null) {
            return null;
        } else {
            String text = data.toString();
            text = text.substring(text.indexOf("\n"));
            // The kept text starts with the newline, so the first element is empty and the
            // field-count check below drops it.
            String[] lines = text.split("\n");
            Forecast forecast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();

            for (int i = 0; i < lines.length; ++i) {
                try {
                    String[] fields = lines[i].split("#");
                    if (fields.length < 12) {
                        continue;
                    }

                    // The timestamp is the text after the first colon of the first field. A field
                    // without a colon throws, and only this line is lost.
                    String timeText = fields[0].split(":")[1].trim();
                    long time = this.parseTimestamp(timeText, location.resolveTimeZone());
                    // Days that TimeFormat.isPreviousDay reports as earlier in the location's zone
                    // are left out of the list.
                    if (TimeFormat.isPreviousDay(location.resolveTimeZone(), time)) {
                        continue;
                    }

                    double cloudCover = this.parseDouble(fields[2]);
                    double dewPoint = this.parseDouble(fields[1]);
                    double humidity = this.parseDouble(fields[3]);
                    double visibility = this.parseDouble(fields[4]);
                    double rainfall = this.parseDouble(fields[6]);
                    String iconCode = fields[7];
                    double precipProbability = this.parseDouble(fields[8]);
                    if (!Double.isNaN(precipProbability)) {
                        precipProbability /= 100.0D;
                    }

                    String sunrise = fields[9];
                    String sunset = fields[10];
                    String summary = fields[11];
                    Reading reading = new Reading();
                    reading.setCloudCover(WeatherMath.celsiusToFahrenheit(cloudCover));
                    reading.setDewPoint(WeatherMath.celsiusToFahrenheit(dewPoint));
                    reading.setHumidity(humidity);
                    reading.setVisibility(visibility);
                    reading.setRainfall(rainfall);
                    reading.setRelativeHumidity(precipProbability);
                    if (WeatherIconTables.dayNightCodes.containsKey(iconCode)) {
                        iconCode = WeatherIconTables.dayNightCodes.get(iconCode);
                    }

                    reading.setIconCode(iconCode);
                    reading.setTimestamp(time / 1000L);
                    if (Lie.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        if (!TextUtils.isEmpty(summary)) {
                            reading.setSummaryDay(summary.trim());
                        }
                    } else {
                        reading.setSummaryDay(WeatherIconTables.getTextForCondition(iconCode));
                    }

                    // Sunrise and sunset use the same 14-character format. A value that fails to
                    // parse is stored as 0.
                    reading.setSunrise(this.parseTimestamp(sunrise, location.resolveTimeZone()) / 1000L);
                    reading.setSunset(this.parseTimestamp(sunset, location.resolveTimeZone()) / 1000L);
                    readings.add(reading);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty list still yields a Forecast. parseWeather then decides, through the
            // required bits, whether that is acceptable.
            forecast.setReadings(readings);
            return forecast;
        }
    }

    @Override
    public Section parseHourly(Object data, Location2 location) {
        if (data == null) {
            return null;
        } else {
            String text = data.toString();
            text = text.substring(text.indexOf("\n"));
            String[] lines = text.split("\n");
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<>();

            for (int i = 0; i < lines.length; ++i) {
                try {
                    String[] fields = lines[i].split("#");
                    // Lines need at least 10 fields; shorter lines are skipped. Each line is
                    // parsed in its own try, so one bad line never drops the rest.
                    if (fields.length < 10) {
                        continue;
                    }

                    // As in parseDaily, the timestamp follows the first colon of the first field.
                    String timeText = fields[0].split(":")[1].trim();
                    double temperature = this.parseDouble(fields[1]);
                    double windChill = this.parseDouble(fields[2]);
                    double rainfall = this.parseDouble(fields[4]);
                    double humidity = this.parseDouble(fields[6]);
                    double visibility = this.parseDouble(fields[5]);
                    String iconCode = fields[8];
                    double precipProbability = this.parseDouble(fields[7]);
                    if (!Double.isNaN(precipProbability)) {
                        precipProbability /= 100.0D;
                    }

                    String summary = fields[9];
                    Reading reading = new Reading();
                    if (WeatherIconTables.dayNightCodes.containsKey(iconCode)) {
                        iconCode = WeatherIconTables.dayNightCodes.get(iconCode);
                    }

                    reading.setIconCode(iconCode);
                    reading.setTemperature(WeatherMath.celsiusToFahrenheit(temperature));
                    reading.setWindChill(WeatherMath.celsiusToFahrenheit(windChill));
                    reading.setHumidity(humidity);
                    reading.setVisibility(visibility);
                    reading.setRainfall(rainfall);
                    reading.setRelativeHumidity(precipProbability);
                    long time = this.parseTimestamp(timeText, location.resolveTimeZone());
                    reading.setTimestamp(time / 1000L);
                    if (Lie.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                        if (!TextUtils.isEmpty(summary)) {
                            reading.setSummaryDay(summary.trim());
                        }
                    } else {
                        reading.setSummaryDay(WeatherIconTables.getTextForCondition(iconCode));
                    }

                    reading.setPressure(WeatherMath.dewPoint(reading.getTemperature(), reading.getHeatIndex()));
                    readings.add(reading);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns a Section even when no line parsed, so a null section only arises from null
            // input or an exception thrown before the loop.
            section.setReadings(readings);
            return section;
        }
    }

    @Override
    public WeatherData parseWeather(Location2 location, int required, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                WeatherData data = new WeatherData();
                if (json.has(String.valueOf(DAILY))) {
                    String hourlyText = json.getString(String.valueOf(DAILY));
                    data.setForecast(this.parseDaily(hourlyText, location));
                }

                // Bits in "required" mark sections whose absence makes the whole result invalid
                if ((data.getForecast() == null || data.getForecast().getReadings() == null || data.getForecast().getReadings().size() < 1) && (required & 4) != 0) {
                    return null;
                }

                // Current is parsed after the daily check, so a missing required forecast returns
                // before any other parsing work is done.
                if (json.has(String.valueOf(CURRENT))) {
                    data.setSlot(this.parseCurrent(json.getString(String.valueOf(CURRENT)), location));
                }

                if (data.getSlot() == null && (required & 1) != 0) {
                    return null;
                }

                if (json.has(String.valueOf(HOURLY))) {
                    data.setSection(this.parseHourly(json.getString(String.valueOf(HOURLY)), location));
                }

                if (data.getSection() == null && (required & 2) != 0) {
                    return null;
                }

                // Alert handling has its own catch, so a malformed alert block only loses alerts
                // and never discards the sections parsed above. Alerts set before a later step
                // throws are kept.
                if (json.has(String.valueOf(ALERTS))) {
                    try {
                        String alertText = json.getString(String.valueOf(ALERTS));
                        JSONObject alertJson;
                        // A JSON array goes to AccuWeatherProvider2. An object with
                        // "vt1observation" goes to parseAlerts and also supplies uvIndex. An object
                        // with "alerts" goes to AlertsParser. Any other shape leaves alerts unset.
                        if (alertText.startsWith("[")) {
                            JSONArray array = new JSONArray(alertText);
                            data.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(array));
                        } else {
                            alertJson = new JSONObject(alertText);
                            if (alertJson.has("vt1observation")) {
                                data.setAlerts(this.parseAlerts(alertJson));
                                double uvIndex = this.optDouble(alertJson.getJSONObject("vt1observation"), "uvIndex");
                                data.getSlot().getDetail().setPrecipChance(uvIndex);
                            } else if (alertJson.has("alerts")) {
                                data.setAlerts(AlertsParser.parseAlerts(alertJson.getJSONArray("alerts")));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Tags the result with FORECA so consumers can tell which provider produced it.
                data.setProvider(this.getProvider());
                return data;
            } catch (Exception e) {
                // Malformed JSON or a parser exception is swallowed here, and callers see only
                // null.
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String fetchAlerts(Location2 location, String key) {
        if (FlexSource.isAlertCountry(location)) {
            return TwcWeatherProvider.getInstance().buildAlertUrl(location);
        } else {
            return AccuWeatherProvider2.getInstance().getAlertUrl(location);
        }
    }

    @Override
    public String fetchCurrent(Location2 location, String key) {
        String url = String.format(Locale.ENGLISH, "https://pw.foreca.com/gp/data-tz-combined.php?lon=%s&lat=%s&%s&client=2.3.6&lang=%s", location.getLongitude(), location.getLatitude(), UUID.randomUUID().toString(), this.getLanguageCode());
        return url;
    }

    @Override
    public String fetchDaily(Location2 location, String key) {
        String url = String.format(Locale.ENGLISH, "https://pw.foreca.com/gp/data-tz-combined.php?type=2&lon=%s&lat=%s&aid=%s&client=2.3.6&lang=%s", location.getLongitude(), location.getLatitude(), UUID.randomUUID().toString(), this.getLanguageCode());
        // The full URL is logged on each call, before it is returned.
        Logger.log("getDailyURL", url + "");
        return url;
    }

    @Override
    public String fetchHourly(Location2 location, String key) {
        String url = String.format(Locale.ENGLISH, "https://pw.foreca.com/gp/data-tz-combined.php?type=1&lon=%s&lat=%s&aid=%s&client=2.3.6&lang=%s", location.getLongitude(), location.getLatitude(), UUID.randomUUID().toString(), this.getLanguageCode());
        Logger.log("getHourlyURL", url + "");
        return url;
    }

    @Override
    public String getLocationKey(Location2 location) {
        return null;
    }
}
