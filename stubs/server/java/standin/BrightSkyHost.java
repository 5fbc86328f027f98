package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for api.brightsky.dev (DWD data): /current_weather and /weather?date=[&last_date=] for
 * lat, lon, in units=dwd (C, km/h, hPa, m, mm) or si (K, m/s, Pa, m, kg/m2), days in tz (UTC by
 * default), hourly from date 00:00 to last_date 00:00 (date + 1 day by default) inclusive.
 */
final class BrightSkyHost implements StandInServer.Host {

    private static final String VARIANT = "dwd";

    @Override
    public Reply answer(Request request) {
        double lat, lon;
        try {
            // Only lat and lon locate the place here, so a request by dwd_station_id or
            // wmo_station_id, which Bright Sky accepts, fails to parse and gets the 400 below.
            lat = Double.parseDouble(request.param("lat", ""));
            lon = Double.parseDouble(request.param("lon", ""));
        } catch (NumberFormatException e) {
            return error(400, "Please supply lat/lon or dwd_station_id or wmo_station_id");
        }
        boolean si = "si".equals(request.param("units", "dwd"));
        ZoneId zone;
        try {
            zone = ZoneId.of(request.param("tz", "UTC"));
        } catch (Exception e) {
            return error(400, "Unknown timezone");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> root = WeatherJson.obj();
        if ("/current_weather".equals(request.path)) {
            // Bright Sky's /current_weather reports recent station observations, but this stub
            // builds the record from synthetic data for the current half hour and splits one
            // hourly value into the 10, 30 and 60 minute fields.
            Hour h = SyntheticWeather.hour(lat, lon, now / 1800 * 1800, VARIANT);
            Map<String, Object> w = WeatherJson.obj();
            w.put("source_id", 1);
            w.put("timestamp", time(h.time, zone));
            w.put("cloud_cover", WeatherJson.num(h.cloud * 100, 0));
            w.put("condition", condition(h.sky));
            w.put("dew_point", temp(h.dewPointC, si));
            w.put("precipitation_10", WeatherJson.num(h.precipMm / 6, 1));
            w.put("precipitation_30", WeatherJson.num(h.precipMm / 2, 1));
            w.put("precipitation_60", WeatherJson.num(h.precipMm, 1));
            w.put("pressure_msl", pressure(h.pressureHpa, si));
            w.put("relative_humidity", WeatherJson.num(h.humidity, 0));
            w.put("visibility", WeatherJson.num(h.visibilityKm * 1000, 0));
            w.put("wind_direction_10", WeatherJson.num(h.windDir, 0));
            w.put("wind_direction_30", WeatherJson.num(h.windDir, 0));
            w.put("wind_direction_60", WeatherJson.num(h.windDir, 0));
            w.put("wind_speed_10", speed(h.windMs, si));
            w.put("wind_speed_30", speed(h.windMs, si));
            w.put("wind_speed_60", speed(h.windMs, si));
            w.put("wind_gust_direction_10", WeatherJson.num(h.windDir, 0));
            w.put("wind_gust_speed_10", speed(h.gustMs, si));
            w.put("sunshine_30", h.day ? WeatherJson.num(30 * (1 - h.cloud), 0) : 0);
            w.put("sunshine_60", h.day ? WeatherJson.num(60 * (1 - h.cloud), 0) : 0);
            w.put("temperature", temp(h.tempC, si));
            w.put("icon", HostKit.darkSkyIcon(h.sky, h.day));
            root.put("weather", w);
            root.put("sources", sources(lat, lon));
            return Reply.json(WeatherJson.write(root));
        }
        if ("/weather".equals(request.path)) {
            LocalDate date, lastDate;
            try {
                date = LocalDate.parse(request.param("date", ""));
                String last = request.param("last_date", null);
                lastDate = last == null ? date.plusDays(1) : LocalDate.parse(last.substring(0, 10));
            } catch (Exception e) {
                return error(400, "Please supply a valid date");
            }
            long start = date.atStartOfDay(zone).toEpochSecond();
            long end = lastDate.atStartOfDay(zone).toEpochSecond();
            if (end < start || end - start > 31L * 86400) {
                return error(400, "Invalid date range");
            }
            List<Hour> hours = SyntheticWeather.hours(lat, lon, start, (int) ((end - start) / 3600) + 1, VARIANT);
            List<Object> list = WeatherJson.list();
            for (Hour h : hours) {
                Map<String, Object> w = WeatherJson.obj();
                w.put("timestamp", time(h.time, zone));
                w.put("source_id", 1);
                w.put("precipitation", WeatherJson.num(h.precipMm, 1));
                w.put("pressure_msl", pressure(h.pressureHpa, si));
                w.put("sunshine", h.day ? WeatherJson.num(60 * (1 - h.cloud), 0) : 0);
                w.put("temperature", temp(h.tempC, si));
                w.put("wind_direction", WeatherJson.num(h.windDir, 0));
                w.put("wind_speed", speed(h.windMs, si));
                w.put("cloud_cover", WeatherJson.num(h.cloud * 100, 0));
                w.put("dew_point", temp(h.dewPointC, si));
                w.put("relative_humidity", WeatherJson.num(h.humidity, 0));
                w.put("visibility", WeatherJson.num(h.visibilityKm * 1000, 0));
                w.put("wind_gust_direction", WeatherJson.num(h.windDir, 0));
                w.put("wind_gust_speed", speed(h.gustMs, si));
                w.put("condition", condition(h.sky));
                w.put("precipitation_probability", h.time >= now ? WeatherJson.num(h.precipProbability, 0) : null);
                w.put("precipitation_probability_6h", null);
                w.put("solar", h.day ? WeatherJson.num(0.3 * Math.max(0, Math.sin(Math.toRadians(h.sunElevation))) * (1 - 0.7 * h.cloud), 3) : 0);
                w.put("icon", HostKit.darkSkyIcon(h.sky, h.day));
                list.add(w);
            }
            root.put("weather", list);
            root.put("sources", sources(lat, lon));
            return Reply.json(WeatherJson.write(root));
        }
        return error(404, "Not Found");
    }

    private static String condition(Sky sky) {
        switch (sky) {
            case FOG:
                return "fog";
            case RAIN:
                return "rain";
            case SLEET:
                return "sleet";
            case SNOW:
                return "snow";
            case THUNDERSTORM:
                return "thunderstorm";
            default:
                return "dry";
        }
    }

    /**
     * There is always one fixed source at the queried point with distance 0, where Bright Sky
     * lists the nearby stations that its records come from.
     */
    private static List<Object> sources(double lat, double lon) {
        List<Object> list = WeatherJson.list();
        Map<String, Object> s = WeatherJson.obj();
        s.put("id", 1);
        s.put("dwd_station_id", "stand-in");
        s.put("observation_type", "forecast");
        s.put("lat", lat);
        s.put("lon", lon);
        s.put("height", 35.0);
        s.put("station_name", "STAND-IN");
        s.put("distance", 0);
        list.add(s);
        return list;
    }

    private static Object temp(double c, boolean si) {
        return WeatherJson.num(si ? c + 273.15 : c, si ? 2 : 1);
    }

    private static Object speed(double ms, boolean si) {
        return WeatherJson.num(si ? ms : SyntheticWeather.toKmh(ms), 1);
    }

    private static Object pressure(double hpa, boolean si) {
        return WeatherJson.num(si ? hpa * 100 : hpa, 1);
    }

    private static String time(long epoch, ZoneId zone) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ROOT)
                .format(Instant.ofEpochSecond(epoch).atZone(zone));
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("title", status == 404 ? "Not Found" : "Bad Request");
        body.put("description", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
