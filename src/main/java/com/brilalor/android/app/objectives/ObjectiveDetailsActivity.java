/*
 * Shows one objective's details as a list of child items, fetched from the OBJECTIVE_DETAIL
 * provider using the "objective_id" intent extra. onCreate reads the id, wires the list and
 * pull-to-refresh, starts a first fetch and registers two result launchers. The fetch listener
 * then either posts showObjectiveDetails to the UI thread or shows an error dialog. Tapping a key
 * result row opens its detail screen, a meeting screen, comments or workstreams. A successful
 * return from key results or comments triggers a refetch, and resultChanged lets onBackPressed
 * report RESULT_OK to the caller.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.decor.DividerItemDecoration;
import app.decor.GoalItem;
import app.decor.KeyResultItem;
import app.decor.ObjectiveDetailRequest;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;
import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import dialog.AlertDialogBuilder;

import java.util.HashMap;

public class ObjectiveDetailsActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2,
        SwipeRefreshLayout.OnRefreshListener {

    private GoalItem objectiveDetail = null;
    /**
     * Starts empty and becomes null when the intent lacks the extra; the isEmpty check in
     * fetchObjectiveDetail treats both alike.
     */
    private String objectiveId = "";
    private RecyclerView metricList = null;
    /**
     * Replaced on every fetch. The listener reads its error message and detail, so it always
     * reflects the latest request.
     */
    private ObjectiveDetailRequest objectiveProvider = null;
    private MultiTypeAdapter adapter;
    /**
     * Set only by an OK result from the key result screen and never cleared, so a single change
     * marks the whole visit.
     */
    private boolean resultChanged = false;
    private ActivityResultLauncher<Intent> keyResultLauncher;
    private ActivityResultLauncher<Intent> commentLauncher;
    private WBTextView emptyMessageView;
    private SwipeRefreshLayout swipeRefresh;

    private void readObjectiveIdFromIntent() {
        if (getIntent() != null) {
            objectiveId = getIntent().getStringExtra("objective_id");
        }
    }

    /**
     * showProgress is false for the first load from onCreate, and true for pull-to-refresh and for
     * returns from child screens.
     */
    private void fetchObjectiveDetail(boolean showProgress) {
        objectiveProvider = (ObjectiveDetailRequest)
                DataFactory.getInstance(DataFactory.DataType.OBJECTIVE_DETAIL);
        CompositeKey request = new CompositeKey("objective_detail", "fetch_objective_detail");
        HashMap<String, Object> params = new HashMap<>();
        objectiveProvider.setParams(params);
        // goal_id is sent only for a non-empty id; otherwise the request carries no id at all.
        if (!TextUtils.isEmpty(objectiveId)) {
            params.put("goal_id", objectiveId);
        }
        objectiveProvider.setKey(request);
        EmptyResponseListener listener = createFetchListener();
        objectiveProvider.setListener(listener);
        objectiveProvider.execute(showProgress);
    }

    private EmptyResponseListener createFetchListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // Even a successful response is checked for a provider error message. A non-empty
                // message is shown through showErrorDialogAsync, and the list is not refreshed.
                if (TextUtils.isEmpty(getObjectiveProvider(ObjectiveDetailsActivity.this).getErrorMessage())) {
                    CompositeKey compositeKey = (CompositeKey) response;
                    // Success for any other key only hides the progress.
                    if ("fetch_objective_detail".equals(compositeKey.getSecond())) {
                        refreshObjectiveDetails(ObjectiveDetailsActivity.this);
                    }
                } else {
                    showErrorDialogAsync(getObjectiveProvider(ObjectiveDetailsActivity.this).getErrorMessage());
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object request) {
                // A network error wins over the request key, and its dialog also triggers the
                // empty state.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    ObjectiveDetailsActivity.this.runOnUiThread(this::showNoInternetDialog);
                } else if (request instanceof CompositeKey) {
                    if ("fetch_objective_detail".equals(((CompositeKey) request).getSecond())) {
                        ObjectiveDetailsActivity.this.runOnUiThread(this::showFetchErrorDialog);
                    }
                }
                // Progress is hidden on every error path, since the activity has no attached check
                // to make.
                hideProgress();
            }

            private void showNoInternetDialog() {
                // The empty message appears only if the list has no items yet, so data from an
                // earlier load stays visible.
                triggerEmptyState(ObjectiveDetailsActivity.this);
                AlertDialogBuilder builder = new AlertDialogBuilder(ObjectiveDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dismissDialog(dialog, which));
                builder.show();
            }

            @Override
            public void onRetry() {
                // Delegates to the activity's own unauthorised dialog.
                ObjectiveDetailsActivity.this.showUnauthorisedDialogAsync();
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ObjectiveDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_my_objective_detail_error)
                        .setPositiveButton((dialog, which) -> dismissErrorDialog(dialog, which));
                builder.show();
            }

            private static void dismissErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        emptyMessageView = (WBTextView) findViewById(R.id.emptyListMessage);

        metricList = (RecyclerView) findViewById(R.id.metricListRecyclerView);
        // The list stays hidden until the first detail with children arrives.
        metricList.setVisibility(View.GONE);
        ViewTreeObserver vto = metricList.getViewTreeObserver();
        // The view tree observer reports every scroll in the window, and each one re-evaluates
        // whether pull-to-refresh is allowed.
        vto.addOnScrollChangedListener(this::updateRefreshEnabled);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        metricList.setLayoutManager(linearLayoutManager);
        // getDimension returns pixels as a float, which the cast truncates. For example, 42.0
        // becomes 42.
        DividerItemDecoration decoration = new DividerItemDecoration(this, 1,
                ContextCompat.getDrawable(this, R.drawable.list_divider_smaller),
                (int) getResources().getDimension(R.dimen.sixteen_dp));
        metricList.addItemDecoration(decoration);
    }

    // Pull-to-refresh is only allowed while the list is scrolled to the top.
    private void updateRefreshEnabled() {
        // An offset of 0 enables refresh, while any positive offset, such as 120 pixels, disables
        // it.
        int topRowVerticalPosition = metricList.computeVerticalScrollOffset();
        boolean refreshEnabled = topRowVerticalPosition == 0;
        swipeRefresh.setEnabled(refreshEnabled);
    }

    private void showObjectiveDetails() {
        // Reads from the provider of the latest fetch. A null detail returns early and leaves the
        // screen exactly as it was.
        objectiveDetail = objectiveProvider.getObjectiveDetail();
        if (objectiveDetail == null) {
            return;
        }

        if (objectiveDetail.getChildren() != null && objectiveDetail.getChildren().size() > 0) {
            metricList.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
            // The adapter is created on the first non-empty load and reused after that.
            if (adapter == null) {
                adapter = new MultiTypeAdapter(this, this);
                metricList.setAdapter(adapter);
            }
            adapter.setItems(objectiveDetail.getChildren());
            adapter.notifyDataSetChanged();
        } else {
            postEmptyState();
        }
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed finishes the activity, or the caller
        // would not receive RESULT_OK.
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up views. Both launchers are registered
        // in onCreate, as registerForActivityResult requires, and before any click can launch
        // them.
        setContentLayout(R.layout.activity_objective_detail);
        readObjectiveIdFromIntent();
        initViews();
        setupToolbar();
        fetchObjectiveDetail(false);
        registerKeyResultLauncher();
        registerCommentLauncher();
    }

    /**
     * A comment change refetches the detail but does not set resultChanged.
     */
    private void onCommentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            fetchObjectiveDetail(true);
        }
    }

    /**
     * An OK return both marks the visit as changed for onBackPressed and reloads the list with
     * progress shown.
     */
    private void onKeyResultResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            resultChanged = true;
            fetchObjectiveDetail(true);
        }
    }

    private void registerCommentLauncher() {
        commentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCommentResult);
    }

    private void registerKeyResultLauncher() {
        keyResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onKeyResultResult);
    }

    private void showEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            metricList.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void postObjectiveDetails() {
        // runOnUiThread runs the binding at once on the UI thread and posts it from any other
        // thread.
        runOnUiThread(this::showObjectiveDetails);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.view_okr));
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem listItem, int position, View view) {
        if(listItem instanceof KeyResultItem) {
            KeyResultItem keyResultItem = (KeyResultItem) listItem;
            int viewId = view.getId();
            if (viewId == R.id.content_layout) {
                // Launched through keyResultLauncher, so an OK return flags resultChanged and
                // refetches. fromIndex is inherited from the superclass.
                Intent intent = new Intent(this, KeyResultActivity.class);
                intent.putExtra("metric_id", keyResultItem.getId());
                intent.putExtra("goal_id", objectiveId);
                intent.putExtra("is_from_okr_screen", true);
                intent.putExtra("from_index", fromIndex);
                keyResultLauncher.launch(intent);
            } else if(viewId == R.id.add_to_agenda_layout) {
                CommonUtils.openMeetingActivity(this, keyResultItem.getId(), "from_key_results");
            } else if(viewId == R.id.workstreamLayout) {
                // The item's key string picks the target. Comments return through commentLauncher
                // and cause a refetch, while workstreams use startActivity and report nothing
                // back.
                if(keyResultItem.getKey().equals("Comments")) {
                    Intent intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("from_index", fromIndex);
                    intent.putExtra("goal_id", keyResultItem.getId());
                    commentLauncher.launch(intent);
                } else if(keyResultItem.getKey().equals("Workstreams")) {
                    Intent intent = new Intent(this, WSObjectiveDetailActivity.class);
                    intent.putExtra("from_index", fromIndex);
                    intent.putExtra("goal_id", keyResultItem.getId());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, and any progress for the fetch comes from execute(true)
        // instead.
        fetchObjectiveDetail(true);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Static helpers that the fetch listener calls to post UI work and to read the current
     * provider.
     */
    static void refreshObjectiveDetails(ObjectiveDetailsActivity activity) {
        activity.postObjectiveDetails();
    }

    static void triggerEmptyState(ObjectiveDetailsActivity activity) {
        activity.postEmptyState();
    }

    static ObjectiveDetailRequest getObjectiveProvider(ObjectiveDetailsActivity activity) {
        return activity.objectiveProvider;
    }

    private void postEmptyState() {
        runOnUiThread(this::showEmptyState);
    }
}
