/*
 * Keeps labels, the checked position and the listener in fields, so they outlive each bound row
 * view. onBindView builds a new BaseToggleSwitch into the widget frame every time and copies them
 * in. The setters also push values to the last built switch, so changes show without a rebind.
 */
package mobi.meldalio.weather.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;

import java.util.ArrayList;

/**
 * Preference row with a toggle switch at its end: one labelled toggle per choice, one checked.
 * The settings screen gives the labels and the checked position and listens for taps; it stores
 * the value itself.
 */
public class ToggleSwitchPreference extends Preference {

    private ArrayList<String> labels = new ArrayList<>();
    /**
     * -1 until setCheckedPosition or a checked tap sets it, and it is handed to the switch as it
     * is.
     */
    private int checkedPosition = -1;
    private BaseToggleSwitch.OnToggleSwitchChangeListener listener;
    private BaseToggleSwitch toggleSwitch;

    public ToggleSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
        if (toggleSwitch != null) {
            toggleSwitch.setLabels(labels);
            toggleSwitch.setCheckedTogglePosition(checkedPosition);
        }
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        if (toggleSwitch != null) {
            toggleSwitch.setCheckedTogglePosition(position);
        }
    }

    public void setOnToggleChanged(BaseToggleSwitch.OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        // A row layout without the standard widget frame gets no switch, and toggleSwitch keeps
        // the one from an earlier bind, or null.
        if (frame == null) {
            return;
        }
        // Row views can be rebound, so a switch from an earlier bind is removed before the new one
        // is added.
        frame.removeAllViews();
        toggleSwitch = new BaseToggleSwitch(getContext());
        toggleSwitch.setLabels(labels);
        toggleSwitch.setCheckedTogglePosition(checkedPosition);
        toggleSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                // Only a checked toggle updates the stored position. An unchecked event is still
                // passed on to the listener.
                if (isChecked) {
                    checkedPosition = position;
                }
                if (listener != null) {
                    listener.onToggleSwitchChangeListener(position, isChecked);
                }
            }
        });
        frame.addView(toggleSwitch);
        frame.setVisibility(View.VISIBLE);
    }
}
