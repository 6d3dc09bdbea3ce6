/*
 * Runs a text search and shows the results in a list. Typing only toggles the search icon; a
 * search starts when the icon is tapped or the keyboard reports action id 3. performSearch
 * configures a SearchResultsLoader from DataFactory with the query and a callback, then executes
 * it. The callback posts dialogs and list updates to the UI thread. Results go into one lazily
 * created MultiTypeAdapter, and taps on them are forwarded to the ObjectiveItemListener the host
 * activity sets.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import base.BaseFragment;

import dialog.AlertDialogBuilder;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import app.decor.DividerItemDecoration;
import app.decor.SearchResultsLoader;

import app.service.DataFactory;

/**
 * This Fragment handles Search Goal/Teams/People
 */
public class SearchObjectiveFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    private WBEditText searchEditText = null;
    private RecyclerView resultsRecycler = null;
    /**
     * Replaced by a fresh loader on each search; loadResults reads from whichever loader ran last.
     */
    private SearchResultsLoader searchRequest = null;
    private WBTextView emptyMessageView = null;
    /**
     * Created on the first non-empty result set and reused, so later searches only swap its items.
     */
    private MultiTypeAdapter adapter = null;
    private ImageView searchIcon;
    /**
     * Must be set through setItemListener before any result is tapped, because onItemClick calls
     * it directly.
     */
    private ObjectiveItemListener itemListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View v = super.onCreateView(inflater, container, savedInstance);
        setContentLayout(R.layout.fragment_search_objective);
        initViews(v);
        return v;
    }


    private void initViews(View v) {
        if (v != null) {
            this.searchIcon = v.findViewById(R.id.searchIcon);
            this.searchIcon.setOnClickListener(iconClickListener);
            this.searchEditText = v.findViewById(R.id.etObjectiveSearch);
            this.searchEditText.addTextChangedListener(searchTextWatcher);
            this.searchEditText.setOnEditorActionListener(editorActionListener);
            this.resultsRecycler = v.findViewById(R.id.searchRecyclerView);
            // Built with the application context held by AppHolder rather than the activity.
            LinearLayoutManager llm = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            this.resultsRecycler.setLayoutManager(llm);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1,
                    ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_smaller));
            resultsRecycler.addItemDecoration(dividerItemDecoration);
            this.emptyMessageView = v.findViewById(R.id.emptyListMessage);
        }
    }

    private final View.OnClickListener iconClickListener = (View v) -> onSearchIconClicked(v);

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Visible only while there is text, so an empty field cannot be searched by tapping
            // the icon.
            if (charSequence.length() > 0)
                searchIcon.setVisibility(View.VISIBLE);
            else
                searchIcon.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    /**
     * Only action id 3 starts a search; returning false reports the action as not consumed, so the
     * editor's default handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == 3) {
            performSearch();
        }
        return false;
    }

    private void onSearchIconClicked(View view) {
        performSearch();
    }

    private void performSearch() {
        // An empty query returns here with no request, no keyboard change and no change to the
        // list.
        String tryKey = Objects.requireNonNull(searchEditText.getText()).toString();
        if (!TextUtils.isEmpty(tryKey)) {
            DialogUtils.hideKeyboard(searchEditText);
            // A new loader is taken for each search, and its items are reset to an empty list
            // before execute so earlier results are not carried over.
            searchRequest = (SearchResultsLoader) DataFactory.getInstance(DataFactory.DataType.OBJECTIVE_SEARCH);
            // onSuccess and onError match on the second part of this key to decide whether to load
            // results or show the fetch error dialog.
            CompositeKey requestKey = new CompositeKey("default", "fetch_comments");
            HashMap<String, Object> params = new HashMap<>();
            params.put("search_str", tryKey);
            searchRequest.setParams(params);
            searchRequest.setKey(requestKey);
            EmptyResponseListener searchCallback = createSearchCallback();
            searchRequest.setListener(searchCallback);
            searchRequest.setItems(new ArrayList<>());
            searchRequest.execute(true);
            // The list stays hidden while the request runs; showResults makes it visible again
            // when results arrive.
            resultsRecycler.setVisibility(View.GONE);
        }
    }

    private EmptyResponseListener createSearchCallback() {

        return new EmptyResponseListener() {

            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                // Skipped once the fragment is detached, since requireActivity would then throw.
                if (isAdded()) {
                    //Check if it is a network issue
                    if (DialogUtils.isNetworkError(errorInfo)) {
                        // A Network error
                        requireActivity().runOnUiThread(() -> showNetworkErrorDialog());
                    } else if (key instanceof CompositeKey) {
                        // Non-network errors show a dialog only when the key is a CompositeKey
                        // whose second part matches the search key.
                        CompositeKey cKey = (CompositeKey) key;
                        if ("fetch_comments".equals(cKey.getSecond())) {
                            // Error in fetching Comments
                            // Show error dialog
                            requireActivity().runOnUiThread(() -> showFetchErrorDialog());
                        }
                    }
                    // Error or not, show empty message
                    // Ensure this is executed on UI thread
                    handleFetchError();
                    // The empty state and hideProgress run for every error type, after any dialog
                    // has been queued.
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
                        .setMessage(R.string.fetch_search_objectives_error)
                        .setPositiveButton((dialog, id) -> dismissFetchErrorDialog(dialog, id));
                builder.show();
            }

            private void dismissFetchErrorDialog(DialogInterface dialog, int id) {
                dialog.dismiss();
            }


            @Override
            public void onSuccess(Object key) {
                // The key is the one set in performSearch; a different second part skips loading
                // results but still hides the progress.
                CompositeKey cKey = (CompositeKey) key;
                if ("fetch_comments".equals(cKey.getSecond())) {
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

    private void handleFetchError() {
        // Show empty
        showEmptyState();
    }

    private void handleFetchSuccess() {
        // Show results
        loadResults();
        // If items are found, hide the empty message
        // if no items are found, show empty message
    }

    private void showEmptyState() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showEmptyMessage());
        }
    }

    private void showEmptyMessage() {
        emptyMessageView.setVisibility(View.VISIBLE);
        resultsRecycler.setVisibility(View.GONE);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadResults() {
        // Results are read on the calling thread and rendered on the UI thread; without an
        // attached activity nothing is shown.
        ArrayList<ListItem> items = searchRequest.getSearchResults();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showResults(items));
        }
    }

    private void showResults(ArrayList<ListItem> items) {
        // Set data on list
        if (items != null && items.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            resultsRecycler.setVisibility(View.VISIBLE);
            // Example: 3 results make the list visible with 3 rows; null or 0 results go to
            // showEmptyState, which posts showEmptyMessage.
            if (adapter == null) {
                adapter = new MultiTypeAdapter(getActivity(), this);
                resultsRecycler.setAdapter(adapter);
            }
            adapter.setItems(items);
            // Redraws the whole list, since setItems replaces every row.
            adapter.notifyDataSetChanged();

        } else {
            showEmptyState();
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int actionId, View clickedView) {
        itemListener.onSearchItemClick(holder, item, actionId, clickedView);
    }

    public void setItemListener(ObjectiveItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Implemented by SearchObjectiveActivity, which opens a detail screen for the tapped item.
     */
    interface ObjectiveItemListener {
        void onSearchItemClick(BaseViewHolder holder, ListItem item, int actionId, View clickedView);

    }
}
