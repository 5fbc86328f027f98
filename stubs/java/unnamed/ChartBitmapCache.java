/*
 * Stand-in for MPAndroidChart's LineChartRenderer (not served), under the name the project's
 * LineChart copy uses (c is the render paint, by the watch's ConditionsView's name). It draws each
 * data set plainly: a polyline through the points in the render paint and, when the set has a
 * value formatter, each point's value above it. It draws straight onto the canvas; the bitmap
 * fields are the ones the copy releases on detach.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public class ChartBitmapCache {

    public Canvas mCanvas;
    public WeakReference<Bitmap> mBitmapReference;
    public final Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LineDataProvider mChart;
    private final ViewPortHandler mViewPortHandler;

    public ChartBitmapCache(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mViewPortHandler = viewPortHandler;
        c.setStyle(Paint.Style.STROKE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawData(Canvas canvas) {
        RectF area = mViewPortHandler.mContentRect;
        for (f3.d set : mChart.getLineData().i) {
            b3.h_2 line = (b3.h_2) set;
            // The values' text goes above the highest point.
            float top = area.top + line.m * 1.5f;
            float range = line.yMax > line.yMin ? line.yMax - line.yMin : 1;
            Path path = new Path();
            float[] points = new float[line.entries.size() * 2];
            for (int i = 0; i < line.entries.size(); i++) {
                b3.f_2 e = line.entries.get(i);
                points[2 * i] = mViewPortHandler.xPixel(e.x, line.xMin, line.xMax);
                // Each set is scaled to its own y range, not to a shared axis as in the library.
                points[2 * i + 1] = area.bottom - (e.y - line.yMin) / range * (area.bottom - top);
                if (i == 0) {
                    path.moveTo(points[0], points[1]);
                } else {
                    path.lineTo(points[2 * i], points[2 * i + 1]);
                }
            }
            c.setStrokeWidth(line.x);
            canvas.drawPath(path, c);
            // Values are drawn only when a set has a formatter; the library falls back to a
            // default one and draws values in a later pass.
            if (line.valueFormatter != null) {
                mValuePaint.setTextSize(line.m);
                for (int i = 0; i < line.entries.size(); i++) {
                    String text = line.valueFormatter.getFormattedValue(line.entries.get(i).y);
                    canvas.drawText(text, points[2 * i], points[2 * i + 1] - line.m / 2, mValuePaint);
                }
            }
        }
    }
}
