/*
 * Sends meeting requests through the meetings handler that DataFactory returns, and exposes that
 * handler's results. Each request method first fetches the handler and stores it in
 * mMeetingController. It then builds a new parameter map and hands the map over with a
 * CompositeKey that names the operation. Finally it attaches the caller's listener and calls
 * execute(true). The three getters read from whichever handler the most recent request stored, so
 * they need at least one request method to have run first.
 */
package app.meetings

import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.meeting.MeetingServiceHandler
import app.service.DataFactory
import app.util.UserApi
import app.request.CompositeKey
import app.callback.ResponseListener
import app.list.ListItem

class MeetingRequests {

    /**
     * Reassigned by every request method and read by the getters; being lateinit, any getter
     * called before a request throws UninitializedPropertyAccessException.
     */
    private lateinit var mMeetingController: MeetingServiceHandler

    fun addToMeeting(uiCallback: ResponseListener, meetingId: String, mFrom: String, id : String?){
        mMeetingController = DataFactory.getInstance(DataFactory.DataType.MEETINGS) as MeetingServiceHandler
        val request = CompositeKey("meeting", "add_to_meeting")
        val params = hashMapOf<String, Any>()
        // mFrom picks the "from" value and the key the id is sent under. For example, mFrom
        // "from_ai" with id "42" gives from=from_ai, act_id=42 plus meeting_id. A null id leaves
        // out the id key but keeps "from". An unmatched mFrom sends only meeting_id.
        when (mFrom) {
            "from_key_results" -> {
                // Needs user info to be present, since the !! throws NullPointerException when
                // getUserInfo() returns null; the key-results case posts one event string and the
                // objective case posts another.
                UserApi.postUserEmail(BrilaLorApplication.getInstance().getUserInfo()!!.code, BrilaLorApplication.getInstance().getUserInfo()!!.description, "A_KR_ADDED_TO_MEETING")
                params["from"] = "from_key_results"
                id?.let { params["kr_id"] = it }
            }
            "from_ai" -> {
                params["from"] = "from_ai"
                id?.let { params["act_id"] = it }
            }
            "from_objective" -> {
                UserApi.postUserEmail(BrilaLorApplication.getInstance().getUserInfo()!!.code, BrilaLorApplication.getInstance().getUserInfo()!!.description, "A_OKR_ADDED_TO_MEETING")
                params["from"] = "from_objective"
                id?.let { params["goal_id"] = it }
            }
        }
        // Added after the when so that meeting_id is sent for every source, including unmatched
        // ones.
        params["meeting_id"] = meetingId
        // Params, key and listener all have to be set on the handler before execute reads them.
        mMeetingController.params = params
        mMeetingController.setKey(request)
        mMeetingController.setListener(uiCallback)
        mMeetingController.execute(true)
    }

    fun createAgenda(uiCallback: ResponseListener, meetingModel:MeetingModel){
        mMeetingController = DataFactory.getInstance(DataFactory.DataType.MEETINGS) as MeetingServiceHandler
        val request = CompositeKey("meeting", "create_agenda")
        val params = hashMapOf<String, Any>()
        // The whole model is sent along with its eventId and meetingType as separate entries.
        params["meeting_model"] = meetingModel
        params["userEventId"] = meetingModel.eventId
        params["type"] = meetingModel.meetingType

        mMeetingController.params = params
        mMeetingController.setKey(request)
        mMeetingController.setListener(uiCallback)
        mMeetingController.execute(true)
    }

    fun fetchCustomMeetings(uiCallback: ResponseListener, start_time: Long, end_time: Long) {
        mMeetingController = DataFactory.getInstance(DataFactory.DataType.MEETINGS) as MeetingServiceHandler
        val request = CompositeKey("meeting", "fetch_custom_meetings")
        val params = hashMapOf<String, Any>()
        params["start_time"] = start_time
        params["end_time"] = end_time
        mMeetingController.params = params
        mMeetingController.setKey(request)
        mMeetingController.setListener(uiCallback)
        mMeetingController.execute(true)
    }

    fun fetchFilteredMeetings(uiCallback: ResponseListener, start_time: Long, end_time: Long, meetingType: Int) {
        mMeetingController = DataFactory.getInstance(DataFactory.DataType.MEETINGS) as MeetingServiceHandler
        val request = CompositeKey("meeting", "fetch_filtered_meetings")
        val params = hashMapOf<String, Any>()
        params["start_time"] = start_time
        params["end_time"] = end_time
        // Same time-range parameters as fetchCustomMeetings, plus the meeting type filter.
        params["type"] = meetingType
        mMeetingController.params = params
        mMeetingController.setKey(request)
        mMeetingController.setListener(uiCallback)
        mMeetingController.execute(true)
    }

    /**
     * Returns the items held by the handler from the most recent request.
     */
    fun getMeetings() : List<ListItem>{
        return mMeetingController.meetingItems
    }

    fun getErrorResponse() : String?{
        return mMeetingController.errorMessage
    }

    fun getStatusCode() : Int{
        // Reports the handler's getHeaderIndex() value as the status code.
        return mMeetingController.getHeaderIndex()
    }


}
