/*
 * Formats epoch-millisecond timestamps for a given time-zone id and locale, and tests whether a
 * timestamp falls on today, tomorrow or yesterday in a zone. Every formatter builds a new
 * SimpleDateFormat per call and uses the default locale when none is given. Date-time variants
 * choose a 24-hour or 12-hour skeleton from WeatherConfig's isDebug flag and let Android's
 * DateFormat order the fields for the locale. Time-of-day variants follow the same flag with fixed
 * patterns and lowercase their output, and day-and-month variants localize their pattern and keep
 * the fixed one if that lookup throws.
 */
package app.util2;

import android.text.TextUtils;
import android.text.format.DateFormat;

import app.common.WeatherConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormat {

    /** * Short weekday (Mon, Tue...). */
    public static String formatDayOfWeek(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        // EE yields the locale's abbreviated weekday name; because each call builds its own
        // formatter, no SimpleDateFormat, which is not thread-safe, is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("EE", locale);
        // An id that TimeZone does not recognize falls back to GMT rather than failing.
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        formatter.setTimeZone(timeZone);
        // The long is boxed to a Long, which DateFormat.format(Object) reads as milliseconds since
        // the epoch.
        return formatter.format(timestamp);
    }

    /** * Full date and time (Year-Month-Day Hour:Minute). */
    public static String formatDateTime(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        // The 24-hour setting (isDebug) picks a 24-hour skeleton, else a 12-hour one with an am/pm
        // marker. The skeleton only names fields; order and separators come from the locale.
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        String skeleton = isDebug ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h:mm a";
        String pattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        // A null or empty zone id leaves the formatter on the device's default zone.
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        // Example: with isDebug true and zone UTC, timestamp 0 yields the fields 1970, 01, 01, 00
        // and 00 in the locale's order.
        return formatter.format(timestamp);
    }

    /** * Compact adaptive skeleton. */
    public static String formatDateTimeCompact(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        // Same as formatDateTime, but the 12-hour skeleton drops minutes.
        String skeleton = isDebug ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd h a";
        String pattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        // For timestamp 0 in UTC the 12-hour branch shows hour 12 with an AM marker and no
        // minutes.
        return formatter.format(timestamp);
    }

    /** * Includes seconds. */
    public static String formatDateTimeWithSeconds(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        // Both branches add seconds; for timestamp 3661000 in UTC the hour, minute and second
        // fields are 01, 01 and 01 in 24-hour form.
        String skeleton = isDebug ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd h:mm:ss a";
        String pattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return formatter.format(timestamp);
    }

    /** * Time without minutes (e.g., 1 am) in lowercase. */
    public static String formatTimeWithAmPm(long timestamp, String zoneId, Locale locale) {
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        // Fixed patterns here, not locale skeletons: timestamp 0 in UTC gives "00:00" in 24-hour
        // form and, in English, "12 AM", returned as "12 am".
        String pattern = isDebug ? "HH:mm" : "h a";
        if (locale == null) locale = Locale.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        // Unlike the skeleton-based methods, the zone is set without an emptiness check, so an
        // empty or unknown id means GMT.
        formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        String result = formatter.format(timestamp);
        // "N/A" is returned only when the formatted text is empty; lowercasing follows the default
        // locale's rules.
        return !TextUtils.isEmpty(result) ? result.toLowerCase() : "N/A";
    }

    /** * Hour and minute with AM/PM in lowercase. */
    public static String formatHourMinuteAmPm(long timestamp, String zoneId, Locale locale) {
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        // For 13:05 UTC in English the 12-hour branch gives "1:05 PM", returned as "1:05 pm".
        String pattern = isDebug ? "HH:mm" : "h:mm a";
        if (locale == null) locale = Locale.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        String result = formatter.format(timestamp);
        return !TextUtils.isEmpty(result) ? result.toLowerCase() : "N/A";
    }

    /** * Time without AM/PM in lowercase. */
    public static String formatTimeOnly(long timestamp, String zoneId, Locale locale) {
        boolean isDebug = WeatherConfig.requireInstance().isDebug();
        // The 12-hour pattern has no am/pm marker, so 01:00 and 13:00 both print as "1:00".
        String pattern = isDebug ? "HH:mm" : "h:mm";
        if (locale == null) locale = Locale.getDefault();
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        String result = formatter.format(timestamp);
        return !TextUtils.isEmpty(result) ? result.toLowerCase() : "N/A";
    }

    /** * Formats to "EEE, MMMM d" or "EEE, d MMMM". */
    public static String formatDayAndMonth(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean useLocalPattern = isLocalizedPatternEnabled();
        String pattern = "EEE, MMMM d";
        if (useLocalPattern) {
            try {
                // If the lookup throws, pattern keeps the fixed "EEE, MMMM d" form with the month
                // before the day.
                pattern = DateFormat.getBestDateTimePattern(locale, pattern);
            } catch (Exception ignored) {}
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return formatter.format(timestamp);
    }

    /** * Formats to "EEEE, MMMM d" or "EEEE, d MMMM". */
    public static String formatLongDayAndMonth(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean useLocalPattern = isLocalizedPatternEnabled();
        String pattern = "EEEE, MMMM d";
        if (useLocalPattern) {
            try {
                // EEEE asks for the full weekday name, where formatDayAndMonth asks for the short
                // one; the fallback on failure works the same way.
                pattern = DateFormat.getBestDateTimePattern(locale, pattern);
            } catch (Exception ignored) {}
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return formatter.format(timestamp);
    }

    /** * Formats to "dd/MM" or the locale's numeric day and month order. */
    public static String formatDayMonthNumeric(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean useLocalPattern = isLocalizedPatternEnabled();
        // With the fixed fallback, 5 March formats as "05/03", day first.
        String pattern = "dd/MM";
        if (useLocalPattern) {
            try {
                pattern = DateFormat.getBestDateTimePattern(locale, pattern);
            } catch (Exception ignored) {}
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return formatter.format(timestamp);
    }

    /** * Formats to "EEE, MMM d" or "EEE, d MMM". */
    public static String formatShortDayAndMonth(long timestamp, String zoneId, Locale locale) {
        if (locale == null) locale = Locale.getDefault();
        boolean useLocalPattern = isLocalizedPatternEnabled();
        String pattern = "EEE, MMM d";
        if (useLocalPattern) {
            // Set before the lookup so that, if it throws, the full month name is used; the lookup
            // itself asks for the abbreviated MMM, and with localization off the abbreviated fixed
            // pattern stays.
            pattern = "EEE, MMMM d";
            try {
                pattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMM d");
            } catch (Exception ignored) {}
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        if (!TextUtils.isEmpty(zoneId)) {
            formatter.setTimeZone(TimeZone.getTimeZone(zoneId));
        }
        return formatter.format(timestamp);
    }

    /**
     * Constant true, so every day-and-month formatter always attempts the localized pattern.
     */
    public static boolean isLocalizedPatternEnabled() {
        return true;
    }

    public static boolean isSameDay(String zoneId, long timestamp) {
        // Both calendars use this one zone, so day boundaries follow that zone rather than the
        // device's.
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        // current holds the present moment; only year and day of year are compared, so time of day
        // is ignored.
        Calendar current = Calendar.getInstance(timeZone);
        Calendar target = Calendar.getInstance(timeZone);
        target.setTimeInMillis(timestamp);
        // Example: in UTC at 23:00, a timestamp one hour later falls on the next day of year and
        // returns false.
        return current.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isNextDay(String zoneId, long timestamp) {
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        Calendar current = Calendar.getInstance(timeZone);
        // Adding one day rolls the year over, so on 31 December the target must be 1 January of
        // the next year with day of year 1.
        current.add(Calendar.DATE, 1);
        Calendar target = Calendar.getInstance(timeZone);
        target.setTimeInMillis(timestamp);
        return current.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isPreviousDay(String zoneId, long timestamp) {
        TimeZone timeZone = TimeZone.getTimeZone(zoneId);
        Calendar current = Calendar.getInstance(timeZone);
        // Subtracting a day on 1 January moves current to 31 December of the previous year, so
        // both year and day of year still line up with yesterday.
        current.add(Calendar.DATE, -1);
        Calendar target = Calendar.getInstance(timeZone);
        target.setTimeInMillis(timestamp);
        return current.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && current.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }
}
