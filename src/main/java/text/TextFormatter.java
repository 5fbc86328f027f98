/*
 * Appends the two strings with the separator to the caller's builder and returns the builder's
 * whole content.
 */
package text;

import android.content.res.Resources;

/**
 * Joins two string resources with a separator, as in "Powered by" + " " + a source's name.
 */
public class TextFormatter {

    /**
     * The builder is not cleared, so any text already in it stays in front of the result.
     */
    public static String formatText(Resources resources, int first, StringBuilder builder, String separator, int second) {
        builder.append(resources.getString(first));
        builder.append(separator);
        builder.append(resources.getString(second));
        return builder.toString();
    }
}
