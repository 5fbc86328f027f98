/*
 * Answers WeatherAPI forecast requests with synthetic weather after checking the path and the q
 * coordinates. It clamps days to 1 to 14 and uses 1 when the value is not a number. It builds
 * location from the nearest known city, current conditions rounded down to 15 minutes, and each
 * forecast day with its 24 hours through point and condition. Alerts for the next 72 hours are
 * added only when alerts=yes, and every value is given in both metric and imperial units.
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
import standin.SyntheticWeather.Warning;

/**
 * Stand-in for api.weatherapi.com /v1/forecast.json?q=lat,lon&days=N[&alerts=yes]: location,
 * current, N forecast days (up to 14) each with 24 hours, and alerts; values in both unit systems
 * as the API gives them.
 */
final class WeatherApiHost implements StandInServer.Host {

    private static final String VARIANT = "weatherapi";

    @Override
    public Reply answer(Request request) {
        if (!"/v1/forecast.json".equals(request.path)) {
            return error(400, 1005, "API request url is invalid.");
        }
        // No key parameter is read or checked, unlike WeatherAPI, which refuses a request without
        // a valid key.
        double[] place = HostKit.latLon(request.param("q", null));
        if (place == null) {
            return error(400, 1006, "No matching location found.");
        }
        int count;
        try {
            count = Math.max(1, Math.min(14, Integer.parseInt(request.param("days", "1"))));
        } catch (NumberFormatException e) {
            count = 1;
        }
        double lat = place[0], lon = place[1];
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> root = WeatherJson.obj();
        Map<String, Object> location = WeatherJson.obj();
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        location.put("name", city != null ? city.name : "");
        location.put("region", city != null ? city.region : "");
        location.put("country", city != null ? city.country() : "");
        location.put("lat", lat);
        location.put("lon", lon);
        location.put("tz_id", zone.getId());
        location.put("localtime_epoch", now);
        location.put("localtime", HostKit.format(now, zone, "yyyy-MM-dd H:mm"));
        root.put("location", location);

        Hour h = SyntheticWeather.hour(lat, lon, now / 900 * 900, VARIANT);
        Map<String, Object> current = point(h, zone);
        current.put("last_updated_epoch", h.time);
        current.put("last_updated", HostKit.format(h.time, zone, "yyyy-MM-dd HH:mm"));
        root.put("current", current);

        List<Object> forecastDays = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, count, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("date", HostKit.format(d.start, zone, "yyyy-MM-dd"));
            o.put("date_epoch", d.start);
            Map<String, Object> day = WeatherJson.obj();
            day.put("maxtemp_c", WeatherJson.num(d.maxC, 1));
            day.put("maxtemp_f", WeatherJson.num(SyntheticWeather.toF(d.maxC), 1));
            day.put("mintemp_c", WeatherJson.num(d.minC, 1));
            day.put("mintemp_f", WeatherJson.num(SyntheticWeather.toF(d.minC), 1));
            day.put("maxwind_mph", WeatherJson.num(SyntheticWeather.toMph(d.windMaxMs), 1));
            day.put("maxwind_kph", WeatherJson.num(SyntheticWeather.toKmh(d.windMaxMs), 1));
            day.put("totalprecip_mm", WeatherJson.num(d.precipMm, 2));
            day.put("totalprecip_in", WeatherJson.num(SyntheticWeather.toInches(d.precipMm), 2));
            day.put("totalsnow_cm", WeatherJson.num(d.snowCm, 2));
            day.put("avghumidity", WeatherJson.num(d.humidity, 0));
            day.put("daily_will_it_rain", d.rainMm > 0.2 ? 1 : 0);
            day.put("daily_chance_of_rain", d.rainMm > 0 ? WeatherJson.num(d.precipProbability, 0) : 0);
            day.put("daily_will_it_snow", d.snowCm > 0.2 ? 1 : 0);
            day.put("daily_chance_of_snow", d.snowCm > 0 ? WeatherJson.num(d.precipProbability, 0) : 0);
            day.put("condition", condition(d.sky, true, d.precipMm / 24));
            day.put("uv", WeatherJson.num(d.uvMax, 0));
            o.put("day", day);
            Map<String, Object> astro = WeatherJson.obj();
            astro.put("sunrise", d.sunrise == 0 ? "No sunrise" : HostKit.format(d.sunrise, zone, "hh:mm a"));
            astro.put("sunset", d.sunset == 0 ? "No sunset" : HostKit.format(d.sunset, zone, "hh:mm a"));
            o.put("astro", astro);
            List<Object> hours = WeatherJson.list();
            for (Hour hour : SyntheticWeather.hours(lat, lon, d.start, 24, VARIANT)) {
                Map<String, Object> p = point(hour, zone);
                p.put("time_epoch", hour.time);
                p.put("time", HostKit.format(hour.time, zone, "yyyy-MM-dd HH:mm"));
                p.put("snow_cm", WeatherJson.num(hour.snowCm, 2));
                p.put("will_it_rain", hour.rainMm > 0.1 ? 1 : 0);
                p.put("chance_of_rain", hour.rainMm > 0 ? WeatherJson.num(hour.precipProbability, 0) : 0);
                p.put("will_it_snow", hour.snowCm > 0.1 ? 1 : 0);
                p.put("chance_of_snow", hour.snowCm > 0 ? WeatherJson.num(hour.precipProbability, 0) : 0);
                hours.add(p);
            }
            o.put("hour", hours);
            forecastDays.add(o);
        }
        Map<String, Object> forecast = WeatherJson.obj();
        forecast.put("forecastday", forecastDays);
        root.put("forecast", forecast);

        if ("yes".equals(request.param("alerts", "no"))) {
            List<Object> list = WeatherJson.list();
            for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
                WeatherWarnings.Text text = WeatherWarnings.text(w);
                Map<String, Object> o = WeatherJson.obj();
                o.put("headline", text.headline);
                o.put("msgtype", "Alert");
                o.put("severity", text.warning ? "Severe" : "Moderate");
                o.put("urgency", "Expected");
                o.put("areas", city != null ? city.name : "");
                o.put("category", "Met");
                o.put("certainty", "Likely");
                o.put("event", text.event);
                o.put("note", "");
                o.put("effective", HostKit.format(w.start, zone, "yyyy-MM-dd'T'HH:mm:ssxx"));
                o.put("expires", HostKit.format(w.end, zone, "yyyy-MM-dd'T'HH:mm:ssxx"));
                o.put("desc", text.description);
                o.put("instruction", "");
                list.add(o);
            }
            Map<String, Object> alerts = WeatherJson.obj();
            alerts.put("alert", list);
            root.put("alerts", alerts);
        }
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> point(Hour h, ZoneId zone) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("temp_c", WeatherJson.num(h.tempC, 1));
        o.put("temp_f", WeatherJson.num(SyntheticWeather.toF(h.tempC), 1));
        o.put("is_day", h.day ? 1 : 0);
        o.put("condition", condition(h.sky, h.day, h.precipMm));
        o.put("wind_mph", WeatherJson.num(SyntheticWeather.toMph(h.windMs), 1));
        o.put("wind_kph", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 1));
        o.put("wind_degree", WeatherJson.num(h.windDir, 0));
        o.put("wind_dir", WeatherComHost.compass(h.windDir));
        o.put("pressure_mb", WeatherJson.num(h.pressureHpa, 1));
        o.put("pressure_in", WeatherJson.num(SyntheticWeather.toInHg(h.pressureHpa), 2));
        o.put("precip_mm", WeatherJson.num(h.precipMm, 2));
        o.put("precip_in", WeatherJson.num(SyntheticWeather.toInches(h.precipMm), 2));
        o.put("humidity", WeatherJson.num(h.humidity, 0));
        o.put("cloud", WeatherJson.num(h.cloud * 100, 0));
        o.put("feelslike_c", WeatherJson.num(h.apparentC, 1));
        o.put("feelslike_f", WeatherJson.num(SyntheticWeather.toF(h.apparentC), 1));
        o.put("dewpoint_c", WeatherJson.num(h.dewPointC, 1));
        o.put("dewpoint_f", WeatherJson.num(SyntheticWeather.toF(h.dewPointC), 1));
        o.put("vis_km", WeatherJson.num(h.visibilityKm, 1));
        o.put("vis_miles", WeatherJson.num(SyntheticWeather.toMiles(h.visibilityKm), 1));
        o.put("uv", WeatherJson.num(h.uvIndex, 1));
        o.put("gust_mph", WeatherJson.num(SyntheticWeather.toMph(h.gustMs), 1));
        o.put("gust_kph", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 1));
        return o;
    }

    private static Map<String, Object> condition(Sky sky, boolean day, double precipRate) {
        int code;
        String text;
        switch (sky) {
            case CLEAR:
                code = 1000; text = day ? "Sunny" : "Clear";
                break;
            case PARTLY_CLOUDY:
            case WIND:
                code = 1003; text = "Partly cloudy";
                break;
            case CLOUDY:
                code = 1006; text = "Cloudy";
                break;
            case FOG:
                code = 1135; text = "Fog";
                break;
            case RAIN:
                code = precipRate < 1 ? 1183 : precipRate < 3 ? 1189 : 1195;
                text = precipRate < 1 ? "Light rain" : precipRate < 3 ? "Moderate rain" : "Heavy rain";
                break;
            case SLEET:
                code = 1204; text = "Light sleet";
                break;
            case SNOW:
                code = precipRate < 1 ? 1213 : 1219; text = precipRate < 1 ? "Light snow" : "Moderate snow";
                break;
            default:
                code = 1276; text = "Moderate or heavy rain with thunder";
                break;
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("text", text);
        o.put("icon", "//cdn.weatherapi.com/weather/64x64/" + (day ? "day" : "night") + "/" + (code - 887) + ".png");
        o.put("code", code);
        return o;
    }

    private static Reply error(int status, int code, String message) {
        Map<String, Object> inner = WeatherJson.obj();
        inner.put("code", code);
        inner.put("message", message);
        Map<String, Object> body = WeatherJson.obj();
        body.put("error", inner);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
