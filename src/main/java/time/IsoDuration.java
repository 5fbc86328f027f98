/*
 * Parses a duration text into a signed count of seconds with a single pattern, and reports the
 * whole hours.
 */
package time;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An ISO-8601 duration such as "PT3H", "P1DT6H" or "P2D" (days, hours, minutes, seconds; a day is
 * 24 hours), as the grid data of api.weather.gov gives them after the "/" of a validTime.
 */
public final class IsoDuration {

    /**
     * Groups: 1 is the overall sign, then 2 days, 3 hours, 4 minutes and 5 whole seconds.
     * Fractional seconds are matched but dropped. Years, months and weeks are not accepted, and
     * case does not matter.
     */
    private static final Pattern FORMAT = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)D)?(?:T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,][0-9]+)?S)?)?",
            Pattern.CASE_INSENSITIVE);

    private final long seconds;

    private IsoDuration(long seconds) {
        this.seconds = seconds;
    }

    /**
     * Throws IllegalArgumentException when the text is not a duration in that form.
     */
    public static IsoDuration parse(CharSequence text) {
        Matcher m = FORMAT.matcher(text.toString().trim());
        // A bare "P" or "PT" matches the pattern but holds no part, so it is refused here.
        if (!m.matches() || (m.group(2) == null && m.group(3) == null && m.group(4) == null && m.group(5) == null)) {
            throw new IllegalArgumentException("Not an ISO-8601 duration: " + text);
        }
        // "P1DT6H" gives 1 * 86400 + 6 * 3600 = 108000 seconds.
        long seconds = number(m.group(2)) * 86400L + number(m.group(3)) * 3600L + number(m.group(4)) * 60L + number(m.group(5));
        return new IsoDuration("-".equals(m.group(1)) ? -seconds : seconds);
    }

    private static long number(String group) {
        return group == null ? 0L : Long.parseLong(group.startsWith("+") ? group.substring(1) : group);
    }

    /** The whole hours of the duration. */
    public long toHours() {
        // Division truncates toward zero: "PT90M" gives 1 and "-PT90M" gives -1.
        return seconds / 3600L;
    }
}
