/*
 * One row built in code: it pads itself, inflates its children and keeps the drag handle, title
 * and check box for the list to set.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.meldalio.weather.R;

/**
 * One row of a reorderable on/off list: a drag handle, a title and a check box that shows
 * whether the item is on. The row itself takes the clicks.
 */
public class FeatureItemView extends LinearLayout {

    private final View viewDrag;
    private final TextView tvTitle;
    private final CheckBox checkBox;

    public FeatureItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp in pixels: on a display with density 2.75, 8 × 2.75 = 22px on every side.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.feature_item_view, this, true);
        viewDrag = findViewById(R.id.ivDrag);
        tvTitle = findViewById(R.id.tvFeatureTitle);
        checkBox = findViewById(R.id.cbFeature);
    }

    public void setTitle(int titleResId) {
        tvTitle.setText(titleResId);
    }

    /**
     * Changes only the shown state; the row's own click handler decides what toggling means.
     */
    public void setCheckBox(boolean checked) {
        checkBox.setChecked(checked);
    }

    /** The handle the list drags the row by. */
    public View getViewDrag() {
        return viewDrag;
    }
}
