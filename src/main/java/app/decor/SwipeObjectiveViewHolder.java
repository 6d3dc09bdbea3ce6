/*
 * Binds a SwipeObjectiveItem into a swipeable row. The content area forwards clicks to the
 * adapter's listener, while the swipe area holds an add-to-agenda control that opens the meeting
 * screen for the objective's id. bind also writes the title, an "owner  .  N days left" line, and
 * a percentage label whose text and color come from the item.
 */
package app.decor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.CommonUtils;

import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

public class SwipeObjectiveViewHolder extends BaseViewHolder {

    private final SwipeLayout swipeLayout;
    private final LinearLayout agendaLayout;
    private final WBTextView headerText;
    private final WBTextView subHeaderText;
    private final WBTextView percentageText;
    private final LinearLayout contentLayout;

    public SwipeObjectiveViewHolder(Activity activity, View view) {
        super(activity, view);
        swipeLayout = view.findViewById(R.id.swipe);
        agendaLayout = view.findViewById(R.id.add_to_agenda_layout);
        headerText = view.findViewById(R.id.tvObjectiveHeader);
        subHeaderText = view.findViewById(R.id.tvObjectiveSubHeader);
        percentageText = view.findViewById(R.id.tvGoalPercentage);
        contentLayout = view.findViewById(R.id.content);
    }

    private void dispatchClick(MultiTypeAdapter.ItemClickListener2 clickListener, ListItem item, int pos, View v) {
        clickListener.onItemClick(this, item, pos, v);
    }

    private void onAddToAgendaClick(SwipeObjectiveItem objective, View v) {
        // Uses the host activity to open the meeting screen, passing the item's id and the
        // "from_objective" marker.
        CommonUtils.openMeetingActivity(getHostActivity(), objective.getId(), "from_objective");
    }

    @Override
    public void bind(int pos, ListItem item, MultiTypeAdapter.ItemClickListener2 clickListener) {

        View.OnClickListener listener = v -> dispatchClick(clickListener, item, pos, v);

        SwipeObjectiveItem objective = (SwipeObjectiveItem) item;
        if (objective != null) {

            // set listener to allow selection
            contentLayout.setOnClickListener(listener);

            // init swipelayout
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // The left-edge view is found by its tag, the bottom1 string from the host activity's
            // resources; the right edge is given null. These calls run again on every bind of a
            // recycled row.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left,
                    swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom1)));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
                    null);

            // set add to agenda click listener
            agendaLayout.setOnClickListener(v -> onAddToAgendaClick(objective, v));

            headerText.setText(objective.getTitle());
            // For example, the owner "Team" with 4 days left gives "Team  .  4 days left".
            String daysLeft = objective.getDaysLeft() + " days left";
            subHeaderText.setText(String.format("%s  .  %s", objective.getOwner(), daysLeft));

            // set percentage
            if (!TextUtils.isEmpty(objective.getPercentage())) {
                percentageText.setVisibility(View.VISIBLE);

                // Both "-1" and "--" show as "--"; any other value, such as "40", shows as "40%".
                if (TextUtils.equals(objective.getPercentage(), "-1")) {
                    percentageText.setText("--");
                } else if ("--".equals(objective.getPercentage())) {
                    percentageText.setText(objective.getPercentage());
                } else {
                    percentageText.setText(String.format("%s%%", objective.getPercentage()));
                }

                // An empty or malformed color leaves the text color as it is.
                percentageText.setTextColorFromModel(objective.getColor());
            } else {
                percentageText.setVisibility(View.GONE);
            }
        }
    }
}
