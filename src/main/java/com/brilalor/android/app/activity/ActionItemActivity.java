/*
 * Loads one action item by id in the background, shows its fields, lets the user change them where
 * the item's permission checks for the current user allow it, and sends the edited values back.
 * onCreate shows a progress dialog and starts ActionItemTask with the shared handler; the 670
 * branch expects actionItem to have been set through setActionItem, then computes the edit flags,
 * builds the state and RAG popups and fills the views in initActionItemUI. Every edit writes into
 * the selected* fields and raises isUpdated, and the save button sends those fields through
 * UpdateActionItemTask. The 532 branch reads the response stored by setActionItemUpdateResponse to
 * sync the application's cached My Work and Today lists and the local database, then closes the
 * screen.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ActionItemAware;
import com.brilalor.android.app.aware.ActionItemUpdateResponseAware;
import com.brilalor.android.app.model.ActionItem;
import com.brilalor.android.app.model.ActionItemUpdateResponse;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.MyWorkStream;
import com.brilalor.android.app.model.Owner;
import com.brilalor.android.app.model.OwnerProfile;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.WBMonth;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.popup.PopupActionItem;
import com.brilalor.android.app.popup.PopupQuickAction;
import com.brilalor.android.app.richtext.WBHtml;
import com.brilalor.android.app.task.ActionItemTask;
import com.brilalor.android.app.task.UpdateActionItemTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDatePickerDialog;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.Calendar;

/**
 * The Class ActionItemActivity used to show Action Item Screen.
 */
public class ActionItemActivity extends Activity implements ActionItemAware, ActionItemUpdateResponseAware {

    /**
     * The Constant TAG.
     */
    private final static String TAG = ActionItemActivity.class.getSimpleName();

    /**
     * The WorkStream Name TextView.
     */
    private TextView workStreamNameTextView;

    /**
     * The due date TextView.
     */
    private TextView dueDateTextView;

    /**
     * The WorkStream ImageView.
     */
    private ImageView workStreamImageView;

    /**
     * The due date ImageView.
     */
    private ImageView dueDateImageView;

    /**
     * The menu button.
     */
    private ImageButton menuButton;

    /**
     * The save button.
     */
    private Button saveButton;

    /**
     * The status Image View.
     */
    private ImageView statusImageView;

    /**
     * The status Text View.
     */
    private TextView statusTextView;

    /**
     * The rag Text View.
     */
    private TextView ragTextView;

    /**
     * The assign Text View.
     */
    private TextView assignTextView;

    /**
     * The added Text View.
     */
    private TextView addedTextView;

    /**
     * The priority Text View.
     */
    private TextView priorityTextView;

    /**
     * The priority Image View.
     */
    private ImageView priorityImageView;

    /**
     * The rag Image View.
     */
    private ImageView ragImageView;

    /**
     * The assign Image View.
     */
    private ImageView assignImageView;

    /**
     * The Container attachment RelativeLayout.
     */
    private RelativeLayout attachmentContainerLayout;

    /**
     * The Container comments RelativeLayout.
     */
    private RelativeLayout commentsContainerLayout;

    /**
     * The action work stream LinearLayout.
     */
    private LinearLayout actionWorkStreamLayout;

    /**
     * The action date LinearLayout.
     */
    private LinearLayout actionDateLayout;

    /**
     * The action state LinearLayout.
     */
    private LinearLayout actionStateLayout;

    /**
     * The action rag LinearLayout.
     */
    private LinearLayout actionRagLayout;

    /**
     * The action assignee LinearLayout.
     */
    private LinearLayout actionAssigneeLayout;

    /**
     * The action priority LinearLayout.
     */
    private LinearLayout actionPriorityLayout;

    /**
     * The attachment TextView.
     */
    private TextView attachmentCountTextView;

    /**
     * The comments TextView.
     */
    private TextView commentsCountTextView;

    /**
     * The Description EditText.
     */
    private EditText descriptionEditText;

    /**
     * The Note EditText.
     */
    private EditText noteEditText;

    /**
     * The progress dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The self-id.
     */
    private int selfId;

    /**
     * The is updated flag.
     */
    private boolean isUpdated = false;

    /**
     * The is note updated flag.
     */
    private boolean isNoteUpdated = false;

    /**
     * The is enabled for edit mode flag.
     */
    private boolean isEnabledForEditMode = false;

    /**
     * The is enabled for edit mode for description flag.
     */
    private boolean isEnabledForEditModeDescription = false;

    /**
     * The is enabled for edit mode for state flag.
     */
    private boolean isEnabledForState = false;

    /**
     * The is from brilalor url in notification or from uri to app flag.
     */
    private boolean isFromUriToApp = false;

    /**
     * The current selected workStream-id.
     */
    private int selectedWorkStreamId;

    /**
     * The current selected member-id.
     */
    private int selectedMemberId;

    /**
     * The current selected state-id.
     */
    private int selectedStateId;

    /**
     * The current selected rag-id.
     */
    private int selectedRagId;

    /**
     * The current selected priority-id.
     */
    private int selectedPriorityId;

    /**
     * The current selected workStream name.
     */
    private String selectedWorkStreamName;

    /**
     * The current selected Member name.
     */
    private String selectedMemberName;

    /**
     * Flag to check if the activity is launched from the my work action item screen.
     */
    private boolean isFromMyWork;

    /**
     * Flag to check if the activity is launched from the my today action item screen.
     */
    private boolean isFromToday;

    /**
     * The action item for which we see the detail.
     */
    private ActionItem actionItem;

    /**
     * The response of the action item update.
     */
    private ActionItemUpdateResponse actionItemUpdateResponse;

    /**
     * The rag quick action.
     */
    private PopupQuickAction ragQuickAction;

    /**
     * The state quick action.
     */
    private PopupQuickAction stateQuickAction;

    /**
     * The select date calendar.
     */
    private Calendar selectedCalendar;

    /**
     * Cast from getApplication() in onCreate; it supplies the user profile and holds the in-memory
     * My Work and Today lists that the 532 branch edits. The other state works in pairs: isUpdated
     * gates the save request, isNoteUpdated decides whether the note is re-encoded, the three
     * permission flags stay false until the 670 branch sets them, and a null selectedCalendar
     * means the item has no due date.
     */
    private BrilaLorApplication application;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_item);

        // Reports this screen to the tracker once per creation, before any data has loaded.
        BrilaLorApplication.sendScreenTracker("Action Item View");
        application = (BrilaLorApplication) getApplication();

        menuButton = (ImageButton) findViewById(R.id.buttonMenu);
        saveButton = (Button) findViewById(R.id.button_save);
        addedTextView = (TextView) findViewById(R.id.text_view_ai_added);

        priorityTextView = (TextView) findViewById(R.id.text_view_ai_priority);
        priorityImageView = (ImageView) findViewById(R.id.image_view_ai_priority);

        descriptionEditText = (EditText) findViewById(R.id.edit_text_ai_description);
        noteEditText = (EditText) findViewById(R.id.edit_text_ai_notes);

        attachmentCountTextView = (TextView) findViewById(R.id.text_view_ai_attachments);
        commentsCountTextView = (TextView) findViewById(R.id.text_view_ai_comments);

        workStreamNameTextView = (TextView) findViewById(R.id.text_view_ai_workstream_name);
        dueDateTextView = (TextView) findViewById(R.id.text_view_ai_due_date);

        statusTextView = (TextView) findViewById(R.id.text_view_ai_status);
        ragTextView = (TextView) findViewById(R.id.text_view_ai_reg);
        assignTextView = (TextView) findViewById(R.id.text_view_ai_assigned);

        workStreamImageView = (ImageView) findViewById(R.id.image_view_ai_workstream);
        dueDateImageView = (ImageView) findViewById(R.id.image_view_ai_due_date);

        statusImageView = (ImageView) findViewById(R.id.image_view_ai_status);
        ragImageView = (ImageView) findViewById(R.id.image_view_ai_reg);
        assignImageView = (ImageView) findViewById(R.id.image_view_ai_assigned);

        this.attachmentContainerLayout = (RelativeLayout) findViewById(R.id.layout_action_item_attachments);
        this.commentsContainerLayout = (RelativeLayout) findViewById(R.id.layout_action_item_comments);

        this.actionWorkStreamLayout = (LinearLayout) findViewById(R.id.layout_action_work_stream);
        this.actionDateLayout = (LinearLayout) findViewById(R.id.layout_action_date);
        this.actionStateLayout = (LinearLayout) findViewById(R.id.layout_action_state);
        this.actionRagLayout = (LinearLayout) findViewById(R.id.layout_action_rag);
        this.actionAssigneeLayout = (LinearLayout) findViewById(R.id.layout_action_assignee);
        this.actionPriorityLayout = (LinearLayout) findViewById(R.id.layout_action_priority);

        // selfId is read once here and compared with owner ids throughout, so the application
        // profile must already be loaded when this screen opens.
        selfId = application.getProfile().getId();

        Intent intent = getIntent();
        this.isFromUriToApp = intent.getBooleanExtra("is_for_uri_to_app_notification", false);
        // A missing extra gives id 0, which is still sent to the task; the failure then shows up
        // through the handler's 671 branch rather than here.
        final int actionItemId = intent.getIntExtra("action_item_id", 0);
        // These two flags choose which cached lists the 532 branch changes after a save; when both
        // are false the screen was opened from somewhere else, such as a workstream or a
        // notification link.
        this.isFromMyWork = intent.getBooleanExtra("launch_from_my_work", false);
        this.isFromToday = intent.getBooleanExtra("launch_from_my_today", false);

        // The dialog is dismissed at the end of initActionItemUI on success, in the 671 branch on
        // failure, or by BrilaLorHandler for other codes through getProgressDialog.
        progressDialog = ProgressDialog.show(ActionItemActivity.this, "", getString(R.string.text_wait));

        // Offline, no request is made; code 206 has no case in this handler's switch, so it falls
        // through to the base handler along with the open progress dialog.
        if (WBUtils.isInternetConnected()) {
            ActionItemTask actionItemTask = new ActionItemTask(this, handler, actionItemId);
            actionItemTask.execute();
        }
        else {
            // No connection
            handler.sendEmptyMessage(206);
        }

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu button acts as back, so it also goes through the override below that
                // clears the shared current item.
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so a dialog or the next screen is not covered by
                // it.
                WBUtils.hideSoftKeyboard(ActionItemActivity.this);

                // Three outcomes: edited with a non-empty description sends the update; an empty
                // description shows a warning whether or not anything changed; unchanged with a
                // description closes the screen without a request.
                if (isUpdated && !WBUtils.isEmpty(descriptionEditText)) {
                    // A new dialog is assigned to the field so the handler's 532 and 533 branches
                    // dismiss this one and not the one from loading.
                    progressDialog = ProgressDialog.show(ActionItemActivity.this, "", getString(R.string.text_wait));

                    // It reuses the id from the launch intent, captured as final above, so the
                    // update goes to the item that was loaded.
                    UpdateActionItemTask updateActionItemTask = new UpdateActionItemTask(ActionItemActivity.this, handler, actionItemId);
                    updateActionItemTask.setDescription(descriptionEditText.getText().toString());

                    if (selectedCalendar != null) {
                        // Built as month text, a space, the day, a comma and the year; for day 7
                        // the middle reads " 7, " and the year follows in full. WBMonth takes the
                        // same 0-based index that Calendar.MONTH returns.
                        updateActionItemTask.setDueDate(WBMonth.valueOf(selectedCalendar.get(Calendar.MONTH)).getMonth() + " "
                                + selectedCalendar.get(Calendar.DAY_OF_MONTH) + ", " + selectedCalendar.get(Calendar.YEAR));
                    }
                    else {
                        // A null selectedCalendar stands for no due date, so the update carries no
                        // date rather than a default.
                        updateActionItemTask.setDueDate(null);
                    }

                    if (isNoteUpdated) {
                        // Only an edited note is converted from the styled editor text to HTML;
                        // otherwise the stored note is sent back as it was, so viewing without
                        // editing never re-encodes it.
                        String resultNote = WBHtml.toHtml(noteEditText.getText());
                        AppLog.d(TAG, "\n\n to html ---------\n" + resultNote);
                        updateActionItemTask.setNote(resultNote);
                    }
                    else {
                        updateActionItemTask.setNote(actionItem.getNote());
                    }

                    // All five selections were seeded from the loaded item in initActionItemUI, so
                    // fields the user left alone are sent with their current values.
                    updateActionItemTask.setState(selectedStateId);
                    updateActionItemTask.setRag(selectedRagId);
                    updateActionItemTask.setPriority(selectedPriorityId);
                    updateActionItemTask.setWorkStreamId(selectedWorkStreamId);
                    updateActionItemTask.setAssigneeId(selectedMemberId);
                    updateActionItemTask.execute();
                }
                else if (WBUtils.isEmpty(descriptionEditText)) {
                    // The dialog only informs; the screen stays open so the user can type a
                    // description and save again.
                    new WBDialog(ActionItemActivity.this).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_description_empty)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else {
                    // Nothing changed, so closing needs no request; setResult is never called on
                    // this path.
                    onBackPressed();
                }
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Work stream selected
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // Request 101 is the workstream picker started from the workstream row; the name must
            // be present in the extras, as toUpperCase is called on it.
            selectedWorkStreamName = data.getStringExtra("work_stream_name");
            selectedWorkStreamId = data.getIntExtra("work_stream_id", 0);
            workStreamNameTextView.setText(selectedWorkStreamName.toUpperCase());
            workStreamImageView.setImageResource(R.drawable.menu_workstreams_blue);

            // Changing the workstream resets the assignee to the current user, both in the
            // selection sent on save and in the label.
            selectedMemberId = this.selfId;
            selectedMemberName = getString(R.string.text_myself);
            assignTextView.setText(getString(R.string.text_myself));

            // The flag is raised only for a RESULT_OK reply; a cancelled picker leaves the
            // selections and the flag as they were.
            isUpdated = true;
        }

        // Assignee selected
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // Request 102 is the assignee picker; a missing id extra gives 0.
            selectedMemberName = data.getStringExtra("member_name");
            selectedMemberId = data.getIntExtra("member_id", 0);

            // The user's own id shows the localized "myself" label, but selectedMemberName keeps
            // the name the picker returned, and that name is what the cache objects store after a
            // save.
            if (selectedMemberId == this.selfId) {
                assignTextView.setText(getString(R.string.text_myself));
            }
            else {
                assignTextView.setText(selectedMemberName);
            }

            // The blue icon marks that an assignee value is shown.
            assignImageView.setImageResource(R.drawable.assignee_blue);

            isUpdated = true;
        }
    }

    /**
     * Setup status action items.
     */
    private void setupStatusActionItems() {
        // The four entries are added in the order Next, Doing, Pause, Done, so popup positions 0
        // to 3 are what StateType.valueOfIndex receives in the click listener below.
        PopupActionItem nextStateActionItem = new PopupActionItem();
        nextStateActionItem.setIcon(getResources().getDrawable(R.drawable.next_grey));
        nextStateActionItem.setTitle("Next");

        PopupActionItem doingStateActionItem = new PopupActionItem();
        doingStateActionItem.setIcon(getResources().getDrawable(R.drawable.doing_blue));
        doingStateActionItem.setTitle("Doing");

        PopupActionItem pauseStatusActionItem = new PopupActionItem();
        pauseStatusActionItem.setIcon(getResources().getDrawable(R.drawable.pause_blue));
        pauseStatusActionItem.setTitle("Pause");

        PopupActionItem doneSatusActionItem = new PopupActionItem();
        doneSatusActionItem.setIcon(getResources().getDrawable(R.drawable.done_blue));
        doneSatusActionItem.setTitle("Done");

        // A new popup is built on each call; it must exist before updateStateView runs, since that
        // method marks the selected entry on it.
        this.stateQuickAction = new PopupQuickAction(this);
        this.stateQuickAction.addActionItem(nextStateActionItem);
        this.stateQuickAction.addActionItem(doingStateActionItem);
        this.stateQuickAction.addActionItem(pauseStatusActionItem);
        this.stateQuickAction.addActionItem(doneSatusActionItem);

        // Selecting an entry only changes the local selection and the label; nothing reaches the
        // server until save.
        this.stateQuickAction.setOnActionItemClickListener(new PopupQuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                StateType stateType = StateType.valueOfIndex(pos);

                selectedStateId = stateType.getValue();

                updateStateView(stateType);

                isUpdated = true;
            }
        });

        // The state row opens the popup only when both general edit rights and state rights hold;
        // otherwise the row shows the state but ignores taps.
        if (this.isEnabledForEditMode && this.isEnabledForState) {
            this.actionStateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stateQuickAction.show(v);
                    // The animation style is set right after show, so it takes effect from the
                    // next opening onward.
                    stateQuickAction.setAnimStyle(3);
                }
            });
        }
    }

    /**
     * Setup rag action items.
     */
    private void setupRagActionItems() {

        // Built in the order amber, green, red, but added below as red, amber, green, so positions
        // 0, 1 and 2 map through RagType.valueOfIndex in that added order.
        PopupActionItem amberRagActionItem = new PopupActionItem();
        amberRagActionItem.setIcon(getResources().getDrawable(R.drawable.amber));
        amberRagActionItem.setTitle("Amber");

        PopupActionItem greenRagActionItem = new PopupActionItem();
        greenRagActionItem.setIcon(getResources().getDrawable(R.drawable.green));
        greenRagActionItem.setTitle("Green");

        PopupActionItem redRagActionItem = new PopupActionItem();
        redRagActionItem.setIcon(getResources().getDrawable(R.drawable.red_png));
        redRagActionItem.setTitle("Red");

        // It must exist before updateRagView, which the 670 branch reaches through
        // initActionItemUI after this method runs.
        this.ragQuickAction = new PopupQuickAction(this);
        this.ragQuickAction.addActionItem(redRagActionItem);
        this.ragQuickAction.addActionItem(amberRagActionItem);
        this.ragQuickAction.addActionItem(greenRagActionItem);

        this.ragQuickAction.setOnActionItemClickListener(new PopupQuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                RagType ragType = RagType.valueOfIndex(pos);

                selectedRagId = ragType.getValue();

                updateRagView(ragType);

                isUpdated = true;
            }
        });

        // Unlike the state row, this row needs only general edit rights.
        if (this.isEnabledForEditMode) {
            this.actionRagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ragQuickAction.show(v);
                    ragQuickAction.setAnimStyle(3);
                }
            });
        }
    }

    /**
     * Shows action item UI with action item's detail data.
     */
    private void initActionItemUI() {
        actionItem.getCreatedAt();
        // Server times are in seconds; the cast to long comes before the multiply because an int
        // product overflows, for example 3,000,000 seconds times 1000 is 3,000,000,000, above the
        // int limit of 2,147,483,647.
        long createdDate = ((long) actionItem.getCreatedAt()) * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(createdDate);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // Shows only month and day; with month index 0 and day 9 the label is "ADDED", the
        // upper-cased month text for index 0, and "9".
        this.addedTextView.setText("ADDED " + WBMonth.valueOf(month).getMonth().toUpperCase() + " " + day);

        // The text is filled before the watcher is attached, so loading the description does not
        // raise isUpdated on its own.
        this.descriptionEditText.setText(actionItem.getDescription());

        this.descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isUpdated = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Edits to the description have their own permission, separate from the flag that guards
        // the other rows.
        if (!this.isEnabledForEditModeDescription) {
            this.descriptionEditText.setEnabled(false);
        }

        // Both the shown priority and the selection come from the same stored value, so saving
        // without touching the row sends it back unchanged.
        PriorityType priorityType = PriorityType.valueOf(actionItem.getPriority());

        selectedPriorityId = actionItem.getPriority();

        updatePriorityView(priorityType);

        // Without edit rights the row keeps no listener and only displays the priority.
        if (this.isEnabledForEditMode) {

            actionPriorityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap counts as a change, even after a full cycle back to the starting
                    // priority.
                    isUpdated = true;
                    PriorityType selectedPriorityType = PriorityType.valueOf(selectedPriorityId);

                    // Cycle through the priorities on each click
                    switch (selectedPriorityType) {
                        case HIGH_PRIORITY:
                            selectedPriorityId = PriorityType.NO_PRIORITY.getValue();
                            updatePriorityView(PriorityType.NO_PRIORITY);
                            break;
                        case PRIORITY:
                            selectedPriorityId = PriorityType.HIGH_PRIORITY.getValue();
                            updatePriorityView(PriorityType.HIGH_PRIORITY);
                            break;
                        case NO_PRIORITY:
                            selectedPriorityId = PriorityType.PRIORITY.getValue();
                            updatePriorityView(PriorityType.PRIORITY);
                            break;
                    }
                }
            });
        }

        // The note may be stored as plain text or as HTML.
        final String notes = actionItem.getNote();

        if (notes != null) {
            // Any "<" in the note makes it go through the HTML parser into styled text; text
            // without one is shown as is.
            if (notes.indexOf("<") > -1) {
                AppLog.d(TAG, "\n\n from html ---------\n" + notes);
                noteEditText.setText(WBHtml.fromHtml(notes));
            }
            else {
                noteEditText.setText(notes);
            }
        }

        // Attached after the note is filled, so only user typing marks the note as edited;
        // isNoteUpdated then makes save convert the note to HTML.
        this.noteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isUpdated = true;
                isNoteUpdated = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Without an attachment list the count is left as it is in the layout and the row gets no
        // click listener.
        if (actionItem.getAttachments() != null) {
            attachmentCountTextView.setText("" + actionItem.getAttachments().size());
            attachmentContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActionItemActivity.this, AttachmentsActivity.class);
                    intent.putExtra("action_item_id", actionItem.getId());

                    // At most one origin flag is forwarded, with My Work taking precedence over
                    // Today, mirroring how this screen was launched.
                    if (isFromMyWork) {
                        intent.putExtra("launch_from_my_work", isFromMyWork);
                    }
                    else if (isFromToday) {
                        intent.putExtra("launch_from_my_today", isFromToday);
                    }

                    startActivity(intent);
                }
            });
        }

        // The comments row gets its listener even when the list is null, unlike the attachments
        // row.
        if (actionItem.getComments() != null) {
            commentsCountTextView.setText("" + actionItem.getComments().size());
        }
        commentsContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActionItemActivity.this, CommentsActivity.class);
                intent.putExtra("action_item_id", actionItem.getId());

                if (isFromMyWork) {
                    intent.putExtra("launch_from_my_work", isFromMyWork);
                }
                else if (isFromToday) {
                    intent.putExtra("launch_from_my_today", isFromToday);
                }

                // Started for result with request 106, but onActivityResult handles only 101 and
                // 102; the count is refreshed in onResume instead.
                startActivityForResult(intent, 106);
            }
        });

        // The item's workstream must be non-null, as its name and id are read directly.
        workStreamNameTextView.setText(actionItem.getWorkStream().getName().toUpperCase());
        workStreamImageView.setImageResource(R.drawable.menu_workstreams_blue);

        // The unmodified name is stored for the cache objects built on save, while the label shows
        // it upper-cased.
        selectedWorkStreamName = actionItem.getWorkStream().getName();
        selectedWorkStreamId = actionItem.getWorkStream().getId();

        if (this.isEnabledForEditMode) {
            actionWorkStreamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActionItemActivity.this, SelectWorkStreamActivity.class);
                    // The current selection is passed so the picker can start from it; its reply
                    // arrives in onActivityResult under request 101.
                    intent.putExtra("work_stream_id", selectedWorkStreamId);
                    startActivityForResult(intent, 101);

                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            });
        }

        // A stored due date of 0 means none; selectedCalendar then stays null and the label shows
        // the plain "due" text.
        if (actionItem.getDueDate() == 0) {
            dueDateTextView.setText(getString(R.string.due));
        }
        else {
            // One calendar is kept for the whole screen and reused across reloads, so a later date
            // pick edits this same object.
            if (selectedCalendar == null) {
                selectedCalendar = Calendar.getInstance();
            }

            // The same seconds-to-milliseconds conversion as the created time, with the long cast
            // before the multiply.
            long dueDate = ((long) actionItem.getDueDate()) * 1000;
            Calendar dueCalendar = Calendar.getInstance();
            dueCalendar.setTimeInMillis(dueDate);
            selectedCalendar.setTimeInMillis(dueDate);

            int dueMonth = dueCalendar.get(Calendar.MONTH);
            int dueDay = dueCalendar.get(Calendar.DATE);

            dueDateTextView.setText(WBMonth.valueOf(dueMonth).getMonth().toUpperCase() + " " + dueDay);
        }

        if (this.isEnabledForEditMode) {
            actionDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no due date, the picker opens on the current date and time.
                    if (selectedCalendar == null) {
                        selectedCalendar = Calendar.getInstance();
                    }

                    // Today at 00:00:00.000 is passed as the first calendar argument of the
                    // picker, alongside the current selection.
                    Calendar minCalender = Calendar.getInstance();
                    minCalender.set(Calendar.HOUR_OF_DAY, 0);
                    minCalender.set(Calendar.MINUTE, 0);
                    minCalender.set(Calendar.SECOND, 0);
                    minCalender.set(Calendar.MILLISECOND, 0);

                    WBDatePickerDialog datePickerDialog = new WBDatePickerDialog(ActionItemActivity.this, dueDateChangeListener, minCalender, selectedCalendar);
                    datePickerDialog.show();
                }
            });
        }

        // The selection and the view both come from the stored state, so saving without a change
        // sends the same value back.
        StateType stateType = StateType.valueOf(actionItem.getState());

        selectedStateId = actionItem.getState();

        updateStateView(stateType);

        RagType ragType = RagType.valueOf(actionItem.getRag());

        selectedRagId = actionItem.getRag();

        updateRagView(ragType);

        // The owner must be non-null; its id seeds the assignee sent on save.
        selectedMemberId = actionItem.getOwner().getId();

        // For the current user the localized "myself" text is both shown and stored; for anyone
        // else the first name is upper-cased for the label and for storage.
        if (this.selfId == actionItem.getOwner().getId()) {
            assignTextView.setText(R.string.text_myself);

            selectedMemberName = getResources().getString(R.string.text_myself);
        }
        else {
            assignTextView.setText(actionItem.getOwner().getFirstName().toUpperCase());

            selectedMemberName = actionItem.getOwner().getFirstName().toUpperCase();
        }

        assignImageView.setImageResource(R.drawable.assignee_blue);

        if (this.isEnabledForEditMode) {
            actionAssigneeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActionItemActivity.this, SelectAssigneeActivity.class);
                    // Both the user's own id and the current workstream go to the picker along
                    // with the present assignee; the reply comes back under request 102.
                    intent.putExtra("self_id", selfId);
                    intent.putExtra("member_id", selectedMemberId);
                    intent.putExtra("work_stream_id", selectedWorkStreamId);

                    startActivityForResult(intent, 102);

                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            });
        }

        // Dismissing the loading dialog last keeps it on screen while the views are filled, and
        // only if it is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Update priority UI.
     *
     * @param priorityType the priority type
     */
    private void updatePriorityView(PriorityType priorityType) {
        // The label comes from the type itself; the switch below picks the matching icon.
        this.priorityTextView.setText(priorityType.getPriorityText());

        switch (priorityType) {
            case HIGH_PRIORITY:
                priorityImageView.setImageResource(R.drawable.high_priority_png);
                break;
            case PRIORITY:
                priorityImageView.setImageResource(R.drawable.priority_blue);
                break;
            case NO_PRIORITY:
                priorityImageView.setImageResource(R.drawable.priority_grey);
                break;
        }
    }

    /**
     * Update state UI.
     *
     * @param stateType the state type
     */
    private void updateStateView(StateType stateType) {
        this.statusTextView.setText(stateType.getType().toUpperCase());
        // Marks the matching entry in the popup, so stateQuickAction must already exist;
        // setupStatusActionItems guarantees this when called first.
        this.stateQuickAction.setSelectedActionItem(stateType.getActionIndex());

        // Next uses a grey icon and the other states blue ones; a StateType outside these four
        // cases leaves the icon unchanged.
        switch (stateType) {
            case DOING:
                statusImageView.setImageResource(R.drawable.doing_blue);
                break;
            case PAUSE:
                statusImageView.setImageResource(R.drawable.pause_blue);
                break;
            case DONE:
                statusImageView.setImageResource(R.drawable.done_blue);
                break;
            case NEXT:
                statusImageView.setImageResource(R.drawable.next_grey);
                break;
        }
    }

    /**
     * Update Rag UI.
     *
     * @param ragType the rag type
     */
    private void updateRagView(RagType ragType) {
        // Upper-cases the type name for the label, and ragQuickAction must already exist for the
        // selection mark.
        this.ragTextView.setText(ragType.getName().toUpperCase());
        this.ragQuickAction.setSelectedActionItem(ragType.getActionIndex());

        // Same icons as the popup entries, so the row and the popup stay visually matched.
        switch (ragType) {
            case RED:
                ragImageView.setImageResource(R.drawable.red_png);
                break;
            case AMBER:
                ragImageView.setImageResource(R.drawable.amber);
                break;
            case GREEN:
                ragImageView.setImageResource(R.drawable.green);
                break;
        }
    }

    /**
     * Date change listener to change the due date on choose date from date picker.
     */
    private DatePickerDialog.OnDateSetListener dueDateChangeListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar can be null here when the item had no due date, so it is created before
            // the fields are set.
            if (selectedCalendar == null) {
                selectedCalendar = Calendar.getInstance();
            }

            // Only year, month and day are replaced; the time of day already in the calendar
            // stays, as the save request uses only the date parts.
            selectedCalendar.set(Calendar.YEAR, year);
            selectedCalendar.set(Calendar.MONTH, monthOfYear);
            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Read back from the calendar rather than taken from the arguments, so the label shows
            // the date the calendar settled on.
            int dueMonth = selectedCalendar.get(Calendar.MONTH);
            int dueDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

            dueDateTextView.setText(WBMonth.valueOf(dueMonth).getMonth().toUpperCase() + " " + dueDay);
            // The blue icon appears only after a date has been picked.
            dueDateImageView.setImageResource(R.drawable.date_blue);

            // Picking any date counts as a change, even if it equals the current due date.
            isUpdated = true;
        }
    };

    /**
     * Handler handle the message received from task or target function.
     */
    private Handler handler = new BrilaLorHandler() {

        @Override
        public Activity getCurrentActivity() {
            // Lets the base handler show dialogs on this screen for codes it handles itself.
            return ActionItemActivity.this;
        }

        @Override
        public ProgressDialog getProgressDialog() {
            // Returns the field at call time, so the base handler always sees the dialog currently
            // in use, whether from loading or from saving.
            return progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Initial action item ready
                case 670:
                    // Update the within workStream action items list in memory
                    application.addActionItemInWorkStreamActionItems(actionItem);

                    // All three flags depend on the current user's id, and they must be set before
                    // the popups and views are built, since those read them.
                    isEnabledForEditMode = actionItem.isEnabledForEditMode(selfId);
                    isEnabledForEditModeDescription = actionItem.isEnabledForEditModeDescription(selfId);
                    isEnabledForState = actionItem.isEnabledForState(selfId);

                    // Setup status action items
                    setupStatusActionItems();

                    // Setup rag action items
                    setupRagActionItems();

                    initActionItemUI();

                    // The event carries the user id, the profile email and the item id, each
                    // turned into a string.
                    Analytics.with(BrilaLorApplication.getContext()).track("A-AI-View",
                            new Properties().putValue("UserId", ""+selfId)
                                    .putValue("email", ""+application.getProfile().getEmail())
                                    .putValue("ActionItemId", ""+actionItem.getId()));

                    break;

                // Initial action item failed
                case 671:
                    // On a failed load the dialog stays open over an empty screen; closing it does
                    // not leave the activity.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_not_found)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;

                // Action item updated
                case 532:

                    // The result is set only when a field visible in a list changed, compared
                    // against the values from before the save. The workstream check compares with
                    // the local selection, while the others use the server response.
                    if (actionItem.getWorkStream().getId() != selectedWorkStreamId || actionItem.getRag() != actionItemUpdateResponse.getRag()
                            || actionItem.getDueDate() != actionItemUpdateResponse.getDueDate() || actionItem.getState() != actionItemUpdateResponse.getState()
                            || actionItem.getOwner().getId() != actionItemUpdateResponse.getOwner()
                            || actionItem.getPriority() != actionItemUpdateResponse.getPriority()) {

                        // There are changes that change the list view interface so set result
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                    }

                    // Built from the response and the local selections, with attachment and
                    // comment counts from the loaded item.
                    MyActionItem myActionItem = getMyActionItem();

                    // If action item was launched neither from My Work nor from Today screen
                    if (!isFromMyWork && !isFromToday) {
                        // Opened from elsewhere: the item leaves the cached My Work and Today
                        // lists and the database only when the user owned it before and no longer
                        // does.
                        if (actionItem.getOwner().getId() == selfId && actionItemUpdateResponse.getOwner() != selfId) {
                            // If user is the old owner and now not then delete
                            if (application.isMyWorkActionItemsFetched() && application.getMyWorkActionItems() != null) {
                                // Removal uses a newly built object, so whether it finds the
                                // cached entry depends on MyActionItem's equality.
                                application.getMyWorkActionItems().remove(myActionItem);
                            }

                            if (application.isTodayFetched() && application.getTodayActionItems() != null) {
                                application.getTodayActionItems().remove(myActionItem);
                            }

                            BrilaLorApplication.wbDB.deleteTodayOrMyWorkAI(actionItem.getId());
                        }
                    }

                    // If action item launch from My Work screen
                    if (isFromMyWork) {
                        // If user is not the new owner
                        if (actionItem.getOwner().getId() != actionItemUpdateResponse.getOwner()) {

                            if (application.isMyWorkActionItemsFetched() && application.getMyWorkActionItems() != null) {
                                application.getMyWorkActionItems().remove(myActionItem);
                            }

                            if (application.isTodayFetched() && application.getTodayActionItems() != null) {
                                application.getTodayActionItems().remove(myActionItem);
                            }

                            BrilaLorApplication.wbDB.deleteTodayOrMyWorkAI(actionItem.getId());
                        }
                    }

                    // If action item launch from Today Actions screen
                    if (isFromToday) {
                        // If the action item is no longer a today item
                        if (!actionItemUpdateResponse.isToday(selfId)) {

                            if (application.isTodayFetched() && application.getTodayActionItems() != null) {
                                application.getTodayActionItems().remove(myActionItem);
                            }

                            BrilaLorApplication.wbDB.deleteTodayOrMyWorkAI(actionItem.getId());
                        }
                    }

                    // If action item launch from Today Actions screen and assignee is unchanged,
                    // remove it from my today list if the due date is no longer today
                    if (isFromToday && actionItem.getOwner().getId() == actionItemUpdateResponse.getOwner()) {
                        // Seconds are converted to milliseconds before the check; a removed due
                        // date gives 0 ms, and this path uses the Today-only delete.
                        if (!WBUtils.isDueDateToday(((long) actionItemUpdateResponse.getDueDate()) * 1000)) {

                            if (application.isTodayFetched() && application.getTodayActionItems() != null) {
                                application.getTodayActionItems().remove(myActionItem);
                            }

                            BrilaLorApplication.wbDB.deleteTodayAI(actionItem.getId());
                        }
                    }

                    // Both values are taken before the fields below are overwritten, because the
                    // save step needs the owner and today status from before the update.
                    int oldOwner = actionItem.getOwner().getId();
                    boolean wasToday = actionItem.isToday(selfId);

                    // The in-memory item is rewritten from the response, but owner and workstream
                    // are new objects holding only an id and a name; the owner name is the locally
                    // selected one.
                    actionItem.setCreatedAt(actionItemUpdateResponse.getCreatedAt());
                    actionItem.setRag(actionItemUpdateResponse.getRag());
                    actionItem.setPriority(actionItemUpdateResponse.getPriority());
                    actionItem.setDescription(actionItemUpdateResponse.getDescription());
                    actionItem.setLastModified(actionItemUpdateResponse.getLastModified());
                    actionItem.setState(actionItemUpdateResponse.getState());
                    Profile profile = new Profile();
                    profile.setId(actionItemUpdateResponse.getOwner());
                    profile.setFirstName(selectedMemberName);
                    actionItem.setOwner(profile);
                    WorkStream workStream = new WorkStream();
                    workStream.setId(selectedWorkStreamId);
                    workStream.setName(selectedWorkStreamName);
                    actionItem.setWorkStream(workStream);
                    actionItem.setDueDate(actionItemUpdateResponse.getDueDate());
                    actionItem.setType(actionItemUpdateResponse.getType());
                    actionItem.setNote(actionItemUpdateResponse.getNote());

                    // Save in memory and DB
                    if (!isFromMyWork && !isFromToday) {

                        // Items only go back into the cache when the user is the new owner;
                        // otherwise the removals above are all that happen.
                        if (actionItemUpdateResponse.getOwner() == selfId) {
                            // If user is the new owner
                            if (application.isMyWorkActionItemsFetched()) {
                                // A change of ownership to this user adds the item; an unchanged
                                // owner replaces the cached entry by remove and add.
                                if (oldOwner != selfId) {
                                    application.getMyWorkActionItems().add(myActionItem);
                                }
                                else {
                                    application.getMyWorkActionItems().remove(myActionItem);
                                    application.getMyWorkActionItems().add(myActionItem);
                                }
                            }

                            // The database gets an insert for a newly owned item and an update for
                            // one the user already owned.
                            if (oldOwner != selfId) {
                                BrilaLorApplication.wbDB.createMyWorkActionItem(myActionItem);
                            }
                            else {
                                BrilaLorApplication.wbDB.updateMyWorkActionItem(myActionItem);
                            }

                            // If its in Today List
                            if (application.isTodayFetched() && actionItemUpdateResponse.isToday(selfId)) {
                                // An item that was already a today item is replaced; one that
                                // becomes today now is added and inserted.
                                if (wasToday) {
                                    application.getTodayActionItems().remove(myActionItem);
                                    application.getTodayActionItems().add(myActionItem);
                                    BrilaLorApplication.wbDB.updateTodayActionItem(myActionItem);
                                }
                                else {// Was future
                                    application.getTodayActionItems().add(myActionItem);
                                    BrilaLorApplication.wbDB.createTodayActionItem(myActionItem);
                                }
                            }
                        }
                    }
                    else if (isFromMyWork || isFromToday) {
                        if (actionItemUpdateResponse.getOwner() == selfId) {
                            if (application.isMyWorkActionItemsFetched()) {
                                application.getMyWorkActionItems().remove(myActionItem);
                                application.getMyWorkActionItems().add(myActionItem);
                            }
                            BrilaLorApplication.wbDB.updateMyWorkActionItem(myActionItem);

                            // If its in Today List
                            if (application.isTodayFetched() && actionItemUpdateResponse.isToday(selfId)) {
                                application.getTodayActionItems().remove(myActionItem);
                                application.getTodayActionItems().add(myActionItem);
                                BrilaLorApplication.wbDB.updateTodayActionItem(myActionItem);
                            }
                        }
                    }

                    // The dialog is dismissed before going back, so it does not outlive the
                    // screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Go Back
                    onBackPressed();
                    break;

                // Action item update failed
                case 533:

                    // On failure the screen stays open with the user's edits, so saving can be
                    // tried again.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_update_failed)
                            .setOnOkClickListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                    break;
                // Codes not listed here, including 206 from onCreate, are handled by the base
                // handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /* (non-Javadoc)
     * @see com.brilalor.android.app.aware.ActionItemAware#setActionItem(com.brilalor.android.app.model.ActionItem)
     */
    @Override
    public void setActionItem(ActionItem actionItem) {
        // Also published in a static field on the application class, which onBackPressed clears
        // when the user leaves.
        BrilaLorApplication.currentActionItem = actionItem;
        this.actionItem = actionItem;
    }

    /* (non-Javadoc)
     * @see com.brilalor.android.app.aware.ActionItemUpdateResponseAware#setActionItemUpdateResponse(com.brilalor.android.app.model.ActionItemUpdateResponse)
     */
    @Override
    public void setActionItemUpdateResponse(ActionItemUpdateResponse actionItemUpdateResponse) {
        // Only stored; the 532 branch reads it, so it has to be set before that message is
        // handled.
        this.actionItemUpdateResponse = actionItemUpdateResponse;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The shared current item is cleared before the default back handling finishes the screen.
        BrilaLorApplication.currentActionItem = null;
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch outside a view that consumes it closes the keyboard; returning false leaves
        // the event unconsumed.
        WBUtils.hideSoftKeyboard(this);
        return false;
    }

    /**
     * Builds the my work action item from the update response and the current selections.
     */
    private MyActionItem getMyActionItem() {

        MyActionItem myActionItem = new MyActionItem();

        // The id comes from the loaded item, while state, RAG, priority, description, dates and
        // owner id come from the server response.
        myActionItem.setId(actionItem.getId());
        myActionItem.setDescription(actionItemUpdateResponse.getDescription());
        myActionItem.setState(actionItemUpdateResponse.getState());
        myActionItem.setRag(actionItemUpdateResponse.getRag());
        myActionItem.setPriority(actionItemUpdateResponse.getPriority());

        // The owner name is the local selection, which is the "myself" text whenever the user
        // picked themselves.
        Owner owner = new Owner();
        owner.setId(actionItemUpdateResponse.getOwner());
        OwnerProfile ownerProfile = new OwnerProfile();
        ownerProfile.setFirstName(selectedMemberName);
        owner.setOwnerProfile(ownerProfile);
        myActionItem.setOwner(owner);

        MyWorkStream workStream = new MyWorkStream();
        workStream.setId(selectedWorkStreamId);
        workStream.setName(selectedWorkStreamName);
        myActionItem.setWorkStream(workStream);

        myActionItem.setDueDate(actionItemUpdateResponse.getDueDate());
        myActionItem.setCreatedAt(actionItemUpdateResponse.getCreatedAt());

        // A null list counts as 0, so the cached entry always has a number.
        myActionItem.setTotalAttachments((actionItem.getAttachments() == null ? 0 : actionItem.getAttachments().size()));
        myActionItem.setTotalComments((actionItem.getComments() == null ? 0 : actionItem.getComments().size()));

        return myActionItem;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the comment count each time the screen returns to the foreground; actionItem is
        // null until loading succeeds, so the check prevents a crash before the data arrives.
        if (actionItem != null && actionItem.getComments() != null) {
            commentsCountTextView.setText("" + actionItem.getComments().size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
