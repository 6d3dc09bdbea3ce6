/*
 * Binds a KeyResultItem into a swipeable list row and forwards taps back to the adapter's
 * listener. bind fills the title, owner, achieved and target texts, chooses the divider or the
 * exclude layout by the item's priority, picks a source icon from status, type and kind, and sets
 * up the swipe drags. The row content and the add-to-agenda panel both carry the bound item as
 * their view tag and use this holder as click listener, so onClick reads the item straight from
 * the tapped view. The listener field is replaced on every bind and is shared by both click
 * targets.
 */
package app.decor;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class KeyResultViewHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * All views are looked up once in the constructor and reused each time the holder is rebound
     * to another item.
     */
    private final SwipeLayout swipeLayout;
    private final LinearLayout addToAgendaLayout, contentLayout;
    private final RelativeLayout excludeKrLayout;
    private final TextView krName, ownerName, achieveTargetText, targetText;
    private final ImageView dataSourceImage;
    private final View dividerView;
    // List item callback
    private MultiTypeAdapter.ItemClickListener2 listener;


    public KeyResultViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        swipeLayout = itemView.findViewById(R.id.swipe_layout);
        addToAgendaLayout = itemView.findViewById(R.id.add_to_agenda_layout);
        contentLayout = itemView.findViewById(R.id.content_layout);
        excludeKrLayout = itemView.findViewById(R.id.exclude_kr_layout);
        krName = itemView.findViewById(R.id.kr_name);
        ownerName = itemView.findViewById(R.id.owner_name);
        dataSourceImage = itemView.findViewById(R.id.data_source_image);
        achieveTargetText = itemView.findViewById(R.id.achieve_target_text);
        targetText = itemView.findViewById(R.id.target_text);
        dividerView = itemView.findViewById(R.id.divider_view);
    }

    // Picks the icon from the source status, falling back to the key result type for statuses 0 and 100
    private void setDataSourceIcon(KeyResultItem keyResultItem) {
        int type = keyResultItem.getType();
        int status = keyResultItem.getStatus();
        // A type 3 item with status 0 and kind 2 gets the cascade icon before the status switch is
        // consulted; with any other kind the same type and status fall through to the roll-up
        // icon.
        if (keyResultItem.getKind() == 2 && type == 3 && status == 0) {
            dataSourceImage.setImageResource(R.drawable.cascade_kr);
        } else {
            // A status or type not listed leaves the image unchanged, so a rebound row keeps the
            // icon of the item it showed before.
            switch (status) {
                case 0:
                case 100:
                    // For example type 12 with status 100 selects basic_kr, the same icon that
                    // status 200 selects directly.
                    switch (type) {
                        case 1:
                        case 12:
                            dataSourceImage.setImageResource(R.drawable.basic_kr);
                            break;
                        case 2:
                            dataSourceImage.setImageResource(R.drawable.workstream_kr);
                            break;
                        case 3:
                            dataSourceImage.setImageResource(R.drawable.roll_up_kr);
                            break;
                        case 5:
                            dataSourceImage.setImageResource(R.drawable.group_kr);
                            break;
                        case 7:
                            dataSourceImage.setImageResource(R.drawable.roll_up_okr);
                            break;
                        case 10:
                        case 13:
                            dataSourceImage.setImageResource(R.drawable.datastreams_kr);
                            break;
                        case 11:
                            dataSourceImage.setImageResource(R.drawable.mirror_kr);
                            break;
                        default:
                            break;
                    }
                    break;
                case 200:
                    dataSourceImage.setImageResource(R.drawable.basic_kr);
                    break;
                case 300:
                    dataSourceImage.setImageResource(R.drawable.ms_planner_kr);
                    break;
                case 400:
                    dataSourceImage.setImageResource(R.drawable.jira_kr);
                    break;
                case 500:
                    dataSourceImage.setImageResource(R.drawable.asana_kr);
                    break;
                case 600:
                    dataSourceImage.setImageResource(R.drawable.ado_kr);
                    break;
                case 700:
                    dataSourceImage.setImageResource(R.drawable.mirror_kr);
                    break;
                case 800:
                    dataSourceImage.setImageResource(R.drawable.datastreams_kr);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bind(int adapterPosition, ListItem listItem, MultiTypeAdapter.ItemClickListener2 listener) {
        if (listItem instanceof KeyResultItem) {
            KeyResultItem keyResultItem = (KeyResultItem) listItem;
            // Stored for onClick; a later bind with another listener replaces it for both click
            // targets.
            this.listener = listener;
            contentLayout.setOnClickListener(this);
            // The tag is how onClick finds the item, so it is set on every bind to follow the item
            // now shown.
            contentLayout.setTag(listItem);
            krName.setText(keyResultItem.getTitle());
            // A non-empty owner name takes priority over the owner label, and only a named owner
            // shows the source icon. When both are empty the owner text is cleared and the icon
            // is hidden.
            if (!TextUtils.isEmpty(keyResultItem.getOwnerName())) {
                ownerName.setText(keyResultItem.getOwnerName());
                dataSourceImage.setVisibility(View.VISIBLE);
                setDataSourceIcon(keyResultItem);
            } else if (!TextUtils.isEmpty(keyResultItem.getOwnerLabel())) {
                ownerName.setText(keyResultItem.getOwnerLabel());
                dataSourceImage.setVisibility(View.GONE);
            } else {
                ownerName.setText("");
                dataSourceImage.setVisibility(View.GONE);
            }
            achieveTargetText.setText(keyResultItem.getAchieveText());
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // item color must be a valid color.
            achieveTargetText.setTextColor(Color.parseColor(keyResultItem.getColor()));
            if (keyResultItem.getHasTarget()) {
                targetText.setVisibility(View.VISIBLE);
                // Prefixed with "of ", so a target of "100" shows as "of 100" next to the achieved
                // text.
                targetText.setText(String.format("of %s", keyResultItem.getTargetText()));
            } else {
                targetText.setVisibility(View.GONE);
            }
            // Rows in the MY_KEY_RESULTS section show the divider and never the exclude option;
            // other rows hide the divider and show exclude only when the item asks for it.
            if (ListItem.ItemType.MY_KEY_RESULTS.ordinal() == keyResultItem.getPriority()) {
                dividerView.setVisibility(View.VISIBLE);
                excludeKrLayout.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.GONE);
                if (keyResultItem.getShowExclude()) {
                    excludeKrLayout.setVisibility(View.VISIBLE);
                } else {
                    excludeKrLayout.setVisibility(View.GONE);
                }
            }
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The left edge reveals the child tagged with the bottom1 string; the right edge is
            // registered with no view.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                    swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom1)));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);
            addToAgendaLayout.setOnClickListener(this);
            addToAgendaLayout.setTag(listItem);
        }

    }

    /**
     * Ignores taps until a listener is bound and views whose tag is not a ListItem; otherwise
     * passes the holder, the tagged item, the current adapter position and the tapped view, so the
     * listener can tell the content from the agenda panel by the view.
     */
    @Override
    public void onClick(View view) {
        //notifying via interface
        if (listener != null) {
            Object object = view.getTag();
            if (object instanceof ListItem) {
                listener.onItemClick(this,
                        ((ListItem) view.getTag()),
                        getAdapterPosition(),
                        view);
            }
        }
    }
}
