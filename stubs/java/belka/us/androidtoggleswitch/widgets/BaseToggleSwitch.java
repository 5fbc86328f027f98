/*
 * Stand-in for the toggle-switch widget of us.belka:androidtoggleswitch, which the registry does
 * not serve: a row of labelled toggles of which one is checked. A tap checks a toggle and reports
 * it to the listener; setting the position in code does not.
 */
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int CHECKED_COLOR = 0xFF009688;

    private OnToggleSwitchChangeListener listener;
    private int checkedPosition = -1;

    public BaseToggleSwitch(Context context) {
        this(context, null);
    }

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        // Only LinearLayout reads attrs in this stub. The library's own XML attributes, such as
        // the toggle labels and the active and inactive colours, are ignored here, so labels come
        // only from setLabels and the colours are fixed.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One toggle per label, in order; the checked position is kept. */
    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView toggle = new TextView(getContext());
            toggle.setText(labels.get(i));
            toggle.setGravity(Gravity.CENTER);
            toggle.setPadding(padding, padding, padding, padding);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != checkedPosition) {
                        setCheckedTogglePosition(position);
                        if (listener != null) {
                            listener.onToggleSwitchChangeListener(position, true);
                        }
                    }
                }
            });
            addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateToggles();
    }

    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        updateToggles();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    private void updateToggles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView toggle = (TextView) getChildAt(i);
            boolean checked = i == checkedPosition;
            toggle.setSelected(checked);
            toggle.setBackgroundColor(checked ? CHECKED_COLOR : Color.TRANSPARENT);
            toggle.setTextColor(checked ? Color.WHITE : Color.GRAY);
        }
    }
}
