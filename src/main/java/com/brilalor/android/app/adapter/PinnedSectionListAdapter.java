package com.brilalor.android.app.adapter;

import android.widget.ListAdapter;

/**
 * Implemented by the select adapters, where view type 1 is pinned.
 */
public interface PinnedSectionListAdapter extends ListAdapter {

    /**
     * Returns true for view types that stay pinned to the top of the list
     * when reached.
     */
    boolean isItemViewTypePinned(int viewType);
}
