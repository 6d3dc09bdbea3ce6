package list;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a screen's root view and tells its listener when the soft keyboard appears or goes:
 * the keyboard is taken as shown while the visible part of the view is less than three quarters
 * of its height.
 */
public class LoginViewHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardStateChanged(boolean isVisible);
    }

    private final View rootView;
    private final KeyboardListener listener;
    private boolean keyboardVisible;

    public LoginViewHelper(View rootView, KeyboardListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    public void start() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stop() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        boolean visibleNow = height > 0 && visible.height() < height * 3 / 4;
        if (visibleNow != keyboardVisible) {
            keyboardVisible = visibleNow;
            listener.onKeyboardStateChanged(visibleNow);
        }
    }
}
