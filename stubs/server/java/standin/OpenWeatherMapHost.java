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
 * Stand-in for pro.openweathermap.org /data/2.5/weather, /data/2.5/forecast/hourly (96 hours) and
 * /data/2.5/forecast/daily (cnt days, up to 16) for lat, lon, units=imperial (F, mph), metric or
 * standard (K, m/s).
 */
final class OpenWeatherMapHost implements StandInServer.Host {

    private static final String VARIANT = "openweathermap";

    @Override
    public Reply answer(Request request) {
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return error(400, "wrong latitude");
        }
        String units = request.param("units", "standard");
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        int offset = HostKit.offset(zone, now);
        switch (request.path) {
            case "/data/2.5/weather": {
                Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
                Day today = SyntheticWeather.days(lat, lon, now, 1, offset, VARIANT).get(0);
                Map<String, Object> o = WeatherJson.obj();
                o.put("coord", coord(lat, lon));
                o.put("weather", weather(h.sky, h.day, h.precipMm));
                o.put("base", "stations");
                o.put("main", main(h, units));
                o.put("visibility", WeatherJson.num(Math.min(10000, h.visibilityKm * 1000), 0));
                o.put("wind", wind(h.windMs, h.windDir, h.gustMs, units));
                Map<String, Object> clouds = WeatherJson.obj();
                clouds.put("all", WeatherJson.num(h.cloud * 100, 0));
                o.put("clouds", clouds);
                o.put("dt", h.time);
                Map<String, Object> sys = WeatherJson.obj();
                GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
                sys.put("country", city != null ? city.countryCode : "");
                sys.put("sunrise", today.sunrise);
                sys.put("sunset", today.sunset);
                o.put("sys", sys);
                o.put("timezone", offset);
                o.put("id", 0);
                o.put("name", city != null ? city.name : "");
                o.put("cod", 200);
                return Reply.json(WeatherJson.write(o));
            }
            case "/data/2.5/forecast/hourly": {
                List<Object> list = WeatherJson.list();
                for (Hour h : SyntheticWeather.hours(lat, lon, now + 3600, 96, VARIANT)) {
                    Map<String, Object> o = WeatherJson.obj();
                    o.put("dt", h.time);
                    o.put("main", main(h, units));
                    o.put("weather", weather(h.sky, h.day, h.precipMm));
                    Map<String, Object> clouds = WeatherJson.obj();
                    clouds.put("all", WeatherJson.num(h.cloud * 100, 0));
                    o.put("clouds", clouds);
                    o.put("wind", wind(h.windMs, h.windDir, h.gustMs, units));
                    o.put("visibility", WeatherJson.num(Math.min(10000, h.visibilityKm * 1000), 0));
                    o.put("pop", WeatherJson.num(h.precipProbability / 100, 2));
                    if (h.rainMm > 0) {
                        Map<String, Object> rain = WeatherJson.obj();
                        rain.put("1h", WeatherJson.num(h.rainMm, 2));
                        o.put("rain", rain);
                    }
                    if (h.snowCm > 0) {
                        Map<String, Object> snow = WeatherJson.obj();
                        snow.put("1h", WeatherJson.num(h.snowCm * 10, 2));
                        o.put("snow", snow);
                    }
                    Map<String, Object> sys = WeatherJson.obj();
                    sys.put("pod", h.day ? "d" : "n");
                    o.put("sys", sys);
                    o.put("dt_txt", HostKit.format(h.time, java.time.ZoneOffset.UTC, "yyyy-MM-dd HH:mm:ss"));
                    list.add(o);
                }
                return Reply.json(WeatherJson.write(envelope(lat, lon, zone, now, list)));
            }
            case "/data/2.5/forecast/daily": {
                int count;
                try {
                    count = Integer.parseInt(request.param("cnt", "7"));
                } catch (NumberFormatException e) {
                    return error(400, "cnt is not a number");
                }
                count = Math.max(1, Math.min(16, count));
                List<Object> list = WeatherJson.list();
                for (Day d : SyntheticWeather.days(lat, lon, now, count, offset, VARIANT)) {
                    Map<String, Object> o = WeatherJson.obj();
                    o.put("dt", d.start + 12 * 3600);
                    o.put("sunrise", d.sunrise);
                    o.put("sunset", d.sunset);
                    Map<String, Object> temp = WeatherJson.obj();
                    temp.put("day", temp(d.day.tempC, units));
                    temp.put("min", temp(d.minC, units));
                    temp.put("max", temp(d.maxC, units));
                    temp.put("night", temp(d.night.tempC, units));
                    temp.put("eve", temp((d.day.tempC + d.night.tempC) / 2, units));
                    temp.put("morn", temp(d.minC + 1, units));
                    o.put("temp", temp);
                    Map<String, Object> feels = WeatherJson.obj();
                    feels.put("day", temp(d.day.apparentC, units));
                    feels.put("night", temp(d.night.apparentC, units));
                    o.put("feels_like", feels);
                    o.put("pressure", WeatherJson.num(SyntheticWeather.hour(lat, lon, d.start + 12 * 3600, VARIANT).pressureHpa, 0));
                    o.put("humidity", WeatherJson.num(d.humidity, 0));
                    o.put("weather", weather(d.sky, true, d.precipMm / 24));
                    o.put("speed", speed(d.day.windMs, units));
                    o.put("deg", WeatherJson.num(d.windDir, 0));
                    o.put("gust", speed(d.gustMaxMs, units));
                    o.put("clouds", WeatherJson.num(d.cloud * 100, 0));
                    o.put("pop", WeatherJson.num(d.precipProbability / 100, 2));
                    if (d.rainMm > 0) {
                        o.put("rain", WeatherJson.num(d.rainMm, 2));
                    }
                    if (d.snowCm > 0) {
                        o.put("snow", WeatherJson.num(d.snowCm * 10, 2));
                    }
                    list.add(o);
                }
                Map<String, Object> root = envelope(lat, lon, zone, now, list);
                root.put("cnt", count);
                return Reply.json(WeatherJson.write(root));
            }
            default:
                return error(404, "Internal error");
        }
    }

    private static Map<String, Object> envelope(double lat, double lon, ZoneId zone, long now, List<Object> list) {
        Map<String, Object> root = WeatherJson.obj();
        root.put("cod", "200");
        root.put("message", 0);
        root.put("cnt", list.size());
        root.put("list", list);
        Map<String, Object> city = WeatherJson.obj();
        GeoPlaces.City near = GeoPlaces.nearest(lat, lon);
        city.put("id", 0);
        city.put("name", near != null ? near.name : "");
        city.put("coord", coord(lat, lon));
        city.put("country", near != null ? near.countryCode : "");
        city.put("timezone", HostKit.offset(zone, now));
        root.put("city", city);
        return root;
    }

    private static Map<String, Object> coord(double lat, double lon) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("lon", lon);
        o.put("lat", lat);
        return o;
    }

    private static Map<String, Object> main(Hour h, String units) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("temp", temp(h.tempC, units));
        o.put("feels_like", temp(h.apparentC, units));
        o.put("temp_min", temp(h.tempC - 1, units));
        o.put("temp_max", temp(h.tempC + 1, units));
        o.put("pressure", WeatherJson.num(h.pressureHpa, 0));
        o.put("humidity", WeatherJson.num(h.humidity, 0));
        return o;
    }

    private static Map<String, Object> wind(double ms, double dir, double gust, String units) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("speed", speed(ms, units));
        o.put("deg", WeatherJson.num(dir, 0));
        o.put("gust", speed(gust, units));
        return o;
    }

    private static Object temp(double c, String units) {
        double v = "imperial".equals(units) ? SyntheticWeather.toF(c) : "metric".equals(units) ? c : c + 273.15;
        return WeatherJson.num(v, 2);
    }

    private static Object speed(double ms, String units) {
        return WeatherJson.num("imperial".equals(units) ? SyntheticWeather.toMph(ms) : ms, 2);
    }

    private static List<Object> weather(Sky sky, boolean day, double precipRate) {
        int id;
        String main, description, icon;
        switch (sky) {
            case CLEAR:
                id = 800; main = "Clear"; description = "clear sky"; icon = "01";
                break;
            case PARTLY_CLOUDY:
            case WIND:
                id = 802; main = "Clouds"; description = "scattered clouds"; icon = "02";
                break;
            case CLOUDY:
                id = 804; main = "Clouds"; description = "overcast clouds"; icon = "03";
                break;
            case FOG:
                id = 741; main = "Fog"; description = "fog"; icon = "50";
                break;
            case RAIN:
                id = precipRate < 1 ? 500 : precipRate < 3 ? 501 : 502;
                main = "Rain";
                description = precipRate < 1 ? "light rain" : precipRate < 3 ? "moderate rain" : "heavy intensity rain";
                icon = "10";
                break;
            case SLEET:
                id = 611; main = "Snow"; description = "sleet"; icon = "13";
                break;
            case SNOW:
                id = precipRate < 1 ? 600 : 601; main = "Snow"; description = precipRate < 1 ? "light snow" : "snow"; icon = "13";
                break;
            default:
                id = 211; main = "Thunderstorm"; description = "thunderstorm"; icon = "11";
                break;
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("id", id);
        o.put("main", main);
        o.put("description", description);
        o.put("icon", icon + (day ? "d" : "n"));
        List<Object> list = WeatherJson.list();
        list.add(o);
        return list;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("cod", String.valueOf(status));
        body.put("message", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
