/*
 * Generates 246 synthetic hours from the current UTC hour, six more than ten days, so the last
 * entry's six-hour span is complete. After the first 60 entries, only hours whose epoch time
 * divides evenly by 21600 are kept. next() sums a span's precipitation and takes its highest
 * chance and its wettest hour's sky.
 */
package standin;

import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for api.met.no /weatherapi/locationforecast/2.0/complete (and /compact) for lat, lon:
 * a GeoJSON feature whose timeseries is hourly for 60 hours (with next_1_hours, next_6_hours),
 * then 6-hourly to 10 days (next_6_hours only); metric units, times in UTC.
 */
final class MetNoHost implements StandInServer.Host {

    private static final String VARIANT = "met.no";

    @Override
    public Reply answer(Request request) {
        // The compact and complete paths get the same full details and no next_12_hours, unlike
        // met.no, whose compact form has fewer fields and which adds 12-hour summaries.
        if (!request.path.startsWith("/weatherapi/locationforecast/2.0/")) {
            return new Reply(404, "text/plain", "Not found");
        }
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "text/plain", "Invalid coordinates");
        }
        long now = System.currentTimeMillis() / 1000;
        long first = now / 3600 * 3600;
        List<Hour> hours = SyntheticWeather.hours(lat, lon, first, 10 * 24 + 6, VARIANT);
        List<Object> series = WeatherJson.list();
        for (int i = 0; i + 6 < hours.size(); i++) {
            // hourly for 60 hours, then the steps at 00, 06, 12 and 18 UTC
            if (i >= 60 && hours.get(i).time % 21600 != 0) {
                continue;
            }
            Hour h = hours.get(i);
            Map<String, Object> details = WeatherJson.obj();
            details.put("air_pressure_at_sea_level", WeatherJson.num(h.pressureHpa, 1));
            details.put("air_temperature", WeatherJson.num(h.tempC, 1));
            details.put("cloud_area_fraction", WeatherJson.num(h.cloud * 100, 1));
            details.put("dew_point_temperature", WeatherJson.num(h.dewPointC, 1));
            details.put("relative_humidity", WeatherJson.num(h.humidity, 1));
            details.put("ultraviolet_index_clear_sky", WeatherJson.num(h.uvIndex, 1));
            details.put("wind_from_direction", WeatherJson.num(h.windDir, 1));
            details.put("wind_speed", WeatherJson.num(h.windMs, 1));
            details.put("wind_speed_of_gust", WeatherJson.num(h.gustMs, 1));
            Map<String, Object> instant = WeatherJson.obj();
            instant.put("details", details);
            Map<String, Object> data = WeatherJson.obj();
            data.put("instant", instant);
            if (i < 60) {
                data.put("next_1_hours", next(hours.subList(i, i + 1)));
            }
            data.put("next_6_hours", next(hours.subList(i, i + 6)));
            Map<String, Object> entry = WeatherJson.obj();
            entry.put("time", HostKit.utc(h.time));
            entry.put("data", data);
            series.add(entry);
        }
        Map<String, Object> units = WeatherJson.obj();
        units.put("air_temperature", "celsius");
        units.put("precipitation_amount", "mm");
        units.put("wind_speed", "m/s");
        Map<String, Object> meta = WeatherJson.obj();
        meta.put("updated_at", HostKit.utc(now / 3600 * 3600));
        meta.put("units", units);
        Map<String, Object> properties = WeatherJson.obj();
        properties.put("meta", meta);
        properties.put("timeseries", series);
        Map<String, Object> geometry = WeatherJson.obj();
        geometry.put("type", "Point");
        geometry.put("coordinates", List.of(lon, lat, 10));
        Map<String, Object> root = WeatherJson.obj();
        root.put("type", "Feature");
        root.put("geometry", geometry);
        root.put("properties", properties);
        return Reply.json(WeatherJson.write(root));
    }

    /** The summary and amounts of the hours that follow a point in time. */
    private static Map<String, Object> next(List<Hour> span) {
        double precip = 0, chance = 0;
        Hour worst = span.get(0);
        for (Hour h : span) {
            precip += h.precipMm;
            chance = Math.max(chance, h.precipProbability);
            if (h.precipMm > worst.precipMm) {
                worst = h;
            }
        }
        Map<String, Object> summary = WeatherJson.obj();
        summary.put("symbol_code", symbol(worst.sky, span.get(0).day, precip / span.size()));
        Map<String, Object> details = WeatherJson.obj();
        details.put("precipitation_amount", WeatherJson.num(precip, 1));
        details.put("probability_of_precipitation", WeatherJson.num(chance, 1));
        Map<String, Object> o = WeatherJson.obj();
        o.put("summary", summary);
        o.put("details", details);
        return o;
    }

    /** met.no's symbol code, with _day or _night where the symbol has both. */
    private static String symbol(Sky sky, boolean day, double precipRate) {
        String suffix = day ? "_day" : "_night";
        switch (sky) {
            case CLEAR:
                return "clearsky" + suffix;
            case PARTLY_CLOUDY:
            case WIND:
                return "partlycloudy" + suffix;
            case CLOUDY:
                return "cloudy";
            case FOG:
                return "fog";
            case RAIN:
                return precipRate < 1 ? "lightrain" : precipRate < 3 ? "rain" : "heavyrain";
            case SLEET:
                return "sleet";
            case SNOW:
                return precipRate < 1 ? "lightsnow" : "snow";
            default:
                return "rainandthunder";
        }
    }
}
