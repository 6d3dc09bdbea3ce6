/*
 * Connects an ActionItemHistoryLoader to a DataListener. loadHistory starts a fetch with this
 * presenter as the response listener. Success, error and cancel callbacks go straight to the view
 * callback. getHistoryModel and getErrorMessage read the loader's history and errorResponse
 * values.
 */
package ai.history

import app.callback.ErrorInfo
import app.callback.ResponseListener
import app.list.ListItem
import app.service.DataListener
import com.brilalor.android.app.actionitem.ActionItemHistoryLoader

class AIHistoryPresenter(private val viewCallback: DataListener) : ResponseListener {
    private var currentCallback: DataListener? = viewCallback
    private var historyHelper:ActionItemHistoryLoader = ActionItemHistoryLoader()

    override fun onSuccess(data: Any?) {
        currentCallback?.onResult(data)
    }

    override fun onStart() {
    }

    override fun onCancel() {
        currentCallback?.onCancel()
    }

    override fun onError(error: ErrorInfo?, data: Any?) {
        currentCallback?.onFailure(error,data)
    }

    override fun onComplete() {
    }


    fun getHistoryModel() :AIHistoryModel?{
        return historyHelper.history
    }

    fun getErrorMessage():String?{
        return historyHelper.errorResponse
    }

     fun loadHistory(actionItemId: String,cachedHistoryList:ArrayList<ListItem>) {
        historyHelper.fetchHistory(actionItemId,cachedHistoryList,this)

    }
    /**
     * A retry reaches the view as onFinish; no new fetch is started here.
     */
    override fun onRetry() {
        currentCallback?.onFinish()
    }
}
