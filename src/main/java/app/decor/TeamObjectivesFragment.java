/*
 * Shows a paged list of one team's objectives. onCreateView wires up the list, its divider and the
 * endless-scroll listener, and reads the team id from the arguments; onViewCreated then sends the
 * first request. Each request hands the accumulated objectives to the loader. Its callback either
 * shows the first page, creating the adapter, or, when a load-more has set refreshing, removes the
 * loading row and appends the next page. Tapping an objective opens its details screen.
 */
package app.decor;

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

import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.EndlessScrollListener;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamObjectivesFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    private RecyclerView recyclerView = null;
    private WBTextView emptyMessage = null;
    private String teamId;
    /**
     * Reassigned from DataFactory on every request; the display methods read their results from
     * it.
     */
    private ObjectivesRequest loader = null;
    /**
     * The objectives shown so far across all pages; created in onCreateView and handed to the
     * loader on every request.
     */
    private ArrayList<ListItem> objectives;
    private MultiTypeAdapter adapter = null;
    /**
     * True while a load-more page is in flight. It makes the callbacks remove the loading row and
     * append results instead of doing a first load, and it stops onCancel from showing progress.
     */
    private boolean refreshing;
    private WBTextView userName;
    private View headerDivider;

    /**
     * onLoadMore adds a loading row and sets refreshing before requesting the next page. It does
     * nothing until the adapter exists, which happens only after a first non-empty page.
     */
    private final EndlessScrollListener scrollListener = new EndlessScrollListener(false) {
        @Override
        public void onLoadMore() {
            if (adapter != null) {
                adapter.addLoadingItem();
                refreshing = true;
                requestObjectives();
            }
        }

        @Override
        public void onLoadPrevious() {
        }
    };

    /**
     * Sends the team id under "team_id" and tags the request with a key whose second part is
     * "fetch_objectives"; onSuccess and onError check that part before they act.
     */
    private void requestObjectives() {
        loader = (ObjectivesRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_OBJECTIVES);
        CompositeKey key = new CompositeKey("default", "fetch_objectives");

        HashMap<String, Object> args = new HashMap<>();
        args.put("team_id", teamId);

        loader.setParams(args);
        loader.setKey(key);
        loader.setListener(createLoaderCallback());
        loader.setItems(objectives);
        loader.execute(true);
    }

    private EmptyResponseListener createLoaderCallback() {
        return new EmptyResponseListener() {

            // Runs on the UI thread. A load-more result drops the loading row, appends the page,
            // clears refreshing and lets the scroll listener fire again; any other result is shown
            // as the first page.
            private void handleLoadSuccess() {
                if (refreshing) {
                    adapter.removeLastItem();
                    showRefreshedObjectivesList();
                    refreshing = false;
                    scrollListener.resetLoading();
                } else {
                    showLoadedObjectives();
                }
            }

            @Override
            public void onSuccess(Object request) {
                // Only responses keyed "fetch_objectives" update the list, and they are skipped
                // when the fragment has no activity. Progress is hidden for every response.
                CompositeKey key = (CompositeKey) request;

                if ("fetch_objectives".equals(key.getSecond())) {
                    if (null != getActivity()) {
                        getActivity().runOnUiThread(this::handleLoadSuccess);
                    }
                }

                hideProgress();
            }

            @Override
            public void onCancel() {
                // Progress shows only on a first load, because a load-more already shows its
                // loading row.
                if (!refreshing) {
                    showProgress();
                }
            }

            private void handleLoadFailure() {
                // Page path: drop the loading row and let the scroll listener fire again.
                if (refreshing) {
                    adapter.removeLastItem();
                    refreshing = false;
                    scrollListener.resetLoading();
                }
            }

            private void dismissInternetDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(this::dismissInternetDialog);
                builder.show();
            }

            private void dismissFetchErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showFetchError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_my_objectives_error)
                        .setPositiveButton(this::dismissFetchErrorDialog);
                builder.show();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object request) {
                // Errors that arrive after the fragment is detached are dropped. A network error
                // shows the connection dialog; otherwise a "fetch_objectives" request shows the
                // fetch-error dialog. In both cases the loading row is cleaned up and progress is
                // hidden.
                if (isAdded()) {
                    if (DialogUtils.isNetworkError(errorInfo)) {
                        requireActivity().runOnUiThread(this::showInternetError);
                    } else if (request instanceof CompositeKey) {
                        CompositeKey key = (CompositeKey) request;

                        if ("fetch_objectives".equals(key.getSecond())) {
                            requireActivity().runOnUiThread(this::showFetchError);
                        }
                    }

                    requireActivity().runOnUiThread(this::handleLoadFailure);
                    hideProgress();
                }
            }

            @Override
            public void onRetry() {
                if (null != getActivity()) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showRefreshedObjectivesList() {
        ArrayList<ListItem> results = loader.getItems();

        // A null or empty page ends the list, so load-more is switched off; handleLoadSuccess has
        // already removed the loading row.
        if (results != null && results.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.appendItems(results);
            objectives.addAll(results);
            adapter.notifyDataSetChanged();
        } else {
            scrollListener.setLoadingDisabled(true);
        }
    }

    /**
     * The team id travels in the arguments bundle so that onCreateView can read it back.
     */
    public static TeamObjectivesFragment newInstance(String teamId) {
        Bundle args = new Bundle();
        args.putString("team_id", teamId);

        TeamObjectivesFragment fragment = new TeamObjectivesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showLoadedObjectives() {
        ArrayList<ListItem> results = loader.getItems();

        if ((null != results) && (results.size() > 0)) {
            // When the loader reports a current team, its name goes into the header and its id
            // replaces teamId, so later pages ask for that team.
            TeamGroup group = loader.getCurrentTeam();

            if (null != group) {
                userName.setText(group.getTeamName());
                teamId = group.getId();
            }

            emptyMessage.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // Creating the adapter on the first non-empty load is also what enables onLoadMore.
            if (null == adapter) {
                adapter = new MultiTypeAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }

            adapter.appendItems(results);
            objectives.addAll(results);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        // The empty message appears only if nothing was listed before, so an empty response never
        // hides rows already on screen.
        if (null == adapter || adapter.getItemCount() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.fragment_team_objectives);

        if (null != root) {
            recyclerView = root.findViewById(R.id.searchRecyclerView);
            headerDivider = root.findViewById(R.id.header_divider);
            userName = root.findViewById(R.id.userName);

            LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration itemDecorator = new DividerItemDecoration(getActivity(),
                    1, ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_smaller));
            recyclerView.addItemDecoration(itemDecorator);

            // set listeners for load more data
            recyclerView.addOnScrollListener(scrollListener);
            scrollListener.setLayoutManager(layoutManager);

            emptyMessage = root.findViewById(R.id.emptyListMessage);

            Bundle args = getArguments();
            if (null != args) {
                teamId = args.getString("team_id");
            }

            // Each new view starts with no accumulated objectives and with refreshing cleared.
            objectives = new ArrayList<>();
            refreshing = false;
        }

        return root;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int pos, View v) {
        // Opens the details screen with the item's id and the host activity's from_index value.
        if ((null != getActivity()) & (null != item)) {
            Intent intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            intent.putExtra("objective_id", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first request runs only once the view exists, because its callbacks use the views
        // found in onCreateView.
        requestObjectives();
    }
}
