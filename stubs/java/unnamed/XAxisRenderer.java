/*
 * Stand-in for MPAndroidChart's XAxisRenderer (not served), under the name the project's
 * LineChart copy uses: it draws the axis' labels below the data, spread evenly over the range, in
 * the axis' text size and colour. No grid or axis line is drawn (the watch's chart turns them off).
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class XAxisRenderer {

    public Path mRenderGridLinesPath;
    public float[] mRenderGridLinesBuffer, mRenderLimitLinesBuffer;
    public RectF mGridClippingRect;
    public XAxis mXAxis;
    public final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPortHandler mViewPortHandler;

    /**
     * The axis argument is dropped, unlike the library, which keeps it as mXAxis; mXAxis must be
     * set before labels are drawn.
     */
    public XAxisRenderer(ViewPortHandler viewPortHandler, Transformer transformer, XAxis axis) {
        mViewPortHandler = viewPortHandler;
    }

    public void renderAxisLabels(Canvas canvas, float min, float max) {
        mAxisLabelPaint.setTextSize(mXAxis.d_3);
        mAxisLabelPaint.setColor(mXAxis.e);
        float y = mViewPortHandler.mContentRect.bottom + mXAxis.c + mXAxis.d_3;
        int count = Math.max(mXAxis.n, 2);
        for (int i = 0; i < count; i++) {
            float value = min + i * (max - min) / (count - 1);
            canvas.drawText(mXAxis.f.getFormattedValue(value), mViewPortHandler.xPixel(value, min, max), y, mAxisLabelPaint);
        }
    }
}
