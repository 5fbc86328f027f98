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
 * Stand-in for weatherapi.market.xiaomi.com: /wtr-v3/location/city/geo?latitude=&longitude= (a
 * location key for the place) and /wtr-v3/weather/all?latitude=&longitude=&locationKey= (current,
 * 24 hourly values from the publish time, 10 days, alerts); C, km/h, hPa, visibility in m; local
 * times with their offset.
 */
final class XiaomiHost implements StandInServer.Host {

    private static final String VARIANT = "xiaomi";
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ssxxx";

    @Override
    public Reply answer(Request request) {
        double lat = HostKit.number(request, "latitude"), lon = HostKit.number(request, "longitude");
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "application/json", "{\"status\":400,\"desc\":\"invalid location\"}");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        if ("/wtr-v3/location/city/geo".equals(request.path)) {
            Map<String, Object> o = WeatherJson.obj();
            GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
            o.put("affiliation", city != null ? city.region : "");
            o.put("key", "standin:" + AccuWeatherHost.encode(lat, lon));
            o.put("latitude", String.valueOf(lat));
            o.put("longitude", String.valueOf(lon));
            o.put("locationKey", "standin:" + AccuWeatherHost.encode(lat, lon));
            o.put("name", city != null ? city.name : "");
            o.put("status", 0);
            o.put("timeZoneShift", HostKit.offset(zone, now));
            List<Object> list = WeatherJson.list();
            list.add(o);
            return Reply.json(WeatherJson.write(list));
        }
        if (!"/wtr-v3/weather/all".equals(request.path)) {
            return new Reply(404, "application/json", "{\"status\":404,\"desc\":\"not found\"}");
        }
        Map<String, Object> root = WeatherJson.obj();
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> current = WeatherJson.obj();
        current.put("feelsLike", unit("℃", WeatherJson.num(h.apparentC, 0)));
        current.put("humidity", unit("%", WeatherJson.num(h.humidity, 0)));
        current.put("pressure", unit("mb", WeatherJson.num(h.pressureHpa, 0)));
        current.put("pubTime", HostKit.format(h.time, zone, TIME));
        current.put("temperature", unit("℃", WeatherJson.num(h.tempC, 0)));
        current.put("uvIndex", String.valueOf(Math.round(h.uvIndex)));
        current.put("visibility", unit("m", WeatherJson.num(h.visibilityKm * 1000, 0)));
        current.put("weather", code(h.sky, h.precipMm));
        Map<String, Object> wind = WeatherJson.obj();
        wind.put("direction", unit("°", WeatherJson.num(h.windDir, 0)));
        wind.put("speed", unit("km/h", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 1)));
        current.put("wind", wind);
        root.put("current", current);

        long publish = now / 3600 * 3600;
        List<Object> temperature = WeatherJson.list(), weather = WeatherJson.list(), winds = WeatherJson.list();
        for (Hour hour : SyntheticWeather.hours(lat, lon, publish, 24, VARIANT)) {
            temperature.add(WeatherJson.num(hour.tempC, 0));
            weather.add(Integer.parseInt(code(hour.sky, hour.precipMm)));
            Map<String, Object> w = WeatherJson.obj();
            w.put("direction", String.valueOf(Math.round(hour.windDir)));
            w.put("speed", String.format(java.util.Locale.ROOT, "%.1f", SyntheticWeather.toKmh(hour.windMs)));
            winds.add(w);
        }
        Map<String, Object> hourly = WeatherJson.obj();
        hourly.put("status", 0);
        hourly.put("temperature", series(temperature, HostKit.format(publish, zone, TIME), "℃"));
        hourly.put("weather", series(weather, HostKit.format(publish, zone, TIME), ""));
        hourly.put("wind", series(winds, HostKit.format(publish, zone, TIME), ""));
        root.put("forecastHourly", hourly);

        List<Object> dayTemperature = WeatherJson.list(), dayWeather = WeatherJson.list(), speeds = WeatherJson.list(),
                directions = WeatherJson.list(), sun = WeatherJson.list(), chances = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 10, HostKit.offset(zone, now), VARIANT)) {
            dayTemperature.add(range(WeatherJson.num(d.maxC, 0), WeatherJson.num(d.minC, 0)));
            dayWeather.add(range(code(d.day.sky, d.day.precipMm / 12), code(d.night.sky, d.night.precipMm / 12)));
            speeds.add(range(WeatherJson.num(SyntheticWeather.toKmh(d.day.windMs), 1), WeatherJson.num(SyntheticWeather.toKmh(d.night.windMs), 1)));
            directions.add(range(WeatherJson.num(d.day.windDir, 0), WeatherJson.num(d.night.windDir, 0)));
            sun.add(range(HostKit.format(d.sunrise, zone, TIME), HostKit.format(d.sunset, zone, TIME)));
            chances.add(String.valueOf(Math.round(d.precipProbability)));
        }
        Map<String, Object> daily = WeatherJson.obj();
        daily.put("pubTime", HostKit.format(publish, zone, TIME));
        daily.put("status", 0);
        daily.put("temperature", series(dayTemperature, null, "℃"));
        daily.put("weather", series(dayWeather, null, ""));
        Map<String, Object> dailyWind = WeatherJson.obj();
        dailyWind.put("speed", series(speeds, null, "km/h"));
        dailyWind.put("direction", series(directions, null, "°"));
        daily.put("wind", dailyWind);
        daily.put("sunRiseSet", series(sun, null, ""));
        daily.put("precipitationProbability", series(chances, null, "%"));
        root.put("forecastDaily", daily);
        // This stub always sends an empty alerts list, unlike the real service, which lists any
        // alerts in force for the location.
        root.put("alerts", WeatherJson.list());
        root.put("updateTime", String.valueOf(now * 1000));
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> unit(String unit, Object value) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("unit", unit);
        o.put("value", value == null ? null : String.valueOf(value));
        return o;
    }

    private static Map<String, Object> series(List<Object> values, String pubTime, String unit) {
        Map<String, Object> o = WeatherJson.obj();
        if (pubTime != null) {
            o.put("pubTime", pubTime);
        }
        o.put("status", 0);
        o.put("unit", unit);
        o.put("value", values);
        return o;
    }

    private static Map<String, Object> range(Object from, Object to) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("from", from);
        o.put("to", to);
        return o;
    }

    /** Xiaomi's weather code. */
    private static String code(Sky sky, double precipRate) {
        switch (sky) {
            case CLEAR:
                return "0";
            case PARTLY_CLOUDY:
            case WIND:
                return "1";
            case CLOUDY:
                return "2";
            case FOG:
                return "18";
            case RAIN:
                return precipRate < 1 ? "7" : precipRate < 3 ? "8" : "9";
            case SLEET:
                return "6";
            case SNOW:
                return precipRate < 1 ? "14" : "15";
            default:
                return "4";
        }
    }
}
