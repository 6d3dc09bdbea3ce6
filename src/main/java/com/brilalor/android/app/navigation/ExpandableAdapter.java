package com.brilalor.android.app.navigation;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of groups, each with its children. Its own positions are groups: getItemCount,
 * getItemViewType and getItemId are the group count, group view type and group id. A list that
 * shows the children too flattens groups and children and calls the group and child members.
 */
public abstract class ExpandableAdapter<GVH extends ExpandableViewHolder, CVH extends ExpandableViewHolder>
        extends RecyclerView.Adapter<ExpandableViewHolder> {

    public abstract int getChildCount(int groupPosition);

    public abstract long getChildItemId(int groupPosition, int childPosition);

    public abstract int getChildItemViewType(int groupPosition, int childPosition);

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int groupPosition, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, int viewType);

    /**
     * A group was expanded or collapsed; sectionPosition is its position in the flat list.
     */
    public abstract void onGroupToggled(int groupPosition, int sectionPosition, boolean isExpanded);

    public abstract void onGroupChanged(int position);

    public abstract void onRangeChanged(int startPosition, int itemCount);

    @Override
    public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateGroupViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ExpandableViewHolder holder, int position) {
        onBindGroupViewHolder((GVH) holder, position, getItemViewType(position));
    }
}
