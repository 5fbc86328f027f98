/*
 * Stand-in for MPAndroidChart's DefaultValueFormatter (not served), under the name the project's
 * LineChart copy uses. The copy only keeps one; the watch's chart sets its own formatters.
 */
package unnamed;

public class DefaultValueFormatter {

    /**
     * Digits are ignored; the library formats to that many decimals.
     */
    public DefaultValueFormatter(int digits) {
    }
}
