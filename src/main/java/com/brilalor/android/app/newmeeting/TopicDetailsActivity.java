/*
 * Shows one meeting topic and its takeaways in a RecyclerView, and lets the user add takeaways or
 * topics, convert or delete takeaways, and open linked goals, action items, key results,
 * workstreams and attachments. Every network action follows the same path: it gets the meetings
 * handler from DataFactory, sets params and a CompositeKey whose second part names the request,
 * attaches a fresh callback from createApiCallback, and executes. The callback routes by that
 * request name: a topic_details success re-renders the list, a mutation success sets resultOk and
 * refetches, and each failure shows a matching dialog. resultOk is also set when a launched screen
 * returns RESULT_OK, and onBackPressed then reports RESULT_OK to the caller. A tag strip below the
 * list appears in edit mode, and a tag click forwards a string code to tagSelector, which code
 * outside this class attaches through setTagSelector.
 */
package com.brilalor.android.app.newmeeting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.epa.EditTopicDialog;
import app.epa.MeetingDetails;

import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.meeting.holders.ResultCallback;
import app.meeting.holders.TakeawayModeListener;
import app.model.FileInfo;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;
import app.util.UserApi;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.activity.AttachmentsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.MeetingServiceHandler;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dialog.AlertDialogBuilder;

import keyboard.DialogHelper;

/**
 * ## Script Role: Topic/ takeaway details activity.
 * Manages the Details of a single topic & update takeaway mode operations.
 **/

public class TopicDetailsActivity extends WBSuperActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MultiTypeAdapter.ItemClickListener2, EditTopicDialog.OnSaveListener {
    //Components
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View mainView, tagLayout;
    private MultiTypeAdapter adapter;
    /**
     * setupTagViews looks these views up once; onClick resets all of them to the white background
     * and then highlights the clicked one.
     */
    private ImageView tagDefault, tagAi, tagIdea, tagDecision, tagNote, tagGreen, tagDiscussion, tagFyi, tagRed, tagAmber;

    //Objects
    private TakeawayModeListener panelListener;
    /**
     * fetchTopicDetails and each action method reassign this to the instance from DataFactory;
     * loadTopicFromModel reads the topic detail from whichever instance was assigned last.
     */
    private MeetingServiceHandler meetingModel;
    private BrilaLorApplication app;
    /**
     * Attached from outside through setTagSelector. onClick calls it directly, so it must be set
     * before any tag is clicked, and renderTopicList polls until it is non-null.
     */
    private ResultCallback tagSelector;
    /**
     * Holds the last fetched topic. It stays null until a topic_details success, and it is set
     * back to null when the model returns no detail.
     */
    private MeetingDetails topic = null;

    //Strings
    private String meetingId, topicId, mode;

    //Booleans
    private boolean readMode;
    /**
     * Set to true after a mutation succeeds or a launched screen returns RESULT_OK, and nothing in
     * this class sets it back to false. onBackPressed reads it.
     */
    private boolean resultOk;
    /**
     * Registered in onCreate. onItemClick uses it for the goal, action item and key result
     * screens, so their results can trigger a refetch here.
     */
    private ActivityResultLauncher<Intent> takeawayResultLauncher;

    /**
     * Activity-result launcher registration (AndroidX replacement for startActivityForResult).
     */
    private void registerResultLauncher() {
        // Called from onCreate, because AndroidX requires launchers to be registered before the
        // activity reaches the STARTED state.
        takeawayResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onTakeawayResult);
    }

    /**
     * Handles result from launched detail activities if RESULT_OK.
     * Refreshes topic details when data changed.
     */
    private void onTakeawayResult(ActivityResult result) {
        // Any other result code, such as RESULT_CANCELED when the other screen is left with back,
        // leaves resultOk and the list unchanged.
        if (result.getResultCode() == RESULT_OK) {
            resultOk = true;
            // Passes true, like every refetch after the first load. Only onCreate passes false.
            fetchTopicDetails(true);
        }
    }

    // -------------------------------------------------------------------------
    // API callback handling
    // -------------------------------------------------------------------------

    /**
     * Create a listener that handles all model callbacks for this screen:
     * - Updates UI after successful topic/take‑away API calls.
     * - Shows appropriate error dialogs on failures.
     * - Manages request state via hideProgress().
     */
    private EmptyResponseListener createApiCallback() {
        // Anonymous EmptyResponseListener to centralize all network callbacks for this screen.
        return new EmptyResponseListener() {
            // The response object must be the CompositeKey given to setKey, because routing
            // depends entirely on its second part.
            @Override
            public void onSuccess(Object response) {
                // Success responses are assumed to be the CompositeKey passed to setKey;
                // any other object makes this cast throw. The second part of the key names the
                // request.
                CompositeKey key = (CompositeKey) response;
                String requestKey = key.getSecond();

                // Request keys not matched below only hide progress, with no refetch and no
                // change to resultOk.
                if ("topic_details".equals(requestKey)) {
                    // Rendering reads the model and touches views, so loadTopicOnUiThread posts
                    // the work to the UI thread.
                    loadTopicOnUiThread();

                } else if ("add_takeaway_to_topic".equals(requestKey)
                        || "takeaway_convert_to_ai".equals(requestKey)
                        || "delete_takeaway".equals(requestKey)
                        || "add_takeaway".equals(requestKey)
                        || "add_topic".equals(requestKey)) {
                    // After any take‑away or topic mutation, result is considered OK and the topic is refreshed.
                    runOnUiThread(() -> onTakeawayAdded());
                }

                // Progress is hidden for every success, matched or not, once the UI work has been
                // posted, which may be before the list has redrawn.
                hideProgress();
            }

            // Completion and cancellation only end the progress state. They neither refetch nor
            // show a dialog.
            @Override
            public void onComplete() {
                hideProgress();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            /** State callback when take‑away was added/refetched; triggers a re-fetch. */
            private void onTakeawayAdded() {
                // This runs inside runOnUiThread, so the flag is set and the refetch starts on the
                // UI thread.
                setResultOk(TopicDetailsActivity.this, true);  // Sets boolean inside TopicDetailsActivity
                fetchTopicDetailsFromUi(TopicDetailsActivity.this, true); // Starts new fetch
            }

            /** Single centralized error handler: shows network vs specific operation errors. */
            @Override
            public void onError(ErrorInfo errorInfo, Object response) {
                // The network check comes first, so a network failure on any request shows only
                // the internet dialog and never the request-specific one.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(TopicDetailsActivity.this::showInternetError);

                } else if (response instanceof CompositeKey) {
                    // An error without a CompositeKey, or with a request name not listed below
                    // (such as add_takeaway), shows no dialog but still hides progress.
                    String requestKey = ((CompositeKey) response).getSecond();

                    if ("topic_details".equals(requestKey)) {
                        runOnUiThread(TopicDetailsActivity.this::showFetchDetailError);
                    } else if ("add_takeaway_to_topic".equals(requestKey)) {
                        runOnUiThread(TopicDetailsActivity.this::showAddTakeawayError);
                    } else if ("delete_takeaway".equals(requestKey)) {
                        runOnUiThread(TopicDetailsActivity.this::showDeleteTakeawayError);
                    } else if ("takeaway_convert_to_ai".equals(requestKey)) {
                        runOnUiThread(TopicDetailsActivity.this::showConvertAiError);
                    } else if ("add_topic".equals(requestKey)) {
                        runOnUiThread(TopicDetailsActivity.this::showAddTopicError);
                    }
                }
                hideProgress();
            }
        };
    }

    /** AlertDialog shown when adding a topic failed. */
    private void showAddTopicError() {
        // All error dialogs share the app name as title and one positive button that only
        // dismisses the dialog.
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.add_topic_error)
                .setPositiveButton(TopicDetailsActivity::dismissConvertAiError);
        builder.show();
    }

    /**
     * Each of these static handlers only dismisses the dialog it receives, so any of them can
     * serve any dialog's positive button.
     */
    private static void dismissConvertAiError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** AlertDialog shown when convert-to-AI request failed. */
    private void showConvertAiError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.convert_ai_error)
                .setPositiveButton(TopicDetailsActivity::dismissDeleteTakeawayError);
        builder.show();
    }

    private static void dismissDeleteTakeawayError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** AlertDialog shown when delete failed. */
    private void showDeleteTakeawayError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.delete_takeaway_error)
                .setPositiveButton(TopicDetailsActivity::dismissAddTakeawayError);
        builder.show();
    }

    private static void dismissAddTakeawayError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** AlertDialog shown when adding a take-away failed. */
    private void showAddTakeawayError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.add_takeaway_error)
                .setPositiveButton(TopicDetailsActivity::dismissFetchDetailError);
        builder.show();
    }

    private static void dismissFetchDetailError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** AlertDialog for bad responses from topic detail fetch API. */
    private void showFetchDetailError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.fetch_topic_detail_error)
                .setPositiveButton(TopicDetailsActivity::dismissAddTopicError);
        builder.show();
    }

    private static void dismissAddTopicError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shown for any request whose error DialogUtils classifies as a network error. It uses the
     * same message as showNoInternetDialog, which submitNote shows before sending anything.
     */
    private void showInternetError() {
        AlertDialogBuilder builder = new AlertDialogBuilder(TopicDetailsActivity.this);
        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton(TopicDetailsActivity::dismissInternetError);
        builder.show();
    }

    private static void dismissInternetError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Static bridge that lets the anonymous callback start a refetch on the given activity.
     */
    static void fetchTopicDetailsFromUi(TopicDetailsActivity topicDetailsActivity, boolean refresh) {
        topicDetailsActivity.fetchTopicDetails(refresh);
    }

    /**
     * Static setter the callback uses to mark a change. In this class it is only called with true.
     */
    static void setResultOk(TopicDetailsActivity topicDetailsActivity, boolean resultOk) {
        topicDetailsActivity.resultOk = resultOk;
    }

    // -------------------------------------------------------------------------
    // Topic detail load / render
    // -------------------------------------------------------------------------

    /**
     * Launch a call to fetch topic detail
     */
    private void fetchTopicDetails(boolean reloadFlag) {
        meetingModel = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        // The callback matches the second part, topic_details, to route both success and error.
        CompositeKey compositeKey = new CompositeKey("meeting", "topic_details");
        HashMap<String, Object> params = new HashMap<>();
        // topicId comes from the intent extras and is null if the extra was missing.
        params.put("topic_id", topicId);
        meetingModel.setParams(params);
        meetingModel.setKey(compositeKey);
        // Each request gets a new callback object, but all of them use the same routing by request
        // name.
        EmptyResponseListener callback = createApiCallback();
        meetingModel.setListener(callback);
        // onCreate passes false for the first load. Swipe refresh, launched-screen results and
        // post-mutation refetches pass true.
        meetingModel.execute(reloadFlag);
    }

    /** Renders the fetched topic on the UI thread. */
    private void loadTopicOnUiThread() {
        runOnUiThread(this::loadTopicFromModel);
    }

    /**
     * Reads the fetched topic detail from the model and renders it when present.
     */
    private void loadTopicFromModel() {
        // If the model returns null, topic becomes null and the list keeps its previous rows.
        topic = meetingModel.getTopicDetail();
        if (topic != null) {
            renderTopicList();
        }
    }

    /**
     * Renders the topic detail object into a list
     * 1st:the topic visual
     * then the edit buttons when not in read mode
     * then the take-away visuals
     */
    @SuppressLint("NotifyDataSetChanged")
    private void renderTopicList() {

        // Tag visibility for take-away entry
        updateTagVisibility();

        // Order of rows: the topic itself first, then the edit buttons row in edit mode only, then
        // the topic's takeaways.
        List<ListItem> userList = new ArrayList<>();
        // Each render forces the topic public and copies the screen's readMode onto it before it
        // becomes the first row.
        topic.setPublic(true);
        topic.setRead(readMode);
        userList.add(topic);

        if (!readMode) {
            ListItem metric = new ListItem();
            metric.setLabel("EDIT_MODE");
            metric.setKey("TOPIC");
            // The row type travels in the priority field as an ItemType ordinal, the same value
            // onItemClick reads to route clicks.
            metric.setPriority(ListItem.ItemType.MEETING_AGENDA_NOTE_BUTTONS.ordinal());
            userList.add(metric);
        }

        // Null or empty takeaways give only the topic row, plus the buttons row in edit mode. For
        // example, three takeaways in edit mode give five rows: topic, buttons, then the three
        // takeaways.
        if (topic.getTakeaways() != null && topic.getTakeaways().size() > 0) {
            // Every takeaway is cast to MeetingDetails, so any other ListItem type here throws.
            // Each one inherits the screen's readMode.
            for (int i = 0; i < topic.getTakeaways().size(); i++) {
                ((MeetingDetails) topic.getTakeaways().get(i)).setRead(readMode);
            }

            userList.addAll(topic.getTakeaways());
        }

        // The adapter is created on the first render only. Later renders replace its items.
        if (adapter == null) {
            adapter = new MultiTypeAdapter(this, this);
            recyclerView.setAdapter(adapter);
        }

        adapter.setItems(userList);
        // A full data-set change is signalled because the whole row list is rebuilt on each
        // render.
        adapter.notifyDataSetChanged();

        // Select the default tag once the tag selector has been attached.
        Handler handler = new Handler();
        // Re-posts itself every 500 ms while tagSelector is null. Once tagSelector is set, it
        // clicks the default tag, which sends "0" to tagSelector and highlights that view. The
        // polling has no limit.
        Runnable r = new Runnable() {
            public void run() {
                if (getTagSelector(TopicDetailsActivity.this) != null) {
                    getTagDefault(TopicDetailsActivity.this).performClick();
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };

        // Each render starts its own poll, so several renders that happen before tagSelector is
        // set queue several default-tag clicks.
        handler.postDelayed(r, 500);
    }

    // -------------------------------------------------------------------------
    // UI setup (recycler, swipe, header, tags)
    // -------------------------------------------------------------------------

    /** Header title */
    private void setupActionBar() {
        initToolbar();
        // The title is the fixed string "Meetings", whatever the topic is.
        setToolbarTitle("Meetings");
    }

    /** Recycler view, swipe to refresh and tag views setup */
    private void initViews() {
        mainView = findViewById(R.id.main);
        mainView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // Hides any keyboard left open by the previous screen as soon as the root view is found.
        DialogUtils.hideKeyboard(mainView);
        // Swipe refresh hook
        swipeRefreshLayout = findViewById(R.id.swipeToRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The tag strip starts hidden. setEditPanelVisible and setEditPanelVisibleOnResume toggle
        // it later, and they are registered only in edit mode.
        tagLayout = findViewById(R.id.tag_layout);
        tagLayout.setVisibility(View.GONE);

        // Must run before renderTopicList and onClick, which use every tag field without null
        // checks.
        setupTagViews(); // all the tags

        // Recycler view setup
        recyclerView = findViewById(R.id.recyclerView);
        // Uses the application context from AppHolder for the layout manager, with a vertical,
        // non-reversed layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The divider decoration uses the list_divider_bigger drawable between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, 1, ContextCompat.getDrawable(this, R.drawable.list_divider_bigger));
        recyclerView.addItemDecoration(itemDecoration);

        // Allow refresh only when list is at top.
        recyclerView.getViewTreeObserver().addOnScrollChangedListener(this::updateRefreshEnabled);
    }

    /** setup ImageView tags */
    private void setupTagViews() {

        // Tag default
        if (tagDefault == null) {
            // Each view is looked up and given this activity as its click listener only on the
            // first call. A repeat call just resets visibility.
            tagDefault = findViewById(R.id.tag_default);//ImageView
            tagDefault.setOnClickListener(this);
        }
        // This first set shows default, AI, idea, green, red and amber and hides decision, note,
        // discussion and fyi. Every render replaces it through updateTagVisibility.
        tagDefault.setVisibility(View.VISIBLE);

        // Tag Ai
        if (tagAi == null) {
            tagAi = findViewById(R.id.tag_ai);
            tagAi.setOnClickListener(this);
        }
        tagAi.setVisibility(View.VISIBLE);

        // Tag Idea
        if (tagIdea == null) {
            tagIdea = findViewById(R.id.tag_idea);
            tagIdea.setOnClickListener(this);
        }
        tagIdea.setVisibility(View.VISIBLE);

        // Tag Decision
        if (tagDecision == null) {
            tagDecision = findViewById(R.id.tag_decision);
            tagDecision.setOnClickListener(this);
        }
        tagDecision.setVisibility(View.GONE);

        // Tag Note
        if (tagNote == null) {
            tagNote = findViewById(R.id.tag_note);
            tagNote.setOnClickListener(this);
        }
        tagNote.setVisibility(View.GONE);

        // Tag Green
        if (tagGreen == null) {
            tagGreen = findViewById(R.id.tag_green);
            tagGreen.setOnClickListener(this);
        }
        tagGreen.setVisibility(View.VISIBLE);

        // Tag Discussion
        if (tagDiscussion == null) {
            tagDiscussion = findViewById(R.id.tag_discussion);
            tagDiscussion.setOnClickListener(this);
        }
        tagDiscussion.setVisibility(View.GONE);

        // Tag Fyi
        if (tagFyi == null) {
            tagFyi = findViewById(R.id.tag_fyi);
            tagFyi.setOnClickListener(this);
        }
        tagFyi.setVisibility(View.GONE);

        // Tag Red
        if (tagRed == null) {
            tagRed = findViewById(R.id.tag_red);
            tagRed.setOnClickListener(this);
        }
        tagRed.setVisibility(View.VISIBLE);

        // Tag Amber
        if (tagAmber == null) {
            tagAmber = findViewById(R.id.tag_amber);
            tagAmber.setOnClickListener(this);
        }
        tagAmber.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the tag set used for topic take-aways
     */
    private void updateTagVisibility() {

        // The takeaway set shows default, AI, idea, decision, note and discussion, and hides
        // green, fyi, red and amber. It is applied on every render, after setupTagViews has chosen
        // its first set.
        tagDefault.setVisibility(View.VISIBLE); // Default
        tagAi.setVisibility(View.VISIBLE); // Ai
        tagIdea.setVisibility(View.VISIBLE); // Idea
        tagDecision.setVisibility(View.VISIBLE); // Decision
        tagNote.setVisibility(View.VISIBLE); // Note

        tagGreen.setVisibility(View.GONE); // green
        tagDiscussion.setVisibility(View.VISIBLE); // discussion
        tagFyi.setVisibility(View.GONE); // fyi
        tagRed.setVisibility(View.GONE); // Red
        tagAmber.setVisibility(View.GONE); // Amber
    }

    /**
     * Update swipe-to-refresh depending on whether list is scrolled to top.
     */
    private void updateRefreshEnabled() {
        // An offset of 0 means the list is at its very top. Any positive offset disables
        // pull-to-refresh, so a pull only refreshes from the top.
        int offset = recyclerView.computeVerticalScrollOffset();
        swipeRefreshLayout.setEnabled(offset == 0);
    }

    @Override
    public void onRefresh() {
        // The keyboard is hidden only when the tag strip is showing, which happens only through
        // the edit-mode keyboard listeners.
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(tagLayout);
        }
        // The spinner stops at once, so it does not wait for the fetch that follows.
        swipeRefreshLayout.setRefreshing(false);
        fetchTopicDetails(true);
    }

    // -------------------------------------------------------------------------
    // API call helpers (actions)
    // -------------------------------------------------------------------------

    /**
     * Launch a call to convert a take-away into an action item
     *
     * @param id for the take-away
     */
    public void convertTakeawayToAi(String id) {
        // Uses the same request pattern as fetchTopicDetails. A success sets resultOk and
        // refetches, and a failure shows the convert-to-AI dialog.
        meetingModel = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        HashMap<String, Object> params = new HashMap<>();
        CompositeKey compositeKey = new CompositeKey("meeting", "takeaway_convert_to_ai");
        params.put("takeaway_id", id);
        // meetingId comes from the intent extras and is sent as given, even when it is null.
        params.put("meeting_id", meetingId);
        meetingModel.setParams(params);
        meetingModel.setKey(compositeKey);
        EmptyResponseListener callback = createApiCallback();
        meetingModel.setListener(callback);
        meetingModel.execute(true);
    }

    /**
     * Delete this take-away and refresh UI
     *
     * @param takeawayId of the take-away to remove
     */
    public void deleteTakeaway(String takeawayId) {
        // Routed under delete_takeaway: a success sets resultOk and refetches, and a failure shows
        // the delete dialog.
        meetingModel = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        HashMap<String, Object> params = new HashMap<>();
        CompositeKey compositeKey = new CompositeKey("meeting", "delete_takeaway");
        params.put("takeaway_id", takeawayId);
        params.put("meeting_id", meetingId);
        meetingModel.setParams(params);
        meetingModel.setKey(compositeKey);
        EmptyResponseListener callback = createApiCallback();
        meetingModel.setListener(callback);
        meetingModel.execute(true);
    }

    // -------------------------------------------------------------------------
    // Dialogs / input: topic & take‑away
    // -------------------------------------------------------------------------

    /**
     * Open & populate topic editor dialog
     */
    public void openTopicDialog(ListItem data, boolean openTopic) {
        // data must be a MeetingDetails. Its description text is loaded as the dialog's HTML and
        // its tag as the preselected tag.
        MeetingDetails details = (MeetingDetails) data;
        String info = details.getDescription();
        // openTopic is true when the dialog opens from a topic row and false when it opens from a
        // notes row. onSave later receives that choice as its topic argument.
        EditTopicDialog topicDialog = new EditTopicDialog(this, openTopic);
        topicDialog.setHtml(info);
        topicDialog.setSaveListener(this);
        topicDialog.setParentId(details.getId());
        // The row's current tag is preselected, so saving without changing it keeps the same tag.
        topicDialog.selectTag(details.getTag());
        topicDialog.setOwnerActivity(this);
        topicDialog.show();
    }

    /**
     * Submit / Post take-away after input. Hides the keyboard first while the tag panel is visible.
     *
     * @param info       the text for the note (main note)
     * @param noteField  an EditText hosting the Input
     * @param takeawayId tag selected for the take-away
     */
    public void submitNote(String info, EditText noteField, String takeawayId) {
        if (tagLayout.getVisibility() == View.VISIBLE) {
            DialogUtils.hideKeyboard(mainView);
        }

        // The field is cleared before any check, so the empty-text toast and the offline dialog
        // both still discard what was typed.
        noteField.setText("");

        // The network is checked before the text, so being offline with empty text shows the
        // dialog and not the toast.
        if (CommonUtils.isNetworkAvailable()) {

            if (TextUtils.isEmpty(info)) {
                showToastAsync("Note or takeaway cannot be empty", Toast.LENGTH_SHORT);
            } else {
                // The takeawayId argument is sent as the tag, and "0" is sent as the id.
                addTakeaway(takeawayId, info, "0");
            }
        } else {
            noteField.setText("");
            showNoInternetDialog();
        }
    }

    private void addTakeaway(String takeawayId, String info, String details) {

        // Posts the user's code and description with an event name before the request starts,
        // whatever the request's outcome.
        UserApi.postUserEmail(app.getUserInfo().getCode(), app.getUserInfo().getDescription(), "A_MEETING-TAKEAWAY_ADDED");

        meetingModel = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        // The callback routes add_takeaway_to_topic: a success sets resultOk and refetches, and a
        // failure shows the add-takeaway dialog.
        CompositeKey compositeKey = new CompositeKey("meeting", "add_takeaway_to_topic");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meetingId);
        params.put("topic_id", topicId);
        // The tag param carries the selected tag code, and the id param carries either the id from
        // onSave or "0" from submitNote.
        params.put("tag", takeawayId);
        params.put("id", details);
        params.put("description", info);
        meetingModel.setParams(params);
        meetingModel.setKey(compositeKey);
        EmptyResponseListener callback = createApiCallback();
        meetingModel.setListener(callback);
        meetingModel.execute(true);
    }

    private void addTopic(String takeawayId, String info, String details) {

        // Unlike addTakeaway, this sends no topic_id and posts no user event. Success and failure
        // are routed under add_topic.
        meetingModel = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        CompositeKey compositeKey = new CompositeKey("meeting", "add_topic");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meetingId);
        params.put("id", details);
        params.put("tag", takeawayId);
        params.put("description", info);
        meetingModel.setParams(params);
        meetingModel.setKey(compositeKey);
        EmptyResponseListener callback = createApiCallback();
        meetingModel.setListener(callback);
        meetingModel.execute(true);
    }

    //No network dialog
    private void showNoInternetDialog() {
        // Shown by submitNote when CommonUtils reports no network, before any request is made.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);

        builder.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_check_internet)
                .setPositiveButton(TopicDetailsActivity::dismissNoInternetDialog);

        builder.show();
    }

    private static void dismissNoInternetDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // -------------------------------------------------------------------------
    // Other UI helpers
    // -------------------------------------------------------------------------

    private void setEditPanelVisible(boolean isVisible) {
        // panelListener is attached from outside through setPanelListener and may still be null
        // when the keyboard listener fires.
        if (panelListener != null) {
            panelListener.setInputExpanded(isVisible);
        }

        if (tagLayout != null) {
            if (isVisible) {
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike setEditPanelVisible, this skips panelListener as well when tagLayout is null.
     */
    private void setEditPanelVisibleOnResume(boolean isVisible) {
        if (tagLayout != null) {
            if (panelListener != null) {
                panelListener.setInputExpanded(isVisible);
            }

            if (isVisible) {
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * handle back press
     */
    @Override
    public void onBackPressed() {
        // Returns RESULT_OK only if something changed here or in a launched screen. Otherwise the
        // activity's default result stands.
        if (resultOk) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_meeting_details);
        app = (BrilaLorApplication) getApplication();
        // The extras must be read before the mode check below and before the first fetch, which
        // sends topicId.
        readIntentExtras();
        setupActionBar();
        initViews();

        // Requires the mode extra: a null mode throws here. Any value other than read_mode puts
        // the screen in edit mode.
        readMode = mode.equals("read_mode");

        if (!readMode) {
            // The keyboard listener, and with it the tag strip, exists only in edit mode.
            DialogHelper.setKeyboardListener(TopicDetailsActivity.this, this::setEditPanelVisible);
        }
        fetchTopicDetails(false);
        // Registration happens after the first fetch starts but still inside onCreate, so it comes
        // before the activity is started.
        registerResultLauncher();
    }

    @Override
    protected void onResume() {
        // Replaces the keyboard listener with the resume variant in edit mode. readMode is already
        // set, because onCreate runs before every first onResume.
        if (!readMode) {
            DialogHelper.setKeyboardListener(TopicDetailsActivity.this, this::setEditPanelVisibleOnResume);
        }
        super.onResume();
    }

    /**
     * Intent extras
     */
    private void readIntentExtras() {
        // The three fields stay null if there is no intent or the extras are missing.
        if (getIntent() != null) {
            meetingId = getIntent().getStringExtra("meeting_id");
            topicId = getIntent().getStringExtra("topic_id");
            mode = getIntent().getStringExtra("mode");
        }
    }

    // -------------------------------------------------------------------------
    // Click handling
    // -------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Every tag is reset to the white background first, so at most one tag looks selected
        // after the click.
        tagDefault.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagAi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagIdea.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagDecision.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagNote.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagGreen.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagDiscussion.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagFyi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagRed.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));
        tagAmber.setBackground(ContextCompat.getDrawable(AppHolder.getInstance().getApplication(), R.drawable.tag_background_white));

        // Each tag id maps to a fixed string code for tagSelector, from "0" for default through
        // "9" for amber, in the order of these branches.
        int id = view.getId();
        if (id == R.id.tag_default) {
            tagSelector.onResult("0");
            tagDefault.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_ai) {
            tagSelector.onResult("1");
            tagAi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_idea) {
            tagSelector.onResult("2");
            tagIdea.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_decision) {
            tagSelector.onResult("3");
            tagDecision.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_note) {
            tagSelector.onResult("4");
            tagNote.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_green) {
            tagSelector.onResult("5");
            tagGreen.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_discussion) {
            tagSelector.onResult("6");
            tagDiscussion.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_fyi) {
            tagSelector.onResult("7");
            tagFyi.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_red) {
            tagSelector.onResult("8");
            tagRed.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
        } else if (id == R.id.tag_amber) {
            // Amber sets its background before it calls tagSelector; every other branch calls
            // tagSelector first.
            tagAmber.setBackground(ContextCompat.getDrawable(AppHolder.getInstance()
                    .getApplication(), R.drawable.tag_background));
            tagSelector.onResult("9");
        }
    }

    /**
     * Handle click on the row, and decide which Object was clicked.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem data, int position, View view) {
        // The row type is read from the priority field as an ItemType ordinal, the same encoding
        // renderTopicList uses for the buttons row.
        int index = data.getPriority();
        if (index == ListItem.ItemType.MEETING_GOAL.ordinal()) {
            Intent goalIntent = new Intent(this, ObjectiveDetailsActivity.class);
            MeetingDetails obj = (MeetingDetails) data;
            goalIntent.putExtra("from_index", fromIndex);
            goalIntent.putExtra("objective_id", obj.getExtraDetails().getId());
            // The goal, action item and key result screens open through takeawayResultLauncher, so
            // a RESULT_OK from them sets resultOk and refetches. The workstream and attachment
            // screens use startActivity, and their return triggers nothing.
            takeawayResultLauncher.launch(goalIntent);

        } else if (index == ListItem.ItemType.MEETING_AI.ordinal()) {
            Intent aiDetails = new Intent(this, ActionItemDetailsActivity.class);
            MeetingDetails obj = (MeetingDetails) data;
            aiDetails.putExtra("action_item_id", obj.getExtraDetails().getId());
            // The action item screen opens in update mode and is told that it was launched from a
            // meeting, not from my work.
            aiDetails.putExtra("mode", "update_mode");
            aiDetails.putExtra("launch_from_my_work", false);
            aiDetails.putExtra("launch_from_meeting", true);
            aiDetails.putExtra("from_index", fromIndex);
            takeawayResultLauncher.launch(aiDetails);

        } else if (index == ListItem.ItemType.MEETING_TOPIC.ordinal()) {
            MeetingDetails details = (MeetingDetails) data;
            // Topics and notes open the editor only when isEditable() is true. The flag passed
            // tells the dialog whether it edits a topic.
            if (details.isEditable()) {
                // Topic rows open the editor only when isEditable() returns true. Otherwise the
                // tap does nothing.
                openTopicDialog(data, true);
            }

        } else if (index == ListItem.ItemType.MEETING_WORKSTREAM.ordinal()) {
            MeetingDetails obj = (MeetingDetails) data;

            // A view mode of 1 opens the board screen; any other value opens the action item list
            // for the workstream.
            if (BrilaLorApplication.getInstance().getViewMode() == 1) {
                Intent workStreamActivity = new Intent(this, BoardViewActivity.class);
                workStreamActivity.putExtra("type_work_stream", obj.getExtraDetails().getId());
                workStreamActivity.putExtra("work_stream_name", obj.getExtraDetails().getDescription());
                workStreamActivity.putExtra("from_index", getFromIndex());
                startActivity(workStreamActivity);

            } else {
                Intent i = new Intent(this, ActionItemListActivity.class);
                i.putExtra("launch_work_stream_ai_key", obj.getExtraDetails().getId());
                i.putExtra("launch_work_stream_name_key", obj.getExtraDetails().getDescription());
                i.putExtra("from_index", getFromIndex());
                startActivity(i);
            }

        } else if (index == ListItem.ItemType.MEETING_KEY_RESULT.ordinal()) {
            Intent i = new Intent(this, KeyResultActivity.class);
            MeetingDetails obj = (MeetingDetails) data;
            i.putExtra("metric_id", obj.getExtraDetails().getId());
            i.putExtra("from_index", fromIndex);
            takeawayResultLauncher.launch(i);

        } else if (index == ListItem.ItemType.MEETING_ATTACHMENT.ordinal()) {
            MeetingDetails item = (MeetingDetails) data;
            // The attachment is rebuilt from the row's extra details rather than passed as the
            // row object.
            FileInfo attachmentModel = new FileInfo();
            attachmentModel.setName(item.getExtraDetails().getFileName());
            attachmentModel.setDescription(item.getExtraDetails().getDescription());
            attachmentModel.setUrl(item.getExtraDetails().getFilePath());

            Intent intent = new Intent(this, AttachmentsActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("launch_from_meeting", true);
            intent.putExtra("attachment_model", attachmentModel);
            startActivity(intent);

        } else if (index == ListItem.ItemType.MEETING_NOTES.ordinal()) {
            MeetingDetails details = (MeetingDetails) data;
            if (details.isEditable()) {
                // Notes rows open the same editor with false, so the dialog knows it is not
                // editing a topic.
                openTopicDialog(data, false);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Events / misc
    // -------------------------------------------------------------------------

    @Override
    public void onSave(String data, boolean takeaway, String id, boolean topic, String tagId) {
        // Only saves flagged as takeaway send a request, and a save with takeaway false does
        // nothing here. The topic flag picks add_topic over add_takeaway_to_topic.
        if (takeaway) {
            if (topic) {
                addTopic(tagId, data, id);
            } else {
                addTakeaway(tagId, data, id);
            }
        }
    }

    public void setPanelListener(TakeawayModeListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * Code outside this class attaches this. Until it is set, onClick cannot be used and
     * renderTopicList's poll keeps waiting.
     */
    public void setTagSelector(ResultCallback listener) {
        this.tagSelector = listener;
    }

    /**
     * Static accessors that let the anonymous Runnable in renderTopicList read these fields from
     * the activity.
     */
    static ResultCallback getTagSelector(TopicDetailsActivity topicDetailsActivity) {
        return topicDetailsActivity.tagSelector;
    }

    static ImageView getTagDefault(TopicDetailsActivity topicDetailsActivity) {
        return topicDetailsActivity.tagDefault;
    }
}
