package com.brilalor.android.app.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link LinearLayoutManager} that measures its children to size itself when not given an exact size.
 */
public class NestedRecyclerLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused buffer: [0] is the width and [1] the height of the last measured view, margins
     * included.
     */
    private int[] measuredDimensions = new int[2];

    protected NestedRecyclerLinearLayoutManager() {
        super(null);
    }

    /**
     * Writes the measured view's width and height, each plus its two margins, into
     * measuredDimension. Any exception is printed and leaves the array holding its previous
     * values.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec,
                              int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            // ViewGroup.getChildMeasureSpec combines the given spec, the used space and the layout
            // param size.
            view.measure(childWidthSpec, childHeightSpec);
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // When getOrientation() equals RecyclerView.HORIZONTAL, widths are summed and the height comes from
        // pass 0 only; otherwise heights are summed and the width comes from pass 0. Example, not
        // horizontal: heights 40, 50, 60 with first width 200 give 150 by 200.
        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Both specs are UNSPECIFIED, so the size part i sets no limit and the view picks its
            // own size.
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredDimensions);

            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width = width + measuredDimensions[0];
                if (i == 0) {
                    height = measuredDimensions[1];
                }
            } else {
                height = height + measuredDimensions[1];
                if (i == 0) {
                    width = measuredDimensions[0];
                }
            }
        }
        // an exact size from the parent wins over the measured one
        setMeasuredDimension(widthMode != View.MeasureSpec.EXACTLY ? width : widthSize,
                heightMode != View.MeasureSpec.EXACTLY ? height : heightSize);
    }



}
