/*
 * Stand-in for MPAndroidChart's BarLineChartBase and its Chart base (not served), under the name
 * the project's LineChart copy uses. It holds the state the copy's constructor and the watch's
 * ConditionsView set; the view names some of it by scrambled names (d_3 the data, A the
 * offsets-calculated flag, B the highlights, p the touch listener). It draws plainly: the data
 * through its renderer and the x-axis labels below; no legend, description, grid, borders or y
 * axes (the watch's chart turns them off), and it takes no touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public abstract class BarLineChartBase extends View {

    public boolean mLogEnabled, mHighLightPerTapEnabled, mDragDecelerationEnabled, mTouchEnabled, mUnbind;
    public boolean mAutoScaleMinMaxEnabled, mPinchZoomEnabled, mDoubleTapToZoomEnabled, mHighlightPerDragEnabled;
    public boolean mDragXEnabled, mDragYEnabled, mScaleXEnabled, mScaleYEnabled, mDrawGridBackground, mDrawBorders;
    public boolean mClipValuesToContent, mClipDataToContent, mKeepPositionOnRotation, mOffsetsCalculated, A;
    public float mDragDecelerationFrictionCoef, mMaxHighlightDistance, mMinOffset;
    public float mExtraTopOffset, mExtraRightOffset, mExtraBottomOffset, mExtraLeftOffset;
    public int mMaxVisibleCount;
    public b3.d mData, d_3;
    public Object B;
    public String mNoDataText;
    public DefaultValueFormatter mDefaultValueFormatter;
    public ViewPortHandler mViewPortHandler;
    public ArrayList<Runnable> mJobs;
    public ChartAnimator mAnimator;
    public Description mDescription;
    public Legend mLegend;
    public LegendRenderer mLegendRenderer;
    public XAxis mXAxis;
    public YAxis mAxisLeft, mAxisRight;
    public Transformer mLeftAxisTransformer, mRightAxisTransformer;
    public YAxisRenderer mAxisRendererLeft, mAxisRendererRight;
    public XAxisRenderer mXAxisRenderer;
    public Highlighter mHighlighter;
    public ChartTouchListener mChartTouchListener;
    public final ChartTouchListener p = new ChartTouchListener();
    public Paint mDescPaint, mInfoPaint, mGridBackgroundPaint, mBorderPaint;
    public ChartBitmapCache mDrawCallback;
    public RectF mOffsetsBuffer;
    public Matrix mZoomMatrixBuffer;
    public MPPointD posForGetLowestVisibleX, posForGetHighestVisibleX;
    public float[] mGetPositionBuffer;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHighlighter(Highlighter highlighter) {
        mHighlighter = highlighter;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setExtraBottomOffset(float dp) {
        mExtraBottomOffset = DisplayUtils.convertDpToPixel(dp);
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public ChartBitmapCache getRenderer() {
        return mDrawCallback;
    }

    public void setRenderer(ChartBitmapCache renderer) {
        mDrawCallback = renderer;
    }

    public void setData(b3.d data) {
        // Only stores the data in both fields and redraws; the library also resets
        // mOffsetsCalculated and recomputes ranges and offsets.
        mData = d_3 = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without data nothing is drawn here, where the library draws mNoDataText.
        if (mData == null || mData.i.isEmpty()) {
            return;
        }
        float labels = mXAxis.r ? mXAxis.c + mXAxis.d_3 : 0;
        // Recomputed on each draw from the view size and the extra bottom offset, with none of the
        // library's minimum or axis offsets.
        mViewPortHandler.mContentRect.set(0, 0, getWidth(), getHeight() - mExtraBottomOffset - labels);
        mDrawCallback.drawData(canvas);
        b3.h_2 first = (b3.h_2) mData.i.get(0);
        if (mXAxis.r) {
            // Labels span the first set's x range, not the library's x axis range over all sets.
            mXAxisRenderer.renderAxisLabels(canvas, first.xMin, first.xMax);
        }
    }
}
