/*
 * Tests MoonPhaseCalculator: the Julian day conversion, illumination at known phase moments, the
 * angle helpers, and the range of the phase index. Every Calendar is built in UTC by utc(), so
 * results do not depend on the device's zone. Illumination is signed: positive while waxing,
 * negative while waning. The tests therefore compare magnitudes for full and new moon and signed
 * values for the quarters.
 */
package astronomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class MoonPhaseCalculatorTest {

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field first, so seconds and milliseconds left over from "now"
        // cannot shift the instant; month is 0-based, as Calendar.JANUARY shows.
        c.clear();
        c.set(year, month, day, hour, minute, 0);
        return c;
    }

    @Test
    public void julianDayOfJ2000Epoch() {
        // Noon UTC on 1 January 2000 is Julian day 2451545.0. Julian days start at noon, so
        // midnight results end in .5.
        assertEquals(2451545.0, MoonPhaseCalculator.toJulianDay(utc(2000, Calendar.JANUARY, 1, 12, 0)), 1e-9);
        // January and February count as months 13 and 14 of the year before.
        assertEquals(2451604.5, MoonPhaseCalculator.toJulianDay(utc(2000, Calendar.MARCH, 1, 0, 0)), 1e-9);
    }

    @Test
    public void illuminationFollowsTheLunarCycle() {
        // Each instant is a phase moment of January–February 2024 in UTC: full moon, new moon,
        // first quarter and last quarter.
        double fullMoon = new MoonPhaseCalculator(utc(2024, Calendar.JANUARY, 25, 17, 54)).calculateIllumination();
        double newMoon = new MoonPhaseCalculator(utc(2024, Calendar.JANUARY, 11, 11, 57)).calculateIllumination();
        double firstQuarter = new MoonPhaseCalculator(utc(2024, Calendar.JANUARY, 18, 3, 53)).calculateIllumination();
        double lastQuarter = new MoonPhaseCalculator(utc(2024, Calendar.FEBRUARY, 2, 23, 18)).calculateIllumination();
        // Math.abs because the sign only marks the half of the cycle; a full or new moon may land
        // on either side.
        assertTrue("full moon " + fullMoon, Math.abs(fullMoon) > 99);
        assertTrue("new moon " + newMoon, Math.abs(newMoon) < 1);
        // Waxing halves are positive, waning halves negative.
        assertEquals(50, firstQuarter, 3);
        assertEquals(-50, lastQuarter, 3);
    }

    @Test
    public void angleHelpers() {
        // Angles are wrapped into [0, 360): −30 becomes 330 and 370 becomes 10.
        assertEquals(330, MoonPhaseCalculator.normalizeDegrees(-30), 1e-9);
        assertEquals(10, MoonPhaseCalculator.normalizeDegrees(370), 1e-9);
        // arcsin approximates the arc tangent, for arguments on both sides of 1 and negative ones.
        assertEquals(Math.atan(0.5), MoonPhaseCalculator.arcsin(0.5), 1e-6);
        assertEquals(Math.atan(3), MoonPhaseCalculator.arcsin(3), 1e-6);
        assertEquals(Math.atan(-2), MoonPhaseCalculator.arcsin(-2), 1e-6);
    }

    @Test
    public void phaseIndexStaysWithinEightPhases() {
        Calendar c = utc(2024, Calendar.JANUARY, 1, 0, 0);
        for (int i = 0; i < 60; i++) {
            // The same Calendar is advanced a day at a time. Sixty days span about two lunar
            // cycles, so every index the calculator can give is likely to appear.
            int index = new MoonPhaseCalculator(c).getPhaseIndex();
            assertTrue(index >= 0 && index <= 7);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
