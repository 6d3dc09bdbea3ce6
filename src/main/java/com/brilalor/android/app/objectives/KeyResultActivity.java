/*
 * Shows one key result and its comment thread: it fetches the metric through a shared
 * ObjectiveRequest, then binds the header, the reaction badge, a chart drawn by JavaScript in a
 * WebView, an owner and source section chosen from numeric codes on getPeriodInfo(), and the
 * comment list. Every network call shown here goes through the same lazily built listener, which
 * picks its UI work from the second part of the request's CompositeKey and moves that work onto
 * the UI thread. The comment box supports @mentions. The mentions are tracked as "start_end" keyed
 * maps of user ids, re-highlighted after each edit, and looked up through a debounced Handler.
 * onCreate must build currentUser before bindViews and register both result launchers before the
 * activity starts.
 */
package com.brilalor.android.app.objectives;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.widgets.WBEditText;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.DividerItemDecoration;
import dialog.AlertDialogBuilder;
import image.ImageLoader;
import app.list.CommentsAdapter;
import app.list.ListItem;
import app.list.BaseViewHolder;
import app.list.MultiTypeAdapter;
import app.list.PopupMenuHelper;
import app.list.ReactedUsersSheet;
import app.list.ReactionSheet;
import app.list.RecyclerPopupWindow;
import app.list.RefreshCallback;
import app.model.Header;
import app.model.TaskItem;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;
import app.util.ServerConfig;
import app.util.UserApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class KeyResultActivity extends WBSuperActivity
        implements View.OnClickListener, MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener,
        CommentsAdapter.OnUserClickListener, TextWatcher, PopupMenuHelper.OnPopupItemClickListener,
        DatePickerDialog.OnDateSetListener, ReactionSheet.OnReactionListener, View.OnLongClickListener {

    private static final String TAG = "KeyResultActivity";
    /**
     * Static, so one instance is shared by every chart WebView and holds no activity reference;
     * alerts are toasted through the application context for that reason.
     */
    private final static WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            // Concatenating with an empty string turns a null message into the text "null", so the
            // log call always receives a non-null string.
            Log.d(TAG, "" + cmsg.message());
            // Returning false leaves WebView's own console handling in place in addition to this
            // log line.
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.e(TAG, "" + message);
            Toast.makeText(BrilaLorApplication.getAppContext(), message, Toast.LENGTH_LONG)
                    .show();
            // The base class's return value is passed through, so WebView keeps its default alert
            // handling after the toast is shown.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
        }
    };
    RelativeLayout ownerRoot;
    private TextView keyResultHeader;
    private TextView countText;
    private TextView targetCountText;
    private ImageView addReactionImage;
    private TextView reactionCountText;
    private RelativeLayout graphLayout;
    private RelativeLayout graphHeaderLayout;
    private NetworkImageView ownerImage;
    private NetworkImageView contributorImage;
    private TextView contributorName;
    private RelativeLayout contributorLayout;
    private TextView dateText;
    private TextView durationText;
    /**
     * Current chart granularity, 1 to 4 (daily, weekly, monthly, quarterly labels).
     * bindDateAndPeriod and onItemClick set it, and redrawMetricChart receives it as a quoted
     * string. The default branch of bindDateAndPeriod leaves the previous value in place, so the
     * starting value 1 acts as the fallback.
     */
    private int durationType = 1;
    private Button updateButton;
    private Button pingButton;
    private Button okrUpdateButton;
    private Button okrPingButton;
    private Button basicUpdateButton;
    private Button basicPingButton;
    private TextView sourceText;
    private TextView sourceDetailText;
    private TextView cascadePendingText;
    private TextView cascadeChildText;
    private TextView mirrorText;
    private TextView okrOwnerTitle;
    private TextView sourceOkrText;
    private TextView totalOkrsText;
    private TextView mirrorOkrText;
    private TextView showMoreButton;
    private LinearLayout activityLayout;
    private RecyclerView sourceRecyclerView;
    private String mentionQuery;
    private TextView postCommentButton;
    private TextView emptyListMessage;
    private RelativeLayout workStreamLayout;
    private NetworkImageView commentUserImage;
    private String sourceName;
    private ImageView emptyGraphImage;
    private TextView workStreamName;
    private RelativeLayout okrOwnerLayout; //owner layout in source section
    private RelativeLayout basicSourceLayout;

    private NetworkImageView okrOwnerImage; //owner layout in source section
    private TextView okrSourceName;
    /**
     * Starts as the "goal_id" extra but is overwritten with keyResult.getOwnerPicture() on every
     * refresh. It is sent as goal_id when posting a comment and as objective_id when the overflow
     * menu opens the objective screen.
     */
    private String goalId;
    private String metricId;
    private boolean isFromOkrScreen;
    private GoalDetail keyResult;
    /**
     * Set only when the profile/update launcher returns RESULT_OK with no data intent;
     * onBackPressed then reports RESULT_OK to the caller.
     */
    private boolean resultChanged = false;
    private TextView sourceNameText;
    private ActivityResultLauncher<Intent> commentsLauncher;
    private ImageView workStreamImage;
    private TextView teamName;
    private String commentText;
    /**
     * Index just after the '@' that opened the current mention, so it is at least 1 while a
     * mention is open. The value 0 means no mention, and the debounce handler, updateMentionPopup
     * and afterTextChanged all treat it that way.
     */
    private int mentionStart;
    private WBEditText commentInput;
    private int chartWidth;
    /**
     * True while the user is retyping an existing mention after deleting a character inside it;
     * insertMention then splices up to mentionTail instead of up to the cursor.
     */
    private boolean isReplacingMention;
    /**
     * End of the old mention text while it is being replaced, taken as the old span end minus one
     * because one character was removed. insertMention copies the rest of the comment from here,
     * then resets it to 0.
     */
    private int mentionTail;
    /**
     * Set when typed text should be treated as a mention query; afterTextChanged then schedules a
     * user search.
     */
    private boolean mentionPending;
    /**
     * Cursor and text as of the last afterTextChanged. onTextChanged compares against them to skip
     * work when the cursor has not moved, and to tell whether the text grew or shrank.
     */
    private int previousCursor;
    private String previousText;
    private RecyclerPopupWindow mentionPopup;
    /**
     * Cleared around programmatic setText calls so onTextChanged does not re-run mention detection
     * on text the code itself just wrote.
     */
    private boolean textChangeEnabled = true;
    private NetworkImageView basicSourceImage;
    private TextView basicLastUpdated;
    private TextView basicSourceName;
    private Calendar startDate;
    private Calendar endDate;
    private String workspaceId;
    private View popupWindowView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MultiTypeAdapter commentsAdapter;
    private boolean isEditingComment;
    private String editingCommentId;
    private int reactionCount;
    private ActivityResultLauncher<Intent> updateLauncher;
    private DurationPopup durationPopup;
    private long startMillis;
    private int periodType;
    private long endMillis;
    private TextView ownerTitle;
    private int userId;
    private TaskItem currentUser;
    private WebView chartWebView;
    private ObjectiveRequest keyResultData;
    private KrSourceRequest sourcesData;
    private ResponseListener requestCallback;
    /**
     * Read by the listener's onCancel to decide whether to show the progress indicator.
     * sendReaction clears it and every other request sets it, so reactions toggle without a
     * spinner.
     */
    private boolean requestInFlight = true;
    private BrilaLorApplication app;
    /**
     * Adapter position of the comment being deleted, set before deleteComment is called and used
     * by handleDeleteResult; -1 when no delete is pending.
     */
    private int deletingPosition = -1;
    private LinearLayout okrLayout;
    private MultiTypeAdapter sourceOkrAdapter;
    /**
     * Highlighted mentions in the comment box, keyed "start_end" where start is the index after
     * '@' and end is the exclusive end of the name; the value is the tagged user's id. Keys are
     * parsed back with split("_"), and any key that does not yield exactly two parts is skipped.
     */
    private ConcurrentHashMap<String, String> mentionSpans;

    private RefreshHandler refreshHandler;

    /**
     * Staging area for spans whose positions shift during an edit. They are gathered here and
     * merged into mentionSpans only after the iteration, so the loop never meets a shifted key
     * again and shift it twice.
     */
    private HashMap<String, String> pendingMentionSpans;

    /**
     * User ids sent as tagged_used_ids with a new comment. insertMention appends without checking
     * for duplicates, updateMentionSpans removes an id when its mention is broken, and the list is
     * cleared when the box empties or after a successful post.
     */
    private ArrayList<String> taggedUserIds;

    private int mentionEnd;

    private int mentionColor;
    private int mentionBackground;
    /**
     * -1 means the chart shows the aggregate; otherwise it holds the profile id picked from the
     * group source screen and is passed as the last argument to the chart scripts.
     */
    private int selectedProfileIdValue = -1;

    /**
     * Time of the last keystroke that asked for a mention search; the debounce handler measures
     * quiet time from here.
     */
    private long lastRefreshMillis = 0;
    private int cursorPosition;

    // Debounces mention user lookups while the comment is being typed
    private final class RefreshHandler extends Handler {

        RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on. scheduleMentionSearch stamps the time and posts message
            // 1 at once; if less than 500 ms have passed, the handler reposts itself 500 ms later,
            // and a newer keystroke removes that repost and starts over. For example, a key at t=0
            // is requeued at 0 and again near 500 (the test is strictly greater than 500), so the
            // search fires around 500 to 1000 ms after typing stops.
            switch (msg.what) {
                case 1:
                    if (System.currentTimeMillis() - lastRefreshMillis > 500) {
                        // The mention may have been closed while waiting, so the open-mention
                        // check is repeated, and the query used is whatever mentionQuery holds
                        // when the timer fires.
                        if (mentionStart > 0 && mentionStart < cursorPosition) {
                            fetchMentionUsers(mentionQuery);
                        }
                        refreshHandler.removeMessages(1);
                        sendEmptyMessage(2);
                    } else {
                        sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    }

    /**
     * Called on the UI thread when a user is picked from the suggestion popup. It replaces the
     * partial query with the user's name, shifts every later mention by the change in length,
     * records the new mention and re-renders all highlights. Mention detection is switched off for
     * the duration so the setText below does not feed back into onTextChanged.
     */
    private void insertMention(Header user) {
        textChangeEnabled = false;
        mentionPending = false;
        popupWindowView.setVisibility(View.GONE);
        if (mentionPopup != null)
            mentionPopup.hide();

        String userName = user.getName();
        int previousLength = commentText.length();
        if (isReplacingMention) {
            // If the cursor now sits before the point where the replacement began, the tail is
            // pulled back by that distance so the copied remainder starts at the right character.
            if (cursorPosition < mentionEnd) {
                mentionTail -= mentionEnd - cursorPosition;
            }
            // Replacement example: "@Ann ok" with mention "1_4", after deleting the last 'n',
            // gives "@An ok", mentionStart 1 and mentionTail 3. Picking "Anna" then builds "@" +
            // "Anna" + " ok" = "@Anna ok".
            commentText = commentText.substring(0, mentionStart) + userName + commentText.substring(mentionTail);
        } else {
            // New-mention example: in "hi @jo there" mentionStart is 4 and the cursor is 6.
            // Picking "John" yields "hi @" + "John" + " there", and lengthDiff becomes 2.
            commentText = commentText.substring(0, mentionStart) + userName + commentText.substring(cursorPosition);
        }
        int lengthDiff = commentText.length() - previousLength;
        if (isReplacingMention) {
            // With the "@Anna ok" example the cursor becomes 3 + 2 = 5, just after the name.
            cursorPosition = mentionTail + lengthDiff;
            mentionTail = 0;
        } else {
            // With the "hi @John there" example the cursor moves from 6 to 8, right after the
            // inserted name.
            cursorPosition += lengthDiff;
        }

        // Only spans ending after the new cursor lie after the insertion, so only they are moved
        // by lengthDiff. For example, "10_14" with a diff of 2 becomes "12_16". They are removed
        // here and re-added from pendingMentionSpans after the loop.
        if (mentionSpans.size() > 0) {
            Iterator<Map.Entry<String, String>> it = mentionSpans.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> item = it.next();
                String[] range = item.getKey().split("_");
                if (range.length == 2) {
                    int start = Integer.parseInt(range[0]);
                    int end = Integer.parseInt(range[1]);
                    if (cursorPosition < end) {
                        String userId = item.getValue();
                        it.remove();
                        start += lengthDiff;
                        end += lengthDiff;
                        pendingMentionSpans.put(start + "_" + end, userId);
                    }
                }
            }
        }

        // These are updated before setText because setText still triggers afterTextChanged. With
        // previousCursor already equal to cursorPosition, that call starts no new search even
        // though isReplacingMention is still true at that moment.
        previousCursor = cursorPosition;
        previousText = commentText;

        if (mentionSpans != null) {
            // The new mention runs from the index after '@' to the cursor, for example "4_8" for
            // "John" in "hi @John there".
            mentionSpans.put(mentionStart + "_" + cursorPosition, user.getId());
            mentionSpans.putAll(pendingMentionSpans);
            pendingMentionSpans.clear();
        }

        if (taggedUserIds != null)
            taggedUserIds.add(user.getId());

        // Highlights are rebuilt from scratch on a fresh SpannableString. Each span starts one
        // character early so the '@' is coloured too, and the start >= 1 check keeps that index
        // from going negative.
        Spannable word = new SpannableString(commentText);
        if (!mentionSpans.isEmpty()) {
            for (Map.Entry<String, String> entry : mentionSpans.entrySet()) {
                if (entry != null) {
                    String range = entry.getKey();
                    String[] indices = range.split("_");
                    if (indices.length == 2) {
                        int start = Integer.parseInt(indices[0]);
                        int end = Integer.parseInt(indices[1]);
                        if (start >= 1) {
                            final ForegroundColorSpan fcs = new ForegroundColorSpan(mentionColor);
                            final BackgroundColorSpan bcs = new BackgroundColorSpan(mentionBackground);
                            word.setSpan(fcs, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            word.setSpan(bcs, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        // setText replaces the whole content, so earlier span objects are dropped and the cursor
        // has to be restored explicitly.
        commentInput.setText(word);
        if (isReplacingMention) {
            commentInput.setSelection(cursorPosition);
            isReplacingMention = false;
        } else {
            commentInput.setSelection(cursorPosition);
        }
        textChangeEnabled = true;
    }

    /**
     * Receives the roll-up source list on the UI thread. A null or empty list falls back to
     * showEmptyComments, which hides the OKR section. The adapter is created and attached only
     * once and is refilled on later calls.
     */
    private void showSourceList(List<ListItem> rollUpOkrSourceList) {
        if (rollUpOkrSourceList == null || rollUpOkrSourceList.size() <= 0) {
            showEmptyComments();
            return;
        }

        okrLayout.setVisibility(View.VISIBLE);
        emptyListMessage.setVisibility(View.GONE);
        emptyGraphImage.setVisibility(View.GONE);
        if (sourceOkrAdapter == null) {
            sourceOkrAdapter = new MultiTypeAdapter(this);
            sourceRecyclerView.setAdapter(sourceOkrAdapter);
        }
        sourceOkrAdapter.setItems(rollUpOkrSourceList);
        sourceOkrAdapter.notifyDataSetChanged();
    }

    /**
     * Result of the comments screen launched from "show more"; any RESULT_OK triggers a full
     * refetch so the comment list stays current.
     */
    private void onUpdateResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            fetchKeyResult(metricId);
        }
    }

    /**
     * Result for both updateLauncher callers, the update screen and the group source detail. With
     * data and a non-empty key_profile_id, the chart is redrawn for that profile and the
     * contributor row is shown; Integer.parseInt throws on a non-numeric id. With RESULT_OK and no
     * data, the metric is refetched and resultChanged is set so the caller is told on back. A data
     * intent without an id does nothing.
     */
    private void onProfileResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String profileId = data.getStringExtra("key_profile_id");
                if (!TextUtils.isEmpty(profileId)) {
                    selectedProfileIdValue = Integer.parseInt(profileId);
                    // evaluateChartScript turns this into a call such as
                    // drawMetricChart({...},360,360,42). chartWidth serves as both width and
                    // height.
                    evaluateChartScript(chartWebView, "drawMetricChart", keyResult.getProgressJson(), chartWidth, chartWidth, selectedProfileIdValue);
                    contributorLayout.setVisibility(View.VISIBLE);
                    contributorName.setText(String.format(getString(R.string.individual_kr_response), data.getStringExtra("user_name")));
                    loadImage(data.getStringExtra("user_image"), contributorImage, data.getStringExtra("user_name"), profileId);
                }
            } else {
                resultChanged = true;
                fetchKeyResult(metricId);
            }
        }
    }

    /**
     * Runs after a successful add_comment. Clearing the text reaches onTextChanged's empty-text
     * branch, which also resets mention state; then the metric is refetched so the new comment
     * appears.
     */
    private void resetCommentAndReload() {
        commentInput.setText("");
        taggedUserIds.clear();
        fetchKeyResult(metricId);
    }

    private static void dismissDeleteErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Runs on the UI thread after delete_comment returns without a general error. The row is
     * removed at the same index from keyResult.getChildren() and from the adapter, because
     * onReactionClick looks up keyResult.getChildren() by adapter position and the two lists must
     * stay aligned. Any non-empty getDeleteError(), or a missing adapter, shows a dialog instead.
     */
    private void handleDeleteResult() {
        boolean needError = this.commentsAdapter == null || !TextUtils.isEmpty(this.keyResultData.getDeleteError());

        if (!needError) {
            //delete the entry from the list
            this.keyResult.getChildren().remove(deletingPosition);
            commentsAdapter.removeItemAt(deletingPosition);
            commentsAdapter.notifyDataSetChanged();
            deletingPosition = -1;
        } else {

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder.setTitle(R.string.app_name)
                    .setMessage(this.keyResultData.getDeleteError())
                    .setPositiveButton((dialog, which) -> dismissDeleteErrorDialog(dialog, which));
            alertDialogBuilder.show();
        }
    }

    /**
     * Runs on the UI thread after fetch_metric succeeds. The contributor filter is reset first,
     * because a refetch rebinds the chart in its aggregate form. A null metric only shows the
     * empty message and leaves the other views as they were.
     */
    private void refreshKeyResult() {
        //reset the group contributor view
        contributorLayout.setVisibility(View.GONE);
        selectedProfileIdValue = -1;
        keyResult = this.keyResultData.getMetric();

        if (keyResult != null) {
            // goalId is replaced with this value on every refresh, so later comment posts and the
            // overflow menu use it rather than the intent extra.
            goalId = keyResult.getOwnerPicture();
            // the reactions a key result offers (its emoji_ids) are the ones the reaction sheets show
            if (keyResult.getTaggedUserIds() != null) {
                app.saveNotificationIds(keyResult.getTaggedUserIds());
            }

            keyResultHeader.setText(keyResult.getTitle());
            // The count lives both in this field and in keyResult; onReactionClick changes the
            // field and writes it back with setProgressLevel. Zero hides the badge rather than
            // showing "0".
            reactionCount = keyResult.getProgressLevel();
            if (reactionCount == 0) {
                reactionCountText.setVisibility(View.GONE);
            } else {
                reactionCountText.setVisibility(View.VISIBLE);
                reactionCountText.setText(String.valueOf(reactionCount));
            }
            bindReactionIcon(keyResult.getGroupedItems());
            // Progress texts appear only when isEditable() is true. The main count is coloured by
            // parsing getGoalDescription() as a colour, and Color.parseColor throws
            // IllegalArgumentException for strings it does not know, which is ignored so the view
            // keeps its current colour.
            if (keyResult.isEditable()) {
                countText.setVisibility(View.VISIBLE);
                targetCountText.setVisibility(View.VISIBLE);
                countText.setText(keyResult.getOwnerName());
                if (!TextUtils.isEmpty(keyResult.getGoalDescription())) {
                    try {
                        countText.setTextColor(Color.parseColor(keyResult.getGoalDescription()));
                    } catch (IllegalArgumentException ignored) {
                    }
                }

                // The second text is set only when getGoalName() is non-empty, joining the
                // localized "of" string, getGoalName() and getPictureUrl() in that order;
                // otherwise the view keeps whatever text it held.
                if (!TextUtils.isEmpty(keyResult.getGoalName()))
                    targetCountText.setText(String.format(" %s %s . %s", getString(R.string.of), keyResult.getGoalName(), keyResult.getPictureUrl()));
            } else {
                countText.setVisibility(View.GONE);
                targetCountText.setVisibility(View.GONE);
            }
            emptyListMessage.setVisibility(View.GONE);
            bindSourceSection();
        } else {
            emptyListMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the user suggestion popup while a mention is being typed after '@',
     * otherwise hides it.
     **/
    private void updateMentionPopup() {
        // The popup is hidden when no mention is open, or when the last mention lookup returned no
        // users (including before any lookup has run).
        if (mentionStart <= 0 || mentionStart >= cursorPosition || keyResultData == null || keyResultData.getUsers() == null || keyResultData.getUsers().size() <= 0) {
            popupWindowView.setVisibility(View.GONE);
            if (mentionPopup != null) {
                mentionPopup.hide();
            }
            return;
        }

        ArrayList<ListItem> suggestions = keyResultData.getUsers();

        popupWindowView.setVisibility(View.VISIBLE);

        // The popup is built once, with the anchor view's width and 155 dp height, and later calls
        // only swap its items before showing it again 20 px below the anchor.
        if (mentionPopup == null) {
            mentionPopup = new RecyclerPopupWindow(this, this, suggestions);
            mentionPopup.show(this, popupWindowView.getWidth(), DialogUtils.dpToPx(155), false);
        } else {
            mentionPopup.updateItems(suggestions);
        }

        mentionPopup.showAt(popupWindowView, 0, 20);
    }

    /**
     * Opens the source detail screen for source types 2, 3, 12, 13 and 23. Besides the type it
     * passes the metric id, getCompletionPercent() of the period info as cascade_pending_number,
     * and the current text of the source link as the title.
     */
    private void openSourceDetail(int krType) {
        Intent intent = new Intent(KeyResultActivity.this, KeyResultSourceDetailActivity.class);
        intent.putExtra("metric_id", metricId);
        intent.putExtra("cascade_pending_number", keyResult.getPeriodInfo().getCompletionPercent());
        intent.putExtra("kr_type", krType);
        intent.putExtra("kr_title", sourceDetailText.getText());
        intent.putExtra("from_index", fromIndex);
        startActivity(intent);
    }

    /**
     * Called from onTextChanged with delta equal to the number of characters the edit removed.
     * Spans ending at or before the cursor are only re-highlighted. A span that the cursor sits
     * inside after a deletion turns into a replacement session. Any other span at or after the
     * cursor is moved by exactly one position: forward if the text grew, back otherwise.
     */
    private void updateMentionSpans(int delta) {
        Spannable word = new SpannableString(commentText);
        Iterator<Map.Entry<String, String>> it = mentionSpans.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();
            String[] range = item.getKey().split("_");
            if (range.length == 2) {
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                String userId = item.getValue();
                if (cursorPosition >= end) {
                    final ForegroundColorSpan fcs = new ForegroundColorSpan(mentionColor);
                    final BackgroundColorSpan bcs = new BackgroundColorSpan(mentionBackground);
                    word.setSpan(fcs, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    word.setSpan(bcs, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (cursorPosition < end) {
                    // Example: in "@Ann ok" ("1_4"), deleting the last 'n' leaves the cursor at 3
                    // with delta 1. Since 1 <= 3 < 4, the mention is dropped, its user is
                    // untagged, and the partial name "An" becomes the next search query.
                    if (cursorPosition >= start && delta > 0) {
                        // a character inside the mention was deleted, the mention is being replaced
                        it.remove();
                        taggedUserIds.remove(userId);
                        mentionStart = start;
                        mentionTail = end - 1;
                        mentionEnd = cursorPosition;
                        isReplacingMention = true;
                        mentionPending = true;
                    } else {
                        it.remove();
                        if (start > 0 && end - 1 <= commentText.length()) {
                            // Moving forward, the key becomes start+1/end+1 and the highlight
                            // covers start..end+1, which is the new start minus one (the '@')
                            // through the new end. For example, "5_9" becomes "6_10" and colours
                            // 5..10 after a character is typed before it.
                            if (commentText.length() > previousText.length()) {
                                pendingMentionSpans.put((start + 1) + "_" + (end + 1), userId);
                                final ForegroundColorSpan fcs = new ForegroundColorSpan(mentionColor);
                                final BackgroundColorSpan bcs = new BackgroundColorSpan(mentionBackground);
                                word.setSpan(fcs, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                word.setSpan(bcs, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                // Moving back, the key becomes start-1/end-1 and the highlight
                                // starts at start-2, again one character before the new start so
                                // the '@' stays coloured.
                                pendingMentionSpans.put((start - 1) + "_" + (end - 1), userId);
                                final ForegroundColorSpan fcs = new ForegroundColorSpan(mentionColor);
                                final BackgroundColorSpan bcs = new BackgroundColorSpan(mentionBackground);
                                word.setSpan(fcs, start - 2, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                word.setSpan(bcs, start - 2, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
        // Moved spans are merged only after the loop so the iterator never revisits them. Mention
        // detection is switched off around setText so this rewrite does not trigger itself.
        mentionSpans.putAll(pendingMentionSpans);
        pendingMentionSpans.clear();
        textChangeEnabled = false;
        commentInput.setText(word);
        commentInput.setSelection(cursorPosition);
        textChangeEnabled = true;
    }

    /**
     * Binds the comment composer's avatar and the first page of comments. The "show more" link
     * appears only when getTotalCount() is above 10. The adapter is refilled from the same list as
     * keyResult.getChildren(), which keeps positions aligned for deletes and reactions.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindActivityList(ArrayList<ListItem> activityList) {
        loadImage(keyResult.getImageUrl(), commentUserImage, keyResult.getSubtitle(), keyResult.getFootnote());
        if (activityList == null || activityList.size() <= 0) {
            activityLayout.setVisibility(View.GONE);
        } else {
            activityLayout.setVisibility(View.VISIBLE);

            if (keyResult.getTotalCount() > 10) {
                showMoreButton.setVisibility(View.VISIBLE);
            } else {
                showMoreButton.setVisibility(View.GONE);
            }
            commentsAdapter.clearItems();
            commentsAdapter.appendItems(activityList);
            commentsAdapter.setItemIds(app.getReactionTypes());
            commentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Source row built from one Objective: image from getTitle(), name from getSubtitle(), and
     * getTeamName() as the tap and ping target. The last-updated line is set only when
     * getColorHex() is non-empty and is never hidden here.
     */
    private void bindBasicSource(Objective source) {
        basicSourceLayout.setVisibility(View.VISIBLE);
        loadImage(source.getTitle(), basicSourceImage, source.getSubtitle(), source.getTeamName());
        basicSourceName.setText(source.getSubtitle());
        if (!TextUtils.isEmpty(source.getColorHex())) {
            basicLastUpdated.setVisibility(View.VISIBLE);
            basicLastUpdated.setText(source.getColorHex());
        }
        if (source.isEditable()) {
            basicUpdateButton.setVisibility(View.VISIBLE);
        } else {
            basicUpdateButton.setVisibility(View.GONE);
        }
        // sourceName is kept for the ping success toast, and the button's tag is what onClick
        // passes to sendPing as user_id.
        if (source.isEnabled()) {
            sourceName = source.getSubtitle();
            basicPingButton.setVisibility(View.VISIBLE);
            basicPingButton.setTag(source.getTeamName());
        } else {
            basicPingButton.setVisibility(View.GONE);
        }
    }

    /**
     * The Integer tag 100 sends a tap through onSourceClick, which opens the metric named by
     * getPeriodInfo().getStatusText() in a new KeyResultActivity.
     */
    private void bindCascadeChild() {
        cascadeChildText.setVisibility(View.VISIBLE);
        cascadeChildText.setText(R.string.cascade_child_source_text);
        cascadeChildText.setOnClickListener(this);
        cascadeChildText.setTag(100);
    }

    /**
     * The detail link appears only when getPeriod() is non-empty and is tagged with the parent
     * type so onSourceClick can route it. The stream row always shows a fixed image and the
     * description in bold.
     */
    private void bindDataStreamSource(int krType, Objective source) {
        if (!TextUtils.isEmpty(source.getPeriod())) {
            sourceDetailText.setVisibility(View.VISIBLE);
            sourceDetailText.setText(source.getPeriod());
            sourceDetailText.setOnClickListener(this);
            sourceDetailText.setTag(krType);
        }
        workStreamLayout.setVisibility(View.VISIBLE);
        workStreamImage.setImageResource(R.drawable.data_integration_bluegreen);
        workStreamName.setText(CommonUtils.fromHtml(String.format("%s <b>%s</b>", getString(R.string.data_stream), source.getDescription())));
        teamName.setVisibility(View.GONE);
    }

    /**
     * With both timestamps non-zero, the range text, the millisecond bounds and the two Calendars
     * used as the date picker's min and max are all set. Otherwise the whole date header is hidden
     * and the Calendars stay unset.
     */
    private void bindDateAndPeriod() {
        if (keyResult.getCreatedAt() != 0 &&
                keyResult.getUpdatedAt() != 0
        ) {
            startMillis = keyResult.getCreatedAt();
            endMillis = keyResult.getUpdatedAt();
            startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startMillis);
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(endMillis);
            dateText.setText(String.format("%s - %s", CommonUtils.formatMillis(startMillis, "MMM dd, yyyy"), CommonUtils.formatMillis(endMillis, "MMM dd, yyyy")));
        } else {
            graphHeaderLayout.setVisibility(View.GONE);
        }

        // getCommentCount() picks the granularity: 1 to 4 set both the label and durationType. Any
        // other value shows the daily label but leaves durationType unchanged. periodType is also
        // what DurationPopup receives the first time it is built.
        periodType = keyResult.getCommentCount();
        switch (periodType) {
            case 1:
                durationText.setText(getString(R.string.daily));
                durationType = 1;
                break;
            case 2:
                durationText.setText(getString(R.string.weekly));
                durationType = 2;
                break;
            case 3:
                durationText.setText(getString(R.string.monthly));
                durationType = 3;
                break;
            case 4:
                durationText.setText(getString(R.string.quaterly));
                durationType = 4;
                break;
            default:
                durationText.setText(getString(R.string.daily));
                break;
        }
    }

    /**
     * Pushes the metric's details JSON to the application, binds dates, then picks one of three
     * layouts from the period info. getTotal() of 7 is checked before getBehind() of 700. Both of
     * those hide the graph, bind the owner in the OKR block and fetch roll-up sources, the second
     * for the metric in getStatusText(). Anything else draws the chart and binds the owner and
     * source rows. The comment list is bound in every case, even with no period info.
     */
    private void bindSourceSection() {
        app.setContextData(keyResult.getDetailsJson());
        bindDateAndPeriod();
        if (keyResult.getPeriodInfo() != null) {
            if (keyResult.getPeriodInfo().getTotal() == 7) {
                graphLayout.setVisibility(View.GONE);
                totalOkrsText.setVisibility(View.VISIBLE);
                totalOkrsText.setText(keyResult.getPeriodInfo().getPeriod());
                //bind owner
                bindOwnerSection(keyResult.getOwner(), keyResult.getPeriodInfo(), true);
                //roll up of okr
                fetchRollUpSources(metricId);
            } else if (keyResult.getPeriodInfo().getBehind() == 700) {
                graphLayout.setVisibility(View.GONE);
                mirrorOkrText.setVisibility(View.VISIBLE);
                mirrorOkrText.setText(R.string.mirror_source_text);
                mirrorOkrText.setOnClickListener(this);
                mirrorOkrText.setTag(700);
                //bind owner
                bindOwnerSection(keyResult.getOwner(), keyResult.getPeriodInfo(), true);
                //roll up of okr
                fetchRollUpSources(keyResult.getPeriodInfo().getStatusText());
            } else {
                setupChart();
                //bind owner
                bindOwnerSection(keyResult.getOwner(), keyResult.getPeriodInfo(), false);
                bindSourceByType(keyResult.getPeriodInfo());
            }
        }
        //bind activity list
        bindActivityList(keyResult.getChildren());
    }

    /**
     * The tag is the Objective itself rather than an Integer. onClick's mirror_text branch checks
     * for that type and opens getStatusText() as a metric, bypassing onSourceClick.
     */
    private void bindMirrorSource(Objective source) {
        mirrorText.setVisibility(View.VISIBLE);
        mirrorText.setText(R.string.mirror_source_text);
        mirrorText.setOnClickListener(this);
        mirrorText.setTag(source);
    }

    /**
     * isOkrSource picks which of the two owner blocks is filled. A data-provider owner hides the
     * block and retitles the section. In the OKR block the update button follows
     * source.isEditable(), while in the main block it is always hidden. Ping needs getCanPing() ==
     * 1 and stores the owner id as the button tag. A null owner hides both blocks.
     */
    private void bindOwnerSection(GoalSummary owner, Objective source, boolean isOkrSource) {
        if (owner != null) {
            if (isOkrSource) {//okr section
                if (owner.isDataProvider()) {
                    okrOwnerLayout.setVisibility(View.GONE);
                    okrOwnerTitle.setVisibility(View.GONE);
                    sourceOkrText.setText(getString(R.string.source_title));
                } else {
                    okrOwnerLayout.setVisibility(View.VISIBLE);
                    okrOwnerTitle.setVisibility(View.VISIBLE);
                    loadImage(owner.getImageUrl(), okrOwnerImage, owner.getOwnerName(), owner.getOwnerId());
                    okrSourceName.setText(owner.getOwnerName());
                    if (source.isEditable()) {
                        okrUpdateButton.setVisibility(View.VISIBLE);
                    } else {
                        okrUpdateButton.setVisibility(View.GONE);
                    }
                    if (owner.getCanPing() == 1) {
                        sourceName = owner.getOwnerName();
                        okrPingButton.setVisibility(View.VISIBLE);
                        okrPingButton.setTag(owner.getOwnerId());
                    } else {
                        okrPingButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if (owner.isDataProvider()) {
                    ownerRoot.setVisibility(View.GONE);
                    ownerTitle.setVisibility(View.GONE);
                    sourceText.setText(getString(R.string.source_title));
                } else {
                    ownerRoot.setVisibility(View.VISIBLE);
                    ownerTitle.setVisibility(View.VISIBLE);
                    loadImage(owner.getImageUrl(), ownerImage, owner.getOwnerName(), owner.getOwnerId());
                    sourceNameText.setText(owner.getOwnerName());
                    updateButton.setVisibility(View.GONE);
                    if (owner.getCanPing() == 1) {
                        sourceName = owner.getOwnerName();
                        pingButton.setVisibility(View.VISIBLE);
                        pingButton.setTag(owner.getOwnerId());
                    } else {
                        pingButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            ownerRoot.setVisibility(View.GONE);
            ownerTitle.setVisibility(View.GONE);
            okrOwnerLayout.setVisibility(View.GONE);
            okrOwnerTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The type codes decide which source rows appear. getDone() == 2 with parent type 3 and no sub
     * type gets tag 23, so onSourceClick reports it as CASCADE instead of ROLLED_UP_KR. Otherwise
     * a non-zero getBehind() wins over getTotal(). Codes not listed bind nothing.
     */
    private void bindSourceByType(Objective source) {
        int parentKrType = source.getTotal();
        int subKrType = source.getBehind();
        if (source.getDone() == 2 && parentKrType == 3 && subKrType == 0) {
            bindSourceDetail(source.getPeriod(), 23, source);
        } else if (subKrType != 0) {
            switch (subKrType) {
                case 100:
                    bindCascadeChild();
                    // Sub type 100 adds the cascade link, then binds the parent objective's source
                    // by the same rules. The recursion stops at the first objective without a
                    // parent.
                    if (source.getParent() != null) {//start recursive call
                        bindSourceByType(source.getParent());
                    }
                    break;
                case 200:
                    bindBasicSource(source);
                    bindSourceDetail(getString(R.string.mit_child_source_text), subKrType, source);
                    break;
                case 300:
                    bindIntegrationSource(getString(R.string.ms_planner_source_text), R.drawable.ms_planner);
                    break;
                case 400:
                    bindIntegrationSource(getString(R.string.jira_source_text), R.drawable.jira_logo);
                    break;
                case 500:
                    bindIntegrationSource(getString(R.string.asana_source_text), R.drawable.asana_logo);
                    break;
                case 600:
                    bindIntegrationSource(getString(R.string.azure_devops_source_text), R.drawable.azure_dev_ops);
                    break;
                case 800:
                    // The data-stream row is tagged with the parent type, while the detail link
                    // below is tagged 800, which onSourceClick treats as "open the linked metric".
                    bindDataStreamSource(parentKrType, source);
                    bindSourceDetail(getString(R.string.mit_child_source_text),
                            subKrType, source);
                    break;
                default:
                    break;
            }
        } else {
            switch (parentKrType) {
                case 1:
                    bindBasicSource(source);
                    break;
                case 2:
                    bindWorkStreamSource(parentKrType, source);
                    break;
                case 3:
                    bindSourceDetail(source.getPeriod(),
                            parentKrType,
                            source);
                    break;
                case 5:
                    bindSourceDetail(getString(R.string.group_result_source_text),
                            parentKrType,
                            source);
                    break;
                case 10:
                case 13:
                    bindDataStreamSource(parentKrType, source);
                    break;
                case 11:
                    bindMirrorSource(source);
                    break;
                case 12:
                    bindBasicSource(source);
                    bindSourceDetail(source.getPeriod(), parentKrType, source);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The Integer tag lets onSourceClick route the tap. The pending line appears only when
     * getCompletionPercent() is non-zero and is never hidden here.
     */
    private void bindSourceDetail(String detailSource, int krType, Objective source) {
        sourceDetailText.setVisibility(View.VISIBLE);
        sourceDetailText.setText(detailSource);
        sourceDetailText.setOnClickListener(this);
        sourceDetailText.setTag(krType);
        if (source.getCompletionPercent() != 0) {
            //bind cascade pending number
            cascadePendingText.setVisibility(View.VISIBLE);
            cascadePendingText.setText(String.format(getString(R.string.cascade_pending_text), source.getCompletionPercent()));
        }
    }

    private void bindIntegrationSource(String integrationName, int imageId) {
        workStreamLayout.setVisibility(View.VISIBLE);
        workStreamImage.setImageResource(imageId);
        workStreamName.setText(integrationName);
        teamName.setVisibility(View.GONE);
    }

    /**
     * No progress JSON means no chart: the placeholder image replaces the graph. Otherwise the
     * bundled asset page is loaded, and drawing waits for onPageFinished so the page's script
     * functions exist before drawMetricChart is called. Every refresh reloads the page and draws
     * again.
     */
    private void setupChart() {
        if (keyResult.getProgressJson() == null) {
            emptyGraphImage.setVisibility(View.VISIBLE);
            graphLayout.setVisibility(View.GONE);
            return;
        }

        final JSONObject chartData = keyResult.getProgressJson();

        chartWebView.setWebChromeClient(chromeClient);

        chartWebView.loadUrl("file:///android_asset/index.html");
        chartWebView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        return super.shouldInterceptRequest(view, request);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            // Any exception while building or sending the script is printed, so
                            // hideProgress below still runs and the spinner started in
                            // onPageStarted is cleared.
                            evaluateChartScript(view, "drawMetricChart", chartData, chartWidth, chartWidth);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideProgress();
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        showProgress();
                    }


                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webViewError) {
                        super.onReceivedError(view, request, webViewError);
                        Log.e(TAG, webViewError.toString());
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        Log.e(TAG, errorResponse.toString());
                    }

                    // The dialog cannot be dismissed by back or outside taps, and its only button
                    // cancels the load through cancelSslError.
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(KeyResultActivity.this);
                        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                        builder.setCancelable(false);
                        builder.setNegativeButton("cancel", (dialog, which) -> cancelSslError(handler, dialog, which));
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                });
    }

    private static void cancelSslError(SslErrorHandler handler, DialogInterface dialog, int which) {
        handler.cancel();
    }

    /**
     * Workstream source: with a non-empty getPeriod() only the detail link is shown, tagged with
     * the type (2). Otherwise the row itself becomes clickable, and onClick opens the action item
     * list from the period info.
     */
    private void bindWorkStreamSource(int krType, Objective source) {
        if (!TextUtils.isEmpty(source.getPeriod())) {
            sourceDetailText.setVisibility(View.VISIBLE);
            sourceDetailText.setText(source.getPeriod());
            sourceDetailText.setOnClickListener(this);
            sourceDetailText.setTag(krType);
        } else {
            workStreamLayout.setVisibility(View.VISIBLE);
            workStreamLayout.setOnClickListener(this);
            // Builds "<label> <b>owner</b>", adding "-<i>description</i>" when a description
            // exists; CommonUtils.fromHtml renders the tags. The team line needs both getUnit()
            // and getSubtitle() and is hidden otherwise.
            String workStream = String.format("%s <b>%s</b>", getString(R.string.work_stream), source.getOwnerName());
            if (!TextUtils.isEmpty(source.getDescription())) {
                workStream += String.format("%s <i>%s</i>", "-", source.getDescription());
            }
            workStreamName.setText(CommonUtils.fromHtml(workStream));
            if (!TextUtils.isEmpty(source.getUnit()) && !TextUtils.isEmpty(source.getSubtitle())) {
                teamName.setText(String.format("%s: %s", source.getUnit(), source.getSubtitle()));
            } else {
                teamName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both launchers are registered from onCreate, because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private void registerCommentsLauncher() {
        commentsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onUpdateResult(result));
    }

    private void registerUpdateLauncher() {
        // Used by the update button and the group source detail; both return through
        // onProfileResult.
        updateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onProfileResult(result));
    }

    /**
     * Each request follows the same steps: get the shared ObjectiveRequest from DataFactory once,
     * mark whether a spinner is wanted, set key, params and listener on that one object, then
     * execute. Because the settings live on the shared object, each call replaces the previous
     * call's key and params. The listener routes the reply by the key's second part, here
     * "ping_metric".
     */
    private void sendPing(String userId) {
        if (keyResultData == null) {
            keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        }
        requestInFlight = true;

        CompositeKey key = new CompositeKey("metric", "ping_metric");
        HashMap<String, Object> params = new HashMap<>();
        params.put("metric_id", metricId);
        params.put("user_id", userId);
        keyResultData.setParams(params);
        keyResultData.setKey(key);
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        keyResultData.setListener(requestCallback);
        keyResultData.execute(true);
    }

    /**
     * Reactions run without a spinner (requestInFlight false). Comment reactions also attach the
     * ObjectiveDetail through setReactionsHolder; kr_reactions passes null and attaches nothing.
     */
    private void sendReaction(String objectId, String objectType, int action, int emojiId, String key, ObjectiveDetail detail) {
        if (keyResultData == null) {
            keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        }
        requestInFlight = false;

        CompositeKey ck = new CompositeKey("metric", key);
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj_id", objectId);
        params.put("obj_type", objectType);
        params.put("emoji_id", emojiId);
        params.put("action", action);
        keyResultData.setParams(params);
        keyResultData.setKey(ck);
        if ("kr_comments_reactions".equalsIgnoreCase(key)) {
            keyResultData.setReactionsHolder(detail);
        }
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        keyResultData.setListener(requestCallback);
        keyResultData.execute(true);
    }

    /**
     * If getDefaultImageResId(title) returns a resource, the image becomes a tap target whose
     * String tag is the profile id that onClick's profile branch requires. Otherwise the click and
     * tag are removed. A non-empty URL without "http" is treated as relative: "/img/a.png" becomes
     * the server base URL followed by "/img/a.png".
     */
    private void loadImage(String imageUrl, NetworkImageView imageView, String title, String tag) {
        int defaultAvatar = BrilaLorApplication.getDefaultImageResId(title);
        if (defaultAvatar != -1) {
            imageView.setOnClickListener(this);
            imageView.setTag(tag);
            imageView.setDefaultImageResId(defaultAvatar);
        } else {
            imageView.setOnClickListener(null);
            imageView.setTag(null);
        }
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.contains("http")) {
            imageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), imageUrl);
        }
        ImageLoader.getInstance().loadImage(imageUrl, imageView);
    }

    private void initActionBar() {
        initToolbar();
        setToolbarTitle(getString(R.string.view_key_result));
    }

    /**
     * Leaves edit mode before reloading, so the next post is sent as a new comment with an empty
     * comment_id.
     */
    private void onCommentAdded() {
        if (isEditingComment) {
            isEditingComment = false;
            editingCommentId = "";
        }

        runOnUiThread(this::resetCommentAndReload);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onCommentDeleted() {
        runOnUiThread(this::handleDeleteResult);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onSourcesFetched() {
        // The list is read on the callback's thread and handed to the UI thread to bind.
        List<ListItem> sources = sourcesData.getSources();
        runOnUiThread(() -> showSourceList(sources));
    }

    private void onMentionListFetched() {
        runOnUiThread(this::updateMentionPopup);
    }

    private void onKeyResultFetched() {
        runOnUiThread(this::refreshKeyResult);
    }

    /**
     * Picks the reaction button icon. An empty map shows the "add" icon. Otherwise keyResult's
     * archived flag is reused to record whether currentUser appears in any reaction list, as
     * judged by List.contains and so by TaskItem equality, and the icon follows that flag.
     */
    private void bindReactionIcon(TreeMap<Integer, List<TaskItem>> reactionMap) {
        if (reactionMap == null || reactionMap.size() <= 0) {
            addReactionImage.setImageResource(R.drawable.add_reaction);
        } else {
            keyResult.setArchived(false);
            for (Map.Entry<Integer, List<TaskItem>> item : reactionMap.entrySet()) {
                List<TaskItem> reactedUsers = item.getValue();
                if (reactedUsers.size() > 0) {
                    if (reactedUsers.contains(currentUser)) {
                        keyResult.setArchived(true);
                        break;
                    }
                }
            }
            if (keyResult.isArchived()) {
                addReactionImage.setImageResource(R.drawable.thumb_up_blue);
            } else {
                addReactionImage.setImageResource(R.drawable.thumb_up);
            }
        }
    }

    /**
     * The empty message appears only when the metric has no comments either; the OKR section is
     * hidden in all cases.
     */
    private void showEmptyComments() {
        if (keyResult.getChildren().isEmpty()) {
            emptyListMessage.setVisibility(View.VISIBLE);
            emptyListMessage.setText(getString(R.string.okr_empty_message));
        }
        okrLayout.setVisibility(View.GONE);
    }

    /**
     * An empty query sends nothing. The typed text goes out as org_user_name, and the reply
     * arrives through onMentionListFetched, which reads getUsers() from the same request object.
     */
    private void fetchMentionUsers(String query) {
        if (!TextUtils.isEmpty(query)) {
            if (keyResultData == null) {
                keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
            }
            requestInFlight = true;
            CompositeKey key = new CompositeKey("metric", "fetch_comments_mention_user");
            keyResultData.setKey(key);
            if (requestCallback == null) {
                requestCallback = createRequestCallback();
            }
            keyResultData.setListener(requestCallback);
            HashMap<String, Object> params = new HashMap<>();
            params.put("org_user_name", query);
            keyResultData.setParams(params);
            keyResultData.execute(true);
        }
    }

    private void fetchKeyResult(String metricId) {
        if (keyResultData == null) {
            keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        }
        requestInFlight = true;
        CompositeKey key = new CompositeKey("metric", "fetch_metric");
        HashMap<String, Object> params = new HashMap<>();
        params.put("metric_id", metricId);
        keyResultData.setParams(params);
        keyResultData.setKey(key);
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        keyResultData.setListener(requestCallback);
        keyResultData.execute(true);
    }

    /**
     * Uses its own KrSourceRequest but shares the one listener; "fetch_roll_up_okr_source" success
     * goes to onSourcesFetched. The id can be this metric or a mirrored one, depending on the
     * caller.
     */
    private void fetchRollUpSources(String metricId) {
        if (sourcesData == null) {
            sourcesData = (KrSourceRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT_SOURCES);

        }
        requestInFlight = true;
        CompositeKey key = new CompositeKey("key_result_sources", "fetch_roll_up_okr_source");
        HashMap<String, Object> params = new HashMap<>();
        params.put("metric_id", metricId);
        sourcesData.setParams(params);
        sourcesData.setKey(key);
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        sourcesData.setListener(requestCallback);
        sourcesData.execute(true);
    }

    /**
     * The caller must set deletingPosition first, because handleDeleteResult removes the row at
     * that index once the server replies.
     */
    private void deleteComment(String commentId) {
        UserApi.postUserEmail(userId, workspaceId, "A_KR_COMMENT_DELETED");
        DialogUtils.hideKeyboard(commentInput);
        if (keyResultData == null) {
            keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        }
        requestInFlight = true;
        CompositeKey key = new CompositeKey("metric", "delete_comment");
        HashMap<String, Object> params = new HashMap<>();
        params.put("comment_id", commentId);
        keyResultData.setParams(params);
        keyResultData.setKey(key);
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        keyResultData.setListener(requestCallback);
        keyResultData.execute(true);
    }

    private void postComment(String comment) {
        UserApi.postUserEmail(userId, workspaceId, "A_KR_COMMENT_ADDED");
        UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_ADDED", "target_type", "COMMENT");
        DialogUtils.hideKeyboard(commentInput);
        if (keyResultData == null) {
            keyResultData = (ObjectiveRequest) DataFactory.getInstance(DataFactory.DataType.KEY_RESULT);
        }
        // Newlines become "<br />" before URL encoding, for example "a\nb" becomes "a<br />b".
        // comment_id carries editingCommentId, which is empty (or unset) for a new comment and the
        // comment's id while editing.
        String whitespaceRemovedString = comment.replaceAll("\\n", "<br />");
        requestInFlight = true;
        CompositeKey key = new CompositeKey("metric", "add_comment");
        HashMap<String, Object> params = new HashMap<>();
        params.put("goal_id", goalId);
        params.put("metric_id", metricId);
        params.put("comment_id", editingCommentId);
        params.put("comment", CommonUtils.urlEncode(whitespaceRemovedString, "UTF-8"));
        if (taggedUserIds != null && taggedUserIds.size() > 0)
            params.put("tagged_used_ids", taggedUserIds);
        keyResultData.setParams(params);
        keyResultData.setKey(key);
        if (requestCallback == null) {
            requestCallback = createRequestCallback();
        }
        keyResultData.setListener(requestCallback);
        keyResultData.execute(true);
    }

    /**
     * Enters edit mode with the existing comment loaded from HTML and the cursor at its end. Any
     * onClick or touch on the activity cancels edit mode and clears the box.
     */
    private void editComment(ObjectiveDetail detail) {
        UserApi.postUserEmail(userId, workspaceId, "A_KR_COMMENT_EDITED");
        isEditingComment = true;
        editingCommentId = detail.getCommentId();
        DialogUtils.toggleKeyboard(this);
        commentInput.requestFocus();
        commentInput.setTextFromHtml(detail.getComment());
        commentInput.setSelection(commentInput.getText().length());
    }

    private void readIntentExtras() {
        metricId = getIntent().getStringExtra("metric_id");
        goalId = getIntent().getStringExtra("goal_id");
        isFromOkrScreen = getIntent().getBooleanExtra("is_from_okr_screen", false);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only when the profile/update result asked for a reload, so callers
        // refresh only when needed.
        if (resultChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Builds the single listener shared by every request here. Success and error are routed by the
     * second part of the CompositeKey, and all view work is posted to the UI thread, since
     * callbacks may arrive elsewhere. Keys with no branch below get no UI reaction.
     */
    private EmptyResponseListener createRequestCallback() {
        return new EmptyResponseListener() {
            private void dismissServerErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showServerError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_server_error).setPositiveButton((dialog, which) -> dismissServerErrorDialog(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissNoInternetDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showNoInternet() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dismissNoInternetDialog(dialog, which));
                alertDialogBuilder.show();
            }

            private void showFetchKeyResultError() {
                emptyListMessage.setVisibility(View.VISIBLE);
                // Prefers the server's error text and falls back to the generic fetch error
                // string.
                showToastAsync(!TextUtils.isEmpty(keyResultData.getErrorMessage()) ? keyResultData.getErrorMessage() : getString(R.string.fetch_key_result_error), Toast.LENGTH_SHORT);
            }

            private void dismissPingErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showPingError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.send_key_result_ping_error).setPositiveButton((dialog, which) -> dismissPingErrorDialog(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissAddCommentErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showAddCommentError() {
                // A failed edit leaves edit mode and clears the box; a failed new comment keeps
                // its text for another try.
                if (isEditingComment) {
                    isEditingComment = false;
                    editingCommentId = "";
                    commentInput.setText("");
                }

                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.comment_add_error).setPositiveButton((dialog, which) -> dismissAddCommentErrorDialog(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissDeleteCommentErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void dismissSourceErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Runs after a reaction request succeeds: a non-empty getReactionsError() on the
            // request is shown in a dialog, and otherwise nothing is shown.
            private void showSourceError() {
                if (!TextUtils.isEmpty(keyResultData.getReactionsError())) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                    alertDialogBuilder
                            .setTitle(R.string.app_name)
                            .setMessage(keyResultData.getReactionsError()).setPositiveButton((dialog, which) -> dismissSourceErrorDialog(dialog, which));
                    alertDialogBuilder.show();
                }
            }

            private void showDeleteCommentError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.comment_delete_error).setPositiveButton((dialog, which) -> dismissDeleteCommentErrorDialog(dialog, which));
                alertDialogBuilder.show();
            }

            private void dismissBadgeUserErrorDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showBadgeUserError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(KeyResultActivity.this);
                alertDialogBuilder
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_badge_user_data_error).setPositiveButton((dialog, which) -> dismissBadgeUserErrorDialog(dialog, which));
                alertDialogBuilder.show();
            }

            @Override
            public void onSuccess(Object key) {
                hideProgress();

                // A reply can succeed at the transport level yet carry an error message; that case
                // only shows a toast, whatever the key.
                if (TextUtils.isEmpty(keyResultData.getErrorMessage())) {
                    String str = ((CompositeKey) key).getSecond();
                    if ("fetch_metric".equals(str)) {
                        onKeyResultFetched();
                    } else if ("ping_metric".equals(str)) {
                        showToastAsync(String.format(getString(R.string.ping_success_message), sourceName), Toast.LENGTH_LONG);
                    } else if ("fetch_roll_up_okr_source".equals(str)) {
                        onSourcesFetched();
                    } else if ("add_comment".equals(str)) {
                        onCommentAdded();
                    } else if ("delete_comment".equals(str)) {
                        onCommentDeleted();
                    } else if ("fetch_comments_mention_user".equals(str)) {
                        onMentionListFetched();
                    } else if ("kr_reactions".equals(str) || "kr_comments_reactions".equals(str)) {
                        runOnUiThread(() -> showSourceError());
                    }
                } else {
                    showToastAsync(keyResultData.getErrorMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            @Override
            public void onCancel() {
                // Shows the spinner only for requests that asked for one, which leaves reaction
                // toggles silent.
                if (requestInFlight) {
                    showProgress();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object key) {
                // Network failures show the no-internet dialog for any key. Other failures pick a
                // dialog by key; roll-up source failures have no branch and show nothing. Progress
                // is hidden in every case.
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(() -> showNoInternet());
                } else if (key instanceof CompositeKey) {
                    String str = ((CompositeKey) key).getSecond();
                    if ("fetch_metric".equals(str)) {
                        runOnUiThread(() -> showFetchKeyResultError());
                    } else if ("ping_metric".equals(str)) {
                        runOnUiThread(() -> showPingError());
                    } else if ("add_comment".equals(str)) {
                        runOnUiThread(() -> showAddCommentError());
                    } else if ("delete_comment".equals(str)) {
                        runOnUiThread(() -> showDeleteCommentError());
                    } else if ("fetch_comments_mention_user".equals(str)) {
                        runOnUiThread(() -> showBadgeUserError());
                    } else if ("kr_reactions".equals(str) || "kr_comments_reactions".equals(str)) {
                        runOnUiThread(() -> showServerError());
                    }
                }
                hideProgress();
            }
        };
    }

    /**
     * Each keystroke moves the quiet-period start and replaces any queued message 1, so only the
     * last burst of typing triggers a lookup.
     */
    private void scheduleMentionSearch() {
        lastRefreshMillis = System.currentTimeMillis();
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * Routes source links by their Integer tag; any other tag type is ignored. Types 2, 3, 12, 13
     * and 23 open the detail screen after logging a usage event. 100, 200 and 800 open the linked
     * metric on top of a cleared stack, and 700 opens it without flags.
     */
    private void onSourceClick(View view) {
        if (view.getTag() instanceof Integer) {
            int tag = (int) view.getTag();
            switch (tag) {
                case 2:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "Workstream");
                    openSourceDetail(tag);
                    break;

                case 3:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "ROLLED_UP_KR");
                    openSourceDetail(tag);
                    break;

                case 5:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "GROUP");
                    // Type 5 goes through updateLauncher, so a contributor picked on the detail
                    // screen comes back to onProfileResult and redraws the chart for that person.
                    Intent intent = new Intent(KeyResultActivity.this, KeyResultSourceDetailActivity.class);
                    intent.putExtra("metric_id", metricId);
                    intent.putExtra("kr_type", tag);
                    intent.putExtra("kr_title", sourceDetailText.getText());
                    intent.putExtra("from_index", fromIndex);
                    updateLauncher.launch(intent);
                    break;

                case 23:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "CASCADE");
                    openSourceDetail(23);
                    break;

                case 100:
                case 200:
                case 800:
                    intent = new Intent(KeyResultActivity.this, KeyResultActivity.class);
                    intent.putExtra("metric_id", keyResult.getPeriodInfo().getStatusText());
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from_index", fromIndex);
                    startActivity(intent);
                    break;

                case 700:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "MIRROR");
                    intent = new Intent(KeyResultActivity.this, KeyResultActivity.class);
                    intent.putExtra("metric_id", keyResult.getPeriodInfo().getStatusText());
                    intent.putExtra("from_index", fromIndex);
                    startActivity(intent);
                    break;

                case 12:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "MIT");
                    openSourceDetail(tag);
                    break;

                case 13:
                    UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "MIT_DATASTREAM");
                    openSourceDetail(tag);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every tap calls the page's hideToolTip script first so a chart tooltip never stays open over
     * other UI.
     */
    private void hideTooltip() {
        if (chartWebView != null)
            chartWebView.loadUrl("javascript:hideToolTip()");
    }

    /**
     * Must run after currentUser is built, because the comments adapter receives it here. The
     * owner, OKR-owner and basic-source blocks reuse the same child ids (owner_image, source_name,
     * update_button, ping_button), so onClick tells them apart only by id plus the tag each bind
     * method stores.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews() {

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        RelativeLayout header = findViewById(R.id.keyResultHeaderLayout);
        header.setOnClickListener(this);
        keyResultHeader = findViewById(R.id.keyResultHeader);
        countText = findViewById(R.id.count);
        targetCountText = findViewById(R.id.targetCount);
        RelativeLayout reactionLayout = findViewById(R.id.kr_reaction_layout);
        reactionLayout.setOnClickListener(this);
        reactionLayout.setOnLongClickListener(this);
        addReactionImage = findViewById(R.id.add_reaction);
        reactionCountText = findViewById(R.id.reaction_count);

        graphLayout = findViewById(R.id.graph_layout);
        graphHeaderLayout = findViewById(R.id.graph_header_layout);
        contributorLayout = findViewById(R.id.group_kr_contributor_layout);
        contributorImage = findViewById(R.id.group_kr_contributor_image);
        contributorName = findViewById(R.id.group_kr_contributor_name);
        TextView aggregateResponse = findViewById(R.id.group_kr_aggregate_response);
        aggregateResponse.setOnClickListener(this);
        dateText = findViewById(R.id.date_text);
        dateText.setOnClickListener(this);
        ImageView arrow = findViewById(R.id.date_arrow);
        arrow.setOnClickListener(this);

        durationText = findViewById(R.id.duration_text);
        durationText.setOnClickListener(this);
        ImageView durationArrow = findViewById(R.id.duration_arrow);
        durationArrow.setOnClickListener(this);
        CommonUtils.postExpandTouchArea(durationArrow);

        chartWebView = findViewById(R.id.webview);
        // JavaScript is required because the chart is drawn and redrawn by calling page functions
        // through "javascript:" URLs.
        chartWebView.getSettings().setJavaScriptEnabled(true);
        chartWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        chartWebView.setVerticalScrollBarEnabled(false);
        chartWebView.setHorizontalScrollBarEnabled(false);
        chartWebView.setOnClickListener(this);

        ownerTitle = findViewById(R.id.owner_title);
        ownerRoot = findViewById(R.id.key_result_owner_layout);
        ownerImage = ownerRoot.findViewById(R.id.owner_image);
        sourceNameText = ownerRoot.findViewById(R.id.source_name);
        updateButton = ownerRoot.findViewById(R.id.update_button);
        updateButton.setOnClickListener(this);
        pingButton = ownerRoot.findViewById(R.id.ping_button);
        pingButton.setOnClickListener(this);

        okrOwnerTitle = findViewById(R.id.okr_owner_title);
        okrOwnerLayout = findViewById(R.id.okr_owner_layout);
        okrOwnerImage = okrOwnerLayout.findViewById(R.id.owner_image);
        okrSourceName = okrOwnerLayout.findViewById(R.id.source_name);
        okrUpdateButton = okrOwnerLayout.findViewById(R.id.update_button);
        okrUpdateButton.setOnClickListener(this);
        okrPingButton = okrOwnerLayout.findViewById(R.id.ping_button);
        okrPingButton.setOnClickListener(this);

        RelativeLayout sourceLayout = findViewById(R.id.key_result_source_layout);
        sourceText = sourceLayout.findViewById(R.id.source_text);
        sourceDetailText = sourceLayout.findViewById(R.id.source_detail_text);

        cascadePendingText = sourceLayout.findViewById(R.id.cascade_pending_text);
        cascadeChildText = sourceLayout.findViewById(R.id.cascade_child_text);
        mirrorText = sourceLayout.findViewById(R.id.mirror_text);

        basicSourceLayout = sourceLayout.findViewById(R.id.basic_source_layout);
        basicSourceImage = basicSourceLayout.findViewById(R.id.owner_image);
        basicSourceName = basicSourceLayout.findViewById(R.id.source_name);
        basicLastUpdated = basicSourceLayout.findViewById(R.id.last_updated);
        basicUpdateButton = basicSourceLayout.findViewById(R.id.update_button);
        basicUpdateButton.setOnClickListener(this);
        basicPingButton = basicSourceLayout.findViewById(R.id.ping_button);
        basicPingButton.setOnClickListener(this);


        workStreamLayout = sourceLayout.findViewById(R.id.work_stream_source_layout);
        workStreamImage = workStreamLayout.findViewById(R.id.ws_image);
        workStreamName = workStreamLayout.findViewById(R.id.ws_name);
        teamName = workStreamLayout.findViewById(R.id.team_name);
        //workstream section done

        okrLayout = findViewById(R.id.okr_layout);
        sourceOkrText = findViewById(R.id.source_okr_text);
        totalOkrsText = findViewById(R.id.total_okrs);
        mirrorOkrText = findViewById(R.id.mirror_okr_text);
        sourceRecyclerView = findViewById(R.id.source_recycler_View);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_smaller));
        sourceRecyclerView.addItemDecoration(dividerItemDecoration);

        LinearLayoutManager llm = new LinearLayoutManager(AppHolder
                .getInstance()
                .getApplication());
        sourceRecyclerView.setLayoutManager(llm);

        showMoreButton = findViewById(R.id.show_more);
        showMoreButton.setOnClickListener(this);
        activityLayout = findViewById(R.id.activity_layout);
        RecyclerView commentsRecyclerView = findViewById(R.id.comments_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder
                .getInstance()
                .getApplication());
        commentsRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration2 = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_kr_comment));
        commentsRecyclerView.addItemDecoration(dividerItemDecoration2);
        // currentUser is passed in, so the adapter can check the signed-in user's reactions.
        commentsAdapter = new MultiTypeAdapter(this, this, this, currentUser);
        commentsRecyclerView.setAdapter(commentsAdapter);
        commentsAdapter.setCallback(new RefreshCallback() {
            @Override
            public void onRefresh() {
                onCommentSwiped();
            }

            @Override
            public void onReset() {
                KeyResultActivity.this.onReset();
            }
        });

        commentUserImage = findViewById(R.id.comment_image_view);

        commentInput = findViewById(R.id.add_comment_input_field);
        commentInput.addTextChangedListener(this);
        postCommentButton = findViewById(R.id.post_comment);
        postCommentButton.setOnClickListener(this);

        popupWindowView = findViewById(R.id.popup_window_view);

        emptyGraphImage = findViewById(R.id.emptyGraphImage);
        emptyListMessage = findViewById(R.id.emptyListMessage);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; request progress is shown separately through the
        // listener's showProgress and hideProgress.
        fetchKeyResult(metricId);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void onCommentSwiped() {
        UserApi.postUserEmailField(userId, workspaceId, "A_KR_COMMENT_SWIPE_USED", "direction", "LEFT");
    }

    private void onReset() {

    }

    @Override
    public void onUserClick(Header user, int position) {
        // Called when a suggestion is picked; insertion is posted to the UI thread because it
        // edits the text view.
        runOnUiThread(() -> insertMention(user));

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is compared directly with durationType (1 to 4), so choosing the
        // granularity already shown returns early without a redraw.
        if (position == durationType) {
            return;
        }
        int id = view.getId();
        if (id == R.id.daily) {
            durationType = 1;
            durationText.setText(getString(R.string.daily));
        } else if (id == R.id.weekly) {
            durationType = 2;
            durationText.setText(getString(R.string.weekly));
        } else if (id == R.id.monthly) {
            durationType = 3;
            durationText.setText(getString(R.string.monthly));
        } else if (id == R.id.quarterly) {
            durationType = 4;
            durationText.setText(getString(R.string.quaterly));
        }
        // Milliseconds are sent as seconds, for example 86400000 ms becomes 86400. The final
        // argument is the literal null for the aggregate chart, or the chosen profile id.
        if (selectedProfileIdValue == -1) {
            evaluateChartScript(chartWebView, "redrawMetricChart", keyResult.getProgressJson(), String.valueOf(durationType),
                    startMillis / 1000, endMillis / 1000, chartWidth, chartWidth, null);
        } else {
            evaluateChartScript(chartWebView, "redrawMetricChart", keyResult.getProgressJson(), String.valueOf(durationType),
                    startMillis / 1000, endMillis / 1000, chartWidth, chartWidth, selectedProfileIdValue);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // call this method to call js function
    public void evaluateChartScript(WebView webView, String scriptName, Object... params) {
        StringBuilder script = new StringBuilder();
        script.append("javascript:").append(scriptName).append("(");
        String divider = "";
        for (Object object : params) {
            script.append(divider);
            if (object instanceof String) {
                script.append("'");
            }
            script.append(object);
            if (object instanceof String) {
                script.append("'");
            }
            divider = ",";
        }
        script.append(")");
        webView.loadUrl(script.toString());
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        hideTooltip();
        if (viewId == R.id.ping_button) {
            // The tag is the user id stored by bindOwnerSection or bindBasicSource for whichever
            // ping button was tapped.
            sendPing((String) v.getTag());
        } else if (viewId == R.id.update_button) {
            Intent intent = new Intent(KeyResultActivity.this, KeyResultUpdateActivity.class);
            intent.putExtra("metric_id", metricId);
            intent.putExtra("from_index", fromIndex);
            updateLauncher.launch(intent);
        } else if (viewId == R.id.show_more) {
            Intent commentsIntent = new Intent(KeyResultActivity.this, KeyResultDataCommentsActivity.class);
            commentsIntent.putExtra("from_index", fromIndex);
            commentsIntent.putExtra("metric_id", metricId);
            commentsLauncher.launch(commentsIntent);
        } else if (viewId == R.id.post_comment) {
            postComment(commentInput.getText().toString());
        } else if ((viewId == R.id.owner_image || viewId == R.id.comment_image_view || viewId == R.id.group_kr_contributor_image) && v.getTag() instanceof String) {
            Intent intent = new Intent(this, MemberProfileActivity.class);
            intent.putExtra("from_index", getFromIndex());
            intent.putExtra("key_profile_id", String.valueOf(v.getTag()));
            startActivity(intent);
        } else if (viewId == R.id.date_text || viewId == R.id.date_arrow) {
            // The picker opens on the currently shown range and is bounded by the metric's own
            // dates; onDateSet checks the picked range again.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startMillis);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(endMillis);
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    KeyResultActivity.this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar1.get(Calendar.YEAR),
                    calendar1.get(Calendar.MONTH),
                    calendar1.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setMinDate(startDate);
            datePickerDialog.setMaxDate(endDate);
            datePickerDialog.show(getFragmentManager(), "date_range_fragment");
        } else if (viewId == R.id.duration_text || viewId == R.id.duration_arrow) {
            // The popup is built once with the periodType from the first time it opens; later
            // refreshes do not rebuild it.
            if (durationPopup == null) {
                durationPopup = new DurationPopup(this, periodType);
                durationPopup.createContent(this);
            }
            durationPopup.showAt(durationText, getResources().getInteger(R.integer.duration_pop_window_right_margin), 0);
        } else if (viewId == R.id.kr_reaction_layout) {
            ReactionSheet sheet = ReactionSheet.newInstance(app.getReactionTypes(), "kr_reaction");
            sheet.setReactionListener(this);
            sheet.show(getSupportFragmentManager(), "");
        } else if (viewId == R.id.work_stream_source_layout) {
            UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "WORKSTREAM");
            Intent intent = new Intent(this, ActionItemListActivity.class);
            intent.putExtra("launch_work_stream_ai_key", keyResult
                    .getPeriodInfo().getDueDate());
            intent.putExtra("launch_work_stream_name_key", keyResult
                    .getPeriodInfo().getOwnerName());
            intent.putExtra("from_index", getFromIndex());
            startActivity(intent);
        } else if (viewId == R.id.source_detail_text ||
                viewId == R.id.mirror_okr_text ||
                viewId == R.id.cascade_child_text) {
            onSourceClick(v);
        } else if (viewId == R.id.mirror_text && v.getTag() instanceof Objective) {
            UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "MIRROR");
            Objective objective = (Objective) v.getTag();
            Intent intent = new Intent(KeyResultActivity.this, KeyResultActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("metric_id", objective.getStatusText());
            startActivity(intent);
        } else if (viewId == R.id.group_kr_aggregate_response) {
            selectedProfileIdValue = -1;
            contributorLayout.setVisibility(View.GONE);
            evaluateChartScript(chartWebView, "drawMetricChart", keyResult.getProgressJson(), chartWidth, chartWidth);
        }
        // Any tap cancels edit mode. post_comment has already built its request, including the
        // edited comment's id, before this reset runs.
        if (isEditingComment) {
            DialogUtils.hideKeyboard(commentInput);
            commentInput.setText("");
            commentInput.clearFocus();
            isEditingComment = false;
            editingCommentId = "";
        }
    }

    /**
     * Skipped while code is rewriting the text. An empty box hides the post button and drops all
     * mention state, spans and tags. Otherwise cursorPosition is the end of the inserted text
     * (start + count), which drives the mention checks below.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textChangeEnabled) {
            if (s.length() == 0) {
                postCommentButton.setVisibility(View.GONE);
                mentionPending = false;
                textChangeEnabled = true;
                popupWindowView.setVisibility(View.GONE);
                if (mentionPopup != null)
                    mentionPopup.hide();
                isReplacingMention = false;
                refreshHandler.removeMessages(1);
                mentionSpans.clear();
                taggedUserIds.clear();
            } else {
                postCommentButton.setVisibility(View.VISIBLE);
                commentText = s.toString();
                cursorPosition = start + count;
                if (commentText.length() == 1 && commentText.equalsIgnoreCase("@")) {
                    mentionStart = cursorPosition;
                    popupWindowView.setVisibility(View.VISIBLE);
                } else if (cursorPosition > 0 && commentText.substring(cursorPosition - 1, cursorPosition).equalsIgnoreCase("@") && cursorPosition != previousCursor) {
                    mentionStart = cursorPosition;
                    popupWindowView.setVisibility(View.VISIBLE);
                } else {
                    //if suggestion box is still open and we type a character and cursor is not same as previous
                    if (popupWindowView.getVisibility() == View.VISIBLE && cursorPosition != previousCursor) {
                        isReplacingMention = false;
                        mentionPending = true;
                    }
                }

                // Existing mentions are adjusted only when the cursor actually moved and is still
                // within the text.
                if (cursorPosition <= commentText.length() && mentionSpans.size() > 0 && cursorPosition != previousCursor) {
                    updateMentionSpans(before);
                }

            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is the text between '@' and the cursor, for example "jo" in "hi @jo"
        // (mentionStart 4, cursor 6). previousCursor and previousText are recorded on every call,
        // including those caused by programmatic setText.
        if (mentionPending || (isReplacingMention && cursorPosition != previousCursor)) {
            if (mentionStart > 0 && mentionStart < cursorPosition) {
                mentionQuery = commentText.substring(mentionStart, cursorPosition);
                scheduleMentionSearch();
            }
        }
        previousCursor = cursorPosition;
        previousText = commentText;
    }

    /*
     * When the screen is touched while a comment is being edited, the edit is cancelled
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by child views cancel edit mode; returning true consumes the event.
        if (isEditingComment) {
            DialogUtils.hideKeyboard(commentInput);
            commentInput.setText("");
            commentInput.clearFocus();
            isEditingComment = false;
            editingCommentId = "";
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        // Only the first inflated item gets the key-result icon; the menu file decides which item
        // that is.
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.menu_keyresult));
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // The long-press sheet opens only when the metric has at least one grouped reaction.
        if (keyResult.getGroupedItems().size() > 0) {
            ReactedUsersSheet.newInstance(keyResult.getGroupedItems()).show(getSupportFragmentManager(), "");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overflow) {
            // When launched from the OKR screen, going back already shows that objective;
            // otherwise the objective screen is opened with goalId as refreshed from the metric.
            if (isFromOkrScreen) {
                onBackPressed();
            } else {
                Intent intent = new Intent(this, ObjectiveDetailsActivity.class);
                intent.putExtra("objective_id", goalId);
                intent.putExtra("from_index", getFromIndex());
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_key_result);
        app = (BrilaLorApplication) getApplication();
        // userId and workspaceId come from getCode() and getDescription() of the user info and are
        // sent with every usage event.
        userId = app.getUserInfo().getCode();
        workspaceId = app.getUserInfo().getDescription();
        currentUser = new TaskItem();
        currentUser.setUserId(userId);
        currentUser.setUserName(app.getUserInfo().getFullName());
        currentUser.setPicture(app.getUserInfo().getPhone());
        // Screen width in dp minus 32, for example 392 becomes 360. The chart scripts use it for
        // both width and height.
        chartWidth = (int) DialogUtils.getScreenWidthDp(
                BrilaLorApplication.getAppContext()) - 32;

        readIntentExtras();
        bindViews();

        initActionBar();
        // The first fetch is started before the mention maps below exist; those maps are touched
        // only from text and popup callbacks, which need the views bound above.
        fetchKeyResult(metricId);
        mentionColor = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_text_color);
        mentionBackground = ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.comments_user_search_background_color);
        refreshHandler = new RefreshHandler(Looper.getMainLooper());
        mentionSpans = new ConcurrentHashMap<>();
        pendingMentionSpans = new HashMap<>();
        taggedUserIds = new ArrayList<>();
        registerUpdateLauncher();
        registerCommentsLauncher();
    }

    /**
     * Roll-up source rows open their objective only when their type equals the ROLL_UP_OKR_SOURCE
     * ordinal and hasComments() is true, using getUpdatedAt() as the objective id. Comment rows
     * dispatch on the tapped child: delete records the position first, edit loads the comment into
     * the box.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem key, int position, View item) {

        if (key instanceof KeyResultItem) {
            KeyResultItem keyResultItem = (KeyResultItem) key;
            if (keyResultItem.getPriority() == ListItem.ItemType.ROLL_UP_OKR_SOURCE.ordinal() && keyResultItem.hasComments()) {
                UserApi.postUserEmailField(userId, workspaceId, "A_KR_SOURCE_DETAIL_VIEWED", "type", "ROLLED_UP_OKR");
                Intent intent = new Intent(this, ObjectiveDetailsActivity.class);
                intent.putExtra("objective_id", keyResultItem.getUpdatedAt());
                intent.putExtra("from_index", fromIndex);
                startActivity(intent);
            }
        } else if (key instanceof ObjectiveDetail) {
            if (item.getId() == R.id.delete_layout) {
                ObjectiveDetail twoHeader = (ObjectiveDetail) key;
                deletingPosition = position;
                deleteComment(twoHeader.getCommentId());
            } else if (item.getId() == R.id.edit_layout) {
                editComment((ObjectiveDetail) key);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        Calendar start = Calendar.getInstance();

        // Calendar.getInstance() carries the current time of day, and set(year, month, day)
        // changes only the date, so both bounds carry that time.
        start.set(yearStart, monthStart, dayStart);
        final long startTime = start.getTimeInMillis();
        final String date = dateFormat.format(new Date(startTime));

        Calendar end = Calendar.getInstance();
        end.set(yearEnd, monthEnd, dayEnd);
        final long endTime = end.getTimeInMillis();
        final String date2 = dateFormat.format(new Date(endTime));

        // Both ends must lie strictly between getCreatedAt() and getUpdatedAt(); otherwise a toast
        // is shown and neither the range nor the chart changes.
        if (startTime > keyResult.getCreatedAt()
                &&
                startTime < keyResult.getUpdatedAt()
                &&
                endTime < keyResult.getUpdatedAt()
                &&
                endTime > keyResult.getCreatedAt()
        ) {
            dateText.setText(String.format("%s - %s", date, date2));
            startMillis = startTime;
            endMillis = endTime;

            if (selectedProfileIdValue == -1) {
                evaluateChartScript(chartWebView, "redrawMetricChart", keyResult.getProgressJson(), String.valueOf(durationType),
                        startMillis / 1000, endMillis / 1000, chartWidth, chartWidth, null);
            } else {
                evaluateChartScript(chartWebView, "redrawMetricChart", keyResult.getProgressJson(), String.valueOf(durationType),
                        startMillis / 1000, endMillis / 1000, chartWidth, chartWidth, selectedProfileIdValue);
            }
        } else {
            showToastAsync(getString(R.string.valid_date_message), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onReactionClick(View view, int anchorPosition, String source) {
        // Maps the tapped view to a reaction id from 1 to 5; any other view leaves -1, and nothing
        // else happens.
        int id = view.getId();
        int reactionId = -1;
        if (id == R.id.like_reaction) {
            reactionId = 1;
        } else if (id == R.id.clap_reaction) {
            reactionId = 2;
        } else if (id == R.id.party_reaction) {
            reactionId = 3;
        } else if (id == R.id.heart_reaction) {
            reactionId = 4;
        } else if (id == R.id.hundred_reaction) {
            reactionId = 5;
        }
        ObjectiveDetail holder = null;
        TreeMap<Integer, List<TaskItem>> reactionMap;
        // "kr_reaction" with position -1 toggles reactions on the metric itself;
        // "kr_activity_reaction" toggles them on the comment at that position, which must be an
        // ObjectiveDetail. Any other combination leaves the map null, so nothing is toggled.
        if (anchorPosition == -1 && "kr_reaction".equalsIgnoreCase(source)) {
            reactionMap = keyResult.getGroupedItems();
        } else if ("kr_activity_reaction".equalsIgnoreCase(source) && keyResult.getChildren()
                .get(anchorPosition) instanceof ObjectiveDetail) {
            holder = (ObjectiveDetail) keyResult.getChildren()
                    .get(anchorPosition);
            reactionMap = holder.getItemsByPeriod();
        } else {
            reactionMap = null;
        }
        List<TaskItem> reactedUsers = new ArrayList<>();

        if (reactionId != -1) {
            if (reactionMap != null && reactionMap.size() > 0) {
                List<TaskItem> users = reactionMap.get(reactionId);
                if (users != null) {
                    reactedUsers.addAll(users);
                }
            }
            // Works on a copy of the reaction list. If currentUser is absent it is added (action
            // 1), otherwise removed (action 2), and an emptied list removes its key. Example: map
            // {1:[A]} and a clap (2) gives {1:[A],2:[me]}, and the count goes from 1 to 2.
            boolean isAdded = !reactedUsers.contains(currentUser);
            if (anchorPosition == -1 && "kr_reaction".equalsIgnoreCase(source) && reactionMap != null) {
                int action;
                if (isAdded) {
                    reactedUsers.add(currentUser);
                    reactionMap.put(reactionId, reactedUsers);
                    reactionCount++;
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_ADDED", "source", "KR_DETAILS");
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_ADDED", "target_type", "KR");
                    action = 1;
                } else {
                    reactedUsers.remove(currentUser);
                    if (reactedUsers.isEmpty()) {
                        reactionMap.remove(reactionId);
                    } else {
                        reactionMap.put(reactionId, reactedUsers);
                    }
                    reactionCount--;
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_DELETED", "source", "KR_DETAILS");
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_DELETED", "target_type", "KR");
                    action = 2;
                }
                // Counter, badge and icon change before the request is sent; if the request fails,
                // onError only shows a dialog.
                keyResult.setProgressLevel(reactionCount);
                if (reactionCount == 0) {
                    reactionCountText.setVisibility(View.GONE);
                } else {
                    reactionCountText.setVisibility(View.VISIBLE);
                    reactionCountText.setText(String.valueOf(reactionCount));
                }
                bindReactionIcon(reactionMap);

                //make remote call
                sendReaction(keyResult.getOwnerId(), keyResult.getTeamId(), action, reactionId, "kr_reactions", null);

            } else if ("kr_activity_reaction".equalsIgnoreCase(source) && reactionMap != null) {
                int action;
                if (isAdded) {
                    reactedUsers.add(currentUser);
                    reactionMap.put(reactionId, reactedUsers);
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_ADDED", "source", "KR_DETAILS");
                    action = 1;
                } else {
                    reactedUsers.remove(currentUser);
                    if (reactedUsers.isEmpty()) {
                        reactionMap.remove(reactionId);
                    } else {
                        reactionMap.put(reactionId, reactedUsers);
                    }
                    UserApi.postUserEmailField(userId, workspaceId, "A_REACTION_DELETED", "source", "KR_DETAILS");
                    action = 2;
                }
                // Comment reactions update the adapter row at the same position used to read
                // keyResult.getChildren(), then send the ObjectiveDetail with the request.
                commentsAdapter.setItemAt(holder, anchorPosition);
                commentsAdapter.notifyItemChanged(anchorPosition);
                sendReaction(holder.getObjectId(), holder.getObjectType(), action, reactionId, "kr_comments_reactions", holder);
            }
        }
    }
}
