/*
 * Sunrise and sunset panel that styles an embedded SeekArc after inflation: label text, bottom
 * line, dashed arc, end-point bitmap and a transparent progress arc. It then fills in fixed
 * sunrise and sunset labels so the arc draws. mSeekArc is bound by SunView_ViewBinding.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.util.AttributeSet;
import android.util.TypedValue;

import butterknife.BindView;

import androidx.core.content.ContextCompat;

import mobi.meldalio.weather.R;

public class SunView extends BaseView {

    @BindView(R.id.seekArc)
    SeekArc mSeekArc;

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        Resources res = resources;
        // Converts 10 sp to pixels using the current display metrics.
        mSeekArc.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics()));
        mSeekArc.setTextColor(ContextCompat.getColor(context, R.color.sunriseProgress));

        mSeekArc.setBottomLineColor(ContextCompat.getColor(context, R.color.divider));
        mSeekArc.setBottomLineWidth(res.getDimensionPixelSize(R.dimen.divider));

        mSeekArc.setArcStrokeColor(ContextCompat.getColor(context, R.color.sunriseStroke));
        mSeekArc.setPoint(R.drawable.ic_sunrise_point);
        mSeekArc.setArcWidth(res.getDimensionPixelSize(R.dimen.divider));
        // Both the background arc and the progress arc get dashes of 10 pixels on and 10 pixels
        // off.
        mSeekArc.arcStrokePaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F));
        mSeekArc.progressPaint.setPathEffect(new DashPathEffect(new float[]{10.0F, 10.0F}, 0.0F));

        mSeekArc.setProgress(0);
        // The progress arc is made transparent, so only the dashed background stroke is visible.
        mSeekArc.setArcProgressColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // Sets the label fields directly, bypassing any setter. A non-empty sunriseTime is what
        // lets SeekArc.onDraw draw, hence the explicit invalidate.
        mSeekArc.sunsetTime = "17:00";
        mSeekArc.sunriseTime = "06:30";
        mSeekArc.invalidate();
    }

    @Override
    public String getGroupTitle() {
        return getResources().getString(R.string.sunrise_sunset);
    }

}
