/*
 * Draws a chart's x axis on an Android Canvas: centred tick labels, a vertical line at value zero,
 * a horizontal axis line, and vertical limit lines with optional text. The transformer converts
 * data values to pixels. The viewport handler's content rectangle both places and clips every
 * drawing. computeAxis narrows the range to the visible span when zoomed in, then
 * computeAxisValues fills the entries that getTransformedPositions converts for labels and lines.
 * The paths and point buffer declared here are reset and reused on each call.
 */
package app.chart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import app.chart.components.LimitLine;
import app.chart.components.LimitLine.LimitLabelPosition;
import app.chart.components.XAxis;
import app.chart.components.XAxis.LabelPosition;
import app.chart.components.XAxis.XAxisPosition;
import app.chart.utils.PointD;
import app.chart.utils.Transformer;
import app.chart.utils.Utils;
import app.chart.utils.ViewPortHandler;

/**
 * Renderer for the axis labels, zero line, axis line and limit lines of this axis.
 */
public class XAxisRenderer extends AxisRenderer {

  public XAxisRenderer(
      ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
    super(viewPortHandler, xAxis, trans);

    limitLinePaint.setTextAlign(Align.LEFT);
  }

  /**
   * Above 10x horizontal zoom, unless fully zoomed out, the given range is replaced by the data
   * x-values at the left and right content edges. When inverted they are swapped, so min comes
   * from the right edge. The resulting range goes to computeAxisValues either way.
   */
  @Override
  public void computeAxis(float min, float max, boolean inverted) {
    // calculate the starting and entry point of the y-labels (depending on
    // zoom / contentrect bounds)
    if (viewPortHandler.getScaleX() > 10 && !viewPortHandler.isFullyZoomedOut()) {

      PointD p1 = transformer.getValuesByTouchPoint(viewPortHandler.getContentLeft(),
          viewPortHandler.getContentTop());
      PointD p2 = transformer.getValuesByTouchPoint(viewPortHandler.getContentRight(),
          viewPortHandler.getContentTop());

      if (!inverted) {
        min = (float) p1.x;
        max = (float) p2.x;
      } else {
        min = (float) p2.x;
        max = (float) p1.x;
      }

      // The points are handed back through recycle once their x values are copied, and are not
      // touched afterwards.
      PointD.recycle(p1);
      PointD.recycle(p2);
    }

    computeAxisValues(min, max);
  }

  /**
   * Draws each entry's formatted label at that entry's pixel x, read from the even slot of
   * positions, with the baseline at pos minus offset plus the axis label offset.
   */
  @Override
  protected void drawLabels(Canvas c, float pos, float[] positions, float offset) {
      axisLabelPaint.setTypeface(xAxis.getTypeface());
      axisLabelPaint.setTextSize(xAxis.getTextSize());
      axisLabelPaint.setColor(xAxis.getTextColor());

      // Turning off the first or last label narrows the index range: with 5 entries and both off,
      // i runs from 1 to 3.
      int from = xAxis.isDrawFirstLabel() ? 0 : 1;
      int to = xAxis.isDrawLastLabel() ? xAxis.entryCount : (xAxis.entryCount - 1);

      // draw
      float xOffset = xAxis.getLabelOffset();

      for (int i = from; i < to; i++) {
        c.drawText(xAxis.getFormattedLabel(i), positions[i * 2], pos - offset + xOffset, axisLabelPaint);

      }
  }

  // Draws the line at value zero.
  @Override
  protected void renderGridLine(Canvas c) {
      // Saving before clipping and restoring to this count at the end keeps the clip from
      // affecting later drawing.
      int clipRestoreCount = c.save();
      gridClipRect.set(viewPortHandler.getContentRect());
      // A negative inset widens the clip by the line width on each side, so a line lying on a
      // content edge is not cut off.
      gridClipRect.inset(-xAxis.getGridLineWidth(), 0.f);
      c.clipRect(gridClipRect);

      PointD pos = transformer.getPixelForValuesAt(0f, 0f);

      gridPaint.setColor(xAxis.getGridColor());
      gridPaint.setStrokeWidth(xAxis.getGridLineWidth());

      Path gridLinePath = axisPath;
      gridLinePath.reset();
      gridLinePath.moveTo((float) pos.x - 1, viewPortHandler.getContentTop());
      gridLinePath.lineTo((float) pos.x - 1, viewPortHandler.getContentBottom());

      c.drawPath(gridLinePath, gridPaint);

      c.restoreToCount(clipRestoreCount);
  }

  /**
   * Returns the content rectangle widened left and right by the axis clipping margin. The same
   * clippingRect object comes back on every call and is overwritten each time.
   */
  @Override
  public RectF getClippingRect() {
    clippingRect.set(viewPortHandler.getContentRect());
    clippingRect.inset(-axis.getClippingMargin(), 0.f);
    return clippingRect;
  }

  protected Path axisPath = new Path();

  /**
   * Packs the entries into the x slots of an x,y pair array (3 entries fill indexes 0, 2 and 4 of
   * 6 floats) and maps it to pixels in place. The array is reallocated only when the entry count
   * changes.
   */
  @Override
  protected float[] getTransformedPositions() {
    if (transformedPositions.length != xAxis.entryCount * 2) {
      transformedPositions = new float[xAxis.entryCount * 2];
    }
    float[] positions = transformedPositions;

    for (int i = 0; i < positions.length; i += 2) {
      positions[i] = xAxis.entries[i / 2];
    }

    transformer.pointValuesToPixel(positions);
    return positions;
  }

  /**
   * Adds a vertical segment at positions[i] from content top to bottom and returns the same path
   * it was given.
   */
  @Override
  protected Path generateLinePath(Path p, int i, float[] positions) {
    final float x = positions[i];
    p.moveTo(x, viewPortHandler.getContentTop());
    p.lineTo(x, viewPortHandler.getContentBottom());
    return p;
  }

  @Override
  public void renderAxisLabels(Canvas c) {
    if (!xAxis.isEnabled() || !xAxis.isDrawLabels()) {
      return;
    }

    float[] positions = getTransformedPositions();

    axisLabelPaint.setTypeface(xAxis.getTypeface());
    axisLabelPaint.setTextSize(xAxis.getTextSize());
    axisLabelPaint.setColor(xAxis.getTextColor());
    axisLabelPaint.setTextAlign(Align.CENTER);

    // With the LEFT position the baseline sits 2.5dp above the content top. Otherwise it sits
    // below the content bottom by 2.5dp plus the measured height of Q, so the text clears the
    // edge. For example, bottom 800px, 2.5dp as 7.5px and Q 30px high give 837.5.
    final float yOffset = Utils.convertDpToPixel(2.5f);
    final float yOffsetLabel = Utils.calcTextHeight(axisLabelPaint, "Q");

    final XAxisPosition position = xAxis.getPosition();
    final LabelPosition labelPosition = xAxis.getLabelPosition();

    float yPos = 0;

    if (position == XAxisPosition.LEFT) {
      if (labelPosition == LabelPosition.OUTSIDE_CHART) {
        // top or topInside when xAxis is left!
        yPos = viewPortHandler.getContentTop();
      } else {
        yPos = viewPortHandler.getContentTop();
      }

      yPos -= yOffset;

    } else {

      if (labelPosition == LabelPosition.OUTSIDE_CHART) {
        yPos = viewPortHandler.getContentBottom();
      } else {
        yPos = viewPortHandler.getContentBottom();
      }

      yPos += yOffset + yOffsetLabel;
    }

    drawLabels(c, yPos, positions, xAxis.getLabelRotationAngle());
  }

  /**
   * Draws one line across the content width, on the top edge for the LEFT position and on the
   * bottom edge for any other. It is skipped when the axis or its line is disabled.
   */
  @Override
  public void renderAxisLine(Canvas c) {

    if (!xAxis.isEnabled() || !xAxis.isDrawAxisLine()) return;

    axisLinePaint.setColor(xAxis.getAxisLineColor());
    axisLinePaint.setStrokeWidth(xAxis.getAxisLineWidth());

    if (xAxis.getPosition() == XAxisPosition.LEFT) {
        c.drawLine(        viewPortHandler.getContentLeft(), viewPortHandler.getContentTop(), viewPortHandler.getContentRight(), viewPortHandler.getContentTop(), axisLinePaint);

    } else {
        c.drawLine(        viewPortHandler.getContentLeft(), viewPortHandler.getContentBottom(), viewPortHandler.getContentRight(), viewPortHandler.getContentBottom(), axisLinePaint);
    }
  }

  protected Path limitLinePath = new Path();
  protected float[] limitLinePoints = new float[4];

  /**
   * Draws the LimitLines associated with this axis to the screen.
   */
  @Override
  public void renderLimitLines(Canvas c) {

    List<LimitLine> limitLines = xAxis.getLimitLines();

    if (limitLines == null || limitLines.size() <= 0 ) {
      return;
    }

    // Zeroing the buffer gives the transformer defined y inputs; its y outputs are replaced by the
    // content edges further down.
    float[] pts = this.limitLinePoints;
    pts[0] = 0;
    pts[1] = 0;
    pts[2] = 0;
    pts[3] = 0;

    Path limitLinePath = this.limitLinePath;
    limitLinePath.reset();

    for (int i = 0; i < limitLines.size(); i++) {

      LimitLine l = limitLines.get(i);

      if (!l.isEnabled()) continue;

      // Each enabled line gets its own save and clip, widened by that line's width and restored at
      // the end of the iteration.
      int clipRestoreCount = c.save();
      clipRect.set(viewPortHandler.getContentRect());
      clipRect.inset(-l.getLineWidth(), 0.f);
      c.clipRect(clipRect);

      pts[0] = l.getLimit();
      pts[2] = l.getLimit();

      transformer.pointValuesToPixel(pts);

      // Overwriting the y values makes every line span the full content height whatever the y
      // scale.
      pts[1] = viewPortHandler.getContentTop();
      pts[3] = viewPortHandler.getContentBottom();


        limitLinePath.moveTo(pts[0], pts[1]);
        limitLinePath.lineTo(pts[2], pts[3]);

      limitLinePaint.setStyle(Paint.Style.STROKE);
      limitLinePaint.setColor(l.getLineColor());
      limitLinePaint.setPathEffect(l.getDashPathEffect());
      limitLinePaint.setStrokeWidth(l.getLineWidth());

      c.drawPath(limitLinePath, limitLinePaint);
      limitLinePath.reset();


      String label = l.getLabel();

      if (label != null && !label.equals("")) {

        limitLinePaint.setStyle(l.getTextStyle());
        limitLinePaint.setPathEffect(null);
        limitLinePaint.setColor(l.getTextColor());
        limitLinePaint.setTypeface(l.getTypeface());
        limitLinePaint.setStrokeWidth(0.5f);
        limitLinePaint.setTextSize(l.getTextSize());

        // Labels sit beside the line by the line width plus the label's x offset, e.g. width 1 and
        // offset 4 give 5px. Vertically they sit 2dp plus the y offset in from the top or bottom
        // edge.
        float xOffset = l.getLineWidth() + l.getXOffset();
        float yOffset = Utils.convertDpToPixel(2f) + l.getYOffset();

        final LimitLabelPosition position = l.getLabelPosition();

        // Top positions add the label's text height, so the text, drawn upward from its baseline,
        // stays below the content top.
        if (position == LimitLabelPosition.RIGHT_TOP) {
          final float labelLineHeight = Utils.calcTextHeight(limitLinePaint, label);
          limitLinePaint.setTextAlign(Align.LEFT);
          c.drawText(label, pts[0] + xOffset, viewPortHandler.getContentTop() + yOffset + labelLineHeight, limitLinePaint);

        } else if (position == LimitLabelPosition.RIGHT_BOTTOM) {
          limitLinePaint.setTextAlign(Align.LEFT);
          c.drawText(label, pts[0] + xOffset, viewPortHandler.getContentBottom() - yOffset, limitLinePaint);

        } else if (position == LimitLabelPosition.LEFT_TOP) {
          limitLinePaint.setTextAlign(Align.RIGHT);
          final float labelLineHeight = Utils.calcTextHeight(limitLinePaint, label);
          c.drawText(label, pts[0] - xOffset, viewPortHandler.getContentTop() + yOffset + labelLineHeight, limitLinePaint);

        } else {
          limitLinePaint.setTextAlign(Align.RIGHT);
          c.drawText(label, pts[0] - xOffset, viewPortHandler.getContentBottom() - yOffset, limitLinePaint);

        }
      }

      c.restoreToCount(clipRestoreCount);
    }
  }
}
