package com.brilalor.android.app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A {@link SwipeRefreshLayout} that does not intercept horizontal moves beyond the touch slop.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
    /**
     * Instantiates a new CustomSwipeToRefresh.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform touch slop, scaled for screen density, is read once per instance.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private final int touchSlop;
    private float lastDownX;

    @SuppressLint("Recycle")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The X of the down event is the origin for the slop test on every later move of
                // the gesture.
                lastDownX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // a move in X direction beyond the touch slop is not intercepted
                if (Math.abs(ev.getX() - lastDownX) > touchSlop) {
                    // Returning false leaves the gesture to the child, such as a horizontal
                    // scroller. Only X distance is checked, so vertical pulls still reach the
                    // refresh handling.
                    return false;
                }
                break;

            default:
                break;
        }

        // Down events, small moves and all other actions get the normal refresh handling.
        return super.onInterceptTouchEvent(ev);
    }
}
