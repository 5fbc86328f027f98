package mobi.meldalio.weather.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.meldalio.weather.R;

/** A row of a reorderable list: a drag handle, a title and a check box. */
public class FeatureItemView extends LinearLayout {

    private final ImageView viewDrag;
    private final TextView tvTitle;
    private final CheckBox checkBox;

    public FeatureItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.detail_padding);
        setPadding(padding, padding / 2, padding, padding / 2);
        viewDrag = new ImageView(context);
        viewDrag.setImageResource(R.drawable.ic_drag_handle);
        viewDrag.setPadding(0, 0, padding, 0);
        addView(viewDrag);
        tvTitle = new TextView(context);
        addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkBox = new CheckBox(context);
        // The row takes the taps, so the box only shows the state.
        checkBox.setClickable(false);
        addView(checkBox);
    }

    public void setTitle(int title) {
        tvTitle.setText(title);
    }

    public void setCheckBox(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public View getViewDrag() {
        return viewDrag;
    }
}
