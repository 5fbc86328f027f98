/*
 * Produces synthetic weather computed from the coordinates, the clock and the models name, not the
 * model data the public API returns, so values for the same place and time repeat but match no
 * real forecast.
 */
package standin;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for api.open-meteo.com /v1/forecast: the current, hourly and daily variables asked for,
 * in the units (temperature_unit, wind_speed_unit, precipitation_unit), time format and time zone
 * asked for, over forecast_days (and past_days); models= picks a slightly different variant.
 */
final class OpenMeteoHost implements StandInServer.Host {

    @Override
    public Reply answer(Request request) {
        if (!"/v1/forecast".equals(request.path)) {
            return error(404, "Not Found");
        }
        String latText = request.param("latitude", null), lonText = request.param("longitude", null);
        if (latText == null || lonText == null) {
            return error(400, "Parameter 'latitude' and 'longitude' must be set");
        }
        double lat, lon;
        int forecastDays, pastDays;
        try {
            lat = Double.parseDouble(latText);
            lon = Double.parseDouble(lonText);
            forecastDays = Integer.parseInt(request.param("forecast_days", "7"));
            pastDays = Integer.parseInt(request.param("past_days", "0"));
        } catch (NumberFormatException e) {
            return error(400, "Invalid number: " + e.getMessage());
        }
        if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
            return error(400, "Latitude must be in range of -90 to 90°. Longitude must be in range of -180 to 180°.");
        }
        if (forecastDays < 0 || forecastDays > 16) {
            return error(400, "Forecast days is invalid. Allowed range 0 to 16.");
        }
        if (pastDays < 0 || pastDays > 92) {
            return error(400, "Past days is invalid. Allowed range 0 to 92.");
        }
        Units units = new Units(request);
        if (units.problem != null) {
            return error(400, units.problem);
        }
        String variant = "open-meteo/" + request.param("models", "best_match");
        long now = System.currentTimeMillis() / 1000;

        String tz = request.param("timezone", "GMT");
        int offset;
        String zoneName, zoneAbbreviation;
        if ("auto".equalsIgnoreCase(tz)) {
            // For timezone=auto, the offset here comes from the longitude alone and is reported as
            // a whole-hour Etc/GMT zone, while the public API looks up the named time zone of the
            // coordinates, with its daylight-saving rules.
            offset = SyntheticWeather.offsetSeconds(lon);
            zoneName = offset == 0 ? "GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset / 3600);
            zoneAbbreviation = abbreviation(offset);
        } else {
            try {
                ZoneId zone = "GMT".equalsIgnoreCase(tz) || "UTC".equalsIgnoreCase(tz) ? ZoneOffset.UTC : ZoneId.of(tz);
                offset = zone.getRules().getOffset(Instant.ofEpochSecond(now)).getTotalSeconds();
                zoneName = zone == ZoneOffset.UTC ? "GMT" : tz;
                zoneAbbreviation = abbreviation(offset);
            } catch (Exception e) {
                return error(400, "Invalid timezone");
            }
        }

        Map<String, Object> root = WeatherJson.obj();
        root.put("latitude", WeatherJson.num(Math.round(lat * 40) / 40.0, 3));
        root.put("longitude", WeatherJson.num(Math.round(lon * 40) / 40.0, 3));
        // Both the generation time and the elevation are fixed values here, whereas the public API
        // reports the time it actually took and a terrain elevation for the coordinates.
        root.put("generationtime_ms", 0.5);
        root.put("utc_offset_seconds", offset);
        root.put("timezone", zoneName);
        root.put("timezone_abbreviation", zoneAbbreviation);
        root.put("elevation", 35.0);

        try {
            String currentVars = request.param("current", null);
            if (currentVars != null && !currentVars.isEmpty()) {
                long time = now / 900 * 900;
                Hour hour = SyntheticWeather.hour(lat, lon, time, variant);
                Map<String, Object> unitsOut = WeatherJson.obj();
                Map<String, Object> values = WeatherJson.obj();
                unitsOut.put("time", units.unixTime ? "unixtime" : "iso8601");
                unitsOut.put("interval", "seconds");
                values.put("time", time(time, offset, units.unixTime, false));
                values.put("interval", 900);
                for (String name : currentVars.split(",")) {
                    unitsOut.put(name, units.unit(name));
                    values.put(name, hourly(name, hour, units));
                }
                root.put("current_units", unitsOut);
                root.put("current", values);
            }

            long midnight = Math.floorDiv(now + offset, 86400) * 86400 - offset - pastDays * 86400L;
            int dayCount = forecastDays + pastDays;
            String hourlyVars = request.param("hourly", null);
            if (hourlyVars != null && !hourlyVars.isEmpty()) {
                List<Hour> hours = SyntheticWeather.hours(lat, lon, midnight, dayCount * 24, variant);
                Map<String, Object> unitsOut = WeatherJson.obj();
                Map<String, Object> values = WeatherJson.obj();
                unitsOut.put("time", units.unixTime ? "unixtime" : "iso8601");
                List<Object> times = WeatherJson.list();
                for (Hour hour : hours) {
                    times.add(time(hour.time, offset, units.unixTime, false));
                }
                values.put("time", times);
                for (String name : hourlyVars.split(",")) {
                    List<Object> column = WeatherJson.list();
                    for (Hour hour : hours) {
                        column.add(hourly(name, hour, units));
                    }
                    unitsOut.put(name, units.unit(name));
                    values.put(name, column);
                }
                root.put("hourly_units", unitsOut);
                root.put("hourly", values);
            }

            String dailyVars = request.param("daily", null);
            if (dailyVars != null && !dailyVars.isEmpty()) {
                List<Day> days = SyntheticWeather.days(lat, lon, midnight, dayCount, offset, variant);
                Map<String, Object> unitsOut = WeatherJson.obj();
                Map<String, Object> values = WeatherJson.obj();
                unitsOut.put("time", units.unixTime ? "unixtime" : "iso8601");
                List<Object> times = WeatherJson.list();
                for (Day day : days) {
                    times.add(time(day.start, offset, units.unixTime, true));
                }
                values.put("time", times);
                for (String name : dailyVars.split(",")) {
                    List<Object> column = WeatherJson.list();
                    for (Day day : days) {
                        column.add(daily(name, day, offset, units));
                    }
                    unitsOut.put(name, units.dailyUnit(name));
                    values.put(name, column);
                }
                root.put("daily_units", unitsOut);
                root.put("daily", values);
            }
        } catch (IllegalArgumentException e) {
            return error(400, e.getMessage());
        }
        return Reply.json(WeatherJson.write(root));
    }

    private static Object hourly(String name, Hour h, Units u) {
        switch (name) {
            case "temperature_2m":
                return u.temp(h.tempC);
            case "apparent_temperature":
                return u.temp(h.apparentC);
            case "dew_point_2m":
            case "dewpoint_2m":
                return u.temp(h.dewPointC);
            case "relative_humidity_2m":
            case "relativehumidity_2m":
                return WeatherJson.num(h.humidity, 0);
            case "is_day":
                return h.day ? 1 : 0;
            case "precipitation_probability":
                return WeatherJson.num(h.precipProbability, 0);
            case "precipitation":
                return u.precip(h.precipMm);
            case "rain":
            case "showers":
                // Showers are always zero here, with all liquid precipitation reported as rain,
                // while the public API reports convective showers separately.
                return "rain".equals(name) ? u.precip(h.rainMm) : u.precip(0);
            case "snowfall":
                return u.snow(h.snowCm);
            case "weather_code":
            case "weathercode":
                return wmo(h.sky, h.cloud, h.precipMm);
            case "cloud_cover":
            case "cloudcover":
                return WeatherJson.num(h.cloud * 100, 0);
            case "pressure_msl":
                return WeatherJson.num(h.pressureHpa, 1);
            case "surface_pressure":
                return WeatherJson.num(h.surfacePressureHpa, 1);
            case "wind_speed_10m":
            case "windspeed_10m":
                return u.wind(h.windMs);
            case "wind_direction_10m":
            case "winddirection_10m":
                return WeatherJson.num(h.windDir, 0);
            case "wind_gusts_10m":
            case "windgusts_10m":
                return u.wind(h.gustMs);
            case "visibility":
                return u.visibility(h.visibilityKm);
            case "uv_index":
                return WeatherJson.num(h.uvIndex, 2);
            default:
                throw new IllegalArgumentException("Cannot initialize WeatherVariable from invalid String value " + name);
        }
    }

    private static Object daily(String name, Day d, int offset, Units u) {
        switch (name) {
            case "weather_code":
            case "weathercode":
                return wmo(d.sky, d.cloud, d.precipMm / 24);
            case "temperature_2m_max":
                return u.temp(d.maxC);
            case "temperature_2m_min":
                return u.temp(d.minC);
            case "apparent_temperature_max":
                return u.temp(d.apparentMaxC);
            case "apparent_temperature_min":
                return u.temp(d.apparentMinC);
            case "sunrise":
                return d.sunrise == 0 ? null : time(d.sunrise, offset, u.unixTime, false);
            case "sunset":
                return d.sunset == 0 ? null : time(d.sunset, offset, u.unixTime, false);
            case "precipitation_sum":
                return u.precip(d.precipMm);
            case "rain_sum":
                return u.precip(d.rainMm);
            case "snowfall_sum":
                return u.snow(d.snowCm);
            case "precipitation_probability_max":
                return WeatherJson.num(d.precipProbability, 0);
            case "wind_speed_10m_max":
            case "windspeed_10m_max":
                return u.wind(d.windMaxMs);
            case "wind_gusts_10m_max":
            case "windgusts_10m_max":
                return u.wind(d.gustMaxMs);
            case "wind_direction_10m_dominant":
            case "winddirection_10m_dominant":
                return WeatherJson.num(d.windDir, 0);
            case "uv_index_max":
                return WeatherJson.num(d.uvMax, 2);
            default:
                throw new IllegalArgumentException("Cannot initialize WeatherVariable from invalid String value " + name);
        }
    }

    /** The WMO weather code Open-Meteo gives for the weather. */
    static int wmo(Sky sky, double cloud, double precipRate) {
        switch (sky) {
            case THUNDERSTORM:
                return 95;
            case RAIN:
                return precipRate < 1 ? 61 : precipRate < 3 ? 63 : 65;
            case SLEET:
                return precipRate < 1 ? 66 : 67;
            case SNOW:
                return precipRate < 1 ? 71 : precipRate < 3 ? 73 : 75;
            case FOG:
                return 45;
            case CLEAR:
                return cloud < 0.1 ? 0 : 1;
            case PARTLY_CLOUDY:
                return 2;
            case CLOUDY:
                return 3;
            default: // WIND: by the clouds
                return cloud < 0.2 ? 1 : cloud < 0.6 ? 2 : 3;
        }
    }

    private static Object time(long epoch, int offset, boolean unix, boolean dateOnly) {
        if (unix) {
            return epoch;
        }
        DateTimeFormatter format = DateTimeFormatter.ofPattern(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm", Locale.ROOT);
        return format.format(Instant.ofEpochSecond(epoch).atOffset(ZoneOffset.ofTotalSeconds(offset)));
    }

    private static String abbreviation(int offset) {
        if (offset == 0) {
            return "GMT";
        }
        int h = Math.abs(offset) / 3600, m = Math.abs(offset) % 3600 / 60;
        return "GMT" + (offset > 0 ? "+" : "-") + h + (m > 0 ? String.format(Locale.ROOT, ":%02d", m) : "");
    }

    private static Reply error(int status, String reason) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("error", true);
        body.put("reason", reason);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }

    /** The units a request asks for. */
    private static final class Units {
        final boolean fahrenheit, unixTime, inch;
        final String wind;
        String problem;

        Units(Request r) {
            String t = r.param("temperature_unit", "celsius");
            fahrenheit = "fahrenheit".equals(t);
            if (!fahrenheit && !"celsius".equals(t)) {
                problem = "Cannot initialize TemperatureUnit from invalid String value " + t;
            }
            String w = r.param("wind_speed_unit", r.param("windspeed_unit", "kmh"));
            wind = w;
            if (!w.equals("kmh") && !w.equals("ms") && !w.equals("mph") && !w.equals("kn")) {
                problem = "Cannot initialize WindspeedUnit from invalid String value " + w;
            }
            String p = r.param("precipitation_unit", "mm");
            inch = "inch".equals(p);
            if (!inch && !"mm".equals(p)) {
                problem = "Cannot initialize PrecipitationUnit from invalid String value " + p;
            }
            String f = r.param("timeformat", "iso8601");
            unixTime = "unixtime".equals(f);
            if (!unixTime && !"iso8601".equals(f)) {
                problem = "Cannot initialize Timeformat from invalid String value " + f;
            }
        }

        Object temp(double c) {
            return WeatherJson.num(fahrenheit ? SyntheticWeather.toF(c) : c, 1);
        }

        Object wind(double ms) {
            double v = wind.equals("ms") ? ms : wind.equals("mph") ? SyntheticWeather.toMph(ms)
                    : wind.equals("kn") ? ms * 1.943844 : SyntheticWeather.toKmh(ms);
            return WeatherJson.num(v, 1);
        }

        Object precip(double mm) {
            return WeatherJson.num(inch ? SyntheticWeather.toInches(mm) : mm, inch ? 3 : 1);
        }

        Object snow(double cm) {
            return WeatherJson.num(inch ? cm / 2.54 : cm, 2);
        }

        Object visibility(double km) {
            return WeatherJson.num(km * 1000, 0);
        }

        String unit(String name) {
            if (name.startsWith("temperature") || name.startsWith("apparent") || name.startsWith("dew")) {
                return fahrenheit ? "°F" : "°C";
            }
            if (name.startsWith("wind_speed") || name.startsWith("windspeed") || name.startsWith("wind_gusts") || name.startsWith("windgusts")) {
                return wind.equals("ms") ? "m/s" : wind.equals("mph") ? "mp/h" : wind.equals("kn") ? "kn" : "km/h";
            }
            if (name.startsWith("wind_direction") || name.startsWith("winddirection")) {
                return "°";
            }
            if (name.equals("precipitation") || name.equals("rain") || name.equals("showers") || name.endsWith("_sum") && !name.startsWith("snow")) {
                return inch ? "inch" : "mm";
            }
            if (name.startsWith("snowfall")) {
                return inch ? "inch" : "cm";
            }
            if (name.startsWith("relative") || name.startsWith("precipitation_probability") || name.startsWith("cloud")) {
                return "%";
            }
            if (name.contains("pressure")) {
                return "hPa";
            }
            if (name.equals("visibility")) {
                return "m";
            }
            if (name.equals("weather_code") || name.equals("weathercode")) {
                return "wmo code";
            }
            return "";
        }

        String dailyUnit(String name) {
            if (name.equals("sunrise") || name.equals("sunset")) {
                return unixTime ? "unixtime" : "iso8601";
            }
            return unit(name);
        }
    }
}
