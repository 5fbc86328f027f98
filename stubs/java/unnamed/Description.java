/*
 * Stand-in for MPAndroidChart's Description (not served), under the name the project's LineChart
 * copy uses. The watch's chart turns it off, so it is never drawn.
 */
package unnamed;

import android.graphics.Paint;

public class Description extends a3.b_2 {

    public String text;
    public Paint.Align mTextAlign;
    public float mTextSize;
}
