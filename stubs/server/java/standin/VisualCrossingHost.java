/*
 * Answers Visual Crossing timeline requests with synthetic weather for the coordinates in the
 * path. It picks US or metric units from unitGroup, then fills 15 days of 24 hours, alerts for the
 * next 72 hours and current conditions rounded down to 15 minutes, all from SyntheticWeather. Each
 * value goes through temp, speed or precip for conversion.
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
 * Stand-in for weather.visualcrossing.com
 * /VisualCrossingWebServices/rest/services/timeline/{lat},{lon}: 15 days with their 24 hours,
 * the current conditions and alerts, unitGroup=us (F, mph, miles, inches) or metric (C, km/h, km,
 * mm), icon set icons1.
 */
final class VisualCrossingHost implements StandInServer.Host {

    private static final String VARIANT = "visualcrossing";
    private static final String PREFIX = "/VisualCrossingWebServices/rest/services/timeline/";

    @Override
    public Reply answer(Request request) {
        // No API key is read or checked here, unlike the real service, which refuses a request
        // without a valid key.
        if (!request.path.startsWith(PREFIX)) {
            return new Reply(404, "text/plain", "Not found");
        }
        double[] place = HostKit.latLon(request.path.substring(PREFIX.length()));
        if (place == null) {
            return new Reply(400, "text/plain", "Bad API Request:Invalid location parameter value.");
        }
        double lat = place[0], lon = place[1];
        boolean us = !"metric".equals(request.param("unitGroup", "us"));
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> root = WeatherJson.obj();
        root.put("queryCost", 1);
        root.put("latitude", lat);
        root.put("longitude", lon);
        root.put("resolvedAddress", lat + "," + lon);
        root.put("address", lat + "," + lon);
        root.put("timezone", zone.getId());
        root.put("tzoffset", HostKit.offset(zone, now) / 3600.0);
        List<Day> days = SyntheticWeather.days(lat, lon, now, 15, HostKit.offset(zone, now), VARIANT);
        root.put("description", WeatherComHost.phrase(days.get(0).sky, true, days.get(0).precipMm / 24) + " throughout the week.");
        List<Object> dayList = WeatherJson.list();
        for (Day d : days) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("datetime", HostKit.format(d.start, zone, "yyyy-MM-dd"));
            o.put("datetimeEpoch", d.start);
            o.put("tempmax", temp(d.maxC, us));
            o.put("tempmin", temp(d.minC, us));
            o.put("temp", temp((d.maxC + d.minC) / 2, us));
            o.put("feelslikemax", temp(d.apparentMaxC, us));
            o.put("feelslikemin", temp(d.apparentMinC, us));
            o.put("humidity", WeatherJson.num(d.humidity, 1));
            o.put("precip", precip(d.precipMm, us));
            o.put("precipprob", WeatherJson.num(d.precipProbability, 0));
            o.put("snow", precip(d.snowCm * 10, us));
            o.put("windgust", speed(d.gustMaxMs, us));
            o.put("windspeed", speed(d.windMaxMs, us));
            o.put("winddir", WeatherJson.num(d.windDir, 0));
            o.put("cloudcover", WeatherJson.num(d.cloud * 100, 1));
            o.put("uvindex", WeatherJson.num(d.uvMax, 0));
            o.put("sunrise", d.sunrise == 0 ? null : HostKit.format(d.sunrise, zone, "HH:mm:ss"));
            o.put("sunriseEpoch", d.sunrise == 0 ? null : d.sunrise);
            o.put("sunset", d.sunset == 0 ? null : HostKit.format(d.sunset, zone, "HH:mm:ss"));
            o.put("sunsetEpoch", d.sunset == 0 ? null : d.sunset);
            o.put("conditions", conditions(d.sky));
            o.put("description", WeatherComHost.phrase(d.sky, true, d.precipMm / 24) + " throughout the day.");
            o.put("icon", icon(d.sky, true));
            List<Object> hours = WeatherJson.list();
            for (Hour h : SyntheticWeather.hours(lat, lon, d.start, 24, VARIANT)) {
                Map<String, Object> hour = point(h, us);
                hour.put("datetime", HostKit.format(h.time, zone, "HH:mm:ss"));
                hours.add(hour);
            }
            o.put("hours", hours);
            dayList.add(o);
        }
        root.put("days", dayList);

        List<Object> alerts = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> o = WeatherJson.obj();
            o.put("event", text.event);
            o.put("headline", text.headline);
            o.put("ends", HostKit.format(w.end, zone, "yyyy-MM-dd'T'HH:mm:ssxxx"));
            o.put("endsEpoch", w.end);
            o.put("onset", HostKit.format(w.start, zone, "yyyy-MM-dd'T'HH:mm:ssxxx"));
            o.put("onsetEpoch", w.start);
            o.put("id", "standin-" + Math.abs((lat + "," + lon + w.kind + w.start).hashCode()));
            o.put("language", "en");
            o.put("description", text.description);
            alerts.add(o);
        }
        root.put("alerts", alerts);

        Hour h = SyntheticWeather.hour(lat, lon, now / 900 * 900, VARIANT);
        Map<String, Object> current = point(h, us);
        current.put("datetime", HostKit.format(h.time, zone, "HH:mm:ss"));
        current.put("sunrise", HostKit.format(days.get(0).sunrise, zone, "HH:mm:ss"));
        current.put("sunriseEpoch", days.get(0).sunrise);
        current.put("sunset", HostKit.format(days.get(0).sunset, zone, "HH:mm:ss"));
        current.put("sunsetEpoch", days.get(0).sunset);
        root.put("currentConditions", current);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> point(Hour h, boolean us) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("datetimeEpoch", h.time);
        o.put("temp", temp(h.tempC, us));
        o.put("feelslike", temp(h.apparentC, us));
        o.put("humidity", WeatherJson.num(h.humidity, 1));
        o.put("dew", temp(h.dewPointC, us));
        o.put("precip", precip(h.precipMm, us));
        o.put("precipprob", WeatherJson.num(h.precipProbability, 0));
        o.put("snow", precip(h.snowCm * 10, us));
        o.put("preciptype", h.precipMm > 0 ? List.of(h.sky == Sky.SNOW ? "snow" : "rain") : null);
        o.put("windgust", speed(h.gustMs, us));
        o.put("windspeed", speed(h.windMs, us));
        o.put("winddir", WeatherJson.num(h.windDir, 0));
        o.put("pressure", WeatherJson.num(h.pressureHpa, 1));
        o.put("visibility", WeatherJson.num(us ? SyntheticWeather.toMiles(h.visibilityKm) : h.visibilityKm, 1));
        o.put("cloudcover", WeatherJson.num(h.cloud * 100, 1));
        o.put("uvindex", WeatherJson.num(h.uvIndex, 0));
        o.put("conditions", conditions(h.sky));
        o.put("icon", icon(h.sky, h.day));
        o.put("source", "fcst");
        return o;
    }

    private static Object temp(double c, boolean us) {
        return WeatherJson.num(us ? SyntheticWeather.toF(c) : c, 1);
    }

    private static Object speed(double ms, boolean us) {
        return WeatherJson.num(us ? SyntheticWeather.toMph(ms) : SyntheticWeather.toKmh(ms), 1);
    }

    private static Object precip(double mm, boolean us) {
        return WeatherJson.num(us ? SyntheticWeather.toInches(mm) : mm, 3);
    }

    private static String conditions(Sky sky) {
        switch (sky) {
            case CLEAR:
                return "Clear";
            case PARTLY_CLOUDY:
            case WIND:
                return "Partially cloudy";
            case CLOUDY:
                return "Overcast";
            case FOG:
                return "Fog";
            case SNOW:
                return "Snow";
            case SLEET:
                return "Snow, Rain";
            default:
                return "Rain";
        }
    }

    /** The icons1 set: Dark Sky's names, without sleet (snow) or thunderstorm (rain). */
    private static String icon(Sky sky, boolean day) {
        return sky == Sky.SLEET ? "snow" : sky == Sky.THUNDERSTORM ? "rain" : HostKit.darkSkyIcon(sky, day);
    }
}
