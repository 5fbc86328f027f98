/*
 * Turns AEMET OpenData answers into the app's forecast model for Spanish places. getLocationKey
 * downloads the municipality list and keeps the id of the one nearest each place. fetchHourly and
 * fetchDaily build request URLs from that id, and the overridden fetchSource follows the "datos"
 * link in each AEMET reply, so the parse methods receive the data array itself. parseCurrent and
 * parseHourly both read the hourly answer through parseHours, while parseDaily reads the daily
 * one, and small static helpers pick period entries and turn AEMET's text values into numbers.
 * Alerts come from the weather.com alert URL and are parsed from its "vt1alerts" object.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import geo.GeoPoint;
import suntimes.SunCalculator;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;

/**
 * AEMET OpenData (Spain): the hourly and daily forecasts of the municipality nearest the place,
 * the current conditions from the hour now, alerts from weather.com. Each request answers with a
 * "datos" URL that holds the data.
 */
public class AemetProvider extends AbstractWeatherCache {

    private static final String BASE = "https://opendata.aemet.es/opendata/api";

    /**
     * Created on the first getInstance call and shared afterwards; the municipality map lives on
     * it, so an id looked up once serves every later request.
     */
    private static AemetProvider instance;

    /** Municipality id per place, once looked up. */
    private final HashMap<String, String> municipalities = new HashMap<>();

    public static AemetProvider getInstance() {
        if (instance == null) {
            instance = new AemetProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.AEMET;
    }

    /**
     * The id (digits, e.g. "28079") of the municipality nearest the place; null when the list
     * can't be had.
     */
    @Override
    public String getLocationKey(Location2 location) {
        // The key is the saved place's id, or its coordinates for a place not yet saved, so a
        // place is looked up only until one lookup succeeds.
        String place = placeKey(location);
        // The lock guards only the map reads and writes, not the download, so two lookups for the
        // same new place can both fetch the list; the later put replaces the earlier, equal id.
        synchronized (municipalities) {
            if (municipalities.containsKey(place)) {
                return municipalities.get(place);
            }
        }
        // A failure or an empty answer returns null without storing anything, so the next call
        // tries the list again.
        try {
            String text = fetchSource(BASE + "/maestro/municipios", null, 0);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONArray list = new JSONArray(text);
            String nearest = null;
            // distanceBetween writes the distance in metres into distance[0]; one array is reused
            // for every municipality.
            float[] distance = new float[1];
            float best = Float.MAX_VALUE;
            for (int i = 0; i < list.length(); i++) {
                JSONObject municipality = list.getJSONObject(i);
                double latitude = municipality.optDouble("latitud_dec", Double.NaN);
                double longitude = municipality.optDouble("longitud_dec", Double.NaN);
                // Municipalities without decimal coordinates are skipped rather than compared as
                // NaN.
                if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
                    continue;
                }
                android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, distance);
                // Strict less-than keeps the first of two municipalities at the same distance.
                if (distance[0] < best) {
                    best = distance[0];
                    // The list's ids carry the letters "id" before the digits; removing them turns
                    // "id28079" into "28079", the form the forecast URLs take.
                    nearest = municipality.getString("id").replace("id", "");
                }
            }
            if (nearest != null) {
                synchronized (municipalities) {
                    municipalities.put(place, nearest);
                }
            }
            return nearest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the URL; an AEMET answer that points at its data ("datos") is followed to the data.
     */
    @Override
    protected String fetchSource(String url, String locationKey, int section) {
        // The first fetch uses the URL as given; an AEMET reply is a small object whose "datos"
        // field names the URL of the real data.
        String text = super.fetchSource(url, locationKey, section);
        // Only text starting with "{" is checked, so a data array, which starts with "[", comes
        // back as it is, as do a reply without "datos" and text that does not parse.
        if (!TextUtils.isEmpty(text) && text.trim().startsWith("{")) {
            try {
                JSONObject answer = new JSONObject(text);
                if (answer.has("datos")) {
                    return super.fetchSource(answer.getString("datos"), locationKey, section);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    @Override
    public String fetchCurrent(Location2 location, String locationKey) {
        // the current conditions are the hour now of the hourly forecast
        return fetchHourly(location, locationKey);
    }

    @Override
    public String fetchHourly(Location2 location, String locationKey) {
        // Without a municipality id no URL can be built, and null is returned.
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        // The URL asks for the per-hour forecast of one municipality, e.g. ".../horaria/28079";
        // its reply is the pointer that fetchSource follows.
        String url = BASE + "/prediccion/especifica/municipio/horaria/" + locationKey;
        Logger.log("getHourlyURL", url);
        return url;
    }

    @Override
    public String fetchDaily(Location2 location, String locationKey) {
        if (TextUtils.isEmpty(locationKey)) {
            return null;
        }
        String url = BASE + "/prediccion/especifica/municipio/diaria/" + locationKey;
        Logger.log("getDailyURL", url);
        return url;
    }

    @Override
    public String fetchAlerts(Location2 location, String locationKey) {
        // Alerts are not asked of AEMET: the URL comes from TwcWeatherProvider for the place.
        return TwcWeatherProvider.getInstance().buildAlertUrl(location);
    }

    @Override
    public ArrayList<Alert> parseAlerts(Object json) {
        // The cast expects the alert reply to be a JSON object; a missing or null "vt1alerts"
        // gives null rather than an empty list.
        JSONObject alerts = (JSONObject) json;
        if (alerts.has("vt1alerts") && !alerts.isNull("vt1alerts")) {
            return FlexSource.parseAlerts(alerts.optJSONObject("vt1alerts"));
        }
        return null;
    }

    @Override
    public Slot parseCurrent(Object json, Location2 location) {
        // Current conditions reuse the hourly parse, since fetchCurrent requests the hourly URL.
        ArrayList<Reading> hours = parseHours(json, location);
        if (hours == null || hours.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        Reading current = null;
        for (Reading hour : hours) {
            if (hour.getTimestamp() <= now) {
                current = hour;
            }
        }
        Slot slot = new Slot();
        // When no hour is picked, the first hour of the forecast stands in, so a non-empty list
        // always yields a slot.
        slot.setDetail(current != null ? current : hours.get(0));
        return slot;
    }

    /**
     * The hours from the one now on.
     */
    @Override
    public Section parseHourly(Object json, Location2 location) {
        ArrayList<Reading> hours = parseHours(json, location);
        if (hours == null) {
            return null;
        }
        // Integer division and multiplication by 3600000 cut the current time to the start of its
        // hour in epoch time, e.g. 10:42:17 UTC becomes 10:00:00 UTC.
        long start = System.currentTimeMillis() / 3600000L * 3600000L;
        ArrayList<Reading> coming = new ArrayList<>();
        for (Reading hour : hours) {
            if (hour.getTimestamp() >= start) {
                coming.add(hour);
            }
        }
        // With no hour left to show, null is returned instead of an empty section.
        if (coming.isEmpty()) {
            return null;
        }
        Section section = new Section();
        section.setReadings(coming);
        return section;
    }

    /**
     * The days of the daily forecast.
     */
    @Override
    public Forecast parseDaily(Object json, Location2 location) {
        try {
            // The daily reply is an array whose first element holds prediccion.dia, one object per
            // day; any missing level throws, and the whole forecast becomes null.
            JSONArray days = ((JSONArray) json).getJSONObject(0).getJSONObject("prediccion").getJSONArray("dia");
            // Day dates are read in the place's own zone, so a "fecha" at midnight means local
            // midnight.
            TimeZone zone = TimeZone.getTimeZone(location.resolveTimeZone());
            SunCalculator sun = new SunCalculator(new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())), zone);
            Calendar calendar = Calendar.getInstance(zone);
            ArrayList<Reading> readings = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                Reading reading = new Reading();
                // Timestamps are stored in seconds, while the Calendar used for the sun times
                // takes the same instant in milliseconds.
                long time = parseLocalTime(day.getString("fecha"), zone);
                reading.setTimestamp(time / 1000L);
                calendar.setTimeInMillis(time);
                // Sunrise and sunset are computed from the coordinates for that date, not read
                // from AEMET, and stored in seconds.
                reading.setSunrise(sun.getSunrise(calendar).getTimeInMillis() / 1000L);
                reading.setSunset(sun.getSunset(calendar).getTimeInMillis() / 1000L);
                JSONObject temperature = day.getJSONObject("temperatura");
                // A missing maxima or minima reaches the Celsius-to-Fahrenheit conversion as NaN.
                reading.setCloudCover(WeatherMath.celsiusToFahrenheit(temperature.optDouble("maxima", Double.NaN)));
                reading.setDewPoint(WeatherMath.celsiusToFahrenheit(temperature.optDouble("minima", Double.NaN)));
                JSONObject humidity = day.optJSONObject("humedadRelativa");
                if (humidity != null) {
                    // The mean of the maximum and minimum percentages becomes a fraction: maxima
                    // 80 and minima 60 give (80 + 60) / 200 = 0.70; if either is missing, the sum
                    // and so the value are NaN.
                    reading.setRelativeHumidity((humidity.optDouble("maxima", Double.NaN) + humidity.optDouble("minima", Double.NaN)) / 200.0);
                }
                // the chance of the whole day is the highest of its periods
                double chance = Double.NaN;
                JSONArray chances = day.optJSONArray("probPrecipitacion");
                for (int j = 0; chances != null && j < chances.length(); j++) {
                    // Values that are not numbers give NaN and are skipped, and "Ip" counts as 0,
                    // so chances of "10", "" and "40" give 40; a day with no usable value keeps
                    // NaN.
                    double value = number(chances.getJSONObject(j).optString("value"));
                    if (!Double.isNaN(value) && (Double.isNaN(chance) || value > chance)) {
                        chance = value;
                    }
                }
                reading.setRainfall(chance);
                // The sky state for the whole day ("00-24") is preferred over the first period
                // that has a code, and the day icon is always used (night is false).
                JSONObject sky = first(day.optJSONArray("estadoCielo"), "value");
                if (sky != null) {
                    String code = sky.optString("value");
                    reading.setIconCode(toIconName(WeatherIconTables.suffixedNumericCodes.get(code), false));
                    reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));
                }
                JSONObject wind = first(day.optJSONArray("viento"), "velocidad");
                if (wind != null) {
                    // Speeds come in km/h, and multiplying by 0.277777778 gives m/s, so 36 km/h
                    // becomes 10 m/s; the direction text becomes degrees through bearing.
                    reading.setHumidity(number(wind.optString("velocidad")) * 0.277777778);
                    reading.setVisibility(bearing(wind.optString("direccion")));
                }
                JSONObject gust = first(day.optJSONArray("rachaMax"), "value");
                if (gust != null) {
                    // The day's strongest gust goes from km/h to m/s the same way.
                    reading.setUvIndex(number(gust.optString("value")) * 0.277777778);
                }
                // uvMax is read as a number straight from the day, NaN when absent.
                reading.setPrecipChance(day.optDouble("uvMax", Double.NaN));
                readings.add(reading);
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
     * Every hour of the hourly forecast, in order; null when it does not parse.
     */
    private ArrayList<Reading> parseHours(Object json, Location2 location) {
        try {
            // The layout matches the daily reply: the first element's prediccion.dia, where each
            // day lists its own hours.
            JSONArray days = ((JSONArray) json).getJSONObject(0).getJSONObject("prediccion").getJSONArray("dia");
            TimeZone zone = TimeZone.getTimeZone(location.resolveTimeZone());
            ArrayList<Reading> hours = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                // Each day's hours are built from its local midnight, one per estadoCielo entry,
                // and the other arrays are matched to that entry by its periodo.
                long midnight = parseLocalTime(day.getString("fecha"), zone);
                JSONArray skies = day.getJSONArray("estadoCielo");
                for (int j = 0; j < skies.length(); j++) {
                    JSONObject sky = skies.getJSONObject(j);
                    String period = sky.getString("periodo");
                    // periodo is a two-digit hour such as "07", read as 7; one that is not a
                    // number throws, and the whole list is lost.
                    int hourOfDay = Integer.parseInt(period);
                    // Setting HOUR_OF_DAY on a calendar at the day's midnight in the place's zone
                    // gives that local hour.
                    Calendar calendar = Calendar.getInstance(zone);
                    calendar.setTimeInMillis(midnight);
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    Reading hour = new Reading();
                    hour.setTimestamp(calendar.getTimeInMillis() / 1000L);

                    String code = sky.optString("value");
                    // A sky code ending in "n" picks the night form; the table maps the code to a
                    // condition key, which toIconName then puts in its day or night form.
                    hour.setIconCode(toIconName(WeatherIconTables.suffixedNumericCodes.get(code), code.endsWith("n")));
                    hour.setSummaryDay(WeatherIconTables.getTextForCondition(hour.getIconCode()));

                    // Temperatures arrive in Celsius and are stored in Fahrenheit; an hour with no
                    // entry gets "" from valueAt and so NaN.
                    double temperature = WeatherMath.celsiusToFahrenheit(number(valueAt(day.optJSONArray("temperatura"), period)));
                    // Humidity is a percentage turned into a fraction: "65" becomes 0.65.
                    double humidity = number(valueAt(day.optJSONArray("humedadRelativa"), period)) / 100.0;
                    hour.setTemperature(temperature);
                    hour.setWindChill(WeatherMath.celsiusToFahrenheit(number(valueAt(day.optJSONArray("sensTermica"), period))));
                    hour.setRelativeHumidity(humidity);
                    // WeatherMath.dewPoint receives the Fahrenheit temperature and the fractional
                    // humidity computed just above.
                    hour.setPressure(WeatherMath.dewPoint(temperature, humidity));

                    double rain = number(valueAt(day.optJSONArray("precipitacion"), period));
                    double snow = number(valueAt(day.optJSONArray("nieve"), period));
                    hour.setRainAmount(rain);
                    hour.setSnowAmount(snow);
                    // A missing amount counts as 0 in the sum: rain "1.2" and no snow give 1.2,
                    // and "Ip" for both gives 0.
                    hour.setAvgTemp((Double.isNaN(rain) ? 0 : rain) + (Double.isNaN(snow) ? 0 : snow));
                    // probPrecipitacion is given per span of hours, not per hour, so the entry is
                    // found by the span that holds hourOfDay.
                    hour.setRainfall(number(valueInRange(day.optJSONArray("probPrecipitacion"), hourOfDay)));
                    hour.setPrecipChance(Double.NaN);

                    // vientoAndRachaMax holds, per hour, the wind (direccion, velocidad) and the
                    // gust (value)
                    JSONArray winds = day.optJSONArray("vientoAndRachaMax");
                    // Every entry is scanned, so an hour with both a wind entry and a gust entry
                    // gets both, and a later matching entry of the same kind overwrites an earlier
                    // one.
                    for (int k = 0; winds != null && k < winds.length(); k++) {
                        JSONObject wind = winds.getJSONObject(k);
                        if (!period.equals(wind.optString("periodo"))) {
                            continue;
                        }
                        if (wind.has("velocidad")) {
                            // Wind entries hold one-element arrays of speed and direction; the
                            // speed goes from km/h to m/s and the direction to degrees.
                            hour.setHumidity(number(wind.getJSONArray("velocidad").optString(0)) * 0.277777778);
                            hour.setVisibility(bearing(wind.getJSONArray("direccion").optString(0)));
                        } else if (wind.has("value")) {
                            // A gust entry holds its speed in value, in km/h, converted to m/s.
                            hour.setUvIndex(number(wind.optString("value")) * 0.277777778);
                        }
                    }
                    hours.add(hour);
                }
            }
            return hours;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The value of the entry for the period (an hour "07"), or "".
     */
    private static String valueAt(JSONArray entries, String period) {
        // A null array or no match gives "", which number turns into NaN.
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // The match is on the exact text, so "7" does not match "07".
            if (entry != null && period.equals(entry.optString("periodo"))) {
                return entry.optString("value");
            }
        }
        return "";
    }

    /**
     * The value of the entry whose period (a span "0713", from 07 to 13 h) holds the hour, or "".
     */
    private static String valueInRange(JSONArray entries, int hour) {
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // A missing entry or periodo becomes "", which fails the length test and is skipped.
            String period = entry == null ? "" : entry.optString("periodo");
            if (period.length() == 4) {
                int from = Integer.parseInt(period.substring(0, 2));
                int to = Integer.parseInt(period.substring(2));
                // A span whose from is below its to holds from up to, but not including, to:
                // "0713" holds 7 to 12 and "0024" every hour. One with from above to wraps past
                // midnight: "1901" holds 19 to 23 and 0. Equal ends, such as "0707", hold no hour.
                if ((from < to && hour >= from && hour < to) || (from > to && (hour >= from || hour < to))) {
                    return entry.optString("value");
                }
            }
        }
        return "";
    }

    /**
     * The entry for the whole day ("00-24") when it has the field, else the first that has it.
     */
    private static JSONObject first(JSONArray entries, String field) {
        // found keeps the first entry that has the field and is returned when no whole-day entry
        // has it.
        JSONObject found = null;
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            // Entries whose field is empty are passed over, so a whole-day entry without the field
            // does not win.
            if (entry == null || TextUtils.isEmpty(entry.optString(field))) {
                continue;
            }
            if ("00-24".equals(entry.optString("periodo"))) {
                return entry;
            }
            if (found == null) {
                found = entry;
            }
        }
        return found;
    }

    /**
     * A number as AEMET writes it; "Ip" (a trace) is 0, anything else not a number NaN.
     */
    private static double number(String text) {
        // Case is ignored, so "ip" and "IP" are also 0.
        if ("Ip".equalsIgnoreCase(text)) {
            return 0;
        }
        try {
            // Any text parseDouble rejects, including "" and null, falls into the catch and gives
            // NaN.
            return Double.parseDouble(text);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * A compass point in Spanish (N, NE, E, SE, S, SO, O, NO; C calm) as degrees; NaN for calm or
     * none.
     */
    private static double bearing(String direction) {
        // The points go clockwise from north, 45 degrees apart, so the index times 45 is the
        // bearing: "SO" at index 5 gives 225.
        String[] points = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        for (int i = 0; i < points.length; i++) {
            if (points[i].equalsIgnoreCase(direction)) {
                return i * 45;
            }
        }
        // "C" (calm), empty text and null match no point and give NaN.
        return Double.NaN;
    }

    /**
     * "2024-06-01T00:00:00" in the zone to epoch milliseconds; 0 when it does not parse.
     */
    private static long parseLocalTime(String text, TimeZone zone) {
        // A new format is built per call because SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(zone);
        try {
            // The text carries no zone, so the format's zone decides the instant: midnight in the
            // text is midnight in the given zone.
            return format.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure gives 0, the epoch, which callers then use as an ordinary time.
        return 0;
    }
}
