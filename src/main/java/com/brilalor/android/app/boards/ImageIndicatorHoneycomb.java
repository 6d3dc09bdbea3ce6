/*
 * Delegate with the same behavior as ImageIndicatorCompat: it inflates the indicator layout into
 * the host and picks the up or down drawable for the expanded state.
 */
package com.brilalor.android.app.boards;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.brilalor.android.app.R;

/**
 * A delegate that shows the up or down arrow image for the expanded or collapsed state.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class ImageIndicatorHoneycomb extends ExpandableItemIndicator.IndicatorDelegate {

    private AppCompatImageView imageView;

    @Override
    public void init(Context context, AttributeSet attrs, int defStyle,
                     ExpandableItemIndicator indicator) {
        // inflate attaches the layout to the indicator and returns the indicator, so image_view is
        // found among its new children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.widget_expandable_item_indicator, indicator, true);
        imageView = view.findViewById(R.id.image_view);
    }

    @Override
    public void setExpanded(boolean expanded, boolean animate) {
        // expanded true picks black_up and false picks black_down; this must follow init, which
        // sets imageView.
        int resId = expanded?R.drawable.black_up:R.drawable.black_down;
        imageView.setImageResource(resId);
    }
}
