/*
 * Runs a form that builds a new action item from a description, notes, work stream, due date,
 * state, RAG, priority and assignee, keeping each choice in the selected* fields. doSave checks
 * the form and starts CreateActionItemTask, and that task and ActionItemTask report back through
 * codes posted to the shared handler. Code 530 re-fetches the created item by its id. Code 670
 * adds the item to the cached my-work and today lists when the current user owns it, then either
 * reopens a fresh form on the same work stream or goes back. setupStatusActionItems and
 * setupRagActionItems must run before initActionItemUI, because the view updates it triggers use
 * both popups.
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
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ActionItemAware;
import com.brilalor.android.app.aware.ActionItemIdAware;
import com.brilalor.android.app.model.ActionItem;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.MyWorkStream;
import com.brilalor.android.app.model.Owner;
import com.brilalor.android.app.model.OwnerProfile;
import com.brilalor.android.app.model.PriorityType;
import com.brilalor.android.app.model.RagType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.WBMonth;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.popup.PopupActionItem;
import com.brilalor.android.app.popup.PopupQuickAction;
import com.brilalor.android.app.task.ActionItemTask;
import com.brilalor.android.app.task.CreateActionItemTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDatePickerDialog;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.Calendar;

/**
 * Implementing the two aware interfaces gives setters for the created item's id and for the item
 * itself, and the handler reads those values in cases 530 and 670.
 */
public class AddActionItemActivity extends Activity implements
		ActionItemIdAware, ActionItemAware {

	private Button saveButton;
	private EditText descriptionEditText;
	private EditText noteEditText;
	private TextView workStreamNameTextView;
	private TextView dueDateTextView;
	private TextView statusTextView;
	private TextView ragTextView;
	private TextView priorityTextView;
	private TextView assignTextView;
	private ImageView priorityImageView;
	private ImageView workStreamImageView;
	private ImageView dueDateImageView;
	private ImageView statusImageView;
	private ImageView ragImageView;
	private ImageView assignImageView;
	private ImageButton menuButton;
	private LinearLayout actionWorkStreamLayout;
	private LinearLayout actionDateLayout;
	private LinearLayout actionStateLayout;
	private LinearLayout actionRagLayout;
	private LinearLayout actionAssigneeLayout;
	private LinearLayout actionPriorityLayout;
	private View saveAndAddAnotherLayout;
	private PopupQuickAction stateQuickAction;
	private PopupQuickAction ragQuickAction;
	/**
	 * Stays null until the date picker is first opened, and null makes doSave send no due date.
	 */
	private Calendar selectedCalendar;
	/**
	 * The selected state, RAG, priority and assignee values get their defaults in
	 * initActionItemUI, and doSave passes them to the task unchanged.
	 */
	private int selectedRagId;
	private int selectedStateId;
	private int selectedWorkStreamId;
	private String selectedWorkStreamName;
	private int selectedMemberId;
	private String selectedMemberName;
	private int selectedPriorityId;
	/**
	 * Profile id of the current user, used for the "myself" assignee label and for deciding in
	 * case 670 whether the local lists get the new item.
	 */
	private int selfId;
	/**
	 * Request codes that onActivityResult uses to tell the work stream picker's result from the
	 * assignee picker's result.
	 */
	static final int SELECT_WORK_STREAM_REQUEST = 101;
	static final int SELECT_ASSIGNEE_REQUEST = 102;
	/**
	 * Set by edits to description, notes, state, RAG, date, work stream or assignee, but not by
	 * the priority toggle or the defaults; doSave refuses to save while it is false.
	 */
	private boolean isUpdated = false;
	/**
	 * Chosen by the button that called doSave, and read in case 670 to decide between reopening
	 * the form and going back.
	 */
	private boolean isSaveAndCreate = false;
	/**
	 * Shared with the handler through getProgressDialog; cases 670, 671 and 531 and onDestroy each
	 * dismiss it only if it is showing.
	 */
	private ProgressDialog progressDialog;
	private BrilaLorApplication application;
	private boolean isFromMyWork;
	private ActionItem createdActionItem;
	private int createdActionItemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_action_item);
		BrilaLorApplication.sendScreenTracker("Action Item Add");
		application = (BrilaLorApplication) getApplication();
		menuButton = (ImageButton) findViewById(R.id.buttonMenu);
		saveButton = (Button) findViewById(R.id.button_save);
		priorityTextView = (TextView) findViewById(R.id.text_view_ai_priority);
		priorityImageView = (ImageView) findViewById(R.id.image_view_ai_priority);
		descriptionEditText = (EditText) findViewById(R.id.edit_text_ai_description);
		noteEditText = (EditText) findViewById(R.id.edit_text_ai_notes);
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
		actionWorkStreamLayout = (LinearLayout) findViewById(R.id.layout_action_work_stream);
		actionDateLayout = (LinearLayout) findViewById(R.id.layout_action_date);
		actionStateLayout = (LinearLayout) findViewById(R.id.layout_action_state);
		actionRagLayout = (LinearLayout) findViewById(R.id.layout_action_rag);
		actionAssigneeLayout = (LinearLayout) findViewById(R.id.layout_action_assignee);
		actionPriorityLayout = (LinearLayout) findViewById(R.id.layout_action_priority);
		saveAndAddAnotherLayout = findViewById(R.id.layout_save_and_add_another);
		// Read before initActionItemUI, which makes selfId the default assignee.
		selfId = application.getProfile().getId();

		Intent intent = getIntent();
		// A ws_id of 0 means no work stream was passed, so the personal work stream is used; if
		// that is null too, selectedWorkStreamName stays null and doSave shows the
		// missing-work-stream message.
		int workStreamId = intent.getIntExtra("ws_id", 0);
		String workStreamName = intent.getStringExtra("ws_name");
		if (workStreamId != 0) {
			selectedWorkStreamId = workStreamId;
			selectedWorkStreamName = workStreamName;
		}else{
			WorkStream workStream = application.getPersonalStreamWorkStream();
			if(workStream != null){
				selectedWorkStreamId = workStream.getId();
				selectedWorkStreamName = workStream.getName();
			}
		}
		// The popups must exist first, because the updateStateView and updateRagView calls in
		// initActionItemUI call setSelectedActionItem on them.
		setupStatusActionItems();
		setupRagActionItems();
		initActionItemUI();

		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Both save buttons set isSaveAndCreate before doSave, so the value seen in case 670
		// always belongs to the latest save.
		saveAndAddAnotherLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSaveAndCreate = true;
				doSave();
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSaveAndCreate = false;
				doSave();
			}
		});
	}

	/**
	 * Saves only when something was edited, the description is not empty and a work stream name is
	 * set; otherwise it shows one message dialog and nothing is sent.
	 */
	private void doSave() {
		if (isUpdated && !WBUtils.isEmpty(descriptionEditText)
				&& selectedWorkStreamName != null) {
			// Shown before the task starts so that the handler cases can dismiss it whichever code
			// arrives.
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.text_wait));
			CreateActionItemTask createActionItemTask = new CreateActionItemTask(
					this, handler);
			createActionItemTask.setDescription(descriptionEditText.getText()
					.toString());
			if (selectedCalendar != null) {
				// Calendar.MONTH is zero-based and goes through WBMonth to a month name, so the
				// string is "<month name> <day>, <year>", with the name, then a space, the day, a
				// comma and a space, and the full year.
				createActionItemTask.setDueDate(WBMonth.valueOf(
						selectedCalendar.get(Calendar.MONTH)).getMonth()
						+ " "
						+ selectedCalendar.get(Calendar.DAY_OF_MONTH)
						+ ", "
						+ selectedCalendar.get(Calendar.YEAR));
			} else {
				createActionItemTask.setDueDate(null);
			}
			createActionItemTask.setNote(noteEditText.getText().toString());
			createActionItemTask.setState(selectedStateId);
			createActionItemTask.setRag(selectedRagId);
			createActionItemTask.setPriority(selectedPriorityId);
			createActionItemTask.setWorkStreamId(selectedWorkStreamId);
			// This is selfId unless the user picked someone else.
			createActionItemTask.setAssigneeId(selectedMemberId);
			createActionItemTask.execute();
		} else {
			// The missing work stream is checked first; the other message covers both an empty
			// description and a form with no edits.
			if (selectedWorkStreamName == null) {
				new WBDialog(AddActionItemActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(
								R.string.text_message_action_item_workstream_empty)
						.setOnOkClickListener(
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			} else {
				new WBDialog(AddActionItemActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(
								R.string.text_message_action_item_create_empty)
						.setOnOkClickListener(
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}

	/**
	 * Created in the field initializer so it exists before doSave passes it to
	 * CreateActionItemTask and before case 530 passes it to ActionItemTask. Unhandled codes fall
	 * through to BrilaLorHandler.
	 */
	private Handler handler = new BrilaLorHandler() {
		@Override
		public Activity getCurrentActivity() {
			return AddActionItemActivity.this;
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 530:
				// The result is set to RESULT_OK as soon as creation succeeds, so the caller still
				// gets OK if the follow-up fetch fails with 671.
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				// Depends on createdActionItemId having been set through setActionItemId before
				// code 530 arrives.
				ActionItemTask actionItemTask = new ActionItemTask(
						AddActionItemActivity.this,
						handler, createdActionItemId);
				actionItemTask.execute();
				break;
			case 670:
				
				// Depends on createdActionItem having been set through setActionItem; items
				// assigned to other people are never added to the local lists.
				if(createdActionItem.getOwner().getId() == selfId){
					MyActionItem item = getMyActionItem();
					
					// update in my work list
					if(application.isMyWorkActionItemsFetched()){
						application.addCreatedActionItemInMyWorkList(item);
						BrilaLorApplication.wbDB.createMyWorkActionItem(item);
					}
					
					// update in today list
					if (WBUtils.isDueDateToday(createdActionItem.getDueDate() * 1000L) &&
							application.isTodayFetched()){
						application.addCreatedActionItemInTodayList(item);
						BrilaLorApplication.wbDB.createTodayActionItem(item);
					}
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Starts a new instance with the same ws_name and ws_id extras and then finishes
				// this one, so the next form opens with the work stream already chosen and every
				// other field back at its default.
				if (isSaveAndCreate) {
					Intent intent = new Intent(AddActionItemActivity.this, AddActionItemActivity.class);
					intent.putExtra("ws_name", selectedWorkStreamName);
					intent.putExtra("ws_id", selectedWorkStreamId);
					startActivity(intent);
					finish();
				} else {
					onBackPressed();
				}
				break;
			// The follow-up fetch failed, but the item was already created and RESULT_OK was set,
			// so the dialog is only dismissed and the form stays open.
			case 671:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			// Creation failed, so the form stays filled in and the user can retry.
			case 531:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new WBDialog(AddActionItemActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(
								R.string.text_message_action_item_create_failed)
						.setOnOkClickListener(
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				break;
			// Codes not handled here go to BrilaLorHandler's own handling.
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves every field as it was; a completed pick also resets the assignee
		// id and label to the current user, while selectedMemberName keeps its previous value.
		if (requestCode == SELECT_WORK_STREAM_REQUEST) {
			if (resultCode == RESULT_OK) {
				selectedWorkStreamName = data
						.getStringExtra("work_stream_name");
				// A missing extra gives 0, the same value onCreate treats as no work stream.
				selectedWorkStreamId = data.getIntExtra("work_stream_id", 0);
				workStreamNameTextView.setText(selectedWorkStreamName
						.toUpperCase());
				workStreamImageView
						.setImageResource(R.drawable.menu_workstreams_blue);
				isUpdated = true;

				selectedMemberId = selfId;
				assignTextView.setText(getString(R.string.text_myself));
			}
		}

		if (requestCode == SELECT_ASSIGNEE_REQUEST) {
			if (resultCode == RESULT_OK) {
				selectedMemberName = data.getStringExtra("member_name");
				selectedMemberId = data.getIntExtra("member_id", 0);
				// Picking yourself shows the localized "myself" text instead of your own name.
				if (selectedMemberId == selfId) {
					assignTextView.setText(R.string.text_myself);
					selectedMemberName = getResources().getString(
							R.string.text_myself);
				} else {
					assignTextView.setText(selectedMemberName);
				}
				assignImageView.setImageResource(R.drawable.assignee_blue);
				isUpdated = true;
			}
		}
	}

	/**
	 * The items are added as Next, Doing, Pause, Done, and the clicked position goes straight to
	 * StateType.valueOfIndex, so this order must match that mapping.
	 */
	private void setupStatusActionItems() {
		PopupActionItem nextStateActionItem = new PopupActionItem();
		nextStateActionItem.setIcon(getResources().getDrawable(
				R.drawable.next_grey));
		nextStateActionItem.setTitle("Next");

		PopupActionItem doingStateActionItem = new PopupActionItem();
		doingStateActionItem.setIcon(getResources().getDrawable(
				R.drawable.doing_blue));
		doingStateActionItem.setTitle("Doing");

		PopupActionItem pauseStatusActionItem = new PopupActionItem();
		pauseStatusActionItem.setIcon(getResources().getDrawable(
				R.drawable.pause_blue));
		pauseStatusActionItem.setTitle("Pause");

		PopupActionItem doneSatusActionItem = new PopupActionItem();
		doneSatusActionItem.setIcon(getResources().getDrawable(
				R.drawable.done_blue));
		doneSatusActionItem.setTitle("Done");

		stateQuickAction = new PopupQuickAction(this);

		stateQuickAction.addActionItem(nextStateActionItem);
		stateQuickAction.addActionItem(doingStateActionItem);
		stateQuickAction.addActionItem(pauseStatusActionItem);
		stateQuickAction.addActionItem(doneSatusActionItem);

		stateQuickAction
				.setOnActionItemClickListener(new PopupQuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(int pos) {
						StateType stateType = StateType.valueOfIndex(pos);
						// The enum's value, not the list position, is what gets sent as the state.
						selectedStateId = stateType.getValue();
						updateStateView(stateType);
						isUpdated = true;
					}
				});

		actionStateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stateQuickAction.show(v);
				stateQuickAction.setAnimStyle(3);
			}
		});
	}

	/**
	 * Although Amber is built first, the items are added as Red, Amber, Green, so position 0 is
	 * Red for RagType.valueOfIndex.
	 */
	private void setupRagActionItems() {
		PopupActionItem amberRagActionItem = new PopupActionItem();
		amberRagActionItem.setIcon(getResources().getDrawable(R.drawable.amber));
		amberRagActionItem.setTitle("Amber");

		PopupActionItem greenRagActionItem = new PopupActionItem();
		greenRagActionItem.setIcon(getResources().getDrawable(R.drawable.green));
		greenRagActionItem.setTitle("Green");

		PopupActionItem redRagActionItem = new PopupActionItem();
		redRagActionItem.setIcon(getResources().getDrawable(R.drawable.red_png));
		redRagActionItem.setTitle("Red");

		ragQuickAction = new PopupQuickAction(this);

		ragQuickAction.addActionItem(redRagActionItem);
		ragQuickAction.addActionItem(amberRagActionItem);
		ragQuickAction.addActionItem(greenRagActionItem);

		ragQuickAction
				.setOnActionItemClickListener(new PopupQuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(int pos) {
						RagType ragType = RagType.valueOfIndex(pos);
						selectedRagId = ragType.getValue();
						updateRagView(ragType);
						isUpdated = true;
					}
				});
		actionRagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ragQuickAction.show(v);
				ragQuickAction.setAnimStyle(3);
			}
		});
	}

	/**
	 * Attaches the field listeners and sets the defaults: no priority, Doing, Green and the
	 * current user as assignee. None of these defaults sets isUpdated.
	 */
	private void initActionItemUI() {
		descriptionEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isUpdated = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Priority is a tap-to-cycle toggle, not a popup, and it starts at NO_PRIORITY.
		PriorityType priorityType = PriorityType.NO_PRIORITY;
		selectedPriorityId = priorityType.getValue();
		updatePriorityView(priorityType);

		actionPriorityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves one step around the cycle NO_PRIORITY to PRIORITY to
				// HIGH_PRIORITY and back to NO_PRIORITY; this toggle does not set isUpdated.
				PriorityType selectedPriorityType = PriorityType
						.valueOf(selectedPriorityId);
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

				default:
					break;
				}
			}
		});

		noteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isUpdated = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Without a work stream the label is blank, and doSave blocks saving until one is chosen.
		if (selectedWorkStreamName != null) {
			workStreamNameTextView.setText(selectedWorkStreamName.toUpperCase());
		} else {
			workStreamNameTextView.setText("");
		}

		actionWorkStreamLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddActionItemActivity.this,
						SelectWorkStreamActivity.class);
				// The current id goes with the request, and the result comes back in
				// onActivityResult under SELECT_WORK_STREAM_REQUEST.
				intent.putExtra("work_stream_id", selectedWorkStreamId);
				startActivityForResult(intent, SELECT_WORK_STREAM_REQUEST);
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			}

		});

		dueDateTextView.setText(getString(R.string.due));
		dueDateImageView.setImageResource(R.drawable.date_blue);
		actionDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The calendar is created here, before any date is set, so once the picker has
				// been opened doSave sends a due date even if the dialog was dismissed, and in
				// that case it is today's date.
				if (selectedCalendar == null) {
					selectedCalendar = Calendar.getInstance();
				}
				// Today at midnight, handed to WBDatePickerDialog together with the current
				// selection.
				Calendar minCalender = Calendar.getInstance();
				minCalender.set(Calendar.HOUR_OF_DAY, 0);
				minCalender.set(Calendar.MINUTE, 0);
				minCalender.set(Calendar.SECOND, 0);
				minCalender.set(Calendar.MILLISECOND, 0);
				WBDatePickerDialog datePickerDialog = new WBDatePickerDialog(
						AddActionItemActivity.this, dueDateChangeListener,
						minCalender, selectedCalendar);

				datePickerDialog.show();
			}

		});

		// Defaults are Doing and Green; the update methods also mark the matching popup item as
		// selected.
		StateType stateType = StateType.DOING;
		selectedStateId = stateType.getValue();
		updateStateView(stateType);

		RagType ragType = RagType.GREEN;
		selectedRagId = ragType.getValue();
		updateRagView(ragType);

		selectedMemberId = selfId;
		assignTextView.setText(R.string.text_myself);
		selectedMemberName = getResources().getString(R.string.text_myself);
		actionAssigneeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddActionItemActivity.this,
						SelectAssigneeActivity.class);
				// Sends the user's own id, the current assignee and the work stream; the answer
				// comes back under SELECT_ASSIGNEE_REQUEST.
				intent.putExtra("self_id", selfId);
				intent.putExtra("member_id", selectedMemberId);
				intent.putExtra("work_stream_id", selectedWorkStreamId);
				startActivityForResult(intent, SELECT_ASSIGNEE_REQUEST);
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			}

		});
	}

	/**
	 * Writes the picked year, month and day into selectedCalendar and leaves the time of day as it
	 * was; the label shows only the upper-cased month name and the day, while doSave also sends
	 * the year.
	 */
	private DatePickerDialog.OnDateSetListener dueDateChangeListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (selectedCalendar == null) {
				selectedCalendar = Calendar.getInstance();
			}
			selectedCalendar.set(Calendar.YEAR, year);
			selectedCalendar.set(Calendar.MONTH, monthOfYear);
			selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			int dueMonth = selectedCalendar.get(Calendar.MONTH);
			int dueDay = selectedCalendar.get(Calendar.DAY_OF_MONTH);

			dueDateTextView.setText(WBMonth.valueOf(dueMonth).getMonth()
					.toUpperCase() + " " + dueDay);
			dueDateImageView.setImageResource(R.drawable.date_blue);
			isUpdated = true;
		}

	};

	/**
	 * Sets the text from the enum and picks the icon: high priority has its own icon, normal
	 * priority a blue one and no priority a grey one.
	 */
	private void updatePriorityView(PriorityType priorityType) {
		priorityTextView.setText(priorityType.getPriorityText());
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
		default:
			break;
		}
	}

	/**
	 * Also marks the popup item at the state's action index, so reopening the popup shows the
	 * current state as selected.
	 */
	private void updateStateView(StateType stateType) {

		statusTextView.setText(stateType.getType().toUpperCase());
		stateQuickAction.setSelectedActionItem(stateType.getActionIndex());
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
		default:
			break;
		}
	}

	/**
	 * Sets the label, the selected popup entry and the colour icon for the given RAG value.
	 */
	private void updateRagView(RagType ragType) {

		ragTextView.setText(ragType.getName().toUpperCase());
		ragQuickAction.setSelectedActionItem(ragType.getActionIndex());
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
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that may still be showing, for example when the activity is destroyed
		// while a task is running.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Stores the new item's id for the ActionItemTask started in case 530.
	 */
	@Override
	public void setActionItemId(int actionItemId) {
		createdActionItemId = actionItemId;
	}

	/**
	 * Stores the fetched item that case 670 and getMyActionItem read.
	 */
	@Override
	public void setActionItem(ActionItem actionItem) {
		this.createdActionItem = actionItem;
	}

	/**
	 * Touches that reach the activity close the soft keyboard; returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		WBUtils.hideSoftKeyboard(AddActionItemActivity.this);
		return false;
	}
	
	/**
	 * Copies the fields the my-work and today lists need from createdActionItem into a
	 * MyActionItem. Of the owner's profile, only the first name is copied.
	 */
	private MyActionItem getMyActionItem(){
		MyActionItem item = new MyActionItem();
		item.setId(createdActionItem.getId());
		item.setDescription(createdActionItem.getDescription());
		item.setState(createdActionItem.getState());
		item.setRag(createdActionItem.getRag());
		item.setPriority(createdActionItem.getPriority());
		
		Owner owner = new Owner();
		owner.setId(createdActionItem.getOwner().getId());
		owner.setEmail(createdActionItem.getOwner().getEmail());
		OwnerProfile ownerProfile = new OwnerProfile();
		ownerProfile.setFirstName(createdActionItem.getOwner().getFirstName());
		owner.setOwnerProfile(ownerProfile);
		item.setOwner(owner);
		
		MyWorkStream workStream = new MyWorkStream();
		workStream.setId(createdActionItem.getWorkStream().getId());
		workStream.setName(createdActionItem.getWorkStream().getName());
		item.setWorkStream(workStream);
		item.setDueDate(createdActionItem.getDueDate());
		item.setCreatedAt(createdActionItem.getCreatedAt());
		// A null attachment or comment list counts as 0, so the totals never come from calling
		// size() on null.
		item.setTotalAttachments(createdActionItem.getAttachments() == null ? 0 : createdActionItem.getAttachments().size());
		item.setTotalComments(createdActionItem.getComments() != null ? createdActionItem.getComments().size() : 0);
		return item;
	}
}
