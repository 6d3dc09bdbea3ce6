/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, it neither
 * intercepts nor handles touches, so gestures are not consumed and pages are not dragged.
 */
package com.brilalor.android.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class WBViewPager extends ViewPager {
    /**
     * Starts true, so paging behaves as a plain ViewPager until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

	public WBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

    @Override
    public void addOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is checked first, so when disabled the base logic never runs for that event.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
