/*
 * Stand-in for MPAndroidChart's Legend (not served), under the name the project's LineChart copy
 * uses: the settings the copy gives it. The watch's chart turns it off, so it is never drawn.
 */
package unnamed;

import java.util.ArrayList;

public class Legend extends a3.b_2 {

    public LegendEntry[] mEntries;
    public LegendHorizontalAlignment mHorizontalAlignment;
    public LegendVerticalAlignment mVerticalAlignment;
    public LegendOrientation mOrientation;
    public LegendDirection mDirection;
    public LegendForm mShape;
    public float mFormSize, mFormLineWidth, mXEntrySpace, mFormToTextSpace, mStackSpace, mMaxSizePercent;
    public float mNeededWidth, mNeededHeight, mTextSize, mXOffset, mYOffset;
    public ArrayList<Object> mCalculatedLabelSizes, mCalculatedLabelBreakPoints, mCalculatedLineSizes;
}
