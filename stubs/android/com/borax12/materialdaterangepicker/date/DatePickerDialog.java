/*
 * Stand-in for the date-range picker library com.borax12.materialdaterangepicker, which no package
 * registry here serves. It keeps only the members the app calls: a dialog with a start and an end
 * date picker that reports both dates to its listener.
 */
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart,
                       int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateSetListener listener;
    private final int[] start = new int[3];
    private final int[] end = new int[3];
    private Calendar minDate;
    private Calendar maxDate;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int yearStart, int monthStart, int dayStart,
                                               int yearEnd, int monthEnd, int dayEnd) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.start[0] = yearStart;
        dialog.start[1] = monthStart;
        dialog.start[2] = dayStart;
        dialog.end[0] = yearEnd;
        dialog.end[1] = monthEnd;
        dialog.end[2] = dayEnd;
        return dialog;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Builds two platform DatePickers stacked in an AlertDialog with OK and Cancel buttons, not
     * the library's own tabbed start and end date views.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePicker startPicker = picker(start);
        DatePicker endPicker = picker(end);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(startPicker);
        layout.addView(endPicker);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onDateSet(this,
                        startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                        endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private DatePicker picker(int[] date) {
        DatePicker picker = new DatePicker(getActivity());
        picker.init(date[0], date[1], date[2], null);
        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }
        return picker;
    }
}
