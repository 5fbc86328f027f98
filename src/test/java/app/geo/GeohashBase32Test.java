/*
 * Checks the geohash alphabet at both ends, one inner value, and that 32 is rejected.
 */
package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeohashBase32Test {

    @Test
    public void mapsValuesToTheGeohashAlphabet() {
        assertEquals('0', GeohashBase32.toBase32Char(0));
        // The alphabet skips 'a', so 10 maps to 'b'.
        assertEquals('b', GeohashBase32.toBase32Char(10));
        assertEquals('z', GeohashBase32.toBase32Char(31));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsValuesOutsideBase32() {
        GeohashBase32.toBase32Char(32);
    }
}
