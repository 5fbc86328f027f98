/*
 * Fetches MeteoSwiss current-weather and postal-code forecast feeds plus an alert feed, and turns
 * the combined response into a WeatherData. resolveCacheId finds a postal id and station for the
 * coordinates, or reuses the key stored on the location, then downloads the feeds and wraps them
 * as the string fields "currently", "forecast" and "alert" of one JSON object. parseResponse
 * unwraps that object and calls parseCurrentWeather, parseDailyForecast and parseHourlyGraph in
 * that order. The hourly step needs the daily Forecast because it writes per-day averages back
 * into its readings. A null from any step makes the whole result null, while alert failures are
 * only logged.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.DateFormat;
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
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import app.util2.Logger;
import suntimes.SunCalculator;
import geo.GeoPoint;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class MeteoSwissProvider extends WeatherCache {
    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    private static MeteoSwissProvider instance;

    public static MeteoSwissProvider getInstance() {
        if (instance == null) {
            instance = new MeteoSwissProvider();
        }
        return instance;
    }

    /**
     * Turns a "yyyy-MM-dd" day string into epoch seconds at midnight of that day in the given time
     * zone. Empty input, the literal text "null" and unparseable text all give 0.
     */
    public static long parseDate(String dayDate, String timezone) {
        if (TextUtils.isEmpty(dayDate) || "null".equalsIgnoreCase(dayDate)) {
            return 0;
        }

        DateFormat d = new SimpleDateFormat("yyyy-MM-dd");

        try {
            d.setTimeZone(TimeZone.getTimeZone(timezone));
            // Date.getTime is in milliseconds; dividing by 1000 gives the seconds that Reading
            // timestamps use.
            long time = d.parse(dayDate).getTime() / 1000;
            return time;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Builds a Slot holding one Reading from the station's "currently" object. The forecast's
     * "currentWeather" object supplies the icon and, if needed, the temperature. A wrong type, a
     * missing "time" or a missing "icon" lands in the catch, and the method returns null.
     */
    public Slot parseCurrentWeather(Object currently, JSONObject forecast) {
        if (currently == null) {
            return null;
        }
        try {
            JSONObject json = (JSONObject) currently;
            long timestamp = json.getLong("time");
            double temp = optDoubleValue(json, "temperature");
            double windSpeed = optDoubleValue(json, "windSpeed");
            double windDirection = optDoubleValue(json, "windDirection");
            double humidity = optDoubleValue(json, "humidity");
            double pressure = optDoubleValue(json, "pressureStandard");
            double dewPoint = optDoubleValue(json, "dewPoint");

            // The station value takes priority; only a NaN reading falls back to the forecast's
            // temperature.
            if (Double.isNaN(temp)) {
                temp = optDoubleValue(forecast, "temperature");
            }
            // km/h to m/s
            windSpeed = windSpeed * 0.277777778;
            // Percent to a fraction, so 80 becomes 0.8.
            humidity = humidity / 100d;

            String icon = forecast.getString("icon");
            Slot slot = new Slot();
            Reading reading = new Reading();

            reading.setTimestamp(timestamp);
            // Temperatures are stored in Fahrenheit, so 20 °C is stored as 68.
            reading.setTemperature(WeatherMath.celsiusToFahrenheit(temp));
            reading.setHumidity(windSpeed);
            // Wind speed and direction, converted above (36 km/h becomes 10 m/s), are stored
            // through setHumidity and setVisibility. parseHourlyGraph reads those same two getters
            // back when it builds its per-day averages.
            reading.setVisibility(windDirection);

            reading.setRelativeHumidity(humidity);
            reading.setFogChance(pressure);
            reading.setPressure(WeatherMath.celsiusToFahrenheit(dewPoint));

            reading.setWindChill(WeatherMath.heatIndex(reading.getTemperature(), reading.getHeatIndex()));

            reading.setIconCode(WeatherIconTables.offsetNightCodes.get(icon));
            reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));

            // The current-weather feed supplies no snowfall or precipitation chance, so both are
            // set to NaN.
            reading.setSnowfall(Double.NaN);
            reading.setPrecipChance(Double.NaN);

            slot.setDetail(reading);

            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one Reading per entry of the forecast array. Each Reading gets the max and min
     * temperature in Fahrenheit, the day's midnight timestamp, the icon and summary, the
     * precipitation and sunrise and sunset. A single bad entry throws into the catch and discards
     * the whole Forecast, so the method returns null.
     */
    public Forecast parseDailyForecast(Object forecast, Location2 location) {
        if (forecast == null) {
            return null;
        }

        Forecast fc = null;
        try {
            JSONArray array = (JSONArray) forecast;

            ArrayList<Reading> readings = new ArrayList<Reading>();
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            fc = new Forecast();

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                double temperatureMax = optDoubleValue(json, "temperatureMax");
                double temperatureMin = optDoubleValue(json, "temperatureMin");
                double precipitation = optDoubleValue(json, "precipitation");
                String icon = json.getString("iconDay");
                String dayDate = json.getString("dayDate");

                long timestamp = parseDate(dayDate, location.resolveTimeZone());
                // The calendar is set to the day's midnight in the location's zone so that the sun
                // calculation below works on that date.
                c.setTimeInMillis(timestamp * 1000);

                Reading reading = new Reading();

                reading.setCloudCover(WeatherMath.celsiusToFahrenheit(temperatureMax));
                reading.setDewPoint(WeatherMath.celsiusToFahrenheit(temperatureMin));
                reading.setTimestamp(timestamp);
                reading.setIconCode(WeatherIconTables.offsetNightCodes.get(icon));
                reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));

                // Precipitation is stored through setMaxTemp for rain icons and through setMinTemp
                // for snow icons. For any other icon it is not stored.
                if (WeatherFormatter.getInstance().isRain(reading)) {
                    reading.setMaxTemp(precipitation);
                } else if (WeatherFormatter.getInstance().isSnow(reading)) {
                    reading.setMinTemp(precipitation);
                }

                // A new GeoPoint and SunCalculator are built on each pass; both depend only on the
                // location.
                GeoPoint geoPoint = new GeoPoint(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                SunCalculator sunCalculator = new SunCalculator(geoPoint, TimeZone.getTimeZone(location.resolveTimeZone()));

                long sunrise = sunCalculator.getSunrise(c).getTimeInMillis();
                long sunset = sunCalculator.getSunset(c).getTimeInMillis();

                // Calendar times are in milliseconds; dividing by 1000 gives seconds like the
                // other timestamps.
                reading.setSunrise(sunrise / 1000);
                reading.setSunset(sunset / 1000);

                readings.add(reading);
            }

            fc.setReadings(readings);
        } catch (Exception e) {
            fc = null;
        }

        return fc;
    }

    /**
     * Expands the graph arrays into hourly Readings that start at "start" (in milliseconds) and
     * skips hours already past. It also gathers per-day lists of the values read back through
     * getHumidity and getVisibility and writes their aggregates into the daily readings of fc. fc
     * must be non-null, or the outer catch returns null.
     */
    public Section parseHourlyGraph(Object graph, Location2 location, Forecast fc) {
        if (graph == null) {
            return null;
        }

        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            JSONObject json = (JSONObject) graph;

            long start = json.getLong("start");
            JSONArray arrTemperaturetMean1h = json.getJSONArray("temperatureMean1h");
            JSONArray arrWeatherIcon3h = json.getJSONArray("weatherIcon3h");
            JSONArray arrPrecipitation1h = json.getJSONArray("precipitation1h");
            JSONArray arrWindSpeed3h = json.getJSONArray("windSpeed3h");
            JSONArray arrWindDirection3h = json.getJSONArray("windDirection3h");

            HashMap<Integer, ArrayList<Double>> hourByHumidity = new HashMap<>();
            HashMap<Integer, ArrayList<Double>> hourByVisibility = new HashMap<>();

            ArrayList<Reading> readings = new ArrayList<Reading>();
            Section section = new Section();

            // i walks the 1-hour arrays; k indexes the 3-hour arrays and advances once every three
            // hours.
            for (int i = 0, k = 0; i < arrTemperaturetMean1h.length(); i++) {
                // entries that fail to parse are skipped
                try {
                    // Entry i lies i hours after start: with i = 5, 5 * 3,600,000 ms is added.
                    long timestamp = start + (i * 60 * 60 * 1000L);
                    c.setTimeInMillis(timestamp);

                    // The grouping key is the calendar's DAY_OF_MONTH, so all hours of one
                    // calendar day share a list.
                    Integer hour = c.get(Calendar.DAY_OF_MONTH);
                    double temp = arrTemperaturetMean1h.getDouble(i);
                    double precipitation1h = Double.NaN;

                    // The precipitation array may be shorter than the temperature array; later
                    // hours then keep NaN and get no precipitation.
                    if (i < arrPrecipitation1h.length()) {
                        precipitation1h = arrPrecipitation1h.getDouble(i);
                    }

                    // k rises at i = 3, 6, 9 and so on, so hours 0 to 2 use 3-hour slot 0, hours 3
                    // to 5 use slot 1, and hour 7 uses slot 2. This runs before the past-hour
                    // check, so skipped hours still keep k in step.
                    if (i >= 3 && i % 3 == 0) {
                        k++;
                    }

                    // Once k passes the end of a 3-hour array, getString or getDouble throws and
                    // the empty catch drops that hour.
                    String icon = arrWeatherIcon3h.getString(k);
                    double windSpeed = arrWindSpeed3h.getDouble(k);
                    double windDirection = arrWindDirection3h.getDouble(k);

                    timestamp = c.getTimeInMillis();

                    if (timestamp < System.currentTimeMillis()) {
                        continue;
                    }

                    Reading reading = new Reading();

                    reading.setTimestamp(timestamp / 1000);
                    reading.setHumidity(windSpeed * 0.277777778);
                    reading.setVisibility(windDirection);

                    reading.setTemperature(WeatherMath.celsiusToFahrenheit(temp));
                    reading.setIconCode(WeatherIconTables.offsetNightCodes.get(icon));
                    reading.setSummaryDay(WeatherIconTables.getTextForCondition(reading.getIconCode()));

                    // Precipitation is attached only when the icon counts as precipitation. Rain
                    // goes through setMaxTemp; any other precipitation goes through setMinTemp.
                    if (!Double.isNaN(precipitation1h) && WeatherFormatter.getInstance().isPrecipitation(reading)) {
                        if (WeatherFormatter.getInstance().isRain(reading)) {
                            reading.setMaxTemp(precipitation1h);
                        } else {
                            reading.setMinTemp(precipitation1h);
                        }
                    }

                    if (!Double.isNaN(reading.getHumidity())) {
                        if (!hourByHumidity.containsKey(hour)) {
                            ArrayList<Double> list = new ArrayList<>();
                            list.add(reading.getHumidity());
                            hourByHumidity.put(hour, list);
                        } else {
                            hourByHumidity.get(hour).add(reading.getHumidity());
                        }
                    }

                    if (!Double.isNaN(reading.getVisibility())) {
                        if (!hourByVisibility.containsKey(hour)) {
                            ArrayList<Double> list = new ArrayList<>();
                            list.add(reading.getVisibility());
                            hourByVisibility.put(hour, list);
                        } else {
                            hourByVisibility.get(hour).add(reading.getVisibility());
                        }
                    }

                    readings.add(reading);
                } catch (Exception e) {
                }
            }

            // Second pass over the daily readings, each looked up by its DAY_OF_MONTH key.
            for (Reading r : fc.getReadings()) {
                c.setTimeInMillis(r.getTimestamp());
                Integer hour = c.get(Calendar.DAY_OF_MONTH);

                if (hourByHumidity.containsKey(hour)) {
                    double humiditySum = 0;

                    for (double d : hourByHumidity.get(hour)) {
                        humiditySum += d;
                    }

                    // Plain arithmetic mean: values 2.0 and 4.0 give 3.0.
                    r.setHumidity(humiditySum / hourByHumidity.get(hour).size());
                }

                if (hourByVisibility.containsKey(hour)) {
                    // The direction list is aggregated by WeatherMath.averageDirection rather than
                    // by a plain mean.
                    r.setVisibility(WeatherMath.averageDirection(hourByVisibility.get(hour)));
                }
            }


            section.setReadings(readings);
            return section;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            JSONObject json = new JSONObject(response);
            JSONObject forecastObj = new JSONObject(json.getString("forecast"));
            JSONObject currenlyObj = new JSONObject(json.getString("currently"));
            WeatherData weatherData = new WeatherData();
            // The current slot combines the station data with the forecast's "currentWeather"
            // block.
            Slot slot = parseCurrentWeather(currenlyObj, forecastObj.getJSONObject("currentWeather"));

            if (slot == null) {
                return null;
            }

            Forecast fc = parseDailyForecast(forecastObj.getJSONArray("forecast"), location);

            if (fc == null) {
                return null;
            }

            // Must come after parseDailyForecast because it updates the readings of fc.
            Section section = parseHourlyGraph(forecastObj.getJSONObject("graph"), location, fc);

            if (section == null) {
                return null;
            }

            weatherData.setSlot(slot);
            weatherData.setSection(section);
            weatherData.setForecast(fc);
            weatherData.setProvider(getProvider());

            // Alerts are optional. Their errors are caught here, so a bad alert payload still
            // returns the weather data without alerts.
            try {
                if (json.has("alert")) {
                    JSONObject temp = new JSONObject(json.getString("alert"));
                    if (temp.has("vt1alerts") && !temp.isNull("vt1alerts")) {
                        weatherData.setAlerts(FlexSource.parseAlerts(temp.getJSONObject("vt1alerts")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return weatherData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        return null;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.METEOSWISS;
    }

    /**
     * On the first call, a postal id and station are looked up by coordinates and kept on the
     * location as "plz_station". Later calls split that value to skip the lookup. Returns the
     * wrapped JSON of both feeds and the alerts, or null.
     */
    @Override
    public String resolveCacheId(Location2 locationId) {
        // An empty key means no station has been chosen yet for this location.
        String id = locationId.getLocationKey();
        if (TextUtils.isEmpty(id)) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lat", String.valueOf(locationId.getLatitude()));
            params.put("lng", String.valueOf(locationId.getLongitude()));
            String response = WeatherClient.getInstance().getWithParams("https://location.forecastapp.example/meteoswiss/getLocationKey.php", params);
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONArray stations = new JSONArray(response);
                    // Candidates are tried in the returned order, and the first one whose feeds
                    // are usable wins.
                    for (int i = 0; i < stations.length(); i++) {
                        JSONObject json = stations.getJSONObject(i);
                        String plzId = json.getString("id");
                        String station = json.getString("station");
                        if (!TextUtils.isEmpty(plzId) && !TextUtils.isEmpty(station)) {
                            String forecastUrl = String.format(Locale.ENGLISH, "https://app-prod-ws.meteoswiss-app.ch/v1/plzDetail?plz=%s", plzId);
                            String currentlyUrl = String.format(Locale.ENGLISH, "https://app-prod-ws.meteoswiss-app.ch/v1/currentweather?ws=%s", station);

                            String forecast = WeatherClient.getInstance().get(forecastUrl);

                            // A null or non-JSON forecast throws here. The outer catch then ends
                            // the whole search, and the method returns null rather than trying the
                            // next candidate.
                            JSONObject forecastTest = new JSONObject(forecast);

                            // A detail response without a "forecast" field sends the loop on to
                            // the next candidate.
                            if (forecastTest.has("forecast")) {
                                String currently = WeatherClient.getInstance().get(currentlyUrl);

                                String alertUrl = TwcWeatherProvider.getInstance().buildAlertUrl(locationId);

                                Logger.log("currentlyUrl", currentlyUrl + "");
                                Logger.log("forecastUrl", forecastUrl + "");

                                // If either body is empty, this candidate is skipped and the next
                                // one is tried.
                                if (TextUtils.isEmpty(currently) || TextUtils.isEmpty(forecast)) {
                                    continue;
                                }
                                JSONObject json2 = new JSONObject();
                                json2.put("currently", currently);
                                json2.put("forecast", forecast);
                                json2.put("alert", WeatherClient.getInstance().fetchText(alertUrl));
                                // The key is stored only after both feeds were fetched, as postal
                                // id, "_", station; the else branch below depends on this format.
                                locationId.setLocationKey(plzId + "_" + station);
                                return json2.toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Splits at the first "_": "123_XYZ" gives postal id "123" and station "XYZ". A
                // key without "_" makes indexOf return -1, substring throws, and the empty catch
                // leads to null.
                String plzId = id.substring(0, id.indexOf("_"));
                String station = id.substring(id.indexOf("_") + 1);
                String forecastUrl = String.format(Locale.ENGLISH, "https://app-prod-ws.meteoswiss-app.ch/v1/plzDetail?plz=%s", plzId);
                String currentlyUrl = String.format(Locale.ENGLISH, "https://app-prod-ws.meteoswiss-app.ch/v1/currentweather?ws=%s", station);

                String forecast = WeatherClient.getInstance().get(forecastUrl);

                String currently = WeatherClient.getInstance().get(currentlyUrl);

                String alertUrl = TwcWeatherProvider.getInstance().buildAlertUrl(locationId);

                Logger.log("currentlyUrl", currentlyUrl + "");
                Logger.log("forecastUrl", forecastUrl + "");

                // Unlike the lookup branch, there is no other candidate to try here, so an empty
                // feed returns null at once.
                if (TextUtils.isEmpty(currently) || TextUtils.isEmpty(forecast)) {
                    return null;
                }
                JSONObject json2 = new JSONObject();
                json2.put("currently", currently);
                json2.put("forecast", forecast);
                json2.put("alert", WeatherClient.getInstance().fetchText(alertUrl));
                return json2.toString();

            } catch (Exception e) {

            }
        }

        return null;
    }
}
