/*
 * Binds a TeamObjectiveItem into a clickable row with the goal as the header, the owner's name
 * beneath it, and a percentage label. The constructor saves the label's original text colors, and
 * each bind restores them before applying the item's own color, so a color from an earlier item
 * never stays on a recycled row. A click on the row goes to the adapter's listener with this
 * holder, the item and its position.
 */
package app.decor;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class ObjectiveViewHolder extends BaseViewHolder {

    private final WBTextView headerText;
    private final WBTextView subHeaderText;
    private final WBTextView goalPercentageText;
    private final NetworkImageView userPicture;
    private final ColorStateList defaultPercentageColors;

    public ObjectiveViewHolder(Activity activity, View view) {
        super(activity, view);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        headerText = view.findViewById(R.id.tvObjectiveHeader);
        subHeaderText = view.findViewById(R.id.tvObjectiveSubHeader);
        goalPercentageText = view.findViewById(R.id.tvGoalPercentage);
        userPicture = view.findViewById(R.id.userPic);
        // Captured once, before any bind can recolor the label.
        defaultPercentageColors = goalPercentageText.getTextColors();
    }

    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 clickListener, ListItem item, int pos, View v) {
        clickListener.onItemClick(this, item, pos, v);
    }

    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {
        TeamObjectiveItem d = (TeamObjectiveItem) item;
        // Captures the item and position of this bind. The listener is replaced on every bind, so
        // a recycled row reports the item it currently shows.
        View.OnClickListener listener = v -> dispatchClick(clickListener, item, pos, v);

        if (null != d) {
            itemView.setOnClickListener(listener);

            headerText.setText(d.getGoal());

            // Prefers the name that includes the last name, then the plain full name, then an
            // empty string when both are null or empty.
            String fullName = !TextUtils.isEmpty(d.getOwnerFullNameWithLast())? d.getOwnerFullNameWithLast() :
                    !TextUtils.isEmpty(d.getOwnerFullName()) ? d.getOwnerFullName() : "";

            subHeaderText.setText(fullName);

            // The picture is always hidden in this row. Below, a percentage of 75 shows "75%", and
            // an empty or malformed color string keeps the default text color.
            userPicture.setVisibility(View.GONE);

            // set goal percentage
            goalPercentageText.setText(String.format("%s%%" , d.getPercentage()));
            // set goal percentage color
            goalPercentageText.setTextColor(defaultPercentageColors);
            goalPercentageText.setTextColorFromModel(d.getPercentageColor());

        }
    }
}
