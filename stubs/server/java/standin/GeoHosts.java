package standin;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.GeoPlaces.City;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;

import static standin.GeoPlaces.q;

/**
 * Stand-ins for the place search, reverse geocoding, time zone and country lookup hosts. Each
 * answer is computed from the request over {@link GeoPlaces}' city list.
 */
final class GeoHosts {

    /** The system property that sets the country the IP lookup answers. */
    static final String COUNTRY_PROPERTY = "weather.standin.country";

    private GeoHosts() {
    }

    private static double[] pair(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean onEarth(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    /**
     * weather.com v3 location paths: /v3/location/search (name search, parallel arrays under
     * "location", 404 when nothing matches) and /v3/location/point (reverse geocoding of
     * geocode=lat,lon). The host's other paths (the weather data) go to the host given, if any.
     */
    static final class WeatherComLocation implements StandInServer.Host {
        private final StandInServer.Host otherPaths;

        WeatherComLocation() {
            this(null);
        }

        WeatherComLocation(StandInServer.Host otherPaths) {
            this.otherPaths = otherPaths;
        }

        @Override
        public Reply answer(Request request) throws Exception {
            if ("/v3/location/search".equals(request.path)) {
                return search(request.param("query", ""));
            }
            if ("/v3/location/point".equals(request.path)) {
                return point(request.param("geocode", null));
            }
            if (otherPaths != null) {
                return otherPaths.answer(request);
            }
            return Reply.error(404, "no stand-in for api.weather.com" + request.path);
        }

        private Reply search(String query) {
            List<City> found = GeoPlaces.search(query, 10);
            if (found.isEmpty()) {
                return new Reply(404, "application/json",
                        "{\"errors\":[{\"error\":{\"code\":\"EAE:LOC-0001\",\"message\":\"Location not found\"}}]}");
            }
            List<String> address = new ArrayList<>(), admin = new ArrayList<>(), city = new ArrayList<>(),
                    country = new ArrayList<>(), code = new ArrayList<>(), display = new ArrayList<>(),
                    zone = new ArrayList<>(), lat = new ArrayList<>(), lon = new ArrayList<>(),
                    placeId = new ArrayList<>(), type = new ArrayList<>();
            for (City c : found) {
                address.add(q(c.name + ", " + c.region + ", " + c.country()));
                admin.add(q(c.region));
                city.add(q(c.name));
                country.add(q(c.country()));
                code.add(q(c.countryCode));
                display.add(q(c.name));
                zone.add(q(c.zone));
                lat.add(String.valueOf(c.lat));
                lon.add(String.valueOf(c.lon));
                placeId.add(q(c.placeId()));
                type.add(q("city"));
            }
            return Reply.json("{\"location\":{"
                    + "\"address\":" + GeoPlaces.array(address)
                    + ",\"adminDistrict\":" + GeoPlaces.array(admin)
                    + ",\"city\":" + GeoPlaces.array(city)
                    + ",\"country\":" + GeoPlaces.array(country)
                    + ",\"countryCode\":" + GeoPlaces.array(code)
                    + ",\"displayName\":" + GeoPlaces.array(display)
                    + ",\"ianaTimeZone\":" + GeoPlaces.array(zone)
                    + ",\"latitude\":" + GeoPlaces.array(lat)
                    + ",\"longitude\":" + GeoPlaces.array(lon)
                    + ",\"placeId\":" + GeoPlaces.array(placeId)
                    + ",\"type\":" + GeoPlaces.array(type)
                    + "}}");
        }

        private Reply point(String geocode) {
            double[] at = pair(geocode);
            if (at == null || !onEarth(at[0], at[1])) {
                return Reply.error(400, "geocode must be lat,lon");
            }
            City c = GeoPlaces.nearest(at[0], at[1]);
            return Reply.json("{\"location\":{"
                    + "\"latitude\":" + at[0]
                    + ",\"longitude\":" + at[1]
                    + ",\"city\":" + q(c.name)
                    + ",\"displayName\":" + q(c.name)
                    + ",\"adminDistrict\":" + q(c.region)
                    + ",\"country\":" + q(c.country())
                    + ",\"countryCode\":" + q(c.countryCode)
                    + ",\"ianaTimeZone\":" + q(c.zone)
                    + ",\"placeId\":" + q(c.placeId())
                    + "}}");
        }
    }

    /**
     * ArcGIS World GeocodeServer: suggest (text -> suggestions with magicKey),
     * findAddressCandidates (magicKey -> candidate with x = longitude, y = latitude) and
     * reverseGeocode (location = "x,y" -> address, country as ISO alpha-3).
     */
    static final class ArcGis implements StandInServer.Host {
        private static final String BASE = "/arcgis/rest/services/World/GeocodeServer/";

        @Override
        public Reply answer(Request request) {
            if (!request.path.startsWith(BASE)) {
                return Reply.error(404, "no stand-in for geocode.arcgis.com" + request.path);
            }
            String op = request.path.substring(BASE.length());
            switch (op) {
                case "suggest":
                    return suggest(request.param("text", ""));
                case "findAddressCandidates":
                    return candidates(request);
                case "reverseGeocode":
                    return reverse(request.param("location", null));
                default:
                    return Reply.error(404, "no stand-in for GeocodeServer/" + op);
            }
        }

        private static String label(City c) {
            return c.name + ", " + c.region + ", " + c.countryIso3();
        }

        private Reply suggest(String text) {
            List<String> items = new ArrayList<>();
            for (City c : GeoPlaces.search(text, 5)) {
                items.add("{\"text\":" + q(label(c)) + ",\"magicKey\":" + q(c.magicKey()) + ",\"isCollection\":false}");
            }
            return Reply.json("{\"suggestions\":" + GeoPlaces.array(items) + "}");
        }

        private Reply candidates(Request request) {
            List<City> found = new ArrayList<>();
            String key = request.param("magicKey", null);
            if (key != null) {
                City c = GeoPlaces.byMagicKey(key);
                if (c != null) {
                    found.add(c);
                }
            } else {
                found.addAll(GeoPlaces.search(request.param("SingleLine", ""), 5));
            }
            List<String> items = new ArrayList<>();
            for (City c : found) {
                items.add("{\"address\":" + q(label(c)) + ",\"location\":{\"x\":" + c.lon + ",\"y\":" + c.lat
                        + "},\"score\":100,\"attributes\":{}}");
            }
            return Reply.json("{\"spatialReference\":{\"wkid\":4326,\"latestWkid\":4326},\"candidates\":"
                    + GeoPlaces.array(items) + "}");
        }

        private Reply reverse(String location) {
            double[] xy = null;
            if (location != null && location.trim().startsWith("{")) {
                Matcher x = Pattern.compile("\"x\"\\s*:\\s*(-?[0-9.eE+-]+)").matcher(location);
                Matcher y = Pattern.compile("\"y\"\\s*:\\s*(-?[0-9.eE+-]+)").matcher(location);
                if (x.find() && y.find()) {
                    xy = new double[]{Double.parseDouble(x.group(1)), Double.parseDouble(y.group(1))};
                }
            } else {
                xy = pair(location);
            }
            if (xy == null || !onEarth(xy[1], xy[0])) {
                return Reply.json("{\"error\":{\"code\":400,\"message\":\"Cannot perform query. Invalid query parameters.\","
                        + "\"details\":[\"Unable to find address for the specified location.\"]}}");
            }
            City c = GeoPlaces.nearest(xy[1], xy[0]);
            return Reply.json("{\"address\":{"
                    + "\"Match_addr\":" + q(c.name + ", " + c.region)
                    + ",\"LongLabel\":" + q(label(c))
                    + ",\"City\":" + q(c.name)
                    + ",\"Region\":" + q(c.region)
                    + ",\"CountryCode\":" + q(c.countryIso3())
                    + "},\"location\":{\"x\":" + xy[0] + ",\"y\":" + xy[1]
                    + ",\"spatialReference\":{\"wkid\":4326,\"latestWkid\":4326}}}");
        }
    }

    /** OpenStreetMap Nominatim /reverse in JSON: the nearest city as the address. */
    static final class Nominatim implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            if (!"/reverse".equals(request.path)) {
                return Reply.error(404, "no stand-in for nominatim.openstreetmap.org" + request.path);
            }
            String format = request.param("format", "xml");
            if (!format.equals("json") && !format.equals("jsonv2")) {
                return Reply.error(400, "the stand-in answers format=json only");
            }
            double lat = request.number("lat", Double.NaN);
            double lon = request.number("lon", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lon) || !onEarth(lat, lon)) {
                return Reply.json("{\"error\":\"Unable to geocode\"}");
            }
            City c = GeoPlaces.nearest(lat, lon);
            return Reply.json("{\"place_id\":" + (c.placeId().hashCode() & 0x7fffffff)
                    + ",\"licence\":\"Data © OpenStreetMap contributors, ODbL 1.0. https://osm.org/copyright\""
                    + ",\"lat\":" + q(String.valueOf(c.lat)) + ",\"lon\":" + q(String.valueOf(c.lon))
                    + ",\"display_name\":" + q(c.name + ", " + c.region + ", " + c.country())
                    + ",\"address\":{\"city\":" + q(c.name) + ",\"state\":" + q(c.region)
                    + ",\"country\":" + q(c.country()) + ",\"country_code\":" + q(c.countryCode.toLowerCase(Locale.ROOT))
                    + "}}");
        }
    }

    /**
     * TimeZoneDB v2.1 get-time-zone by position: the nearest city's zone, with the offset, DST
     * flag, abbreviation and transitions at the given time (or now).
     */
    static final class TimeZoneDb implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            if (!"/v2.1/get-time-zone".equals(request.path)) {
                return Reply.error(404, "no stand-in for api.timezonedb.com" + request.path);
            }
            if (!"position".equals(request.param("by", ""))) {
                return failed("The stand-in looks up by=position only.");
            }
            double lat = request.number("lat", Double.NaN);
            double lng = request.number("lng", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng) || !onEarth(lat, lng)) {
                return failed("Invalid latitude or longitude.");
            }
            City c = GeoPlaces.nearest(lat, lng);
            ZoneId zone = ZoneId.of(c.zone);
            ZoneRules rules = zone.getRules();
            String time = request.param("time", null);
            Instant at = time == null || time.isEmpty() ? Instant.now() : Instant.ofEpochSecond(Long.parseLong(time));
            ZoneOffset offset = rules.getOffset(at);
            boolean dst = rules.isDaylightSavings(at);
            ZoneOffsetTransition previous = rules.previousTransition(at);
            ZoneOffsetTransition next = rules.nextTransition(at);
            String abbreviation = TimeZone.getTimeZone(zone).getDisplayName(dst, TimeZone.SHORT, Locale.ENGLISH);
            String nextAbbreviation = next == null ? "" : TimeZone.getTimeZone(zone).getDisplayName(
                    rules.isDaylightSavings(next.getInstant()), TimeZone.SHORT, Locale.ENGLISH);
            String formatted = LocalDateTime.ofInstant(at, zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return Reply.json("{\"status\":\"OK\",\"message\":\"\""
                    + ",\"countryCode\":" + q(c.countryCode)
                    + ",\"countryName\":" + q(c.country())
                    + ",\"regionName\":" + q(c.region)
                    + ",\"cityName\":" + q(c.name)
                    + ",\"zoneName\":" + q(c.zone)
                    + ",\"abbreviation\":" + q(abbreviation)
                    + ",\"gmtOffset\":" + offset.getTotalSeconds()
                    + ",\"dst\":" + q(dst ? "1" : "0")
                    + ",\"zoneStart\":" + (previous == null ? "null" : previous.getInstant().getEpochSecond())
                    + ",\"zoneEnd\":" + (next == null ? "null" : next.getInstant().getEpochSecond())
                    + ",\"nextAbbreviation\":" + q(nextAbbreviation)
                    + ",\"timestamp\":" + (at.getEpochSecond() + offset.getTotalSeconds())
                    + ",\"formatted\":" + q(formatted)
                    + "}");
        }

        private static Reply failed(String message) {
            return Reply.json("{\"status\":\"FAILED\",\"message\":" + q(message) + "}");
        }
    }

    /**
     * ipinfo.io/json: the caller's country from the {@value #COUNTRY_PROPERTY} setting, else this
     * machine's locale, with a city of that country from the list when there is one. Without
     * either, the loopback caller gets ipinfo's answer for a private address.
     */
    static final class IpInfo implements StandInServer.Host {
        @Override
        public Reply answer(Request request) {
            if (!"/json".equals(request.path)) {
                return Reply.error(404, "no stand-in for ipinfo.io" + request.path);
            }
            String country = System.getProperty(COUNTRY_PROPERTY, Locale.getDefault().getCountry());
            if (country == null || country.trim().isEmpty()) {
                return Reply.json("{\"ip\":\"127.0.0.1\",\"bogon\":true}");
            }
            country = country.trim().toUpperCase(Locale.ROOT);
            StringBuilder json = new StringBuilder("{\"ip\":\"127.0.0.1\"");
            City c = GeoPlaces.firstInCountry(country);
            if (c != null) {
                json.append(",\"city\":").append(q(c.name)).append(",\"region\":").append(q(c.region));
            }
            json.append(",\"country\":").append(q(country));
            if (c != null) {
                json.append(",\"loc\":").append(q(c.lat + "," + c.lon)).append(",\"timezone\":").append(q(c.zone));
            }
            return Reply.json(json.append("}").toString());
        }
    }
}
