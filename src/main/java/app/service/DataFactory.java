/*
 * Keeps one request object per DataType in a static map, so repeated lookups for a type get the
 * same instance. getInstance returns the cached object or, on a miss, calls createInstance, which
 * always builds a new object and stores it in place of any earlier one. clearAll cancels every
 * cached request and then empties the map. The map is plain static state with no locking, shared
 * by all callers.
 */
package app.service;

import android.util.Log;

import app.board.AddTeamMemberRequest;
import app.board.BadgeRequest;
import app.board.BoardRequest;
import app.board2.BoardDataHandler;
import app.cards.CacheTimeFilter;
import app.cards.DashboardFilter;
import app.decor.ObjectiveDetailRequest;
import app.decor.ObjectivesRequest;
import app.decor.SearchResultsLoader;
import app.decor.WorkstreamLoader;
import app.login.LoginController;
import app.request.BaseRequest;
import app.search.GlobalSearchRequest;

import com.brilalor.android.app.actionitem.ActionItemRequest;
import com.brilalor.android.app.meeting.MeetingServiceHandler;
import com.brilalor.android.app.memberprofile.MemberProfileFetcher;
import com.brilalor.android.app.notifications.NotificationRequest;
import com.brilalor.android.app.objectives.GoalCommentRequest;
import com.brilalor.android.app.objectives.KeyResultsRequest;
import com.brilalor.android.app.objectives.KrSourceRequest;
import com.brilalor.android.app.objectives.ObjectiveRequest;
import com.brilalor.android.app.objectives.ObjectivesLoader;
import com.brilalor.android.app.teamwork.TeamWorkRequest;

import ai.history.AttachmentUploadRequest;

import java.util.HashMap;

public class DataFactory {
    /**
     * Debug lines use this tag, while clearAll logs each cancelled request under "WBDataFactory".
     */
    private static final String TAG = "c";
    /**
     * An entry leaves only when createInstance replaces it or clearAll empties the map.
     */
    private static final HashMap<DataType, BaseRequest> instances = new HashMap<>();

    /**
     * Clear all.
     */
    public static void clearAll() {
        // The map is emptied only after the loop, because removing entries while iterating keySet
        // would throw ConcurrentModificationException.
        for (DataType type : instances.keySet()) {
            BaseRequest baseRequest = instances.get(type);
            // An entry is null only if createInstance stored null, which happens for a DataType
            // constant with no case there.
            if (baseRequest != null) {
                Log.i("WBDataFactory", baseRequest.toString());
                baseRequest.cancel();
            }
        }
        instances.clear();
    }

    /**
     * Gets instance.
     *
     * @param type the type
     * @return the instance
     */
    public static BaseRequest getInstance(DataType type) {
        BaseRequest baseRequest = null;
        // Every DataType constant is listed, each taking the same cache-or-create path; a constant
        // missing from this list returns null and leaves the map untouched, and a null type throws
        // NullPointerException at the switch.
        switch (type) {
            case LOGIN:
            case TEAM:
            case MY_OBJECTIVES:
            case MY_KEY_RESULTS:
            case MEMBER_PROFILE:
            case BOARDS:
            case BOARD_VIEW:
            case TODAY:
            case OBJECTIVES:
            case OBJECTIVE_DETAIL:
            case OBJECTIVE_SEARCH:
            case KEY_RESULT_SOURCES:
            case TEAM_OBJECTIVES:
            case ACTION_ITEM:
            case KEY_RESULT:
            case TEAM_WORK:
            case CACHE_TIME:
            case COMMENTS:
            case WORKSTREAM:
            case BADGE:
            case MEETINGS:
            case ATTACHMENT:
            case GLOBAL_SEARCH:
            case NOTIFICATIONS:
                // A stored null counts as a miss, so it is replaced by a fresh object.
                baseRequest = instances.get(type);
                if (null == baseRequest) {
                    baseRequest = createInstance(type);
                }
                break;
        }
        Log.d(TAG, "WBDataFactory Instance = " + baseRequest);
        return baseRequest;
    }

    /**
     * Creates a new instance.
     *
     * @param type the type
     * @return the base request
     */
    public static BaseRequest createInstance(DataType type) {
        BaseRequest baseRequest = null;
        // The earlier instance is dropped without cancel, unlike in clearAll, so anything it has
        // in progress is not cancelled by this.
        instances.remove(type);
        switch (type) {
            case LOGIN:
                baseRequest = new LoginController();
                break;
            case TEAM:
                baseRequest = new AddTeamMemberRequest();
                break;
            case MY_OBJECTIVES:
                // MY_OBJECTIVES and OBJECTIVES both build an ObjectivesLoader, but each key holds
                // its own separate object.
                baseRequest = new ObjectivesLoader();
                break;
            case MY_KEY_RESULTS:
                baseRequest = new KeyResultsRequest();
                break;
            case MEMBER_PROFILE:
                baseRequest = new MemberProfileFetcher();
                break;
            case BOARDS:
                baseRequest = new BoardDataHandler();
                break;
            case BOARD_VIEW:
                baseRequest = new BoardRequest();
                break;
            case TODAY:
                baseRequest = new DashboardFilter();
                break;
            case OBJECTIVES:
                baseRequest = new ObjectivesLoader();
                break;
            case OBJECTIVE_DETAIL:
                baseRequest = new ObjectiveDetailRequest();
                break;
            case OBJECTIVE_SEARCH:
                baseRequest = new SearchResultsLoader();
                break;
            case KEY_RESULT_SOURCES:
                baseRequest = new KrSourceRequest();
                break;
            case TEAM_OBJECTIVES:
                baseRequest = new ObjectivesRequest();
                break;
            case ACTION_ITEM:
                baseRequest = new ActionItemRequest();
                break;
            case KEY_RESULT:
                baseRequest = new ObjectiveRequest();
                break;
            case TEAM_WORK:
                baseRequest = new TeamWorkRequest();
                break;
            case CACHE_TIME:
                baseRequest = new CacheTimeFilter();
                break;
            case COMMENTS:
                baseRequest = new GoalCommentRequest();
                break;
            case WORKSTREAM:
                baseRequest = new WorkstreamLoader();
                break;
            case BADGE:
                baseRequest = new BadgeRequest();
                break;
            case MEETINGS:
                baseRequest = new MeetingServiceHandler();
                break;
            case ATTACHMENT:
                baseRequest = new AttachmentUploadRequest();
                break;
            case GLOBAL_SEARCH:
                baseRequest = new GlobalSearchRequest();
                break;
            case NOTIFICATIONS:
                baseRequest = new NotificationRequest();
                break;
        }
        // Stored even when null, so an unhandled constant caches null and getInstance recreates it
        // on every call.
        instances.put(type, baseRequest);
        Log.d(TAG, "WBDataFactory New Instance = " + baseRequest);
        return baseRequest;
    }

    /**
     * The factory keys on the constants themselves, not their ordinals, so reordering them does
     * not change its behaviour.
     */
    public enum DataType {
        COMMENTS,
        OBJECTIVES,
        OBJECTIVE_DETAIL,
        KEY_RESULT,
        WORKSTREAM,
        OBJECTIVE_SEARCH,
        KEY_RESULT_SOURCES,
        TEAM_WORK,
        ACTION_ITEM,
        BADGE,
        TEAM_OBJECTIVES,
        MEETINGS,
        CACHE_TIME,
        TODAY,
        BOARD_VIEW,
        BOARDS,
        ATTACHMENT,
        GLOBAL_SEARCH,
        NOTIFICATIONS,
        MEMBER_PROFILE,
        MY_OBJECTIVES,
        MY_KEY_RESULTS,
        TEAM,
        LOGIN

    }
}
