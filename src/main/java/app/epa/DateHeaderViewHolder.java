/*
 * Renders a date header row: the bound item's meeting day, a year-month-day string, is parsed and
 * shown as abbreviated month, day and year, or as a fixed resource string when the day is null or
 * empty.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHeaderViewHolder  extends BaseViewHolder {
    private final WBTextView dateView;

    public DateHeaderViewHolder(View v) {
        super(v);
        dateView = (WBTextView) v.findViewById(R.id.dateText);

    }
    @SuppressLint("SimpleDateFormat")
    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 listener2) {
        if (item!=null) {
            // Any non-null item must be a MeetingItem, otherwise this cast throws
            // ClassCastException.
            MeetingItem meetingItem = (MeetingItem) item;
            String date  = meetingItem.getMeetingDay();
            if (!TextUtils.isEmpty(date)) {
                // date is expected as year-month-day
                String[] s = date.split("-");
                Calendar  c = Calendar.getInstance();
                // Calendar months are zero-based, so a month part of 3 becomes index 2; the time
                // of day keeps the current time but is never formatted.
                c.set(Integer.parseInt(s[0]), Integer.parseInt(s[1]) - 1, Integer.parseInt(s[2]));
                long value = c.getTimeInMillis();

                Date d= new Date(value);
                SimpleDateFormat ft = new SimpleDateFormat ("MMM dd, yyyy");

                String val = ft.format(d);

                dateView.setText(val);
            } else {
                dateView.setText(R.string.meetings_without_date);
            }


        }

    }

}
