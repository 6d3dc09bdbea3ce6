/*
 * Loads one key result's update history and shows it as a header plus a list. When the view is
 * created, fetchKeyResultUpdate configures the KEY_RESULT provider from DataFactory with the
 * host's metric id and runs it. The listener from createListener reacts to the
 * "fetch_key_result_update" key by reading the metric detail back from that same provider and
 * binding it on the UI thread. Errors become dialogs, and an empty result shows the empty message
 * in place of the list. keyResultProvider is assigned by each fetch and read on success, so a
 * fetch must run before any refresh.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.decor.DividerItemDecoration;
import app.decor.ObjectiveDetailItem;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import dialog.AlertDialogBuilder;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyResultUpdateFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    private WBTextView headerText = null;
    private WBTextView countText = null;
    private WBTextView targetCountText = null;
    private ObjectiveRequest keyResultProvider = null;
    private RecyclerView updateRecyclerView = null;
    private MultiTypeAdapter adapter = null;
    private WBTextView emptyMessageView = null;

    private View headerLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up only when the base class returned a view; otherwise every view field
        // stays null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_kr_update);
        if (view != null) {
            headerLayout = view.findViewById(R.id.keyResultHeaderLayout);
            // The header stays hidden until bindKeyResult receives a non-null detail.
            headerLayout.setVisibility(View.GONE);
            headerText = view.findViewById(R.id.keyResultHeader);
            countText = view.findViewById(R.id.count);
            targetCountText = view.findViewById(R.id.targetCount);
            updateRecyclerView = view.findViewById(R.id.kRUpdateRecyclerView);
            emptyMessageView = view.findViewById(R.id.emptyListMessage);
            // The layout manager is built with the application context from AppHolder, while the
            // divider below uses the activity.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            updateRecyclerView.setLayoutManager(linearLayoutManager);
            DividerItemDecoration decoration = new DividerItemDecoration(requireActivity(), 1,
                    ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_bigger));
            updateRecyclerView.addItemDecoration(decoration);
            // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size,
            // so it can skip measuring itself again on each update.
            updateRecyclerView.setHasFixedSize(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only once the views exist, because the success path binds straight into
        // them.
        fetchKeyResultUpdate();
    }

    /**
     * Each call gets a provider from DataFactory, replaces keyResultProvider, sets params, key and
     * listener, and then runs it with execute(true).
     */
    public void fetchKeyResultUpdate() {
        if (headerLayout != null) {
            // headerLayout is null before onCreateView, so the keyboard is hidden only once the
            // view has been built.
            DialogUtils.hideKeyboard(headerLayout);
        }
        keyResultProvider = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        CompositeKey request = new CompositeKey("metric", "fetch_key_result_update");
        HashMap<String, Object> params = new HashMap<>();
        // metric_id is added only when the host is a KeyResultUpdateActivity; under any other host
        // the request goes out with an empty map.
        if (getActivity() != null & getActivity() instanceof KeyResultUpdateActivity) {
            params.put("metric_id", ((KeyResultUpdateActivity) getActivity()).getMetricId());
        }
        keyResultProvider.setParams(params);
        keyResultProvider.setKey(request);
        EmptyResponseListener listener = createListener();
        keyResultProvider.setListener(listener);
        keyResultProvider.execute(true);
    }

    /**
     * The listener matches responses and errors on the second part of the CompositeKey, which must
     * equal the name set in fetchKeyResultUpdate.
     */
    private EmptyResponseListener createListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object response) {
                CompositeKey compositeKey = (CompositeKey) response;
                // Responses carrying any other key only hide the progress.
                if ("fetch_key_result_update".equals(compositeKey.getSecond())) {
                    refreshKeyResult(KeyResultUpdateFragment.this);
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object request) {
                // Errors that arrive after the fragment is detached are dropped, progress
                // included, because requireActivity throws when the fragment is not attached.
                if (isAdded()) {
                    if (DialogUtils.isNetworkError(errorInfo)) {
                        // A network error takes precedence, and its dialog is shown whatever
                        // request failed.
                        requireActivity().runOnUiThread(this::showNoInternetDialog);
                    } else if (request instanceof CompositeKey) {
                        if ("fetch_key_result_update".equals(((CompositeKey) request).getSecond())) {
                            requireActivity().runOnUiThread(this::showFetchErrorDialog);
                        }
                    }
                    hideProgress();
                }
            }

            private void showNoInternetDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dismissDialog(dialog, which));
                builder.show();
            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_key_result_update_error)
                        .setPositiveButton((dialog, which) -> dismissErrorDialog(dialog, which));
                builder.show();
            }

            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private static void dismissErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Static entry point that the anonymous listener uses to reach the private update path.
     */
    static void refreshKeyResult(KeyResultUpdateFragment updateFragment) {
        updateFragment.updateKeyResultView();
    }

    public RecyclerView getUpdateRecyclerView() {
        return updateRecyclerView;
    }

    /**
     * Binds a detail on the UI thread. A null detail, or one with no metric rows, falls through to
     * the empty state, and the header stays as it was.
     */
    private void bindKeyResult(ObjectiveDetailItem detailItem) {
        if (detailItem != null) {
            headerLayout.setVisibility(View.VISIBLE);
            headerText.setText(detailItem.getPercentage());
            countText.setText(detailItem.getState());
            try {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read.
                // That case is caught, so the count keeps its previous colour. For example,
                // "#FF0000" turns the text red.
                countText.setTextColor(Color.parseColor(detailItem.getOwnerName()));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }

            // The target line is written only when getObjectiveId is non-empty; otherwise it keeps
            // whatever text it already had.
            if (!android.text.TextUtils.isEmpty(detailItem.getObjectiveId())) {
                targetCountText.setText(String.format("Target: %s", detailItem.getColor()));
            }

            ArrayList<ListItem> metricItems = detailItem.getMetrics();
            if (metricItems != null && metricItems.size() > 0) {
                emptyMessageView.setVisibility(View.GONE);
                updateRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is created once and reused, so later refreshes only swap its items.
                if (adapter == null) {
                    adapter = new MultiTypeAdapter(getActivity(), this);
                    updateRecyclerView.setAdapter(adapter);
                }
                adapter.setItems(metricItems);
                adapter.notifyDataSetChanged();
            } else {
                postEmptyState();
            }

        } else {
            postEmptyState();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateKeyResultView() {
        // The detail is read on the calling thread and then bound on the UI thread. Nothing is
        // bound if the fragment has no activity.
        ObjectiveDetailItem detailItem = keyResultProvider.getMetricDetail();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> bindKeyResult(detailItem));
        }
    }

    private void showEmptyState() {
        // Once the list has held items, an empty refresh leaves it showing. For example, three
        // rows followed by a response with zero metrics keep the three rows visible.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            updateRecyclerView.setVisibility(View.GONE);
        }
    }

    private void postEmptyState() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(this::showEmptyState);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
    }
}
