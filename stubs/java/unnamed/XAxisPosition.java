/*
 * Stand-in for MPAndroidChart's XAxis.XAxisPosition (not served), under the name the project's
 * LineChart copy uses; the enum itself is a3.h_2.a_2, the watch's ConditionsView's name for it.
 */
package unnamed;

import a3.h_2;

public final class XAxisPosition {

    public static final h_2.a_2 TOP = h_2.a_2.TOP;

    private XAxisPosition() {
    }
}
