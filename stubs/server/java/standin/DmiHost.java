/*
 * Answers two kinds of request with synthetic weather for the asked point. The forecast path needs
 * cmd=llj and a valid lat/lon, and otherwise replies 400. It builds 5 * 24 entries from
 * SyntheticWeather starting at local midnight, plus per-day aggregates and 12-hour symbols, with
 * times in the place's own zone. The forecast's id comes from AccuWeatherHost.encode of the
 * coordinates. The warnings path decodes that id back into the place and replies 404 if it can't,
 * then lists warnings with their times multiplied by 1000. Any other path gets 404.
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
 * Stand-in for www.dmi.dk: the point forecast /NinJo2DmiDk/ninjo2dmidk?cmd=llj&lat=&lon= (an id
 * for the place, hourly "timeserie" for 5 days, "aggData" and "twelveHourSymbols" per day, local
 * times as yyyyMMddHHmmss) and the warnings /dmidk_byvejrWS/rest/texts/varsler/geonameid/{id}.
 */
final class DmiHost implements StandInServer.Host {

    private static final String VARIANT = "dmi";

    @Override
    public Reply answer(Request request) {
        long now = System.currentTimeMillis() / 1000;
        if ("/NinJo2DmiDk/ninjo2dmidk".equals(request.path)) {
            double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
            if (!"llj".equals(request.param("cmd", "")) || !HostKit.valid(lat, lon)) {
                return new Reply(400, "application/json", "{}");
            }
            return Reply.json(WeatherJson.write(forecast(lat, lon, now)));
        }
        String prefix = "/dmidk_byvejrWS/rest/texts/varsler/geonameid/";
        if (request.path.startsWith(prefix)) {
            double[] place = AccuWeatherHost.decode(request.path.substring(prefix.length()));
            if (place == null) {
                return new Reply(404, "application/json", "{}");
            }
            return Reply.json(WeatherJson.write(warnings(place[0], place[1], now)));
        }
        return new Reply(404, "application/json", "{}");
    }

    private static Map<String, Object> forecast(double lat, double lon, long now) {
        ZoneId zone = HostKit.zone(lat, lon);
        Map<String, Object> o = WeatherJson.obj();
        o.put("id", AccuWeatherHost.encode(lat, lon));
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        o.put("city", city != null ? city.name : "Stand-in");
        o.put("country", city != null ? city.countryCode : "");
        o.put("latitude", lat);
        o.put("longitude", lon);
        o.put("timezone", zone.getId());
        o.put("lastupdate", HostKit.format(now / 3600 * 3600, zone, "yyyyMMddHHmmss"));
        List<Object> series = WeatherJson.list();
        long start = HostKit.midnight(now, zone);
        for (Hour h : SyntheticWeather.hours(lat, lon, start, 5 * 24, VARIANT)) {
            Map<String, Object> t = WeatherJson.obj();
            t.put("time", HostKit.format(h.time, zone, "yyyyMMddHHmmss"));
            t.put("temp", WeatherJson.num(h.tempC, 1));
            t.put("symbol", symbol(h.sky, h.day, h.precipMm));
            t.put("precipType", h.sky == Sky.SNOW ? "sne" : h.sky == Sky.SLEET ? "slud" : "regn");
            t.put("precip1", WeatherJson.num(h.precipMm, 1));
            t.put("humidity", WeatherJson.num(h.humidity, 0));
            t.put("pressure", WeatherJson.num(h.pressureHpa, 1));
            t.put("visibility", WeatherJson.num(h.visibilityKm * 1000, 0));
            t.put("windSpeed", WeatherJson.num(h.windMs, 1));
            t.put("windGust", WeatherJson.num(h.gustMs, 1));
            t.put("windDegree", WeatherJson.num(h.windDir, 0));
            t.put("windDir", WeatherComHost.compass(h.windDir).replace('W', 'V'));
            series.add(t);
        }
        o.put("timeserie", series);
        List<Object> aggData = WeatherJson.list();
        List<Object> symbols = WeatherJson.list();
        for (Day d : SyntheticWeather.days(lat, lon, now, 5, HostKit.offset(zone, now), VARIANT)) {
            String date = HostKit.format(d.start, zone, "yyyyMMdd");
            Map<String, Object> a = WeatherJson.obj();
            a.put("time", date + "000000");
            a.put("maxTemp", WeatherJson.num(d.maxC, 1));
            a.put("minTemp", WeatherJson.num(d.minC, 1));
            a.put("precipSum", WeatherJson.num(d.precipMm, 1));
            a.put("windSpeed", WeatherJson.num(d.windMaxMs, 1));
            aggData.add(a);
            Map<String, Object> s = WeatherJson.obj();
            s.put("time", date + "060000");
            s.put("symbol12", symbol(d.day.sky, true, d.day.precipMm / 12));
            symbols.add(s);
        }
        o.put("aggData", aggData);
        o.put("twelveHourSymbols", symbols);
        return o;
    }

    private static Map<String, Object> warnings(double lat, double lon, long now) {
        List<Object> list = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> o = WeatherJson.obj();
            o.put("warningTitle", text.event);
            o.put("warningText", text.description);
            o.put("validFrom", w.start * 1000);
            o.put("validTo", w.end * 1000);
            list.add(o);
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("actualWarnings", list);
        return o;
    }

    /** DMI's weather symbol; the night forms are the day ones plus 100. */
    private static int symbol(Sky sky, boolean day, double precipRate) {
        int code;
        switch (sky) {
            case CLEAR:
                code = 1;
                break;
            case PARTLY_CLOUDY:
                code = 2;
                break;
            case FOG:
                code = 45;
                break;
            case RAIN:
                code = precipRate < 1 ? 60 : 63;
                break;
            case SLEET:
                code = 68;
                break;
            case SNOW:
                code = precipRate < 1 ? 70 : 73;
                break;
            case THUNDERSTORM:
                code = 95;
                break;
            default:
                code = 3;
                break;
        }
        // Night codes are the day code plus 100. For example, rain under 1 mm at night gives 60 +
        // 100 = 160.
        return day ? code : code + 100;
    }
}
