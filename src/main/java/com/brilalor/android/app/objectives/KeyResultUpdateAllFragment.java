/*
 * Loads every key result that can be updated and shows them as an editable list for
 * KeyResultUpdateAllActivity, which reads the list back through getRecyclerView. onCreateView
 * finds the views and prepares the RecyclerView, then onViewCreated starts fetchKeyResults, an
 * ObjectiveRequest keyed by fetch_key_result_update_all. On success the listener calls
 * loadKeyResults, which reads the fetched items from that same request and posts showResults to
 * the UI thread. A null or empty result shows the empty message instead. keyResultRequest is the
 * state shared between the fetch and this callback path.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import base.BaseFragment;
import com.brilalor.android.app.common.WBSuperActivity;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.service.DataFactory;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyResultUpdateAllFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {

    /**
     * Kept in a field because loadKeyResults reads the fetched items from this same request after
     * its success callback.
     */
    private ObjectiveRequest keyResultRequest = null;
    private RecyclerView recyclerView = null;
    /**
     * Created on the first non-empty result and reused for later loads.
     */
    private MultiTypeAdapter adapter = null;
    private WBTextView emptyMessage = null;
    private LinearLayout headerLayout;
    private WBTextView headerText = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_kr_update_all);

        // Views are looked up only when the base class returned a view; otherwise the view fields
        // stay null.
        if (view != null) {
            // empty message
            emptyMessage = view.findViewById(R.id.emptyListMessage);
            headerLayout = view.findViewById(R.id.headerView);
            // The header stays hidden until showResults has items to display.
            headerLayout.setVisibility(View.GONE);
            headerText = headerLayout.findViewById(R.id.header_text);
            // initialise view components
            recyclerView = (RecyclerView) view.findViewById(R.id.kRUpdateRecyclerView);
            // The layout manager is built with the application context from AppHolder, not the
            // activity.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            recyclerView.setLayoutManager(linearLayoutManager);
            // divider
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1, ContextCompat.getDrawable(requireActivity(), R.drawable.list_divider_bigger));
            recyclerView.addItemDecoration(itemDecoration);
            // The list's size does not depend on its contents, so adapter updates need not
            // relayout the RecyclerView.
            recyclerView.setHasFixedSize(true);
        }
        return view;
    }

    // requests and listeners
    private EmptyResponseListener createRequestListener() {
        return new EmptyResponseListener() {

            private void showNoInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateAllFragment.this.getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showFetchError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(KeyResultUpdateAllFragment.this.getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_key_results_all_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            @Override
            public void onSuccess(Object key) {
                if ("fetch_key_result_update_all".equals(((CompositeKey) key).getSecond())) {
                    // Only the fetch key loads results; progress is hidden for any key.
                    loadKeyResults();
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            @Override
            public void onError(ErrorInfo error, Object key) {
                // Errors are dropped once the fragment is detached, since requireActivity throws
                // IllegalStateException then.
                if (isAdded()) {
                    if (DialogUtils.isNetworkError(error)) {
                        requireActivity().runOnUiThread(this::showNoInternetError);
                    } else if ((key instanceof CompositeKey) && "fetch_key_result_update_all".equals(((CompositeKey) key).getSecond())) {
                        requireActivity().runOnUiThread(this::showFetchError);
                    }
                    hideProgress();
                }
            }

            @Override
            public void onRetry() {
                // The unauthorised dialog is shown only while an activity is attached.
                if (KeyResultUpdateAllFragment.this.getActivity() != null) {
                    ((WBSuperActivity) KeyResultUpdateAllFragment.this.getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
    }

    /**
     * Only switches to the empty message, and only when there is no adapter or it holds zero
     * items; an adapter still holding earlier items leaves the list as it is.
     */
    private void updateEmptyView() {
        // set empty message
        boolean isEmpty = ((adapter == null) || (adapter.getItemCount() == 0));
        if (isEmpty) {
            emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showResults(ArrayList<ListItem> results) {
        // E.g. 3 results show the header and the list with those 3 items; null or size 0 goes to
        // showEmptyList.
        if ((results != null) && (results.size() > 0)) {
            headerLayout.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            headerText.setText(R.string.update_results);
            if (adapter == null) {
                adapter = new MultiTypeAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            // The adapter's items are replaced as a whole and the entire list is redrawn.
            adapter.setItems(results);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyList();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadKeyResults() {
        // Reads the items stored by the successful request; they are posted to the UI thread only
        // while attached, so results arriving after detach are dropped.
        ArrayList<ListItem> results = keyResultRequest.getKeyResults();
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> showResults(results));
    }

    private void showEmptyList() {
        if (getActivity() != null)
            getActivity().runOnUiThread(this::updateEmptyView);
    }

    public void fetchKeyResults() {
        // Each call replaces keyResultRequest, so loadKeyResults reads from whichever request was
        // started last.
        DialogUtils.hideKeyboard(headerLayout);
        keyResultRequest = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        CompositeKey key = new CompositeKey("metric", "fetch_key_result_update_all");
        HashMap<String, Object> params = new HashMap<>();
        // No parameters are sent; the key alone selects the fetch.
        keyResultRequest.setParams(params);
        keyResultRequest.setKey(key);
        EmptyResponseListener listener = createRequestListener();
        keyResultRequest.setListener(listener);
        keyResultRequest.execute(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts as soon as the view exists, so every view creation sends a new request.
        fetchKeyResults();
    }

    /**
     * Lets KeyResultUpdateAllActivity read the edited items; null until onCreateView has found the
     * list.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
    }
}
