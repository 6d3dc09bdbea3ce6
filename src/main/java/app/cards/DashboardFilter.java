/*
 * One request class serves several operations, chosen by the second part of a CompositeKey:
 * fetching today's dashboard, fetching upcoming or custom meetings, updating or deleting action
 * items, and creating an agenda. getUrl, getMethod and getBody map each operation to an endpoint,
 * a method code and an optional JSON body, reading inputs from the inherited params map.
 * handleResponse routes replies. "fetch_today" builds a fresh DashboardData, meeting fetches
 * replace its meeting list, and "create_agenda" writes the new id into the MeetingModel that
 * getUrl stored. So getUrl must run before getBody and handleResponse for "create_agenda", and a
 * meeting fetch needs data from an earlier today fetch.
 */
package app.cards;

import android.text.TextUtils;
import android.util.Log;

import app.callback.ResponseData;
import app.epa.MeetingItem;
import app.list.ListItem;
import app.meetings.MeetingModel;
import app.meetings.MeetingNoItemModel;
import app.model.AssigneeInfo;
import app.model.Contact;
import app.model.Link;
import app.model.Response;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.Prefs;
import app.service.BrilaLorRequest;
import app.util.CommonUtils;
import app.util.Logger;
import app.util.ServerConfig;

import com.brilalor.android.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFilter extends BrilaLorRequest {

    /**
     * Null until the first today reply with a "data" object. Each such reply replaces it with a
     * new instance.
     */
    private DashboardData data;
    /**
     * Stored by getUrl for "create_agenda", then read by getBody to build the body and by
     * onAgendaCreated to receive the new id.
     */
    private MeetingModel meeting;

    /**
     * Appends one MeetingNoItemModel placeholder row. Its priority, used as the row type, is the
     * upcoming variant only for "fetch_upcoming_meetings" (compared ignoring case); every other
     * request type gets the custom variant.
     */
    private void addCustomMeetings(String requestType, List<ListItem> meetings) {
        ListItem empty = new MeetingNoItemModel();
        if ("fetch_upcoming_meetings".equalsIgnoreCase(requestType)) {
            empty.setPriority(ListItem.ItemType.CUSTOM_UPCOMING_MEETING.ordinal());
        } else {
            empty.setPriority(ListItem.ItemType.CUSTOM_MEETING.ordinal());
        }
        meetings.add(empty);
    }

    /**
     * Numeric fields arrive as strings and are parsed only when non-empty and not the text "null".
     * A value such as "abc" makes parseLong or parseInt throw NumberFormatException.
     * onTodayFetched catches it, and the remaining items are dropped.
     */
    private Response parseActionItem(JSONObject obj) {
        Response model = new Response();
        // priority carries the list row type; the item's own priority value goes into
        // setPriorityLevel below.
        model.setPriority(ListItem.ItemType.TODAY_ACTION_ITEM.ordinal());
        String createdAt = obj.optString("create_at");
        String dueDate = obj.optString("due_date");
        String priority = obj.optString("priority");
        String actionStatus = obj.optString("rag");
        String state = obj.optString("state");
        model.setId(obj.optString("id"));
        model.setDescription(obj.optString("description"));
        if (!TextUtils.isEmpty(createdAt) && !"null".equals(createdAt)) {
            model.setCreatedAt(Long.parseLong(createdAt));
        }
        if (!TextUtils.isEmpty(dueDate) && !"null".equals(dueDate)) {
            model.setDueDate(Long.parseLong(dueDate));
        }
        if (!TextUtils.isEmpty(priority) && !"null".equals(priority)) {
            model.setPriorityLevel(Integer.parseInt(priority));
        }
        if (!TextUtils.isEmpty(actionStatus) && !"null".equals(actionStatus)) {
            model.setRag(Integer.parseInt(actionStatus));
        }
        if (!TextUtils.isEmpty(state) && !"null".equals(state)) {
            model.setState(Integer.parseInt(state));
        }
        model.setTotalAttachments(obj.optInt("totalAttachments"));
        model.setTotalComments(obj.optInt("totalComments"));
        model.setTeamName(obj.optString("teamName"));
        // The workstream link and the owner are both read from the same "ws" object.
        model.setWorkstream(parseWorkspace(obj));
        model.setOwner(parseWorkspaceUser(obj));
        return model;
    }

    /**
     * Never returns null: a missing "ws" object gives a Link with nothing set.
     */
    private Link parseWorkspace(JSONObject parent) {
        JSONObject obj = parent.optJSONObject("ws");
        Link ws = new Link();
        if (obj != null) {
            ws.setId(obj.optInt("id"));
            ws.setName(obj.optString("name"));
        }
        return ws;
    }

    /**
     * Returns an empty AssigneeInfo when "ws" is missing. When it exists, a Contact is always
     * attached, with names set only if a "profile" object is present.
     */
    private AssigneeInfo parseWorkspaceUser(JSONObject parent) {
        JSONObject obj = parent.optJSONObject("ws");
        AssigneeInfo owner = new AssigneeInfo();
        if (obj != null) {
            int userId = obj.optInt("id");
            String emailId = obj.optString("email");
            JSONObject profileObj = obj.optJSONObject("profile");
            Contact contact = new Contact();
            if (profileObj != null) {
                String firstName = profileObj.optString("first_name");
                String lastName = profileObj.optString("last_name");
                contact.setFirstName(firstName);
                contact.setLastName(lastName);
            }
            owner.setContact(contact);
            owner.setUserId(userId);
            owner.setEmail(emailId);
        }
        return owner;
    }

    /**
     * Every element must be a JSON object. optJSONObject gives null otherwise, and parseActionItem
     * would then throw on it.
     */
    private void addActionItems(JSONArray actionItems, List<ListItem> todayList) {
        for (int index = 0; index < actionItems.length(); index++) {
            JSONObject itemObj = actionItems.optJSONObject(index);
            ListItem model = parseActionItem(itemObj);
            todayList.add(model);
        }
    }

    /**
     * Puts the created agenda's server id into the MeetingModel stored by getUrl. Only
     * JSONException is caught here, so that model must be non-null.
     */
    private void onAgendaCreated(final String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response).optJSONObject("data");
                if (obj != null) {
                    meeting.setMeetingId(obj.optString("id"));
                }
            }
        } catch (JSONException je) {
            Logger.d(Log.getStackTraceString(je));
        }
    }

    /**
     * Builds a meetings header followed by meeting rows or a placeholder, and replaces data's
     * meeting list. data must already exist from a today fetch, since a null data throws an
     * exception not caught here. An empty reply leaves the list unchanged.
     */
    private void onMeetingsFetched(final String response, final String requestType) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                List<ListItem> myList = new ArrayList<>();
                // Add the Meeting header
                ListItem meetingsHeader = new ListItem();
                meetingsHeader.setKey(AppHolder.getInstance().getString(
                        R.string.meetings));
                meetingsHeader
                        .setPriority(ListItem.ItemType.MY_LIST_MEETINGS_HEADER
                                .ordinal());
                myList.add(meetingsHeader);
                JSONArray meetings = obj.optJSONArray("data");
                if (meetings != null && meetings.length() > 0) {
                    for (int index = 0; index < meetings.length(); index++) {
                        JSONObject meeting = meetings.optJSONObject(index);
                        addMeeting(meeting, requestType, myList);
                    }
                } else {
                    addCustomMeetings(requestType, myList);
                }
                // Covers a non-empty array whose entries addMeeting all skipped. For example, an
                // upcoming fetch returning two all-day meetings leaves only the header, so a
                // placeholder is added. When the array was empty, the list already has two rows
                // and this does not fire.
                if (myList.size() == 1
                        && myList.get(0).getPriority() == ListItem.ItemType.MY_LIST_MEETINGS_HEADER
                        .ordinal()) {
                    addCustomMeetings(requestType, myList);
                }
                this.data.setMeetings(myList);
            }
        } catch (JSONException je) {
            Logger.d(Log.getStackTraceString(je));
        }
    }

    /**
     * Skips null entries, and skips all-day meetings only for upcoming requests. Every added row
     * gets the custom-meeting type, whatever the request type.
     */
    private void addMeeting(JSONObject meeting, String requestType, List<ListItem> meetingsList) {
        if (meeting != null) {
            if (!("fetch_upcoming_meetings".equalsIgnoreCase(requestType) && meeting.optBoolean("allDay"))) {
                long millis = meeting.optLong("startTime");
                // startTime is in seconds and is scaled to milliseconds for formatting; for
                // example 1700000000 becomes 1700000000000. endTime is passed below without
                // scaling.
                millis = millis * 1000;
                MeetingModel model = null;
                JSONArray attendeeArray = meeting.optJSONArray("attendees");
                int count = 0;
                String firstName = "", lastName = "";
                // Only the attendee count and the first attendee's name are kept.
                if (attendeeArray != null && attendeeArray.length() > 0) {
                    count = attendeeArray.length();
                    firstName = attendeeArray.optJSONObject(0).optString("firstName");
                    lastName = attendeeArray.optJSONObject(0).optString("lastName");
                }
                // The recurring flag is true when seriesMasterId is non-empty and not the text
                // "null", compared ignoring case.
                model = new MeetingModel(meeting.optString("id"),
                        meeting.optString("eventId"),
                        meeting.optString("name"),
                        CommonUtils.formatMillisUs(millis, "h:mm a"),
                        meeting.optLong("endTime"),
                        meeting.optInt("topicCount"),
                        count,
                        "",
                        firstName,
                        lastName, !TextUtils.isEmpty(meeting.optString("seriesMasterId")) && !meeting.optString("seriesMasterId").equalsIgnoreCase("null") , meeting.optInt("type"));
                model.setPriority(ListItem.ItemType.CUSTOM_MEETING.ordinal());
                meetingsList.add(model);
            }
        }
    }

    /**
     * Turns each today-meeting object into a MeetingItem row. optString gives "" for absent keys,
     * so no string field is null; every element must be an object, though.
     */
    private void addTodayMeetings(JSONArray meetings, List<ListItem> meetingList) {
        for (int index = 0; index < meetings.length(); index++) {
            JSONObject meeting = meetings.optJSONObject(index);
            MeetingItem item = new MeetingItem();
            String meetingId = meeting.optString("id");
            String meetingType = meeting.optString("type");
            String interval = meeting.optString("interval");
            String name = meeting.optString("name");
            String location = meeting.optString("location");
            String time = meeting.optString("meeting_datetime");

            // MeetingViewHolder reads these back alike.
            item.setId(meetingId);
            item.setMeetingType(meetingType);
            item.setInterval(interval);
            item.setName(name);
            item.setMeetingLocation(location);
            item.setMeetingDateTime(time);
            // The same "meeting_datetime" text fills both the date-time and the time fields.
            item.setMeetingTime(time);
            item.setLocked(false);
            item.setPriority(ListItem.ItemType.TODAY_MEETING_LIST_CONTENT.ordinal());
            meetingList.add(item);
        }
    }

    /**
     * Stores the new-meetings flag in preferences and builds a fresh DashboardData. data is
     * assigned before the lists are filled, so an exception thrown later leaves a new object whose
     * lists are still null. A null obj changes nothing.
     */
    private void parseTodayData(JSONObject obj) {
        if (obj != null) {
            boolean isNewEnabled = obj.optBoolean("isNewMeetingsEnabled");
            Prefs.putBoolean("pref_new_meeting_enabled", isNewEnabled);
            data = new DashboardData();
            JSONArray actionItems = obj.optJSONArray("actionItem");
            List<ListItem> todayList = new ArrayList<>();
            // Add the Header
            ListItem actionItemHeader = new ListItem();
            actionItemHeader.setKey(AppHolder.getInstance().getString(R.string.action_items));
            actionItemHeader.setPriority(ListItem.ItemType.MY_LIST_ACTION_ITEMS_HEADER.ordinal());
            todayList.add(actionItemHeader);
            // Either the action items or a single "no action items due" row follows the header, so
            // the list always has at least two rows.
            if (actionItems != null && actionItems.length() > 0) {
                addActionItems(actionItems, todayList);
            } else {
                ListItem item = new ListItem();
                item.setKey(AppHolder.getInstance().getString(R.string.no_action_items_due));
                item.setPriority(ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal());
                todayList.add(item);
            }
            data.setActionItems(todayList);
            // With new meetings enabled, meetings are left null here and come from a separate
            // meeting fetch via onMeetingsFetched.
            if (!isNewEnabled) {
                JSONArray meetings = obj.optJSONArray("meetings");
                List<ListItem> meetingList = new ArrayList<>();
                // Add the Meeting header
                ListItem meetingsHeader = new ListItem();
                meetingsHeader.setKey(AppHolder.getInstance().getString(
                        R.string.meetings));
                meetingsHeader
                        .setPriority(ListItem.ItemType.MY_LIST_MEETINGS_HEADER
                                .ordinal());
                meetingList.add(meetingsHeader);
                if (meetings != null && meetings.length() > 0) {
                    addTodayMeetings(meetings, meetingList);
                } else {
                    // Add the "no events" placeholder
                    ListItem item = new ListItem();
                    item.setKey(AppHolder.getInstance().getString(R.string.no_events));
                    // The "no events" row reuses the no-action-items row type.
                    item.setPriority(ListItem.ItemType.MY_LIST_NO_ACTION_ITEMS.ordinal());
                    meetingList.add(item);
                }
                data.setMeetings(meetingList);
            }
        }
    }

    public DashboardData getData() {
        return data;
    }

    /**
     * Unwraps the reply's "data" object and parses it. Any exception is caught and printed, so a
     * bad reply never reaches the caller.
     */
    public void onTodayFetched(final String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject obj = new JSONObject(response);
                obj = obj.optJSONObject("data");
                parseTodayData(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a today fetch with method code 0 has a cache key: "td" followed by the date param. For
     * example, date "x" gives "tdx", and a missing date gives "tdnull". Every other request, or a
     * null key, gives the empty string.
     */
    @Override
    public String getCacheKey() {
        if (this.key == null) {
            return "";
        }
        if (getMethod(this.key) != 0
                || !"fetch_today".equals(this.key.getSecond())) {
            return "";
        }
        Object tag = params.get("date");
        return "td" + tag;
    }

    /**
     * Returns null for fetches, deletes and any unlisted operation. key.getSecond() must be
     * non-null, since a string switch throws on null.
     */
    @Override
    public Object getBody(CompositeKey key) {
        JSONObject o = null;
        switch (key.getSecond()) {
            case "fetch_today":
            case "fetch_upcoming_meetings":
            case "fetch_custom_meetings":
            case "delete_action_item":
                break;
            case "send_action_item_remind_time":
                o = new JSONObject();
                try {
                    String remindTime = (String) params.get("remind_time");
                    o.put("aid", (String) params.get("action_item_id"));
                    o.put("dateAndTime", remindTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "change_action_item_status":
                o = new JSONObject();
                try {
                    // status_type must be an Integer; any other type throws ClassCastException,
                    // which the JSONException catch does not handle.
                    o.put("state", (int) params.get("status_type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "change_action_item_due_date":
                o = new JSONObject();
                try {
                    String dueDate = (String) params.get("due_date");
                    o.put("aid", (String) params.get("action_item_id"));
                    o.put("dueDate", dueDate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "create_agenda":
                o = new JSONObject();
                try {
                    // meeting is set only by getUrl for "create_agenda", so getUrl must run first
                    // or this throws on null or uses an earlier request's model.
                    o.put("userEventId", meeting.getEventId());
                    o.put("type", meeting.getMeetingType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return o;
    }

    /**
     * Maps each operation to a method code: 0 for the three fetches, 1 for reminder, due-date and
     * agenda updates, 2 for status changes, 3 for deletes, and -1 for anything else.
     */
    @Override
    public int getMethod(CompositeKey key) {
        int type = -1;
        switch (key.getSecond()) {
            case "fetch_today":
            case "fetch_upcoming_meetings":
            case "fetch_custom_meetings":
                type = 0;
                break;
            case "delete_action_item":
                type = 3;
                break;
            case "send_action_item_remind_time":
            case "change_action_item_due_date":
            case "create_agenda":
                type = 1;
                break;
            case "change_action_item_status":
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Builds the base URL plus a path per operation, taking ids and times from params. A null key
     * or unlisted operation gives "". For "create_agenda" it also stores the meeting model, which
     * later steps rely on.
     */
    @Override
    public String getUrl(CompositeKey key) {
        String url = "";
        if (key != null) {
            switch (key.getSecond()) {
                case "fetch_today":
                    String date = (String) params.get("date");
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            String.format("/wb/index.php/api/today_ai?date=%s", date));
                    break;

                case "fetch_upcoming_meetings":
                case "fetch_custom_meetings":
                    // start_time must be a Long, since casting any other boxed type to long throws
                    // ClassCastException. end_time is formatted as whatever object it is.
                    long startTime = (long) params.get("start_time");
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            String.format("/wb/restapi/meetings?startTime=%s&endTime=%s", startTime,
                                    params.get("end_time")));
                    break;

                case "change_action_item_status":
                    String actionItemId = (String) params.get("action_item_id");
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            String.format("/wb/index.php/api/ai_update_state/%s", actionItemId));
                    break;
                case "send_action_item_remind_time":
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            "/wb/api/v2/activity/updateAiRemindMe");
                    break;
                case "change_action_item_due_date":
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            "/wb/api/v2/activity/updateAiDueDate");
                    break;
                case "delete_action_item":
                    String aiId = (String) params.get("action_item_id");
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            String.format("/wb/api/v2/activity/deleteai/%s", aiId));
                    break;
                case "create_agenda":
                    meeting = (MeetingModel) params.get("meeting_model");
                    url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(),
                            "/wb/restapi/meetings");
                    break;
            }
        }
        return url;
    }

    /**
     * The base class handles the result first. Then only agenda creation and the three fetches are
     * parsed; other operations are ignored, and true is always returned. The payload must be a
     * CompositeKey.
     */
    @Override
    public boolean handleResponse(final ResponseData result) throws JSONException {
        super.handleResponse(result);
        CompositeKey payloadObject = (CompositeKey) result.getPayload();
        final String resp = result.getData();
        switch (payloadObject.getSecond()) {
            case "create_agenda":
                onAgendaCreated(resp);
                break;
            case "fetch_custom_meetings":
            case "fetch_upcoming_meetings":
                onMeetingsFetched(resp, payloadObject.getSecond());
                break;
            case "fetch_today":
                onTodayFetched(resp);
                break;
        }
        return true;
    }

    /**
     * Failures change no state; data and meeting keep their values.
     */
    @Override
    public void onFailure(String response) {
    }
}
