/*
 * Builds one JSON report per request from synthetic weather at the given point. The current
 * observation is taken at the time rounded down to ten minutes. Daily forecasts use local
 * midnights from the zone's current offset, and hourly forecasts start one hour ahead. Every
 * number passes through s(), which writes "*" for NaN. The nearest built-in city supplies the
 * names and, when its country code is US, a 72-hour list of watches.
 */
package standin;

import java.time.ZoneId;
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
 * Stand-in for weather.api.here.com /weather/1.0/report.json (products observation,
 * forecast_7days_simple, forecast_hourly and, in the US, nws_alerts) for latitude, longitude. Values
 * are text as HERE writes them; with metric=false temperatures in F, pressure in inHg, visibility in
 * miles; wind in km/h, as the app reads it. Times ("utcTime") are local times with their offset.
 */
final class HereHost implements StandInServer.Host {

    private static final String VARIANT = "here";
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSxxx";

    @Override
    public Reply answer(Request request) {
        if (!"/weather/1.0/report.json".equals(request.path)) {
            return error(404, "Not Found", "The requested resource was not found");
        }
        double lat = HostKit.number(request, "latitude"), lon = HostKit.number(request, "longitude");
        if (!HostKit.valid(lat, lon)) {
            return error(400, "Invalid Request", "Invalid or missing location");
        }
        // Every request gets all products at once and no credential parameter is read, unlike the
        // HERE weather API, which requires an API key and returns only the product named in the
        // request.
        boolean metric = !"false".equals(request.param("metric", "true"));
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);

        Map<String, Object> root = WeatherJson.obj();
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> ob = WeatherJson.obj();
        ob.put("daylight", h.day ? "D" : "N");
        ob.put("description", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        ob.put("skyDescription", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        ob.put("temperature", temp(h.tempC, metric));
        ob.put("comfort", temp(h.apparentC, metric));
        ob.put("humidity", s(h.humidity, 0));
        ob.put("dewPoint", temp(h.dewPointC, metric));
        ob.put("precipitation1H", s(h.precipMm, 2));
        ob.put("barometerPressure", metric ? s(h.pressureHpa, 2) : s(SyntheticWeather.toInHg(h.pressureHpa), 2));
        ob.put("barometerTrend", "");
        ob.put("visibility", metric ? s(h.visibilityKm, 2) : s(SyntheticWeather.toMiles(h.visibilityKm), 2));
        ob.put("iconName", iconName(h.sky, h.day, h.precipMm));
        ob.put("windSpeed", s(SyntheticWeather.toKmh(h.windMs), 2));
        ob.put("windDirection", s(h.windDir, 0));
        ob.put("windDesc", WeatherComHost.compass(h.windDir));
        ob.put("utcTime", HostKit.format(h.time, zone, TIME));
        ob.put("city", city != null ? city.name : "");
        ob.put("latitude", lat);
        ob.put("longitude", lon);
        List<Object> observations = WeatherJson.list();
        observations.add(ob);
        Map<String, Object> location = place(city, lat, lon, zone, now);
        location.put("observation", observations);
        List<Object> locations = WeatherJson.list();
        locations.add(location);
        Map<String, Object> observation = WeatherJson.obj();
        observation.put("location", locations);
        root.put("observations", observation);

        List<Object> days = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 7, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("daylight", "D");
            o.put("description", WeatherComHost.phrase(d.sky, true, d.precipMm / 24));
            o.put("highTemperature", temp(d.maxC, metric));
            o.put("lowTemperature", temp(d.minC, metric));
            o.put("humidity", s(d.humidity, 0));
            o.put("precipitationProbability", s(d.precipProbability, 0));
            o.put("rainFall", s(d.rainMm, 2));
            o.put("snowFall", s(d.snowCm, 2));
            o.put("windSpeed", s(SyntheticWeather.toKmh(d.day.windMs), 2));
            o.put("windDirection", s(d.windDir, 0));
            o.put("uvIndex", s(d.uvMax, 0));
            o.put("iconName", iconName(d.sky, true, d.precipMm / 24));
            o.put("weekday", HostKit.format(d.start, zone, "EEEE"));
            o.put("utcTime", HostKit.format(d.start, zone, TIME));
            days.add(o);
        }
        root.put("dailyForecasts", forecastLocation(city, lat, lon, zone, now, days));

        List<Object> hours = WeatherJson.list();
        for (Hour hour : SyntheticWeather.hours(lat, lon, now + 3600, 48, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("daylight", hour.day ? "D" : "N");
            o.put("description", WeatherComHost.phrase(hour.sky, hour.day, hour.precipMm));
            o.put("temperature", temp(hour.tempC, metric));
            o.put("comfort", temp(hour.apparentC, metric));
            o.put("humidity", s(hour.humidity, 0));
            o.put("precipitationProbability", s(hour.precipProbability, 0));
            o.put("windSpeed", s(SyntheticWeather.toKmh(hour.windMs), 2));
            o.put("windDirection", s(hour.windDir, 0));
            o.put("iconName", iconName(hour.sky, hour.day, hour.precipMm));
            o.put("utcTime", HostKit.format(hour.time, zone, TIME));
            hours.add(o);
        }
        root.put("hourlyForecasts", forecastLocation(city, lat, lon, zone, now, hours));

        if (city != null && "US".equals(city.countryCode)) {
            List<Object> watch = WeatherJson.list();
            for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
                WeatherWarnings.Text text = WeatherWarnings.text(w);
                Map<String, Object> o = WeatherJson.obj();
                o.put("type", text.twcPhenomenon);
                o.put("description", text.event);
                o.put("message", text.description);
                o.put("validFromTimeLocal", HostKit.format(w.start, zone, "yyyy-MM-dd'T'HH:mm:ss"));
                o.put("validUntilTimeLocal", HostKit.format(w.end, zone, "yyyy-MM-dd'T'HH:mm:ss"));
                watch.add(o);
            }
            Map<String, Object> alerts = WeatherJson.obj();
            alerts.put("warning", WeatherJson.list());
            alerts.put("watch", watch);
            root.put("nwsAlerts", alerts);
        }
        root.put("feedCreation", HostKit.format(now, java.time.ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        root.put("metric", metric);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> place(GeoPlaces.City city, double lat, double lon, ZoneId zone, long now) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("country", city != null ? city.country() : "");
        o.put("state", city != null ? city.region : "");
        o.put("city", city != null ? city.name : "");
        o.put("latitude", lat);
        o.put("longitude", lon);
        o.put("timezone", HostKit.offset(zone, now) / 3600);
        return o;
    }

    private static Map<String, Object> forecastLocation(GeoPlaces.City city, double lat, double lon, ZoneId zone, long now, List<Object> forecast) {
        Map<String, Object> location = place(city, lat, lon, zone, now);
        location.put("forecast", forecast);
        Map<String, Object> o = WeatherJson.obj();
        o.put("forecastLocation", location);
        return o;
    }

    private static String temp(double c, boolean metric) {
        return s(metric ? c : SyntheticWeather.toF(c), 2);
    }

    private static String s(double value, int decimals) {
        return Double.isNaN(value) ? "*" : String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /** HERE's icon name for the weather. */
    private static String iconName(Sky sky, boolean day, double precipRate) {
        switch (sky) {
            case CLEAR:
                return day ? "sunny" : "night_clear";
            case PARTLY_CLOUDY:
            case WIND:
                return day ? "partly_cloudy" : "night_partly_cloudy";
            case CLOUDY:
                return day ? "mostly_cloudy" : "night_mostly_cloudy";
            case FOG:
                return "fog";
            case RAIN:
                return precipRate < 1 ? (day ? "light_rain" : "night_showers") : precipRate < 3 ? "rain" : "heavy_rain";
            case SLEET:
                return "sleet";
            case SNOW:
                return precipRate < 1 ? "light_snow" : "snow";
            default:
                return day ? "tstorms" : "night_tstorms";
        }
    }

    private static Reply error(int status, String type, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("Type", type);
        body.put("Message", message);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
