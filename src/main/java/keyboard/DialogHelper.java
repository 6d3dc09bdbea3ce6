package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import list.LoginViewHelper;

/**
 * Soft-keyboard visibility of a screen, judged from how much of its window the content view
 * still shows.
 */
public class DialogHelper {

    private DialogHelper() {
    }

    /** Tells the listener each time the keyboard of the activity shows or hides. */
    public static void setKeyboardListener(Activity activity, LoginViewHelper.KeyboardListener listener) {
        new LoginViewHelper(activity.findViewById(android.R.id.content), listener).start();
    }

    public static boolean isKeyboardVisible(Activity activity) {
        View rootView = activity.findViewById(android.R.id.content);
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        return height > 0 && visible.height() < height * 3 / 4;
    }
}
