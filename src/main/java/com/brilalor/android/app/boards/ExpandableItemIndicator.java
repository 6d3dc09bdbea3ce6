/*
 * Shows an expand/collapse indicator by handing its work to a delegate chosen once, at
 * construction, through useHoneycombIndicator. The delegate inflates its layout into this view in
 * init and swaps its image in setExpanded.
 */
package com.brilalor.android.app.boards;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

public class ExpandableItemIndicator extends FrameLayout {
    private IndicatorDelegate delegate;

    public ExpandableItemIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDelegate(context, attrs, 0);
    }

    /**
     * Runs from the constructor, so an override of useHoneycombIndicator runs before the
     * subclass's own fields are set.
     */
    protected void initDelegate(Context context, AttributeSet attrs, int defStyle) {
        if (useHoneycombIndicator()) {
            delegate = new ImageIndicatorHoneycomb();
        } else {
            delegate = new ImageIndicatorCompat();
        }

        delegate.init(context, attrs, defStyle, this);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // Needs init to have run on the delegate first, which the constructor ensures.
        delegate.setExpanded(expanded, animate);
    }

    protected boolean useHoneycombIndicator() {
        // Always true here, so ImageIndicatorHoneycomb is used unless a subclass overrides this.
        return true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is restored, not its children's; the image comes from
        // setExpanded calls instead.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    abstract static class IndicatorDelegate {
        public abstract void init(Context context, AttributeSet attrs, int defStyle,
                                  ExpandableItemIndicator outerClass);

        public abstract void setExpanded(boolean expanded, boolean animate);
    }
}
