/*
 * Unlike the real AccuWeather API, no apikey or other credential is asked for, so every path it
 * knows is answered without one, and each answer is computed from SyntheticWeather for the
 * coordinates rather than looked up.
 */
package standin;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.SyntheticWeather.Day;
import standin.SyntheticWeather.Hour;
import standin.SyntheticWeather.Part;
import standin.SyntheticWeather.Sky;
import standin.SyntheticWeather.Warning;

/**
 * Stand-in for api.accuweather.com: the geoposition search (q=lat,lon gives a location key that
 * encodes the place), alerts/v1/{key}.json, currentconditions/v1/{key}.json,
 * forecasts/v1/daily/{N}day/{key}.json and forecasts/v1/hourly/{N}hour/{key}.json, imperial
 * unless metric=true.
 */
final class AccuWeatherHost implements StandInServer.Host {

    private static final String VARIANT = "accuweather";

    @Override
    public Reply answer(Request request) {
        String path = request.path;
        long now = System.currentTimeMillis() / 1000;
        if ("/locations/v1/cities/geoposition/search.json".equals(path) || "/locations/v1/cities/geoposition/search".equals(path)) {
            String q = request.param("q", "");
            String[] latLon = q.split(",");
            try {
                return Reply.json(WeatherJson.write(location(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]))));
            } catch (RuntimeException e) {
                return error(400, "400", "Invalid q parameter: " + q);
            }
        }
        String[] parts = path.split("/");
        String last = parts[parts.length - 1];
        String key = last.endsWith(".json") ? last.substring(0, last.length() - 5) : last;
        double[] place = decode(key);
        if (place == null) {
            return error(400, "400", "Invalid location key: " + key);
        }
        double lat = place[0], lon = place[1];
        int offset = SyntheticWeather.offsetSeconds(lon);
        boolean metric = "true".equalsIgnoreCase(request.param("metric", "false"));

        if (path.startsWith("/alerts/v1/")) {
            return Reply.json(WeatherJson.write(alerts(lat, lon, now, offset)));
        }
        if (path.startsWith("/currentconditions/v1/")) {
            List<Object> list = WeatherJson.list();
            list.add(current(lat, lon, now, offset));
            return Reply.json(WeatherJson.write(list));
        }
        // Any day count is served here, where the real API only has set lengths such as 1day,
        // 5day, 10day and 15day; the part before "day" must parse as an int.
        if (path.startsWith("/forecasts/v1/daily/") && parts.length >= 6 && parts[4].endsWith("day")) {
            int count = Integer.parseInt(parts[4].substring(0, parts[4].length() - 3));
            return Reply.json(WeatherJson.write(daily(lat, lon, now, offset, count, metric)));
        }
        // Likewise any hour count, where the real API has set lengths such as 12hour and 120hour.
        if (path.startsWith("/forecasts/v1/hourly/") && parts.length >= 6 && parts[4].endsWith("hour")) {
            int count = Integer.parseInt(parts[4].substring(0, parts[4].length() - 4));
            return Reply.json(WeatherJson.write(hourly(lat, lon, now, offset, count, metric)));
        }
        return error(404, "ResourceNotFound", "Api resource not found");
    }

    /** The location key of a place: its coordinates to 0.01 degree, as one number. */
    static String encode(double lat, double lon) {
        long latI = Math.round((lat + 90) * 100), lonI = Math.round((lon + 180) * 100);
        // Real keys are opaque ids, while this one carries the place: 51.5, -0.12 gives 14150 *
        // 100000 + 17988 = 1415017988, and decode turns it back to the place to 0.01 degree.
        return String.valueOf(latI * 100000 + lonI);
    }

    static double[] decode(String key) {
        try {
            long k = Long.parseLong(key);
            double lat = k / 100000 / 100.0 - 90, lon = k % 100000 / 100.0 - 180;
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                return null;
            }
            return new double[]{lat, lon};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> location(double lat, double lon) {
        String key = encode(lat, lon);
        double[] place = decode(key);
        int offset = SyntheticWeather.offsetSeconds(lon);
        Map<String, Object> o = WeatherJson.obj();
        o.put("Version", 1);
        o.put("Key", key);
        o.put("Type", "City");
        o.put("Rank", 45);
        // Any coordinates get a place of their own, named by its rounded coordinates, where the
        // real search returns the nearest known city with its name.
        String name = String.format(Locale.ROOT, "%.2f,%.2f", place[0], place[1]);
        o.put("LocalizedName", name);
        o.put("EnglishName", name);
        Map<String, Object> zone = WeatherJson.obj();
        // One fixed offset with no daylight saving, where the real API gives the place's named
        // zone; offset 3600 gives GMT+1 and Etc/GMT-1, the Etc sign being reversed.
        zone.put("Code", offset == 0 ? "GMT" : String.format(Locale.ROOT, "GMT%+d", offset / 3600));
        zone.put("Name", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset / 3600));
        zone.put("GmtOffset", offset / 3600.0);
        zone.put("IsDaylightSaving", false);
        o.put("TimeZone", zone);
        Map<String, Object> geo = WeatherJson.obj();
        geo.put("Latitude", place[0]);
        geo.put("Longitude", place[1]);
        o.put("GeoPosition", geo);
        return o;
    }

    private static List<Object> alerts(double lat, double lon, long now, int offset) {
        List<Object> list = WeatherJson.list();
        int id = 1;
        for (Warning w : SyntheticWeather.warnings(lat, lon, now, 72, VARIANT)) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            Map<String, Object> a = WeatherJson.obj();
            a.put("AlertID", Math.abs((encode(lat, lon) + w.kind + w.start).hashCode()) % 10000000 + id++);
            Map<String, Object> description = WeatherJson.obj();
            description.put("Localized", text.event);
            description.put("English", text.event);
            a.put("Description", description);
            a.put("Category", w.kind);
            a.put("Priority", text.warning ? 1 : 2);
            a.put("Type", text.accuType);
            a.put("Level", text.warning ? "Orange" : "Yellow");
            // Fixed source; real alerts name the issuing agency.
            a.put("Source", "Stand-in");
            List<Object> areas = WeatherJson.list();
            Map<String, Object> area = WeatherJson.obj();
            area.put("Name", String.format(Locale.ROOT, "%.2f,%.2f", lat, lon));
            area.put("StartTime", isoLocal(w.start, offset));
            area.put("EpochStartTime", w.start);
            area.put("EndTime", isoLocal(w.end, offset));
            area.put("EpochEndTime", w.end);
            area.put("Text", text.description);
            area.put("LanguageCode", "en");
            area.put("Summary", text.headline);
            areas.add(area);
            a.put("Area", areas);
            list.add(a);
        }
        return list;
    }

    private static Map<String, Object> current(double lat, double lon, long now, int offset) {
        // Conditions are computed for now rounded down to ten minutes, e.g. 1000 becomes 600,
        // rather than observed.
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("LocalObservationDateTime", isoLocal(h.time, offset));
        o.put("EpochTime", h.time);
        o.put("WeatherText", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
        o.put("WeatherIcon", icon(h.sky, h.day, h.precipMm));
        o.put("HasPrecipitation", h.precipMm > 0);
        o.put("PrecipitationType", h.precipMm > 0 ? (h.snowCm > 0 ? "Snow" : "Rain") : null);
        o.put("IsDayTime", h.day);
        o.put("Temperature", both(h.tempC, "temp"));
        o.put("RealFeelTemperature", both(h.apparentC, "temp"));
        o.put("RelativeHumidity", WeatherJson.num(h.humidity, 0));
        o.put("DewPoint", both(h.dewPointC, "temp"));
        Map<String, Object> wind = WeatherJson.obj();
        wind.put("Direction", direction(h.windDir));
        wind.put("Speed", both(h.windMs, "speed"));
        o.put("Wind", wind);
        Map<String, Object> gust = WeatherJson.obj();
        gust.put("Speed", both(h.gustMs, "speed"));
        o.put("WindGust", gust);
        o.put("UVIndex", WeatherJson.num(h.uvIndex, 0));
        o.put("Visibility", both(h.visibilityKm, "distance"));
        o.put("CloudCover", WeatherJson.num(h.cloud * 100, 0));
        o.put("Pressure", both(h.pressureHpa, "pressure"));
        return o;
    }

    private static Map<String, Object> daily(double lat, double lon, long now, int offset, int count, boolean metric) {
        List<Day> days = SyntheticWeather.days(lat, lon, now, count, offset, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        Map<String, Object> headline = WeatherJson.obj();
        Day first = days.get(0);
        headline.put("EffectiveDate", isoLocal(first.start + 7 * 3600, offset));
        headline.put("EffectiveEpochDate", first.start + 7 * 3600);
        // Severity is always 4 and the text is made from the first day's sky, unlike the service's
        // own written headline.
        headline.put("Severity", 4);
        headline.put("Text", WeatherComHost.phrase(first.sky, true, first.precipMm / 24) + " today");
        headline.put("Category", first.sky.name().toLowerCase(Locale.ROOT));
        o.put("Headline", headline);
        List<Object> list = WeatherJson.list();
        for (Day d : days) {
            Map<String, Object> f = WeatherJson.obj();
            f.put("Date", isoLocal(d.start + 7 * 3600, offset));
            f.put("EpochDate", d.start + 7 * 3600);
            Map<String, Object> sun = WeatherJson.obj();
            sun.put("Rise", d.sunrise == 0 ? null : isoLocal(d.sunrise, offset));
            sun.put("EpochRise", d.sunrise == 0 ? null : d.sunrise);
            sun.put("Set", d.sunset == 0 ? null : isoLocal(d.sunset, offset));
            sun.put("EpochSet", d.sunset == 0 ? null : d.sunset);
            f.put("Sun", sun);
            Map<String, Object> temperature = WeatherJson.obj();
            temperature.put("Minimum", one(d.minC, "temp", metric));
            temperature.put("Maximum", one(d.maxC, "temp", metric));
            f.put("Temperature", temperature);
            Map<String, Object> realFeel = WeatherJson.obj();
            realFeel.put("Minimum", one(d.apparentMinC, "temp", metric));
            realFeel.put("Maximum", one(d.apparentMaxC, "temp", metric));
            f.put("RealFeelTemperature", realFeel);
            f.put("Day", part(d.day, true, metric));
            f.put("Night", part(d.night, false, metric));
            list.add(f);
        }
        o.put("DailyForecasts", list);
        return o;
    }

    private static Map<String, Object> part(Part p, boolean daytime, boolean metric) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("Icon", icon(p.sky, daytime, p.precipMm / 12));
        o.put("IconPhrase", WeatherComHost.phrase(p.sky, daytime, p.precipMm / 12));
        o.put("HasPrecipitation", p.precipMm > 0);
        o.put("ShortPhrase", WeatherComHost.phrase(p.sky, daytime, p.precipMm / 12));
        o.put("LongPhrase", WeatherComHost.phrase(p.sky, daytime, p.precipMm / 12) + (daytime ? " during the day" : " at night"));
        o.put("PrecipitationProbability", WeatherJson.num(p.precipProbability, 0));
        // Fixed at 60 for thunderstorm skies and 0 otherwise, rather than a forecast probability.
        o.put("ThunderstormProbability", p.sky == Sky.THUNDERSTORM ? 60 : 0);
        o.put("RainProbability", p.rainMm > 0 ? WeatherJson.num(p.precipProbability, 0) : 0);
        o.put("SnowProbability", p.snowCm > 0 ? WeatherJson.num(p.precipProbability, 0) : 0);
        Map<String, Object> wind = WeatherJson.obj();
        wind.put("Speed", one(p.windMs, "speed", metric));
        wind.put("Direction", direction(p.windDir));
        o.put("Wind", wind);
        Map<String, Object> gust = WeatherJson.obj();
        gust.put("Speed", one(p.gustMs, "speed", metric));
        gust.put("Direction", direction(p.windDir));
        o.put("WindGust", gust);
        o.put("TotalLiquid", one(p.precipMm, "precip", metric));
        o.put("Rain", one(p.rainMm, "precip", metric));
        o.put("Snow", one(p.snowCm * 10, "snow", metric));
        o.put("CloudCover", WeatherJson.num(p.cloud * 100, 0));
        return o;
    }

    private static List<Object> hourly(double lat, double lon, long now, int offset, int count, boolean metric) {
        List<Object> list = WeatherJson.list();
        for (Hour h : SyntheticWeather.hours(lat, lon, now + 3600, count, VARIANT)) {
            Map<String, Object> o = WeatherJson.obj();
            o.put("DateTime", isoLocal(h.time, offset));
            o.put("EpochDateTime", h.time);
            o.put("WeatherIcon", icon(h.sky, h.day, h.precipMm));
            o.put("IconPhrase", WeatherComHost.phrase(h.sky, h.day, h.precipMm));
            o.put("HasPrecipitation", h.precipMm > 0);
            o.put("IsDaylight", h.day);
            o.put("Temperature", one(h.tempC, "temp", metric));
            o.put("RealFeelTemperature", one(h.apparentC, "temp", metric));
            o.put("DewPoint", one(h.dewPointC, "temp", metric));
            Map<String, Object> wind = WeatherJson.obj();
            wind.put("Speed", one(h.windMs, "speed", metric));
            wind.put("Direction", direction(h.windDir));
            o.put("Wind", wind);
            Map<String, Object> gust = WeatherJson.obj();
            gust.put("Speed", one(h.gustMs, "speed", metric));
            o.put("WindGust", gust);
            o.put("RelativeHumidity", WeatherJson.num(h.humidity, 0));
            o.put("Visibility", one(h.visibilityKm, "distance", metric));
            o.put("UVIndex", WeatherJson.num(h.uvIndex, 0));
            o.put("PrecipitationProbability", WeatherJson.num(h.precipProbability, 0));
            o.put("TotalLiquid", one(h.precipMm, "precip", metric));
            o.put("Rain", one(h.rainMm, "precip", metric));
            o.put("Snow", one(h.snowCm * 10, "snow", metric));
            o.put("CloudCover", WeatherJson.num(h.cloud * 100, 0));
            list.add(o);
        }
        return list;
    }

    /** AccuWeather's icon number for the weather. */
    static int icon(Sky sky, boolean day, double precipRate) {
        switch (sky) {
            case CLEAR:
                return day ? 1 : 33;
            case PARTLY_CLOUDY:
                return day ? 3 : 35;
            case CLOUDY:
                return 7;
            case FOG:
                return 11;
            case WIND:
                return 32;
            case RAIN:
                return precipRate < 1 ? 12 : 18;
            case SLEET:
                return 29;
            case SNOW:
                return 22;
            default:
                return 15;
        }
    }

    private static Map<String, Object> direction(double degrees) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("Degrees", WeatherJson.num(degrees, 0));
        o.put("Localized", WeatherComHost.compass(degrees));
        o.put("English", WeatherComHost.compass(degrees));
        return o;
    }

    /** A value in the metric and imperial forms (current conditions give both). */
    private static Map<String, Object> both(double value, String kind) {
        Map<String, Object> o = WeatherJson.obj();
        o.put("Metric", one(value, kind, true));
        o.put("Imperial", one(value, kind, false));
        return o;
    }

    /** A value with its unit; value is metric (C, m/s, km, mm, hPa). */
    private static Map<String, Object> one(double value, String kind, boolean metric) {
        Map<String, Object> o = WeatherJson.obj();
        Object v;
        String unit;
        int type;
        switch (kind) {
            case "temp":
                v = WeatherJson.num(metric ? value : SyntheticWeather.toF(value), 1);
                unit = metric ? "C" : "F";
                type = metric ? 17 : 18;
                break;
            case "speed":
                v = WeatherJson.num(metric ? SyntheticWeather.toKmh(value) : SyntheticWeather.toMph(value), 1);
                unit = metric ? "km/h" : "mi/h";
                type = metric ? 7 : 9;
                break;
            case "distance":
                v = WeatherJson.num(metric ? value : SyntheticWeather.toMiles(value), 1);
                unit = metric ? "km" : "mi";
                type = metric ? 6 : 2;
                break;
            case "pressure":
                v = WeatherJson.num(metric ? value : SyntheticWeather.toInHg(value), metric ? 1 : 2);
                unit = metric ? "mb" : "inHg";
                type = metric ? 14 : 12;
                break;
            case "snow":
                v = WeatherJson.num(metric ? value / 10 : SyntheticWeather.toInches(value), 2);
                unit = metric ? "cm" : "in";
                type = metric ? 4 : 1;
                break;
            default: // precip
                v = WeatherJson.num(metric ? value : SyntheticWeather.toInches(value), 2);
                unit = metric ? "mm" : "in";
                type = metric ? 3 : 1;
                break;
        }
        o.put("Value", v);
        o.put("Unit", unit);
        o.put("UnitType", type);
        return o;
    }

    private static String isoLocal(long epoch, int offset) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ROOT)
                .format(Instant.ofEpochSecond(epoch).atOffset(ZoneOffset.ofTotalSeconds(offset)));
    }

    private static Reply error(int status, String code, String message) {
        Map<String, Object> body = WeatherJson.obj();
        body.put("Code", code);
        body.put("Message", message);
        body.put("Reference", "/stand-in");
        return new Reply(status, "application/json", WeatherJson.write(body));
    }
}
