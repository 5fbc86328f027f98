/*
 * Reads a provider response that arrives wrapped together with separately fetched alert text, and
 * turns it into WeatherData. resolveCacheId gets the base response through the superclass and adds
 * alert text fetched from TwcWeatherProvider's alert URL, storing both as strings under "data" and
 * "alert"; parseResponse later unwraps them. Parsing runs in order: current conditions, then the
 * daily forecast, then the hourly forecast, which needs the sunset from detailinfo and the second
 * daily reading to pick night icons. Temperatures arrive in Celsius and are converted to
 * Fahrenheit. A null from any of the three parsers makes the whole response null.
 */
package weather.provider;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class WeatherNewsProvider extends WeatherCache {
    /**
     * Loaded once by getApiKey; getLocationId also reads it directly to mask it in the log.
     */
    private String apiKey;
    private static WeatherNewsProvider instance;

    public static WeatherNewsProvider getInstance() {
        if (instance == null) {
            instance = new WeatherNewsProvider();
        }
        return instance;
    }

    /**
     * Returns a Slot holding one Reading built from the top-level data object. If a required key
     * such as date, detailinfo, dayOrNight or wx is missing, it returns null. The date has only
     * day precision, so the timestamp is parseDate's local midnight, turned from milliseconds into
     * seconds.
     */
    public Slot parseCurrentConditions(Object object, Location2 location) {
        try {
            Slot slot = new Slot();
            JSONObject currentObj = (JSONObject) object;
            String date = currentObj.getString("date");
            long timestamp = parseDate(location, date);
            double temperature = WeatherMath.celsiusToFahrenheit(optDoubleValue(currentObj, "temp"));
            double windChill = WeatherMath.celsiusToFahrenheit(optDoubleValue(currentObj, "feeltemp"));
            JSONObject detailinfo = currentObj.getJSONObject("detailinfo");
            // humi, uvi, wspd and wdir must each be present as objects inside detailinfo; only the
            // value numbers within them are optional.
            double humidity = optDoubleValue(detailinfo.getJSONObject("humi"), "value");
            double uviIndex = optDoubleValue(detailinfo.getJSONObject("uvi"), "value");
            double visibility = optDoubleValue(detailinfo.getJSONObject("wspd"), "value");
            double windDirection = optDoubleValue(detailinfo.getJSONObject("wdir"), "value");
            Reading current = new Reading();
            current.setTemperature(temperature);
            current.setPrecipChance(uviIndex);
            // Converts percent to a fraction: 80 becomes 0.8.
            current.setRelativeHumidity(humidity / 100.0);
            current.setWindChill(windChill);
            current.setTimestamp(timestamp / 1000L);
            current.setHumidity(visibility);
            current.setVisibility(windDirection);
            // Must run after temperature is set, because it reads the value back from the reading.
            current.setPressure(WeatherMath.dewPoint(current.getTemperature(), current.getHeatIndex()));
            if (currentObj.has("voice")) {
                JSONObject voice = currentObj.getJSONObject("voice");
                double visible = optDoubleValue(voice, "visi");
                // km to miles
                visible = visible * 0.621371192;
                current.setSnowfall(visible);
            } else {
                current.setFogChance(Double.NaN);
            }
            // Runs after the branch above and always sets the fog-chance value, so it ends up as
            // press when that key is present and NaN otherwise.
            if (currentObj.has("press")) {
                double pre = optDoubleValue(currentObj, "press");
                current.setFogChance(pre);
            } else {
                current.setFogChance(Double.NaN);
            }
            boolean isNight = true;
            String status = currentObj.getString("dayOrNight");
            // Only "N", in either case, counts as night.
            isNight = status.equalsIgnoreCase("N");
            String weatherId = currentObj.getString("wx");
            // Provider codes are mapped through numericCodeNamesB when known. Otherwise the raw code
            // is passed on unchanged.
            weatherId = toIconName(WeatherIconTables.numericCodeNamesB.containsKey(weatherId) ? WeatherIconTables.numericCodeNamesB.get(weatherId) : weatherId, isNight);
            // The summary is looked up with the name returned by toIconName, not with the raw
            // provider code.
            String statusWeather = WeatherIconTables.getTextForCondition(weatherId);
            current.setIconCode(weatherId);
            current.setSummaryDay(statusWeather);
            slot.setDetail(current);
            return slot;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one reading per day from "day" and "mon". The year is the current one, or the next
     * one for a month earlier than the current month. Time of day is taken from the shared
     * calendar, which starts at the current moment.
     */
    public Forecast parseDailyForecast(Object object, Location2 location) {
        try {
            Forecast forecast = new Forecast();
            ArrayList<Reading> readings = new ArrayList<>();
            JSONArray dailyArray = (JSONArray) object;
            Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            int startYear = currentDate.get(Calendar.YEAR);
            int startMonth = currentDate.get(Calendar.MONTH);
            for (int u = 0; u < dailyArray.length(); u++) {
                Reading reading = new Reading();
                JSONObject dailyObject = dailyArray.getJSONObject(u);
                int day = dailyObject.getInt("day");
                int mon = dailyObject.getInt("mon");
                currentDate.set(Calendar.DAY_OF_MONTH, day);
                currentDate.set(Calendar.MONTH, mon - 1);
                // A month index below the starting month rolls into the next year. For example,
                // starting in December (index 11), mon 1 gives index 0, which is less than 11, so
                // the year is startYear + 1.
                currentDate.set(Calendar.YEAR, mon - 1 < startMonth ? startYear + 1 : startYear);
                // The timestamp is read before parseTime below moves the shared calendar's hour
                // and minute; those changes carry over into the next entry.
                long timestamp = currentDate.getTimeInMillis() / 1000L;
                double maxt = WeatherMath.celsiusToFahrenheit(optDoubleValue(dailyObject, "maxt"));
                double mint = WeatherMath.celsiusToFahrenheit(optDoubleValue(dailyObject, "mint"));
                double pop = optDoubleValue(dailyObject, "pop");
                // Both times are placed on this entry's date in the location's zone and returned
                // in seconds, or 0 if the text is malformed.
                long sunrise = parseTime(currentDate, dailyObject.getString("sunrise"));
                long sunset = parseTime(currentDate, dailyObject.getString("sunset"));
                reading.setTimestamp(timestamp);
                reading.setCloudCover(maxt);
                reading.setDewPoint(mint);
                reading.setRainfall(pop);
                String weatherIdDay = dailyObject.getString("wx_day");
                // Unlike the current and hourly parsers, the daily code is not passed through
                // toIconName.
                weatherIdDay = WeatherIconTables.numericCodeNamesB.containsKey(weatherIdDay) ? WeatherIconTables.numericCodeNamesB.get(weatherIdDay) : weatherIdDay;
                String statusWeather = WeatherIconTables.getTextForCondition(weatherIdDay);
                reading.setIconCode(weatherIdDay);
                reading.setSummaryDay(statusWeather);
                reading.setSunrise(sunrise);
                reading.setSunset(sunset);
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
     * Builds one reading per hourly entry. sunset comes from parseResponse in epoch seconds, and
     * today is the second daily reading; both are used only to decide whether to pick night icons.
     */
    public Section parseHourlyForecast(Object object, Location2 location, long sunset, Reading today) {
        try {
            Section section = new Section();
            ArrayList<Reading> readings = new ArrayList<>();
            JSONArray hourlyArray = (JSONArray) object;
            Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
            for (int u = 0; u < hourlyArray.length(); u++) {
                Reading reading = new Reading();
                JSONObject hourlyObject = hourlyArray.getJSONObject(u);
                long timestamp = parseDate(location, hourlyObject.getString("date"));
                // parseDate gives local midnight in milliseconds, and setting the hour on top of
                // it yields the entry's time. For example, hour 15 gives 15:00:00 on that day in
                // the location's zone.
                currentDate.setTimeInMillis(timestamp);
                int hour = hourlyObject.getInt("hour");
                currentDate.set(Calendar.HOUR_OF_DAY, hour);
                double temp = WeatherMath.celsiusToFahrenheit(optDoubleValue(hourlyObject, "temp"));
                double humi = optDoubleValue(hourlyObject, "humi");
                double wspd = optDoubleValue(hourlyObject, "wspd");
                double wdir = optDoubleValue(hourlyObject, "wdir_360");
                double pop = optDoubleValue(hourlyObject, "pop");
                reading.setTimestamp(currentDate.getTimeInMillis() / 1000L);
                reading.setTemperature(temp);
                // Wind chill is derived from the Fahrenheit temperature and the raw wspd value.
                reading.setWindChill(WeatherMath.windChill(temp, wspd));
                reading.setRelativeHumidity(humi / 100.0);
                reading.setHumidity(wspd);
                reading.setVisibility(wdir);
                reading.setRainfall(pop);
                // Because && binds tighter than ||, this is night when the reading is after
                // today's sunset, or when both comparisons on the left hold.
                boolean isNight = reading.getTimestamp() > (sunset * 1000L) && reading.getTimestamp() < today.getSunrise() || reading.getTimestamp() > today.getSunset();
                String weatherIdHourly = hourlyObject.getString("wx");
                weatherIdHourly = WeatherIconTables.numericCodeNamesB.containsKey(weatherIdHourly) ? WeatherIconTables.numericCodeNamesB.get(weatherIdHourly) : weatherIdHourly;
                weatherIdHourly = toIconName(weatherIdHourly, isNight);
                String statusWeather = WeatherIconTables.getTextForCondition(weatherIdHourly);
                reading.setIconCode(weatherIdHourly);
                reading.setSummaryDay(statusWeather);
                // Must come after temperature is set, for the same reason as in the current block.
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

    /**
     * Reads one fixed key resource on first use and keeps it in the field.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 16);
        }
        return apiKey;
    }

    /**
     * Returns the start of that day in the location's zone as milliseconds, not seconds, so
     * callers divide by 1000 where they need seconds. Returns 0 on parse failure; surrounding
     * whitespace is trimmed first.
     */
    public long parseDate(Location2 location, String date) {

        //20190717
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        date = date.trim();
        try {
            formatter.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
            Date d = formatter.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets the hour and minute of the caller's calendar in place and returns the result in epoch
     * seconds; the calendar's seconds and milliseconds keep whatever values they held. Both
     * numbers are parsed before the calendar is changed, so text without a colon or with
     * non-digits leaves the calendar untouched and returns 0.
     */
    public long parseTime(Calendar currentDate, String date) {

        //06:57
        try {
            String[] times = date.split(":");
            int hour = Integer.parseInt(times[0]);
            int minute = Integer.parseInt(times[1]);
            currentDate.set(Calendar.HOUR_OF_DAY, hour);
            currentDate.set(Calendar.MINUTE, minute);
            return currentDate.getTimeInMillis() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        // Expects the wrapper built by resolveCacheId. "data" holds the original response as a
        // string, so it is parsed again as a JSON array, and only its first element is used.
        // Without "data" the result is null.
        try {
            if (TextUtils.isEmpty(response)) return null;
            JSONObject rootData = new JSONObject(response);
            WeatherData weatherData = new WeatherData();
            if (rootData.has("data")) {
                JSONArray jsonArray = new JSONArray(rootData.getString("data"));
                if (jsonArray.length() == 0) return null;
                JSONObject objectData = jsonArray.getJSONObject(0);
                // parse now
                Slot slot = parseCurrentConditions(objectData, location);
                // Current, daily and hourly results are each required: a null from any of them
                // drops the whole response.
                if (slot == null) return null;
                //parse daily information
                Forecast forecast = parseDailyForecast(objectData.getJSONArray("daily"), location);
                if (forecast == null) return null;

                Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone()));
                JSONObject detailinfo = objectData.getJSONObject("detailinfo");
                String stringSunset = detailinfo.getJSONObject("sunset").getString("value");
                // Sunset is taken for today in the location's zone and passed to the hourly parser
                // in seconds.
                long sunset = parseTime(currentDate, stringSunset);
                //parse hourly information
                JSONArray hourly = objectData.getJSONArray("hourly");
                weatherData.setSlot(slot);
                // Hourly data is parsed only when at least two daily readings exist, because index
                // 1 is passed as the day used for night checks. With fewer readings the section
                // stays unset.
                if (forecast.getReadings() != null && forecast.getReadings().size() > 1) {
                    Section hourlyForecasts = parseHourlyForecast(hourly, location, sunset, forecast.getReadings().get(1));
                    if (hourlyForecasts == null) return null;
                    weatherData.setSection(hourlyForecasts);
                }
                weatherData.setForecast(forecast);
                weatherData.setProvider(getProvider());
                try {
                    // Alert errors are only logged, so the rest of the result is still returned.
                    // The alert value is itself a JSON string, and a null vt1alerts entry is
                    // skipped.
                    if (rootData.has("alert")) {
                        JSONObject jsonItems = new JSONObject(rootData.getString("alert"));
                        if (jsonItems.has("vt1alerts") && !jsonItems.isNull("vt1alerts")) {
                            JSONObject vt1alerts = jsonItems.getJSONObject("vt1alerts");
                            ArrayList<Alert> alerts = FlexSource.parseAlerts(vt1alerts);
                            if (alerts != null) {
                                weatherData.setAlerts(alerts);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return weatherData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        // The key forms the path segment after api_v2, followed by latitude and longitude as query
        // parameters.
        String url = String.format("https://galaxy.wni.com/api_v2/%s?lat=%s&lon=%s", getApiKey(), location.getLatitude(), location.getLongitude());
        // the key is masked so it does not end up in the log
        Logger.log("url", "" + (TextUtils.isEmpty(apiKey) ? url : url.replace(apiKey, "***")));
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.WEATHER_NEWS;
    }

    @Override
    public String resolveCacheId(Location2 location) {
        // Wraps the base text from the superclass together with alert text fetched over the
        // network from TwcWeatherProvider's alert URL. If the base text is empty, or the alert
        // fetch or the JSON building throws, the method returns null, so a failed alert request
        // also discards the base text.
        try {
            String textContent = super.resolveCacheId(location);
            if (!TextUtils.isEmpty(textContent)) {
                String urlAlert = TwcWeatherProvider.getInstance().buildAlertUrl(location);
                String alert = WeatherClient.getInstance().fetchText(urlAlert);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", textContent);
                jsonObject.put("alert", alert);
                return jsonObject.toString();
            }
        } catch (Exception ex) {

        }
        return null;
    }
}
