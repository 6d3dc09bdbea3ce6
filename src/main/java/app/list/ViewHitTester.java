package app.list;

import android.view.View;

/**
 * Tells whether a point, in the coordinates of a view's parent, falls on that view.
 */
public class ViewHitTester {

    public static boolean hitTest(View view, int x, int y) {
        final int tx = (int) (view.getTranslationX() + 0.5f);
        final int ty = (int) (view.getTranslationY() + 0.5f);
        final int left = view.getLeft() + tx;
        final int right = view.getRight() + tx;
        final int top = view.getTop() + ty;
        final int bottom = view.getBottom() + ty;
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
