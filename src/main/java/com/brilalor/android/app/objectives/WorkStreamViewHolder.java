/*
 * Binds a work-stream row from a KeyResultItem: an HTML title built from a localised label and the
 * item's title with an optional italic suffix, and a second line of alias and description. Row
 * clicks go to the adapter's listener with the bound item.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.CommonUtils;

public class WorkStreamViewHolder extends BaseViewHolder implements View.OnClickListener {

    private MultiTypeAdapter.ItemClickListener2 listener;
    private final TextView workStreamName;
    private final TextView teamName;

    public WorkStreamViewHolder(Activity activity, View view) {
        super(activity, view);
        workStreamName = view.findViewById(R.id.ws_name);
        teamName = view.findViewById(R.id.team_name);
    }

    @Override
    public void bind(int position, ListItem l, MultiTypeAdapter.ItemClickListener2 listener) {
        // Items that are not a KeyResultItem are left unbound.
        if (!(l instanceof KeyResultItem)) return;

        this.listener = listener;
        itemView.setOnClickListener(this);
        // The tag carries the item to onClick, so a click reports the item bound most recently.
        itemView.setTag(l);

        KeyResultItem item = (KeyResultItem) l;

        String title = String.format("%s <b>%s</b>", BrilaLorApplication.getAppContext().getString(R.string.work_stream), item.getTitle());

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            // With title Q3 and image URL value Ops, the text reads the label, bold Q3, then a
            // dash and italic Ops, with no space before the dash.
            title += String.format("%s <i>%s</i>", "-", item.getImageUrl());
        }

        workStreamName.setText(CommonUtils.fromHtml(title));
        teamName.setText(String.format("%s: %s", item.getNameAlias(), item.getDescription()));

    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getAdapterPosition is read at click time, so it gives the row's current position,
            // not the one passed to bind.
            if (v.getTag() instanceof ListItem)
                listener.onItemClick(this, (ListItem) v.getTag(), getAdapterPosition(), v);
        }
    }
}
