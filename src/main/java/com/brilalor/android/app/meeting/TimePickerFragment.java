/*
 * A dialog fragment shows a holo-light time picker with a custom title and reports the chosen time
 * to a TimeListener as strings. In 24-hour mode it passes the hour and minute as picked, with an
 * empty am/pm field, and can refuse times earlier than now. In 12-hour mode it converts the hour
 * to the 1 to 12 range and adds "am" or "pm". Cancelling reports three empty strings. The setters
 * must be called before the dialog is created or a choice is made.
 */
package com.brilalor.android.app.meeting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilalor.android.app.R;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Used only to show the past-time toast.
     */
    private final Context context;
    private final int hour;
    private final int minute;
    private final boolean is24Hour;
    private TimeListener listener;
    private boolean isEndTime;
    private boolean checkPast;

    public TimePickerFragment(Context context, int hour,
                              int minute, boolean use24HourView) {
        this.context = context;
        this.hour = hour;
        this.minute = minute;
        is24Hour = use24HourView;
        setCancelable(false);
    }

    public void setEndTime(boolean isEndTime) {
        this.isEndTime = isEndTime;
    }

    public void setCheckPast(boolean isPast) {
        this.checkPast = isPast;
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Empty strings tell the listener that no time was chosen; this runs unconditionally, so a
        // listener must be set before the dialog can be cancelled.
        listener.onTimeChosen("", "", "");
    }

    @Override
    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        if (is24Hour) {
            Calendar cal = Calendar.getInstance();
            // Only hour and minute of the current day are compared: at 14:30, picking 14:30 or
            // 13:59 shows the toast and reports nothing, while 14:31 is reported.
            if (checkPast) {
                if (cal.get(Calendar.HOUR_OF_DAY) > hourOfDay) {
                    Toast.makeText(context, "You can not set reminder " +
                            "for past time", Toast.LENGTH_LONG).show();
                    return;
                } else if (cal.get(Calendar.HOUR_OF_DAY) == hourOfDay) {
                    if (cal.get(Calendar.MINUTE) >= minute) {
                        Toast.makeText(context, "You can not set reminder " +
                                "for past time", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            listener.onTimeChosen(String.valueOf(hourOfDay), String.valueOf(minute), "");
        } else {
            String amOrpm;

            // Hours 12 to 23 are pm; midnight is corrected just below.
            if (hourOfDay > 11) {
                amOrpm = "pm";
            } else {
                amOrpm = "am";
            }
            // midnight is shown as 12 am
            if (hourOfDay == 0) {
                hourOfDay = 24;
                amOrpm = "am";
            }
            // Worked cases: 0 becomes 24 and then 12 am, 13 becomes 1 pm, and 12 stays 12 pm.
            if (hourOfDay > 12) {
                hourOfDay -= 12;
            }
            listener.onTimeChosen(String.valueOf(hourOfDay),
                    String.valueOf(minute), amOrpm);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {

        TimePickerDialog dialog = new TimePickerDialog(
                getActivity(),
                TimePickerDialog.THEME_HOLO_LIGHT, this,
                hour, minute, is24Hour);
        TextView myMsg = new TextView(getActivity());
        // The title reads end time when setEndTime(true) was called; otherwise it reads set time
        // in 24-hour mode and start time in 12-hour mode.
        if (isEndTime) {
            myMsg.setText(R.string.end_time);
        } else {
            if (is24Hour) {
                myMsg.setText(R.string.set_time);
            } else {
                myMsg.setText(R.string.start_time);
            }
        }
        myMsg.setBackgroundColor(Color.parseColor("#ffffff"));
        myMsg.setPadding(5, 10, 5, 10);
        myMsg.setTextSize(18);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setCustomTitle(myMsg);

        return dialog;
    }

    public interface TimeListener {
        void onTimeChosen(String hour, String minute,
                          String amPm);
    }
}
