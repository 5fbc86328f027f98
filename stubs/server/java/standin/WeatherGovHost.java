/*
 * Answers api.weather.gov-shaped requests by routing on the path, taking the place from the path
 * or the point query, building the matching document from SyntheticWeather's days, hours and
 * warnings, and writing it with WeatherJson as geo+json. Each /points reply hands out forecast,
 * grid and station URLs whose ids encode the place, so later requests need no shared state.
 * Failures come back as problem+json bodies with the given status, title and detail.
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
 * Stand-in for api.weather.gov: /points/{lat},{lon} (the URLs of the place's grid cell, its
 * stations and its nearest city), /gridpoints/STI/{x},{y}/forecast (12-hour periods),
 * .../forecast/hourly, /gridpoints/STI/{x},{y} (raw grid data), .../stations,
 * /stations/{id}/observations/latest and /alerts/active?point=lat,lon. The grid cell and station
 * ids carry the coordinates. Times carry their offset as +hhmm.
 */
final class WeatherGovHost implements StandInServer.Host {

    private static final String VARIANT = "nws";
    private static final String BASE = "https://api.weather.gov";
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ssxx";

    @Override
    public Reply answer(Request request) {
        long now = System.currentTimeMillis() / 1000;
        String path = request.path;
        String[] parts = path.split("/");
        if (path.startsWith("/points/")) {
            double[] place = HostKit.latLon(path.substring("/points/".length()));
            if (place == null) {
                return problem(400, "Invalid Parameter", "Parameter \"point\" is invalid");
            }
            return json(points(place[0], place[1]));
        }
        // Only the one office code that points hands out is routed here. A grid path with any
        // other office falls through to the final 404, unlike api.weather.gov, which serves every
        // forecast office.
        if (path.startsWith("/gridpoints/STI/") && parts.length >= 4) {
            double[] place = cell(parts[3]);
            if (place == null) {
                return problem(404, "Not Found", "Grid point not found");
            }
            String rest = path.substring(("/gridpoints/STI/" + parts[3]).length());
            switch (rest) {
                case "/forecast":
                    return json(periods(place[0], place[1], now));
                case "/forecast/hourly":
                    return json(hourly(place[0], place[1], now));
                case "":
                    return json(grid(place[0], place[1], now));
                case "/stations":
                    return json(stations(place[0], place[1]));
                default:
                    return problem(404, "Not Found", "Not found");
            }
        }
        if (path.startsWith("/stations/") && path.endsWith("/observations/latest")) {
            double[] place = parts[2].startsWith("S") ? AccuWeatherHost.decode(parts[2].substring(1)) : null;
            if (place == null) {
                return problem(404, "Not Found", "Station not found");
            }
            return json(observation(place[0], place[1], now));
        }
        if ("/alerts/active".equals(path)) {
            // Any point that latLon cannot read gives 400 here, unlike api.weather.gov, where the
            // endpoint with no point at all lists every active alert.
            double[] place = HostKit.latLon(request.param("point", null));
            if (place == null) {
                return problem(400, "Bad Request", "Invalid point");
            }
            return json(alerts(place[0], place[1], now));
        }
        return problem(404, "Not Found", "Not found");
    }

    private static String cellId(double lat, double lon) {
        return Math.round((lat + 90) * 100) + "," + Math.round((lon + 180) * 100);
    }

    private static double[] cell(String id) {
        try {
            String[] xy = id.split(",");
            return new double[]{Long.parseLong(xy[0]) / 100.0 - 90, Long.parseLong(xy[1]) / 100.0 - 180};
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> points(double lat, double lon) {
        String grid = BASE + "/gridpoints/STI/" + cellId(lat, lon);
        Map<String, Object> p = WeatherJson.obj();
        p.put("@id", BASE + "/points/" + lat + "," + lon);
        p.put("cwa", "STI");
        p.put("gridId", "STI");
        // Unlike api.weather.gov, where gridX and gridY index a forecast office's grid, these are
        // the latitude and longitude shifted and scaled by 100, the same numbers cellId puts in
        // the path; for example, lat 40.71 gives (40.71 + 90) * 100 = 13071.
        p.put("gridX", Math.round((lat + 90) * 100));
        p.put("gridY", Math.round((lon + 180) * 100));
        p.put("forecast", grid + "/forecast");
        p.put("forecastHourly", grid + "/forecast/hourly");
        p.put("forecastGridData", grid);
        p.put("observationStations", grid + "/stations");
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        Map<String, Object> relative = WeatherJson.obj();
        Map<String, Object> cityProperties = WeatherJson.obj();
        cityProperties.put("city", city != null ? city.name : "Stand-in");
        cityProperties.put("state", city != null ? state(city.region) : "");
        relative.put("properties", cityProperties);
        p.put("relativeLocation", relative);
        p.put("timeZone", HostKit.zone(lat, lon).getId());
        return feature(p);
    }

    private static Map<String, Object> periods(double lat, double lon, long now) {
        ZoneId zone = HostKit.zone(lat, lon);
        List<Object> list = WeatherJson.list();
        int number = 1;
        for (Day d : SyntheticWeather.days(lat, lon, now, 8, HostKit.offset(zone, now), VARIANT)) {
            for (int k = 0; k < 2; k++) {
                boolean daytime = k == 0;
                long start = d.start + (daytime ? 6 : 18) * 3600L, end = start + 12 * 3600L;
                if (end <= now || number > 14) {
                    continue;
                }
                SyntheticWeather.Part p = daytime ? d.day : d.night;
                Map<String, Object> o = WeatherJson.obj();
                o.put("number", number);
                o.put("name", name(number, daytime, d.start, zone));
                o.put("startTime", HostKit.format(Math.max(start, now / 3600 * 3600), zone, TIME));
                o.put("endTime", HostKit.format(end, zone, TIME));
                o.put("isDaytime", daytime);
                o.put("temperature", WeatherJson.num(SyntheticWeather.toF(p.tempC), 0));
                o.put("temperatureUnit", "F");
                o.put("probabilityOfPrecipitation", unit("wmoUnit:percent", p.precipProbability >= 10 ? WeatherJson.num(p.precipProbability, 0) : null));
                o.put("windSpeed", Math.round(SyntheticWeather.toMph(p.windMs)) + " mph");
                o.put("windDirection", WeatherComHost.compass(p.windDir));
                o.put("icon", icon(p.sky, daytime, p.precipProbability, "medium"));
                String phrase = WeatherComHost.phrase(p.sky, daytime, p.precipMm / 12);
                o.put("shortForecast", phrase);
                o.put("detailedForecast", phrase + ", with a " + (daytime ? "high" : "low") + " near "
                        + Math.round(SyntheticWeather.toF(p.tempC)) + ". " + WeatherComHost.compass(p.windDir) + " wind around "
                        + Math.round(SyntheticWeather.toMph(p.windMs)) + " mph.");
                list.add(o);
                number++;
            }
        }
        Map<String, Object> p = WeatherJson.obj();
        p.put("units", "us");
        p.put("updated", HostKit.format(now / 3600 * 3600, java.time.ZoneOffset.UTC, TIME));
        p.put("periods", list);
        return feature(p);
    }

    private static String name(int number, boolean daytime, long dayStart, ZoneId zone) {
        if (number == 1) {
            return daytime ? "Today" : "Tonight";
        }
        if (number == 2 && !daytime) {
            return "Tonight";
        }
        String day = HostKit.format(dayStart, zone, "EEEE");
        return daytime ? day : day + " Night";
    }

    private static Map<String, Object> hourly(double lat, double lon, long now) {
        ZoneId zone = HostKit.zone(lat, lon);
        List<Object> list = WeatherJson.list();
        int number = 1;
        for (Hour h : SyntheticWeather.hours(lat, lon, now, 156, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("number", number++);
            o.put("name", "");
            o.put("startTime", HostKit.format(h.time, zone, TIME));
            o.put("endTime", HostKit.format(h.time + 3600, zone, TIME));
            o.put("isDaytime", h.day);
            o.put("temperature", WeatherJson.num(SyntheticWeather.toF(h.tempC), 0));
            o.put("temperatureUnit", "F");
            o.put("probabilityOfPrecipitation", unit("wmoUnit:percent", WeatherJson.num(h.precipProbability, 0)));
            o.put("dewpoint", unit("wmoUnit:degC", WeatherJson.num(h.dewPointC, 2)));
            o.put("relativeHumidity", unit("wmoUnit:percent", WeatherJson.num(h.humidity, 0)));
            o.put("windSpeed", Math.round(SyntheticWeather.toMph(h.windMs)) + " mph");
            o.put("windDirection", WeatherComHost.compass(h.windDir));
            o.put("icon", icon(h.sky, h.day, h.precipProbability, "small"));
            o.put("shortForecast", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
            o.put("detailedForecast", "");
            list.add(o);
        }
        Map<String, Object> p = WeatherJson.obj();
        p.put("units", "us");
        p.put("periods", list);
        return feature(p);
    }

    private static Map<String, Object> grid(double lat, double lon, long now) {
        List<Hour> hours = SyntheticWeather.hours(lat, lon, now - 3600, 7 * 24, VARIANT);
        // Only these eight layers are served, and every entry lasts exactly one hour, or six for
        // precipitation. api.weather.gov carries many more layers and merges runs of equal values
        // into entries with longer durations.
        String[] names = {"temperature", "dewpoint", "relativeHumidity", "windChill", "heatIndex", "skyCover", "windGust",
                "quantitativePrecipitation"};
        String[] units = {"wmoUnit:degC", "wmoUnit:degC", "wmoUnit:percent", "wmoUnit:degC", "wmoUnit:degC", "wmoUnit:percent",
                "wmoUnit:km_h-1", "wmoUnit:mm"};
        Map<String, Object> p = WeatherJson.obj();
        p.put("updateTime", HostKit.format(now / 3600 * 3600, java.time.ZoneOffset.UTC, TIME));
        for (int n = 0; n < names.length; n++) {
            List<Object> values = WeatherJson.list();
            // precipitation comes in 6-hour sums, the others hourly
            int step = n == 7 ? 6 : 1;
            for (int i = 0; i + step <= hours.size(); i += step) {
                Hour h = hours.get(i);
                Object value;
                switch (names[n]) {
                    case "temperature":
                        value = WeatherJson.num(h.tempC, 2);
                        break;
                    case "dewpoint":
                        value = WeatherJson.num(h.dewPointC, 2);
                        break;
                    case "relativeHumidity":
                        value = WeatherJson.num(h.humidity, 0);
                        break;
                    case "windChill":
                        value = h.apparentC < h.tempC ? WeatherJson.num(h.apparentC, 2) : null;
                        break;
                    case "heatIndex":
                        value = h.apparentC > h.tempC ? WeatherJson.num(h.apparentC, 2) : null;
                        break;
                    case "skyCover":
                        value = WeatherJson.num(h.cloud * 100, 0);
                        break;
                    case "windGust":
                        value = WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 2);
                        break;
                    default:
                        double sum = 0;
                        for (int k = i; k < i + step; k++) {
                            sum += hours.get(k).precipMm;
                        }
                        value = WeatherJson.num(sum, 2);
                        break;
                }
                Map<String, Object> entry = WeatherJson.obj();
                entry.put("validTime", HostKit.format(h.time, java.time.ZoneOffset.UTC, TIME) + "/PT" + step + "H");
                entry.put("value", value);
                values.add(entry);
            }
            Map<String, Object> layer = WeatherJson.obj();
            layer.put("uom", units[n]);
            layer.put("values", values);
            p.put(names[n], layer);
        }
        return feature(p);
    }

    private static Map<String, Object> stations(double lat, double lon) {
        List<Object> features = WeatherJson.list();
        double[][] offsets = {{0.15, -0.1}, {0.02, 0.03}, {-0.2, 0.1}};
        for (double[] offset : offsets) {
            double sLat = lat + offset[0], sLon = lon + offset[1];
            String id = "S" + AccuWeatherHost.encode(sLat, sLon);
            Map<String, Object> f = WeatherJson.obj();
            f.put("id", BASE + "/stations/" + id);
            f.put("type", "Feature");
            Map<String, Object> geometry = WeatherJson.obj();
            geometry.put("type", "Point");
            List<Object> coordinates = WeatherJson.list();
            coordinates.add(sLon);
            coordinates.add(sLat);
            geometry.put("coordinates", coordinates);
            f.put("geometry", geometry);
            Map<String, Object> properties = WeatherJson.obj();
            properties.put("stationIdentifier", id);
            properties.put("name", "Stand-in station " + id);
            properties.put("timeZone", HostKit.zone(lat, lon).getId());
            f.put("properties", properties);
            features.add(f);
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("type", "FeatureCollection");
        o.put("features", features);
        return o;
    }

    private static Map<String, Object> observation(double lat, double lon, long now) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 3600 * 3600 - 600, VARIANT);
        Map<String, Object> p = WeatherJson.obj();
        p.put("timestamp", HostKit.format(h.time, java.time.ZoneOffset.UTC, TIME));
        p.put("textDescription", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        p.put("icon", icon(h.sky, h.day, 0, "medium"));
        p.put("temperature", unit("wmoUnit:degC", WeatherJson.num(h.tempC, 1)));
        p.put("dewpoint", unit("wmoUnit:degC", WeatherJson.num(h.dewPointC, 1)));
        p.put("windDirection", unit("wmoUnit:degree_(angle)", WeatherJson.num(h.windDir, 0)));
        p.put("windSpeed", unit("wmoUnit:km_h-1", WeatherJson.num(SyntheticWeather.toKmh(h.windMs), 1)));
        p.put("windGust", unit("wmoUnit:km_h-1", WeatherJson.num(SyntheticWeather.toKmh(h.gustMs), 1)));
        p.put("barometricPressure", unit("wmoUnit:Pa", WeatherJson.num(h.pressureHpa * 100, 0)));
        p.put("visibility", unit("wmoUnit:m", WeatherJson.num(h.visibilityKm * 1000, 0)));
        p.put("relativeHumidity", unit("wmoUnit:percent", WeatherJson.num(h.humidity, 1)));
        p.put("windChill", unit("wmoUnit:degC", h.apparentC < h.tempC ? WeatherJson.num(h.apparentC, 1) : null));
        p.put("heatIndex", unit("wmoUnit:degC", h.apparentC > h.tempC ? WeatherJson.num(h.apparentC, 1) : null));
        return feature(p);
    }

    private static Map<String, Object> alerts(double lat, double lon, long now) {
        ZoneId zone = HostKit.zone(lat, lon);
        List<Object> features = WeatherJson.list();
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            // Each alert has only these six properties, and severity is only Severe or Moderate.
            // api.weather.gov alerts also carry fields such as areaDesc, urgency and certainty,
            // and use further severity levels such as Extreme and Minor.
            Map<String, Object> p = WeatherJson.obj();
            p.put("headline", text.event + " issued " + HostKit.format(now / 3600 * 3600, zone, "MMMM d 'at' h:mma z"));
            p.put("description", text.description);
            p.put("effective", HostKit.format(w.start, zone, TIME));
            p.put("ends", HostKit.format(w.end, zone, TIME));
            p.put("event", text.event);
            p.put("severity", text.warning ? "Severe" : "Moderate");
            features.add(feature(p));
        }
        Map<String, Object> o = WeatherJson.obj();
        o.put("type", "FeatureCollection");
        o.put("features", features);
        o.put("title", "Current watches, warnings, and advisories");
        return o;
    }

    /** An icon URL in the API's form, with the chance after a comma when it counts. */
    static String icon(Sky sky, boolean day, double chance, String size) {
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
                code = "fog";
                break;
            case WIND:
                code = "wind_sct";
                break;
            case RAIN:
                code = "rain";
                break;
            case SLEET:
                code = "rain_snow";
                break;
            case SNOW:
                code = "snow";
                break;
            default:
                code = "tsra";
                break;
        }
        if (HostKit.wet(sky) && chance >= 20) {
            code += "," + Math.round(chance);
        }
        return BASE + "/icons/land/" + (day ? "day" : "night") + "/" + code + "?size=" + size;
    }

    private static String state(String region) {
        String[][] states = {{"New York", "NY"}, {"California", "CA"}, {"Illinois", "IL"}, {"Colorado", "CO"}, {"Texas", "TX"},
                {"Hawaii", "HI"}};
        for (String[] state : states) {
            if (state[0].equals(region)) {
                return state[1];
            }
        }
        // A region outside the table gets its first two letters uppercased, which need not match
        // the postal code api.weather.gov would give.
        return region.length() >= 2 ? region.substring(0, 2).toUpperCase(Locale.ROOT) : region;
    }

    private static Map<String, Object> unit(String unitCode, Object value) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("unitCode", unitCode);
        o.put("value", value);
        return o;
    }

    private static Map<String, Object> feature(Map<String, Object> properties) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("type", "Feature");
        o.put("properties", properties);
        return o;
    }

    private static Reply json(Map<String, Object> body) {
        return new Reply(200, "application/geo+json", WeatherJson.write(body));
    }

    private static Reply problem(int status, String title, String detail) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("type", "https://api.weather.gov/problems/" + title.replace(" ", ""));
        body.put("title", title);
        body.put("status", status);
        body.put("detail", detail);
        return new Reply(status, "application/problem+json", WeatherJson.write(body));
    }
}
