/*
 * Turns one batched Aeris response into a WeatherData. getLocationId builds a single request for
 * observations, daily forecasts, hourly forecasts and alerts at a point, and parseResponse splits
 * the returned responses array by that same order. parseCurrent, parseDaily and parseHourly each
 * map their part into Reading objects, and all three use the static iconCodes table to turn the
 * icon file name into a summary text. A JSON failure in any of the three weather parts makes the
 * whole result null, while alerts are optional. A single lazily created instance is shared, and it
 * also caches the API key.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.StringIds;
import app.common.WeatherConfig;
import app.common.WeatherProvider;
import app.util2.Logger;
import weather.model.Alert;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

public class AerisProvider extends WeatherCache {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static AerisProvider instance;
    /**
     * Maps an icon code, which is the icon file name without its extension, to a string resource
     * id. It is filled once in the static block and only read afterwards. The parsers unbox each
     * looked-up value, so every code they meet must be a key here: an unlisted code gives null,
     * unboxing then throws a NullPointerException, and parseResponse's outer catch turns that into
     * a null result.
     */
    private static HashMap<String, Integer> iconCodes = new HashMap<>();
    /**
     * Filled by getApiKey on first use; while it is null or empty the key has not been fetched
     * yet.
     */
    private String apiKey;

    static {
        // Suffixed forms of a base name share one resource, so for example "blizzard" and
        // "blowingsnown" both give the snow text.
        int iconBlizzard = StringIds.snow;
        iconCodes.put("blizzard", iconBlizzard);
        iconCodes.put("blizzardn", iconBlizzard);
        iconCodes.put("blowingsnow", iconBlizzard);
        iconCodes.put("blowingsnown", iconBlizzard);

        int iconClear = StringIds.clear;
        iconCodes.put("clear", iconClear);
        iconCodes.put("clearn", iconClear);
        iconCodes.put("clearw", iconClear);
        iconCodes.put("clearwn", iconClear);

        int iconCloudy = StringIds.cloudy;
        iconCodes.put("cloudy", iconCloudy);
        iconCodes.put("cloudyn", iconCloudy);
        iconCodes.put("cloudyw", iconCloudy);
        iconCodes.put("cloudywn", iconCloudy);

        int iconCold = StringIds.cold;
        iconCodes.put("cold", iconCold);
        iconCodes.put("coldn", iconCold);

        int iconFair = StringIds.fair;
        iconCodes.put("fair", iconFair);
        iconCodes.put("fairn", iconFair);

        int iconDust = StringIds.dust;
        iconCodes.put("dust", iconDust);
        iconCodes.put("dustn", iconDust);

        int iconDrizzle = StringIds.rain;
        iconCodes.put("drizzle", iconDrizzle);
        iconCodes.put("drizzlen", iconDrizzle);
        iconCodes.put("fdrizzle", iconDrizzle);
        iconCodes.put("fdrizzlen", iconDrizzle);

        int iconFlurries = StringIds.flurries;
        iconCodes.put("flurries", iconFlurries);
        iconCodes.put("flurriesn", iconFlurries);
        iconCodes.put("flurriesw", iconFlurries);
        iconCodes.put("flurrieswn", iconFlurries);

        int iconFog = StringIds.fog;
        iconCodes.put("fog", iconFog);
        iconCodes.put("fogn", iconFog);

        iconCodes.put("freezingrain", iconDrizzle);
        iconCodes.put("freezingrainn", iconDrizzle);

        int iconHazy = StringIds.hazy;
        iconCodes.put("hazy", iconHazy);
        iconCodes.put("hazyn", iconHazy);

        int iconHot = StringIds.hot;
        iconCodes.put("hot", iconHot);
        iconCodes.put("hotn", iconHot);

        // Mostly Cloudy
        iconCodes.put("mcloudy", iconCloudy);
        iconCodes.put("mcloudyn", iconCloudy);
        iconCodes.put("mcloudyr", iconCloudy);
        iconCodes.put("mcloudyrn", iconCloudy);
        iconCodes.put("mcloudyrw", iconCloudy);
        iconCodes.put("mcloudyrwn", iconCloudy);
        iconCodes.put("mcloudys", iconCloudy);
        iconCodes.put("mcloudysf", iconCloudy);
        iconCodes.put("mcloudysn", iconCloudy);
        iconCodes.put("mcloudysfw", iconCloudy);
        iconCodes.put("mcloudysfwn", iconCloudy);
        iconCodes.put("mcloudysw", iconCloudy);
        iconCodes.put("mcloudyswn", iconCloudy);
        iconCodes.put("mcloudyt", iconCloudy);
        iconCodes.put("mcloudytn", iconCloudy);
        iconCodes.put("mcloudytw", iconCloudy);
        iconCodes.put("mcloudytwn", iconCloudy);
        iconCodes.put("mcloudyw", iconCloudy);
        iconCodes.put("mcloudywn", iconCloudy);

        // "na" (no condition given) maps to 0, no resource: its readings get an empty summary.
        iconCodes.put("na", 0);

        int iconPartlyCloudy = StringIds.partlyCloudy;

        iconCodes.put("pcloudy", iconPartlyCloudy);
        iconCodes.put("pcloudyn", iconPartlyCloudy);
        iconCodes.put("pcloudyr", iconPartlyCloudy);
        iconCodes.put("pcloudyrn", iconPartlyCloudy);
        iconCodes.put("pcloudyrw", iconPartlyCloudy);
        iconCodes.put("pcloudys", iconPartlyCloudy);
        iconCodes.put("pcloudysf", iconPartlyCloudy);
        iconCodes.put("pcloudysfn", iconPartlyCloudy);
        iconCodes.put("pcloudysfw", iconPartlyCloudy);
        iconCodes.put("pcloudysfwn", iconPartlyCloudy);
        iconCodes.put("pcloudyt", iconPartlyCloudy);
        iconCodes.put("pcloudytn", iconPartlyCloudy);
        iconCodes.put("pcloudytw", iconPartlyCloudy);
        iconCodes.put("pcloudytwn", iconPartlyCloudy);
        iconCodes.put("pcloudyw", iconPartlyCloudy);
        iconCodes.put("pcloudywn", iconPartlyCloudy);
        iconCodes.put("pcloudyrwn", iconPartlyCloudy);

        // Rain, shower and sleet codes use the rain resource. "rainandsnow" is put twice here and
        // once more with the snow codes below, and because HashMap.put replaces the value, the
        // last put, snow, is what lookups return.
        iconCodes.put("rain", iconDrizzle);
        iconCodes.put("rainandsnow", iconDrizzle);
        iconCodes.put("rainandsnown", iconDrizzle);
        iconCodes.put("rainn", iconDrizzle);
        iconCodes.put("raintosnow", iconDrizzle);
        iconCodes.put("raintosnown", iconDrizzle);
        iconCodes.put("rainandsnow", iconDrizzle);
        iconCodes.put("rainw", iconDrizzle);
        iconCodes.put("showers", iconDrizzle);
        iconCodes.put("showersn", iconDrizzle);
        iconCodes.put("sleet", iconDrizzle);
        iconCodes.put("sleetn", iconDrizzle);
        iconCodes.put("sleetsnow", iconDrizzle);
        iconCodes.put("sleetsnown", iconDrizzle);

        int iconSmoke = StringIds.smoke;
        iconCodes.put("smoke", iconSmoke);
        iconCodes.put("smoken", iconSmoke);
        iconCodes.put("snow", iconBlizzard);
        iconCodes.put("snown", iconBlizzard);
        iconCodes.put("snowshowers", iconBlizzard);
        iconCodes.put("snowshowersn", iconBlizzard);
        iconCodes.put("snowtorain", iconBlizzard);
        iconCodes.put("snowtorainn", iconBlizzard);
        iconCodes.put("rainandsnow", iconBlizzard);
        iconCodes.put("sunny", iconClear);
        iconCodes.put("sunnyn", iconClear);
        iconCodes.put("sunnyw", iconClear);

        int iconStorm = StringIds.thunderstorm;
        iconCodes.put("tstorm", iconStorm);
        iconCodes.put("tstormn", iconStorm);
        iconCodes.put("tstorms", iconStorm);
        iconCodes.put("tstormsn", iconStorm);

        int iconWind = StringIds.wind;
        iconCodes.put("wind", iconWind);
        // Wintry mix codes map to the wind resource, not to rain or snow.
        iconCodes.put("wintrymix", iconWind);
        iconCodes.put("wintrymixn", iconWind);

    }

    public static AerisProvider getInstance() {
        if (instance == null) {
            instance = new AerisProvider();
        }
        return instance;
    }

    /**
     * Expects the first batch entry and reads the observation under response.ob into one Reading
     * wrapped in a Slot. Readers of the Slot must use this key-to-setter pairing: windSpeedMPH
     * goes to setHumidity, windDirDEG to setVisibility, pressureMB to setFogChance, visibilityMI
     * to setSnowfall and dewpointF to setPressure. A missing response, ob, icon or timestamp key
     * makes it return null.
     */
    public Slot parseCurrent(Object o) {
        Slot slot;
        try {
            JSONObject jsonObjectCurrently = ((JSONObject) o).getJSONObject("response").getJSONObject("ob");
            slot = new Slot();
            Reading detail = new Reading();
            detail.setTemperature(optDoubleValue(jsonObjectCurrently, "tempF"));
            detail.setWindChill(optDoubleValue(jsonObjectCurrently, "feelslikeF"));
            // Multiplies by 0.44704, the mph-to-m/s factor, so 10 mph is stored as 4.4704.
            detail.setHumidity(optDoubleValue(jsonObjectCurrently, "windSpeedMPH") * 0.44704);
            detail.setVisibility(optDoubleValue(jsonObjectCurrently, "windDirDEG"));

            String icon = jsonObjectCurrently.getString("icon");
            // Strips the extension, so an icon "pcloudyn.png" gives the code "pcloudyn". An icon
            // with no dot makes indexOf return -1, and substring then throws an exception that is
            // not a JSONException, so it escapes to parseResponse.
            String code = icon.substring(0, icon.indexOf("."));
            // A mapped value of 0, as set for "na", gives an empty summary; any other id is
            // resolved as a string through the WeatherConfig context.
            detail.setSummaryDay(iconCodes.get(code) == 0 ? "" : WeatherConfig.requireInstance().getContext().getString(iconCodes.get(code)));
            detail.setIconCode(code);

            detail.setFogChance(optDoubleValue(jsonObjectCurrently, "pressureMB"));
            // Treats humidity as a percentage and stores a fraction, so 65 becomes 0.65.
            detail.setRelativeHumidity(optDoubleValue(jsonObjectCurrently, "humidity") / 100.0);

            detail.setSnowfall(optDoubleValue(jsonObjectCurrently, "visibilityMI"));
            // The timestamp is stored as read, without the factor of 1000 that parseResponse
            // applies to alert times.
            detail.setTimestamp(jsonObjectCurrently.getLong("timestamp"));

            detail.setPressure(optDoubleValue(jsonObjectCurrently, "dewpointF"));
            // NaN marks this value as absent for current conditions.
            detail.setPrecipChance(Double.NaN);

            slot.setDetail(detail);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return slot;
    }

    /**
     * Receives the periods array of the daily entry directly, not a wrapper object, and makes one
     * Reading per period in array order. maxTempF goes to setCloudCover, minTempF to setDewPoint,
     * pop to setRainfall and uvi to setPrecipChance. One malformed period makes the whole forecast
     * null, and parseResponse then returns null too. An empty array gives a Forecast with no
     * readings.
     */
    public Forecast parseDaily(Object o) {
        Forecast forecast;
        try {
            forecast = new Forecast();
            JSONArray jsonArrayData = ((JSONArray) o);
            ArrayList<Reading> details = new ArrayList<>();
            for (int i = 0; i < jsonArrayData.length(); i++) {
                Reading detail = new Reading();
                JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                detail.setCloudCover(optDoubleValue(jsonObjectData, "maxTempF"));
                detail.setDewPoint(optDoubleValue(jsonObjectData, "minTempF"));


                String icon = jsonObjectData.getString("icon");
                String code = icon.substring(0, icon.indexOf("."));
                detail.setSummaryDay(iconCodes.get(code) == 0 ? "" : WeatherConfig.requireInstance().getContext().getString(iconCodes.get(code)));
                detail.setIconCode(code);

                detail.setRainfall(optDoubleValue(jsonObjectData, "pop"));
                detail.setHumidity(optDoubleValue(jsonObjectData, "windSpeedMPH") * 0.44704);
                detail.setTimestamp(jsonObjectData.getLong("timestamp"));

                // Sunrise and sunset are required; a period without them throws and discards the
                // whole forecast.
                detail.setSunrise(jsonObjectData.getLong("sunrise"));

                detail.setSunset(jsonObjectData.getLong("sunset"));

                detail.setPrecipChance(optDoubleValue(jsonObjectData, "uvi"));
                details.add(detail);
            }
            forecast.setReadings(details);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return forecast;
    }

    /**
     * Works like parseDaily, but on the hourly periods array. It keeps temperature, feels-like,
     * icon, pop and wind speed in m/s for every period, with no filtering by time.
     */
    public Section parseHourly(Object o) {
        Section section;
        try {
            section = new Section();
            JSONArray jsonArrayData = ((JSONArray) o);
            ArrayList<Reading> details = new ArrayList<>();

            for (int i = 0; i < jsonArrayData.length(); i++) {
                Reading detail = new Reading();
                JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                detail.setTemperature(optDoubleValue(jsonObjectData, "tempF"));
                detail.setWindChill(optDoubleValue(jsonObjectData, "feelslikeF"));

                String icon = jsonObjectData.getString("icon");
                String code = icon.substring(0, icon.indexOf("."));
                detail.setSummaryDay(iconCodes.get(code) == 0 ? "" : WeatherConfig.requireInstance().getContext().getString(iconCodes.get(code)));
                detail.setIconCode(code);
                detail.setRainfall(optDoubleValue(jsonObjectData, "pop"));
                detail.setHumidity(optDoubleValue(jsonObjectData, "windSpeedMPH") * 0.44704);
                detail.setTimestamp(jsonObjectData.getLong("timestamp"));
                details.add(detail);
            }

            section.setReadings(details);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return section;
    }

    /**
     * Fetches the key once and keeps it in the field; an empty result is not cached, so the next
     * call tries again.
     */
    public String getApiKey() {
        if (TextUtils.isEmpty(apiKey)) {
            apiKey = ApiUtils.getKey(WeatherConfig.requireInstance().getContext(), 6);
        }
        return apiKey;
    }

    @Override
    public WeatherData parseResponse(Location2 location, String rawData) {
        // Null or empty input yields null before any JSON parsing.
        if (TextUtils.isEmpty(rawData)) {
            return null;
        }
        try {
            WeatherData weatherData = new WeatherData();
            JSONObject o = new JSONObject(rawData);
            // Entries follow the requests list in getLocationId: 0 observations, 1 daily, 2
            // hourly, 3 alerts. Reordering one without the other breaks this mapping.
            JSONArray jsonArrayJSONArrayResponse = o.getJSONObject("response").getJSONArray("responses");
            Slot slot = parseCurrent(jsonArrayJSONArrayResponse.getJSONObject(0));
            Forecast forecast = parseDaily(jsonArrayJSONArrayResponse.getJSONObject(1).getJSONArray("response").getJSONObject(0).getJSONArray("periods"));
            Section section = parseHourly(jsonArrayJSONArrayResponse.getJSONObject(2).getJSONArray("response").getJSONObject(0).getJSONArray("periods"));
            // All three weather parts are required; a null from any parser drops the whole result.
            if (slot == null || section == null || forecast == null) {
                return null;
            }
            weatherData.setSlot(slot);
            weatherData.setSection(section);
            weatherData.setForecast(forecast);

            // Alerts sit in their own try, so a missing or malformed alerts entry sets no alerts
            // and keeps the weather data.
            try {
                JSONArray jsonArrayAlert = jsonArrayJSONArrayResponse.getJSONObject(3).getJSONArray("response");
                if (jsonArrayAlert.length() > 0) {
                    // Only the first alert is kept, even if several are returned.
                    JSONObject jsonObjectAlert = jsonArrayAlert.getJSONObject(0);
                    ArrayList<Alert> alerts = new ArrayList<>();
                    Alert alert = new Alert();
                    // Scales seconds to milliseconds, so 60 becomes 60000.
                    alert.setStartTime(jsonObjectAlert.getJSONObject("timestamps").getLong("begins") * 1000);
                    alert.setEndTime(jsonObjectAlert.getJSONObject("timestamps").getLong("expires") * 1000);
                    // The alert name is stored as the id, and the full body text as the area.
                    alert.setAlertId(jsonObjectAlert.getJSONObject("details").getString("name"));
                    alert.setArea(jsonObjectAlert.getJSONObject("details").getString("bodyFull"));

                    alerts.add(alert);
                    weatherData.setAlerts(alerts);
                }
            } catch (Exception ignored) {
            }

            weatherData.setProvider(getProvider());

            return weatherData;
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return null;
    }

    @Override
    public String getLocationId(Location2 location2) {
        // The coordinates fill the point parameter, and the key string is inserted verbatim as its
        // own query segment between '&' separators.
        String url = String.format(Locale.ENGLISH,
                "https://api.aerisapi.com/batch?p=%s,%s&%s&radius=100miles&requests=/observations,/forecasts,/forecasts?filter=1hr,/alerts",
                location2.getLatitude(), location2.getLongitude(), getApiKey());
        // The key follows the first '&'; keep it out of the log
        Logger.log("url", url.substring(0, url.indexOf("&")) + "");
        // The returned URL still holds the key; only the logged copy is cut.
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.AERIS;
    }

}
