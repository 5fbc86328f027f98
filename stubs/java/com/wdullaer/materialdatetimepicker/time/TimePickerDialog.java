/*
 * Stand-in for MaterialDateTimePicker's TimePickerDialog (com.wdullaer:materialdatetimepicker
 * 3.x). The served 3.6.4 needs the old support library, which is not served, so this one is a
 * framework DialogFragment showing android.app.TimePickerDialog. The framework picker has no
 * seconds, so onTimeSet reports second 0.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are not kept in the saved instance state, so a dialog the framework recreates
        // opens at 0:00 with no callback, unlike the library, which keeps its time.
        return new android.app.TimePickerDialog(getActivity(),
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int min) {
                        if (callback != null) {
                            callback.onTimeSet(TimePickerDialog.this, hour, min, 0);
                        }
                    }
                }, hourOfDay, minute, is24HourMode);
    }
}
