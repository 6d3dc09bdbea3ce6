/*
 * Delegate that inflates the indicator layout into the host view and switches its image between
 * the up and down drawables.
 */
package com.brilalor.android.app.boards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilalor.android.app.R;

/**
 * A delegate that shows the up or down arrow image for the expanded or collapsed state.
 */
class ImageIndicatorCompat extends ExpandableItemIndicator.IndicatorDelegate {

    private AppCompatImageView imageView;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle,
                     ExpandableItemIndicator indicator) {
        // With attachToRoot true, inflate returns the indicator itself, so the lookup below
        // searches the newly inflated children inside it.
        View view = LayoutInflater.from(context).inflate(
                R.layout.widget_expandable_item_indicator, indicator, true);
        imageView = view.findViewById(R.id.image_view);
    }


    @Override
    public void setExpanded(boolean open, boolean animate) {
        // open true gives black_up and false gives black_down; init must run first or imageView is
        // null.
        int resID = open?R.drawable.black_up:R.drawable.black_down;
        imageView.setImageResource(resID);
    }
}
