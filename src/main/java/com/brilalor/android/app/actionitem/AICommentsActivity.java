/*
 * Shows the comment thread of one action item and lets the user add, edit, delete and reply to
 * comments, with @-mentions of other users. When mode is "update_mode", each operation builds an
 * ActionItemRequest whose CompositeKey names the operation, and one shared ResponseListener
 * dispatches the result on the key's second part. In any other mode, comments live only in
 * localComments, which is handed back through the result Intent on back press. Mentions run
 * through the TextWatcher, which spots an '@', debounces a user search through SearchHandler, and
 * lets a picked user be spliced into the text. Each mention is tracked in mentionSpans by its
 * offsets, and those offsets are shifted and re-highlighted as the text changes.
 */
package com.brilalor.android.app.actionitem;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import app.model.Header;

import app.decor.DividerItemDecoration;

import dialog.AlertDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import ai.history.CommentItem;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.service.DataFactory;

import app.list.BaseViewHolder;
import app.list.CommentsAdapter;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

/**
 * Receives callbacks from pull-to-refresh, comment row clicks, the edit/delete/add buttons, the
 * reply and edit dialogs, and rows in the user search list.
 */
public class AICommentsActivity extends WBSuperActivity implements SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2, View.OnClickListener, ReplyCommentDialog.OnReplySubmitListener, EditCommentDialog.OnEditSubmitListener, CommentsAdapter.OnUserClickListener {
    //HashMap<"start_end" offsets of a mention, MentionedUser>
    private ConcurrentHashMap<String, String> mentionSpans;
    /**
     * Staging map for mention entries whose offsets have moved. Loops over mentionSpans remove the
     * old key, put the new key here, and merge it back only after iterating, so no entry is added
     * to mentionSpans while it is being walked.
     */
    private HashMap<String, String> pendingSpans;
    /**
     * mentionStart is the offset just after the '@', so the '@' itself sits at mentionStart - 1; 0
     * means no mention is being typed. mentionEnd is only used while an existing mention is being
     * replaced.
     */
    private int mentionStart, mentionEnd;
    /**
     * Offset just after the last change, taken as start + count in onTextChanged, or set directly
     * after a user name is spliced in.
     */
    private int cursorPosition;
    /**
     * Set once the user keeps typing after the search prompt appears; afterTextChanged then cuts
     * the query out of the text.
     */
    private boolean mentionPending;
    /**
     * Set when an edit lands inside an existing mention, so applyMentionedUser replaces the text
     * from mentionStart to mentionEnd instead of from mentionStart to the cursor.
     */
    private boolean replacingMention;
    /**
     * Cleared around programmatic setText calls so onTextChanged does not react to the activity's
     * own edits. afterTextChanged does not check it.
     */
    private boolean textWatcherEnabled = true;
    /**
     * Text typed after the '@', sent as the search term.
     */
    private String mentionQuery;
    private String commentText;
    /**
     * Snapshot of the text from the last afterTextChanged. applyMentionSpans compares its length
     * with the current text to tell insertion from deletion.
     */
    private String previousText;
    /**
     * Cursor from the last afterTextChanged. A change that leaves the cursor where it was, such as
     * the watcher firing again after setText, is ignored by the mention checks.
     */
    private int previousCursor;
    /**
     * Cursor at the moment a mention replacement began. If the user deletes more before picking a
     * user, the gap to the new cursor shrinks mentionEnd.
     */
    private int oldCursorPosition;
    //mentions
    private int mentionTextColor;
    private int mentionBackgroundColor;
    /**
     * Created on the first non-empty search result, then refilled through setUsers.
     */
    private CommentsAdapter userSearchAdapter;
    /**
     * One adapter serves both the server list and the local list, created on first use by
     * whichever path shows items first.
     */
    private MultiTypeAdapter commentsAdapter;
    //views
    private RecyclerView commentsRecyclerView, userSearchRecyclerView;
    private WBEditText commentInput;
    private LinearLayoutManager commentsLayoutManager;
    private WBTextView emptyMessageView, userSearchEmptyMessage;
    /**
     * commentOptionsLayout holds the edit and delete rows; onItemClick shows or hides each row
     * separately.
     */
    private View deleteLayout, editLayout, commentOptionsLayout, userSearchBorder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private WBButton addButton;
    //comments kept locally when not in update mode
    private ArrayList<ListItem> localComments;
    /**
     * Comment that edit, delete and reply act on. It is set by onItemClick or by showReplyDialog.
     */
    private CommentItem selectedComment;
    /**
     * Replaced by every operation. showCommentList and showUserSearchResults read their data from
     * whichever request is held here when they run.
     */
    private ActionItemRequest commentRequest;
    /**
     * Created lazily by createCallback and shared by every request this activity sends.
     */
    private ResponseListener responseCallback;
    /**
     * Adapter position of the tapped comment, used to remove it from localComments in local mode.
     */
    private int selectedPosition;
    /**
     * Read from the "action_item_id" extra, 0 when absent, and sent as "ai_id".
     */
    private int actionItemId;
    private boolean scrollToBottom = false;
    /**
     * Compared against "update_mode" to choose between server requests and local editing.
     */
    private String mode = "";
    /**
     * Bound to the main looper in onCreate, so search handling and view changes run on the UI
     * thread.
     */
    private SearchHandler searchHandler;
    /**
     * Size of the last server list, returned as "comments_count" when serverDataChanged is set.
     */
    private int commentsCount = 0;
    /**
     * Set after a successful add, delete or reply, but not after an edit. It makes onBackPressed
     * return a count instead of the local list.
     */
    private boolean serverDataChanged;
    /**
     * Ids of users picked as mentions, sent with a new comment. A user picked twice appears twice.
     */
    private ArrayList<String> taggedUserIds;
    /**
     * Time of the last keystroke that scheduled a search; SearchHandler measures its quiet period
     * from here.
     */
    private long lastSearchTime = 0L;

    /**
     * Debounces the user search. Message 1 runs the search only after more than 500 ms without a
     * new scheduleSearch, otherwise it reposts itself. For example, typing at t=0 posts 1 at once;
     * it sees about 0 ms elapsed and reposts for about t=500, where the search runs if nothing was
     * typed in between. Any value other than 1 is ignored here.
     */
    private final class SearchHandler extends Handler {
        SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Measured on each delivery, so a keystroke that resets lastSearchTime pushes the
                // search back by another 500 ms.
                long timeSinceLastSearch = System.currentTimeMillis() - lastSearchTime;
                if (timeSinceLastSearch > 500) {
                    userSearchRecyclerView.setVisibility(View.GONE);
                    // a mention is being typed
                    if (mentionStart > 0 && mentionStart < cursorPosition) {
                        userSearchEmptyMessage.setVisibility(View.VISIBLE);
                        userSearchEmptyMessage.setText(getString(R.string.user_searching_message));
                        // The query was captured in afterTextChanged when the message was
                        // scheduled.
                        fetchMentionUsers(mentionQuery); // Fetch data
                    } else {
                        userSearchEmptyMessage.setVisibility(View.GONE);
                        anchorCommentsTo(R.id.addCommentLayout);
                    }
                    // Drops any queued repeat so one pause in typing yields one request.
                    searchHandler.removeMessages(1);
                    sendEmptyMessage(2);
                } else {
                    // Still within the quiet period, so check again later instead of searching.
                    sendEmptyMessageDelayed(1, 500);
                }
            }
        }
    }

    /**
     * Resets the quiet period and replaces any queued message, so only one check chain is alive at
     * a time.
     */
    private void scheduleSearch() {
        lastSearchTime = System.currentTimeMillis();
        searchHandler.removeMessages(1);
        searchHandler.sendEmptyMessage(1);
    }

    /**
     * Drives add button state and mention detection. onTextChanged records the cursor and flags a
     * mention, and afterTextChanged turns that into a search.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every change, including those made by setText while textWatcherEnabled is false.
        // For "hi @jo" with the '@' typed at index 3, mentionStart is 4 and the cursor 6, so the
        // query is "jo".
        @Override
        public void afterTextChanged(Editable s) {
            if (mentionPending || (replacingMention && cursorPosition != previousCursor)) {
                if (mentionStart > 0 && mentionStart < cursorPosition) {
                    mentionQuery = commentText.substring(mentionStart, cursorPosition);
                    scheduleSearch();
                }
            }
            // The snapshot is refreshed after each change, so the next onTextChanged compares
            // against this edit.
            previousCursor = cursorPosition;
            previousText = commentText;
        }

        // start + count is the offset just after the inserted text. Typing one character at index
        // 3 gives 3 + 1 = 4; a deletion has count 0, so the cursor is at start.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!textWatcherEnabled) return;

            // An empty field resets all mention state and closes the search panel. Clearing the
            // field with setText("") elsewhere relies on this branch.
            if (s.length() == 0) {
                addButton.setEnabled(false);
                addButton.setClickable(false);
                mentionPending = false;
                textWatcherEnabled = true;
                mentionSpans.clear();
                taggedUserIds.clear();
                userSearchRecyclerView.setVisibility(View.GONE);
                userSearchEmptyMessage.setVisibility(View.GONE);
                replacingMention = false;
                searchHandler.removeMessages(1);
                anchorCommentsTo(R.id.addCommentLayout);
            } else {
                commentText = s.toString();
                cursorPosition = start + count;
                addButton.setEnabled(true);
                addButton.setClickable(true);

                // A lone "@" starts a mention at offset 1.
                if (commentText.length() == 1 && commentText.equalsIgnoreCase("@")) {
                    mentionStart = cursorPosition;
                    showUserSearchLoading();
                } else if (commentText.substring(commentText.length() - 1).equalsIgnoreCase("@") && cursorPosition != previousCursor) {
                    mentionStart = cursorPosition;
                    showUserSearchLoading();
                } else if (userSearchEmptyMessage.getVisibility() == View.VISIBLE && cursorPosition != previousCursor) {
                    replacingMention = false;
                    mentionPending = true;
                }

                // before is the number of replaced characters. applyMentionSpans treats before > 0
                // inside a mention as an edit of that mention, and anything else as a shift of its
                // offsets.
                if (cursorPosition <= commentText.length()) {
                    if (mentionSpans.size() > 0 && cursorPosition != previousCursor) {
                        applyMentionSpans(before);
                    }
                }
            }
        }
    };

    /**
     * Binds views and listeners. The search list, its empty text and its border start hidden and
     * are shown only while a mention is being typed.
     */
    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        commentsRecyclerView = findViewById(R.id.recyclerView);
        commentsLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        commentsRecyclerView.setLayoutManager(commentsLayoutManager);
        emptyMessageView = findViewById(R.id.emptyListMessage);
        userSearchRecyclerView = findViewById(R.id.rv_searchUser);
        userSearchRecyclerView.setLayoutManager(new LinearLayoutManager(AppHolder.getInstance().getApplication()));
        DividerItemDecoration decor = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
        userSearchRecyclerView.addItemDecoration(decor);
        userSearchRecyclerView.setVisibility(View.GONE);
        userSearchEmptyMessage = findViewById(R.id.tv_user_empty_message);
        userSearchEmptyMessage.setVisibility(View.GONE);
        userSearchBorder = findViewById(R.id.boarder_rv);
        userSearchBorder.setVisibility(View.GONE);
        // Touching the blank area closes the edit/delete options.
        findViewById(R.id.blank_layout).setOnTouchListener(this::onBlankAreaTouched);
        commentOptionsLayout = findViewById(R.id.comment_options_layout);
        commentOptionsLayout.setVisibility(View.GONE);
        editLayout = commentOptionsLayout.findViewById(R.id.edit_layout);
        editLayout.setOnClickListener(this);
        deleteLayout = commentOptionsLayout.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        commentInput = findViewById(R.id.addComment);
        commentInput.addTextChangedListener(textWatcher);
    }

    /**
     * Consumes the touch and re-enables pull-to-refresh, which onItemClick turns off while the
     * options are open.
     */
    private boolean onBlankAreaTouched(View view, MotionEvent motionEvent) {
        swipeRefreshLayout.setEnabled(true);
        commentOptionsLayout.setVisibility(View.GONE);
        return true;
    }

    /**
     * localComments may stay null when the extra is missing; onCreate replaces it with an empty
     * list in local mode.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            actionItemId = getIntent().getIntExtra("action_item_id", 0);
            mode = getIntent().getStringExtra("mode");
            localComments = (ArrayList<ListItem>) getIntent().getSerializableExtra("local_comment_list");
        }
    }

    /**
     * Parameters are in the order (refresh, scroll), while fetchComments takes (scroll, refresh);
     * calls here must keep that swap in mind.
     */
    private void fetchCommentsOnUiThread(boolean refresh, boolean shouldScrollToBottom) {
        runOnUiThread(() -> fetchComments(shouldScrollToBottom, refresh));
    }

    /**
     * The section "fetch_action_items_comments" is what the shared callback matches to route the
     * result to showCommentList; scrollToBottom is kept for that later call.
     */
    private void fetchComments(boolean shouldScrollToBottom, boolean refresh) {
        scrollToBottom = shouldScrollToBottom;
        commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey key = new CompositeKey("action_item", "fetch_action_items_comments");
        HashMap<String, Object> params = new HashMap<>();
        params.put("ai_id", actionItemId);
        commentRequest.setParams(params);
        commentRequest.setKey(key);
        if (responseCallback == null) {
            createCallback();
        }
        commentRequest.setListener(responseCallback);
        commentRequest.execute(refresh);
    }

    /**
     * An empty query sends nothing. Results are read back from commentRequest by
     * showUserSearchResults.
     */
    private void fetchMentionUsers(String query) {
        if (!TextUtils.isEmpty(query)) {
            commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
            CompositeKey request = new CompositeKey("action_item", "fetch_comments_mention_user");
            commentRequest.setKey(request);
            if (responseCallback == null) {
                createCallback();
            }
            commentRequest.setListener(responseCallback);
            HashMap<String, Object> params = new HashMap<>();
            params.put("org_user_name", query);
            commentRequest.setParams(params);
            commentRequest.execute(true);
        }
    }

    /**
     * Does nothing if no request is held. A null or empty list shows the empty message and sets
     * commentsCount to 0. Otherwise it shows the list and, when asked, scrolls so the last item
     * sits at the top of the viewport.
     */
    private void showCommentList() {
        if (commentRequest != null) {
            ArrayList<ListItem> items = commentRequest.getComments();
            if (items != null && items.size() > 0) {
                commentsCount = items.size();
                emptyMessageView.setVisibility(View.GONE);
                commentsRecyclerView.setVisibility(View.VISIBLE);
                if (commentsAdapter == null) {
                    commentsAdapter = new MultiTypeAdapter(this, this);
                    commentsRecyclerView.setAdapter(commentsAdapter);
                }
                commentsAdapter.setItems(items);
                commentsAdapter.notifyDataSetChanged();
                if (scrollToBottom) {
                    commentsLayoutManager.scrollToPositionWithOffset(items.size() - 1, 0);
                }
            } else {
                commentsCount = 0;
                emptyMessageView.setVisibility(View.VISIBLE);
                commentsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads and scrolls to the bottom. The spinner is cleared at once rather than when the
     * response arrives.
     */
    @Override
    public void onRefresh() {
        fetchCommentsOnUiThread(true, true);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds the single listener for every request. onSuccess receives the request's CompositeKey
     * and branches on its second part; onError does the same with the request object.
     */
    private void createCallback() {
        responseCallback = new EmptyResponseListener() {

            // setText("") fires the watcher's empty branch, which also clears mentions. The reload
            // scrolls to the bottom so the new comment is visible.
            private void clearCommentInput() {
                commentInput.setText("");
                taggedUserIds.clear();
                serverDataChanged = true;
                fetchCommentsOnUiThread(true, true);
            }

            @Override
            public void onSuccess(Object data) {
                hideProgress();
                CompositeKey key = (CompositeKey) data;
                String section = key.getSecond();
                if ("fetch_action_items_comments".equals(section)) {
                    // An edit reloads without scrolling and, unlike delete and reply, leaves
                    // serverDataChanged unset.
                    refreshCommentsOnUi();
                } else if ("edit_action_item_comment".equals(section)) {
                    fetchCommentsOnUiThread(true, false);
                } else if ("delete_action_item_comment".equals(section)) {
                    serverDataChanged = true;
                    fetchCommentsOnUiThread(true, false);
                } else if ("reply_action_item_comment".equals(section)) {
                    serverDataChanged = true;
                    fetchCommentsOnUiThread(true, false);
                } else if ("add_action_item_comment".equals(section)) {
                    // The add path clears the input and reloads from clearCommentInput.
                    runOnUiThread(this::clearCommentInput);
                } else if ("fetch_comments_mention_user".equals(section)) {
                    // Mention results are shown from commentRequest, which holds the search
                    // request that just finished.
                    runOnUiThread(()-> refreshUserSearch(AICommentsActivity.this));
                }
            }
            private static void refreshUserSearch(AICommentsActivity activity) {
                activity.showUserSearchResults();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object request) {
                // Network errors are reported the same way whatever the operation. Other errors
                // need a CompositeKey to pick a message; otherwise only the progress indicator is
                // hidden.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(this::showNetworkError);
                } else if (request instanceof CompositeKey) {
                    CompositeKey key = (CompositeKey) request;
                    String section = key.getSecond();
                    if ("fetch_action_items_comments".equals(section)) {
                        runOnUiThread(this::showFetchError);
                    } else if ("delete_action_item_comment".equals(section)) {
                        runOnUiThread(this::showDeleteError);
                    } else if ("edit_action_item_comment".equals(section)) {
                        runOnUiThread(this::showUpdateError);
                    } else if ("reply_action_item_comment".equals(section)) {
                        runOnUiThread(this::showReplyError);
                    } else if ("add_action_item_comment".equals(section)) {
                        runOnUiThread(this::showAddError);
                    } else if ("fetch_comments_mention_user".equals(section)) {
                        runOnUiThread(this::showBadgeError);
                    }

                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            // Also shows the empty message when no comments are loaded, so the screen is not left
            // blank behind the dialog.
            private void showNetworkError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dismissNetworkError(dialog, which));
                alertDialogBuilder.show();
                hideEmptyMessageIfEmpty();
            }

            private static void dismissNetworkError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Like the network error, falls back to the empty message when the list has no items.
            private void showFetchError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.fetch_comments_error).setPositiveButton((dialog, which) -> dismissFetchError(dialog, which));
                alertDialogBuilder.show();
                hideEmptyMessageIfEmpty();
            }

            private static void dismissFetchError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Used when the mention user search fails.
            private void showBadgeError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.fetch_badge_user_data_error).setPositiveButton((dialog, which) -> dismissBadgeError(dialog, which));
                alertDialogBuilder.show();
            }

            private static void dismissBadgeError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showAddError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.comment_add_error).setPositiveButton((dialog, which) -> dismissAddError(dialog, which));
                alertDialogBuilder.show();
            }

            private static void dismissAddError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showDeleteError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.comment_delete_error).setPositiveButton((dialog, which) -> dismissDeleteError(dialog, which));
                alertDialogBuilder.show();
            }


            private static void dismissDeleteError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showUpdateError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.comment_update_error).setPositiveButton((dialog, which) -> dismissUpdateError(dialog, which));
                alertDialogBuilder.show();
            }

            private static void dismissUpdateError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showReplyError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AICommentsActivity.this);
                alertDialogBuilder.setTitle(R.string.app_name).
                        setMessage(R.string.comment_update_error).setPositiveButton((dialog, which) -> dismissReplyError(dialog, which));
                alertDialogBuilder.show();
            }

            private static void dismissReplyError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Remembers the comment so onReplySubmitted can send its id as "parent_comment_id".
     */
    public void showReplyDialog(CommentItem commentItem) {
        selectedComment = commentItem;
        ReplyCommentDialog replyDialog = new ReplyCommentDialog(this);
        replyDialog.setListener(this);
        replyDialog.show();
    }

    /**
     * Sends nothing when isAdded is false. The reply is always sent to the server, whatever the
     * mode, and ai_id is sent as a string here.
     */
    @Override
    public void onReplySubmitted(String reply, boolean isAdded) {
        if (isAdded) {
            commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
            CompositeKey key = new CompositeKey("action_item", "reply_action_item_comment");
            HashMap<String, Object> params = new HashMap<>();
            params.put("ai_id", String.valueOf(actionItemId));
            params.put("parent_comment_id", selectedComment.getCommentId());
            params.put("comment_string", reply);
            commentRequest.setParams(params);
            commentRequest.setKey(key);
            if (responseCallback == null) {
                createCallback();
            }
            commentRequest.setListener(responseCallback);
            commentRequest.execute(true);
        }
    }

    /**
     * Gives the refresh layout new MATCH_PARENT params with a single ABOVE rule, so the comment
     * list sits above either the input row or the search panel. Any rule set earlier on the old
     * params is dropped.
     */
    private void anchorCommentsTo(int anchorId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, anchorId);
        swipeRefreshLayout.setLayoutParams(params);
    }

    /**
     * Shown as soon as an '@' is typed, before any query exists; the list is moved above the
     * search panel to make room.
     */
    private void showUserSearchLoading() {
        userSearchBorder.setVisibility(View.VISIBLE);
        userSearchEmptyMessage.setText(getString(R.string.user_search_message));
        userSearchEmptyMessage.setVisibility(View.VISIBLE);
        userSearchRecyclerView.setVisibility(View.GONE);
        anchorCommentsTo(R.id.ll_search_user);
    }

    /**
     * Shows results only while a mention is still active, that is mentionStart > 0 and before the
     * cursor, and the request returned users. An active mention with no users shows the empty
     * text; otherwise the panel closes and the list returns above the input row.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showUserSearchResults() {
        if (mentionStart > 0 && mentionStart < cursorPosition && commentRequest != null &&
                commentRequest.getMentionUsers() != null && commentRequest.getMentionUsers().size() > 0) {
            ArrayList<ListItem> items = commentRequest.getMentionUsers();
            userSearchRecyclerView.setVisibility(View.VISIBLE);
            userSearchEmptyMessage.setVisibility(View.GONE);
            if (userSearchAdapter == null) {
                userSearchAdapter = new CommentsAdapter(this, items, this);
                userSearchRecyclerView.setAdapter(userSearchAdapter);
            } else {
                userSearchAdapter.setUsers(items);
                userSearchAdapter.notifyDataSetChanged();
            }
        } else {
            if (mentionStart > 0 && mentionStart < cursorPosition) {
                userSearchEmptyMessage.setVisibility(View.VISIBLE);
                userSearchRecyclerView.setVisibility(View.GONE);
                userSearchEmptyMessage.setText(getString(R.string.user_search_empty_message));
            } else {
                userSearchRecyclerView.setVisibility(View.GONE);
                userSearchEmptyMessage.setVisibility(View.GONE);
                anchorCommentsTo(R.id.addCommentLayout);
            }
        }
    }

    // Re-highlights mentions after an edit and moves the ones behind the cursor
    private void applyMentionSpans(int startPosition) {
        // Built from plain text, so all old spans are dropped and each remaining mention is
        // painted again below.
        Spannable spannable = new SpannableString(commentText);
        Iterator<ConcurrentHashMap.Entry<String, String>> iterator = mentionSpans.entrySet().iterator();
        while (iterator.hasNext()) {
            ConcurrentHashMap.Entry<String, String> entry = iterator.next();
            // Keys are "sPos_ePos", where sPos is just after the '@' and ePos is the end,
            // exclusive. For "hi @Ann" the key is 4_7 and the span 3..7 covers "@Ann".
            String[] pos = entry.getKey().split("_");
            if (pos.length == 2) {
                int sPos = Integer.parseInt(pos[0]);
                int ePos = Integer.parseInt(pos[1]);
                String value = entry.getValue();

                // The change happened after this mention, so its offsets are still valid and it is
                // only repainted.
                if (cursorPosition >= ePos) {
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mentionTextColor);
                    spannable.setSpan(foregroundSpan, sPos - 1, ePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(mentionBackgroundColor);
                    spannable.setSpan(backgroundSpan, sPos - 1, ePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (cursorPosition < ePos) {
                    // A deletion inside the mention breaks it: the entry and id are dropped, and
                    // the rest becomes a new query. For "hi @Ann", deleting the last 'n' gives
                    // cursor 6, so mentionStart is 4, mentionEnd 6 and the query "An".
                    if (cursorPosition >= sPos && startPosition > 0) {
                        // Remove the mention span
                        iterator.remove();
                        taggedUserIds.remove(value);
                        // Set mentionStart to the beginning of the current mention
                        mentionStart = sPos;
                        mentionEnd = ePos - 1;
                        oldCursorPosition = cursorPosition;
                        replacingMention = true;
                        mentionPending = true;
                    } else {
                        iterator.remove();
                        // Skips entries whose end no longer fits the text; they were already
                        // removed from the map.
                        if (sPos > 0 && (ePos - 1) <= commentText.length()) {
                            if (commentText.length() > previousText.length()) {
                                pendingSpans.put((sPos + 1) + "_" + (ePos + 1), value);
                                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mentionTextColor);
                                spannable.setSpan(foregroundSpan, sPos, ePos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(mentionBackgroundColor);
                                spannable.setSpan(backgroundSpan, sPos, ePos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (sPos > 1) {
                                pendingSpans.put((sPos - 1) + "_" + (ePos - 1), value);
                                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mentionTextColor);
                                spannable.setSpan(foregroundSpan, sPos - 2, ePos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(mentionBackgroundColor);
                                spannable.setSpan(backgroundSpan, sPos - 2, ePos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // A mention at the very start cannot move left, so its id is
                                // dropped as well as its entry.
                                taggedUserIds.remove(value);
                            }
                        }
                    }
                }
            }
        }
        // Merged only after the loop; ConcurrentHashMap's iterator allows the removals made above.
        mentionSpans.putAll(pendingSpans);
        pendingSpans.clear();
        // setText resets the cursor, so it is put back at cursorPosition; the watcher is off so
        // onTextChanged ignores this change.
        textWatcherEnabled = false;
        commentInput.setText(spannable);
        commentInput.setSelection(cursorPosition);
        textWatcherEnabled = true;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showLocalComments() {
        if (!localComments.isEmpty()) {
            commentsRecyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
            if (commentsAdapter == null) {
                commentsAdapter = new MultiTypeAdapter(this, this);
                commentsRecyclerView.setAdapter(commentsAdapter);
            }
            commentsAdapter.setItems(localComments);
            commentsAdapter.notifyDataSetChanged();
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            commentsRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem selected, int position, View view) {
        selectedPosition = position;
        selectedComment = (CommentItem) selected;
        // Pull-to-refresh stays off until the options are closed by a blank-area touch, back press
        // or an action.
        swipeRefreshLayout.setEnabled(false);
        commentOptionsLayout.setVisibility(View.GONE);
        if (selectedComment.getLikeCount() == 1) {
            deleteLayout.setVisibility(View.VISIBLE);
            commentOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        if (selectedComment.getSequence() == 1) {
            editLayout.setVisibility(View.VISIBLE);
            commentOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(commentsRecyclerView);
        if (commentOptionsLayout.getVisibility() == View.VISIBLE) {
            commentOptionsLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(true);
        } else {
            Intent intent = new Intent();
            if (serverDataChanged) {
                intent.putExtra("comments_count", commentsCount);
            } else {
                intent.putExtra("local_comment_list", localComments);
            }
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.delete_layout) {
            commentOptionsLayout.setVisibility(View.GONE);
            if (mode.equals("update_mode")) {
                swipeRefreshLayout.setEnabled(true);
                deleteComment();
            } else {
                swipeRefreshLayout.setEnabled(false);
                // Uses the adapter position saved by onItemClick, which matches localComments
                // because that list backs the adapter.
                localComments.remove(selectedPosition);
                showLocalComments();
            }
        } else if (view.getId() == R.id.edit_layout) {
            commentOptionsLayout.setVisibility(View.GONE);
            String commentText = selectedComment.getComment();
            EditCommentDialog editCommentDialog = new EditCommentDialog(this);
            editCommentDialog.setListener(this);
            editCommentDialog.setCommentText(commentText);
            editCommentDialog.show();
            // Pull-to-refresh is re-enabled only when there is a server list to refresh.
            swipeRefreshLayout.setEnabled(mode.equals("update_mode"));
        } else if (view.getId() == R.id.addButton) {
            DialogUtils.hideKeyboard(commentsRecyclerView);
            // Newlines become "<br />" before URL encoding, so "a\nb c" is sent as
            // "a%3Cbr+%2F%3Eb+c". UTF-8 is a standard charset on every Java platform, so the catch
            // is not expected to run.
            String text = Objects.requireNonNull(commentInput.getText()).toString().replaceAll("\\n", "<br />");
            try {
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (mode.equals("update_mode")) {
                commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
                CompositeKey key = new CompositeKey("action_item", "add_action_item_comment");
                HashMap<String, Object> params = new HashMap<>();
                params.put("ai_id", String.valueOf(actionItemId));
                params.put("comment_string", text);

                // The mention ids are added under "tagged_used_ids" only when at least one user
                // was picked.
                if (taggedUserIds != null && taggedUserIds.size() > 0) {
                    params.put("tagged_used_ids", taggedUserIds);
                }

                commentRequest.setParams(params);
                commentRequest.setKey(key);
                if (responseCallback == null) {
                    createCallback();
                }
                commentRequest.setListener(responseCallback);
                commentRequest.execute(true);
            } else {
                // A local comment carries the encoded text, comment id "1" and the signed-in
                // user's name. Like count and sequence of 1 let onItemClick offer delete and edit
                // for it.
                CommentItem item = new CommentItem();
                item.setComment(text);
                item.setPriority(ListItem.ItemType.AI_PARENT_COMMENT.ordinal());
                item.setLikeCount(1);
                item.setSequence(1);
                item.setTimeText("");
                item.setCommentId("1");
                BrilaLorApplication application = BrilaLorApplication.getInstance();
                item.setCommenterName(application.getUserInfo().getFullName());
                item.setAvatarUrl(application.getUserInfo().getPhone());
                item.setMode(mode);

                if (taggedUserIds != null && !taggedUserIds.isEmpty()) {
                    item.setMentions(new ArrayList<>(taggedUserIds));
                }
                localComments.add(item);
                showLocalComments();
                // Clearing the field runs the watcher's empty branch, which also resets
                // mentionSpans and taggedUserIds.
                commentInput.setText("");
                taggedUserIds.clear();
            }
        }
    }

    @Override
    public void onEditSubmitted(String comment, boolean isUpdate, int postion) {
        if (isUpdate) {
            if (mode.equals("update_mode")) {
                commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
                CompositeKey key = new CompositeKey("action_item", "edit_action_item_comment");
                HashMap<String, Object> params = new HashMap<>();
                params.put("comment_id", selectedComment.getCommentId());
                params.put("comment_string", comment);
                commentRequest.setParams(params);

                commentRequest.setKey(key);
                if (responseCallback == null) {
                    createCallback();
                }
                commentRequest.setListener(responseCallback);
                commentRequest.execute(true);
            } else {
                selectedComment.setComment(comment);
                showLocalComments();
            }
        }
    }

    private void deleteComment() {
        // Deletes the comment saved by onItemClick; on success the shared callback sets
        // serverDataChanged and reloads without scrolling.
        commentRequest = (ActionItemRequest) DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey key = new CompositeKey("action_item", "delete_action_item_comment");
        HashMap<String, Object> params = new HashMap<>();
        params.put("comment_id", selectedComment.getCommentId());
        commentRequest.setParams(params);
        commentRequest.setKey(key);
        if (responseCallback == null) {
            createCallback();
        }
        commentRequest.setListener(responseCallback);
        commentRequest.execute(true);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_comments));
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshCommentsOnUi() {
        runOnUiThread(this::showCommentList);
    }

    /**
     * Despite its name, shows the empty message and hides the list when there is no adapter or it
     * holds no items.
     */
    private void hideEmptyMessageIfEmpty() {
        if (commentsAdapter == null || commentsAdapter.getItemCount() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
            commentsRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ai_comments);
        readIntentExtras();
        initViews();
        setupToolbar();
        mentionTextColor = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_text_color);
        mentionBackgroundColor = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_background_color);
        searchHandler = new SearchHandler(Looper.getMainLooper());
        mentionSpans = new ConcurrentHashMap<>();
        pendingSpans = new HashMap<>();
        taggedUserIds = new ArrayList<>();
        boolean isNotif = false;
        if (getIntent() != null) {
            isNotif = getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);
        }
        if (mode.equals("update_mode")) {
            fetchCommentsOnUiThread(isNotif, true);
        } else {
            if (localComments == null) {
                localComments = new ArrayList<>();
            } else {
                showLocalComments();
            }
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onUserClick(Header item, int position) {
        runOnUiThread(() -> applyMentionedUser(item));
    }

    private void applyMentionedUser(Header item) {

        textWatcherEnabled = false;
        mentionPending = false;

        userSearchRecyclerView.setVisibility(View.GONE);
        anchorCommentsTo(R.id.addCommentLayout);

        String selectedUserName = item.getName();
        int oldLength = commentText.length();
        // When replacing, more deletions since the replacement began shrink mentionEnd. From "hi
        // @Ann" to "hi @A" with oldCursor 6 and cursor 5, mentionEnd drops from 6 to 5, so picking
        // "Bob" gives "hi @Bob".
        if (replacingMention) {
            if (cursorPosition < oldCursorPosition) {
                int delta = oldCursorPosition - cursorPosition;
                mentionEnd = mentionEnd - delta;
            }
            commentText = commentText.substring(0, mentionStart) + selectedUserName + commentText.substring(mentionEnd);
        } else {
            commentText = commentText.substring(0, mentionStart) + selectedUserName + commentText.substring(cursorPosition);
        }
        int lengthDifference = commentText.length() - oldLength;
        if (replacingMention) {
            // In replace mode the cursor is placed after the new name, mentionEnd plus the length
            // change: 5 + 2 = 7 in the "Bob" case.
            cursorPosition = mentionEnd + lengthDifference;
            mentionEnd = 0;
        } else {
            cursorPosition += lengthDifference;
        }
        if (mentionSpans.size() > 0) {
            Iterator<ConcurrentHashMap.Entry<String, String>> iterator = mentionSpans.entrySet().iterator();
            while (iterator.hasNext()) {
                ConcurrentHashMap.Entry<String, String> entry = iterator.next();
                String[] pos = entry.getKey().split("_");
                if (pos.length == 2) {
                    int sPos = Integer.parseInt(pos[0]);
                    int ePos = Integer.parseInt(pos[1]);

                    // Only mentions ending after the new cursor lie behind the splice and need
                    // shifting; earlier ones keep their offsets.
                    if (cursorPosition < ePos) {
                        String mentionName = entry.getValue();
                        iterator.remove();
                        pendingSpans.put((sPos + lengthDifference) + "_" + (ePos + lengthDifference), mentionName);
                    }
                }
            }
        }
        // The spliced text becomes the baseline, so the watcher's next comparison does not treat
        // this rewrite as user typing.
        previousCursor = cursorPosition;
        previousText = commentText;

        if (mentionSpans != null) {
            // The new mention runs from just after the '@' to the cursor after the name, and maps
            // to the picked user's id.
            mentionSpans.put(mentionStart + "_" + cursorPosition, item.getId());
            mentionSpans.putAll(pendingSpans);
            pendingSpans.clear();
        }
        if (taggedUserIds != null) {
            taggedUserIds.add(item.getId());
        }
        Spannable spannable = new SpannableString(commentText);
        if (!mentionSpans.isEmpty()) {
            for (ConcurrentHashMap.Entry<String, String> entry : mentionSpans.entrySet()) {
                if (entry != null) {
                    String[] pos = entry.getKey().split("_");
                    if (pos.length == 2) {
                        int sPos = Integer.parseInt(pos[0]);
                        int ePos = Integer.parseInt(pos[1]);
                        // sPos >= 1 keeps sPos - 1, the '@', a valid index.
                        if (sPos >= 1) {
                            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(mentionTextColor);
                            spannable.setSpan(foregroundSpan, sPos - 1, ePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(mentionBackgroundColor);
                            spannable.setSpan(backgroundSpan, sPos - 1, ePos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        // Set while the watcher is off; the cursor is placed after the inserted name, and replace
        // mode ends here.
        commentInput.setText(spannable);
        if (replacingMention) {
            commentInput.setSelection(cursorPosition);
            replacingMention = false;
        } else {
            commentInput.setSelection(cursorPosition);
        }
        // Turned back on only after text and selection are final, so later typing is tracked
        // again.
        textWatcherEnabled = true;
    }
}
