/*
 * Renders a list of FileInfo attachments as list rows, each with an icon picked from the file
 * extension, a title, and an optional "added by" line. The list given to the constructor is kept
 * by reference, not copied, so the count and rows reflect whatever that list holds when the list
 * view asks. getView reuses recycled rows: a newly inflated row gets a ViewHolder stored in its
 * tag, and a recycled row reads it back. The holder looks up each child view once and then keeps
 * it.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.model.FileInfo;
import app.model.Month;

import files.FileExtensions;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AttachmentListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Positions index this list directly, so it must not change between getCount and the getView
     * calls that follow.
     */
    private final List<FileInfo> items;

    public AttachmentListAdapter(final Context context, final List<FileInfo> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a null convertView inflates a new row; with a null parent, the layout_* attributes
        // on the item layout's root are ignored.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_attachments_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The cast relies on every recycled row having been inflated and tagged by this
            // adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FileInfo data = items.get(position);

        // The icon is chosen from the extension derived from the name, compared ignoring
        // case. "htm" and "html" have separate drawables, and any extension not listed gets the
        // unknown icon.
        final String extension = FileExtensions.getExtension(data.getName());
        if (extension.equalsIgnoreCase("pdf")) {
            viewHolder.getIconView().setImageResource(R.drawable.pdf);
        } else if (extension.equalsIgnoreCase("zip")) {
            viewHolder.getIconView().setImageResource(R.drawable.zip);
        } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
            viewHolder.getIconView().setImageResource(R.drawable.word);
        } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
            viewHolder.getIconView().setImageResource(R.drawable.ppt);
        } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
            viewHolder.getIconView().setImageResource(R.drawable.excel);
        } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("jpeg")) {
            viewHolder.getIconView().setImageResource(R.drawable.image);
        } else if (extension.equalsIgnoreCase("mp4")) {
            viewHolder.getIconView().setImageResource(R.drawable.movie);
        } else if (extension.equalsIgnoreCase("mp3")) {
            viewHolder.getIconView().setImageResource(R.drawable.voice);
        } else if (extension.equalsIgnoreCase("htm")) {
            viewHolder.getIconView().setImageResource(R.drawable.document_icons_doc_htm);
        } else if (extension.equalsIgnoreCase("html")) {
            viewHolder.getIconView().setImageResource(R.drawable.document_icons_doc_html);
        } else {
            viewHolder.getIconView().setImageResource(R.drawable.unknown);
        }

        // The description is shown when it is non-empty; TextUtils.isEmpty also treats null as
        // empty, so the name is the fallback.
        if (!TextUtils.isEmpty(data.getDescription())) {
            viewHolder.getNameView().setText(data.getDescription());
        } else {
            viewHolder.getNameView().setText(data.getName());
        }

        // A zero added time hides the whole added-by line; any other value is formatted.
        if (data.getAddedTime() != 0) {

            // the added time is stored in seconds
            long timeInMillis = data.getAddedTime() * 1000L;
            // Calendar.getInstance uses the device's default time zone, so the month and day shown
            // depend on it. The 1000L literal keeps the product in long arithmetic.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            // Calendar.MONTH is zero-based (January is 0), and that raw index is what
            // Month.fromIndex receives.
            int month = calendar.get(Calendar.MONTH);
            // Calendar.DATE is the day of the month, starting at 1.
            int date = calendar.get(Calendar.DATE);

            // Visibility is reset to VISIBLE every time because a recycled row may have been set
            // to GONE for an earlier item.
            viewHolder.getSinceView().setVisibility(View.VISIBLE);

            // For a month index of 2 and a day of 7 this yields "Added by <addedBy> on <LABEL> 7".
            // The label is upper-cased with the default locale, since toUpperCase() takes no
            // argument.
            viewHolder.getSinceView().setText(String.format(Locale.getDefault(), "Added by %s on %s %d",
                    data.getAddedBy(),
                    Month.fromIndex(month).getLabel().toUpperCase(),
                    date ));

        } else {
            // GONE, unlike INVISIBLE, also removes the line's space from the row.
            viewHolder.getSinceView().setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds one row's child views so each findViewById runs at most once per child for the life of
     * that row.
     */
    private static class ViewHolder {
        private final View rootView;
        private ImageView iconView = null;
        private TextView nameView = null;
        private TextView sinceView = null;

        public ViewHolder(final View view) {
            rootView = view;
        }

        /**
         * The lookup happens on first use. If the id is absent from the inflated layout,
         * findViewById returns null and the lookup is retried on every call.
         */
        public ImageView getIconView() {
            if (iconView == null) {
                iconView = (ImageView) rootView.findViewById(R.id.image_view_attachment);
            }
            return iconView;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) rootView.findViewById(R.id.text_view_attachment_name);
            }
            return nameView;
        }

        public TextView getSinceView() {
            if (sinceView == null) {
                sinceView = (TextView) rootView.findViewById(R.id.text_view_attachment_since);
            }
            return sinceView;
        }
    }

}
