/*
 * Shows a single action item and lets the user create a new one or view and edit an existing one;
 * the "mode" extra picks which ("create_mode" or "update_mode"). onCreate reads the intent extras,
 * binds the views, then either fetches the item through an ActionItemRequest or fills the screen
 * with defaults kept in Prefs. Every network call shares the request field and one response
 * listener, which dispatches on the second part of the CompositeKey and runs the matching step on
 * the UI thread. Sub-screens are started through result launchers. In create mode their lists are
 * kept here and sent with the create call; in update mode only the returned counts are read and a
 * cache file is deleted. The menu's save action builds a parameter map; a successful create is
 * followed by an attachment upload before the screen finishes.
 */
package com.brilalor.android.app.actionitem;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;
import com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity;
import com.brilalor.android.app.today.TodayActivity;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBHorizontalScrollView;
import com.brilalor.android.app.widgets.WBTextView;

import app.model.Library;
import app.model.Month;
import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.TaskStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ai.history.AttachmentUploadRequest;
import ai.history.ActionItem;
import ai.history.SubActionItem;
import ai.history.CommentItem;

import app.util.ServerConfig;
import app.util.UserApi;
import app.util.CommonUtils;

import app.service.DataFactory;

import app.request.BaseRequest;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.request.Prefs;

import app.list.ListItem;
import list.LoginViewHelper;
import app.list.RefreshCallback;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.FileCache;
import app.callback.ResponseListener;

import dialog.AlertDialogBuilder;
import dialog.DatePickerDialogFragment;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Handles clicks for the header and footer views, pull-to-refresh through SwipeRefreshLayout, and
 * keyboard show or hide events reported by the LoginViewHelper that bindMainViews starts.
 */
public class ActionItemDetailsActivity extends WBSuperActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, LoginViewHelper.KeyboardListener {
    /**
     * Each launcher is registered in onCreate and hands its result to the matching on...Result
     * method; spceLauncher serves the screen that edits status, priority, confidence and effort
     * together.
     */
    private ActivityResultLauncher<Intent> addToLoopLauncher;
    private ActivityResultLauncher<Intent> assigneeLauncher;
    private ActivityResultLauncher<Intent> attachmentLauncher;
    private ActivityResultLauncher<Intent> commentsLauncher;
    private ActivityResultLauncher<Intent> spceLauncher;
    private ActivityResultLauncher<Intent> subActionItemLauncher;
    private ActivityResultLauncher<Intent> teamLauncher;
    /**
     * Set by loadActionItem from the fetched request and null until then, so it stays null in
     * create mode; its isFlagged value decides whether the item may be edited, deleted or given
     * new sub items.
     */
    private ActionItem actionItemData;
    private View addToMeetingLayout;
    private int attachmentCount = 0;
    private WBTextView attachmentCountText;
    /**
     * String id from the intent; it names the cache file, goes into the request parameters, and is
     * parsed as an int for the comments screen, so update mode needs a numeric id.
     */
    private String actionItemId;
    /**
     * Sent as the "assign" parameter; bindMainViews starts it at selfId, and onTeamResult resets
     * it to selfId whenever a new location is picked.
     */
    private int assigneeId;
    private String assigneeName = "Me";
    private WBTextView assigneeNameText;
    private int commentCount = 0;
    private WBTextView commentCountText;
    private WBEditText actionItemName;
    /**
     * Set when a sub-screen has already changed server data in update mode, so onBackPressed
     * returns RESULT_OK even without a save.
     */
    private boolean changed;
    private View calendarLayout;
    private WBTextView dayText;
    /**
     * Column id as loaded; saveActionItem sends columnId and oldColumnId only when the chosen
     * column is nonzero and differs from it.
     */
    private int originalColumnId = 0;
    private int columnId = 0;
    private String columnName = "";
    private int confidence = 0;
    private ImageView confidenceImage;
    private int doneActionItemsCount = 0;
    private int totalActionItemsCount = 0;
    private LinearLayout deleteLayout;
    /**
     * Zero means no due date to populateFields. The nonzero starting value makes populateFields
     * create dueCalendar in create mode, so a new item shows today's date until the user removes
     * it.
     */
    private long dueMillis = System.currentTimeMillis();
    private int effort = 1;
    private WBTextView teamNameText;
    private String teamName = "";
    /**
     * Minus one means no team; onTeamResult then blanks the team name.
     */
    private int teamId = -1;
    private WBHorizontalScrollView footerLayout;
    private boolean fromUriNotification;
    private boolean launchFromMyToday;
    private boolean launchFromMyWork;
    private boolean launchedFromWidget;
    private ImageView statusImage;
    /**
     * Most recent request of any kind; each call replaces it, and the listener reads the fetched
     * item or workspace back from whichever request it holds at that moment.
     */
    private ActionItemRequest request;
    private ResponseListener requestListener;
    private LoginViewHelper containerHelper;
    private RichEditor notesEditor;
    /**
     * Defaults for status, priority, confidence and effort; they match the fallbacks
     * onStatusResult uses when an extra is missing.
     */
    private int status = 1;
    private String meetingDescription = "";
    private String mode;
    private String note = "";
    private int priority = 3;
    private ImageView priorityImage;
    /**
     * Local sub items, comments and attachments exist only in create mode; saveActionItem
     * serialises the first two into the create call and sendAttachments uploads the third
     * afterwards.
     */
    private ArrayList<ListItem> localActionItems = null;
    private ArrayList<ListItem> localComments = null;
    private ArrayList<ListItem> localAttachments = null;
    /**
     * From the "key_refresh_data" extra; together with fromUriNotification it forces the first
     * fetch.
     */
    private boolean refreshData;
    /**
     * Kept in one field so populateFields can detach and reattach the same listener around its
     * programmatic HTML loads.
     */
    private final RichEditor.OnTextChangeListener noteChangeListener;
    private View spceLayout;
    private View subActionItemLayout;
    private WBTextView subActionItemCountText;
    private SwipeRefreshLayout swipeRefresh;
    private int loopCount = 0;
    private WBTextView loopCountText;
    private int selfId;
    /**
     * Members chosen in create mode; saveActionItem joins their ids into loopAddedMembers.
     */
    private ArrayList<ListItem> localLoopMembers;
    private int workStreamId;
    private String workStreamName = "Personal Workstream";
    private WBTextView monthText;
    /**
     * Set by the date picker, status, assignee and team results; with a changed name or a dirty
     * note it decides whether an update is sent at all.
     */
    private boolean edited;
    private BrilaLorApplication app;
    /**
     * Null means no due date, and saveActionItem then sends a null due_date; otherwise its month,
     * day and year form the due_date text.
     */
    private Calendar dueCalendar;
    /**
     * The listener field is final, so it is bound to onNoteChanged here rather than where the
     * views are bound.
     */
    public ActionItemDetailsActivity() {
        noteChangeListener = this::onNoteChanged;
    }

    /**
     * Positive button of the delete confirmation shown from onClick; the request starts before the
     * dialog closes.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        deleteActionItem();
        dialogInterface.dismiss();
    }

    /**
     * In create mode the sub-screen returns the whole member list, which is kept for the create
     * call. In update mode the sub-screen has already saved, so only the count is read, changed is
     * set and the cache file for this item is deleted.
     */
    private void onAddToLoopResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                if (mode.equals("create_mode")) {
                    localLoopMembers = (ArrayList<ListItem>) intent.getSerializableExtra("add_to_loop_list");
                    loopCount = localLoopMembers.size();
                } else {
                    changed = true;
                    String cacheName = "tw_ai" + actionItemId;
                    // Removes the cache file stored under "tw_ai" plus this item's id; the other
                    // update-mode result handlers and the delete and update success paths do the
                    // same.
                    FileCache.deleteCachedFile(cacheName);
                    loopCount = intent.getIntExtra("add_to_loop_count", loopCount);
                }

                loopCountText.setText(String.valueOf(loopCount));
            }
        }
    }

    /**
     * Shows the localised "Me" label when the chosen member is the signed-in user, otherwise the
     * returned name; a missing member_id becomes 0.
     */
    private void onAssigneeResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                assigneeName = intent.getStringExtra("member_name");
                assigneeId = intent.getIntExtra("member_id", 0);
                if (assigneeId == selfId) {
                    assigneeNameText.setText(String.format(" %s", getString(R.string.text_me)));
                } else {
                    assigneeNameText.setText(String.format(" %s", assigneeName));
                }
                edited = true;
            }
        }
    }

    /**
     * Same split as the loop result: create mode keeps the returned list and counts it, update
     * mode reads only attachment_count and keeps the old count when the extra is missing.
     */
    private void onAttachmentResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                if (mode.equals("create_mode")) {
                    localAttachments = (ArrayList<ListItem>) intent.getSerializableExtra("local_attachment_list");
                    attachmentCount = localAttachments.size();
                } else {
                    changed = true;
                    String cacheName = "tw_ai" + actionItemId;
                    FileCache.deleteCachedFile(cacheName);
                    attachmentCount = intent.getIntExtra("attachment_count", attachmentCount);
                }
                attachmentCountText.setText(String.valueOf(attachmentCount));
            }
        }
    }

    /**
     * Tests for update mode first, so any mode other than "update_mode" takes the local-list
     * branch.
     */
    private void onCommentResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                if (mode.equals("update_mode")) {
                    changed = true;
                    String cacheName = "tw_ai" + actionItemId;
                    FileCache.deleteCachedFile(cacheName);
                    commentCount = intent.getIntExtra("comments_count", commentCount);
                } else {
                    localComments = (ArrayList<ListItem>) intent.getSerializableExtra("local_comment_list");
                    commentCount = localComments.size();
                }
                commentCountText.setText(String.valueOf(commentCount));
            }
        }
    }

    /**
     * All four values come back together and a missing extra resets to the default (1, 3, 0, 1)
     * rather than keeping the current value; the three icons are redrawn from the new values.
     */
    private void onStatusResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                status = intent.getIntExtra("status", 1);
                priority = intent.getIntExtra("priority", 3);
                confidence = intent.getIntExtra("confidence", 0);
                effort = intent.getIntExtra("effort", 1);
                updateStatusIcon();
                updateConfidenceIcon();
                updatePriorityIcon();
                edited = true;
            }
        }
    }

    /**
     * Create mode recounts from the local list: three sub items with two checked give done 2 and
     * total 3, shown as "2/3". Update mode reads both counts from the extras.
     */
    private void onSubActionItemResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                if (mode.equals("create_mode")) {
                    localActionItems = (ArrayList<ListItem>) intent.getSerializableExtra("local_sub_ai_list");
                    if (localActionItems.size()>0) {
                        doneActionItemsCount = 0;
                        totalActionItemsCount = 0;
                        for (int i = 0; i < localActionItems.size(); i++) {
                            SubActionItem subActionItem = (SubActionItem) localActionItems.get(i);
                            totalActionItemsCount++;
                            if (subActionItem.getChecked()) { doneActionItemsCount++; }
                        }
                    } else {
                        doneActionItemsCount = 0;
                        totalActionItemsCount = 0;
                    }
                } else {
                    changed = true;
                    String cacheName = "tw_ai" + actionItemId;
                    FileCache.deleteCachedFile(cacheName);
                    totalActionItemsCount = intent.getIntExtra("total_sub_ai_count", totalActionItemsCount);
                    doneActionItemsCount = intent.getIntExtra("done_sub_ai_count", doneActionItemsCount);
                }
                subActionItemCountText.setText(String.format(Locale.getDefault(), "%d/%d", doneActionItemsCount, totalActionItemsCount));
            }
        }
    }

    /**
     * Stores the picked team, workstream and column, rebuilds the HTML label and saves the choice
     * to Prefs, where populateFields reads it for the next new item.
     */
    private void onTeamResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            Intent intent = activityResult.getData();
            if (intent != null) {
                workStreamName = intent.getStringExtra("work_stream_name");
                columnName = intent.getStringExtra("column_name");
                teamName = intent.getStringExtra("team_name");
                workStreamId = intent.getIntExtra("work_stream_id", 0);
                columnId = intent.getIntExtra("column_id", 0);
                teamId = intent.getIntExtra("team_id", 0);
                // A team id of -1 blanks the team name, so the label starts with "In " followed
                // straight by the coloured span.
                if (teamId == -1) { teamName = ""; }

                // With team "Ops", workstream "Plan" and no column, the placeholders resolve to
                // "In Ops" followed by a span holding " : Plan"; an empty workstream or column
                // leaves its part out.
                String team = "In <team_placeholder><span style=\"color: #2C9AB7\"><workstream_placeholder><column_placeholder></span>";
                String workStream;
                String column;
                String teamText = team.replace("<team_placeholder>", teamName);
                if (!TextUtils.isEmpty(workStreamName)) {
                    workStream = teamText.replace("<workstream_placeholder>", " : " + workStreamName);
                } else {
                    workStream = teamText.replace("<workstream_placeholder>", workStreamName);
                }

                if (!TextUtils.isEmpty(columnName)) {
                    column = workStream.replace("<column_placeholder>", " : " + columnName);
                } else {
                    column = workStream.replace("<column_placeholder>", "");
                }
                teamNameText.setTextFromHtml(column);
                Prefs.putString("pref_ai_team_name", teamName);
                Prefs.putInt("pref_ai_team_id", teamId);
                Prefs.putString("pref_ai_ws_name", workStreamName);
                Prefs.putInt("pref_ai_ws_id", workStreamId);
                Prefs.putString("pref_ai_column_name", columnName);
                Prefs.putInt("pref_ai_column_id", columnId);
                assigneeId = selfId;
                assigneeNameText.setText(String.format(" %s", getString(R.string.text_me)));
                edited = true;
            }
        }
    }

    /**
     * Neutral "Remove" button of the date picker. It acts only when a date is shown, that is when
     * the day text is not the "due" placeholder; clearing dueCalendar makes save send a null
     * due_date, and zeroing dueMillis makes populateFields show the placeholders.
     */
    private void clearDueDate(DialogInterface dialog, int which) {
        if (!TextUtils.equals(dayText.getText().toString(), getString(R.string.due))) {
            dayText.setText(getString(R.string.due));
            monthText.setText(getString(R.string.date)); // date
            dueCalendar = null;
            dueMillis = 0;
            edited = true;
        }
    }

    private static void dismissErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Copies the fetched item into the screen's fields, reading generic ActionItem getters:
     * linkUrl holds the team id, title the team name, childCount the column id, description the
     * column name, notes the workstream id, creator the workstream name, label the assignee name
     * and summary the note. The literal text "null" counts as absent.
     */
    private void loadActionItem() {
        if(request != null) {
            actionItemData = request.getActionItem();
            if(actionItemData != null) {
                if(!TextUtils.isEmpty(actionItemData.getName()) && !"null".equals(actionItemData.getName())) { meetingDescription = actionItemData.getName(); }
                if(!TextUtils.isEmpty(actionItemData.getLinkUrl()) && !"null".equals(actionItemData.getLinkUrl())) {
                    // Only linkUrl being non-empty is tested, so parseInt throws if it holds
                    // anything other than digits.
                    teamId = Integer.parseInt(actionItemData.getLinkUrl());
                    teamName = actionItemData.getTitle();
                } else {
                    teamId = -1;
                    teamName = "";
                }

                originalColumnId = actionItemData.getChildCount();
                columnId = actionItemData.getChildCount();

                if(!TextUtils.isEmpty(actionItemData.getDescription()) && !"null".equals(actionItemData.getDescription())) {
                    columnName = actionItemData.getDescription();
                } else { columnName = ""; }

                // The workstream id is parsed from notes only when linkUrl is non-empty, so an
                // item without a team keeps the workstream id from the intent or Prefs.
                if(!TextUtils.isEmpty(actionItemData.getLinkUrl())) { workStreamId = Integer.parseInt(actionItemData.getNotes()); }
                workStreamName = actionItemData.getCreator();
                if(!TextUtils.isEmpty(actionItemData.getAssignee())) { assigneeId = Integer.parseInt(actionItemData.getAssignee()); }
                // The assignee's label is used only when the assignee is someone else; the user's
                // own items show the localised "Me".
                if(!TextUtils.isEmpty(actionItemData.getLabel()) && !"null".equals(actionItemData.getLabel()) && assigneeId != selfId) {
                    assigneeName = actionItemData.getLabel();
                } else { assigneeName = getString(R.string.text_me); }
                if(!TextUtils.isEmpty(actionItemData.getSummary()) && !"null".equals(actionItemData.getSummary())) { note = actionItemData.getSummary(); }
                // State, level, priorityName and sortOrder carry status, confidence, priority and
                // effort as numeric strings; an absent value keeps the current field.
                if(!TextUtils.isEmpty(actionItemData.getState()) && !"null".equals(actionItemData.getState())) { status = Integer.parseInt(actionItemData.getState()); }
                if(!TextUtils.isEmpty(actionItemData.getLevel()) && !"null".equals(actionItemData.getLevel())) { confidence = Integer.parseInt(actionItemData.getLevel()); }
                if(!TextUtils.isEmpty(actionItemData.getPriorityName()) && !"null".equals(actionItemData.getPriorityName())) { priority = Integer.parseInt(actionItemData.getPriorityName()); }
                if(!TextUtils.isEmpty(actionItemData.getSortOrder()) && !"null".equals(actionItemData.getSortOrder())) { effort = Integer.parseInt(actionItemData.getSortOrder()); }
                // Owner holds the due time in seconds and is scaled to milliseconds, so "120"
                // gives 120000; an absent value clears the due date.
                if(!TextUtils.isEmpty(actionItemData.getOwner())&& !"null".equals(actionItemData.getOwner())) { dueMillis = Long.parseLong(actionItemData.getOwner()) * 1000; } else { dueMillis = 0; }
                // Loop, done and total sub item, comment and attachment counts come from
                // likeCount, units, quantity, commentCount and position.
                loopCount = actionItemData.getLikeCount();
                doneActionItemsCount = actionItemData.getUnits();
                totalActionItemsCount = actionItemData.getQuantity();
                commentCount = actionItemData.getCommentCount();
                attachmentCount = actionItemData.getPosition();
                // Posts a view event for this item with the user's id and the description field of
                // the user info.
                UserApi.postUserEmailField(selfId, app.getUserInfo().getDescription(), "A_AI_View", "ActionItemId", actionItemData.getId());

                // A non-empty due-date field on the item hides the sub item entry.
                if(!TextUtils.isEmpty(actionItemData.getDueDate()) && !"null".equals(actionItemData.getDueDate())) { subActionItemLayout.setVisibility(View.GONE); }
                // An item that is not flagged is shown read-only: the footer actions, name, team,
                // assignee and notes stop responding, and the delete click path in onClick shows
                // the permission error.
                if(!actionItemData.isFlagged()) {
                    spceLayout.setOnClickListener(null);
                    calendarLayout.setOnClickListener(null);
                    addToMeetingLayout.setOnClickListener(null);
                    deleteLayout.setOnClickListener(null);
                    actionItemName.setEnabled(false);
                    actionItemName.setClickable(false);
                    teamNameText.setOnClickListener(null);
                    assigneeNameText.setOnClickListener(null);
                    notesEditor.setInputEnabled(false);
                }
                // Clears any note edits made before this load, such as before a pull-to-refresh,
                // so only edits after it count toward the update check.
                isNoteDirty = false;
                populateFields();
            }
        }

    }

    /**
     * Shown when the fetch fails for a reason other than the network.
     */
    private void showNotFoundDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_action_item_not_found)
                .setPositiveButton((dialog, which) -> dismissNotFoundDialog(dialog, which));
        builder.show();
    }

    private static void dismissNotFoundDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDescriptionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Entry point of the save menu item. Update mode sends an update only if something changed and
     * otherwise acts as back. Create mode always sends, with the local lists serialised into the
     * parameters.
     */
    private void saveActionItem() {
        DialogUtils.hideKeyboard(notesEditor);
        // Only an empty name leads to the description dialog in the else branch.
        if(actionItemName.getText() == null || !TextUtils.isEmpty(actionItemName.getText().toString())) {
            if (mode.equals("update_mode")) {
                // With nothing edited, the name equal to the loaded one and the note untouched, no
                // request is made and the screen just closes.
                if (edited || !actionItemName.getText().toString().equals(meetingDescription) || isNoteDirty) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("assign", assigneeId + "");
                    params.put("description", actionItemName.getText().toString());
                    // The due date is sent as text: the Month label, a space, the day, a comma and
                    // the four-digit year, as in label + " 5, " + year; without a calendar the
                    // value is null.
                    params.put("due_date", dueCalendar != null ? (Month.fromIndex(dueCalendar.get(Calendar.MONTH)).getLabel() + " " + dueCalendar.get(Calendar.DAY_OF_MONTH) + ", " + dueCalendar.get(Calendar.YEAR)) : null);
                    params.put("note", note);
                    params.put("priority", priority + "");
                    params.put("rag", confidence + "");
                    params.put("state", status + "");
                    params.put("effort", effort + "");
                    params.put("workstream", workStreamId + "");
                    params.put("ai_id", actionItemId);
                    // The column pair is sent only for a real move, so the server gets both the
                    // new and the old column.
                    if(columnId != 0 && columnId != originalColumnId) {
                        params.put("columnId", columnId + "");
                        params.put("oldColumnId", originalColumnId + "");
                    }

                    updateActionItem(params);
                } else { onBackPressed(); }
            } else if (mode.equals("create_mode")) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("assign", assigneeId + "");
                params.put("description", actionItemName.getText().toString());
                params.put("due_date", dueCalendar != null ? (Month.fromIndex(dueCalendar.get(Calendar.MONTH)).getLabel() + " " + dueCalendar.get(Calendar.DAY_OF_MONTH) + ", " + dueCalendar.get(Calendar.YEAR)) : null);
                params.put("note", note);
                params.put("priority", priority + "");
                params.put("rag", confidence + "");
                params.put("state", status + "");
                params.put("effort", effort + "");
                params.put("workstream", workStreamId + "");
                params.put("actionType", "createAI");

                // Member ids are joined with "~", so ids "4" and "9" give "4~9"; no members send
                // an empty string.
                String loopMembersString = "";
                if (localLoopMembers != null && localLoopMembers.size()>0) {
                    for (int i = 0; i < localLoopMembers.size(); i++) {
                        ListItem listItem = localLoopMembers.get(i);
                        if (TextUtils.isEmpty(loopMembersString)) { loopMembersString = listItem.getId(); }
                        else { loopMembersString += "~" + listItem.getId(); }
                    }
                }
                params.put("loopAddedMembers", loopMembersString);

                // Each local sub item becomes an object with its text and checked flag; an entry
                // whose JSON put fails is left out and the rest still go.
                JSONArray subArray = new JSONArray();
                if (localActionItems != null && localActionItems.size()>0) {
                    for (int i = 0; i < localActionItems.size(); i++) {
                        SubActionItem subActionItem = (SubActionItem) localActionItems.get(i);
                        JSONObject subJsonObject = new JSONObject();
                        try {
                            subJsonObject.put("subTaskDesc", subActionItem.getText());
                            subJsonObject.put("isChecked", subActionItem.getChecked());
                            subArray.put(subJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                params.put("checklist", subArray);


                // Each local comment becomes an object with its text, plus a taggedUserIds array
                // only when it mentions anyone.
                JSONArray commentArray = new JSONArray();
                if (localComments != null && localComments.size()>0) {
                    for (int i = 0; i < localComments.size(); i++) {
                        CommentItem commentItem = (CommentItem) localComments.get(i);
                        JSONObject commentJsonObject = new JSONObject();
                        try {
                            commentJsonObject.put("commentDesc", commentItem.getComment());
                            List<String> mentionedUserList = commentItem.getMentions();
                            if (mentionedUserList != null && !mentionedUserList.isEmpty()) {
                                JSONArray tagArray = new JSONArray();
                                for (String userId : mentionedUserList) {
                                    tagArray.put(userId);
                                }
                                commentJsonObject.put("taggedUserIds", tagArray);
                            }
                            commentArray.put(commentJsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                params.put("comments", commentArray);

                // Create sends a nonzero column id without an old one; attachments are not in
                // these parameters and are uploaded after the create succeeds.
                if (columnId != 0) {
                    params.put("columnId", columnId+"");
                }
                createActionItem(params);
            }
        }

        else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_action_item_description_empty)
                    .setPositiveButton((dialog, which) -> dismissDescriptionDialog(dialog, which));
            builder.show();
        }
    }

    /**
     * Writes the current field values into the views. It is called at the end of loadActionItem,
     * from onCreate in create mode, and after the default workstream arrives.
     */
    private void populateFields() {
        if(!TextUtils.isEmpty(meetingDescription)) { actionItemName.setText(meetingDescription); }
        // A new item shows the team, workstream and column last saved by onTeamResult; an
        // existing one keeps the names loadActionItem just read.
        if (!mode.equals("update_mode")) {
            teamName = Prefs.getString("pref_ai_team_name", "");
            workStreamName = Prefs.getString("pref_ai_ws_name", getString(R.string.personal_workstream));
            columnName = Prefs.getString("pref_ai_column_name", "");
        }

        String team = "In <team_placeholder><span style=\"color: #2C9AB7\"><workstream_placeholder><column_placeholder></span>";
        String workStream;
        String column;
        String teamText = team.replace("<team_placeholder>", teamName);
        if (!TextUtils.isEmpty(workStreamName)) {
            workStream = teamText.replace("<workstream_placeholder>", " : " + workStreamName);
        } else {
            workStream = teamText.replace("<workstream_placeholder>", workStreamName);
        }

        if (!TextUtils.isEmpty(columnName)) {
            column = workStream.replace("<column_placeholder>", " : " + columnName);
        } else {
            column = workStream.replace("<column_placeholder>", "");
        }
        teamNameText.setTextFromHtml(column);
        assigneeNameText.setText(String.format(" %s", assigneeName));

        // Detaching the listener keeps the blanking and reload of the notes HTML from going
        // through onNoteChanged as if the user had typed.
        notesEditor.setOnTextChangeListener(null);
        notesEditor.setHtml("");
        notesEditor.setHtml(note);
        notesEditor.setOnTextChangeListener(noteChangeListener);

        // The calendar is created lazily only when there is a due time, which in create mode is
        // the starting current time.
        if (dueCalendar == null && dueMillis != 0) {
            dueCalendar = Calendar.getInstance();
        }
        if(dueMillis != 0) {
            // A fetched item gets its stored time and its own time zone from subtitle; otherwise
            // only the time zone is set, from the user info's website field, and the calendar
            // keeps its time.
            if(actionItemData != null){
                dueCalendar.setTimeInMillis(dueMillis);
                dueCalendar.setTimeZone(TimeZone.getTimeZone(actionItemData.getSubtitle()));
            }
            else{
                dueCalendar.setTimeZone(TimeZone.getTimeZone(app.getUserInfo().getWebsite()));
            }
            final int monthIndex = dueCalendar.get(Calendar.MONTH);
            final int day = dueCalendar.get(Calendar.DAY_OF_MONTH);
            // The year is shown with two digits, so 2024 gives 24 beside the upper-cased month
            // label.
            final int year = dueCalendar.get(Calendar.YEAR) % 100;

            monthText.setText(String.format(Locale.getDefault(), "%s %d", Month.fromIndex(monthIndex).getLabel().toUpperCase(), year));
            dayText.setText(String.valueOf(day));
        }
        else {
            dayText.setText(getString(R.string.due));
            monthText.setText(getString(R.string.date)); // date
        }
        // The icons and the four counters are redrawn from the fields so they match the loaded or
        // default values.
        updateStatusIcon();
        updateConfidenceIcon();
        updatePriorityIcon();
        commentCountText.setText(String.valueOf(commentCount));
        subActionItemCountText.setText(String.format(Locale.getDefault(), "%d/%d", doneActionItemsCount, totalActionItemsCount));
        attachmentCountText.setText(String.valueOf(attachmentCount));
        loopCountText.setText(String.valueOf(loopCount));


    }

    /**
     * AndroidX requires these registrations before the activity is started; onCreate makes all
     * seven, each binding one launcher to its handler.
     */
    private void registerAddToLoopLauncher() {
        addToLoopLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAddToLoopResult);
    }

    private void registerAssigneeLauncher() {
        assigneeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAssigneeResult);
    }

    private void registerAttachmentLauncher() {
        attachmentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAttachmentResult);
    }

    private void registerCommentLauncher() {
        commentsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCommentResult);
    }

    private void registerStatusLauncher() {
        spceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onStatusResult);
    }

    private void registerSubActionItemLauncher() {
        subActionItemLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onSubActionItemResult);
    }

    private void registerTeamLauncher() {
        teamLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onTeamResult);
    }

    /**
     * Runs after a successful create. With local attachments it uploads them under the id returned
     * by the create request, and the result comes back as "send_attachment"; with none it finishes
     * at once with RESULT_OK.
     */
    private void sendAttachments() {
        if(localAttachments != null && localAttachments.size() > 0) {
            BaseRequest request = (AttachmentUploadRequest) DataFactory.getInstance(DataFactory.DataType.ATTACHMENT);
            CompositeKey requestKey = new CompositeKey("type_ai", "send_attachment");

            HashMap<String, Object> params = new HashMap<>();
            // this.request is the create request that just finished, which holds the new item's
            // id; the local variable is the upload request.
            if(this.request != null) { params.put("ai_id", this.request.getNewActionItemId()); }
            params.put("attachment_list", localAttachments);
            request.setParams(params);
            request.setKey(requestKey);
            if (requestListener == null) {
                initRequestListener();
            }
            request.setListener(requestListener);
            request.execute(true);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Replaces the shared request, so later listener callbacks read from this create request;
     * success is routed to onCreateSuccess.
     */
    private void createActionItem(HashMap<String, Object> params) {
        request = (ActionItemRequest)DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey requestKey = new CompositeKey("action_item", "create_ai");
        request.setParams(params);
        request.setKey(requestKey);
        if(requestListener == null) { initRequestListener(); }
        request.setListener(requestListener);
        request.execute(true);
    }

    /**
     * Success goes to onUpdateSuccess, which deletes the cache file and finishes.
     */
    private void updateActionItem(HashMap<String, Object> params) {
        request = (ActionItemRequest)DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey requestKey = new CompositeKey("action_item", "update_ai");
        request.setParams(params);
        request.setKey(requestKey);
        if(requestListener == null) { initRequestListener(); }
        request.setListener(requestListener);
        request.execute(true);
    }


    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_action_item_details));
    }

    /**
     * Opens the picker at dueCalendar's date, or at the current date when there is none, and
     * offers a "Remove" button that clears the date.
     */
    private void showDatePicker() {
        if (dueCalendar == null) {
            dueCalendar = Calendar.getInstance();
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        DatePickerDialog.OnDateSetListener currentDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (dueCalendar == null) {
                    dueCalendar = Calendar.getInstance();
                }
                dueCalendar.set(Calendar.YEAR, year);
                dueCalendar.set(Calendar.MONTH, monthOfYear);
                dueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dueMillis = dueCalendar.getTimeInMillis();
                final int monthIndex = dueCalendar.get(Calendar.MONTH);
                final int day = dueCalendar.get(Calendar.DAY_OF_MONTH);
                final int year2 = dueCalendar.get(Calendar.YEAR)%100;

                monthText.setText(String.format(Locale.getDefault(), "%s %d", Month.fromIndex(monthIndex).getLabel().toUpperCase(), year2));
                dayText.setText(String.valueOf(day));
                edited = true;

            }
        };

        DatePickerDialogFragment dialog = new DatePickerDialogFragment(this, currentDateListener, null, dueCalendar);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Remove", (dialog1, which) -> clearDueDate(dialog1, which));
        dialog.show();

    }

    /**
     * Listener callbacks are moved to the UI thread before any view is touched.
     */
    private void runLoadActionItem() {
        runOnUiThread(() -> loadActionItem());
    }

    private void runShowNotFound() {
        runOnUiThread(() -> showNotFoundDialog());
    }

    /**
     * Maps the priority code through PriorityLevel; a level outside the three cases leaves the
     * current icon in place.
     */
    private void updatePriorityIcon() {
        PriorityLevel priorityLevel = PriorityLevel.fromValue(priority);
        switch (priorityLevel) {
            case HIGH_PRIORITY:
                priorityImage.setImageResource(R.drawable.ai_highest);
                break;

            case PRIORITY:
                priorityImage.setImageResource(R.drawable.ai_high);
                break;

            case NO_PRIORITY:
                priorityImage.setImageResource(R.drawable.ai_no_priority);
                break;
        }
    }

    /**
     * Confidence is a RAG code; a value that RagStatus maps outside red, amber and green leaves
     * the icon unchanged.
     */
    private void updateConfidenceIcon() {
        RagStatus ragStatus = RagStatus.fromCode(confidence);
        switch (ragStatus) {
            case RED:
                confidenceImage.setImageResource(R.drawable.ai_red);
                break;

            case AMBER:
                confidenceImage.setImageResource(R.drawable.ai_amber);
                break;

            case GREEN:
                confidenceImage.setImageResource(R.drawable.ai_green);
                break;
        }
    }

    /**
     * Status codes map through TaskStatus to the doing, pause, done and next icons.
     */
    private void updateStatusIcon() {
        TaskStatus taskStatus = TaskStatus.fromCode(status);
        switch (taskStatus) {
            case DOING:
                statusImage.setImageResource(R.drawable.ai_doing);
                break;

            case PAUSE:
                statusImage.setImageResource(R.drawable.ai_pause);
                break;

            case DONE:
                statusImage.setImageResource(R.drawable.ai_done);
                break;

            case NEXT:
                statusImage.setImageResource(R.drawable.ai_next);
                break;
        }
    }

    /**
     * Only reached from the delete confirmation in update mode; success deletes the cache file and
     * finishes with RESULT_OK.
     */
    private void deleteActionItem() {
        request = (ActionItemRequest)DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey requestKey = new CompositeKey("action_item", "delete_ai");
        request.setKey(requestKey);

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("ai_id", actionItemId);
        request.setParams(requestParams);
        if(requestListener == null) { initRequestListener(); }
        request.setListener(requestListener);
        request.execute(true);
    }

    /**
     * Forces the fetch when the screen was opened from a notification or asked for fresh data;
     * otherwise false is passed to execute.
     */
    private void fetchActionItemIfNeeded() {
        boolean forceUpdate = fromUriNotification || refreshData;
        fetchActionItem(forceUpdate);
    }

    /**
     * Used by the first load, pull-to-refresh and the default-workstream callback; success reaches
     * loadActionItem through runLoadActionItem.
     */
    private void fetchActionItem(boolean forceUpdate) {
        request = (ActionItemRequest)DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey requestKey = new CompositeKey("action_item", "fetch_ai");
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("ai_id", actionItemId);
        request.setParams(requestParams);
        request.setKey(requestKey);
        if(requestListener == null) { initRequestListener(); }
        request.setListener(requestListener);
        request.execute(forceUpdate);
    }

    /**
     * Reads launch flags, id, name and mode, then settles the workstream.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            fromUriNotification = intent.getBooleanExtra("is_for_uri_to_app_notification", false);
            actionItemId = intent.getStringExtra("action_item_id");
            launchFromMyWork = intent.getBooleanExtra("launch_from_my_work", false);
            launchFromMyToday = intent.getBooleanExtra("launch_from_my_today", false);
            meetingDescription = getIntent().getStringExtra("meeting_description");
            mode = getIntent().getStringExtra("mode");
            refreshData = intent.getBooleanExtra("key_refresh_data", false);
            launchedFromWidget = intent.getBooleanExtra("launched_from_widget", false);

            // A nonzero ws_id from the caller wins. Otherwise the stored workstream and column ids
            // are used, the workstream falling back to the default workstream id. If no default is
            // stored it is fetched from the server, and loading continues in
            // onDefaultWorkStreamFetched.
            int wsId = intent.getIntExtra("ws_id", 0);
            String wsName = intent.getStringExtra("ws_name");
            if (wsId != 0) {
                workStreamId = wsId;
                workStreamName = wsName;
            } else {
                // When the default is missing, fetchDefaultWorkStream starts here, and in update
                // mode onCreate then starts the item fetch as well; the default-workstream
                // callback fetches the item again.
                SharedPreferences pref = getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", MODE_PRIVATE);
                String defaultWorkStreamId = pref.getString("default_work_stream_id", "");
                workStreamName = Prefs.getString("pref_ai_ws_name", "Personal Workstream");
                if (TextUtils.isEmpty(defaultWorkStreamId)) {
                    fetchDefaultWorkStream();
                } else {
                    workStreamId = Prefs.getInt("pref_ai_ws_id", Integer.parseInt(defaultWorkStreamId));
                    columnId = Prefs.getInt("pref_ai_column_id", 0);
                }
            }
        }
    }

    /**
     * Asks the server for the default workstream with no parameters; the answer arrives as
     * "tw_ws_mem" and is read from request.getWorkspace().
     */
    private void fetchDefaultWorkStream() {
        request = (ActionItemRequest)DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM);
        CompositeKey requestKey = new CompositeKey("action_item", "tw_ws_mem");
        HashMap<String, Object> params = new HashMap<>();

        request.setParams(params);
        request.setKey(requestKey);
        if(requestListener == null) { initRequestListener(); }
        request.setListener(requestListener);
        request.execute(false);
    }

    /**
     * Builds the one listener shared by every request on this screen. Success data is the
     * request's CompositeKey, and its second part names the step to run. Errors show the internet
     * dialog for network failures, a per-request dialog when the key is known, and otherwise the
     * error message; progress is hidden in all cases.
     */
    private void initRequestListener() {
        requestListener = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                hideProgress();
                CompositeKey requestKey = (CompositeKey)data;
                String group = requestKey.getSecond();
                if("fetch_ai".equals(group)) {
                    runLoadActionItem();
                } else if("delete_ai".equals(group)) {
                    runOnUiThread(() -> onDeleteSuccess());
                } else if("update_ai".equals(group)) {
                    runOnUiThread(() -> onUpdateSuccess());
                } else if("create_ai".equals(group)) {
                    runOnUiThread(() -> onCreateSuccess());
                } else if("send_attachment".equals(group)) {
                    runOnUiThread(() -> onAttachmentsSentSuccess());
                } else if("tw_ws_mem".equals(group)) {
                    runOnUiThread(() -> onDefaultWorkStreamFetched());
                }
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                if(DialogUtils.isNetworkError(error)) {
                    runOnUiThread(() -> showCheckInternetDialog());
                } else if (data instanceof CompositeKey){
                    CompositeKey requestKey = (CompositeKey)data;
                    String group = requestKey.getSecond();
                    if("fetch_ai".equals(group)) {
                        runShowNotFound();
                    } else if("delete_ai".equals(group)) {
                        runOnUiThread(() -> showDeleteFailedDialog());
                    } else if("update_ai".equals(group)) {
                        runOnUiThread(() -> showUpdateFailedDialog());
                    } else if("create_ai".equals(group)) {
                        runOnUiThread(() -> showCreateFailedDialog());
                    } else if("send_attachment".equals(group)) {
                        runOnUiThread(() -> showAttachmentAddErrorDialog());
                    }
                } else if(error != null) {
                    showMessage(error.getMessage());
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                // Retry is answered with the unauthorised dialog, not by re-sending the request.
                showUnauthorisedDialogAsync();
            }

            private void showUpdateFailedDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_update_failed)
                        .setPositiveButton((dialog, which) -> dismissUpdateFailedDialog(dialog, which));
                builder.show();
            }

            private void showDeleteFailedDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_delete_failed)
                        .setPositiveButton((dialog, which) -> dismissDeleteFailedDialog(dialog, which));
                builder.show();
            }

            private void showAttachmentAddErrorDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.new_attachment_add_error)
                        .setPositiveButton((dialog, which) -> finishAfterDismiss(dialog, which));
                builder.show();
            }

            private void showCreateFailedDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_create_failed)
                        .setPositiveButton((dialog, which) -> dismissCreateFailedDialog(dialog, which));
                builder.show();
            }

            private void showCheckInternetDialog() {
                AlertDialogBuilder builder = new AlertDialogBuilder(ActionItemDetailsActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dismissCheckInternetDialog(dialog, which));
                builder.show();
            }

            private void onDeleteSuccess() {
                String cacheName = "tw_ai" + actionItemId;
                FileCache.deleteCachedFile(cacheName);
                setResult(RESULT_OK);
                finish();
            }

            // A screen opened from the widget opens Today at index 1 after finishing, the same as
            // onBackPressed.
            private void onUpdateSuccess() {
                String cacheName = "tw_ai" + actionItemId;
                FileCache.deleteCachedFile(cacheName);
                setResult(RESULT_OK);
                finish();
                if (launchedFromWidget) {
                    startActivity(new Intent(ActionItemDetailsActivity.this, TodayActivity.class)
                        .putExtra("from_index", 1));
                }
            }

            // The item exists now; finishing waits until the attachments are sent.
            private void onCreateSuccess() {
                sendAttachments();
            }
            // Deletes every file directly under the app's external files directory before
            // finishing; requireNonNull throws if the directory cannot be listed.
            private void onAttachmentsSentSuccess() {
                File[] files = getExternalFilesDir(null).listFiles();
                Objects.requireNonNull(files);
                for(File file : files) { file.delete(); }
                setResult(RESULT_OK);
                finish();
            }

            // Stores the fetched default workstream as the current one and in the application,
            // then continues loading: update mode fetches the item, create mode fills the screen.
            // A null workspace stops here.
            private void onDefaultWorkStreamFetched() {
                Library library = request.getWorkspace();
                if (library != null) {
                    workStreamId = Integer.parseInt(library.getDefaultWorkspaceId());
                    BrilaLorApplication.getInstance().setDefaultPersonalWsId(library.getDefaultWorkspaceId());

                    if (mode.equals("update_mode")) {
                        fetchActionItem(fromUriNotification);
                    } else if (mode.equals("create_mode")) {
                        populateFields();
                    }
                }

            }
            // Used after an attachment upload error; the item was already created, so the screen
            // still reports RESULT_OK.
            private void finishAfterDismiss(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The result has to be set before finishing, otherwise it is not delivered.
                setResult(RESULT_OK);
                finish();
            }
            private void dismissCreateFailedDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void dismissDeleteFailedDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void dismissCheckInternetDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void dismissUpdateFailedDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    /**
     * Binds the footer actions; copy and history are shown only for an existing item and
     * add-to-meeting is hidden for a new one. loadActionItem may later remove some of these click
     * listeners.
     */
    private void bindFooterViews() {
        footerLayout = (WBHorizontalScrollView) findViewById(R.id.footer_layout);
        // The footer reports a left swipe as onRefresh; the screen's own onRefresh is the pull-to-refresh.
        footerLayout.setSwipeListener(new RefreshCallback() {
            @Override
            public void onRefresh() {
                onSwipeLeft();
            }

            @Override
            public void onReset() {
                ActionItemDetailsActivity.this.onReset();
            }
        });
        spceLayout = footerLayout.findViewById(R.id.spce_layout);
        statusImage = footerLayout.findViewById(R.id.image_view_ai_status);
        priorityImage = footerLayout.findViewById(R.id.image_view_ai_priority);
        confidenceImage = footerLayout.findViewById(R.id.image_view_ai_confidence);
        calendarLayout = footerLayout.findViewById(R.id.calendar_layout);
        dayText = footerLayout.findViewById(R.id.date_text_1);
        monthText = footerLayout.findViewById(R.id.date_text_2);

        LinearLayout commentLayout = footerLayout.findViewById(R.id.comment_layout);
        commentCountText = footerLayout.findViewById(R.id.comment_count);
        subActionItemLayout = footerLayout.findViewById(R.id.sub_action_item_layout);
        subActionItemCountText = footerLayout.findViewById(R.id.sub_action_item_count);
        LinearLayout attachmentLayout = footerLayout.findViewById(R.id.attachment_layout);
        attachmentCountText = footerLayout.findViewById(R.id.attachment_count);
        LinearLayout addLoopLayout = footerLayout.findViewById(R.id.add_to_loop_layout);
        loopCountText = footerLayout.findViewById(R.id.people_loop_count);
        addToMeetingLayout = footerLayout.findViewById(R.id.add_to_meeting_layout);
        deleteLayout = footerLayout.findViewById(R.id.delete_layout);
        LinearLayout copyLayout = footerLayout.findViewById(R.id.copy_layout);
        LinearLayout historyLayout = footerLayout.findViewById(R.id.history_layout);


        if (mode.equals("update_mode")) {
            copyLayout.setVisibility(View.VISIBLE);
            copyLayout.setOnClickListener(this);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.setOnClickListener(this);
        } else if (mode.equals("create_mode")) {
            copyLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        }
        spceLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        subActionItemLayout.setOnClickListener(this);
        attachmentLayout.setOnClickListener(this);
        addLoopLayout.setOnClickListener(this);
        addToMeetingLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        if (mode.equals("create_mode")) {
            addToMeetingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mode and selfId, so onCreate calls it after readIntentExtras and after selfId is read.
     */
    private void bindMainViews() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.action_item_container);
        containerHelper = new LoginViewHelper(container, this);
        containerHelper.start();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        actionItemName = (WBEditText) findViewById(R.id.action_item_name);

        assigneeNameText = (WBTextView) findViewById(R.id.action_item_assignee_name);
        assigneeNameText.setOnClickListener(this);
        assigneeId = selfId;

        teamNameText = (WBTextView) findViewById(R.id.team_name);
        teamNameText.setOnClickListener(this);
        notesEditor = (RichEditor) findViewById(R.id.notes);
        notesEditor.setPadding(16, 0, 16, 20);
        notesEditor.setPlaceholder(getString(R.string.action_item_description_hint));
        notesEditor.setEditorFontColor(ContextCompat.getColor(this, R.color.ai_edit_text_hint_color));
        notesEditor.setOnTextChangeListener(noteChangeListener);
        notesEditor.setHorizontalScrollBarEnabled(true);

        bindFooterViews();

        ScrollView scrollView = (ScrollView) findViewById(R.id.content);
        // An existing item can be reloaded by pulling down; a new item has nothing to reload.
        if (mode.equals("update_mode")) {
            swipeRefresh.setEnabled(true);
            // Pull-to-refresh only while the content is scrolled to the top.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                int scrollY = scrollView.getScrollY();
                swipeRefresh.setEnabled(scrollY == 0);
            });
        } else {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * True once the editor reports a change; loadActionItem clears it and saveActionItem counts it
     * as an edit.
     */
    private boolean isNoteDirty;
    private void onNoteChanged(String text) {
        note = text;
        isNoteDirty = true;
    }

    /**
     * The spinner is stopped at once; the forced fetch redraws the screen through loadActionItem
     * when it returns.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        fetchActionItem(true);
    }

    /**
     * Left and right footer swipes only post usage events with the direction.
     */
    public void onSwipeLeft() {
        UserApi.postUserEmailField(selfId, app.getUserInfo().getDescription(), "A_AI_DETAILS_SWIPE_USED", "direction", "LEFT");
    }

    public void onReset() {
        UserApi.postUserEmailField(selfId, app.getUserInfo().getDescription(), "A_AI_DETAILS_SWIPE_USED", "direction", "RIGHT");
    }

    /**
     * The footer is hidden when the helper reports true and shown when it reports false.
     */
    @Override
    public void onKeyboardStateChanged(boolean hidden) {
        if (hidden) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A widget launch opens Today and does not set a result; otherwise RESULT_OK is returned only
     * if a sub-screen changed the item.
     */
    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(assigneeNameText);
        if(launchedFromWidget) {
            startActivity(new Intent(this, TodayActivity.class).putExtra("from_index", 1));
        } else if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * Sub-screens get the mode: in update mode they receive the item id and work on the server, in
     * create mode they receive the local list and return it through the launcher.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.spce_layout) {
            Intent intent = new Intent(this, AISPCEActivity.class);
            intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("status", status);
            intent.putExtra("priority", priority);
            intent.putExtra("confidence", confidence);
            intent.putExtra("effort", effort);
            spceLauncher.launch(intent);
        } else if (id == R.id.calendar_layout) {
            showDatePicker();
        } else if (id == R.id.comment_layout) {
            Intent intent = new Intent(this, AICommentsActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("mode", mode);
            if (mode.equals("update_mode")) {
                // The comments screen takes the id as an int, unlike the other screens, which get
                // the string.
                intent.putExtra("action_item_id", Integer.parseInt(actionItemId));
                if (launchFromMyWork) {
                    intent.putExtra("launch_from_my_work", true);
                } else if (launchFromMyToday) {
                    intent.putExtra("launch_from_my_today", true);
                } else if (fromUriNotification) {
                    intent.putExtra("is_for_uri_to_app_notification", true);
                }
            } else {
                intent.putExtra("local_comment_list", localComments);
            }
            intent.putExtra("hide_navigation_drawer", true);
            commentsLauncher.launch(intent);
        } else if (id == R.id.sub_action_item_layout) {
            Intent intent = new Intent(this, AISubActionItemListActivity.class);
            if (mode.equals("update_mode")) {
                intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
                intent.putExtra("action_item_id", actionItemId);
                if (actionItemData != null) {
                    // Whether the sub-item screen may add entries follows the item's isFlagged
                    // value; it is left out until the item is loaded.
                    intent.putExtra("can_add", actionItemData.isFlagged());
                }
            } else {
                intent.putExtra("local_sub_ai_list", localActionItems);
            }
            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("mode", mode);
            subActionItemLauncher.launch(intent);
        } else if (id == R.id.add_to_loop_layout) {
            Intent intent = new Intent(this, AIAddToLoopActivity.class);
            if (mode.equals("update_mode")) {
                intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
                intent.putExtra("action_item_id", actionItemId);
            } else {
                intent.putExtra("add_to_loop_list", localLoopMembers);
            }

            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("from_index", getFromIndex());
            intent.putExtra("mode", mode);
            addToLoopLauncher.launch(intent);
        } else if (id == R.id.attachment_layout) {
            Intent intent = new Intent(this, AIAttachmentsActivity.class);
            if (mode.equals("update_mode")) {
                intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
                intent.putExtra("action_item_id", actionItemId);
                intent.putExtra("key_refresh_data", true);
            } else {
                intent.putExtra("local_attachment_list", localAttachments);
            }
            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("mode", mode);
            attachmentLauncher.launch(intent);
        } else if (id == R.id.add_to_meeting_layout) {   
            Intent intent;
            if (CommonUtils.isNewMeetingEnabled()) {
                intent = new Intent(this, CustomMeetingActivity.class);
            } else {
                intent = new Intent(this, MeetingListActivity.class);
            }
            intent.putExtra("id", actionItemId);
            intent.putExtra("from", "from_ai");
            intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("from_index", getFromIndex());
            startActivity(intent);
        } else if (id == R.id.delete_layout) {
            // For an existing item, delete needs isFlagged, otherwise a permission error is shown.
            // For a new item the button opens a fresh create screen with the same workstream and
            // finishes this one, discarding what was entered.
            if(mode.equals("update_mode")) {
                if (actionItemData != null && actionItemData.isFlagged()) {
                    DialogInterface.OnClickListener listener = this::onDeleteConfirmed;
                    DialogUtils.showDialog(this, "", getString(R.string.ai_delete_message), getString(R.string.delete),
                            listener, getString(R.string.cancel), R.color.swipe_action_delete, R.color.blue_500);
                }
                else {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.error_ai_owner_permission)
                            .setPositiveButton((dialog, which) -> dismissErrorDialog(dialog, which));
                    builder.show();
                }
            }
            else {
                startActivity(new Intent(this, ActionItemDetailsActivity.class)
                        .putExtra("from_index", fromIndex)
                        .putExtra("ws_name", workStreamName)
                        .putExtra("ws_id", workStreamId)
                        .putExtra("mode", "create_mode"));
                finish();
            }
        } else if (id == R.id.action_item_assignee_name) {
            Intent intent = new Intent(this, SelectAssigneeActivity.class);
            intent.putExtra("self_id", selfId);
            intent.putExtra("member_id", assigneeId);
            intent.putExtra("work_stream_id", workStreamId);
            intent.putExtra("from_index", fromIndex);
            if (fromUriNotification) {
                intent.putExtra("is_for_uri_to_app_notification", true);
            }
            intent.putExtra("hide_navigation_drawer", true);
            assigneeLauncher.launch(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } else if (id == R.id.team_name) {
            Intent intent = new Intent(this, SelectNewWorkStreamActivity.class);
            intent.putExtra("work_stream_id", workStreamId);
            intent.putExtra("column_id", columnId);
            intent.putExtra("team_id", teamId);
            intent.putExtra("from_index", fromIndex);
            if (fromUriNotification) {
                intent.putExtra("is_for_uri_to_app_notification", true);
            }
            intent.putExtra("hide_navigation_drawer", true);
            teamLauncher.launch(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } else if (id == R.id.copy_layout) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied link is the server base URL followed by the popup path with this item's
            // id; nothing is copied or toasted if the clipboard service or clip is null.
            ClipData clip = ClipData.newPlainText("ai_share_link", String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), String.format("/wb/activity/mywork?do=popup&id=%s", actionItemId)));
            if(clipboard != null && clip != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.copy_ai_text), Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.history_layout) {
            Intent intent = new Intent(this, AIHistoryActivity.class);
            intent.putExtra("is_for_uri_to_app_notification", fromUriNotification);
            intent.putExtra("action_item_id", actionItemId);
            intent.putExtra("hide_navigation_drawer", true);
            intent.putExtra("from_index", getFromIndex());
            intent.putExtra("mode", mode);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    /**
     * Order matters: the user id is read first, extras before the views that depend on mode, and
     * the first load before the launchers are registered, all still inside onCreate as
     * registration requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_action_item_details);
        app = (BrilaLorApplication) getApplication();
        selfId = app.getUserInfo().getCode();
        readIntentExtras();
        setupToolbar();
        BrilaLorApplication.trackScreen("Action Item View");
        bindMainViews();

        // Update mode loads from the server, create mode fills the screen from defaults and Prefs.
        if (mode.equals("update_mode")) {
            fetchActionItemIfNeeded();
        } else if (mode.equals("create_mode")) {
            populateFields();
        }
        registerStatusLauncher();
        registerCommentLauncher();
        registerAddToLoopLauncher();
        registerAssigneeLauncher();
        registerTeamLauncher();
        registerSubActionItemLauncher();
        registerAttachmentLauncher();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_item, menu);
        return true;
    }

    /**
     * Stops the container helper started in bindMainViews so keyboard callbacks end with the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        containerHelper.stop();
    }

    /**
     * The save action runs saveActionItem; other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_ai_save) {
            saveActionItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
