/*
 * Lists assignees through an ArrayAdapter for a pinned-section list. Items of type 1 are header
 * rows, which isItemViewTypePinned reports as pinned, and the rest are selectable rows. The
 * constructor copies each item of the given list into the ArrayAdapter's own storage. getView lets
 * ArrayAdapter fill the TextView, then recolours it by type and selection.
 */
package com.brilalor.android.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.model.AssigneeSectionListItem;

import java.util.List;

public class SelectAssigneeAdapter extends ArrayAdapter<AssigneeSectionListItem> implements
        PinnedSectionListAdapter {

    private List<AssigneeSectionListItem> sectionListItems;

    public SelectAssigneeAdapter(Context context, List<AssigneeSectionListItem> sectionListItems,
                                 int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);

        this.sectionListItems = sectionListItems;

        generateSectionedList();
    }

    /**
     * Each call appends every item again. Changes made later to sectionListItems are not seen
     * until it is called.
     */
    public void generateSectionedList() {
        for (AssigneeSectionListItem item : sectionListItems) {
            add(item);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter returns the inflated row, so this cast needs the row layout's root to be a
        // TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        // The colour is reset on each bind because recycled rows keep header styling. The tag
        // holds the position as a string.
        view.setTextColor(Color.DKGRAY);
        view.setTag("" + position);

        AssigneeSectionListItem item = getItem(position);
        // type 1 is a section header
        if (item.getType() == 1) {
            view.setTextColor(parent.getResources().getColor(R.color.text_select_work_stream_header));
            view.setBackgroundColor(parent.getResources().getColor(R.color.background_select_work_stream_header));
        } else {
            view.setBackgroundColor(parent.getResources().getColor(R.color.white));
            if (item.isSelected()) view.setBackgroundColor(parent.getResources().getColor(R.color.text_select_work_stream_selected));
        }


        return view;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, getType must return 0 or 1, because ListView keys its recycled
        // views by type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

}
