/*
 * Shows header views above a grid's items, each header taking a whole row. addHeaderView wraps
 * each header in a FullWidthRow and stores it in the list that HeaderAdapter reads. setAdapter
 * wraps the caller's adapter in a HeaderAdapter, which puts one row of cells per header before the
 * real items. In each header row, the first cell is the header itself, and the other cells are
 * Fillers as tall as the header. HeaderAdapter forwards the wrapped adapter's change events, so
 * the grid redraws when either the headers or the data change.
 */
package com.brilalor.android.app.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows header views, each across the whole width, above its items. Header cells
 * report the item id -1 and cannot be clicked; item ids are those of the adapter given.
 */
public class HeaderGridView extends GridView {

    /**
     * Wrapped header rows, in the order they were added. HeaderAdapter reads this list on every
     * call, so a change here shows up after the next notify.
     */
    private final List<View> headers = new ArrayList<>();
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If an adapter is already set, it is notified so the grid recounts its cells. Headers added
     * before setAdapter are counted when the HeaderAdapter is built.
     */
    public void addHeaderView(View view) {
        FrameLayout row = new FullWidthRow(getContext());
        row.addView(view);
        headers.add(row);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper from its adapter, so changes to that adapter no longer refresh
        // this grid.
        if (headerAdapter != null) {
            headerAdapter.adapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    /**
     * getNumColumns can report auto-fit (-1) before the first layout. Clamping to at least 1 keeps
     * the divisions and remainders in HeaderAdapter valid.
     */
    private int columns() {
        return Math.max(1, getNumColumns());
    }

    /** Measures itself across the whole grid, whatever the column width. */
    private class FullWidthRow extends FrameLayout {
        FullWidthRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width rather than the column width it is given, so the header
            // draws across every column of its row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Fills the rest of a header's row, as tall as the header. */
    private static class Filler extends View {
        private final View header;

        Filler(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the filler to the header's measured height, so that row's cells stay level.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(observer);
        }

        /**
         * Number of cells that headers take up. For example, 2 headers in 3 columns give 6 cells,
         * and position 6 maps to the wrapped adapter's item 0.
         */
        private int headerCells() {
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header cells are never enabled, so they cannot be clicked. Because
            // areAllItemsEnabled is false, the grid asks this method for each position.
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // The header cell gets IGNORE_ITEM_VIEW_TYPE, so the grid never recycles it into
                // another position. Fillers use a type just past the wrapped adapter's types.
                return position % columns() == 0 ? IGNORE_ITEM_VIEW_TYPE : adapter.getViewTypeCount() + 1;
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header;
                }
                // A recycled Filler is reused only if it belongs to the same header. Otherwise a
                // new one is made, so its height follows the right header.
                return convertView instanceof Filler && ((Filler) convertView).header == header
                        ? convertView : new Filler(parent.getContext(), header);
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }
    }
}
