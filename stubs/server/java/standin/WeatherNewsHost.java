/*
 * Answers paths under /api_v2/ with a one-element JSON array built from SyntheticWeather at the
 * lat and lon parameters: the current weather at the time rounded down to ten minutes, 10 daily
 * entries, and 48 hourly entries starting one hour ahead, with dates and times formatted in
 * HostKit's zone for the point. Other paths give 404, and points that HostKit rejects give 400.
 */
package standin;

import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for galaxy.wni.com /api_v2/{key}?lat=&lon=: a one-element array with the weather now,
 * "detailinfo", 10 "daily" entries (day, month, high, low, chance, local sunrise and sunset) and
 * 48 "hourly" entries (local date and hour); C, m/s, hPa, km.
 */
final class WeatherNewsHost implements StandInServer.Host {

    private static final String VARIANT = "weathernews";

    @Override
    public Reply answer(Request request) {
        if (!request.path.startsWith("/api_v2/")) {
            return new Reply(404, "application/json", "{\"error\":\"not found\"}");
        }
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "application/json", "{\"error\":\"invalid location\"}");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        List<Day> days = SyntheticWeather.days(lat, lon, now, 10, HostKit.offset(zone, now), VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("date", HostKit.format(h.time, zone, "yyyyMMdd"));
        o.put("temp", WeatherJson.num(h.tempC, 1));
        o.put("feeltemp", WeatherJson.num(h.apparentC, 1));
        o.put("wx", code(h.sky, h.precipMm));
        o.put("dayOrNight", h.day ? "D" : "N");
        o.put("press", WeatherJson.num(h.pressureHpa, 1));
        Map<String, Object> detail = WeatherJson.obj();
        detail.put("humi", value(WeatherJson.num(h.humidity, 0)));
        detail.put("uvi", value(WeatherJson.num(h.uvIndex, 0)));
        detail.put("wspd", value(WeatherJson.num(h.windMs, 1)));
        detail.put("wdir", value(WeatherJson.num(h.windDir, 0)));
        detail.put("sunrise", value(HostKit.format(days.get(0).sunrise, zone, "HH:mm")));
        detail.put("sunset", value(HostKit.format(days.get(0).sunset, zone, "HH:mm")));
        o.put("detailinfo", detail);
        Map<String, Object> voice = WeatherJson.obj();
        voice.put("visi", WeatherJson.num(h.visibilityKm, 1));
        o.put("voice", voice);

        List<Object> daily = WeatherJson.list();
        for (Day d : days) {
            Map<String, Object> p = WeatherJson.obj();
            p.put("mon", Integer.parseInt(HostKit.format(d.start, zone, "M")));
            p.put("day", Integer.parseInt(HostKit.format(d.start, zone, "d")));
            p.put("maxt", WeatherJson.num(d.maxC, 0));
            p.put("mint", WeatherJson.num(d.minC, 0));
            p.put("pop", WeatherJson.num(d.precipProbability, 0));
            p.put("sunrise", HostKit.format(d.sunrise, zone, "HH:mm"));
            p.put("sunset", HostKit.format(d.sunset, zone, "HH:mm"));
            p.put("wx_day", code(d.day.sky, d.day.precipMm / 12));
            daily.add(p);
        }
        o.put("daily", daily);

        List<Object> hourly = WeatherJson.list();
        for (Hour hour : SyntheticWeather.hours(lat, lon, now + 3600, 48, VARIANT)) {
            Map<String, Object> p = WeatherJson.obj();
            p.put("date", HostKit.format(hour.time, zone, "yyyyMMdd"));
            p.put("hour", Integer.parseInt(HostKit.format(hour.time, zone, "H")));
            p.put("temp", WeatherJson.num(hour.tempC, 1));
            p.put("humi", WeatherJson.num(hour.humidity, 0));
            p.put("wspd", WeatherJson.num(hour.windMs, 1));
            p.put("wdir_360", WeatherJson.num(hour.windDir, 0));
            p.put("pop", WeatherJson.num(hour.precipProbability, 0));
            p.put("prec", WeatherJson.num(hour.precipMm, 1));
            p.put("wx", code(hour.sky, hour.precipMm));
            hourly.add(p);
        }
        o.put("hourly", hourly);
        List<Object> root = WeatherJson.list();
        root.add(o);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> value(Object value) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("value", value);
        return o;
    }

    /** The weather code (1..27). */
    private static String code(Sky sky, double precipRate) {
        switch (sky) {
            case CLEAR:
                return "1";
            case PARTLY_CLOUDY:
            case WIND:
                return "3";
            case CLOUDY:
                return "5";
            case FOG:
                return "7";
            case RAIN:
                return precipRate < 1 ? "18" : precipRate < 3 ? "19" : "20";
            case SLEET:
                return "22";
            case SNOW:
                return precipRate < 1 ? "25" : "26";
            default:
                return "21";
        }
    }
}
