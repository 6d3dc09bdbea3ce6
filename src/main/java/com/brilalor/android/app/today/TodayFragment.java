/*
 * Shows one day's action items and, optionally, its meetings, and lets the user move between days,
 * pick a date, swipe items to complete, reschedule, remind or delete, and open the create and
 * detail screens. Each data operation sets a CompositeKey on a DashboardFilter, adds its params,
 * attaches the shared responseListener and calls execute. The listener then switches on the key's
 * second part to chain a meeting fetch, render the list, refetch or show an error. The selected
 * day is held as a Date, as epoch millis and as a yyyy-MM-dd string in the zone named by
 * getWebsite(), and it is compared with todayDateString. onViewCreated must assign app and run
 * initViews before resetToToday, because resetToToday reads the user info and writes to dateText.
 */
package com.brilalor.android.app.today;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.New1On1MeetingActivity;
import com.brilalor.android.app.meeting.NewMeetingActivity;
import com.brilalor.android.app.meeting.TimePickerFragment;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widget.TodayWidgetProvider;
import com.brilalor.android.app.widgets.WBTextView;

import app.model.Response;
import app.model.TaskStatus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.cards.ActionItemCreateDialog;
import app.cards.DashboardData;
import app.cards.DashboardFilter;
import app.cards.FilterDialog;
import app.cards.RefreshEvent;
import app.cards.TodayCallbacks;

import app.util.CommonUtils;
import app.util.UserApi;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.request.Prefs;

import app.list.BaseViewHolder;
import app.list.ClickableBottomSheet;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.FileCache;
import app.callback.ResponseListener;

import app.meetings.MeetingModel;
import app.meetings.MeetingNoItemModel;

import app.epa.MeetingItem;

import app.service.DataFactory;

import dialog.AlertDialogBuilder;
import dialog.DatePickerDialogFragment;

import base.BaseFragment;

/**
 * The fragment passes itself as the listener to its views, the adapter, the time picker, the
 * filter sheet and the create dialog, so every user action comes back into the methods below.
 */
public class TodayFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        MultiTypeAdapter.ItemClickListener2,
        TimePickerFragment.TimeListener,
        ClickableBottomSheet.OnItemClickListener, TodayCallbacks {
    /**
     * Most request methods reassign this from DataFactory.getInstance. fetchMeetings,
     * updateMeetingsList, removeItemAfterAnimation and onItemClick(View, int) use whichever filter
     * was assigned last.
     */
    private DashboardFilter dashboardFilter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View promoLayout;
    private View moreOptionsLayout;
    private MultiTypeAdapter adapter;
    /**
     * Created lazily on the first request and shared by all requests; the key that comes back with
     * each callback tells the operations apart.
     */
    private ResponseListener responseListener;
    /**
     * The row last swiped. sendRemindTime, changeDueDate, deleteActionItem and the add-to-meeting
     * branch of onClick read its id, so they depend on onItemSwiped having run first.
     */
    private Response selectedItem;
    /**
     * Read by onStatusChanged, which passes it back into fetchToday, and by onCancel, which hides
     * progress only when it is true.
     */
    private boolean refreshMeetings;
    private boolean showMeetings;
    /**
     * Id of the item last sent in a mutation; the success handlers use it to delete that item's
     * "tw_ai" cache file.
     */
    private String actionItemId;
    /**
     * The selected day as a yyyy-MM-dd string in the session zone; fetchToday sends it as the
     * "date" param and compareSelectedToToday orders it against todayDateString.
     */
    private String selectedDateString;
    private Date selectedDate;
    /**
     * Epoch millis of the selected day; updateDateLabel and the day-step buttons work from this
     * value, not from selectedDate.
     */
    private long selectedMillis;
    /**
     * Backs the date-label picker; moveToNextDay and moveToPreviousDay keep it in step so the
     * picker opens on the shown day.
     */
    private Calendar dateCalendar;
    /**
     * Backs the remind-me picker and keeps the last day chosen there.
     */
    private Calendar dueCalendar;
    private WBTextView dateText;
    private MeetingModel selectedMeeting;
    /**
     * Set only in resetToToday, so "today" stays the day of the last reset even if the clock
     * passes midnight while the screen is open.
     */
    private String todayDateString;
    /**
     * Built in two steps: dueDateListener stores the day as yyyy-MM-dd, then onTimeChosen appends
     * the time, for example "yyyy-MM-dd" plus " 14:05:00".
     */
    private String remindTime;
    private int userId;
    private BrilaLorApplication app;

    /**
     * Null until registerActivityLauncher runs near the end of onViewCreated; every launch in this
     * class goes through it.
     */
    private ActivityResultLauncher<Intent> resultLauncher;
    private void registerActivityLauncher() {
        // Every result goes to onActionItemResult, which refetches only on RESULT_OK.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onActionItemResult(result)
        );
    }

    /**
     * todayDateString and selectedDateString start equal. Later moves replace selectedDateString,
     * so the shown day is compared with the day this reset ran by its session-zone date string.
     */
    private void resetToToday(boolean init) {
        // The getWebsite() value is used as the time zone id in all the date formatting in this
        // class.
        String timeZone = app.getUserInfo().getWebsite();
        selectedDate = CommonUtils.setDefaultTimeZone(timeZone);
        // The day string comes from the current clock formatted in the session zone, not in the
        // device zone. For example, at 23:30 UTC with a session zone two hours ahead, the string
        // is already the next calendar day.
        selectedMillis = System.currentTimeMillis();
        selectedDateString = CommonUtils.formatMillisInTimeZone(selectedMillis, "yyyy-MM-dd", timeZone);
        todayDateString = selectedDateString;
        updateDateLabel();
        // The init flag becomes forceRefresh, so the first load forces a fetch and a RefreshEvent
        // passes false. Meetings are always requested after the today data arrives.
        fetchToday(init, true);
    }

    /**
     * A plain string compare is enough because yyyy-MM-dd is zero-padded, so month "09" sorts
     * before "10" just as the dates do. A negative result means a past day, zero means today and a
     * positive result means a future day.
     */
    private int compareSelectedToToday() {
        return selectedDateString.compareTo(todayDateString);
    }

    /**
     * Reads selectedMillis, so callers must update it first. The label is the weekday name, a
     * comma, then the MMM dd, yyyy date, with both parts formatted in the session zone.
     */
    private void updateDateLabel() {
        String dateLabel = CommonUtils.formatMillisInTimeZone(selectedMillis, "MMM dd, yyyy", app.getUserInfo().getWebsite());
        String weekDayLabel = CommonUtils.formatDateInTimeZone("EEEE", new Date(selectedMillis), app.getUserInfo().getWebsite());
        dateText.setText(String.format("%s, %s", weekDayLabel, dateLabel));
    }

    /**
     * Stores the meetings flag for later callbacks and uses the "fetch_today" key. On success,
     * onSuccess decides from that key whether and how to fetch meetings.
     */
    private void fetchToday(boolean forceRefresh, boolean refreshMeetings) {
        this.refreshMeetings = refreshMeetings;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "fetch_today"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("date", selectedDateString);
        dashboardFilter.setParams(paramMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(forceRefresh);
    }

    /**
     * Reuses the current dashboardFilter and only overwrites its key and params, so the today data
     * it already holds stays reachable through getData for the later render. The fetch is always
     * forced.
     */
    private void fetchMeetings(boolean isCurrentDate, boolean isUpComing) {
        long currentTimeInSec;
        // By default the window spans the whole selected day, from startOfDayEpochSeconds to
        // endOfDayEpochSeconds, in epoch seconds.
        long startTimeInSec = CommonUtils.startOfDayEpochSeconds(selectedDate);

        // For today with the upcoming filter, callers pass true here, so the window starts at the
        // current moment and ends at the end of the day. Only the rest of the day is requested.
        if (isCurrentDate) {
            String timeZone = app.getUserInfo().getWebsite();
            currentTimeInSec = CommonUtils.nowEpochSeconds(timeZone);
            startTimeInSec = currentTimeInSec;
        }
        CompositeKey compositeKey;
        // The key chooses the server query and also routes the success callback, and both keys are
        // rendered the same way.
        if (isUpComing) {
            compositeKey = new CompositeKey(
                    "type_today",
                    "fetch_upcoming_meetings"
            );
        } else {
            compositeKey = new CompositeKey(
                    "type_today",
                    "fetch_custom_meetings"
            );
        }
        long endTimeInSec = CommonUtils.endOfDayEpochSeconds(selectedDate);
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("start_time", startTimeInSec);
        paramsMap.put("end_time", endTimeInSec);
        dashboardFilter.setParams(paramsMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    /**
     * One listener serves every operation. onSuccess and onError switch on the second part of the
     * returned CompositeKey, and most UI work inside is posted with runOnUiThread.
     */
    private EmptyResponseListener createResponseListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object op) {
                // Progress is hidden first for every operation, before the key is checked.
                hideProgress();
                // The op object is cast to CompositeKey; anything else would throw
                // ClassCastException here.
                CompositeKey compositeKey = (CompositeKey) op;
                String secondKey = compositeKey.getSecond();
                // When the fragment is no longer attached, the result is dropped and nothing is
                // rendered or chained.
                if (getActivity() != null) {
                    switch (secondKey) {
                        case "fetch_today":
                            // The home-screen widget is told to refresh each time the today data
                            // loads.
                            TodayWidgetProvider.sendRefreshBroadcast(getActivity());
                            // With the new-meeting pref off, no meeting fetch runs, and the list
                            // is rendered straight away with whatever meeting list the today data
                            // holds.
                            if (Prefs.getBoolean("pref_new_meeting_enabled", false)) {
                                boolean isUpcoming = Prefs.getBoolean("pref_filter_upcoming_meetings", true);
                                // For a past day with the upcoming filter, nothing is fetched and
                                // populateList shows the fixed "no upcoming events" rows. With the
                                // all filter, the whole past day is fetched.
                                if (compareSelectedToToday() < 0) {
                                    if (isUpcoming) {
                                        postUpdateMeetings(true);
                                    } else {
                                        fetchMeetings(false, false);
                                    }
                                } else if (compareSelectedToToday() > 0) {
                                    // For a future day, the whole day is fetched; the filter only
                                    // picks the upcoming or custom key.
                                    fetchMeetings(false, isUpcoming);
                                } else if (compareSelectedToToday() == 0) {
                                    // For today, the filter flag is passed twice. Upcoming starts
                                    // the window at the current moment, and all requests the whole
                                    // day with the custom key.
                                    fetchMeetings(isUpcoming, isUpcoming);
                                }
                            } else {
                                postUpdateMeetings(false);
                            }
                            break;
                        case "fetch_custom_meetings":
                        case "fetch_upcoming_meetings": {
                            // Both meeting fetches render with the flag false, so the fetched
                            // meetings are listed and the fixed placeholder rows are not used.
                            postUpdateMeetings(false);
                            break;
                        }
                        case "create_agenda": {
                            // The agenda was created for a meeting whose id was "null", so its
                            // detail screen opens only once that request succeeds.
                            openMeetingDetails();
                            break;
                        }
                        case "change_action_item_status": {
                            getActivity().runOnUiThread(this::onStatusChanged);
                            break;
                        }
                        case "change_action_item_due_date": {
                            getActivity().runOnUiThread(this::onDueDateChanged);
                            break;
                        }
                        case "send_action_item_remind_time": {
                            getActivity().runOnUiThread(this::onRemindSet);
                            break;
                        }
                        case "delete_action_item": {
                            getActivity().runOnUiThread(this::onDeleteSuccess);
                            break;
                        }
                    }
                }
            }

            // Deletes the item's cached file before refetching so the changed item is not read
            // back from that file. It passes on the flag that changeStatus stored (true for a
            // swipe, false for a checkbox).
            private void onStatusChanged() {
                FileCache.deleteCachedFile("tw_ai" + actionItemId);
                fetchToday(true, refreshMeetings);
            }

            // A changed due date can move the item to another day, so the list and meetings are
            // forced to reload after the toast.
            private void onDueDateChanged() {
                showMessage("Due of Action Item changed", Toast.LENGTH_SHORT);
                FileCache.deleteCachedFile("tw_ai" + actionItemId);
                fetchToday(true, true);
            }

            private void onRemindSet() {
                showMessage("Reminder set successfully", Toast.LENGTH_SHORT);
            }

            private void onDeleteSuccess() {
                FileCache.deleteCachedFile("tw_ai" + actionItemId);
                fetchToday(true, true);
            }

            // Error UI appears only when the host is a WBSuperActivity. A network error takes
            // precedence over the per-operation messages, and keys not listed below, such as the
            // meeting fetches and create_agenda, show nothing.
            @Override
            public void onError(ErrorInfo errorInfo, Object op) {
                hideProgress();
                boolean isNetworkError = DialogUtils.isNetworkError(errorInfo);
                if (getActivity() instanceof WBSuperActivity) {
                    if (isNetworkError) {
                        getActivity().runOnUiThread(this::showNetworkError);
                    } else if (op instanceof CompositeKey) {
                        CompositeKey compositeKey = (CompositeKey) op;
                        String secondKey = compositeKey.getSecond();
                        if ("fetch_today".equals(secondKey)) {
                            getActivity().runOnUiThread(this::showFetchError);
                        } else if ("change_action_item_status".equals(secondKey)) {
                            getActivity().runOnUiThread(this::showStatusError);
                        } else if ("change_action_item_due_date".equals(secondKey)) {
                            getActivity().runOnUiThread(this::showDueDateError);
                        } else if ("send_action_item_remind_time".equals(secondKey)) {
                            getActivity().runOnUiThread(this::showRemindError);
                        } else if ("delete_action_item".equals(secondKey)) {
                            getActivity().runOnUiThread(this::showDeleteError);
                        }

                    }
                }
            }

            private void showDeleteError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_delete_failed)
                        .setPositiveButton((dialog, idx) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            private void showRemindError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_remind_me_failed)
                        .setPositiveButton((dialog, idx) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            private void showDueDateError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_due_date_update_failed)
                        .setPositiveButton((dialog, idx) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            private void showStatusError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_action_item_status_update_failed)
                        .setPositiveButton((dialog, idx) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            // When the user dismisses the dialog, the empty state is applied, so a failed load
            // with no rows shows the promo layout.
            private void showFetchError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_my_work_fetch_error)
                        .setPositiveButton((dialog, idx) -> {
                            dialog.dismiss();
                            postEmptyStateUpdate();
                        });
                alertDialogBuilder.show();
            }

            // Same fallback as the fetch error: when dismissed, the promo layout is shown if the
            // adapter has no rows.
            private void showNetworkError() {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                alertDialogBuilder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, idx) -> {
                            dialog.dismiss();
                            postEmptyStateUpdate();
                        });
                alertDialogBuilder.show();
            }

            // Progress is hidden on cancel only when the last request set refreshMeetings.
            @Override
            public void onCancel() {
                if (refreshMeetings) {
                    hideProgress();
                }
            }

            // Casts the host to WBSuperActivity without the type check that onError uses, so any
            // other host would throw here.
            @Override
            public void onRetry() {
                if (getActivity() != null) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
    }

    /**
     * Safe to call from callbacks: it does nothing when the fragment is detached and otherwise
     * runs on the UI thread.
     */
    private void postEmptyStateUpdate() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateEmptyState);
        }
    }

    /**
     * Only switches to the promo layout; showing the list again is left to populateList. A missing
     * adapter counts as empty.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            promoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void postUpdateMeetings(boolean isUpComing) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateMeetingsList(isUpComing));
        }
    }


    /**
     * When no data is held, for example after a failed parse inside the filter, the empty state is
     * applied and no list is built.
     */
    private void updateMeetingsList(boolean isUpComing) {
        DashboardData dashboardData = dashboardFilter.getData();
        if (dashboardData != null) {
            populateList(dashboardData, isUpComing);
        } else {
            postEmptyStateUpdate();
        }
    }

    /**
     * The row is cast to Response for its id. The launch_from_my_today extra tells the detail
     * screen where it was opened from, and an OK result refetches the day.
     */
    private void openActionItem(ListItem listItem) {
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Viewed_From_Default_My_List_View");
        Response response = (Response) listItem;
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("action_item_id", response.getId());
        intent.putExtra("mode", "update_mode");
        intent.putExtra("launch_from_my_today", true);
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        resultLauncher.launch(intent);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void populateList(DashboardData dashboardData, boolean isUpComing) {
        // Action items come first and meetings are appended after them; either list may be null
        // and is then skipped.
        List<ListItem> actionItems = dashboardData.getActionItems();
        List<ListItem> meetingItems = dashboardData.getMeetings();
        List<ListItem> historySummaryList = new ArrayList<>();
        if (actionItems != null) {
            historySummaryList.addAll(actionItems);
        }
        // The show-meetings pref is read on every render, so a change from the filter sheet takes
        // effect on the next populateList call.
        showMeetings = Prefs.getBoolean("pref_show_meetings", true);
        if (showMeetings) {
            // With the upcoming flag, the fetched meetings are ignored and a fixed header plus a
            // "no upcoming events" row is shown. onSuccess and onItemClick(View, int) pass this flag only
            // when the selected day is before today.
            if (isUpComing) {
                List<ListItem> meetingList = new ArrayList<>();
                ListItem listItem = new ListItem();
                listItem.setKey(AppHolder.getInstance().getString(R.string.meetings));
                listItem.setPriority(ListItem.ItemType.MY_LIST_MEETINGS_HEADER.ordinal());
                meetingList.add(listItem);
                ListItem noEventsItem = new ListItem();
                noEventsItem.setKey(AppHolder.getInstance().getString(R.string.no_upcoming_events));
                noEventsItem.setPriority(ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal());
                meetingList.add(noEventsItem);
                historySummaryList.addAll(meetingList);
            } else {
                if (meetingItems != null) {
                    historySummaryList.addAll(meetingItems);
                }
            }
        }
        // The adapter is built lazily. The day-step buttons set it to null so the next render
        // builds and attaches a new one.
        if (adapter == null) {
            adapter = new MultiTypeAdapter(getActivity(), this, this);
            recyclerView.setAdapter(adapter);
        }
        // Clearing the items and then appending the new ones replaces the whole list, and the full
        // rebind below matches that.
        adapter.clearItems();
        adapter.appendItems(historySummaryList);
        adapter.notifyDataSetChanged();
        // With the all filter, a four-row list whose rows 1 and 3 are both placeholders (a
        // no-items row, or a MeetingNoItemModel at row 3) counts as empty and shows the promo
        // instead. Rows 0 and 2 are not checked. With the upcoming filter the list always stays
        // visible.
        if (historySummaryList.size() == 4 && !Prefs.getBoolean("pref_filter_upcoming_meetings", true)) {
            if (historySummaryList.get(1).getPriority() == ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal() &&
                    (historySummaryList.get(3).getPriority() == ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal()
                            || historySummaryList.get(3) instanceof MeetingNoItemModel)) {
                recyclerView.setVisibility(View.GONE);
                promoLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        recyclerView.setVisibility(View.VISIBLE);
        promoLayout.setVisibility(View.GONE);
    }

    /**
     * An empty hour leaves remindTime as the bare date and sends nothing. The amPm value is not
     * used, and the seconds are always "00".
     */
    @Override
    public void onTimeChosen(final String hour, final String minute, final String amPm) {
        if (!TextUtils.isEmpty(hour)) {
            remindTime = remindTime + " " + hour + ":" + minute + ":" + "00";
            sendRemindTime();
        }
    }

    /**
     * Needs both a swiped selectedItem and the date part already stored in remindTime by
     * dueDateListener. The result shows a toast or the remind error dialog.
     */
    private void sendRemindTime() {
        refreshMeetings = true;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "send_action_item_remind_time"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramsMap = new HashMap<>();
        actionItemId = selectedItem.getId();
        paramsMap.put("action_item_id", actionItemId);
        paramsMap.put("remind_time", remindTime);
        dashboardFilter.setParams(paramsMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    /**
     * Takes the due date in epoch seconds and sends it as a decimal string, for example 1000
     * seconds becomes "1000".
     */
    private void changeDueDate(long dueDate) {
        refreshMeetings = true;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "change_action_item_due_date"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramsMap = new HashMap<>();
        actionItemId = selectedItem.getId();
        paramsMap.put("action_item_id", actionItemId);
        paramsMap.put("due_date", String.valueOf(dueDate));
        dashboardFilter.setParams(paramsMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    /**
     * Logs the swipe direction as an event field; this and logSwipeRight differ only in the
     * direction value.
     */
    void logSwipeLeft() {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_DAILY_AI_SWIPE_USED", "direction", "LEFT");
    }

    void logSwipeRight() {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_DAILY_AI_SWIPE_USED", "direction", "RIGHT");
    }

    /**
     * The spinner is turned off right after the request starts; progress from then on is handled
     * by hideProgress in the listener.
     */
    @Override
    public void onRefresh() {
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_My_List_Refreshed");
        fetchToday(true, true);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The flag serves two purposes: it selects the analytics event (short swipe or checkbox) and
     * it is stored for onStatusChanged's refetch. The status is always set to DONE.
     */
    void changeStatus(final ListItem item, boolean refreshMeetings) {
        if (refreshMeetings) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Done");
        } else {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Checkbox_Done");
        }
        this.refreshMeetings = refreshMeetings;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "change_action_item_status"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramMap = new HashMap<>();
        actionItemId = item.getId();
        paramMap.put("action_item_id", actionItemId);
        paramMap.put("status_type", TaskStatus.DONE.getCode());
        dashboardFilter.setParams(paramMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    void showFilterDialog() {
        // The current showMeetings value sets the sheet's initial choice. The "today_filter" tag
        // is what onViewCreated looks up to reconnect a sheet that the system re-created.
        FilterDialog filterDialog = new FilterDialog(showMeetings);
        filterDialog.setListener(this);
        filterDialog.show(requireActivity().getSupportFragmentManager(), "today_filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the view before the layout resource is applied to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_new_today);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a rebuilt view registers again without
        // a duplicate subscription.
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onItemSwiped(final ListItem listItem, int direction) {
        // The swiped row is stored before branching because the more-options actions read it
        // later. The full rebind redraws the swiped row.
        selectedItem = (Response) listItem;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // 1: due today, 2: due tomorrow, 3: show more options
        switch (direction) {
            case 3:
                moreOptionsLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Date_Changed_Today");
                changeDateAndShowAnimation();
                break;
            case 2:
                UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Date_Changed_Tomorrow");
                setTomorrowDueDate();
                break;
        }
    }

    /**
     * Computes midnight of today in the session zone. It formats the current moment as a date
     * there, appends " 00:00:00" and parses the result back in the same zone. A parse failure only
     * prints the trace and sends no request.
     */
    private void changeDateAndShowAnimation() {
        Date currentDt = new Date();
        DateFormat dt = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        dt.setTimeZone(TimeZone.getTimeZone(app.getUserInfo().getWebsite()));
        String dateTime = dt.format(currentDt);
        dateTime = dateTime + " " + "00:00:00";
        @SuppressLint("SimpleDateFormat") final DateFormat df = new SimpleDateFormat("MMMM d, yyyy HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone(app.getUserInfo().getWebsite()));
        try {
            final Date date = df.parse(dateTime);
            if (date != null) {
                // The server takes the due date in epoch seconds, so the milliseconds are divided
                // by 1000. The formatted date string and df both use the session time zone.
                long dueTime = date.getTime() / 1000;
                changeDueDate(dueTime);
                // The day's "td" cache file is deleted so the next load of that day is not read
                // from the cached file.
                FileCache.deleteCachedFile("td" + CommonUtils.formatMillisInTimeZone(date.getTime(), "yyyy-MM-dd", app.getUserInfo().getWebsite()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one day with a device-zone Calendar, then takes midnight of the resulting date in the
     * session zone in the same way as for today. When the two zones are on different calendar
     * days, the result can land on a day other than the session-zone tomorrow.
     */
    private void setTomorrowDueDate() {
        Date currentDt = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDt);
        calendar.add(Calendar.DATE, 1);
        Date tomorrow = new Date(calendar.getTimeInMillis());
        DateFormat dt = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
        dt.setTimeZone(TimeZone.getTimeZone(app.getUserInfo().getWebsite()));
        String dateTime = dt.format(tomorrow);
        dateTime = dateTime + " " + "00:00:00";
        @SuppressLint("SimpleDateFormat") final DateFormat df = new SimpleDateFormat("MMMM d, yyyy HH:mm:ss", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone(app.getUserInfo().getWebsite()));
        try {
            final Date date = df.parse(dateTime);
            if (date != null) {
                long dueTime = date.getTime() / 1000;
                changeDueDate(dueTime);
                FileCache.deleteCachedFile("td" + CommonUtils.formatMillisInTimeZone(date.getTime(), "yyyy-MM-dd", app.getUserInfo().getWebsite()));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    void animateItemDone(final View animatedView, final int pos) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_item_done);
        animatedView.startAnimation(anim);
        new Handler().postDelayed(() -> removeItemAfterAnimation(pos, anim), 500);
    }

    private void removeItemAfterAnimation(int pos, Animation anim) {
        // The row is removed from the filter's backing action-item list and from the adapter, so a
        // later render from getData does not bring the item back.
        dashboardFilter.getData().getActionItems().remove(pos);
        adapter.removeItemSilently(pos);
        adapter.notifyDataSetChanged();
        anim.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the detail screens.
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_Default_My_List_View");
    }

    private void showDueDatePicker() {
        // dueCalendar is kept between openings, so the picker opens on the day last chosen. It is
        // passed in two argument positions here, while showDatePicker passes null for the first of
        // them.
        if (dueCalendar == null) {
            dueCalendar = Calendar.getInstance();
        }
        DatePickerDialogFragment dpdfrag = new DatePickerDialogFragment(getActivity(), dueDateListener,
                dueCalendar, dueCalendar);
        dpdfrag.show();
    }

    private void showDatePicker() {
        if (dateCalendar == null) {
            dateCalendar = Calendar.getInstance();
        }
        DatePickerDialogFragment dpdfrag = new DatePickerDialogFragment(getActivity(), dateSetListener,
                null, dateCalendar);
        dpdfrag.show();
    }

    /**
     * The date is formatted with the device's default zone, unlike the selected-day strings, and
     * the time of day from Calendar.getInstance has no effect on it. The today check is also made
     * in device-local time.
     */
    private final DatePickerDialog.OnDateSetListener dueDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (dueCalendar == null) {
                dueCalendar = Calendar.getInstance();
            }
            dueCalendar.set(Calendar.YEAR, year);
            dueCalendar.set(Calendar.MONTH, monthOfYear);
            dueCalendar.set(Calendar.DATE, dayOfMonth);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            final long miliseconds = calendar.getTimeInMillis();
            Date currentDt = new Date(miliseconds);
            @SuppressLint("SimpleDateFormat") DateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            remindTime = dt.format(currentDt);
            Calendar now = Calendar.getInstance();
            boolean currentDate = now.get(Calendar.YEAR) == year &&
                    now.get(Calendar.MONTH) == monthOfYear
                    && now.get(Calendar.DATE) == dayOfMonth;
            // A pick of today is passed on as checkPast, so the time picker knows the chosen day
            // is the current one.
            showTimePicker(currentDate);
        }
    };
    /**
     * Picking the day already shown does nothing. Any other day is formatted in the session zone,
     * becomes the selected day and is fetched with force. Unlike the day-step buttons, this keeps
     * the existing adapter.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            if (dateCalendar == null) {
                dateCalendar = Calendar.getInstance();
            }
            dateCalendar.set(Calendar.YEAR, year);
            dateCalendar.set(Calendar.MONTH, monthOfYear);
            dateCalendar.set(Calendar.DATE, dayOfMonth);
            String dateString = CommonUtils.formatMillisInTimeZone(dateCalendar.getTimeInMillis(), "yyyy-MM-dd", app.getUserInfo().getWebsite());
            if (!dateString.equalsIgnoreCase(selectedDateString)) {
                selectedDateString = dateString;
                selectedDate = dateCalendar.getTime();
                selectedMillis = dateCalendar.getTimeInMillis();
                fetchToday(true, true);
                updateDateLabel();
            }
        }
    };

    private void showTimePicker(boolean checkPast) {
        // The time picker opens at the current device-local hour and minute.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerFragment timePicker = new TimePickerFragment(requireActivity(), hour, minute, true);
        timePicker.setListener(this);
        timePicker.setCheckPast(checkPast);
        timePicker.show(requireActivity().getSupportFragmentManager(), "TimePicker");
    }

    private void onActionItemResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            fetchToday(true, true);
        }
    }

    /**
     * Steps back one calendar day in the device zone and mirrors the new date into dateCalendar.
     * The caller must then recompute selectedDateString, because this method does not.
     */
    private void moveToPreviousDay(Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, -1);
        selectedDate = calendar.getTime();
        selectedMillis = calendar.getTimeInMillis();
        if (dateCalendar == null) {
            dateCalendar = Calendar.getInstance();
        }
        dateCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        dateCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        dateCalendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Mirror of moveToPreviousDay, moving forward one day; selectedDateString is again left to the
     * caller.
     */
    private void moveToNextDay(Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, 1);
        selectedDate = calendar.getTime();
        selectedMillis = calendar.getTimeInMillis();
        if (dateCalendar == null) {
            dateCalendar = Calendar.getInstance();
        }
        dateCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        dateCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        dateCalendar.set(Calendar.DATE, calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.nextDate) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_My_List_Date_Changed_Forward");
            moveToNextDay(new Date(selectedMillis));
            // The string is recomputed before fetchToday because it becomes the "date" param. The
            // fetch is not forced, and the label is updated afterwards from the new millis.
            selectedDateString = CommonUtils.formatMillisInTimeZone(selectedMillis, "yyyy-MM-dd", app.getUserInfo().getWebsite());
            adapter = null;
            fetchToday(false, true);
            updateDateLabel();
        } else if (id == R.id.previousDate) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_My_List_Date_Changed_Backward");
            moveToPreviousDay(new Date(selectedMillis));
            selectedDateString = CommonUtils.formatMillisInTimeZone(selectedMillis, "yyyy-MM-dd", app.getUserInfo().getWebsite());
            adapter = null;
            fetchToday(false, true);
            updateDateLabel();
        } else if (id == R.id.add_to_meeting_layout) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Add_To_Meeting");
            moreOptionsLayout.setVisibility(View.GONE);
            // Opens the meeting screen with the swiped item's id; the rebind redraws the swiped
            // row.
            CommonUtils.openMeetingActivity(getActivity(), selectedItem.getId(), "from_ai");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (id == R.id.remind_me_layout) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Remind_Me");
            moreOptionsLayout.setVisibility(View.GONE);
            showDueDatePicker();
        } else if (id == R.id.delete_layout) {
            UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_AI_Short_Swipe_Delete");
            moreOptionsLayout.setVisibility(View.GONE);
            // The menu is hidden first, then the confirmation dialog is posted; the delete request
            // is sent only if the user confirms.
            requireActivity().runOnUiThread(this::showDeleteConfirmation);
        } else if (id == R.id.cancel_layout) {
            moreOptionsLayout.setVisibility(View.GONE);
        } else if (id == R.id.schedule_meeting) {
            ActionItemCreateDialog actionItemCreateDialog = new ActionItemCreateDialog("daily_actions", this);
            actionItemCreateDialog.show(requireActivity().getSupportFragmentManager(), "create_item");
        } else if (id == R.id.dateText) {
            showDatePicker();
        }
    }

    /**
     * Deletes the swiped item. On success onDeleteSuccess clears its cache file and forces a full
     * reload.
     */
    private void deleteActionItem() {
        refreshMeetings = true;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "delete_action_item"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> deleteActionItemMap = new HashMap<>();
        actionItemId = selectedItem.getId();
        deleteActionItemMap.put("action_item_id", actionItemId);
        dashboardFilter.setParams(deleteActionItemMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    private void showDeleteConfirmation() {
        // The request is started before the dialog is dismissed; Cancel only closes the dialog.
        DialogInterface.OnClickListener onDelete = (dialog, which) -> {
            deleteActionItem();
            dialog.dismiss();
        };
        DialogInterface.OnClickListener onCancel = (dialog, which) -> dialog.dismiss();
        DialogUtils.createDialog(getActivity(),
                getString(R.string.app_name),
                getString(R.string.confirm_ai_del),
                getString(R.string.text_button_ok),
                onDelete,
                getString(R.string.text_button_cancel),
                onCancel,
                null
        ).show();
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem listItem, int position, View view) {
        // Rows are told apart by their priority ordinal. Rows that match no branch, such as the
        // placeholders, ignore taps.
        if (listItem.getPriority() == ListItem.ItemType.TODAY_ACTION_ITEM.ordinal()) {
            openActionItem(listItem);
        } else if (listItem.getPriority() == ListItem.ItemType.TODAY_MEETING_LIST_CONTENT.ordinal()) {
            openMeetingItem(listItem);
        } else if (listItem.getPriority() == ListItem.ItemType.CUSTOM_MEETING.ordinal()) {
            selectedMeeting = (MeetingModel) listItem;
            // A meeting id equal to the literal string "null" means no meeting exists yet, so an
            // agenda is created first and the details open from the create_agenda success.
            if (selectedMeeting.getMeetingId().equalsIgnoreCase("null")) {
                createAgenda();
            } else {
                openMeetingDetails();
            }
        } else if (listItem.getPriority() == ListItem.ItemType.MY_LIST_MEETINGS_HEADER.ordinal()) {
            // The header row holds the upcoming and all buttons, and the tapped view decides which
            // one applies.
            onFilterClick(view);

        }
    }

    /**
     * Acts only when the tapped filter differs from the stored one. Upcoming stores the pref and
     * then follows the same day rules as onSuccess; all fetches the whole day for any date and
     * then stores the pref.
     */
    private void onFilterClick(View view) {
        boolean isUpcoming = Prefs.getBoolean("pref_filter_upcoming_meetings", true);
        if (view.getId() == R.id.upcoming_button && !isUpcoming) {
            Prefs.putBoolean("pref_filter_upcoming_meetings", true);
            if (compareSelectedToToday() < 0) {
                postUpdateMeetings(true);
            } else if (compareSelectedToToday() > 0) {
                fetchMeetings(false, true);
            } else if (compareSelectedToToday() == 0) {
                fetchMeetings(true, true);
            }
        } else if (view.getId() == R.id.all_button && isUpcoming) {
            fetchMeetings(false, false);
            Prefs.putBoolean("pref_filter_upcoming_meetings", false);
        }
    }

    /**
     * The filter-sheet rows change only the show-meetings pref. The list is rebuilt from the data
     * already held, with no new fetch.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.filter_1_layout) {
            Prefs.putBoolean("pref_show_meetings", true);
        } else if (view.getId() == R.id.filter_2_layout) {
            Prefs.putBoolean("pref_show_meetings", false);
        }
        boolean isUpcoming = Prefs.getBoolean("pref_filter_upcoming_meetings", true);
        // The fixed upcoming rows are used only for a past day with the upcoming filter, the same
        // rule that onSuccess applies.
        populateList(dashboardFilter.getData(), compareSelectedToToday() < 0 && isUpcoming);
    }

    private void openMeetingDetails() {
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_Meeting_Viewed_From_My_List");
        Intent intent;
        // An int meeting type of 1 selects the one-on-one screen; any other value opens the
        // general meeting screen.
        if (selectedMeeting.getMeetingType() == 1) {
            intent = new Intent(getActivity(), New1On1MeetingDetailsActivity.class);
            intent.putExtra("meeting_id", selectedMeeting.getMeetingId());
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            intent.putExtra("mode", "edit_mode");
        } else {
            intent = new Intent(getActivity(), NewMeetingDetailsActivity.class);
            intent.putExtra("meeting_id", selectedMeeting.getMeetingId());
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            intent.putExtra("mode", "edit_mode");
        }
        intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
        resultLauncher.launch(intent);
    }

    /**
     * Sends the whole selectedMeeting model as the param, so the agenda is built from that row's
     * data.
     */
    private void createAgenda() {
        refreshMeetings = true;
        dashboardFilter = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        CompositeKey compositeKey = new CompositeKey(
                "type_today",
                "create_agenda"
        );
        dashboardFilter.setKey(compositeKey);
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("meeting_model", selectedMeeting);
        dashboardFilter.setParams(paramMap);
        if (responseListener == null) {
            responseListener = createResponseListener();
        }
        dashboardFilter.setListener(responseListener);
        dashboardFilter.execute(true);
    }

    /**
     * Same routing as openMeetingDetails, but for today-list meeting rows, whose meeting type is a
     * string.
     */
    private void openMeetingItem(ListItem listItem) {
        UserApi.postUserEmail(userId, app.getUserInfo().getDescription(), "A_Meeting_Viewed_From_My_List");
        MeetingItem item = (MeetingItem) listItem;
        Intent intent;
        // The meeting type "1" selects the one-on-one details screen.
        if (item.getMeetingType().equals("1")) {
            intent = new Intent(getActivity(), New1On1MeetingDetailsActivity.class);
            intent.putExtra("meeting_id", item.getId());
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            intent.putExtra("mode", "edit_mode");
        } else {
            intent = new Intent(getActivity(), NewMeetingDetailsActivity.class);
            intent.putExtra("meeting_id", item.getId());
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            intent.putExtra("mode", "edit_mode");
        }
        resultLauncher.launch(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sheets that the system re-created with this screen answer to it again.
        Fragment filter = requireActivity().getSupportFragmentManager().findFragmentByTag("today_filter");
        if (filter instanceof FilterDialog) {
            ((FilterDialog) filter).setListener(this);
        }
        Fragment createItem = requireActivity().getSupportFragmentManager().findFragmentByTag("create_item");
        if (createItem instanceof ActionItemCreateDialog) {
            ((ActionItemCreateDialog) createItem).setCallbacks(this);
        }
        // app must be set before initViews and resetToToday, since both read the user info through
        // it.
        BrilaLorApplication parent = (BrilaLorApplication) requireActivity().getApplication();
        app = parent;
        if (parent != null && parent.getUserInfo() != null) {
            // userId and the starting selectedDate are taken from the user info only when it is
            // present.
            userId = app.getUserInfo().getCode();
            selectedDate = CommonUtils.setDefaultTimeZone(app.getUserInfo().getWebsite());
        }
        BrilaLorApplication.trackScreen("Today");
        initViews(view);
        resetToToday(true);
        // Registration comes after resetToToday, so the first load is not started by an event;
        // onDestroyView removes this registration.
        EventBus.getDefault().register(this);
        registerActivityLauncher();
    }

    @Subscribe
    public void onEvent(RefreshEvent refreshEvent) {
        resetToToday(false);
    }

    private void initViews(View fragmentView) {
        dateText = fragmentView.findViewById(R.id.dateText);
        dateText.setOnClickListener(this);
        View nextDate = fragmentView.findViewById(R.id.nextDate);
        View previousDate = fragmentView.findViewById(R.id.previousDate);
        nextDate.setOnClickListener(this);
        previousDate.setOnClickListener(this);
        ImageView addAiIcon = fragmentView.findViewById(R.id.image_view_click_to_add_ai);
        addAiIcon.setOnClickListener(this::onAddActionItemClick);
        swipeRefresh = fragmentView.findViewById(R.id.swipeRefreshLayout_listView);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView = fragmentView.findViewById(R.id.recyclerView);
        // The application context from AppHolder is given to the layout manager instead of the
        // activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        recyclerView.setLayoutManager(linearLayoutManager);
        promoLayout = fragmentView.findViewById(R.id.promoPageLayout);
        moreOptionsLayout = fragmentView.findViewById(R.id.more_options_layout);
        LinearLayout blankLayout = moreOptionsLayout.findViewById(R.id.blank_layout);
        TextView addToMeeting = moreOptionsLayout.findViewById(R.id.add_to_meeting_layout);
        TextView remindMe = moreOptionsLayout.findViewById(R.id.remind_me_layout);
        TextView delete = moreOptionsLayout.findViewById(R.id.delete_layout);
        TextView cancel = moreOptionsLayout.findViewById(R.id.cancel_layout);
        addToMeeting.setOnClickListener(this);
        remindMe.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        blankLayout.setOnClickListener(this);
        fragmentView.findViewById(R.id.schedule_meeting)
                .setOnClickListener(this);
    }

    /**
     * Unlike the other create paths, this one sends a fixed from_index of 1 instead of the host's
     * getFromIndex, and it does not log an event.
     */
    private void onAddActionItemClick(View view) {
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("mode", "create_mode");
        intent.putExtra("from_index", 1);
        resultLauncher.launch(intent);
    }

    @Override
    public void onCreateActionItem() {
        Intent intent = new Intent(getActivity(), ActionItemDetailsActivity.class);
        intent.putExtra("mode", "create_mode");
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        resultLauncher.launch(intent);
    }

    @Override
    public void onCreateMeeting() {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_MEETING_CREATED", "source", "DAILY_ACTIONS");
        Intent intent = new Intent(getActivity(), NewMeetingActivity.class);
        intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
        intent.putExtra("mode", "create_mode");
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        resultLauncher.launch(intent);
    }

    @Override
    public void onCreateOneOnOne() {
        UserApi.postUserEmailField(userId, app.getUserInfo().getDescription(), "A_1ON1_MEETING_CREATED", "source", "DAILY_ACTIONS");
        Intent intent = new Intent(getActivity(), New1On1MeetingActivity.class);
        intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
        intent.putExtra("mode", "create_mode");
        intent.putExtra("from_index", ((WBSuperActivity) requireActivity()).getFromIndex());
        resultLauncher.launch(intent);
    }

}
