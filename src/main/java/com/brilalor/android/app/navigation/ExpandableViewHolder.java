package com.brilalor.android.app.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an expandable list. Its change flags tell a group row whether it is expanded
 * (STATE_FLAG_IS_EXPANDED), whether that changed by a toggle (STATE_FLAG_HAS_EXPANDED_STATE_CHANGED)
 * and whether the flags were set since the last bind (STATE_FLAG_IS_UPDATED).
 */
public class ExpandableViewHolder extends RecyclerView.ViewHolder {

    public static final int STATE_FLAG_IS_EXPANDED = 4;
    public static final int STATE_FLAG_HAS_EXPANDED_STATE_CHANGED = 8;
    public static final int STATE_FLAG_IS_UPDATED = 0x80000000;

    private int changeFlags;

    public ExpandableViewHolder(View itemView) {
        super(itemView);
    }

    public int getChangeFlags() {
        return changeFlags;
    }

    public void setChangeFlags(int changeFlags) {
        this.changeFlags = changeFlags;
    }
}
