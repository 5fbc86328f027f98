/*
 * Fetches current observations, forecasts and alerts for a location and turns them into one
 * WeatherData. resolveCacheId downloads the observation and forecast texts from the Météo-France
 * webservice, plus an alert text from a URL built by TwcWeatherProvider, and packs the three raw
 * strings into one JSON object under the keys that parseResponse reads back. The forecast text
 * feeds both parseDaily and parseHourly. The hourly readings then supply fields the observation
 * lacks and per-day wind averages for the daily readings. The parsers return null on failure, and
 * parseResponse returns null when any of the three sections is null.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class MeteoFranceProvider extends WeatherCache {

    /**
     * Languages for which the provider's own desc text is shown. For any other configured
     * language, the text comes from WeatherIconTables by condition code. Only French is listed,
     * which matches the lang=fr in the request URLs.
     */
    public static HashMap<String, String> supportedLanguages = new HashMap<>();
    private static MeteoFranceProvider instance;
    /**
     * Cached by getApiKey and fetched again while it is null or empty.
     */
    private String apiKey;

    static {
        supportedLanguages.put("fr", "fr");
    }

    public static MeteoFranceProvider getInstance() {
        if (instance == null) {
            instance = new MeteoFranceProvider();
        }
        return instance;
    }

    /**
     * Reads the observation text. The temperature arrives in Celsius and is converted to
     * Fahrenheit before wind chill is computed from it and the wind speed. Wind speed goes through
     * setHumidity and direction through setVisibility, while precipitation and snow are left NaN.
     * Returns null when the text, or the observation, wind or timestamp fields, cannot be read.
     */
    public Slot parseCurrent(Object object) {

        try {
            Slot slot = new Slot();
            JSONObject child = new JSONObject((String) object);
            long updatedTime = child.getLong("updated_on");
            JSONObject observationObject = child.getJSONObject("observation");
            double temperature = WeatherMath.celsiusToFahrenheit(optDoubleValue(observationObject, "T"));
            double windSpeed = optDoubleValue(observationObject.getJSONObject("wind"), "speed");
            double windDirection = optDoubleValue(observationObject.getJSONObject("wind"), "direction");

            double feelLike = WeatherMath.windChill(temperature, windSpeed);
            Reading currentReading = new Reading();
            currentReading.setTemperature(temperature);
            currentReading.setPrecipChance(Double.NaN);
            currentReading.setSnowfall(Double.NaN);
            currentReading.setHumidity(windSpeed);
            currentReading.setVisibility(windDirection);
            currentReading.setWindChill(feelLike);
            currentReading.setTimestamp(updatedTime);

            // Failures here are swallowed so the temperature and wind data are still returned.
            // parseResponse later fills an empty icon or summary from the first hourly reading.
            try {
                String conditionCode = observationObject.getJSONObject("weather").getString("icon");
                // Codes longer than four characters lose a bis suffix before the prefixedCodes
                // lookup, so p1bis becomes p1. Codes absent from that table pass through
                // unchanged.
                if (conditionCode.length() > 4) {
                    conditionCode = conditionCode.replace("bis", "");
                }
                if (WeatherIconTables.prefixedCodes.containsKey(conditionCode)) {
                    conditionCode = WeatherIconTables.prefixedCodes.get(conditionCode);
                }

                String desc;
                if (supportedLanguages.containsKey(WeatherConfig.requireInstance().getLanguage())) {

                    desc = observationObject.getJSONObject("weather").getString("desc");
                } else {
                    desc = WeatherIconTables.getTextForCondition(conditionCode);
                }
                currentReading.setIconCode(conditionCode);
                currentReading.setSummaryDay(desc);
            } catch (Exception e) {

            }
            slot.setDetail(currentReading);
            return slot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one reading per daily_forecast entry. The max and min temperatures are converted to
     * Fahrenheit and stored through setCloudCover and setDewPoint, along with sunrise, sunset and
     * the dt timestamp. An entry is added only when weather12H is present, is not the text null
     * and has an icon, so the list can be shorter than the array. A failure inside the weather12H
     * block drops just that entry, while a failure in the shared fields aborts the parse with
     * null.
     */
    public Forecast parseDaily(Object object) {
        try {
            Forecast forecast = new Forecast();
            ArrayList<Reading> dailyReading = new ArrayList<>();
            JSONObject root = new JSONObject((String) object);
            JSONArray dailyForecast = root.getJSONArray("daily_forecast");
            for (int index = 0; index < dailyForecast.length(); index++) {
                Reading dailyReadings = new Reading();
                JSONObject jsonObject = dailyForecast.getJSONObject(index);
                double maxTemp = WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObject.getJSONObject("T"), "max"));
                double minTemp = WeatherMath.celsiusToFahrenheit(optDoubleValue(jsonObject.getJSONObject("T"), "min"));
                double rainfallLevel24 = optDoubleValue(jsonObject.getJSONObject("precipitation"), "24h");
                long sunrise = WeatherCache.optLongValue(jsonObject.getJSONObject("sun"), "rise");
                long sunset = WeatherCache.optLongValue(jsonObject.getJSONObject("sun"), "set");
                dailyReadings.setTimestamp(jsonObject.getLong("dt"));
                dailyReadings.setCloudCover(maxTemp);
                dailyReadings.setDewPoint(minTemp);
                dailyReadings.setSunrise(sunrise);
                dailyReadings.setSunset(sunset);
                if (jsonObject.has("weather12H")) {
                    try {
                        // getString returns the object's JSON text, which is parsed again here so
                        // the literal null can be caught first.
                        String objStr = jsonObject.getString("weather12H");
                        if ("null".equals(objStr)) {
                            continue;
                        }
                        JSONObject child = new JSONObject(objStr);
                        if (!child.has("icon"))
                            continue;
                        String conditionCode = child.getString("icon");
                        if (conditionCode.length() > 4) {
                            conditionCode = conditionCode.replace("bis", "");
                        }
                        if (WeatherIconTables.prefixedCodes.containsKey(conditionCode)) {
                            conditionCode = WeatherIconTables.prefixedCodes.get(conditionCode);
                        }
                        String desc;
                        if (supportedLanguages.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                            desc = jsonObject.getJSONObject("weather12H").getString("desc");
                        } else {
                            desc = WeatherIconTables.getTextForCondition(conditionCode);
                        }
                        dailyReadings.setIconCode(conditionCode);
                        dailyReadings.setSummaryDay(desc);
                        // The 24-hour precipitation is stored through setMaxTemp for rain
                        // conditions and setMinTemp for snow, and not at all otherwise. The icon
                        // code must be set before this, because the checks read it from the
                        // reading.
                        if (WeatherFormatter.getInstance().isRain(dailyReadings)) {
                            dailyReadings.setMaxTemp(rainfallLevel24);
                        } else if (WeatherFormatter.getInstance().isSnow(dailyReadings)) {
                            dailyReadings.setMinTemp(rainfallLevel24);
                        }
                        dailyReading.add(dailyReadings);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            forecast.setReadings(dailyReading);
            return forecast;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds hourly readings from the forecast array, keeping only entries from the start of the
     * current hour onward, in the location's time zone.
     */
    public Section parseHourly(Object object, Location2 location) {
        try {
            Section section = new Section();
            ArrayList<Reading> readingsList = new ArrayList<>();
            JSONObject rootMeteofranceJSON = new JSONObject((String) object);
            JSONArray forecastArray = rootMeteofranceJSON.getJSONArray("forecast");
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));

            // Hour, minute and day are read before the calendar is truncated to the top of the
            // hour, which then serves as the cutoff in the loop.
            int hourof = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Calendar forecastCal = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            for (int j = 0; j < forecastArray.length(); j++) {
                Reading readings = new Reading();
                JSONObject child = forecastArray.getJSONObject(j);
                long timestamp = child.getLong("dt");
                // Here dt is treated as seconds, hence the factor of 1000 for the calendar.
                forecastCal.setTimeInMillis(timestamp * 1000L);
                int hour = forecastCal.get(Calendar.HOUR_OF_DAY);
                int d = forecastCal.get(Calendar.DAY_OF_MONTH);
                if (forecastCal.getTimeInMillis() >= calendar.getTimeInMillis()) {
                    // Example: at 14:40 the 14:00 entry is dropped and 15:00 is kept, while at
                    // 14:20 the 14:00 entry is kept.
                    if (date == d && minute > 30 && hour == hourof) {
                        // the current hour is skipped once more than half of it has passed
                    } else {
                        double temperature = WeatherMath.celsiusToFahrenheit(optDoubleValue(child.getJSONObject("T"), "value"));
                        // Each optional group yields NaN when it is missing, so the reading is
                        // still added.
                        double humidity = child.has("humidity") ? optDoubleValue(child, "humidity") : Double.NaN;
                        double downwardRadiationCloud = child.has("sea_level") ? optDoubleValue(child, "sea_level") : Double.NaN;
                        double windSpeed = child.has("wind") ? optDoubleValue(child.getJSONObject("wind"), "speed") : Double.NaN;
                        double windGust = child.has("wind") ? optDoubleValue(child.getJSONObject("wind"), "gust") : Double.NaN;
                        double direction = child.has("wind") ? optDoubleValue(child.getJSONObject("wind"), "direction") : Double.NaN;
                        double cloudCover = child.has("clouds") ? optDoubleValue(child, "clouds") : Double.NaN;
                        double rain3h = child.has("rain") ? optDoubleValue(child.getJSONObject("rain"), "1h") : Double.NaN;
                        double snow3h = child.has("snow") ? optDoubleValue(child.getJSONObject("snow"), "1h") : Double.NaN;

                        readings.setTimestamp(timestamp);
                        readings.setTemperature(temperature);
                        readings.setWindChill(WeatherMath.windChill(temperature, windSpeed));
                        // The percentage becomes a fraction, so 80 becomes 0.8, and NaN stays NaN.
                        readings.setRelativeHumidity(humidity / 100);
                        readings.setFogChance(downwardRadiationCloud);
                        readings.setHumidity(windSpeed);
                        // Gust is set only when positive. NaN fails the comparison, so the field
                        // is left as it was.
                        if (windGust > 0) {
                            readings.setUvIndex(windGust);
                        }
                        readings.setVisibility(direction);
                        readings.setWindBearing(cloudCover);
                        readings.setMaxTemp(rain3h);
                        readings.setMinTemp(snow3h);

                        try {
                            String conditionCode = child.getJSONObject("weather").getString("icon");
                            if (conditionCode.length() > 4) {
                                conditionCode = conditionCode.replace("bis", "");
                            }
                            if (WeatherIconTables.prefixedCodes.containsKey(conditionCode)) {
                                conditionCode = WeatherIconTables.prefixedCodes.get(conditionCode);
                            }
                            String desc;
                            if (MeteoFranceProvider.supportedLanguages.containsKey(WeatherConfig.requireInstance().getLanguage())) {
                                desc = child.getJSONObject("weather").getString("desc");
                            } else {
                                desc = WeatherIconTables.getTextForCondition(conditionCode);
                            }
                            readings.setIconCode(conditionCode);
                            readings.setSummaryDay(desc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Computed last, from the temperature and the value returned by
                        // getHeatIndex once all setters have run.
                        readings.setPressure(WeatherMath.dewPoint(readings.getTemperature(), readings.getHeatIndex()));
                        readingsList.add(readings);
                    }
                }
            }
            section.setReadings(readingsList);
            return section;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched once from ApiUtils with the app context and cached in apiKey.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 14);
        }
        return apiKey;
    }

    /**
     * Unpacks the observation and forecast strings from the combined JSON and parses the current,
     * daily and hourly data. A null from any of them makes the whole result null. At least one
     * hourly reading is required, because an empty list throws at get(0) and the outer catch
     * returns null.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String jsonString) {
        try {
            if (TextUtils.isEmpty(jsonString))
                return null;

            JSONObject json = new JSONObject(jsonString);
            WeatherData weather = new WeatherData();
            Slot currentReadings;


            // The values are strings, not nested objects, so each parser builds its own JSONObject
            // from them.
            String url_observation = json.getString("observation");
            currentReadings = parseCurrent(url_observation);
            if (currentReadings == null)
                return null;
            Forecast dailyForecast;

            String url_daily = json.getString("forecast");
            dailyForecast = parseDaily(url_daily);

            if (dailyForecast == null) {
                return null;
            }

            ArrayList<Reading> forecastReadings = null;
            ArrayList<Reading> fullHourlyReadings = null;
            Section section;
            // Hourly data comes from the same forecast text as the daily data.
            section = parseHourly(url_daily, location);
            if (section == null) {
                return null;
            }
            fullHourlyReadings = section.getReadings();

            forecastReadings = fullHourlyReadings;
            Calendar calendar = Calendar
                    .getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            calendar.setTimeInMillis(forecastReadings.get(0).getTimestamp());

            Reading firstHour = forecastReadings.get(0);
            Reading current = currentReadings.getDetail();

            // The first hour's getHeatIndex value is passed to setRelativeHumidity. The pressure
            // line then reads getHeatIndex from current, so this copy must come first.
            current.setRelativeHumidity(firstHour.getHeatIndex());
            current.setFogChance(firstHour.getFogChance());

            current.setPressure(WeatherMath.dewPoint(current.getTemperature(), current.getHeatIndex()));
            // Icon and summary are replaced as a pair when either is empty, which keeps them
            // consistent.
            if (TextUtils.isEmpty(current.getIconCode()) || TextUtils.isEmpty(current.getSummaryDay())) {
                current.setIconCode(firstHour.getIconCode());
                current.setSummaryDay(firstHour.getSummaryDay());
            }

            // Keyed by day of month, these hold lists of hourly wind speeds (from getHumidity) and
            // directions (from getVisibility). NaN values are left out so they do not spoil the
            // averages.
            HashMap<Integer, ArrayList<Double>> humiditySumMap = new HashMap<Integer, ArrayList<Double>>();
            HashMap<Integer, ArrayList<Double>> visibilitySumMap = new HashMap<Integer, ArrayList<Double>>();

            ArrayList<Reading> hourlyReadings = section.getReadings();
            for (int i = 0; i < hourlyReadings.size(); i++) {
                Reading hour = hourlyReadings.get(i);
                calendar.setTimeInMillis(hour.getTimestamp());
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if (!Double.isNaN(hour.getHumidity())) {
                    double gust = hour.getHumidity();
                    if (!Double.isNaN(gust)) {
                        if (!humiditySumMap.containsKey(day)) {
                            ArrayList<Double> visibility = new ArrayList<>();
                            visibility.add(gust);
                            humiditySumMap.put(day, visibility);
                        } else {
                            ArrayList<Double> visibility = humiditySumMap.get(day);
                            visibility.add(gust);
                        }
                    }
                }

                if (!Double.isNaN(hour.getVisibility())) {
                    double cloudCover = hour.getVisibility();
                    if (!Double.isNaN(cloudCover)) {
                        if (!visibilitySumMap.containsKey(day)) {
                            ArrayList<Double> visibility = new ArrayList<>();
                            visibility.add(cloudCover);
                            visibilitySumMap.put(day, visibility);
                        } else {
                            ArrayList<Double> visibility = visibilitySumMap.get(day);
                            visibility.add(cloudCover);
                        }
                    }
                }
            }
            // Each daily reading whose day of month has hourly samples gets their mean speed, so
            // 10, 20 and 30 average to 20. It also gets a direction from averageDirection. Days
            // without samples keep the values they had.
            for (Reading day : dailyForecast.getReadings()) {
                calendar.setTimeInMillis(day.getTimestamp());
                int d = calendar.get(Calendar.DAY_OF_MONTH);
                if (humiditySumMap.containsKey(d)) {
                    ArrayList<Double> windGusts = humiditySumMap.get(d);
                    Iterator<Double> iter = windGusts.iterator();
                    double sum = 0;
                    while (iter.hasNext()) {
                        sum += iter.next();
                    }
                    sum = sum / windGusts.size();
                    day.setHumidity(sum);
                }

                if (visibilitySumMap.containsKey(d)) {
                    ArrayList<Double> uvIndex = visibilitySumMap.get(d);
                    double average = WeatherMath.averageDirection(uvIndex);
                    day.setVisibility(average); // avg
                }
            }

            weather.setSlot(currentReadings);

            weather.setSection(section);

            weather.setForecast(dailyForecast);
            weather.setProvider(getProvider());

            // Alerts sit in their own try, so a bad alert text leaves the weather data intact. A
            // non-null vt1alerts object goes to FlexSource; otherwise an alerts array goes to
            // AlertsParser.
            try {
                if (json.has("alert")) {
                    JSONObject alertsResponse = new JSONObject(json.getString("alert"));
                    if (alertsResponse.has("vt1alerts") && !alertsResponse.isNull("vt1alerts")) {
                        weather.setAlerts(FlexSource.parseAlerts(alertsResponse.getJSONObject("vt1alerts")));
                    } else if (alertsResponse.has("alerts")) {
                        JSONArray alertsArray = alertsResponse.getJSONArray("alerts");

                        weather.setAlerts(AlertsParser.parseAlerts(alertsArray));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return weather;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * No provider-side location id is used, since requests are built from latitude and longitude.
     */
    @Override
    public String getLocationId(Location2 location) {
        return null;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.METEO_FRANCE;
    }

    /**
     * Returns the combined payload rather than a short key. It is a JSON object whose observation,
     * forecast and alert values are the raw response texts, as parseResponse reads them. The alert
     * response is not checked, while an empty observation or forecast response returns null, and
     * any exception also returns null.
     */
    @Override
    public String resolveCacheId(Location2 location) {
        try {
            String url_observation = String.format(Locale.ENGLISH, "https://webservice.meteofrance.com/observation?token=%s&lat=%s&lon=%s&lang=fr", this.getApiKey(), location.getLatitude(), location.getLongitude());
            // the token is masked so the key does not end up in the log
            Logger.log("urlObservation", "" + url_observation.replace("token=" + this.getApiKey(), "token=***"));
            String url_daily = String.format(Locale.ENGLISH, "https://webservice.meteofrance.com/forecast?token=%s&lat=%s&lon=%s&lang=fr", this.getApiKey(), location.getLatitude(), location.getLongitude());
            Logger.log("urlForecast", "" + url_daily.replace("token=" + this.getApiKey(), "token=***"));
            String url_alerts = TwcWeatherProvider.getInstance().buildAlertUrl(location);
            String alertsResponse = WeatherClient.getInstance().fetchText(url_alerts);
            String json_observation = WeatherClient.getInstance().fetchText(url_observation);
            if (TextUtils.isEmpty(json_observation)) {
                return null;
            }
            String json_forecast = WeatherClient.getInstance().fetchText(url_daily);
            if (TextUtils.isEmpty(json_forecast)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("observation", json_observation);
            jsonObject.put("forecast", json_forecast);
            jsonObject.put("alert", alertsResponse);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
