/*
 * Fills a goal row from a GoalItem when the list binds it. The constructor looks up the text views
 * and the progress bar once. bind then writes the goal, the days left, a combined owner and team
 * line, the date, the bar's value and colour, and the percentage label, and it skips everything
 * when the item is null.
 */
package app.decor;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.objectives.CustomProgressBar;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class GoalViewHolder extends BaseViewHolder {

    private final TextView goalText;
    private final TextView daysLeftText;
    private final TextView dateText;
    private final TextView teamNameText;
    private final TextView percentageText;
    private final CustomProgressBar progressBar;

    public GoalViewHolder(View itemView) {
        super(itemView);
        goalText = itemView.findViewById(R.id.tvGoal);
        daysLeftText = itemView.findViewById(R.id.tvDaysLeft);
        dateText = itemView.findViewById(R.id.tvDate);

        percentageText = itemView.findViewById(R.id.tvPercentage);
        progressBar =  itemView.findViewById(R.id.progressBar);

        teamNameText = itemView.findViewById(R.id.teamName);
    }


    @Override
    public void bind(int index, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if(item != null) {
            // The item must be a GoalItem; any other ListItem throws ClassCastException here.
            GoalItem goalItem = (GoalItem) item;

            goalText.setText(goalItem.getGoal());

            daysLeftText.setText(goalItem.getDaysLeft());

            // Owner and team are joined as "owner: team". With only one of them, that one is
            // shown; with neither, the line is cleared so no earlier row's text stays.
            String teamName = "";
            if (!TextUtils.isEmpty(goalItem.getTeamName())) {
                teamName = (!TextUtils.isEmpty(goalItem.getOwnerName()))
                        ? goalItem.getOwnerName() + ": " +goalItem.getTeamName()
                        : goalItem.getTeamName();
            } else if (!TextUtils.isEmpty(goalItem.getOwnerName())) {
                teamName = goalItem.getOwnerName();
            }

            teamNameText.setText(teamName);

            // The date is followed by two spaces, a dot and two spaces; String.format turns a null
            // date into the text "null".
            dateText.setText((String.format("%s  .  ", goalItem.getDate())));

            // A null or non-numeric percentage sets the bar to 0, so a recycled row does not
            // keep the previous value.
            try {
                progressBar.setValue(Integer.parseInt(goalItem.getPercentage()));
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setValue(0);
            }
            progressBar.setFillColor(goalItem.getFillColor());
            // The bar's own text is turned off on every bind, because the percentage is shown in
            // percentageText instead.
            progressBar.setTextVisible(false);

            // With an empty percentage, this label and its colour are not touched, so they keep
            // whatever the view last held.
            if (!TextUtils.isEmpty(goalItem.getPercentage())) {
                // "-1" is shown as "--", and "45" as "45%". An empty or malformed colour leaves
                // the text colour as it is.
                if (TextUtils.equals(goalItem.getPercentage(), "-1"))
                    percentageText.setText("--");
                else
                    percentageText.setText(String.format("%s%%", goalItem.getPercentage()));
                try {
                    percentageText.setTextColor(Color.parseColor(goalItem.getFillColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
