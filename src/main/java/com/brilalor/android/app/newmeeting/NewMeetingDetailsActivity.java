/*
 * Shows one meeting's details as a scrolling list and lets the user add, edit, convert and delete
 * its topics and takeaways, and change, delete or send a summary for the meeting itself. Every
 * server call goes through a MeetingServiceHandler taken from DataFactory. Each call is given a
 * CompositeKey whose second part names the action, and is answered by the listener from
 * createMeetingCallback, which dispatches on that same name. A successful detail load reaches
 * bindMeetingData, which builds the overflow menu and calls populateList to lay out the rows for
 * agenda or takeaway mode. Successful item changes and OK results from launched screens start a
 * fresh detail load, while delete and summary actions finish the screen with RESULT_OK.
 */
package com.brilalor.android.app.newmeeting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.activity.AttachmentsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.MeetingServiceHandler;
import com.brilalor.android.app.meeting.NewMeetingActivity;
import com.brilalor.android.app.meeting.RecurringDatesActivity;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import app.meeting.holders.ResultCallback;
import app.meeting.holders.TakeawayModeListener;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.decor.DividerItemDecoration;

import dialog.AlertDialogBuilder;

import app.model.FileInfo;

import keyboard.DialogHelper;

import app.epa.EditTopicDialog;
import app.epa.MeetingDetails;
import app.epa.MeetingItem;
import app.epa.PersonItem;

import menu.ActionMenu;
import menu.ActionMenuItem;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import app.service.DataFactory;

import app.util.CommonUtils;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for list rows and tag icons, the pull-to-refresh listener and the
 * save listener of EditTopicDialog, so all four entry points share the fields below.
 */
public class NewMeetingDetailsActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, EditTopicDialog.OnSaveListener {

    /**
     * Set once a change is saved, either by an item change through the request callback or by an
     * OK result from the edit screen; onBackPressed turns it into RESULT_OK for the caller.
     */
    protected boolean meetingUpdated;
    /**
     * Becomes true in buildOverflowMenu as soon as one entry is added and is never set back to
     * false; onOptionsItemSelected shows the menu only while it is true.
     */
    private boolean hasOverflowItems;
    private ImageView defaultTagIcon, amberTagIcon;
    private ImageView aiTagIcon, ideaTagIcon, noteTagIcon, discussionTagIcon;
    private ImageView redTagIcon, greenTagIcon, decisionTagIcon, fyiTagIcon;
    /**
     * Overwritten from the launch intent's mode extra; initViews, onResume and bindMeetingData
     * call equals on it, so the launching intent must supply that extra.
     */
    private String meetingId, mode = ""; // read_mode or edit_mode
    private RecyclerView recyclerView;
    private BrilaLorApplication application;
    private MeetingServiceHandler meetingManager;
    private SwipeRefreshLayout refreshLayout;
    private MultiTypeAdapter adapter;
    private boolean isNewMeetingConfigured;
    /**
     * The last loaded meeting, replaced on every successful detail load; populateList and the
     * delete branch of submitMeetingAction read it, so both need a completed load first.
     */
    private MeetingItem meeting;
    private HorizontalScrollView tagLayout;
    /**
     * Chooses between the agenda list and the takeaway list, and also picks the endpoint and id
     * parameter used by addAgendaItem, convertToAi and deleteItem. Only populateList changes it.
     */
    private boolean isAgendaMode = true;
    private TakeawayModeListener visibilityListener;
    private ResultCallback tagSelectionListener;
    /**
     * Set by onRefresh so the next populateList builds a new adapter instead of reusing the old
     * one; populateList clears it again.
     */
    private boolean needsAdapterRebuild;
    private View mainView;
    private ActionMenu overflowMenu;
    /**
     * Registered in onCreate. Edit and topic results reload the meeting on RESULT_OK, while the
     * recurring result finishes this screen.
     */
    private ActivityResultLauncher<Intent> editLauncher;
    private ActivityResultLauncher<Intent> recurringLauncher;
    private ActivityResultLauncher<Intent> topicLauncher;
    /**
     * True for the first load and after a pull-to-refresh, false for reloads caused by edits. The
     * delayed task in populateList scrolls to the top only while it is true, so reloads after an
     * edit keep the scroll position.
     */
    private boolean detailsLoadPending = true;

    /**
     * Rebuilds the rows for whichever mode is current.
     */
    private void reloadItems() {
        populateList(isAgendaMode);
    }

    /**
     * Each launcher hands its result to its own handler further down.
     */
    private void registerTopicLauncher() {
        topicLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onTopicLaunchResult(result)
        );
    }

    private void registerEditLauncher() {
        editLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onEditLaunchResult(result)
        );
    }

    private void registerRecurringLauncher() {
        recurringLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onRecurringLaunchResult(result)
        );
    }

    /**
     * Fills a fresh menu from the meeting's permission flags. Change Meeting needs an editable,
     * non-private meeting, Delete Meeting needs a deletable one, and the summary entry needs a
     * closable one; it reads Send Summary when the new meeting flow is on and Close & Send Summary
     * otherwise. onOverflowItemSelected matches entries by title, so these titles and its case
     * labels must stay identical.
     */
    private void buildOverflowMenu(final MeetingItem item) {
        overflowMenu = new ActionMenu(this);

        if (item.isEditable() && !item.isPrivate()) {
            hasOverflowItems = true;
            overflowMenu.addItem(new ActionMenuItem("Change Meeting"));
        }

        if (item.isDeletable()) {
            hasOverflowItems = true;
            overflowMenu.addItem(new ActionMenuItem("Delete Meeting"));
        }

        if (item.isClosable()) {
            hasOverflowItems = true;
            if (CommonUtils.isNewMeetingEnabled())
                overflowMenu.addItem(new ActionMenuItem("Send Summary"));
            else
                overflowMenu.addItem(new ActionMenuItem("Close & Send Summary"));
        }

        overflowMenu.setOnItemSelectedListener(position -> onOverflowItemSelected(item, position));
    }

    private void setupActionBar() {
        initToolbar();
        setToolbarTitle("Meetings");
    }

    /**
     * Asks before deleting a non-private meeting; the caller picks a message for recurring or
     * one-off meetings. The positive button's label and its listener are set in two separate
     * builder calls, and the listener hands the click to onDeleteDialogClick.
     */
    private void showDeleteConfirmation(String message) {
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(getString(R.string.delete))
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton((dialog, which) -> onDeleteDialogClick(dialog, which))
                .setOwnerActivity(this)
                .show();
    }

    /**
     * Posts binding to the main thread, since bindMeetingData rebuilds the adapter and touches
     * views.
     */
    private void bindMeetingOnUiThread() {
        runOnUiThread(() -> bindMeetingData());
    }

    /**
     * These static bridges let the anonymous request callback below read and change this
     * activity's fields and call its private methods through an explicit instance.
     */
    static MeetingServiceHandler getMeetingManager(NewMeetingDetailsActivity activity) {
        return activity.meetingManager;
    }

    static boolean isDetailsLoadPending(NewMeetingDetailsActivity activity) {
        return activity.detailsLoadPending;
    }

    static ResultCallback getTagSelectionListener(NewMeetingDetailsActivity activity) {
        return activity.tagSelectionListener;
    }

    static ImageView getDefaultTagIcon(NewMeetingDetailsActivity activity) {
        return activity.defaultTagIcon;
    }

    static void setDetailsLoadPending(NewMeetingDetailsActivity activity, boolean detailsLoadPending) {
        activity.detailsLoadPending = detailsLoadPending;
    }

    /**
     * The sendSummary argument lands in the isPast parameter of submitMeetingAction; the close
     * confirmation passes true there.
     */
    static void runMeetingAction(NewMeetingDetailsActivity activity, boolean isDeleted, boolean sendSummary) {
        activity.submitMeetingAction(isDeleted, sendSummary);
    }

    static void loadMeetingDetailFromActivity(NewMeetingDetailsActivity activity, boolean showProgress) {
        activity.loadMeetingDetail(showProgress);
    }

    static void rebindMeetingView(NewMeetingDetailsActivity activity) {
        activity.bindMeetingOnUiThread();
    }

    /**
     * Sends a new or edited topic or takeaway, using add_topic in agenda mode and add_takeaway
     * otherwise. New items come from submitNewItem with parent id "0", and edits come from onSave
     * with the id of the item opened in showNotesDialog. The event is first reported through
     * UserApi with the user's code and description. On success the callback reloads the meeting.
     */
    private void addAgendaItem(String tag, String content, String parentId) {
        UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_MEETING_AGENDA_ITEM_ADDED");
        // A handler is fetched for each request and kept in the field, because the callback reads
        // results and error messages back from that field.
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey key;
        if (isAgendaMode)
            key = new CompositeKey("meeting", "add_topic");
        else
            key = new CompositeKey("meeting", "add_takeaway");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meetingId);
        params.put("id", parentId);
        params.put("tag", tag);
        params.put("description", content);
        meetingManager.setParams(params);
        meetingManager.setKey(key);
        EmptyResponseListener callback = createMeetingCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(true);
    }

    /**
     * Picks the endpoint for delete, send or close. Delete uses custom_delete_meeting for private
     * meetings and delete_meeting otherwise. Otherwise the new meeting flow sends send_meeting,
     * and the older flow sends close_meeting with future_close "1" when isPast is true and "0"
     * when it is false. For example, the summary entry calls this with false, false; in the older
     * flow a server prompt that the user confirms resends it with isPast true, giving future_close
     * "1".
     */
    private void submitMeetingAction(boolean isDeleted, boolean isPast) {
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey key;
        HashMap<String, Object> params = new HashMap<>();
        if (isDeleted) {
            if (meeting.isPrivate())
                key = new CompositeKey("meeting", "custom_delete_meeting");
            else
                key = new CompositeKey("meeting", "delete_meeting");
        } else {
            if (CommonUtils.isNewMeetingEnabled()) {
                key = new CompositeKey("meeting", "send_meeting");
            } else {
                key = new CompositeKey("meeting", "close_meeting");
                if (isPast)
                    params.put("future_close", "1");
                else
                    params.put("future_close", "0");
            }
        }
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(key);
        meetingManager.setListener(createMeetingCallback());
        meetingManager.execute(true);
    }

    /**
     * Shown by submitNewItem when there is no connection; its button only dismisses it.
     */
    private void showNetworkError() {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder(this);
        alertDialog
                .setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> dismissNetworkError(dialog, which));
        alertDialog.show();
    }

    /**
     * Reads the meeting id, the mode and the new meeting flag. isNewMeetingConfigured is passed on
     * unchanged to the edit screen.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            meetingId = getIntent().getStringExtra("meeting_id");
            mode = getIntent().getStringExtra("mode");
            isNewMeetingConfigured = getIntent().getBooleanExtra("is_new_meeting_configured", false);
        }
    }

    /**
     * Fetches the meeting with new_meeting_detail. showProgress is false only for the first load
     * from onCreate. On success the callback rebinds the list through bindMeetingOnUiThread, and
     * on failure it shows the fetch error dialog.
     */
    private void loadMeetingDetail(boolean showProgress) {
        this.meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey requestKey = new CompositeKey("meeting", "new_meeting_detail");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(requestKey);
        EmptyResponseListener callback = createMeetingCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(showProgress);
    }

    /**
     * Builds the listener that every request in this screen uses. It tells requests apart only by
     * the second part of the key handed back to it, so any new action name needs a branch in both
     * onSuccess and onError. Each call makes a new listener, and each request sets its own.
     */
    private EmptyResponseListener createMeetingCallback() {
        return new EmptyResponseListener() {
            // The user accepted the server's close prompt, so the action is repeated with isPast
            // true and the dialog is closed.
            private void onCloseConfirmed(DialogInterface dialog, int which) {
                runMeetingAction(NewMeetingDetailsActivity.this, false, true);
                dialog.dismiss();
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Reads the close outcome from the handler's PersonItem. A last name equal to ok, in
            // any letter case, finishes with RESULT_OK. Otherwise, a first name that is non-empty
            // and is not the text null is shown in a dialog that cannot be cancelled; Ok resends
            // the close with isPast true, and Cancel only dismisses. A null result, or one
            // matching neither case, does nothing.
            private void handleCloseResult() {
                PersonItem message = getMeetingManager(NewMeetingDetailsActivity.this).getCloseResult();
                if (message != null) {
                    if (!TextUtils.isEmpty(message.getLastName()) && "ok".equalsIgnoreCase(message.getLastName())) {
                        setResult(RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(message.getFirstName()) && !"null".equalsIgnoreCase(message.getFirstName())) {
                        DialogInterface.OnClickListener positive = (dialog, which) -> onCloseConfirmed(dialog, which);
                        DialogInterface.OnClickListener negative = (dialog, which) -> dismissDialog(dialog, which);

                        new AlertDialog.Builder(NewMeetingDetailsActivity.this)
                                .setMessage(message.getFirstName())
                                .setCancelable(false)
                                .setPositiveButton("Ok", positive)
                                .setNegativeButton("Cancel", negative)
                                .create()
                                .show();
                    }
                }
            }

            // Runs after any topic or takeaway change. It marks the meeting as updated for the
            // caller, clears detailsLoadPending so the reload keeps the scroll position, and
            // fetches the details again with progress shown.
            private void onTakeawayOrTopicUpdated() {
                setDetailsLoadPending(NewMeetingDetailsActivity.this, false);
                meetingUpdated = true;
                loadMeetingDetailFromActivity(NewMeetingDetailsActivity.this, true);
            }

            private static void dismissFetchMeetingError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            // Every error dialog below has the same shape: the app name as title, one message
            // resource and a button that only dismisses.
            private void showFetchMeetingError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_meeting_detail_error)
                        .setPositiveButton((dialog, which) -> dismissFetchMeetingError(dialog, which));
                alertDialog.show();
            }

            private static void dismissAddTakeawayError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showAddTakeawayError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.add_takeaway_error)
                        .setPositiveButton((dialog, which) -> dismissAddTakeawayError(dialog, which));
                alertDialog.show();
            }

            private static void dismissAddTopicError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showAddTopicError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.add_topic_error)
                        .setPositiveButton((dialog, which) -> dismissAddTopicError(dialog, which));
                alertDialog.show();
            }

            private static void dismissDeleteTopicError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showDeleteTopicError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.delete_topic_error)
                        .setPositiveButton((dialog, which) -> dismissDeleteTopicError(dialog, which));
                alertDialog.show();
            }

            private static void dismissDeleteTakeawayError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showDeleteTakeawayError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.delete_takeaway_error)
                        .setPositiveButton((dialog, which) -> dismissDeleteTakeawayError(dialog, which));
                alertDialog.show();
            }

            private static void dismissNoInternetError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showNoInternetError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dismissNoInternetError(dialog, which));
                alertDialog.show();
            }

            private static void dismissDeleteMeetingsError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showDeleteMeetingsError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.delete_meetings_error)
                        .setPositiveButton((dialog, which) -> dismissDeleteMeetingsError(dialog, which));
                alertDialog.show();
            }

            private static void dismissCloseMeetingsError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showCloseMeetingsError() {
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(NewMeetingDetailsActivity.this);
                alertDialog
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.close_meetings_error)
                        .setPositiveButton((dialog, which) -> dismissCloseMeetingsError(dialog, which));
                alertDialog.show();
            }

            // A non-empty error message on the handler takes priority over the action, so a
            // success that carries one only shows that message. Otherwise the action name picks
            // the follow-up: close results go through handleCloseResult, delete and send finish
            // with RESULT_OK, the detail load rebinds the list and any item change starts a
            // reload. Other names reach only hideProgress, which ends every path.
            @Override
            public void onSuccess(Object key) {
                CompositeKey compositeKey = (CompositeKey) key;
                String action = compositeKey.getSecond();
                if (!TextUtils.isEmpty(getMeetingManager(NewMeetingDetailsActivity.this).getErrorMessage())) {
                    showErrorDialogAsync(getMeetingManager(NewMeetingDetailsActivity.this).getErrorMessage());
                } else {
                    if ("close_meeting".equals(action)) {
                        runOnUiThread(() -> handleCloseResult());
                    } else if ("delete_meeting".equals(action) || "custom_delete_meeting".equals(action) ||
                            "send_meeting".equals(action)) {
                        // The meeting is deleted or its summary sent, so the screen closes and
                        // reports RESULT_OK to its caller.
                        setResult(RESULT_OK);
                        finish();
                    } else if ("new_meeting_detail".equals(action)) {
                        rebindMeetingView(NewMeetingDetailsActivity.this);
                    } else if ("add_takeaway".equals(action) || "add_topic".equals(action) ||
                            "takeaway_convert_to_ai".equals(action) || "topic_convert_to_ai".equals(action) ||
                            "delete_takeaway".equals(action) || "delete_topic".equals(action)) {
                        runOnUiThread(() -> onTakeawayOrTopicUpdated());
                    }
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            // Network failures get the connection dialog whatever the action was. Other failures
            // pick a dialog by action name; an unlisted action, or a key that is not a
            // CompositeKey, shows nothing. Progress is hidden in every case.
            @Override
            public void onError(ErrorInfo error, Object key) {
                if (DialogUtils.isNetworkError(error)) {
                    runOnUiThread(() -> showNoInternetError());
                } else {
                    if (key instanceof CompositeKey) {
                        CompositeKey compositeKey = (CompositeKey) key;
                        switch (compositeKey.getSecond()) {
                            case "new_meeting_detail":
                                runOnUiThread(() -> showFetchMeetingError());
                                break;
                            case "add_takeaway":
                                runOnUiThread(() -> showAddTakeawayError());
                                break;
                            case "add_topic":
                                runOnUiThread(() -> showAddTopicError());
                                break;
                            case "takeaway_convert_to_ai":
                            case "topic_convert_to_ai":
                                // Convert and send failures use CommonUtils.showMessageDialog with
                                // a string resource instead of a dialog built in this class.
                                CommonUtils.showMessageDialog(NewMeetingDetailsActivity.this, getString(R.string.convert_ai_error));
                                break;
                            case "delete_topic":
                                runOnUiThread(() -> showDeleteTopicError());
                                break;
                            case "delete_takeaway":
                                runOnUiThread(() -> showDeleteTakeawayError());
                                break;
                            case "delete_meeting":
                            case "custom_delete_meeting":
                                runOnUiThread(() -> showDeleteMeetingsError());
                                break;
                            case "close_meeting":
                                runOnUiThread(() -> showCloseMeetingsError());
                                break;
                            case "send_meeting":
                                CommonUtils.showMessageDialog(NewMeetingDetailsActivity.this, getString(R.string.send_summary_error));
                                break;
                        }
                    }
                }
                hideProgress();
            }

            // Passed on to the activity's unauthorised dialog.
            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }
        };
    }

    /**
     * Looks up each tag icon and attaches this activity as its click listener only the first time,
     * then applies the agenda tag set. Default, ai, idea, green, red and amber are shown, while
     * decision, note, discussion and fyi are hidden. populateList calls this on every agenda
     * rebuild, which restores the set after takeaway mode changed it.
     */
    private void setupToolbarViews() {
        if (defaultTagIcon == null) {
            defaultTagIcon = findViewById(R.id.tag_default);
            defaultTagIcon.setOnClickListener(this);
        }
        defaultTagIcon.setVisibility(View.VISIBLE);

        if (aiTagIcon == null) {
            aiTagIcon = findViewById(R.id.tag_ai);
            aiTagIcon.setOnClickListener(this);
        }
        aiTagIcon.setVisibility(View.VISIBLE);

        if (ideaTagIcon == null) {
            ideaTagIcon = findViewById(R.id.tag_idea);
            ideaTagIcon.setOnClickListener(this);
        }
        ideaTagIcon.setVisibility(View.VISIBLE);

        if (decisionTagIcon == null) {
            decisionTagIcon = findViewById(R.id.tag_decision);
            decisionTagIcon.setOnClickListener(this);
        }
        decisionTagIcon.setVisibility(View.GONE);

        if (noteTagIcon == null) {
            noteTagIcon = findViewById(R.id.tag_note);
            noteTagIcon.setOnClickListener(this);
        }
        noteTagIcon.setVisibility(View.GONE);

        if (greenTagIcon == null) {
            greenTagIcon = findViewById(R.id.tag_green);
            greenTagIcon.setOnClickListener(this);
        }
        greenTagIcon.setVisibility(View.VISIBLE);

        if (discussionTagIcon == null) {
            discussionTagIcon = findViewById(R.id.tag_discussion);
            discussionTagIcon.setOnClickListener(this);
        }
        discussionTagIcon.setVisibility(View.GONE);

        if (fyiTagIcon == null) {
            fyiTagIcon = findViewById(R.id.tag_fyi);
            fyiTagIcon.setOnClickListener(this);
        }
        fyiTagIcon.setVisibility(View.GONE);

        if (redTagIcon == null) {
            redTagIcon = findViewById(R.id.tag_red);
            redTagIcon.setOnClickListener(this);
        }
        redTagIcon.setVisibility(View.VISIBLE);

        if (amberTagIcon == null) {
            amberTagIcon = findViewById(R.id.tag_amber);
            amberTagIcon.setOnClickListener(this);
        }
        amberTagIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the tag bar to the takeaway set: default, ai, idea, decision, note and discussion
     * are shown, while green, fyi, red and amber are hidden. It relies on the icons found by
     * setupToolbarViews, which initViews runs first, so all ten are non-null here.
     */
    private void updateTagVisibility() {
        defaultTagIcon.setVisibility(View.VISIBLE);
        aiTagIcon.setVisibility(View.VISIBLE);
        ideaTagIcon.setVisibility(View.VISIBLE);
        decisionTagIcon.setVisibility(View.VISIBLE);
        noteTagIcon.setVisibility(View.VISIBLE);

        greenTagIcon.setVisibility(View.GONE);
        discussionTagIcon.setVisibility(View.VISIBLE);
        fyiTagIcon.setVisibility(View.GONE);

        redTagIcon.setVisibility(View.GONE);
        amberTagIcon.setVisibility(View.GONE);
    }

    /**
     * Must run before any request completes, because bindMeetingData and populateList use the
     * recycler view, refresh layout and tag icons set up here; onCreate calls it before
     * loadMeetingDetail.
     */
    private void initViews() {
        mainView = findViewById(R.id.main);
        DialogUtils.hideKeyboard(mainView);

        refreshLayout = findViewById(R.id.swipeToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        tagLayout = findViewById(R.id.tag_layout);
        tagLayout.setVisibility(View.GONE);
        setupToolbarViews();

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_bigger));
        recyclerView.addItemDecoration(itemDecoration);

        // Checks again after every scroll whether pull-to-refresh may start.
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshEnabled);
        // The tag bar is shown only outside read_mode, and only while the soft keyboard is shown.
        // Otherwise it stays hidden as set above.
        if (!mode.equals("read_mode")) {
            DialogHelper.setKeyboardListener(this, isAvailable -> {
                setTagLayoutVisible(isAvailable);
            });
        }
    }

    private static void dismissNetworkError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Pull-to-refresh is enabled only at a scroll offset of 0, so dragging down in the middle of
     * the list scrolls it instead of refreshing. For example, an offset of 240 disables refresh
     * until the list is back at the top.
     */
    private void updateRefreshEnabled() {
        int topRowVerticalPosition = recyclerView.computeVerticalScrollOffset();
        refreshLayout.setEnabled(topRowVerticalPosition == 0);
    }

    /**
     * Tells the visibility listener whether the input is expanded, and shows the tag bar only
     * while the keyboard is up. Each part is skipped when its target is null.
     */
    private void setTagLayoutVisible(boolean isAvailable) {
        if (visibilityListener != null)
            visibilityListener.setInputExpanded(isAvailable);

        if (tagLayout != null) {
            if (isAvailable)
                tagLayout.setVisibility(View.VISIBLE);
            else
                tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Has the same effect as setTagLayoutVisible and serves the keyboard listener registered in
     * onResume.
     */
    private void setTagLayoutVisibleOnResume(boolean isAvailable) {
        if (visibilityListener != null)
            visibilityListener.setInputExpanded(isAvailable);

        if (tagLayout != null) {
            if (isAvailable)
                tagLayout.setVisibility(View.VISIBLE);
            else
                tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An OK result from a topic, goal, key result or linked item screen reloads the meeting
     * without scrolling to the top; meetingUpdated keeps its value.
     */
    private void onTopicLaunchResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setDetailsLoadPending(NewMeetingDetailsActivity.this, false);
            loadMeetingDetail(true);
        }
    }

    /**
     * An OK result from the edit or add-members screen also sets meetingUpdated, so going back
     * later returns RESULT_OK.
     */
    private void onEditLaunchResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setDetailsLoadPending(NewMeetingDetailsActivity.this, false);
            meetingUpdated = true;
            loadMeetingDetail(true);
        }
    }

    /**
     * A choice made on the recurring dates screen closes this screen as well.
     */
    private void onRecurringLaunchResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK)
            finish();
    }

    /**
     * Confirms the delete of a private meeting, which submitMeetingAction sends as
     * custom_delete_meeting.
     */
    private void onDeleteLinkedConfirmed(DialogInterface dialog, int which) {
        submitMeetingAction(true, false);
        dialog.dismiss();
    }

    /**
     * Dispatches on the selected entry's title. Change Meeting opens the edit screen in
     * update_mode through editLauncher, so an OK result reloads the meeting. Delete Meeting always
     * asks first. Both summary entries send straight away with isPast false, without a
     * confirmation.
     */
    private void onOverflowItemSelected(MeetingItem item, int position) {
        String title = overflowMenu.getItemTitle(position);
        switch (title) {
            case "Change Meeting":
                Intent editMeetingIntent = new Intent(NewMeetingDetailsActivity.this, NewMeetingActivity.class);
                editMeetingIntent.putExtra("from_index", fromIndex);
                editMeetingIntent.putExtra("mode", "update_mode");
                editMeetingIntent.putExtra("is_new_meeting_configured", isNewMeetingConfigured);
                editLauncher.launch(editMeetingIntent);
                break;
            case "Delete Meeting":
                if (item.isPrivate()) {
                    DialogInterface.OnClickListener positive = (dialog, which) -> onDeleteLinkedConfirmed(dialog, which);
                    DialogUtils.showDialog(NewMeetingDetailsActivity.this,
                            getString(R.string.delete_linked_meeting_title),
                            getString(R.string.delete_linked_meeting_message),
                            getString(R.string.delete),
                            positive,
                            getString(R.string.cancel),
                            R.color.ai_due_date_expired, R.color.blue_500);
                } else {
                    // An interval equal to the zero string resource, in any letter case, counts as
                    // non-recurring; any other value gets the recurring message.
                    if (item.getInterval().equalsIgnoreCase(getString(R.string.zero))) {
                        showDeleteConfirmation(getString(R.string.non_recurring_meeting_delete_message));
                    } else {
                        showDeleteConfirmation(getString(R.string.recurring_meeting_delete_message));
                    }
                }
                break;
            case "Close & Send Summary":
            case "Send Summary":
                submitMeetingAction(false, false);
                break;
        }
    }

    /**
     * Only the positive button sends the delete. The negative button only dismisses, and other
     * button codes do nothing.
     */
    private void onDeleteDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            submitMeetingAction(true, false);
            dialog.dismiss();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }

    /**
     * Takes the meeting the handler just loaded and stops if there is none, leaving the earlier
     * list in place. It records read mode in the meeting's pendingSync flag; once these steps
     * finish, the flag is true exactly when mode is read_mode. populateList reads the flag back to
     * label the buttons row and to mark items read. The menu is rebuilt before the rows.
     */
    private void bindMeetingData() {
        meeting = meetingManager.getMeetingDetail();
        if (meeting == null)
            return;

        if (mode.equals("edit_mode")) {
            meeting.setPendingSync(false);
        } else if (mode.equals("read_mode")) {
            meeting.setPendingSync(true);
        }
        meeting.setPendingSync(mode.equals("read_mode"));

        buildOverflowMenu(meeting);
        reloadItems();
    }

    /**
     * Receives the typed text, its input field and the selected tag code. The keyboard is hidden
     * when the tag bar is showing, because that bar is up only while the keyboard is. The field is
     * cleared before any check, which loses nothing since the text was already passed in. With a
     * connection, empty text gets a toast worded for the mode, and other text goes to
     * addAgendaItem as a top-level item with parent id "0".
     */
    public void submitNewItem(String aiNote, EditText aiNoteEdit, String tag_code) {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(mainView);
        }
        aiNoteEdit.setText("");
        if (CommonUtils.isNetworkAvailable()) {
            if (TextUtils.isEmpty(aiNote)) {
                if (isAgendaMode)
                    showToastAsync("Topic cannot be empty", Toast.LENGTH_SHORT);
                else
                    showToastAsync("Note or takeaway cannot be empty", Toast.LENGTH_SHORT);
            } else {
                addAgendaItem(tag_code, aiNote, "0");
            }
        } else {
            aiNoteEdit.setText("");
            showNetworkError();
        }
    }

    /**
     * Hides the keyboard and stops the swipe spinner at once, because the load below shows its own
     * progress. It then marks the next bind to scroll to the top and to rebuild the adapter.
     */
    @Override
    public void onRefresh() {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(tagLayout);
        }
        refreshLayout.setRefreshing(false);
        setDetailsLoadPending(NewMeetingDetailsActivity.this, true);
        needsAdapterRebuild = true;
        loadMeetingDetail(true);
    }

    /**
     * Opens the recurring dates screen only when a meeting is loaded and has at least one prior
     * meeting; otherwise the call does nothing.
     */
    public void openRecurringDates() {
        if (meeting != null && meeting.getPriorMeetings() != null && meeting.getPriorMeetings().size() > 0) {
            Intent intent = new Intent(NewMeetingDetailsActivity.this, RecurringDatesActivity.class);
            intent.putExtra("from_index", fromIndex);
            recurringLauncher.launch(intent);
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * This listener is told through setInputExpanded each time the keyboard shows or hides,
     * whether or not a tag bar exists.
     */
    public void setVisibilityListener(TakeawayModeListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Must be set before any tag icon is clicked, because onClick calls it directly; the delayed
     * task in populateList waits for it before selecting the default tag.
     */
    public void setTagSelectionListener(ResultCallback tagSelectionListener) {
        this.tagSelectionListener = tagSelectionListener;
    }

    /**
     * Builds the rows from the loaded meeting: the meeting as header, then a buttons row labelled
     * READ_MODE or EDIT_MODE and keyed AGENDA or TOPIC, then the agenda items or the takeaways.
     * For example, a meeting with three agenda items yields five rows in agenda mode. Callers must
     * wait for a loaded meeting, because meeting is used without a null check. The adapter is
     * reused unless none exists yet or a refresh asked for a new one.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void populateList(boolean isAgendaMode) {
        this.isAgendaMode = isAgendaMode;
        ArrayList<ListItem> items = new ArrayList<>();
        ArrayList<ListItem> newItems;
        // Row types are told apart by their priority ordinal, and onItemClick dispatches on
        // the same values. The meeting itself is always the first row and the mode buttons row the
        // second.
        meeting.setPriority(ListItem.ItemType.MEETING_DETAILS_HEADER.ordinal());
        boolean readMode = meeting.isPendingSync();
        ListItem actionButtonListItem = new ListItem();
        if (readMode)
            actionButtonListItem.setLabel("READ_MODE");
        else
            actionButtonListItem.setLabel("EDIT_MODE");
        actionButtonListItem.setPriority(ListItem.ItemType.MEETING_AGENDA_NOTE_BUTTONS.ordinal());

        if (adapter == null) {
            adapter = new MultiTypeAdapter(NewMeetingDetailsActivity.this, NewMeetingDetailsActivity.this);
            recyclerView.setAdapter(adapter);
        }

        // After a refresh, the rows are laid out by a new adapter instance attached to the list.
        if (needsAdapterRebuild) {
            adapter = new MultiTypeAdapter(NewMeetingDetailsActivity.this, NewMeetingDetailsActivity.this);
            recyclerView.setAdapter(adapter);
            needsAdapterRebuild = false;
        }

        items.add(meeting);
        items.add(actionButtonListItem);

        // Agenda mode lists getAgendaItems and shows the agenda tag set. Takeaway mode lists
        // getTakeaways and switches the tag bar through updateTagVisibility. In both modes the
        // read flag reaches each item and its direct children only, one level deep.
        if (this.isAgendaMode) {
            setupToolbarViews();
            actionButtonListItem.setKey("AGENDA");
            newItems = meeting.getAgendaItems();

            if (newItems != null && newItems.size() > 0) {
                for (int j = 0; j < newItems.size(); j++) {
                    MeetingDetails item = (MeetingDetails) newItems.get(j);
                    if (item.getTakeaways() != null && item.getTakeaways().size() > 0) {
                        for (int k = 0; k < item.getTakeaways().size(); k++) {
                            MeetingDetails details = (MeetingDetails) item.getTakeaways().get(k);
                            details.setRead(readMode);
                        }
                    }
                    item.setRead(readMode);
                }
            }

            if (newItems != null)
                items.addAll(newItems);
        } else {
            updateTagVisibility();
            actionButtonListItem.setKey("TOPIC");
            newItems = meeting.getTakeaways();
            if (newItems != null && newItems.size() > 0) {
                for (int j = 0; j < newItems.size(); j++) {
                    MeetingDetails item = (MeetingDetails) newItems.get(j);
                    if (item.getTakeaways() != null && item.getTakeaways().size() > 0) {
                        for (int k = 0; k < item.getTakeaways().size(); k++) {
                            MeetingDetails details = (MeetingDetails) item.getTakeaways().get(k);
                            details.setRead(readMode);
                        }
                    }
                    item.setRead(readMode);
                }
            }

            if (newItems != null)
                items.addAll(newItems);
        }

        // All rows are replaced together, so the adapter is told the whole data set changed.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();

        // Poll until the tag selection listener is set, then select the default tag
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getTagSelectionListener(NewMeetingDetailsActivity.this) != null) {
                    getDefaultTagIcon(NewMeetingDetailsActivity.this).performClick();
                    if (isDetailsLoadPending(NewMeetingDetailsActivity.this))
                        scrollToTop();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    /**
     * Opens one topic by id, passing the current mode along; an OK result reloads the meeting
     * through topicLauncher.
     */
    public void openTopicDetails(String topicId) {
        Intent intent = new Intent(NewMeetingDetailsActivity.this, TopicDetailsActivity.class);
        intent.putExtra("from_index", fromIndex);
        intent.putExtra("meeting_id", meetingId);
        intent.putExtra("topic_id", topicId);
        intent.putExtra("mode", mode);
        topicLauncher.launch(intent);
    }

    /**
     * Converts a topic in agenda mode, sent as topic_id, or a takeaway otherwise, sent as
     * takeaway_id. Success reloads the meeting, and failure shows the convert error message.
     */
    public void convertToAi(String itemId) {
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey key;
        HashMap<String, Object> params = new HashMap<>();
        if (isAgendaMode) {
            key = new CompositeKey("meeting", "topic_convert_to_ai");
            params.put("topic_id", itemId);
        } else {
            key = new CompositeKey("meeting", "takeaway_convert_to_ai");
            params.put("takeaway_id", itemId);
        }
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(key);
        EmptyResponseListener callback = createMeetingCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(true);
    }

    /**
     * Deletes a topic or takeaway by id, chosen the same way as in convertToAi. Success reloads
     * the meeting, and failure shows the matching delete error dialog.
     */
    public void deleteItem(String itemId) {
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey key;
        HashMap<String, Object> params = new HashMap<>();
        if (isAgendaMode) {
            key = new CompositeKey("meeting", "delete_topic");
            params.put("topic_id", itemId);
        } else {
            key = new CompositeKey("meeting", "delete_takeaway");
            params.put("takeaway_id", itemId);
        }
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(key);
        EmptyResponseListener callback = createMeetingCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(true);
    }

    /**
     * The dialog is filled from the item's description as HTML and its tag as the selected tag.
     * Its id becomes the parent id passed back to onSave.
     */
    public void showNotesDialog(ListItem item, boolean editTopic) {
        MeetingDetails message = (MeetingDetails) item;
        String html = message.getDescription();
        EditTopicDialog takeawayDialog = new EditTopicDialog(this, editTopic);
        takeawayDialog.setHtml(html);
        takeawayDialog.setSaveListener(this);
        takeawayDialog.setParentId(message.getId());
        takeawayDialog.selectTag(message.getTag());
        takeawayDialog.setOwnerActivity(this);
        takeawayDialog.show();
    }

    /**
     * Reports RESULT_OK on the way out only when something was changed on this screen; otherwise
     * the result is left as it was.
     */
    @Override
    public void onBackPressed() {
        if (meetingUpdated)
            setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Clears the highlight on all ten icons, then highlights the clicked one and reports its code
     * to tagSelectionListener, from "0" for the default tag to "9" for amber. A view that is not a
     * tag icon leaves every icon unhighlighted and reports nothing.
     */
    @Override
    public void onClick(View view) {
        defaultTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        aiTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        ideaTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        decisionTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        noteTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        greenTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        discussionTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        fyiTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        redTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        amberTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));

        int id = view.getId();
        if (id == R.id.tag_default) {
            tagSelectionListener.onResult("0");
            defaultTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_ai) {
            tagSelectionListener.onResult("1");
            aiTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_idea) {
            tagSelectionListener.onResult("2");
            ideaTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_decision) {
            tagSelectionListener.onResult("3");
            decisionTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_note) {
            tagSelectionListener.onResult("4");
            noteTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_green) {
            tagSelectionListener.onResult("5");
            greenTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_discussion) {
            tagSelectionListener.onResult("6");
            discussionTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_fyi) {
            tagSelectionListener.onResult("7");
            fyiTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_red) {
            tagSelectionListener.onResult("8");
            redTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_amber) {
            amberTagIcon.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
            tagSelectionListener.onResult("9");
        }
    }

    /**
     * Order matters here: the layout and the intent extras come before initViews, which reads
     * mode, and the views exist before the first load can bind them. The first load runs without a
     * progress indicator. The launchers are registered here because registerForActivityResult must
     * be called before the activity is started; they are launched only from later user actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (BrilaLorApplication) getApplication();
        UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_MEETING_VIEWED");
        setContentLayout(R.layout.activity_new_meeting_details);
        readIntentExtras();
        setupActionBar();
        initViews();
        loadMeetingDetail(false);
        registerEditLauncher();
        registerRecurringLauncher();
        registerTopicLauncher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }

    /**
     * The overflow action shows the meeting menu only after a detail load has built it with at
     * least one entry; the event is consumed either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overflow) {
            if (overflowMenu != null && hasOverflowItems) {
                overflowMenu.show(getOverflowAnchor());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the keyboard listener again on every resume outside read_mode, so the tag bar
     * keeps following the keyboard after the user returns from another screen.
     */
    @Override
    protected void onResume() {
        if (!mode.equals("read_mode")) {
            DialogHelper.setKeyboardListener(this, isAvailable -> {
                setTagLayoutVisibleOnResume(isAvailable);
            });
        }
        super.onResume();
    }

    /**
     * Dispatches on the row's priority ordinal, the same value populateList assigns. For linked
     * rows, the target id comes from getExtraDetails.
     */
    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem item, int adapterPosition, View view) {
        // Adding members reuses the meeting editor in add_members mode through editLauncher, so an
        // OK result marks the meeting as updated and reloads it.
        if (item.getPriority() == ListItem.ItemType.ADD_MEETING_MEMBERS.ordinal()) {
            Intent intent = new Intent(NewMeetingDetailsActivity.this, NewMeetingActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("mode", "add_members");
            editLauncher.launch(intent);
        } else if (item.getPriority() == ListItem.ItemType.MEETING_GOAL.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            Intent detailsIntent = new Intent(NewMeetingDetailsActivity.this, ObjectiveDetailsActivity.class);
            detailsIntent.putExtra("from_index", fromIndex);
            detailsIntent.putExtra("objective_id", details.getExtraDetails().getId());
            topicLauncher.launch(detailsIntent);
        } else if (item.getPriority() == ListItem.ItemType.MEETING_ATTACHMENT.ordinal()) {
            // Attachments are opened with startActivity and no result, so returning from them
            // never reloads the meeting.
            MeetingDetails details = (MeetingDetails) item;
            FileInfo fileInfo = new FileInfo();
            fileInfo.setName(details.getExtraDetails().getFileName());
            fileInfo.setDescription(details.getExtraDetails().getDescription());
            fileInfo.setUrl(details.getExtraDetails().getFilePath());

            Intent intent = new Intent(NewMeetingDetailsActivity.this, AttachmentsActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_model", fileInfo);
            startActivity(intent);
        } else if (item.getPriority() == ListItem.ItemType.MEETING_WORKSTREAM.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            // A view mode of 1 opens the work stream in BoardViewActivity; any other value opens
            // it in ActionItemListActivity.
            if (BrilaLorApplication.getInstance().getViewMode() == 1) {
                Intent intent = new Intent(NewMeetingDetailsActivity.this, BoardViewActivity.class);
                intent.putExtra("type_work_stream", details.getExtraDetails().getId());
                intent.putExtra("work_stream_name", details.getExtraDetails().getDescription());
                intent.putExtra("from_index", getFromIndex());
                startActivity(intent);
            } else {
                Intent workstreamIntent = new Intent(NewMeetingDetailsActivity.this, ActionItemListActivity.class);
                workstreamIntent.putExtra("launch_work_stream_ai_key", details.getExtraDetails().getId());
                workstreamIntent.putExtra("launch_work_stream_name_key", details.getExtraDetails().getDescription());
                workstreamIntent.putExtra("from_index", getFromIndex());
                startActivity(workstreamIntent);
            }
        } else if (item.getPriority() == ListItem.ItemType.MEETING_KEY_RESULT.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            Intent intent = new Intent(NewMeetingDetailsActivity.this, KeyResultActivity.class);
            intent.putExtra("metric_id", details.getExtraDetails().getId());
            intent.putExtra("from_index", fromIndex);
            topicLauncher.launch(intent);
        } else if (item.getPriority() == ListItem.ItemType.MEETING_NOTES.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            // Notes open the editor only when isEditable is set; other notes ignore the click.
            if (details.isEditable()) {
                showNotesDialog(item, false);
            }
        } else if (item.getPriority() == ListItem.ItemType.MEETING_TOPIC.ordinal()) {
            // Editable topics open the edit dialog in topic mode, and others open their details
            // screen with the current mode.
            MeetingDetails details = (MeetingDetails) item;
            if (details.isEditable()) {
                showNotesDialog(item, true);
            } else {
                Intent intent = new Intent(NewMeetingDetailsActivity.this, TopicDetailsActivity.class);
                intent.putExtra("from_index", fromIndex);
                intent.putExtra("meeting_id", meetingId);
                intent.putExtra("mode", mode);
                intent.putExtra("topic_id", item.getId());
                topicLauncher.launch(intent);
            }
        } else if (item.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
            // Opens the linked item in ActionItemDetailsActivity in update_mode, flagged as
            // launched from a meeting; an OK result reloads the meeting.
            MeetingDetails details = (MeetingDetails) item;
            Intent intent = new Intent(NewMeetingDetailsActivity.this, ActionItemDetailsActivity.class);
            intent.putExtra("action_item_id", details.getExtraDetails().getId());
            intent.putExtra("mode", "update_mode");
            intent.putExtra("launch_from_my_work", false);
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("from_index", fromIndex);
            topicLauncher.launch(intent);
        }
    }

    /**
     * Only saves with isEdit set are sent. The tag and the parent id come from the dialog, where
     * the parent id is the id of the edited item set in showNotesDialog.
     */
    @Override
    public void onSave(String html, boolean isEdit, String parentId, boolean isNote, String tag) {
        if (isEdit)
            addAgendaItem(tag, html, parentId);
    }
}
