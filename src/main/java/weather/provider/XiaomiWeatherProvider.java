/*
 * Looks up a location, downloads its weather from a remote JSON API and turns the reply into a
 * WeatherData holding current conditions, an hourly section, a daily forecast and optional alerts.
 * resolveCacheId makes the network calls and returns the raw weather JSON text. parseResponse then
 * parses that text with parseDaily first, because the first two days' sunrise and sunset times
 * decide the night flag used by parseCurrent and parseHourly. Two API keys are loaded lazily and
 * cached in fields; the second is used whenever a request with the first yields no usable data.
 */
package weather.provider;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Concrete WeatherCache for this API; the inherited class calls resolveCacheId, parseResponse and
 * fetchFallback, while this class supplies the remote requests and the JSON-to-model mapping.
 */
public class XiaomiWeatherProvider extends WeatherCache {

    /**
     * Filled on first use by getPrimaryKey; stays empty, and is re-requested on every call, as
     * long as ApiUtils returns an empty key.
     */
    private String primaryKey;
    private String secondaryKey;
    /**
     * Shared instance created lazily by getInstance, so both cached keys live for the life of the
     * process.
     */
    private static XiaomiWeatherProvider instance;

    public static XiaomiWeatherProvider getInstance() {
        if (instance == null) {
            instance = new XiaomiWeatherProvider();
        }
        return instance;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.TODAY_WEATHER;
    }

    /**
     * Delegates to FallbackProvider's cached data for the same location rather than making a
     * network request.
     */
    @Override
    public WeatherData fetchFallback(Location2 location) {
        return FallbackProvider.getInstance().getCached(location);
    }

    /**
     * Returns the full weather JSON response text for the location, or null if any step throws. It
     * makes two or three requests: a coordinate-to-location lookup, a weather request, and
     * sometimes a repeat of either one with the secondary key.
     */
    @Override
    public String resolveCacheId(Location2 location) {
        String response = null;
        try {
            String urlKey = String.format(Locale.ENGLISH, "https://weatherapi.market.xiaomi.com/wtr-v3/location/city/geo?latitude=%s&longitude=%s&%s", location.getLatitude(), location.getLongitude(), getPrimaryKey());
            response = WeatherClient.getInstance().fetchText(urlKey);

            String id = null;
            double latitude = 0;
            double longitude = 0;
            try {
                // Only the first element of the lookup array is used; an empty array, missing
                // field or unparsable body leaves id null and triggers the retry below.
                JSONArray arr = new JSONArray(response);
                JSONObject o = arr.getJSONObject(0);

                latitude = o.getDouble("latitude");
                longitude = o.getDouble("longitude");
                id = o.getString("locationKey");
            } catch (Exception ex) {
            }

            // Retry the location lookup with the second key
            if (TextUtils.isEmpty(id)) {
                urlKey = String.format(Locale.ENGLISH, "https://weatherapi.market.xiaomi.com/wtr-v3/location/city/geo?latitude=%s&longitude=%s&%s", location.getLatitude(), location.getLongitude(), getSecondaryKey());
                response = WeatherClient.getInstance().fetchText(urlKey);
                // This second attempt is not wrapped in its own catch, so a bad reply here reaches
                // the outer catch and the whole method returns null.
                JSONArray arr = new JSONArray(response);
                JSONObject o = arr.getJSONObject(0);

                latitude = o.getDouble("latitude");
                longitude = o.getDouble("longitude");
                id = o.getString("locationKey");
            }

            // Uses the coordinates returned by the lookup, not the ones on the input location,
            // together with its locationKey.
            String url = String.format(Locale.ENGLISH, "https://weatherapi.market.xiaomi.com/wtr-v3/weather/all?latitude=%s&longitude=%s&locationKey=%s&%s", latitude, longitude, id, getPrimaryKey());
            // the api key at the end of the url is left out of the log
            Logger.log("finalUrl", "" + url.substring(0, url.length() - String.valueOf(getPrimaryKey()).length()));

            response = WeatherClient.getInstance().fetchText(url);
            try {
                JSONObject object = new JSONObject(response);
                JSONObject forecastHourly = object.getJSONObject("forecastHourly");
                JSONObject temperature = forecastHourly.getJSONObject("temperature");
                // An empty hourly publish time, or the literal text "null", is treated as a reply
                // with no data.
                String time = temperature.getString("pubTime");
                if (TextUtils.isEmpty(time) || "null".equals(time)) {
                    url = String.format(Locale.ENGLISH, "https://weatherapi.market.xiaomi.com/wtr-v3/weather/all?latitude=%s&longitude=%s&locationKey=%s&%s", latitude, longitude, id, getSecondaryKey());
                    // The repeated response is returned as is, without the pubTime check being
                    // applied again.
                    response = WeatherClient.getInstance().fetchText(url);
                }
            } catch (Exception ex) {
                // Any parse failure of the first weather reply, such as a missing forecastHourly
                // or temperature object, also falls back to the secondary key.
                url = String.format(Locale.ENGLISH, "https://weatherapi.market.xiaomi.com/wtr-v3/weather/all?latitude=%s&longitude=%s&locationKey=%s&%s", latitude, longitude, id, getSecondaryKey());
                response = WeatherClient.getInstance().fetchText(url);
            }

        } catch (Exception ex) {
            return null;
        }
        return response;
    }

    /**
     * Returns null for an empty response, malformed JSON, or when the daily, current or hourly
     * part cannot be parsed; alerts alone are optional.
     */
    @Override
    public WeatherData parseResponse(Location2 location, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                WeatherData weatherData = new WeatherData();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject current = jsonObject.getJSONObject("current");
                JSONObject forecastHourly = jsonObject.getJSONObject("forecastHourly");
                JSONObject forecastDaily = jsonObject.getJSONObject("forecastDaily");

                // Parsed first because the current and hourly parts both need day 0 and day 1
                // sunrise and sunset values.
                Forecast forecast = parseDaily(forecastDaily, location);
                if (forecast == null) {
                    return null;
                }

                // A forecast with zero days is rejected, since day 0 and day 1 are read just
                // below.
                if (forecast != null && forecast.getReadings().size() > 0) {
                    weatherData.setForecast(forecast);
                } else {
                    return null;
                }

                // Now is night
                ArrayList<Reading> forecastReadings = forecast.getReadings();
                Reading today = forecastReadings.get(0);
                Reading tomorrow = forecast.getReadings().get(1);
                long sunrise = today.getSunrise();
                long sunset = today.getSunset();
                long now = System.currentTimeMillis();
                // Times are in epoch milliseconds. Night means before today's sunrise or at or
                // after today's sunset.
                boolean isNight = now < sunrise || now >= sunset;

                // parseCurrent returns null on any missing field, which drops the whole result.
                Slot slot = parseCurrent(current, location, isNight);
                if (slot == null) {
                    return null;
                }
                weatherData.setSlot(slot);

                // The hourly night test runs from today's sunset to tomorrow's sunrise, so both
                // readings are passed in.
                Section section = parseHourly(forecastHourly, location, today, tomorrow);
                if (section == null) {
                    return null;
                }
                weatherData.setSection(section);

                // If any alert entry lacks a field, the catch skips setAlerts, so no alerts are
                // stored but the rest of the data is still returned.
                if (jsonObject.has("alerts")) {
                    try {
                        JSONArray alertArray = jsonObject.getJSONArray("alerts");
                        ArrayList<Alert> alertList = new ArrayList<>();
                        for (int i = 0; i < alertArray.length(); i++) {
                            Alert alert = new Alert();
                            JSONObject json = alertArray.getJSONObject(i);
                            alert.setAlertId(json.getString("title"));
                            alert.setArea(json.getString("detail"));
                            alert.setTitle(json.getString("pubTime"));
                            alertList.add(alert);
                        }
                        weatherData.setAlerts(alertList);
                    } catch (Exception ex) {
                    }
                }
                weatherData.setProvider(getProvider());
                return weatherData;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getLocationId(Location2 location) {
        return null;
    }

    /**
     * Takes an Object and casts it; a non-JSONObject argument or any missing required field is
     * caught and produces null. Temperatures arrive in Celsius and are stored in Fahrenheit.
     */
    public Slot parseCurrent(Object json, Location2 location, boolean isNight) {
        if (json != null) {
            try {
                JSONObject o = (JSONObject) json;
                Reading reading = new Reading();

                double temperature = WeatherMath.celsiusToFahrenheit(optDoubleValue(o.getJSONObject("temperature"), "value"));
                double feelTemperature = WeatherMath.celsiusToFahrenheit(optDoubleValue(o.getJSONObject("feelsLike"), "value"));
                double pressure = optDoubleValue(o.getJSONObject("pressure"), "value");
                // Humidity arrives as a percentage; it is scaled to a fraction below, so 65
                // becomes 0.65.
                double humidity = optDoubleValue(o.getJSONObject("humidity"), "value");
                double visibility = optDoubleValue(o.getJSONObject("visibility"), "value");
                // meters to miles
                if (!Double.isNaN(visibility)) {
                    // For example, 10000 m times this factor gives about 6.21 miles.
                    visibility = visibility * 0.000621371192;
                }
                // km/h to m/s
                double windSpeed = o.getJSONObject("wind").getJSONObject("speed").getDouble("value") * 0.277777778;
                double windDir = o.getJSONObject("wind").getJSONObject("direction").getDouble("value");

                reading.setTemperature(temperature);
                reading.setWindChill(feelTemperature);
                reading.setRelativeHumidity(humidity / 100.0);

                reading.setPrecipChance(optDoubleValue(o, "uvIndex"));
                reading.setFogChance(pressure);
                reading.setPressure(apparentTemperature(reading.getTemperature(), reading.getHeatIndex()));
                reading.setSnowfall(visibility);
                reading.setHumidity(windSpeed);
                reading.setVisibility(windDir);

                String icon = o.getString("weather");
                // The raw weather code is translated through the alias table before toIconName
                // picks a day or night icon; the summary text is looked up from the raw code
                // instead.
                icon = WeatherIconTables.numericCodeAliasesB.get(icon);
                reading.setIconCode(toIconName(icon, isNight));
                reading.setSummaryDay(WeatherIconTables.getTextForNumericCodeB(o.getString("weather")));

                String time = o.getString("pubTime");
                if (!TextUtils.isEmpty(time)) {
                    reading.setTimestamp(parseTime(location, time));
                } else {
                    // With no publish time, the current instant in epoch seconds is used; the
                    // Calendar time zone has no effect on getTimeInMillis, which is always
                    // epoch-based.
                    reading.setTimestamp(Calendar.getInstance(TimeZone.getTimeZone(location.resolveTimeZone())).getTimeInMillis() / 1000);
                }
                Slot slot = new Slot();
                slot.setDetail(reading);
                return slot;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds one Reading per entry in the hourly temperature array, and the wind and weather
     * arrays are read at the same index. An entry that throws is left out, while the others are
     * kept. Returns null only if the top-level arrays or the publish time cannot be read.
     */
    public Section parseHourly(Object json, Location2 location, Reading today, Reading tomorrow) {
        try {
            JSONObject object = (JSONObject) json;
            JSONArray temperatureArray = object.getJSONObject("temperature").getJSONArray("value");
            JSONArray windArray = object.getJSONObject("wind").getJSONArray("value");
            JSONArray weatherArray = object.getJSONObject("weather").getJSONArray("value");
            String time = object.getJSONObject("temperature").getString("pubTime");
            // The first entry gets the publish time in epoch seconds; each later entry is one hour
            // on.
            long timestamp = parseTime(location, time);

            Section section = new Section();
            ArrayList<Reading> readingList = new ArrayList<>();

            for (int i = 0; i < temperatureArray.length(); i++) {
                try {
                    JSONObject windObject = windArray.getJSONObject(i);
                    // one entry per hour from the publish time
                    if (i > 0) {
                        // For example, a publish time of T gives T, T+3600 and T+7200 for entries
                        // 0, 1 and 2.
                        timestamp += 3600;
                    }
                    Reading reading = new Reading();
                    reading.setTimestamp(timestamp);

                    // km/h to m/s, so 36 km/h becomes 10 m/s.
                    double windSpeed = optDoubleValue(windObject, "speed") * 0.277777778;
                    double windDir = optDoubleValue(windObject, "direction");
                    reading.setVisibility(windDir);
                    reading.setHumidity(windSpeed);
                    reading.setTemperature(WeatherMath.celsiusToFahrenheit(temperatureArray.getDouble(i)));
                    reading.setWindChill(WeatherMath.windChill(reading.getTemperature(), reading.getHumidity()));

                    reading.setPressure(Double.NaN);
                    long hourlyTimestamp = reading.getTimestamp();
                    // Both bounds are strict, so an hour exactly at sunset or at sunrise counts as
                    // day.
                    boolean isNight = hourlyTimestamp > today.getSunset() && hourlyTimestamp < tomorrow.getSunrise();

                    String icon = weatherArray.getString(i);
                    WeatherIconTables.numericCodeAliasesB.containsKey(icon);
                    icon = WeatherIconTables.numericCodeAliasesB.get(icon);
                    reading.setIconCode(toIconName(icon, isNight));
                    reading.setSummaryDay(WeatherIconTables.getTextForNumericCodeB(weatherArray.getString(i)));
                    readingList.add(reading);
                } catch (Exception ex) {
                }
            }

            section.setReadings(readingList);
            return section;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one Reading per day, driven by the length of the daily temperature array; the
     * sunrise, wind and weather arrays must be at least as long, or the exception returns null for
     * the whole forecast. Each day keeps a "from" and a "to" value for temperature, wind and
     * weather.
     */
    public Forecast parseDaily(Object json, Location2 location) {
        try {
            JSONObject object = (JSONObject) json;
            JSONArray temperatureArray = object.getJSONObject("temperature").getJSONArray("value");
            JSONArray weatherArray = object.getJSONObject("weather").getJSONArray("value");
            JSONArray windSpeedArray = object.getJSONObject("wind").getJSONObject("speed").getJSONArray("value");
            JSONArray windDirArray = object.getJSONObject("wind").getJSONObject("direction").getJSONArray("value");
            JSONArray sunRiseArray = object.getJSONObject("sunRiseSet").getJSONArray("value");
            JSONArray precipProArray = object.getJSONObject("precipitationProbability").getJSONArray("value");

            Forecast forecast = new Forecast();
            ArrayList<Reading> readingList = new ArrayList<>();

            for (int i = 0; i < temperatureArray.length(); i++) {
                Reading reading = new Reading();

                JSONObject sunriSetObject = sunRiseArray.getJSONObject(i);
                JSONObject windSpeedObject = windSpeedArray.getJSONObject(i);
                JSONObject windDirObject = windDirArray.getJSONObject(i);
                JSONObject weatherObject = weatherArray.getJSONObject(i);
                JSONObject temperatureObject = temperatureArray.getJSONObject(i);

                // The day's timestamp is its sunrise, so day 0's sunrise and sunset feed the night
                // tests in parseResponse.
                long sunrise = parseTime(location, sunriSetObject.getString("from"));
                reading.setTimestamp(sunrise);
                reading.setSunrise(sunrise);
                reading.setSunset(parseTime(location, sunriSetObject.getString("to")));

                // Both wind speeds are converted from km/h to m/s, like the current and hourly
                // values.
                double windSpeedFrom = optDoubleValue(windSpeedObject, "from") * 0.277777778;
                double windSpeedTo = optDoubleValue(windSpeedObject, "to") * 0.277777778;
                double windDirFrom = optDoubleValue(windDirObject, "from");
                double windDirTo = optDoubleValue(windDirObject, "to");
                reading.setVisibility(windDirFrom);
                reading.setHumidity(windSpeedFrom);
                // The "from" temperature is stored in the cloud-cover field and the "to"
                // temperature in the dew-point field; the two summary strings below read them back
                // from there.
                reading.setCloudCover(WeatherMath.celsiusToFahrenheit(optDoubleValue(temperatureObject, "from")));
                reading.setDewPoint(WeatherMath.celsiusToFahrenheit(optDoubleValue(temperatureObject, "to")));

                // The precipitation array may be shorter than the day count; days past its end get
                // no rainfall value.
                if (i < precipProArray.length()) {
                    reading.setRainfall(precipProArray.getDouble(i));
                }

                String weatherFrom = weatherObject.getString("from");
                String weatherTo = weatherObject.getString("to");
                String summaryWeatherForm = WeatherIconTables.getTextForNumericCodeB(weatherFrom);
                String summaryWeatherTo = WeatherIconTables.getTextForNumericCodeB(weatherTo);

                // The daily icon always uses the day variant and only the "from" weather code.
                reading.setIconCode(toIconName(WeatherIconTables.numericCodeAliasesB.get(weatherFrom), false));
                Context context = WeatherConfig.requireInstance().getContext();
                String summaryForm = summaryWeatherForm + ". " + context.getString(StringIds.cloudCoverLabel) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getCloudCover());
                // The wind clause is added only for a positive, non-NaN speed, so calm or missing
                // wind leaves the summary at its condition and temperature.
                if (!Double.isNaN(windSpeedFrom) && windSpeedFrom > 0) {
                    summaryForm += ". " + context.getString(StringIds.directionSpeedFormat, WeatherMath.windDirectionName(context, windDirFrom).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(windSpeedFrom)) + ". ";
                }

                String summaryTo = summaryWeatherTo + ". " + context.getString(StringIds.dewPointLabel) + " " + WeatherFormatter.getInstance().getTemperatureValueText(reading.getDewPoint());
                if (!Double.isNaN(windSpeedTo) && windSpeedTo > 0) {
                    summaryTo += ". " + context.getString(StringIds.directionSpeedFormat, WeatherMath.windDirectionName(context, windDirTo).toLowerCase(), WeatherFormatter.getInstance().getWindSpeedText(windSpeedTo)) + ". ";
                }

                // The "from" summary goes to the day summary, and the "to" summary is stored
                // through setWindDirection.
                reading.setSummaryDay(summaryForm);
                reading.setWindDirection(summaryTo);

                readingList.add(reading);
            }

            forecast.setReadings(readingList);
            return forecast;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a local date-time in the location's time zone and returns epoch seconds, or 0 if the
     * text does not match the pattern.
     */
    public long parseTime(Location2 location, String s) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            s = s.trim();
            // Keeps only the first 19 characters, yyyy-MM-ddTHH:mm:ss, so any fraction or zone
            // suffix is dropped and the location's zone applies instead. Input shorter than 19
            // characters throws StringIndexOutOfBoundsException, which this catch does not handle.
            s = s.substring(0, 19);
            dateFormat.setTimeZone(TimeZone.getTimeZone(location.resolveTimeZone()));
            return dateFormat.parse(s).getTime() / 1000;
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Takes temp in Fahrenheit and humidity as a fraction, works in Celsius and returns
     * Fahrenheit. For example, 86 F at humidity 1.0 makes every humidity term zero and returns 86
     * F, while 86 F at 0.5 gives about 18.5 C, or 65.4 F.
     */
    public double apparentTemperature(double temp, double humidity) {
        double c = 14.55;
        double f = 2.5;
        double g = 15.9;
        double ta = (temp - 32) / 1.8; // convert fahrenheit to celsius
        // Multiplying by 100 and then by 0.01 leaves hrel equal to the input fraction.
        double h = humidity * 100;
        double hrel = h * 0.01;
        return (((ta - (0.114 * ta + c) * (1 - hrel) - Math.pow((0.007 * ta + f) * (1 - hrel), 3) - (0.117 * ta + g) * Math.pow((1 - hrel), 14))) * 1.8) + 32;
    }

    /**
     * Loaded once through ApiUtils with index 11 and cached; WeatherConfig.requireInstance must be
     * usable when this is first called.
     */
    public String getPrimaryKey() {
        if (TextUtils.isEmpty(primaryKey)) {
            primaryKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 11);
        }
        return primaryKey;
    }

    /**
     * Same lazy caching as getPrimaryKey but with index 15; used only as the retry key in
     * resolveCacheId.
     */
    public String getSecondaryKey() {
        if (TextUtils.isEmpty(secondaryKey)) {
            secondaryKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 15);
        }
        return secondaryKey;
    }
}
