package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow holder for anchored menus: subclasses inflate rootView, hand it to
 * setContentView, call prepareShow and then place the window. A touch outside dismisses it.
 */
public class BasePopup {

    protected final PopupWindow window;
    protected View rootView;

    public BasePopup(Context context) {
        window = new PopupWindow(context);
        window.setTouchInterceptor(this::onTouch);
    }

    private boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            window.dismiss();
            return true;
        }
        return false;
    }

    public void setContentView(View root) {
        rootView = root;
        window.setContentView(root);
    }

    /**
     * Sets the window up before it is shown: wrap-content size, focusable, dismissed by an
     * outside touch, no frame of its own.
     */
    protected void prepareShow() {
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void dismiss() {
        window.dismiss();
    }
}
