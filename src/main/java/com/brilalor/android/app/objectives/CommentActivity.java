/*
 * Shows the comments of one goal, whose id comes from the "goal_id" intent extra, and lets the
 * user add, edit and delete comments and tag users with "@". Every network call goes through one
 * shared GoalCommentRequest and one listener: each call sets a CompositeKey whose second part
 * names the operation, and the listener branches on that name and moves the result onto the UI
 * thread. A TextWatcher follows the cursor in the input, notices "@", and asks SearchHandler for a
 * user search once typing has paused. Picking a user writes the name into the text and records its
 * range in mentionRanges, keyed "start_end" with the user id as value, which drives the highlight
 * spans. Back returns RESULT_OK once a comment has been added or deleted.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.DividerItemDecoration;
import app.decor.ObjectiveItem2;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.CommentsAdapter;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Header;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class CommentActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, EditCommentDialog.CommentEditListener, CommentsAdapter.OnUserClickListener {

	private String goalId = "";
	/**
	 * Created lazily by whichever operation runs first and shared by all of them; each call
	 * overwrites params, key and listener, so the request only holds the settings of the latest
	 * call.
	 */
	private GoalCommentRequest commentRequest = null;

	private SwipeRefreshLayout swipeRefresh = null;
	private RecyclerView commentsList = null;
	private WBTextView emptyMessage = null;
	private WBTextView commentsCountText = null;
	private MultiTypeAdapter commentsAdapter = null;

	private View commentsContainer = null;
	private View commentsLabel = null;
	/**
	 * Set after a successful add or delete; onBackPressed turns it into the result code. An update
	 * does not set it.
	 */
	private boolean dataChanged = false;
	/**
	 * Last count passed to setCommentCount; a local delete shows this value minus one.
	 */
	private int commentCount;
	private ResponseListener responseListener;

	/**
	 * Adapter position of the comment whose deletion was confirmed; the delete success and error
	 * handlers use it to remove or rebind that row.
	 */
	private int deletePosition;
	/**
	 * Adapter position of the comment opened in EditCommentDialog, read back in onCommentEdited to
	 * find the same item.
	 */
	private int editPosition;

	private RecyclerView userSearchList;
	private WBTextView userSearchEmptyMessage;
	private View userSearchBorder;
	private CommentsAdapter userAdapter;
	private WBEditText commentInput = null;
	/**
	 * Text between mentionStart and the cursor, sent as the user-search query.
	 */
	private String mentionQuery;
	/**
	 * Index just after the "@" that opened the current mention; 0 means no mention is in progress,
	 * because a typed "@" always yields at least 1.
	 */
	private int mentionStart;
	private int cursorPosition;
	/**
	 * Keys are "start_end", where start is the index after "@" and end is the exclusive end of the
	 * inserted name; values are user ids. Spans start at start - 1 so the "@" is highlighted too.
	 */
	private ConcurrentHashMap<String, String> mentionRanges;
	/**
	 * Holds ranges with shifted keys while mentionRanges is being iterated; they are merged back
	 * afterwards and this map is cleared.
	 */
	private HashMap<String, String> pendingMentionRanges;
	private ArrayList<String> taggedUserIds;
	private WBButton addButton = null;
	private int previousCursorPosition;
	/**
	 * Exclusive end used when a picked name replaces a mention the user edited from inside; set to
	 * end - 1 of the removed range.
	 */
	private int replaceEnd;
	private String commentText;
	/**
	 * True while a name will replace a removed mention range instead of only the typed query.
	 */
	private boolean replacingRange;
	private boolean mentionSearchPending;
	/**
	 * Time of the latest keystroke that asked for a search; SearchHandler compares against it to
	 * wait for a pause.
	 */
	private long lastEditTime = 0;
	/**
	 * Cleared around programmatic setText calls so the watcher ignores text the code writes
	 * itself.
	 */
	private boolean textChangeEnabled = true;
	/**
	 * Cursor and text from the previous change. They are used to tell a real cursor move from a
	 * repeat, and to tell whether the text grew or shrank.
	 */
	private int lastCursorPosition;
	private int mentionTextColor;
	private int mentionBackgroundColor;
	private SearchHandler searchHandler;
	private String lastText;

	/**
	 * showProgress goes straight to execute; onCreate passes false, while refresh and reloads
	 * after changes pass true.
	 */
	private void fetchComments(boolean showProgress) {
		DialogUtils.hideKeyboard(addButton);

		if (commentRequest == null) {
			commentRequest = (GoalCommentRequest) DataFactory.getInstance(DataFactory.DataType.COMMENTS);
		}
		CompositeKey compositeKey = new CompositeKey("comments", "fetch_comments");
		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("goal_id", goalId);
		commentRequest.setParams(requestParams);
		commentRequest.setKey(compositeKey);
		if (responseListener == null) {
			responseListener = createResponseListener();
		}
		commentRequest.setListener(responseListener);
		commentRequest.execute(showProgress);
	}

	private void postComment(String goalId, String text) {
		DialogUtils.hideKeyboard(addButton);

		if (commentRequest == null) {
			commentRequest = (GoalCommentRequest) DataFactory.getInstance(DataFactory.DataType.COMMENTS);
		}
		// Line breaks become "<br />" before URL encoding, so a new comment reaches the server in
		// the same form the edit dialog produces.
		text = text.replaceAll("\\n", "<br />");
		CompositeKey compositeKey = new CompositeKey("comments", "add");
		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("goal_id", goalId);
		text = CommonUtils.urlEncode(text, "UTF-8");
		requestParams.put("comment", text);
		// The tagged ids are sent only when at least one user was picked.
		if (taggedUserIds != null && taggedUserIds.size() > 0) {
			requestParams.put("tagged_used_ids", taggedUserIds);
		}
		commentRequest.setParams(requestParams);
		commentRequest.setKey(compositeKey);
		if (responseListener == null) {
			responseListener = createResponseListener();
		}
		commentRequest.setListener(responseListener);
		commentRequest.execute(true);
	}

	private void updateComment(String commentId, String goalId, String text) {
		DialogUtils.hideKeyboard(addButton);

		if (commentRequest == null) {
			commentRequest = (GoalCommentRequest) DataFactory.getInstance(DataFactory.DataType.COMMENTS);
		}
		CompositeKey compositeKey = new CompositeKey("comments", "update");
		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("goal_id", goalId);
		requestParams.put("comment_id", commentId);
		// EditCommentDialog has already turned line breaks into "<br />" and URL-encoded the text.
		requestParams.put("comment", text);
		commentRequest.setParams(requestParams);
		commentRequest.setKey(compositeKey);
		if (responseListener == null) {
			responseListener = createResponseListener();
		}
		commentRequest.setListener(responseListener);
		commentRequest.execute(true);
	}

	private void deleteComment(String commentId) {
		DialogUtils.hideKeyboard(addButton);

		if (commentRequest == null) {
			commentRequest = (GoalCommentRequest) DataFactory.getInstance(DataFactory.DataType.COMMENTS);
		}
		CompositeKey compositeKey = new CompositeKey("comments", "delete");
		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("comment_id", commentId);
		commentRequest.setParams(requestParams);
		commentRequest.setKey(compositeKey);
		if (responseListener == null) {
			responseListener = createResponseListener();
		}
		commentRequest.setListener(responseListener);
		commentRequest.execute(true);
	}

	/**
	 * An empty query returns without a request. Otherwise the shared request is reused with the
	 * mention-search key, and updateUserSearch renders the result.
	 */
	private void searchMentionUsers(String query) {
		if (TextUtils.isEmpty(query))
			return;
		if (commentRequest == null) {
			commentRequest = (GoalCommentRequest) DataFactory.getInstance(DataFactory.DataType.COMMENTS);
		}
		CompositeKey compositeKey = new CompositeKey("comments", "fetch_comments_mention_user");
		commentRequest.setKey(compositeKey);
		if (responseListener == null) {
			responseListener = createResponseListener();
		}

		commentRequest.setListener(responseListener);

		HashMap<String, Object> requestParams = new HashMap<>();
		requestParams.put("org_user_name", query);
		commentRequest.setParams(requestParams);
		commentRequest.execute(true);
	}

	/**
	 * Every operation gets back this one listener. The response is the CompositeKey of the
	 * finished call, and its second part picks the handler. onSuccess casts without a check, while
	 * onError only branches when the response really is a CompositeKey.
	 */
	private EmptyResponseListener createResponseListener() {
		return new EmptyResponseListener() {
			@Override
			public void onSuccess(Object response) {
				hideProgress();

				String method = ((CompositeKey) response).getSecond();
				if ("fetch_comments".equals(method)) {
					onCommentsFetched();
				} else if ("delete".equals(method)) {
					onCommentDeleted();
				} else if ("update".equals(method)) {
					onCommentUpdated();
				} else if ("add".equals(method)) {
					onCommentAdded();
				} else if ("fetch_comments_mention_user".equals(method)) {
					runOnUiThread(CommentActivity.this::updateUserSearch);
				}
			}

			@Override
			public void onCancel() {
				hideProgress();
			}

			@Override
			public void onError(ErrorInfo errorInfo, Object response) {
				// A network error takes precedence and shows the generic connectivity message
				// instead of the one for the operation.
				if (DialogUtils.isNetworkError(errorInfo)) {
					runOnUiThread(this::showNoInternetError);
				} else if (response instanceof CompositeKey) {
					String method = ((CompositeKey) response).getSecond();
					if ("fetch_comments".equals(method)) {
						runOnUiThread(this::showFetchCommentsError);
					} else if ("delete".equals(method)) {
						runOnUiThread(this::showDeleteCommentError);
					} else if ("update".equals(method)) {
						runOnUiThread(this::showUpdateCommentError);
					} else if ("add".equals(method)) {
						runOnUiThread(this::showAddCommentError);
					} else if ("fetch_comments_mention_user".equals(method)) {
						runOnUiThread(this::showFetchUserDataError);
					}
				}
				hideProgress();
			}

			@Override
			public void onRetry() {
				showUnauthorisedDialogAsync();
			}

			private void showNoInternetError() {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dismissNoInternetError(dialog, which));
				dialogBuilder.show();
			}

			private void showAddCommentError() {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.comment_add_error).setPositiveButton((dialog, which) -> dismissAddCommentError(dialog, which));
				dialogBuilder.show();
			}

			private void showUpdateCommentError() {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.comment_update_error).setPositiveButton((dialog, which) -> dismissUpdateCommentError(dialog, which));
				dialogBuilder.show();
			}

			// The row was never removed on failure, so it is only rebound, and the empty state is
			// checked again.
			private void showDeleteCommentError() {
				commentsAdapter.notifyItemChanged(deletePosition);
				refreshEmptyState();

				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.comment_delete_error).setPositiveButton((dialog, which) -> dismissDeleteCommentError(dialog, which));
				dialogBuilder.show();
			}

			private void showFetchCommentsError() {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.fetch_comments_error).setPositiveButton((dialog, which) -> dismissFetchCommentsError(dialog, which));
				dialogBuilder.show();
			}

			private void showFetchUserDataError() {

				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.fetch_badge_user_data_error).setPositiveButton((dialog, which) -> dismissFetchUserDataError(dialog, which));
				dialogBuilder.show();
			}

			private void dismissNoInternetError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			private void dismissAddCommentError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			private void dismissUpdateCommentError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			private void dismissDeleteCommentError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			private void dismissFetchCommentsError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

			private void dismissFetchUserDataError(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}

	/**
	 * Restarts the debounce. Message 1 runs at once and then reposts itself every 500 ms until
	 * more than 500 ms have passed since lastEditTime. Example: a key at t=300 runs the handler at
	 * about 300 (0 ms elapsed), then about 800 (500, not more than 500), then about 1300, when it
	 * searches.
	 */
	private void resetSearchTimer() {
		lastEditTime = System.currentTimeMillis();
		searchHandler.removeMessages(1);
		searchHandler.sendEmptyMessage(1);
	}

	private final class SearchHandler extends Handler {
		SearchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Only a pause longer than 500 ms lets the search through; otherwise the check
				// runs again in 500 ms.
				if ((System.currentTimeMillis() - lastEditTime) > 500) {
					userSearchList.setVisibility(View.GONE);
					// Searches only while a mention is open and at least one character follows the
					// "@"; otherwise the hint is hidden and the list is anchored above the input
					// again.
					if (mentionStart > 0 && mentionStart < cursorPosition) {
						userSearchEmptyMessage.setVisibility(View.VISIBLE);
						userSearchEmptyMessage.setText(getString(R.string.user_searching_message));
						searchMentionUsers(mentionQuery);
					} else {
						userSearchEmptyMessage.setVisibility(View.GONE);
						anchorListAbove(R.id.addCommentLayout);
					}
					searchHandler.removeMessages(1);
					sendEmptyMessage(2);
				} else {
					sendEmptyMessageDelayed(1, 500);
				}
			}
		}
	}

	private void readGoalId() {
		if (getIntent() != null) {
			// getStringExtra gives null when the extra is absent; onCreate checks with
			// TextUtils.isEmpty, which accepts null.
			goalId = getIntent().getStringExtra("goal_id");
		}
	}

	private void bindViews() {
		commentsContainer = findViewById(R.id.parentLayout);
		commentsContainer.setVisibility(View.GONE);
		commentsLabel = findViewById(R.id.commentsLabelLayout);
		swipeRefresh = findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(this);
		commentsCountText = findViewById(R.id.commentsCount);
		addButton = findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		emptyMessage = findViewById(R.id.emptyListMessage);
		commentsList = findViewById(R.id.commentsList);
		commentInput = findViewById(R.id.addComment);
		// The watcher is attached here, but it only fires on user input, after onCreate has
		// created the maps and the handler it uses.
		commentInput.addTextChangedListener(mentionTextWatcher);

		LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
		commentsList.setLayoutManager(layoutManager);

		//user search list
		userSearchList = findViewById(R.id.rv_searchUser);
		userSearchList.setLayoutManager(new LinearLayoutManager(AppHolder.getInstance().getApplication()));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
		userSearchList.addItemDecoration(dividerItemDecoration);
		// The search list, hint and border all start hidden; showUserSearchMessage and
		// updateUserSearch toggle them.
		userSearchList.setVisibility(View.GONE);
		userSearchEmptyMessage = findViewById(R.id.tv_user_empty_message);
		userSearchEmptyMessage.setVisibility(View.GONE);
		userSearchBorder = findViewById(R.id.boarder_rv);
		userSearchBorder.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_comments_layout);
		readGoalId();
		bindViews();

		setupToolbar();
		// Colours for the mention spans are read once here and reused by insertMention and
		// updateMentions.
		mentionTextColor = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_text_color);
		mentionBackgroundColor = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_background_color);
		searchHandler = new SearchHandler(Looper.getMainLooper());
		mentionRanges = new ConcurrentHashMap<>();
		pendingMentionRanges = new HashMap<>();
		taggedUserIds = new ArrayList<>();
		// Without a goal id no request is made and only the empty message is shown.
		if (!TextUtils.isEmpty(goalId)) {
			fetchComments(false);
		} else {
			showEmptyState();
		}
	}

	private void setupToolbar() {
		initToolbar();
		setToolbarTitle("Comments");
	}

	@Override
	public void onBackPressed() {
		DialogUtils.hideKeyboard(swipeRefresh);
		if (dataChanged) {
			setResult(RESULT_OK);
		} else
			setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The swipe spinner is stopped at once, because execute(true) shows its own progress while the
	 * reload runs.
	 */
	@Override
	public void onRefresh() {
		fetchComments(true);
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onUserClick(Header item, int flag) {
		// Posted to the UI thread because insertMention rewrites the input and its spans.
		runOnUiThread(() -> insertMention(item));
	}

	@Override
	public void onItemClick(BaseViewHolder holder, ListItem item, int diffPosition, View view) {
		if (item != null) {
			// The clicked view's tag holds the action as an Integer: 1 opens the edit dialog, 2
			// asks to confirm a delete. Any other value does nothing.
			int clickType = (int) view.getTag();
			if (clickType == 1) { //edit
				editPosition = holder.getAdapterPosition();
				String message = ((ObjectiveItem2) item).getDescription();
				EditCommentDialog editDialog = new EditCommentDialog(this);
				editDialog.setListener(this);
				editDialog.setComment(message);
				editDialog.show();
			} else if (clickType == 2) { //delete
				// The position is captured at click time, so the confirm and cancel handlers act
				// on the row that was tapped.
				final int position = holder.getAdapterPosition();
				final ObjectiveItem2 comment = (ObjectiveItem2) item;
				DialogInterface.OnClickListener yesListener = (dialog, which) -> onDeleteConfirmed(comment, position, dialog, which);
				DialogInterface.OnClickListener noListener = (dialog, which) -> onDeleteCancelled(position, dialog, which);
				DialogUtils.createDialog(CommentActivity.this, "", "Are you sure you want to delete this comment?", "Yes", yesListener, getString(R.string.text_button_cancel), noListener, null).show();
			}
		}
	}

	@Override
	public void onCommentEdited(String text, boolean isEdit, int page) {
		// isEdit false means the dialog was dismissed, and the row is only rebound. Otherwise an
		// update is sent only when the text differs from the item's current description.
		if (isEdit) {
			ObjectiveItem2 comment = null;
			if (commentsAdapter != null) {
				comment = (ObjectiveItem2) commentsAdapter.getItem(editPosition);
			}
			if (comment != null && !TextUtils.equals(comment.getDescription(), text)) {
				//edit comment if modified
				updateComment(comment.getId(), comment.getOwnerId(), text);
			}
		} else { //cancelled
			commentsAdapter.notifyItemChanged(editPosition);
		}

	}

	/**
	 * Sends the delete and remembers the row, which the response handlers remove or rebind.
	 */
	private void onDeleteConfirmed(ObjectiveItem2 comment, int position, DialogInterface dialog, int which) {
		deleteComment(comment.getId());
		deletePosition = position;
		dialog.dismiss();
	}

	/**
	 * Rebinds the row on cancel so it redraws in its normal state.
	 */
	private void onDeleteCancelled(int position, DialogInterface dialog, int which) {
		if (commentsAdapter != null) {
			commentsAdapter.notifyItemChanged(position);
		}
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addButton) {
			Editable editable = commentInput.getText();
			// A non-empty input is posted as is, including the names written in by insertMention.
			// An empty one only shows a hint dialog.
			String comment = Objects.requireNonNull(editable).toString();
			if (!TextUtils.isEmpty(comment))
				postComment(goalId, comment);
			else {
				AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
				dialogBuilder.setTitle(R.string.app_name)
						.setMessage(R.string.text_check_comment).setPositiveButton((dialog, which) -> dismissDialog(dialog, which));
				dialogBuilder.show();
			}
		}
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void insertMention(Header user) {
		// Temporarily disable the text watcher so we don't do anything on replace.
		textChangeEnabled = false;
		mentionSearchPending = false;

		userSearchList.setVisibility(View.GONE);
		anchorListAbove(R.id.addCommentLayout);

		String replacement = user.getName();
		int previousLen = commentText.length();
		if (replacingRange) {
			// If the cursor moved back since the range was opened, for example by deleting
			// characters, the end shrinks by the same amount so the old text still ends where
			// expected.
			if (cursorPosition < previousCursorPosition)
				replaceEnd -= previousCursorPosition - cursorPosition;
			commentText = commentText.substring(0, mentionStart) + replacement + commentText.substring(replaceEnd);
		} else {
			commentText = commentText.substring(0, mentionStart) + replacement + commentText.substring(cursorPosition);
		}
		int charCountChange = commentText.length() - previousLen;
		if (replacingRange) {
			cursorPosition = replaceEnd + charCountChange;
			replaceEnd = 0;
		} else {
			cursorPosition = cursorPosition + charCountChange;
		}
		// Add +charCountChange to the start or end of all ranges after the mention just added.
		if (mentionRanges.size() > 0) {
			Iterator<Map.Entry<String, String>> iterator = mentionRanges.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String range = entry.getKey();
				String[] rangeParts = range.split("_");
				if (rangeParts.length == 2) {
					int start = Integer.parseInt(rangeParts[0]);
					int end = Integer.parseInt(rangeParts[1]);
					if (cursorPosition - charCountChange < end) {
						String id = entry.getValue();
						iterator.remove();
						pendingMentionRanges.put((start + charCountChange) + "_" + (end + charCountChange), id);
					}
				}
			}
		}
		lastCursorPosition = cursorPosition;
		lastText = commentText;

		if (mentionRanges != null) {
			// The new range runs from the index after "@" to the cursor, which now sits right
			// after the inserted name.
			mentionRanges.put(mentionStart + "_" + cursorPosition, user.getId());
			mentionRanges.putAll(pendingMentionRanges);
			pendingMentionRanges.clear();
		}
		if (taggedUserIds != null) {
			// Ids are appended to a list, so tagging the same user twice adds the id twice.
			taggedUserIds.add(user.getId());
		}
		// All spans are rebuilt from mentionRanges on a fresh SpannableString. A range is only
		// drawn when start is at least 1, because the span begins at start - 1.
		Spannable word = new SpannableString(commentText);
		if (!mentionRanges.isEmpty()) {
			for (Map.Entry<String, String> range : mentionRanges.entrySet()) {
				if (range != null) {
					String rangeKey = range.getKey();
					String[] rangeParts = rangeKey.split("_");
					if (rangeParts.length == 2) {
						int start = Integer.parseInt(rangeParts[0]);
						int end = Integer.parseInt(rangeParts[1]);
						if (start >= 1) {
							ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mentionTextColor);
							word.setSpan(foregroundColorSpan2, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mentionBackgroundColor);
							word.setSpan(backgroundColorSpan, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
				}
			}
		}
		// This setText happens while textChangeEnabled is false, so the watcher does not treat the
		// rewrite as typing.
		commentInput.setText(word);
		if (replacingRange) {
			commentInput.setSelection(cursorPosition);
			replacingRange = false;
		} else {
			commentInput.setSelection(cursorPosition);
		}
		// Re-enable text-watching because we just finished the replace operation.
		textChangeEnabled = true;
	}

	private final TextWatcher mentionTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Returns at once while the code itself is writing text into the input.
			if (!textChangeEnabled)
				return;
			// An emptied input ends all mention state: the search stops, the panel hides, and
			// every range and tagged id is dropped.
			if (s.length() == 0) {
				mentionSearchPending = false;
				textChangeEnabled = true;
				replacingRange = false;
				userSearchList.setVisibility(View.GONE);
				userSearchEmptyMessage.setVisibility(View.GONE);
				searchHandler.removeMessages(1);
				anchorListAbove(R.id.addCommentLayout);
				mentionRanges.clear();
				taggedUserIds.clear();
			} else {
				commentText = s.toString();
				// start + count is the index right after the inserted characters; for a pure
				// deletion count is 0, so it is the index of the deletion point.
				cursorPosition = start + count;
				// A lone "@" opens a mention at index 1.
				if (commentText.length() == 1 && commentText.equalsIgnoreCase("@")) {
					mentionStart = cursorPosition;
					showUserSearchMessage();
				} else if (commentText.substring(commentText.length() - 1).equalsIgnoreCase("@")) {
					if (cursorPosition != lastCursorPosition) {
						mentionStart = cursorPosition;
						showUserSearchMessage();
					}
				} else if (userSearchEmptyMessage.getVisibility() == View.VISIBLE) {
					if (cursorPosition != lastCursorPosition) {
						replacingRange = false;
						mentionSearchPending = true;
					}
				}
				// With mentions present and the cursor moved, the ranges are re-checked; `before`,
				// the count of replaced characters, is passed as charCountChange.
				if (cursorPosition <= commentText.length()) {
					int mentionRangecount = mentionRanges.size();
					if (mentionRangecount > 0 && cursorPosition != lastCursorPosition)
						updateMentions(before);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Starts the debounced search when a search is pending, or when the cursor moved in
			// replace mode, as long as the cursor is past mentionStart. Example: "hi @jo" with
			// mentionStart 4 and cursor 6 gives the query "jo".
			if ((mentionSearchPending || (replacingRange && (cursorPosition != lastCursorPosition))) && mentionStart > 0 && mentionStart < cursorPosition) {
				mentionQuery = commentText.substring(mentionStart, cursorPosition);
				resetSearchTimer();
			}
			// The snapshot is taken after every change, so the next callback compares against this
			// one.
			lastCursorPosition = cursorPosition;
			lastText = commentText;
		}
	};

	/**
	 * A null section or an empty list shows the empty state. Otherwise the adapter is created once
	 * and then only refilled.
	 */
	private void showComments(CommentSection section) {
		if (section != null) {
			commentsContainer.setVisibility(View.VISIBLE);
			setCommentCount(section.getCommentCount());
			ArrayList<ListItem> comments = section.getComments();
			if (comments != null && comments.size() > 0) {
				emptyMessage.setVisibility(View.GONE);
				commentsList.setVisibility(View.VISIBLE);
				if (commentsAdapter == null) {
					commentsAdapter = new MultiTypeAdapter(this, this);
					commentsList.setAdapter(commentsAdapter);
				}
				commentsAdapter.setItems(comments);
				commentsAdapter.notifyDataSetChanged();
			} else {
				showEmptyState();
			}
		} else {
			showEmptyState();
		}
	}

	private void resetAfterCommentAdded() {
		// Clearing the input runs the watcher's empty-text branch, because textChangeEnabled is
		// true here. That branch drops the mention ranges and tagged ids.
		commentInput.setText("");
		taggedUserIds.clear();
		dataChanged = true;
		fetchComments(true);
	}

	private void refreshAfterDeleteSuccess(DialogInterface dialog, int which) {
		dialog.dismiss();
		dataChanged = true;
		fetchComments(true);
	}

	/**
	 * The row is removed and the count lowered right away. Confirming the success dialog then
	 * reloads the list from the server.
	 */
	private void showCommentDeleted() {
		dataChanged = true;
		commentsAdapter.removeItem(deletePosition);
		commentsAdapter.notifyItemRemoved(deletePosition);
		setCommentCount(commentCount - 1);
		refreshEmptyState();

		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
		dialogBuilder.setTitle(R.string.app_name)
				.setMessage(R.string.comment_delete_success).setPositiveButton((dialog, which) -> refreshAfterDeleteSuccess(dialog, which));
		dialogBuilder.show();
	}

	private void refreshAfterUpdateSuccess(DialogInterface dialog, int which) {
		dialog.dismiss();
		fetchComments(true);
	}

	private void showCommentUpdated() {
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(CommentActivity.this);
		dialogBuilder.setTitle(R.string.app_name)
				.setMessage(R.string.comment_edit_success).setPositiveButton((dialog, which) -> refreshAfterUpdateSuccess(dialog, which));
		dialogBuilder.show();
	}

	/**
	 * Only switches to the empty message; showing the list again is left to showComments.
	 */
	private void updateEmptyView() {
		if (commentsAdapter == null || commentsAdapter.getItemCount() == 0) {
			emptyMessage.setVisibility(View.VISIBLE);
			commentsList.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the highlight spans after an edit. A range that ends at or before the cursor keeps
	 * its place. If the cursor is inside a range and charCountChange is above 0, the range and its
	 * id are dropped and replace mode opens a new search over it. Any other range after the cursor
	 * moves by exactly one character, +1 if the text grew and -1 if it shrank, or is dropped along
	 * with its id when start is 1 or less.
	 */
	private void updateMentions(int charCountChange) {
		Spannable word = new SpannableString(commentText);
		Iterator<Map.Entry<String, String>> iterator = mentionRanges.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			String range = entry.getKey();
			String[] rangeParts = range.split("_");
			if (rangeParts.length == 2) {
				int start = Integer.parseInt(rangeParts[0]);
				int end = Integer.parseInt(rangeParts[1]);
				String id = entry.getValue();
				if (cursorPosition >= end) { // Cursor at or after end of range.
					ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mentionTextColor);
					word.setSpan(foregroundColorSpan2, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mentionBackgroundColor);
					word.setSpan(backgroundColorSpan, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (cursorPosition < end) {
					if ((cursorPosition >= start) && (charCountChange > 0)) { // Cursor within range with characters getting inserted, enter search mode.
						iterator.remove();
						taggedUserIds.remove(id);
						mentionStart = start;
						replaceEnd = end - 1;
						previousCursorPosition = cursorPosition;
						replacingRange = true;
						mentionSearchPending = true;
					} else {
						iterator.remove();
						// Ranges failing this check are removed without being re-added and without
						// removing their id.
						if ((start > 0) && (end - 1 <= commentText.length())) {
							if (commentText.length() > lastText.length()) {
								// Range was shifted over because of a new character being inserted before this range.
								pendingMentionRanges.put((start + 1) + "_" + (end + 1), id);
								ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mentionTextColor);
								word.setSpan(foregroundColorSpan2, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mentionBackgroundColor);
								word.setSpan(backgroundColorSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else if (start > 1) {
								pendingMentionRanges.put((start - 1) + "_" + (end - 1), id);
								ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(mentionTextColor);
								word.setSpan(foregroundColorSpan2, start - 2, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(mentionBackgroundColor);
								word.setSpan(backgroundColorSpan, start - 2, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								taggedUserIds.remove(id);
							}
						}
					}
				}
			}
		}
		mentionRanges.putAll(pendingMentionRanges);
		pendingMentionRanges.clear();
		// The rewrite runs with the watcher disabled, and the cursor is restored because setText
		// moves it.
		textChangeEnabled = false;
		commentInput.setText(word);
		commentInput.setSelection(cursorPosition);
		textChangeEnabled = true;
	}

	/**
	 * The label hides at zero. Only counts above 1 take the plural, so 0 shows "0 Comment".
	 */
	private void setCommentCount(int count) {
		commentCount = count;
		if (count > 0) {
			commentsLabel.setVisibility(View.VISIBLE);
		} else {
			commentsLabel.setVisibility(View.GONE);
		}
		if (count > 1)
			commentsCountText.setText(String.format(Locale.getDefault(), "%d Comments", count));
		else
			commentsCountText.setText(String.format(Locale.getDefault(), "%d Comment", count));
	}

	private void refreshEmptyState() {
		if (emptyMessage != null) {
			// Reads the adapter's count directly, without a null check.
			int count = commentsAdapter.getItemCount();
			if (count == 0) {
				showEmptyState();
			} else {
				emptyMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives a full-size layout with an ABOVE rule for anchorId. It is applied to the list while it
	 * has items, otherwise to the empty message. Callers pass the search panel when it shows and
	 * the input row when it hides.
	 */
	private void anchorListAbove(int anchorId) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ABOVE, anchorId);
		if (commentsAdapter != null && commentsAdapter.getItemCount() != 0) {
			swipeRefresh.setLayoutParams(layoutParams);
		} else {
			emptyMessage.setLayoutParams(layoutParams);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private void onCommentsFetched() {
		// The section is read on the callback thread and only rendered on the UI thread.
		final CommentSection section = commentRequest.getCommentSection();
		runOnUiThread(() -> showComments(section));
	}

	private void onCommentAdded() {
		runOnUiThread(this::resetAfterCommentAdded);
	}

	private void onCommentDeleted() {
		runOnUiThread(this::showCommentDeleted);
	}

	private void onCommentUpdated() {
		runOnUiThread(this::showCommentUpdated);
	}

	/**
	 * Posted so it can be called from callback threads as well as the UI thread.
	 */
	private void showEmptyState() {
		runOnUiThread(this::updateEmptyView);
	}

	private void showUserSearchMessage() {
		userSearchBorder.setVisibility(View.VISIBLE);
		userSearchEmptyMessage.setText(getString(R.string.user_search_message));
		userSearchEmptyMessage.setVisibility(View.VISIBLE);
		userSearchList.setVisibility(View.GONE);
		anchorListAbove(R.id.ll_search_user);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void updateUserSearch() {
		// The mention may have closed while the request was running, so the check is repeated
		// before showing results. No users leaves the hint visible with the empty-result text.
		if (mentionStart > 0 && mentionStart < cursorPosition) {
			if (commentRequest != null && commentRequest.getMentionUsers() != null && commentRequest.getMentionUsers().size() > 0) {
				ArrayList<ListItem> strings = commentRequest.getMentionUsers();
				userSearchList.setVisibility(View.VISIBLE);
				userSearchEmptyMessage.setVisibility(View.GONE);
				if (userAdapter == null) {
					userAdapter = new CommentsAdapter(this, strings, this);
					userSearchList.setAdapter(userAdapter);
				} else {
					userAdapter.setUsers(strings);
					userAdapter.notifyDataSetChanged();
				}
				anchorListAbove(R.id.ll_search_user);
			} else {
				userSearchEmptyMessage.setVisibility(View.VISIBLE);
				userSearchList.setVisibility(View.GONE);
				userSearchEmptyMessage.setText(getString(R.string.user_search_empty_message));
			}
		} else {
			userSearchList.setVisibility(View.GONE);
			userSearchEmptyMessage.setVisibility(View.GONE);
			anchorListAbove(R.id.addCommentLayout);
		}
	}
}
