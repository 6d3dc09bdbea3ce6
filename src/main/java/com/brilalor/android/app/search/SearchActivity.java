/*
 * Runs a search screen: the user types a term, can narrow it to objectives, meetings or action
 * items, sends a request, sees the results in a list and taps a row to open its detail screen.
 * onCreate sets up the layout and toolbar, posts an "A_Search" usage event and wires the views.
 * The search icon or the keyboard's search action calls performSearch, which builds a
 * GlobalSearchRequest keyed by searchType. The listener from createSearchCallback reads results
 * back from the shared searchRequest field and moves every view change onto the UI thread.
 * searchType is the state shared by modifier clicks, clearing and the request key.
 */
package com.brilalor.android.app.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.search.GlobalSearchRequest;
import globalsearch.SearchItem;

import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.service.DataFactory;
import app.util.UserApi;
import dialog.AlertDialogBuilder;
import keyboard.DialogHelper;

public class SearchActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, View.OnClickListener {
    private WBEditText searchEditText = null;
    private RecyclerView resultsRecyclerView = null;
    private WBTextView emptyListMessage = null;
    private MultiTypeAdapter resultsAdapter = null;
    /**
     * Reassigned on every performSearch; loadSearchResults reads results from whatever request is
     * stored here when the callback runs, not from the request that produced it.
     */
    private GlobalSearchRequest searchRequest;
    /**
     * Becomes the second part of the CompositeKey; the callback only loads results for
     * "fetch_global_search", "objective_search", "meeting_search" or "ai_search", so any new value
     * must be added there too.
     */
    private String searchType = "fetch_global_search";
    private View modifierLayout;
    private WBTextView selectedModifierText;
    private View crossIcon;
    /**
     * Set in onCreate and used again in onItemClick to post the meeting-viewed event.
     */
    private BrilaLorApplication app;


    private final TextView.OnEditorActionListener editorActionListener = this::onEditorAction;
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the field returns to the modifier chooser only when no modifier is
            // selected; with a modifier chosen the cross stays visible so the user can still
            // remove it.
            if (s.length() > 0) {
                crossIcon.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(selectedModifierText.getText().toString())) {
                    crossIcon.setVisibility(View.GONE);
                    selectedModifierText.setText("");
                    searchType = "fetch_global_search";
                    selectedModifierText.setVisibility(View.GONE);
                    modifierLayout.setVisibility(View.VISIBLE);
                    resultsRecyclerView.setVisibility(View.GONE);
                } else {
                    crossIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void performSearch() {
        // Throws NullPointerException if the field has no Editable, rather than searching on a
        // null term.
        String strSearch = Objects.requireNonNull(searchEditText.getText()).toString();
        strSearch = strSearch.trim();
        // Checked after trimming, so input of only spaces shows the dialog and sends no request.
        if (TextUtils.isEmpty(strSearch)) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder.setTitle(R.string.app_name)
                    .setMessage("Please enter term to search")
                    .setPositiveButton((dialog, id) -> dialog.dismiss());
            alertDialogBuilder.show();
            return;
        }
        DialogUtils.hideKeyboard(searchEditText);
        // The request object is kept in a field because loadSearchResults reads its results later.
        searchRequest = (GlobalSearchRequest) DataFactory.getInstance(DataFactory.DataType.GLOBAL_SEARCH);
        // The callback matches on getSecond(), so this key must carry the current searchType for
        // results to be shown.
        CompositeKey compositeKey = new CompositeKey("default", searchType);
        HashMap<String, Object> params = new HashMap<>();
        params.put("search_str", strSearch);
        searchRequest.setParams(params);
        searchRequest.setKey(compositeKey);
        EmptyResponseListener searchListener = createSearchCallback();
        searchRequest.setListener(searchListener);
        searchRequest.execute(true);
        // The list is hidden while the request runs; showSearchResults makes it visible again when
        // items arrive.
        resultsRecyclerView.setVisibility(View.GONE);
    }

    private EmptyResponseListener createSearchCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object requestIdentifier) {
                // The local name hides the searchRequest field; it holds only the type string from
                // the key. hideProgress runs whatever the type is.
                String searchRequest = ((CompositeKey) requestIdentifier).getSecond();
                if ("fetch_global_search".equals(searchRequest) || "objective_search".equals(searchRequest) || "meeting_search".equals(searchRequest) || "ai_search".equals(searchRequest)) {
                    loadSearchResults();
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo error, Object requestIdentifier) {
                // Network errors always get the connectivity dialog; other errors show the fetch
                // dialog only for one of the four search keys. Every error then shows the
                // empty-results message.
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(this::showInternetErrorDialog);
                } else if (requestIdentifier instanceof CompositeKey) {
                    String searchRequest = ((CompositeKey) requestIdentifier).getSecond();
                    if ("fetch_global_search".equals(searchRequest) || "objective_search".equals(searchRequest) || "meeting_search".equals(searchRequest) || "ai_search".equals(searchRequest)) {
                        runOnUiThread(this::showFetchErrorDialog);
                    }
                }
                showEmptyResults();
                hideProgress();
            }

            @Override
            public void onRetry() {
                // A retry request is answered with the unauthorised dialog, not by running the
                // search again.
                showUnauthorisedDialogAsync();
            }

            private void showInternetErrorDialog() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SearchActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, id) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(SearchActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).setMessage(R.string.fetch_search_objectives_error).setPositiveButton((dialog, id) -> dialog.dismiss());
                alertDialogBuilder.show();
            }
        };
    }

    private void initViews() {
        ImageView searchIcon = findViewById(R.id.searchIcon);
        searchIcon.setOnClickListener(this);

        // The cross icon must exist before the text watcher is attached, since onTextChanged
        // changes its visibility.
        crossIcon = findViewById(R.id.cross_icon); // Initialize before OnClick
        crossIcon.setOnClickListener(this);

        searchEditText = findViewById(R.id.etObjectiveSearch);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);

        resultsRecyclerView = findViewById(R.id.searchRecyclerView);
        // The layout manager is built with the application context taken from AppHolder, not with
        // this activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        resultsRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
        resultsRecyclerView.addItemDecoration(dividerItemDecoration);
        emptyListMessage = findViewById(R.id.emptyListMessage);

        selectedModifierText = findViewById(R.id.selected_modifier);

        modifierLayout = findViewById(R.id.modifier_layout);
        // Starting state: the modifier chooser is visible and the results list is hidden until a
        // search succeeds.
        modifierLayout.setVisibility(View.VISIBLE);
        resultsRecyclerView.setVisibility(View.GONE);

        View objectiveModifier = findViewById(R.id.objective_modifier);
        View meetingModifier = findViewById(R.id.meeting_modifier);
        View aiModifier = findViewById(R.id.ai_modifier);

        objectiveModifier.setOnClickListener(this);
        meetingModifier.setOnClickListener(this);
        aiModifier.setOnClickListener(this);
    }


    /**
     * Returns true for every editor action, so all of them are consumed, but only
     * IME_ACTION_SEARCH starts a search.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
        }
        return true;
    }

    /**
     * Called by the keyboard listener. When the keyboard opens, a visible empty message becomes
     * INVISIBLE. When it closes, the message returns only if it was INVISIBLE, so a message set to
     * GONE by showSearchResults stays hidden.
     */
    private void updateCursorVisibility(boolean isVisible) {
        if (isVisible) {
            searchEditText.setCursorVisible(true);
            if (emptyListMessage.getVisibility() == View.VISIBLE) {
                emptyListMessage.setVisibility(View.INVISIBLE);
            }
        } else {
            if (emptyListMessage.getVisibility() == View.INVISIBLE) {
                emptyListMessage.setVisibility(View.VISIBLE);
            }
            searchEditText.setCursorVisible(false);
        }
    }

    private void showSearchResults(ArrayList items) {
        // A null or empty list both lead to the empty state; size can't be negative, so this is
        // the empty case.
        if (items == null || items.size() <= 0) {
            showEmptyResults();
        } else {
            emptyListMessage.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.VISIBLE);
            modifierLayout.setVisibility(View.GONE);
            // The adapter is created on the first non-empty result and reused after that; it gets
            // this activity as its ItemClickListener2, so taps reach onItemClick.
            if (resultsAdapter == null) {
                resultsAdapter = new MultiTypeAdapter(this);
                resultsRecyclerView.setAdapter(resultsAdapter);
            }
            // Each search replaces the whole item list, so a full notifyDataSetChanged is used
            // rather than per-item updates.
            resultsAdapter.setItems(items);
            resultsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Only the message and the list change here; the modifier chooser and the selected label keep
     * their state.
     */
    private void showEmptyState() {
        emptyListMessage.setVisibility(View.VISIBLE);
        resultsRecyclerView.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        searchEditText.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, after the field has taken focus.
        keyboard.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_search));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadSearchResults() {
        // Results are read on the callback's thread; only the view update is posted to the UI
        // thread.
        ArrayList items = searchRequest.getResults();
        runOnUiThread(() -> showSearchResults(items));
    }

    /**
     * Wrapped in runOnUiThread so onError can call it whatever thread the listener runs on.
     */
    private void showEmptyResults() {
        runOnUiThread(this::showEmptyState);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.searchIcon) {
            performSearch();
        } else if (id == R.id.cross_icon) {
            // The modifier label is cleared before the text, so the watcher fired by setText("")
            // sees no modifier and also takes its reset branch.
            selectedModifierText.setText("");
            searchEditText.setText("");
            searchType = "fetch_global_search";
            selectedModifierText.setVisibility(View.GONE);
            modifierLayout.setVisibility(View.VISIBLE);
            resultsRecyclerView.setVisibility(View.GONE);
        } else if (id == R.id.meeting_modifier) {
            // Each modifier branch shows its label, hides the chooser and results, shows the
            // cross, sets the matching searchType and opens the keyboard for the term.
            selectedModifierText.setText(R.string.in_meetings);
            selectedModifierText.setVisibility(View.VISIBLE);
            modifierLayout.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.GONE);
            crossIcon.setVisibility(View.VISIBLE);
            searchType = "meeting_search";
            showKeyboard();
        } else if (id == R.id.ai_modifier) {
            selectedModifierText.setText(R.string.in_action_items);
            selectedModifierText.setVisibility(View.VISIBLE);
            modifierLayout.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.GONE);
            crossIcon.setVisibility(View.VISIBLE);
            searchType = "ai_search";
            showKeyboard();
        } else if (id == R.id.objective_modifier) {
            selectedModifierText.setText(R.string.in_objectives);
            selectedModifierText.setVisibility(View.VISIBLE);
            modifierLayout.setVisibility(View.GONE);
            resultsRecyclerView.setVisibility(View.GONE);
            crossIcon.setVisibility(View.VISIBLE);
            searchType = "objective_search";
            showKeyboard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search);
        setupToolbar();


        app = (BrilaLorApplication) getApplication();
        // The code value goes into the int named lastSelectedUserEmail; both values are passed to
        // UserApi with the event name.
        int lastSelectedUserEmail = app.getUserInfo().getCode();
        String loggedInEmail = app.getUserInfo().getDescription();
        UserApi.postUserEmail(lastSelectedUserEmail, loggedInEmail, "A_Search");
        initViews();

        // The cursor starts visible; after this DialogHelper toggles it through
        // updateCursorVisibility as the keyboard shows or hides.
        searchEditText.setCursorVisible(true);
        DialogHelper.setKeyboardListener(this, this::updateCursorVisibility);
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        Intent intent = null;
        // The cast assumes every row in resultsAdapter is a SearchItem.
        SearchItem searchItem = (SearchItem) item;
        // A type other than the four cases leaves intent null, so the tap does nothing.
        switch (searchItem.getType()) {
            case "goal":
                // Matched without case, so "Metric" or "METRIC" also opens the key-result screen
                // with the metric id instead of the objective id.
                if ("metric".equalsIgnoreCase(searchItem.getSubtype())) {
                    intent = new Intent(this, KeyResultActivity.class);
                    intent.putExtra("metric_id", searchItem.getMetricId());
                } else {
                    intent = new Intent(this, ObjectiveDetailsActivity.class);
                    intent.putExtra("objective_id", searchItem.getId());
                }
                break;
            // Action items open in "update_mode" rather than create mode.
            case "activity":
                intent = new Intent(this, ActionItemDetailsActivity.class);
                intent.putExtra("action_item_id", searchItem.getId());
                intent.putExtra("mode", "update_mode");
                break;
            case "member":
                intent = new Intent(this, MemberProfileActivity.class);
                intent.putExtra("key_profile_id", searchItem.getId());
                break;
            case "meeting":
                // A meeting tap first posts "A_MEETING_DETAILS_VIEWED" with source
                // "GLOBAL_SEARCH", and only then picks the detail screen.
                int lastSelectedUserEmail = app.getUserInfo().getCode();
                String loggedInEmail = app.getUserInfo().getDescription();
                UserApi.postUserEmailField(lastSelectedUserEmail, loggedInEmail, "A_MEETING_DETAILS_VIEWED", "source", "GLOBAL_SEARCH");

                // Meeting type "1" opens the one-on-one screen; any other value opens the general
                // meeting screen, both in "edit_mode".
                if (searchItem.getMeetingType().equals("1")) {
                    intent = new Intent(this, New1On1MeetingDetailsActivity.class);
                    intent.putExtra("meeting_id", searchItem.getId());
                    intent.putExtra("mode", "edit_mode");
                } else {
                    intent = new Intent(this, NewMeetingDetailsActivity.class);
                    intent.putExtra("meeting_id", searchItem.getId());
                    intent.putExtra("mode", "edit_mode");
                }

                break;
        }
        // Every screen opened from here gets the same "from_index" extra from getFromIndex().
        if (intent != null) {
            intent.putExtra("from_index", this.getFromIndex());
            startActivity(intent);
        }
    }
}
