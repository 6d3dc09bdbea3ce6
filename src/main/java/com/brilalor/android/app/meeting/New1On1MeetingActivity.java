/*
 * Lets the user schedule a new one-on-one meeting or edit an existing one, then sends it to the
 * meeting service. onCreate reads the intent extras and binds the views. In create mode it fetches
 * the candidate members; in update mode it fills the form from the handler's current meeting
 * detail. Tapping the date row opens a chain of pickers: date, then start time, then end time when
 * the new-meeting feature is on. The pickers share timeText, hour, minute, amPm, selectedDate and
 * pickingStartTime, and they fill startTime and endTime. The send button validates the form and
 * submits through one of two request builders, and one shared callback reports the result.
 */
package com.brilalor.android.app.meeting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epa.ContentItem;
import app.epa.MeetingItem;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.view.CircularImageView;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.CommonUtils;
import app.util.Logger;

import dialog.AlertDialogBuilder;
import dialog.DatePickerDialogFragment;

import app.request.AppHolder;
import app.request.DialogUtils;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.CompositeKey;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import app.service.DataFactory;


/**
 * Receives callbacks from the member list adapter, the time picker, view clicks and the recurrence
 * dialog, so this class is the only place where picker and selection state is kept.
 */
public class New1On1MeetingActivity extends WBSuperActivity implements MultiTypeAdapter.ItemClickListener2, TimePickerFragment.TimeListener, View.OnClickListener, RecurrenceDialog.RecurrenceListener {
    private WBTextView dateText;
    private SwitchCompat recurringSwitch;
    private RecyclerView memberList;
    private WBTextView emptyListMessage;
    private MeetingServiceHandler meetingHandler;
    private MultiTypeAdapter memberAdapter;
    private CircularImageView selectedPic;
    private ContentItem selectedMember;
    private String selectedUserId;
    private String selectedUserName;
    /**
     * mode is the "mode" intent extra, either "update_mode" or "create_mode". dateString holds the
     * chosen day as "MMM dd, yyyy" and is the prefix of every text written to dateText.
     */
    private String dateString = "", mode = "";
    /**
     * Set by initTimeFromText before each time picker opens, so that onTimeChosen knows whether
     * the returned time is the start or the end.
     */
    private boolean pickingStartTime;
    /**
     * timeText is the start time as "hh:mm" followed by "am" or "pm". A repeatInterval of "0"
     * means not recurring. repeatEnd is a formatted day, or "0" when the recurrence has no end.
     */
    private String timeText, repeatInterval, meetingId, repeatEnd = "0";
    /**
     * Hour in 12-hour form from the last time handled. Together with minute and amPm it is passed
     * to CommonUtils.toEpochSeconds.
     */
    private int hour;
    private Calendar calendar;
    private WBEditText locationEdit;
    private boolean isNewMeetingConfigured;
    private int minute;
    private Date selectedDate;
    /**
     * 0 for am, 1 for pm.
     */
    private int amPm;
    private String fromSource;
    private String sourceId;
    /**
     * When true, turning the switch on opens the recurrence dialog. loadExistingMeeting sets it to
     * false before it checks the switch in code, so that one change opens nothing and sets the
     * flag back to true.
     */
    private boolean skipRecurrenceDialog = true;
    /**
     * End of the recurrence in epoch milliseconds; 0 means no end.
     */
    private long repeatEndMillis = 0;
    /**
     * Start and end of the meeting in epoch seconds, sent by submitCustomInvite.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_one_on_one_meeting);
        // Extras must be read before bindViews, because bindViews uses isNewMeetingConfigured to
        // hide or show the recurring row.
        readIntentExtras();
        setupToolbar();

        // Views are bound before the mode branch because loadExistingMeeting writes into dateText,
        // locationEdit and recurringSwitch.
        bindViews();
        if (mode.equals("update_mode")) {
            loadExistingMeeting();
        } else if (mode.equals("create_mode")) {
            fetchMeetingMembers();
            // A new meeting starts with no recurrence and no repeat end.
            repeatInterval = "0";
            repeatEndMillis = 0;
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            mode = getIntent().getStringExtra("mode");
            isNewMeetingConfigured = getIntent().getBooleanExtra("is_new_meeting_configured", false);
            fromSource = getIntent().getStringExtra("from");
            sourceId = getIntent().getStringExtra("id");
        }
    }

    /**
     * Gets the meeting handler lazily from DataFactory. It then sets empty params, the request key
     * and the listener, in that order, before execute. The key's second part is the action name
     * that the callback dispatches on.
     */
    private void fetchMeetingMembers() {
        DialogUtils.hideKeyboard(memberList);
        if (meetingHandler == null) {
            meetingHandler = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }

        CompositeKey request = new CompositeKey("meeting", "fetch_1_on_1_meeting_member");
        HashMap<String, Object> params = new HashMap<>();
        meetingHandler.setParams(params);
        meetingHandler.setKey(request);

        EmptyResponseListener callback = createFetchCallback();
        meetingHandler.setListener(callback);
        meetingHandler.execute(true);
    }

    private EmptyResponseListener createFetchCallback() {
        // One callback serves the member fetch and all three submit actions, and dispatches on the
        // action name of the returned CompositeKey.
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object resultObject) {
                // The success payload is the request's CompositeKey, so its second part names the
                // action that finished.
                String action = ((CompositeKey) resultObject).getSecond();
                handleFetchResult(action);
                New1On1MeetingActivity.this.hideProgress();
            }

            @Override
            public void onError(ErrorInfo response, Object object) {
                // A network error shows the connection dialog whatever the action was. Any other
                // error picks its dialog from the action name.
                boolean displayed = DialogUtils.isNetworkError(response);
                // Shows the empty message only when the adapter has no items, so a failed submit
                // leaves a loaded member list on screen.
                showEmptyState();

                if (displayed) {
                    runOnUiThread(this::showInternetError);
                } else {
                    if (object instanceof CompositeKey) {
                        String action = ((CompositeKey) object).getSecond();
                        if ("fetch_1_on_1_meeting_member".equals(action)) {
                            runOnUiThread(this::showFetchError);
                        } else if ("send_1_on_1_invite".equals(action) ||
                                "custom_send_1_on_1_invite".equals(action) ||
                                "custom_update_1_on_1_invite".equals(action)) {
                            runOnUiThread(this::showCreateError);
                        }
                    }
                }
                New1On1MeetingActivity.this.hideProgress();
            }

            private void showInternetError() {
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(New1On1MeetingActivity.this);
                alertBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dismissDialog(dialog));
                alertBuilder.show();
            }

            private void showCreateError() {
                // When the handler's getSessionId value is not empty, it is shown as the error
                // text; otherwise the generic create error string is shown.
                String error = !TextUtils.isEmpty(meetingHandler.getSessionId()) ? meetingHandler.getSessionId() : getString(R.string.create_meeting_error);
                New1On1MeetingActivity.this.showMessage(error);
            }

            private void showFetchError() {
                AlertDialogBuilder alertBuilder = new AlertDialogBuilder(New1On1MeetingActivity.this);
                alertBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_one_on_one_members_error)
                        .setPositiveButton((dialog, which) -> dismissDialog(dialog));
                alertBuilder.show();
            }

            private void dismissDialog(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }
        };
    }

    /**
     * The member fetch fills the list from the handler; loadMembers gets null because create mode
     * ignores its argument. The three submit actions open the success dialog.
     */
    private void handleFetchResult(String action) {
        if ("fetch_1_on_1_meeting_member".equals(action)) {
            loadMembers(null);
        } else if ("send_1_on_1_invite".equals(action) ||
                "custom_send_1_on_1_invite".equals(action) ||
                "custom_update_1_on_1_invite".equals(action)) {
            runOnUiThread(this::showSaveSuccess);
        }
    }

    /**
     * The user check runs first, and the date is checked only when a user is selected, so at most
     * one error shows. For example, with no member selected the user dialog appears and nothing is
     * submitted. The feature flag decides whether the new JSON request or the older one is sent.
     */
    private void validateAndSubmit() {
        boolean empty = false;
        if (TextUtils.isEmpty(selectedUserId)) {
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(New1On1MeetingActivity.this);
            alertBuilder.setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_check_user_id)
                    .setPositiveButton((dialog, which) -> dialog.dismiss());

            alertBuilder.show();
            empty = true;
        }

        if (!TextUtils.isEmpty(selectedUserId)) {
            if (TextUtils.isEmpty(dateText.getText().toString())) {
                New1On1MeetingActivity.this.showMessage(getString(R.string.meeting_date_error));
                empty = true;
            }
        }

        if (!empty) {
            if (CommonUtils.isNewMeetingEnabled()) {
                submitCustomInvite();
            } else {
                submitInvite();
            }
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Schedule a Meeting");
    }

    private void bindViews() {
        memberList = findViewById(R.id.member_list);
        emptyListMessage = findViewById(R.id.emptyListMessage);

        // Members scroll in a single horizontal row.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(AppHolder.getInstance().getApplication(),
                        LinearLayoutManager.HORIZONTAL, false);
        memberList.setLayoutManager(layoutManager);

        RelativeLayout recurringLayout = findViewById(R.id.recurring_layout);
        // When a new meeting is already configured, the recurrence controls are hidden.
        if (isNewMeetingConfigured) {
            recurringLayout.setVisibility(View.GONE);
        } else {
            recurringLayout.setVisibility(View.VISIBLE);
        }
        recurringSwitch = findViewById(R.id.switchButton);
        recurringSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRecurringToggled(buttonView, isChecked));

        LinearLayout dateLayout = findViewById(R.id.selectDateLayout);
        dateLayout.setOnClickListener(this);
        dateText = findViewById(R.id.dateText);

        locationEdit = findViewById(R.id.location);
        WBButton sendInviteBtn = findViewById(R.id.send_invite_button);
        sendInviteBtn.setOnClickListener(this);
    }

    /**
     * Only turning the switch on has an effect here. Turning it off keeps repeatInterval, but
     * submitInvite checks the switch and sends "0" when it is off.
     */
    private void onRecurringToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (skipRecurrenceDialog) {
                RecurrenceDialog dialog = new RecurrenceDialog(New1On1MeetingActivity.this, true, repeatInterval, repeatEndMillis);
                dialog.setListener(New1On1MeetingActivity.this);
                dialog.show();
            } else {
                skipRecurrenceDialog = true;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadMembers(ContentItem selectedUser) {
        ArrayList<ListItem> memberItems;
        if (mode.equals("create_mode")) {
            memberItems = meetingHandler.getOneOnOneMembers();
        } else {
            // Outside create mode only the meeting's member is listed
            memberItems = new ArrayList<>();
            memberItems.add(selectedUser);
        }
        runOnUiThread(() -> showMembers(memberItems));
    }

    /**
     * The adapter is created once and reused, and each later call only swaps its items.
     */
    private void showMembers(ArrayList<ListItem> memberItems) {
        if (memberItems == null || memberItems.isEmpty()) {
            showEmptyState();
        } else {
            emptyListMessage.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            if (memberAdapter == null) {
                memberAdapter = new MultiTypeAdapter(this, this);
                memberList.setAdapter(memberAdapter);
            }
            memberAdapter.setItems(memberItems);
            memberAdapter.notifyDataSetChanged();
        }
    }

    private void showEmptyState() {
        runOnUiThread(this::updateEmptyState);
    }

    private void updateEmptyState() {
        if (memberAdapter == null || memberAdapter.getItemCount() == 0) {
            emptyListMessage.setVisibility(View.VISIBLE);
            memberList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem item, int type, View view) {
        ContentItem content = (ContentItem) item;
        if (view != null) {
            CircularImageView imageView = view.findViewById(R.id.user_pic);
            if (content.getPinned()) {
                imageView.setSelected(false);
                content.setPinned(false);
                selectedUserId = "";
            } else {
                selectedUserId = content.getId();
                selectedUserName = content.getSubtitle();
                content.setPinned(true);
                imageView.setSelected(true);
                if (selectedPic != null && selectedMember != null && selectedPic != imageView) {
                    selectedPic.setSelected(false);
                    selectedMember.setPinned(false);
                }
            }
            selectedPic = imageView;
            selectedMember = content;
        }
    }

    /**
     * Builds one ContentItem for the other party from the handler's meeting detail, selects it,
     * and copies location, day, times and recurrence into the form. Nothing happens when no detail
     * is stored.
     */
    private void loadExistingMeeting() {
        meetingHandler = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        MeetingItem item = meetingHandler.getMeetingDetail();
        if (item != null) {
            meetingId = item.getId();
            ContentItem contentItem = new ContentItem();

            // When the current user is the attendee, list the organizer instead
            String myUserId = String.valueOf(((BrilaLorApplication) getApplication()).getUserInfo().getCode());
            if (myUserId.equals(item.getAttendeeId())) {
                contentItem.setId(item.getOrganizerId());
            } else {
                contentItem.setId(item.getAttendeeId());
            }

            contentItem.setSubtitle(item.getFirstName());
            contentItem.setContent(item.getLastName());
            contentItem.setPictureUrl(item.getPictureUrl());
            contentItem.setPriority(ListItem.ItemType.ONE_ON_ONE_MEMBER.ordinal());
            contentItem.setCompleted(true);
            selectedUserId = contentItem.getId();
            loadMembers(contentItem);

            locationEdit.setText(item.getMeetingLocation());
            String dateVal = item.getMeetingDay();
            // The day is read as year-month-day split on "-". The month part is reduced by one
            // because Calendar months start at 0, so a month part of "3" becomes 2. The text
            // "null" is treated like an empty value.
            if (!TextUtils.isEmpty(dateVal) && !"null".equals(dateVal)) {
                String[] dateParts = dateVal.split("-");
                Calendar startCalendar = Calendar.getInstance();
                // calendar keeps the meeting day so that the date picker opens on it, while
                // startCalendar is used only to format the text.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }

                calendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
                startCalendar.set(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));
                final String selectedDate = CommonUtils.formatMillis(startCalendar.getTimeInMillis(), "MMM dd, yyyy");
                dateText.setText(selectedDate);
                dateText.setTextColor(ContextCompat.getColor(this, R.color.black));
                dateText.setError(null);
                dateString = selectedDate;
            }

            if (!TextUtils.isEmpty(item.getScheduledAt())) {
                // submitCustomInvite sends the meeting's own start and end unless the pickers set
                // new ones.
                startTime = Long.parseLong(item.getScheduledAt());
                // The end is worked out from the start and the scheduled-until value by
                // CommonUtils.toEpochSeconds.
                endTime = CommonUtils.toEpochSeconds(startTime, item.getScheduledUntil());
            }

            String repeatDate = item.getStartTime();
            // The start-time field of the detail is used as the repeat end in seconds, and
            // multiplied by 1000 for milliseconds; for example 1000 becomes 1000000. "0" means no
            // end.
            if (!TextUtils.isEmpty(repeatDate) && !"0".equals(repeatDate)) {
                repeatEndMillis = Long.parseLong(repeatDate) * 1000;
                repeatEnd = CommonUtils.formatMillis(repeatEndMillis, "MMM dd, yyyy");
            }

            String interval = item.getInterval();
            if (!TextUtils.isEmpty(interval) && !"null".equals(interval)) {
                repeatInterval = item.getInterval();
            } else {
                // A missing interval falls back to "0", so the switch below stays off.
                repeatInterval = "0";
            }

            // A recurring meeting checks the switch. The flag is cleared first so that the change
            // listener does not open the recurrence dialog.
            if (!repeatInterval.equals("0")) {
                skipRecurrenceDialog = false;
                recurringSwitch.setChecked(true);
            }

            String timeVal = item.getMeetingTime();
            // The time is added after the day. With the new-meeting feature on, the end time is
            // also added in lower case.
            if (!TextUtils.isEmpty(timeVal) && !"null".equals(timeVal) && !"0".equals(timeVal)) {
                timeText = item.getMeetingTime();
                dateText.setText(String.format("%s %s", dateString, timeText));
                if (CommonUtils.isNewMeetingEnabled()) {
                    // Show end time
                    String endTime = item.getEndTime();
                    if (!TextUtils.isEmpty(endTime)) {
                        dateText.setText(String.format("%s %s - %s", dateString, timeText, endTime.toLowerCase()));
                    }
                }
            }
        }
    }

    /**
     * Sends the meeting as start and end epoch seconds, location, and an attendee array: the
     * current user as organizer and admin, then the selected member. Update mode uses the custom
     * update action and adds save_meeting_id. Recurrence is not part of this request.
     */
    private void submitCustomInvite() {
        DialogUtils.hideKeyboard(memberList);
        if (meetingHandler == null) {
            meetingHandler = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }

        HashMap<String, Object> params = new HashMap<>();
        CompositeKey request;
        if (mode.equals("update_mode")) {
            request = new CompositeKey("meeting", "custom_update_1_on_1_invite");
            params.put("save_meeting_id", meetingId);
        } else {
            request = new CompositeKey("meeting", "custom_send_1_on_1_invite");
        }
        // Epoch seconds set by the time pickers, or loaded from the meeting in update mode. A new
        // meeting's stay 0 if no time was picked.
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("location", Objects.requireNonNull(locationEdit.getText()).toString());

        JSONArray arrayOfAttendees = new JSONArray();
        try {
            JSONObject organizer = new JSONObject();
            organizer.put("id", BrilaLorApplication.getInstance().getUserInfo().getCode());
            organizer.put("firstName", BrilaLorApplication.getInstance().getUserInfo().getFirstName());
            organizer.put("isOrganizer", 1);
            organizer.put("isAdmin", 1);
            arrayOfAttendees.put(organizer);

            JSONObject attendee = new JSONObject();
            attendee.put("id", selectedUserId);
            attendee.put("firstName", selectedUserName);
            attendee.put("isOrganizer", 0);
            attendee.put("isAdmin", 0);
            arrayOfAttendees.put(attendee);
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }

        params.put("attendees", arrayOfAttendees);
        // The "from" and "id" intent extras are passed through unchanged.
        params.put("from", fromSource);
        params.put("id", sourceId);

        meetingHandler.setParams(params);
        meetingHandler.setKey(request);
        meetingHandler.setListener(createFetchCallback());
        meetingHandler.execute(true);
    }

    /**
     * Sends the schedule as the text shown in dateText rather than as epoch times. Recurrence
     * fields are sent only while the switch is on.
     */
    private void submitInvite() {
        DialogUtils.hideKeyboard(memberList);
        if (meetingHandler == null) {
            meetingHandler = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }

        CompositeKey request = new CompositeKey("meeting", "send_1_on_1_invite");
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", selectedUserId);

        if (recurringSwitch.isChecked()) {
            params.put("interval", repeatInterval);
            params.put("repeat_end", repeatEnd);
        } else {
            params.put("interval", "0");
            params.put("repeat_end", "");
        }
        params.put("location", Objects.requireNonNull(locationEdit.getText()).toString());
        final String date = dateText.getText().toString();
        // The placeholder text is sent as an empty schedule; any other text goes as shown, with
        // day, start time and any end time.
        params.put("sched_at", date.equals("Select a date") ? "" : date);

        if (mode.equals("update_mode")) {
            // An empty id asks for a new meeting, and the stored meetingId updates the existing
            // one.
            params.put("save_1_on_1_id", meetingId);
        } else {
            params.put("save_1_on_1_id", "");
        }

        params.put("from", fromSource);
        params.put("id", sourceId);
        meetingHandler.setParams(params);
        meetingHandler.setKey(request);

        EmptyResponseListener callback = createFetchCallback();

        meetingHandler.setListener(callback);
        meetingHandler.execute(true);
    }

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, like Calendar, so it is stored without change.
            // Updating calendar makes the next date picker open on this day.
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            Calendar startCalendar = Calendar.getInstance();
            // set(year, month, day) keeps the current time of day, so selectedDate carries today's
            // clock time on the chosen day.
            startCalendar.set(year, month, day);
            long startMillis = startCalendar.getTimeInMillis();
            selectedDate = new Date(startMillis);

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
            final String selectedDate = sdf.format(New1On1MeetingActivity.this.selectedDate);
            // Setting a new day drops any times shown earlier, until the time pickers run again.
            dateString = selectedDate;
            dateText.setText(dateString);
            dateText.setTextColor(ContextCompat.getColor(New1On1MeetingActivity.this, R.color.black));
            dateText.setError(null);
            // Continue with the start time picker
            initTimeFromText(false);
        }
    };

    private void showDatePicker() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment(New1On1MeetingActivity.this,
                dateSetListener, null, calendar);
        dialogFragment.show();
    }

    private void showTimePicker(int hour, int minute, boolean isEndTime) {
        // When isEndTime is true, the picker is marked as the end-time picker.
        TimePickerFragment timePickerFragment = new TimePickerFragment(New1On1MeetingActivity.this, hour, minute, false);
        timePickerFragment.setListener(New1On1MeetingActivity.this);
        if (isEndTime) {
            timePickerFragment.setEndTime(true);
        }
        timePickerFragment.show(getSupportFragmentManager(), "TimePicker");
    }

    private void initTimeFromText(boolean isEndTime) {
        // Turns timeText into a 24-hour hour and minute to open the picker at. "09:30pm" gives
        // 21:30, "12:15am" gives 0:15 and "12:05pm" stays 12:05. Without timeText the current time
        // is used, and text with neither suffix gives 0:00. The end picker also opens at the start
        // time, because timeText holds the start.
        pickingStartTime = !isEndTime;
        int hour;
        int minute;
        if (TextUtils.isEmpty(timeText)) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            String[] time = timeText.contains("am") ? timeText.replace("am", "").split(":") : timeText.replace("pm", "").split(":");

            if (timeText.contains("am")) {
                hour = Integer.parseInt(time[0]);
                hour = hour == 12 ? 0 : hour;
                minute = Integer.parseInt(time[1]);
            } else if (timeText.contains("pm")) {
                hour = Integer.parseInt(time[0]);
                hour = hour == 12 ? hour : (Integer.parseInt(time[0]) + 12);
                minute = Integer.parseInt(time[1]);
            } else {
                hour = 0;
                minute = 0;
            }
        }

        New1On1MeetingActivity.this.applyTime(hour, minute, isEndTime);
    }

    /**
     * An empty hour means no end was given, so the end defaults to 30 minutes after the start: a
     * startTime of 3600 gives an endTime of 5400. Otherwise a single digit is padded, so "9", "5",
     * "pm" becomes "09:05pm", and endTime is computed from selectedDate. The shared hour, minute
     * and amPm fields are overwritten with the end time.
     */
    private void applyEndTimeInput(String shr, String smin, String meridiem) {
        if (!TextUtils.isEmpty(shr)) {
            if (shr.length() == 1) {
                shr = "0" + shr;
            }
            if (smin.length() == 1) {
                smin = "0" + smin;
            }

            String endTime = shr + ":" + smin + meridiem;
            hour = Integer.parseInt(shr);
            minute = Integer.parseInt(smin);
            if (meridiem.equalsIgnoreCase("am")) {
                amPm = 0;
            } else {
                amPm = 1;
            }

            // The start part comes from timeText, so the start picker must have run first.
            String date = dateString + " " + timeText + " - " + endTime;
            dateText.setText(date);
            this.endTime = CommonUtils.toEpochSeconds(selectedDate, hour, minute, amPm);
        } else {
            endTime = startTime + 30 * 60; // 30 mins after start time
            String endDate = CommonUtils.formatMillis(endTime * 1000, "h:mma");
            String date = dateString + " " + timeText + " - " + endDate.toLowerCase();
            dateText.setText(date);
        }
    }

    /**
     * With an empty hour, the existing timeText and the hour, minute and amPm set by applyTime are
     * kept, and startTime is still worked out from those values.
     */
    private void applyStartTimeInput(String shr, String smin, String meridiem) {
        if (!TextUtils.isEmpty(shr)) {
            if (shr.length() == 1) {
                shr = "0" + shr;
            }
            if (smin.length() == 1) {
                smin = "0" + smin;
            }

            timeText = shr + ":" + smin + meridiem;
            hour = Integer.parseInt(shr);
            minute = Integer.parseInt(smin);
            if (meridiem.equalsIgnoreCase("am")) {
                amPm = 0;
            } else {
                amPm = 1;
            }
        }

        String date = dateString + " " + timeText;
        dateText.setText(date);
        startTime = CommonUtils.toEpochSeconds(selectedDate, hour, minute, amPm);
    }

    @Override
    public void onTimeChosen(String shr, String smin, String meridiem) {
        if (pickingStartTime) {
            applyStartTimeInput(shr, smin, meridiem);
        } else {
            applyEndTimeInput(shr, smin, meridiem);
        }

        if (CommonUtils.isNewMeetingEnabled()) {
            // For Start time we need to open End time picker now
            if (pickingStartTime) {
                initTimeFromText(true);
            }
        }
    }

    /**
     * Converts a 24-hour time to the 12-hour form used by the time fields. Hour 0 becomes "12" am,
     * 13 becomes "01" pm and 12 stays "12" pm. timeText is set only when empty, so an earlier
     * start time is not replaced. The picker still receives the 24-hour hour, while this.hour
     * stores the 12-hour one.
     */
    private void applyTime(int hour, int minute, boolean isEndTime) {
        String meridiem = hour > 11 ? "pm" : "am";
        int displayHour = hour > 12 ? (hour - 12) : (hour == 0 ? 12 : hour);
        String shr = String.valueOf(displayHour);
        if (shr.length() == 1) {
            shr = "0" + shr;
        }

        String smin = String.valueOf(minute);
        if (smin.length() == 1) {
            smin = "0" + smin;
        }
        if (TextUtils.isEmpty(timeText)) {
            timeText = shr + ":" + smin + meridiem;
        }

        this.hour = displayHour;
        this.minute = minute;
        if (meridiem.equalsIgnoreCase("am")) {
            this.amPm = 0;
        } else {
            this.amPm = 1;
        }

        showTimePicker(hour, minute, isEndTime);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Both the date row and the date text open the date picker; the send button validates and
        // submits.
        if (id == R.id.selectDateLayout || id == R.id.dateText) {
            showDatePicker();
        } else if (id == R.id.send_invite_button) {
            validateAndSubmit();
        }

    }

    /**
     * When the handler has a created meeting, its id is returned as "meeting_id". The result is
     * set only when the user confirms the dialog, and then the screen closes.
     */
    private void showSaveSuccess() {
        final Intent intent = new Intent();
        if (meetingHandler.getCreatedMeeting() != null) {
            intent.putExtra("meeting_id", meetingHandler.getCreatedMeeting().getMeetingId());
        }
        AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this);
        if (mode.equals("create_mode")) {
            alertBuilder.setMessage(R.string.text_message_create_meeting_succes);
        } else {
            alertBuilder.setMessage(R.string.text_message_update_meeting_succes);
        }
        alertBuilder.setTitle(R.string.app_name)
                .setPositiveButton((dialog, which) -> New1On1MeetingActivity.this.finishWithResult(intent, dialog));

        alertBuilder.show();
    }

    private void finishWithResult(Intent intent, DialogInterface dialog) {
        dialog.dismiss();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRecurrenceChosen(String interval, long repeatEnd) {
        repeatInterval = interval;
        repeatEndMillis = repeatEnd;
        if (repeatEnd != 0) {
            this.repeatEnd = CommonUtils.formatMillis(repeatEnd, "MMM dd, yyyy");
        } else {
            this.repeatEnd = "0";
        }
    }
}
