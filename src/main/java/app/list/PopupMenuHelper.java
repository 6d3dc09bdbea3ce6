/*
 * Base for popup menus: a subclass inflates its layout through createPopup, handles clicks on its
 * views in onClick, reports them to the listener and closes the popup with dismiss. createPopup
 * must run before showAt, which otherwise calls into a null window; dismiss does nothing until
 * then.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class PopupMenuHelper implements View.OnClickListener {
    public interface OnPopupItemClickListener {
        void onItemClick(View view, int index);
    }
    protected View contentView;
    protected final OnPopupItemClickListener listener;

    private PopupWindow popupWindow;

    protected PopupMenuHelper(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    protected void createPopup(Context context, int menuLayout) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so layout_ attributes on the menu's root view are not applied.
        contentView = inflater.inflate(menuLayout, null);

        // Sized to its content and created not focusable.
        popupWindow = new PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                false
        );
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(10);
    }

    protected void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showAt(View anchor, int xOffset, int yOffset) {
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }
}
