/*
 * Gives the library calculator shorter method names. Each call returns the official sunrise or
 * sunset for the calendar day passed in.
 */
package suntimes;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.util.Calendar;
import java.util.TimeZone;

import geo.GeoPoint;

/** Official sunrise and sunset for a place and day, in the place's time zone. */
public class SunCalculator extends SunriseSunsetCalculator {

    public SunCalculator(GeoPoint point, TimeZone timeZone) {
        super(point, timeZone);
    }

    public Calendar getSunrise(Calendar day) {
        // The calculator works in the point and time zone given at construction.
        return getOfficialSunriseCalendarForDate(day);
    }

    public Calendar getSunset(Calendar day) {
        return getOfficialSunsetCalendarForDate(day);
    }
}
