/*
 * Shows the user's notifications in a ListView inside a ViewAnimator, which has a second page for
 * the empty case, and both pages support pull-to-refresh. When the view is created, it clears the
 * cached unseen count. It then either starts a NotificationTask or reuses the list cached on the
 * application object. The fragment passes itself to the task as the NotificationAware receiver,
 * and setNotifications stores the list. The handler then reacts to code 650 by switching pages,
 * rebuilding the adapter and caching the list, or to code 651 with a failure dialog. The swipe and
 * tap callbacks read notificationList by row position, so that list has to match the rows the
 * adapter shows.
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
import com.brilalor.android.app.activity.SelectBadgeActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.adapter.NotificationsAdapter;
import com.brilalor.android.app.aware.NotificationAware;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.Notification;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.task.NotificationTask;
import com.brilalor.android.app.task.ResetUnseenNotificationCountTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.List;

/**
 * The three interfaces let the host activity route back presses here, let both SwipeRefreshLayouts
 * call onRefresh, and give setNotifications a receiver for a fetched list.
 */
public class NotificationsFragment extends Fragment implements IBackPressListener,
                                                               SwipeRefreshLayout.OnRefreshListener, NotificationAware {

    private static final String TAG = NotificationsFragment.class.getSimpleName();
    /**
     * Set in onAttach from the host activity; onBackPressed calls it without a null check, so the
     * fragment depends on being attached first.
     */
    private OnFragmentBackPressListener listener = null;

    private BrilaLorApplication application;

    private ImageButton menuButton = null;
    private ImageButton menuButton1 = null;
    private ImageButton addButton = null;

    /**
     * Backs the adapter and is the source for every position lookup in swipeListener. It stays
     * null until setNotifications or the application cache fills it.
     */
    private List<Notification> notificationList;
    private NotificationsAdapter notificationsAdapter;

    /**
     * Assigned only when a NotificationTask is started. The 650 and 651 branches dismiss it if it
     * is showing, and BrilaLorHandler reaches it through getProgressDialog.
     */
    private ProgressDialog progressDialog;

    private ViewAnimator viewAnimator;

    private ListViewSwipeGestureListener listViewSwipeGestureListener;

    private ImageView clickToAddActionItemImageView;

    private ListView listView;

    private SwipeRefreshLayout mListViewContainer;
    private SwipeRefreshLayout mEmptyViewContainer;

    /**
     * The current profile's id, read once in onViewCreated; canGiveBadge refuses notifications
     * whose owner id equals it.
     */
    private int selfId;
    /**
     * False while the animator shows its first child, the list, and true after showNext moves to
     * the empty page. It keeps showNext and showPrevious from running twice in a row.
     */
    private boolean showingEmptyPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifications, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time if the host cannot take back presses, instead of failing
            // later inside onBackPressed.
            listener = (OnFragmentBackPressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field so the handler can later store the fetched list and the fetched flag on
        // it.
        application = (BrilaLorApplication) getActivity().getApplication();
        BrilaLorApplication.sendScreenTracker("Notification");

        // The same application object again, used locally for tracking properties and selfId.
        BrilaLorApplication app = (BrilaLorApplication) getActivity().getApplication();

        // Add Segment tracking for Notifications View
        Analytics.with(BrilaLorApplication.getContext()).track("A-Notifications-View", new Properties().
            putValue("UserId", app.getProfile().getId() + "").
            putValue("email", app.getProfile().getEmail() + "")
        );

        // Both menu buttons toggle the sliding menu, which requires the host activity to be a
        // WBHomeActivity or the cast throws.
        menuButton = (ImageButton)view.findViewById(R.id.buttonMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WBHomeActivity)getActivity()).getSlidingMenu().toggle();
            }
        });

        menuButton1 = (ImageButton)view.findViewById(R.id.buttonMenu1);
        menuButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WBHomeActivity)getActivity()).getSlidingMenu().toggle();
            }
        });

        addButton = (ImageButton)view.findViewById(R.id.button_new_action_item);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
                // Started with request code 103, the same code the empty-page image below uses.
                startActivityForResult(intent, 103);
            }
        });

        selfId = app.getProfile().getId();

        viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);
        clickToAddActionItemImageView = (ImageView) view.findViewById(R.id.image_view_click_to_add_ai);
        clickToAddActionItemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
                startActivityForResult(intent, 103);
            }
        });

        // The ListView lives in the first SwipeRefreshLayout; the empty container is its empty
        // view.
        listView = (ListView) view.findViewById(R.id.list_view_notifications);

        mListViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);
        mEmptyViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_emptyView);

        // Initialize the SwipeRefreshLayout views
        onCreateSwipeToRefresh(mListViewContainer);
        // Both containers share this fragment as the listener, so pulling either the list page or
        // the empty page runs the same onRefresh.
        onCreateSwipeToRefresh(mEmptyViewContainer);

        // The EmptyView must be set to the view of a SwipeRefreshLayout that's containing the AdapterView.
        listView.setEmptyView(mEmptyViewContainer);

        // Since we are now in the Notifications screen, reset the unseen notification count to 0
        SharedPreferences sharedPref = getActivity().
            getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        // If the key is absent, the default 0 skips the reset request.
        int unseenNotificationCount = sharedPref.getInt("notification_count", 0);
        // Call API only when the cached unseen notification count is non-zero
        if (unseenNotificationCount !=  0) {
            // Update device's cached unreadNotificationCount value
            sharedPref.edit().putInt("notification_count", 0).commit();
            // The local count is committed as 0 before the task runs, so the cached value stays 0
            // whatever the request returns.
            new ResetUnseenNotificationCountTask(getActivity(), handler).execute();
        }

        // The first visit fetches. Later visits reuse the list stored by the 650 branch, so a
        // recreated view after a successful fetch shows no dialog and sends no request.
        if (application.isNotificationsFetched() == false) {
            if (WBUtils.isInternetConnected()) {
                // Stored in the field so the handler can dismiss it when the task posts its result
                // code.
                progressDialog = ProgressDialog.show(getActivity(),
                        "", getActivity().getString(R.string.text_wait));
                new NotificationTask(getActivity(), this, handler).execute();
            }
            else {
                // This fragment's handleMessage has no case for this code, so it reaches default:
                // refresh spinners stop and BrilaLorHandler handles it.
                handler.sendEmptyMessage(202);
            }
        }
        else {
            // Cached path: the adapter is built directly, and no message goes through the handler.
            notificationList = application.getNotificationsList();
            notificationsAdapter = new NotificationsAdapter(getActivity(), notificationList);
            listView.setAdapter(notificationsAdapter);
        }

        // The gesture listener reports row positions to swipeListener for swipes and taps.
        listViewSwipeGestureListener = new ListViewSwipeGestureListener(listView, swipeListener, getActivity());
        listView.setOnTouchListener(listViewSwipeGestureListener);
    }

    /**
     * Shared setup for both refresh containers: the same listener and the same four-colour spinner
     * scheme.
     */
    private void onCreateSwipeToRefresh(SwipeRefreshLayout layout) {
        layout.setOnRefreshListener(this);
        layout.setColorScheme(
            android.R.color.holo_blue_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_green_light,
            android.R.color.holo_red_light
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        // Defers the fetch by 50 ms on a Handler bound to the calling thread's looper.
        // Connectivity is checked when the runnable runs, not when the pull gesture ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WBUtils.isInternetConnected()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
                    new NotificationTask(getActivity(), NotificationsFragment.this, handler).execute();
                }
                else {
                    // Offline refresh takes the same 202 path as onViewCreated, where the default
                    // branch stops both spinners.
                    handler.sendEmptyMessage(202);
                }
            }
        }, 50);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the press as consumed; what happens next is left to the host
        // activity.
        listener.onFragmentBackPress();
        return true;
    }

    @Override
    public void onDestroyView()
    {
        AppLog.d(TAG, "onDestroyView called");
        super.onDestroyView();
    }

    @Override
    public void setNotifications(List<Notification> list) {
        // Only stores the reference. Nothing is displayed until the handler receives 650, which
        // also copies the list into the application cache.
        notificationList = list;
    }

    /**
     * Row callbacks for ListViewSwipeGestureListener. Ping and status actions are disabled for
     * notifications, so only give-badge and row taps do anything.
     */
    ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks() {

        @Override
        public boolean canPing(int position) {
            return false;
        }

        @Override
        public boolean canChangeStatus(int position) {
            return false;
        }

        @Override
        public boolean canGiveBadge(int position) {
            Notification notification = notificationList.get(position);
            // Example: activityId 12 owned by user 7 while selfId is 3 allows a badge. An
            // activityId of 0, or an owner id of 3, does not.
            return notification.getActivityId() != 0 && notification.getOwnerId() != selfId;
        }

        @Override
        public void onPingClicked(int position) {
        }

        @Override
        public void onStatusClicked(int position, StateType status) {
        }

        @Override
        public StateType getCurrentStatus(int position) {
            // A fixed DOING for every row, matching the disabled status action.
            return StateType.DOING;
        }

        @Override
        public void onGiveBadgeClicked(int position) {
            Notification notification = notificationList.get(position);
            // The extras carry the linked action item, its owner and its team to the badge picker.
            Intent intent = new Intent(getActivity(), SelectBadgeActivity.class);
            intent.putExtra("action_item_id", notification.getActivityId());
            intent.putExtra("user_id", notification.getOwnerId());
            intent.putExtra("team_id", notification.getTeamId());
            startActivity(intent);
        }

        @Override
        public void OnClickListView(int position) {
            int activityId = notificationList.get(position).getActivityId();
            if (activityId != 0) {
                // Only notifications linked to an action item open its detail view
                Intent intent = new Intent(getActivity(), ActionItemActivity.class);
                intent.putExtra("action_item_id", notificationList.get(position).getActivityId());
                intent.putExtra("launch_from_my_work", false);
                // Opened with request code 105 and launch_from_my_work set to false, so the detail
                // screen knows it was not opened from that list.
                startActivityForResult(intent, 105);
            }
        }
    };

    /**
     * The overrides below give BrilaLorHandler the current activity and dialog for the codes
     * passed to it in default.
     */
    private Handler handler = new BrilaLorHandler() {
        @Override
        public Activity getCurrentActivity() {
            return getActivity();
        }

        @Override
        public ProgressDialog getProgressDialog() {
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only 650, 651, 552 and 553 are handled locally; every other code falls to the
            // default branch.
            switch (msg.what) {
                case 650:
                    // A null list and an empty list both count as empty. The animator moves to its
                    // next child only once, and then the spinners and dialog stop.
                    if (notificationList == null || notificationList.size() == 0) {
                        if (!showingEmptyPage) {
                            viewAnimator.showNext();
                            showingEmptyPage = true;
                        }
                        if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                            mListViewContainer.setRefreshing(false);
                            mEmptyViewContainer.setRefreshing(false);
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    else {
                        // Returns to the list page if an earlier result had switched to the empty
                        // page.
                        if (showingEmptyPage) {
                            viewAnimator.showPrevious();
                            showingEmptyPage = false;
                        }

                        // Update the global list
                        application.setNotificationsList(notificationList);
                        // Setting the flag makes the next onViewCreated take the cached path
                        // instead of fetching again.
                        application.setNotificationsFetched(true);

                        // A new adapter is built on every successful result, so the rows always
                        // reflect the newly received list object.
                        notificationsAdapter = new NotificationsAdapter(getActivity(), notificationList);
                        listView.setAdapter(notificationsAdapter);

                        // Both spinners are stopped, because the refresh may have been started
                        // from either page.
                        if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                            mListViewContainer.setRefreshing(false);
                            mEmptyViewContainer.setRefreshing(false);
                        }
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                    break;

                case 651:
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Built on getCurrentActivity, which is the fragment's host activity; OK just
                    // dismisses the dialog.
                    new WBDialog(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_notification_failed)
                        .setOnOkClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    break;

                // Ignored here
                case 552:
                // These are listed so they break before default and never reach BrilaLorHandler.
                case 553:
                    break;
                default:
                    // Stops both spinners but does not dismiss the progress dialog here;
                    // BrilaLorHandler can reach it through getProgressDialog.
                    if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
                        mListViewContainer.setRefreshing(false);
                        mEmptyViewContainer.setRefreshing(false);
                    }
                    super.handleMessage(msg);
                    break;
            }
        }
    };
}
