/*
 * Lets the user search for a member and returns the chosen one to the calling screen. onCreate
 * reads member_id and self_id from the intent, wires the search box and list, and gets the
 * action-item request object. A search from the icon or the keyboard search key sends the trimmed
 * term through that request with one reused callback. On success buildMemberList rebuilds the
 * results, a MemberAdapter shows them scrolled to the matching member, and a row tap returns
 * member_id and member_name as the result and finishes.
 */
package com.brilalor.android.app.actionitem;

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

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import app.list.ListItem;
import app.model.Header;
import app.model.TaskBase;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;

public class SelectAssigneeActivity extends WBSuperActivity implements View.OnClickListener,MemberAdapter.OnMemberClickListener {
    private WBEditText searchInput;
    private View clearIcon;
    private RecyclerView  assigneeList;

    private String memberId;
    private String selfId;
    /**
     * Index of the row matching memberId in the last list built, used for scrolling.
     * buildMemberList sets it only when a row matches.
     */
    private int selectedIndex=0;


    private void searchAssignees() {
        DialogUtils.hideKeyboard(searchInput);
        // The term is trimmed, so input made only of spaces counts as empty and shows the error
        // message instead of sending a request.
        String input = searchInput.getText().toString().trim();
        if(TextUtils.isEmpty(input))
            showMessage(getString(R.string.assignee_search_error_message));
        else {
            // onSuccess checks this key's second part, tw_assignee_mem, before showing results.
            CompositeKey key = new CompositeKey("action_item", "tw_assignee_mem");
            HashMap<String, Object> map = new HashMap<>();
            map.put("assignee_term", input);
            aiApi.setParams(map);
            aiApi.setKey(key);
            // The callback is created on the first search and reused for every later one.
            if (loadCallback == null) {
                loadCallback = createLoadCallback();
            }
            aiApi.setListener(loadCallback);
            aiApi.execute(true);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The ids arrive as ints and are kept as strings so they can be compared with Header
            // ids. A missing extra gives "0".
            memberId = String.valueOf(intent.getIntExtra("member_id", 0));
            selfId = String.valueOf(intent.getIntExtra("self_id", 0));
        }
    }

    /**
     * Every Header gets priority 0 and is collapsed only if its id equals memberId. The user's own
     * entry is dropped, and a "ME" Header is appended last. selectedIndex is taken as
     * result.size() just before the entry is added, which is its index. Example: results A(5),
     * B(7), self(9) with memberId "7" and selfId "9" give [A, B, ME] with selectedIndex 1. With
     * memberId "9", ME is highlighted instead and selectedIndex becomes 2.
     */
    private ArrayList<ListItem> buildMemberList(ArrayList<ListItem> input)
    {
        ArrayList<ListItem> result = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            Header header = (Header) input.get(i);
            header.setPriority(0);
            if (header.getId().equals(memberId)) {
                header.setCollapsed(true);
                selectedIndex = result.size();
            }
            else
                header.setCollapsed(false);
            // The user's own entry is left out here because it is added again below as ME.
            if(!selfId.equals(header.getId()))
                result.add(header);
        }
        // always add the current user as "ME" at the end of the list
        Header meHeader = new Header();
        meHeader.setName("ME");
        meHeader.setId(selfId);
        meHeader.setPriority(0);
        if(BrilaLorApplication.getInstance().getUserInfo() != null) {
            TaskBase taskBase = BrilaLorApplication.getInstance().getUserInfo();
            if (taskBase != null) {
                // The ME row's image URL is taken from the user info's getPhone value.
                meHeader.setImageUrl(taskBase.getPhone());
            }
        }
        // When memberId is the user's own id, ME is the highlighted row, and its index is where it
        // is about to be appended.
        if (selfId.equals(memberId)) {
            meHeader.setCollapsed(true);
            selectedIndex = result.size();
        }
        result.add(meHeader);

        return result;
    }

    private void initViews() {
        searchInput = (WBEditText) findViewById(R.id.search_assignee);
        // The watcher fires only on later edits, after clearIcon and assigneeList have been set
        // below.
        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnEditorActionListener(editorActionListener);
        View searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);

        clearIcon = findViewById(R.id.cross_icon);
        clearIcon.setOnClickListener(this);

        assigneeList = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false);
        assigneeList.setLayoutManager(linearLayoutManager);

        DividerItemDecoration innerItemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
        assigneeList.addItemDecoration(innerItemDecoration);

    }

    private EmptyResponseListener createLoadCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                // The data is assumed to be a CompositeKey, and only tw_assignee_mem replies
                // refresh the list. The progress indicator is hidden in every case.
                if ("tw_assignee_mem".equals(((CompositeKey) data).getSecond())) {
                    runOnUiThread(() -> showSearchResults());
                }
                hideProgress();
            }

            @SuppressLint("NotifyDataSetChanged")
            private void showSearchResults() {
                // A null or empty result shows a message and leaves the list as it was.
                ArrayList<ListItem> itemList = aiApi.getAssignees();
                if (itemList == null || itemList.isEmpty()) {
                    showMessage(getString(R.string.member_search_data_error));
                    return;
                }
                assigneeList.setVisibility(View.VISIBLE);
                // The adapter is created on the first non-empty result and then reused. setItems
                // followed by notifyDataSetChanged replaces the whole list each time.
                if (memberAdapter == null) {
                    memberAdapter = new MemberAdapter(SelectAssigneeActivity.this, SelectAssigneeActivity.this);
                    assigneeList.setAdapter(memberAdapter);
                }
                memberAdapter.setItems(buildMemberList(itemList));
                memberAdapter.notifyDataSetChanged();
                // This brings the row for memberId, or ME, into view.
                assigneeList.scrollToPosition(selectedIndex);
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                // Network errors get the connectivity dialog. Other errors show the fetch error
                // dialog only for the tw_ws_mem or tw_assignee_mem keys.
                if (DialogUtils.isNetworkError(error))
                    runOnUiThread(() -> showNetworkErrorDialog());
                else if (data instanceof CompositeKey) {
                    String request = ((CompositeKey) data).getSecond();
                    if ("tw_ws_mem".equals(request) || "tw_assignee_mem".equals(request)) {
                        runOnUiThread(() -> showFetchErrorDialog());
                    }
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            private void showNetworkErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(SelectAssigneeActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();

            }

            private void showFetchErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(SelectAssigneeActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_workstream_data_error)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                builder.show();

            }
        };
    }

    /**
     * The search runs only for the keyboard's search action, but true is returned for every
     * action, so each one is consumed here.
     */
    private boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchAssignees();
        }
        return true;
    }

    private final TextView.OnEditorActionListener editorActionListener = (TextView tv, int actionId, KeyEvent event) ->
            onEditorAction(tv, actionId, event);


    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while there is text. Every edit hides the results, so they
            // are never shown against a term that has since changed.
            if (s.length() == 0)
                clearIcon.setVisibility(View.GONE);
            else
                clearIcon.setVisibility(View.VISIBLE);
            assigneeList.setVisibility(View.GONE);

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void setActivityTitle() {
        setToolbarTitle( getString(R.string.title_select_assign_to));
    }

    @Override
    public void onMemberClick(Header header) {
        DialogUtils.hideKeyboard(assigneeList);
        Intent intent = new Intent();
        // The id is sent back as an int, so every Header id, including ME's selfId, must be
        // numeric or parseInt throws.
        intent.putExtra("member_id", Integer.parseInt(header.getId()));
        intent.putExtra("member_name", header.getName());
        setResult(RESULT_OK,intent);
        // The exit animation is set after finish so that it applies to this activity closing.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
    }

    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(assigneeList);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cross_icon) {
            // Clearing the text goes through the watcher, which hides both the clear icon and the
            // list.
            searchInput.setText("");
        } else if (v.getId() == R.id.search_icon) {
            searchAssignees();
        }
    }

    private MemberAdapter memberAdapter;
    private ActionItemRequest aiApi;
    private ResponseListener loadCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_select_assignee);

        setActivityTitle();
        readIntentExtras();
        initViews();

        // aiApi is assigned here at the end of onCreate, and a search can only start from user
        // input after that.
        aiApi = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);

    }
}
