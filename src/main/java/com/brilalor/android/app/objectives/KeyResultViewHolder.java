/*
 * Fills one row of a multi-type list with a key result's texts, colour and visibility, and reports
 * taps on that row. The adapter calls bind with the item and a click listener. bind stores the
 * listener and attaches the item to the row view as its tag. A later tap reaches onClick, which
 * reads the item back from the tag and passes it to the stored listener with the current adapter
 * position.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class KeyResultViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final TextView krNameView, ownerNameView, lastUpdatedView, achieveTextView, targetTextView;
    /**
     * Replaced on every bind with the listener the adapter passes in; onClick does nothing while
     * it is null.
     */
    private MultiTypeAdapter.ItemClickListener2 listener;


    public KeyResultViewHolder(Activity activity, View view) {
        super(activity, view);

        krNameView = view.findViewById(R.id.kr_name);
        ownerNameView = view.findViewById(R.id.owner_name);
        lastUpdatedView = view.findViewById(R.id.last_updated);
        achieveTextView = view.findViewById(R.id.achieve_text);
        targetTextView = view.findViewById(R.id.target_text);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 keyResultItemClick) {
        // Items of any other type are ignored, so the row keeps whatever an earlier bind wrote
        // into it.
        if (item instanceof KeyResultItem) {
            listener = keyResultItemClick;
            itemView.setOnClickListener(this);
            // The tag is how onClick gets the item back, since the holder keeps no item field of
            // its own.
            itemView.setTag(item);
            KeyResultItem keyResultItem = (KeyResultItem) item;
            this.krNameView.setText(keyResultItem.getOwnerName());
            this.achieveTextView.setText(keyResultItem.getOwner());
            // A null or empty code skips parsing; Color.parseColor accepts forms such as "#RRGGBB"
            // or "#AARRGGBB".
            if (!TextUtils.isEmpty(keyResultItem.getColorCode())) {
                try {
                    this.achieveTextView.setTextColor(Color.parseColor(keyResultItem.getColorCode()));
                } catch (IllegalArgumentException ignored) {
                    // The text keeps its current color.
                }
            }

            // Shown only for archived items that have a parent id, as the localized R.string.of
            // text, a space and the id; otherwise GONE, so it takes no space.
            if (keyResultItem.isArchived() && !TextUtils.isEmpty(keyResultItem.getParentId())) {
                targetTextView.setVisibility(View.VISIBLE);
                targetTextView.setText(String.format("%s %s", BrilaLorApplication.getAppContext().getString(R.string.of), keyResultItem.getParentId()));
            } else {
                targetTextView.setVisibility(View.GONE);
            }

            // Only ranks 3 and 12 change the owner line; for any other rank both lines keep their
            // earlier content.
            switch (keyResultItem.getRank()) {
                case 3:
                    // Takes the first non-empty of completion text and last modifier, then falls
                    // back to the status even if that is empty.
                    if (!TextUtils.isEmpty(keyResultItem.getCompletedAt())) {
                        ownerNameView.setText(keyResultItem.getCompletedAt());
                    } else if (!TextUtils.isEmpty(keyResultItem.getLastModifiedBy())) {
                        ownerNameView.setText(keyResultItem.getLastModifiedBy());
                    } else {
                        ownerNameView.setText(keyResultItem.getStatus());
                    }

                    // Same fallback for the second line with a " . " prefix: an empty target and
                    // status "Done" give " . Done", and both empty hide the view.
                    if (!TextUtils.isEmpty(keyResultItem.getTargetValue())) {
                        lastUpdatedView.setVisibility(View.VISIBLE);
                        lastUpdatedView.setText(String.format(" . %s", keyResultItem.getTargetValue()));
                    } else if (!TextUtils.isEmpty(keyResultItem.getStatus())) {
                        lastUpdatedView.setVisibility(View.VISIBLE);
                        lastUpdatedView.setText(String.format(" . %s", keyResultItem.getStatus()));
                    } else {
                        lastUpdatedView.setVisibility(View.GONE);
                    }
                    break;
                case 12:
                    ownerNameView.setText(keyResultItem.getCompletedAt());
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at tap time, so it reflects the row's current place in the
        // list.
        if (listener != null && v.getTag() instanceof ListItem) {
            listener.onItemClick(KeyResultViewHolder.this, (ListItem) v.getTag(), getAdapterPosition(), v);
        }
    }
}
