/*
 * Shows one team member's action items for a chosen team, with status filter buttons, sort buttons
 * and swipe-to-refresh. onCreate reads the member and team from the intent and starts
 * FetchActivityTask, which posts its result to the main-thread handler; the fetched list arrives
 * through receiveRequests before the handler builds the view. Every list change goes the same way:
 * the selectedStatuses set changes, filterItems rebuilds filteredItems from actionItems, sortItems
 * orders it and pushes it to the adapter, and the empty view is toggled. Row taps and row menus
 * open other screens or start ping and status tasks, whose results also come back through the
 * handler.
 */
package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.async.ActivityActionTask;
import app.async.FetchActivityTask;
import app.async.UpdateStateTask;
import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.IntRange;
import app.model.Request;
import app.model.SortColumn;
import app.model.TaskStatus;
import app.request.AppHolder;
import app.service.ErrorDialogHandler;
import app.util.CommonUtils;
import app.util.UserApi;

import app.listener.MemberInfoCallback;
import app.callback.RetryCallback;

import dialog.AlertDialogBuilder;

import comparator.DueDateComparator;
import comparator.PriorityComparator;
import comparator.RedFlagComparator;
import comparator.StatusComparator;

import java.util.ArrayList;
import java.util.List;
import com.brilalor.android.app.util.MessageCode;
import com.brilalor.android.app.util.RequestCode;

public class MemberActionItemListActivity extends WBSuperActivity
        implements SwipeRefreshLayout.OnRefreshListener, RetryCallback,
        MemberInfoCallback, MultiTypeAdapter.ItemClickListener2 {

    /**
     * Passed to the fetch task as its activity id and to the adapter as its member filter; 0 if
     * the intent has no "member_id" extra.
     */
    private int memberId;
    private int teamId;
    private int currentUserId;
    private boolean isManager;
    /**
     * Final because the same list object is handed to the adapter, so it is cleared and refilled
     * in place and never replaced.
     */
    private final List<ListItem> filteredItems = new ArrayList<>();
    /**
     * The full fetched list set by receiveRequests; null until the first fetch delivers it.
     */
    private List<Request> actionItems;
    /**
     * Statuses whose items are shown; once toggleStatusFilter has run it always holds at least one
     * entry, kept in StatusComparator order.
     */
    private final List<TaskStatus> selectedStatuses = new ArrayList<>();
    private WBTextView emptyView;
    private BrilaLorApplication app;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    /**
     * 0 or 1, handed to the comparators; applySortOrder resets it to 0 whenever the sort column
     * changes.
     */
    private int sortDirection = 0;
    private SortColumn sortOrder;
    private String memberName;
    private ImageButton dueDateButton, redButton, priorityButton;
    private ImageButton nextButton, pauseButton, doingButton, doneButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the item id (min value) and new state code (max value) from the last onRangeUpdated
     * call, read when a status update succeeds.
     */
    private IntRange memberInfo;
    private TextView filterText;
    private TextView sortText;
    /**
     * Built on the main looper, so task results that are posted here are handled on the UI thread
     * and may touch views.
     */
    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {

        // Starts with DOING and falls back to PAUSE, NEXT and DONE until a status has items
        private void applyDefaultFilter() {
            // When there are no items, filteredItems is emptied and no default is chosen.
            if (actionItems == null || actionItems.isEmpty()) {
                filteredItems.clear();
                return;
            }

            // On a first load DOING was already added in handleMessage, so this toggle finds it as
            // the only entry and leaves it in place. In each fallback the new status is added
            // before the old one is toggled off, because removal is refused while only one status
            // is selected. Example: with no DOING items, adding PAUSE gives {DOING, PAUSE}, then
            // removing DOING leaves {PAUSE}. If a selection is left from an earlier load, each
            // toggle flips that status relative to it instead of starting from nothing.
            toggleStatusFilter(TaskStatus.DOING);
            filterItems();
            if (filteredItems.isEmpty()) {
                toggleStatusFilter(TaskStatus.PAUSE);
                toggleStatusFilter(TaskStatus.DOING);
                filterItems();
                if (filteredItems.isEmpty()) {
                    toggleStatusFilter(TaskStatus.NEXT);
                    toggleStatusFilter(TaskStatus.PAUSE);
                    filterItems();
                    if (filteredItems.isEmpty()) {
                        toggleStatusFilter(TaskStatus.DONE);
                        toggleStatusFilter(TaskStatus.NEXT);
                        filterItems();
                    }
                }
            }
            // false because the handler below hands filteredItems to the adapter itself, and the
            // adapter may not exist yet.
            sortItems(false);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so each branch starts with the progress indicator hidden.
            MemberActionItemListActivity.this.hideProgress();
            switch (msg.what) {
                // action items fetched
                case MessageCode.MEMBER_ACTION_ITEMS_DONE:
                    // A new fetch always starts with priority order in direction 0, whatever sort
                    // was chosen before.
                    applySortOrder(SortColumn.PRIORITY, false);
                    toggleStatusFilter(TaskStatus.DOING);
                    applyDefaultFilter();
                    if (!filteredItems.isEmpty()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // The adapter is built only on the first load that yields visible items;
                        // later loads reuse it and swap in the list.
                        if (adapter == null) {
                            adapter = new MultiTypeAdapter(
                                    MemberActionItemListActivity.this,
                                    MemberActionItemListActivity.this,
                                    currentUserId);
                            adapter.setItems(filteredItems);
                            adapter.setMemberFilter(memberId);
                            adapter.setSelectable(isManager);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setItems(filteredItems);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Sent after every successful load, refreshes included, with the viewed
                    // member's id attached.
                    UserApi.postUserEmailField(
                            currentUserId,
                            app.getUserInfo().getDescription(),
                            "A_Member_AI_List_View",
                            "TeamMemberId",
                            memberId
                    );
                    break;
                // fetching action items failed
                case MessageCode.MEMBER_ACTION_ITEMS_FAILED:
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    new AlertDialogBuilder(MemberActionItemListActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_member_ai_fetch_failed)
                            .setPositiveButton((dialog, b) -> {
                                dialog.dismiss();
                            }).show();
                    break;
                // ping sent
                case MessageCode.PING_AI_DONE:
                    MemberActionItemListActivity.this.hideProgress();
                    break;
                // ping failed
                case MessageCode.PING_AI_FAILED:
                    MemberActionItemListActivity.this.hideProgress();
                    new AlertDialogBuilder(MemberActionItemListActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_action_item_ping_failed)
                            .setPositiveButton((dialog, b) -> {
                                dialog.dismiss();
                            }).show();
                    break;
                // status updated
                case MessageCode.UPDATE_AI_STATUS_DONE:
                    MemberActionItemListActivity.this.hideProgress();
                    // memberInfo must be set through onRangeUpdated before this message arrives,
                    // and its id must match an item in actionItems, or item is null here.
                    Request item = findItemById(memberInfo.getMinValue());
                    // The state is changed on the shared object in actionItems, so the next
                    // filterItems drops the item if its new status is not selected.
                    item.setState(memberInfo.getMaxValue());
                    filterItems();
                    // true pushes the result to the adapter, which must already exist here.
                    sortItems(true);
                    break;
                // status update failed
                case MessageCode.UPDATE_AI_STATUS_FAILED:
                    MemberActionItemListActivity.this.hideProgress();
                    new AlertDialogBuilder(MemberActionItemListActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_action_item_status_update_failed)
                            .setPositiveButton((dialog, b) -> {
                                dialog.dismiss();
                            }).show();
                    break;
                // Other codes, such as the INTERNET_ERROR sent when there is no network, stop the
                // refresh spinner and go to ErrorDialogHandler.
                default:
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    super.handleMessage(msg);
                    break;
            }

        }

        @Override
        public Activity getActivity() {
            // Gives the base handler this activity to show its dialogs on.
            return MemberActionItemListActivity.this;
        }
    };

    /**
     * Picking a new column resets the direction to 0 and moves the checked background from the old
     * button to the new one. Picking the same column flips the direction if allowToggle is set and
     * resets it to 0 if not. Example: PRIORITY at 0, priority clicked gives 1, clicked again gives
     * 0; then DUE_DATE clicked gives DUE_DATE at 0 with the priority button unchecked.
     */
    private void applySortOrder(SortColumn order, boolean allowToggle) {
        if (sortOrder == null || sortOrder != order) {
            sortDirection = 0;
            if (sortOrder != null)
                updateSortButton(sortOrder, false);
            sortOrder = order;
            updateSortButton(sortOrder, true);
        } else if (allowToggle) {
            sortDirection = (sortDirection == 1) ? 0 : 1;
        } else
            sortDirection = 0;

        sortText.setText(sortOrder.getLabel());
    }

    /**
     * The three sort buttons form one segmented row: due date uses the left drawables, red the
     * middle ones and priority the right ones. Other columns change nothing.
     */
    private void updateSortButton(SortColumn order, boolean selected) {
        switch (order) {
            case DUE_DATE:
                if (selected)
                    dueDateButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_checked_left));
                else
                    dueDateButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_unchecked_left));
                break;
            case PRIORITY:
                if (selected)
                    priorityButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_checked_right));
                else
                    priorityButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_unchecked_right));
                break;
            case RED:
                if (selected)
                    redButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_checked_middle));
                else
                    redButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance().getApplication(),
                                    R.drawable.radio_unchecked_middle));
                break;
            default:
                break;
        }
    }

    private void setupTitle() {
        this.initToolbar();
        // If the "member_name" extra is missing, String.format prints "null's work".
        this.setToolbarTitle(String.format("%s's work", this.memberName));
    }

    /**
     * The status code comes from getState and is mapped through TaskStatus.fromCode; only
     * items whose status is selected are kept.
     */
    private void filterItems() {
        // Rebuilt from the full actionItems every time, so toggling a status off and on again
        // brings its items back. Items keep their actionItems order until sortItems runs.
        filteredItems.clear();
        if (actionItems == null || actionItems.isEmpty())
            return;

        for (Request item : actionItems) {
            TaskStatus itemStatus = TaskStatus.fromCode(item.getState());
            if (selectedStatuses.contains(itemStatus))
                filteredItems.add(item);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void sortItems(boolean forceUpdate) {
        // Returns without touching the adapter when nothing has been fetched.
        if (actionItems == null || actionItems.isEmpty())
            return;

        // When sortOrder is still null, filteredItems is left in filter order.
        if (this.sortOrder == SortColumn.PRIORITY) {
            filteredItems.sort(new PriorityComparator(this.sortDirection));
        } else if (this.sortOrder == SortColumn.DUE_DATE) {
            filteredItems.sort(new DueDateComparator(this.sortDirection));
        } else if (this.sortOrder == SortColumn.RED) {
            filteredItems.sort(new RedFlagComparator(this.sortDirection));
        }
        if (forceUpdate == true) {
            adapter.setItems(filteredItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first item with a matching id, or null if there is none;
     * actionItems must not be null.
     */
    private Request findItemById(int id) {
        for (Request item : actionItems) {
            if (item.getActionItemId() == id)
                return item;
        }
        return null;
    }

    /**
     * The same fetch that onCreate and onActivityResult start. The result comes back to the
     * handler, which also stops the swipe spinner.
     */
    private void loadActionItems() {
        if (!CommonUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
        } else {
            this.showProgress();
            FetchActivityTask task = new FetchActivityTask(
                    MemberActionItemListActivity.this, handler);
            task.setTeamId(this.teamId);
            task.setActivityId(this.memberId);
            task.execute();
        }
    }

    private void updateListVisibility() {
        boolean hasItems = !filteredItems.isEmpty();
        recyclerView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    /**
     * Each status click toggles its status, filters, sorts, pushes the list to the adapter and
     * then shows either the list or the empty view. Clicking the only selected status changes
     * nothing, because toggleStatusFilter keeps one selected.
     */
    private void onNextClicked(View v) {
        toggleStatusFilter(TaskStatus.NEXT);
        filterItems();
        sortItems(true);
        updateListVisibility();
    }

    private void onDoingClicked(View v) {
        toggleStatusFilter(TaskStatus.DOING);
        filterItems();
        sortItems(true);
        updateListVisibility();
    }

    private void onPauseClicked(View v) {
        toggleStatusFilter(TaskStatus.PAUSE);
        filterItems();
        sortItems(true);
        updateListVisibility();
    }

    private void onDoneClicked(View v) {
        toggleStatusFilter(TaskStatus.DONE);
        filterItems();
        sortItems(true);
        updateListVisibility();
    }

    /**
     * Each sort click picks its column or flips its direction, then re-sorts the list that is
     * already filtered.
     */
    private void onDueDateClicked(View v) {
        chooseSortOrder(SortColumn.DUE_DATE);
        sortItems(true);
    }

    private void onRedClicked(View v) {
        chooseSortOrder(SortColumn.RED);
        sortItems(true);
    }

    private void onPriorityClicked(View v) {
        chooseSortOrder(SortColumn.PRIORITY);
        sortItems(true);
    }

    private void setupSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
    }

    private void bindClickListeners() {
        // Each listener is bound only if its button was found in the layout.
        if (this.nextButton != null)
            this.nextButton.setOnClickListener(v -> MemberActionItemListActivity.this.onNextClicked(v));
        if (this.doingButton != null)
            this.doingButton.setOnClickListener(v -> MemberActionItemListActivity.this.onDoingClicked(v));
        if (this.pauseButton != null)
            this.pauseButton.setOnClickListener(v -> MemberActionItemListActivity.this.onPauseClicked(v));
        if (this.doneButton != null)
            this.doneButton.setOnClickListener(v -> MemberActionItemListActivity.this.onDoneClicked(v));
        if (this.dueDateButton != null)
            this.dueDateButton.setOnClickListener(v -> MemberActionItemListActivity.this.onDueDateClicked(v));
        if (this.redButton != null)
            this.redButton.setOnClickListener(v -> MemberActionItemListActivity.this.onRedClicked(v));
        if (this.priorityButton != null)
            this.priorityButton.setOnClickListener(v -> MemberActionItemListActivity.this.onPriorityClicked(v));
    }

    /**
     * Adds an unselected status, or removes a selected one unless it is the last, and updates that
     * button's background to match. Then it writes the labels of all selected statuses,
     * comma-joined in StatusComparator order, to filterText. Example: with two selected, the loop
     * builds "A,B," and the trailing comma is cut to give "A,B".
     */
    private void toggleStatusFilter(TaskStatus status) {
        if (selectedStatuses.contains(status)) {
            // We want to toggle this off, but there must be
            // one active at least
            if (selectedStatuses.size() != 1) {
                selectedStatuses.remove(status);
                updateStatusButton(status, false);
            }
        } else {
            selectedStatuses.add(status);
            updateStatusButton(status, true);
        }
        selectedStatuses.sort(new StatusComparator());

        String statuses = "";
        for (TaskStatus s : selectedStatuses)
            statuses = String.format("%s%s,", statuses, s.getLabel());
        if (statuses.length() > 0)
            statuses = statuses.substring(0, statuses.length() - 1);
        filterText.setText(statuses);
    }

    /**
     * Status buttons form one segmented row: NEXT uses the left drawables, DOING and PAUSE the
     * middle ones and DONE the right ones.
     */
    private void updateStatusButton(TaskStatus status, boolean selected) {
        switch (status) {
            case NEXT:
                if (selected)
                    nextButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_checked_left));
                else
                    nextButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_unchecked_left));
                break;
            case DOING:
                if (selected)
                    doingButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_checked_middle));
                else
                    doingButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_unchecked_middle));
                break;
            case PAUSE:
                if (selected)
                    pauseButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_checked_middle));
                else
                    pauseButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_unchecked_middle));
                break;
            case DONE:
                if (selected)
                    doneButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_checked_right));
                else
                    doneButton.setBackground(ContextCompat
                            .getDrawable(AppHolder.getInstance()
                                            .getApplication(),
                                    R.drawable.radio_unchecked_right));
                break;
        }
    }

    /**
     * Used by the sort buttons, so clicking the current column reverses its direction.
     */
    private void chooseSortOrder(SortColumn order) {
        applySortOrder(order, true);
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the list only when the details screen opened from onItemClick returns RESULT_OK.
        if (requestCode == RequestCode.ACTION_ITEM_REQUEST
                && resultCode == Activity.RESULT_OK) {
            if (!CommonUtils.isNetworkAvailable()) {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            } else {
                this.showProgress();
                FetchActivityTask task = new FetchActivityTask(
                        MemberActionItemListActivity.this, handler);
                task.setTeamId(this.teamId);
                task.setActivityId(this.memberId);
                task.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentLayout(R.layout.activity_member_action_item_list);

        BrilaLorApplication.trackScreen("Member Action Item List");

        Intent intent = this.getIntent();
        // Missing extras give 0 for ids and false for the manager flag; isManager decides whether
        // adapter rows are selectable.
        this.memberId = intent.getIntExtra("member_id", 0);
        this.teamId = intent.getIntExtra("team_id", 0);
        this.memberName = intent.getStringExtra("member_name");
        this.isManager = intent.getBooleanExtra("ismanager", false);
        this.setupTitle();

        this.app = (BrilaLorApplication) getApplication();
        // The signed-in user's code, passed to the adapter and to the view report.
        this.currentUserId = this.app.getUserInfo().getCode();
        this.nextButton = findViewById(R.id.button_filter_next);
        this.doingButton = findViewById(R.id.button_filter_doing);
        this.pauseButton = findViewById(R.id.button_filter_pause);
        this.doneButton = findViewById(R.id.button_filter_done);
        this.dueDateButton = findViewById(R.id.button_sort_due_date);
        this.priorityButton = findViewById(R.id.button_sort_priority);
        this.redButton = findViewById(R.id.button_sort_red);
        this.filterText = findViewById(R.id.filter_text);
        this.sortText = findViewById(R.id.sort_text);
        // Listeners are bound before the list views are looked up; this is fine because they only
        // run on a later click.
        this.bindClickListeners();
        this.recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                AppHolder.getInstance().getApplication());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                this.recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        // Nested scrolling is turned off so the list scrolls inside the swipe refresh layout
        // without conflict.
        this.recyclerView.setNestedScrollingEnabled(false);
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.emptyView = findViewById(R.id.empty_view);
        this.setupSwipeRefresh(this.swipeRefreshLayout);
        // The first fetch runs here; without a network the handler's default branch gets
        // INTERNET_ERROR instead.
        if (!CommonUtils.isNetworkAvailable()) {
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
        } else {
            this.showProgress();
            FetchActivityTask task = new FetchActivityTask(
                    MemberActionItemListActivity.this, handler);
            task.setTeamId(this.teamId);
            task.setActivityId(this.memberId);
            task.execute();
        }
    }

    @Override
    public void onRefresh() {
        // new Handler() uses the current thread's looper, the main one for this callback, and
        // waits 50 ms before reloading.
        new Handler().postDelayed(() -> {
            MemberActionItemListActivity.this.loadActionItems();
        }, 50);
    }

    @Override
    public void onRangeUpdated(IntRange memberInfo) {
        // Only stored here; the handler reads it when UPDATE_AI_STATUS_DONE arrives.
        this.memberInfo = memberInfo;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(
            BaseViewHolder viewHolder,
            ListItem item,
            int position,
            View view) {
        // Uses position to look up filteredItems rather than the item argument, so position must
        // match the adapter's current list.
        if (this.filteredItems.get(position) instanceof Request) {
            Request actionItem = (Request)
                    this.filteredItems.get(position);
            Intent intent = new Intent(this,
                    ActionItemDetailsActivity.class);
            // The id is passed as a String, and the request code makes onActivityResult reload the
            // list when the details screen returns OK.
            intent.putExtra("action_item_id",
                    String.valueOf(actionItem.getActionItemId()));
            intent.putExtra("mode",
                    "update_mode");
            intent.putExtra("launch_from_my_work", false);
            intent.putExtra("from_index", getFromIndex());
            this.startActivityForResult(intent,
                    RequestCode.ACTION_ITEM_REQUEST);
        }
    }

    void onItemMenuClick(int menuId, int position) {
        if (filteredItems.get(position) instanceof Request) {
            Request actionItem = (Request)
                    filteredItems.get(position);
            Intent intent = null;
            // Ping runs ActivityActionTask directly and opens no screen, so intent stays null; its
            // result arrives as PING_AI_DONE or PING_AI_FAILED.
            if (menuId == R.id.ping_layout) {
                showProgress();
                new ActivityActionTask(handler,
                        actionItem.getActionItemId()).execute();
            } else if (menuId == R.id.give_badge_layout) {
                intent = new Intent(this,
                        SelectBadgeActivity.class);
                // Here the id is passed as an int, not as a String as for the details and meeting
                // screens.
                intent.putExtra("action_item_id",
                        actionItem.getActionItemId());
                intent.putExtra("user_id",
                        actionItem.getOwnerId());
                intent.putExtra("team_id", teamId);
                intent.putExtra("from_index", getFromIndex());
            } else if (menuId == R.id.add_to_agenda_layout) {
                // The meeting screen opened depends on CommonUtils.isNewMeetingEnabled; both get
                // the id as a String with the "from_ai" marker.
                if (CommonUtils.isNewMeetingEnabled()) {
                    intent = new Intent(this, CustomMeetingActivity.class);
                } else {
                    intent = new Intent(this, MeetingListActivity.class);
                }

                intent.putExtra("id",
                        String.valueOf(actionItem.getActionItemId()));
                intent.putExtra("from", "from_ai");
                intent.putExtra("from_index", getFromIndex());
            }
            // An unknown menu id also leaves intent null, so nothing is started.
            if (null != intent) {
                startActivity(intent);
            }
        }
    }

    void updateItemStatus(
            TaskStatus status,
            int position) {
        if (this.filteredItems.get(position) instanceof Request) {
            Request actionItem = (Request)
                    this.filteredItems.get(position);
            // The list is not changed here; the item's state is set only when
            // UPDATE_AI_STATUS_DONE arrives and memberInfo names it.
            showProgress();
            UpdateStateTask task = new UpdateStateTask(
                    MemberActionItemListActivity.this,
                    null, handler, actionItem.getActionItemId());
            task.setState(status.getCode());
            task.execute();
        }
    }

    @Override
    public void receiveRequests(List<Request> items) {
        // Keeps the given list itself, which filterItems and findItemById read; it must arrive
        // before MEMBER_ACTION_ITEMS_DONE is handled for the list to be shown.
        this.actionItems = items;
    }
}
