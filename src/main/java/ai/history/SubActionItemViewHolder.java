/*
 * Binds a SubActionItem checklist row: a checkbox, and a name that shows a strike-through
 * background while checked. Name clicks go to the adapter's listener. Checkbox changes update the
 * background and are reported to the host AISubActionItemListActivity through onSubActionChecked.
 */
package ai.history;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.AISubActionItemListActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class SubActionItemViewHolder extends BaseViewHolder {

    private final CheckBox checkBox;

    private final WBTextView nameView;

    public SubActionItemViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.checkBox = itemView.findViewById(R.id.sub_ai_checkbox);
        this.nameView = itemView.findViewById(R.id.sub_ai_name);
    }

    private void handleItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        listener.onItemClick(this, item, position, view);
    }

    private void onCheckedChanged(SubActionItem item, CompoundButton buttonView, boolean isChecked) {
        // Changes are applied only when the host is an AISubActionItemListActivity.
        if (hostActivity instanceof AISubActionItemListActivity) {
            if (isChecked) {
                nameView.setBackgroundResource(R.drawable.strike);
            } else {
                nameView.setBackgroundResource(R.drawable.blank);
            }
            ((AISubActionItemListActivity) hostActivity).onSubActionChecked(item, isChecked);
        }
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (null == item) {
            return;
        }
        View.OnClickListener clickListener = v -> this.handleItemClick(listener, item, position, v);
        // Unlike the check in onCheckedChanged, this cast is unconditional, so the holder requires
        // that host. Its getCanAdd result sets the expanded state.
        setExpanded(((AISubActionItemListActivity) getHostActivity()).getCanAdd());
        nameView.setOnClickListener(clickListener);
        SubActionItem subActionItem = (SubActionItem) item;
        nameView.setText(subActionItem.getText());
        // The listener is removed before setChecked, so restoring the stored state on a reused row
        // does not report a change to the host.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(subActionItem.getChecked());
        if (subActionItem.getChecked()) {
            nameView.setBackgroundResource(R.drawable.strike);
        } else {
            nameView.setBackgroundResource(R.drawable.blank);
        }
        // The listener is attached last, so only user toggles reach onCheckedChanged.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> this.onCheckedChanged(subActionItem, buttonView, isChecked));
    }

}
