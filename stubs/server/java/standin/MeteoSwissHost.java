/*
 * Serves synthetic weather computed from the coordinates carried in the ids, not observed or
 * modelled data as the public service gives. The real plzDetail endpoint is keyed by a Swiss
 * postal code, whereas here any place in the world can be asked for.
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
 * Stand-ins for the MeteoSwiss app API (app-prod-ws.meteoswiss-app.ch: /v1/plzDetail?plz= with the
 * current icon, 6 days and the hourly graph from local midnight, /v1/currentweather?ws= with the
 * station's observation; C, km/h, hPa) and for the app's own lookup host that gives the postal
 * code and station of a place (location.forecastapp.example /meteoswiss/getLocationKey.php?lat=&lng=).
 * Both ids carry the place's coordinates.
 */
final class MeteoSwissHost implements StandInServer.Host {

    private static final String VARIANT = "meteoswiss";

    /** The lookup host: postal code and station ids near a place. */
    static final class Lookup implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lng");
            if (!"/meteoswiss/getLocationKey.php".equals(request.path) || !HostKit.valid(lat, lon)) {
                return new Reply(404, "application/json", "[]");
            }
            String id = AccuWeatherHost.encode(lat, lon);
            List<Object> list = WeatherJson.list();
            Map<String, Object> o = WeatherJson.obj();
            o.put("id", id);
            o.put("station", "S" + id);
            list.add(o);
            return Reply.json(WeatherJson.write(list));
        }
    }

    @Override
    public Reply answer(Request request) {
        long now = System.currentTimeMillis() / 1000;
        if ("/v1/currentweather".equals(request.path)) {
            String ws = request.param("ws", "");
            double[] place = ws.startsWith("S") ? AccuWeatherHost.decode(ws.substring(1)) : null;
            if (place == null) {
                return new Reply(404, "application/json", "{}");
            }
            Hour h = SyntheticWeather.hour(place[0], place[1], now / 600 * 600, VARIANT);
            Map<String, Object> o = WeatherJson.obj();
            o.put("station", ws);
            o.put("time", h.time);
            o.put("temperature", WeatherJson.num(h.tempC, 1));
            o.put("windSpeed", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 1));
            o.put("windDirection", WeatherJson.num(h.windDir, 0));
            o.put("humidity", WeatherJson.num(h.humidity, 0));
            o.put("pressureStandard", WeatherJson.num(h.pressureHpa, 1));
            o.put("dewPoint", WeatherJson.num(h.dewPointC, 1));
            return Reply.json(WeatherJson.write(o));
        }
        if (!"/v1/plzDetail".equals(request.path)) {
            return new Reply(404, "application/json", "{}");
        }
        double[] place = AccuWeatherHost.decode(request.param("plz", ""));
        if (place == null) {
            return new Reply(404, "application/json", "{}");
        }
        double lat = place[0], lon = place[1];
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> root = WeatherJson.obj();
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> current = WeatherJson.obj();
        current.put("time", h.time * 1000);
        current.put("icon", icon(h.sky, h.day));
        current.put("temperature", WeatherJson.num(h.tempC, 1));
        root.put("currentWeather", current);

        List<Object> days = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 6, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("dayDate", HostKit.format(d.start, zone, "yyyy-MM-dd"));
            o.put("iconDay", icon(d.sky, true));
            o.put("temperatureMax", WeatherJson.num(d.maxC, 0));
            o.put("temperatureMin", WeatherJson.num(d.minC, 0));
            o.put("precipitation", WeatherJson.num(d.precipMm, 1));
            days.add(o);
        }
        root.put("forecast", days);

        long start = HostKit.midnight(now, zone);
        List<Hour> hours = SyntheticWeather.hours(lat, lon, start, 6 * 24, VARIANT);
        List<Object> temperature = WeatherJson.list(), precipitation = WeatherJson.list(), icons = WeatherJson.list(),
                windSpeed = WeatherJson.list(), windDirection = WeatherJson.list();
        for (int i = 0; i < hours.size(); i++) {
            Hour hour = hours.get(i);
            temperature.add(WeatherJson.num(hour.tempC, 1));
            precipitation.add(WeatherJson.num(hour.precipMm, 1));
            if (i % 3 == 0) {
                icons.add(icon(hour.sky, hour.day));
                windSpeed.add(WeatherJson.num(SyntheticWeather.toKmh(hour.windMs), 1));
                windDirection.add(WeatherJson.num(hour.windDir, 0));
            }
        }
        Map<String, Object> graph = WeatherJson.obj();
        graph.put("start", start * 1000);
        graph.put("startLowResolution", start * 1000);
        graph.put("temperatureMean1h", temperature);
        graph.put("precipitation1h", precipitation);
        graph.put("weatherIcon3h", icons);
        graph.put("windSpeed3h", windSpeed);
        graph.put("windDirection3h", windDirection);
        root.put("graph", graph);
        // Warnings are always an empty list here, while the real service lists the warnings in
        // force for the postal code.
        root.put("warnings", WeatherJson.list());
        return Reply.json(WeatherJson.write(root));
    }

    /** MeteoSwiss's weather icon; the night forms are the day ones plus 100. */
    private static int icon(Sky sky, boolean day) {
        int code;
        switch (sky) {
            case CLEAR:
                code = 1;
                break;
            case PARTLY_CLOUDY:
            case WIND:
                code = 3;
                break;
            case CLOUDY:
                code = 5;
                break;
            case FOG:
                code = 27;
                break;
            case RAIN:
                code = 6;
                break;
            case SLEET:
                code = 7;
                break;
            case SNOW:
                code = 8;
                break;
            default:
                code = 12;
                break;
        }
        return day ? code : code + 100;
    }
}
