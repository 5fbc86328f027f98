/*
 * Stand-in for MaterialDateTimePicker's DatePickerDialog (com.wdullaer:materialdatetimepicker
 * 3.x). The served 3.6.4 needs the old support library, which is not served, so this one is a
 * framework DialogFragment showing android.app.DatePickerDialog.
 */
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear counts from 0, as in Calendar. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callback;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are not kept in the saved instance state, so a dialog the framework recreates
        // opens with date 0, 0, 0 and no callback, unlike the library, which keeps its date.
        return new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this, y, m, d);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);
    }
}
