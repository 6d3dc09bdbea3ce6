package app.cards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

/**
 * The placeholder row of an empty Today section ("No action items due", "No events"): shows the
 * item's key.
 */
public class EmptyActionViewHolder extends BaseViewHolder {

    private final TextView messageView;

    public EmptyActionViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        messageView = itemView.findViewById(R.id.empty_message);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        messageView.setText(item.getKey());
    }
}
