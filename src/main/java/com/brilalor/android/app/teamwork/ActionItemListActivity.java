package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.actionitem.ActionItemRequest;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.model.Chapter;
import app.model.IntRange;
import app.model.Section;
import app.model.SortColumn;
import app.model.TaskStatus;
import app.model.Track;

import app.async.UpdateStateTask;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.service.ErrorDialogHandler;
import app.util.CommonUtils;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import menu.ActionMenu;
import menu.ActionMenuItem;

import app.listener.MemberInfoCallback;

import dialog.AlertDialogBuilder;

import comparator.DueDateComparator;
import comparator.OwnerComparator;
import comparator.PriorityComparator;
import comparator.RedFlagComparator;
import comparator.StatusComparator;
import com.brilalor.android.app.util.MessageCode;

/**
 * This class is an activity for displaying action item list and filtering and sorting them based on priority, Red flag and due date.
 */
public class ActionItemListActivity extends WBSuperActivity implements
        SwipeRefreshLayout.OnRefreshListener, MemberInfoCallback,
        MultiTypeAdapter.ItemClickListener2 {

    //request object for loading action items
    private ActionItemRequest actionItemRequest;

    //true if action items were changed in the details screen
    private boolean actionItemsChanged;

    //swipe refresh view for refreshing action items list
    private SwipeRefreshLayout swipeRefreshLayout;

    //recycler view for displaying filtered action items list
    private RecyclerView recyclerView;

    //textview for displaying empty view if action items list is empty
    private WBTextView emptyView;

    private BrilaLorApplication app;
    private int accountId;

    //adapter for recycler view
    private MultiTypeAdapter adapter;

    //list of filtered items
    private final List<ListItem> filteredItems = new ArrayList<>();

    //list of all action items
    private List<Track> allActionItems;
    /**
     * Kept sorted with StatusComparator, so the filter label always lists statuses in the same
     * order.
     */
    private final List<TaskStatus> selectedStatusFilters = new ArrayList<>();

    //sort order
    private int sortDirection = 0;

    //variable for sort column
    private SortColumn currentSort;

    //work stream object
    private Chapter workStream;

    //next, doing, pause and done filter button for filter action items by status
    private ImageButton nextFilterButton;

    private ImageButton doingFilterButton;

    private ImageButton pauseFilterButton;

    private ImageButton doneFilterButton;

    //due date, red flag and priority button for sorting action items by given attribute
    private ImageButton dueDateSortButton;

    private ImageButton redSortButton;

    private ImageButton prioritySortButton;

    //work stream key for call api
    private String workStreamKey;

    //work stream name
    private String workStreamName;

    //it is true if it is opened for current user
    private boolean isPersonal = false;

    //it is true if all action items are loaded
    private boolean showingAllItems = false;

    private TextView filterText;
    private TextView sortText;

    //popup menu for switching to board view
    private ActionMenu boardViewController;

    //it will be used for loading action items
    private EmptyResponseListener requestListener;

    //id and new state of the last updated action item
    private IntRange actionItemData;


    //launcher for the action item details activity
    private ActivityResultLauncher<Intent> detailsLauncher;

    /**
     * Bound to the main looper, so every case may touch views directly.
     */
    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {

        @Override
        public Activity getActivity() {
            return ActionItemListActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Reached when the UpdateStateTask built in executeStatusUpdate reports success.
                // It relies on onRangeUpdated having stored actionItemData first: the min value is
                // the item id and the max value is its new status code.
                case MessageCode.UPDATE_AI_STATUS_DONE:
                    // status updated
                    hideProgress();

                    Track ai = findActionItemById(actionItemData.getMinValue());
                    if (ai != null) {
                        ai.setState(actionItemData.getMaxValue());
                    }
                    filterActionItems();
                    sortAndRefreshList(true);

                    break;
                case MessageCode.PING_AI_DONE:
                    // only hide progress
                    hideProgress();

                    break;
                case MessageCode.UPDATE_AI_STATUS_FAILED:
                    // status update failed

                    hideProgress();
                    showStatusUpdateFailedDialog();

                    break;
                case MessageCode.PING_AI_FAILED:
                    // ping failed

                    hideProgress();
                    showPingFailedDialog();

                    break;
                default:
                    // Any other message clears a running pull-to-refresh before ErrorDialogHandler
                    // handles it.
                    if (getSwipeRefreshLayout().isRefreshing()) {
                        getSwipeRefreshLayout().setRefreshing(false);
                    }

                    super.handleMessage(msg);
                    break;
            }
        }

    };

    /**
     * Update action item state, filter and refresh the list
     */
    private void updateActionItemState() {

        // Same steps as handler case 534, reached through the shared listener's "update_ai_state"
        // success.
        Track ai = findActionItemById(actionItemData.getMinValue());
        if (ai != null) {
            ai.setState(actionItemData.getMaxValue());
        }
        filterActionItems();
        sortAndRefreshList(true);

    }

    /**
     * Initialize UI and data after getting data from network
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyWorkStreamData() {

        // Stops the pull-to-refresh spinner whether or not data arrived.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        Section iTeamWork = actionItemRequest.getTeamWork();
        if (iTeamWork != null) {
            setWorkStream(iTeamWork.getWorkStream());
            setActionItems(iTeamWork.getActionItems());
            showingAllItems = false;
            // Set to 1 before selectSort(PRIORITY) so priority always ends at direction 0. If
            // PRIORITY is already the column, selectSort flips 1 to 0. Any other column, or none,
            // resets to 0.
            sortDirection = 1;

            selectSort(SortColumn.PRIORITY);

            // DONE is dropped first unless it is the only selected filter, in which case the
            // removal is ignored.
            if (selectedStatusFilters.contains(TaskStatus.DONE)) {
                toggleStatusFilter(TaskStatus.DONE);
            }
            toggleStatusFilter(TaskStatus.DOING);
            applyDefaultFilter();
            // filteredItems is final, so only the size test matters.
            if (filteredItems != null && filteredItems.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new MultiTypeAdapter(this, this, accountId);
                    adapter.setItems(filteredItems);
                    adapter.setReadOnly(isPersonal);
                    adapter.setSortKey(workStreamName);
                    adapter.setGroupKey(workStreamKey);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(filteredItems);
                    adapter.notifyDataSetChanged();
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            UserApi.postUserEmailField(
                accountId,
                app.getUserInfo().getDescription(),
                "A_Workstream_AI_List-View",
                "WorkstreamId",
                workStreamKey
            );
        }
    }

    /**
     * Called when done action items arrived
     */
    private void onTeamWorkDone() {

        // Appends done items to the open items already held. It needs applyWorkStreamData to have
        // set allActionItems first, otherwise nothing is added.
        addActionItems(actionItemRequest.getTeamWork().getActionItems());
        showingAllItems = true;
        // Sets the direction for whatever column is current without going through selectSort, so
        // the sort button style does not change.
        sortDirection = 1;

        // DONE is toggled on only after its items have been merged, so the filter below can see
        // them.
        toggleStatusFilter(TaskStatus.DONE);

        filterActionItems();
        sortAndRefreshList(true);
        // The spinner is stopped after the list has been refreshed.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Show team work loading error dialog
     */
    private void showFetchErrorDialog() {
        // The list is hidden so a failed load does not leave stale rows on screen.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_my_work_fetch_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Setup swipe-refresh view
     *
     * @param outerSwipeRefresh swipe refresh layout
     */
    private void setupSwipeRefresh(SwipeRefreshLayout outerSwipeRefresh) {
        outerSwipeRefresh.setOnRefreshListener(this);
        outerSwipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light
        );
    }

    /**
     * Show dialog if ping not sent successfully
     */
    private void showPingFailedDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_action_item_ping_failed)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * It will send ping for action item to webserver
     *
     * @param actionItemId The action item id
     */
    private void pingActionItem(int actionItemId) {
        // Reuses the shared listener. Only a failure has a dialog. A success just hides progress.
        actionItemRequest = (ActionItemRequest) DataFactory
                .getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey key = new CompositeKey("action_item", "ping_ai");
        HashMap<String, Object> params = new HashMap<>();

        params.put("ai_id", actionItemId);

        actionItemRequest.setParams(params);
        actionItemRequest.setKey(key);
        if (requestListener == null) {
            createRequestListener();
        }
        actionItemRequest.setListener(requestListener);
        actionItemRequest.execute(true);
    }

    /**
     * It will register an action to be run;
     * when the details activity finishes, it will be notified
     */
    private void registerDetailsLauncher() {
        detailsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onDetailsResult
        );
    }

    /**
     * Setup click listeners for filter buttons
     */
    private void setupFilterClickListeners() {
        if (nextFilterButton != null) {
            nextFilterButton.setOnClickListener(this::onNextFilterClick);
        }
        if (doingFilterButton != null) {
            doingFilterButton.setOnClickListener(this::onDoingFilterClick);
        }
        if (pauseFilterButton != null) {
            pauseFilterButton.setOnClickListener(this::onPauseFilterClick);
        }
        if (doneFilterButton != null) {
            doneFilterButton.setOnClickListener(this::onDoneFilterClick);
        }
        if (dueDateSortButton != null) {
            dueDateSortButton.setOnClickListener(this::onDueDateSortClick);
        }
        if (redSortButton != null) {
            redSortButton.setOnClickListener(this::onRedSortClick);
        }
        if (prioritySortButton != null) {
            prioritySortButton.setOnClickListener(this::onPrioritySortClick);
        }
    }

    /**
     * Toggle the NEXT status filter
     */
    private void onNextFilterClick(View v) {
        toggleStatusFilter(TaskStatus.NEXT);
        filterActionItems();
        sortAndRefreshList(true);
    }

    /**
     * Toggle the DOING status filter
     */
    private void onDoingFilterClick(View v) {
        toggleStatusFilter(TaskStatus.DOING);
        filterActionItems();
        sortAndRefreshList(true);
    }

    /**
     * Toggle the PAUSE status filter
     */
    private void onPauseFilterClick(View v) {
        toggleStatusFilter(TaskStatus.PAUSE);
        filterActionItems();
        sortAndRefreshList(true);
    }

    /**
     * Toggle the DONE status filter, loading done action items first if needed
     */
    private void onDoneFilterClick(View v) {

        // When DONE is the only selected filter, the toggle is ignored and the list stays as it
        // is.
        if (selectedStatusFilters.contains(TaskStatus.DONE)) {
            toggleStatusFilter(TaskStatus.DONE);
            filterActionItems();
            sortAndRefreshList(true);
        } else if (showingAllItems) {
            toggleStatusFilter(TaskStatus.DONE);
            filterActionItems();
            sortAndRefreshList(true);
        } else {
            // Done items have not been fetched yet. DONE is switched on in onTeamWorkDone once
            // they arrive, not here.
            loadActionItems(true, true);
        }

    }

    /**
     * Sort action items by due date
     */
    private void onDueDateSortClick(View v) {
        selectSort(SortColumn.DUE_DATE);
        sortAndRefreshList(true);
    }

    /**
     * Sort action items by red flag count
     */
    private void onRedSortClick(View v) {
        selectSort(SortColumn.RED);
        sortAndRefreshList(true);
    }

    /**
     * Sort action items by priority
     */
    private void onPrioritySortClick(View v) {
        selectSort(SortColumn.PRIORITY);
        sortAndRefreshList(true);
    }

    /**
     * Toggle the status filter and filter action items list further
     * @param filter the TaskStatus enum of the filter button clicked
     */
    private void toggleStatusFilter(TaskStatus filter) {
        // Removing a filter is ignored while it is the only one selected, so once the list has a
        // filter it never becomes empty. That keeps the trailing-comma trim below safe: two labels
        // build "A,B," and the substring gives "A,B".
        if (selectedStatusFilters.contains(filter)) {
            if (selectedStatusFilters.size() != 1) {
                selectedStatusFilters.remove(filter);
                updateStatusFilterBackground(filter, false);
            }
        } else {
            selectedStatusFilters.add(filter);
            updateStatusFilterBackground(filter, true);
        }

        selectedStatusFilters.sort(new StatusComparator());

        String labels = "";

        for (TaskStatus status : selectedStatusFilters) {
            labels = String.format("%s%s,", labels, status.getLabel());
        }
        String value = labels.substring(0, labels.length() - 1);
        filterText.setText(value);
    }

    /**
     * Select or deselect filter button and change background resource
     * @param filter the TaskStatus enum of the filter button clicked
     * @param selected if true, select the filter button, deselect otherwise
     */
    private void updateStatusFilterBackground(TaskStatus filter, boolean selected) {
        switch (filter) {
            case NEXT:
                if (selected) {
                    nextFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_checked_left
                            ));
                } else {
                    nextFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_unchecked_left
                            ));
                }
                break;
            case DOING:
                if (selected) {
                    doingFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_checked_middle
                            ));
                } else {
                    doingFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_unchecked_middle
                            ));
                }
                break;
            case PAUSE:
                if (selected) {
                    // For these three keys the pause button takes the right-end style, otherwise
                    // the middle one. workStreamKey comes from the launch intent and must not be
                    // null.
                    if (workStreamKey.equals("red_flags")
                            || workStreamKey.equals("this_week")
                            || workStreamKey.equals("delegated")) {
                        pauseFilterButton.setBackground(
                                ContextCompat.getDrawable(
                                        BrilaLorApplication.getAppContext(),
                                        R.drawable.radio_checked_right
                                ));
                    } else {
                        pauseFilterButton.setBackground(
                                ContextCompat.getDrawable(
                                        BrilaLorApplication.getAppContext(),
                                        R.drawable.radio_checked_middle
                                ));
                    }
                } else {
                    if (workStreamKey.equals("red_flags")
                            || workStreamKey.equals("this_week")
                            || workStreamKey.equals("delegated")) {
                        pauseFilterButton.setBackground(
                                ContextCompat.getDrawable(
                                        BrilaLorApplication.getAppContext(),
                                        R.drawable.radio_unchecked_right
                                ));
                    } else {
                        pauseFilterButton.setBackground(
                                ContextCompat.getDrawable(
                                        BrilaLorApplication.getAppContext(),
                                        R.drawable.radio_unchecked_middle
                                ));
                    }
                }
                break;
            case DONE:
                if (selected) {
                    doneFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_checked_right
                            ));
                } else {
                    doneFilterButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_unchecked_right
                            ));
                }
                break;
        }
    }

    /**
     * Select sort column
     *
     * @param sortColumn The sort column
     */
    private void selectSort(SortColumn sortColumn) {
        // Clicking the active column again flips the direction between 0 and 1. Switching to a new
        // column resets it to 0 and moves the selected style from the old button to the new one.
        if (currentSort != null && currentSort == sortColumn) {
            sortDirection = sortDirection == 1
                    ? 0 : 1;
        } else {
            sortDirection = 0;
            if (currentSort != null) {
                updateSortBackground(currentSort, false);
            }
            currentSort = sortColumn;
            updateSortBackground(currentSort, true);
        }
        // currentSort is never null here, because both branches leave it set.
        sortText.setText(currentSort.getLabel());
    }

    /**
     * Change background resource
     *
     * @param column  selected or clicked column name
     * @param selected if true, set background selected style, otherwise set not-selected style
     */
    private void updateSortBackground(SortColumn column, boolean selected) {
        switch (column) {
            case DUE_DATE:
                if (selected) {
                    // Under "delegated" the due date button takes the middle style instead of the
                    // left-end one.
                    if (workStreamKey.equals("delegated")) {
                        dueDateSortButton.setBackground(
                            ContextCompat.getDrawable(
                                BrilaLorApplication.getAppContext(),
                                R.drawable.radio_checked_middle
                            )
                        );
                    } else {
                        dueDateSortButton.setBackground(
                            ContextCompat.getDrawable(
                                BrilaLorApplication.getAppContext(),
                                R.drawable.radio_checked_left
                            )
                        );
                    }
                } else {
                    if (workStreamKey.equals("delegated")) {
                        dueDateSortButton.setBackground(
                            ContextCompat.getDrawable(
                                BrilaLorApplication.getAppContext(),
                                R.drawable.radio_unchecked_middle
                            )
                        );
                    } else {
                        dueDateSortButton.setBackground(
                            ContextCompat.getDrawable(
                                BrilaLorApplication.getAppContext(),
                                R.drawable.radio_unchecked_left
                            )
                        );
                    }
                }
                break;
            case RED:
                if (selected) {
                    redSortButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_checked_middle
                            ));
                } else {
                    redSortButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_unchecked_middle
                            ));
                }
                break;
            case PRIORITY:
                if (selected) {
                    prioritySortButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_checked_right
                            ));
                } else {
                    prioritySortButton.setBackground(
                            ContextCompat.getDrawable(
                                    BrilaLorApplication.getAppContext(),
                                    R.drawable.radio_unchecked_right
                            ));
                }
                break;
        }
    }

    /**
     * Set up the toolbar with the work stream name
     */
    private void loadInitialData() {
        initToolbar();
        setToolbarTitle(workStreamName);
    }

    /**
     * Show a dialog box to indicate that the status could not be changed
     */
    private void showStatusUpdateFailedDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_action_item_status_update_failed)
                .setPositiveButton((dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Show status update failed dialog from main thread
     */
    private void showStatusUpdateFailedAsync() {
        runOnUiThread(this::showStatusUpdateFailedDialog);
    }

    /**
     * Update action item state from main thread
     */
    private void updateActionItemStateAsync() {
        runOnUiThread(this::updateActionItemState);
    }

    /**
     * Get Swipe refresh layout
     *
     * @return SwipeRefreshLayout
     */
    SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Apply work stream data from main thread
     */
    @SuppressLint("NotifyDataSetChanged")
    private void applyWorkStreamDataAsync() {
        runOnUiThread(this::applyWorkStreamData);
    }

    /**
     * Handle loaded done action items from main thread
     */
    private void onTeamWorkDoneAsync() {
        runOnUiThread(this::onTeamWorkDone);
    }

    /**
     * Show team work loading error dialog from main thread
     */
    private void showFetchErrorAsync() {
        runOnUiThread(this::showFetchErrorDialog);
    }

    /**
     * Show ping error dialog from main thread
     */
    private void showPingFailedAsync() {
        runOnUiThread(this::showPingFailedDialog);
    }

    /**
     * On state update failed
     *
     * @param activity This activity object
     */
    static void onStatusUpdateFailed(ActionItemListActivity activity) {
        // These static helpers only forward to the activity, and each instance method posts to the
        // UI thread.
        activity.showStatusUpdateFailedAsync();
    }

    /**
     * Update action item state after success
     *
     * @param activity This activity object
     */
    static void onUpdateStateSuccess(ActionItemListActivity activity) {
        activity.updateActionItemStateAsync();
    }

    /**
     * Apply loaded work stream data
     *
     * @param activity This activity object
     */
    static void onTeamWorkLoaded(ActionItemListActivity activity) {
        activity.applyWorkStreamDataAsync();
    }

    /**
     * Handle loaded done action items
     *
     * @param activity This activity object
     */
    static void onTeamWorkDoneAsyncStatic(ActionItemListActivity activity) {
        activity.onTeamWorkDoneAsync();
    }

    /**
     * Show team error dialog box
     *
     * @param activity This activity object
     */
    static void onFetchFailed(ActionItemListActivity activity) {
        activity.showFetchErrorAsync();
    }

    /**
     * Display dialog box for failed ping request
     *
     * @param activity This activity object
     */
    static void onPingFailed(ActionItemListActivity activity) {
        activity.showPingFailedAsync();
    }

    /**
     * Filter action items based on status filter
     */
    private void filterActionItems() {
        // filteredItems is final and refilled in place, so the adapter keeps receiving the same
        // list object. While allActionItems is not set yet, the list is left empty.
        filteredItems.clear();
        if (allActionItems == null) {
            return;
        }
        for (Track ai : allActionItems) {
            // Ratings hold status codes, the same codes executeStatusUpdate sends. Items whose
            // status is not selected are left out.
            TaskStatus status = TaskStatus.fromCode(ai.getState());
            if (selectedStatusFilters.contains(status)) {
                filteredItems.add(ai);
            }
        }
    }

    /**
     * Filter action items
     */
    private void applyDefaultFilter() {
        if (allActionItems == null || allActionItems.isEmpty()) {
            return;
        }
        // Apply status filters
        toggleStatusFilter(TaskStatus.DOING);
        filterActionItems();

        // If items are not available, change enabled status filter
        if (filteredItems.size() == 0) {
            // Fallback order is DOING, then PAUSE, then NEXT. The new filter is added before the
            // old one is toggled off, because removing the sole filter would be ignored. Trace:
            // [DOING] becomes [DOING, PAUSE], then [PAUSE]. If that is still empty, it becomes
            // [NEXT, PAUSE], then [NEXT].
            TaskStatus next = TaskStatus.PAUSE;
            toggleStatusFilter(next);
            toggleStatusFilter(TaskStatus.DOING);
            filterActionItems();
            if (filteredItems.size() == 0) {
                toggleStatusFilter(TaskStatus.NEXT);
                toggleStatusFilter(next);
                filterActionItems();
            }
        }
        // Passes false because applyWorkStreamData sets up or refreshes the adapter right after
        // this returns. When there are no items this method returns early, so that sort is skipped
        // as well.
        sortAndRefreshList(false);
    }

    /**
     * Sort filtered action items list
     * @param refresh boolean value used to determine whether to refresh the adapter
     */
    @SuppressLint("NotifyDataSetChanged")
    private void sortAndRefreshList(boolean refresh) {

        if (currentSort == SortColumn.PRIORITY) {
            filteredItems.sort(new PriorityComparator(sortDirection));
        } else if (currentSort == SortColumn.DUE_DATE) {
            filteredItems.sort(new DueDateComparator(sortDirection));
        } else if (currentSort == SortColumn.RED) {
            filteredItems.sort(new RedFlagComparator(sortDirection));
        }

        // Checked separately from the chain above. With no column selected, the order is left
        // unchanged.
        if (currentSort == SortColumn.OWNER) {
            filteredItems.sort(new OwnerComparator(sortDirection));
        }

        if (refresh) {
            if (adapter == null) {
                adapter = new MultiTypeAdapter(this, this, accountId);
                adapter.setItems(filteredItems);
                adapter.setReadOnly(isPersonal);
                adapter.setSortKey(workStreamName);
                adapter.setGroupKey(workStreamKey);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(filteredItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Load action items of the current work stream
     * @param wait tells whether to display a progress dialog
     * @param loadAll denotes whether to load done action items instead of open ones
     */
    private void loadActionItems(boolean wait, boolean loadAll) {
        // A new request object replaces the previous one on each load. applyWorkStreamData and
        // onTeamWorkDone read their results from whichever request was assigned last.
        actionItemRequest = (ActionItemRequest) DataFactory
                .getInstance(DataFactory.DataType.ACTION_ITEM);

        HashMap<String, Object> params = new HashMap<>();
        CompositeKey key;

        params.put("team_work_id", workStreamKey);
        // The done request and the open request differ only in key and state value. The key's
        // second part tells the shared listener which branch to run when the response arrives.
        if (loadAll) {
            key = new CompositeKey("action_item", "ai_team_work_done");
            params.put("state", "0");
        } else {
            key = new CompositeKey("action_item", "ai_team_work");
            params.put("state", "1,2,4");
        }

        actionItemRequest.setParams(params);
        actionItemRequest.setKey(key);
        if (requestListener == null) {
            createRequestListener();
        }
        actionItemRequest.setListener(requestListener);
        actionItemRequest.execute(wait);
    }

    /**
     * Find action item by id
     *
     * @param actionItemId - search by this id
     * @return the matching action item or null
     */
    private Track findActionItemById(int actionItemId) {
        // Linear scan that returns the first match, or null when no item has the id.
        for (Track actionItem : allActionItems) {
            if (actionItem.getActivityId() == actionItemId) {
                return actionItem;
            }
        }
        return null;
    }

    /**
     * Set action items in local variable
     *
     * @param actionItems The list of action items
     */
    public void setActionItems(List<Track> actionItems) {
        // Keeps the given list object itself. addActionItems later grows this same list.
        allActionItems = actionItems;
    }

    /**
     * Add more items to the current list of action items
     *
     * @param actionItems The list of action items
     */
    public void addActionItems(List<Track> actionItems) {
        // Adds to the list object stored by setActionItems, so that list must accept additions. A
        // null current list silently drops the new items.
        if (allActionItems != null) {
            allActionItems.addAll(actionItems);
        }
    }

    /**
     * Create response listener for api calling
     */
    private void createRequestListener() {
        // Created once on first use and reused by every later request.
        requestListener = new EmptyResponseListener() {

            /**
             * Show check internet dialog if network connection error
             */
            private void showCheckInternetDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemListActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());

                builder.show();
            }

            // Requests finish off the main thread. Each branch below posts its work with
            // runOnUiThread. requestKey is cast without a check, so every request sharing this
            // listener must use a CompositeKey.
            @Override
            public void onSuccess(Object requestKey) {

                // Dispatch uses the second part of the key. These strings must match the ones set
                // in loadActionItems and pingActionItem. A successful "ping_ai" has no branch and
                // only hides progress.
                String method = ((CompositeKey) requestKey).getSecond();
                if ("ai_team_work_done".equals(method)) {
                    // The request is for team work having done action items
                    onTeamWorkDoneAsyncStatic(ActionItemListActivity.this);
                } else if ("ai_team_work".equals(method)) {
                    // The request is for team work having open action items
                    onTeamWorkLoaded(ActionItemListActivity.this);
                } else if ("update_ai_state".equals(method)) {
                    // The request is for updating action item status
                    onUpdateStateSuccess(ActionItemListActivity.this);
                }

                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo error, Object requestKey) {

                // Network errors show one generic dialog whatever the request was. For other
                // errors, the failed request picks the dialog below.
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(this::showCheckInternetDialog);
                } else if (requestKey instanceof CompositeKey) {
                    String method = ((CompositeKey) requestKey).getSecond();

                    if ("ai_team_work".equals(method)
                            || "ai_team_work_done".equals(method)) {
                        // The request for loading team work action items failed
                        onFetchFailed(ActionItemListActivity.this);
                    } else if ("ping_ai".equals(method)) {
                        // The request for pinging an action item failed
                        onPingFailed(ActionItemListActivity.this);
                    } else if ("update_ai_state".equals(method)) {
                        // The request is for updating action item
                        onStatusUpdateFailed(ActionItemListActivity.this);
                    }
                }

                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }
        };
    }

    /**
     * Set up the board view popup menu
     */
    private void setupBoardViewMenu() {

        boardViewController = new ActionMenu(this);

        ActionMenuItem boardViewMenuItem = new ActionMenuItem("Board View");
        boardViewController.addItem(boardViewMenuItem);

        boardViewController.setOnItemSelectedListener(this::openBoardView);
    }

    /**
     * It will open board view activity
     *
     * @param pos The click item position
     */
    private void openBoardView(int pos) {
        // The board view menu holds a single item, so position 0 is the only one that acts.
        if (pos == 0) {
            Intent intent = new Intent(this, BoardViewActivity.class);
            intent.putExtra("type_work_stream", workStreamKey);
            intent.putExtra("work_stream_name", workStreamName);
            intent.putExtra("from_index", getFromIndex());
            startActivity(intent);

            // The result is set before finish so the caller still learns of changes made on the
            // details screen. Finishing removes this list from the back stack.
            if (actionItemsChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Reload team work
     */
    private void reloadActionItems() {
        loadActionItems(true, false);
    }

    /**
     * Receive it when it receives data from action item details activity
     *
     * @param result The activity result
     */
    private void onDetailsResult(ActivityResult result) {
        // Only RESULT_OK counts as a change. It reloads open items with a progress dialog and
        // flags the change for onBackPressed and openBoardView.
        if (result.getResultCode() == RESULT_OK) {
            actionItemsChanged = true;
            loadActionItems(true, false);
        }
    }

    /**
     * Reload action items when the list is pulled to refresh
     */
    @Override
    public void onRefresh() {
        // Reload is delayed by 500 ms on the current thread's looper.
        new Handler().postDelayed(this::reloadActionItems, 500);
    }

    /**
     * It will be performed when popup menu item is clicked
     *
     * @param id  The resource id
     * @param pos The click item position
     */
    void onItemMenuAction(
        int id,
        int pos
    ) {
        // pos indexes filteredItems, not allActionItems. Rows that are not Track items are
        // ignored.
        if (filteredItems.get(pos) instanceof Track) {
            Intent intent = null;
            Track actionItem = (Track) filteredItems.get(pos);
            if (id == R.id.ping_layout) {
                // Ping starts no screen, so intent stays null and nothing is launched.
                pingActionItem(actionItem.getActivityId());
            } else if (id == R.id.give_badge_layout) {
                    intent = new Intent(this, SelectBadgeActivity.class);
                    // The badge screen gets the item id as an int. The agenda and details screens
                    // get it as a String under their own keys, so receivers must read the matching
                    // type.
                    intent.putExtra("action_item_id", actionItem.getActivityId());
                    intent.putExtra("user_id", actionItem.getOwnerId());
                    intent.putExtra("team_id", actionItem.getTeamId());
                    intent.putExtra("from_index", getFromIndex());
            } else if (id == R.id.add_to_agenda_layout) {
                if (CommonUtils.isNewMeetingEnabled()) {
                    intent = new Intent(this, CustomMeetingActivity.class);
                } else {
                    intent = new Intent(this, MeetingListActivity.class);
                }
                intent.putExtra("id", String.valueOf(actionItem.getActivityId()));
                intent.putExtra("from", "from_ai");
                intent.putExtra("from_index", getFromIndex());
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    /**
     * Change status of action item
     *
     * @param state     The preferred state for selected action item
     * @param pos       The clicked item position
     */
    void executeStatusUpdate(
        TaskStatus state,
        int pos
    ) {
        if (filteredItems.get(pos) instanceof Track) {
            Track actionItem = (Track) filteredItems.get(pos);
            showProgress();
            // The result comes back through handler, not through requestListener.
            UpdateStateTask updateStateTask = new UpdateStateTask(this, null, handler, actionItem.getActivityId());
            updateStateTask.setState(state.getCode());
            updateStateTask.execute();
        }
    }

    @Override
    public void onRangeUpdated(IntRange actionItemData) {
        // Must be called before a status update completes, because handler case 534 reads this
        // value.
        this.actionItemData = actionItemData;
    }

     /**
     * Set the result and run onBackPressed() of SuperActivity
     *
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // RESULT_OK is reported only after the details screen returned OK or the list was reloaded
        // because of it.
        if (actionItemsChanged) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }

    /**
     * Initialize all views from xml, set data and components handler
     *
     * @param savedInstanceState The saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_action_item_list);
        BrilaLorApplication.trackScreen("Workstream Action Item List");

        app = (BrilaLorApplication) getApplication();
        accountId = app.getUserInfo().getCode();

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        setupSwipeRefresh(swipeRefreshLayout);

        recyclerView = findViewById(R.id.my_work_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager
                (    AppHolder.getInstance().getApplication()
        );
        recyclerView.setLayoutManager(llm);
        DividerItemDecoration itemDecor = new DividerItemDecoration(
                recyclerView.getContext(), llm.getOrientation());
        recyclerView.addItemDecoration(itemDecor);

        recyclerView.setNestedScrollingEnabled(false);

        emptyView = findViewById(R.id.emptyView);

        Intent intent = getIntent();

        // workStreamKey is required: it is sent with every load and compared in the background
        // methods.
        workStreamKey = intent.getStringExtra("launch_work_stream_ai_key");
        workStreamName = intent.getStringExtra("launch_work_stream_name_key");
        isPersonal = intent.getBooleanExtra("launch_work_stream_ai_is_personal", false);

        // Runs after the intent extras are read, since the toolbar title is workStreamName.
        loadInitialData();

        // Load filter and sort layout
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup filterSortLayoutParent = findViewById(R.id.layout_filter_sort_parent);
        ViewGroup filterSortLayout = (ViewGroup) inflater
                .inflate(R.layout.layout_filter_sort_activities,
                        filterSortLayoutParent,
                        false
                );
        // Inflated with attachToRoot false and then added by hand. The buttons below are looked up
        // through the activity, so they can only be found after this addView.
        filterSortLayoutParent.addView(filterSortLayout);

        // Get filter radio buttons
        nextFilterButton = findViewById(R.id.button_filter_next);
        doingFilterButton = findViewById(R.id.button_filter_doing);
        pauseFilterButton = findViewById(R.id.button_filter_pause);
        doneFilterButton = findViewById(R.id.button_filter_done);

        // Get sort radio buttons
        dueDateSortButton = findViewById(R.id.button_sort_due_date);
        prioritySortButton = findViewById(R.id.button_sort_priority);
        redSortButton = findViewById(R.id.button_sort_red);

        filterText = findViewById(R.id.filter_text);
        sortText = findViewById(R.id.sort_text);

        setupFilterClickListeners();
        setupBoardViewMenu();

        // The first load shows no progress dialog.
        loadActionItems(false, false);
        // registerForActivityResult has to run before the activity is started, so it stays in
        // onCreate.
        registerDetailsLauncher();
    }

    /**
     * Initialize the menu
     * @param menu The options menu in which you place your items.
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_action_item_list, menu);
        return true;
    }

    /**
     * Handle item selection
     * @param item The menu item that was selected.
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //it will return the id of clicked menu item
        int id = item.getItemId();

        if(id == R.id.action_ai_add)
        {
            //on clicking add option, go to details activity
            Intent intent = new Intent(this, ActionItemDetailsActivity.class);
            // workStream is set only after the first successful load. Before that, the create
            // screen opens without workstream extras.
            if (workStream != null)
            {
                intent.putExtra("ws_name", workStream.getName());
                intent.putExtra("ws_id", Integer.parseInt(workStream.getId()));
            }
            intent.putExtra("mode", "create_mode");
            intent.putExtra("from_index", getFromIndex());
            // Started without detailsLauncher, so creating an item does not trigger a reload here.
            startActivity(intent);
            return true;
        }
        else if(id == R.id.action_ai_board_view)
        {
            boardViewController.show(getOverflowAnchor());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set work stream into local instance variable
     * @param chapter The Chapter
     */
    public void setWorkStream(Chapter chapter) {
        workStream = chapter;
    }

    /**
     * Show action item details to check
     * @param holder The clicked view holder
     * @param item The list item which was clicked
     * @param position The click item position
     * @param view Click view
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {

        if(filteredItems.get(position) instanceof Track)
        {
            Track actionItem = (Track) filteredItems.get(position);
            Intent intent = new Intent(this, ActionItemDetailsActivity.class);
            intent.putExtra("action_item_id", String.valueOf(actionItem.getActivityId()));
            intent.putExtra("mode", "update_mode");
            intent.putExtra("launch_from_my_work", false);
            intent.putExtra("from_index", getFromIndex());
            // Goes through detailsLauncher so onDetailsResult can reload the list when the details
            // screen returns OK.
            detailsLauncher.launch(intent);
        }

    }
}
