package dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * A date picker opened on the given date; when a minimum date is given, earlier days cannot be
 * picked.
 */
public class DatePickerDialogFragment extends DatePickerDialog {

    public DatePickerDialogFragment(Context context, OnDateSetListener listener, Calendar minDate,
                                    Calendar date) {
        super(context, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
    }
}
