/*
 * Reads geocode and units from the query, then routes by path. A v2 turbo path builds one object
 * holding each requested ';'-separated block, and each v3 path builds a single object of parallel
 * arrays. An unknown block, path or span gives an error body in the API's metadata/errors form.
 * All data comes from SyntheticWeather with a fixed variant name, and the local offset is derived
 * from longitude alone. Units converts each metric value as it is written out. From 15:00 local
 * time, the daily views leave today's day part as nulls.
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
 * Stand-in for api.weather.com:
 * - v2 "turbo" requests, /v2/turbo/vt1observation;vt1hourlyforecast;vt1dailyForecast;vt1alerts (any
 *   of these blocks, ';'-separated), each block with its fields as parallel arrays;
 * - v3 /v3/wx/observations/current, /v3/wx/forecast/hourly/{N}day|{N}hour and
 *   /v3/wx/forecast/daily/{N}day.
 * For geocode=lat,lon, in units e (F, mph, miles, inHg), m (C, km/h, km, mb), h (C, mph, miles,
 * mb) or s (C, m/s, km, mb). Local times carry the place's offset as its longitude gives it.
 */
final class WeatherComHost implements StandInServer.Host {

    private static final String VARIANT = "weather.com";

    @Override
    public Reply answer(Request request) {
        // Unlike api.weather.com, which rejects a request that lacks a valid apiKey, this stub
        // reads only geocode and units and never checks a key.
        String geocode = request.param("geocode", null);
        if (geocode == null || geocode.split(",").length != 2) {
            return error(400, "CDN-0001", "Invalid or missing geocode");
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(geocode.split(",")[0]);
            lon = Double.parseDouble(geocode.split(",")[1]);
        } catch (NumberFormatException e) {
            return error(400, "CDN-0001", "Invalid geocode");
        }
        Units units = Units.of(request.param("units", "e"));
        if (units == null) {
            return error(400, "CDN-0005", "Invalid units");
        }
        long now = System.currentTimeMillis() / 1000;
        int offset = SyntheticWeather.offsetSeconds(lon);
        String path = request.path;

        if (path.startsWith("/v2/turbo/")) {
            Map<String, Object> root = WeatherJson.obj();
            root.put("id", geocode);
            for (String block : path.substring("/v2/turbo/".length()).split(";")) {
                switch (block) {
                    case "vt1observation":
                        root.put(block, observation(lat, lon, now, offset, units));
                        break;
                    case "vt1hourlyforecast":
                        root.put(block, hourly(lat, lon, now, offset, units));
                        break;
                    case "vt1dailyForecast":
                        root.put(block, daily(lat, lon, now, offset, units));
                        break;
                    case "vt1alerts":
                        root.put(block, alerts(lat, lon, now, offset));
                        break;
                    default:
                        return error(400, "TRB-0001", "Unknown product " + block);
                }
            }
            return Reply.json(WeatherJson.write(root));
        }
        if ("/v3/wx/observations/current".equals(path)) {
            return Reply.json(WeatherJson.write(current3(lat, lon, now, offset, units)));
        }
        if (path.startsWith("/v3/wx/forecast/hourly/")) {
            int count = span(path.substring("/v3/wx/forecast/hourly/".length()));
            if (count <= 0) {
                return error(404, "CDN-0004", "Not found");
            }
            return Reply.json(WeatherJson.write(hourly3(lat, lon, now, offset, units, count)));
        }
        if (path.startsWith("/v3/wx/forecast/daily/")) {
            int count = span(path.substring("/v3/wx/forecast/daily/".length()));
            if (count <= 0 || count % 24 != 0) {
                return error(404, "CDN-0004", "Not found");
            }
            return Reply.json(WeatherJson.write(daily3(lat, lon, now, offset, units, count / 24)));
        }
        return error(404, "CDN-0004", "Not found");
    }

    /** Hours in "2day" or "12hour"; 0 when it is neither. */
    private static int span(String text) {
        try {
            if (text.endsWith("day")) {
                return Integer.parseInt(text.substring(0, text.length() - 3)) * 24;
            }
            if (text.endsWith("hour")) {
                return Integer.parseInt(text.substring(0, text.length() - 4));
            }
        } catch (NumberFormatException ignore) {
        }
        return 0;
    }

    // ---- v2 turbo blocks ----

    private static Map<String, Object> observation(double lat, double lon, long now, int offset, Units u) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("altimeter", u.pressure(h.pressureHpa));
        // Always "Steady" in this stub, while the real observation reports the trend that was
        // actually measured.
        o.put("barometerTrend", "Steady");
        o.put("dayInd", h.day ? "D" : "N");
        o.put("dewPoint", u.temp(h.dewPointC));
        o.put("feelsLike", u.temp(h.apparentC));
        o.put("gust", h.gustMs >= h.windMs + 4 ? u.speed(h.gustMs) : null);
        o.put("humidity", WeatherJson.num(h.humidity, 0));
        o.put("icon", icon(h.sky, h.day, h.precipMm));
        o.put("observationTime", isoLocal(h.time, offset));
        o.put("phrase", phrase(h.sky, h.day, h.precipMm));
        // Always zero in this stub, while the real observation reports the precipitation that fell
        // over the last 24 hours.
        o.put("precip24Hour", u.precip(0));
        o.put("temperature", u.temp(h.tempC));
        o.put("uvDescription", uvDescription(h.uvIndex));
        o.put("uvIndex", WeatherJson.num(h.uvIndex, 0));
        o.put("visibility", u.distance(h.visibilityKm));
        o.put("windDirCompass", compass(h.windDir));
        o.put("windDirDegrees", WeatherJson.num(h.windDir, 0));
        o.put("windSpeed", u.speed(h.windMs));
        return o;
    }

    private static Map<String, Object> hourly(double lat, double lon, long now, int offset, Units u) {
        List<Hour> hours = SyntheticWeather.hours(lat, lon, now + 3600, 48, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        List<Object> processTime = WeatherJson.list(), temperature = WeatherJson.list(), precipPct = WeatherJson.list(),
                precipType = WeatherJson.list(), uvIndex = WeatherJson.list(), icon = WeatherJson.list(),
                windSpeed = WeatherJson.list(), windDirDegrees = WeatherJson.list(), windDirCompass = WeatherJson.list(),
                phrase = WeatherJson.list(), dayInd = WeatherJson.list(), feelsLike = WeatherJson.list(),
                rh = WeatherJson.list(), dewPoint = WeatherJson.list(), cloudPct = WeatherJson.list();
        for (Hour h : hours) {
            processTime.add(isoLocal(h.time, offset));
            temperature.add(u.temp(h.tempC));
            precipPct.add(WeatherJson.num(h.precipProbability, 0));
            precipType.add(h.snowCm > 0 ? "snow" : "rain");
            uvIndex.add(WeatherJson.num(h.uvIndex, 0));
            icon.add(icon(h.sky, h.day, h.precipMm));
            windSpeed.add(u.speed(h.windMs));
            windDirDegrees.add(WeatherJson.num(h.windDir, 0));
            windDirCompass.add(compass(h.windDir));
            phrase.add(phrase(h.sky, h.day, h.precipMm));
            dayInd.add(h.day ? "D" : "N");
            feelsLike.add(u.temp(h.apparentC));
            rh.add(WeatherJson.num(h.humidity, 0));
            dewPoint.add(u.temp(h.dewPointC));
            cloudPct.add(WeatherJson.num(h.cloud * 100, 0));
        }
        o.put("processTime", processTime);
        o.put("temperature", temperature);
        o.put("precipPct", precipPct);
        o.put("precipType", precipType);
        o.put("uvIndex", uvIndex);
        o.put("icon", icon);
        o.put("windSpeed", windSpeed);
        o.put("windDirDegrees", windDirDegrees);
        o.put("windDirCompass", windDirCompass);
        o.put("phrase", phrase);
        o.put("dayInd", dayInd);
        o.put("feelsLike", feelsLike);
        o.put("rh", rh);
        o.put("dewPoint", dewPoint);
        o.put("cloudPct", cloudPct);
        return o;
    }

    private static Map<String, Object> daily(double lat, double lon, long now, int offset, Units u) {
        List<Day> days = SyntheticWeather.days(lat, lon, now, 15, offset, VARIANT);
        // the day part of today is gone from 15 h local time on
        boolean dayOver = Math.floorMod(now + offset, 86400) >= 15 * 3600;
        Map<String, Object> o = WeatherJson.obj();
        List<Object> validDate = WeatherJson.list(), sunrise = WeatherJson.list(), sunset = WeatherJson.list(),
                dayOfWeek = WeatherJson.list();
        for (Day d : days) {
            validDate.add(isoLocal(d.start + 7 * 3600, offset));
            sunrise.add(d.sunrise == 0 ? null : isoLocal(d.sunrise, offset));
            sunset.add(d.sunset == 0 ? null : isoLocal(d.sunset, offset));
            dayOfWeek.add(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)
                    .format(Instant.ofEpochSecond(d.start + 43200).atOffset(ZoneOffset.ofTotalSeconds(offset))));
        }
        o.put("validDate", validDate);
        o.put("dayOfWeek", dayOfWeek);
        o.put("sunrise", sunrise);
        o.put("sunset", sunset);
        o.put("day", part2(days, true, dayOver, u));
        o.put("night", part2(days, false, false, u));
        return o;
    }

    private static Map<String, Object> part2(List<Day> days, boolean daytime, boolean todayOver, Units u) {
        Map<String, Object> o = WeatherJson.obj();
        List<Object> temperature = WeatherJson.list(), icon = WeatherJson.list(), precipPct = WeatherJson.list(),
                windSpeed = WeatherJson.list(), windDirDegrees = WeatherJson.list(), windDirCompass = WeatherJson.list(),
                phrase = WeatherJson.list(), narrative = WeatherJson.list(), humidityPct = WeatherJson.list(),
                uvIndex = WeatherJson.list(), cloudPct = WeatherJson.list(), dayPartName = WeatherJson.list();
        for (int i = 0; i < days.size(); i++) {
            Part p = daytime ? days.get(i).day : days.get(i).night;
            if (i == 0 && todayOver) {
                for (List<Object> column : List.of(temperature, icon, precipPct, windSpeed, windDirDegrees, windDirCompass,
                        phrase, narrative, humidityPct, uvIndex, cloudPct, dayPartName)) {
                    column.add(null);
                }
                continue;
            }
            temperature.add(u.temp(p.tempC));
            icon.add(icon(p.sky, daytime, p.precipMm / 12));
            precipPct.add(WeatherJson.num(p.precipProbability, 0));
            windSpeed.add(u.speed(p.windMs));
            windDirDegrees.add(WeatherJson.num(p.windDir, 0));
            windDirCompass.add(compass(p.windDir));
            phrase.add(phrase(p.sky, daytime, p.precipMm / 12));
            narrative.add(narrative(p, daytime, u));
            humidityPct.add(WeatherJson.num(p.humidity, 0));
            uvIndex.add(WeatherJson.num(p.uvIndex, 0));
            cloudPct.add(WeatherJson.num(p.cloud * 100, 0));
            dayPartName.add(daytime ? (i == 0 ? "Today" : "Day") : (i == 0 ? "Tonight" : "Night"));
        }
        o.put("temperature", temperature);
        o.put("icon", icon);
        o.put("precipPct", precipPct);
        o.put("windSpeed", windSpeed);
        o.put("windDirDegrees", windDirDegrees);
        o.put("windDirCompass", windDirCompass);
        o.put("phrase", phrase);
        o.put("narrative", narrative);
        o.put("humidityPct", humidityPct);
        o.put("uvIndex", uvIndex);
        o.put("cloudPct", cloudPct);
        o.put("dayPartName", dayPartName);
        return o;
    }

    /** The warnings for the next three days, or null when there are none (as the API gives it). */
    private static Map<String, Object> alerts(double lat, double lon, long now, int offset) {
        List<Warning> warnings = SyntheticWeather.warnings(lat, lon, now, 72, VARIANT);
        if (warnings.isEmpty()) {
            return null;
        }
        Map<String, Object> o = WeatherJson.obj();
        List<Object> issueTime = WeatherJson.list(), endTime = WeatherJson.list(), headline = WeatherJson.list(),
                phenomenaCode = WeatherJson.list(), significance = WeatherJson.list(), eventDescription = WeatherJson.list(),
                severity = WeatherJson.list(), texts = WeatherJson.list(), effectiveTime = WeatherJson.list();
        long issued = now / 3600 * 3600;
        for (Warning w : warnings) {
            WeatherWarnings.Text text = WeatherWarnings.text(w);
            issueTime.add(isoLocal(issued, offset));
            effectiveTime.add(isoLocal(w.start, offset));
            endTime.add(isoLocal(w.end, offset));
            headline.add(text.headline);
            phenomenaCode.add(text.twcPhenomenon);
            significance.add(text.warning ? "W" : "Y");
            eventDescription.add(text.event);
            severity.add(text.warning ? "Severe" : "Moderate");
            Map<String, Object> t = WeatherJson.obj();
            List<Object> languageCode = WeatherJson.list(), description = WeatherJson.list();
            languageCode.add("en-US");
            description.add(text.description);
            t.put("languageCode", languageCode);
            t.put("description", description);
            texts.add(t);
        }
        o.put("issueTime", issueTime);
        o.put("effectiveTime", effectiveTime);
        o.put("endTime", endTime);
        o.put("headline", headline);
        o.put("phenomenaCode", phenomenaCode);
        o.put("significance", significance);
        o.put("eventDescription", eventDescription);
        o.put("severity", severity);
        o.put("texts", texts);
        return o;
    }

    // ---- v3 ----

    private static Map<String, Object> current3(double lat, double lon, long now, int offset, Units u) {
        Hour h = SyntheticWeather.hour(lat, lon, now / 600 * 600, VARIANT);
        List<Day> today = SyntheticWeather.days(lat, lon, now, 1, offset, VARIANT);
        Map<String, Object> o = WeatherJson.obj();
        o.put("cloudCoverPhrase", h.cloud < 0.2 ? "Clear" : h.cloud < 0.6 ? "Partly Cloudy" : "Mostly Cloudy");
        o.put("dayOfWeek", DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)
                .format(Instant.ofEpochSecond(h.time).atOffset(ZoneOffset.ofTotalSeconds(offset))));
        o.put("dayOrNight", h.day ? "D" : "N");
        o.put("iconCode", icon(h.sky, h.day, h.precipMm));
        o.put("precip1Hour", u.precip(h.precipMm));
        o.put("pressureAltimeter", u.pressure(h.pressureHpa));
        o.put("pressureMeanSeaLevel", WeatherJson.num(h.pressureHpa, 1));
        o.put("relativeHumidity", WeatherJson.num(h.humidity, 0));
        o.put("snow1Hour", u.precip(h.snowCm * 10));
        o.put("sunriseTimeUtc", today.get(0).sunrise == 0 ? null : today.get(0).sunrise);
        o.put("sunsetTimeUtc", today.get(0).sunset == 0 ? null : today.get(0).sunset);
        o.put("temperature", u.temp(h.tempC));
        o.put("temperatureDewPoint", u.temp(h.dewPointC));
        o.put("temperatureFeelsLike", u.temp(h.apparentC));
        o.put("temperatureMax24Hour", u.temp(today.get(0).maxC));
        o.put("temperatureMin24Hour", u.temp(today.get(0).minC));
        o.put("uvDescription", uvDescription(h.uvIndex));
        o.put("uvIndex", WeatherJson.num(h.uvIndex, 0));
        o.put("validTimeLocal", isoLocal(h.time, offset));
        o.put("validTimeUtc", h.time);
        o.put("visibility", u.distance(h.visibilityKm));
        o.put("windDirection", WeatherJson.num(h.windDir, 0));
        o.put("windDirectionCardinal", compass(h.windDir));
        o.put("windGust", h.gustMs >= h.windMs + 4 ? u.speed(h.gustMs) : null);
        o.put("windSpeed", u.speed(h.windMs));
        o.put("wxPhraseLong", phrase(h.sky, h.day, h.precipMm));
        return o;
    }

    private static Map<String, Object> hourly3(double lat, double lon, long now, int offset, Units u, int count) {
        List<Hour> hours = SyntheticWeather.hours(lat, lon, now + 3600, count, VARIANT);
        String[] names = {"cloudCover", "dayOfWeek", "dayOrNight", "iconCode", "precipChance", "precipType",
                "pressureMeanSeaLevel", "qpf", "qpfSnow", "relativeHumidity", "temperature", "temperatureDewPoint",
                "temperatureFeelsLike", "uvIndex", "validTimeLocal", "validTimeUtc", "visibility", "windDirection",
                "windDirectionCardinal", "windGust", "windSpeed", "wxPhraseLong"};
        Map<String, Object> o = WeatherJson.obj();
        for (String name : names) {
            o.put(name, WeatherJson.list());
        }
        for (Hour h : hours) {
            add(o, "cloudCover", WeatherJson.num(h.cloud * 100, 0));
            add(o, "dayOfWeek", DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)
                    .format(Instant.ofEpochSecond(h.time).atOffset(ZoneOffset.ofTotalSeconds(offset))));
            add(o, "dayOrNight", h.day ? "D" : "N");
            add(o, "iconCode", icon(h.sky, h.day, h.precipMm));
            add(o, "precipChance", WeatherJson.num(h.precipProbability, 0));
            add(o, "precipType", h.snowCm > 0 ? "snow" : "rain");
            add(o, "pressureMeanSeaLevel", WeatherJson.num(h.pressureHpa, 1));
            add(o, "qpf", u.precip(h.rainMm));
            add(o, "qpfSnow", u.precip(h.snowCm * 10));
            add(o, "relativeHumidity", WeatherJson.num(h.humidity, 0));
            add(o, "temperature", u.temp(h.tempC));
            add(o, "temperatureDewPoint", u.temp(h.dewPointC));
            add(o, "temperatureFeelsLike", u.temp(h.apparentC));
            add(o, "uvIndex", WeatherJson.num(h.uvIndex, 0));
            add(o, "validTimeLocal", isoLocal(h.time, offset));
            add(o, "validTimeUtc", h.time);
            add(o, "visibility", u.distance(h.visibilityKm));
            add(o, "windDirection", WeatherJson.num(h.windDir, 0));
            add(o, "windDirectionCardinal", compass(h.windDir));
            add(o, "windGust", h.gustMs >= h.windMs + 4 ? u.speed(h.gustMs) : null);
            add(o, "windSpeed", u.speed(h.windMs));
            add(o, "wxPhraseLong", phrase(h.sky, h.day, h.precipMm));
        }
        return o;
    }

    private static Map<String, Object> daily3(double lat, double lon, long now, int offset, Units u, int count) {
        List<Day> days = SyntheticWeather.days(lat, lon, now, count, offset, VARIANT);
        boolean dayOver = Math.floorMod(now + offset, 86400) >= 15 * 3600;
        Map<String, Object> o = WeatherJson.obj();
        String[] top = {"dayOfWeek", "narrative", "qpf", "qpfSnow", "sunriseTimeLocal", "sunriseTimeUtc", "sunsetTimeLocal",
                "sunsetTimeUtc", "temperatureMax", "temperatureMin", "validTimeLocal", "validTimeUtc"};
        for (String name : top) {
            o.put(name, WeatherJson.list());
        }
        Map<String, Object> daypart = WeatherJson.obj();
        String[] parts = {"cloudCover", "dayOrNight", "daypartName", "iconCode", "narrative", "precipChance", "precipType",
                "qpf", "qpfSnow", "relativeHumidity", "temperature", "uvIndex", "windDirection", "windDirectionCardinal",
                "windSpeed", "wxPhraseLong"};
        for (String name : parts) {
            daypart.put(name, WeatherJson.list());
        }
        for (int i = 0; i < days.size(); i++) {
            Day d = days.get(i);
            add(o, "dayOfWeek", DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH)
                    .format(Instant.ofEpochSecond(d.start + 43200).atOffset(ZoneOffset.ofTotalSeconds(offset))));
            add(o, "narrative", phrase(d.sky, true, d.precipMm / 24) + ". Highs " + Math.round(toUnit(d.maxC, u))
                    + " and lows " + Math.round(toUnit(d.minC, u)) + ".");
            add(o, "qpf", u.precip(d.rainMm));
            add(o, "qpfSnow", u.precip(d.snowCm * 10));
            add(o, "sunriseTimeLocal", d.sunrise == 0 ? null : isoLocal(d.sunrise, offset));
            add(o, "sunriseTimeUtc", d.sunrise == 0 ? null : d.sunrise);
            add(o, "sunsetTimeLocal", d.sunset == 0 ? null : isoLocal(d.sunset, offset));
            add(o, "sunsetTimeUtc", d.sunset == 0 ? null : d.sunset);
            add(o, "temperatureMax", i == 0 && dayOver ? null : u.temp(d.maxC));
            add(o, "temperatureMin", u.temp(d.minC));
            add(o, "validTimeLocal", isoLocal(d.start + 7 * 3600, offset));
            add(o, "validTimeUtc", d.start + 7 * 3600);
            for (int k = 0; k < 2; k++) {
                boolean daytime = k == 0;
                Part p = daytime ? d.day : d.night;
                if (i == 0 && daytime && dayOver) {
                    for (String name : parts) {
                        add(daypart, name, null);
                    }
                    continue;
                }
                add(daypart, "cloudCover", WeatherJson.num(p.cloud * 100, 0));
                add(daypart, "dayOrNight", daytime ? "D" : "N");
                add(daypart, "daypartName", daytime ? (i == 0 ? "Today" : "Day") : (i == 0 ? "Tonight" : "Night"));
                add(daypart, "iconCode", icon(p.sky, daytime, p.precipMm / 12));
                add(daypart, "narrative", narrative(p, daytime, u));
                add(daypart, "precipChance", WeatherJson.num(p.precipProbability, 0));
                add(daypart, "precipType", p.snowCm > 0 ? "snow" : "rain");
                add(daypart, "qpf", u.precip(p.rainMm));
                add(daypart, "qpfSnow", u.precip(p.snowCm * 10));
                add(daypart, "relativeHumidity", WeatherJson.num(p.humidity, 0));
                add(daypart, "temperature", u.temp(p.tempC));
                add(daypart, "uvIndex", WeatherJson.num(p.uvIndex, 0));
                add(daypart, "windDirection", WeatherJson.num(p.windDir, 0));
                add(daypart, "windDirectionCardinal", compass(p.windDir));
                add(daypart, "windSpeed", u.speed(p.windMs));
                add(daypart, "wxPhraseLong", phrase(p.sky, daytime, p.precipMm / 12));
            }
        }
        List<Object> dayparts = WeatherJson.list();
        dayparts.add(daypart);
        o.put("daypart", dayparts);
        return o;
    }

    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> o, String name, Object value) {
        ((List<Object>) o.get(name)).add(value);
    }

    // ---- codes and text ----

    /** The weather.com icon code of the weather. */
    static int icon(Sky sky, boolean day, double precipRate) {
        switch (sky) {
            case CLEAR:
                return day ? 32 : 31;
            case PARTLY_CLOUDY:
                return day ? 30 : 29;
            case CLOUDY:
                return 26;
            case FOG:
                return 20;
            case WIND:
                return 24;
            case RAIN:
                return precipRate < 1 ? 11 : precipRate < 3 ? 12 : 40;
            case SLEET:
                return 18;
            case SNOW:
                return precipRate < 3 ? 16 : 42;
            default:
                return 4;
        }
    }

    static String phrase(Sky sky, boolean day, double precipRate) {
        switch (sky) {
            case CLEAR:
                return day ? "Sunny" : "Clear";
            case PARTLY_CLOUDY:
                return "Partly Cloudy";
            case CLOUDY:
                return "Cloudy";
            case FOG:
                return "Fog";
            case WIND:
                return "Windy";
            case RAIN:
                return precipRate < 1 ? "Light Rain" : precipRate < 3 ? "Rain" : "Heavy Rain";
            case SLEET:
                return "Wintry Mix";
            case SNOW:
                return precipRate < 3 ? "Snow" : "Heavy Snow";
            default:
                return "Thunderstorms";
        }
    }

    private static String narrative(Part p, boolean daytime, Units u) {
        return phrase(p.sky, daytime, p.precipMm / 12) + ". " + (daytime ? "High " : "Low ")
                + Math.round(toUnit(p.tempC, u)) + (u.fahrenheit ? "F" : "C") + ". Winds " + compass(p.windDir)
                + " at " + Math.round(u.speedValue(p.windMs)) + " " + u.speedName + ". Chance of precip "
                + Math.round(p.precipProbability) + "%.";
    }

    private static double toUnit(double c, Units u) {
        return u.fahrenheit ? SyntheticWeather.toF(c) : c;
    }

    static String compass(double degrees) {
        String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
        return points[(int) Math.round(degrees / 22.5) % 16];
    }

    private static String uvDescription(double uv) {
        return uv < 3 ? "Low" : uv < 6 ? "Moderate" : uv < 8 ? "High" : uv < 11 ? "Very High" : "Extreme";
    }

    static String isoLocal(long epoch, int offset) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)
                .format(Instant.ofEpochSecond(epoch).atOffset(ZoneOffset.ofTotalSeconds(offset)));
    }

    private static Reply error(int status, String code, String message) {
        Map<String, Object> body = WeatherJson.obj();
        Map<String, Object> metadata = WeatherJson.obj();
        metadata.put("status_code", status);
        body.put("metadata", metadata);
        body.put("success", false);
        List<Object> errors = WeatherJson.list();
        Map<String, Object> error = WeatherJson.obj();
        Map<String, Object> inner = WeatherJson.obj();
        inner.put("code", code);
        inner.put("message", message);
        error.put("error", inner);
        errors.add(error);
        body.put("errors", errors);
        return new Reply(status, "application/json", WeatherJson.write(body));
    }

    /** The unit systems the API knows. */
    private static final class Units {
        final boolean fahrenheit, mph, miles, inHg, metresPerSecond;
        final String speedName;

        private Units(boolean fahrenheit, boolean mph, boolean miles, boolean inHg, boolean metresPerSecond) {
            this.fahrenheit = fahrenheit;
            this.mph = mph;
            this.miles = miles;
            this.inHg = inHg;
            this.metresPerSecond = metresPerSecond;
            this.speedName = mph ? "mph" : metresPerSecond ? "m/s" : "km/h";
        }

        static Units of(String code) {
            switch (code) {
                case "e":
                    return new Units(true, true, true, true, false);
                case "m":
                    return new Units(false, false, false, false, false);
                case "h":
                    return new Units(false, true, true, false, false);
                case "s":
                    return new Units(false, false, false, false, true);
                default:
                    return null;
            }
        }

        Object temp(double c) {
            return WeatherJson.num(fahrenheit ? SyntheticWeather.toF(c) : c, 0);
        }

        double speedValue(double ms) {
            return mph ? SyntheticWeather.toMph(ms) : metresPerSecond ? ms : SyntheticWeather.toKmh(ms);
        }

        Object speed(double ms) {
            return WeatherJson.num(speedValue(ms), 0);
        }

        Object distance(double km) {
            return WeatherJson.num(miles ? SyntheticWeather.toMiles(km) : km, 1);
        }

        Object pressure(double hpa) {
            return WeatherJson.num(inHg ? SyntheticWeather.toInHg(hpa) : hpa, inHg ? 2 : 1);
        }

        Object precip(double mm) {
            return WeatherJson.num(fahrenheit ? SyntheticWeather.toInches(mm) : mm, 2);
        }
    }
}
