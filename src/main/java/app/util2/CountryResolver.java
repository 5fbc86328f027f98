/*
 * Answers two country questions. One is whether a two-letter code belongs to a fixed European set,
 * compared case-insensitively. The other is which of three photo server regions lies nearest a
 * coordinate by great-circle distance.
 */
package app.util2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Country questions the settings and the photo service ask. */
public class CountryResolver {

    /**
     * The set holds "UK" as well as "GB", so either spelling counts as European.
     */
    private static final Set<String> EUROPE = new HashSet<>(Arrays.asList(
            "AD", "AL", "AT", "BA", "BE", "BG", "BY", "CH", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FO",
            "FR", "GB", "GI", "GR", "HR", "HU", "IE", "IM", "IS", "IT", "JE", "GG", "LI", "LT", "LU", "LV",
            "MC", "MD", "ME", "MK", "MT", "NL", "NO", "PL", "PT", "RO", "RS", "SE", "SI", "SK", "SM", "UA",
            "VA", "XK", "UK"));

    /** Where each photo server region sits: code, latitude, longitude. */
    private static final Object[][] REGIONS = {
            {"SG", 1.35, 103.82},
            {"DE", 50.11, 8.68},
            {"US", 39.04, -77.49},
    };

    public static boolean isEuropeanCountry(String countryCode) {
        return countryCode != null && EUROPE.contains(countryCode.toUpperCase(Locale.US));
    }

    /** The photo server region (SG, DE or US) nearest to the point. */
    public static String nearestCountry(double lat, double lng) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] region : REGIONS) {
            // Coordinates are boxed Doubles in an Object table, so each row must keep the order
            // code, latitude, longitude or these casts fail.
            double d = distanceKm(lat, lng, (Double) region[1], (Double) region[2]);
            // A strict less-than means a tie keeps the earlier row. With finite coordinates some
            // region always wins, so the result is never null.
            if (d < best) {
                best = d;
                nearest = (String) region[0];
            }
        }
        return nearest;
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. From (48.86, 2.35) the DE row is about 480
     * km away, far nearer than US or SG.
     */
    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
