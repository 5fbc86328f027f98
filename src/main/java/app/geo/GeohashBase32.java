/*
 * Maps a value from 0 to 31 to its geohash base32 digit, for example 10 to 'b', and rejects
 * anything else.
 */
package app.geo;

public final class GeohashBase32 {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public static char toBase32Char(int value) {
        if (value < 0 || value >= 32) {
            throw new IllegalArgumentException("Not a valid base32 value: " + value);
        }
        return BASE32.charAt(value);
    }

}
