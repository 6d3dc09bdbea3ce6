package app.list;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.model.Badge;

/**
 * A side-menu row: its title and icon, the active icon and bold title when it is the current
 * screen. A tap goes to the listener with the row's position.
 */
public class MenuViewHolder extends BaseViewHolder {

    private final ImageView iconView;
    private final TextView titleView;

    public MenuViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        iconView = itemView.findViewById(R.id.menu_item_icon);
        titleView = itemView.findViewById(R.id.menu_item_title);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        Badge menuItem = (Badge) item;
        titleView.setText(menuItem.getTitle());
        titleView.setTypeface(null, isSelected() ? Typeface.BOLD : Typeface.NORMAL);
        iconView.setImageDrawable(isSelected() ? menuItem.getActiveIcon() : menuItem.getIcon());
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(this, item, position, view);
            }
        });
    }
}
