/*
 * Answers the BOM location search by turning the searched coordinates into a seven-character
 * geohash. It then serves each product for the centre of the geohash cell named in the path,
 * building maps and lists from SyntheticWeather with the shared "bom" variant. These go out
 * through WeatherJson inside a metadata/data envelope, or as an errors list with the HTTP status
 * on failure.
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
 * Stand-in for api.weather.bom.gov.au: /v1/locations?search=lat,lon (the place's geohash), then
 * /v1/locations/{geohash}/observations, /forecasts/daily, /forecasts/hourly and /warnings for the
 * cell the geohash (6 or 7 characters) names. Metric units, times in UTC.
 */
final class BomHost implements StandInServer.Host {

    private static final String VARIANT = "bom";
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    @Override
    public Reply answer(Request request) {
        long now = System.currentTimeMillis() / 1000;
        if ("/v1/locations".equals(request.path)) {
            double[] place = HostKit.latLon(request.param("search", null));
            if (place == null) {
                return error(400, "Search term must be a place name, postcode or coordinates");
            }
            Map<String, Object> location = WeatherJson.obj();
            location.put("geohash", encode(place[0], place[1], 7));
            location.put("id", "STANDIN-" + encode(place[0], place[1], 7));
            GeoPlaces.City city = GeoPlaces.nearest(place[0], place[1]);
            location.put("name", city != null ? city.name : "Stand-in");
            location.put("postcode", null);
            location.put("state", city != null ? city.region : "");
            List<Object> data = WeatherJson.list();
            data.add(location);
            return reply(data);
        }
        String[] parts = request.path.split("/");
        // "", "v1", "locations", geohash, product...
        if (parts.length < 5 || !"locations".equals(parts[2])) {
            return error(404, "Not found");
        }
        double[] place = decode(parts[3]);
        if (place == null) {
            return error(400, "Invalid geohash");
        }
        double lat = place[0], lon = place[1];
        String product = request.path.substring(("/v1/locations/" + parts[3] + "/").length());
        switch (product) {
            case "observations":
                return reply(observation(lat, lon, now));
            case "forecasts/daily":
                return reply(daily(lat, lon, now));
            case "forecasts/hourly":
                return reply(hourly(lat, lon, now));
            case "warnings":
                return reply(warnings(lat, lon, now));
            default:
                return error(404, "Not found");
        }
    }

    private static Map<String, Object> observation(double lat, double lon, long now) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("temp", WeatherJson.num(h.tempC, 1));
        o.put("temp_feels_like", WeatherJson.num(h.apparentC, 1));
        Map<String, Object> wind = WeatherJson.obj();
        wind.put("speed_kilometre", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 0));
        wind.put("speed_knot", WeatherJson.num(h.windMs * 1.943844, 0));
        wind.put("direction", WeatherComHost.compass(h.windDir));
        o.put("wind", wind);
        Map<String, Object> gust = WeatherJson.obj();
        gust.put("speed_kilometre", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 0));
        gust.put("speed_knot", WeatherJson.num(h.gustMs * 1.943844, 0));
        o.put("gust", gust);
        // This is the precipitation of one synthetic hour taken at the 10-minute mark, not a total
        // since 9 am as BOM's field reports.
        o.put("rain_since_9am", WeatherJson.num(h.precipMm, 1));
        o.put("humidity", WeatherJson.num(h.humidity, 0));
        Map<String, Object> station = WeatherJson.obj();
        // The station is always a fixed placeholder at distance 0, where BOM names the observing
        // station that serves the place.
        station.put("bom_id", "000000");
        station.put("name", "Stand-in");
        station.put("distance", 0);
        o.put("station", station);
        return o;
    }

    private static List<Object> daily(double lat, double lon, long now) {
        ZoneId zone = HostKit.zone(lat, lon);
        List<Object> list = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 8, HostKit.offset(zone, now), VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("rain", rain(d.precipMm, d.precipProbability, d.snowCm));
            Map<String, Object> uv = WeatherJson.obj();
            uv.put("category", d.uvMax < 3 ? "low" : d.uvMax < 6 ? "moderate" : d.uvMax < 8 ? "high" : "veryhigh");
            uv.put("max_index", WeatherJson.num(d.uvMax, 0));
            o.put("uv", uv);
            Map<String, Object> astronomical = WeatherJson.obj();
            astronomical.put("sunrise_time", d.sunrise == 0 ? null : HostKit.utc(d.sunrise));
            astronomical.put("sunset_time", d.sunset == 0 ? null : HostKit.utc(d.sunset));
            o.put("astronomical", astronomical);
            o.put("date", HostKit.utc(d.start));
            o.put("temp_max", WeatherJson.num(d.maxC, 0));
            o.put("temp_min", WeatherJson.num(d.minC, 0));
            String phrase = WeatherComHost.phrase(d.sky, true, d.precipMm / 24);
            o.put("extended_text", phrase + ". Winds " + WeatherComHost.compass(d.windDir) + " "
                    + Math.round(SyntheticWeather.toKmh(d.day.windMs)) + " km/h. Daytime temperatures reaching "
                    + Math.round(d.maxC) + " degrees.");
            o.put("icon_descriptor", descriptor(d.sky, true, d.precipMm / 24));
            o.put("short_text", phrase + ".");
            list.add(o);
        }
        return list;
    }

    private static List<Object> hourly(double lat, double lon, long now) {
        List<Object> list = WeatherJson.list();
        for (Hour h : SyntheticWeather.hours(lat, lon, now, 72, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("rain", rain(h.precipMm, h.precipProbability, h.snowCm));
            o.put("temp", WeatherJson.num(h.tempC, 0));
            o.put("temp_feels_like", WeatherJson.num(h.apparentC, 0));
            o.put("dew_point", WeatherJson.num(h.dewPointC, 0));
            Map<String, Object> wind = WeatherJson.obj();
            wind.put("speed_knot", WeatherJson.num(h.windMs * 1.943844, 0));
            wind.put("speed_kilometre", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 0));
            wind.put("direction", WeatherComHost.compass(h.windDir));
            wind.put("gust_speed_knot", WeatherJson.num(h.gustMs * 1.943844, 0));
            wind.put("gust_speed_kilometre", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 0));
            o.put("wind", wind);
            o.put("relative_humidity", WeatherJson.num(h.humidity, 0));
            o.put("uv", WeatherJson.num(h.uvIndex, 0));
            o.put("icon_descriptor", descriptor(h.sky, h.day, h.precipMm));
            o.put("time", HostKit.utc(h.time));
            o.put("is_night", !h.day);
            list.add(o);
        }
        return list;
    }

    private static List<Object> warnings(double lat, double lon, long now) {
        List<Object> list = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> o = WeatherJson.obj();
            o.put("id", "STANDIN" + Math.abs((lat + "," + lon + w.kind + w.start).hashCode()));
            o.put("type", w.kind.toLowerCase() + "_warning");
            o.put("title", text.event + " for " + GeoPlaces.nearest(lat, lon).name);
            o.put("short_title", text.event);
            o.put("state", GeoPlaces.nearest(lat, lon).region);
            o.put("warning_group_type", text.warning ? "major" : "minor");
            o.put("issue_time", HostKit.format(now / 3600 * 3600, java.time.ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss'.000Z'"));
            o.put("expiry_time", HostKit.format(w.end, java.time.ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss'.000Z'"));
            // Every warning is reported in the new phase and issued at the start of the current
            // hour, whereas BOM also reports updated and renewed warnings with their own issue
            // times.
            o.put("phase", "new");
            list.add(o);
        }
        return list;
    }

    private static Map<String, Object> rain(double mm, double chance, double snowCm) {
        Map<String, Object> rain = WeatherJson.obj();
        Map<String, Object> amount = WeatherJson.obj();
        amount.put("min", WeatherJson.num(Math.floor(mm * 0.6), 0));
        amount.put("max", WeatherJson.num(Math.ceil(mm * 1.4), 0));
        amount.put("lower_range", WeatherJson.num(Math.floor(mm * 0.6), 0));
        amount.put("upper_range", WeatherJson.num(Math.ceil(mm * 1.4), 0));
        amount.put("units", "mm");
        rain.put("amount", amount);
        rain.put("chance", WeatherJson.num(chance, 0));
        return rain;
    }

    /** BOM's icon descriptor for the weather. */
    private static String descriptor(Sky sky, boolean day, double precipRate) {
        switch (sky) {
            case CLEAR:
                return day ? "sunny" : "clear";
            case PARTLY_CLOUDY:
                return day ? "mostly_sunny" : "partly_cloudy";
            case CLOUDY:
                return "cloudy";
            case FOG:
                return "fog";
            case WIND:
                return "windy";
            case RAIN:
                return precipRate < 1 ? "light_rain" : precipRate < 3 ? "rain" : "heavy_shower";
            case SLEET:
                return "rain";
            case SNOW:
                return "snow";
            default:
                return "storm";
        }
    }

    private static Reply reply(Object data) {
        Map<String, Object> root = WeatherJson.obj();
        Map<String, Object> metadata = WeatherJson.obj();
        metadata.put("response_timestamp", HostKit.utc(System.currentTimeMillis() / 1000));
        root.put("metadata", metadata);
        root.put("data", data);
        return Reply.json(WeatherJson.write(root));
    }

    private static Reply error(int status, String message) {
        Map<String, Object> root = WeatherJson.obj();
        List<Object> errors = WeatherJson.list();
        Map<String, Object> error = WeatherJson.obj();
        error.put("code", String.valueOf(status));
        error.put("title", message);
        errors.add(error);
        root.put("errors", errors);
        return new Reply(status, "application/json", WeatherJson.write(root));
    }

    static String encode(double lat, double lon, int length) {
        double[] latRange = {-90, 90}, lonRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        while (hash.length() < length) {
            double[] range = even ? lonRange : latRange;
            double value = even ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            if (value >= mid) {
                ch |= 1 << (4 - bit);
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    /** The centre of the geohash's cell; null for text that is not a geohash. */
    static double[] decode(String hash) {
        double[] latRange = {-90, 90}, lonRange = {-180, 180};
        boolean even = true;
        if (hash.isEmpty()) {
            return null;
        }
        for (char c : hash.toCharArray()) {
            int index = BASE32.indexOf(c);
            if (index < 0) {
                return null;
            }
            for (int bit = 4; bit >= 0; bit--) {
                double[] range = even ? lonRange : latRange;
                double mid = (range[0] + range[1]) / 2;
                if ((index >> bit & 1) == 1) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new double[]{(latRange[0] + latRange[1]) / 2, (lonRange[0] + lonRange[1]) / 2};
    }
}
