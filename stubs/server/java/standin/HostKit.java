/*
 * Helpers shared by the host classes: choosing a time zone, formatting times in it, parsing and
 * range-checking coordinates, and mapping sky kinds to Dark Sky icon names. zone() uses the
 * nearest built-in city's zone only when that city is within 500 km; otherwise it uses a fixed
 * offset derived from the longitude, with no daylight saving.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import standin.SyntheticWeather.Sky;

/**
 * What the weather hosts of the other sources share: the place's time zone (the zone of the
 * built-in city nearest it, within 500 km, else the offset its longitude gives), local times in
 * the formats the APIs write, and parsing of "lat,lon" text.
 */
final class HostKit {

    private HostKit() {
    }

    static ZoneId zone(double lat, double lon) {
        GeoPlaces.City city = GeoPlaces.nearest(lat, lon);
        if (city != null && GeoPlaces.distanceKm(lat, lon, city.lat, city.lon) <= 500) {
            return ZoneId.of(city.zone);
        }
        return ZoneOffset.ofTotalSeconds(SyntheticWeather.offsetSeconds(lon));
    }

    /** The zone's offset from UTC (seconds) at the time. */
    static int offset(ZoneId zone, long epoch) {
        return zone.getRules().getOffset(Instant.ofEpochSecond(epoch)).getTotalSeconds();
    }

    /** The time in the zone, in the pattern (java.time letters, English). */
    static String format(long epoch, ZoneId zone, String pattern) {
        return DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH).format(Instant.ofEpochSecond(epoch).atZone(zone));
    }

    /** "yyyy-MM-dd'T'HH:mm:ss'Z'" in UTC. */
    static String utc(long epoch) {
        return format(epoch, ZoneOffset.UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /** Local midnight (epoch seconds) of the day holding the time. */
    static long midnight(long epoch, ZoneId zone) {
        return Instant.ofEpochSecond(epoch).atZone(zone).toLocalDate().atStartOfDay(zone).toEpochSecond();
    }

    /** "lat,lon" as two numbers; null when it is not that. */
    static double[] latLon(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                return null;
            }
            return new double[]{lat, lon};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number under the name, or NaN when absent or not a number. */
    static double number(StandInServer.Request request, String name) {
        try {
            return Double.parseDouble(request.param(name, ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static boolean valid(double lat, double lon) {
        return !Double.isNaN(lat) && !Double.isNaN(lon) && lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    /** The SHA-256 of the text's UTF-8 bytes. */
    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the weather is wet (rain, sleet, snow or a thunderstorm). */
    static boolean wet(Sky sky) {
        return sky == Sky.RAIN || sky == Sky.SLEET || sky == Sky.SNOW || sky == Sky.THUNDERSTORM;
    }

    /** The icon names Dark Sky uses, which Bright Sky uses too. */
    static String darkSkyIcon(Sky sky, boolean day) {
        switch (sky) {
            case CLEAR:
                return day ? "clear-day" : "clear-night";
            case PARTLY_CLOUDY:
                return day ? "partly-cloudy-day" : "partly-cloudy-night";
            case CLOUDY:
                return "cloudy";
            case FOG:
                return "fog";
            case WIND:
                return "wind";
            case RAIN:
                return "rain";
            case SLEET:
                return "sleet";
            case SNOW:
                return "snow";
            default:
                return "thunderstorm";
        }
    }

    static StandInServer.Reply plain(String body) {
        return new StandInServer.Reply(200, "text/plain", body);
    }
}
