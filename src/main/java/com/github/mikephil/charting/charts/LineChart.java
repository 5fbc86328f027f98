/*
 * Builds a line chart view by creating, in its constructor, every collaborator the bar/line chart
 * base needs: viewport, description, legend and its renderer, X and both Y axes with transformers
 * and renderers, highlighter, touch listener, paints, a bitmap-backed draw callback and pooled
 * point buffers. The legend renderer, the transformers, the axis renderers, the bitmap cache and
 * the touch listener all share the single ViewPortHandler made near the start, and the touch
 * listener is pointed at that handler's touch matrix. getLineData casts the chart's data to
 * LineData. onDetachedFromWindow releases the cache's canvas and bitmap before the base class
 * detaches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import unnamed.AxisDependency;
import unnamed.BarLineChartBase;
import unnamed.ChartAnimator;
import unnamed.ChartBitmapCache;
import unnamed.ChartTouchListener;
import unnamed.ChartTouchMode;
import unnamed.DefaultValueFormatter;
import unnamed.Description;
import unnamed.DisplayUtils;
import unnamed.Highlighter;
import unnamed.Legend;
import unnamed.LegendDirection;
import unnamed.LegendEntry;
import unnamed.LegendForm;
import unnamed.LegendHorizontalAlignment;
import unnamed.LegendOrientation;
import unnamed.LegendRenderer;
import unnamed.LegendVerticalAlignment;
import unnamed.LineData;
import unnamed.LineDataProvider;
import unnamed.MPPointD;
import unnamed.MPPointF;
import unnamed.ObjectPool;
import unnamed.Transformer;
import unnamed.ViewPortHandler;
import unnamed.XAxis;
import unnamed.XAxisPosition;
import unnamed.XAxisRenderer;
import unnamed.YAxis;
import unnamed.YAxisRenderer;

/**
 * Chart that draws line data.
 */
public class LineChart extends BarLineChartBase implements LineDataProvider {

    /**
     * Defaults are assigned inline, and the order matters wherever a later object needs an earlier
     * one: the viewport handler must exist before the transformers, renderers, cache and touch
     * listener that take it, and the display metrics must be stored before the first dp
     * conversion.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLogEnabled = false;
        mData = null;
        mHighLightPerTapEnabled = true;
        mDragDecelerationEnabled = true;
        mDragDecelerationFrictionCoef = 0.9F;
        mDefaultValueFormatter = new DefaultValueFormatter(0);
        mTouchEnabled = true;
        mNoDataText = "No chart data available.";
        // This one handler is shared by every renderer, transformer and the touch listener, so a
        // zoom or drag applied to it is seen by all of them.
        ViewPortHandler viewPortHandler = new ViewPortHandler();
        mViewPortHandler = viewPortHandler;
        mExtraTopOffset = 0.0F;
        mExtraRightOffset = 0.0F;
        mExtraBottomOffset = 0.0F;
        mExtraLeftOffset = 0.0F;
        mOffsetsCalculated = false;
        mMaxHighlightDistance = 0.0F;
        mJobs = new ArrayList<>();
        mUnbind = false;
        setWillNotDraw(false);
        mAnimator = new ChartAnimator();

        // Cache fling velocities and display metrics used for dp conversions
        Context viewContext = getContext();
        DisplayMetrics metrics = DisplayUtils.mMetrics;
        // With no context, the unscaled fling velocities from the static ViewConfiguration methods
        // are used and the stored display metrics are left as they were.
        if (viewContext == null) {
            DisplayUtils.mMinimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            DisplayUtils.mMaximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(viewContext);
            DisplayUtils.mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            DisplayUtils.mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            // Stored before the first convertDpToPixel call at the next step, so every size below
            // is converted with this view's screen metrics.
            DisplayUtils.mMetrics = viewContext.getResources().getDisplayMetrics();
        }
        mMaxHighlightDistance = DisplayUtils.convertDpToPixel(500.0F);

        Description description = new Description();
        description.text = "Description Label";
        description.mTextAlign = Paint.Align.RIGHT;
        description.mTextSize = DisplayUtils.convertDpToPixel(8.0F);
        mDescription = description;

        Legend legend = new Legend();
        // The legend starts with an empty entry array and empty size lists, so it holds no entries
        // until data sets it up.
        legend.mEntries = new LegendEntry[0];
        legend.mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
        legend.mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
        legend.mOrientation = LegendOrientation.HORIZONTAL;
        legend.mDirection = LegendDirection.LEFT_TO_RIGHT;
        legend.mShape = LegendForm.SQUARE;
        legend.mFormSize = 8.0F;
        legend.mFormLineWidth = 3.0F;
        legend.mXEntrySpace = 6.0F;
        legend.mFormToTextSpace = 5.0F;
        legend.mStackSpace = 3.0F;
        legend.mMaxSizePercent = 0.95F;
        legend.mNeededWidth = 0.0F;
        legend.mNeededHeight = 0.0F;
        legend.mCalculatedLabelSizes = new ArrayList<>(16);
        legend.mCalculatedLabelBreakPoints = new ArrayList<>(16);
        legend.mCalculatedLineSizes = new ArrayList<>(16);
        legend.mTextSize = DisplayUtils.convertDpToPixel(10.0F);
        legend.mXOffset = DisplayUtils.convertDpToPixel(5.0F);
        legend.mYOffset = DisplayUtils.convertDpToPixel(3.0F);
        mLegend = legend;

        LegendRenderer legendRenderer = new LegendRenderer(7, viewPortHandler);
        legendRenderer.computedEntries = new ArrayList<>(16);
        legendRenderer.legendFontMetrics = new Paint.FontMetrics();
        legendRenderer.mLineFormPath = new Path();
        legendRenderer.mLegend = legend;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, so legend labels are antialiased; the same flag is used
        // for the other text paints below.
        Paint labelTextPaint = new Paint(1);
        legendRenderer.mLegendLabelPaint = labelTextPaint;
        labelTextPaint.setTextSize(DisplayUtils.convertDpToPixel(9.0F));
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint formPaint = legendRenderer.mLegendFormPaint = new Paint(1);
        // This FILL style is kept in a local because the grid background paint further down reuses
        // it.
        Paint.Style style = Paint.Style.FILL;
        formPaint.setStyle(style);
        mLegendRenderer = legendRenderer;

        XAxis xAxis = new XAxis();
        xAxis.mLabelRotatedHeight = 1;
        xAxis.mPosition = XAxisPosition.TOP;
        xAxis.mYOffset = DisplayUtils.convertDpToPixel(4.0F);
        mXAxis = xAxis;
        mDescPaint = new Paint(1);
        mInfoPaint = new Paint(1);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        // CENTER alignment is shared with the X axis label paint set up below.
        Paint.Align align = Paint.Align.CENTER;
        mInfoPaint.setTextAlign(align);
        mInfoPaint.setTextSize(DisplayUtils.convertDpToPixel(12.0F));

        mAxisLeft = new YAxis(AxisDependency.LEFT);
        mAxisRight = new YAxis(AxisDependency.RIGHT);
        mLeftAxisTransformer = new Transformer(viewPortHandler);
        mRightAxisTransformer = new Transformer(viewPortHandler);
        mAxisRendererLeft = new YAxisRenderer(viewPortHandler, mAxisLeft, mLeftAxisTransformer);
        mAxisRendererRight = new YAxisRenderer(viewPortHandler, mAxisRight, mRightAxisTransformer);

        XAxis rendererAxis = mXAxis;
        // The X axis is drawn through the left axis transformer, so X positions follow the same
        // value-to-pixel matrix as the left Y axis.
        XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, mLeftAxisTransformer, rendererAxis);
        xAxisRenderer.mRenderGridLinesPath = new Path();
        xAxisRenderer.mRenderGridLinesBuffer = new float[2];
        xAxisRenderer.mGridClippingRect = new RectF();
        xAxisRenderer.mRenderLimitLinesBuffer = new float[2];
        new RectF();
        new Path();
        xAxisRenderer.mXAxis = rendererAxis;
        Paint axisLabelPaint = xAxisRenderer.mAxisLabelPaint;
        axisLabelPaint.setColor(-16777216);
        axisLabelPaint.setTextAlign(align);
        axisLabelPaint.setTextSize(DisplayUtils.convertDpToPixel(10.0F));
        mXAxisRenderer = xAxisRenderer;

        Highlighter highlighter = new Highlighter();
        highlighter.mHighlightBuffer = new ArrayList<>();
        // The highlighter keeps a reference to this chart so it can query the chart's data and
        // transformers.
        highlighter.mChart = this;
        setHighlighter(highlighter);

        ChartTouchListener touchListener = new ChartTouchListener();
        ChartTouchMode touchMode = ChartTouchMode.NONE;
        touchListener.mTouchMode = 0;
        touchListener.mChart = this;
        Context listenerContext = getContext();
        // The listener itself is the gesture callback, so taps and flings detected here are routed
        // back into it.
        touchListener.mGestureDetector = new GestureDetector(listenerContext, touchListener);
        touchListener.mMatrix = new Matrix();
        touchListener.mSavedMatrix = new Matrix();
        touchListener.mTouchStartPoint = MPPointF.getInstance(0.0F, 0.0F);
        touchListener.mTouchPointCenter = MPPointF.getInstance(0.0F, 0.0F);
        touchListener.mSavedXDist = 1.0F;
        touchListener.mSavedYDist = 1.0F;
        touchListener.mSavedDist = 1.0F;
        touchListener.mDecelerationLastTime = 0L;
        touchListener.mDecelerationCurrentPoint = MPPointF.getInstance(0.0F, 0.0F);
        touchListener.mDecelerationVelocity = MPPointF.getInstance(0.0F, 0.0F);
        // Replaces the fresh matrix made a few lines above with the viewport's touch matrix; this
        // must come after that assignment, or gestures would edit a matrix the viewport never
        // reads.
        touchListener.mMatrix = viewPortHandler.mMatrixTouch;
        touchListener.mDragTriggerDist = DisplayUtils.convertDpToPixel(3.0F);
        touchListener.mMinScalePointerDistance = DisplayUtils.convertDpToPixel(3.5F);
        mChartTouchListener = touchListener;

        (mGridBackgroundPaint = new Paint()).setStyle(style);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        (mBorderPaint = new Paint()).setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(-16777216);
        mBorderPaint.setStrokeWidth(DisplayUtils.convertDpToPixel(1.0F));

        // The draw callback is a ChartBitmapCache; onDetachedFromWindow depends on this type to
        // free its bitmap.
        mDrawCallback = new ChartBitmapCache(this, mAnimator, viewPortHandler);
        mMaxVisibleCount = 100;
        mAutoScaleMinMaxEnabled = false;
        mPinchZoomEnabled = false;
        mDoubleTapToZoomEnabled = true;
        mHighlightPerDragEnabled = true;
        mDragXEnabled = true;
        mDragYEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mDrawGridBackground = false;
        mDrawBorders = false;
        mClipValuesToContent = false;
        mClipDataToContent = true;
        mMinOffset = 15.0F;
        mKeepPositionOnRotation = false;
        mOffsetsBuffer = new RectF();
        mZoomMatrixBuffer = new Matrix();
        new Matrix();

        ObjectPool pool = MPPointD.pool;
        // Both points are zeroed right after being taken from the shared pool, so they start at
        // the origin whatever the pool hands back.
        MPPointD lowestVisibleX = (MPPointD) pool.get();
        lowestVisibleX.x = 0.0;
        lowestVisibleX.y = 0.0;
        posForGetLowestVisibleX = lowestVisibleX;
        MPPointD highestVisibleX = (MPPointD) pool.get();
        highestVisibleX.x = 0.0;
        highestVisibleX.y = 0.0;
        posForGetHighestVisibleX = highestVisibleX;
        mGetPositionBuffer = new float[2];
    }

    @Override
    public LineData getLineData() {
        // Unchecked cast of the chart data: it returns null while no data is set, as after
        // construction, and throws ClassCastException if data of another type was assigned.
        return (LineData) mData;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Only a bitmap-cache draw callback holds a canvas and bitmap that need releasing.
        if (mDrawCallback != null && mDrawCallback instanceof ChartBitmapCache) {
            ChartBitmapCache cache = (ChartBitmapCache) mDrawCallback;
            if (cache.mCanvas != null) {
                // The canvas is detached from the bitmap before the bitmap is recycled, so it no
                // longer points at a recycled bitmap.
                cache.mCanvas.setBitmap(null);
                cache.mCanvas = null;
            }
            if (cache.mBitmapReference != null) {
                // The reference can yield null, in which case there is nothing to recycle and only
                // the reference itself is dropped.
                Bitmap bitmap = (Bitmap) cache.mBitmapReference.get();
                if (bitmap != null) {
                    bitmap.recycle();
                }
                cache.mBitmapReference.clear();
                cache.mBitmapReference = null;
            }
        }

        // The base detach runs last, after the cache resources are already released.
        super.onDetachedFromWindow();
    }
}
