/*
 * Stand-in for MPAndroidChart's ValueFormatter (not served): turns an axis or point value into
 * the text drawn for it. The watch's HourValueFormatter and ChartFillFormatter extend it.
 */
package unnamed;

public abstract class ValueFormatter {

    /**
     * Abstract here; the library's method returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
