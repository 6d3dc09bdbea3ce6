/*
 * Runs an objective search and pages through its results in a RecyclerView. newSearch clears the
 * shared results list and the adapter, then asks runSearch for the first page. When the scroll
 * listener reaches the end, onLoadMore adds a loading row, sets loadingMore and runs the same
 * query again. Replies go to one reused callback, which moves to the UI thread and either builds
 * the list with showResults or, when loadingMore is set, drops the loading row and adds the page
 * with appendResults. onCreateView must run first, because it creates results and the views these
 * methods touch.
 */
package app.decor;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.objectives.UserObjectiveActivity;
import com.brilalor.android.app.objectives.ViewTeamObjectivesActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.service.DataFactory;

import dialog.AlertDialogBuilder;

import base.BaseFragment;

import app.request.CompositeKey;
import app.request.AppHolder;
import app.request.DialogUtils;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class SearchObjectiveFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    private RecyclerView resultsView = null;
    private SearchResultsLoader searchRequest = null;
    private WBTextView emptyView  = null;
    private MultiTypeAdapter adapter = null;
    private String query;
    private ArrayList<ListItem> results;
    private ResponseListener searchCallback;
    /**
     * True only while a further page is in flight. It decides whether a reply replaces the screen
     * or extends it, and it keeps the list visible and the progress indicator hidden during
     * paging.
     */
    private boolean loadingMore;
    private final EndlessScrollListener loadMoreListener = new EndlessScrollListener(false) {
        @Override
        public void onLoadMore() {
            // Before the first page is shown there is no adapter, so scrolling starts no load.
            if(adapter != null) {
                adapter.addLoadingItem();
                loadingMore = true;
                runSearch(query);
            }
        }

        @Override
        public void onLoadPrevious() {

        }
    };

    private void runSearch(String query) {
        if(!TextUtils.isEmpty(query)) {
            // Every call sets up the loader again with the same query, the current results list
            // and the "fetch_comments" action that the callback later checks for.
            searchRequest = (SearchResultsLoader) DataFactory.getInstance(DataFactory.DataType.OBJECTIVE_SEARCH);

            CompositeKey request = new CompositeKey("default","fetch_comments");
            HashMap<String, Object> prevParams = new HashMap<>();

            prevParams.put("search_str",query);


            searchRequest.setParams(prevParams);
            searchRequest.setKey(request);

            // The callback is built once and reused, so all pages share its state through the
            // fragment's fields.
            if(searchCallback == null){
                searchCallback = createSearchCallback();
            }
            searchRequest.setListener(searchCallback);
            searchRequest.setItems(results);
            searchRequest.execute(true);

            // while paging, the current results stay on screen
            if(!loadingMore) {
                resultsView.setVisibility(View.GONE);
            }
        }
    }

    private EmptyResponseListener createSearchCallback() {
        return new EmptyResponseListener()
        {
            @Override
            public void onSuccess(final Object result)
            {
                final CompositeKey request = (CompositeKey) result;

                // Only the fetch_comments action that runSearch sends updates the list. When getActivity()
                // returns null the page is dropped.
                if ("fetch_comments".equals(request.getSecond())) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(this::handleSearchSuccess);
                    }
                }
                // hideProgress runs on the callback's own thread for every reply, whatever its
                // action and whether or not the activity is still there.
                hideProgress();
            }

            private void handleSearchSuccess() {
                // A further page first removes the loading row that onLoadMore added, then appends
                // the page. Only after that does it clear loadingMore and let the scroll listener
                // fire again.
                if(loadingMore) {
                    adapter.removeLastItem();
                    appendResults();
                    loadingMore = false;
                    loadMoreListener.resetLoading();
                } else {
                    showResults();
                }
            }

            @Override
            public void onRetry() {
                if(getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            @Override public void onCancel()
            {
                // A first page shows the progress indicator, while a further page relies on its
                // loading row instead.
                if (!loadingMore) {
                    showProgress();
                }
            }

            @Override
            public void onError(final ErrorInfo errorInfo, final Object payload)
            {
                // Only network errors raise a dialog. A failed further page also drops its loading row.
                if (DialogUtils.isNetworkError(errorInfo) && getActivity() != null) {
                    getActivity().runOnUiThread(this::showNetworkErrorDialog);
                }
                if (loadingMore && getActivity() != null) {
                    getActivity().runOnUiThread(this::handleLoadMoreError);
                }
                hideProgress();
            }

            private void handleLoadMoreError() {
                // Checked again because this runs later on the UI thread, and newSearch may have
                // cleared loadingMore by then; without the check, a real result row could be
                // removed.
                if(loadingMore) {
                    adapter.removeLastItem();
                    loadingMore = false;
                    loadMoreListener.resetLoading();
                }
            }

            private void showNetworkErrorDialog() {
                final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog1, which) -> dismissDialog(dialog1, which));
                builder.show();
            }

            private static void dismissDialog(DialogInterface dialog1, int which) {
                dialog1.dismiss();
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    private void appendResults() {
        if (searchRequest != null) {
            // Nothing happens until the loader reports the search done, yet handleSearchSuccess
            // still clears loadingMore, so the page counts as finished.
            if (searchRequest.getSearchDone()) {
                final ArrayList<ListItem> searchResults = searchRequest.getSearchResults();
                if (searchResults != null && searchResults.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    resultsView.setVisibility(View.VISIBLE);
                    if(adapter != null){
                        adapter.appendItems(searchResults);
                        // results grows with every page, and the next runSearch hands this same
                        // list to the loader.
                        results.addAll(searchResults);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // an empty page ends paging
                    loadMoreListener.setLoadingDisabled(true);
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showResults() {
        if (searchRequest != null) {
            if (searchRequest.getSearchDone()) {
                final ArrayList<ListItem> searchResults = searchRequest.getSearchResults();
                if (searchResults != null && searchResults.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    resultsView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first non-empty result and kept for later
                    // searches. An empty first page shows the empty message and builds no adapter.
                    if(adapter == null)  {
                        adapter = new MultiTypeAdapter(getActivity(), this);
                        resultsView.setAdapter(adapter);
                    }
                    adapter.appendItems(searchResults);
                    results.addAll(searchResults);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyState();
                }
            }
        }
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        resultsView.setVisibility(View.GONE);
    }

    public void hideResults() {
        if (resultsView != null) {
            resultsView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null query does nothing, so the previous results and state stay in place.
     */
    public void newSearch(String query) {
        if(!TextUtils.isEmpty(query)) {
            loadingMore = false;
            this.query = query;
            results.clear();
            if(adapter != null){
                // The listener is disabled only in appendResults, which needs an adapter, so
                // re-enabling it is needed only when one exists.
                loadMoreListener.setLoadingDisabled(false);
                adapter.clearItems();
            }
            runSearch(query);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
         // If the base class returns no view, nothing is set up and results stays null, so a later
         // newSearch would throw at results.clear().
         View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_search_org_objective);
        if (view != null) {
            resultsView = view.findViewById(R.id.searchRecyclerView);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            resultsView.setLayoutManager(mLayoutManager);
            // Orientation 1 with the three-argument constructor draws a full-width line under each
            // row, since dividerSize stays 0, and reserves no space above header items.
            final RecyclerView.ItemDecoration decoration = new DividerItemDecoration(getActivity(), 1, ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_smaller));
            resultsView.addItemDecoration(decoration);

            resultsView.addOnScrollListener(loadMoreListener);
            loadMoreListener.setLayoutManager(mLayoutManager);

            emptyView = view.findViewById(R.id.emptyListMessage);

            results = new ArrayList<>();
        }
        return view;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        if (item != null) {
            // Every clicked item is cast to ObjectiveItem, so other ListItem types throw
            // ClassCastException.
            ObjectiveItem objItem =(ObjectiveItem) item;
            if (getActivity() != null) {
                // Priority holds an ItemType ordinal and picks the screen. SEARCH_GOAL,
                // SEARCH_TEAM and SEARCH_USER each open their own activity with the item id, and
                // any other value does nothing. The hosting activity must be a WBSuperActivity for
                // getFromIndex.
                if(objItem.getPriority() == ListItem.ItemType.SEARCH_GOAL.ordinal()){

                    Intent intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
                    intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                    intent.putExtra("objective_id",objItem.getId());
                    getActivity().startActivity(intent);

                } else if (objItem.getPriority() == ListItem.ItemType.SEARCH_TEAM.ordinal()) {
                    Intent intent = new Intent(getActivity(), ViewTeamObjectivesActivity.class);
                    intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                    // Only the team screen gets the id as an int, so a non-numeric id throws
                    // NumberFormatException here.
                    intent.putExtra("team_id", Integer.parseInt(objItem.getId()));
                    getActivity().startActivity(intent);
                } else if (objItem.getPriority() == ListItem.ItemType.SEARCH_USER.ordinal()) {
                    Intent intent = new Intent(getActivity(), UserObjectiveActivity.class);
                    intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                    intent.putExtra("user_id", objItem.getId());
                    getActivity().startActivity(intent);
                }
            }
        }
    }
}
