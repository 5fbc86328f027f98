/*
 * Answers the Aeris /batch endpoint with synthetic observations, hourly or daily forecasts and
 * alerts, one entry per requested item in request order.
 */
package standin;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;
import standin.SyntheticWeather.Warning;

/**
 * Stand-in for api.aerisapi.com /batch: p=lat,lon and requests= a comma list of /observations,
 * /forecasts (days), /forecasts?filter=1hr (hours) and /alerts, answered in that order under
 * response.responses, in US units (F, mph, miles, mb).
 */
final class AerisHost implements StandInServer.Host {

    private static final String VARIANT = "aeris";

    @Override
    public Reply answer(Request request) {
        // client_id and client_secret are never read, so requests are answered without
        // credentials, unlike Aeris, which refuses a request that lacks valid ones.
        if (!"/batch".equals(request.path)) {
            return error(404, "invalid_endpoint", "Invalid endpoint");
        }
        double[] place = HostKit.latLon(request.param("p", null));
        if (place == null) {
            return error(400, "invalid_location", "The requested location was not found.");
        }
        double lat = place[0], lon = place[1];
        long now = System.currentTimeMillis() / 1000;
        List<Object> responses = WeatherJson.list();
        // Only each item's endpoint prefix and the text filter=1hr are looked at, so other options
        // inside an item, such as limit, are ignored, whereas Aeris applies them.
        for (String item : request.param("requests", "").split(",")) {
            Map<String, Object> part = WeatherJson.obj();
            part.put("success", true);
            part.put("error", null);
            part.put("request", item);
            if (item.startsWith("/observations")) {
                part.put("response", observation(lat, lon, now));
            } else if (item.startsWith("/forecasts") && item.contains("filter=1hr")) {
                part.put("response", forecast(lat, lon, now, true));
            } else if (item.startsWith("/forecasts")) {
                part.put("response", forecast(lat, lon, now, false));
            } else if (item.startsWith("/alerts")) {
                part.put("response", alerts(lat, lon, now));
            } else {
                part.put("success", false);
                part.put("error", errorBody("invalid_endpoint", "Invalid endpoint " + item));
                part.put("response", WeatherJson.list());
            }
            responses.add(part);
        }
        Map<String, Object> inner = WeatherJson.obj();
        inner.put("responses", responses);
        Map<String, Object> root = WeatherJson.obj();
        root.put("success", true);
        root.put("error", null);
        root.put("response", inner);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> observation(double lat, double lon, long now) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> ob = WeatherJson.obj();
        ob.put("timestamp", h.time);
        ob.put("dateTimeISO", HostKit.format(h.time, HostKit.zone(lat, lon), "yyyy-MM-dd'T'HH:mm:ssxxx"));
        ob.put("tempC", WeatherJson.num(h.tempC, 0));
        ob.put("tempF", WeatherJson.num(SyntheticWeather.toF(h.tempC), 0));
        ob.put("dewpointC", WeatherJson.num(h.dewPointC, 0));
        ob.put("dewpointF", WeatherJson.num(SyntheticWeather.toF(h.dewPointC), 0));
        ob.put("humidity", WeatherJson.num(h.humidity, 0));
        ob.put("pressureMB", WeatherJson.num(h.pressureHpa, 0));
        ob.put("pressureIN", WeatherJson.num(SyntheticWeather.toInHg(h.pressureHpa), 2));
        ob.put("windSpeedKPH", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 0));
        ob.put("windSpeedMPH", WeatherJson.num(SyntheticWeather.toMph(h.windMs), 0));
        ob.put("windDirDEG", WeatherJson.num(h.windDir, 0));
        ob.put("windDir", WeatherComHost.compass(h.windDir));
        ob.put("windGustMPH", WeatherJson.num(SyntheticWeather.toMph(h.gustMs), 0));
        ob.put("visibilityKM", WeatherJson.num(h.visibilityKm, 1));
        ob.put("visibilityMI", WeatherJson.num(SyntheticWeather.toMiles(h.visibilityKm), 1));
        ob.put("weather", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        ob.put("icon", icon(h.sky, h.day) + ".png");
        ob.put("feelslikeC", WeatherJson.num(h.apparentC, 0));
        ob.put("feelslikeF", WeatherJson.num(SyntheticWeather.toF(h.apparentC), 0));
        ob.put("isDay", h.day);
        ob.put("sky", WeatherJson.num(h.cloud * 100, 0));
        ob.put("uvi", WeatherJson.num(h.uvIndex, 0));
        Map<String, Object> response = WeatherJson.obj();
        // The id is always "STANDIN", while Aeris gives the identifier of the observing station
        // here.
        response.put("id", "STANDIN");
        Map<String, Object> loc = WeatherJson.obj();
        loc.put("long", lon);
        loc.put("lat", lat);
        response.put("loc", loc);
        response.put("ob", ob);
        return response;
    }

    private static List<Object> forecast(double lat, double lon, long now, boolean hourly) {
        List<Object> periods = WeatherJson.list();
        if (hourly) {
            for (Hour h : SyntheticWeather.hours(lat, lon, now, 24, VARIANT)) {
                Map<String, Object> p = WeatherJson.obj();
                p.put("timestamp", h.time);
                p.put("tempF", WeatherJson.num(SyntheticWeather.toF(h.tempC), 0));
                p.put("feelslikeF", WeatherJson.num(SyntheticWeather.toF(h.apparentC), 0));
                p.put("humidity", WeatherJson.num(h.humidity, 0));
                p.put("pop", WeatherJson.num(h.precipProbability, 0));
                p.put("precipIN", WeatherJson.num(SyntheticWeather.toInches(h.precipMm), 2));
                p.put("windSpeedMPH", WeatherJson.num(SyntheticWeather.toMph(h.windMs), 0));
                p.put("windDirDEG", WeatherJson.num(h.windDir, 0));
                p.put("uvi", WeatherJson.num(h.uvIndex, 0));
                p.put("weather", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
                p.put("icon", icon(h.sky, h.day) + ".png");
                p.put("isDay", h.day);
                periods.add(p);
            }
        } else {
            java.time.ZoneId zone = HostKit.zone(lat, lon);
            for (Day d : SyntheticWeather.days(lat, lon, now, 7, HostKit.offset(zone, now), VARIANT)) {
                Map<String, Object> p = WeatherJson.obj();
                p.put("timestamp", d.start + 7 * 3600);
                p.put("maxTempF", WeatherJson.num(SyntheticWeather.toF(d.maxC), 0));
                p.put("minTempF", WeatherJson.num(SyntheticWeather.toF(d.minC), 0));
                p.put("pop", WeatherJson.num(d.precipProbability, 0));
                p.put("precipIN", WeatherJson.num(SyntheticWeather.toInches(d.precipMm), 2));
                p.put("windSpeedMPH", WeatherJson.num(SyntheticWeather.toMph(d.day.windMs), 0));
                p.put("windDirDEG", WeatherJson.num(d.day.windDir, 0));
                p.put("sunrise", d.sunrise);
                p.put("sunset", d.sunset);
                p.put("uvi", WeatherJson.num(d.uvMax, 0));
                p.put("weather", WeatherComHost.phrase(d.sky, true, d.precipMm / 24));
                p.put("icon", icon(d.sky, true) + ".png");
                p.put("isDay", true);
                periods.add(p);
            }
        }
        Map<String, Object> entry = WeatherJson.obj();
        Map<String, Object> loc = WeatherJson.obj();
        loc.put("long", lon);
        loc.put("lat", lat);
        entry.put("loc", loc);
        entry.put("interval", hourly ? "1hr" : "day");
        entry.put("periods", periods);
        List<Object> list = WeatherJson.list();
        list.add(entry);
        return list;
    }

    private static List<Object> alerts(double lat, double lon, long now) {
        List<Object> list = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> alert = WeatherJson.obj();
            alert.put("id", Integer.toHexString((lat + "," + lon + w.kind + w.start).hashCode()));
            Map<String, Object> details = WeatherJson.obj();
            details.put("type", text.twcPhenomenon + "." + (text.warning ? "W" : "Y"));
            details.put("name", text.event.toUpperCase(Locale.ROOT));
            details.put("body", text.description);
            details.put("bodyFull", text.headline + ". " + text.description);
            alert.put("details", details);
            Map<String, Object> timestamps = WeatherJson.obj();
            timestamps.put("issued", now / 3600 * 3600);
            timestamps.put("begins", w.start);
            timestamps.put("expires", w.end);
            alert.put("timestamps", timestamps);
            list.add(alert);
        }
        return list;
    }

    /** Aeris's icon name (without ".png"): its night form ends in "n". */
    static String icon(Sky sky, boolean day) {
        String name;
        switch (sky) {
            case CLEAR:
                return day ? "sunny" : "clearn";
            case PARTLY_CLOUDY:
                name = "pcloudy";
                break;
            case CLOUDY:
                name = "cloudy";
                break;
            case FOG:
                name = "fog";
                break;
            case WIND:
                return "wind";
            case RAIN:
                name = "rain";
                break;
            case SLEET:
                name = "sleet";
                break;
            case SNOW:
                name = "snow";
                break;
            default:
                name = "tstorm";
                break;
        }
        return day ? name : name + "n";
    }

    private static Map<String, Object> errorBody(String code, String description) {
        Map<String, Object> error = WeatherJson.obj();
        error.put("code", code);
        error.put("description", description);
        return error;
    }

    private static Reply error(int status, String code, String description) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("success", false);
        body.put("error", errorBody(code, description));
        body.put("response", WeatherJson.list());
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
