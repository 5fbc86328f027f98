/*
 * Serves two JSON forms chosen by FcstType; any other value gives a 400. The period form yields at
 * most 13 alternating day and night periods starting at 06:00 and 18:00 local, skipping periods
 * that have already ended, and adds an observation for five minutes before the current hour. The
 * digital form splits seven days of hours into blocks, one per local date, numbered from 1, and
 * its temperatures are always in °F.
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
 * Stand-in for forecast.weather.gov /MapClick.php?lat=&lon=: FcstType=json (the 12-hour periods
 * as parallel arrays under "time" and "data", and the "currentobservation"; unit=1 metric, else
 * US units) and FcstType=digitalJSON (hourly blocks of parallel arrays, keyed by period number,
 * beside "location", "PeriodNameList" and "PeriodNumberList").
 */
final class MapClickHost implements StandInServer.Host {

    private static final String VARIANT = "nws";
    private static final String IMAGES = "https://forecast.weather.gov/newimages/medium/";

    @Override
    public Reply answer(Request request) {
        if (!"/MapClick.php".equals(request.path)) {
            return new Reply(404, "text/html", "<html><body>Not Found</body></html>");
        }
        double lat = HostKit.number(request, "lat"), lon = HostKit.number(request, "lon");
        if (!HostKit.valid(lat, lon)) {
            return new Reply(400, "text/html", "<html><body>Invalid location</body></html>");
        }
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = HostKit.zone(lat, lon);
        String type = request.param("FcstType", "");
        if ("json".equals(type)) {
            return Reply.json(WeatherJson.write(periods(lat, lon, now, zone, "1".equals(request.param("unit", "0")))));
        }
        if ("digitalJSON".equals(type)) {
            return Reply.json(WeatherJson.write(digital(lat, lon, now, zone)));
        }
        return new Reply(400, "text/html", "<html><body>Unknown forecast type</body></html>");
    }

    private static Map<String, Object> location(double lat, double lon, ZoneId zone) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("latitude", String.valueOf(lat));
        o.put("longitude", String.valueOf(lon));
        // The elevation and forecast office are fixed here, and the hazard lists are always empty,
        // unlike the National Weather Service, which gives the point's own elevation, its office
        // and any active hazards.
        o.put("elevation", "30");
        o.put("wfo", "STI");
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        o.put("areaDescription", city != null ? city.name + " " + city.region : "Stand-in");
        o.put("timezone", zone.getId());
        return o;
    }

    private static Map<String, Object> periods(double lat, double lon, long now, ZoneId zone, boolean metric) {
        List<Object> names = WeatherJson.list(), times = WeatherJson.list(), labels = WeatherJson.list(),
                temperature = WeatherJson.list(), pop = WeatherJson.list(), weather = WeatherJson.list(),
                icons = WeatherJson.list(), text = WeatherJson.list();
        int count = 0;
        for (Day d : SyntheticWeather.days(lat, lon, now, 8, HostKit.offset(zone, now), VARIANT)) {
            for (int k = 0; k < 2; k++) {
                boolean daytime = k == 0;
                long start = d.start + (daytime ? 6 : 18) * 3600L;
                if (start + 12 * 3600L <= now || count >= 13) {
                    continue;
                }
                Part p = daytime ? d.day : d.night;
                String day = HostKit.format(d.start, zone, "EEEE");
                names.add(count == 0 ? (daytime ? "Today" : "Tonight") : count == 1 && !daytime ? "Tonight"
                        : daytime ? day : day + " Night");
                times.add(HostKit.format(start, zone, "yyyy-MM-dd'T'HH:mm:ssxxx"));
                labels.add(daytime ? "High" : "Low");
                temperature.add(String.valueOf(Math.round(metric ? p.tempC : SyntheticWeather.toF(p.tempC))));
                pop.add(p.precipProbability >= 10 ? String.valueOf(Math.round(p.precipProbability)) : null);
                String phrase = WeatherComHost.phrase(p.sky, daytime, p.precipMm / 12);
                weather.add(phrase);
                icons.add(IMAGES + image(p.sky, daytime) + (HostKit.wet(p.sky) && p.precipProbability >= 20
                        ? String.valueOf(Math.round(p.precipProbability / 10) * 10) : "") + ".png");
                text.add(phrase + ", with a " + (daytime ? "high" : "low") + " near " + Math.round(metric ? p.tempC
                        : SyntheticWeather.toF(p.tempC)) + ". " + WeatherComHost.compass(p.windDir) + " wind around "
                        + Math.round(SyntheticWeather.toMph(p.windMs)) + " mph.");
                count++;
            }
        }
        Map<String, Object> time = WeatherJson.obj();
        time.put("layoutKey", "k-p12h-n13-1");
        time.put("startPeriodName", names);
        time.put("startValidTime", times);
        time.put("tempLabel", labels);
        Map<String, Object> data = WeatherJson.obj();
        data.put("temperature", temperature);
        data.put("pop", pop);
        data.put("weather", weather);
        data.put("iconLink", icons);
        data.put("hazard", WeatherJson.list());
        data.put("hazardUrl", WeatherJson.list());
        data.put("text", text);

        Hour h = SyntheticWeather.hour(lat, lon, now / 3600 * 3600 - 300, VARIANT);
        Map<String, Object> current = WeatherJson.obj();
        current.put("id", "S" + AccuWeatherHost.encode(lat, lon));
        current.put("name", "Stand-in");
        current.put("latitude", String.valueOf(lat));
        current.put("longitude", String.valueOf(lon));
        current.put("Date", HostKit.format(h.time, zone, "d MMM HH:mm a z"));
        current.put("Temp", String.valueOf(Math.round(metric ? h.tempC : SyntheticWeather.toF(h.tempC))));
        current.put("Dewp", String.valueOf(Math.round(metric ? h.dewPointC : SyntheticWeather.toF(h.dewPointC))));
        current.put("Relh", String.valueOf(Math.round(h.humidity)));
        current.put("Winds", String.valueOf(Math.round(SyntheticWeather.toMph(h.windMs))));
        current.put("Windd", String.valueOf(Math.round(h.windDir)));
        current.put("Gust", String.valueOf(Math.round(SyntheticWeather.toMph(h.gustMs))));
        current.put("Weather", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        current.put("Weatherimage", (h.day ? "" : "n") + image(h.sky, true) + ".png");
        current.put("Visibility", String.format(java.util.Locale.ROOT, "%.2f", SyntheticWeather.toMiles(h.visibilityKm)));
        current.put("Altimeter", String.format(java.util.Locale.ROOT, "%.1f", h.pressureHpa));
        current.put("SLP", String.format(java.util.Locale.ROOT, "%.2f", SyntheticWeather.toInHg(h.pressureHpa)));
        current.put("timezone", HostKit.format(h.time, zone, "z"));
        current.put("WindChill", h.apparentC < h.tempC ? String.valueOf(Math.round(SyntheticWeather.toF(h.apparentC))) : "NA");

        Map<String, Object> root = WeatherJson.obj();
        root.put("operationalMode", "Production");
        root.put("srsName", "WGS 1984");
        root.put("creationDate", HostKit.format(now, zone, "yyyy-MM-dd'T'HH:mm:ssxxx"));
        root.put("location", location(lat, lon, zone));
        root.put("time", time);
        root.put("data", data);
        root.put("currentobservation", current);
        return root;
    }

    private static Map<String, Object> digital(double lat, double lon, long now, ZoneId zone) {
        Map<String, Object> root = WeatherJson.obj();
        root.put("location", location(lat, lon, zone));
        List<Hour> hours = SyntheticWeather.hours(lat, lon, now, 7 * 24, VARIANT);
        Map<String, Object> names = WeatherJson.obj();
        List<Object> numbers = WeatherJson.list();
        Map<String, Object> block = null;
        int period = 0;
        String currentDay = null;
        for (Hour h : hours) {
            String day = HostKit.format(h.time, zone, "yyyy-MM-dd");
            if (!day.equals(currentDay)) {
                currentDay = day;
                period++;
                names.put(String.valueOf(period), HostKit.format(h.time, zone, "EEEE"));
                numbers.add(String.valueOf(period));
                block = WeatherJson.obj();
                block.put("periodName", HostKit.format(h.time, zone, "EEEE"));
                for (String name : new String[]{"unixtime", "windSpeed", "windDirection", "windGust", "pop", "relativeHumidity",
                        "temperature", "iconLink", "weather", "cloudAmount"}) {
                    block.put(name, WeatherJson.list());
                }
                root.put(String.valueOf(period), block);
            }
            add(block, "unixtime", String.valueOf(h.time));
            add(block, "windSpeed", String.valueOf(Math.round(SyntheticWeather.toMph(h.windMs))));
            add(block, "windDirection", String.valueOf(Math.round(h.windDir)));
            add(block, "windGust", h.gustMs >= h.windMs + 4 ? String.valueOf(Math.round(SyntheticWeather.toMph(h.gustMs))) : null);
            add(block, "pop", String.valueOf(Math.round(h.precipProbability)));
            add(block, "relativeHumidity", String.valueOf(Math.round(h.humidity)));
            add(block, "temperature", String.valueOf(Math.round(SyntheticWeather.toF(h.tempC))));
            add(block, "iconLink", (h.day ? "" : "n") + image(h.sky, true) + ".png");
            add(block, "weather", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
            add(block, "cloudAmount", String.valueOf(Math.round(h.cloud * 100)));
        }
        root.put("PeriodNameList", names);
        root.put("PeriodNumberList", numbers);
        return root;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> block, String name, Object value) {
        ((List<Object>) block.get(name)).add(value);
    }

    /** The forecast image name (without ".png"); night images start with "n". */
    private static String image(Sky sky, boolean day) {
        String code;
        switch (sky) {
            case CLEAR:
                code = "skc";
                break;
            case PARTLY_CLOUDY:
                code = "sct";
                break;
            case CLOUDY:
                code = "ovc";
                break;
            case FOG:
                code = "fg";
                break;
            case WIND:
                code = "wind";
                break;
            case RAIN:
                code = "ra";
                break;
            case SLEET:
                code = "rasn";
                break;
            case SNOW:
                code = "sn";
                break;
            default:
                code = "tsra";
                break;
        }
        return day ? code : "n" + code;
    }
}
