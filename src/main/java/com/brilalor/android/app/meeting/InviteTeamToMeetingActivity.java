/*
 * Lets the user pick teams or individual users to invite to a meeting and returns them to the
 * caller as an attendee list. The "mode" intent extra chooses team or user behaviour throughout.
 * onCreate reads the mode, sets the title, wires the views and asks the meetings data handler for
 * the full invite list. One response listener then routes each result by its key's second part
 * into the RecyclerView. Row clicks toggle entries in the selection maps, searches reuse the same
 * handler and listener, and the done button turns the selection into a "user_list" result before
 * finishing.
 */
package com.brilalor.android.app.meeting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.epa.ExpandableItem;
import app.epa.GroupedItems;
import app.epa.ItemAdapter;
import app.epa.MeetingItem2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.BaseViewHolder;

import app.decor.DividerItemDecoration;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import dialog.AlertDialogBuilder;

import app.service.DataFactory;

public class InviteTeamToMeetingActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ItemAdapter adapter;
    /**
     * Either "mode_team_list" or "mode_user_list", read from the launching intent; every mode
     * branch below compares against these two strings, so any other value leaves both selection
     * maps null and the title unset.
     */
    private String mode;
    /**
     * Filled only by submitSelection just before the activity finishes, then sent back as the
     * "user_list" extra.
     */
    private final ArrayList<ListItem> selectedAttendees = new ArrayList<>();
    /**
     * Maps a team id to that team's members. It is filled from the GroupedItems of the latest team
     * list and extended by each team search, and submitSelection expands each selected team through it.
     */
    private HashMap<String, ArrayList<ListItem>> teamMembers;
    /**
     * Selected team rows keyed by item id; created in onCreate only in team mode and toggled by
     * onItemClick.
     */
    private HashMap<String, ListItem> selectedTeams;
    /**
     * Selected user rows keyed by item id; created in onCreate only in user mode and toggled by
     * onItemClick.
     */
    private HashMap<String, ListItem> selectedUsers;
    private WBEditText searchEditText;
    /**
     * Assigned from DataFactory in fetchInvites and reused by search and collectAttendees, so
     * fetchInvites (run from onCreate) must come before either.
     */
    private MeetingServiceHandler dataManager;
    /**
     * Created lazily once and shared by the list fetch and both searches; its onSuccess tells the
     * requests apart by the key.
     */
    private ResponseListener searchCallback;
    private WBTextView emptyMessageView;
    private View crossIcon;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Only the keyboard's search action starts a search, but true is returned for every action, so
     * the event is always consumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            search();
        }
        return true;
    }

    private final TextView.OnEditorActionListener editorActionListener = this::onEditorAction;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty box, including one emptied by the clear icon, hides that icon and rebuilds
            // the full list from the handler's cached data instead of sending a request.
            if (s.length() == 0) {
                crossIcon.setVisibility(View.GONE);
                collectAttendees();
            } else {
                crossIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any of the three button actions runs.
        DialogUtils.hideKeyboard(recyclerView);
        if (R.id.doneButton == v.getId()) {
            submitSelection();
        }else if(v.getId() == R.id.cross_icon){
            searchEditText.setText("");
        }else if(v.getId() == R.id.search_icon){
            search();
        }
    }

    /**
     * In team mode each selected team is replaced by its members from teamMembers, and a team with
     * no entry adds nothing. In user mode each selected user item is added as is. addAll appends
     * each list, so a person in two selected teams appears twice. For example, teams with 3 and 2
     * members give 5 entries.
     */
    private void submitSelection() {
        Intent data = new Intent();
        // Team members are looked up at submit time, so teamMembers may also hold groups merged in
        // by earlier team searches.
        if ("mode_team_list".equals(mode)) {
            for (Map.Entry<String, ListItem> entry : selectedTeams.entrySet()) {
                String team_id = entry.getValue().getId();
                ArrayList<ListItem> items = teamMembers.get(team_id);
                if (items != null) {
                    selectedAttendees.addAll(items);
                }
            }
        } else if ("mode_user_list".equals(mode)) {
            for (Map.Entry<String, ListItem> entry : selectedUsers.entrySet()) {
                ListItem userItem = entry.getValue();
                selectedAttendees.add(userItem);
            }
        }
        data.putExtra("user_list", selectedAttendees);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The box text is trimmed first, so text made only of spaces counts as empty.
     */
    private void search(){
        DialogUtils.hideKeyboard(searchEditText);
        String searchString = Objects.requireNonNull(this.searchEditText.getText()).toString().trim();
        if(TextUtils.isEmpty(searchString)) {
            String msg = "";
            if("mode_team_list".equals(mode)) {
                msg = getString(R.string.Invite_team_search_error_message);
            } else if("mode_user_list".equals(mode)) {
                msg = getString(R.string.Invite_people_search_error_message);
            }
            // Empty text never reaches the handler; for an unrecognised mode the shown message is
            // the empty string.
            showMessage(msg);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            String fromKey = "";
            if("mode_team_list".equals(mode)) {
                params.put("invite_team_name", searchString);
                fromKey = "invite_team_search";
            } else if("mode_user_list".equals(mode)) {
                params.put("invite_user_name", searchString);
                fromKey = "invite_user_search";
            }
            // The key's second part names the search, which is what lets the shared callback route
            // the result.
            CompositeKey compositeKey = new CompositeKey
                    ("meeting", fromKey);

            // The params, key and listener are set on the shared handler before execute, in the
            // same order fetchInvites uses.
            dataManager.setParams(params);
            dataManager.setKey(compositeKey);
            if (searchCallback == null) {
                searchCallback = createSearchCallback();
            }
            dataManager.setListener(searchCallback);
            dataManager.execute(true);
        }
    }

    /**
     * mode stays null when there is no intent or no "mode" extra.
     */
    private void readMode() {
        if (getIntent() != null) {
            mode = getIntent().getStringExtra("mode");
        }
    }

    /**
     * Dispatches on the second part of the key. "invite_teams" shows the full list for the mode,
     * "invite_user_search" shows matched users, and "invite_team_search" shows matched teams and
     * adds their groups to teamMembers. Any other key only hides progress.
     */
    private EmptyResponseListener createSearchCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                // The data passed to onSuccess is the request's CompositeKey, so the results
                // themselves are read back from the handler's getters.
                CompositeKey key = (CompositeKey) data;
                String fromKey = key.getSecond();
                if("invite_teams".equals(fromKey)) {
                    // collectAttendees reads the fetched list from the handler and, in team mode,
                    // also replaces teamMembers.
                    collectAttendees();
                } else if ("invite_user_search".equals(fromKey)) {
                    // User search results come from their own getter and carry no member groups.
                    ArrayList<ListItem> items = dataManager.getUserSearchResults();
                    displayList(items);
                } else if("invite_team_search".equals(fromKey)) {
                    GroupedItems groupedItems = dataManager.getSearchedTeams();
                    ArrayList<ListItem> items = null;
                    if(groupedItems != null) {
                        items = groupedItems.getItems();
                        // The existing map is copied and the search's groups are laid over it.
                        // Teams from earlier lists stay reachable, and a team id that is found
                        // again gets the newer member list.
                        HashMap<String, ArrayList<ListItem>> merged = teamMembers == null ? new HashMap<>() : new HashMap<>(teamMembers);
                        if (groupedItems.getGroups() != null) {
                            merged.putAll(groupedItems.getGroups());
                        }
                        teamMembers = merged;
                    }
                    // A null grouped result passes null on, which showResults turns into the empty
                    // state.
                    displayList(items);
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo info, Object data) {
                // A network error takes priority over the key; otherwise the message depends on
                // which request failed, and the team list and team search share one message. Each
                // dialog is posted with runOnUiThread.
                if (DialogUtils.isNetworkError(info)) {
                    runOnUiThread(this::showInternetError);
                } else if (data instanceof CompositeKey){
                    String fromKey = ((CompositeKey)data).getSecond();
                    if("invite_teams".equals(fromKey) ||
                            "invite_team_search".equals(fromKey)) {
                        runOnUiThread(this::showTeamsError);
                    } else if("invite_user_search".equals(fromKey)) {
                        runOnUiThread(this::showOneOnOneError);
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                // The request is not repeated here; the superclass's unauthorised dialog is shown
                // instead.
                showUnauthorisedDialogAsync();
            }

            private void showInternetError() {
                AlertDialogBuilder alert = new AlertDialogBuilder(InviteTeamToMeetingActivity.this);
                alert.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                alert.show();
            }

            private void showTeamsError() {
                AlertDialogBuilder alert = new AlertDialogBuilder(InviteTeamToMeetingActivity.this);
                alert.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_invite_teams_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                alert.show();
            }

            private void showOneOnOneError() {
                AlertDialogBuilder alert = new AlertDialogBuilder(InviteTeamToMeetingActivity.this);
                alert.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_one_on_one_members_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                alert.show();
            }
        };
    }

    /**
     * The activity itself handles clicks for the done button, search icon and clear icon, so
     * onClick tells them apart by view id.
     */
    private void initViews(){
        ((WBButton)findViewById(R.id.doneButton)).setOnClickListener(this);
        searchEditText = findViewById(R.id.search_assignee);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.search_icon).setOnClickListener(this);
        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyMessageView = findViewById(R.id.emptyListMessage);
        recyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                1, ContextCompat.getDrawable
                (this, R.drawable.list_divider_smaller));
        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Requests the full invite list under the key "invite_teams" with empty params. show is false
     * on first load and true on pull-to-refresh. dataManager is reassigned from DataFactory on
     * every call.
     */
    private void fetchInvites(boolean show) {
        dataManager = (MeetingServiceHandler) DataFactory.getInstance
                (DataFactory.DataType.MEETINGS);
        CompositeKey key = new CompositeKey("meeting", "invite_teams");
        HashMap<String, Object> params = new HashMap<>();
        dataManager.setParams(params);
        dataManager.setKey(key);
        if (searchCallback == null) {
            searchCallback = createSearchCallback();
        }
        dataManager.setListener(searchCallback);
        dataManager.execute(show);
    }

    /**
     * One ItemAdapter is created on first use and kept; later calls replace its items and refresh
     * the whole list. Null or empty input switches to the empty-state message instead.
     */
    private void showResults(ArrayList<ListItem> list) {
        if (list != null && list.size() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new ItemAdapter(this);
                recyclerView.setAdapter(adapter);
            }
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyMessage() {
        emptyMessageView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // This overwrites the text set in onCreate; in user mode no_users_to_invite replaces
        // no_members_to_invite.
        if(this.mode.equals("mode_user_list")){
            emptyMessageView.setText(R.string.no_users_to_invite);
        }else if(this.mode.equals("mode_team_list")){
            emptyMessageView.setText(getString(R.string.no_teams_to_invite));
        }
    }

    private void setupTitle() {
        initToolbar();
        if ("mode_team_list".equals(mode)) {
            setToolbarTitle("Select teams");
        } else if ("mode_user_list".equals(mode)) {
            setToolbarTitle("Select Attendees");
        }
    }

    /**
     * Reads the handler's cached full list without a new request: users in user mode, or teams in
     * team mode. In team mode teamMembers is replaced by the latest groups, which drops groups
     * merged in by searches. A null team result leaves teamMembers as it was and shows the empty
     * state.
     */
    private void collectAttendees() {
        ArrayList<ListItem> items = null;
        if (this.mode.equals("mode_user_list")) {
            items = dataManager.getUserMembers();
        } else if (this.mode.equals("mode_team_list")) {
            GroupedItems teamData = dataManager.getTeams();
            if(teamData!=null) {
                items = teamData.getItems();
                this.teamMembers = teamData.getGroups();
            }
        }

        displayList(items);
    }

    /**
     * Posts to the UI thread, so this can be called from the response listener as well as from the
     * text watcher.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void displayList(ArrayList<ListItem> items) {
        runOnUiThread(() -> showResults(items));
    }

    private void showEmptyState() {
        runOnUiThread(this::showEmptyMessage);
    }

    // Toggles the selection of a team or user row and highlights it accordingly
    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem item, int position, View v) {
        if (item != null) {
            // The row type is found by comparing getPriority with an ItemType ordinal. Team rows
            // use their expanded flag as the selected state, and user rows use isSelected. A
            // second click undoes the first, and maps keyed by id never hold a row twice.
            if (item.getPriority() == ListItem.ItemType.ATTENDEE_TEAM.ordinal()) {
                ExpandableItem parentItem = (ExpandableItem) item;
                if (parentItem.isExpanded()) {
                    parentItem.setExpanded(false);
                    selectedTeams.remove(parentItem.getId());
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.white));
                } else {
                    parentItem.setExpanded(true);
                    selectedTeams.put(parentItem.getId(), parentItem);
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.app_color));
                }
            } else if (item.getPriority() == ListItem.ItemType.ATTENDEE_USER.ordinal()) {
                MeetingItem2 user = (MeetingItem2) item;
                boolean isSelected = user.isSelected();
                if (isSelected) {
                    user.setSelected(false);
                    selectedUsers.remove(user.getId());
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.white));
                } else {
                    user.setSelected(true);
                    selectedUsers.put(user.getId(), user);
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.app_color));
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right after the request starts rather than when it
        // completes.
        fetchInvites(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_team_to_meeting);
        // Mode is read first because the title, the empty text and which selection map exists all
        // depend on it.
        readMode();
        setupTitle();
        initViews();
        fetchInvites(false);
        // Only the map for the current mode is created; the other stays null.
        if ("mode_team_list".equals(mode)) {
            emptyMessageView.setText(R.string.no_teams_to_invite);
            selectedTeams = new HashMap<>();
        } else if ("mode_user_list".equals(mode)) {
            emptyMessageView.setText(R.string.no_members_to_invite);
            selectedUsers = new HashMap<>();
        }
    }

}
