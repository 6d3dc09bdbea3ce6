/*
 * Binds one KeyResultItem into a list row that shows a name, a team line, a progress bar, a
 * percentage text, a period and a trailing value, and passes row taps to the adapter's click
 * listener. bind stores the listener and tags the row with its item. onClick reads that tag back,
 * so the listener receives the item bound at that moment along with the holder's current adapter
 * position. Items of any other type leave the row untouched.
 */
package com.brilalor.android.app.objectives;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class GoalViewHolder extends BaseViewHolder implements View.OnClickListener {

    private final TextView goalNameText;
    private final TextView teamNameText;
    private final CustomProgressBar goalProgressBar;
    private final TextView completedPercentageText;
    private final TextView periodInfoText;
    private final TextView daysLeftText;
    /**
     * Set on each bind, so it stays null, and taps are ignored, until the first KeyResultItem is
     * bound.
     */
    private MultiTypeAdapter.ItemClickListener2 itemClickListener;

    public GoalViewHolder(Activity activity, View itemView) {
        super(activity, itemView);
        goalNameText = itemView.findViewById(R.id.goal_name);
        teamNameText = itemView.findViewById(R.id.team_name);
        goalProgressBar = itemView.findViewById(R.id.goal_percentage_bar);
        completedPercentageText = itemView.findViewById(R.id.goal_percentage_completed);
        periodInfoText = itemView.findViewById(R.id.period_info);
        daysLeftText = itemView.findViewById(R.id.days_left);

    }

    @Override
    public void bind(final int position, final ListItem item, final MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        if (item instanceof KeyResultItem) {
            this.itemClickListener = itemClickListener;
            // The holder itself is the click listener. The tag carries the item, so onClick needs
            // no reference of its own, and rebinding a recycled row replaces the tag.
            itemView.setOnClickListener(this);
            itemView.setTag(item);

            KeyResultItem goal = ((KeyResultItem) item);
            // The name line shows the item's created-at value, and the next line joins
            // last-modified-by and description as "a: b".
            goalNameText.setText(goal.getCreatedAt());
            teamNameText.setText(String.format("%s: %s", goal.getLastModifiedBy(),
                    goal.getDescription()));
            goalProgressBar.setValue(goal.getCompletionPercent());
            goalProgressBar.setFillColor(goal.getColorCode());
            // The bar's own text is hidden because completedPercentageText shows the percentage.
            goalProgressBar.setTextVisible(false);
            // The percent sign is passed as an argument rather than written into the pattern, so
            // 42 yields "42%".
            completedPercentageText.setText(String.format(Locale.getDefault(),
                    "%d%s", goal.getCompletionPercent(), "%"));
            // An empty or malformed colour code leaves the text's colour as it is.
            if (!TextUtils.isEmpty(goal.getColorCode())) {
                try {
                    completedPercentageText.setTextColor(Color.parseColor(goal.getColorCode()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            periodInfoText.setText(goal.getPeriod());
            // Prefixes the current value with ". ", so a value of 5 shows as ". 5".
            daysLeftText.setText(String.format(". %s", goal.getCurrentValue()));
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null && view.getTag() instanceof ListItem) {
            // getAdapterPosition is read at tap time, so it reflects moves since bind. It can be
            // RecyclerView.NO_POSITION while the row is being removed.
            itemClickListener.onItemClick(this, (ListItem) view.getTag(), getAdapterPosition(), view);
        }
    }
}
