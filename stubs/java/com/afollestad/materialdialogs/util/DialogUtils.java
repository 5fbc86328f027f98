/*
 * Stand-in for material-dialogs 0.9.x DialogUtils (com.afollestad.material-dialogs:core). The
 * served 0.9.6.0 needs the old support library, which is not served; only the colour helpers the
 * app calls are kept.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** The theme's colour for attr, or 0 when the theme lacks it. */
    public static int resolveColor(Context context, int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Black or white at 30% alpha, whichever stands out against the theme's primary text. */
    public static int getDisabledColor(Context context) {
        int primaryColor = resolveColor(context, android.R.attr.textColorPrimary);
        int disabledColor = isColorDark(primaryColor) ? Color.BLACK : Color.WHITE;
        return adjustAlpha(disabledColor, 0.3f);
    }

    /** Button text colours: the colour, and the same at 40% alpha when disabled. */
    public static ColorStateList getActionTextStateList(Context context, int color) {
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{adjustAlpha(color, 0.4f), color});
    }

    /**
     * Both helpers are package-private here, while the library's isColorDark and adjustAlpha are
     * public, so app code outside this package cannot call them.
     */
    static boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
