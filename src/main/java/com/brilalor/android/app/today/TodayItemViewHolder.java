/*
 * Binds one task row in a swipeable list and routes its gestures to whichever fragment controls
 * it. Bind resets the reused state (strike-through, check box, swipe listener) and fills the text,
 * counts and icons. It also decides from the due date whether the row offers add-to-today or
 * add-to-tomorrow. Clicks find their task through view tags set during bind. The check box and
 * swipe callbacks dispatch on the controller's type, and only TodayFragment receives swipe-open
 * logging.
 */
package com.brilalor.android.app.today;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.brilalor.android.app.R;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.mywork.MyWorkListFragment;

import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.Response;
import app.model.TaskStatus;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import base.BaseFragment;

/**
 * Holds one today row. Swipe actions and clicks reach TodayFragment; under MyWorkListFragment
 * the done button and the box set the item done and more opens its meeting. Under any other
 * controller they do nothing.
 */
public class TodayItemViewHolder extends BaseViewHolder implements View.OnClickListener, SwipeLayout.SwipeListener {

    private final CheckBox aiCheckBox;
    private final TextView descriptionView;
    private final TextView workStreamView;
    private final TextView commentCountView;
    private final ImageView commentImage;
    private final TextView attachmentCountView;
    private final ImageView attachmentImage;
    private final ImageView stateImage;
    private final ImageView priorityImage;
    private final ImageView confidenceImage;
    private final LinearLayout doneLayout;
    private final LinearLayout addToTodayLayout;
    private final LinearLayout addToTomorrowLayout;
    private final LinearLayout moreLayout;
    private final RelativeLayout contentLayout;

    private final SwipeLayout swipeLayout;
    /**
     * Set on each bind and used only for taps on the content area; stays null until the first bind
     * with a non-null item.
     */
    private MultiTypeAdapter.ItemClickListener2 itemListener;


    public TodayItemViewHolder(Activity activity, View itemView, BaseFragment fragment) {
        super(activity, itemView, fragment);
        swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
        contentLayout = (RelativeLayout)itemView.findViewById(R.id.content_layout);
        addToTodayLayout = (LinearLayout) itemView.findViewById(R.id.add_to_today);
        addToTomorrowLayout = (LinearLayout) itemView.findViewById(R.id.add_to_tomorrow);
        moreLayout = (LinearLayout) itemView.findViewById(R.id.more);
        doneLayout = (LinearLayout) itemView.findViewById(R.id.done_layout);
        aiCheckBox = itemView.findViewById(R.id.ai_checkbox);
        descriptionView = (TextView) itemView.findViewById(R.id.list_item_ai_description);
        workStreamView = (TextView) itemView.findViewById(R.id.list_item_ai_work_stream);
        commentCountView = (TextView) itemView.findViewById(R.id.ai_comment_count);
        commentImage = (ImageView) itemView.findViewById(R.id.ai_comment_image);
        attachmentCountView = (TextView) itemView.findViewById(R.id.ai_attachment_count);
        attachmentImage = (ImageView) itemView.findViewById(R.id.ai_attachment_image);
        stateImage = (ImageView) itemView.findViewById(R.id.ai_state_image);
        priorityImage = (ImageView) itemView.findViewById(R.id.ai_priority_image);
        confidenceImage = (ImageView) itemView.findViewById(R.id.confidence_image_view);
    }

    /**
     * Under TodayFragment, unchecking does nothing. Checking strikes the text through, animates
     * the row and calls changeStatus with false, whereas the done button passes true.
     */
    private void onAiCheckedChanged(ListItem item, CompoundButton buttonView, boolean isChecked){
        if (getController() instanceof TodayFragment) {
            if(isChecked) {
                descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ((TodayFragment) getController()).animateItemDone(contentLayout, getPosition());
                ((TodayFragment) getController()).changeStatus(item, false);
            }
        } else if (isChecked && getController() instanceof MyWorkListFragment) {
            ((MyWorkListFragment) getController()).updateItemStatus(TaskStatus.DONE, getPosition());
        }
    }

    /**
     * Only two priority levels show an icon; every other value returned by fromValue hides it.
     */
    private void bindPriority(int priority){
        PriorityLevel level = PriorityLevel.fromValue(priority);
        switch (level){
            case HIGH_PRIORITY:
                priorityImage.setImageResource(R.drawable.ai_list_priority_highest);
                priorityImage.setVisibility(View.VISIBLE);
                break;
            case PRIORITY:
                priorityImage.setImageResource(R.drawable.ai_list_priority_high);
                priorityImage.setVisibility(View.VISIBLE);
                break;
            default:
                priorityImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only RED and AMBER show an icon; any other status hides it, so a reused row never keeps an
     * old colour.
     */
    private void bindConfidence(int confidence){
        RagStatus status = RagStatus.fromCode(confidence);
        switch (status){
            case RED:
                confidenceImage.setImageResource(R.drawable.ai_list_red);
                confidenceImage.setVisibility(View.VISIBLE);
                break;
            case AMBER:
                confidenceImage.setImageResource(R.drawable.ai_list_amber);
                confidenceImage.setVisibility(View.VISIBLE);
                break;
            default:
                confidenceImage.setVisibility(View.GONE);
        }
    }

    /**
     * Only PAUSE and NEXT show an icon; any other status hides it.
     */
    private void bindProgressState(int status){
        TaskStatus taskStatus = TaskStatus.fromCode(status);
        switch (taskStatus){
            case PAUSE:
                stateImage.setImageResource(R.drawable.ai_list_progress_pause);
                stateImage.setVisibility(View.VISIBLE);
                break;
            case NEXT:
                stateImage.setImageResource(R.drawable.ai_list_progress_next);
                stateImage.setVisibility(View.VISIBLE);
                break;
            default:
                stateImage.setVisibility(View.GONE);
        }
    }



    @Override
    public void bind(final int position, final ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {

        // If null is passed, ignore and not attempt to bind
        if ( item != null) {
            // Save listener for use later
            this.itemListener = listener;
            contentLayout.setOnClickListener(this);
            contentLayout.setTag(item);

            // Cast item to correct type then set
            final Response object = (Response) item;
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom1)));
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewWithTag(getHostActivity().getString(R.string.bottom2)));
            // Removing before adding keeps one registration of this holder when the row is bound
            // again.
            swipeLayout.removeSwipeListener(this);
            swipeLayout.addSwipeListener(this);
            // Clears any strike-through left from an earlier check on this reused row.
            descriptionView.setPaintFlags(0);
            descriptionView.setText((object).getDescription());
            // The old listener is still attached here, but it acts only on a checked state, so
            // unchecking does not fire an action before the new listener replaces it.
            aiCheckBox.setChecked(false);
            aiCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAiCheckedChanged(item, buttonView, isChecked));
            // The workstream name shows only for a non-null workstream with a non-empty name.
            if (object.getWorkstream() != null && !object.getWorkstream().getName().equals("")) {
                workStreamView.setVisibility(View.VISIBLE);
                workStreamView.setText(object.getWorkstream().getName());
            } else {
                workStreamView.setVisibility(View.GONE);
            }

            if(((Response) item).getTotalComments() > 0){
                commentCountView.setVisibility(View.VISIBLE);
                // Counts show only when above zero, formatted as an integer in the default locale.
                commentCountView.setText(String.format(Locale.getDefault(), "%d", ((Response) item).getTotalComments()));
                commentImage.setVisibility(View.VISIBLE);
            } else {
                commentCountView.setVisibility(View.GONE);
                commentImage.setVisibility(View.GONE);
            }

            if(((Response) item).getTotalAttachments() > 0){
                attachmentCountView.setVisibility(View.VISIBLE);
                attachmentCountView.setText(String.format(Locale.getDefault(), "%d", ((Response) item).getTotalAttachments()));
                attachmentImage.setVisibility(View.VISIBLE);
            } else {
                attachmentCountView.setVisibility(View.GONE);
                attachmentImage.setVisibility(View.GONE);
            }

            doneLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);

            // The task goes on each button's tag so onClick can get it back without the position.
            doneLayout.setTag(object);
            addToTodayLayout.setTag(object);
            addToTomorrowLayout.setTag(object);
            moreLayout.setTag(object);

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(application
                    .getUserInfo().getWebsite()));
            // The due date is in seconds and is converted to milliseconds; both calendars use the
            // time zone named by getWebsite.
            calendar.setTimeInMillis(((Response) item).getDueDate() * 1000L);
            Calendar today = Calendar.getInstance();
            today.setTimeZone(TimeZone.getTimeZone(application
                    .getUserInfo().getWebsite()));
            // If the due date falls on today's date in that zone, only add-to-tomorrow shows; any
            // other date, past or future, shows only add-to-today.
            if(today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)){
                addToTodayLayout.setVisibility(View.GONE);
                addToTomorrowLayout.setVisibility(View.VISIBLE);
            } else {
                addToTodayLayout.setVisibility(View.VISIBLE);
                addToTomorrowLayout.setVisibility(View.GONE);
            }

            bindProgressState(object.getState());
            bindPriority(object.getPriorityLevel());
            bindConfidence(object.getRag());

            doneLayout.setOnClickListener(this);
            addToTodayLayout.setOnClickListener(this);
            addToTomorrowLayout.setOnClickListener(this);
            moreLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {

    }

    @Override
    public void onOpen(SwipeLayout layout) {
        // Logs only a fully open swipe (status Open) and only under TodayFragment; the drag edge
        // decides whether the left or the right swipe is logged.
        if (getController() instanceof TodayFragment) {
            if (layout.getOpenStatus() == SwipeLayout.Status.Open && layout.getDragEdge() == SwipeLayout.DragEdge.Left) {
                //Status.Open - fully open; Status.Middle - somewhat open
                ((TodayFragment) getController()).logSwipeLeft();
            } else if (layout.getOpenStatus() == SwipeLayout.Status.Open && layout.getDragEdge() == SwipeLayout.DragEdge.Right) {
                //Status.Open - fully open; Status.Middle - somewhat open
                ((TodayFragment) getController()).logSwipeRight();
            }
        }
    }

    @Override
    public void onClose(SwipeLayout layout) {

    }

    @Override
    public void onStartClose(SwipeLayout layout) {

    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

    }

    @Override
    public void onHandRelease(SwipeLayout layout, float i, float j) {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.done_layout) {
            // TodayFragment gets changeStatus with true, while the check box path passes false and
            // also animates.
            ListItem clickedItem = (ListItem) view.getTag();
            if (getController() instanceof TodayFragment) {
                ((TodayFragment) getController()).changeStatus(clickedItem, true);
            } else if (getController() instanceof MyWorkListFragment) {
                ((MyWorkListFragment) getController()).updateItemStatus(TaskStatus.DONE, getPosition());
            }

        } else if (viewId == R.id.add_to_today) {
            ListItem clickedItem = (ListItem) view.getTag();
            if (getController() instanceof TodayFragment) {
                ((TodayFragment) getController()).onItemSwiped(clickedItem, 1);
            }

        } else if (viewId == R.id.add_to_tomorrow) {
            ListItem clickedItem = (ListItem) view.getTag();
            if (getController() instanceof TodayFragment) {
                ((TodayFragment) getController()).onItemSwiped(clickedItem, 2);
            }

        } else if (viewId == R.id.more) {
            ListItem clickedItem = (ListItem) view.getTag();
            if (getController() instanceof TodayFragment) {
                ((TodayFragment) getController()).onItemSwiped(clickedItem, 3);
            } else if (getController() instanceof MyWorkListFragment) {
                ((MyWorkListFragment) getController()).openMeeting(getPosition());
            }

        } else if (viewId == R.id.content_layout) {
            // Forwards a content tap only when a listener was bound and the tag holds a ListItem.
            if (itemListener != null && view.getTag() instanceof ListItem) {
                itemListener.onItemClick(this, (ListItem) view.getTag(), getPosition(), view);
            }
        }
    }
}
