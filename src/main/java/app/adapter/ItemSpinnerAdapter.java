/*
 * Feeds a list of Record objects to a spinner, showing each record's name. getView fills the
 * closed spinner's row and getDropDownView fills each drop-down row, each inflating its own layout
 * but binding through one ViewHolder. That holder looks up the same text view id as the category
 * spinner, so both layouts must define it. The inflater is built from the application context, and
 * the list is kept by reference rather than copied.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.model.Record;

import java.util.List;

public class ItemSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Record> items;

    public ItemSpinnerAdapter(final List<Record> items) {
        this.items = items;
        // The application context supplies the theme for inflated rows, since no activity context
        // is passed in.
        inflater = LayoutInflater.from(BrilaLorApplication.getAppContext());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a fresh row; otherwise the holder stored in the row's tag is
        // reused, which assumes the row came from this adapter.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_dropdown_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Record data = items.get(position);

        // Binds the record's name into the drop-down row; getView does the same for the selected
        // row.
        viewHolder.getTextView().setText(data.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position serves as the id, so ids shift if records are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Record data = items.get(position);

        viewHolder.getTextView().setText(data.getName());

        return convertView;
    }

    private static class ViewHolder {
        private final View rootView;
        private TextView textView = null;

        public ViewHolder(final View view) {
            rootView = view;
        }

        /**
         * Looked up once per row on first use; later binds reuse the cached view.
         */
        public TextView getTextView() {
            if (textView == null) {
                textView = (TextView) rootView.findViewById(R.id.text_view_function);
            }
            return textView;
        }
    }

}
