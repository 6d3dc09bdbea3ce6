/*
 * Collects a meeting's name, purpose, location, date, start and end times, recurrence and
 * attendees over two pages of one screen, then submits them through the meetings service handler.
 * onCreate reads the intent's mode, builds the views and, in update or add-members mode, fills the
 * fields from the handler's stored meeting detail. Picking a date opens a start-time picker; when
 * CommonUtils.isNewMeetingEnabled() is true, a chosen start time then opens an end-time picker,
 * and both times become epoch seconds. The invite button first validates page one, then sends
 * either the custom payload or the older one, chosen by that same flag. A shared callback shows
 * the success or error dialogs, and the attendee list is merged by id from the invite screen's
 * results and shrunk by swiping left.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epa.MeetingItem;
import app.epa.MeetingItem2;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBEditText;
import com.brilalor.android.app.widgets.WBTextView;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.list.SwipeActionCallback;
import app.service.DataFactory;
import app.util.CommonUtils;
import app.util.Logger;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import dialog.AlertDialogBuilder;
import dialog.DatePickerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMeetingActivity extends WBSuperActivity implements View.OnClickListener, RecurrenceDialog.RecurrenceListener, MultiTypeAdapter.ItemClickListener2, TimePickerFragment.TimeListener {

    /**
     * Registered at the end of onCreate and launched from onClick for both the team and people
     * pickers; results arrive in onInviteResult.
     */
    private ActivityResultLauncher<Intent> inviteLauncher;
    /**
     * Created lazily, and holds the day last picked or loaded so that the date picker reopens on
     * it.
     */
    private Calendar calendar;
    /**
     * Day picked in the date dialog; applyStartTime and applyEndTime combine it with the picked
     * clock time to get epoch seconds.
     */
    private Date selectedDate;
    // Start and end times are kept in epoch seconds
    private long startTimeMillis;
    private long endTimeMillis;

    /**
     * Start time text such as "03:07pm"; applyTime only fills it when empty, and showTimePicker
     * parses it back into a 24-hour value.
     */
    private String selectedTime;
    /**
     * Tells onTimeChosen whether the picker result is the start time (true) or the end time
     * (false).
     */
    private boolean pickingStartTime;
    /**
     * Set to false by loadMeetingData before it checks the switch in code, so that one check event
     * skips the recurrence dialog and re-arms it.
     */
    private boolean recurringDialogEnabled = true;
    /**
     * When true, initViews hides the whole recurring row.
     */
    private boolean isNewMeetingConfigured;
    private LinearLayout page1Layout;
    private LinearLayout page2Layout;
    private RecyclerView attendeesRecycler;
    private WBEditText meetingNameInput;
    private WBEditText purposeInput;
    private WBEditText locationInput;
    private WBButton nextButton;
    private WBTextView dateText;
    private WBTextView emptyListText;
    private SwitchCompat recurringSwitch;
    /**
     * Adapter-backed list, rebuilt from attendeeMap on every merge; swipes remove from both
     * collections, so the two stay in step.
     */
    private ArrayList<ListItem> attendees;
    /**
     * Keyed by attendee id, so an attendee returned twice replaces the earlier entry instead of
     * being listed twice.
     */
    private HashMap<String, ListItem> attendeeMap;
    private MultiTypeAdapter attendeesAdapter;
    private MeetingServiceHandler meetingController;
    /**
     * Hour on the 12-hour clock (1 to 12), with selectedMinute and selectedAmPm (0 for am, 1 for
     * pm); these three feed CommonUtils.toEpochSeconds.
     */
    private int selectedHour;
    private int selectedMinute;
    private int selectedAmPm;
    /**
     * Date in "MMM dd, yyyy" form, used as the prefix of every text written to dateText.
     */
    private String selectedDateText = "";
    private String mode;
    private String repeatEndDateText = "";
    /**
     * Recurrence interval text, where "0" means not recurring; it stays empty until create mode,
     * loadMeetingData or the recurrence dialog sets it.
     */
    private String repeatInterval = "";
    private long repeatEndMillis = 0L;
    /**
     * Id of the loaded meeting, sent as save_meeting_id by both submit paths in update and
     * add-members modes.
     */
    private String savedMeetingId;
    private String fromSource;
    private String meetingId;


    /**
     * Saves the picked day in calendar and as selectedDate, shows it in dateText, then opens the
     * start-time picker. selectedDate comes from a fresh Calendar with only the year, month and
     * day changed, so its other fields keep the current time of day. The month index from the
     * picker is zero-based, as Calendar.MONTH expects.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @SuppressLint("SimpleDateFormat")
        @Override
        public void onDateSet(DatePicker view,
                              int year, int monthOfYear, int dayOfMonth) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            long updatedTimeMillis = cal.getTimeInMillis();
            selectedDate = new Date(updatedTimeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
            String selesctedDate = formatter.format(selectedDate);
            dateText.setText(selesctedDate);
            dateText.setTextColor(ContextCompat.getColor(NewMeetingActivity.this, R.color.black));
            dateText.setError(null);
            selectedDateText = selesctedDate;
            // false marks this as the start-time pick (pickingStartTime becomes true).
            showTimePicker(false);
        }
    };

    /**
     * A missing name sets an error on the name field. A missing date is only reported once a name
     * is present, so at most one complaint shows at a time. Only when both pass does it switch to
     * page two and relabel the button, after which onClick submits instead of validating.
     */
    private void validateInputs() {
        boolean validationFailed = false;
        if (TextUtils.isEmpty(meetingNameInput.getText().toString())) {
            meetingNameInput.setError(getString(R.string.meeting_name_error));
            validationFailed = true;
        }

        if (!TextUtils.isEmpty(meetingNameInput.getText().toString())
                && TextUtils.isEmpty(dateText.getText().toString())) {
            CommonUtils.showMessageDialog(this, getString(R.string.meeting_date_error));
            validationFailed = true;
        }

        if (!validationFailed) {
            page1Layout.setVisibility(View.GONE);
            page2Layout.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.send_invite);
        }
    }

    /**
     * onCreate switches on mode, so callers must supply the "mode" extra. "from" and "id" are
     * forwarded unchanged in both submit payloads.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            mode = getIntent().getStringExtra("mode");
            isNewMeetingConfigured = getIntent().getBooleanExtra("is_new_meeting_configured", false);
            fromSource = getIntent().getStringExtra("from");
            meetingId = getIntent().getStringExtra("id");
        }
    }

    /**
     * Builds a fresh listener for each submission. On success the CompositeKey's second part
     * decides whether the success dialog shows. On error a network failure shows the connection
     * dialog, and other failures show the create error only for the three invite keys. Progress is
     * hidden on success, cancel and error, but onRetry only shows the unauthorised dialog.
     */
    private EmptyResponseListener createMeetingCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object httpClient) {
                CompositeKey ckey = (CompositeKey) httpClient;
                String compKey = ckey.getSecond();
                handleInviteResult(compKey);
                hideProgress();

            }

            @Override
            public void onCancel() {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object httpClient) {
                if (DialogUtils.isNetworkError(errorInfo)) {
                    // Dialogs are posted with runOnUiThread, so they are built on the main thread
                    // whichever thread delivers the error.
                    runOnUiThread(this::showInternetError);
                } else if (httpClient instanceof CompositeKey){
                    String compKey = ((CompositeKey) httpClient).getSecond();
                    if ("send_invite".equals(compKey)
                            || "custom_send_invite".equals(compKey)
                            || "custom_update_invite".equals(compKey)) {
                        runOnUiThread(this::showCreateError);
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            private void showInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(NewMeetingActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, id) -> dismissInternetDialog(dialog, id));
                builder.show();
            }

            private void dismissInternetDialog(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

            private void showCreateError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(NewMeetingActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.create_meeting_error)
                        .setPositiveButton((dialog, id) -> dismissCreateErrorDialog(dialog, id));
                builder.show();
            }

            private void dismissCreateErrorDialog(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };
    }


    /**
     * Only the three invite keys lead to the success dialog; results under any other key are
     * ignored here.
     */
    private void handleInviteResult(String compKey) {
        if ("send_invite".equals(compKey)
                || "custom_send_invite".equals(compKey)
                || "custom_update_invite".equals(compKey)) {
            runOnUiThread(this::showSuccessDialog);
        }
    }

    /**
     * Takes a 24-hour hour. For example, 15 and 7 give "pm", a 12-hour value of 3, the texts "03"
     * and "07", and, if no time was set yet, selectedTime "03:07pm". The picker is still opened
     * with the 24-hour 15 and 7.
     */
    private void applyTime(int startHour, int startMinute, boolean showAfterSelect) {
        String startAmPm = startHour > 11 ? "pm" : "am";
        int hour24 = setHour24(startHour);
        String hourText = String.valueOf(hour24);
        if (hourText.length() == 1) {
            hourText = "0" + hourText;
        }
        String minText = String.valueOf(startMinute);
        if (minText.length() == 1) {
            minText = "0" + minText;
        }
        if (TextUtils.isEmpty(selectedTime)) {
            selectedTime = hourText + ":" + minText + startAmPm;
        }
        selectedHour = hour24;
        selectedMinute = startMinute;
        selectedAmPm = startAmPm.equalsIgnoreCase("am") ? 0 : 1;
        openTimePicker(startHour, startMinute, showAfterSelect);
    }

    /**
     * Despite its name this returns the 12-hour clock hour: 0 becomes 12, 13 to 23 become 1 to 11,
     * and 1 to 12 are kept, so 18 gives 6.
     */
    private int setHour24(int startHour) {
        int hour24;
        if (startHour > 12) {
            hour24 = startHour - 12;
        } else if (startHour == 0) {
            hour24 = 12;
        } else {
            hour24 = startHour;
        }
        return hour24;
    }

    /**
     * Passing 0 drag flags and LEFT allows only left swipes, and each one removes an attendee
     * through onAttendeeSwiped.
     */
    private void setupAttendeeSwipe() {
        SwipeActionCallback attendeeSwipeCallback = new SwipeActionCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    onAttendeeSwiped(viewHolder);
                }
            }
        };
        attendeeSwipeCallback.setDeleteIcon(R.drawable.swipe_delete);
        attendeeSwipeCallback.setDeleteColor(ContextCompat.getColor(this, R.color.swipe_bg_left));
        ItemTouchHelper touchHelper = new ItemTouchHelper(attendeeSwipeCallback);
        touchHelper.attachToRecyclerView(attendeesRecycler);
    }

    /**
     * Must run after readIntentExtras, because isNewMeetingConfigured decides whether the
     * recurring row is shown. The layout manager is built with the application context held by
     * AppHolder.
     */
    private void initViews() {
        page1Layout = findViewById(R.id.page1);
        page2Layout = findViewById(R.id.page2);
        meetingNameInput = findViewById(R.id.meeting_name);
        purposeInput = findViewById(R.id.meeting_purpose);
        LinearLayout dateLayout = findViewById(R.id.selectDateLayout);
        dateLayout.setOnClickListener(this);
        dateText = findViewById(R.id.dateText);
        locationInput = findViewById(R.id.location);
        nextButton = findViewById(R.id.invite_button);
        nextButton.setOnClickListener(this);
        RelativeLayout recurringLayout = findViewById(R.id.recurring_layout);
        if (isNewMeetingConfigured) {
            recurringLayout.setVisibility(View.GONE);
        } else {
            recurringLayout.setVisibility(View.VISIBLE);
        }
        recurringSwitch = findViewById(R.id.switchButton);
        // This listener is attached before loadMeetingData checks the switch in code, which is why
        // recurringDialogEnabled is needed to suppress the dialog on that first check.
        recurringSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRecurringToggled(buttonView, isChecked));
        WBTextView inviteTeam = findViewById(R.id.invite_team);
        inviteTeam.setOnClickListener(this);
        WBTextView invitePeople = findViewById(R.id.invite_people);
        invitePeople.setOnClickListener(this);
        attendeesRecycler = findViewById(R.id.attendeesList);
        emptyListText = findViewById(R.id.emptyListMessage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        attendeesRecycler.setLayoutManager(layoutManager);
        setupAttendeeSwipe();
    }

    /**
     * Hands the result intent, which carries "meeting_id" only when the handler has a created
     * meeting, back to the caller with RESULT_OK.
     */
    private void finishWithResult(Intent data, DialogInterface dialog, int id) {
        dialog.dismiss();
        setResult(RESULT_OK, data);
        finish();
    }

    private void showSuccessDialog() {
        Intent dataIntent = new Intent();
        if (meetingController.getCreatedMeeting() != null) {
            dataIntent.putExtra("meeting_id", meetingController.getCreatedMeeting().getMeetingId());
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.app_name)
                .setPositiveButton((dialog, id) -> finishWithResult(dataIntent, dialog, id));
        // Only "create_mode" gets the create message; update and add-members modes both get the
        // update message.
        if (mode.equals("create_mode")) {
            builder.setMessage(R.string.text_message_create_meeting_succes);
        } else {
            builder.setMessage(R.string.text_message_update_meeting_succes);
        }
        builder.show();
    }

    /**
     * Unchecking does nothing here and leaves repeatInterval as it was. submitInvite reads the
     * switch and sends "0" when it is off. The dialog opens with the current interval and end
     * millis.
     */
    private void onRecurringToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (recurringDialogEnabled) {
                RecurrenceDialog recurrenceDialog = new RecurrenceDialog(this, true, repeatInterval, repeatEndMillis);
                recurrenceDialog.setListener(this);
                recurrenceDialog.show();
            } else {
                recurringDialogEnabled = true;
            }
        }
    }


    /**
     * Only a RESULT_OK result with a non-empty "user_list" changes anything; it is merged into the
     * current attendees rather than replacing them.
     */
    private void onInviteResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<ListItem> attendeeList = (ArrayList<ListItem>) data.getSerializableExtra("user_list");
                if (attendeeList != null && attendeeList.size() > 0) {
                    setAttendees(attendeeList);
                }
            }
        }
    }

    /**
     * Prefills the form from the handler's stored meeting detail. meetingDay is split on "-" into
     * year, month and day, and the month is reduced by one because Calendar months start at 0.
     * Because this also keeps the handler in meetingController, the success dialog can read the
     * created meeting later.
     */
    private void loadMeetingData() {
        meetingController = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        MeetingItem meetingItem = meetingController.getMeetingDetail();
        if (meetingItem != null) {
            savedMeetingId = meetingItem.getId();
            locationInput.setText(meetingItem.getMeetingLocation());
            purposeInput.setText(meetingItem.getSummary());
            meetingNameInput.setText(meetingItem.getName());
            String meetingDay = meetingItem.getMeetingDay();
            // The literal text "null" is treated like an empty value, both here and for the
            // interval and meeting time below.
            if (!TextUtils.isEmpty(meetingDay) && !"null".equals(meetingDay)) {
                String[] parts = meetingDay.split("-");
                Calendar startCal = Calendar.getInstance();

                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                calendar.set(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]) - 1,
                        Integer.parseInt(parts[2]));
                startCal.set(Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]) - 1,
                        Integer.parseInt(parts[2]));
                long millis = startCal.getTimeInMillis();
                String selesctedDate = CommonUtils.formatMillis(millis, "MMM dd, yyyy");
                dateText.setText(selesctedDate);
                dateText.setTextColor(ContextCompat.getColor(this, R.color.black));
                dateText.setError(null);
                selectedDateText = selesctedDate;
            }
            // getStartTime is in seconds; it is multiplied by 1000 and stored as the recurrence
            // end that RecurrenceDialog is opened with, and as its formatted text.
            if (!TextUtils.isEmpty(meetingItem.getStartTime()) && !"0".equals(meetingItem.getStartTime())) {
                repeatEndMillis = Long.parseLong(meetingItem.getStartTime()) * 1000L;
                String selectedDate = CommonUtils.formatMillis(repeatEndMillis, "MMM dd, yyyy");
                repeatEndDateText = selectedDate;
            }
            if (TextUtils.isEmpty(meetingItem.getInterval()) || "null".equals(meetingItem.getInterval())) {
                repeatInterval = "0";
            } else {
                repeatInterval = meetingItem.getInterval();
            }
            // A non-zero interval checks the switch with the dialog suppressed, so the form opens
            // as recurring without showing the dialog.
            if (!repeatInterval.equals("0")) {
                recurringDialogEnabled = false;
                recurringSwitch.setChecked(true);
            }
            // Appends the stored time text to the date, giving "date time", or "date time - end"
            // when the flag is on and an end time is present.
            if (!TextUtils.isEmpty(meetingItem.getMeetingTime())
                    && !"null".equals(meetingItem.getMeetingTime())
                    && !"0".equals(meetingItem.getMeetingTime())) {
                selectedTime = meetingItem.getMeetingTime();
                String dateTimeStr = String.format("%s %s", selectedDateText, selectedTime);
                dateText.setText(dateTimeStr);
                if (CommonUtils.isNewMeetingEnabled()) {
                    if (!TextUtils.isEmpty(meetingItem.getEndTime())) {
                        // With the flag on, a non-empty getEndTime value is shown lowercased
                        // after a dash. This is the same "date start - end" shape applyEndTime
                        // produces.
                        dateTimeStr = String.format("%s %s - %s", selectedDateText, selectedTime, meetingItem.getEndTime().toLowerCase());
                        dateText.setText(dateTimeStr);
                    }
                }
            }
            if (!TextUtils.isEmpty(meetingItem.getScheduledAt())) {
                // submitCustomInvite sends the meeting's own start and end unless the pickers set
                // new ones. The end arrives as "h:mma" text and is taken on the start's day.
                startTimeMillis = Long.parseLong(meetingItem.getScheduledAt());
                endTimeMillis = CommonUtils.toEpochSeconds(startTimeMillis, meetingItem.getScheduledUntil());
            }
            if (meetingItem.getInvitees() != null) {
                // ArrayList.clone is a shallow copy, so the list is separate from the meeting's
                // but the items are shared, and setAttendees changes their priority.
                ArrayList<ListItem> attendeeList = (ArrayList<ListItem>) meetingItem.getInvitees().clone();
                if (!attendeeList.isEmpty()) {
                    setAttendees(attendeeList);
                }
            }
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, which holds because
     * onCreate calls this.
     */
    private void registerInviteLauncher() {
        inviteLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onInviteResult
        );
    }

    /**
     * Newer payload with name, description, location, attendee ids, and start and end as epoch
     * seconds. Update and add-members modes use the "custom_update_invite" key and add
     * save_meeting_id; any other mode uses "custom_send_invite". Every attendee must be a
     * MeetingItem2 or the cast throws; a failed JSON put is logged and that attendee is left out.
     */
    private void submitCustomInvite() {
        DialogUtils.hideKeyboard(attendeesRecycler);
        if (meetingController == null) {
            meetingController = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }
        CompositeKey ckey;
        String name;
        String description;
        String location;
        HashMap<String, Object> meetingMap = new HashMap<>();
        if (mode.equals("update_mode") || mode.equals("add_members")) {
            ckey = new CompositeKey("meeting", "custom_update_invite");
            meetingMap.put("save_meeting_id", savedMeetingId);
        } else {
            ckey = new CompositeKey("meeting", "custom_send_invite");
        }
        // requireNonNull throws if the field returns null text, which ends the submission before
        // any request is sent.
        name = Objects.requireNonNull(meetingNameInput.getText()).toString();
        meetingMap.put("name", name);
        description = Objects.requireNonNull(purposeInput.getText()).toString();
        meetingMap.put("description", description);
        location = Objects.requireNonNull(locationInput.getText()).toString();
        meetingMap.put("location", location);
        JSONArray attendeeInvitees = new JSONArray();
        for (int i = 0; i < attendees.size(); i++) {
            JSONObject selectedUserObj = new JSONObject();
            MeetingItem2 selectedUser = (MeetingItem2) attendees.get(i);
            try {
                selectedUserObj.put("id", selectedUser.getId());
                attendeeInvitees.put(selectedUserObj);
            } catch (Exception e) {
                Logger.error(Log.getStackTraceString(e));
            }
        }
        meetingMap.put("attendees", attendeeInvitees);
        meetingMap.put("startTime", startTimeMillis);
        meetingMap.put("endTime", endTimeMillis);
        meetingMap.put("from", fromSource);
        meetingMap.put("id", meetingId);
        meetingController.setParams(meetingMap);
        meetingController.setKey(ckey);
        meetingController.setListener(createMeetingCallback());
        meetingController.execute(true);
    }

    /**
     * Older payload that sends the date and time as the text shown in dateText rather than as
     * epoch seconds. Each invitee carries a user id, a team id and access "1". Recurrence fields
     * are sent only while the switch is checked, otherwise interval "0" and an empty end date.
     */
    private void submitInvite() {
        DialogUtils.hideKeyboard(attendeesRecycler);
        String result;
        String name;
        String description;
        String location;
        if (meetingController == null) {
            meetingController = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }
        CompositeKey ckey = new CompositeKey("meeting", "send_invite");
        HashMap<String, Object> meetingMap = new HashMap<>();
        meetingMap.put("selectedTeamId", "");
        name = Objects.requireNonNull(meetingNameInput.getText()).toString();
        meetingMap.put("meeting_name", name);
        JSONArray inivitees = new JSONArray();
        for (int i = 0; i < attendees.size(); i++) {
            JSONObject selectedUserObj = new JSONObject();
            MeetingItem2 attendee = (MeetingItem2) attendees.get(i);
            try {
                selectedUserObj.put("userId", attendee.getId());
                selectedUserObj.put("teamId", attendee.getTeamId());
                selectedUserObj.put("access", "1");
                inivitees.put(selectedUserObj);
            } catch (Exception e) {
                Logger.error(Log.getStackTraceString(e));
            }
        }
        meetingMap.put("meetingSelectedUser", inivitees);
        if (recurringSwitch.isChecked()) {
            meetingMap.put("interval", repeatInterval);
            meetingMap.put("meetingEndDate", repeatEndDateText);
        } else {
            meetingMap.put("interval", "0");
            meetingMap.put("meetingEndDate", "");
        }
        location = Objects.requireNonNull(locationInput.getText()).toString();
        meetingMap.put("location", location);
        description = Objects.requireNonNull(purposeInput.getText()).toString();
        meetingMap.put("meeting_objective", description);
        meetingMap.put("done_continue", "0");
        result = dateText.getText().toString();
        // The "Select a date" text is sent as an empty value rather than as a date.
        if (result.equals("Select a date")) {
            result = "";
        }
        meetingMap.put("meetingSetupDateTime", result);
        if (mode.equals("update_mode") || mode.equals("add_members")) {
            meetingMap.put("save_meeting_id", savedMeetingId);
        } else {
            meetingMap.put("save_meeting_id", "");
        }
        meetingMap.put("from", fromSource);
        meetingMap.put("id", meetingId);
        meetingController.setParams(meetingMap);
        meetingController.setKey(ckey);
        EmptyResponseListener callBack = createMeetingCallback();
        meetingController.setListener(callBack);
        meetingController.execute(true);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Schedule a Meeting");
    }

    private void showDatePicker() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        new DatePickerDialogFragment(NewMeetingActivity.this, dateSetListener, null, calendar).show();
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {

    }

    /**
     * For example, "4", "5" and "pm" become "04:05pm" with selectedHour 4, selectedMinute 5 and
     * selectedAmPm 1. The date text becomes "selectedDateText selectedTime - 04:05pm", and the end
     * in epoch seconds is taken on selectedDate. These end values overwrite the start's
     * selectedHour fields.
     */
    private void applyEndTime(String endHour, String endMin, String endAmPm) {
        if (!TextUtils.isEmpty(endHour)) {
            if (endHour.length() == 1) {
                endHour = "0" + endHour;
            }
            if (endMin.length() == 1) {
                endMin = "0" + endMin;
            }
            String dateTimeStr = endHour + ":" + endMin + endAmPm;

            selectedHour = Integer.parseInt(endHour);
            selectedMinute = Integer.parseInt(endMin);
            selectedAmPm = endAmPm.equalsIgnoreCase("am") ? 0 : 1;

            String dateTimeStr2 = selectedDateText + " " + selectedTime + " - " + dateTimeStr;
            dateText.setText(dateTimeStr2);
            endTimeMillis = CommonUtils.toEpochSeconds(selectedDate, selectedHour, selectedMinute, selectedAmPm);

        } else {
            // No end time chosen: default to 30 minutes after the start
            endTimeMillis = startTimeMillis + (30 * 60);
            // Seconds are scaled to milliseconds for formatting; a start 1800 seconds earlier than
            // this end is shown as an "h:mma" time, lowercased.
            long millis = endTimeMillis * 1000;
            String selectedDate = CommonUtils.formatMillisUs(millis, "h:mma");
            String dateTimeStr2 = selectedDateText + " " + selectedTime + " - " + selectedDate.toLowerCase();
            dateText.setText(dateTimeStr2);
        }

    }

    /**
     * For example, "9", "0" and "am" give selectedTime "09:00am" with selectedHour 9,
     * selectedMinute 0 and selectedAmPm 0. An empty hour keeps the previous time fields, but the
     * date text and startTimeMillis are still recomputed from them.
     */
    private void applyStartTime(String startHour, String startMin, String startAmPm) {
        if (!TextUtils.isEmpty(startHour)) {
            if (startHour.length() == 1) {
                startHour = "0" + startHour;
            }
            if (startMin.length() == 1) {
                startMin = "0" + startMin;
            }
            selectedTime = startHour + ":" + startMin + startAmPm;
            selectedHour = Integer.parseInt(startHour);
            selectedMinute = Integer.parseInt(startMin);
            selectedAmPm = startAmPm.equalsIgnoreCase("am") ? 0 : 1;
        }
        String selectedDate = selectedDateText + " " + selectedTime;
        dateText.setText(selectedDate);
        startTimeMillis = CommonUtils.toEpochSeconds(this.selectedDate, selectedHour, selectedMinute, selectedAmPm);

    }


    /**
     * startAfterClose marks the fragment as the end-time picker; the fragment reports back through
     * onTimeChosen.
     */
    private void openTimePicker(int hour, int min, boolean startAfterClose) {
        TimePickerFragment timePickerFragment = new TimePickerFragment(this, hour, min, false);
        timePickerFragment.setListener(this);
        if (startAfterClose) {
            timePickerFragment.setEndTime(true);
        }
        timePickerFragment.show(getSupportFragmentManager(), "TimePicker");
    }

    /**
     * true opens the end-time picker and false the start-time picker. The initial time is now when
     * no start is set; otherwise selectedTime is turned back into 24 hours: "12:30am" gives 0:30,
     * "03:07pm" gives 15:07, and "12:15pm" stays 12:15. A time with neither suffix leaves 0:00.
     */
    private void showTimePicker(boolean startAfterClose) {
        pickingStartTime = !startAfterClose;
        int hour = 0;
        int min = 0;
        if (TextUtils.isEmpty(selectedTime)) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            min = calendar.get(Calendar.MINUTE);
        } else {
            String _selectedTime = selectedTime;
            if (_selectedTime.contains("am")) {
                _selectedTime = _selectedTime.replace("am", "");
                String[] parts = _selectedTime.split(":");
                hour = Integer.parseInt(parts[0]);
                if (hour == 12) {
                    hour = 0;
                }
                min = Integer.parseInt(parts[1]);
            } else if (_selectedTime.contains("pm")) {
                _selectedTime = _selectedTime.replace("pm", "");
                String[] parts = _selectedTime.split(":");
                hour = Integer.parseInt(parts[0]);
                if (hour != 12) {
                    hour = Integer.parseInt(parts[0]) + 12;
                }
                min = Integer.parseInt(parts[1]);
            }
        }
        applyTime(hour, min, startAfterClose);

    }

    /**
     * Merges by id into attendeeMap, then rebuilds attendees from the map in HashMap iteration
     * order, so the list order is not the order in which attendees were added. Each item's
     * priority is set to the MEETING_USER_LIST ordinal. The adapter is created on first use.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setAttendees(ArrayList<ListItem> attendeeList) {
        if (attendeeList != null && attendeeList.size() > 0) {
            for (int i = 0; i < attendeeList.size(); i++) {
                ListItem selectedUser = attendeeList.get(i);
                attendeeMap.put(selectedUser.getId(), selectedUser);
            }

            attendees = new ArrayList<>();

            for (Map.Entry<String, ListItem> entry : attendeeMap.entrySet()) {
                ListItem selectedUser = entry.getValue();
                selectedUser.setPriority(ListItem.ItemType.MEETING_USER_LIST.ordinal());
                attendees.add(selectedUser);
            }

            emptyListText.setVisibility(View.GONE);
            attendeesRecycler.setVisibility(View.VISIBLE);
            if (attendeesAdapter == null) {
                attendeesAdapter = new MultiTypeAdapter(this);
                attendeesRecycler.setAdapter(attendeesAdapter);
            }
            attendeesAdapter.setItems(attendees);
            attendeesAdapter.notifyDataSetChanged();
        } else {
            updateEmptyState();
        }
    }

    /**
     * Only ever shows the empty message; hiding it again is left to setAttendees.
     */
    private void updateEmptyState() {
        if (attendeesAdapter == null || attendeesAdapter.getItemCount() == 0) {
            emptyListText.setVisibility(View.VISIBLE);
            attendeesRecycler.setVisibility(View.GONE);
        }
    }


    /**
     * With the flag on, a start pick chains into the end picker. Because selectedTime has just
     * been set, the end picker opens at the start time.
     */
    @Override
    public void onTimeChosen(String hour, String minute, String amPm) {
        if (pickingStartTime) {
            applyStartTime(hour, minute, amPm);
        } else {
            applyEndTime(hour, minute, amPm);
        }
        if (CommonUtils.isNewMeetingEnabled() && pickingStartTime) {
            showTimePicker(true);
        }
    }

    /**
     * Removing the id from attendeeMap as well keeps a later merge from bringing back the removed
     * attendee, unless the invite screen returns it again.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void onAttendeeSwiped(RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        ListItem attendeeToDelete = attendees.get(position);
        attendeeMap.remove(attendeeToDelete.getId());
        attendees.remove(position);
        attendeesAdapter.notifyDataSetChanged();
    }


    /**
     * On page two the back action returns to page one, except in add-members mode, where page one
     * is never shown and back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (page1Layout.getVisibility() != View.VISIBLE && !mode.equals("add_members")) {
            nextButton.setText(R.string.text_button_next);
            page1Layout.setVisibility(View.VISIBLE);
            page2Layout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Both invite options open the same screen and differ only by the "mode" extra. The invite
     * button validates while page one is visible and otherwise submits by the flag's path.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_team) {
            Intent intent = new Intent(this, InviteTeamToMeetingActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("mode", "mode_team_list");
            inviteLauncher.launch(intent);
        } else if (id == R.id.invite_people) {
            Intent intent = new Intent(this, InviteTeamToMeetingActivity.class);
            intent.putExtra("from_index", fromIndex);
            intent.putExtra("mode", "mode_user_list");
            inviteLauncher.launch(intent);
        } else if (id == R.id.selectDateLayout || id == R.id.dateText) {
            showDatePicker();
        } else if (id == R.id.invite_button) {
            if (page1Layout.getVisibility() == View.VISIBLE) {
                validateInputs();
            } else {
                if (CommonUtils.isNewMeetingEnabled()) {
                    submitCustomInvite();
                } else {
                    submitInvite();
                }
            }
        }
    }

    /**
     * Views are built before loadMeetingData fills them, and both attendee collections exist
     * before it, because setAttendees writes into them. The offline dialog only warns and does not
     * stop setup. A mode other than the three cases leaves the form blank.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_new_meeting);
        setupToolbar();
        this.readIntentExtras();
        this.initViews();

        if (!CommonUtils.isNetworkAvailable()) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.app_name)
                    .setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, id) -> dismissOfflineDialog(dialog, id));
            builder.show();
        }

        attendeeMap = new HashMap<>();
        attendees = new ArrayList<>();
        switch (mode) {
            case "update_mode":
                loadMeetingData();
                break;
            case "add_members":
                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.add_members);
                loadMeetingData();
                break;
            case "create_mode":
                repeatInterval = "0";
                repeatEndMillis = 0;
                break;
        }

        registerInviteLauncher();
    }

    private static void dismissOfflineDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Stores the dialog's choice; an end of 0 is kept as the text "0", which submitInvite sends as
     * meetingEndDate when the switch is on.
     */
    @Override
    public void onRecurrenceChosen(String repeatInterval, long repeatEndMillis) {
        this.repeatInterval = repeatInterval;
        this.repeatEndMillis = repeatEndMillis;
        if (repeatEndMillis != 0) {
            this.repeatEndDateText = CommonUtils.formatMillis(repeatEndMillis, "MMM dd, yyyy");
        } else {
            this.repeatEndDateText = "0";
        }
    }
}
