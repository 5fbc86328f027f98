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
 * Stand-in for api.darksky.net /forecast/{key}/{lat},{lon}: currently, 49 hours, 8 days and alerts,
 * in "us" units (F, mph, miles, inches per hour, hPa; fractions for chances, humidity and cloud).
 */
final class DarkSkyHost implements StandInServer.Host {

    private static final String VARIANT = "darksky";

    @Override
    public Reply answer(Request request) {
        String[] parts = request.path.split("/");
        // "", "forecast", key, "lat,lon"
        if (parts.length != 4 || !"forecast".equals(parts[1])) {
            return error(404, "Not Found");
        }
        double[] place = HostKit.latLon(parts[3]);
        if (place == null) {
            return error(400, "The given location (or time) is invalid.");
        }
        double lat = place[0], lon = place[1];
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> root = WeatherJson.obj();
        root.put("latitude", lat);
        root.put("longitude", lon);
        root.put("timezone", zone.getId());
        root.put("offset", HostKit.offset(zone, now) / 3600.0);

        Hour now1 = SyntheticWeather.hour(lat, lon, now, VARIANT);
        Map<String, Object> currently = point(now1);
        currently.put("time", now);
        root.put("currently", currently);

        List<Hour> hours = SyntheticWeather.hours(lat, lon, now, 49, VARIANT);
        List<Object> hourData = WeatherJson.list();
        for (Hour h : hours) {
            hourData.add(point(h));
        }
        Map<String, Object> hourly = WeatherJson.obj();
        hourly.put("summary", WeatherComHost.phrase(hours.get(1).sky, hours.get(1).day, hours.get(1).precipMm) + " for the hour.");
        hourly.put("icon", HostKit.darkSkyIcon(hours.get(1).sky, hours.get(1).day));
        hourly.put("data", hourData);
        root.put("hourly", hourly);

        List<Day> days = SyntheticWeather.days(lat, lon, now, 8, HostKit.offset(zone, now), VARIANT);
        List<Object> dayData = WeatherJson.list();
        for (Day d : days) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("time", d.start);
            o.put("summary", WeatherComHost.phrase(d.sky, true, d.precipMm / 24) + " throughout the day.");
            o.put("icon", HostKit.darkSkyIcon(d.sky, true));
            if (d.sunrise != 0) {
                o.put("sunriseTime", d.sunrise);
                o.put("sunsetTime", d.sunset);
            }
            o.put("moonPhase", WeatherJson.num((d.start / 86400.0 - 10.35) % 29.530588 / 29.530588, 2));
            o.put("precipIntensity", WeatherJson.num(SyntheticWeather.toInches(d.precipMm / 24), 4));
            o.put("precipIntensityMax", WeatherJson.num(SyntheticWeather.toInches(d.precipMm / 6), 4));
            o.put("precipProbability", WeatherJson.num(d.precipProbability / 100, 2));
            if (HostKit.wet(d.sky)) {
                o.put("precipType", type(d.sky));
            }
            o.put("temperatureMin", WeatherJson.num(SyntheticWeather.toF(d.minC), 2));
            // The times of the daily extremes are fixed at 5 and 15 hours after the day's start,
            // where Dark Sky gave the times at which each extreme occurred.
            o.put("temperatureMinTime", d.start + 5 * 3600);
            o.put("temperatureMax", WeatherJson.num(SyntheticWeather.toF(d.maxC), 2));
            o.put("temperatureMaxTime", d.start + 15 * 3600);
            o.put("apparentTemperatureMin", WeatherJson.num(SyntheticWeather.toF(d.apparentMinC), 2));
            o.put("apparentTemperatureMinTime", d.start + 5 * 3600);
            o.put("apparentTemperatureMax", WeatherJson.num(SyntheticWeather.toF(d.apparentMaxC), 2));
            o.put("apparentTemperatureMaxTime", d.start + 15 * 3600);
            o.put("dewPoint", WeatherJson.num(SyntheticWeather.toF(SyntheticWeather.dewPoint((d.maxC + d.minC) / 2, d.humidity)), 2));
            o.put("humidity", WeatherJson.num(d.humidity / 100, 2));
            Hour noon = SyntheticWeather.hour(lat, lon, d.start + 12 * 3600, VARIANT);
            o.put("pressure", WeatherJson.num(noon.pressureHpa, 1));
            o.put("windSpeed", WeatherJson.num(SyntheticWeather.toMph(d.day.windMs), 2));
            o.put("windGust", WeatherJson.num(SyntheticWeather.toMph(d.gustMaxMs), 2));
            o.put("windBearing", WeatherJson.num(d.windDir, 0));
            o.put("cloudCover", WeatherJson.num(d.cloud, 2));
            o.put("uvIndex", WeatherJson.num(d.uvMax, 0));
            o.put("visibility", WeatherJson.num(SyntheticWeather.toMiles(noon.visibilityKm), 2));
            // Ozone is a fixed 300 in every block of this stub, where Dark Sky reported a value
            // that varied.
            o.put("ozone", 300.0);
            dayData.add(o);
        }
        Map<String, Object> daily = WeatherJson.obj();
        daily.put("summary", WeatherComHost.phrase(days.get(0).sky, true, days.get(0).precipMm / 24) + " this week.");
        daily.put("icon", HostKit.darkSkyIcon(days.get(0).sky, true));
        daily.put("data", dayData);
        root.put("daily", daily);

        List<Object> alerts = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> o = WeatherJson.obj();
            o.put("title", text.event);
            List<Object> regions = WeatherJson.list();
            regions.add(GeoPlaces.nearest(lat, lon).name);
            o.put("regions", regions);
            o.put("severity", text.warning ? "warning" : "advisory");
            o.put("time", w.start);
            o.put("expires", w.end);
            o.put("description", text.description);
            o.put("uri", "https://alerts.weather.gov/stand-in");
            alerts.add(o);
        }
        if (!alerts.isEmpty()) {
            root.put("alerts", alerts);
        }
        Map<String, Object> flags = WeatherJson.obj();
        // Query parameters such as units and exclude are ignored, so every reply is in us units
        // with every block. Dark Sky converted units and left out excluded blocks when asked.
        flags.put("units", "us");
        root.put("flags", flags);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> point(Hour h) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("time", h.time);
        o.put("summary", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        o.put("icon", HostKit.darkSkyIcon(h.sky, h.day));
        o.put("precipIntensity", WeatherJson.num(SyntheticWeather.toInches(h.precipMm), 4));
        o.put("precipProbability", WeatherJson.num(h.precipProbability / 100, 2));
        if (h.precipMm > 0) {
            o.put("precipType", type(h.sky));
        }
        o.put("temperature", WeatherJson.num(SyntheticWeather.toF(h.tempC), 2));
        o.put("apparentTemperature", WeatherJson.num(SyntheticWeather.toF(h.apparentC), 2));
        o.put("dewPoint", WeatherJson.num(SyntheticWeather.toF(h.dewPointC), 2));
        o.put("humidity", WeatherJson.num(h.humidity / 100, 2));
        o.put("pressure", WeatherJson.num(h.pressureHpa, 1));
        o.put("windSpeed", WeatherJson.num(SyntheticWeather.toMph(h.windMs), 2));
        o.put("windGust", WeatherJson.num(SyntheticWeather.toMph(h.gustMs), 2));
        o.put("windBearing", WeatherJson.num(h.windDir, 0));
        o.put("cloudCover", WeatherJson.num(h.cloud, 2));
        o.put("uvIndex", WeatherJson.num(h.uvIndex, 0));
        o.put("visibility", WeatherJson.num(SyntheticWeather.toMiles(h.visibilityKm), 2));
        o.put("ozone", 300.0);
        return o;
    }

    private static String type(Sky sky) {
        return sky == Sky.SNOW ? "snow" : sky == Sky.SLEET ? "sleet" : "rain";
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("code", status);
        body.put("error", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
