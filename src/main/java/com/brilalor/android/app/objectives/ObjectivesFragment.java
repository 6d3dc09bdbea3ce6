/*
 * Shows the user's objectives in a paged, pull-to-refresh list with a filter picker and promo
 * screens. loadObjectives sends a fetch through an ObjectivesLoader, and the shared callback
 * handles the result. A fresh first page is rendered and the current filter is then saved with a
 * second request; when the scroll listener has set the refreshing flag, the next page is appended
 * instead. Choosing a filter, pulling to refresh and an OK result from the details screen all
 * clear the list and fetch again. These paths share the objectives list, the adapter, the
 * refreshing flag and selectedFilter, and the views exist only after onCreateView.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.SwipeObjectiveItem;
import decor.OkrFilterDialog;
import app.list.BaseViewHolder;
import app.list.ClickableBottomSheet;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectivesFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ClickableBottomSheet.OnItemClickListener {

    /**
     * Collects every loaded item across pages. It is handed to the loader with each fetch and
     * cleared together with the adapter on reset.
     */
    private ArrayList<ListItem> objectives;
    /**
     * Created on first use and reused by every later request, including the filter save.
     */
    private ResponseListener callback;
    private MultiTypeAdapter objectivesAdapter;
    /**
     * Holds the most recent request object. Both loadObjectives and saveOkrFilter replace it, and
     * the result readers use whatever it holds when they run.
     */
    private ObjectivesLoader objectivesRequest = null;
    private RecyclerView objectivesList;
    /**
     * True only while a next-page load is in flight. onLoadMore sets it, and it is cleared when
     * that page arrives or fails and on reset. While true, the fetch skips the cache and the
     * callback appends instead of rendering.
     */
    private boolean refreshing;
    private ScrollView promoWithoutSubscriptionLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Loads the next page of objectives when the list is scrolled to its end.
     */
    private final EndlessScrollListener pagingListener = new EndlessScrollListener(false) {

        @Override
        public void onLoadMore() {
            if (objectivesAdapter != null) {
                // The loading row added here becomes the last adapter item, and the callback
                // removes it with removeLastItem once the page arrives or fails. refreshing is set
                // before loadObjectives so that this fetch skips the cache.
                objectivesAdapter.addLoadingItem();
                refreshing = true;
                loadObjectives(true);
            }
        }

        @Override
        public void onLoadPrevious() {

        }
    };
    private ActivityResultLauncher<Intent> objectiveDetailsLauncher;
    /**
     * Filter id 1 to 4, matching filter_1_layout to filter_4_layout. It is 0 until a server reply
     * or the user's choice sets it.
     */
    private int selectedFilter;
    private LinearLayout promoWithSubscriptionLayout;
    private TextView okrFilterText;
    private RelativeLayout okrFilterLayout;

    private void loadObjectives(boolean loadNewObjectives) {
        // Each fetch takes a new loader from DataFactory. The parameter map stays empty, and the
        // filter goes through setFilter instead.
        objectivesRequest = (ObjectivesLoader) DataFactory.getInstance(DataFactory.DataType.MY_OBJECTIVES);
        final CompositeKey service = new CompositeKey("objectives", "fetch_my_objectives");
        HashMap<String, Object> parameters = new HashMap<>();
        objectivesRequest.setParams(parameters);
        objectivesRequest.setKey(service);
        if (callback == null) {
            callback = createCallback();
        }
        objectivesRequest.setGoalItems(objectives);
        // Paging fetches skip the cache; first-page fetches may use it.
        objectivesRequest.setIgnoreCache(refreshing);
        objectivesRequest.setListener(callback);
        objectivesRequest.setFilter(selectedFilter);
        // loadNewObjectives is passed straight to execute. Filter changes from the sheet pass
        // false, and all other callers pass true.
        objectivesRequest.execute(loadNewObjectives);
    }

    private EmptyResponseListener createCallback() {
        return new EmptyResponseListener() {

            // Branches on refreshing. A next page is appended through showObjectives and paging is
            // re-armed. A first page is rendered and the chosen filter is then saved to the
            // server.
            private void onObjectivesLoaded(String requestType) {
                if (refreshing) {
                    objectivesAdapter.removeLastItem();
                    showObjectives();
                    refreshing = false;
                    pagingListener.resetLoading();
                } else {
                    renderObjectives(requestType);
                    saveOkrFilter();
                }
            }

            @Override
            public void onSuccess(Object taskKey) {
                // The key's second part names the request that finished. The filter save also
                // lands here, but as "save_okr_filter" it renders nothing, so saving does not
                // trigger another render.
                final String requestType = ((CompositeKey) taskKey).getSecond();
                if (getActivity() instanceof ObjectivesActivity) {
                    if ("fetch_my_objectives".equals(requestType)) {
                        // Rendering is posted to the UI thread, while hideProgress runs at once.
                        getActivity().runOnUiThread(() -> onObjectivesLoaded(requestType));
                    }
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                // A cancelled first-page load shows the progress indicator; during paging the
                // loading row is already on screen.
                if (!refreshing) {
                    showProgress();
                }
            }

            private void showCheckInternetError() {
                if (getActivity() instanceof WBSuperActivity) {
                    ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.text_message_check_internet));
                }
            }

            private void showFetchError() {
                if (getActivity() instanceof WBSuperActivity) {
                    ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.fetch_my_objectives_error));
                }
            }

            // Undoes the paging state set by onLoadMore so a later scroll can ask for the page again.
            private void onPageFailed() {
                if (refreshing) {
                    objectivesAdapter.removeLastItem();
                    refreshing = false;
                    pagingListener.resetLoading();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object taskKey) {
                // Paging state is rolled back for any error. The network message takes priority,
                // and the fetch message appears only for a fetch_my_objectives key.
                final boolean networkError = DialogUtils.isNetworkError(errorInfo);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> onPageFailed());
                    if (networkError) {
                        getActivity().runOnUiThread(() -> showCheckInternetError());
                    } else if (taskKey instanceof CompositeKey) {
                        final CompositeKey key = (CompositeKey) taskKey;
                        if ("fetch_my_objectives".equals(key.getSecond())) {
                            getActivity().runOnUiThread(() -> showFetchError());
                        }
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                // The host must be a WBSuperActivity; the cast throws ClassCastException
                // otherwise.
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

        };
    }

    private void onDetailsResult(ActivityResult activityResult) {
        // Only RESULT_OK reloads; a cancelled details screen keeps the current list.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            resetAndLoadObjectives(true);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showObjectives() {
        // A null result leaves the list as it is. An empty page turns paging off, so reaching the
        // end stops requesting more until a refresh or filter change turns it back on.
        final ObjectiveListData goalResult = objectivesRequest.getTeamObjective();
        if (getActivity() != null && goalResult != null) {
            final ArrayList<ListItem> goalList = goalResult.getObjectives();
            objectives.addAll(goalList);
            if (goalList.size() > 0) {
                objectivesList.setVisibility(View.VISIBLE);
                objectivesAdapter.appendItems(goalList);
                objectivesAdapter.notifyDataSetChanged();
            } else {
                pagingListener.setLoadingDisabled(true);
            }
        }
    }

    private void registerDetailsLauncher() {
        // registerForActivityResult has to be called before the fragment is started, and
        // onViewCreated calls this in time.
        objectiveDetailsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResult -> {
            onDetailsResult(activityResult);
        });
    }

    /**
     * Reuses the shared callback with the key "save_okr_filter", which onSuccess ignores, and
     * sends only the selected filter.
     */
    private void saveOkrFilter() {
        objectivesRequest = (ObjectivesLoader) DataFactory.getInstance(DataFactory.DataType.MY_OBJECTIVES);
        final CompositeKey service = new CompositeKey("objectives", "save_okr_filter");
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("selected_filter", selectedFilter);
        objectivesRequest.setParams(parameters);
        objectivesRequest.setKey(service);
        if (callback == null) {
            callback = createCallback();
        }
        objectivesRequest.setListener(callback);
        objectivesRequest.execute(true);
    }

    private void updateFilterLabel(ObjectiveListData teamObjective, String requestType) {
        if ("fetch_my_objectives".equals(requestType)) {
            // The server's total count picks the filter and label for values 1 to 4. Any other
            // count leaves selectedFilter and the label unchanged.
            switch (teamObjective.getTotalCount()) {
                case 1:
                    selectedFilter = 1;
                    okrFilterText.setText(getString(R.string.teams_i_manage));
                    break;
                case 2:
                    selectedFilter = 2;
                    okrFilterText.setText(getString(R.string.teams_i_manage_comanage));
                    break;
                case 3:
                    selectedFilter = 3;
                    okrFilterText.setText(getString(R.string.my_managers));
                    break;
                case 4:
                    selectedFilter = 4;
                    okrFilterText.setText(getString(R.string.teams_i_am_on));
                    break;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void renderObjectives(String requestType) {
        final ObjectiveListData teamObjective = objectivesRequest.getTeamObjective();
        if (teamObjective != null) {
            // If none of the three flags is set, the list and filter are hidden and the promo
            // without subscription is shown, whatever the objectives contain.
            if (teamObjective.isCompleted() || teamObjective.isStarred() || teamObjective.getHasMore()) {
                if (getActivity() instanceof ObjectivesActivity) {
                    ((ObjectivesActivity) getActivity()).showKrCount(teamObjective);
                }
                updateFilterLabel(teamObjective, requestType);
                final ArrayList<ListItem> goalList = teamObjective.getObjectives();
                objectives.addAll(goalList);
                if (goalList.size() > 0) {
                    okrFilterLayout.setVisibility(View.VISIBLE);
                    objectivesList.setVisibility(View.VISIBLE);
                    promoWithSubscriptionLayout.setVisibility(View.GONE);
                    promoWithoutSubscriptionLayout.setVisibility(View.GONE);
                    objectivesAdapter.appendItems(goalList);
                    objectivesAdapter.notifyDataSetChanged();
                } else {
                    // A result with a flag set but no items shows the filter and the promo with
                    // subscription, so the user can still switch filters.
                    showEmptyState();
                }
            } else {
                okrFilterLayout.setVisibility(View.GONE);
                objectivesList.setVisibility(View.GONE);
                promoWithSubscriptionLayout.setVisibility(View.GONE);
                promoWithoutSubscriptionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        okrFilterLayout.setVisibility(View.VISIBLE);
        objectivesList.setVisibility(View.GONE);
        promoWithSubscriptionLayout.setVisibility(View.VISIBLE);
        promoWithoutSubscriptionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        pagingListener.setLoadingDisabled(false);
        // The swipe spinner stops at once, and the callback shows the reload's progress instead.
        swipeRefreshLayout.setRefreshing(false);
        resetAndLoadObjectives(true);
    }

    /**
     * The null checks let this run before onCreateView has built the list and adapter. refreshing
     * is cleared so the next result is rendered as a first page.
     */
    void resetAndLoadObjectives(boolean loadNewObjectives) {
        refreshing = false;
        if (objectives != null) {
            objectives.clear();
        }
        if (objectivesAdapter != null) {
            objectivesAdapter.clearItems();
        }
        loadObjectives(loadNewObjectives);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View root = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        setContentLayout(R.layout.fragment_objective);
        BrilaLorApplication.trackScreen("Objectives");
        BrilaLorApplication application = (BrilaLorApplication) requireActivity().getApplication();
        UserApi.postUserEmail(application.getUserInfo().getCode(),
                application.getUserInfo().getDescription(), "A_Objectives_View");
        if (root != null) {
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            promoWithSubscriptionLayout = root.findViewById(R.id.promoLayoutWithSubscription);
            promoWithoutSubscriptionLayout = root.findViewById(R.id.promo_layout_without_subscription);

            final WBTextView subscribeWebText = root.findViewById(R.id.webAppLinkText);
            subscribeWebText.setOnClickListener(this);

            okrFilterLayout = root.findViewById(R.id.okr_filter_layout);
            okrFilterText = root.findViewById(R.id.okr_filter_text);
            okrFilterText.setOnClickListener(this);

            final ImageView okrFilterArrow = root.findViewById(R.id.okr_filter_arrow);
            okrFilterArrow.setOnClickListener(this);

            objectivesList = root.findViewById(R.id.myObjectiveList);
            objectivesAdapter = new MultiTypeAdapter(getActivity(), this);
            objectivesList.setAdapter(objectivesAdapter);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            objectivesList.setLayoutManager(layoutManager);
            objectivesList.addOnScrollListener(pagingListener);
            pagingListener.setLayoutManager(layoutManager);
            objectives = new ArrayList<>();
        }
        return root;
    }

    @Override
    public void onItemClick(View view, int itemPosition) {
        final int viewId = view.getId();
        // Picking the filter already in use does nothing. A new filter updates the label,
        // re-enables paging and reloads from the first page.
        if (viewId == R.id.filter_1_layout) {
            if (selectedFilter != 1) {
                okrFilterText.setText(getString(R.string.teams_i_manage));
                selectedFilter = 1;
                pagingListener.setLoadingDisabled(false);
                resetAndLoadObjectives(false);
            }
        } else if (viewId == R.id.filter_2_layout) {
            if (selectedFilter != 2) {
                okrFilterText.setText(getString(R.string.teams_i_manage_comanage));
                selectedFilter = 2;
                pagingListener.setLoadingDisabled(false);
                resetAndLoadObjectives(false);
            }
        } else if (viewId == R.id.filter_3_layout) {
            if (selectedFilter != 3) {
                okrFilterText.setText(getString(R.string.my_managers));
                selectedFilter = 3;
                pagingListener.setLoadingDisabled(false);
                resetAndLoadObjectives(false);
            }
        } else if (viewId == R.id.filter_4_layout) {
            if (selectedFilter != 4) {
                okrFilterText.setText(getString(R.string.teams_i_am_on));
                selectedFilter = 4;
                pagingListener.setLoadingDisabled(false);
                resetAndLoadObjectives(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.webAppLinkText) {
            final String webAppLink = getString(R.string.okr_subscription_link);
            final Uri webAppUri = Uri.parse(webAppLink);
            startActivity(new Intent(Intent.ACTION_VIEW, webAppUri));
        } else if (id == R.id.okr_filter_text || id == R.id.okr_filter_arrow) {
            if (getActivity() != null) {
                // The sheet opens on the current filter under the tag "okr_filter", the same tag
                // onViewCreated looks up to reconnect it.
                OkrFilterDialog okr = new OkrFilterDialog(selectedFilter);
                okr.setListener(this);
                okr.show(getActivity().getSupportFragmentManager(), "okr_filter");
            }
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View clickedView) {
        // Every item in this list must be a SwipeObjectiveItem. Any other type throws
        // ClassCastException here.
        SwipeObjectiveItem objectiveItem = (SwipeObjectiveItem) item;
        if (getActivity() != null && objectiveItem != null) {
            final Intent intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
            intent.putExtra("objective_id", objectiveItem.getId());
            // The host activity must be a WBSuperActivity so that its from-index can be read.
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            objectiveDetailsLauncher.launch(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A filter sheet that the system re-created with this list answers to it again.
        Fragment filterSheet = requireActivity().getSupportFragmentManager().findFragmentByTag("okr_filter");
        if (filterSheet instanceof OkrFilterDialog) {
            ((OkrFilterDialog) filterSheet).setListener(this);
        }
        // The first load starts here, after onCreateView has set up the views and the objectives
        // list.
        refreshing = false;
        loadObjectives(true);
        registerDetailsLauncher();
    }

}
