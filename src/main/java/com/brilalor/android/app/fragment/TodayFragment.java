/*
 * Shows the current user's action items for today in a list sorted by priority, with
 * pull-to-refresh, swipe gestures that change an item's status, and a second animator page that is
 * shown when there are no items. On view creation it reuses the list cached in the application
 * object when that list is marked fetched and the stored fetch date matches today; otherwise it
 * runs TodayTask. Task results come back as messages to the handler, whose branches read
 * actionItems and statusUpdateResponse, the fields set through setMyActionItems and
 * setStatusUpdateResponse. Those branches install the adapter, switch the animator page, stop the
 * refresh spinners and dismiss the progress dialog. Screens started for a result make the fragment
 * re-read the application's list when they return.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.activity.ActionItemActivity;
import com.brilalor.android.app.activity.AddActionItemActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.adapter.TodayAdapter;
import com.brilalor.android.app.aware.MyActionItemsAware;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.comparator.ActionItemPriorityComparator;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.StatusUpdateResponse;
import com.brilalor.android.app.task.TodayTask;
import com.brilalor.android.app.task.UpdateActionItemStatusTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.Collections;
import java.util.List;

public class TodayFragment extends Fragment implements IBackPressListener, MyActionItemsAware,
        SwipeRefreshLayout.OnRefreshListener, StatusUpdateResponseAware {

    private static final String TAG = TodayFragment.class.getSimpleName();

    private ListView listView;

    private ProgressDialog progressDialog;

    private BrilaLorApplication application;

    private TodayAdapter todayAdapter;

    private ViewAnimator viewAnimator;

    private ImageView clickToAddActionItemImageView;

    /**
     * Profile id of the signed-in user, sent to analytics as a string.
     */
    private int selfId;

    private SwipeRefreshLayout mEmptyViewContainer;

    private SwipeRefreshLayout mListViewContainer;

    private ImageButton addButton;

    /**
     * The list the adapter displays and the swipe callbacks index by position; doSort reorders it
     * in place, so positions follow the sorted order.
     */
    private List<MyActionItem> actionItems;

    private StatusUpdateResponse statusUpdateResponse;

    private int deletedActionItemId;

    private OnFragmentBackPressListener listener = null;

    private ImageButton menuButton = null;
    
    private ImageButton menuButton1 = null;

    /**
     * True while the empty-state page of viewAnimator is showing; every showNext and showPrevious
     * call checks it first, so the animator never steps past the empty page or back before the
     * list page.
     */
    private boolean isEmptyView = false;

    /**
     * Sets the static isOnTodayPage flag, which onDestroyView clears again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.d(TAG, "onCreateView called");
        BrilaLorApplication.isOnTodayPage = true;
        return inflater.inflate(R.layout.fragment_today, null);
    }

    /**
     * Fails at attach time if the host does not implement OnFragmentBackPressListener, because
     * onBackPressed calls it without a check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.d(TAG, "onAttach called : registering handle");
        try {
            listener = (OnFragmentBackPressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        application = (BrilaLorApplication) getActivity().getApplication();

        BrilaLorApplication.sendScreenTracker("Today");
        selfId = (((BrilaLorApplication) getActivity().getApplication()).getProfile()).getId();
        Analytics.with(BrilaLorApplication.getContext()).track(
                "A-Todays-View",
                new Properties().putValue("UserId", selfId + "").putValue("email",
                        "" + application.getProfile().getEmail()));

        // Both menu buttons cast the host to WBHomeActivity, so tapping either one inside any
        // other activity throws ClassCastException.
        menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
            }
        });
        
        menuButton1 = (ImageButton) view.findViewById(R.id.buttonMenu1);
        menuButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
            }
        });

        addButton = (ImageButton) view.findViewById(R.id.button_add_action_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityToCreateActionItem();
            }
        });

        viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);
        clickToAddActionItemImageView = (ImageView) view.findViewById(R.id.image_view_click_to_add_ai);
        clickToAddActionItemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
                // 103: add action item request
                startActivityForResult(intent, 103);

            }
        });

        listView = (ListView) view.findViewById(R.id.my_work_list_view);

        mListViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);
        mEmptyViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_emptyView);
        // Both refresh layouts report to this fragment's onRefresh. The empty container becomes
        // the list's empty view, so pull-to-refresh still works when the list has no rows.
        onCreateSwipeToRefresh(mListViewContainer);
        onCreateSwipeToRefresh(mEmptyViewContainer);
        listView.setEmptyView(mEmptyViewContainer);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR",
                Context.MODE_PRIVATE);
        // The cache is reused only when this stored date equals WBUtils.getTodayString() (compared
        // case-insensitively) and the application's fetched flag is also set.
        String fetchedDate = sharedPreferences.getString("pref_today_fetched_date", "");
        boolean isFetchedToday = false;
        if (fetchedDate.equalsIgnoreCase(WBUtils.getTodayString()))
            isFetchedToday = true;

        if (application.isTodayFetched() && isFetchedToday) {
            actionItems = application.getTodayActionItems();
            // The adapter does not exist yet at this point, so doSort is called with false and
            // only sorts the list.
            doSort(false);
            todayAdapter = new TodayAdapter(getActivity(), actionItems);
            listView.setAdapter(todayAdapter);
        } else if (WBUtils.isInternetConnected()) {
            // The dialog stored here is dismissed later by the handler branches that react to the
            // task's result.
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
            new TodayTask(this, getActivity(), handler).execute();
        } else
            // handled by the default branch of the handler
            handler.sendEmptyMessage(202);

        // Taps and swipes on list rows are routed to swipeListener.
        listView.setOnTouchListener(new ListViewSwipeGestureListener(listView, swipeListener, getActivity()));
    }

    private void onCreateSwipeToRefresh(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
    }

    /**
     * Sorts actionItems in place with ActionItemPriorityComparator(0). Passing true also pushes
     * the list to the existing adapter, so true is only valid once todayAdapter exists. A null or
     * empty list does nothing at all, so with an empty list and true the adapter keeps its old
     * rows.
     */
    private void doSort(boolean isUpdate) {
        if (actionItems != null && !actionItems.isEmpty()) {
            Collections.sort(actionItems, new ActionItemPriorityComparator(0));
            if (isUpdate)
                todayAdapter.updateActionItems(actionItems);
        }
    }

    /**
     * Defers the fetch by 50 ms on a Handler bound to the calling thread's looper. Offline, it
     * sends 202 so the handler's default branch stops the spinner that the pull started.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WBUtils.isInternetConnected()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
                    new TodayTask(TodayFragment.this, getActivity(), handler).execute();
                } else
                    handler.sendEmptyMessage(202);

            }
        }, 50);
    }

    /**
     * For 103 with RESULT_OK: if the local list is empty, the list is fetched only when the
     * application has not fetched it yet; otherwise the application's list is re-read and either
     * sorted into the adapter or replaced by the empty page. For 105, the same re-read runs
     * whatever the result code is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.d(TAG, "onActivityResult Called ");

        if (requestCode == 103
                && resultCode == Activity.RESULT_OK) {
            if (actionItems == null || actionItems.size() == 0) {
                if (!application.isTodayFetched()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
                    new TodayTask(this, getActivity(), handler).execute();
                }
            } else {
                // Takes the application's list, not the local one, so the adapter shows whatever
                // the application cache now holds.
                actionItems = application.getTodayActionItems();
                if (actionItems != null && actionItems.size() != 0)
                    doSort(true);
                else if(!isEmptyView){
                    viewAnimator.showNext();
                    isEmptyView = true;
                 }
            }
        }
        // 105: returning from the action item detail screen
        if (requestCode == 105) {
            actionItems = application.getTodayActionItems();
            if (actionItems != null && actionItems.size() != 0)
                doSort(true);
            else if(!isEmptyView){
                viewAnimator.showNext();
                isEmptyView = true;
            }
            
        }
    }

    private void startActivityToCreateActionItem() {
        Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
        startActivityForResult(intent, 103);
    }

    /**
     * Always consumes the back press and leaves the response to the host.
     */
    @Override
    public boolean onBackPressed() {
        listener.onFragmentBackPress();
        return true;
    }

    /**
     * Codes without a case here fall through to BrilaLorHandler, after any refresh spinner is
     * stopped.
     */
    private Handler handler = new BrilaLorHandler() {

        // Lets the base handler reach the current activity and the most recently shown progress
        // dialog.
        @Override
        public Activity getCurrentActivity() {
            return getActivity();
        }

        @Override
        public ProgressDialog getProgressDialog() {
            // Returns the field as it is now, so a dialog created after the handler was built is
            // still the one found here.
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Caches the received list in the application, marks it fetched, sorts it, builds
                // a new adapter and returns from the empty page if it was showing.
                case 690:
                    application.setTodayActionItems(actionItems);
                    application.setTodayFetched(true);
                    doSort(false);
                    todayAdapter = new TodayAdapter(getActivity(), actionItems);
                    listView.setAdapter(todayAdapter);

                    // Both containers are reset because either one may have started the refresh.
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    if(isEmptyView){
                        viewAnimator.showPrevious();
                        isEmptyView = false;
                    }

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                // Stops the spinners and dialog and shows an error dialog; the list and the
                // animator page stay unchanged.
                case 691:
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_my_work_fetch_error)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                // Clears the application cache, its fetched flag and the stored today data in the
                // database, then switches to the empty page.
                case 692:
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    application.setTodayActionItems(null);
                    application.setTodayFetched(false);
                    BrilaLorApplication.wbDB.deleteTodayData();
                    if(!isEmptyView){
                        viewAnimator.showNext();
                        isEmptyView = true;
                    }
                    
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                // Applies the returned state to the matching item in the application's today list
                // and refreshes the adapter from actionItems. It copies the state to the my-work
                // item when one exists and persists it, so statusUpdateResponse must be set before
                // this message arrives.
                case 534:
                    MyActionItem myActionItem = application
                            .getTodayActionItem(statusUpdateResponse.getId());
                    myActionItem.setState(statusUpdateResponse.getState());
                    todayAdapter.updateActionItems(actionItems);
                    MyActionItem updateActionItem = application
                            .getMyWorkActionItem(statusUpdateResponse
                                    .getId());
                    if (updateActionItem != null)
                        updateActionItem.setState(statusUpdateResponse.getState());
                    BrilaLorApplication.wbDB.updateStatusTodayOrMyWorkAI(statusUpdateResponse.getId(),
                            statusUpdateResponse.getState());
                    break;
                // Shows only a failure dialog; no spinner or progress dialog is touched in this
                // branch.
                case 535:
                    new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
                            .setMessage(R.string.text_message_action_item_status_update_failed)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;
                default:
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Positions passed to these callbacks index directly into actionItems.
     */
    ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks() {

        @Override
        public void OnClickListView(int position) {
            // Opens the detail screen with request code 105, so onActivityResult re-reads and
            // re-sorts the list when that screen returns.
            MyActionItem actionItem = actionItems.get(position);
            Intent intent = new Intent(getActivity(), ActionItemActivity.class);
            intent.putExtra("action_item_id", actionItem.getId());
            intent.putExtra("launch_from_my_today", true);
            startActivityForResult(intent,
                    105);
        }

        @Override
        public void onStatusClicked(int position, StateType status) {
            // The new state's value is sent for the tapped item's id; the outcome arrives at the
            // handler.
            UpdateActionItemStatusTask updateActionItemStatusTask = new UpdateActionItemStatusTask(
                    getActivity(), TodayFragment.this, handler, actionItems.get(position).getId());
            updateActionItemStatusTask.setState(status.getValue());
            updateActionItemStatusTask.execute();
        }

        // Status changes are allowed on every row, while ping and badge are turned off, which is
        // why their click handlers below do nothing.
        @Override
        public boolean canChangeStatus(int position) {
            return true;
        }

        @Override
        public boolean canPing(int position) {
            return false; 
        }

        @Override
        public boolean canGiveBadge(int position) {
            return false;
        }

        @Override
        public void onPingClicked(int position) {
        }

        @Override
        public StateType getCurrentStatus(int position) {
            // StateType.valueOf throws IllegalArgumentException if the stored state string matches
            // no constant name.
            return StateType.valueOf(actionItems.get(position).getState());
        }
        
        @Override
        public void onGiveBadgeClicked(int position) {
        }
    };

    /**
     * Only replaces the reference; the adapter is not touched until a handler branch builds or
     * updates it.
     */
    public void setMyActionItems(List<MyActionItem> actionItems) {
        this.actionItems = actionItems;
    }

    public void setStatusUpdateResponse(StatusUpdateResponse statusUpdateResponse) {
        this.statusUpdateResponse = statusUpdateResponse;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrilaLorApplication.isOnTodayPage = false;
        AppLog.d(TAG, "onDestroyView Called");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; no state is refreshed on resume.
        AppLog.d(TAG, "Checking mixpanel notification available");
    }

}
