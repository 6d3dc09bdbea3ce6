/*
 * A paged, filterable list of key results, with a promo panel and an empty state. onViewCreated
 * wires the views and starts the first fetch with filterType 0. KeyResultsPresenter answers
 * through the DataListener callbacks, and onResult moves to the UI thread to either append a page
 * or render a first page. The needsReload flag is the state shared between the scroll listener,
 * the result handlers and the failure handler: it marks a pending next-page load whose loading row
 * must be removed. keyResults accumulates every received item and is passed back to the presenter
 * with each request. Changing the filter, pulling to refresh, or returning RESULT_OK from the
 * detail screen clears the list and fetches again.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseFragment;
import app.callback.ErrorInfo;
import app.decor.KeyResultItem;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import androidx.activity.result.contract.ActivityResultContracts;
import decor.KeyResultFilterDialog;

import java.util.ArrayList;

import app.list.BaseViewHolder;
import app.list.ClickableBottomSheet;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataListener;
import app.util.CommonUtils;

public class KeyResultsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, DataListener, MultiTypeAdapter.ItemClickListener2,
        ClickableBottomSheet.OnItemClickListener {

    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<ListItem> keyResults;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessage, filterText;
    private RelativeLayout filterLayout;
    // true while a further page is being loaded by the scroll listener
    private boolean needsReload;
    private int filterType;
    private ScrollView promoLayout;
    private KeyResultsPresenter presenter;
    /**
     * onLoadMore adds a loading row, marks paging with needsReload and asks the presenter for the
     * next page, passing the accumulated list. The adapter check skips loads that fire before
     * onViewCreated has built the adapter.
     */
    private final EndlessScrollListener scrollListener = new EndlessScrollListener(false) {
        @Override
        public void onLoadMore() {
            if (adapter != null) {
                adapter.addLoadingItem();
                needsReload = true;
                presenter.fetchKeyResults(filterType, true, keyResults, true);
            }
        }

        @Override
        public void onLoadPrevious() {
        }
    };

    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Runs on the UI thread. When paging, it removes the loading row added by onLoadMore, appends
     * the page and calls resetLoading so the scroll listener can fire again. Otherwise it renders
     * a fresh first page.
     */
    private void onKeyResultsFetched(String tag) {
        if (needsReload) {
            adapter.removeLastItem();
            appendKeyResults();
            needsReload = false;
            scrollListener.resetLoading();
        } else {
            showKeyResults(tag);
            // The filter is handed to the presenter only after a first page has been shown, not
            // after each appended page.
            presenter.saveFilter(filterType);
        }
    }

    private void onResultActivity(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            reloadKeyResults(true);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void appendKeyResults() {
        // A null result appends nothing and leaves paging enabled.
        ObjectiveListData listData = presenter.getObjectives();

        if (listData != null) {
            ArrayList<ListItem> keyResultsList = listData.getSubObjectives();
            keyResults.addAll(keyResultsList);
            if (!keyResultsList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                adapter.appendItems(keyResultsList);
                adapter.notifyDataSetChanged();
            } else {
                // An empty page stops further loads until onRefresh or a filter change enables
                // loading again.
                scrollListener.setLoadingDisabled(true);
            }
        }
    }

    /**
     * needsReload is cleared first so that the answer is handled as a first page by
     * onKeyResultsFetched.
     */
    private void reloadKeyResults(boolean setProgress) {
        needsReload = false;
        keyResults.clear();
        if (adapter != null) {
            adapter.clearItems();
        }
        // The cleared list is passed in, so the presenter starts counting from zero items.
        presenter.fetchKeyResults(filterType, needsReload, keyResults, setProgress);
    }

    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onResultActivity);
    }

    /**
     * Only a first-page result tagged fetch_key_results changes the filter. A total count of 0
     * hides the filter bar. Counts 1, 2 and 3 set filterType to the same number and show the
     * matching label; for example, 2 selects the key_results_i_own label. Any other count leaves
     * both the bar and filterType unchanged.
     */
    private void updateFilterLabel(ObjectiveListData listData, String tag) {
        if ("fetch_key_results".equals(tag)) {
            switch (listData.getTotalCount()) {
                case 0:
                    filterLayout.setVisibility(View.GONE);
                    break;

                case 1:
                    filterLayout.setVisibility(View.VISIBLE);
                    filterType = 1;
                    filterText.setText(getString(R.string.key_results_i_update));
                    break;

                case 2:
                    filterLayout.setVisibility(View.VISIBLE);
                    filterType = 2;
                    filterText.setText(getString(R.string.key_results_i_own));
                    break;

                case 3:
                    filterLayout.setVisibility(View.VISIBLE);
                    filterType = 3;
                    filterText.setText(getString(R.string.key_results_i_own_update));
                    break;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showKeyResults(String tag) {
        ObjectiveListData listData = presenter.getObjectives();

        if (listData != null) {
            // If the data is neither completed nor starred and has no more pages, only the promo
            // panel is shown. The count, filter and list are then left untouched.
            if (!listData.isCompleted() && !listData.isStarred() && !listData.getHasMore()) {
                filterLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                promoLayout.setVisibility(View.VISIBLE);
                return;
            }

            if (getActivity() instanceof ObjectivesActivity) {
                ((ObjectivesActivity) getActivity()).showKrCount(listData);
            }
            updateFilterLabel(listData, tag);

            ArrayList<ListItem> keyResultsList = listData.getSubObjectives();
            // Items are kept in keyResults as well as in the adapter, so later page requests carry
            // the full list.
            keyResults.addAll(keyResultsList);

            if (!keyResultsList.isEmpty()) {
                recyclerView.setVisibility(View.VISIBLE);
                promoLayout.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                adapter.appendItems(keyResultsList);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyState();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Hides the list and the promo panel and shows only the empty message.
     */
    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        promoLayout.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Re-enables paging, which an earlier empty page may have disabled, and stops the swipe
        // spinner at once. The reload then shows its own progress.
        scrollListener.setLoadingDisabled(false);
        swipeRefresh.setRefreshing(false);
        reloadKeyResults(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_key_results);
        return view;
    }

    @Override
    public void onResult(Object response) {
        // The response must be a CompositeKey; its second element is the request tag that routes
        // the result.
        String tag = ((CompositeKey) response).getSecond();

        if (getActivity() instanceof ObjectivesActivity && "fetch_key_results".equals(tag)) {
            // Results for other tags, or with a host other than ObjectivesActivity, only hide
            // progress. List work is posted to the UI thread.
            getActivity().runOnUiThread(() -> onKeyResultsFetched(tag));
        }

        // This runs right away, before the posted UI work.
        hideProgress();
    }

    @Override
    public void onItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.filter_1_layout) {
            // Choosing the filter that is already active does nothing. A new choice reloads
            // without a progress indicator.
            if (filterType != 1) {
                filterText.setText(getString(R.string.key_results_i_update));
                filterType = 1;
                scrollListener.setLoadingDisabled(false);
                reloadKeyResults(false);
            }
        } else if (id == R.id.filter_2_layout) {
            if (filterType != 2) {
                filterText.setText(getString(R.string.key_results_i_own));
                filterType = 2;
                scrollListener.setLoadingDisabled(false);
                reloadKeyResults(false);
            }
        } else if (id == R.id.filter_3_layout) {
            if (filterType != 3) {
                filterText.setText(getString(R.string.key_results_i_own_update));
                filterType = 3;
                scrollListener.setLoadingDisabled(false);
                reloadKeyResults(false);
            }
        }
    }

    @Override
    public void onCancel() {
        // Progress is hidden only when no next-page load is pending.
        if (!needsReload) {
            hideProgress();
        }
    }

    @Override
    public void onFailure(ErrorInfo info, Object response) {
        boolean isNetworkError = DialogUtils.isNetworkError(info);

        if (getActivity() instanceof WBSuperActivity) {
            if (isNetworkError) {
                ((WBSuperActivity) getActivity()).showMessageDialogAsync(
                        getString(R.string.text_message_check_internet));
            } else {
                if (response instanceof CompositeKey) {
                    String tag = ((CompositeKey) response).getSecond();
                    if ("fetch_key_results".equals(tag)) {
                        ((WBSuperActivity) getActivity()).showMessageDialogAsync(
                                getString(R.string.fetch_key_result_error));
                    }
                }
            }
        }

        // needsReload is checked again inside the posted task, because a reload started before it
        // runs clears the flag and the adapter. Removing the loading row and resetting the
        // listener lets a later scroll retry the page.
        if (needsReload && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (needsReload) {
                    adapter.removeLastItem();
                    needsReload = false;
                    scrollListener.resetLoading();
                }
            });
        }

        hideProgress();
    }

    @Override
    public void onFinish() {
        // The host is assumed to be a WBSuperActivity, because the cast is not guarded by an
        // instanceof check.
        if (getActivity() != null) {
            ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.okr_filter_text || id == R.id.okr_filter_arrow) {
            if (getActivity() != null) {
                // The dialog is given the current filter, and the choice comes back through
                // onItemClick.
                KeyResultFilterDialog dialog = new KeyResultFilterDialog(filterType);
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), "kr_filter");
            }
        } else if (id == R.id.webAppLinkText) {
            // Opens the subscription link in whatever app handles ACTION_VIEW for that URI.
            Uri uri = Uri.parse(getString(R.string.okr_subscription_link));
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public void onItemClick(BaseViewHolder vh, ListItem item, int pos, View view) {
        // Clicks are ignored unless the item is a KeyResultItem and the host is a
        // WBSuperActivity.
        if (getActivity() instanceof WBSuperActivity && item instanceof KeyResultItem) {
            KeyResultItem keyResultItem = (KeyResultItem) item;
            int id = view.getId();
            if (id == R.id.content_layout) {
                Intent intent = new Intent(getActivity(), KeyResultActivity.class);
                // The detail screen receives the key result id and the host's from index.
                intent.putExtra("metric_id", keyResultItem.getId());
                intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
                // Launched through resultLauncher, so that a RESULT_OK reply reloads the list from
                // scratch.
                resultLauncher.launch(intent);
            } else if (id == R.id.add_to_agenda_layout) {
                CommonUtils.openMeetingActivity(getActivity(), keyResultItem.getId(), "from_key_results");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A filter sheet that the system re-created with this list answers to it again.
        Fragment filterSheet = requireActivity().getSupportFragmentManager().findFragmentByTag("kr_filter");
        if (filterSheet instanceof KeyResultFilterDialog) {
            ((KeyResultFilterDialog) filterSheet).setListener(this);
        }
        // The presenter must exist before the first fetch below, and this fragment is its
        // listener.
        presenter = new KeyResultsPresenter(this);
        promoLayout = view.findViewById(R.id.promo_layout_without_subscription);
        WBTextView textView = view.findViewById(R.id.webAppLinkText);
        textView.setOnClickListener(this);
        emptyMessage = view.findViewById(R.id.kr_empty_message);
        swipeRefresh = view.findViewById(R.id.kr_swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        filterLayout = view.findViewById(R.id.okr_filter_layout);
        filterText = view.findViewById(R.id.okr_filter_text);
        filterText.setOnClickListener(this);
        ImageView down_arrow = view.findViewById(R.id.okr_filter_arrow);
        down_arrow.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.kr_recycler_view);
        adapter = new MultiTypeAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The same layout manager is given to the scroll listener, so it can read scroll
        // positions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.setLayoutManager(layoutManager);
        // The list must exist before the first fetch, because the presenter receives it.
        keyResults = new ArrayList<>();
        needsReload = false;
        // filterType is still its default of 0 here, and updateFilterLabel may then set it from
        // the total count.
        presenter.fetchKeyResults(filterType, needsReload, keyResults, true);
        registerResultLauncher();
    }
}
