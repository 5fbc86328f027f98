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
 * Stand-in for api.weatherbit.io /v2.0/current, /v2.0/forecast/hourly (48 hours) and
 * /v2.0/forecast/daily (16 days) for lat, lon, units=I (F, mph, miles, inches) or M (C, m/s, km,
 * mm).
 */
final class WeatherbitHost implements StandInServer.Host {

    private static final String VARIANT = "weatherbit";

    @Override
    public Reply answer(Request request) {
        // Any key, or none at all, is accepted in this stub, unlike the real Weatherbit API, which
        // rejects a request without a valid key.
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return error(400, "Invalid Parameters supplied.");
        }
        boolean imperial = "I".equals(request.param("units", "M"));
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        List<Object> data = WeatherJson.list();
        switch (request.path) {
            case "/v2.0/current": {
                Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
                Day today = SyntheticWeather.days(lat, lon, now, 1, HostKit.offset(zone, now), VARIANT).get(0);
                Map<String, Object> o = point(h, imperial);
                o.put("ts", h.time);
                o.put("ob_time", HostKit.format(h.time, java.time.ZoneOffset.UTC, "yyyy-MM-dd HH:mm"));
                o.put("sunrise", HostKit.format(today.sunrise, java.time.ZoneOffset.UTC, "HH:mm"));
                o.put("sunset", HostKit.format(today.sunset, java.time.ZoneOffset.UTC, "HH:mm"));
                o.put("timezone", zone.getId());
                o.put("lat", lat);
                o.put("lon", lon);
                data.add(o);
                Map<String, Object> root = WeatherJson.obj();
                root.put("data", data);
                root.put("count", 1);
                return Reply.json(WeatherJson.write(root));
            }
            case "/v2.0/forecast/hourly":
                // This stub always returns 48 hours and ignores the hours parameter, which the
                // real endpoint uses to return a different number of hours.
                for (Hour h : SyntheticWeather.hours(lat, lon, now + 3600, 48, VARIANT)) {
                    Map<String, Object> o = point(h, imperial);
                    o.put("ts", h.time);
                    o.put("timestamp_local", HostKit.format(h.time, zone, "yyyy-MM-dd'T'HH:mm:ss"));
                    o.put("timestamp_utc", HostKit.format(h.time, java.time.ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss"));
                    o.put("pop", WeatherJson.num(h.precipProbability, 0));
                    data.add(o);
                }
                return Reply.json(WeatherJson.write(envelope(lat, lon, zone, data)));
            case "/v2.0/forecast/daily":
                // This stub always returns 16 days and ignores the days parameter, which the real
                // endpoint uses to return a shorter or longer forecast.
                for (Day d : SyntheticWeather.days(lat, lon, now, 16, HostKit.offset(zone, now), VARIANT)) {
                    Map<String, Object> o = WeatherJson.obj();
                    o.put("valid_date", HostKit.format(d.start, zone, "yyyy-MM-dd"));
                    o.put("ts", d.start);
                    o.put("temp", temp((d.maxC + d.minC) / 2, imperial));
                    o.put("max_temp", temp(d.maxC, imperial));
                    o.put("min_temp", temp(d.minC, imperial));
                    o.put("app_max_temp", temp(d.apparentMaxC, imperial));
                    o.put("app_min_temp", temp(d.apparentMinC, imperial));
                    o.put("rh", WeatherJson.num(d.humidity, 0));
                    o.put("wind_spd", speed(d.day.windMs, imperial));
                    o.put("wind_gust_spd", speed(d.gustMaxMs, imperial));
                    o.put("wind_dir", WeatherJson.num(d.windDir, 0));
                    o.put("wind_cdir", WeatherComHost.compass(d.windDir));
                    o.put("uv", WeatherJson.num(d.uvMax, 1));
                    o.put("clouds", WeatherJson.num(d.cloud * 100, 0));
                    o.put("pop", WeatherJson.num(d.precipProbability, 0));
                    o.put("precip", precip(d.precipMm, imperial));
                    o.put("snow", precip(d.snowCm * 10, imperial));
                    o.put("sunrise_ts", d.sunrise);
                    o.put("sunset_ts", d.sunset);
                    o.put("weather", weather(d.sky, true, d.precipMm / 24));
                    data.add(o);
                }
                return Reply.json(WeatherJson.write(envelope(lat, lon, zone, data)));
            default:
                return error(404, "Invalid endpoint.");
        }
    }

    private static Map<String, Object> envelope(double lat, double lon, ZoneId zone, List<Object> data) {
        Map<String, Object> root = WeatherJson.obj();
        root.put("data", data);
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        root.put("city_name", city != null ? city.name : "");
        root.put("lat", lat);
        root.put("lon", lon);
        root.put("timezone", zone.getId());
        root.put("country_code", city != null ? city.countryCode : "");
        return root;
    }

    private static Map<String, Object> point(Hour h, boolean imperial) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("temp", temp(h.tempC, imperial));
        o.put("app_temp", temp(h.apparentC, imperial));
        o.put("rh", WeatherJson.num(h.humidity, 0));
        o.put("dewpt", temp(h.dewPointC, imperial));
        o.put("wind_spd", speed(h.windMs, imperial));
        o.put("wind_gust_spd", speed(h.gustMs, imperial));
        o.put("wind_dir", WeatherJson.num(h.windDir, 0));
        o.put("wind_cdir", WeatherComHost.compass(h.windDir));
        // In this stub, station pressure is just sea-level pressure minus a fixed 4 hPa, whereas
        // the real API gives pressure at the station's own height, which does not differ from sea
        // level by a constant.
        o.put("pres", WeatherJson.num(h.pressureHpa - 4, 1));
        o.put("slp", WeatherJson.num(h.pressureHpa, 1));
        o.put("vis", WeatherJson.num(imperial ? SyntheticWeather.toMiles(h.visibilityKm) : h.visibilityKm, 1));
        o.put("uv", WeatherJson.num(h.uvIndex, 1));
        o.put("clouds", WeatherJson.num(h.cloud * 100, 0));
        o.put("precip", precip(h.precipMm, imperial));
        o.put("snow", precip(h.snowCm * 10, imperial));
        o.put("weather", weather(h.sky, h.day, h.precipMm));
        o.put("pod", h.day ? "d" : "n");
        return o;
    }

    private static Object temp(double c, boolean imperial) {
        return WeatherJson.num(imperial ? SyntheticWeather.toF(c) : c, 1);
    }

    private static Object speed(double ms, boolean imperial) {
        return WeatherJson.num(imperial ? SyntheticWeather.toMph(ms) : ms, 1);
    }

    private static Object precip(double mm, boolean imperial) {
        return WeatherJson.num(imperial ? SyntheticWeather.toInches(mm) : mm, 2);
    }

    private static Map<String, Object> weather(Sky sky, boolean day, double precipRate) {
        String icon;
        int code;
        String description;
        switch (sky) {
            case CLEAR:
                icon = "c01"; code = 800; description = "Clear sky";
                break;
            case PARTLY_CLOUDY:
            case WIND:
                icon = "c02"; code = 802; description = "Scattered clouds";
                break;
            case CLOUDY:
                icon = "c04"; code = 804; description = "Overcast clouds";
                break;
            case FOG:
                icon = "a05"; code = 741; description = "Fog";
                break;
            case RAIN:
                icon = precipRate < 1 ? "r01" : precipRate < 3 ? "r02" : "r03";
                code = precipRate < 1 ? 500 : precipRate < 3 ? 501 : 502;
                description = precipRate < 1 ? "Light rain" : precipRate < 3 ? "Moderate rain" : "Heavy rain";
                break;
            case SLEET:
                icon = "s05"; code = 611; description = "Sleet";
                break;
            case SNOW:
                icon = precipRate < 1 ? "s01" : "s02"; code = precipRate < 1 ? 600 : 601;
                description = precipRate < 1 ? "Light snow" : "Snow";
                break;
            default:
                icon = "t01"; code = 200; description = "Thunderstorm with light rain";
                break;
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("icon", icon + (day ? "d" : "n"));
        o.put("code", code);
        o.put("description", description);
        return o;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("error", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
