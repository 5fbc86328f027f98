/*
 * Serves three air-quality and pollen services from one model of the air that gives the same
 * answer for the same place and time. Each host checks the path and coordinates, builds an Air
 * value for each hour it needs and writes the JSON by hand with StringBuilder. Open-Meteo and
 * BreezoMeter use the request point, while WAQI uses the nearest city from GeoPlaces. Air derives
 * its concentrations from placeLevel, the local solar hour and the day, and the AQI figures pass
 * them through the piecewise-linear breakpoints in scale.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.GeoPlaces.City;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.GeoPlaces.q;

/**
 * Stand-ins for the air-quality and pollen hosts: Open-Meteo air quality, the aqicn.org (WAQI)
 * feed and the BreezoMeter daily pollen forecast. Values come from one small model of the air at
 * a point and hour (a level set by the place, a daily traffic cycle, afternoon ozone), so the
 * same place and time always give the same answer.
 */
final class AirHosts {

    private AirHosts() {
    }

    /** µg/m³ of each pollutant at a point and time. */
    static final class Air {
        final double pm25, pm10, no2, o3, so2, co;

        Air(double lat, double lon, long epochSecond) {
            double level = placeLevel(lat, lon);
            // Local solar hour, close enough for a daily cycle.
            double hour = (((epochSecond / 3600.0) + lon / 15.0) % 24 + 24) % 24;
            double day = Math.floor(epochSecond / 86400.0);
            double traffic = 0.5 + 0.25 * Math.cos(2 * Math.PI * (hour - 8) / 24) + 0.25 * Math.cos(2 * Math.PI * (hour - 19) / 12);
            double weather = 0.75 + 0.25 * Math.sin(day * 0.9 + lat);
            pm25 = round1(3 + 45 * level * traffic * weather);
            pm10 = round1(pm25 * 1.6 + 4);
            no2 = round1(6 + 60 * level * traffic);
            o3 = round1(35 + 70 * (0.5 + 0.5 * Math.cos(2 * Math.PI * (hour - 15) / 24)) * weather);
            so2 = round1(1 + 9 * level);
            co = round1(140 + 300 * level * traffic);
        }

        double usAqi() {
            return Math.max(usPm25(), Math.max(usPm10(), usO3()));
        }

        double usPm25() {
            return scale(pm25, new double[]{0, 9, 35.4, 55.4, 125.4, 225.4, 325.4}, new double[]{0, 50, 100, 150, 200, 300, 500});
        }

        double usPm10() {
            return scale(pm10, new double[]{0, 54, 154, 254, 354, 424, 604}, new double[]{0, 50, 100, 150, 200, 300, 500});
        }

        double usO3() {
            // µg/m³ to ppb at 25 °C.
            return scale(o3 / 1.96, new double[]{0, 54, 70, 85, 105, 200}, new double[]{0, 50, 100, 150, 200, 300});
        }

        double europeanAqi() {
            double[] index = {0, 20, 40, 60, 80, 100, 120};
            double value = scale(pm25, new double[]{0, 10, 20, 25, 50, 75, 800}, index);
            value = Math.max(value, scale(pm10, new double[]{0, 20, 40, 50, 100, 150, 1200}, index));
            value = Math.max(value, scale(no2, new double[]{0, 40, 90, 120, 230, 340, 1000}, index));
            value = Math.max(value, scale(o3, new double[]{0, 50, 100, 130, 240, 380, 800}, index));
            return Math.max(value, scale(so2, new double[]{0, 100, 200, 350, 500, 750, 1250}, index));
        }

        double value(String name) {
            switch (name) {
                case "pm2_5":
                    return pm25;
                case "pm10":
                    return pm10;
                case "nitrogen_dioxide":
                    return no2;
                case "ozone":
                    return o3;
                case "sulphur_dioxide":
                    return so2;
                case "carbon_monoxide":
                    return co;
                case "us_aqi":
                    return Math.round(usAqi());
                case "european_aqi":
                    return Math.round(europeanAqi());
                default:
                    return Double.NaN;
            }
        }
    }

    /** 0.2 (clean) to 1 (polluted), the same over each half-degree square. */
    static double placeLevel(double lat, double lon) {
        double h = Math.sin(Math.round(lat * 2) * 12.9898 + Math.round(lon * 2) * 78.233) * 43758.5453;
        return 0.2 + 0.8 * (h - Math.floor(h));
    }

    /** Linear between breakpoints; above the last one it goes on at the last slope. */
    static double scale(double value, double[] from, double[] to) {
        for (int i = 1; i < from.length; i++) {
            if (value <= from[i] || i == from.length - 1) {
                return to[i - 1] + (value - from[i - 1]) * (to[i] - to[i - 1]) / (from[i] - from[i - 1]);
            }
        }
        return to[0];
    }

    static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static String number(double value) {
        return Double.isNaN(value) ? "null" : (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
    }

    private static boolean onEarth(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    /**
     * air-quality-api.open-meteo.com/v1/air-quality: the "current" and "hourly" variables asked
     * for, hourly for forecast_days (default 5) from 00:00 GMT today, times as unix seconds when
     * timeformat=unixtime (else ISO).
     */
    static final class OpenMeteoAirQuality implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            if (!"/v1/air-quality".equals(request.path)) {
                return Reply.error(404, "no stand-in for air-quality-api.open-meteo.com" + request.path);
            }
            double lat = request.number("latitude", Double.NaN);
            double lon = request.number("longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon) || !onEarth(lat, lon)) {
                return new Reply(400, "application/json", "{\"error\":true,\"reason\":\"Latitude and longitude must be given and on Earth\"}");
            }
            boolean unix = "unixtime".equals(request.param("timeformat", "iso8601"));
            int days = (int) request.number("forecast_days", 5);
            long now = Instant.now().getEpochSecond();
            StringBuilder json = new StringBuilder();
            // The request's latitude and longitude are echoed unchanged, and the timezone is
            // always GMT whatever is asked, while Open-Meteo answers with the coordinates of its
            // grid cell and honours a timezone parameter. No hourly_units or current_units object
            // is written, unlike the real service.
            json.append("{\"latitude\":").append(lat).append(",\"longitude\":").append(lon)
                    .append(",\"generationtime_ms\":0.1,\"utc_offset_seconds\":0,\"timezone\":\"GMT\",\"timezone_abbreviation\":\"GMT\"");
            String current = request.param("current", "");
            if (!current.isEmpty()) {
                long at = now - now % 900;
                Air air = new Air(lat, lon, at);
                json.append(",\"current\":{\"time\":").append(time(at, unix)).append(",\"interval\":900");
                for (String name : current.split(",")) {
                    json.append(",").append(q(name)).append(":").append(number(air.value(name)));
                }
                json.append("}");
            }
            String hourly = request.param("hourly", "");
            if (!hourly.isEmpty()) {
                long start = now - now % 86400;
                int count = days * 24;
                Map<String, StringBuilder> series = new LinkedHashMap<>();
                series.put("time", new StringBuilder());
                for (String name : hourly.split(",")) {
                    series.put(name, new StringBuilder());
                }
                for (int i = 0; i < count; i++) {
                    long at = start + i * 3600L;
                    Air air = new Air(lat, lon, at);
                    for (Map.Entry<String, StringBuilder> entry : series.entrySet()) {
                        StringBuilder list = entry.getValue();
                        list.append(i == 0 ? "" : ",");
                        list.append("time".equals(entry.getKey()) ? time(at, unix) : number(air.value(entry.getKey())));
                    }
                }
                json.append(",\"hourly\":{");
                boolean first = true;
                for (Map.Entry<String, StringBuilder> entry : series.entrySet()) {
                    json.append(first ? "" : ",").append(q(entry.getKey())).append(":[").append(entry.getValue()).append("]");
                    first = false;
                }
                json.append("}");
            }
            return Reply.json(json.append("}").toString());
        }

        private static String time(long epochSecond, boolean unix) {
            if (unix) {
                return String.valueOf(epochSecond);
            }
            return q(ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), ZoneOffset.UTC)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")));
        }
    }

    /**
     * api.waqi.info/feed/geo:LAT;LON/: the station of the nearest known city, its current US AQI
     * sub-indexes and a daily forecast (two past days and six coming ones) of PM2.5, PM10, O3 and
     * UV index in the station's zone. No token is checked.
     */
    static final class Waqi implements StandInServer.Host {
        private static final Pattern GEO = Pattern.compile("/feed/geo:(-?[0-9.]+);(-?[0-9.]+)/?");

        @Override
        public Reply answer(Request request) {
            Matcher m = GEO.matcher(request.path);
            if (!m.matches()) {
                return Reply.json("{\"status\":\"error\",\"data\":\"Unknown station\"}");
            }
            double lat = Double.parseDouble(m.group(1));
            double lon = Double.parseDouble(m.group(2));
            if (!onEarth(lat, lon)) {
                return Reply.json("{\"status\":\"error\",\"data\":\"Unknown station\"}");
            }
            City city = GeoPlaces.nearest(lat, lon);
            ZoneId zone = ZoneId.of(city.zone);
            long now = Instant.now().getEpochSecond();
            long hour = now - now % 3600;
            Air air = new Air(city.lat, city.lon, hour);
            double pm25 = Math.round(air.usPm25());
            double pm10 = Math.round(air.usPm10());
            double o3 = Math.round(air.usO3());
            double aqi = Math.max(pm25, Math.max(pm10, o3));
            String dominant = aqi == pm25 ? "pm25" : aqi == pm10 ? "pm10" : "o3";
            ZonedDateTime local = ZonedDateTime.ofInstant(Instant.ofEpochSecond(hour), zone);
            StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"data\":{");
            // attributions is always empty and url always blank, and idx is a hash of the city
            // name, where the real feed lists its data sources and gives a real station id.
            json.append("\"aqi\":").append(number(aqi))
                    .append(",\"idx\":").append(Math.abs(city.name.hashCode() % 100000))
                    .append(",\"attributions\":[]")
                    .append(",\"city\":{\"geo\":[").append(city.lat).append(",").append(city.lon).append("],\"name\":")
                    .append(q(city.name + ", " + city.country())).append(",\"url\":\"\"}")
                    .append(",\"dominentpol\":").append(q(dominant))
                    .append(",\"iaqi\":{\"pm25\":{\"v\":").append(number(pm25))
                    .append("},\"pm10\":{\"v\":").append(number(pm10))
                    .append("},\"o3\":{\"v\":").append(number(o3))
                    .append("},\"no2\":{\"v\":").append(number(Math.round(air.no2 / 1.88)))
                    .append("},\"so2\":{\"v\":").append(number(Math.round(air.so2 / 2.62)))
                    .append("},\"co\":{\"v\":").append(number(round1(air.co / 1145.0)))
                    .append("}}")
                    .append(",\"time\":{\"s\":").append(q(local.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))
                    .append(",\"tz\":").append(q(local.getOffset().getId().replace("Z", "+00:00")))
                    .append(",\"v\":").append(hour)
                    .append(",\"iso\":").append(q(local.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))).append("}");
            LocalDate today = local.toLocalDate();
            List<String> pm25Days = new ArrayList<>();
            List<String> pm10Days = new ArrayList<>();
            List<String> o3Days = new ArrayList<>();
            List<String> uviDays = new ArrayList<>();
            for (int d = -2; d <= 5; d++) {
                LocalDate date = today.plusDays(d);
                double[][] stats = new double[3][];
                for (int p = 0; p < 3; p++) {
                    stats[p] = new double[]{0, -1, Double.MAX_VALUE};
                }
                long dayStart = date.atStartOfDay(zone).toEpochSecond();
                for (int h = 0; h < 24; h++) {
                    Air at = new Air(city.lat, city.lon, dayStart + h * 3600L);
                    double[] values = {at.usPm25(), at.usPm10(), at.usO3()};
                    for (int p = 0; p < 3; p++) {
                        stats[p][0] += values[p] / 24;
                        stats[p][1] = Math.max(stats[p][1], values[p]);
                        stats[p][2] = Math.min(stats[p][2], values[p]);
                    }
                }
                String day = date.toString();
                pm25Days.add(forecastDay(stats[0], day));
                pm10Days.add(forecastDay(stats[1], day));
                o3Days.add(forecastDay(stats[2], day));
                double uvMax = uvMax(city.lat, date);
                uviDays.add(forecastDay(new double[]{uvMax / 3, uvMax, 0}, day));
            }
            json.append(",\"forecast\":{\"daily\":{\"o3\":").append(GeoPlaces.array(o3Days))
                    .append(",\"pm10\":").append(GeoPlaces.array(pm10Days))
                    .append(",\"pm25\":").append(GeoPlaces.array(pm25Days))
                    .append(",\"uvi\":").append(GeoPlaces.array(uviDays)).append("}}");
            return Reply.json(json.append("}}").toString());
        }

        private static String forecastDay(double[] avgMaxMin, String day) {
            return "{\"avg\":" + Math.round(avgMaxMin[0]) + ",\"day\":" + q(day)
                    + ",\"max\":" + Math.round(avgMaxMin[1]) + ",\"min\":" + Math.round(avgMaxMin[2]) + "}";
        }

        /** A clear-sky UV index maximum from the sun's noon height. */
        private static double uvMax(double lat, LocalDate date) {
            double declination = 23.44 * Math.sin(2 * Math.PI * (date.getDayOfYear() - 81) / 365.0);
            double elevation = 90 - Math.abs(lat - declination);
            return Math.max(0, Math.round(12.5 * Math.pow(Math.sin(Math.toRadians(Math.max(0, elevation))), 2.5)));
        }
    }

    /**
     * api.breezometer.com/pollen/v2/forecast/daily: for each of `days` days from today, the index
     * (0-5) of grass, tree and weed pollen at the point. A type out of season has a null index,
     * as the real service answers.
     */
    static final class BreezoMeterPollen implements StandInServer.Host {
        private static final String[] CATEGORIES = {"None", "Very Low", "Low", "Moderate", "High", "Very High"};
        private static final String[] COLORS = {"#9E9E9E", "#009E3A", "#84CF33", "#FFFF00", "#FF8C00", "#FF0000"};

        @Override
        public Reply answer(Request request) {
            // No API key is read, so requests without one get data, whereas BreezoMeter rejects
            // calls that lack a valid key.
            if (!"/pollen/v2/forecast/daily".equals(request.path)) {
                return Reply.error(404, "no stand-in for api.breezometer.com" + request.path);
            }
            double lat = request.number("lat", Double.NaN);
            double lon = request.number("lon", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon) || !onEarth(lat, lon)) {
                return Reply.json("{\"metadata\":null,\"data\":null,\"error\":{\"code\":\"invalid_parameter\",\"title\":\"Invalid lat or lon\"}}");
            }
            int days = Math.max(1, (int) request.number("days", 1));
            ZoneId zone = ZoneId.of(GeoPlaces.nearest(lat, lon).zone);
            LocalDate today = LocalDate.now(zone);
            List<String> data = new ArrayList<>();
            for (int d = 0; d < days; d++) {
                LocalDate date = today.plusDays(d);
                StringBuilder types = new StringBuilder("{");
                types.append(type("grass", "Grass", lat, lon, date, 5)).append(",");
                types.append(type("tree", "Tree", lat, lon, date, 3)).append(",");
                types.append(type("weed", "Weed", lat, lon, date, 8)).append("}");
                data.add("{\"date\":" + q(date.toString()) + ",\"index_id\":\"bpi\",\"index_display_name\":\"BreezoMeter Pollen Index\",\"types\":" + types + "}");
            }
            return Reply.json("{\"metadata\":{\"start_date\":" + q(today.toString()) + ",\"end_date\":" + q(today.plusDays(days - 1).toString())
                    + ",\"location\":{\"country\":" + q(GeoPlaces.nearest(lat, lon).country()) + "}},\"data\":" + GeoPlaces.array(data) + ",\"error\":null}");
        }

        /** A season around peakMonth (northern hemisphere; six months later in the south). */
        private static String type(String key, String name, double lat, double lon, LocalDate date, int peakMonth) {
            int month = lat >= 0 ? date.getMonthValue() : (date.getMonthValue() + 5) % 12 + 1;
            int distance = Math.min(Math.abs(month - peakMonth), 12 - Math.abs(month - peakMonth));
            boolean inSeason = distance <= 2 && Math.abs(lat) < 66;
            String index;
            if (inSeason) {
                double h = Math.sin(lat * 3.1 + lon * 1.7 + date.getDayOfYear() * 0.37) * 0.5 + 0.5;
                int value = Math.max(1, Math.min(5, (int) Math.round((3 - distance) * 1.5 * (0.5 + h))));
                index = "{\"value\":" + value + ",\"category\":" + q(CATEGORIES[value]) + ",\"color\":" + q(COLORS[value]) + "}";
            } else {
                index = "{\"value\":null,\"category\":null,\"color\":null}";
            }
            return q(key) + ":{\"display_name\":" + q(name) + ",\"in_season\":" + inSeason
                    + ",\"data_available\":true,\"index\":" + index + "}";
        }
    }
}
