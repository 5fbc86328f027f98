/*
 * Answers the observation and forecast endpoints with synthetic weather computed from the
 * coordinates and the clock, not with the measured and modelled data the public service returns,
 * so values repeat for the same place and time but match no real weather.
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
 * Stand-in for webservice.meteofrance.com: /observation and /forecast for lat, lon (token and lang
 * taken as given): the observation, the hourly "forecast" (48 hours) and the "daily_forecast"
 * (10 days), in C, m/s, hPa and mm, times in epoch seconds, French texts.
 */
final class MeteoFranceHost implements StandInServer.Host {

    private static final String VARIANT = "meteofrance";

    @Override
    public Reply answer(Request request) {
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return error(400, "lat and lon are required");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        if ("/observation".equals(request.path)) {
            Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
            Map<String, Object> observation = WeatherJson.obj();
            observation.put("T", WeatherJson.num(h.tempC, 1));
            Map<String, Object> wind = WeatherJson.obj();
            wind.put("speed", WeatherJson.num(h.windMs, 0));
            wind.put("direction", WeatherJson.num(h.windDir, 0));
            wind.put("icon", WeatherComHost.compass(h.windDir).replace('W', 'O'));
            observation.put("wind", wind);
            observation.put("weather", weather(h.sky, h.day, h.precipMm));
            Map<String, Object> root = WeatherJson.obj();
            root.put("updated_on", h.time);
            root.put("observation", observation);
            return Reply.json(WeatherJson.write(root));
        }
        if (!"/forecast".equals(request.path)) {
            return error(404, "Not found");
        }
        Map<String, Object> root = WeatherJson.obj();
        Map<String, Object> position = WeatherJson.obj();
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        position.put("lat", lat);
        position.put("lon", lon);
        position.put("name", city != null ? city.name : "");
        position.put("country", city != null ? city.countryCode + " - " : "");
        position.put("timezone", zone.getId());
        root.put("position", position);
        root.put("updated_on", now / 3600 * 3600);

        List<Object> days = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 10, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("dt", d.start);
            Map<String, Object> t = WeatherJson.obj();
            t.put("min", WeatherJson.num(d.minC, 1));
            t.put("max", WeatherJson.num(d.maxC, 1));
            o.put("T", t);
            Map<String, Object> humidity = WeatherJson.obj();
            humidity.put("min", WeatherJson.num(Math.max(0, d.humidity - 15), 0));
            humidity.put("max", WeatherJson.num(Math.min(100, d.humidity + 15), 0));
            o.put("humidity", humidity);
            Map<String, Object> precipitation = WeatherJson.obj();
            precipitation.put("24h", WeatherJson.num(d.precipMm, 1));
            o.put("precipitation", precipitation);
            o.put("uv", WeatherJson.num(d.uvMax, 0));
            o.put("weather12H", weather(d.day.sky, true, d.day.precipMm / 12));
            Map<String, Object> sun = WeatherJson.obj();
            sun.put("rise", d.sunrise);
            sun.put("set", d.sunset);
            o.put("sun", sun);
            days.add(o);
        }
        root.put("daily_forecast", days);

        List<Object> hours = WeatherJson.list();
        for (Hour h : SyntheticWeather.hours(lat, lon, now, 48, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("dt", h.time);
            Map<String, Object> t = WeatherJson.obj();
            t.put("value", WeatherJson.num(h.tempC, 1));
            t.put("windchill", WeatherJson.num(h.apparentC, 1));
            o.put("T", t);
            o.put("humidity", WeatherJson.num(h.humidity, 0));
            o.put("sea_level", WeatherJson.num(h.pressureHpa, 1));
            Map<String, Object> wind = WeatherJson.obj();
            wind.put("speed", WeatherJson.num(h.windMs, 0));
            wind.put("gust", WeatherJson.num(h.gustMs >= h.windMs + 4 ? h.gustMs : 0, 0));
            wind.put("direction", WeatherJson.num(h.windDir, 0));
            wind.put("icon", WeatherComHost.compass(h.windDir).replace('W', 'O'));
            o.put("wind", wind);
            Map<String, Object> rain = WeatherJson.obj();
            rain.put("1h", WeatherJson.num(h.rainMm, 1));
            o.put("rain", rain);
            Map<String, Object> snow = WeatherJson.obj();
            snow.put("1h", WeatherJson.num(h.snowCm * 10, 1));
            o.put("snow", snow);
            o.put("clouds", WeatherJson.num(h.cloud * 100, 0));
            o.put("weather", weather(h.sky, h.day, h.precipMm));
            hours.add(o);
        }
        root.put("forecast", hours);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> weather(Sky sky, boolean day, double precipRate) {
        Map<String, Object> o = WeatherJson.obj();
        String code, desc;
        switch (sky) {
            case CLEAR:
                code = "1";
                desc = day ? "Ensoleillé" : "Nuit claire";
                break;
            case PARTLY_CLOUDY:
            case WIND:
                code = "2";
                desc = "Éclaircies";
                break;
            case CLOUDY:
                code = "3";
                desc = "Très nuageux";
                break;
            case FOG:
                code = "6";
                desc = "Brouillard";
                break;
            case RAIN:
                code = precipRate < 1 ? "11" : precipRate < 3 ? "13" : "14";
                desc = precipRate < 1 ? "Pluie faible" : precipRate < 3 ? "Pluie modérée" : "Pluie forte";
                break;
            case SLEET:
                code = "19";
                desc = "Pluie et neige";
                break;
            case SNOW:
                code = precipRate < 1 ? "17" : "21";
                desc = precipRate < 1 ? "Neige faible" : "Neige";
                break;
            default:
                code = "16";
                desc = "Orages";
                break;
        }
        o.put("icon", "p" + code + (day ? "j" : "n"));
        o.put("desc", desc);
        return o;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("code", status);
        body.put("message", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
