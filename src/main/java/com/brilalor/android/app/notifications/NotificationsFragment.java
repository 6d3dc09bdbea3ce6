/*
 * Shows the signed-in user's notifications as a paged list that can be filtered, refreshed, swiped
 * and reacted to. Every request goes through fetchNotifications, which records forceRefresh and
 * hands a request type string and a list to NotificationPresenter. The presenter answers through
 * the DataListener callbacks with a CompositeKey whose second part is that request type, and
 * onResult sends each type to its own UI-thread handler. The notifications list and the adapter
 * rows are kept in the same order, so adapter positions index into the list. currentFilter decides
 * which request refresh and load-more send, and only the "all" list is written to the application
 * cache that onViewCreated reuses on the next visit.
 */
package com.brilalor.android.app.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.KeyResultUpdateActivity;
import com.brilalor.android.app.objectives.KeyResultUpdateAllActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.teamwork.ViewTeamActivity;

import base.BaseFragment;
import app.callback.ErrorInfo;
import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.ReactionSheet;
import app.list.SwipeActionCallback;
import app.model.TaskDetails;
import app.model.TaskItem;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataListener;
import app.util.UserApi;
import filter.FilterTabsView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts at once as the pull-to-refresh listener, the reaction-sheet listener, the adapter's click
 * listener and the presenter's DataListener. The public methods use views, the presenter and the
 * list that are only set in onViewCreated, so they must not be called before it.
 */
@SuppressLint("NotifyDataSetChanged")
public class NotificationsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ReactionSheet.OnReactionListener,
        MultiTypeAdapter.ItemClickListener2, DataListener {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private LinearLayout filterLayout;
    private TextView filterText;
    private View noContentView, emptyView;
    /**
     * True while a loading row added by onLoadMore sits at the end of the adapter. The show and
     * failure handlers read it to remove that last row before anything else happens.
     */
    private boolean loading;
    private NotificationPresenter notificationPresenter;
    private int userId;
    /**
     * Reaction ids given to the adapter through setItemIds. They come from the presenter's
     * getEmojiIds after a fresh "all" load, or from app.getReactionTypes on the cached path.
     */
    private List<Integer> reactionTypes;
    /**
     * Built in onViewCreated from the user info. It is given to the adapter and is the item added
     * to or removed from a reaction group in onReactionClick.
     */
    private TaskItem sessionUser;
    private BrilaLorApplication app;
    /**
     * Holds the same rows in the same order as the adapter. Swipe, click and reaction handlers
     * take an adapter position and use it directly as an index here.
     */
    private List<ListItem> notifications;
    /**
     * Swiped items whose delete result has not arrived yet, oldest first.
     */
    private final List<ListItem> pendingDeletes = new ArrayList<>();
    /**
     * Overwritten by every fetchNotifications call, and set to false by onReactionClick. It is
     * read only when a request is cancelled, to decide whether to show progress.
     */
    private boolean forceRefresh = true;
    /**
     * Always one of "show_all_notifications", "assignee_notifications" or "okr_notifications".
     * Only the first of these reads or writes the application cache.
     */
    private String currentFilter = "show_all_notifications";
    /**
     * Paging listener attached to the RecyclerView in onViewCreated. Its disabled and at-end flags
     * are switched by the handlers below as pages arrive or run out.
     */
    private final EndlessScrollListener endlessScrollListener = new EndlessScrollListener(false) {
        @Override
        public void onLoadMore() {
            // Until the first page has created the adapter, scrolling to the end requests nothing.
            // Otherwise a loading row is shown, loading is set, and the next page is requested for
            // currentFilter together with the rows already shown.
            if (adapter != null) {
                adapter.addLoadingItem();
                loading = true;
                fetchNotifications(notifications, currentFilter, false);
            }
        }

        @Override
        public void onLoadPrevious() {
            // Do nothing
        }
    };


    // Sets up swipe actions for the RecyclerView.
    private void setupSwipeActions() {
        // Dragging is off (0) and both horizontal swipes are on. A left swipe asks for a delete
        // and a right swipe opens the badge screen.
        SwipeActionCallback swipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    deleteSwipedItem(viewHolder);
                } else if (direction == ItemTouchHelper.RIGHT) {
                    giveBadgeToItem(viewHolder);
                }
            }
        };

        // Set up the icons and colors of both swipe actions
        swipeCallback.setDeleteIcon(R.drawable.swipe_delete);
        // Colors are resolved through the application context, so this step does not depend on the
        // fragment being attached.
        swipeCallback.setDeleteColor(ContextCompat.getColor(BrilaLorApplication.getAppContext(),
                R.color.swipe_action_delete));
        // The callback's archive icon and color slots hold the give-badge visuals.
        swipeCallback.setArchiveIcon(R.drawable.givebadge);
        swipeCallback.setArchiveColor(ContextCompat.getColor(BrilaLorApplication.getAppContext(),
                R.color.swipe_action_give_badge));

        // Must run after recyclerView is assigned, which is why onViewCreated calls this setup
        // last.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    }

    // Refreshes the notifications by clearing the list and fetching new data.
    private void refreshNotifications() {
        // The spinner is stopped and loading cleared because the list is emptied below, so there
        // is no loading row left to remove.
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        notifications.clear();
        if (adapter != null) {
            adapter.clearItems();
        }
        // The append methods disable paging when a page comes back empty or null, so paging has to
        // be re-enabled for the fresh list.
        endlessScrollListener.setLoadingDisabled(false);
        // A filtered refresh leaves the cache alone and shows no progress. Only the "all" refresh
        // empties the cache and forces progress.
        if ("assignee_notifications".equalsIgnoreCase(currentFilter)) {
            fetchNotifications(notifications, "assignee_notifications", false);
        } else if ("okr_notifications".equalsIgnoreCase(currentFilter)) {
            fetchNotifications(notifications, "okr_notifications", false);
        } else {
            app.getCachedNotifications().clear();
            fetchNotifications(notifications, "show_all_notifications", true);
        }
    }

    // Opens the activity to create a new action item.
    private void openNewActionItem(View v) {
        Intent i = new Intent(getActivity(), ActionItemDetailsActivity.class);
        i.putExtra("mode", "create_mode");
        // The host activity is cast to WBSuperActivity to read its from_index extra.
        i.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        startActivity(i);
    }

    // Clears the list after all notifications were deleted and requests them again.
    private void clearAllNotifications() {
        // Runs on the "delete_all" result. Paging state and rows are dropped before the current
        // filter is requested again with progress.
        loading = false;
        notifications.clear();
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        // The filter bar is hidden and the cache emptied only for the "all" filter. A filtered
        // view keeps its bar.
        if ("show_all_notifications".equalsIgnoreCase(currentFilter)) {
            filterLayout.setVisibility(View.GONE);
            app.getCachedNotifications().clear();
        }

        fetchNotifications(notifications, currentFilter, true);
    }

    // Deletes the oldest swiped notification still in the list and updates the adapter and storage.
    private void deleteNotification() {
        // Each "delete" result takes the oldest pending item, so results are matched to swipes in
        // request order. For example, with pendingDeletes [A, B] and notifications [X, A, B], the
        // first result removes A at index 1 and leaves [B] pending. If A is no longer in the list,
        // for example after a refresh cleared it, indexOf gives -1 and nothing is removed, but A
        // is still taken off the queue.
        int position = adapter != null && !pendingDeletes.isEmpty() ? notifications.indexOf(pendingDeletes.remove(0)) : -1;
        if (position >= 0) {
            notifications.remove(position);
            // The row is removed from the list and then from the adapter at the same index, which
            // keeps the two aligned.
            adapter.removeItemSilently(position);
            adapter.notifyDataSetChanged();

            // The at-end flag is set here after a removal, while the show handlers set it back to
            // false.
            endlessScrollListener.setLoadAtEnd(true);

            if ("show_all_notifications".equalsIgnoreCase(currentFilter)) {
                // The cache is rewritten with the whole remaining list and the flag true, as in
                // showAllFilter. Appended pages pass false instead.
                app.saveNotifications(notifications, true);
            }
        }
    }

    // Shows all notifications in the list.
    private void showAllNotifications() {
        // Reaction ids are refreshed and stored before any rows are built, so an adapter created
        // in showAllFilter gets the new ids.
        reactionTypes = notificationPresenter.getEmojiIds();
        app.saveNotificationIds(reactionTypes);
        filterLayout.setVisibility(View.GONE);
        endlessScrollListener.setLoadAtEnd(false);
        // When loading is set, this result is a later page: the loading row is dropped and the
        // page is appended. Otherwise it is a first page, and showAllFilter sets up the views.
        if (loading) {
            adapter.removeLastItem();
            appendAllNotifications();
            loading = false;
            endlessScrollListener.resetLoading();
        } else {
            showAllFilter();
        }
    }

    // Shows the notifications of the assigned or OKR filter.
    private void showAssigneeNotifications() {
        // Serves both the assigned and the OKR filter. Unlike the "all" path, it neither refreshes
        // reaction ids nor writes the cache.
        endlessScrollListener.setLoadAtEnd(false);
        if (loading) {
            adapter.removeLastItem();
            appendAssignedNotifications();
            loading = false;
            endlessScrollListener.resetLoading();
        } else {
            showAssignedFilter();
        }
    }

    // Shows the presenter's message, if there is one.
    private void showServerError() {
        // Used for the reaction request's result. A dialog is shown only when the presenter holds
        // a non-empty message.
        if (getActivity() instanceof WBSuperActivity) {
            if (!TextUtils.isEmpty(notificationPresenter.getErrorMessage()))
                ((WBSuperActivity) getActivity()).showMessageDialogAsync(notificationPresenter.getErrorMessage());
        }
    }

    // Shows an error message based on the type of error.
    private void showErrorMessage(ErrorInfo errorInfo, Object result) {
        if (getActivity() instanceof WBSuperActivity) {
            // A network error wins over the request type. A result that is not a CompositeKey, or
            // a type not listed below, shows no dialog.
            if (DialogUtils.isNetworkError(errorInfo)) {
                ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.text_message_check_internet));
            } else if (result instanceof CompositeKey) {
                String requestType = ((CompositeKey) result).getSecond();
                switch (requestType) {

                    case "show_all_notifications":
                    case "assignee_notifications":
                    case "okr_notifications":
                        ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.text_message_notification_failed));
                        break;
                    case "delete":
                    case "delete_all":
                        ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.notification_delete_error));
                        break;
                    case "notifications_reactions":
                        ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.text_message_server_error));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // Shows the progress indicator if the current request asked for it.
    private void showProgressIfForced() {
        // A cancel after a request sent with forceRefresh false, such as a swipe delete, a
        // filtered refresh or a reaction, shows no progress.
        if (forceRefresh) {
            showProgress();
        }
    }

    // Appends assigned notifications to the adapter.
    private void appendAssignedNotifications() {
        List<ListItem> assignedNotification = notificationPresenter
                .getAssignedNotifications();
        // A null page, an empty page or a missing adapter all disable further paging. Only a
        // non-empty page with an adapter is appended.
        if (assignedNotification != null) {
            if (assignedNotification.size() > 0) {
                if (adapter != null) {
                    adapter.appendItems(assignedNotification);
                    // The page goes into the adapter and then into notifications in the same
                    // order, which keeps positions aligned.
                    adapter.notifyDataSetChanged();
                    notifications.addAll(assignedNotification);
                } else {
                    endlessScrollListener.setLoadingDisabled(true);
                }
            } else {
                endlessScrollListener.setLoadingDisabled(true);
            }
        } else {
            endlessScrollListener.setLoadingDisabled(true);
        }
    }

    // Appends all notifications to the adapter.
    private void appendAllNotifications() {
        List<ListItem> allNotifications = notificationPresenter.getAllNotifications();
        if (allNotifications != null) {
            if (allNotifications.size() > 0) {
                if (adapter != null) {
                    adapter.appendItems(allNotifications);
                    adapter.notifyDataSetChanged();
                    notifications.addAll(allNotifications);
                    // Only the new page is handed to the cache, with false, unlike the full-list
                    // saves that pass true.
                    app.saveNotifications(allNotifications, false);
                } else {
                    endlessScrollListener.setLoadingDisabled(true);
                }
            } else {
                endlessScrollListener.setLoadingDisabled(true);
            }
        } else {
            endlessScrollListener.setLoadingDisabled(true);
        }
    }

    // Requests deletion of the swiped item.
    private void deleteSwipedItem(RecyclerView.ViewHolder viewHolder) {
        // The item is only removed once the "delete" result arrives, using pendingDeletes.
        // Until then the list is unchanged, and only this one item is sent.
        TaskDetails notification =
                (TaskDetails) notifications.get(viewHolder.getAdapterPosition());
        // notifications is indexed with the adapter position, which is valid because both hold the
        // same rows. The item is queued before the request so that deleteNotification can find it
        // when the result arrives.
        pendingDeletes.add(notification);
        List<ListItem> notificationList = new ArrayList<>();
        notificationList.add(notification);
        // Sent with forceRefresh false, so a cancelled delete shows no progress.
        fetchNotifications(notificationList, "delete", false);
    }

    // Opens the badge selection for the swiped item.
    private void giveBadgeToItem(RecyclerView.ViewHolder viewHolder) {
        if (getActivity() instanceof WBSuperActivity) {
            TaskDetails notification =
                    (TaskDetails) notifications.get(viewHolder.getAdapterPosition());
            Intent selectBadgeIntent = new Intent(getActivity(), SelectBadgeActivity.class);
            selectBadgeIntent.putExtra("action_item_id", notification.getActivityId());
            selectBadgeIntent.putExtra("user_id", notification.getOwnerId());
            selectBadgeIntent.putExtra("team_id", notification.getTeamId());
            selectBadgeIntent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            startActivity(selectBadgeIntent);
            if (adapter != null) {
                // The item stays in the list, so its row is redrawn to bring the swiped view back
                // into place.
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }
        }
    }

    // Passes a request of the given type to the presenter.
    private void fetchNotifications(List<ListItem> notifications, String requestType, boolean isForceRefresh) {
        // The flag always reflects the latest request. For example, a delete (false) sent after
        // setFilter (true) means a later cancel shows no progress.
        this.forceRefresh = isForceRefresh;
        notificationPresenter.requestNotifications(requestType, notifications);
    }

    // Shows notifications assigned to the user, updating the UI accordingly.
    private void showAssignedFilter() {
        List<ListItem> assignedNotification = notificationPresenter.getAssignedNotifications();

        // The adapter is created only by showAllFilter or by the cached path in onViewCreated. So
        // if an assigned or OKR result arrives before either has run, only the empty view is
        // shown.
        if (assignedNotification != null && assignedNotification.size() > 0 && adapter != null) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The rows are replaced rather than appended. notifications was already cleared by
            // setFilter or refreshNotifications, so addAll leaves both holding the same page.
            adapter.clearItems();
            adapter.appendItems(assignedNotification);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            notifications.addAll(assignedNotification);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    // Shows all notifications, updating the UI accordingly.
    private void showAllFilter() {
        List<ListItem> allNotifications = notificationPresenter.getAllNotifications();
        // An empty "all" result shows noContentView, while the filtered paths show emptyView
        // instead.
        if (allNotifications != null && allNotifications.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            notifications.addAll(allNotifications);
            // The flag passed to saveNotifications is true, and the loaded mark makes the next
            // onViewCreated rebuild the list from the cache without a request.
            app.saveNotifications(allNotifications, true);
            app.setNotificationsLoaded(true);
            // The adapter is created on the first non-empty page, with the reaction ids just read
            // in showAllNotifications. Rows are appended, not replaced, so callers must clear the
            // adapter before a new first page.
            if (adapter == null) {
                adapter = new MultiTypeAdapter(getActivity(), this, this, sessionUser);
                recyclerView.setAdapter(adapter);
                adapter.setItemIds(reactionTypes);
            }
            adapter.appendItems(allNotifications);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Runs refreshNotifications 50 ms later on the Handler of the calling thread's looper.
        new Handler().postDelayed(this::refreshNotifications, 50);
    }

    /**
     * Logs a usage event and then asks the presenter to delete with the full shown list and
     * progress on. The list itself is cleared only when the "delete_all" result reaches
     * clearAllNotifications.
     */
    public void removeAllNotifications() {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_NOTIFICATIONS_FILTER_USED",
                "type", "REMOVE_ALL");
        fetchNotifications(notifications, "delete_all", true);
    }

    public void setFilter(String filterType) {
        // The filter bar is shown for any type, but its text is set only for the assigned and OKR
        // types. Any other type keeps the previous text.
        filterLayout.setVisibility(View.VISIBLE);
        // The list is emptied before the request, so the next result starts from empty rows and
        // not from the old filter's rows.
        notifications.clear();
        endlessScrollListener.setLoadingDisabled(false);
        currentFilter = filterType;
        if ("assignee_notifications".equals(filterType)) {
            UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_NOTIFICATIONS_FILTER_USED",
                    "type", "ASSIGNED_AND_AT_MENTIONS");
            filterText.setText(getString(R.string.notifications_filter_assigned_text));
        } else if ("okr_notifications".equals(filterType)) {
            UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_NOTIFICATIONS_FILTER_USED",
                    "type", "OKRS");
            filterText.setText(getString(R.string.notifications_filter_okr_text));
        }
        // The adapter rows are cleared too, so the old filter's rows are not mixed with the
        // incoming page.
        if (adapter != null) {
            endlessScrollListener.setLoadAtEnd(false);
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        fetchNotifications(notifications, filterType, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content layout is set after the base view is created, and that base view is what the
        // fragment returns.
        setContentLayout(R.layout.fragment_notifications);
        return view;
    }

    // Handles the result of a request on the UI thread.
    @Override
    public void onResult(Object o) {
        // The request type is the key's second part, the same string that was given to
        // fetchNotifications.
        String requestType = ((CompositeKey) o).getSecond();
        // If the fragment has no activity, the result is dropped, but hideProgress below still
        // runs.
        if (getActivity() != null) {
            switch (requestType) {
                case "assignee_notifications":
                case "okr_notifications":
                    // The assigned and OKR results share one handler, because both fill the list
                    // the same way.
                    getActivity().runOnUiThread(this::showAssigneeNotifications);
                    break;
                case "show_all_notifications":
                    getActivity().runOnUiThread(this::showAllNotifications);
                    break;
                case "notifications_reactions":
                    getActivity().runOnUiThread(this::showServerError);
                    break;
                case "delete":
                    getActivity().runOnUiThread(this::deleteNotification);
                    break;
                case "delete_all":
                    getActivity().runOnUiThread(this::clearAllNotifications);
                    break;

            }
        }
        hideProgress();
    }

    @Override
    public void onCancel() {
        if (getActivity() != null) {
            // Progress is shown on cancel only when the cancelled request asked for it.
            getActivity().runOnUiThread(this::showProgressIfForced);
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo, Object o) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The pending delete or loading row is cleaned up before the dialog, so the list
                // is consistent while the message shows.
                handleFailedRequest(o);
                showErrorMessage(errorInfo, o);
            });
        }
        hideProgress();
    }

    // Drops the pending delete or the loading row of a request that failed.
    private void handleFailedRequest(Object o) {
        // A result that is not a CompositeKey becomes an empty type and matches neither branch.
        String requestType = o instanceof CompositeKey ? ((CompositeKey) o).getSecond() : "";
        // A failed delete drops the oldest pending item so that later results still match their
        // swipes. For example, with [A, B] pending, a failure on A leaves [B], and B's later
        // success removes B.
        if ("delete".equals(requestType) && !pendingDeletes.isEmpty()) {
            pendingDeletes.remove(0);
        } else if (loading && ("show_all_notifications".equals(requestType)
                || "assignee_notifications".equals(requestType)
                || "okr_notifications".equals(requestType))) {
            // Removing the loading row and resetting the listener lets paging ask for the same
            // page again.
            adapter.removeLastItem();
            loading = false;
            endlessScrollListener.resetLoading();
        }
    }

    /**
     * Switches back to "all" using only the cached rows, with no request sent. The adapter is used
     * directly, so it must already exist.
     */
    public void showAllFilterWith(String filterType) {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_NOTIFICATIONS_FILTER_USED",
                "type", "ALL");
        currentFilter = filterType;
        notifications.clear();
        filterLayout.setVisibility(View.GONE);
        endlessScrollListener.setLoadingDisabled(false);
        // The cache holds "all" rows that were saved by the show, append and delete handlers.
        notifications.addAll(app.getCachedNotifications());
        if (notifications.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.clearItems();
            adapter.appendItems(notifications);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);

        } else {
            // An empty cache shows emptyView here, not noContentView as the "all" request path
            // does.
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish() {
        // The presenter's finish callback is answered with the unauthorised dialog on the host
        // activity.
        if (getActivity() instanceof WBSuperActivity) {
            ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
        }
    }

    /**
     * Tabs 0, 1 and 2 stand for all, assigned and OKR. The tab of the active filter is hidden, so
     * with the OKR filter tab 2 is hidden and tabs 0 and 1 are shown.
     */
    public void updateFilterTabs(FilterTabsView filterTabsView) {
        if ("show_all_notifications".equalsIgnoreCase(currentFilter)) {
            filterTabsView.getTabAt(0).setVisibility(View.GONE);
            filterTabsView.getTabAt(1).setVisibility(View.VISIBLE);
            filterTabsView.getTabAt(2).setVisibility(View.VISIBLE);
        } else if ("assignee_notifications".equalsIgnoreCase(currentFilter)) {
            filterTabsView.getTabAt(1).setVisibility(View.GONE);
            filterTabsView.getTabAt(0).setVisibility(View.VISIBLE);
            filterTabsView.getTabAt(2).setVisibility(View.VISIBLE);
        } else if ("okr_notifications".equalsIgnoreCase(currentFilter)) {
            filterTabsView.getTabAt(2).setVisibility(View.GONE);
            filterTabsView.getTabAt(0).setVisibility(View.VISIBLE);
            filterTabsView.getTabAt(1).setVisibility(View.VISIBLE);
        }
    }

    // Handles item clicks and navigates to the appropriate activity based on the item type.
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem object,
                            int position, View view) {
        if (getActivity() instanceof WBSuperActivity) {
            // Only clicks on the we_rl_1 view open a screen. The adapter position is used as the
            // index into notifications.
            if (view.getId() == R.id.we_rl_1) {
                if (notifications.size() > 0) {
                    if (notifications.get(position) instanceof TaskDetails) {
                        // The viewed event is logged before the type checks, so it is also logged
                        // for items that open no screen.
                        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(),
                                "A_NOTIFICATIONS_ITEM_VIEWED");
                        Intent intent;
                        TaskDetails notification = (TaskDetails) notifications.get(position);
                        String category = notification.getType();
                        String type = notification.getActionType();
                        String metricId = notification.getMetricId();
                        String objectiveId = notification.getGoalId();
                        // An item with no category opens nothing.
                        if (TextUtils.isEmpty(category)) {
                            return;
                        }
                        switch (category) {
                            case "goal":
                                if (!TextUtils.isEmpty(type)) {
                                    // A metric update with a usable metric id opens that key
                                    // result's update screen. An empty id or the literal string
                                    // "null" opens the update-all screen instead.
                                    if (type.equals("metric_update")) {
                                        if (!TextUtils.isEmpty(metricId) && !"null".equals(metricId)) {
                                            intent = new Intent(getActivity(), KeyResultUpdateActivity.class);
                                            intent.putExtra("metric_id", metricId);
                                            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                            startActivity(intent);
                                        } else {
                                            intent = new Intent(getActivity(), KeyResultUpdateAllActivity.class);
                                            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                            startActivity(intent);
                                        }
                                    } else if (type.equals("single_metric_updated") ||
                                            type.equals("multiple_metric_updated") ||
                                            type.equalsIgnoreCase("metricdependenciesadd") ||
                                            type.equalsIgnoreCase("kr_owner_change_consider") ||
                                            type.equalsIgnoreCase("kr_owner_change_target")) {
                                        intent = new Intent(getActivity(), KeyResultActivity.class);
                                        intent.putExtra("metric_id", metricId);
                                        intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                        startActivity(intent);
                                    } else if (type.equalsIgnoreCase("kr_owner_delete_kr")) {
                                        return;
                                    } else {
                                        // Any other goal type, and a goal with no action type,
                                        // opens the objective details by goal id.
                                        intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
                                        intent.putExtra("objective_id", objectiveId);
                                        intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                        startActivity(intent);
                                    }
                                } else {
                                    intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
                                    intent.putExtra("objective_id", objectiveId);
                                    intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                    startActivity(intent);
                                }
                                break;
                            case "activity":
                                intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
                                // The id is sent as a String here, while the badge screen receives
                                // getActivityId unconverted.
                                intent.putExtra("action_item_id", String.valueOf(notification.getActivityId()));
                                intent.putExtra("mode", "update_mode");
                                intent.putExtra("launch_from_my_work", false);
                                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                startActivity(intent);
                                break;
                            case "team_invite":
                                boolean managedTeam = false;
                                intent = new Intent(getActivity(), ViewTeamActivity.class);
                                // The team is treated as managed when the notification owner is
                                // the current user or the user is a co-manager.
                                if (BrilaLorApplication.getInstance().getUserInfo().getCode() == notification.getOwnerId()) {
                                    managedTeam = true;
                                } else if (notification.getCoManager()) {
                                    managedTeam = true;
                                }
                                intent.putExtra("launch_managed_team", managedTeam);
                                intent.putExtra("launch_managed_team_admin", notification.getAdmin());
                                intent.putExtra("team_id", notification.getTeamId());
                                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                startActivity(intent);
                                break;
                            case "metric":
                            // Both categories open the key result screen by metric id. An unknown
                            // category opens nothing.
                            case "reaction_emoji":
                                intent = new Intent(getActivity(), KeyResultActivity.class);
                                intent.putExtra("metric_id", metricId);
                                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                startActivity(intent);
                                break;
                            case "meeting":
                                // Meeting type "1" opens the one-on-one screen, and any other
                                // value opens the general meeting screen, both in edit mode.
                                if (notification.getMeetingType().equals("1")) {
                                    intent = new Intent(getActivity(), New1On1MeetingDetailsActivity.class);
                                    intent.putExtra("meeting_id", notification.getMeetingId());
                                    intent.putExtra("mode", "edit_mode");
                                } else {
                                    intent = new Intent(getActivity(), NewMeetingDetailsActivity.class);
                                    intent.putExtra("meeting_id", notification.getMeetingId());
                                    intent.putExtra("mode", "edit_mode");
                                }
                                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                                startActivity(intent);
                                break;
                        }
                    }
                }
            }
        }
    }

    // Initializes the fragment view and its components.
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //region Step 1: Initialize the presenter
        app = (BrilaLorApplication) requireActivity().getApplication();
        // The user's code serves as userId for the usage events and for sessionUser.
        userId = app.getUserInfo().getCode();
        BrilaLorApplication.trackScreen("Notification");
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_Notifications_View");
        notificationPresenter = new NotificationPresenter(this);
        //endregion

        //region Step 2: Initialize views
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        noContentView = view.findViewById(R.id.no_content_layout);
        filterLayout = view.findViewById(R.id.filter_layout);
        filterLayout.setVisibility(View.GONE);
        filterText = view.findViewById(R.id.filter_text);
        emptyView = view.findViewById(R.id.emptyView);
        // sessionUser is built before the adapter, which receives it in either creation path.
        sessionUser = new TaskItem();
        sessionUser.setUserId(userId);
        sessionUser.setUserName(app.getUserInfo().getFullName());
        sessionUser.setPicture(app.getUserInfo().getPhone());
        view.findViewById(R.id.image_view_click_to_add_ai).setOnClickListener(this::openNewActionItem);
        recyclerView = view.findViewById(R.id.recycler_view_notifications);
        //endregion

        //region Step 3: Initialize endless scroll
        final LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        endlessScrollListener.setLayoutManager(layoutManager);
        //endregion

        final SharedPreferences prefs = requireActivity().getSharedPreferences(
                "com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        int unseenCount = prefs.getInt("notification_count", 0);

        // A non-zero stored unseen count is reset to 0 locally and the presenter is asked to reset
        // it as well. A count of 0 skips both.
        if (unseenCount != 0) {
            prefs.edit().putInt("notification_count", 0).apply();
            notificationPresenter.requestResetUnseenCount();
        }

        //region Step 4: Request for notifications
        loading = false;
        // The list and the reaction ids are created here, before any request or handler can use
        // them.
        notifications = new ArrayList<>();
        reactionTypes = new ArrayList<>();
        // On the first visit the "all" list is requested with progress. After that, the cached
        // rows and reaction ids are shown at once and no request is sent.
        if (!app.isNotificationsLoaded()) {
            fetchNotifications(notifications, "show_all_notifications", true);
        } else {
            notifications.addAll(app.getCachedNotifications());
            if (notifications.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                noContentView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noContentView.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
            reactionTypes.addAll(app.getReactionTypes());
            adapter = new MultiTypeAdapter(getActivity(), this, this, sessionUser);
            adapter.setItemIds(reactionTypes);
            adapter.appendItems(notifications);
            // The rows are appended before the adapter is attached, so no change notification is
            // needed here.
            recyclerView.setAdapter(adapter);
        }

        //endregion
        setupSwipeActions();
    }

//region Objective reactions
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onReactionClick(View view, int position, String reactionsUsed) {
        TaskDetails taskDetail;
        // Only TaskDetails rows can take a reaction, and the adapter position is used as the index
        // into notifications.
        if (notifications.get(position) instanceof TaskDetails) {
            taskDetail = (TaskDetails) notifications.get(position);
            if (taskDetail != null) {
                // 1 adds a reaction, 2 deletes it
                int type = 1;
                TreeMap<Integer, List<TaskItem>> reactions = taskDetail.getGroups();
                List<TaskItem> users = new ArrayList<>();
                int reactionId = -1;
                // The five reaction views map to ids 1 to 5. Any other view id leaves -1, and the
                // click is ignored.
                int id = view.getId();
                if (id == R.id.like_reaction) {
                    reactionId = 1;
                } else if (id == R.id.clap_reaction) {
                    reactionId = 2;
                } else if (id == R.id.party_reaction) {
                    reactionId = 3;
                } else if (id == R.id.heart_reaction) {
                    reactionId = 4;
                } else if (id == R.id.hundred_reaction) {
                    reactionId = 5;
                }

                if (reactionId != -1) {
                    if (reactions.size() > 0) {
                        // The group's users are copied into a new list, which is then changed and
                        // put back in place of the old one.
                        List<TaskItem> taskItems = reactions.get(reactionId);
                        if (taskItems != null) {
                            users.addAll(taskItems);
                        }
                    }
                    // contains and remove rely on TaskItem equality with sessionUser, the item
                    // that represents the session user. Tapping the same reaction twice adds the
                    // user and then removes them again.
                    if (!users.contains(sessionUser)) {
                        users.add(sessionUser);
                        reactions.put(reactionId, users);
                        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_REACTION_ADDED",
                                "source", "NOTIFICATIONS");
                    } else {
                        type = 2;
                        users.remove(sessionUser);
                        if (users.isEmpty()) {
                            reactions.remove(reactionId);
                        } else {
                            reactions.put(reactionId, users);
                        }
                        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_REACTION_DELETED",
                                "source", "NOTIFICATIONS");
                    }
                    // The changed item is set back at the same position so the row redraws with
                    // the new counts before the server answers.
                    adapter.setItemAt(taskDetail, position);
                    adapter.notifyDataSetChanged();
                    // Setting forceRefresh to false stops a cancelled reaction request from
                    // showing progress. The request goes straight to the presenter, not through
                    // fetchNotifications.
                    forceRefresh = false;
                    notificationPresenter.requestReaction(taskDetail, type, reactionId);
                }
            }
        }
    }
    //endregion
}
