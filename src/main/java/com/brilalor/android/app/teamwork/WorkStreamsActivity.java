/*
 * Shows one team's work streams as a drag-and-drop list and keeps their order in step with the
 * server. onCreate reads the team id, builds the views and starts a fetch. Every fetch or reorder
 * creates a fresh TeamWorkRequest from DataFactory, stores it in teamWorkService and gives it one
 * shared callback. That callback tells the two request kinds apart by the second part of their
 * CompositeKey. A successful fetch renders the team header and list from the last stored request.
 * A successful reorder triggers a refetch, and a failed reorder moves the dragged item back using
 * the saved drag positions.
 */
package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.board.PagedTeamList;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import app.model.Record;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import androidx.core.util.Pair;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.brilalor.android.app.util.RequestCode;
import com.brilalor.android.app.util.ResultCode;

/**
 * Serves as the pull-to-refresh listener and as the work stream click listener that the adapter is
 * given when it is built.
 */
public class WorkStreamsActivity extends WBSuperActivity implements
        SwipeRefreshLayout.OnRefreshListener, WorkStreamAdapter.WorkStreamClickListener {

    private View teamLayout;
    private WBTextView teamNameView;
    private WBTextView wsCountView;
    private LinearLayout wsCountLayout;
    private WBTextView memberCountView;

    private DragListView dragListView;
    private WorkStreamAdapter adapter;
    private CustomSwipeToRefresh swipeLayout;
    private WBTextView emptyMessageView;

    /**
     * Set to 0 when the intent extra is missing, empty or the text "null". The header gives -1 and
     * -2 fixed labels, and onWorkStreamClick treats 0 as personal.
     */
    private int teamId;

    /**
     * Written by onItemDragEnded just before a reorder request is sent. Both failure dialogs read
     * the pair in reverse (to, from) to undo the move.
     */
    private int dragFromPosition;
    private int dragToPosition;
    /**
     * Replaced on every fetch and reorder, so renderWorkStreams reads team detail from whichever
     * request was stored last.
     */
    private TeamWorkRequest teamWorkService;
    /**
     * Created lazily on first use and then shared by both request kinds; it tells them apart by
     * the CompositeKey action.
     */
    private ResponseListener teamCallback;
    /**
     * Never reset, so every render gives fresh ids: a first render of three items uses 0 to 2, and
     * a refetch of three uses 3 to 5.
     */
    private int nextItemId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The team id must be read before the first fetch, and the views must exist before the
        // callback can show or hide them.
        super.onCreate(savedInstanceState);
        readTeamIdFromIntent();
        setContentLayout(R.layout.activity_new_workstreams);
        setupToolbar();
        initViews();
        // The first load passes false, so no progress dialog appears.
        fetchWorkStreams(false);
    }

    private void fetchWorkStreams(boolean showProgressDialog) {
        // The request is built and executed from the UI thread; the flag goes straight to execute
        // to control the progress dialog.
        runOnUiThread(()-> requestWorkStreams(showProgressDialog));
    }

    private EmptyResponseListener createCallback() {
        return new EmptyResponseListener() {

            @Override
            public void onSuccess(Object requestObj) {
                hideProgress();
                // Unlike onError, this casts without an instanceof check, so every request using
                // this callback must carry a CompositeKey.
                String action = ((CompositeKey) requestObj).getSecond();
                if ("fetch_workstreams".equals(action)) {
                    showWorkStreamsOnUi();
                } else if ("change_ws_order_request".equals(action)) {
                    // After the server accepts a new order, the list is reloaded with a progress
                    // dialog so it shows the server's data.
                    fetchWorkStreams(true);
                }
            }

            @Override
            public void onError(ErrorInfo error, Object requestObj) {
                // Network errors are checked first, whatever the action, and the request object
                // goes to the dialog so a failed reorder can be undone.
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(()-> showNetworkErrorDialog(requestObj));
                } else if (requestObj instanceof CompositeKey) {
                    String reqAction = ((CompositeKey) requestObj).getSecond();
                    if ("fetch_workstreams".equals(reqAction)) {
                        runOnUiThread(this::showFetchErrorDialog);
                    } else if ("change_ws_order_request".equals(reqAction)) {
                        runOnUiThread(this::showChangeOrderErrorDialog);
                    }
                }
                // Progress is hidden on every error path, including errors whose action matches
                // neither known action.
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onRetry() {
                // A retry signal is answered only with the unauthorised dialog; the request is not
                // sent again.
                showUnauthorisedDialogAsync();
            }

            @SuppressLint("NotifyDataSetChanged")
            private void showNetworkErrorDialog(Object requestObj) {
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(WorkStreamsActivity.this);
                alertBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> {
                            dialog.dismiss();

                            // Undo the local move when the reorder request could not be sent
                            if (requestObj instanceof CompositeKey) {
                                String reqAction = ((CompositeKey) requestObj)
                                        .getSecond();
                                if ("change_ws_order_request".equals(reqAction)) {
                                    if (adapter != null) {
                                        // Reverses the drop: an item dragged from 1 to 4 is moved
                                        // from 4 back to 1 before the list is redrawn.
                                        adapter.changeItemPosition(dragToPosition, dragFromPosition);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                alertBuilder.show();
                // Shows the empty message only when there is no adapter or it has no items, for
                // example when the first load fails.
                updateEmptyState();
            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(WorkStreamsActivity.this);
                alertBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_work_stream_fetch_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                alertBuilder.show();
                updateEmptyState();
            }

            @SuppressLint("NotifyDataSetChanged")
            private void showChangeOrderErrorDialog() {
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(WorkStreamsActivity.this);
                alertBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_ws_change_order_error)
                        .setPositiveButton((dialog, which) -> {
                            // Undo the local move after the server rejected the new order
                            if (adapter != null) {
                                adapter.changeItemPosition(dragToPosition, dragFromPosition);
                                adapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        });
                alertBuilder.show();
            }
        };
    }

    private void initViews() {
        teamLayout = findViewById(R.id.team_layout);
        teamLayout.setVisibility(View.GONE);
        teamNameView = teamLayout.findViewById(R.id.team_name);
        wsCountView = teamLayout.findViewById(R.id.ws_count);
        wsCountLayout = teamLayout.findViewById(R.id.wsLayout);
        memberCountView = teamLayout.findViewById(R.id.member_count);
        dragListView = findViewById(R.id.drag_list_view);
        dragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        dragListView.setCanDragHorizontally(false);
        // Swipe refresh is turned off while an item is being dragged, so the drag's vertical
        // movement is not taken as a pull-to-refresh, and back on when it ends.
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                swipeLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                swipeLayout.setEnabled(true);
                // A drop at the starting position sends nothing. Otherwise the positions are saved
                // before the request so the failure paths can undo the move.
                if (fromPosition != toPosition) {
                    dragFromPosition = fromPosition;
                    dragToPosition = toPosition;
                    sendChangeOrderRequest();
                }
            }
        });
        emptyMessageView = findViewById(R.id.emptyListMessage);
        // The drag listener reads swipeLayout only once a drag happens, by which time this
        // assignment has run.
        swipeLayout = findViewById(R.id.swipeRefreshLayout_listView);
        swipeLayout.setOnRefreshListener(this);
    }

    private void sendChangeOrderRequest() {
        teamWorkService = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        CompositeKey request = new CompositeKey("team_work", "change_ws_order_request");
        teamWorkService.setKey(request);
        HashMap<String, Object> map = new HashMap<>();;
        // The adapter's list is already in the new order after the drop, so the server receives
        // the order the user sees.
        map.put("ws_list", adapter.getItemList());
        map.put("team_id", String.valueOf(teamId));
        teamWorkService.setParams(map);
        if (teamCallback == null) {
            teamCallback = createCallback();
        }
        teamWorkService.setListener(teamCallback);
        // Always shows the progress dialog; the success path then chains a refetch.
        teamWorkService.execute(true);
    }

    private void requestWorkStreams(boolean showProgressDialog) {
        teamWorkService = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        CompositeKey request = new CompositeKey("team_work", "fetch_workstreams");
        teamWorkService.setKey(request);
        HashMap<String, Object> map = new HashMap<>();;
        map.put("team_id", String.valueOf(teamId));
        teamWorkService.setParams(map);
        if (teamCallback == null) {
            teamCallback = createCallback();
        }
        teamWorkService.setListener(teamCallback);
        teamWorkService.execute(showProgressDialog);
    }

    private void showWorkStreamsOnUi() {
        runOnUiThread(this::renderWorkStreams);
    }

    private void renderWorkStreams() {
        // Reads from the request stored in teamWorkService, which after a successful fetch is the
        // one that just finished.
        PagedTeamList teamDetail = teamWorkService.getTeamDetail();
        if (teamDetail != null) {
            showTeamHeader(teamDetail);
            ArrayList<ListItem> children = teamDetail.getWorkStreams();
            // A null or empty list skips adapter creation, so an earlier adapter stays in place
            // and updateEmptyState shows the message only if it has no items.
            if (children != null && children.size() > 0) {
                emptyMessageView.setVisibility(View.GONE);
                dragListView.setVisibility(View.VISIBLE);
                // The adapter receives each item paired with a new id from nextItemId.
                List<Pair<Long, ListItem>> resultList = new ArrayList<>();
                for (int i = 0; i < children.size(); i++) {
                    long itemId = nextItemId++;
                    ListItem item = children.get(i);
                    resultList.add(new Pair<>(itemId, item));
                }
                dragListView.setLayoutManager(new LinearLayoutManager(BrilaLorApplication.getAppContext()));
                // Each render builds a new adapter over the new list, replacing the old one, with
                // this activity handling clicks.
                adapter = new WorkStreamAdapter(resultList, R.layout.team_workstream_list_item, R.id.item_layout, true, this);
                dragListView.setAdapter(adapter, true);
                dragListView.setCanDragHorizontally(false);
                // Drags use the custom drag item below, so the floating copy looks like a row.
                dragListView.setCustomDragItem(new WorkStreamsActivity.WorkStreamDragItem(BrilaLorApplication.getAppContext(),
                        R.layout.team_workstream_list_item));
            } else {
                updateEmptyState();
            }
        }
    }

    /**
     * Builds the floating view shown while a row is dragged. It copies the row's texts into it and
     * sizes it to match the pressed row.
     */
    private static class WorkStreamDragItem extends DragItem {
        WorkStreamDragItem(Context context, int layoutId) {
            super(context,layoutId);
        }
        @Override
        public void onBindDragView(View view, View dragView) {
            // Every text field is looked up in both views by the same id, so both layouts must
            // contain all seven.
            WBTextView workStreamName = view.findViewById(R.id.work_stream_name);
            WBTextView
                    redCount = view.findViewById(R.id.redCount);
            WBTextView
                    lateCount = view.findViewById(R.id.lateCount);
            WBTextView
                    doingCount = view.findViewById(R.id.doingCount);
            WBTextView pace = view.findViewById(R.id.pace);
            WBTextView
                    priority = view.findViewById(R.id.priority);
            WBTextView
                    dateView = view.findViewById(R.id.date_view);
            ((WBTextView) dragView.findViewById(R.id.work_stream_name))
                    .setText(workStreamName.getText());
            ((WBTextView) dragView.findViewById(R.id.redCount))
                    .setText(redCount.getText());
            ((WBTextView) dragView.findViewById(R.id.lateCount))
                    .setText(lateCount.getText());
            ((WBTextView) dragView.findViewById(R.id.doingCount))
                    .setText(doingCount.getText());
            ((WBTextView) dragView.findViewById(R.id.pace))
                    .setText(pace.getText());
            ((WBTextView) dragView.findViewById(R.id.priority))
                    .setText(priority.getText());
            ((WBTextView) dragView.findViewById(R.id.date_view))
                    .setText(dateView.getText());
            // The foreground drawable sets the dragged copy apart from the rows still in the list.
            dragView.setForeground(ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.team_view_drag_foreground));
        }
        @Override
        public void onMeasureDragView(View view, View dragView) {
            // Size the drag view like the clicked view, allowing for the padding difference of the item layouts
            FrameLayout dragItem = dragView
                    .findViewById(R.id.item_layout);
            FrameLayout clickedItem = view
                    .findViewById(R.id.item_layout);
            // Adds the extra padding of the drag layout. With drag padding of 8 left and 8 right,
            // and row padding of 4 and 4, the difference is 8, so a row 300 wide gives a drag view
            // 308 wide.
            int widthDiff = dragItem.getPaddingLeft() -
                    clickedItem.getPaddingLeft() + dragItem.getPaddingRight()
                    - clickedItem.getPaddingRight();
            int heightDiff = dragItem.getPaddingTop()
                    - clickedItem.getPaddingTop()
                    + dragItem.getPaddingBottom()
                    - clickedItem.getPaddingBottom();
            int width = view.getMeasuredWidth() + widthDiff;
            int height = view.getMeasuredHeight() + heightDiff;
            dragView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            // Measured with EXACTLY specs so the drag view takes precisely the computed size.
            dragView.measure(widthSpec, heightSpec);
        }
    }

    private void readTeamIdFromIntent() {
        // Any value other than empty or "null" must parse as an int, or Integer.parseInt throws
        // NumberFormatException. With no intent, teamId keeps its default of 0.
        if (getIntent() != null) {
            String id = getIntent().getStringExtra("ws_model");
            if (TextUtils.isEmpty(id) || "null".equals(id)) {
                teamId = 0;
            } else teamId = Integer.parseInt(id);
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.workstreams));
    }

    private void updateEmptyState() {
        // This only hides the list; renderWorkStreams makes it visible again when items arrive.
        if (adapter == null || adapter.getItemCount() == 0) {
            dragListView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
        }
    }

    private void showTeamHeader(PagedTeamList teamDetail) {
        teamLayout.setVisibility(View.GONE);
        // Ids -1 and -2 use fixed labels. Any other id takes its name from getTeamName.
        if (teamId == -1) teamNameView.setText(getString(R.string.personal));
        else if (teamId == -2) teamNameView.setText(getString(R.string.shared));
        else teamNameView.setText(teamDetail.getTeamName());
        // INVISIBLE rather than GONE keeps the count's space in the header when the work stream
        // count is 0 or less.
        if (teamDetail.getWorkStreamCount() > 0) {
            wsCountLayout.setVisibility(View.VISIBLE);
            // The count comes from the team detail, not from the number of rows in the list.
            wsCountView.setText(String.valueOf(teamDetail.getWorkStreamCount()));
        } else wsCountLayout.setVisibility(View.INVISIBLE);
        memberCountView.setText(String.valueOf(teamDetail.getMemberCount()));
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once, and the fetch's own progress dialog shows the wait instead.
        fetchWorkStreams(true);
        swipeLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 118 is the request code used when the board view is launched from
        // onWorkStreamClick.
        if (requestCode == RequestCode.ACTION_ITEM_LIST_REQUEST || requestCode == 118 || requestCode == RequestCode.TEAM_ADD_WORK_STREAM_REQUEST || requestCode == RequestCode.EDIT_TEAM_REQUEST || requestCode == RequestCode.VIEW_TEAM_REQUEST || requestCode == RequestCode.TEAM_MODIFY_WORK_STREAM_REQUEST) {
            if (resultCode == ResultCode.TEAM_WORK_STREAM_ADDED || resultCode == ResultCode.TEAM_NAME_CHANGED || resultCode == ResultCode.TEAM_MEMBER_DELETED || resultCode == RESULT_OK) {
                // Marks this activity's own result as OK so its caller also sees the change, then
                // reloads the list.
                setResult(RESULT_OK);
                fetchWorkStreams(true);
            }
        }
    }

    @Override
    public void onWorkStreamClick(ListItem workStream) {
        Record currentStream = (Record) workStream;
        Intent intent;
        int value = BrilaLorApplication.getInstance().getViewMode();
        boolean isPersonal = (teamId == 0);
        if (value == 1) {
            intent = new Intent(this, BoardViewActivity.class);
            intent.putExtra("type_work_stream", currentStream.getId());
            intent.putExtra("work_stream_name", currentStream.getName());
            intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
            intent.putExtra("from_index", getFromIndex());
            startActivityForResult(intent, 118);
        } else {
            intent = new Intent(this, ActionItemListActivity.class);
            intent.putExtra("launch_work_stream_ai_key", currentStream.getId());
            intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
            intent.putExtra("launch_work_stream_name_key",
                    currentStream.getName());
            intent.putExtra("from_index", getFromIndex());
            startActivityForResult(intent, RequestCode.ACTION_ITEM_LIST_REQUEST);
        }
    }
}
