/*
 * Drawable resource id constants marked @DrawableRes for lint, and inlined into callers at compile
 * time.
 */
package resourceids;

import androidx.annotation.DrawableRes;

public final class DrawableIds {
    @DrawableRes public static final int iconSmall = 2131231154;
    @DrawableRes public static final int iconMedium = 2131231155;
    @DrawableRes public static final int iconLarge = 2131231156;
    @DrawableRes public static final int iconXLarge = 2131231157;
}
