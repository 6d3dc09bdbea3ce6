/*
 * Binds a FileInfo list entry to an attachment row: an icon picked by file extension, a title, and
 * an optional "Added by" line. bind casts the ListItem to FileInfo and sets a row click listener
 * that forwards holder, item, position and view to the adapter's listener. It then fills the three
 * views that the constructor looked up once.
 */
package ai.history;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.FileInfo;
import app.model.Month;

import java.util.Calendar;
import java.util.Locale;

import files.FileExtensions;

public class AttachmentViewHolder extends BaseViewHolder {

    private final ImageView iconView;

    private final TextView nameView;

    private final TextView sinceView;

    public AttachmentViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.iconView = itemView.findViewById(R.id.image_view_attachment);
        this.nameView = itemView.findViewById(R.id.text_view_attachment_name);
        this.sinceView = itemView.findViewById(R.id.text_view_attachment_since);
    }

    private void handleItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        listener.onItemClick(this, item, position, view);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        // A null item leaves the row as it was last bound, with no new click listener.
        if (null == item) {
            return;
        }
        View.OnClickListener clickListener = v -> AttachmentViewHolder.this.handleItemClick(listener, item, position, v);
        itemView.setOnClickListener(clickListener);
        // The cast requires the adapter to give this holder only FileInfo items.
        FileInfo fileInfo = (FileInfo) item;
        // The icon is picked from the extension derived from getName(), compared
        // case-insensitively. "htm" and "html" use different drawables, and anything unlisted
        // shows the unknown icon.
        String fileExtension = FileExtensions.getExtension(fileInfo.getName());
        if (fileExtension.equalsIgnoreCase("pdf")) {
            iconView.setImageResource(R.drawable.pdf);
        } else if (fileExtension.equalsIgnoreCase("zip")) {
            iconView.setImageResource(R.drawable.zip);
        } else if (fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx")) {
            iconView.setImageResource(R.drawable.word);
        } else if (fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("pptx")) {
            iconView.setImageResource(R.drawable.ppt);
        } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
            iconView.setImageResource(R.drawable.excel);
        } else if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("jpeg")) {
            iconView.setImageResource(R.drawable.image);
        } else if (fileExtension.equalsIgnoreCase("htm")) {
            iconView.setImageResource(R.drawable.document_icons_doc_htm);
        } else if (fileExtension.equalsIgnoreCase("html")) {
            iconView.setImageResource(R.drawable.document_icons_doc_html);
        } else if (fileExtension.equalsIgnoreCase("mp4")) {
            iconView.setImageResource(R.drawable.movie);
        } else if (fileExtension.equalsIgnoreCase("mp3")) {
            iconView.setImageResource(R.drawable.voice);
        } else {
            iconView.setImageResource(R.drawable.unknown);
        }

        // Shows the description when it is non-empty, otherwise the name.
        if (!TextUtils.isEmpty(fileInfo.getDescription())) {
            nameView.setText(fileInfo.getDescription());
        } else {
            nameView.setText(fileInfo.getName());
        }
        // An addedTime of zero hides the "Added by" line entirely.
        if (fileInfo.getAddedTime() != 0) {
            // addedTime is in seconds; multiplying by 1000L in long arithmetic gives milliseconds,
            // so 1000 becomes 1,000,000 ms.
            long timeInMillis = fileInfo.getAddedTime() * 1000L;
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(timeInMillis);
            // Calendar.MONTH is zero-based (January is 0), and that index goes unchanged to
            // Month.fromIndex. The calendar uses the device's default time zone.
            int month = instance.get(Calendar.MONTH);
            int day = instance.get(Calendar.DAY_OF_MONTH);
            sinceView.setVisibility(View.VISIBLE);
            // Produces text like "Added by X on LABEL 5", with the month label upper-cased.
            sinceView.setText(String.format(Locale.getDefault(), "Added by %s on %s %d", fileInfo.getAddedBy(), Month.fromIndex(month).getLabel().toUpperCase(), day));
        } else {
            sinceView.setVisibility(View.GONE);
        }
    }
}
