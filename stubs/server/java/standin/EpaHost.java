package standin;

import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Hour;

/**
 * Stand-in for data.epa.gov /efservice/getEnvirofactsUVHOURLY/CITY/{city}/STATE/{state}/JSON: the
 * hourly UV index of today for a city of the built-in list, local times as "MMM/dd/yyyy hh a".
 */
final class EpaHost implements StandInServer.Host {

    private static final String VARIANT = "nws";

    @Override
    public Reply answer(Request request) {
        String[] parts = request.path.split("/");
        // "", "efservice", "getEnvirofactsUVHOURLY", "CITY", city, "STATE", state, "JSON"
        if (parts.length != 8 || !"getEnvirofactsUVHOURLY".equals(parts[2]) || !"CITY".equalsIgnoreCase(parts[3])
                || !"STATE".equalsIgnoreCase(parts[5])) {
            return new Reply(404, "application/json", "[]");
        }
        GeoPlaces.City city = null;
        for (GeoPlaces.City candidate : GeoPlaces.CITIES) {
            // Only the city name is matched, among US entries, and the last match wins. The state
            // from the path is just echoed back, whereas the EPA service filters on both city and
            // state.
            if ("US".equals(candidate.countryCode) && candidate.name.equalsIgnoreCase(parts[4])) {
                city = candidate;
            }
        }
        List<Object> list = WeatherJson.list();
        if (city == null) {
            return Reply.json(WeatherJson.write(list));
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = ZoneId.of(city.zone);
        long start = HostKit.midnight(now, zone) + 4 * 3600;
        int order = 1;
        for (Hour h : SyntheticWeather.hours(city.lat, city.lon, start, 18, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("ORDER", order++);
            o.put("ZIP", "");
            o.put("CITY", city.name.toUpperCase(Locale.ROOT));
            o.put("STATE", parts[6].toUpperCase(Locale.ROOT));
            o.put("DATE_TIME", HostKit.format(h.time, zone, "MMM/dd/yyyy hh a").toUpperCase(Locale.ROOT));
            o.put("UV_VALUE", Math.round(h.uvIndex));
            list.add(o);
        }
        return Reply.json(WeatherJson.write(list));
    }
}
