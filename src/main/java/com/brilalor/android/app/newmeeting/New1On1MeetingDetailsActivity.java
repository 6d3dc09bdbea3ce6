/*
 * Shows one meeting's details as a single recycler list and sends each edit as a keyed request
 * through a MeetingServiceHandler. onCreate reads the meeting id and mode from the intent, builds
 * the views and fetches the detail. The listener from createRequestCallback reads the action name
 * in each reply's CompositeKey and turns the reply into a reload, a closing result or an error
 * dialog. displayItems rebuilds the list in agenda or takeaway mode, and a tap in the tag strip
 * passes a tag id string to the callback set with setTagChangeListener. Adds, conversions and
 * deletions end in a fresh detail fetch, while delete and send end the screen with RESULT_OK.
 */
package com.brilalor.android.app.newmeeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import dialog.AlertDialogBuilder;
import keyboard.DialogHelper;
import menu.ActionMenu;
import menu.ActionMenuItem;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.activity.AttachmentsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.MeetingServiceHandler;
import com.brilalor.android.app.meeting.New1On1MeetingActivity;
import com.brilalor.android.app.meeting.RecurringDatesActivity;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.decor.DividerItemDecoration;
import app.meeting.holders.ResultCallback;
import app.meeting.holders.TakeawayModeListener;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.epa.EditTopicDialog;
import app.epa.MeetingDetails;
import app.epa.MeetingItem;
import app.epa.MeetingItem2;
import app.epa.PersonItem;
import app.model.FileInfo;
import app.request.AppHolder;
import app.request.CacheConfig;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.UserApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the list's click listener, the tag strip's click listener, the pull-to-refresh
 * listener and the save target of EditTopicDialog, so all four routes land in this one object.
 */
public class New1On1MeetingDetailsActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, EditTopicDialog.OnSaveListener {
    private MultiTypeAdapter adapter;
    private BrilaLorApplication app;
    private RecyclerView recyclerView;
    /**
     * Taken from the intent extra "mode". A value of "read_mode" turns off the keyboard-driven tag
     * strip and marks the meeting for read display; the value is passed on unchanged to topic
     * details.
     */
    private String mode;
    /**
     * True lists agenda topics and false lists takeaways; displayItems sets it, and addAgendaItem,
     * convertToAi and deleteItem read it to pick topic or takeaway keys.
     */
    private boolean isAgendaMode = true;
    /**
     * Replaced with a fresh DataFactory instance before each request. The callback reads errors
     * and results through this field, so it reads whichever handler was stored last.
     */
    private MeetingServiceHandler meetingManager;
    private String meetingId;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last fetched detail; it is null until the first new_meeting_detail reply, and
     * displayItems and the delete branch expect it to be set.
     */
    private MeetingItem meeting;
    private ImageView aiTagView;
    private ImageView ideaTagView;
    private ImageView decisionTagView;
    private ImageView noteTagView;
    private ImageView redTagView;
    private ImageView amberTagView;
    private ImageView greenTagView;
    private ImageView discussionTagView;
    private ImageView fyiTagView;
    private ImageView defaultTagView;
    private HorizontalScrollView tagLayout;
    /**
     * Set by pull-to-refresh so that the next displayItems builds a new adapter; cleared once that
     * is done.
     */
    private boolean reloadAdapter;
    /**
     * Decides whether the list jumps to its first row after the next rebuild: true at start and
     * after pull-to-refresh, false after an item add or delete or a returning child screen.
     */
    private boolean scrollToTop = true;
    private boolean isNewMeetingConfigured;
    /**
     * Receives the tag id string chosen in the tag strip; displayItems waits until this is set
     * before it selects the default tag.
     */
    private ResultCallback tagChangeListener;
    /**
     * Told whether the text input is expanded each time the keyboard listener reports a change.
     */
    private TakeawayModeListener tagLayoutListener;
    private ActionMenu overflowMenu;
    /**
     * Set when setupOverflowMenu adds at least one entry; the overflow button shows the menu only
     * when this is true.
     */
    private boolean hasOverflowActions;
    private View mainView;
    private ActivityResultLauncher<Intent> detailsLauncher;
    private ActivityResultLauncher<Intent> changeMeetingLauncher;
    private ActivityResultLauncher<Intent> recurringDatesLauncher;
    /**
     * Set after Change Meeting returns RESULT_OK, so that leaving with back also reports RESULT_OK
     * to the caller.
     */
    private boolean hasChanges;

    /**
     * Takes the detail the handler parsed from the last fetch, rebuilds the overflow entries from
     * its flags and redraws the list. A null detail leaves the current list and menu as they were.
     */
    private void loadMeeting() {
        meeting = meetingManager.getMeetingDetail();
        if (meeting != null) {
            // The nested conditional reduces to mode equalling "read_mode", and every other value
            // gives false. displayItems later reads isPendingSync as its read-mode flag and passes
            // it to every row.
            meeting.setPendingSync(mode.equals("edit_mode") ? false: mode.equals("read_mode")? true: false);
            setupOverflowMenu(meeting);
            refreshItems();
        }

    }

    /**
     * Redraws in the current mode without switching between agenda and takeaways.
     */
    private void refreshItems() {
        displayItems(isAgendaMode);
    }

    /**
     * Topic, goal, key result and action item screens all report back here; only RESULT_OK
     * triggers a refetch.
     */
    private void registerDetailsLauncher() {
        detailsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onDetailsResult);
    }

    private void registerChangeLauncher() {
        changeMeetingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onChangeMeetingResult);
    }
    private void registerRecurringLauncher() {
        recurringDatesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onRecurringDatesResult);
    }


    /**
     * Builds a new menu on each load from the meeting's permission flags. Change Meeting needs
     * editable and not private, and Delete Meeting needs deletable. A closable meeting gets Send
     * Summary or Close & Send Summary, depending on the new-meeting switch. For example, an
     * editable, private, deletable and closable meeting gets two entries: Delete Meeting and one
     * summary entry.
     */
    private void setupOverflowMenu(MeetingItem meeting) {
        overflowMenu = new ActionMenu(this);
        if (meeting.isEditable() && !meeting.isPrivate()) {
            hasOverflowActions = true;
            overflowMenu.addItem(new ActionMenuItem("Change Meeting"));
        }
        if (meeting.isDeletable()) {
            hasOverflowActions = true;
            overflowMenu.addItem(new ActionMenuItem("Delete Meeting"));
        }
        if (meeting.isClosable()) {
            hasOverflowActions = true;
            if (CommonUtils.isNewMeetingEnabled())
                overflowMenu.addItem(new ActionMenuItem("Send Summary"));
            else
                overflowMenu.addItem(new ActionMenuItem("Close & Send Summary"));
        }
        // The selection handler matches on these exact titles, so renaming an entry here needs the
        // same change in onOverflowItemSelected.
        overflowMenu.setOnItemSelectedListener(itemPosition -> onOverflowItemSelected(meeting, itemPosition));

    }

    private void setupActionBar() {
        initToolbar();
        setToolbarTitle("Meetings");
    }

    /**
     * Confirming calls onDeleteConfirm, which sends the delete request for this meeting.
     */
    private void showDeleteDialog(String msg) {
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.delete))
                .setNegativeButton(getString(R.string.cancel))
                .setPositiveButton((dialog, which) -> onDeleteConfirm(dialog, which))
                .setOwnerActivity(this).show();
    }

    /**
     * loadMeeting updates views, so the reload is posted to the UI thread.
     */
    private void loadMeetingOnUiThread() {
        runOnUiThread(this::loadMeeting);
    }

    /**
     * Reports an event through UserApi, then sends add_topic in agenda mode or add_takeaway
     * otherwise. parentId is "0" for a new entry typed in the list, or the edited item's id when
     * it comes back from the note dialog through onSave. A successful reply refetches the detail
     * without scrolling to the top.
     */
    private void addAgendaItem(String tag, String desc, String parentId) {
        int userId= app.getUserInfo().getCode();
        String userToken =  app.getUserInfo().getDescription();
        UserApi.postUserEmail(userId,userToken,"A_MEETING_AGENDA_ITEM_ADDED");
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey compositeKey = isAgendaMode ? new CompositeKey("meeting", "add_topic") : new CompositeKey("meeting", "add_takeaway");
        HashMap<String, Object> params1 = new HashMap<>();
        params1.put("meeting_id", meetingId);
        params1.put("id", parentId);
        params1.put("tag", tag);
        params1.put("description", desc);
        meetingManager.setParams(params1);
        meetingManager.setKey(compositeKey);
        EmptyResponseListener callback = createRequestCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(true);
    }

    /**
     * Chooses one request for the meeting. A delete of a private meeting uses
     * custom_delete_meeting and any other delete uses delete_meeting. A non-delete uses
     * send_meeting when the new-meeting switch is on and close_meeting otherwise. Only
     * close_meeting carries future_close, "1" when isFuture is true and "0" when it is false. For
     * example, (false, true) with the switch off sends close_meeting with future_close "1".
     */
    private void sendMeetingAction(boolean isDelete, boolean isFuture) {
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        HashMap<String, Object> params = new HashMap<>();
        CompositeKey compositeKey;
        if (isDelete && meeting.isPrivate()) {
            compositeKey = new CompositeKey("meeting", "custom_delete_meeting");
        } else if (isDelete) {
            compositeKey = new CompositeKey("meeting", "delete_meeting");
        } else if (CommonUtils.isNewMeetingEnabled()) {
            compositeKey = new CompositeKey("meeting", "send_meeting");
        } else {
            compositeKey = new CompositeKey("meeting", "close_meeting");
            if (isFuture) params.put("future_close", "1");
            else params.put("future_close",  "0");
        }
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(compositeKey);
        EmptyResponseListener callback = createRequestCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(true);
    }

    private void showNoInternetDialog() {
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Must run before initViews and onResume, because both compare mode.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            meetingId = getIntent().getStringExtra("meeting_id");
            mode = getIntent().getStringExtra("mode");

            isNewMeetingConfigured = getIntent().getBooleanExtra("is_new_meeting_configured", false);

        }
    }

    /**
     * Requests new_meeting_detail for meetingId, and the reply reaches loadMeeting through the
     * callback. showProgress is false only for the first load from onCreate.
     */
    private void fetchMeetingDetail(boolean showProgress) {
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey compositeKey = new CompositeKey("meeting", "new_meeting_detail");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meetingId);
        meetingManager.setParams(params);
        meetingManager.setKey(compositeKey);
        EmptyResponseListener callback = createRequestCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(showProgress);
    }

    /**
     * Builds the listener used by every request on this screen. It branches on the second part of
     * the CompositeKey, such as "delete_topic", to decide what follows each reply.
     */
    private EmptyResponseListener createRequestCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // The success result is the request's CompositeKey, so its action name tells which
                // request finished.
                String action = ((CompositeKey) result).getSecond();
                // A non-empty error message from the handler takes precedence over every action
                // branch, so a reported failure on close or delete leaves the screen open.
                if (!TextUtils.isEmpty(meetingManager.getErrorMessage())) {
                    showErrorDialogAsync(meetingManager.getErrorMessage());
                } else if ("close_meeting".equals(action)) {
                    runOnUiThread(() -> handleCloseResult());
                } else if ("delete_meeting".equals(action) || "custom_delete_meeting".equals(action)
                        || "send_meeting".equals(action)) {
                    // Delete and send replies end the screen with RESULT_OK so that the caller can
                    // refresh.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if ("new_meeting_detail".equals(action)) {
                    loadMeetingOnUiThread();
                } else if ("add_takeaway".equals(action) || "add_topic".equals(action)
                    || "takeaway_convert_to_ai".equals(action) || "topic_convert_to_ai".equals(action)) {
                    runOnUiThread(() -> onItemAdded());
                } else if ("delete_takeaway".equals(action) || "delete_topic".equals(action)) {
                    runOnUiThread(() -> onItemDeleted());
                }
                // Runs after every branch, including actions that match no branch.
                hideProgress();
            }

            // Reads the close reply as a PersonItem. A last name of "ok", in any letter case,
            // closes the screen with RESULT_OK. Otherwise, a first name that is neither empty nor
            // the text "null" is shown as a non-cancelable prompt, and its Ok button sends the
            // close again with future_close "1". A null item, or one that matches neither case,
            // shows nothing.
            private void handleCloseResult() {
                PersonItem item = meetingManager.getCloseResult();
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getLastName()) && "ok".equalsIgnoreCase(item.getLastName())) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else if (!TextUtils.isEmpty(item.getFirstName()) && !"null".equalsIgnoreCase(item.getFirstName())) {
                        DialogInterface.OnClickListener positiveClick = (dialog, which) -> onCloseConfirmed(dialog, which);
                        DialogInterface.OnClickListener negativeClick = (dialog, which) -> dialog.dismiss();
                        AlertDialog alertDialog = new AlertDialog.Builder(New1On1MeetingDetailsActivity.this)
                                .setMessage(item.getFirstName())
                                .setCancelable(false)
                                .setPositiveButton("Ok", positiveClick)
                                .setNegativeButton("Cancel", negativeClick)
                                .create();
                        alertDialog.show();
                    }
                }
            }

            private void onCloseConfirmed(DialogInterface dialog, int which) {
                sendMeetingAction(false, true);
                dialog.dismiss();
            }

            // Add and convert replies refetch without jumping to the top, so the user keeps their
            // place in the list.
            private void onItemAdded() {
                scrollToTop = false;
                fetchMeetingDetail(true);
            }

            private void onItemDeleted() {
                scrollToTop = false;
                fetchMeetingDetail(true);
            }

            @Override
            public void onRetry() {
                // A retry request from the handler is answered with the unauthorised dialog, not
                // with a new attempt.
                showUnauthorisedDialogAsync();
            }


            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                // Network failures get one generic message whatever the action; other failures
                // pick a message by the action name in the key.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(() -> showInternetError());
                } else if (key instanceof CompositeKey) {

                    String action = ((CompositeKey) key).getSecond();
                    // Actions not listed here, and keys that are not a CompositeKey, show nothing
                    // but still clear the progress.
                    switch (action) {
                        case "close_meeting":
                            runOnUiThread(() -> showCloseError());
                            break;
                        case "delete_meeting":
                        case "custom_delete_meeting":
                            runOnUiThread(() -> showDeleteMeetingsError());
                            break;
                        case "send_meeting":
                            CommonUtils.showMessageDialog(New1On1MeetingDetailsActivity.this, getString(R.string.send_summary_error));
                            break;
                        case "add_topic":
                            runOnUiThread(() -> showTopicError());
                            break;
                        case "delete_topic":
                            runOnUiThread(() -> showDeleteTopicError());
                            break;
                        case "add_takeaway":
                            runOnUiThread(() -> showTakeawayError());
                            break;
                        case "delete_takeaway":
                            runOnUiThread(() -> showDeleteTakeawayError());
                            break;
                        case "new_meeting_detail":
                            runOnUiThread(() -> showFetchError());
                            break;
                        case "topic_convert_to_ai":
                        case "takeaway_convert_to_ai":
                            CommonUtils.showMessageDialog(New1On1MeetingDetailsActivity.this, getString(R.string.convert_ai_error));
                            break;
                    }
                }
                hideProgress();
            }


            @Override
            public void onCancel() {
                // A cancelled request only clears the progress.
                hideProgress();
            }


        };
    }

    /**
     * Each show*Error helper builds the same titled dialog with one dismissing button; they differ
     * only in the message resource.
     */
    private void showFetchError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.fetch_meeting_detail_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showTakeawayError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.add_takeaway_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showTopicError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.add_topic_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDeleteTopicError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.delete_topic_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDeleteTakeawayError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.delete_takeaway_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showInternetError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showCloseError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.close_meetings_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showDeleteMeetingsError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(New1On1MeetingDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.delete_meetings_error)
                .setPositiveButton((dialog, which) -> dialog.dismiss());
        builder.show();
    }


    /**
     * Looks up each tag view and attaches this activity as its click listener only the first time,
     * since the fields stay set afterwards. Every call then applies the agenda set: default, ai,
     * idea, green, red and amber visible; decision, note, discussion and fyi gone.
     */
    private void initTagViews() {
        if (defaultTagView == null) {
            defaultTagView = findViewById(R.id.tag_default);
            defaultTagView.setOnClickListener(this);
        }
        defaultTagView.setVisibility(View.VISIBLE);
        if (aiTagView == null) {
            aiTagView = findViewById(R.id.tag_ai);
            aiTagView.setOnClickListener(this);
        }
        aiTagView.setVisibility(View.VISIBLE);
        if (ideaTagView == null) {
            ideaTagView = findViewById(R.id.tag_idea);
            ideaTagView.setOnClickListener(this);
        }
        ideaTagView.setVisibility(View.VISIBLE);
        if (decisionTagView == null) {
            decisionTagView = findViewById(R.id.tag_decision);
            decisionTagView.setOnClickListener(this);
        }
        decisionTagView.setVisibility(View.GONE);
        if (noteTagView == null) {
            noteTagView = findViewById(R.id.tag_note);
            noteTagView.setOnClickListener(this);
        }
        noteTagView.setVisibility(View.GONE);
        if (greenTagView == null) {
            greenTagView = findViewById(R.id.tag_green);
            greenTagView.setOnClickListener(this);
        }
        greenTagView.setVisibility(View.VISIBLE);
        if (discussionTagView == null) {
            discussionTagView = findViewById(R.id.tag_discussion);
            discussionTagView.setOnClickListener(this);
        }
        discussionTagView.setVisibility(View.GONE);
        if (fyiTagView == null) {
            fyiTagView = findViewById(R.id.tag_fyi);
            fyiTagView.setOnClickListener(this);
        }
        fyiTagView.setVisibility(View.GONE);
        if (redTagView == null) {
            redTagView = findViewById(R.id.tag_red);
            redTagView.setOnClickListener(this);
        }
        redTagView.setVisibility(View.VISIBLE);
        if (amberTagView == null) {
            amberTagView = findViewById(R.id.tag_amber);
            amberTagView.setOnClickListener(this);
        }
        amberTagView.setVisibility(View.VISIBLE);


    }

    /**
     * Switches to the takeaway set: default, ai, idea, decision, note and discussion visible;
     * green, fyi, red and amber gone. Relies on the views already found by initTagViews, which
     * initViews runs.
     */
    private void showTopicTagViews() {
        defaultTagView.setVisibility(View.VISIBLE);
        aiTagView.setVisibility(View.VISIBLE);
        ideaTagView.setVisibility(View.VISIBLE);
        decisionTagView.setVisibility(View.VISIBLE);
        noteTagView.setVisibility(View.VISIBLE);
        greenTagView.setVisibility(View.GONE);
        discussionTagView.setVisibility(View.VISIBLE);
        fyiTagView.setVisibility(View.GONE);
        redTagView.setVisibility(View.GONE);
        amberTagView.setVisibility(View.GONE);
    }

    /**
     * The tag strip starts hidden and is shown only while the keyboard listener reports it open.
     * That listener is not set in read_mode, so the strip stays hidden there.
     */
    private void initViews() {
        mainView = findViewById(R.id.main);
        DialogUtils.hideKeyboard(mainView);
        refreshLayout = findViewById(R.id.swipeToRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        tagLayout = findViewById(R.id.tag_layout);
        tagLayout.setVisibility(View.GONE);
        initTagViews();
        recyclerView = findViewById(R.id.recyclerView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, ContextCompat.getDrawable(this, R.drawable.list_divider_bigger));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Each scroll checks again whether pull-to-refresh may start.
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshEnabled);
        if (!mode.equals("read_mode")) {
            DialogHelper.setKeyboardListener(this, this::updateTagLayoutVisibility);
        }
    }

    /**
     * Pull-to-refresh is allowed only at the very top. An offset of 0 enables it, and any other
     * offset, such as 120 px, disables it, so a downward drag in the middle of the list scrolls
     * instead of refreshing.
     */
    private void updateRefreshEnabled() {
        int scrollY = recyclerView.computeVerticalScrollOffset();
        refreshLayout.setEnabled(scrollY == 0);
    }

    /**
     * Keeps the tag strip in step with the keyboard and tells the tag layout listener, if set,
     * whether input is expanded. The null checks allow calls before the listener or the strip
     * exist.
     */
    private void updateTagLayoutVisibility(boolean isVisible) {
        if (tagLayoutListener != null) tagLayoutListener.setInputExpanded(isVisible);
        if (tagLayout != null) {
            if (isVisible) tagLayout.setVisibility(View.VISIBLE);
            else tagLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Behaves the same as updateTagLayoutVisibility and is registered again from onResume.
     */
    private void updateTagLayoutOnResume(boolean isVisible) {
        if (tagLayoutListener != null) tagLayoutListener.setInputExpanded(isVisible);
        if (tagLayout != null) {
            if (isVisible) tagLayout.setVisibility(View.VISIBLE);
            else tagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any child screen opened through detailsLauncher that returns RESULT_OK triggers a refetch
     * that keeps the scroll position; other result codes change nothing.
     */
    private void onDetailsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            scrollToTop = false;
            fetchMeetingDetail(true);
        }
    }

    /**
     * Besides refetching, this records hasChanges so that back reports RESULT_OK.
     */
    private void onChangeMeetingResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            hasChanges = true;
            scrollToTop = false;
            fetchMeetingDetail(true);
        }
    }

    /**
     * A RESULT_OK from the recurring dates screen closes this screen as well.
     */
    private void onRecurringDatesResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            this.finish();
        }
    }

    /**
     * Used by the private-meeting delete dialog; it sends the delete and closes the dialog.
     */
    private void confirmDeleteMeeting(DialogInterface dialog, int which) {
        sendMeetingAction(true, false);
        dialog.dismiss();
    }

    /**
     * Both summary titles send the same non-delete request with isFuture false, so
     * sendMeetingAction decides between send and close. Change Meeting opens the meeting editor in
     * update mode, with its result handled by onChangeMeetingResult. Delete Meeting asks first:
     * private meetings get the linked-meeting dialog, and the others get a message chosen by
     * whether the interval equals the zero string resource.
     */
    private void onOverflowItemSelected(MeetingItem meeting, int itemPosition) {
        switch (overflowMenu.getItemTitle(itemPosition)) {
            case "Close & Send Summary":
            case "Send Summary":
                sendMeetingAction(false, false);
                break;
            case "Change Meeting":
                Intent intent = new Intent(this, New1On1MeetingActivity.class);
                intent.putExtra("mode", "update_mode");
                intent.putExtra("from_index", fromIndex);
                intent.putExtra("is_new_meeting_configured", isNewMeetingConfigured);
                changeMeetingLauncher.launch(intent);
                break;
            case "Delete Meeting":
                if (meeting.isPrivate()) {
                    DialogInterface.OnClickListener deleteListener = (dialog, which) -> confirmDeleteMeeting(dialog, which);
                    DialogUtils.showDialog(this, getString(R.string.delete_linked_meeting_title), getString(R.string.delete_linked_meeting_message),
                            getString(R.string.delete), deleteListener,
                            getString(R.string.cancel), R.color.ai_due_date_expired,
                            R.color.blue_500);
                } else {
                    if (meeting.getInterval().equalsIgnoreCase(getString(R.string.zero))) {
                        showDeleteDialog(getString(R.string.non_recurring_meeting_delete_message));
                    } else {
                        showDeleteDialog(getString(R.string.recurring_meeting_delete_message));
                    }
                }
                break;
        }
    }


    /**
     * Only the positive button sends the delete. The negative button just closes the dialog, and
     * any other value is ignored.
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            sendMeetingAction(true, false);
            dialog.dismiss();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }

    /**
     * Hides the keyboard if the tag strip is showing and stops the spinner at once, since the
     * fetch runs with showProgress true. It also asks the next rebuild to use a new adapter and
     * scroll to the top.
     */
    @Override
    public void onRefresh() {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(tagLayout);
        }
        refreshLayout.setRefreshing(false);
        scrollToTop = true;
        reloadAdapter = true;
        fetchMeetingDetail(true);
    }

    /**
     * Clears the field before any check, so an empty or offline attempt also loses the typed text.
     * With a network, empty text shows a toast worded for the current mode, and non-empty text is
     * sent as a new entry with parent id "0". Without a network it shows the no-internet dialog.
     */
    public void addTopicOrTakeaway(String desc, EditText editText, String tag) {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(mainView);
        }
        editText.setText("");
        if (CommonUtils.isNetworkAvailable()) {
            if (TextUtils.isEmpty(desc)) {
                if (isAgendaMode)
                    showToastAsync("Topic cannot be empty", Toast.LENGTH_SHORT);
                else
                    showToastAsync("Note or takeaway cannot be empty", Toast.LENGTH_SHORT);
            } else {
                addAgendaItem(tag, desc, "0");
            }
        } else {
            editText.setText("");
            showNoInternetDialog();
        }
    }

    /**
     * Opens the recurring dates screen only when the meeting has at least one prior meeting;
     * otherwise, or before the first load, the call does nothing.
     */
    public void openRecurringDates() {
        if (meeting != null && meeting.getPriorMeetings() != null && meeting.getPriorMeetings().size()> 0) {
            Intent intent = new Intent(this, RecurringDatesActivity.class);
            intent.putExtra("from_index", fromIndex);
            recurringDatesLauncher.launch(intent);
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Set from outside this class; updateTagLayoutVisibility and updateTagLayoutOnResume skip it
     * while it is null.
     */
    public void setTagLayoutListener(TakeawayModeListener tagLayoutListener) {
        this.tagLayoutListener = tagLayoutListener;
    }

    /**
     * onClick calls this callback without a null check, and displayItems delays the default tag
     * selection until it is set.
     */
    public void setTagChangeListener(ResultCallback callback) {
        this.tagChangeListener = callback;
    }

    /**
     * Builds the list in a fixed order: the meeting as header, a clone of it as the second row, a
     * buttons row labelled READ_MODE or EDIT_MODE, then the items for the current mode. Each item
     * and its nested takeaways get the read flag from isPendingSync. Requires meeting to be
     * loaded.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void displayItems(boolean isAgenda) {
        isAgendaMode = isAgenda;
        MeetingItem2 config = new MeetingItem2();
        config.setRawKey(meeting.getRawKey());
        ArrayList<ListItem> configs = new ArrayList<>();
        configs.add(config);
        // Overwritten on every rebuild, so any invitee list from the fetch is replaced by this
        // single MeetingItem2 carrying the raw key.
        meeting.setInvitees(configs);
        ArrayList<ListItem> meetingList = new ArrayList<>();
        meeting.setPriority(ListItem.ItemType.MEETING_DETAILS_HEADER.ordinal());
        boolean isReadMode = meeting.isPendingSync();
        ListItem meetingNotesAgenda = new ListItem();
        if (isReadMode)
            meetingNotesAgenda.setLabel("READ_MODE");
        else
            meetingNotesAgenda.setLabel("EDIT_MODE");
        meetingNotesAgenda.setPriority(ListItem.ItemType.MEETING_AGENDA_NOTE_BUTTONS.ordinal());
        // The adapter is made once, and made again only after pull-to-refresh has set
        // reloadAdapter.
        if (adapter == null) {
            adapter = new MultiTypeAdapter(this, this);
            recyclerView.setAdapter(adapter);
        }
        if (reloadAdapter) {
            adapter = new MultiTypeAdapter(this, this);
            recyclerView.setAdapter(adapter);
            reloadAdapter = false;
        }
        meetingList.add(meeting);
        MeetingItem meeting1;
        // If cloning fails, the second row is left out and the error is only logged; the other
        // rows still appear.
        try {
            meeting1 = (MeetingItem) meeting.clone();
            meeting1.setPriority(ListItem.ItemType.MEETING_EPA.ordinal());
            meetingList.add(meeting1);
        } catch (CloneNotSupportedException e) {
            Logger.error(Log.getStackTraceString(e));
        }
        meetingList.add(meetingNotesAgenda);
        // Agenda mode lists getAgendaItems with the tag set from initTagViews. The other mode
        // lists getTakeaways with the topic tag set. The key written on the buttons row follows
        // the same choice.
        if (isAgendaMode) {
            initTagViews();
            meetingNotesAgenda.setKey("AGENDA");
            ArrayList<ListItem> agendaList = meeting.getAgendaItems();
            // Nested takeaways are marked too, so the rows under a topic follow the same read
            // state.
            if (agendaList != null && agendaList.size() > 0) {
                for (int i = 0; i < agendaList.size(); i++) {
                    MeetingDetails details = (MeetingDetails) agendaList.get(i);
                    if (details.getTakeaways() != null && details.getTakeaways().size() > 0) {
                        for (int j = 0; j < details.getTakeaways().size(); j++) {
                            MeetingDetails details1 = (MeetingDetails) details.getTakeaways().get(j);
                            details1.setRead(isReadMode);
                        }
                    }
                    details.setRead(isReadMode);
                }
            }
            if (agendaList != null) {
                meetingList.addAll(agendaList);
            }

        } else {
            showTopicTagViews();
            meetingNotesAgenda.setKey("TOPIC");
            ArrayList<ListItem> topicList = meeting.getTakeaways();
                if (topicList != null && topicList.size() > 0) {
                    for (int i = 0; i < topicList.size(); i++) {
                        MeetingDetails details = (MeetingDetails) topicList.get(i);
                        if (details.getTakeaways() != null && details.getTakeaways().size() > 0) {
                            for (int j = 0; j < details.getTakeaways().size(); j++) {
                                MeetingDetails details1 = (MeetingDetails) details.getTakeaways().get(j);
                                details1.setRead(isReadMode);
                            }
                        }
                        details.setRead(isReadMode);
                    }
                }
            if (topicList != null) {
                meetingList.addAll(topicList);
            }

        }
        adapter.setItems(meetingList);
        adapter.notifyDataSetChanged();
        // Bound to the looper of the calling thread, so this must run on the UI thread, as
        // loadMeeting does.
        final Handler handler = new Handler();
        // Retry until the tag listener is attached, then select the default tag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagChangeListener != null) {
                    // Clicking the default tag resets all backgrounds, highlights it and sends
                    // "0", so each rebuild starts with the default tag selected.
                    defaultTagView.performClick();
                    if (scrollToTop) scrollToTop();
                } else {
                    // Polls every 100 ms, with no limit, while the listener is still null.
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);

    }

    /**
     * Performs the same launch as tapping a non-editable topic row; a RESULT_OK return refetches
     * through onDetailsResult.
     */
    public void openTopicDetails(String id) {
        Intent topicIntent = new Intent(this, TopicDetailsActivity.class);
        topicIntent.putExtra("from_index", fromIndex);
        topicIntent.putExtra("meeting_id", meetingId);
        topicIntent.putExtra("topic_id", id);
        topicIntent.putExtra("mode", mode);
        detailsLauncher.launch(topicIntent);
    }

    /**
     * Sends topic_convert_to_ai with topic_id in agenda mode, or takeaway_convert_to_ai with
     * takeaway_id otherwise. Success refetches as an add does, and failure shows the convert
     * error.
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
        EmptyResponseListener callback2 = createRequestCallback();
        meetingManager.setListener(callback2);
        meetingManager.execute(true);
    }

    /**
     * Chooses delete_topic or delete_takeaway by the current mode, so the id must belong to the
     * list being shown.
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
        EmptyResponseListener callback2 = createRequestCallback();
        meetingManager.setListener(callback2);
        meetingManager.execute(true);
    }

    /**
     * The item must be a MeetingDetails. Its description holds the note HTML and its tag the
     * selected tag. Saving comes back through onSave with this item's id as parent.
     */
    public void showNoteDialog(ListItem item, boolean isTopic) {
        MeetingDetails details = (MeetingDetails) item;
        String note = details.getDescription();
        // The HTML, parent id and tag are set before show, so the dialog opens with the saved
        // values.
        EditTopicDialog dialog = new EditTopicDialog(this, isTopic);
        dialog.setHtml(note);
        dialog.setSaveListener(this);
        dialog.setParentId(details.getId());
        dialog.selectTag(details.getTag());
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Lets other code start screens whose RESULT_OK return refetches this meeting.
     */
    public ActivityResultLauncher<Intent> getDetailsLauncher() {
        return detailsLauncher;
    }

    /**
     * Reports RESULT_OK only after a successful Change Meeting; otherwise the result is left as it
     * was.
     */
    @Override
    public void onBackPressed() {
        if (hasChanges) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    /**
     * First resets every tag to the white background, then highlights the tapped one and reports
     * its id string. The strings run "0" through "9" in the order default, ai, idea, decision,
     * note, green, discussion, fyi, red, amber. A view with any other id leaves all tags white and
     * reports nothing.
     */
    @Override
    public void onClick(View v) {
        defaultTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        aiTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        ideaTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        decisionTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        noteTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        greenTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        discussionTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        fyiTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        redTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        amberTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        int id = v.getId();
        if (id == R.id.tag_default) {
            tagChangeListener.onResult("0");
            defaultTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_ai) {
            tagChangeListener.onResult("1");
            aiTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_idea) {
            tagChangeListener.onResult("2");
            ideaTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_decision) {
            tagChangeListener.onResult("3");
            decisionTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_note) {
            tagChangeListener.onResult("4");
            noteTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_green) {
            tagChangeListener.onResult("5");
            greenTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_discussion) {
            tagChangeListener.onResult("6");
            discussionTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_fyi) {
            tagChangeListener.onResult("7");
            fyiTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_red) {
            tagChangeListener.onResult("8");
            redTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_amber) {
            amberTagView.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background));
            tagChangeListener.onResult("9");
        }
    }

    /**
     * The intent extras are read before initViews uses mode, and the first fetch runs without
     * progress. The three launchers are registered here because AndroidX requires registration
     * before the activity is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BrilaLorApplication) getApplication();

        int userId= app.getUserInfo().getCode();
        String userToken =  app.getUserInfo().getDescription();
        UserApi.postUserEmail(userId,userToken,"A_MEETING_VIEWED");
        setContentLayout(R.layout.activity_new_meeting_details);
        readIntentExtras();
        setupActionBar();
        initViews();
        fetchMeetingDetail(false);
        registerChangeLauncher();
        registerRecurringLauncher();
        registerDetailsLauncher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }

    /**
     * The overflow icon is handled here in every case; it opens the menu only once a meeting has
     * loaded and granted at least one entry.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overflow) {
            if (overflowMenu != null && hasOverflowActions) {
                overflowMenu.show(getOverflowAnchor());
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the keyboard listener again on each resume, except in read_mode.
     */
    @Override
    protected void onResume() {
        if (!mode.equals("read_mode")) {
            DialogHelper.setKeyboardListener(this, this::updateTagLayoutOnResume);
        }
        super.onResume();
    }

    /**
     * Rows are routed by their priority ordinal. Linked goals, key results, workstreams,
     * attachments and action items take their id from getExtraDetails().
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        if (item.getPriority() == ListItem.ItemType.MEETING_GOAL.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            Intent goalIntent = new Intent(New1On1MeetingDetailsActivity.this, ObjectiveDetailsActivity.class);
            goalIntent.putExtra("from_index", fromIndex);
            goalIntent.putExtra("objective_id", details.getExtraDetails().getId());
            detailsLauncher.launch(goalIntent);

        } else if (item.getPriority() == ListItem.ItemType.MEETING_ATTACHMENT.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            FileInfo attachment = new FileInfo();
            attachment.setName(details.getExtraDetails().getFileName());
            attachment.setDescription(details.getExtraDetails().getDescription());
            attachment.setUrl(details.getExtraDetails().getFilePath());
            Intent intent = new Intent(this, AttachmentsActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_model", attachment);
            // Attachments open with startActivity, so returning from them never triggers a
            // refetch.
            startActivity(intent);

        } else if (item.getPriority() == ListItem.ItemType.MEETING_WORKSTREAM.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            // A view mode of 1 opens the workstream as a board; any other value opens the action
            // item list.
            if (BrilaLorApplication.getInstance().getViewMode() == 1) {
                Intent boardViewIntent = new Intent(this, BoardViewActivity.class);
                boardViewIntent.putExtra("type_work_stream", details.getExtraDetails().getId());
                boardViewIntent.putExtra("work_stream_name", details.getExtraDetails().getDescription());
                boardViewIntent.putExtra("from_index", getFromIndex());
                startActivity(boardViewIntent);
            } else {
                Intent intent = new Intent(this, ActionItemListActivity.class);
                intent.putExtra("launch_work_stream_ai_key", details.getExtraDetails().getId());
                intent.putExtra("launch_work_stream_name_key", details.getExtraDetails().getDescription());
                intent.putExtra("from_index", getFromIndex());
                startActivity(intent);
            }

        } else if (item.getPriority() == ListItem.ItemType.MEETING_KEY_RESULT.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            Intent keyResultIntent = new Intent(New1On1MeetingDetailsActivity.this, KeyResultActivity.class);
            keyResultIntent.putExtra("metric_id", details.getExtraDetails().getId());
            keyResultIntent.putExtra("from_index", fromIndex);
            detailsLauncher.launch(keyResultIntent);

        } else if (item.getPriority() == ListItem.ItemType.MEETING_NOTES.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            // Notes open the edit dialog only when isEditable; otherwise a tap does nothing.
            if (details.isEditable()) {
                showNoteDialog(item, false);
            }
        } else if (item.getPriority() == ListItem.ItemType.MEETING_TOPIC.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            // Editable topics open the note dialog in topic form; others open topic details, whose
            // RESULT_OK return triggers a refetch.
            if (details.isEditable()) {
                showNoteDialog(item, true);
            } else {
                Intent topicIntent = new Intent(this, TopicDetailsActivity.class);
                topicIntent.putExtra("from_index", fromIndex);
                topicIntent.putExtra("meeting_id", meetingId);
                topicIntent.putExtra("mode", mode);
                topicIntent.putExtra("topic_id", item.getId());
                detailsLauncher.launch(topicIntent);
            }
        } else if (item.getPriority() == ListItem.ItemType.MEETING_AI.ordinal()) {
            MeetingDetails details = (MeetingDetails) item;
            Intent actionItemIntent = new Intent(this, ActionItemDetailsActivity.class);
            actionItemIntent.putExtra("action_item_id", details.getExtraDetails().getId());
            actionItemIntent.putExtra("mode", "update_mode");
            actionItemIntent.putExtra("launch_from_my_work", false);
            actionItemIntent.putExtra("launch_from_meeting", true);
            actionItemIntent.putExtra("from_index", fromIndex);
            detailsLauncher.launch(actionItemIntent);
        }
    }

    @Override
    public void onSave(String desc, boolean isSave, String id, boolean isHtml, String tag) {
        // Only a save sends a request. The dialog's id becomes the parent id in addAgendaItem, and
        // isHtml is not read.
        if (isSave) {
            addAgendaItem(tag, desc, id);

        }
    }
}
