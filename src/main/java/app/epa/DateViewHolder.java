/*
 * Binds a timestamp row: the item's seconds-based timestamp is shown as month, day and 24-hour
 * time, and row clicks go to the adapter's listener.
 */
package app.epa;

import android.view.View;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.CommonUtils;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class DateViewHolder  extends BaseViewHolder {
    private final WBTextView dateView;

    public DateViewHolder(View v) {

        super(v);
        dateView = (WBTextView) v.findViewById(R.id.date);

    }

    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 listener2, ListItem item, int pos, View view) {
        listener2.onItemClick(this, item, pos, view);
    }

    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 listener2) {
        if (item!=null) {

            // The lambda captures this bind's item and position, so rebinding a recycled holder
            // replaces the click target.
            View.OnClickListener listener = view -> dispatchClick(listener2, item, pos, view);

            itemView.setOnClickListener(listener);

            // timestamp is in seconds
            String timestamp = ((TimestampItem) item).getTimestampString();
            // Seconds become milliseconds, e.g. 1500 becomes 1500000; a null or non-numeric string
            // throws NumberFormatException.
            String dateString = CommonUtils.formatMillis(Long.parseLong(timestamp) * 1000, "MMM dd 'at' HH:mm");
            dateView.setText(dateString);
        }

    }
}
