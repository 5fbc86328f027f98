/*
 * Estimates the moon's illumination and phase for a calendar date. toJulianDay turns the
 * calendar's fields into a Julian day, and computePhase uses it to model the sun's and moon's
 * ecliptic longitudes from a 1980 epoch, solving Kepler's equation for the sun. computePhase then
 * returns a signed illumination percentage and writes the static moonAge. phaseIndex derives a 0
 * to 7 index separately, by calendar arithmetic alone. An instance keeps its calendar and caches
 * the last Julian day and illumination from calculateIllumination.
 */
package astronomy;

import java.util.Calendar;

/**
 * Computes the moon's illumination and phase index for a calendar date.
 */
@SuppressWarnings ({"SuspiciousNameCombination", "WeakerAccess"})
public class MoonPhaseCalculator {
    // Days elapsed before the first of each month in a common year, with index 0 being January.
    public static final int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    // toJulianDay reads the first three entries as year, 1-based month and day; dates before that
    // day get no Gregorian century correction.
    public static final int[] gregorianReformDate = {1582, 10, 5, 14};

    private double julianDay;
    private Calendar calendar;
    private double moonIllumination;
    // Static, so every instance shares it; each computePhase call overwrites it with the moon's
    // age in days, from 0 up to one lunar month.
    private static double moonAge;

    public MoonPhaseCalculator(Calendar calendar) {
        this.calendar = calendar;
    }

    public static double normalizeDegrees(double degrees) {
        // Wraps into [0, 360) using floor, so negatives wrap upward: -30 gives -30 - 360 * (-1) =
        // 330.
        return degrees - 360.0 * Math.floor(degrees / 360.0);
    }

    public static double toDegrees(double rad) {
        return rad * 57.29577951308232;
    }

    public static double toRadians(double degrees) {
        return degrees * 0.017453292519943295;
    }

    /* Approximates the arc tangent of the argument, in radians. */
    public static double arcsin(double arg) {
        boolean complementary = true;
        boolean sign;
        int steps = 0;
        // The function is odd, so work on the absolute value and restore the sign at the end.
        if (arg < 0.0) {
            arg = -arg;
            sign = true;
        } else {
            sign = false;
        }
        // For arguments above 1, use atan(x) = pi/2 - atan(1/x), which is finished at the
        // complementary step below.
        if (arg > 1.0) {
            arg = 1.0 / arg;
        } else {
            complementary = false;
        }
        // Each pass applies tan(a - pi/6) = (x*sqrt3 - 1)/(x + sqrt3), shrinking the angle by 30
        // degrees until it is at most pi/12; for x = 1, two passes give 0.268 then -0.268, that is
        // 45 - 60 = -15 degrees.
        for (; arg > 0.2617993877991494; arg = (arg * 1.7320508075688772 - 1.0) * (1.0 / (arg + 1.7320508075688772))) {
            steps++;
        }
        double arg2 = arg * arg;
        // Rational approximation for small, possibly negative, arguments; near 0 its slope is
        // about 1.
        double res = (0.55913709 / (1.4087812 + arg2) + 0.60310579 - arg2 * 0.05160454) * arg;
        // Adds back pi/6 per reduction: -0.2618 + 2 * 0.5236 = 0.785, which is atan(1).
        for (; steps > 0; steps--) {
            res += 0.5235987755982988;
        }
        if (complementary) res = 1.5707963267948966 - res;
        return sign ? -res : res;
    }

    // Uses the standard calendar-to-Julian-day formula on the calendar's own time-zone fields;
    // 2000-01-01 12:00 gives y = 1999, m = 13, a = -13, b = 2452653, c1 = 428, so 2451544.5 + 0.5
    // = 2451545.0.
    public static double toJulianDay(Calendar c) {
        long year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        double jd = 0.0;
        int a = 0;
        // Calendar.MONTH is 0-based; the reform comparison and the month shift below need 1-based
        // months.
        month++;
        long y = year, m;
        // January and February count as months 13 and 14 of the previous year, so any leap day
        // comes last.
        if (month <= 2) {
            y--;
            m = month + 12;
        } else {
            m = month;
        }
        if ((year < gregorianReformDate[0]) ||
                (year == gregorianReformDate[0] && month < gregorianReformDate[1]) ||
                (year == gregorianReformDate[0] && month == gregorianReformDate[1] && day < gregorianReformDate[2])) {
            a = 0;
        } else {
            // Gregorian correction: 2 minus the century plus a quarter of it, for example -13 for
            // y = 1999.
            a = (int) (y / 100);
            a = 2 - a + (a / 4);
        }
        long b = (long) (365.25 * (y + 4716));
        long c1 = (int) (30.6001 * (m + 1));
        // The 1524.5 offset puts the day's start at midnight, since Julian days begin at noon.
        jd = b + c1 + day + a - 1524.5;
        double time = (second + (minute * 60.0) + (hour * 3600.0)) / 86400.0 ;
        jd += time;
        return jd;
    }


    /* Calculates the moon phase index (0 to 7) from the date */
    private static int phaseIndex(Calendar c) {
        // Holds the days before each 1-based month minus one, so day + DPM[month] is a zero-based
        // day of year; index 0 serves out-of-range months.
        int[] DPM = new int[13];
        DPM[0] = -1;
        DPM[1] = -1;
        DPM[2] = 30;
        DPM[3] = 58;
        DPM[4] = 89;
        DPM[5] = 119;
        DPM[6] = 150;
        DPM[7] = 180;
        DPM[8] = 211;
        DPM[9] = 241;
        DPM[10] = 272;
        DPM[11] = 303;
        DPM[12] = 333;
        int LS;
        int temp;
        double d;
        int eps;
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        d = day + (hour / 24) + (min / 1440) + (sec / 86400);
        if (month < 0 || month > 12) {
            month = 0;
        }
        d = d + DPM[month];
        // The leap day is counted only once February is past.
        if (month > 2 && isLeapYear(year)) d++;
        LS = (year / 100) + 1;
        // The year's position in the 19-year cycle, from 1 to 19.
        temp = (year % 19) + 1;
        // Combines the cycle position with century corrections from LS into an offset reduced
        // modulo 30.
        eps = ((temp * 11) + 20 + ((LS * 8) + 5) / 25 - 5 - ((LS * 3) / 4 - 12)) % 30;
        // Java's % can return zero or negative values, so this maps eps into 1 to 30.
        if (eps <= 0) eps += 30;
        d = d + (((eps == 25 && temp > 11) || eps == 24) ? ++eps : eps);
        eps = (int) d;
        // Scaling by 6 and reducing modulo 177 maps the day count onto one lunar cycle; dividing
        // by 22 then gives buckets 0 to 8.
        d = (eps * 6) + 11;
        d = d % 177;
        eps = (int) d / 22;
        // Masking folds bucket 8, reached only at 176, back to 0, so the index stays within 0 to
        // 7.
        return (7 & eps);
    }

    private static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && ((year % 400 == 0) || (year % 100 != 0)));
    }

    /**
     * Solves Kepler's equation iteratively for the eccentric anomaly in radians, given a mean anomaly
     * in degrees and the Earth's orbital eccentricity 0.016718.
     */
    public static double solveKepler(double D) {
        double M = toRadians(D);
        double E = M;
        double delta;
        // Newton's method on E - e sin E - M, starting from E = M and stopping once the correction
        // measured before the update is within 1e-6 radians.
        do {
            delta = E - 0.016718 * Math.sin(E) - M;
            E -= delta / (1.0 - 0.016718 * Math.cos(E));
        } while (Math.abs(delta) - 1E-6 > 0.0);
        return E;
    }

    /**
     * Calculates the illuminated percentage of the moon for a given julian day, negated when the
     * phase angle is past 180 degrees, and stores the moon's age in days.
     * @param PD julian day
     * @return signed illumination percentage
     */
    public static double computePhase(double PD) {
        double sun_ecliptic_long = 278.83354; /* Sun's ecliptic longitude at the epoch */
        double sun_long_perigee = 282.596403; /* Sun's longitude at perigee */
        double moon_mean_long = 64.975464; /* Moon's mean longitude at the epoch */
        double moon_long_perigee = 349.383063; /* Mean longitude of the moon's perigee at the epoch */
        double days_per_month = 29.53058868; /* Days in one lunar month */
        double day = PD - 2444238.5; // days since 1980 January 0.0
        // 0.98564733 is 360 / 365.2422 degrees per day, so this is the sun's mean anomaly.
        double sun_anomaly = normalizeDegrees(normalizeDegrees(0.9856473320990837 * day) + sun_ecliptic_long - sun_long_perigee);
        double E = solveKepler(sun_anomaly);
        // Converts eccentric to true anomaly via tan(v/2) = sqrt((1+e)/(1-e)) tan(E/2), where
        // 1.0340 is (1+e)/(1-e); arcsin returns the arc tangent, which is doubled and added to the
        // perigee longitude.
        double sun_long = normalizeDegrees(toDegrees(arcsin(Math.sqrt(1.0340044870138985) * Math.tan(E / 2.0))) * 2.0 + sun_long_perigee);
        double moon_long = normalizeDegrees(13.1763966 * day + moon_mean_long);
        double moon_anomaly = normalizeDegrees(moon_long - day * 0.1114041 - moon_long_perigee);
        double evection = Math.sin(toRadians((moon_long - sun_long) * 2.0 - moon_anomaly)) * 1.2739;
        double annual_eq = Math.sin(toRadians(sun_anomaly)) * 0.1858;
        double corrected_anomaly = moon_anomaly + evection - annual_eq - Math.sin(toRadians(sun_anomaly)) * 0.37;
        // Adds the 6.2886-degree equation of centre and its 0.214-degree second harmonic.
        double corrected_long = moon_long + evection + Math.sin(toRadians(corrected_anomaly)) * 6.2886 - annual_eq
                + Math.sin(toRadians(corrected_anomaly * 2.0)) * 0.214;
        // The moon's elongation from the sun in degrees, after the 0.6583 variation term; it is
        // not yet normalized.
        double age = corrected_long + Math.sin(toRadians((corrected_long - sun_long) * 2.0)) * 0.6583 - sun_long;
        // Illuminated fraction (1 - cos)/2 as a percentage: 90 degrees gives 50, and 180 gives
        // 100.
        double illumination = (1.0 - Math.cos(toRadians(age))) / 2.0 * 100.0;
        // Negative only when the normalized elongation is strictly above 180, so exactly 180 stays
        // positive.
        double result = 0.0 < normalizeDegrees(age) - 180.0 ? -illumination : illumination;
        // Maps elongation to days: 180 degrees gives 14.765.
        moonAge = normalizeDegrees(age) / 360.0 * days_per_month;
        return result;
    }

    public double calculateIllumination() {
        // Reads the stored calendar on every call, so later changes to that Calendar object show
        // up; this also refreshes the shared moonAge.
        julianDay = toJulianDay(calendar);
        moonIllumination = computePhase(julianDay);
        return moonIllumination;
    }

    public int getPhaseIndex() {
        // Independent of calculateIllumination, so either may be called first.
        return phaseIndex(calendar);
    }
}
