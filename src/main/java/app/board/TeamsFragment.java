/*
 * Shows the user's teams in a drag-to-reorder list with pull-to-refresh, empty-state text and a
 * two-item add menu. onViewCreated builds the views and starts a fetch; every fetch runs on the UI
 * thread through refreshOnUiThread and fetchTeamList. One shared listener routes each reply by the
 * CompositeKey's second part: a fetch reply rebuilds the adapter in showTeamList, and an
 * order-change reply triggers a fresh fetch. A drag that moves a row stores the from and to
 * positions and sends the full id order. If that send fails, the error dialog's button moves the
 * row back. Pull-to-refresh and the listed activity results also refetch.
 */
package app.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import androidx.core.util.Pair;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import menu.ActionMenu;
import menu.ActionMenuItem;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import base.BaseFragment;
import app.util.UserApi;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.teamwork.AddTeamActivity;
import com.brilalor.android.app.teamwork.InviteActivity;
import com.brilalor.android.app.teamwork.TeamWorkRequest;
import com.brilalor.android.app.teamwork.TeamsActivity;
import com.brilalor.android.app.teamwork.ViewTeamActivity;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.brilalor.android.app.util.RequestCode;
import com.brilalor.android.app.util.ResultCode;

/*
 * Displays the list of teams
 */
public class TeamsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TeamListAdapter.TeamClickListener {

    private DragListView dragListView;
    /**
     * Replaced on each fetch or order request. showTeamList reads getTeams from the instance
     * stored here, so a fetch must have set it before its success arrives.
     */
    private TeamWorkRequest teamWorkApi;
    private WBTextView emptyMessageView;
    private CustomSwipeToRefresh swipeLayout;
    /**
     * Created lazily once and shared by both request kinds. The key passed back to each callback
     * tells them apart.
     */
    private EmptyResponseListener requestListener;
    private ActionMenu addMenu;
    /**
     * Stays null until the first non-empty load. checkEmptyState treats null the same as an empty
     * adapter.
     */
    private TeamListAdapter adapter;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * Together with dragToIndex, this holds only the latest drag that changed position. The error
     * dialogs use them to undo it. A second drag before the reply overwrites both.
     */
    private int dragFromIndex;
    private int dragToIndex;
    /**
     * Static, so shared by every instance of this fragment and never reset. Each loaded row takes
     * the next value as its pair key. For example, a first load of 3 teams uses 0, 1, 2 and a
     * second load uses 3, 4, 5.
     */
    private static int sortKeySeq;

    /**
     * Sends every team id in the adapter's current order, which already reflects the drop. For
     * example, rows A, B, C with C dragged to the top send the ids of C, A, B.
     */
    private void sendTeamOrderRequest() {
        teamWorkApi = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);

        CompositeKey compositeKey = new CompositeKey("team_work", "change_team_order_request");
        teamWorkApi.setKey(compositeKey);

        HashMap<String, Object> params = new HashMap<String, Object>();

        List<Pair<Long, ListItem>> teamItems = adapter.getItemList();
        ArrayList<Object> teamListKeys = new ArrayList<Object>();
        for (int i = 0; i < teamItems.size(); i++)
            teamListKeys.add(teamItems.get(i).second.getId());

        params.put("team_list", teamListKeys);
        teamWorkApi.setParams(params);

        // The listener is built on first use here or in fetchTeamList, whichever runs first.
        if (requestListener == null)
            requestListener = createRequestListener();
        teamWorkApi.setListener(requestListener);
        // Passes true, the argument that fetchTeamList calls shouldShowLoader.
        teamWorkApi.execute(true);
    }

    private EmptyResponseListener createRequestListener() {
        return new EmptyResponseListener() {

            @Override
            public void onCancel() {
                hideProgress();
            }

            // Only posts the unauthorised dialog through the host activity, and does nothing once
            // the fragment is detached.
            @Override
            public void onRetry() {
                if (getActivity() != null)
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
            }

            // obj is cast to CompositeKey without a check, unlike in onError. A successful reorder
            // leads to a full refetch rather than trusting the local order.
            @Override
            public void onSuccess(Object obj) {
                hideProgress();
                CompositeKey compositeKey = (CompositeKey) obj;
                if ("fetch_team_worklist".equals(compositeKey.getSecond())) {
                    updateListOnUiThread();
                } else if ("change_team_order_request".equals(compositeKey.getSecond())) {
                    refreshOnUiThread(true);
                }
            }

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onError(ErrorInfo errorInfo, Object obj)
            {
                // With no activity there is nothing to show a dialog on, so only the progress
                // indicator is cleared.
                if (getActivity() == null) {
                    hideProgress();
                    return;
                }
                // Network errors are checked first and take the same dialog whichever request
                // failed. The key is only inspected for other errors.
                if (DialogUtils.isNetworkError(errorInfo))
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            showNetworkError(obj);
                        }

                    });
                }
                else if (obj instanceof CompositeKey)
                {
                    CompositeKey compositeKey = (CompositeKey)obj;
                    if ("fetch_team_worklist".equals(compositeKey.getSecond()))
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                showTeamFetchError();
                            }

                        });
                    }
                    else if ("change_team_order_request".equals(compositeKey.getSecond()))
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                showOrderError();
                            }

                        });
                    }
                }
                // Runs at once, while the dialogs above are only posted and appear afterwards.
                hideProgress();
            }

            // For an order request, the button undoes the drag by moving the row from dragToIndex
            // back to dragFromIndex; for example, a drag from 0 to 2 is reverted with
            // changeItemPosition(2, 0). For a fetch, the button only dismisses the dialog.
            private void showNetworkError(final Object obj){
                AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialogInterface, which) -> {
                            dialogInterface.dismiss();
                            if ((obj instanceof CompositeKey) && "change_team_order_request".equals(((CompositeKey)obj).getSecond())){
                                if (adapter != null){
                                    adapter.changeItemPosition(dragToIndex, dragFromIndex);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                dialog.show();
                // Switches to the empty message only when no rows are loaded, so a failed fetch
                // after an earlier load keeps the old rows.
                checkEmptyState();
            }

            private void showTeamFetchError(){
                AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_team_fetch_error)
                        .setPositiveButton((dialogInterface, which) -> dialogInterface.dismiss());
                dialog.show();
                checkEmptyState();
            }

            // Undoes the failed drag before dismissing. It leaves the empty-state check out
            // because a reorder implies rows were already shown.
            private void showOrderError(){
                AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_team_change_order_error)
                        .setPositiveButton((dialogInterface, which) -> {
                            if (adapter != null){
                                adapter.changeItemPosition(dragToIndex, dragFromIndex);
                                adapter.notifyDataSetChanged();
                            }
                            dialogInterface.dismiss();
                        });
                dialog.show();
            }
        };
    }

    /**
     * Menu positions follow the order items are added, 0 for the add item and 1 for the invite
     * item, which is what onAddMenuItem switches on.
     */
    private void setupAddMenu() {
        addMenu = new ActionMenu(getActivity());
        ActionMenuItem addTeam = new ActionMenuItem("Add Team");
        addMenu.addItem(addTeam);
        ActionMenuItem inviteTeam = new ActionMenuItem("Invite Team");
        addMenu.addItem(inviteTeam);
        addMenu.setOnItemSelectedListener(this::onAddMenuItem);
    }

    private void setupViews(View view) {
        dragListView = (DragListView) view.findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // Pull-to-refresh is turned off for the length of a drag, so vertical dragging cannot
        // start a refresh, and is turned back on when the drag ends.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int itemPosition) {
                swipeLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {

                swipeLayout.setEnabled(true);
                // Dropping a row where it started sends nothing and leaves the stored indexes from
                // the previous drag.
                if (fromPosition != toPosition) {
                    dragFromIndex = fromPosition;
                    dragToIndex = toPosition;
                    sendTeamOrderRequest();
                }
            }
        });

        emptyMessageView = (WBTextView) view.findViewById(R.id.emptyListMessage);
        swipeLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipeRefreshLayout_listView);
        swipeLayout.setOnRefreshListener(this);
        setupAddMenu();
    }

    /**
     * Builds a fresh fetch key with empty params. The reply arrives in the shared listener's
     * onSuccess or onError.
     */
    private void fetchTeamList(boolean shouldShowLoader) {
        teamWorkApi = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);

        CompositeKey compositeKey = new CompositeKey("team_work", "fetch_team_worklist");
        teamWorkApi.setKey(compositeKey);

        HashMap<String, Object> params = new HashMap<String, Object>();
        teamWorkApi.setParams(params);

        if (requestListener == null)
            requestListener = createRequestListener();
        teamWorkApi.setListener(requestListener);
        teamWorkApi.execute(shouldShowLoader);
    }

    /**
     * Opens the add team screen (position 0) or the invite screen (position 1)
     */
    private void onAddMenuItem(int menuItemPosition) {
        // Positions other than 0 and 1 fall through and do nothing.
        switch (menuItemPosition) {
            case 0: {
                Intent intent = new Intent(getActivity(), AddTeamActivity.class);
                // Forwards the host activity's from_index. This cast requires the host to be a
                // WBSuperActivity.
                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                startActivityForResult(intent, RequestCode.CREATE_TEAM_REQUEST);
                break;
            }
            case 1: {
                Intent intent = new Intent(getActivity(), InviteActivity.class);
                intent.putExtra("from_index",
                        ((WBSuperActivity) getActivity()).getFromIndex());
                // The result comes back to onActivityResult, which lists this same code among
                // those that trigger a reload.
                startActivityForResult(intent, 119);
                break;
            }
        }
    }

    /**
     * Update data to adapter
     */
    private void showTeamList() {
        // A null or empty result goes to checkEmptyState. If an earlier adapter still has rows,
        // they stay on screen.
        List<ListItem> itemsList = teamWorkApi.getTeams();
        if (itemsList != null && itemsList.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            dragListView.setVisibility(View.VISIBLE);

            List<Pair<Long, ListItem>> items = new ArrayList<>();
            for (int i = 0; i < itemsList.size(); i++) {
                // Keys come from the static counter, so rows from different loads never share a
                // key.
                long order = sortKeySeq++;
                ListItem item = itemsList.get(i);
                items.add(new Pair<>(order, item));
            }

            // Each load installs a new layout manager and a new adapter, replacing the previous
            // ones rather than updating them.
            dragListView.setLayoutManager(new LinearLayoutManager(getContext()));
            // The divider of an earlier load is removed first, so dividers do not stack up.
            dragListView.getRecyclerView().removeItemDecoration(dividerItemDecoration);
            dividerItemDecoration = new DividerItemDecoration(getActivity(), 1,
                    ContextCompat.getDrawable(getActivity(), R.drawable.list_divider_smaller));
            dragListView.getRecyclerView().addItemDecoration(dividerItemDecoration);
            // The fragment is passed in as the click listener, so a row tap reaches onTeamClick.
            adapter = new TeamListAdapter(items, R.layout.team_list_item, R.id.item_layout, true, TeamsFragment.this);
            dragListView.setAdapter(adapter, true);
            dragListView.setCanDragHorizontally(false);
            // The drag view uses the same row layout, so TeamDragView can find the same view ids
            // in both the source row and the floating copy.
            dragListView.setCustomDragItem(new TeamDragView(getContext(), R.layout.team_list_item));
        } else {
            checkEmptyState();
        }

    }

    /**
     * The listener may be called off the UI thread, so the rebuild is posted to it. Nothing
     * happens once the fragment is detached.
     */
    private void updateListOnUiThread() {
        if (getActivity() != null)
            getActivity().runOnUiThread(this::showTeamList);

    }

    /**
     * Only hides the list when it is empty. It never makes the list visible again; showTeamList
     * does that.
     */
    private void checkEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            dragListView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    /**
     * Refresh data when pull to refresh layout is triggered
     */
    public void onRefresh() {
        // The swipe spinner is stopped straight away. Loading is then shown by the request itself,
        // which is run with the loader on.
        refreshOnUiThread(true);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for these request codes and only for the listed results. Any other
        // combination is ignored.
        if (requestCode == RequestCode.CREATE_TEAM_REQUEST ||
                requestCode == 119 ||
                requestCode == 120 ||
                requestCode == RequestCode.VIEW_TEAM_REQUEST) {
            // A reload happens only when one of these request codes meets one of these results.
            // Any other combination is ignored.
            if (resultCode == Activity.RESULT_OK ||
                    resultCode == ResultCode.TEAM_ADDED ||
                    resultCode == ResultCode.TEAM_WORK_STREAM_ADDED ||
                    resultCode == ResultCode.TEAM_NAME_CHANGED ||
                    resultCode == ResultCode.TEAM_MEMBER_DELETED) {
                refreshOnUiThread(true);
            }
        }
    }

    /**
     * Posts the fetch to the UI thread, and silently skips it when the fragment has no activity.
     */
    private void refreshOnUiThread(final boolean showLoader) {
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> fetchTeamList(showLoader));
    }

    /**
     * Opens the menu at the host's overflow anchor, which requires the host to be a TeamsActivity.
     * Before setupViews has run, it does nothing.
     */
    public void refreshAddMenu() {
        if (addMenu != null)
            addMenu.show(((TeamsActivity) getActivity()).getOverflowAnchor());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment inflates the frame and setContentLayout supplies the body. The child
        // views are looked up later, in onViewCreated.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_new_teams);
        return view;
    }

    @Override
    public void onTeamClick(ListItem listItem) {
        // The user can manage the team when their code, as a string, equals managerId, or when the
        // team's managed flag is set. For example, code 42 matches "42" but not "042". The row id
        // is parsed with Integer.parseInt, which throws NumberFormatException for a non-numeric
        // id.
        TeamItem teamItem = (TeamItem) listItem;
        Intent intent = new Intent(getActivity(), ViewTeamActivity.class);
        boolean canManageTeam = (String.valueOf(BrilaLorApplication.getInstance().getUserInfo().getCode()).equals(teamItem.getManagerId())) || teamItem.isManagedTeam();
        intent.putExtra("launch_managed_team", canManageTeam);
        intent.putExtra("launch_managed_team_admin", teamItem.isManagedTeamAdmin());
        intent.putExtra("team_id", Integer.parseInt(listItem.getId()));
        intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
        startActivityForResult(intent, RequestCode.VIEW_TEAM_REQUEST);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrilaLorApplication.trackScreen("Workstream");

        BrilaLorApplication brilaLorApplication = (BrilaLorApplication) getActivity().getApplication();
        // Posts the user's code and description together with a fixed screen tag each time the
        // view is created.
        UserApi.postUserEmail(brilaLorApplication.getUserInfo().getCode(), brilaLorApplication.getUserInfo().getDescription(),
                "A_Teams_List");
        setupViews(view);
        // The first load runs without the loader, unlike refreshes and order changes.
        refreshOnUiThread(false);
    }

    /**
     * Builds the floating copy shown under the finger during a drag. Its content is copied from
     * the row being dragged, not bound from data.
     */
    private static class TeamDragView extends DragItem {

        TeamDragView(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        @Override
        public void onBindDragView(View sourceView, View dragView) {
            WBTextView teamName = (WBTextView) sourceView.findViewById(R.id.team_name);
            WBTextView memberCount = (WBTextView) sourceView.findViewById(R.id.member_count);
            WBTextView wsCount = (WBTextView) sourceView.findViewById(R.id.ws_count);
            LinearLayout wsLayout = (LinearLayout)sourceView.findViewById(R.id.wsLayout);

            WBTextView dragViewteamName = (WBTextView) dragView.findViewById(R.id.team_name);
            WBTextView dragViewmemberCount = (WBTextView) dragView.findViewById(R.id.member_count);
            WBTextView dragViewwsCount = (WBTextView) dragView.findViewById(R.id.ws_count);
            View dragViewwsLayout = dragView.findViewById(R.id.wsLayout);
            dragViewteamName.setText(teamName.getText());
            dragViewmemberCount.setText(memberCount.getText());
            dragViewwsCount.setText(wsCount.getText());
            // The work-stream block of the copy mirrors the source row's visibility, so a row
            // without work streams also drags without them.
            dragViewwsLayout.setVisibility(wsLayout.getVisibility());
            // Adds an overlay so the floating copy looks different from the rows in the list.
            dragView.setForeground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(),
                    R.drawable.team_view_drag_foreground));

        }

        /**
         * Sizes the copy as the source row's measured size plus the padding difference between the
         * two item layouts. For example, drag padding of 16 on each side against source padding of
         * 8 gives offsetX = 16-8+16-8 = 16, so the width is the source width plus 16.
         */
        @Override
        public void onMeasureDragView(View sourceView, View dragView) {
            FrameLayout dragViewItemView = (FrameLayout) dragView.findViewById(R.id.item_layout);
            FrameLayout sourceViewItemView = (FrameLayout) sourceView.findViewById(R.id.item_layout);
            int offsetX = dragViewItemView.getPaddingLeft() - sourceViewItemView.getPaddingLeft() + dragViewItemView.getPaddingRight() - sourceViewItemView.getPaddingRight();
            int offsetY = dragViewItemView.getPaddingTop() - sourceViewItemView.getPaddingTop() + dragViewItemView.getPaddingBottom() - sourceViewItemView.getPaddingBottom();
            int width = sourceView.getMeasuredWidth() + offsetX;
            int height = sourceView.getMeasuredHeight() + offsetY;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // EXACTLY specs force the copy to take that computed size regardless of its content.
            dragView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }
    }

}
