/*
 * onScrollChanged records whether the last scroll step raised or lowered the offset, and the touch
 * listener installed by setSwipeListener reads those flags on finger lift: a rising offset calls
 * onReset, a falling one calls onRefresh.
 */
package com.brilalor.android.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.list.RefreshCallback;

/**
 * Reports the last horizontal scroll direction to a listener when the touch is released.
 */
public class WBHorizontalScrollView extends HorizontalScrollView {

    private RefreshCallback swipeListener;

    private boolean scrolledLeft;
    private boolean scrolledRight;

    public WBHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void attachTouchListener() {
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (swipeListener != null) {
                    if (scrolledRight) {
                        swipeListener.onReset();
                    } else if (scrolledLeft) {
                        swipeListener.onRefresh();
                    }
                }
                // Consuming ACTION_UP keeps it from the scroll view's own touch handling; other
                // actions return false so scrolling proceeds.
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The flags are not cleared on release, so they keep the last step's direction until the
        // next scroll change.
        scrolledRight = l > oldl;
        scrolledLeft = l < oldl;
    }

    public void setSwipeListener(RefreshCallback listener) {
        swipeListener = listener;
        attachTouchListener();
    }
}
