/*
 * Stand-in for MPAndroidChart's XAxis (not served), under the name the project's LineChart copy
 * uses; the watch's ConditionsView names the same class a3.h_2, which carries what the view sets.
 * mPosition and mYOffset are the copy's names for the view's C and c.
 */
package unnamed;

import a3.h_2;

public class XAxis extends h_2 {

    public int mLabelRotatedHeight;
    public h_2.a_2 mPosition;
    public float mYOffset;
}
