/*
 * Shows one team member's action items, fetched by MemberActionItemTask, in a swipeable list that
 * can be filtered by state and sorted by due date, priority or RED. The fetch runs on create, on
 * pull-to-refresh and when an opened item returns RESULT_OK; results come back as numeric codes to
 * the handler, which on code 730 picks a default filter and the PRIORITY sort and builds the
 * adapter and swipe listener. The full list in memberActionItems is the source: doFilter rebuilds
 * filterSortActionItems from it by the selected states, and doSort orders that list. The adapter
 * and every swipe callback index into that displayed list by position. Filter and sort buttons
 * change the shared selection state and rerun filtering and sorting, while ping, status change and
 * badge actions start from swipe gestures on a row.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.MemberActionItemsAdapter;
import com.brilalor.android.app.aware.MemberActionItemsAware;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.comparator.FilterStateTypeComparator;
import com.brilalor.android.app.comparator.MemberActionItemDueDateComparator;
import com.brilalor.android.app.comparator.MemberActionItemPriorityComparator;
import com.brilalor.android.app.comparator.MemberActionItemRedComparator;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.model.MemberActionItem;
import com.brilalor.android.app.model.SortType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.StatusUpdateResponse;
import com.brilalor.android.app.task.MemberActionItemTask;
import com.brilalor.android.app.task.PingActionItemTask;
import com.brilalor.android.app.task.UpdateActionItemStatusTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener for both SwipeRefreshLayouts and receives task results
 * through setMemberActionItems and setStatusUpdateResponse, which only store data for the handler
 * to use.
 */
public class MemberActionItemListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, MemberActionItemsAware, StatusUpdateResponseAware {

    private static final String TAG = MemberActionItemListActivity.class.getSimpleName();
    private ListView listView;
    private ProgressDialog progressDialog;
    private ImageButton backImageButton;
    private int memberId;
    private int teamId;
    private String memberName;
    private TextView titleTextView;
    private ImageButton filterButtonNext;
    private ImageButton filterButtonDoing;
    private ImageButton filterButtonPause;
    private ImageButton filterButtonDone;
    private ImageButton sortButtonDueDate;
    private ImageButton sortButtonPriority;
    private ImageButton sortButtonRed;
    private TextView filterTextView;
    private TextView sortTextView;
    /**
     * Full fetched list, assigned only in setMemberActionItems and null until then; doFilter,
     * doSort and doFilterAndSort treat null like an empty list.
     */
    private List<MemberActionItem> memberActionItems;
    /**
     * Rows on screen. The same instance is cleared and refilled in place, handed to the adapter,
     * and is what every swipe callback position indexes into.
     */
    private List<MemberActionItem> filterSortActionItems = new ArrayList<>();
    /**
     * Null until the first code 730 sets PRIORITY; while it is null, doSort leaves the order
     * unchanged.
     */
    private SortType selectedSortType;
    /**
     * The contains check in setFilterSelected keeps duplicates out, and once filled the selection
     * never drops below one entry because that method will not remove the last state.
     */
    private List<StateType> selectedFilterTypes = new ArrayList<>();
    private MemberActionItemsAdapter itemsAdapter;
    /**
     * Holds 0 or 1. Repeated clicks on the already-selected sort button flip it, a change of sort
     * type or a call from code resets it to 0, and it is passed to each comparator's constructor.
     */
    private int toggle = 0;
    private ListViewSwipeGestureListener listViewSwipeGestureListener;
    private BrilaLorApplication application;
    private int selfId;
    /**
     * Last response stored by setStatusUpdateResponse; case 534 reads its id and state.
     */
    private StatusUpdateResponse statusUpdateResponse;
    private SwipeRefreshLayout mListViewContainer;
    private SwipeRefreshLayout mEmptyViewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_action_item_list);
        BrilaLorApplication.sendScreenTracker("Member Action Item List");
        backImageButton = (ImageButton) findViewById(R.id.image_button_back);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Missing extras fall back to 0. memberId is later compared with selfId to decide whether
        // ping and badge are offered.
        memberId = intent.getIntExtra("member_id", 0);
        teamId = intent.getIntExtra("team_id", 0);
        memberName = intent.getStringExtra("member_name");
        application = ((BrilaLorApplication) getApplication());
        // Id of the signed-in profile, used by the swipe callbacks and in the analytics event.
        selfId = application.getProfile().getId();
        titleTextView = (TextView) findViewById(R.id.textViewTitle);
        titleTextView.setText(memberName + "'s work");
        filterButtonNext = (ImageButton) findViewById(R.id.button_filter_next);
        filterButtonDoing = (ImageButton) findViewById(R.id.button_filter_doing);
        filterButtonPause = (ImageButton) findViewById(R.id.button_filter_pause);
        filterButtonDone = (ImageButton) findViewById(R.id.button_filter_done);
        sortButtonDueDate = (ImageButton) findViewById(R.id.button_sort_due_date);
        sortButtonPriority = (ImageButton) findViewById(R.id.button_sort_priority);
        sortButtonRed = (ImageButton) findViewById(R.id.button_sort_red);
        filterTextView = (TextView) findViewById(R.id.filter_text);
        sortTextView = (TextView) findViewById(R.id.sort_text);
        // Listeners are attached before any data exists; their handlers rely on doSort skipping
        // all work while memberActionItems is null or empty.
        setClickListeners();
        listView = (ListView) findViewById(R.id.list_view);
        mListViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_listView);
        mEmptyViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
        // Both containers share this activity as refresh listener, so a pull works whether the
        // list or the empty view is visible.
        onCreateSwipeToRefresh(mListViewContainer);
        onCreateSwipeToRefresh(mEmptyViewContainer);
        // The ListView swaps in the empty container whenever its adapter has no rows.
        listView.setEmptyView(mEmptyViewContainer);
        // The same fetch block appears in onRefresh and onActivityResult. Its result reaches the
        // handler, whose first step dismisses the dialog shown here.
        if (WBUtils.isInternetConnected()) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
            MemberActionItemTask memberActionItemTask = new MemberActionItemTask(this, handler);
            memberActionItemTask.setTeamId(teamId);
            memberActionItemTask.setMemberId(memberId);
            memberActionItemTask.execute();
        } else {
            handler.sendEmptyMessage(202);
        }
    }

    /**
     * Registers this activity for pull events and sets the four colours the spinner cycles
     * through.
     */
    private void onCreateSwipeToRefresh(SwipeRefreshLayout mSwipeRefreshLayout) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
    }

    @Override
    public void onRefresh() {
        // The fetch starts 50 ms after the pull, on a Handler bound to the calling thread's
        // looper. The spinner keeps running until the handler's 730, 731 or default branch turns
        // both containers off.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WBUtils.isInternetConnected()) {
                    progressDialog = ProgressDialog.show(MemberActionItemListActivity.this, "", getString(R.string.text_wait));
                    MemberActionItemTask memberActionItemTask = new MemberActionItemTask(MemberActionItemListActivity.this, handler);
                    memberActionItemTask.setTeamId(teamId);
                    memberActionItemTask.setMemberId(memberId);
                    memberActionItemTask.execute();
                } else {
                    handler.sendEmptyMessage(202);
                }
            }
        }, 50);
    }

    /**
     * Each filter button toggles its state and then reruns filter and sort with an adapter
     * refresh; each sort button only re-sorts. The null checks skip any button the layout does not
     * contain.
     */
    private void setClickListeners() {
        if (filterButtonNext != null) {
            filterButtonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filtering must come first because it clears and refills the displayed list,
                    // which discards any prior order; the sort then orders the new rows and
                    // refreshes the adapter.
                    setFilterSelected(StateType.NEXT);
                    doFilter();
                    doSort(true);
                }
            });
        }
        if (filterButtonDoing != null) {
            filterButtonDoing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFilterSelected(StateType.DOING);
                    doFilter();
                    doSort(true);
                }
            });
        }
        if (filterButtonPause != null) {
            filterButtonPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFilterSelected(StateType.PAUSE);
                    doFilter();
                    doSort(true);
                }
            });
        }
        if (filterButtonDone != null) {
            filterButtonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFilterSelected(StateType.DONE);
                    doFilter();
                    doSort(true);
                }
            });
        }
        if (sortButtonDueDate != null) {
            sortButtonDueDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The set of rows does not change, so only a re-sort with adapter refresh is
                    // needed.
                    setSortSelected(SortType.DUE_DATE);
                    doSort(true);
                }
            });
        }
        if (sortButtonRed != null) {
            sortButtonRed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSortSelected(SortType.RED);
                    doSort(true);
                }
            });
        }
        if (sortButtonPriority != null) {
            sortButtonPriority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSortSelected(SortType.PRIORITY);
                    doSort(true);
                }
            });
        }
    }

    /**
     * A repeat of the current type from a click flips toggle; for example PRIORITY clicked after
     * DUE_DATE gives toggle 0, a second click gives 1, and a third gives 0. A call with fromClick
     * false on the current type resets toggle to 0. A new type also resets toggle, redraws the old
     * button as unchecked and the new one as checked. The label always shows the selected type's
     * text because selectedSortType is non-null after either branch.
     */
    private void setSortSelected(SortType sortType, boolean fromClick) {
        if (selectedSortType != null && selectedSortType == sortType) {
            if (fromClick) {
                if (toggle == 1) {
                    toggle = 0;
                } else {
                    toggle = 1;
                }
            } else {
                toggle = 0;
            }
        } else {
            toggle = 0;
            if (selectedSortType != null) {
                setSortSelection(selectedSortType, false);
            }
            selectedSortType = sortType;
            setSortSelection(selectedSortType, true);
        }
        sortTextView.setText(selectedSortType.getSortText());
    }

    private void setSortSelected(SortType sortType) {
        setSortSelected(sortType, true);
    }

    /**
     * Adds an absent state or removes a present one, but a lone remaining state is kept, so a
     * click never empties the selection. For example, with only DOING selected a click on DOING
     * changes nothing, while with DOING and NEXT selected it removes DOING.
     */
    private void setFilterSelected(StateType stateType) {
        if (selectedFilterTypes.contains(stateType)) {
            if (selectedFilterTypes.size() != 1) {
                selectedFilterTypes.remove(stateType);
                setFilterSelection(stateType, false);
            }
        } else {
            selectedFilterTypes.add(stateType);
            setFilterSelection(stateType, true);
        }
        String filterText = "";
        // Sorting by FilterStateTypeComparator makes the label independent of click order. Each
        // getType value is followed by a comma, and the final comma is cut off, so two states give
        // "A,B".
        Collections.sort(selectedFilterTypes, new FilterStateTypeComparator());
        for (StateType stateType1 : selectedFilterTypes) {
            filterText += stateType1.getType() + ",";
        }
        if (filterText.length() > 0)
            filterText = filterText.substring(0, filterText.length() - 1);
        filterTextView.setText(filterText);
    }

    /**
     * Only redraws the button background, using the left, middle or right radio drawable assigned
     * to each sort button.
     */
    private void setSortSelection(SortType sortType, boolean select) {
        switch (sortType) {
            case DUE_DATE:
                if (select) {
                    sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));
                } else {
                    sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
                }
                break;
            case RED:
                if (select) {
                    sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
                } else {
                    sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
                }
                break;
            case PRIORITY:
                if (select) {
                    sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
                } else {
                    sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
                }
                break;
        }
    }

    /**
     * Same for the four filter buttons: NEXT uses the left variant, DOING and PAUSE the middle
     * one, and DONE the right.
     */
    private void setFilterSelection(StateType stateType, boolean select) {
        switch (stateType) {
            case DONE:
                if (select) {
                    filterButtonDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
                } else {
                    filterButtonDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
                }
                break;
            case DOING:
                if (select) {
                    filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
                } else {
                    filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
                }
                break;
            case PAUSE:
                if (select) {
                    filterButtonPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
                } else {
                    filterButtonPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
                }
                break;
            case NEXT:
                if (select) {
                    filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));
                } else {
                    filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 105 is the request code used when an item is opened in OnClickListView. A RESULT_OK
        // return refetches the whole list, and code 730 then resets both filter and sort.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            if (WBUtils.isInternetConnected()) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
                MemberActionItemTask memberActionItemTask = new MemberActionItemTask(this, handler);
                memberActionItemTask.setTeamId(teamId);
                memberActionItemTask.setMemberId(memberId);
                memberActionItemTask.execute();
            } else {
                handler.sendEmptyMessage(202);
            }
        }
    }

    /**
     * Callbacks for ListViewSwipeGestureListener. Each position is an index into
     * filterSortActionItems, so a position matches a row only while that list holds what the
     * adapter shows.
     */
    ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks() {
        @Override
        public boolean canPing(int position) {
            // Ping and badge are offered only when the viewed member is not the signed-in user.
            return memberId != selfId;
        }

        @Override
        public boolean canChangeStatus(int position) {
            return true;
        }

        @Override
        public boolean canGiveBadge(int position) {
            return memberId != selfId;
        }

        @Override
        public StateType getCurrentStatus(int position) {
            MemberActionItem actionItem = filterSortActionItems.get(position);
            return StateType.valueOf(actionItem.getState());
        }

        @Override
        public void onPingClicked(int position) {
            progressDialog = ProgressDialog.show(MemberActionItemListActivity.this, "", getString(R.string.text_wait));
            PingActionItemTask pingActionItemTask =
                    new PingActionItemTask(MemberActionItemListActivity.this, handler, filterSortActionItems.get(position).getId());
            pingActionItemTask.execute();
        }

        @Override
        public void onStatusClicked(int position, StateType stateType) {
            // No progress dialog is shown here, so the row keeps its old state on screen until
            // code 534 applies the new one. The second constructor argument is passed as null.
            UpdateActionItemStatusTask updateActionItemStatusTask =
                    new UpdateActionItemStatusTask(MemberActionItemListActivity.this, null, handler,
                            filterSortActionItems.get(position).getId());
            updateActionItemStatusTask.setState(stateType.getValue());
            updateActionItemStatusTask.execute();
        }

        @Override
        public void OnClickListView(int position) {
            MemberActionItem actionItem = filterSortActionItems.get(position);
            Intent actionItemIntent = new Intent(MemberActionItemListActivity.this, ActionItemActivity.class);
            actionItemIntent.putExtra("action_item_id", actionItem.getId());
            actionItemIntent.putExtra("launch_from_my_work", false);
            // Request code 105 ties the return of this screen to the refetch in onActivityResult.
            startActivityForResult(actionItemIntent, 105);
        }

        @Override
        public void onGiveBadgeClicked(int position) {
            MemberActionItem actionItem = filterSortActionItems.get(position);
            Intent badgeIntent = new Intent(MemberActionItemListActivity.this, SelectBadgeActivity.class);
            badgeIntent.putExtra("action_item_id", actionItem.getId());
            badgeIntent.putExtra("user_id", actionItem.getOwnerId());
            badgeIntent.putExtra("team_id", teamId);
            // Started without a result, so giving a badge does not trigger a refetch.
            startActivity(badgeIntent);
        }
    };

    /**
     * Result codes from the fetch, ping and status-update tasks are handled here; BrilaLorHandler
     * gets the activity and the current dialog through the two getters.
     */
    private Handler handler = new BrilaLorHandler() {
        @Override
        public Activity getCurrentActivity() {
            return MemberActionItemListActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so a fetch, ping or update leaves no progress dialog open,
            // whatever code comes back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 600:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Shows the ping-failure message in a WBDialog whose OK button only closes it.
                case 601:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    new WBDialog(MemberActionItemListActivity.this).setTitle(R.string.app_name).
                            setMessage(R.string.text_message_action_item_ping_failed).
                            setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                // Rebuilds the screen after a fetch: the sort is reset to PRIORITY with toggle 0,
                // doFilterAndSort chooses the filter, and a new adapter and swipe listener are
                // attached.
                case 730:
                    MemberActionItemListActivity.this.setSortSelected(SortType.PRIORITY, false);
                    // The selection is cleared first, so this call leaves just DOING and the same
                    // call at the top of doFilterAndSort keeps it.
                    for (StateType type : selectedFilterTypes) {
                        setFilterSelection(type, false);
                    }
                    selectedFilterTypes.clear();
                    MemberActionItemListActivity.this.setFilterSelected(StateType.DOING);
                    // The argument is false because the reset step in doSort needs the adapter and
                    // swipe listener that are only created below.
                    doFilterAndSort(false);
                    // The adapter receives the filterSortActionItems instance itself, which later
                    // filter and sort steps refill in place.
                    itemsAdapter = new MemberActionItemsAdapter(MemberActionItemListActivity.this, filterSortActionItems);
                    listView.setAdapter(itemsAdapter);
                    listViewSwipeGestureListener = new ListViewSwipeGestureListener(listView, swipeListener,
                            MemberActionItemListActivity.this);
                    listView.setOnTouchListener(listViewSwipeGestureListener);
                    // Stops the spinner on both containers, since either one may have started the
                    // pull.
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    // Records an analytics event carrying the signed-in user id, the email and the
                    // viewed member id, each converted to a string.
                    Analytics.with(BrilaLorApplication.getContext()).track("A-Member-AI-List-View", new Properties().putValue("UserId", "" + selfId)
                            .putValue("email", "" + application.getProfile().getEmail()).putValue("TeamMemberId", "" + memberId));
                    break;
                case 731:
                    // On code 731 the spinners stop and the fetch-failure message is shown; the
                    // list on screen is left as it was.
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    new WBDialog(MemberActionItemListActivity.this).setTitle(R.string.app_name).
                            setMessage(R.string.text_message_member_ai_fetch_failed).
                            setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                case 534:
                    // Applies the new state to the matching item in the full list. doFilter puts
                    // those same objects into the displayed list, so the refilter and re-sort may
                    // move the row, or drop it if its new state is not selected. The lookup
                    // returns null when no item has the response id.
                    MemberActionItem actionItemForStatusUpdated = getActionItemForStatusUpdated(statusUpdateResponse.getId());
                    actionItemForStatusUpdated.setState(statusUpdateResponse.getState());
                    doFilter();
                    doSort(true);
                    break;
                case 535:
                    // On code 535 only the status-update failure message is shown; nothing changes
                    // on screen.
                    new WBDialog(MemberActionItemListActivity.this).setTitle(R.string.app_name).
                            setMessage(R.string.text_message_action_item_status_update_failed).
                            setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                // Code 202, sent when offline, and all other unlisted codes go to BrilaLorHandler
                // after the refresh spinners stop.
                default:
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Picks the first state that has items, trying DOING, PAUSE, NEXT and DONE in that order. Each
     * step adds the next state and then removes the previous one, which setFilterSelected allows
     * because the selection briefly holds two states; with no DOING items, [DOING] becomes [DOING,
     * PAUSE] and then [PAUSE]. If all four are empty, DONE stays selected over an empty list. With
     * no fetched items the filter is left as it was and the displayed list is cleared. The flag is
     * only passed on to doSort as its reset flag.
     */
    private void doFilterAndSort(boolean doFilter) {
        if (memberActionItems != null && !memberActionItems.isEmpty()) {
            setFilterSelected(StateType.DOING);
            doFilter();
            if (filterSortActionItems.size() == 0) {
                setFilterSelected(StateType.PAUSE);
                setFilterSelected(StateType.DOING);
                doFilter();
                if (filterSortActionItems.size() == 0) {
                    setFilterSelected(StateType.NEXT);
                    setFilterSelected(StateType.PAUSE);
                    doFilter();
                    if (filterSortActionItems.size() == 0) {
                        setFilterSelected(StateType.DONE);
                        setFilterSelected(StateType.NEXT);
                        doFilter();
                    }
                }
            }
            doSort(doFilter);
        } else {
            doFilter();
        }
    }

    /**
     * Rebuilds filterSortActionItems in place from the full list. When the fetched list is null or
     * empty, the filtered list is left empty.
     */
    private void doFilter() {
        filterSortActionItems.clear();
        if (memberActionItems != null && !memberActionItems.isEmpty()) {
            for (MemberActionItem actionItem : memberActionItems) {
                StateType actionItemState = StateType.valueOf(actionItem.getState());
                if (selectedFilterTypes.contains(actionItemState)) {
                    filterSortActionItems.add(actionItem);
                }
            }
        }
    }

    /**
     * Sorts the displayed list in place with the comparator for the selected type, passing toggle
     * as its argument; with no sort type the order is unchanged. The whole method does nothing
     * while the full list is null or empty.
     */
    private void doSort(boolean doReset) {
        if (memberActionItems != null && !memberActionItems.isEmpty()) {
            if (selectedSortType == SortType.PRIORITY) {
                Collections.sort(filterSortActionItems, new MemberActionItemPriorityComparator(toggle));
            } else if (selectedSortType == SortType.DUE_DATE) {
                Collections.sort(filterSortActionItems, new MemberActionItemDueDateComparator(toggle));
            } else if (selectedSortType == SortType.RED) {
                Collections.sort(filterSortActionItems, new MemberActionItemRedComparator(toggle));
            }
            // With doReset, resetViewIfAny runs on the swipe listener before the adapter gets the
            // list. A true flag therefore needs both objects, which are first created in code 730.
            if (doReset) {
                listViewSwipeGestureListener.resetViewIfAny();
                itemsAdapter.updateActionItems(filterSortActionItems);
            }
        }
    }

    /**
     * Searches the full list, not the filtered one, by id and returns the first match, or null if
     * there is none. The full list must be non-null, since the loop reads it directly.
     */
    private MemberActionItem getActionItemForStatusUpdated(int id) {
        for (MemberActionItem memberActionItem : memberActionItems) {
            if (memberActionItem.getId() == id) {
                return memberActionItem;
            }
        }
        return null;
    }

    @Override
    public void setMemberActionItems(List<MemberActionItem> memberActionItems) {
        this.memberActionItems = memberActionItems;
    }

    @Override
    public void setStatusUpdateResponse(StatusUpdateResponse statusUpdateResponse) {
        this.statusUpdateResponse = statusUpdateResponse;
    }
}
