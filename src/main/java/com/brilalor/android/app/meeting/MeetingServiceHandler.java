/*
 * Turns meeting operations into server requests and turns the JSON replies into list models that
 * screens read back through getters. The request hooks getMethod, getUrl, getBody and getCacheKey
 * switch on the operation name in the second part of a CompositeKey and read their inputs from the
 * inherited params map. handleResponse picks a parser by the name carried in the reply's payload.
 * Each parser stores its result in a field, so a getter is only meaningful after the matching
 * handleResponse call. getUrl must run before handleResponse for the meeting-list and
 * create_agenda operations, because it records rangeStart and meetingModel, which those parsers
 * use.
 */
package com.brilalor.android.app.meeting;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.callback.ResponseData;
import app.epa.ExpandableItem;
import app.epa.ExpandableItem2;
import app.epa.GroupedItems;
import app.epa.MeetingDetails;
import app.epa.MeetingItem;
import app.epa.MeetingItem2;
import app.epa.PersonItem;
import app.epa.ContentItem;
import app.epa.ScheduleItem;
import app.epa.TimestampItem;

import app.list.ListItem;

import app.meeting.holders.MeetingTopic;

import app.meetings.MeetingDateHeaderModel;
import app.meetings.MeetingModel;
import app.meetings.MeetingNoItemModel;

import app.model.FileInfo;

import app.request.CompositeKey;

import app.service.BrilaLorRequest;

import app.util.CommonUtils;
import app.util.Logger;
import app.util.ServerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingServiceHandler extends BrilaLorRequest {
    /**
     * Member rows from the fetch_1_on_1_meeting_member reply as ContentItem objects; rebuilt,
     * possibly empty, whenever that reply has a data object.
     */
    private ArrayList<ListItem> oneOnOneMembers;
    /**
     * Users from the invite_teams reply; replaced only when the reply's userLists array is
     * non-empty, otherwise the earlier list is kept.
     */
    private ArrayList<ListItem> userMembers;
    /**
     * Flat, display-ordered list of day headers, meetings and empty-day placeholders built by
     * parseMeetingList; set to null when the reply's data is not an array.
     */
    private List<ListItem> meetingItems;
    /**
     * Minimal model of a meeting just created through custom_send_invite or
     * custom_send_1_on_1_invite, holding only its id and name; null when the reply has no data
     * object.
     */
    private MeetingModel createdMeeting;
    /**
     * Model passed in params under meeting_model, captured by getUrl for create_agenda so that
     * handleAgendaCreated can write the new server id into it.
     */
    private MeetingModel meetingModel;
    /**
     * Outcome of close_meeting packed into a PersonItem: success puts the server message in the
     * last name, failure puts the error in the first name and the popup text in the middle name.
     */
    private PersonItem closeResult = null;
    /**
     * Users matching invite_user_search, or null when nothing matched.
     */
    private ArrayList<ListItem> userSearchResults;
    /**
     * Teams matching invite_team_search with their users grouped by team id, or null when no team
     * matched.
     */
    private GroupedItems searchedTeams;
    /**
     * Start of the requested meeting window in seconds, taken from params start_time in getUrl;
     * every use multiplies it by 1000 to get milliseconds for Date and formatting.
     */
    private long rangeStart;
    /**
     * Single meeting parsed from meeting_detail, new_meeting_detail or send_invite replies.
     */
    private MeetingItem meetingDetail;
    /**
     * Wrapper for the fetch_meetings reply: its children are the meetings with day headers, and
     * its expanded and checked flags carry two subscription booleans from the server.
     */
    private ExpandableItem2 meetingList;
    /**
     * Teams from the invite_teams reply grouped with their users; null when the reply lists no
     * teams.
     */
    private GroupedItems teams;
    /**
     * One topic with its nested takeaways, parsed from a topic_details reply.
     */
    private MeetingDetails topicDetail = null;
    /**
     * Session id reported through onFailure, or null when that value was empty.
     */
    private String sessionId;
    /**
     * Position in meetingItems just after the header whose text contains today's date;
     * getHeaderIndex turns it back into the header's own index.
     */
    private int headerIndex = 0;

    /**
     * Sets the error message only when the reply's status is "error" in any letter case, using the
     * data field as the text; for example {"status":"ERROR","data":"Not allowed"} yields "Not
     * allowed". Any other status, an empty reply or unparsable JSON leaves the current error
     * message as it is, and a parse failure is only logged.
     */
    private void handleStatusError(String response) {
        try {
            String error;
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                String status = listObject.optString("status");
                if (!TextUtils.isEmpty(status)) {
                    if (status.equalsIgnoreCase("error")) {
                        error = listObject.optString("data");
                        setErrorMessage(error);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Fills groupedItems with one collapsed ExpandableItem per team, in array order, plus a map
     * from team id to that team's parsed users. Teams whose userLists is missing or empty still
     * get a row but no map entry, so lookups for them return null. If two teams share an id, both
     * rows stay but the later team's users replace the earlier entry. Each array element is read
     * as a JSON object.
     */
    private void fillTeams(JSONArray teamArray, GroupedItems groupedItems) {
        HashMap<String, ArrayList<ListItem>> listHashMap = new HashMap<String, ArrayList<ListItem>>();
        ArrayList<ListItem> teamList = new ArrayList<>();
        JSONObject jsonObjectTeam;
        for (int i = 0; i < teamArray.length(); i++) {
            jsonObjectTeam = teamArray.optJSONObject(i);
            String teamId = jsonObjectTeam.optString("teamId");
            String teamName = jsonObjectTeam.optString("teamName");
            JSONArray userArray = jsonObjectTeam.optJSONArray("userLists");
            if (userArray != null && userArray.length() > 0) {
                listHashMap.put(teamId, parseUsers(userArray));
            }
            ExpandableItem expandableItem = new ExpandableItem();
            expandableItem.setId(teamId);
            expandableItem.setKey(teamName);
            expandableItem.setExpanded(false);
            // The ordinal doubles as the row type, marking these rows as attendee teams rather
            // than the attendee users built by parseUsers.
            expandableItem.setPriority(ListItem.ItemType.ATTENDEE_TEAM.ordinal());
            teamList.add(expandableItem);
        }
        groupedItems.setItems(teamList);
        groupedItems.setGroups(listHashMap);
    }

    /**
     * Reads the topic from the doubly nested data.data object and wraps it in a one-element array
     * so parseMeetingItems treats it as a topic, which also parses its topic_take takeaways.
     * topicDetail is only assigned on success; handleResponse clears it first, so any missing
     * level leaves it null.
     */
    private void parseTopicDetail(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    dataObject = dataObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray dataArray = new JSONArray();
                        dataArray.put(dataObject);
                        ArrayList<ListItem> list = parseMeetingItems(dataArray, true);
                        if (!list.isEmpty()) {
                            // The cast holds because parseMeetingItems only produces
                            // MeetingDetails rows.
                            topicDetail = (MeetingDetails) list.get(0);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Maps each user object to an unselected MeetingItem2 row: the userId field becomes the id,
     * label the display name and value the item value, so id and value come from different fields.
     * The result keeps array order with one row per element.
     */
    private ArrayList<ListItem> parseUsers(JSONArray userArray) {
        ArrayList<ListItem> list = new ArrayList<>();
        JSONObject jsonObjectUser;
        for (int i = 0; i < userArray.length(); i++) {
            jsonObjectUser = userArray.optJSONObject(i);
            MeetingItem2 meetingItem = new MeetingItem2();
            String fullName = jsonObjectUser.optString("label");
            String userId = jsonObjectUser.optString("value");
            String teamId = jsonObjectUser.optString("teamId");
            String teamName = jsonObjectUser.optString("teamName");
            String userPic = jsonObjectUser.optString("userPic");
            String fullUserId = jsonObjectUser.optString("userId");
            String firstName = jsonObjectUser.optString("firstName");
            String lastName = jsonObjectUser.optString("lastName");
            String role = jsonObjectUser.optString("role");
            meetingItem.setId(fullUserId);
            meetingItem.setLabel(fullName);
            meetingItem.setValue(userId);
            meetingItem.setTeamId(teamId);
            meetingItem.setTeamName(teamName);
            meetingItem.setFirstName(firstName);
            meetingItem.setLastName(lastName);
            meetingItem.setRole(role);
            meetingItem.setImageUrl(userPic);
            meetingItem.setSelected(false);
            meetingItem.setPriority(ListItem.ItemType.ATTENDEE_USER.ordinal());
            list.add(meetingItem);
        }
        return list;
    }

    /**
     * Sets the row type from the wobo type text; for example "key_result" gives the
     * MEETING_KEY_RESULT ordinal. Matching is case-sensitive.
     */
    private void applyItemTypeTag(MeetingDetails item, String woboType) {
        switch (woboType) {
            case "ai":
                item.setPriority(ListItem.ItemType.MEETING_AI.ordinal());
                break;
            case "attachment":
                item.setPriority(ListItem.ItemType.MEETING_ATTACHMENT.ordinal());
                break;
            case "topic":
                item.setPriority(ListItem.ItemType.MEETING_TOPIC.ordinal());
                break;
            // The default sits mid-switch but is only reached for unmatched text, so an empty or
            // unknown type leaves the priority untouched.
            default:
                break;
            case "objective":
                item.setPriority(ListItem.ItemType.MEETING_GOAL.ordinal());
                break;
            case "key_result":
                item.setPriority(ListItem.ItemType.MEETING_KEY_RESULT.ordinal());
                break;
            case "workstream":
                item.setPriority(ListItem.ItemType.MEETING_WORKSTREAM.ordinal());
                break;
        }
    }

    /**
     * Builds the extra details shown under an item from its wobo_data, choosing the filler by wobo
     * type. Nothing is set when woboData is null, so any earlier details stay. The isFormattedText
     * flag only reaches the action-item filler, where it marks the action done.
     */
    private void attachExtraData(MeetingDetails item, JSONObject woboData,
                                 String woboType, boolean isFormattedText) {
        if (woboData != null) {
            MeetingTopic extraDetails;
            switch (woboType) {
                case "ai":
                    extraDetails = new MeetingTopic();
                    fillAiData(woboData, extraDetails, isFormattedText);
                    break;
                case "attachment":
                    extraDetails = new MeetingTopic();
                    fillAttachmentData(woboData, extraDetails);
                    break;
                case "topic":
                    // Plain topics carry no extra details, so null is stored explicitly.
                    extraDetails = null;
                    break;
                case "objective":
                    extraDetails = new MeetingTopic();
                    fillGoalData(woboData, extraDetails);
                    break;
                case "key_result":
                    extraDetails = new MeetingTopic();
                    fillKeyResultData(woboData, extraDetails);
                    break;
                case "workstream":
                    extraDetails = new MeetingTopic();
                    fillWorkstreamData(woboData, extraDetails);
                    break;
                // Unknown types still get an empty MeetingTopic, unlike "topic", which gets null.
                default:
                    extraDetails = new MeetingTopic();
                    break;
            }
            item.setExtraDetails(extraDetails);
        }
    }

    /**
     * Copies an action item's id, owner, description, rag, due date and numeric state into
     * extraDetails. The state text must be an integer; an empty state gives task status 0.
     */
    private void fillAiData(JSONObject extraData, MeetingTopic extraDetails,
                            boolean isTakeawayOrNote) {
        String userName = extraData.optString("ownerName");
        String aiText = extraData.optString("description");
        String state = extraData.optString("state");
        String dueDate = extraData.optString("due_date");
        String aiId = extraData.optString("id");
        String rag = extraData.optString("rag");
        extraDetails.setItemId(aiId);
        extraDetails.setOwnerName(userName);
        extraDetails.setDescription(aiText);
        extraDetails.setRag(rag);
        int taskStatus = 0;
        if (!TextUtils.isEmpty(state)) {
            taskStatus = Integer.parseInt(state);
        }
        // Callers pass true for takeaways and for items nested under a topic, so those actions
        // show as done; topic-level items pass false and leave the done flag untouched.
        if (isTakeawayOrNote) {
            extraDetails.setDone(true);
        }
        extraDetails.setTaskStatus(taskStatus);
        extraDetails.setDueDate(dueDate);
    }

    /**
     * Copies file path, file name, id and description for an attachment; optString turns missing
     * fields into empty strings, so the description is never left null.
     */
    private void fillAttachmentData(JSONObject extraData, MeetingTopic extraDetails) {
        String fileName = extraData.optString("file_name");
        String description = extraData.optString("description");
        String filePath = extraData.optString("file_path");
        extraDetails.setFilePath(filePath);
        if (!TextUtils.isEmpty(description)) {
            extraDetails.setDescription(description);
        } else {
            extraDetails.setDescription("");
        }
        extraDetails.setFileName(fileName);
        String attachmentId = extraData.optString("id");
        extraDetails.setItemId(attachmentId);
    }

    /**
     * Fills a key result: metric_id becomes the item id and name the description, and the achieved
     * and total targets are stored as the server's display text rather than as numbers.
     */
    private void fillKeyResultData(JSONObject extraData, MeetingTopic extraDetails) {
        String metricId = extraData.optString("metric_id");
        String userName = extraData.optString("ownerName");
        String description = extraData.optString("name");
        String progressColor = extraData.optString("progress_color");
        String achievedValue = extraData.optString("achieve_target_text");
        String targetValue = extraData.optString("total_target_text");
        extraDetails.setDescription(description);
        extraDetails.setOwnerName(userName);
        extraDetails.setItemId(metricId);
        extraDetails.setProgressColor(progressColor);
        extraDetails.setAchievedTargetText(achievedValue);
        extraDetails.setTotalTargetText(targetValue);
    }

    /**
     * Fills an objective. Percentage and progress color come from the nested goal_percentage
     * object and stay unset when it is absent; format_acheive_by is stored as ready-made
     * achieve-by text.
     */
    private void fillGoalData(JSONObject extraData, MeetingTopic extraDetails) {
        String userName = extraData.optString("ownerName");
        String description = extraData.optString("goal");
        String displayText = extraData.optString("format_acheive_by");
        JSONObject progressObject = extraData.optJSONObject("goal_percentage");
        String objectiveId = extraData.optString("id");
        extraDetails.setItemId(objectiveId);
        if (progressObject != null) {
            String progressText = progressObject.optString("percentage");
            String progressColor = progressObject.optString("color");
            extraDetails.setPercentage(progressText);
            extraDetails.setProgressColor(progressColor);
        }
        extraDetails.setAchieveBy(displayText);
        extraDetails.setOwnerName(userName);
        extraDetails.setDescription(description);
    }

    /**
     * Fills a workstream, defaulting an empty progress to "0" so the progress value is never
     * blank.
     */
    private void fillWorkstreamData(JSONObject extraData, MeetingTopic extraDetails) {
        String userName = extraData.optString("ownerName");
        String description = extraData.optString("name");
        String workstreamId = extraData.optString("id");
        String progress = extraData.optString("progress");
        String progressColor = extraData.optString("progress_color");
        extraDetails.setItemId(workstreamId);
        extraDetails.setOwnerName(userName);
        extraDetails.setDescription(description);
        extraDetails.setProgressColor(progressColor);
        if (!TextUtils.isEmpty(progress)) {
            extraDetails.setProgress(progress);
        } else {
            extraDetails.setProgress("0");
        }
    }

    /**
     * Body for create_agenda. The local params shadows the inherited map, so this.params is the
     * request input. The type param must be an Integer, and it is sent as an int.
     */
    private JSONObject buildAgendaBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("userEventId", this.params.get("userEventId"));
            params.put("type", ((Integer) this.params.get("type")).intValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for add_takeaway_to_topic: copies topic id, meeting id, takeaway id, text and tag from
     * params and always sends html 1.
     */
    private JSONObject buildAddTakeawayToTopicBody() {
        JSONObject params = new JSONObject();
        String topicId = (String) this.params.get("topic_id");
        String meetingId = (String) this.params.get("meeting_id");
        String subject = (String) this.params.get("description");
        String takeawayId = (String) this.params.get("id");
        String takeaway_type = (String) this.params.get("tag");
        try {
            params.put("topic_id", topicId);
            params.put("meeting_id", meetingId);
            params.put("description", subject);
            params.put("id", takeawayId);
            params.put("tag", takeaway_type);
            params.put("html", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for add_to_meeting: always the meeting id, plus one linked id chosen by the from param.
     * For example from "from_objective" with goal_id "9" sends meeting_id and goal_id "9"; an
     * empty, missing or unrecognised from sends only meeting_id.
     */
    private JSONObject buildAddToMeetingBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("meeting_id", this.params.get("meeting_id"));
            String callback = (String) this.params.get("from");
            // Returning here keeps a null from reaching the string switch, which would throw.
            if (TextUtils.isEmpty(callback) || callback == null) {
                return params;
            }
            switch (callback) {
                case "from_ai":
                    params.put("act_id", this.params.get("act_id"));
                    break;
                case "from_objective":
                    params.put("goal_id", this.params.get("goal_id"));
                    break;
                case "from_key_results":
                    params.put("kr_id", this.params.get("kr_id"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for send_1_on_1_invite. The record id comes from save_1_on_1_id, and when from is
     * from_key_results or from_objective in any case, the id param is sent as krId or goalId
     * respectively. org.json's put removes a key whose value is null, so params that were never
     * set are left out of the body rather than sent as null.
     */
    private JSONObject buildOneOnOneSaveBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", this.params.get("save_1_on_1_id"));
            params.put("user_id", this.params.get("user_id"));
            params.put("interval", this.params.get("interval"));
            params.put("location", this.params.get("location"));
            params.put("sched_at", this.params.get("sched_at"));
            params.put("repeat_end", this.params.get("repeat_end"));

            String callback = (String) this.params.get("from");
            if ("from_key_results".equalsIgnoreCase(callback)) {
                params.put("krId", this.params.get("id"));
            } else if ("from_objective".equalsIgnoreCase(callback)) {
                params.put("goalId", this.params.get("id"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for send_invite, renaming params to the server's fields: save_meeting_id to id,
     * meeting_name to name, interval to meeting_end and meeting_objective to objective.
     */
    private JSONObject buildSaveMeetingBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", this.params.get("save_meeting_id"));
            params.put("selectedTeamId", this.params.get("selectedTeamId"));
            params.put("name", this.params.get("meeting_name"));
            params.put("meetingSelectedUser", this.params.get("meetingSelectedUser"));
            params.put("meeting_end", this.params.get("interval"));
            params.put("location", this.params.get("location"));
            params.put("objective", this.params.get("meeting_objective"));
            params.put("done_continue", this.params.get("done_continue"));
            params.put("meetingSetupDateTime", this.params.get("meetingSetupDateTime"));
            params.put("meetingEndDate", this.params.get("meetingEndDate"));
            // Agenda contribution is always switched on for meetings saved this way.
            params.put("contributeToAgenda", "on");

            // As in the one-on-one body, the from param decides whether the id param is linked as
            // a key result or as an objective.
            String callback = (String) this.params.get("from");
            if ("from_key_results".equalsIgnoreCase(callback)) {
                params.put("krId", this.params.get("id"));
            } else if ("from_objective".equalsIgnoreCase(callback)) {
                params.put("goalId", this.params.get("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body shared by creating and updating a custom one-on-one; type is fixed at 1 and attendees
     * is passed through as stored in params.
     */
    private JSONObject buildCustomOneOnOneBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("startTime", this.params.get("startTime"));
            params.put("endTime", this.params.get("endTime"));
            params.put("location", this.params.get("location"));
            params.put("type", 1);
            params.put("attendees", this.params.get("attendees"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body shared by creating and updating a custom invite: the one-on-one fields plus name and
     * description, with type fixed at 3.
     */
    private JSONObject buildCustomInviteBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("name", this.params.get("name"));
            params.put("description", this.params.get("description"));
            params.put("location", this.params.get("location"));
            params.put("startTime", this.params.get("startTime"));
            params.put("endTime", this.params.get("endTime"));
            params.put("type", 3);
            params.put("attendees", this.params.get("attendees"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Turns text in "MMM dd, yyyy" form back into a full weekday name (pattern "EEEE") in the time
     * zone held by UserSession. Its input must match that pattern; createDayBuckets produces it
     * with the same one.
     */
    private String formatDayOfWeek(String date) {
        return CommonUtils
                .formatDateInTimeZone("EEEE", CommonUtils.
                        parseDate(date, "MMM dd, yyyy"), UserSession.getInstance().getTimeZone());
    }

    /**
     * Body for send_epa: the meeting id with its four scores, each passed through as stored.
     */
    private JSONObject buildEpaBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("meeting_id", this.params.get("meeting_id"));
            params.put("align", this.params.get("align"));
            params.put("perform", this.params.get("perform"));
            params.put("engage", this.params.get("engage"));
            params.put("comp", this.params.get("comp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for takeaway_convert_to_ai; it shares its URL with the topic variant and differs only
     * by type "take" and by reading takeaway_id.
     */
    private JSONObject buildTakeawayConvertBody() {
        JSONObject params = new JSONObject();
        String takeawayId = (String) this.params.get("takeaway_id");
        String meetingId = (String) this.params.get("meeting_id");
        try {
            params.put("type", "take");
            params.put("id", takeawayId);
            params.put("meeting_id", meetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body for topic_convert_to_ai, marked with type "topic" and taking its id from topic_id.
     */
    private JSONObject buildTopicConvertBody() {
        JSONObject params = new JSONObject();
        String topicId = (String) this.params.get("topic_id");
        String meetingId = (String) this.params.get("meeting_id");
        try {
            params.put("type", "topic");
            params.put("id", topicId);
            params.put("meeting_id", meetingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Body shared by add_topic and add_takeaway, which differ only in URL; html 1 is always sent.
     */
    private JSONObject buildTopicBody() {
        JSONObject params = new JSONObject();
        String subject = (String) this.params.get("description");
        String id = (String) this.params.get("id");
        String tag = (String) this.params.get("tag");
        String meetingId = (String) this.params.get("meeting_id");
        try {
            params.put("description", subject);
            params.put("id", id);
            params.put("tag", tag);
            params.put("meeting_id", meetingId);
            params.put("html", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Builds the ordered, empty per-day lists that meetings are sorted into. A LinkedHashMap keeps
     * insertion order, so groupMeetingsByDay emits the days in order from rangeStart. Each key
     * reads "<weekday>, <month name> <dd>".
     */
    private Map<String, List<ListItem>> createDayBuckets() {
        Map<String, List<ListItem>> dateBuckets = new LinkedHashMap<>();

        // One empty bucket per day, starting at the range start and covering the next five days
        dateBuckets.putIfAbsent(CommonUtils.formatDateInTimeZone("EEEE", new Date(rangeStart * 1000),
                UserSession.getInstance().getTimeZone()) + ", " +
                CommonUtils.formatMillis(rangeStart * 1000, "MMMM dd"), new ArrayList<>());

        // For later days the date is shifted with formatDateAddDays, rendered as "MMM dd, yyyy"
        // and turned back into a weekday by formatDayOfWeek, while the same offset supplies the
        // "MMMM dd" part. Because of putIfAbsent, two offsets that format to the same text share
        // one bucket, and the second does not replace the first.
        String day = CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMM dd, yyyy", 1);
        dateBuckets.putIfAbsent(formatDayOfWeek(day) + ", " +
                CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMMM dd", 1), new ArrayList<>());

        day = CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMM dd, yyyy", 2);
        dateBuckets.putIfAbsent(formatDayOfWeek(day)+ ", " +
                CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMMM dd", 2), new ArrayList<>());

        day = CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMM dd, yyyy", 3);
        dateBuckets.putIfAbsent(formatDayOfWeek(day)+ ", " +
                CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMMM dd", 3), new ArrayList<>());

        day = CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMM dd, yyyy", 4);
        dateBuckets.putIfAbsent(formatDayOfWeek(day)+ ", " +
                CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMMM dd", 4), new ArrayList<>());

        day = CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMM dd, yyyy", 5);
        dateBuckets.putIfAbsent(formatDayOfWeek(day) + ", " +
                CommonUtils.formatDateAddDays(new Date(rangeStart * 1000), "MMMM dd", 5), new ArrayList<>());

        return dateBuckets;
    }

    /**
     * Builds one-on-one member rows from data.userLists. A fresh list is created whenever data
     * exists, so an empty or missing userLists yields an empty list, not null. First and last
     * names go into the subtitle and content slots. Any exception, not only a JSON error, is
     * logged and leaves the list as far as it was filled.
     */
    private void parseOneOnOneMembers(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray userArray = dataObject.optJSONArray("userLists");
                    oneOnOneMembers = new ArrayList<>();
                    if (userArray != null && userArray.length() > 0) {
                        JSONObject userObject = null;
                        for (int i = 0; i < userArray.length(); i++) {
                            userObject = userArray.optJSONObject(i);
                            String userId = userObject.optString("userId");
                            String picture = userObject.optString("userPic");
                            String fullName = userObject.optString("label");
                            String name = userObject.optString("value");
                            String firstName = userObject.optString("firstName");
                            String lastName = userObject.optString("lastName");
                            String role = userObject.optString("role");
                            ContentItem users = new ContentItem();
                            users.setId(userId);
                            users.setPictureUrl(picture);
                            users.setLabel(fullName);
                            users.setValue(name);
                            users.setSubtitle(firstName);
                            users.setContent(lastName);
                            users.setPinned(false);
                            users.setRole(role);
                            users.setPriority(ListItem.ItemType.ONE_ON_ONE_MEMBER.ordinal());
                            oneOnOneMembers.add(users);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Copies the id from the reply's data object into meetingModel, which getUrl captured from
     * params for create_agenda, so handleResponse must follow getUrl on the same instance. For
     * example data {"id":"55"} sets meeting id "55".
     */
    private void handleAgendaCreated(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                listObject = listObject.optJSONObject("data");
                meetingModel.setMeetingId(listObject.optString("id"));
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Reports a convert-to-action outcome through the error message. With a data object the
     * message becomes its error text, which optString makes empty when the key is absent; without
     * one the message is cleared to null. An empty reply leaves the message unchanged.
     */
    private void handleConvertResult(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                listObject = listObject.optJSONObject("data");
                if (listObject != null) {
                    setErrorMessage(listObject.optString("error"));
                } else {
                    setErrorMessage(null);
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Keeps only the id and name of a newly created custom meeting; every other MeetingModel field
     * is blank, zero or false. A reply without a data object gives null, and an empty reply leaves
     * the previous value.
     */
    private void parseCustomMeeting(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                listObject = listObject.optJSONObject("data");
                if (listObject != null) {
                    createdMeeting = new MeetingModel(listObject.optString("id"),
                            "",
                            listObject.optString("name"),
                            "",
                            0L,
                            0,
                            0,
                            "",
                            "",
                            "",
                            false, 0);
                } else {
                    createdMeeting = null;
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Turns one meeting object into a CUSTOM_MEETING row and appends it to the bucket for its
     * start day. startTime arrives in seconds and is multiplied by 1000, and the key is built from
     * the weekday and "MMMM dd" in the user's time zone. Only the first attendee's first and last
     * names are kept, along with the count of all attendees. Null entries are skipped.
     */
    private void addMeetingToBucket(JSONObject meetingObject, Map<String, List<ListItem>> dateBuckets) {
        if (meetingObject != null) {
            long start = meetingObject.optLong("startTime") * 1000;
            String fullDay = CommonUtils.formatMillisInTimeZone(start, "MMMM dd",
                    UserSession.getInstance().getTimeZone());
            String dayOfWeek = CommonUtils.formatDateInTimeZone("EEEE",
                            new Date(start),
                            UserSession.getInstance().getTimeZone());

            String key =  dayOfWeek + ", " + fullDay;
            List<ListItem> dayMeetings = dateBuckets.get(key);

            JSONArray attendees = meetingObject.optJSONArray("attendees");
            int attendeesCount = 0;
            String fullName = "";
            String iconName = "";
            // With no attendees the count stays 0 and both names stay empty.
            if (attendees != null && attendees.length() > 0) {
                attendeesCount = attendees.length();
                fullName = attendees.optJSONObject(0).optString("firstName");
                iconName = attendees.optJSONObject(0).optString("lastName");
            }
            // endTime is passed on in seconds as received, unlike the start, which is shown as
            // "h:mm a" text. The recurring flag is true only when seriesMasterId is non-empty and
            // not the text "null", which optString returns for a JSON null.
            ListItem meeting = new MeetingModel(meetingObject.optString("id"),
                    meetingObject.optString("eventId"),
                    meetingObject.optString("name"),
                    CommonUtils.formatMillisUs(start, "h:mm a"),
                    meetingObject.optLong("endTime"),
                    meetingObject.optInt("topicCount"),
                    attendeesCount,
                    dayOfWeek, fullName, iconName, !TextUtils.isEmpty(meetingObject.optString("seriesMasterId"))
                    && !meetingObject.optString("seriesMasterId").equalsIgnoreCase("null"), meetingObject.optInt("type"));
            meeting.setPriority(ListItem.ItemType.CUSTOM_MEETING.ordinal());
            // The key must match one of the six keys from createDayBuckets exactly. A meeting
            // starting outside that window has no bucket and is left to the window of its day.
            if (dayMeetings != null) {
                dayMeetings.add(meeting);
            }
        }
    }

    /**
     * Parses fetch_filtered_meetings and fetch_custom_meetings replies. When data is an array,
     * fresh buckets are made from rangeStart, each meeting is filed by start day in array order,
     * and the buckets are flattened into meetingItems. When data is anything else, such as a
     * message string, meetingItems becomes null and that text becomes the error message.
     */
    private void parseMeetingList(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONArray dataArray = listObject.optJSONArray("data");
                if (dataArray != null) {
                    // rangeStart must already hold this request's start_time, which getUrl stores.
                    Map<String, List<ListItem>> dateBuckets = createDayBuckets();
                    meetingItems = new ArrayList<>();
                    JSONObject meetingObject;
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            meetingObject = dataArray.optJSONObject(i);
                            addMeetingToBucket(meetingObject, dateBuckets);
                        }
                    }
                    groupMeetingsByDay(dateBuckets);
                } else {
                    meetingItems = null;
                    setErrorMessage(listObject.optString("data"));
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Reads teams from data.data.teamLists. searchedTeams is reset to null before filling, so an
     * empty result yields null; if either data level is missing, the previous result is kept.
     */
    private void parseTeamSearch(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    dataObject = dataObject.optJSONObject("data");
                    if (dataObject != null) {
                        JSONArray teamArray = dataObject.optJSONArray("teamLists");
                        searchedTeams = null;
                        if (teamArray != null && teamArray.length() > 0) {
                            searchedTeams = new GroupedItems();
                            fillTeams(teamArray, searchedTeams);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores matching users, or null when data.userLists is missing or empty; a reply without data
     * keeps the previous result.
     */
    private void parseUserSearch(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray userArray = dataObject.optJSONArray("userLists");
                    if (userArray != null && userArray.length() > 0) {
                        userSearchResults = parseUsers(userArray);
                    } else {
                        userSearchResults = null;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses both halves of the invite_teams reply from one data object: users into userMembers,
     * and teams with their users into teams. teams is reset to null first, while userMembers is
     * only overwritten by a non-empty list.
     */
    private void parseInviteTeams(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {

                    JSONArray userArray = dataObject.optJSONArray("userLists");
                    if (userArray != null && userArray.length() > 0) {
                        userMembers = parseUsers(userArray);
                    }

                    JSONArray teamArray = dataObject.optJSONArray("teamLists");
                    teams = null;
                    if (teamArray != null && teamArray.length() > 0 ) {
                        teams = new GroupedItems();
                        fillTeams(teamArray, teams);
                    }

                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Converts meeting objects into MeetingItem rows, each carrying its prior meeting timestamps,
     * agenda topics, takeaways, EPA scores, trend data and invitees; nested lists are null when
     * their arrays are missing or empty. For a list, a MEETING_LIST_HEADER row is inserted
     * whenever meetingday differs from the previous meeting's, so days should arrive grouped: days
     * A, A, B, A give headers before the first, third and fourth meetings. With isSingleItem no
     * header row is added.
     */
    private ArrayList<ListItem> parseMeetings(JSONArray meetingArray, boolean isSingleItem) {
        ArrayList<ListItem> list = new ArrayList<>();
        JSONObject jsonObjectMeeting;
        // Matches no real day, so the first meeting always gets a day header
        String currentDay = "!@#$%";
        for (int i = 0; i < meetingArray.length(); i++) {
            jsonObjectMeeting = meetingArray.optJSONObject(i);
            MeetingItem listItem = new MeetingItem();
            ArrayList<ListItem> timestampsList = null;
            JSONArray timestampArray = jsonObjectMeeting.optJSONArray("prior_meetings");
            if (timestampArray != null && timestampArray.length() > 0) {
                timestampsList = new ArrayList<>();
                JSONObject jsonObjectTimestamp;
                for (int j = 0; j < timestampArray.length(); j++) {
                    jsonObjectTimestamp = timestampArray.optJSONObject(j);
                    TimestampItem timestampItem = new TimestampItem();
                    timestampItem.setId(jsonObjectTimestamp.optString("id"));
                    timestampItem.setTimestamp(jsonObjectTimestamp.optString("sched_at"));
                    timestampItem.setPriority(ListItem.ItemType.PRIOR_MEETINGS.ordinal());
                    timestampsList.add(timestampItem);
                }
            }
            ArrayList<ListItem> agendaList = null;
            JSONArray agendaArray = jsonObjectMeeting.optJSONArray("meeting_topics");
            if (agendaArray != null && agendaArray.length() > 0) {
                // Agenda entries are parsed as topics (true), so each can hold nested takeaways;
                // the takeaways below are parsed flat (false).
                agendaList = parseMeetingItems(agendaArray, true);
            }

            ArrayList<ListItem> actionItemList = null;
            JSONArray actionArray = jsonObjectMeeting.optJSONArray("meeting_takeaways");
            if (actionArray != null && actionArray.length() > 0) {
                actionItemList = parseMeetingItems(actionArray, false);
            }

            ArrayList<ListItem> attendees = null;
            JSONArray attArray = jsonObjectMeeting.optJSONArray("meeting_epa");
            if (attArray != null && attArray.length() > 0) {
                attendees = parseEpa(attArray);
            }

            // Trend data reuses generic slots: the series object goes into metadata and the x
            // array into attachments.
            JSONObject trendsObject = jsonObjectMeeting.optJSONObject("meeting_trends");
            if (trendsObject != null) {
                listItem.setMetadata(trendsObject.optJSONObject("series"));
                listItem.setAttachments(trendsObject.optJSONArray("x"));
                listItem.setTrendOwner(trendsObject.optString("owner"));
                listItem.setTrendUserId(trendsObject.optString("user_id"));
            }

            ArrayList<ListItem> inviteeList = null;
            JSONArray inviteArray = jsonObjectMeeting.optJSONArray("meeting_invitees");
            if (inviteArray != null && inviteArray.length() > 0) {
                inviteeList = parseInvitees(inviteArray);
            }

            String date = jsonObjectMeeting.optString("meetingday");
            listItem.setId(jsonObjectMeeting.optString("id"));
            listItem.setParent(jsonObjectMeeting.optString("parent"));
            listItem.setOrganizerId(jsonObjectMeeting.optString("owner"));
            listItem.setAttendeeId(jsonObjectMeeting.optString("user_id"));
            listItem.setTeamId(jsonObjectMeeting.optString("team_id"));
            listItem.setMeetingType(jsonObjectMeeting.optString("type"));
            listItem.setStatusText(jsonObjectMeeting.optString("status"));
            listItem.setInterval(jsonObjectMeeting.optString("interval"));
            listItem.setName(jsonObjectMeeting.optString("name"));
            listItem.setCreatedAt(jsonObjectMeeting.optString("create_at"));
            listItem.setScheduledAt(jsonObjectMeeting.optString("sched_at"));
            listItem.setStartTime(jsonObjectMeeting.optString("repeat_end"));
            listItem.setLastModified(jsonObjectMeeting.optString("modified_at"));
            listItem.setClosedAt(jsonObjectMeeting.optString("closed_at"));
            listItem.setMeetingLocation(jsonObjectMeeting.optString("location"));
            listItem.setSummary(jsonObjectMeeting.optString("objective"));
            listItem.setDuration(jsonObjectMeeting.optString("duration"));
            listItem.setTimeSpent(jsonObjectMeeting.optString("time_spent"));
            listItem.setTimerStatus(jsonObjectMeeting.optString("timer_status"));
            listItem.setPreferences(jsonObjectMeeting.optString("preferences"));
            listItem.setEndTime(jsonObjectMeeting.optString("meeting_to_time"));
            listItem.setTimeZone(jsonObjectMeeting.optString("timezone"));
            listItem.setTimerCounter(jsonObjectMeeting.optString("timer_counter"));
            listItem.setFirstName(jsonObjectMeeting.optString("firstname"));
            listItem.setLastName(jsonObjectMeeting.optString("lastname"));
            listItem.setFullName(jsonObjectMeeting.optString("fullName"));
            listItem.setOrganizerName(jsonObjectMeeting.optString("organiserName"));
            listItem.setPictureUrl(jsonObjectMeeting.optString("user_picture"));
            listItem.setTopicCount(jsonObjectMeeting.optString("topic_count"));
            listItem.setMeetingDay(date);
            listItem.setMeetingDayText(jsonObjectMeeting.optString("meeting_day"));
            listItem.setMeetingTime(jsonObjectMeeting.optString("mdatetime"));
            listItem.setMeetingDate(jsonObjectMeeting.optString("meeting_date"));
            listItem.setMeetingDateTime(jsonObjectMeeting.optString("meeting_datetime"));
            listItem.setAiCount(jsonObjectMeeting.optInt("ai_count"));
            listItem.setEditable(jsonObjectMeeting.optBoolean("canEdit"));
            listItem.setDeletable(jsonObjectMeeting.optBoolean("canDelete"));
            listItem.setClosable(jsonObjectMeeting.optBoolean("canClose"));
            listItem.setShowTrends(jsonObjectMeeting.optBoolean("show_meeting_trends"));
            // sched_until is in seconds; it becomes milliseconds and is stored as "h:mma" text,
            // for example 9:30AM.
            listItem.setScheduledUntil(CommonUtils.formatMillisUs(jsonObjectMeeting.optLong("sched_until") * 1000, "h:mma"));
            String providerEventId = jsonObjectMeeting.optString("provider_event_id");
            // A meeting counts as private when provider_event_id holds a real value, neither empty
            // nor the "null" text a JSON null yields.
            listItem.setPrivate(!providerEventId.isEmpty() && !providerEventId.equalsIgnoreCase("null"));
            listItem.setParticipants(attendees);
            listItem.setPriorMeetings(timestampsList);
            listItem.setAgendaItems(agendaList);
            listItem.setTakeaways(actionItemList);
            listItem.setInvitees(inviteeList);
            // The comparison is with the previous meeting's day, which is updated after every row.
            if (!date.equals(currentDay) && !isSingleItem) {
                MeetingItem header = new MeetingItem();
                header.setMeetingDay(date);
                header.setPriority(ListItem.ItemType.MEETING_LIST_HEADER.ordinal());
                list.add(header);
                listItem.setHideDateHeader(false);
            } else {
                // Rows after the first of the same day hide their own header, since the shared
                // header row precedes them; a single item always hides it.
                listItem.setHideDateHeader(true);
            }
            listItem.setPriority(ListItem.ItemType.MEETING_LIST_CONTENT.ordinal());
            list.add(listItem);
            currentDay = date;
        }
        return list;
    }

    /**
     * Decodes the close_meeting reply into closeResult. With a data object, its success text goes
     * into the last name and the other names are null; without one, the top-level Error and popup
     * texts go into the first and middle names and the last name is null. Callers tell the two
     * cases apart by which names are null.
     */
    private void parseCloseResult(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    String message = dataObject.optString("success");
                    closeResult = new PersonItem();
                    closeResult.setFirstName(null);
                    closeResult.setMiddleName(null);
                    closeResult.setLastName(message);
                } else {
                    String message = listObject.optString("Error");
                    String error = listObject.optString("popup");
                    closeResult = new PersonItem();
                    closeResult.setFirstName(message);
                    closeResult.setMiddleName(error);
                    closeResult.setLastName(null);
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Wraps the reply's data object in a one-element array and parses it as a single meeting, so
     * no header row is created and index 0 is the meeting itself. Used for meeting_detail and also
     * for send_invite replies.
     */
    private void parseMeetingDetail(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    JSONArray dataArray = new JSONArray();
                    dataArray.put(dataObject);
                    ArrayList<ListItem> list = parseMeetings(dataArray, true);
                    meetingDetail = (MeetingItem) list.get(0);
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Builds one ScheduleItem per entry with id, meeting id, owner and the four scores engage,
     * perform, align and comp; empty scores stay empty.
     */
    private ArrayList<ListItem> parseEpa(JSONArray attArray) {
        ArrayList<ListItem> list = new ArrayList<>();
        JSONObject jsonObjectAttendees;
        for (int i = 0; i < attArray.length(); i++) {
            jsonObjectAttendees = attArray.optJSONObject(i);
            ScheduleItem scheduleItem = new ScheduleItem();
            String id = jsonObjectAttendees.optString("id");
            String meetingId = jsonObjectAttendees.optString("meeting_id");
            String name = jsonObjectAttendees.optString("owner");
            // A score of "0" is reported as "1"
            String engage = jsonObjectAttendees.optString("engage");
            if (!TextUtils.isEmpty(engage)) {
                if ("0".equals(engage)) {
                    engage = "1";
                }
            }
            String perform = jsonObjectAttendees.optString("perform");
            if (!TextUtils.isEmpty(perform)) {
                if ("0".equals(perform)) {
                    perform = "1";
                }
            }
            String align = jsonObjectAttendees.optString("align");
            if (!TextUtils.isEmpty(align)) {
                if ("0".equals(align)) {
                    align = "1";
                }
            }

            String comp = jsonObjectAttendees.optString("comp");
            if (!TextUtils.isEmpty(comp)) {
                if ("0".equals(comp)) {
                    comp = "1";
                }
            }
            scheduleItem.setId(id);
            scheduleItem.setMeetingId(meetingId);
            scheduleItem.setOwner(name);
            scheduleItem.setEngagement(engage);
            scheduleItem.setPerformance(perform);
            scheduleItem.setAlignment(align);
            scheduleItem.setCompetency(comp);
            list.add(scheduleItem);
        }
        return list;
    }

    /**
     * Flattens the buckets into meetingItems in key order: each day contributes a
     * CUSTOM_MEETING_HEADER row, then either its meetings or one MeetingNoItemModel placeholder.
     * Each header also receives today's and tomorrow's "MMMM dd" text.
     */
    private void groupMeetingsByDay(Map<String, List<ListItem>> dateBuckets) {
        for (Map.Entry<String, List<ListItem>> entry : dateBuckets.entrySet()) {
            String today = CommonUtils.formatMillisInTimeZone(System.currentTimeMillis(), "MMMM dd",
                    UserSession.getInstance().getTimeZone());
            String tomorrow = CommonUtils.formatDateAddDays(new Date(System.currentTimeMillis()), "MMMM dd", 1);
            MeetingDateHeaderModel dateHeaderModel = new MeetingDateHeaderModel(today, tomorrow);
            dateHeaderModel.setPriority(ListItem.ItemType.CUSTOM_MEETING_HEADER.ordinal());
            dateHeaderModel.setHeaderText(entry.getKey());
            meetingItems.add(dateHeaderModel);
            // headerIndex becomes the list size just after adding today's header, which is the
            // header position plus one. For example, if the first day holds two meetings and the
            // second day is today, the rows are header, meeting, meeting, header, so headerIndex
            // is 4 and getHeaderIndex returns 3.
            if (entry.getKey().contains(today)) {
                headerIndex = meetingItems.size();
            }
            List<ListItem> dayMeetings = entry.getValue();
            if (!dayMeetings.isEmpty()) {
                meetingItems.addAll(dayMeetings);
            } else {
                ListItem noItemModel = new MeetingNoItemModel();
                // The placeholder shares the meeting row type rather than having a type of its
                // own.
                noItemModel.setPriority(ListItem.ItemType.CUSTOM_MEETING.ordinal());
                meetingItems.add(noItemModel);
            }
        }
    }

    /**
     * Builds invitee rows carrying id, name, team, picture and access level; the whole user_name
     * goes into the first name slot.
     */
    private ArrayList<ListItem> parseInvitees(JSONArray inviteArray) {
        ArrayList<ListItem> list = new ArrayList<>();
        JSONObject jsonObjectInvitee;
        for (int i = 0; i < inviteArray.length(); i++) {
            jsonObjectInvitee = inviteArray.optJSONObject(i);
            MeetingItem2 meetingItem = new MeetingItem2();
            String id = jsonObjectInvitee.optString("user_id");
            String name = jsonObjectInvitee.optString("user_name");
            String teamId = jsonObjectInvitee.optString("team_id");
            String access = jsonObjectInvitee.optString("access");
            String userPic = jsonObjectInvitee.optString("picture");
            meetingItem.setId(id);
            meetingItem.setFirstName(name);
            meetingItem.setTeamId(teamId);
            meetingItem.setImageUrl(userPic);
            meetingItem.setAccess(access);
            list.add(meetingItem);
        }
        return list;
    }

    /**
     * Parses topics or takeaways into MeetingDetails rows. With isFormattedHtml each entry is a
     * topic: its topic_take entries become takeaway rows stored under it (an empty list when
     * absent), and the topic's own extra details pass false as the action-done flag. Without it
     * each entry is itself a takeaway whose extra details pass true. The row type comes from
     * wobo_type, or is MEETING_NOTES when a takeaway has no wobo_data.
     */
    private ArrayList<ListItem> parseMeetingItems(JSONArray meetingItemArray, boolean isFormattedHtml) {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        JSONObject jsonObjectMeetingItem;
        for (int i = 0; i < meetingItemArray.length(); i++) {
            jsonObjectMeetingItem = meetingItemArray.optJSONObject(i);

            MeetingDetails item = new MeetingDetails();

            String id = jsonObjectMeetingItem.optString("id");
            String meetingId = jsonObjectMeetingItem.optString("meeting_id");
            String description = jsonObjectMeetingItem.optString("description");
            String owner = jsonObjectMeetingItem.optString("added_by");
            String access = jsonObjectMeetingItem.optString("access");
            String addedOn = jsonObjectMeetingItem.optString("create_at");
            String updatedOn = jsonObjectMeetingItem.optString("modified_at");
            String position = jsonObjectMeetingItem.optString("pos");
            String actionItemId = jsonObjectMeetingItem.optString("ai_id");
            String type = jsonObjectMeetingItem.optString("tag");
            String meetingPosition = jsonObjectMeetingItem.optString("mpos");
            String firstName = jsonObjectMeetingItem.optString("firstname");
            String lastName = jsonObjectMeetingItem.optString("lastname");
            String meetingType = jsonObjectMeetingItem.optString("meetingType");
            String meetingStatus = jsonObjectMeetingItem.optString("meetingStatus");
            String teamId = jsonObjectMeetingItem.optString("teamId");
            String attachmentCount = jsonObjectMeetingItem.optString("attachCount");
            String userPic = jsonObjectMeetingItem.optString("user_picture");
            String status = jsonObjectMeetingItem.optString("state");
            String woboType = jsonObjectMeetingItem.optString("wobo_type");
            JSONObject woboData = jsonObjectMeetingItem.optJSONObject("wobo_data");
            boolean canEdit = jsonObjectMeetingItem.optBoolean("canEdit");
            boolean canDelete = jsonObjectMeetingItem.optBoolean("canDelete");
            JSONArray images = jsonObjectMeetingItem.optJSONArray("files");

            if (isFormattedHtml) {
                JSONArray subList = jsonObjectMeetingItem.optJSONArray("topic_take");
                ArrayList<ListItem> topicList = new ArrayList<ListItem>();
                if (subList != null) {
                    JSONObject jsonObjectSubItem;
                    for (int j = 0; j < subList.length(); j++) {
                        jsonObjectSubItem = subList.optJSONObject(j);
                        String subId = jsonObjectSubItem.optString("id");
                        String subMeetingId = jsonObjectSubItem.optString("meeting_id");
                        String subDescription = jsonObjectSubItem.optString("description");
                        String subOwner = jsonObjectSubItem.optString("added_by");
                        String subAccess = jsonObjectSubItem.optString("access");
                        String subAddedOn = jsonObjectSubItem.optString("create_at");
                        String subUpdatedOn = jsonObjectSubItem.optString("modified_at");
                        String subPosition = jsonObjectSubItem.optString("pos");
                        String subActionItemId = jsonObjectSubItem.optString("ai_id");
                        String subType = jsonObjectSubItem.optString("tag");
                        String subMeetingPosition = jsonObjectSubItem.optString("mpos");
                        String subFirstName = jsonObjectSubItem.optString("firstname");
                        String subLastName = jsonObjectSubItem.optString("lastname");
                        String subMeetingType = jsonObjectSubItem.optString("meetingType");
                        String subMeetingStatus = jsonObjectSubItem.optString("meetingStatus");
                        String subTeamId = jsonObjectSubItem.optString("teamId");
                        String subAttachmentCount = jsonObjectSubItem.optString("attachCount");
                        String subUserPic = jsonObjectSubItem.optString("user_picture");
                        String subStatus = jsonObjectSubItem.optString("state");
                        boolean subCanEdit = jsonObjectSubItem.optBoolean("canEdit");
                        boolean subCanDelete = jsonObjectSubItem.optBoolean("canDelete");
                        String subType2 = jsonObjectSubItem.optString("wobo_type");
                        JSONObject subWoboData = jsonObjectSubItem.optJSONObject("wobo_data");

                        JSONArray subImages = jsonObjectSubItem.optJSONArray("files");

                        MeetingDetails topicItem = new MeetingDetails();

                        topicItem.setId(subId);
                        topicItem.setMeetingId(subMeetingId);
                        topicItem.setDescription(subDescription);
                        topicItem.setAddedBy(subOwner);
                        topicItem.setAccess(subAccess);
                        topicItem.setCreatedAt(subAddedOn);
                        topicItem.setModifiedAt(subUpdatedOn);
                        topicItem.setPosition(subPosition);
                        // ai_id is kept only when it is neither empty nor the "null" text
                        // optString returns for a JSON null.
                        if (!TextUtils.isEmpty(subActionItemId)) {
                            if (!"null".equals(subActionItemId)) {
                                topicItem.setActionItemId(subActionItemId);
                            }
                        }
                        topicItem.setTag(subType);
                        topicItem.setMeetingPosition(subMeetingPosition);
                        topicItem.setFirstName(subFirstName);
                        topicItem.setLastName(subLastName);
                        topicItem.setMeetingType(subMeetingType);
                        topicItem.setMeetingStatus(subMeetingStatus);
                        topicItem.setTeamId(subTeamId);
                        topicItem.setAttachCount(subAttachmentCount);
                        topicItem.setPictureUrl(subUserPic);
                        topicItem.setDeletable(subCanDelete);
                        topicItem.setEditable(subCanEdit);
                        // Past these checks, state must be integer text; an empty or "null" state
                        // leaves the state unset.
                        if (!TextUtils.isEmpty(subStatus)) {
                            if (!"null".equals(subStatus)) {
                                topicItem.setState(Integer.parseInt(subStatus));
                            }
                        }
                        // Nested rows follow the flat takeaway rule: typed by wobo_type when
                        // wobo_data exists, otherwise shown as plain notes.
                        if (subWoboData != null) {
                            attachExtraData(topicItem, subWoboData, subType2, true);
                            applyItemTypeTag(topicItem, subType2);
                        } else {
                            topicItem.setPriority(ListItem.ItemType.MEETING_NOTES.ordinal());
                        }
                        ArrayList<FileInfo> subimagesList;
                        // Each files entry that is an object becomes a FileInfo with its path as
                        // the URL. Other entries are skipped, and no files at all gives null
                        // rather than an empty list.
                        if (subImages != null && subImages.length() > 0) {
                            subimagesList = new ArrayList<FileInfo>();
                            for (int k = 0; k < subImages.length(); k++) {
                                JSONObject jsonObjectImage = subImages.optJSONObject(k);
                                if (jsonObjectImage != null) {
                                    FileInfo image = new FileInfo();
                                    String fName = jsonObjectImage.optString("file_name");
                                    String filePath = jsonObjectImage.optString("path");
                                    image.setUrl(filePath);
                                    image.setName(fName);
                                    subimagesList.add(image);
                                }
                            }
                        } else {
                            subimagesList = null;
                        }
                        topicItem.setAttachments(subimagesList);
                        // Every nested row is flagged as a takeaway, whatever its type.
                        topicItem.setTakeaway(true);
                        topicList.add(topicItem);
                    }
                }

                item.setTakeaways(topicList);
                // In topic mode the type is applied from wobo_type even when wobo_data is absent,
                // in which case attachExtraData does nothing; an empty or unknown type then leaves
                // the priority unchanged instead of falling back to MEETING_NOTES.
                attachExtraData(item, woboData, woboType, false);
                applyItemTypeTag(item, woboType);
            } else {
                if (woboData != null) {
                    attachExtraData(item, woboData, woboType, true);
                    applyItemTypeTag(item, woboType);
                } else {
                    item.setPriority(ListItem.ItemType.MEETING_NOTES.ordinal());
                }
            }
            item.setId(id);
            item.setMeetingId(meetingId);
            item.setDescription(description);
            item.setAddedBy(owner);
            item.setAccess(access);
            item.setCreatedAt(addedOn);
            item.setModifiedAt(updatedOn);
            item.setPosition(position);
            if (!TextUtils.isEmpty(actionItemId)) {
                if (!"null".equals(actionItemId)) {
                    item.setActionItemId(actionItemId);
                }
            }
            item.setTag(type);
            item.setMeetingPosition(meetingPosition);
            item.setFirstName(firstName);
            item.setLastName(lastName);
            item.setMeetingType(meetingType);
            item.setMeetingStatus(meetingStatus);
            item.setTeamId(teamId);
            item.setAttachCount(attachmentCount);
            item.setPictureUrl(userPic);
            item.setDeletable(canDelete);
            item.setEditable(canEdit);
            if (!TextUtils.isEmpty(status)) {
                if (!"null".equals(status)) {
                    item.setState(Integer.parseInt(status));
                }
            }
            ArrayList<FileInfo> imagesList;
            if (images != null && images.length() > 0) {
                imagesList = new ArrayList<FileInfo>();
                for (int j = 0; j < images.length(); j++) {
                    JSONObject jsonObjectImage = images.optJSONObject(j);
                    if (jsonObjectImage != null) {
                        FileInfo image = new FileInfo();
                        String fName = jsonObjectImage.optString("file_name");
                        String filePath = jsonObjectImage.optString("path");
                        image.setUrl(filePath);
                        image.setName(fName);
                        imagesList.add(image);
                    }
                }
            } else {
                imagesList = null;
            }
            // Topic rows are not flagged as takeaways; only their nested rows were.
            if (!isFormattedHtml) {
                item.setTakeaway(true);
            }
            item.setAttachments(imagesList);
            list.add(item);
        }
        return list;
    }

    /**
     * Builds meetingList from the fetch_meetings reply: the meetings with their day headers become
     * the children, which are null when the array is missing or empty. The currentUserSubscription
     * flag is stored as expanded and isMyManagerSubscriped as checked.
     */
    private void parseMeetingListResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    meetingList = new ExpandableItem2();
                    JSONArray meetingArray = dataObject.optJSONArray("meetings");
                    ArrayList<ListItem> list = null;
                    if (meetingArray != null && meetingArray.length() > 0) {
                        list = parseMeetings(meetingArray, false);
                    }
                    meetingList.setExpanded(dataObject.optBoolean("currentUserSubscription"));
                    meetingList.setChecked(dataObject.optBoolean("isMyManagerSubscriped"));
                    meetingList.setChildren(list);
                }
            }
        } catch (Exception e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Parses the new_meeting_detail reply, whose meeting sits at data.data. Finding the outer data
     * clears the error message first; if the inner meeting is missing, data.error becomes the
     * message and meetingDetail stays null as handleResponse left it.
     */
    private void parseNewMeetingDetail(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject listObject = new JSONObject(response);
                JSONObject dataObject = listObject.optJSONObject("data");
                if (dataObject != null) {
                    setErrorMessage(null);
                    JSONObject meetingObject = dataObject.optJSONObject("data");
                    if (meetingObject != null) {
                        JSONArray dataArray = new JSONArray();
                        dataArray.put(meetingObject);
                        ArrayList<ListItem> list = parseMeetings(dataArray, true);
                        meetingDetail = (MeetingItem) list.get(0);
                    } else {
                        String message = dataObject.optString("error");
                        setErrorMessage(message);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.d(Log.getStackTraceString(e));
        }
    }

    /**
     * Keeps the session id given on failure; an empty or null value is stored as null, so callers
     * only need a null check.
     */
    @Override
    public void onFailure(String sessionId) {
        if (!TextUtils.isEmpty(sessionId))
            this.sessionId = sessionId;
        else
            this.sessionId = null;
    }

    public ArrayList<ListItem> getOneOnOneMembers() {
        return oneOnOneMembers;
    }

    public ArrayList<ListItem> getUserMembers() {
        return userMembers;
    }

    public PersonItem getCloseResult() {
        return closeResult;
    }

    public MeetingModel getCreatedMeeting() {
        return createdMeeting;
    }

    public List<ListItem> getMeetingItems() {
        return meetingItems;
    }

    public String getSessionId() {
        return sessionId;
    }

    GroupedItems getSearchedTeams() {
        return searchedTeams;
    }

    ArrayList<ListItem> getUserSearchResults() {
        return userSearchResults;
    }

    public MeetingItem getMeetingDetail() {
        return meetingDetail;
    }

    public ExpandableItem2 getMeetingList() {
        return meetingList;
    }

    /**
     * Converts the stored position back to the header's own index, giving 0 when no header
     * containing today was added.
     */
    public int getHeaderIndex() {
        return headerIndex > 0 ? headerIndex -1 : 0;
    }

    public GroupedItems getTeams() {
        return teams;
    }

    public MeetingDetails getTopicDetail() {
        return topicDetail;
    }

    /**
     * Detail keys append the requested id so each meeting or topic is cached apart: meeting_detail
     * with meeting_id "42" gives "mee_detail42". Method-0 keys that have no case here, such as
     * delete_meeting and fetch_filtered_meetings, keep "".
     */
    @Override
    public String getCacheKey() {
        String cacheKey = "";
        // Only keys with request method 0 get a cache key, and every other key caches under "".
        // meeting_detail and new_meeting_detail answer in different shapes, so each has its own.
        if (key != null) {
            int validity = getMethod(key);
            if (validity == 0) {
                switch (key.getSecond()) {
                    case "fetch_meetings":
                        cacheKey = "mee_meeting";
                        break;
                    case "invite_teams":
                        cacheKey = "mee_team";
                        break;
                    case "meeting_detail":
                        cacheKey = "mee_detail" + (String) params.get("meeting_id");
                        break;
                    case "new_meeting_detail":
                        cacheKey = "mee_new_detail" + (String) params.get("meeting_id");
                        break;
                    case "fetch_1_on_1_meeting_member": {
                        cacheKey = "mee_1on1_mem";
                        break;
                    }
                    case "topic_details": {
                        cacheKey = "top_detail" + (String) params.get("topic_id");
                        break;
                    }
                    default:
                        break;
                }
            }
            return cacheKey;
        }
        return "";
    }

    /**
     * Chooses the JSON body by the operation name of this request's own key field, not the key
     * argument. Operations without a case, such as every method-0 operation and
     * custom_delete_meeting, get a null body.
     */
    @Override
    public Object getBody(CompositeKey key) {
        Object body = null;
        switch (this.key.getSecond()) {
            case "send_invite":
                body = buildSaveMeetingBody();
                break;
            case "send_1_on_1_invite":
                body = buildOneOnOneSaveBody();
                break;
            case "add_to_meeting":
                body = buildAddToMeetingBody();
                break;
            case "add_topic":
            case "add_takeaway":
                body = buildTopicBody();
                break;
            case "add_takeaway_to_topic":
                body = buildAddTakeawayToTopicBody();
                break;
            case "topic_convert_to_ai":
                body = buildTopicConvertBody();
                break;
            case "takeaway_convert_to_ai":
                body = buildTakeawayConvertBody();
                break;
            case "send_epa":
                body = buildEpaBody();
                break;
            case "custom_send_1_on_1_invite":
            case "custom_update_1_on_1_invite":
                body = buildCustomOneOnOneBody();
                break;
            case "custom_send_invite":
            case "custom_update_invite":
                body = buildCustomInviteBody();
                break;
            case "create_agenda":
                body = buildAgendaBody();
                break;
            default:
                break;
        }
        return body;
    }

    /**
     * Groups operations into codes: 0 for reads plus the deletes, send_meeting and close_meeting,
     * which carry their inputs in the URL; 1 for saves and creates with a JSON body; 2 for the two
     * custom updates; 3 for custom_delete_meeting.
     */
    @Override
    public int getMethod(CompositeKey key) {
        // Unknown keys return -1. Adding a key requires an entry here, in getUrl, and in
        // handleResponse. Keys with method 0 also need one in getCacheKey.
        int returnValue = -1;
        switch (key.getSecond()) {
            case "delete_takeaway":
            case "meeting_detail":
            case "fetch_filtered_meetings":
            case "send_meeting":
            case "delete_topic":
            case "topic_details":
            case "close_meeting":
            case "invite_team_search":
            case "fetch_custom_meetings":
            case "invite_teams":
            case "fetch_meetings":
            case "delete_meeting":
            case "new_meeting_detail":
            case "fetch_1_on_1_meeting_member":
            case "invite_user_search":
                returnValue = 0;
                break;
            case "add_takeaway_to_topic":
            case "add_to_meeting":
            case "send_invite":
            case "takeaway_convert_to_ai":
            case "add_topic":
            case "custom_send_invite":
            case "custom_send_1_on_1_invite":
            case "send_1_on_1_invite":
            case "send_epa":
            case "topic_convert_to_ai":
            case "add_takeaway":
            case "create_agenda":
                returnValue = 1;
                break;
            case "custom_update_invite":
            case "custom_update_1_on_1_invite":
                returnValue = 2;
                break;
            case "custom_delete_meeting":
                returnValue = 3;
                break;
            default:
                break;
        }
        return returnValue;
    }

    /**
     * Builds the full URL by filling a relative path from params and prefixing the configured base
     * URL; unknown operations and a null key return "". For example delete_topic with topic_id "7"
     * gives the base URL followed by "/wb/index.php/api/meeting?action=deletetopic&id=7". Two
     * cases also record state: the meeting-list fetches set rangeStart, and create_agenda captures
     * meetingModel.
     */
    @Override
    public String getUrl(CompositeKey key) {
        String path = "";
        if (key != null) {
            switch (key.getSecond()) {
                case "delete_takeaway":
                    String takeAwayId = (String) params.get("takeaway_id");
                    path = String.format("/wb/index.php/api/meeting?action=deletetake&id=%s", takeAwayId);
                    break;
                case "custom_update_1_on_1_invite":
                case "custom_update_invite":
                    // Updates address the meeting by save_meeting_id, while custom_delete_meeting
                    // below uses meeting_id.
                    String meetingId = (String) params.get("save_meeting_id");
                    path = String.format("/wb/restapi/meetings/%s", meetingId);
                    break;
                case "add_takeaway_to_topic":
                    path = "/wb/api/v2/meeting/savetopictakeaway";
                    break;
                case "add_to_meeting":
                    path = "/wb/index.php/api/meeting?action=savemeetingagenda";
                    break;
                case "meeting_detail":
                    String fullMeetId = (String) params.get("meeting_id");
                    path = String.format("/wb/index.php/api/meeting?action=viewmeeting&id=%s", fullMeetId);
                    break;
                case "custom_delete_meeting":
                    String meetId = (String) params.get("meeting_id");
                    path = String.format("/wb/restapi/meetings/%s", meetId);
                    break;
                case "fetch_filtered_meetings":
                    // start_time must be stored as a Long; keeping it in rangeStart lets
                    // parseMeetingList build day buckets that start at the requested time.
                    rangeStart = (Long) params.get("start_time");
                    path = String.format("/wb/restapi/meetings?startTime=%s&endTime=%s&type=%s&agenda=true",
                            Long.valueOf(rangeStart),
                            params.get("end_time"),
                            params.get("type"));
                    break;
                case "send_meeting":
                    path = String.format("/wb/restapi/meetings/%s/summary?action=send&rate=false",
                            params.get("meeting_id"));
                    break;
                case "delete_topic":
                    String topicId = (String) params.get("topic_id");
                    path = String.format("/wb/index.php/api/meeting?action=deletetopic&id=%s", topicId);
                    break;
                case "send_invite":
                    path = "/wb/index.php/api/meeting?action=savemeeting";
                    break;
                case "takeaway_convert_to_ai":
                case "topic_convert_to_ai":
                    path = "/wb/api/v2/meeting/convertai";
                    break;
                case "topic_details":
                    String topiId = (String) params.get("topic_id");
                    path = String.format("/wb/api/v2/meeting/topic/%s", topiId);
                    break;
                case "close_meeting":
                    String closeAddress = (String) params.get("meeting_id");
                    // future_close is passed through as text into the futureClose query parameter.
                    String futureClose = (String) params.get("future_close");
                    path = String.format("/wb/index.php/api/meeting?action=closemeeting&id=%s&futureClose=%s",
                            closeAddress, futureClose);
                    break;
                case "add_topic":
                    path = "/wb/index.php/api/meeting?action=savetopic";
                    break;
                case "invite_team_search":
                    String teamName = (String) params.get("invite_team_name");
                    // The search text goes into the query percent-encoded. A null param formats
                    // as "null".
                    path = String.format("/wb/api/v2/meeting/teams/search?s=%s", Uri.encode(teamName));
                    break;
                case "fetch_custom_meetings":
                    rangeStart = (Long) params.get("start_time");
                    path = String.format("/wb/restapi/meetings?startTime=%s&endTime=%s", Long.valueOf(rangeStart),
                            params.get("end_time"));
                    break;
                case "invite_teams":
                    path = "/wb/index.php/api/meeting?action=teamuserlists&limit=100";
                    break;
                case "custom_send_invite":
                case "custom_send_1_on_1_invite":
                    path = "/wb/restapi/meetings";
                    break;
                case "fetch_meetings":
                    path = "/wb/index.php/api/meeting?action=allmeetings";
                    break;
                case "send_1_on_1_invite":
                    path = "/wb/index.php/api/meeting?action=save1on1";
                    break;
                case "delete_meeting":
                    String fullMeetingId = (String) params.get("meeting_id");
                    path = String.format("/wb/index.php/api/meeting?action=deletemeeting&id=%s", fullMeetingId);
                    break;
                case "new_meeting_detail":
                    String fullMeetingID = (String) params.get("meeting_id");
                    path = String.format("/wb/api/v2/meeting/viewmeeting/%s", fullMeetingID);
                    break;
                case "send_epa":
                    path = "/wb/index.php/api/meeting?action=updateMeetnigEpa";
                    break;
                case "fetch_1_on_1_meeting_member":
                    path = "/wb/index.php/api/meeting?action=1on1userlists&directOnly=1&allUsers=0";
                    break;
                case "add_takeaway":
                    path = "/wb/index.php/api/meeting?action=savetakeaway";
                    break;
                case "invite_user_search":
                    String userName = (String) params.get("invite_user_name");
                    // The search term goes into the query percent-encoded. A null param formats
                    // as "null".
                    path = String.format("/wb/index.php/api/meeting?action=teamuserlists&term=%s", Uri.encode(userName));
                    break;
                case "create_agenda":
                    // The path needs no input here; the model is kept so that the reply's id can
                    // be written into it.
                    meetingModel = (MeetingModel) params.get("meeting_model");
                    path = "/wb/restapi/meetings";
                    break;
                default:
                    break;
            }
            // The base URL is added only to a known path, so unknown operations stay "".
            if (!TextUtils.isEmpty(path)) {
                path = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), path);
            }
        }
        return path;
    }

    /**
     * Lets the base class process the reply first, then picks the parser by the operation name in
     * the reply's payload. meeting_detail, new_meeting_detail, topic_details and close_meeting
     * clear their field first, so a failed parse leaves null; the other parsers keep or reset
     * their fields as described on each. Operations with no case here, such as the deletes,
     * add_topic or send_epa, get no parsing beyond the base class. Always returns true.
     */
    @Override
    public boolean handleResponse(ResponseData response) throws JSONException {
        super.handleResponse(response);
        CompositeKey responseKey = (CompositeKey) response.getPayload();
        String content = response.getData();
        switch (responseKey.getSecond()) {
            case "meeting_detail":
                meetingDetail = null;
                parseMeetingDetail(content);
                break;
            case "fetch_filtered_meetings":
            case "fetch_custom_meetings":
                parseMeetingList(content);
                break;
            case "send_meeting":
                handleStatusError(content);
                break;
            case "send_invite":
                // meetingDetail is not cleared for send_invite, so a reply without a data object
                // keeps the earlier meeting.
                parseMeetingDetail(content);
                break;
            case "takeaway_convert_to_ai":
            case "topic_convert_to_ai":
                handleConvertResult(content);
                break;
            case "topic_details":
                topicDetail = null;
                parseTopicDetail(content);
                break;
            case "close_meeting":
                closeResult = null;
                parseCloseResult(content);
                break;
            case "invite_team_search":
                parseTeamSearch(content);
                break;
            case "invite_teams":
                parseInviteTeams(content);
                break;
            case "custom_send_invite":
            case "custom_send_1_on_1_invite":
                parseCustomMeeting(content);
                break;
            case "fetch_meetings":
                parseMeetingListResponse(content);
                break;
            case "new_meeting_detail":
                meetingDetail = null;
                parseNewMeetingDetail(content);
                break;
            case "fetch_1_on_1_meeting_member":
                parseOneOnOneMembers(content);
                break;
            case "invite_user_search":
                parseUserSearch(content);
                break;
            case "create_agenda":
                handleAgendaCreated(content);
                break;
            default:
                break;
        }
        return true;
    }

}
