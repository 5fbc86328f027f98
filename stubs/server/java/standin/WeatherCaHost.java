/*
 * Builds one JSON reply per request from SyntheticWeather data seeded with a fixed variant name,
 * for paths of the form /v1/{lang}/Location/{lat},{lon}. The current hour fills the observation,
 * seven Days give the day and night periods, the next 24 hours fill the hourly list, and the first
 * two Days give the rise and set times. Any language other than "fr" gives English text. A
 * malformed path gives 404, and a coordinate HostKit cannot read gives 400.
 */
package standin;

import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Part;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for app.weather.gc.ca /v1/{en|fr}/Location/{lat},{lon}: a one-element array with the
 * observation, the daily forecast as day and night periods ("Tonight" first late in the day), 24
 * hours, and today's and tomorrow's sunrise and sunset as local "H:mm" ("HhMM" in French). Values
 * come as {"metric", "imperial"} pairs; precipitation in mm.
 */
final class WeatherCaHost implements StandInServer.Host {

    private static final String VARIANT = "weather.gc.ca";

    @Override
    public Reply answer(Request request) {
        String[] parts = request.path.split("/");
        // "", "v1", lang, "Location", "lat,lon"
        if (parts.length != 5 || !"Location".equals(parts[3])) {
            return new Reply(404, "application/json", "{\"error\":\"Not found\"}");
        }
        boolean french = "fr".equals(parts[2]);
        double[] place = HostKit.latLon(parts[4]);
        if (place == null) {
            return new Reply(400, "application/json", "{\"error\":\"Invalid location\"}");
        }
        double lat = place[0], lon = place[1];
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> o = WeatherJson.obj();
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        o.put("displayName", city != null ? city.name : "");
        o.put("lastUpdated", now);

        Hour h = SyntheticWeather.hour(lat, lon, now / 3600 * 3600, VARIANT);
        Map<String, Object> observation = WeatherJson.obj();
        observation.put("observedAt", city != null ? city.name : "");
        observation.put("timeStamp", HostKit.format(h.time, java.time.ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
        observation.put("iconCode", code(h.sky, h.day));
        observation.put("condition", phrase(h.sky, h.day, h.precipMm, french));
        observation.put("temperature", pair(h.tempC, SyntheticWeather.toF(h.tempC), 0));
        observation.put("dewpoint", pair(h.dewPointC, SyntheticWeather.toF(h.dewPointC), 0));
        observation.put("feelsLike", pair(h.apparentC, SyntheticWeather.toF(h.apparentC), 0));
        observation.put("pressure", pair(h.pressureHpa / 10, SyntheticWeather.toInHg(h.pressureHpa), 2));
        observation.put("visibility", pair(h.visibilityKm, SyntheticWeather.toMiles(h.visibilityKm), 1));
        observation.put("humidity", String.valueOf(Math.round(h.humidity)));
        observation.put("windSpeed", pair(SyntheticWeather.toKmh(h.windMs), SyntheticWeather.toMph(h.windMs), 0));
        observation.put("windGust", pair(SyntheticWeather.toKmh(h.gustMs), SyntheticWeather.toMph(h.gustMs), 0));
        observation.put("windDirection", WeatherComHost.compass(h.windDir));
        o.put("observation", observation);

        List<Day> days = SyntheticWeather.days(lat, lon, now, 7, HostKit.offset(zone, now), VARIANT);
        List<Object> periods = WeatherJson.list();
        boolean tonightFirst = now - days.get(0).start >= 15 * 3600;
        for (int i = 0; i < days.size(); i++) {
            Day d = days.get(i);
            String weekday = HostKit.format(d.start, zone, "EEE");
            if (!(i == 0 && tonightFirst)) {
                periods.add(period(d.day, true, i == 0 ? (french ? "Aujourd'hui" : "Today") : weekday, d.precipMm, french));
            }
            String night = i == 0 ? (french ? "Ce soir et cette nuit" : "Tonight") : weekday + (french ? " soir et nuit" : " night");
            periods.add(period(d.night, false, night, d.night.precipMm, french));
        }
        Map<String, Object> daily = WeatherJson.obj();
        daily.put("dailyIssuedTimeEpoch", now / 3600 * 3600);
        daily.put("daily", periods);
        o.put("dailyFcst", daily);

        List<Object> hours = WeatherJson.list();
        for (Hour hour : SyntheticWeather.hours(lat, lon, now + 3600, 24, VARIANT)) {
            Map<String, Object> p = WeatherJson.obj();
            p.put("epochTime", hour.time);
            p.put("temperature", pair(hour.tempC, SyntheticWeather.toF(hour.tempC), 0));
            p.put("feelsLike", pair(hour.apparentC, SyntheticWeather.toF(hour.apparentC), 0));
            p.put("windSpeed", pair(SyntheticWeather.toKmh(hour.windMs), SyntheticWeather.toMph(hour.windMs), 0));
            p.put("windGust", hour.gustMs >= hour.windMs + 4
                    ? pair(SyntheticWeather.toKmh(hour.gustMs), SyntheticWeather.toMph(hour.gustMs), 0) : pair(Double.NaN, Double.NaN, 0));
            p.put("precip", String.valueOf(Math.round(hour.precipMm * 10) / 10.0));
            p.put("windDir", WeatherComHost.compass(hour.windDir));
            p.put("iconCode", code(hour.sky, hour.day));
            p.put("condition", phrase(hour.sky, hour.day, hour.precipMm, french));
            hours.add(p);
        }
        Map<String, Object> hourly = WeatherJson.obj();
        hourly.put("hourly", hours);
        o.put("hourlyFcst", hourly);
        o.put("riseSet", riseSet(days.get(0), zone, french));
        o.put("riseSetNextDay", riseSet(days.get(1), zone, french));
        List<Object> root = WeatherJson.list();
        root.add(o);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> period(Part p, boolean daytime, String label, double precipMm, boolean french) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("periodLabel", label);
        o.put("temperature", pair(p.tempC, SyntheticWeather.toF(p.tempC), 0));
        o.put("precip", String.valueOf(Math.round(precipMm * 10) / 10.0));
        o.put("iconCode", code(p.sky, daytime));
        String phrase = phrase(p.sky, daytime, p.precipMm / 12, french);
        o.put("text", phrase + (french ? (daytime ? ". Maximum " : ". Minimum ") : (daytime ? ". High " : ". Low "))
                + Math.round(p.tempC) + ".");
        return o;
    }

    private static Map<String, Object> riseSet(Day d, ZoneId zone, boolean french) {
        Map<String, Object> o = WeatherJson.obj();
        Map<String, Object> rise = WeatherJson.obj();
        rise.put("time", HostKit.format(d.sunrise, zone, french ? "H'h'mm" : "H:mm"));
        Map<String, Object> set = WeatherJson.obj();
        set.put("time", HostKit.format(d.sunset, zone, french ? "H'h'mm" : "H:mm"));
        o.put("rise", rise);
        o.put("set", set);
        return o;
    }

    private static Map<String, Object> pair(double metric, double imperial, int decimals) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("metric", WeatherJson.num(metric, decimals));
        o.put("imperial", WeatherJson.num(imperial, decimals));
        return o;
    }

    /** The two-digit icon code; the night forms are 30 and up. */
    private static String code(Sky sky, boolean day) {
        switch (sky) {
            case CLEAR:
                return day ? "00" : "30";
            case PARTLY_CLOUDY:
                return day ? "02" : "32";
            case CLOUDY:
                return "10";
            case FOG:
                return "24";
            case WIND:
                return "43";
            case RAIN:
                return "12";
            case SLEET:
                return "15";
            case SNOW:
                return "17";
            default:
                return "19";
        }
    }

    private static String phrase(Sky sky, boolean day, double precipRate, boolean french) {
        if (!french) {
            return WeatherComHost.phrase(sky, day, precipRate);
        }
        switch (sky) {
            case CLEAR:
                return day ? "Ensoleillé" : "Dégagé";
            case PARTLY_CLOUDY:
                return "Partiellement nuageux";
            case CLOUDY:
                return "Nuageux";
            case FOG:
                return "Brouillard";
            case WIND:
                return "Venteux";
            case RAIN:
                return "Pluie";
            case SLEET:
                return "Pluie et neige";
            case SNOW:
                return "Neige";
            default:
                return "Orages";
        }
    }
}
