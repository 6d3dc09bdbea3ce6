/*
 * Shows the user's work items as a list that can be filtered by status and sorted, with a settings
 * popup whose choices are saved on the server. Loading runs through LoadBoardFiltersTask, which is
 * given this fragment and the handler. The item list arrives in receiveResponses, and the
 * handler's MY_WORK_DONE case then builds the settings popup, caches the list in the application,
 * restores the saved filters and sort, picks a status selection that shows something, and binds
 * the adapter. Button clicks change selectedFilters or the sort, and then refreshSelectedItems
 * rebuilds displayedItems from allItems before refreshList sorts and trims it. Status changes go
 * through UpdateStateTask, whose item id and new state come back through onRangeUpdated before
 * UPDATE_AI_STATUS_DONE.
 */
package app.mywork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;
import com.brilalor.android.app.mywork.MyBrilaLorActivity;
import com.brilalor.android.app.mywork.MyWorkListActivity;

import app.async.LoadBoardFiltersTask;
import app.async.UpdateStateTask;
import base.BaseFragment;
import app.board.ActionItem;
import app.board.ActionPopup;
import app.board.BoardRequest;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import comparator.DueDateComparator;
import comparator.PriorityComparator;
import comparator.RedFlagComparator;
import comparator.StatusComparator;
import androidx.activity.result.contract.ActivityResultContracts;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.callback.ResponseListReceiver;
import app.listener.MemberInfoCallback;
import app.model.IntRange;
import app.model.Response;
import app.model.SortColumn;
import app.model.TaskStatus;
import app.service.DataFactory;
import app.service.ErrorDialogHandler;
import app.util.CommonUtils;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.brilalor.android.app.util.MessageCode;

public class MyWorkListFragment extends BaseFragment
        implements ResponseListReceiver,
        MemberInfoCallback, ActionPopup.DoneEditListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        MultiTypeAdapter.ItemClickListener2 {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private MultiTypeAdapter workAdapter;

    private View noContentLayout;
    private View contentLayout;
    private View emptyView;

    private BrilaLorApplication app;
    /**
     * Rows the adapter shows. refreshSelectedItems clears and refills this list, and refreshList
     * replaces it with a new, trimmed list, so any list handed to the adapter has to be the
     * current one.
     */
    private List<ListItem> displayedItems = new ArrayList<>();
    /**
     * Full item list as received in receiveResponses or taken from the application cache. It is
     * null until then, and most list methods return early while it is null or empty.
     */
    private List<Response> allItems;
    /**
     * Statuses whose items are shown. toggleFilter never removes the last entry, so after the
     * first add it always holds at least one status.
     */
    private final List<TaskStatus> selectedFilters = new ArrayList<>();
    /**
     * Null until the first applySort. While it is null, refreshList skips sorting.
     */
    private SortColumn sortType;
    /**
     * Either 0 or 1, passed as-is to the comparators. applySort resets it to 0 whenever the column
     * changes or a sort is restored.
     */
    private int sortDirection = 0;
    /**
     * Built by setupSettingsList once items load. refreshSettings does nothing until then.
     */
    private ActionPopup settingsAdapter;
    /**
     * Set to "1" or "0" by setupSettingsList and the checkbox. It is "1" only when items with a
     * parent are hidden in refreshList.
     */
    private String subActionsFlag = "";
    /**
     * Stays -1 until setupSettingsList reads the saved value, which defaults to 0. A value of 0 or
     * less turns the done-items date filter off.
     */
    private int doneItemsDays = -1;

    /**
     * Created on first use in applyBoardFilters and reused for every later filter save, together
     * with boardListener.
     */
    private BoardRequest boardView;
    private ResponseListener boardListener;

    /**
     * Last value passed to onRangeUpdated. The UPDATE_AI_STATUS_DONE case reads it.
     */
    private IntRange itemStore;
    /**
     * Read from the arguments in onCreateView. When true, onViewCreated reloads from the server
     * even if the application already holds a list.
     */
    private boolean refreshData;
    private ActivityResultLauncher<Intent> updateLauncher;

    private ActivityResultLauncher<Intent> createLauncher;

    /**
     * Runs on the main looper, so each case can touch views. getActivity is overridden so the base
     * handler's dialogs use this fragment's activity, and codes not handled here go to the base
     * class.
     */
    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {

        @Override
        public Activity getActivity() {
            return MyWorkListFragment.this.getActivity();
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCode.MY_WORK_FAILED:
                    hideProgress();
                    AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.app_name).setMessage(R.string.text_message_my_work_fetch_error)
                            .setPositiveButton((dialog, which) -> dismissServerDialog(dialog, which));
                    builder.show();
                    break;

                // setupSettingsList must run before restoreFilters and ensureSelection, because it
                // sets doneItemsDays and subActionsFlag, and refreshList filters by both.
                case MessageCode.MY_WORK_DONE:
                    setupSettingsList();
                    ((MyWorkListActivity) requireActivity()).setShowOverflowMenu(true);
                    app.setMyWorkItems(allItems);
                    app.setMyWorkLoaded(true);
                    restoreFilters();
                    ensureSelection();
                    contentLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    // The adapter is created on the first load only. Later loads hand it the new
                    // displayedItems and redraw everything.
                    if (workAdapter == null) {
                        workAdapter = new MultiTypeAdapter(getActivity(), MyWorkListFragment.this, MyWorkListFragment.this);
                        workAdapter.setItems(displayedItems);
                        recyclerView.setAdapter(workAdapter);
                    } else {
                        workAdapter.setItems(displayedItems);
                        workAdapter.notifyDataSetChanged();
                    }
                    hideProgress();
                    break;
                case MessageCode.UPDATE_AI_STATUS_FAILED:
                    hideProgress();
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                    alertDialogBuilder.setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_action_item_status_update_failed)
                            .setPositiveButton((dialog, which) -> dismissInternalDialog(dialog, which));
                    alertDialogBuilder.show();
                    break;
                case MessageCode.UPDATE_AI_STATUS_DONE:
                    hideProgress();
                    // itemStore carries the item id in its min value and the new status code in
                    // its max value, as last passed to onRangeUpdated.
                    Response updateItem = app.findMyWorkItem(itemStore.getMinValue());
                    updateItem.setState(itemStore.getMaxValue());

                    // getDueDate is in seconds, hence the factor of 1000. The today list is
                    // touched only when it exists and the item is due on the current day.
                    if (app.hasTodayItems() && CommonUtils.isSameDay(updateItem.getDueDate() * 1000)) {
                        Response displayItem = app.findTodayItem(itemStore.getMinValue());
                        if (displayItem != null) {
                            displayItem.setState(itemStore.getMaxValue()); //just update the status
                        }
                    }
                    // Refilters by status before sorting and redrawing. An item whose new status
                    // is not selected leaves the list.
                    refreshSelectedItems();
                    refreshList(true);
                    // Also writes the new state into the shared cache, keyed by item id.
                    BrilaLorApplication.cache.updateState(itemStore.getMinValue(), itemStore.getMaxValue());
                    break;

                // Hides the list and the overflow menu and shows the no-content layout. allItems
                // is left unchanged.
                case MessageCode.MY_WORK_NO_CONTENT:
                    ((MyWorkListActivity) requireActivity()).setShowOverflowMenu(false);
                    contentLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    hideProgress();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    };

    /**
     * Handles a tap in the settings popup. The row's ActionItem is read from the view tag, and its
     * type picks the branch. Checkbox rows toggle their flag and save the filters to the server.
     * Edit rows only hide the keyboard, because the typed value reaches onEditDone instead. Normal
     * rows whose text starts with "Board" open the board screen and close this activity.
     */
    private void onSettingsItemAction(int position, View view, boolean isChecked) {
        final ActionItem item = (ActionItem) view.getTag();
        String text = settingsAdapter.getItemText(position);

        if (item.getType() == ActionItem.ActionType.CHECKBOX.ordinal()) {
            CheckBox checkEntry = view.findViewById(R.id.checkbox);

            // Offline, the checkbox is put back to the item's stored state and no request is sent.
            // The listener is restored from the checkbox's tag, so the popup must keep it there.
            if (!CommonUtils.isNetworkAvailable()) {
                // manually mutate state without firing event
                if (isChecked != item.isChecked()) {
                    checkEntry.setOnCheckedChangeListener(null);
                    checkEntry.setChecked(item.isChecked());
                    checkEntry.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkEntry.getTag());
                }

                showInternetError();
                return;
            }

            // The stored state is flipped here, not copied from isChecked, so the item and the box
            // stay in step even when the box was not toggled by touch.
            item.setChecked(!item.isChecked());

            // Only the row with this text drives subActionsFlag. The match ignores case, and the
            // row is created with this text in setupSettingsList.
            if (text.equalsIgnoreCase("Hide Subactions")) {
                if (item.isChecked()) {
                    subActionsFlag = "1";
                } else {
                    subActionsFlag = "0";
                }
            }

            // manually mutate state without firing event
            if (!isChecked) {
                checkEntry.setOnCheckedChangeListener(null);
                checkEntry.setChecked(item.isChecked());
                checkEntry.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkEntry.getTag());
            }

            applyBoardFilters(doneItemsDays);
        } else if (item.getType() == ActionItem.ActionType.EDIT.ordinal()) {
            DialogUtils.hideKeyboard(recyclerView);
        } else if (item.getType() == ActionItem.ActionType.NORMAL.ordinal()) {
            if (getActivity() == null) {
                return;
            }

            // Passes on the caller's from_index and finishes the current activity, so back does
            // not return to this list.
            if (text.startsWith("Board")) {
                Intent intent = new Intent(getActivity(), MyBrilaLorActivity.class);
                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                startActivity(intent);
                getActivity().finish();
                return;
            }
        }
    }

    private void showBoardError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.app_name).setMessage(R.string.error_save_board_filters)
                .setPositiveButton((dialog, which) -> dismissSaveError(dialog, which));
        builder.show();
    }

    /**
     * The flag is stored under "key_refresh_data" and read back in onCreateView. true forces a
     * server load even when the application already holds the list.
     */
    public static MyWorkListFragment newInstance(boolean shouldRefresh) {
        Bundle args = new Bundle();
        args.putBoolean("key_refresh_data", shouldRefresh);
        MyWorkListFragment fragment = new MyWorkListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void registerUpdateLauncher() {
        MyWorkListFragment fragment = this;
        updateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> fragment.onUpdateResult(result));
    }

    private void registerCreateLauncher() {
        MyWorkListFragment fragment = this;
        createLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> fragment.onCreateResult(result));
    }

    /**
     * Changed filters; call API to update on server
     */
    private void applyBoardFilters(int doneItemsDays) {
        // clear focus from other text boxes
        DialogUtils.hideKeyboard(recyclerView);

        if (boardView == null) {
            boardView = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }

        // Both settings go in one request. The second part of the key is the text that onSuccess
        // and onError test to tell a filter save apart from other calls.
        HashMap<String, Object> postFilter = new HashMap<>();
        postFilter.put("sub_actions", subActionsFlag);
        // The parameter, not the field, is sent. The listener's reloadFilters later copies this
        // value back into the doneItemsDays field.
        postFilter.put("done_items", doneItemsDays);
        CompositeKey type = new CompositeKey("board_view", "my_work_board_filters");
        boardView.setParams(postFilter);
        boardView.setKey(type);

        // The listener is built once and then reused by every later save.
        if (boardListener == null) {
            createBoardCallback();
        }

        boardView.setListener(boardListener);
        boardView.execute(true);
    }

    /**
     * Each button is wired only when its view was found. The handlers for statuses refilter, and
     * the handlers for sort columns only reorder.
     */
    private void bindFilterClicks() {
        if (nextButton != null) {
            MyWorkListFragment _this = this;
            nextButton.setOnClickListener(v -> _this.onNextClick(v));
        }

        if (doingButton != null) {
            MyWorkListFragment _this = this;
            doingButton.setOnClickListener(v -> _this.onDoingClick(v));
        }

        if (pauseButton != null) {
            MyWorkListFragment _this = this;
            pauseButton.setOnClickListener(v -> _this.onPauseClick(v));
        }

        if (doneButton != null) {
            MyWorkListFragment _this = this;
            doneButton.setOnClickListener(v -> _this.onDoneClick(v));
        }

        if (dueDateButton != null) {
            MyWorkListFragment _this = this;
            dueDateButton.setOnClickListener(v -> _this.onDueDateClick(v));
        }

        if (redButton != null) {
            MyWorkListFragment _this = this;
            redButton.setOnClickListener(v -> _this.onRedClick(v));
        }

        if (priorityButton != null) {
            MyWorkListFragment _this = this;
            priorityButton.setOnClickListener(v -> _this.onPriorityClick(v));
        }

    }

    /**
     * Adds the status if missing, or removes it if present. Removal is refused when it is the only
     * one selected, so the selection never goes empty once filled. Adds and removes also save the
     * flag and repaint the button. The label is always rebuilt. For example, with labels Doing and
     * Next in comparator order, the loop builds "Doing,Next," and the trim gives "Doing,Next".
     */
    private void toggleFilter(TaskStatus status) {
        String filterString = "";

        if (selectedFilters.contains(status)) {
            // With a single status selected, tapping it again changes nothing, so the list cannot
            // be filtered down to nothing.
            if (selectedFilters.size() != 1) {
                saveFilterPref(status, false);
                selectedFilters.remove(status);
                setFilterBackground(status, false);
            }
        } else {
            saveFilterPref(status, true);
            selectedFilters.add(status);
            setFilterBackground(status, true);
        }

        selectedFilters.sort(new StatusComparator());

        for (TaskStatus selectedFilter : selectedFilters) {
            filterString = String.format("%s%s,", filterString, selectedFilter.getLabel());
        }

        // The check is needed because an empty selection gives an empty string, and trimming it
        // would throw.
        if (filterString.length() > 0) {
            //substring from 0 to the last character
            filterString = filterString.substring(0, filterString.length() - 1);
        }

        filterText.setText(filterString);
    }

    /**
     * Each status has a fixed place in the segmented bar: NEXT on the left, DOING and PAUSE in the
     * middle, DONE on the right. Any other status leaves the backgrounds as they are.
     */
    private void setFilterBackground(TaskStatus status, boolean isSet) {
        switch (status) {
            case DONE:
                if (isSet) {
                    doneButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_right));
                } else {
                    doneButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_right));
                }
                break;

            case DOING:
                if (isSet) {
                    doingButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_middle));
                } else {
                    doingButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_middle));
                }
                break;

            case PAUSE:
                if (isSet) {
                    pauseButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_middle));
                } else {
                    pauseButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_middle));
                }
                break;

            case NEXT:
                if (isSet) {
                    nextButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_left));
                } else {
                    nextButton.setBackground(ContextCompat
                            .getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_left));
                }
                break;
        }

    }

    /**
     * Restore previous user state from a previous session
     */
    private void restoreFilters() {
        // The sort column is saved as the ordinal of its enum, written as a string by applySort.
        // An empty value falls back to PRIORITY.
        String sort = BrilaLorApplication.getPreferences().getString("my_work_sort", "");

        if (!TextUtils.isEmpty(sort)) {
            // Passing false means a restored sort always starts in direction 0, even if the column
            // was already active.
            applySort(SortColumn.fromIndex(Integer.parseInt(sort)), false);
        } else {
            applySort(SortColumn.PRIORITY, false);
        }

        // Counts how many saved flags were set. With none saved, the selection falls back to DOING
        // alone.
        int restoreSize = 0;
        // toggleFilter flips membership, so the selection is emptied first; a reload then turns
        // the saved flags on again instead of off. Each toggle also writes its flag back.
        selectedFilters.clear();
        boolean filterDoing = BrilaLorApplication.getPreferences().getBoolean("filter_doing", false);
        boolean filterNext = BrilaLorApplication.getPreferences().getBoolean("filter_next", false);
        boolean filterDone = BrilaLorApplication.getPreferences().getBoolean("filter_done", false);
        boolean filterPause = BrilaLorApplication.getPreferences().getBoolean("filter_pause", false);

        // restore filters to previous state, or call default
        if (filterDoing) {
            restoreSize++;
            toggleFilter(TaskStatus.DOING);
        }

        if (filterNext) {
            restoreSize++;
            toggleFilter(TaskStatus.NEXT);
        }

        if (filterDone) {
            restoreSize++;
            toggleFilter(TaskStatus.DONE);
        }

        if (filterPause) {
            restoreSize++;
            toggleFilter(TaskStatus.PAUSE);
        }

        if (restoreSize == 0) {
            toggleFilter(TaskStatus.DOING); //defaults to doing
        }

    }

    /**
     * Used by button taps, where choosing the active column again flips the direction.
     */
    private void toggleSort(SortColumn sort) {
        applySort(sort, true);
    }

    /**
     * Save the sort column and show its indicator; selecting the same column again may flip the direction
     */
    private void applySort(SortColumn sort, boolean allowDirectionToggle) {
        // The column is saved on every call, even when it did not change, so restoreFilters always
        // finds the last choice.
        SharedPreferences.Editor preferences = BrilaLorApplication.getPreferences().edit();
        preferences.putString("my_work_sort", String.valueOf(sort.ordinal()));
        preferences.apply();

        if (sortType != null && sortType == sort) {
            if (allowDirectionToggle) {
                sortDirection = sortDirection == 1 ? 0 : 1;
            } else {
                sortDirection = 0;
            }
        } else {
            sortDirection = 0;

            if (sortType != null) {
                setSortBackground(sortType, false);
            }

            sortType = sort;
            setSortBackground(sortType, true);
        }

        sortText.setText(sortType.getLabel());
    }

    /**
     * Mirrors the bar layout: due date on the left, red flag in the middle, priority on the right.
     */
    private void setSortBackground(SortColumn sortType, boolean isActive) {
        switch (sortType) {
            case DUE_DATE:
                if (isActive) {
                    dueDateButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_left));
                } else {
                    dueDateButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_left));
                }
                break;
            case RED:
                if (isActive) {
                    redButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_middle));
                } else {
                    redButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_middle));
                }
                break;
            case PRIORITY:
                if (isActive) {
                    priorityButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_checked_right));
                } else {
                    priorityButton.setBackground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.radio_unchecked_right));
                }
                break;
        }
    }

    /**
     * Initialize settings adapter
     */
    private void setupSettingsList() {
        SharedPreferences pref = BrilaLorApplication.getPreferences();
        doneItemsDays = pref.getInt("done_items", 0);
        String subActionFlag = pref.getString("sub_actions", "0");

        settingsAdapter = new ActionPopup(getActivity());

        final ActionItem subActionItem = new ActionItem("Hide Subactions");

        // Any stored value other than "1" counts as showing sub-actions.
        if (subActionFlag.equals("1")) {
            subActionsFlag = "1";
            subActionItem.setChecked(true);
        } else {
            subActionsFlag = "0";
            subActionItem.setChecked(false);
        }

        subActionItem.setType(ActionItem.ActionType.CHECKBOX.ordinal());
        String value =  doneItemsDays+"";
        final ActionItem daysItem = new ActionItem(value);
        daysItem.setType(ActionItem.ActionType.EDIT.ordinal());

        final ActionItem boardViewItem = new ActionItem("Board View");
        boardViewItem.setType(ActionItem.ActionType.NORMAL.ordinal());

        settingsAdapter.addItem(subActionItem);
        settingsAdapter.addItem(daysItem);
        settingsAdapter.addItem(boardViewItem);

        // The edit row reports through onEditDone, and all other rows through
        // onSettingsItemAction.
        settingsAdapter.setEditListener(this);
        MyWorkListFragment _this = this;
        settingsAdapter.setActionListener((position, view, isChecked) -> _this.onSettingsItemAction(position, view, isChecked));

    }

    /**
     * The board listener may be called off the main thread, so the dialog is posted to the UI
     * thread.
     */
    private void postBoardError() {
        requireActivity().runOnUiThread(() -> showBoardError());
    }


    /**
     * The new-item screen's result comes back to onCreateResult, which reloads the list on
     * success.
     */
    private void openCreateItem() {
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        intent.putExtra("mode", "create_mode");
        createLauncher.launch(intent);
    }

    private void showInternetError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> dismissAlert(dialog, which));
        builder.show();
    }

    /**
     * Keeps every item whose state code maps, through TaskStatus.fromCode, to a selected status.
     * With allItems null or empty, displayedItems is left as it was.
     */
    private void refreshSelectedItems() {
        if (allItems != null && !allItems.isEmpty()) {
            displayedItems.clear();

            for (Response item : allItems) {
                TaskStatus status = TaskStatus.fromCode(item.getState());

                if (selectedFilters.contains(status)) {
                    displayedItems.add(item);
                }
            }
        }
    }

    /**
     * Starting from the default DOING, the three steps move the selection to PAUSE, then NEXT,
     * then DONE, stopping at the first that shows items. Each pair of toggles adds one status and
     * removes the previous one. From other selections the toggles can leave several statuses
     * selected, and each toggle also saves its flag.
     */
    private void ensureSelection() {
        if (allItems == null || allItems.isEmpty()) {
            return;
        }

        //display the first selected items and if nothing, progress to next
        refreshSelectedItems();

        //if nothing appears, select something by default!
        if (displayedItems.size() == 0) {
            toggleFilter(TaskStatus.PAUSE);
            toggleFilter(TaskStatus.DOING);
            refreshSelectedItems();

            if (displayedItems.size() == 0) {
                toggleFilter(TaskStatus.NEXT);
                toggleFilter(TaskStatus.PAUSE);
                refreshSelectedItems();

                if (displayedItems.size() == 0) {
                    toggleFilter(TaskStatus.DONE);
                    toggleFilter(TaskStatus.NEXT);
                    refreshSelectedItems();
                }
            }
        }

        // No redraw is requested here, because both callers hand displayedItems to the adapter
        // right after.
        refreshList(false);
    }

    /**
     * Sorts displayedItems by the active column and direction, then copies into a new list only
     * Response rows that pass the sub-action and done-date rules. That list becomes
     * displayedItems. With notifyRedraw it is also handed to workAdapter, which must exist by
     * then.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refreshList(boolean notifyRedraw) {
        if (allItems == null || allItems.isEmpty()) {
            return;
        }

        if (sortType == SortColumn.PRIORITY) {
            displayedItems.sort(new PriorityComparator(sortDirection));
        } else if (sortType == SortColumn.DUE_DATE) {
            displayedItems.sort(new DueDateComparator(sortDirection));
        } else if (sortType == SortColumn.RED) {
            displayedItems.sort(new RedFlagComparator(sortDirection));
        }

        ArrayList<ListItem> itemsAfterDateFilter = new ArrayList<>();

        // Rows that are not Response objects are dropped from the result.
        for (int i = 0; i < displayedItems.size(); i++) {
            if (!(displayedItems.get(i) instanceof Response)) {
                continue;
            }

            Response item = (Response) displayedItems.get(i);
            String parent = item.getParent();

            // With subActionsFlag "1", items whose parent is neither empty nor the text "null" are
            // hidden; any other flag value shows them.
            if (TextUtils.isEmpty(parent) || parent.equals("null") || !subActionsFlag.equals("1")) {
                // A DONE item is left out when doneItemsDays is above 0 and either its due date
                // is 0, or more than doneItemsDays days lie between now and its due date
                // (seconds times 1000). With 7 days, an item done 10 days ago is dropped and one
                // done 3 days ago kept; doneItemsDays of 0 or less keeps every item.
                String status = String.valueOf(item.getState());
                String dueDate = String.valueOf(item.getDueDate());

                //this is to check for status done and then date range filter
                if (!(doneItemsDays > 0 && item.getDueDate() == 0
                        && !TextUtils.isEmpty(status) && Integer.parseInt(status) == TaskStatus.DONE.getCode())
                        && !(!TextUtils.isEmpty(status) && Integer.parseInt(status) == TaskStatus.DONE.getCode()
                        && !dueDate.equals("null")
                        && Long.parseLong(dueDate) > 0
                && !TextUtils.isEmpty(String.valueOf(doneItemsDays))
                && !String.valueOf(doneItemsDays).equals("null")
                && Integer.parseInt(String.valueOf(doneItemsDays))
                > 0
                && CommonUtils
                .daysBetween(System.currentTimeMillis(), Long.parseLong(dueDate) * 1000)
                > Integer.parseInt(String
                        .valueOf(doneItemsDays)))) {
                    itemsAfterDateFilter.add(item);
                }
            }
        }

        // The old list is replaced, not changed in place, so the status filter has to run again
        // from allItems before any status can reappear.
        displayedItems = itemsAfterDateFilter;

        if (notifyRedraw) {
            workAdapter.setItems(itemsAfterDateFilter);
            workAdapter.notifyDataSetChanged();
        }
    }

    //persist the filter preference here in shared prefs
    private void saveFilterPref(TaskStatus status, boolean setState) {
        SharedPreferences.Editor pref = BrilaLorApplication.getPreferences().edit();

        if ("Done".equals(status.getLabel())) {
            pref.putBoolean("filter_done", setState);
        } else if ("Doing".equals(status.getLabel())) {
            pref.putBoolean("filter_doing", setState);
        } else if ("Next".equals(status.getLabel())) {
            pref.putBoolean("filter_next", setState);
        } else if ("Pause".equals(status.getLabel())) {
            pref.putBoolean("filter_pause", setState);
        }

        pref.apply();
    }

    /**
     * Listener for filter saves. It may be called off the main thread, so UI work is posted with
     * runOnUiThread, and each callback checks isAdded because requireActivity throws once the
     * fragment is detached.
     */
    private void createBoardCallback() {
        MyWorkListFragment _this = this;
        boardListener = new EmptyResponseListener() {
            private void reloadFilters() {
                // Copies the sent day count back into the field, then reloads the full list so the
                // server's filtered result is shown through MY_WORK_DONE.
                doneItemsDays = (int) boardView.getParams().get("done_items");

                if (CommonUtils.isNetworkAvailable()) {
                    showProgress();
                    new LoadBoardFiltersTask(_this, _this.getActivity(), handler).execute();
                } else {
                    handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
                }
            }

            // Only a completed filter save triggers a reload. The progress indicator is hidden for
            // any success.
            @Override public void onSuccess(Object key) {
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> hideProgress());
                    if ("my_work_board_filters".equals(((CompositeKey) key).getSecond())) {
                        requireActivity().runOnUiThread(() -> reloadFilters());
                    }
                }
            }

            @Override public void onCancel() {
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> hideProgress());
                }
            }

            // Network failures show the internet dialog for any key, and other failures show the
            // save error only for a filter save. Progress is hidden in every case while the
            // fragment is attached.
            @Override public void onError(ErrorInfo error, Object key) {
                boolean networkError = DialogUtils.isNetworkError(error);
                if (isAdded()) {
                    if (networkError) {
                        requireActivity().runOnUiThread(() -> showInternetError());
                    } else if (key instanceof CompositeKey && "my_work_board_filters".equals(((CompositeKey) key).getSecond())) {
                        postBoardError();
                    }

                    requireActivity().runOnUiThread(() -> hideProgress());
                }
            }

            // Shows the unauthorised dialog while an activity is present.
            @Override
            public void onRetry() {
                if(getActivity() != null) {
                    ((WBSuperActivity)getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
    }

    /**
     * Stops the swipe spinner at once, and the progress indicator takes over while the load runs.
     */
    private void reloadData() {
        swipeRefresh.setRefreshing(false);

        if (CommonUtils.isNetworkAvailable()) {
            showProgress();
            new LoadBoardFiltersTask(this, getActivity(), handler).execute();
        } else {
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
        }

    }


    /**
     * Only RESULT_OK reloads. A cancelled detail screen leaves the list unchanged.
     */
    private void onUpdateResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (CommonUtils.isNetworkAvailable()) {
                showProgress();
                new LoadBoardFiltersTask(this, getActivity(), handler).execute();
            } else {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            }
        }
    }

    private void onCreateResult(ActivityResult result) {
        // The new item is only on the server, so the list is reloaded as after an update.
        onUpdateResult(result);
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissSaveError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Sets the visibility flag and reads the refresh flag, then returns the base fragment's view
     * after passing it the list layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BrilaLorApplication.myWorkVisible = true;
        Bundle args = getArguments();

        if (args != null) {
            refreshData = args.getBoolean("key_refresh_data");
        }

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_my_work_list);
        return rootView;
    }

    private void dismissServerDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void dismissInternalDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Sorting only changes order, so the current displayedItems is re-sorted without filtering by
     * status again.
     */
    private void onPriorityClick(View view) {
        toggleSort(SortColumn.PRIORITY);
        refreshList(true);
    }

    /**
     * Status changes must rebuild from allItems first, because refreshList can only drop rows,
     * never add them back.
     */
    private void onNextClick(View view) {
        toggleFilter(TaskStatus.NEXT);
        refreshSelectedItems();
        refreshList(true);
    }

    private void onDoingClick(View view) {
        toggleFilter(TaskStatus.DOING);
        refreshSelectedItems();
        refreshList(true);
    }

    private void onPauseClick(View view) {
        toggleFilter(TaskStatus.PAUSE);
        refreshSelectedItems();
        refreshList(true);
    }

    private void onDoneClick(View view) {
        toggleFilter(TaskStatus.DONE);
        refreshSelectedItems();
        refreshList(true);
    }

    private void onDueDateClick(View view) {
        toggleSort(SortColumn.DUE_DATE);
        refreshList(true);
    }

    private void onRedClick(View view) {
        toggleSort(SortColumn.RED);
        refreshList(true);
    }

    /**
     * Reloading is posted 50 ms later on the calling thread's looper instead of running inside the
     * refresh callback.
     */
    @Override public void onRefresh() {
        MyWorkListFragment _this = this;
        new Handler().postDelayed(() -> _this.reloadData(), 50);
    }

    /**
     * The button and label fields below are bound in onViewCreated. The toggle and sort helpers
     * use them without null checks.
     */
    private ImageButton nextButton;
    private ImageButton doingButton;
    private ImageButton pauseButton;
    private ImageButton doneButton;

    private ImageButton dueDateButton;
    private ImageButton redButton;
    private ImageButton priorityButton;

    private TextView filterText;
    private TextView sortText;

    /**
     * Handles the day count typed in the settings popup. A value of "Same String" ends the call
     * with no request. Online, an empty entry only shows a toast, and a valid number is saved to
     * the server. The doneItemsDays field changes only when the save succeeds, through
     * reloadFilters.
     */
    @Override
    public void onEditDone(String editText, EditText view, String previousText) {
        DialogUtils.hideKeyboard(view);

        if (editText.equals("Same String")) {
            return;
        }

        if (CommonUtils.isNetworkAvailable()) {
            if (TextUtils.isEmpty(editText)) {
                Toast.makeText(getActivity(), "Days cannot be empty", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // parseInt rejects non-digits and values beyond int range, such as
                    // "99999999999". The previous text is then put back, and append leaves the
                    // cursor at the end.
                    applyBoardFilters(Integer.parseInt(editText));
                } catch (NumberFormatException nfe) {
                    view.setText("");
                    view.append(previousText);
                    Toast.makeText(getActivity(), "Days must be a number", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Offline, the field is reset to previousText and no request is made.
            view.setText("");
            view.append(previousText);
            showInternetError();
        }
    }

    /**
     * position indexes displayedItems, so it must come from the current adapter list. The flag
     * decides which meeting screen opens.
     */
    public void openMeeting(int position) {
        if (!(displayedItems.get(position) instanceof Response)) {
            return;
        }

        Response selectedItem = (Response) displayedItems.get(position);
        Intent intent;

        if (CommonUtils.isNewMeetingEnabled()) {
            intent = new Intent(getActivity(), CustomMeetingActivity.class);
        } else {
            intent = new Intent(getActivity(), MeetingListActivity.class);
        }

        intent.putExtra("id", String.valueOf(selectedItem.getId()));
        intent.putExtra("from", "from_ai");
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        startActivity(intent);
    }

    /**
     * Sends the new state code for the item at pos. The handler then gets UPDATE_AI_STATUS_DONE or
     * UPDATE_AI_STATUS_FAILED, with the id and state delivered first through onRangeUpdated. The
     * id is parsed as an int, so an id that is not a number throws NumberFormatException.
     */
    public void updateItemStatus(TaskStatus s, int pos) {
        if (!(displayedItems.get(pos) instanceof Response)) {
            return;
        }
        Response selectedItem = (Response) displayedItems.get(pos);

        showProgress();
        UpdateStateTask task = new UpdateStateTask(getActivity(), this, handler, Integer.parseInt(selectedItem.getId()));
        task.setState(s.getCode());
        task.execute();
    }

    /**
     * Keeps the reference as given. Nothing is shown until the handler receives MY_WORK_DONE.
     */
    @Override
    public void receiveResponses(List<Response> serverItems) {
        this.allItems = serverItems;
    }

    /**
     * myWorkVisible is true from onCreateView and onResume until onPause or onDestroyView.
     */
    @Override
    public void onPause() {
        BrilaLorApplication.myWorkVisible = false;
        super.onPause();
    }

    /**
     * Opens the settings popup under the activity's overflow anchor. It does nothing before the
     * first load has built the popup.
     */
    public void refreshSettings() {
        if (settingsAdapter != null) {
            settingsAdapter.showAnchoredTo(((MyWorkListActivity) requireActivity()).getOverflowAnchor());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BrilaLorApplication.myWorkVisible = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrilaLorApplication.myWorkVisible = false;
    }

    /**
     * The UPDATE_AI_STATUS_DONE case uses whatever value came last, so this must be called before
     * that message is handled.
     */
    @Override
    public void onRangeUpdated(IntRange itemStore) {
        this.itemStore = itemStore;
    }

    /**
     * Both the add button and the add image open the details screen in create mode, and the result
     * is handled by onCreateResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_add_action_item) {
            openCreateItem();
        } else if (v.getId() == R.id.image_view_click_to_add_ai) {
            Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
            intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
            intent.putExtra("mode", "create_mode");
            createLauncher.launch(intent);
        }
    }

    /**
     * position indexes displayedItems. The item opens in update mode, and a successful return
     * reloads the list through onUpdateResult.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem listItem, int position, View v) {
        if (!(displayedItems.get(position) instanceof Response)) {
            return;
        }
        final Response actionItem = (Response) displayedItems.get(position);
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("action_item_id", String.valueOf(actionItem.getId()));
        intent.putExtra("launch_from_my_work", true);
        intent.putExtra("mode", "update_mode");
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        updateLauncher.launch(intent);
    }

    /**
     * app is assigned before any use, because the cached path and later handler cases read it. All
     * buttons and labels are bound before bindFilterClicks and before restoreFilters repaints
     * them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrilaLorApplication.trackScreen("My Work");
        app = (BrilaLorApplication) requireActivity().getApplication();
        UserApi.postUserEmail(app.getUserInfo().getCode(), app.getUserInfo().getDescription(), "A_MY_WORK");

        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        noContentLayout = view.findViewById(R.id.no_content_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        emptyView = view.findViewById(R.id.emptyView);
        Button addActionItemBtn = view.findViewById(R.id.button_add_action_item);
        addActionItemBtn.setOnClickListener(this);

        ImageView click_to_add_ai = view.findViewById(R.id.image_view_click_to_add_ai);
        click_to_add_ai.setOnClickListener(this);

        // set up the RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.my_work_recycler_view);
        // The layout manager is built with the application context, and the divider with the
        // RecyclerView's context.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);

        // Add visual lines between cells
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
        );
        recyclerView.addItemDecoration(dividerItemDecoration);

        nextButton = view.findViewById(R.id.button_filter_next);
        doingButton = (ImageButton) view.findViewById(R.id.button_filter_doing);
        pauseButton = (ImageButton) view.findViewById(R.id.button_filter_pause);
        doneButton = (ImageButton) view.findViewById(R.id.button_filter_done);

        dueDateButton = (ImageButton) view.findViewById(R.id.button_sort_due_date);
        priorityButton = (ImageButton) view.findViewById(R.id.button_sort_priority);
        redButton = (ImageButton) view.findViewById(R.id.button_sort_red);

        filterText = (TextView) view.findViewById(R.id.filter_text);
        sortText = (TextView) view.findViewById(R.id.sort_text);
        bindFilterClicks();
        ((MyWorkListActivity) requireActivity()).setShowOverflowMenu(false);
        // The empty view stays visible until a load result, or the cached path, hides it.
        emptyView.setVisibility(View.VISIBLE);

        // reuse the list stored in the app unless a refresh was requested
        if (app.isMyWorkLoaded() && !refreshData) {
            contentLayout.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            ((MyWorkListActivity) requireActivity()).setShowOverflowMenu(true);
            allItems = app.getMyWorkItems();
            setupSettingsList();
            restoreFilters();
            ensureSelection();
            workAdapter = new MultiTypeAdapter(getActivity(), this, this);
            workAdapter.setItems(displayedItems);
            recyclerView.setAdapter(workAdapter);
        } else {
            if (CommonUtils.isNetworkAvailable()) {
                showProgress();
                new LoadBoardFiltersTask(this, getActivity(), handler).execute();
            } else {
                handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
            }
        }

        // Both launchers are set before any click can reach openCreateItem, onClick or onItemClick
        // on the main thread.
        registerCreateLauncher();
        registerUpdateLauncher();
    }
}
