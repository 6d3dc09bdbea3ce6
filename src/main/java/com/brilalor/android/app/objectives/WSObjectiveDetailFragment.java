/*
 * Loads the workstreams of a goal into a list and opens a workstream's action-item list when one
 * is tapped. The request starts in onViewCreated, after onCreateView has looked up the list and
 * the empty message. A WorkstreamLoader from DataFactory carries the goal id and a callback. On
 * success the callback reads the loader's workstreams and renders them on the UI thread through
 * one lazily created MultiTypeAdapter; on failure it queues an error dialog.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.widgets.WBTextView;

import base.BaseFragment;

import app.decor.DividerItemDecoration;
import app.decor.WorkstreamItem;
import app.decor.WorkstreamLoader;

import java.util.ArrayList;
import java.util.HashMap;

import app.service.DataFactory;

import dialog.AlertDialogBuilder;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

public class WSObjectiveDetailFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    private RecyclerView recyclerView = null;
    /**
     * Kept so that loadItems can read the results from the loader that ran.
     */
    private WorkstreamLoader workstreamRequest = null;
    private WBTextView emptyMessageView = null;
    /**
     * Created on the first non-empty result and reused; updateEmptyState checks its item count.
     */
    private MultiTypeAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = super.onCreateView(inflater, container, savedInstance);
        setContentLayout(R.layout.fragment_wsobjective_detail);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        if (view != null) {
            this.recyclerView = view.findViewById(R.id.wsRecyclerView);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1,
                    ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_smaller));
            this.recyclerView.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            this.recyclerView.setLayoutManager(layoutManager);
            this.emptyMessageView = view.findViewById(R.id.emptyListMessage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views exist by the time results come back.
        fetchWorkstream();
    }

    private void fetchWorkstream() {
        workstreamRequest = (WorkstreamLoader) DataFactory.getInstance(DataFactory.DataType.WORKSTREAM);
        // The callback matches the second part of this key to decide whether to render results or
        // show the fetch error dialog.
        CompositeKey requestKey = new CompositeKey("workstream", "fetch_workstream");
        HashMap<String, Object> params = new HashMap<>();
        // The goal id is added only when the host is WSObjectiveDetailActivity; with any other
        // host the request goes out with no parameters.
        if (this.getActivity() != null & this.getActivity() instanceof WSObjectiveDetailActivity) {
            params.put("goalId", ((WSObjectiveDetailActivity) this.getActivity()).getGoalId());
        }
        workstreamRequest.setParams(params);
        workstreamRequest.setKey(requestKey);
        EmptyResponseListener searchCallback = createWorkstreamCallback();
        workstreamRequest.setListener(searchCallback);
        workstreamRequest.execute(true);
    }

    private EmptyResponseListener createWorkstreamCallback() {

        return new EmptyResponseListener() {
            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                // Skipped once detached; the list and empty message are not changed on error, only
                // progress is hidden.
                if (isAdded()) {
                    //Check if it is a network issue
                    if (DialogUtils.isNetworkError(errorInfo)) {
                        // A Network error
                        requireActivity().runOnUiThread(() -> showNetworkErrorDialog());
                    } else if (key instanceof CompositeKey) {
                        CompositeKey cKey = (CompositeKey) key;
                        if ("fetch_workstream".equals(cKey.getSecond())) {
                            // Show error dialog
                            requireActivity().runOnUiThread(() -> showFetchErrorDialog());
                        }
                    }
                    hideProgress();
                }
            }

            private void showNetworkErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, id) -> dismissNetworkDialog(dialog, id));
                builder.show();
            }

            private void dismissNetworkDialog(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_workstream_error)
                        .setPositiveButton((dialog, id) -> dismissFetchErrorDialog(dialog, id));
                builder.show();
            }

            private void dismissFetchErrorDialog(DialogInterface dialog, int id) {
                dialog.dismiss();
            }


            @Override
            public void onSuccess(Object key) {
                // A different second part skips rendering but still hides the progress.
                CompositeKey cKey = (CompositeKey) key;
                if ("fetch_workstream".equals(cKey.getSecond())) {
                    handleFetchSuccess();
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onRetry() {
                // Asks the host activity, which must be a WBSuperActivity, to show its
                // unauthorised dialog.
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

        };
    }


    private void handleFetchSuccess() {
        // Show results
        loadItems();
        // If items are found, hide the empty message
        // if no items are found, show empty message
    }

    private void showEmptyState() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateEmptyState());
        }
    }

    private void updateEmptyState() {
        // Shows the empty message only if nothing has been loaded yet: with 4 rows already in the
        // adapter, an empty result leaves those rows on screen.
        if (adapter == null || adapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadItems() {
        // Read on the calling thread, then rendered on the UI thread; without an attached activity
        // nothing is shown.
        ArrayList<ListItem> items = workstreamRequest.getWorkstreams();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showItems(items));
        }
    }

    private void showItems(ArrayList<ListItem> items) {
        // Set data on list
        if (items != null && items.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new MultiTypeAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();

        } else {
            showEmptyState();
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int actionId, View clickedView) {
        if (item != null) {
            WorkstreamItem itm = (WorkstreamItem) item;
            Intent intent = new Intent(getActivity(), ActionItemListActivity.class);
            // A tag team id of "0" marks the workstream as personal and "7" does not; a
            // non-numeric id makes parseInt throw.
            boolean isPersonal = Integer.parseInt(itm.getTagTeamId()) == 0;
            // The workstream id is sent as text by string concatenation.
            intent.putExtra("launch_work_stream_ai_key", itm.getWsId() + "");
            intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
            intent.putExtra("launch_work_stream_name_key", itm.getName());
            // The host must be a WBSuperActivity; its from index is passed on unchanged.
            intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
            startActivity(intent);

        }
    }
}
