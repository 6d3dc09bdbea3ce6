/*
 * Lists organisation objectives with pull-to-refresh and page-by-page loading at the end of the
 * list. fetchObjectives configures the objectives loader and runs it, and the listener built by
 * createListener routes results back to the UI thread, either appending a page or showing the full
 * list. Loaded items are kept in the objectives field and mirrored into the application object, so
 * a new view of the fragment starts from the list kept there. The refreshing flag marks a
 * load-more page in flight rather than a pull-to-refresh, and it decides which path success and
 * error take.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;

public class OrgObjectivesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2 {
    private ObjectivesLoader objectiveManager = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefresh = null;
    private WBTextView emptyMessage = null;
    private MultiTypeAdapter adapter = null;
    /**
     * True only while a load-more page request is outstanding; onRefresh clears it.
     */
    private boolean refreshing;
    /**
     * True only during the fetch started by onRefresh, so that fetch bypasses the loader's cache.
     */
    private boolean forceReload;
    private ResponseListener objectivesListener;
    /**
     * Items shown so far; this same list object is handed to the loader and stored in the
     * application.
     */
    private ArrayList<ListItem> objectives;
    private BrilaLorApplication app;
    private final EndlessScrollListener loadMoreListener = new EndlessScrollListener(false) {
        @Override
        public void onLoadMore() {
            // Adds a loading footer that handleSuccess or onError removes later, then fetches the
            // next page; setting refreshing first makes the loader skip its cache and routes the
            // result to the append path.
            if (adapter != null) {
                adapter.addLoadingItem();
                refreshing = true;
                fetchObjectives(true);
            }
        }

        @Override
        public void onLoadPrevious() {

        }
    };

    /**
     * The key, an empty filter map, the current items, the cache flag and the listener are set on
     * the loader before each execute, and showLoader goes to execute. The listener is created once
     * and reused across calls.
     */
    private void fetchObjectives(boolean showLoader) {
        objectiveManager = (ObjectivesLoader) DataFactory.getInstance(DataFactory.DataType.OBJECTIVES);
        CompositeKey compositeKey = new CompositeKey("objectives", "org_objectives");
        HashMap<String, Object> filterMap = new HashMap<>();
        objectiveManager.setParams(filterMap);
        objectiveManager.setKey(compositeKey);
        if (objectivesListener == null) {
            objectivesListener = createListener();
        }
        objectiveManager.setOrgItems(objectives);
        // Paging and pull-to-refresh both skip the cache; the first load after the view is created
        // may use it.
        objectiveManager.setIgnoreCache(refreshing || forceReload);
        objectiveManager.setListener(objectivesListener);
        objectiveManager.execute(showLoader);
    }

    private EmptyResponseListener createListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object o) {
                CompositeKey mKey = (CompositeKey) o;
                // Only a result for the org_objectives key updates the list, but progress is
                // hidden for any result.
                if ("org_objectives".equals(mKey.getSecond()) && getActivity() != null) {
                    getActivity().runOnUiThread(this::handleSuccess);
                }
                hideProgress();
            }

            private void handleSuccess() {
                if (refreshing) {
                    // Removes the footer added in onLoadMore before appending the page;
                    // resetLoading lets the scroll listener request another page.
                    adapter.removeLastItem();
                    appendFetchedObjectives();
                    refreshing = false;
                    loadMoreListener.resetLoading();
                } else
                    showObjectivesList();
            }

            @Override
            public void onCancel() {
                // Progress is shown only for full loads, since a page load already shows its
                // footer.
                if (!refreshing) {
                    showProgress();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object o) {
                boolean networkError = DialogUtils.isNetworkError(errorInfo);
                if (getActivity() != null) {
                    // A failed page load removes the footer and keeps the listed items; any other
                    // error shows the empty state. The network-error dialog takes priority, and
                    // the fetch-error dialog appears only for this fragment's key.
                    if (refreshing) {
                        getActivity().runOnUiThread(() -> {
                            adapter.removeLastItem();
                            refreshing = false;
                            loadMoreListener.resetLoading();
                        });
                    } else {
                        showEmptyState();
                    }
                    if (networkError) {
                        getActivity().runOnUiThread(this::showNetworkErrorDialog);
                    } else if (o instanceof CompositeKey && "org_objectives".equals(((CompositeKey) o).getSecond())) {
                        getActivity().runOnUiThread(this::showFetchErrorDialog);
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                // The host must be a WBSuperActivity, which shows the dialog.
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            private void showNetworkErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();

            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_org_objectives_error).setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }
        };
    }

    private void showEmptyMessage() {
        emptyMessage.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void appendFetchedObjectives() {
        // A null or empty page marks the end of the list, and further scroll loads stay disabled
        // until onRefresh enables them again. Otherwise the page goes into both the kept list and
        // the adapter, e.g. 20 shown items plus a page of 10 leave 30 in objectives.
        List<ListItem> objectiveItems = objectiveManager.getOrgObjectives();
        if (objectiveItems != null && objectiveItems.size() > 0) {
            objectives.addAll(objectiveItems);
            app.setOrgObjectives(objectives);
            emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.appendItems(objectiveItems);
            adapter.notifyDataSetChanged();
        } else {
            loadMoreListener.setLoadingDisabled(true);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showObjectivesList() {
        List<ListItem> newObjectives;
        // A non-empty kept list is shown as is and the loader's result is not read; only when
        // nothing is kept are the loader's items copied in and cached in the application.
        if (objectives != null && objectives.size() > 0) {
            newObjectives = objectives;
        } else {
            newObjectives = objectiveManager.getOrgObjectives();
            objectives.addAll(newObjectives);
            app.setOrgObjectives(objectives);
        }
        if (!newObjectives.isEmpty()) {
            emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter is created on the first non-empty result, so load-more does nothing
            // before then because onLoadMore needs an adapter.
            if (adapter == null) {
                adapter = new MultiTypeAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            adapter.appendItems(newObjectives);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        // Switches to the empty message on the UI thread and does nothing once the fragment has no
        // activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::showEmptyMessage);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With refreshing false the first result goes through showObjectivesList rather than the
        // append path.
        refreshing = false;
        fetchObjectives(false);
    }

    @Override
    public void onRefresh() {
        // Clearing the kept list and the adapter makes showObjectivesList use the loader's fresh
        // items. forceReload is reset right after fetchObjectives because setIgnoreCache has
        // already read it.
        refreshing = false;
        objectives.clear();
        if (adapter != null)
            adapter.clearItems();
        loadMoreListener.setLoadingDisabled(false);
        forceReload = true;
        fetchObjectives(true);
        forceReload = false;
        // The swipe spinner stops at once, and the loader's own progress shows instead.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_org_objectives);
        if (view != null) {
            swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
            swipeRefresh.setOnRefreshListener(this);
            emptyMessage = view.findViewById(R.id.emptyListMessage);
            recyclerView = view.findViewById(R.id.orgObjectiveRecyclerView);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireActivity(), 1, ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_smaller));
            recyclerView.addItemDecoration(dividerItemDecoration);
            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(loadMoreListener);
            loadMoreListener.setLayoutManager(layoutManager);
            app = (BrilaLorApplication) (requireActivity().getApplication());
            objectives = new ArrayList<>();
            // The application's list replaces the new one, and a null value falls back to an empty
            // list, so objectives is never null once the view exists.
            objectives = app.getOrgObjectives();
            if (objectives == null)
                objectives = new ArrayList<>();
        }
        return view;
    }

    @Override
    public void onItemClick(BaseViewHolder baseViewHolder, ListItem listItem, int position, View view) {
        // The item id is parsed as an int, so a non-numeric id throws NumberFormatException; the
        // host must be a WBSuperActivity to supply from_index.
        if (listItem != null && getActivity() instanceof WBSuperActivity) {
            Intent intent = new Intent(getActivity(), ViewTeamObjectivesActivity.class);
            intent.putExtra("team_id", Integer.parseInt(listItem.getId()));
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            startActivity(intent);
        }
    }
}
