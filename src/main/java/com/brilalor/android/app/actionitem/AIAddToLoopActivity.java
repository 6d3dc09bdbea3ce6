/*
 * Runs a screen that lists the people attached to an action item, lets the user search for more
 * people and add them, and removes a person after a confirmation dialog. In "create_mode" every
 * change edits the in-memory list passed in through the intent, and that list goes back to the
 * caller on back press. In "update_mode" each add or delete is sent through the shared
 * ActionItemRequest and then followed by a forced refetch of the list. Every request uses the same
 * lazily created ResponseListener, which routes each result by the second part of the request's
 * CompositeKey.
 */
package com.brilalor.android.app.actionitem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import com.brilalor.android.app.common.WBSuperActivity;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.ListItem;
import com.brilalor.android.app.list.MemberAdapter;
import app.model.Header;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class AIAddToLoopActivity extends WBSuperActivity implements SwipeRefreshLayout.OnRefreshListener, MemberAdapter.OnMemberClickListener, AssigneeAdapter.OnAssigneeClickListener, View.OnClickListener {


    private RecyclerView memberList;
    private MemberAdapter memberAdapter;
    private ActionItemRequest actionItemService;
    private WBTextView emptyMessage;
    private String actionItemId;
    /**
     * Adapter position of the row last tapped; the delete confirm, cancel and delete-error paths
     * all act on this stored index rather than on the tapped item.
     */
    private int memberPosition;
    /**
     * Set only from the server list in updateMemberList, so it is meaningful in update mode and is
     * what goes back to the caller once membersChanged is true.
     */
    private int memberCount;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Working list in create mode; in update mode it stays as the intent supplied it (possibly
     * null) and is returned on back only if no server change happened.
     */
    private ArrayList<ListItem> loopMembers;
    private String mode;
    /**
     * One listener for every request this screen makes; created on first use and reattached each
     * time because the request object is shared.
     */
    private ResponseListener responseListener;
    private WBEditText searchInput;
    private ImageView crossIcon;
    private RecyclerView searchList;
    private AssigneeAdapter searchAdapter;
    private WBTextView noResultLabel;
    private boolean isFromNotification;

    /**
     * Becomes true only after a server add or delete succeeds, and then switches the back result
     * from the list to a count.
     */
    private boolean membersChanged;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ai_add_to_loop);
        readIntentExtras();
        initViews();
        setupToolbar();
        boolean fromNotification = getIntent() != null && getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);

        // Obtained before the mode branches because searching uses this same instance in both
        // modes.
        actionItemService = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        // Create mode has nothing to fetch: with no list passed in, it starts empty with the empty
        // message showing, and pull-to-refresh is turned off.
        if (mode.equals("create_mode")) {
            if (loopMembers == null) {
                loopMembers = new ArrayList<>();
                emptyMessage.setVisibility(View.VISIBLE);
            } else {
                updateLocalMemberList();
            }
            refreshLayout.setEnabled(false);
        }
        if (mode.equals("update_mode")) {
            // Update mode loads from the server, forcing the fetch when the screen was opened from
            // a notification.
            fetchMembers(fromNotification);
        }
    }

    private void initViews() {

        searchInput = findViewById(R.id.search_user);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        ((ImageView) findViewById(R.id.search_icon)).setOnClickListener(this);

        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(this);

        noResultLabel = findViewById(R.id.no_result_label);
        searchList = findViewById(R.id.search_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false);
        searchList.setLayoutManager(manager);
        // The same divider decoration is added to both the search list and the member list.
        DividerItemDecoration divider = new DividerItemDecoration(this, RecyclerView.VERTICAL, ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
        searchList.addItemDecoration(divider);
        // Kept hidden until a search returns at least one result.
        searchList.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        memberList = findViewById(R.id.recyclerView);
        memberList.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false);
        memberList.setLayoutManager(layoutManager);
        emptyMessage = findViewById(R.id.emptyListMessage);
    }

    private void setupToolbar() {

        initToolbar();
        setToolbarTitle(getString(R.string.title_in_the_loop));
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            actionItemId = getIntent().getStringExtra("action_item_id");
            mode = getIntent().getStringExtra("mode");
            // Null when the caller passed no list, which onCreate treats as an empty start in
            // create mode.
            loopMembers = (ArrayList<ListItem>) getIntent().getSerializableExtra("add_to_loop_list");
            isFromNotification = getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);
        }
    }

    @Override
    public void onRefresh() {

        // The swipe spinner is stopped at once. Loading is shown by the progress dialog from
        // onCancel instead.
        refreshLayout.setRefreshing(false);
        // A pull always forces a fresh fetch, whatever the notification flag was.
        fetchMembers(true);
    }

    @Override
    public void onMemberItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        memberPosition = position;
        // Only rows of type AI_LOOPED_USER open the delete dialog; taps on other row types only
        // update memberPosition.
        if (item.getPriority() == ListItem.ItemType.AI_LOOPED_USER.ordinal()) {
            showDeleteDialog(item);
        }
    }

    //delete member
    private void showDeleteDialog(ListItem user) {
        // Both listeners capture the tapped item, while the row index used for removal comes from
        // memberPosition.
        DialogInterface.OnClickListener yesListener = (dialog, which) -> onDeleteConfirmed(user, dialog, which);
        DialogInterface.OnClickListener noListener = this::onDeleteCancelled;
        // With a null item no dialog is built, so nothing happens.
        if (user != null) {
            AlertDialog deleteDialog = DialogUtils.createDialog(this, "",
                    "Are you sure you want to delete this user?",
                    "DELETE", yesListener, getString(R.string.cancel), noListener, null);
            // The positive button exists only once the dialog is shown, so its colour is set in
            // the show listener rather than before show().
            deleteDialog.setOnShowListener(dialog -> onDeleteDialogShow(deleteDialog, dialog));

            deleteDialog.show();
        }
    }

    private void onDeleteConfirmed(ListItem user, DialogInterface dialog, int which) {
        if (user != null) {
            if (mode.equals("create_mode")) {
                // Removes by stored position, not by item, so memberPosition must still match this
                // list; the list view is then rebuilt from loopMembers.
                loopMembers.remove(memberPosition);
                updateLocalMemberList();
            } else {
                // In update mode nothing changes locally; the row disappears only when the refetch
                // after a successful delete arrives.
                deleteMember(user.getId());
            }
        }
        dialog.dismiss();
    }

    private void onDeleteCancelled(DialogInterface dialog, int which) {
        if (memberAdapter != null) {
            // Re-binds the stored row so its view is redrawn from the unchanged data.
            memberAdapter.notifyItemChanged(memberPosition);
        }
        dialog.dismiss();
    }

    private void onDeleteDialogShow(AlertDialog alertDialog, DialogInterface dialog) {
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.swipe_action_delete));
    }

    private void deleteMember(String memberId) {
        // Key, params and listener are all reset on each call because the same request object also
        // serves fetch, search and add.
        actionItemService = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey compositeKey = new CompositeKey("action_item", "delete_member_from_loop");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ai_id", actionItemId);
        params.put("member_id", memberId);
        actionItemService.setParams(params);
        actionItemService.setKey(compositeKey);
        if (responseListener == null) {
            createResponseListener();
        }
        actionItemService.setListener(responseListener);
        actionItemService.execute(true);
    }

    private void fetchMembers(boolean isForceFetch) {

        // Posted to the UI thread so it can be called from the response listener as well as from
        // UI events.
        runOnUiThread(() -> fetchLoopedMembers(isForceFetch));
    }

    private void fetchLoopedMembers(boolean isForceFetch) {
        actionItemService = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        // A success with this key is routed to postUpdateMemberList, which reads the loaded list
        // back from the service.
        CompositeKey compositeKey = new CompositeKey("action_item", "tw_fetch_looped_members");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ai_id", actionItemId);
        actionItemService.setParams(params);
        actionItemService.setKey(compositeKey);
        if (responseListener == null) {
            createResponseListener();
        }
        actionItemService.setListener(responseListener);
        actionItemService.execute(isForceFetch);
    }

    private void createResponseListener() {

        // Each branch below matches one action string set as the key's second part when the
        // request was issued; an action with no branch is ignored.
        responseListener = new EmptyResponseListener() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(Object tag) {
                // Progress is hidden first, since onCancel showed it when the request started.
                AIAddToLoopActivity.this.hideProgress();
                CompositeKey compositeKey = (CompositeKey) tag;
                String action = compositeKey.getSecond();
                if ("delete_member_from_loop".equals(action)) {
                    membersChanged = true;
                    // The list is refetched rather than edited locally, so the rows and
                    // memberCount come from the server.
                    fetchMembers(true);
                } else if ("add_member_to_loop".equals(action)) {
                    runOnUiThread(() -> {
                        // Clearing the search text fires the watcher, which swaps the search
                        // results back to the member list before the refetch.
                        searchInput.setText("");
                        membersChanged = true;
                        fetchMembers(true);
                    });
                } else if ("tw_fetch_add_to_loop_mem".equals(action)) {
                    runOnUiThread(() -> {
                        if (actionItemService.getAddToLoopMembers() != null && !actionItemService.getAddToLoopMembers().isEmpty()) {
                            // Copies the service's list so the adapter does not hold the service's
                            // own ArrayList; the items themselves are shared, and
                            // markMembersAsLoop changes them.
                            ArrayList<ListItem> items = (ArrayList<ListItem>) actionItemService.getAddToLoopMembers().clone();

                            if (!items.isEmpty()) {
                                noResultLabel.setVisibility(View.GONE);
                                searchList.setVisibility(View.VISIBLE);
                                markMembersAsLoop(items);
                                // The search adapter is created on the first non-empty result and
                                // reused afterwards, with its items replaced each time.
                                if (searchAdapter == null) {
                                    searchAdapter = new AssigneeAdapter(AIAddToLoopActivity.this, items, AIAddToLoopActivity.this);

                                    searchList.setAdapter(searchAdapter);
                                }
                                searchAdapter.setItems(items);
                                searchAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A null or empty result hides the search list and shows the no-result
                            // label instead.
                            searchList.setVisibility(View.GONE);
                            noResultLabel.setVisibility(View.VISIBLE);
                        }
                    });
                } else if ("tw_fetch_looped_members".equals(action)) {
                    postUpdateMemberList();
                }
            }


            @Override
            public void onCancel() {

                AIAddToLoopActivity.this.showProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object tag) {
                // A network error wins over the action: every request gets the same internet
                // dialog in that case.
                boolean isNetworkError = DialogUtils.isNetworkError(errorInfo);
                AIAddToLoopActivity.this.hideProgress();
                if (isNetworkError) {
                    runOnUiThread(this::showInternetError);
                } else if (tag instanceof CompositeKey) {
                    String action = ((CompositeKey) tag).getSecond();
                    if ("tw_ws_mem".equals(action)) {
                        runOnUiThread(this::showFetchDataError);
                    } else if ("tw_fetch_looped_members".equals(action)) {
                        runOnUiThread(this::showFetchLoopedMembersError);
                    } else if ("delete_member_from_loop".equals(action)) {
                        runOnUiThread(this::showDeleteError);
                    } else if ("add_member_to_loop".equals(action)) {
                        runOnUiThread(this::showAddError);
                    } else if ("tw_fetch_add_to_loop_mem".equals(action)) {
                        runOnUiThread(this::showSearchMemberError);
                    }
                }
            }

            private void showInternetError() {

                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
                // Restores the list or the empty message from whatever the adapter still holds
                // after the failed request.
                updateEmptyState();
            }

            private void showFetchDataError() {

                if (mode.equals("update_mode")) {
                    // For this action the looped members are fetched again in update mode before
                    // the message appears.
                    fetchMembers(isFromNotification);
                }
                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_workstream_data_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showFetchLoopedMembersError() {

                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_add_to_loop_member_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
                // A failed fetch keeps any earlier rows, so visibility is taken from the adapter
                // count.
                updateEmptyState();
            }

            private void showSearchMemberError() {

                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_add_to_loop_member_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showAddError() {

                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.add_member_to_loop_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            private void showDeleteError() {

                // Re-binds the row whose delete failed so it is drawn again from the data the
                // adapter still holds.
                memberAdapter.notifyItemChanged(memberPosition);
                AlertDialogBuilder builder = new AlertDialogBuilder(AIAddToLoopActivity.this); // Build a new AlertDialogBuilder
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.delete_member_from_loop_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();
            }

            @Override
            public void onRetry() {
                // Shows the unauthorised dialog through the activity's async helper.
                AIAddToLoopActivity.this.showUnauthorisedDialogAsync();

            }
        };
    }

    /**
     * Fills the member list from the service's loaded members; with no service set it does
     * nothing.
     */
    private void updateMemberList() {
        if (actionItemService != null) {
            ArrayList<ListItem> members = actionItemService.getLoopMembers();
            if (members != null && members.size() > 0) {
                // For example, three members from the server set memberCount to 3, the count sent
                // back on back press after a change.
                memberCount = members.size();
                emptyMessage.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                if (memberAdapter == null) {
                    memberAdapter = new MemberAdapter(this, AIAddToLoopActivity.this);
                    memberList.setAdapter(memberAdapter);
                }
                memberAdapter.setItems(members);
                memberAdapter.notifyDataSetChanged();
            } else {
                // An empty or null server list zeroes the count and clears any existing adapter,
                // so no rows from before are left.
                memberCount = 0;
                if (memberAdapter != null) {
                    memberAdapter.setItems(new ArrayList<>());
                    memberAdapter.notifyDataSetChanged();
                }
                emptyMessage.setVisibility(View.VISIBLE);
                memberList.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateLocalMemberList() {
        if (loopMembers != null && loopMembers.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            if (memberAdapter == null) {
                memberAdapter = new MemberAdapter(this, AIAddToLoopActivity.this);
                memberList.setAdapter(memberAdapter);
            }
            memberAdapter.setItems(loopMembers);
            memberAdapter.notifyDataSetChanged();
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
    }

    /**
     * Decides visibility from the adapter alone; no adapter counts as empty.
     */
    private void updateEmptyState() {
        if (memberAdapter == null || memberAdapter.getItemCount() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void postUpdateMemberList() {

        runOnUiThread(this::updateMemberList);
    }

    /**
     * Each result must be a Header, or the cast throws ClassCastException; each one is shown
     * expanded and typed as an add-to-loop row for the search adapter.
     */
    private void markMembersAsLoop(ArrayList<ListItem> members) {
        for (ListItem member : members) {
            Header header = (Header) member;
            header.setCollapsed(false);
            member.setPriority(ListItem.ItemType.AI_ADD_TO_LOOP.ordinal());
        }
    }

    //search user logic
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // Empty text returns to the member list, with pull-to-refresh enabled again in any
            // mode other than create_mode.
            if (charSequence.length() == 0) {
                crossIcon.setVisibility(View.GONE);
                refreshLayout.setEnabled(!"create_mode".equals(mode));
                memberList.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
                noResultLabel.setVisibility(View.GONE);
                updateEmptyState();
            } else {
                // Typing only hides the member list; the search list appears only when a search
                // that was started explicitly returns results.
                crossIcon.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(false);
                memberList.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchMembers();
        }
        // Returns true for every editor action, so the key is consumed even when it is not the
        // search action.
        return true;
    };


    private void searchMembers() {

        DialogUtils.hideKeyboard(searchInput);
        // The text is trimmed, so input made only of spaces counts as empty and shows a message
        // instead of sending a request.
        String searchText = Objects.requireNonNull(searchInput.getText()).toString().trim();
        if (TextUtils.isEmpty(searchText)) {
            showMessage(getString(R.string.loop_member_search_error_message));
            return;
        }
        CompositeKey compositeKey = new CompositeKey("action_item", "tw_fetch_add_to_loop_mem");
        HashMap<String, Object> params = new HashMap<>();
        params.put("loop_member_name", searchText);
        // Only the name is sent, on the request instance already held, with no action item id.
        actionItemService.setParams(params);
        actionItemService.setKey(compositeKey);
        if (responseListener == null) {
            createResponseListener();
        }
        actionItemService.setListener(responseListener);
        actionItemService.execute(true);
    }


    @Override
    public void onAssigneeClick(Header assignee) {
        // Clearing the text makes the watcher hide the search results and show the member list
        // again.
        DialogUtils.showKeyboard();
        searchInput.setText("");
        // Update mode adds on the server; on success the listener clears the search, marks the
        // list changed and refetches.
        if (mode.equals("update_mode")) {
            actionItemService = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
            CompositeKey compositeKey = new CompositeKey("action_item", "add_member_to_loop");
            HashMap<String, Object> params = new HashMap<>();
            params.put("ai_id", actionItemId);
            params.put("member_id", assignee.getId());
            actionItemService.setParams(params);
            actionItemService.setKey(compositeKey);
            if (responseListener == null) {
                createResponseListener();
            }
            actionItemService.setListener(responseListener);
            actionItemService.execute(true);
        } else {
            try {
                // A clone is added so the search result item keeps its own row type; the copy is
                // typed AI_LOOPED_USER so tapping it opens the delete dialog.
                ListItem assigneeLocal = (ListItem) assignee.clone();
                assigneeLocal.setPriority(ListItem.ItemType.AI_LOOPED_USER.ordinal());
                // No duplicate check is made, so picking the same person twice adds two rows.
                loopMembers.add(assigneeLocal);
                updateLocalMemberList();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(crossIcon);
        Intent intent = new Intent();
        // After any server change the caller gets only the count; otherwise it gets loopMembers,
        // the edited list in create mode.
        if (membersChanged) {
            intent.putExtra("add_to_loop_count", memberCount);
        } else {
            intent.putExtra("add_to_loop_list", loopMembers);
        }
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.cross_icon) {
            // Clearing the text lets the watcher restore the member list, and the keyboard is then
            // hidden.
            searchInput.setText("");
            DialogUtils.hideKeyboard(crossIcon);
        } else if (v.getId() == R.id.search_icon) {
            searchMembers();
        }
    }
}
