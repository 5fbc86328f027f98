/*
 * Reads the language, latitude and longitude from a WeatherKit-shaped path and rejects bad or
 * out-of-range places with a JSON reason. It then builds only the data sets named in dataSets from
 * SyntheticWeather's hours and days, each with its own metadata block, in the order they were
 * asked for. The language segment is only checked for position and never changes the output,
 * unlike WeatherKit, which localizes by it. Condition codes and precipitation types come from the
 * sky category, with rain and snow graded by their rate in mm per hour.
 */
package standin;

import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Part;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for weatherkit.apple.com /api/v1/weather/{language}/{lat}/{lon}?dataSets=...: the data
 * sets currentWeather, forecastDaily (10 days) and forecastHourly (from the hour now) asked for, in
 * WeatherKit's units (C, km/h, km... visibility in m, fractions for humidity, cloud and chances).
 * weatherAlerts needs a countryCode, so without one it is left out, as WeatherKit does.
 */
final class WeatherKitHost implements StandInServer.Host {

    private static final String VARIANT = "weatherkit";

    @Override
    public Reply answer(Request request) {
        String[] parts = request.path.split("/");
        // "", "api", "v1", "weather", language, lat, lon
        if (parts.length != 7 || !"weather".equals(parts[3])) {
            return error(404, "NOT_FOUND");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(parts[5]);
            lon = Double.parseDouble(parts[6]);
        } catch (NumberFormatException e) {
            return error(400, "BAD_REQUEST");
        }
        if (!HostKit.valid(lat, lon)) {
            return error(400, "BAD_REQUEST");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> root = WeatherJson.obj();
        // Any other name, including forecastNextHour, is skipped without an error, unlike
        // WeatherKit, which serves a next-hour forecast. A request with no dataSets gets an empty
        // object.
        for (String set : request.param("dataSets", "").split(",")) {
            switch (set) {
                case "currentWeather":
                    root.put(set, current(lat, lon, now));
                    break;
                case "forecastDaily":
                    root.put(set, daily(lat, lon, now, zone));
                    break;
                case "forecastHourly":
                    root.put(set, hourly(lat, lon, now));
                    break;
                default:
                    break;
            }
        }
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> metadata(double lat, double lon, long now) {
        Map<String, Object> m = WeatherJson.obj();
        m.put("attributionURL", "https://developer.apple.com/weatherkit/data-source-attribution/");
        m.put("expireTime", HostKit.utc(now + 3600));
        m.put("latitude", lat);
        m.put("longitude", lon);
        m.put("readTime", HostKit.utc(now));
        m.put("units", "m");
        m.put("version", 1);
        return m;
    }

    private static Map<String, Object> current(double lat, double lon, long now) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("name", "CurrentWeather");
        o.put("metadata", metadata(lat, lon, now));
        o.put("asOf", HostKit.utc(h.time));
        o.put("cloudCover", WeatherJson.num(h.cloud, 2));
        o.put("conditionCode", condition(h.sky, h.precipMm));
        o.put("daylight", h.day);
        o.put("humidity", WeatherJson.num(h.humidity / 100, 2));
        o.put("precipitationIntensity", WeatherJson.num(h.precipMm, 1));
        o.put("pressure", WeatherJson.num(h.pressureHpa, 2));
        // The trend here is always steady, unlike WeatherKit, which also reports rising and
        // falling.
        o.put("pressureTrend", "steady");
        o.put("temperature", WeatherJson.num(h.tempC, 2));
        o.put("temperatureApparent", WeatherJson.num(h.apparentC, 2));
        o.put("temperatureDewPoint", WeatherJson.num(h.dewPointC, 2));
        o.put("uvIndex", WeatherJson.num(h.uvIndex, 0));
        o.put("visibility", WeatherJson.num(h.visibilityKm * 1000, 0));
        o.put("windDirection", WeatherJson.num(h.windDir, 0));
        o.put("windGust", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 2));
        o.put("windSpeed", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 2));
        return o;
    }

    private static Map<String, Object> daily(double lat, double lon, long now, ZoneId zone) {
        List<Object> days = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 10, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("forecastStart", HostKit.utc(d.start));
            o.put("forecastEnd", HostKit.utc(d.start + 86400));
            o.put("conditionCode", condition(d.sky, d.precipMm / 24));
            o.put("maxUvIndex", WeatherJson.num(d.uvMax, 0));
            o.put("precipitationAmount", WeatherJson.num(d.precipMm, 1));
            o.put("precipitationChance", WeatherJson.num(d.precipProbability / 100, 2));
            o.put("precipitationType", type(d.sky));
            o.put("snowfallAmount", WeatherJson.num(d.snowCm * 10, 1));
            o.put("sunrise", d.sunrise == 0 ? null : HostKit.utc(d.sunrise));
            o.put("sunset", d.sunset == 0 ? null : HostKit.utc(d.sunset));
            o.put("temperatureMax", WeatherJson.num(d.maxC, 2));
            o.put("temperatureMin", WeatherJson.num(d.minC, 2));
            o.put("daytimeForecast", part(d.day, d.start + 7 * 3600, d.start + 19 * 3600));
            o.put("overnightForecast", part(d.night, d.start + 19 * 3600, d.start + 31 * 3600));
            if (now > d.start && now < d.start + 86400) {
                o.put("restOfDayForecast", part(d.day, now / 3600 * 3600, d.start + 86400));
            }
            days.add(o);
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("name", "DailyForecast");
        o.put("metadata", metadata(lat, lon, now));
        o.put("days", days);
        return o;
    }

    private static Map<String, Object> part(Part p, long start, long end) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("forecastStart", HostKit.utc(start));
        o.put("forecastEnd", HostKit.utc(end));
        o.put("cloudCover", WeatherJson.num(p.cloud, 2));
        o.put("conditionCode", condition(p.sky, p.precipMm / 12));
        o.put("humidity", WeatherJson.num(p.humidity / 100, 2));
        o.put("precipitationAmount", WeatherJson.num(p.precipMm, 1));
        o.put("precipitationChance", WeatherJson.num(p.precipProbability / 100, 2));
        o.put("precipitationType", type(p.sky));
        o.put("snowfallAmount", WeatherJson.num(p.snowCm * 10, 1));
        o.put("windDirection", WeatherJson.num(p.windDir, 0));
        o.put("windSpeed", WeatherJson.num(SyntheticWeather.toKmh(p.windMs), 2));
        return o;
    }

    private static Map<String, Object> hourly(double lat, double lon, long now) {
        List<Object> hours = WeatherJson.list();
        for (Hour h : SyntheticWeather.hours(lat, lon, now, 48, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("forecastStart", HostKit.utc(h.time));
            o.put("cloudCover", WeatherJson.num(h.cloud, 2));
            o.put("conditionCode", condition(h.sky, h.precipMm));
            o.put("daylight", h.day);
            o.put("humidity", WeatherJson.num(h.humidity / 100, 2));
            o.put("precipitationAmount", WeatherJson.num(h.precipMm, 1));
            o.put("precipitationIntensity", WeatherJson.num(h.precipMm, 1));
            o.put("precipitationChance", WeatherJson.num(h.precipProbability / 100, 2));
            o.put("precipitationType", type(h.sky));
            o.put("pressure", WeatherJson.num(h.pressureHpa, 2));
            o.put("pressureTrend", "steady");
            o.put("snowfallIntensity", WeatherJson.num(h.snowCm * 10, 1));
            o.put("temperature", WeatherJson.num(h.tempC, 2));
            o.put("temperatureApparent", WeatherJson.num(h.apparentC, 2));
            o.put("temperatureDewPoint", WeatherJson.num(h.dewPointC, 2));
            o.put("uvIndex", WeatherJson.num(h.uvIndex, 0));
            o.put("visibility", WeatherJson.num(h.visibilityKm * 1000, 0));
            o.put("windDirection", WeatherJson.num(h.windDir, 0));
            o.put("windGust", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 2));
            o.put("windSpeed", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 2));
            hours.add(o);
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("name", "HourlyForecast");
        o.put("metadata", metadata(lat, lon, now));
        o.put("hours", hours);
        return o;
    }

    private static String condition(Sky sky, double precipRate) {
        switch (sky) {
            case CLEAR:
                return "Clear";
            case PARTLY_CLOUDY:
                return "PartlyCloudy";
            case CLOUDY:
                return "Cloudy";
            case FOG:
                return "Fog";
            case WIND:
                return "Windy";
            case RAIN:
                return precipRate < 1 ? "Drizzle" : precipRate < 3 ? "Rain" : "HeavyRain";
            case SLEET:
                return "Sleet";
            case SNOW:
                return precipRate < 3 ? "Snow" : "HeavySnow";
            default:
                return "Thunderstorms";
        }
    }

    private static String type(Sky sky) {
        return sky == Sky.SNOW ? "snow" : sky == Sky.SLEET ? "sleet" : HostKit.wet(sky) ? "rain" : "clear";
    }

    private static Reply error(int status, String reason) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("reason", reason);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
