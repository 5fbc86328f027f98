/*
 * Stand-in for MPAndroidChart's BarLineChartTouchListener (not served), under the name the
 * project's LineChart copy uses: the state the copy gives it, and d, the last highlight the
 * watch's ConditionsView clears. The watch's chart takes no touches, so it handles none.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.GestureDetector;

/**
 * Has no onTouch, unlike the library's listener, so no gesture reaches the chart.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener {

    public int mTouchMode;
    public BarLineChartBase mChart;
    public GestureDetector mGestureDetector;
    public Matrix mMatrix, mSavedMatrix;
    public MPPointF mTouchStartPoint, mTouchPointCenter, mDecelerationCurrentPoint, mDecelerationVelocity;
    public float mSavedXDist, mSavedYDist, mSavedDist, mDragTriggerDist, mMinScalePointerDistance;
    public long mDecelerationLastTime;
    public Object d;
}
