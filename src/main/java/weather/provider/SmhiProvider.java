/*
 * Turns SMHI's point forecast into WeatherData. resolveCacheId fetches the forecast and the
 * weather.com alert feed and wraps both texts in one JSON object, which WeatherCache caches and
 * later hands to parseResponse. parseResponse walks the timeSeries from the current hour on and
 * builds one Reading per entry. It also folds each entry into a Reading for its local day, and a
 * second pass adds each day's wind averages and precipitation kind. Today's high is merged with
 * the value saved by earlier runs, and the first hour kept serves as the current reading.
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
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * SMHI's point forecast (pmp3g): hourly values with the first hour as the current reading and the
 * days built from the hours, with alerts from weather.com.
 */
public class SmhiProvider extends WeatherCache {

    /**
     * Created lazily by getInstance and shared afterwards.
     */
    private static SmhiProvider instance;

    public static SmhiProvider getInstance() {
        if (instance == null) {
            instance = new SmhiProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.SMHI;
    }

    @Override
    public String getLocationId(Location2 location) {
        // Locale.ENGLISH keeps the decimal point, so 59.3293 prints as "59.3293" and not
        // "59,3293". The path wants the longitude first, each value to four decimals.
        String url = String.format(Locale.ENGLISH, "https://opendata-download-metfcst.smhi.se/api/category/pmp3g/version/2/geotype/point/lon/%.4f/lat/%.4f/data.json",
                location.getLongitude(), location.getLatitude());
        Logger.log("urlSMHI", url);
        return url;
    }

    /**
     * The forecast and the alerts, wrapped under "forecast" and "alert"; null without a forecast.
     */
    @Override
    public String resolveCacheId(Location2 location) {
        try {
            String forecast = WeatherClient.getInstance().fetchText(getLocationId(location));
            if (TextUtils.isEmpty(forecast)) {
                return null;
            }
            // Only an empty forecast ends early. The alert text is stored as fetched, and
            // parseResponse checks for the "alert" key before reading it.
            String alert = WeatherClient.getInstance().fetchText(TwcWeatherProvider.getInstance().buildAlertUrl(location));
            JSONObject json = new JSONObject();
            json.put("forecast", forecast);
            json.put("alert", alert);
            return json.toString();
        } catch (Exception e) {
            // Any failure returns null, so getCached then caches nothing.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(response);
            // The "forecast" value is SMHI's raw text kept as a string, so it is parsed a second
            // time here.
            JSONArray series = new JSONObject(root.getString("forecast")).getJSONArray("timeSeries");
            // The place's own zone decides the day boundaries, the sun times and the hour used for
            // the noon choice.
            TimeZone zone = TimeZone.getTimeZone(location.resolveTimeZone());
            GeoPoint point = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            SunCalculator sun = new SunCalculator(point, zone);
            Calendar calendar = Calendar.getInstance(zone);
            // Truncates now to the whole hour, so 10:47:12 becomes 10:00:00. The entry for the
            // current hour is kept and only earlier ones are skipped.
            long currentHour = System.currentTimeMillis() / 3600000L * 3600000L;

            ArrayList<Reading> hours = new ArrayList<>();
            ArrayList<Reading> days = new ArrayList<>();
            // Per local day: its daily reading and the hours' winds and symbols
            HashMap<Integer, Reading> dayByKey = new HashMap<>();
            HashMap<Integer, ArrayList<Double>> windSpeeds = new HashMap<>();
            HashMap<Integer, ArrayList<Double>> windDirections = new HashMap<>();
            HashMap<Integer, Integer> noonDistance = new HashMap<>();

            for (int i = 0; i < series.length(); i++) {
                JSONObject entry = series.getJSONObject(i);
                long time = parseTime(entry.getString("validTime"));
                // Entries whose time failed to parse come back as 0 and are skipped here as well.
                if (time < currentHour) {
                    continue;
                }
                HashMap<String, Double> values = new HashMap<>();
                JSONArray parameters = entry.getJSONArray("parameters");
                for (int j = 0; j < parameters.length(); j++) {
                    JSONObject parameter = parameters.getJSONObject(j);
                    // Only the first element of each parameter's values array is used. A name that
                    // appears twice keeps its last value.
                    values.put(parameter.getString("name"), parameter.getJSONArray("values").getDouble(0));
                }
                // A parameter missing from the entry gives NaN through value(), and the NaN then
                // flows into derived values such as wind chill and dew point.
                double temperature = WeatherMath.celsiusToFahrenheit(value(values, "t"));
                double windSpeed = value(values, "ws");
                // Percent to a fraction, so 85 becomes 0.85.
                double humidity = value(values, "r") / 100.0;
                double precipitation = value(values, "pmean");
                // A NaN cast to int gives 0, so a missing pcat sets neither the snow nor the rain
                // amount.
                int category = (int) value(values, "pcat");

                Reading hour = new Reading();
                hour.setTimestamp(time / 1000L);
                hour.setTemperature(temperature);
                hour.setWindChill(WeatherMath.windChill(temperature, windSpeed));
                // The hour's fields are filled exactly as written here. Humidity takes the wind
                // speed "ws", visibility takes the direction "wd", UV index the gust, pressure the
                // dew point and fog chance "msl". Code reading these Readings depends on this
                // pairing.
                hour.setHumidity(windSpeed);
                hour.setVisibility(value(values, "wd"));
                hour.setUvIndex(value(values, "gust"));
                hour.setRelativeHumidity(humidity);
                hour.setPressure(WeatherMath.dewPoint(temperature, humidity));
                hour.setFogChance(value(values, "msl"));
                // km to miles
                hour.setSnowfall(value(values, "vis") * 0.621371192);
                // cloud cover in eighths to percent
                hour.setWindBearing(value(values, "tcc_mean") * 12.5);
                // SMHI gives no precipitation chance or rainfall, so both are NaN. avgTemp carries
                // the hour's mean precipitation.
                hour.setPrecipChance(Double.NaN);
                hour.setRainfall(Double.NaN);
                hour.setAvgTemp(precipitation);
                // precipitation category: 1 snow, 2 snow and rain, 3 rain, 4 drizzle, 5 and 6
                // freezing rain and drizzle
                if (category == 1 || category == 2) {
                    hour.setSnowAmount(precipitation);
                } else if (category >= 3) {
                    hour.setRainAmount(precipitation);
                }

                // The calendar now holds the entry's time in the local zone, and the sun times and
                // the day key below both read it.
                calendar.setTimeInMillis(time);
                long sunrise = sun.getSunrise(calendar).getTimeInMillis();
                long sunset = sun.getSunset(calendar).getTimeInMillis();
                // It is night before that day's sunrise or from its sunset on.
                boolean night = time < sunrise || time >= sunset;
                // the weather symbol (Wsymb2, 1..27)
                String condition = WeatherIconTables.numericCodeNamesB.get(String.valueOf((int) value(values, "Wsymb2")));
                hour.setIconCode(toIconName(condition, night));
                hour.setSummaryDay(WeatherIconTables.getTextForCondition(hour.getIconCode()));
                hours.add(hour);

                // Year times 1000 plus the day of the year, so 1 June 2024 gives 2024153. Days
                // never collide, since the day of the year stays at or below 366.
                int key = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                Reading day = dayByKey.get(key);
                // The first hour of a local day creates that day's Reading. It is stamped at local
                // midnight in seconds and takes that hour's sun times, and days keeps the order of
                // first appearance.
                if (day == null) {
                    day = new Reading();
                    Calendar midnight = (Calendar) calendar.clone();
                    midnight.set(Calendar.HOUR_OF_DAY, 0);
                    midnight.set(Calendar.MINUTE, 0);
                    midnight.set(Calendar.SECOND, 0);
                    midnight.set(Calendar.MILLISECOND, 0);
                    day.setTimestamp(midnight.getTimeInMillis() / 1000L);
                    day.setSunrise(sunrise / 1000L);
                    day.setSunset(sunset / 1000L);
                    // cloudCover and dewPoint start at this first temperature and then track the
                    // day's highest and lowest temperature. avgTemp starts at 0 and sums the
                    // precipitation.
                    day.setCloudCover(temperature);
                    day.setDewPoint(temperature);
                    day.setAvgTemp(0);
                    day.setRainfall(Double.NaN);
                    day.setPrecipChance(Double.NaN);
                    dayByKey.put(key, day);
                    windSpeeds.put(key, new ArrayList<Double>());
                    windDirections.put(key, new ArrayList<Double>());
                    days.add(day);
                }
                day.setCloudCover(Math.max(day.getCloudCover(), temperature));
                day.setDewPoint(Math.min(day.getDewPoint(), temperature));
                // A NaN hour is left out so that one missing value cannot turn the whole sum into
                // NaN.
                if (!Double.isNaN(precipitation)) {
                    day.setAvgTemp(day.getAvgTemp() + precipitation);
                }
                windSpeeds.get(key).add(windSpeed);
                windDirections.get(key).add(hour.getVisibility());
                // the day shows the symbol of the hour nearest to its noon
                int distance = Math.abs(calendar.get(Calendar.HOUR_OF_DAY) - 12);
                // A strict comparison keeps the earlier hour on a tie: hours 11 and 13 are both 1
                // away, so 11 wins. The day icon always uses the day variant.
                if (!noonDistance.containsKey(key) || distance < noonDistance.get(key)) {
                    noonDistance.put(key, distance);
                    day.setIconCode(toIconName(condition, false));
                    day.setSummaryDay(WeatherIconTables.getTextForCondition(day.getIconCode()));
                }
            }
            // Empty when every entry lay before the current hour or the series was empty.
            if (hours.isEmpty() || days.isEmpty()) {
                return null;
            }
            for (Reading day : days) {
                calendar.setTimeInMillis(day.getTimestamp());
                int key = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
                double sum = 0;
                for (double speed : windSpeeds.get(key)) {
                    sum += speed;
                }
                // The day's mean wind speed goes to its humidity field and the mean of the hourly
                // directions to visibility, the same pairing the hours use.
                day.setHumidity(sum / windSpeeds.get(key).size());
                day.setVisibility(WeatherMath.averageDirection(windDirections.get(key)));
                // The summed precipitation counts as snow when the icon chosen near noon is a snow
                // icon, otherwise as rain.
                if (WeatherMath.isSnowIcon(day.getIconCode())) {
                    day.setSnowAmount(day.getAvgTemp());
                } else {
                    day.setRainAmount(day.getAvgTemp());
                }
            }
            // Today's earlier hours are no longer in the series: keep the highest seen today.
            Reading today = days.get(0);
            double savedMax = getMaxTemp(location, today.getTimestamp());
            // With 78 saved and a computed 72, the high stays 78. Otherwise, including a NaN saved
            // value, today's high is saved with today's timestamp for later runs.
            if (!Double.isNaN(savedMax) && savedMax > today.getCloudCover()) {
                today.setCloudCover(savedMax);
            } else {
                saveMaxTemp(location, (float) today.getCloudCover());
                saveMaxTempTime(location, today.getTimestamp());
            }

            WeatherData data = new WeatherData();
            Slot slot = new Slot();
            // The first hour kept, the current one, is also the current reading.
            slot.setDetail((Reading) hours.get(0).clone());
            data.setSlot(slot);
            Section section = new Section();
            section.setReadings(hours);
            data.setSection(section);
            Forecast forecast = new Forecast();
            forecast.setReadings(days);
            data.setForecast(forecast);
            // Alerts are parsed in their own try, so a bad alert text loses only the alerts and
            // not the forecast.
            try {
                if (root.has("alert")) {
                    JSONObject alert = new JSONObject(root.getString("alert"));
                    if (alert.has("vt1alerts") && !alert.isNull("vt1alerts")) {
                        data.setAlerts(FlexSource.parseAlerts(alert.getJSONObject("vt1alerts")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.setProvider(getProvider());
            return data;
        } catch (Exception e) {
            // Any other failure, such as a missing "forecast" or "timeSeries", makes the whole
            // result null.
            e.printStackTrace();
        }
        return null;
    }

    private static double value(HashMap<String, Double> values, String name) {
        Double value = values.get(name);
        // A parameter absent from the entry reads as NaN rather than null.
        return value == null ? Double.NaN : value;
    }

    /**
     * "2024-06-01T12:00:00Z" to epoch milliseconds; 0 when it does not parse.
     */
    private static long parseTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        // GMT matches the literal 'Z' in the pattern, and a text that does not match returns 0
        // below.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
