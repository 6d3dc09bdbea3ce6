package app.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A PopupWindow holding a list of users (CommentsAdapter rows), used to pick a mention. show builds
 * the window with its size; showAt shows it by an anchor view, and hide dismisses it.
 */
public class RecyclerPopupWindow {

    private final CommentsAdapter adapter;
    private final RecyclerView recyclerView;
    private PopupWindow popupWindow;

    public RecyclerPopupWindow(Activity activity, CommentsAdapter.OnUserClickListener listener, ArrayList<ListItem> items) {
        adapter = new CommentsAdapter(activity, items, listener);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    public void show(Activity activity, int width, int height, boolean focusable) {
        popupWindow = new PopupWindow(recyclerView, width, height, focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(10);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateItems(ArrayList<ListItem> items) {
        adapter.setUsers(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * show must run first, otherwise there is no window to show.
     */
    public void showAt(View anchor, int xOffset, int yOffset) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        }
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
