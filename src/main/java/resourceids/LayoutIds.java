/*
 * Layout resource id constant, marked @LayoutRes for lint.
 */
package resourceids;

import androidx.annotation.LayoutRes;

public final class LayoutIds {
    @LayoutRes public static final int mainLayout = 2131492957;
}
