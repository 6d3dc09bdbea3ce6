/*
 * Binds a key-result row that shows an icon, a label and a count, and forwards clicks to the
 * list's listener. Rows labelled "Comments" or "Workstreams" get their own icon and text. A
 * "Workstreams" row with no count or a count of 0 is hidden.
 */
package app.decor;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class WorkstreamViewHolder extends BaseViewHolder {

    private final ImageView icon;
    private final View workstreamLayout;
    private final TextView label, countText;

    public WorkstreamViewHolder(View view) {
        super(view);

        workstreamLayout =  view.findViewById(R.id.workstreamLayout);
        icon = view.findViewById(R.id.image);
        label = view.findViewById(R.id.label);
        countText = view.findViewById(R.id.tvCount);
    }

    @Override
    public void bind(int index, ListItem item,  MultiTypeAdapter.ItemClickListener2 listener) {
        // A click reports this holder, the item and its index. The listener is used only at click
        // time, so it must not be null then.
        View.OnClickListener onClickListener = view -> WorkstreamViewHolder.this.onItemClick(listener, item, index, view);
        if(item != null) {
            itemView.setOnClickListener(onClickListener);
            // Only KeyResultItem is accepted; other items throw ClassCastException.
            KeyResultItem keyResultItem = (KeyResultItem) item;
            String labelText = keyResultItem.getKey();
            // Made visible first, so a recycled row that was hidden for zero workstreams shows
            // again. Labels other than the two handled keep the row's earlier icon and text.
            workstreamLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(labelText) && labelText.equals("Comments")) {
                icon.setBackgroundResource(R.drawable.comment_tray);
                label.setText(labelText);
                countText.setText(keyResultItem.getInterval());
            } else if (!TextUtils.isEmpty(labelText) && labelText.equals("Workstreams")) {
                String wsCount = keyResultItem.getInterval();
                // the workstreams row is hidden when there are none
                if(!TextUtils.isEmpty(wsCount) && Integer.parseInt(wsCount) > 0) {
                    icon.setBackgroundResource(R.drawable.ws_tray);
                    label.setText(labelText);
                    countText.setText(keyResultItem.getInterval());
                } else {
                    workstreamLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int index, View view) {
        listener.onItemClick(WorkstreamViewHolder.this, item, index, view);
    }
}
