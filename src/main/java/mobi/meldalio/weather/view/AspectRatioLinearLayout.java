/*
 * A LinearLayout that, when enabled, adjusts its own measured size after normal measuring so one
 * side equals the other times a ratio. Ratio, switch and dominant side are read from the
 * AspectRatioView attributes, with defaults 1, off and 0. The setters change them at runtime and
 * request a relayout.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import mobi.meldalio.weather.R;

public class AspectRatioLinearLayout extends LinearLayout {
    private float aspectRatio;
    private boolean aspectRatioEnabled;
    private int dominantMeasurement;

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView);
        aspectRatio = a.getFloat(R.styleable.AspectRatioView_aspectRatio, 1f);
        aspectRatioEnabled = a.getBoolean(R.styleable.AspectRatioView_aspectRatioEnabled, false);
        dominantMeasurement = a.getInt(R.styleable.AspectRatioView_dominantMeasurement, 0);
        a.recycle();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public boolean getAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) { return; }

        int newWidth, newHeight;
        switch (dominantMeasurement) {
            case 0:
                newWidth = getMeasuredWidth();
                newHeight = (int) (newWidth * aspectRatio);
                break;
            case 1:
                newHeight = getMeasuredHeight();
                newWidth = (int) (newHeight * aspectRatio);
                break;
            default:
                // An attribute value other than 0 or 1 passes the constructor unchecked and only
                // throws here during measure.
                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public void setAspectRatio(float ratio) {
        // The new ratio is stored either way, but a relayout is only requested when it will affect
        // the size.
        aspectRatio = ratio;
        if (aspectRatioEnabled) { requestLayout(); }
    }

    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
        requestLayout();
    }

    public void setDominantMeasurement(int measurement) {
        // Rejects anything but 0 or 1, so values set in code cannot reach the throwing default
        // branch.
        if (measurement != 1 && measurement != 0) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        dominantMeasurement = measurement;
        requestLayout();
    }
}
