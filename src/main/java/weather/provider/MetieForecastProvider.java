/*
 * Turns a location forecast into a WeatherData holding hourly readings, a current-conditions slot,
 * per-day summaries and optional alerts. getCached takes the forecast text from resolveCacheId,
 * fetches alert text from the TWC provider's alert URL, and wraps both in one JSON object under
 * "forecast" and "Alert". It passes that object to parseResponse, and saves the cache time and
 * JSON only when parsing succeeds. parseResponse converts the embedded XML to JSON and builds one
 * Reading per "time" entry that has a temperature. Along the way it fills per-day-of-month maps,
 * which a second pass folds into the daily readings. The first day's high is checked against, and
 * written back to, a stored maximum through getMaxTemp, saveMaxTemp and saveMaxTempTime.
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
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import geo.GeoPoint;
import suntimes.SunCalculator;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;
import xmljson.XmlJsonConverter.ForecastXmlReader;

public class MetieForecastProvider extends WeatherCache {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static MetieForecastProvider instance;

    public static MetieForecastProvider getInstance() {
        if (instance == null) {
            instance = new MetieForecastProvider();
        }
        return instance;
    }

    @Override
    public String getLocationId(Location2 location) {
        // Two %s placeholders, filled with latitude and then longitude and joined by a semicolon;
        // the finished URL also serves as the location id.
        String url = "https://metwdb-openaccess.ichec.ie/metno-wdb2ts/locationforecast?lat=%s;long=%s";
        String url1 = String.format(Locale.ENGLISH, url, location.getLatitude(), location.getLongitude());
        Logger.log("Metie", "" + url1);
        return url1;
    }



    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.METIE;
    }

    /**
     * Reads timestamps with a literal 'T' and a trailing literal 'Z' and returns epoch seconds; if
     * parsing fails it prints the stack trace and returns 0.
     */
    public long parseTimeToSeconds(String input) {
        // A new formatter is built on each call, so calls share no formatter state.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        try {
            // The 'Z' is matched as plain text, so the zone must be set here; without it the text
            // would be read in the device zone and shifted by that zone's offset.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(input);
            return date.getTime() / 1000;
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        // A null or empty response, or any exception thrown inside the try, ends in null.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject holder = new JSONObject(response);
                // The "forecast" field holds XML, which ForecastXmlReader turns into JSON before
                // the weatherdata/product/time path below is read.
                ForecastXmlReader forecastReader = new ForecastXmlReader(holder.getString("forecast"));
                JSONObject obj = forecastReader.build().toJson();
                JSONArray arr = obj.getJSONObject("weatherdata").getJSONObject("product").getJSONArray("time");
                WeatherData forecast = new WeatherData();
                ArrayList<Reading> sectionReadings = new ArrayList<>();
                ArrayList<Reading> daily = new ArrayList<>();
                // Every map below is keyed by Calendar.DAY_OF_MONTH, so the second pass can match
                // each daily reading to its totals by day number.
                HashMap<Integer, Reading> map = new HashMap<>();
                HashMap<String, Integer> iconCount = new HashMap<>();
                HashMap<Integer, ArrayList<Double>> humidity = new HashMap<>();
                HashMap<Integer, ArrayList<Double>> visibility = new HashMap<>();
                HashMap<Integer, Double> maxTemps = new HashMap<>();
                HashMap<Integer, Double> minTemps = new HashMap<>();
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                // Zero means no first day yet, since a day of month is never below 1.
                int firstDay = 0;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject data = arr.getJSONObject(i).getJSONObject("location");
                    // Entries without a temperature are skipped. Each entry that has one takes its
                    // symbol and precipitation from the entry right after it.
                    if (!data.has("temperature")) {
                        continue;
                    }
                    JSONObject dataEx = arr.getJSONObject(i + 1).getJSONObject("location");
                    Reading reading = new Reading();
                    // Celsius is stored as Fahrenheit, e.g. 10 becomes 50.
                    reading.setTemperature(WeatherMath.celsiusToFahrenheit(data.getJSONObject("temperature").getDouble("value")));
                    // Fields go into setters as written: wind direction degrees into visibility,
                    // wind speed into humidity, pressure into fog chance, dew point in Fahrenheit
                    // into pressure, and cloudiness into wind bearing.
                    reading.setVisibility(data.getJSONObject("windDirection").getDouble("deg"));
                    reading.setHumidity(data.getJSONObject("windSpeed").getDouble("mps"));
                    // A percent becomes a fraction, e.g. 85 becomes 0.85.
                    reading.setRelativeHumidity(data.getJSONObject("humidity").getDouble("value") / 100d);
                    reading.setFogChance(data.getJSONObject("pressure").getDouble("value"));
                    reading.setPressure(WeatherMath.celsiusToFahrenheit(data.getJSONObject("dewpointTemperature").getDouble("value")));
                    reading.setWindBearing(data.getJSONObject("cloudiness").getDouble("percent"));
                    reading.setIconCode(dataEx.getJSONObject("symbol").getString("number"));
                    reading.setTimestamp(parseTimeToSeconds(arr.getJSONObject(i).getString("from")));
                    // heatIndex gets the Fahrenheit temperature and the humidity fraction set just
                    // above.
                    reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getRelativeHumidity()));
                    // The next entry's precipitation amount is stored as avgTemp below. It is
                    // summed per day into minTemps when the reading counts as snow, and into
                    // maxTemps otherwise.
                    double avg = dataEx.getJSONObject("precipitation").getDouble("value");
                    dataEx.getJSONObject("precipitation").has("probability");
                    sectionReadings.add(reading);

                    calendar.setTimeInMillis(reading.getTimestamp());
                    if (iconCount.containsKey(reading.getIconCode())) {
                        iconCount.put(reading.getIconCode(), iconCount.get(reading.getIconCode()) + 1);
                    } else {
                        iconCount.put(reading.getIconCode(), 1);
                    }


                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    GeoPoint gp = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    SunCalculator sunCalculatorToday = new SunCalculator(gp, TimeZone.getTimeZone(location.resolveTimeZone()));
                    Calendar officialTodayCalendar = sunCalculatorToday.getSunrise(calendar);
                    long sunriseTimeToday = officialTodayCalendar.getTimeInMillis();
                    Calendar officialTodayCalendarSet = sunCalculatorToday.getSunset(calendar);
                    long sunsetTimeToday = officialTodayCalendarSet.getTimeInMillis();

                    // Moves the calendar one day forward to get tomorrow's sunrise. The next loop
                    // pass resets it with setTimeInMillis.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    GeoPoint gpT = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                    SunCalculator sunCalculatorTomorrow = new SunCalculator(gpT, TimeZone.getTimeZone(location.resolveTimeZone()));
                    Calendar officialTomorrowCalendar = sunCalculatorTomorrow.getSunrise(calendar);
                    long sunriseTimeTomorrow = officialTomorrowCalendar.getTimeInMillis();

                    // Night: outside today's daylight and before tomorrow's sunrise
                    boolean isNight = (reading.getTimestamp() < sunriseTimeToday || reading.getTimestamp() >= sunsetTimeToday) && reading.getTimestamp() < sunriseTimeTomorrow;
                    // Looks up the name for the numeric code, and toIconName picks the night or
                    // day variant from isNight.
                    String name = toIconName(WeatherIconTables.numericCodeNames.get(reading.getIconCode()), isNight);
                    reading.setIconCode(name);
                    reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));

                    reading.setAvgTemp(avg);
                    if (WeatherFormatter.getInstance().isSnow(reading)) {
                        reading.setMinTemp(reading.getAvgTemp());
                        if (!minTemps.containsKey(day)) {

                            minTemps.put(day, reading.getAvgTemp());
                        } else {
                            // Amounts are summed, not averaged, e.g. snow readings of 0.4 and 0.6
                            // on one day give 1.0.
                            minTemps.put(day, minTemps.get(day) + reading.getAvgTemp());
                        }

                    } else {
                        reading.setMaxTemp(reading.getAvgTemp());

                        if (!maxTemps.containsKey(day)) {
                            maxTemps.put(day, reading.getAvgTemp());
                        } else {
                            maxTemps.put(day, maxTemps.get(day) + reading.getAvgTemp());
                        }
                    }
                    // NaN values are left out, so they don't spoil the average taken in the second
                    // pass.
                    if (!Double.isNaN(reading.getHumidity())) {

                        if (!humidity.containsKey(day)) {
                            ArrayList<Double> arrayList = new ArrayList<>();
                            arrayList.add(reading.getHumidity());
                            humidity.put(day, arrayList);

                        } else {
                            ArrayList<Double> arrayList = humidity.get(day);
                            arrayList.add(reading.getHumidity());
                            humidity.put(day, arrayList);
                        }
                    }
                    // These values are direction degrees; the second pass averages them with
                    // averageDirection rather than an arithmetic mean.
                    if (!Double.isNaN(reading.getVisibility())) {

                        if (!visibility.containsKey(day)) {
                            ArrayList<Double> arrayList = new ArrayList<>();
                            arrayList.add(reading.getVisibility());
                            visibility.put(day, arrayList);

                        } else {
                            ArrayList<Double> arrayList = visibility.get(day);
                            arrayList.add(reading.getVisibility());
                            visibility.put(day, arrayList);
                        }
                    }

                    // Daily summarized data
                    Reading readingDaily = map.containsKey(day) ? map.get(day) : null;
                    // The first reading of a day creates its summary. Cloud cover and dew point
                    // start as NaN and then hold the day's running highest and lowest temperature.
                    if (readingDaily == null) {
                        readingDaily = new Reading();
                        readingDaily.setCloudCover(Double.NaN);
                        readingDaily.setDewPoint(Double.NaN);
                        readingDaily.setTimestamp(reading.getTimestamp() / 1000);
                        readingDaily.setHumidity(Double.NaN);
                        readingDaily.setSunrise(sunriseTimeToday / 1000);
                        readingDaily.setSunset(sunsetTimeToday / 1000);
                        map.put(day, readingDaily);

                        if (firstDay == 0) {
                            firstDay = day;
                        }
                        // Daily entries are appended in the order their days first appear.
                        daily.add(readingDaily);
                    }

                    // A precipitation reading's icon and summary win, and a later one replaces an
                    // earlier one.
                    if (WeatherFormatter.getInstance().isPrecipitation(reading)) {
                        readingDaily.setIconCode(reading.getIconCode());
                        readingDaily.setSummaryDay(reading.getSummaryDay());
                    }

                    if (Double.isNaN(readingDaily.getPrecipProbability()) || readingDaily.getPrecipProbability() < reading.getPrecipProbability()) {
                        readingDaily.setRainfall(reading.getPrecipProbability());
                    }

                    if (Double.isNaN(readingDaily.getCloudCover()) || reading.getTemperature() > readingDaily.getCloudCover()) {
                        if (map.get(day).getTimestamp() == map.get(firstDay).getTimestamp()) {
                            double maxTemp = getMaxTemp(location, readingDaily.getTimestamp());

                            if (reading.getTemperature() > maxTemp || Double.isNaN(maxTemp)) {
                                readingDaily.setCloudCover(reading.getTemperature());
                                saveMaxTemp(location, (float) reading.getTemperature());
                                saveMaxTempTime(location, readingDaily.getTimestamp());
                            }
                        } else {
                            readingDaily.setCloudCover(reading.getTemperature());
                        }
                    }
                    if (Double.isNaN(readingDaily.getDewPoint()) || reading.getTemperature() < readingDaily.getDewPoint()) {
                        readingDaily.setDewPoint(reading.getTemperature());
                    }

                    // Without a precipitation icon, the most frequent counted code becomes the
                    // daily icon; on a tie, whichever key the HashMap returns first wins.
                    if (TextUtils.isEmpty(readingDaily.getIconCode())) {
                        String icon = null;
                        int maxx = 0;
                        for (String inc : iconCount.keySet()) {
                            if (iconCount.get(inc) > maxx) {
                                icon = inc;
                                maxx = iconCount.get(inc);
                            }
                        }
                        if (!TextUtils.isEmpty(icon)) {
                            String str = WeatherIconTables.numericCodeNames.get(icon);
                            // The daily icon always uses the daytime variant.
                            readingDaily.setIconCode(toIconName(str, false));
                            readingDaily.setSummaryDay(WeatherIconTables.getTextForCondition(readingDaily.getIconCode()));
                        } else {
                            try {
                                // With no counted icon, the most recently added daily entry is
                                // dropped; any exception from the removal is ignored.
                                daily.remove(daily.size() - 1);
                            } catch (Exception ignored) {
                            }
                        }
                        // Counts restart so the next day's choice only sees its own readings.
                        iconCount.clear();
                    }

                }
                Section section = new Section();
                section.setReadings(sectionReadings);
                forecast.setSection(section);

                Slot slot = new Slot();
                // The first hourly reading becomes the current detail. On an empty list this
                // throws, and the outer catch returns null.
                Reading t = sectionReadings.get(0);
                t.setPrecipChance(Double.NaN);
                t.setSnowfall(Double.NaN);
                slot.setDetail(t);
                forecast.setSlot(slot);


                Forecast f = new Forecast();
                // Fills in the first day's high from storage when no reading beat the stored
                // value.
                if (Double.isNaN(daily.get(0).getCloudCover())) {
                    daily.get(0).setCloudCover(getMaxTemp(location, daily.get(0).getTimestamp()));
                }
                // The second pass matches each daily reading to its maps through the day of month
                // taken from its timestamp.
                for (Reading re : daily) {
                    calendar.setTimeInMillis(re.getTimestamp());
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    if (humidity.containsKey(day)) {
                        double hum = 0;
                        ArrayList<Double> list = humidity.get(day);
                        for (Double d : list) {
                            hum += d;
                        }
                        // Plain mean, e.g. values 3 and 5 give 4.
                        hum = hum / list.size();
                        re.setHumidity(hum);
                    }
                    if (maxTemps.containsKey(day)) {
                        // Writes the per-day sums built earlier, not maxima or minima.
                        re.setMaxTemp(maxTemps.get(day));
                    }
                    if (minTemps.containsKey(day)) {

                        re.setMinTemp(minTemps.get(day));
                    }
                    if (visibility.containsKey(day)) {
                        re.setVisibility(WeatherMath.averageDirection(visibility.get(day)));
                    }
                }
                humidity.clear();
                visibility.clear();
                f.setReadings(daily);
                forecast.setForecast(f);
                // A result with no detail, hourly readings or daily readings is treated as a
                // failure.
                if (slot.getDetail() == null || section.getReadings().size() == 0 || f.getReadings().size() == 0) {
                    return null;
                }
                // "vt1alerts" is used when it is present and not null; otherwise an "alerts" array
                // is tried. Errors here are printed and the forecast is returned without alerts.
                if (holder.has("Alert")) {
                    try {
                        JSONObject alert = new JSONObject(holder.getString("Alert"));
                        if (alert.has("vt1alerts") && !alert.isNull("vt1alerts")) {
                            forecast.setAlerts(FlexSource.parseAlerts(alert.getJSONObject("vt1alerts")));
                        } else if (alert.has("alerts")) {
                            forecast.setAlerts(AlertsParser.parseAlerts(alert.getJSONArray("alerts")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                forecast.setProvider(getProvider());
                return forecast;
            } catch (Exception ignored) {

            }
        }
        return null;
    }

    @Override
    public WeatherData getCached(Location2 location) {

        try {
            // The text returned here is used as the forecast XML for parsing.
            String res = resolveCacheId(location);
            if (TextUtils.isEmpty(res)) {
                return null;
            }
            // Alerts are fetched on each call, not read from the cache.
            String alert = WeatherClient.getInstance().fetchText(TwcWeatherProvider.getInstance().buildAlertUrl(location));
            JSONObject data = new JSONObject();
            data.put("forecast", res);
            data.put("Alert", alert);
            String responses = data.toString();
            WeatherData forecast = parseResponse(location, responses);
            if (forecast != null) {
                // The cache time and combined JSON are saved only after a successful parse, so a
                // failed parse leaves the earlier cache in place.
                saveCacheTime(location, System.currentTimeMillis());
                saveCachedJson(location, responses);
            }
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
