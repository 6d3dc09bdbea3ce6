/*
 * Shows each Attachment as a row with a type icon, the file name and an "Added by ... on ..." line
 * built from its owner and creation time. getView reuses recycled rows through a ViewHolder stored
 * in the view's tag, picks the icon from the file extension and formats the date with Calendar and
 * WBMonth.
 */
package com.brilalor.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.model.Attachment;
import com.brilalor.android.app.model.WBMonth;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class AttachmentsAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<Attachment> attachments;

    /**
     * The list is held as given and read on every getCount, getItem and getView.
     */
    public AttachmentsAdapter(Context context, List<Attachment> attachments) {
        this.context = context;
        this.attachments = attachments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not stay with an attachment when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder = null;
        // A row is inflated only when no recycled view is offered; every field below is set on
        // each bind, so reused rows never keep a previous attachment's data.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_attachments_item, null);

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Attachment attachment = attachments.get(position);

        String extName = FilenameUtils.getExtension(attachment.getFileName());

        // Extension checks ignore case, so "PDF" and "pdf" both match; a name with no extension
        // reaches the last branch.
        if (extName.equalsIgnoreCase("pdf")) {
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attach_pdf);
        } else if (extName.equalsIgnoreCase("doc") || extName.equalsIgnoreCase("docx")) {
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attach_doc);
        } else if (extName.equalsIgnoreCase("ppt") || extName.equalsIgnoreCase("pptx")) {
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attach_ppt);
        } else if (extName.equalsIgnoreCase("xls") || extName.equalsIgnoreCase("xlsx")) {
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attach_xls);
        } else if (extName.equalsIgnoreCase("jpg") || extName.equalsIgnoreCase("png") || extName.equalsIgnoreCase("jpeg")) {
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attach_image);
        } else {
            // Extensions other than those listed show the row layout's own icon.
            viewHolder.getAttachmentImageView().setImageResource(R.drawable.attachment_icon);
        }

        viewHolder.getAttachmentNameTextView().setText(attachment.getFileName());

        // createdAt is treated as seconds and scaled to milliseconds; the 1000L literal keeps the
        // product in long arithmetic, so a value like 1,500,000,000 does not overflow int.
        long tsLong = attachment.getCreatedAt() * 1000L;

        // Calendar uses the device's default time zone, so the shown day can differ between
        // devices for the same timestamp.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tsLong);
        // MONTH is zero-based, January being 0, and that raw value is what WBMonth.valueOf
        // receives; DAY_OF_MONTH starts at 1.
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        // The label holds the owner name, the upper-cased month string from WBMonth and the day
        // number, with no year.
        viewHolder.getAttachmentSinceTextView().setText("Added by " + attachment.getOwnerName() + " on " + WBMonth.valueOf(month).getMonth().toUpperCase() + " " + date);

        return convertView;
    }

    /**
     * Lazy, cached view lookups for one row, stored in the row's tag.
     */
    private static class ViewHolder {
        private final View view ;
        private ImageView attachmentImageView = null;
        private TextView attachmentNameTextView = null;
        private TextView attachmentSinceTextView = null;

        public ViewHolder(View view) {
            this.view = view;
        }

        public ImageView getAttachmentImageView() {
            if(attachmentImageView == null){
                attachmentImageView = (ImageView) view.findViewById(R.id.image_view_attachment);
            }
            return attachmentImageView;
        }

        public TextView getAttachmentNameTextView() {
            if(attachmentNameTextView == null){
                attachmentNameTextView = (TextView) view.findViewById(R.id.text_view_attachment_name);
            }
            return attachmentNameTextView;
        }

        public TextView getAttachmentSinceTextView() {
            if(attachmentSinceTextView == null){
                attachmentSinceTextView = (TextView) view.findViewById(R.id.text_view_attachment_since);
            }
            return attachmentSinceTextView;
        }
    }
}
