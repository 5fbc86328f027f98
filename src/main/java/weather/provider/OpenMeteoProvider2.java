/*
 * Builds a forecast request for a location, downloads it together with weather alerts, and turns
 * the result into a WeatherData with current, hourly and daily parts. resolveCacheId fetches the
 * alerts and the forecast text and wraps them in one JSON envelope under "data" and "alert".
 * parseResponse reads that same envelope back, handing the "daily", "hourly" and "current"
 * sections to the three parse methods and the alert payload to one of three alert parsers. If any
 * forecast section is missing or empty the whole result is null, while a bad alert payload only
 * leaves the alerts unset. All callers share one lazily created instance.
 */
package weather.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.WeatherIconTables;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.WeatherClient;
import app.util2.WeatherMath;
import suntimes.SunCalculator;
import geo.GeoPoint;
import weather.model.Forecast;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.Section;
import weather.model.Slot;
import weather.model.WeatherData;

/**
 * Provider for the forecast service; request building, fetching and parsing live here, while
 * caching and fallback plumbing come from WeatherCache.
 */
public class OpenMeteoProvider2 extends WeatherCache {
    private static OpenMeteoProvider2 instance;

    /**
     * Creates the single instance on the first call, and every later call returns that same
     * object.
     */
    public static OpenMeteoProvider2 getInstance() {
        if (instance == null) {
            instance = new OpenMeteoProvider2();
        }
        return instance;
    }

    @Override
    public WeatherData parseResponse(Location2 sim, String response) {
        try {
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(response);
            WeatherData weather = new WeatherData();
            // resolveCacheId stored the forecast as a string value, not as a nested object, so it
            // must be read with getString and parsed a second time.
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            JSONObject rawForecast = data.getJSONObject("daily");
            // Sections are parsed in the order daily, hourly, current, and each failure returns
            // before anything is set on weather, so a partial WeatherData is never returned.
            Forecast forecast = parseDaily(rawForecast, sim);
            if (forecast == null || forecast.getReadings().isEmpty()) {
                return null;
            }
            rawForecast = data.getJSONObject("hourly");
            Section section1 = parseHourly(rawForecast, sim);
            if (section1 == null || section1.getReadings().isEmpty()) {
                return null;
            }
            rawForecast = data.getJSONObject("current");
            Slot slot = parseCurrent(rawForecast);
            if (slot == null) {
                return null;
            }
            weather.setSlot(slot);
            weather.setSection(section1);
            weather.setForecast(forecast);
            weather.setProvider(getProvider());
            // Alert parsing has its own try block, so malformed alert data is logged and the
            // forecast is still returned.
            try {
                // The key is absent when the alert fetch returned null, because putting a null
                // value into an Android JSONObject stores no mapping.
                if (jsonObject.has("alert")) {
                    String alert = jsonObject.getString("alert");
                    // Three payload shapes are accepted: array text goes to the AccuWeather
                    // parser; an object with a non-null "vt1alerts" goes to FlexSource; an object
                    // with an "alerts" array goes to AlertsParser. Any other object leaves the
                    // alerts unset.
                    if (alert.startsWith("[")) {
                        JSONArray alerts = new JSONArray(alert);
                        weather.setAlerts(AccuWeatherProvider2.getInstance().parseAlerts(alerts));
                    } else {
                        JSONObject alerts = new JSONObject(jsonObject.getString("alert"));
                        if (alerts.has("vt1alerts") && !alerts.isNull("vt1alerts")) {
                            JSONObject alerts1 = alerts.getJSONObject("vt1alerts");
                            weather.setAlerts(FlexSource.parseAlerts(alerts1));
                        } else if (alerts.has("alerts")) {
                            weather.setAlerts(AlertsParser.parseAlerts(alerts.getJSONArray("alerts")));
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return weather;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public WeatherData fetchFallback(Location2 sim) {
        return FlexSource.getInstance().getCached(sim);
    }

    /**
     * Reads the "current" section into one Reading wrapped in a Slot. Numeric fields that are
     * absent stay NaN. "weather_code" is required, so a missing code throws, is caught, and makes
     * the method return null.
     */
    public Slot parseCurrent(Object object) {
        try {
            if (object != null) {
                JSONObject current = (JSONObject) object;
                Reading day = new Reading();
                double Temperature = Double.NaN;
                double WindSpeed = Double.NaN;
                double WindDir = Double.NaN;
                double Humidity = Double.NaN;
                double Pressure = Double.NaN;
                if (current.has("temperature_2m")) {
                    Temperature = optDoubleValue(current, "temperature_2m");
                }
                if (current.has("relative_humidity_2m")) {
                    Humidity = optDoubleValue(current, "relative_humidity_2m");
                }
                if (current.has("surface_pressure")) {
                    Pressure = optDoubleValue(current, "surface_pressure");
                }
                if (current.has("wind_speed_10m")) {
                    WindSpeed = optDoubleValue(current, "wind_speed_10m");
                }
                if (current.has("wind_direction_10m")) {
                    WindDir = optDoubleValue(current, "wind_direction_10m");
                }
                day.setTemperature(Temperature);
                // Because the request asks for timeformat=unixtime, this value is in seconds.
                day.setTimestamp(optLongValue(current, "time"));
                day.setHumidity(WindSpeed);
                day.setVisibility(WindDir);
                // Converts the percentage to a fraction, e.g. 65 becomes 0.65; an absent value
                // stays NaN after division.
                day.setRelativeHumidity(Humidity / 100);
                day.setFogChance(Pressure);
                String weatherCode = current.getString("weather_code");
                // Night is assumed only when "is_day" is present and equals 0; a missing flag
                // means day.
                boolean isNight = current.has("is_day") && current.getInt("is_day") == 0;
                day.setSummaryDay(WeatherIconTables.getTextForWmoCode(weatherCode));
                // The WMO code is mapped to an icon key, and toIconName then picks the day or
                // night variant.
                String iconCode = WeatherIconTables.wmoCodes.get(weatherCode);
                day.setWindChill(WeatherMath.heatIndex(day.getTemperature(), day.getHeatIndex()));
                day.setPressure(WeatherMath.dewPoint(day.getTemperature(), day.getHeatIndex()));
                day.setIconCode(toIconName(iconCode, isNight));
                // No snowfall amount is reported for current conditions, so NaN marks it unknown.
                day.setSnowfall(Double.NaN);

                Slot slot = new Slot();
                slot.setDetail(day);
                return slot;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The daily arrays are parallel and indexed by day, and the loop walks the "time" array. Every
     * array read with getJSONArray is required, and a missing one makes the method return null.
     * Only the precipitation probability is optional. A failure on a single day is caught inside
     * the loop, so only that day is dropped.
     */
    public Forecast parseDaily(Object object, Location2 sim) {
        try {
            if (object != null) {
                JSONObject jsonObject = (JSONObject) object;
                JSONArray dates = jsonObject.getJSONArray("time");
                JSONArray max = jsonObject.getJSONArray("temperature_2m_max");
                JSONArray min = jsonObject.getJSONArray("temperature_2m_min");
                JSONArray windSpeed = jsonObject.getJSONArray("windspeed_10m_max");
                JSONArray windBearing = jsonObject.getJSONArray("winddirection_10m_dominant");
                JSONArray summary = jsonObject.getJSONArray("weather_code");
                JSONArray snowfall = jsonObject.getJSONArray("precipitation_sum");
                JSONArray precipitation = jsonObject.has("precipitation_probability_max") ?
                        jsonObject.getJSONArray("precipitation_probability_max") : null;
                ArrayList<Reading> days = new ArrayList<>();
                for (int i = 0; i < dates.length(); i++) {
                    try {
                        // Days lacking either the maximum or minimum temperature are skipped
                        // entirely.
                        if (min.isNull(i) || max.isNull(i)) {
                            continue;
                        }
                        Reading day = new Reading();
                        day.setCloudCover(max.getDouble(i));
                        day.setDewPoint(min.getDouble(i));
                        day.setTimestamp(dates.getLong(i));
                        // With org.json, getString on a JSON null returns the text "null", which
                        // is why these values are compared against "null" before parsing.
                        String s1 = windSpeed.getString(i);
                        String s2 = windBearing.getString(i);
                        if (!TextUtils.isEmpty(s1) && !"null".equals(s1)) {
                            day.setHumidity(Double.parseDouble(s1));
                        }
                        if (!TextUtils.isEmpty(s2) && !"null".equals(s2)) {
                            day.setVisibility(Double.parseDouble(s2));
                        }
                        // Sunrise and sunset are computed locally with SunCalculator for the
                        // location's coordinates and time zone.
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(sim.resolveTimeZone()));
                        calendar.setTimeInMillis(day.getTimestamp());
                        GeoPoint geoPoint = new GeoPoint(String.valueOf(sim.getLatitude()), String.valueOf(sim.getLongitude()));
                        TimeZone zone = TimeZone.getTimeZone(sim.resolveTimeZone());
                        SunCalculator sunCalculator = new SunCalculator(geoPoint, zone);
                        long sunriseUtc = sunCalculator.getSunrise(calendar).getTimeInMillis();
                        long sunsetUtc = sunCalculator.getSunset(calendar).getTimeInMillis();
                        // Calendar times are in milliseconds and are stored as seconds, e.g.
                        // 1700000000000 becomes 1700000000.
                        day.setSunrise(sunriseUtc / 1000);
                        day.setSunset(sunsetUtc / 1000);
                        String weatherCode = summary.getString(i);
                        day.setSummaryDay(WeatherIconTables.getTextForWmoCode(weatherCode));
                        String iconCode = WeatherIconTables.wmoCodes.get(weatherCode);
                        // Daily icons always use the day variant.
                        boolean isNight = false;
                        String icon = toIconName(iconCode, isNight);
                        String snow = snowfall.getString(i);
                        // The precipitation sum is recorded only when the icon passes
                        // isRainIcon or isSnowIcon. For any other icon these amounts stay
                        // unset.
                        if (!TextUtils.isEmpty(snow) && !"null".equals(snow) && (WeatherMath.isRainIcon(icon) || WeatherMath.isSnowIcon(icon))) {
                            // The same sum is also stored through setAvgTemp; rain is tested
                            // first, so an icon passing both checks records it as rain.
                            day.setAvgTemp(Double.parseDouble(snow));
                            if (WeatherMath.isRainIcon(icon)) {
                                day.setRainAmount(Double.parseDouble(snow));
                            } else {
                                day.setSnowAmount(Double.parseDouble(snow));
                            }
                        }
                        // The probability array is optional in the response, so a missing array
                        // leaves every day's value unset.
                        if (precipitation != null) {
                            String sp = precipitation.getString(i);
                            if (!TextUtils.isEmpty(sp) && !"null".equals(sp)) {
                                day.setRainfall(Double.parseDouble(sp));
                            }
                        }
                        day.setIconCode(icon);
                        days.add(day);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // An empty list is still returned as a Forecast; parseResponse is what treats an
                // empty forecast as a failure.
                Forecast forecast = new Forecast();
                forecast.setReadings(days);
                return forecast;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The hourly arrays are parallel and indexed by hour. The method keeps only hours from the
     * current one onward, measured in the location's time zone. It stops at the first entry whose
     * temperature is null. Per-hour exceptions are caught, so a single bad entry is dropped
     * without losing the rest.
     */
    public Section parseHourly(Object object, Location2 sim) {
        try {
            if (object != null) {
                JSONObject jsonObject = (JSONObject) object;
                JSONArray time = jsonObject.getJSONArray("time");
                JSONArray htu = jsonObject.getJSONArray("relativehumidity_2m");
                JSONArray pre = jsonObject.getJSONArray("winddirection_10m");
                JSONArray cli = jsonObject.getJSONArray("cloudcover");
                JSONArray wind = jsonObject.getJSONArray("windspeed_10m");
                JSONArray wind1 = jsonObject.has("windgusts_10m") ? jsonObject.getJSONArray("windgusts_10m") : null;
                JSONArray dew = jsonObject.getJSONArray("dewpoint_2m");
                JSONArray temp = jsonObject.getJSONArray("temperature_2m");
                JSONArray pre1 = jsonObject.getJSONArray("surface_pressure");
                JSONArray summary1 = jsonObject.getJSONArray("weather_code");
                JSONArray snowfall1 = jsonObject.getJSONArray("precipitation");
                JSONArray precipitation = jsonObject.has("precipitation_probability") ?
                        jsonObject.getJSONArray("precipitation_probability") : null;
                JSONArray is_day1 = jsonObject.getJSONArray("is_day");
                ArrayList<Reading> hours = new ArrayList<>();
                // Hour, minute and day are captured before the minutes are cleared, because the
                // half-hour test below needs the unrounded minute.
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone(sim.resolveTimeZone()));
                int hour1 = now.get(Calendar.HOUR_OF_DAY);
                int min1 = now.get(Calendar.MINUTE);
                int day1 = now.get(Calendar.DAY_OF_MONTH);
                // Truncates now to the start of the current hour, e.g. 14:40 becomes 14:00, so
                // earlier hours compare as past.
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                // One Calendar is reused for every entry and reset with setTimeInMillis on each
                // pass.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(sim.resolveTimeZone()));
                for (int i = 0; i < time.length(); i++) {
                    try {
                        String current = temp.getString(i);
                        if ("null".equalsIgnoreCase(current)) {
                            // break, not continue: every later hour is discarded once a null
                            // temperature is seen.
                            break;
                        }
                        Reading hour = new Reading();
                        long timestamp = time.getLong(i);
                        // Timestamps are unix seconds, so they are scaled to milliseconds for the
                        // Calendar.
                        calendar.setTimeInMillis(timestamp * 1000);
                        int hour2 = calendar.get(Calendar.HOUR_OF_DAY);
                        int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                        // skip past hours, and the current hour once more than half of it has gone
                        if (calendar.getTimeInMillis() < now.getTimeInMillis()
                                || (day1 == day2 && min1 > 30 && hour2 == hour1)) {
                            continue;
                        }

                        hour.setTimestamp(timestamp);
                        hour.setTemperature(temp.getDouble(i));
                        // Each optional field is set only when its value is non-null, so missing
                        // values leave the Reading's field unset.
                        if (!htu.isNull(i)) {
                            // Percentage to fraction, as in parseCurrent.
                            hour.setRelativeHumidity(htu.getDouble(i) / 100);
                        }
                        if (!pre.isNull(i)) {
                            hour.setVisibility(pre.getDouble(i));
                        }
                        if (!cli.isNull(i)) {
                            hour.setWindBearing(cli.getDouble(i));
                        }
                        if (!wind.isNull(i)) {
                            hour.setHumidity(wind.getDouble(i));
                        }
                        if (wind1 != null && !wind1.isNull(i)) {
                            hour.setUvIndex(wind1.getDouble(i));
                        }
                        if (!dew.isNull(i)) {
                            hour.setDewPoint(dew.getDouble(i));
                        }
                        if (!pre1.isNull(i)) {
                            hour.setFogChance(pre1.getDouble(i));
                        }

                        String weatherCode = summary1.getString(i);
                        if ("null".equals(weatherCode) || TextUtils.isEmpty(weatherCode)) {
                            // An hour without a weather code is not added, even though its other
                            // fields were already filled.
                            continue; // "null" or "[""]"
                        }
                        hour.setSummaryDay(WeatherIconTables.getTextForWmoCode(weatherCode));
                        String iconCode = WeatherIconTables.wmoCodes.get(weatherCode);
                        // "is_day" must be present per hour; a JSON null makes getInt throw, and
                        // that hour is dropped by the catch.
                        boolean isNightTime = is_day1.getInt(i) == 0;
                        String icon = toIconName(iconCode, isNightTime);
                        hour.setWindChill(WeatherMath.heatIndex(hour.getTemperature(), hour.getHeatIndex()));
                        // The precipitation amount is held in avgTemp and then copied to rain or
                        // snow by icon category, with rain checked first.
                        if (!snowfall1.isNull(i)) {
                            hour.setAvgTemp(snowfall1.getDouble(i));
                        }
                        if (WeatherMath.isRainIcon(icon) || WeatherMath.isSnowIcon(icon)) {
                            hour.setAvgTemp(hour.getAvgTemp());
                            if (WeatherMath.isRainIcon(icon)) {
                                hour.setRainAmount(hour.getAvgTemp());
                            } else {
                                hour.setSnowAmount(hour.getAvgTemp());
                            }
                        }
                        // Probability is optional both as a whole array and per hour.
                        if (precipitation != null && !precipitation.isNull(i)) {
                            hour.setRainfall(precipitation.getDouble(i));
                        }
                        hour.setIconCode(icon);
                        hours.add(hour);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returns an empty Section when every hour was skipped; parseResponse rejects that
                // case.
                Section section = new Section();
                section.setReadings(hours);
                return section;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public String getLocationId(Location2 sim) {
        String hrl = "&hourly=" +
                "temperature_2m," +
                "is_day," +
                "precipitation_probability," +
                "relativehumidity_2m," +
                "dewpoint_2m," +
                "surface_pressure," +
                "precipitation," +
                "weather_code," +
                "cloudcover," +
                "windspeed_10m," +
                "winddirection_10m," +
                "windgusts_10m";

        String dailyFields = "&daily=" +
                "weather_code," +
                "precipitation_probability_max," +
                "temperature_2m_max," +
                "temperature_2m_min," +
                "sunrise," +
                "sunset," +
                "precipitation_sum," +
                "windspeed_10m_max," +
                "winddirection_10m_dominant";

        String curFields = "&current=" +
                "temperature_2m," +
                "relative_humidity_2m," +
                "is_day," +
                "weather_code," +
                "surface_pressure," +
                "wind_speed_10m," +
                "wind_direction_10m," +
                "wind_gusts_10m";

        // Units are fixed for every request: temperatures in Fahrenheit, wind in metres per
        // second, times as unix seconds, and sixteen days of forecast.
        String params =
                hrl +
                        dailyFields +
                        curFields +
                        "&temperature_unit=fahrenheit" +
                        "&windspeed_unit=ms" +
                        "&timeformat=unixtime" +
                        "&forecast_days=16";

        // params already begins with "&", so it can follow the longitude directly.
        String url = String.format("https://api.open-meteo.com/v1/forecast?latitude=%s&longitude=%s%s",
                sim.getLatitude(), sim.getLongitude(), params);
        Logger.log("url", "" + url);
        return url;
    }

    @Override
    public WeatherProvider getProvider() {
        return WeatherProvider.OPENMETEO;
    }

    @Override
    public String resolveCacheId(Location2 sim) {
        try {
            String alerts = null;
            if (FlexSource.isAlertCountry(sim)) {
                alerts = WeatherClient.getInstance().fetchText(TwcWeatherProvider.getInstance().buildAlertUrl(sim));
            } else {
                alerts = AccuWeatherProvider2.getInstance().fetchAlerts(sim);
            }
            String weather = null;
            String url = getLocationId(sim);
            weather = WeatherClient.getInstance().fetchText(url);
            if (TextUtils.isEmpty(weather)) {
                return null;
            }
            // The forecast text goes in as a string value, so it is escaped inside the envelope
            // rather than nested as an object.
            JSONObject output = new JSONObject();
            output.put("data", weather);
            // A null alerts value adds no "alert" key, and parseResponse then skips alert parsing.
            output.put("alert", alerts);
            weather = output.toString();
            return weather;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
