/*
 * Lets the user pick a team member to receive a badge, either from the full member list or from a
 * name search, and returns the pick's getVersion() value with result code 212. onCreate starts
 * FetchTaskListTask with this activity and the handler; receiveCredentials stores the list, and
 * the handler renders it on BADGE_MEMBERS_DONE. A search runs through a BadgeRequest whose
 * listener fills searchGrid from getUsers(). The text watcher switches between the two grids, and
 * the invite launcher reruns the member fetch when InviteToTeamActivity returns RESULT_OK.
 */
package com.brilalor.android.app.badge;

import android.annotation.SuppressLint;
import androidx.activity.result.contract.ActivityResultContracts;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import app.badge.ui.GiveBadgeMemberAdapter;
import app.badge.ui.SelectBadgeMemberAdapter;

import app.callback.CredentialListReceiver;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.teamwork.InviteToTeamActivity;
import com.brilalor.android.app.widgets.HeaderGridView;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.util.MessageCode;

import app.service.DataFactory;
import app.service.ErrorDialogHandler;

import dialog.AlertDialogBuilder;

import app.request.CompositeKey;
import app.request.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.model.CacheKey;
import app.model.Credential;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import app.board.BadgeRequest;

import app.async.FetchTaskListTask;

import app.util.CommonUtils;

public class SelectBadgeMemberActivity extends WBSuperActivity implements CredentialListReceiver, View.OnClickListener {

    private View emptyView;
    /**
     * memberGrid lists all members under a header row; searchGrid lists search results and stays
     * GONE until a search returns users.
     */
    private HeaderGridView memberGrid = null;
    private HeaderGridView searchGrid = null;
    private WBEditText searchEditText;
    private ImageView crossIcon;
    /**
     * Adapter for searchGrid only, created on the first successful search and reused after that.
     */
    private GiveBadgeMemberAdapter memberAdapter;
    /**
     * Last list passed to receiveCredentials; memberGrid clicks index into it.
     */
    private List<Credential> badgeMembers;
    /**
     * Created on the first search and reused, so its getUsers() result backs both searchGrid and
     * its clicks.
     */
    private BadgeRequest badgeRequest;
    private ResponseListener badgeListener;
    private ActivityResultLauncher<Intent> inviteLauncher;

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // Unused
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the text restores the member grid and hides the search results. Any text
            // hides the member grid and shows the clear icon, but searchGrid only appears once a
            // search returns users.
            if (s.length() == 0) {
                crossIcon.setVisibility(View.GONE);
                memberGrid.setVisibility(View.VISIBLE);
                searchGrid.setVisibility(View.GONE);
            } else {
                crossIcon.setVisibility(View.VISIBLE);
                memberGrid.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unused
        }
    };

    private final TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    /**
     * Only the search action runs a search, yet true is returned for every action, so the editor
     * event is always reported as handled.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
        }
        return true;
    }

    private void onMemberItemClick(AdapterView parent, View view, int position, long id) {
        // The click id is cast to int and used as the list index; the value passed on is the
        // member's getVersion().
        selectMember(badgeMembers.get((int) id).getVersion());
    }

    private void onSearchItemClick(AdapterView parent, View view, int position, long id) {
        // Indexes the users of the most recent search, the same list showBadgeUsers gave the
        // adapter.
        selectMember(badgeRequest.getUsers().get((int) id).getVersion());
    }

    /**
     * Refetches the members only on RESULT_OK; any other result leaves the grid as it is.
     */
    private void onInviteResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            showProgress();
            FetchTaskListTask taskListTask = new FetchTaskListTask(SelectBadgeMemberActivity.this, handler);
            taskListTask.execute();
        }
    }

    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageCode.BADGE_MEMBERS_DONE: {
                    // badgeMembers holds the list last passed to receiveCredentials. When it is null
                    // or empty, emptyView is shown instead of the grid.
                    if (badgeMembers != null && !badgeMembers.isEmpty()) {
                        emptyView.setVisibility(View.INVISIBLE);
                        memberGrid.setVisibility(View.VISIBLE);
                        // A new adapter is set on every completion, so the grid shows the latest
                        // list from receiveCredentials.
                        final SelectBadgeMemberAdapter memberAdapter = new SelectBadgeMemberAdapter(SelectBadgeMemberActivity.this, badgeMembers);
                        memberGrid.setAdapter(memberAdapter);
                        hideProgress();
                    } else {
                        hideProgress();
                        emptyView.setVisibility(View.VISIBLE);
                        memberGrid.setVisibility(View.INVISIBLE);
                    }
                }
                break;
                case MessageCode.BADGE_MEMBERS_FAILED: {
                    hideProgress();
                    final DialogInterface.OnClickListener dialogListener = (dialog, which) -> dialog.dismiss();
                    new AlertDialogBuilder(getActivity()).setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_badge_member_fetch_error).setPositiveButton(dialogListener).show();
                }
                break;
                // Other codes, such as the INTERNET_ERROR sent from onCreate, go to
                // ErrorDialogHandler after progress is hidden.
                default:
                    hideProgress();
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Activity getActivity() {
            return SelectBadgeMemberActivity.this;
        }
    };

    /**
     * Trims the entered text and rejects blank input with a message before any request is built.
     * Otherwise it sets the user_name param and a (type_badge, fetch_badge_user) key on the shared
     * request and runs it with the cached listener.
     */
    private void performSearch() {
        DialogUtils.hideKeyboard(searchEditText);
        // requireNonNull throws if the EditText returns null text instead of letting toString fail
        // later.
        String searchString = Objects.requireNonNull(searchEditText.getText()).toString().trim();
        if (TextUtils.isEmpty(searchString)) {
            showMessage(getString(R.string.badge_username_empty_error));
            return;
        }
        if (badgeRequest == null) {
            badgeRequest = (BadgeRequest) DataFactory.getInstance(DataFactory.DataType.BADGE);
        }
        final CompositeKey key = new CompositeKey("type_badge", "fetch_badge_user");
        final HashMap<String, Object> params = new HashMap<>();
        params.put("user_name", searchString);
        badgeRequest.setParams(params);
        badgeRequest.setKey(key);
        if (badgeListener == null) {
            badgeListener = createBadgeListener();
        }
        badgeRequest.setListener(badgeListener);
        badgeRequest.execute(true);
    }

    /**
     * Results are told apart by the second part of the CompositeKey, so only fetch_badge_user
     * responses touch the search UI; dialog and grid updates are posted through runOnUiThread.
     */
    private EmptyResponseListener createBadgeListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(final Object key) {
                if ("fetch_badge_user".equals(((CompositeKey) key).getSecond())) {
                    runOnUiThread(this::showBadgeUsers);
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                // Network errors get the connection dialog whatever the key is. Other errors show
                // a dialog only for fetch_badge_user keys; otherwise they only hide progress.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(this::showCheckInternetError);
                } else {
                    if (key instanceof CompositeKey) {
                        if ("fetch_badge_user".equals(((CompositeKey) key).getSecond())) {
                            runOnUiThread(this::showFetchError);
                        }
                    }
                }
                hideProgress();
            }

            private void showBadgeUsers() {
                // A missing request or an empty result shows a message and leaves searchGrid as it
                // was.
                if (badgeRequest == null || badgeRequest.getUsers().isEmpty()) {
                    showMessage(getString(R.string.badge_user_data_error));
                    return;
                }
                List<CacheKey> users = badgeRequest.getUsers();
                searchGrid.setVisibility(View.VISIBLE);
                // The first result creates and attaches the adapter; later results swap the list
                // and notify, so searchGrid keeps a single adapter.
                if (memberAdapter == null) {
                    memberAdapter = new GiveBadgeMemberAdapter(SelectBadgeMemberActivity.this, users);
                    searchGrid.setAdapter(memberAdapter);
                } else {
                    memberAdapter.setMembers(users);
                    memberAdapter.notifyDataSetChanged();
                }
            }

            private void showCheckInternetError() {
                final DialogInterface.OnClickListener dialogListener = (dialog, which) -> dialog.dismiss();
                final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(SelectBadgeMemberActivity.this);
                dialogBuilder.setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_check_internet).setPositiveButton(dialogListener);
                dialogBuilder.show();
            }

            private void showFetchError() {
                final DialogInterface.OnClickListener dialogListener = (dialog, which) -> dialog.dismiss();
                final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(SelectBadgeMemberActivity.this);
                dialogBuilder.setTitle(R.string.app_name)
                    .setMessage(R.string.fetch_badge_user_data_error).setPositiveButton(dialogListener);
                dialogBuilder.show();
            }

            @Override
            public void onRetry() {
                // Retry is handled by showing the unauthorised dialog, not by resending the
                // search.
                showUnauthorisedDialogAsync();
            }
        };
    }

    private void selectMember(int userId) {
        final Intent badgesActivityIntent = new Intent();
        // The user_id extra carries the member's getVersion(). The result is set before
        // onBackPressed so the caller receives it.
        badgesActivityIntent.putExtra("user_id", userId);
        setResult(212, badgesActivityIntent);
        onBackPressed();
    }

    private void registerInviteLauncher() {
        // Called from onCreate because registerForActivityResult must be registered before the
        // activity starts; onInviteMemberClick needs inviteLauncher set here.
        inviteLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onInviteResult);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.badges));
    }

    @Override
    public void receiveCredentials(List<Credential> members) {
        badgeMembers = members;
    }

    @Override
    public void onClick(View v) {
        // Setting empty text fires searchWatcher, which switches back to the member grid.
        if (v.getId() == R.id.cross_icon) {
            searchEditText.setText("");
        } else if (v.getId() == R.id.search_icon) {
            performSearch();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentLayout(R.layout.activity_select_badge_member);
        setupToolbar();
        emptyView = findViewById(R.id.badge_member_empty_view);
        // Inflated with no parent because it becomes a grid header; the InflateParams lint warning
        // is suppressed on onCreate for this.
        final View inflatedView = getLayoutInflater().inflate(R.layout.list_view_header_badges, null);
        memberGrid = (HeaderGridView) findViewById(R.id.gridView);
        memberGrid.addHeaderView(inflatedView);
        searchGrid = (HeaderGridView) findViewById(R.id.badge_search_gridView);

        // Without a network, no progress is shown and no fetch runs. MessageCode.INTERNET_ERROR
        // goes to the handler instead.
        if (CommonUtils.isNetworkAvailable()) {
            showProgress();
            FetchTaskListTask taskTask = new FetchTaskListTask(SelectBadgeMemberActivity.this, handler);
            taskTask.execute();
        } else {
            handler.sendEmptyMessage(MessageCode.INTERNET_ERROR);
        }
        // These run before any handler message, because the handler posts to this same main
        // looper, so the handler's later choice of visibility wins.
        emptyView.setVisibility(View.INVISIBLE);
        memberGrid.setVisibility(View.VISIBLE);
        searchGrid.setVisibility(View.GONE);

        searchEditText = findViewById(R.id.search_badge);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        ImageView searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(this);

        memberGrid.setOnItemClickListener((parent, view, position, id) -> onMemberItemClick(parent, view, position, id));
        searchGrid.setOnItemClickListener((parent, view, position, id) -> onSearchItemClick(parent, view, position, id));
        registerInviteLauncher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
        return true;
    }

    public void onInviteMemberClick(View v) {
        // fromIndex comes from WBSuperActivity and is passed on as from_index; the result goes to
        // onInviteResult.
        inviteLauncher.launch(new Intent(this, InviteToTeamActivity.class).putExtra("from_index", this.fromIndex));
    }
}
