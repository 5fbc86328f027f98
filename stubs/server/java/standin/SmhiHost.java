/*
 * The pmp3g point forecast is answered with synthetic weather instead of model output, and several
 * parameters are derived from the precipitation alone rather than forecast separately: pmin and
 * pmax are half and one and a half times pmean, and pmedian equals pmean.
 */
package standin;

import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Sky;

/**
 * Stand-in for opendata-download-metfcst.smhi.se
 * /api/category/pmp3g/version/2/geotype/point/lon/{lon}/lat/{lat}/data.json: the point forecast's
 * timeSeries, hourly for 48 hours then 3-hourly to 10 days, each with its parameters (t, ws, wd,
 * gust, r, msl, vis, tcc_mean, pmean, pcat, Wsymb2...), times in UTC.
 */
final class SmhiHost implements StandInServer.Host {

    private static final String VARIANT = "smhi";

    @Override
    public Reply answer(Request request) {
        String[] parts = request.path.split("/");
        // "", "api", "category", "pmp3g", "version", "2", "geotype", "point", "lon", lon, "lat", lat, "data.json"
        if (parts.length != 13 || !"pmp3g".equals(parts[3]) || !"lon".equals(parts[8]) || !"lat".equals(parts[10])
                || !"data.json".equals(parts[12])) {
            return new Reply(404, "application/json", "{\"error\":\"Not Found\"}");
        }
        double lat, lon;
        try {
            lon = Double.parseDouble(parts[9]);
            lat = Double.parseDouble(parts[11]);
        } catch (NumberFormatException e) {
            return new Reply(400, "application/json", "{\"error\":\"Bad Request\"}");
        }
        if (!HostKit.valid(lat, lon)) {
            return new Reply(404, "application/json", "{\"error\":\"Requested point is out of bounds\"}");
        }
        long now = System.currentTimeMillis() / 1000;
        long first = now / 3600 * 3600 + 3600;
        List<Hour> hours = SyntheticWeather.hours(lat, lon, first, 10 * 24, VARIANT);
        List<Object> series = WeatherJson.list();
        for (int i = 0; i < hours.size(); i += i < 48 ? 1 : 3) {
            Hour h = hours.get(i);
            List<Object> parameters = WeatherJson.list();
            parameters.add(parameter("msl", "hmsl", 0, "hPa", WeatherJson.num(h.pressureHpa, 1)));
            parameters.add(parameter("t", "hl", 2, "Cel", WeatherJson.num(h.tempC, 1)));
            parameters.add(parameter("vis", "hl", 2, "km", WeatherJson.num(h.visibilityKm, 1)));
            parameters.add(parameter("wd", "hl", 10, "degree", WeatherJson.num(h.windDir, 0)));
            parameters.add(parameter("ws", "hl", 10, "m/s", WeatherJson.num(h.windMs, 1)));
            parameters.add(parameter("r", "hl", 2, "percent", WeatherJson.num(h.humidity, 0)));
            parameters.add(parameter("tstm", "hl", 0, "percent", h.sky == Sky.THUNDERSTORM ? 60 : 1));
            parameters.add(parameter("tcc_mean", "hl", 0, "octas", WeatherJson.num(h.cloud * 8, 0)));
            parameters.add(parameter("gust", "hl", 10, "m/s", WeatherJson.num(h.gustMs, 1)));
            parameters.add(parameter("pmin", "hl", 0, "kg/m2/h", WeatherJson.num(h.precipMm * 0.5, 1)));
            parameters.add(parameter("pmax", "hl", 0, "kg/m2/h", WeatherJson.num(h.precipMm * 1.5, 1)));
            parameters.add(parameter("spp", "hl", 0, "percent", h.snowCm > 0 ? 100 : h.precipMm > 0 ? 0 : -9));
            parameters.add(parameter("pcat", "hl", 0, "category", category(h)));
            parameters.add(parameter("pmean", "hl", 0, "kg/m2/h", WeatherJson.num(h.precipMm, 1)));
            parameters.add(parameter("pmedian", "hl", 0, "kg/m2/h", WeatherJson.num(h.precipMm, 1)));
            parameters.add(parameter("Wsymb2", "hl", 0, "category", symbol(h.sky, h.precipMm)));
            Map<String, Object> entry = WeatherJson.obj();
            entry.put("validTime", HostKit.utc(h.time));
            entry.put("parameters", parameters);
            series.add(entry);
        }
        Map<String, Object> geometry = WeatherJson.obj();
        geometry.put("type", "Point");
        geometry.put("coordinates", List.of(List.of(lon, lat)));
        Map<String, Object> root = WeatherJson.obj();
        root.put("approvedTime", HostKit.utc(now / 3600 * 3600));
        root.put("referenceTime", HostKit.utc(now / 3600 * 3600));
        root.put("geometry", geometry);
        root.put("timeSeries", series);
        return Reply.json(WeatherJson.write(root));
    }

    private static Map<String, Object> parameter(String name, String levelType, int level, String unit, Object value) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("name", name);
        o.put("levelType", levelType);
        o.put("level", level);
        o.put("unit", unit);
        o.put("values", List.of(value));
        return o;
    }

    /** Precipitation category: 0 none, 1 snow, 2 snow and rain, 3 rain. */
    private static int category(Hour h) {
        if (h.precipMm <= 0) {
            return 0;
        }
        return h.sky == Sky.SNOW ? 1 : h.sky == Sky.SLEET ? 2 : 3;
    }

    /** The weather symbol (Wsymb2, 1..27). */
    private static int symbol(Sky sky, double precipRate) {
        int strength = precipRate < 1 ? 0 : precipRate < 3 ? 1 : 2;
        // Only symbols 1, 3, 6, 7 and 18 to 27 come out. SMHI's 2, 4 and 5 for other cloud amounts
        // and its shower symbols 8 to 17 never appear, and an hour that is only windy gets 3.
        switch (sky) {
            case CLEAR:
                return 1;
            case PARTLY_CLOUDY:
            case WIND:
                return 3;
            case CLOUDY:
                return 6;
            case FOG:
                return 7;
            case RAIN:
                return 18 + strength;
            case SLEET:
                return 22 + strength;
            case SNOW:
                return 25 + strength;
            default:
                return 21;
        }
    }
}
