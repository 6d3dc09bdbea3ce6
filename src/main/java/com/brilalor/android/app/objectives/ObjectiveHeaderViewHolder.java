/*
 * Binds an ObjectiveItem into a header row with a title, an optional subtitle and a coloured
 * status text, and reports taps on the row to the adapter's listener. Unlike the other holders it
 * keeps no listener field. Each bind builds a new click lambda that captures the listener, item
 * and position of that bind.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class ObjectiveHeaderViewHolder extends BaseViewHolder {

    private final NetworkImageView userPicture;
    private final WBTextView headerText;
    private final WBTextView subHeaderText;
    private final WBTextView goalPercentageText;

    public ObjectiveHeaderViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        userPicture = (NetworkImageView) itemView.findViewById(R.id.userPic);
        headerText = (WBTextView) itemView.findViewById(R.id.tvObjectiveHeader);
        subHeaderText = (WBTextView) itemView.findViewById(R.id.tvObjectiveSubHeader);
        goalPercentageText = (WBTextView) itemView.findViewById(R.id.tvGoalPercentage);
    }

    /**
     * The listener must be non-null; a tap on a row bound with a null listener throws
     * NullPointerException here.
     */
    private void notifyItemClick(MultiTypeAdapter.ItemClickListener2 itemClickListener, ListItem item, int position,
                                 View clickedView) {
        itemClickListener.onItemClick(this, item, position, clickedView);
    }

    @Override
    public void bind(final int position, final ListItem item, final MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        // The position is the one passed to bind, not one read at tap time, so it can differ from
        // the current position if items move without a rebind.
        final View.OnClickListener onClickListener = view -> ObjectiveHeaderViewHolder.this.notifyItemClick(itemClickListener, item, position, view);
        if (item instanceof ObjectiveItem) {
            // The picture is always hidden for objective headers.
            userPicture.setVisibility(View.GONE);
            itemView.setOnClickListener(onClickListener);
            ObjectiveItem objectiveItem = (ObjectiveItem) item;
            headerText.setText(objectiveItem.getTitle());
            // Writing "" for an empty subtitle clears text left over from an earlier item in a
            // recycled row.
            if (!TextUtils.isEmpty(objectiveItem.getSubtitle())) {
                subHeaderText.setText(objectiveItem.getSubtitle());
            } else {
                subHeaderText.setText("");
            }
            // The status string is shown in the percentage field.
            goalPercentageText.setText(objectiveItem.getStatus());
            // The colour is a string Color.parseColor accepts, such as "#4CAF50". An empty or
            // malformed one leaves the text's colour as it is.
            goalPercentageText.setTextColorFromModel(objectiveItem.getProgress());
        }
    }
}
