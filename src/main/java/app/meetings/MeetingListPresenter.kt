/*
 * Sends meeting requests to its own MeetingRequests, passing itself as the ResponseListener, and
 * relays the responses to the DataListener given at construction. Success goes to onResult, errors
 * to onFailure, cancel to onCancel and retry to onFinish, while onStart and onComplete do nothing.
 * The three getters read results back from the data source, so they only hold data after a request
 * has answered.
 */
package app.meetings

import app.callback.ErrorInfo
import app.callback.ResponseListener
import app.list.ListItem
import app.service.DataListener

class MeetingListPresenter(private val viewCallback: DataListener) : ResponseListener {

    /**
     * Every callback goes through this nullable copy, so callbacks are skipped when it is null.
     */
    private var activeViewCallback: DataListener? = viewCallback

    /**
     * Each presenter has its own data source; the ?. calls do nothing if it is null.
     */
    private var dataSource: MeetingRequests? = MeetingRequests()

    fun loadMeetings(meetingId: String, mFrom: String, query: String?) {
        dataSource?.addToMeeting(this, meetingId, mFrom, query)
    }

    fun selectMeeting(meetingModel: MeetingModel) {
        dataSource?.createAgenda(this, meetingModel)
    }

    fun loadByTimeRange(start: Long, end: Long) {
        dataSource?.fetchCustomMeetings(this, start, end)
    }

    fun loadByTimeRangeAndType(start: Long, end: Long, meetingFilter: Int) {
        dataSource?.fetchFilteredMeetings(this, start, end, meetingFilter)
    }

    override fun onSuccess(data: Any?) {
        activeViewCallback?.onResult(data)
    }

    override fun onStart() {

    }

    /**
     * A retry is reported to the view as finished.
     */
    override fun onRetry() {
        activeViewCallback?.onFinish()
    }

    override fun onCancel() {
        activeViewCallback?.onCancel()
    }

    override fun onError(errorInfo: ErrorInfo?, data: Any?) {
        activeViewCallback?.onFailure(errorInfo, data)
    }

    override fun onComplete() {

    }

    fun getMeetingList(): List<ListItem>? {
        return dataSource?.getMeetings()
    }

    /**
     * Returns the data source's error response; nothing is built here.
     */
    fun getHeaderText(): String? {
        return dataSource?.getErrorResponse()
    }

    /**
     * Returns the data source's status code, or null without a data source.
     */
    fun getMeetingCount(): Int? {
        return dataSource?.getStatusCode()
    }
}
