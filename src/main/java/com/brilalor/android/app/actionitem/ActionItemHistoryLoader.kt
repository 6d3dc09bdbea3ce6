/*
 * Starts a history request for one action item through the ACTION_ITEM request object from
 * DataFactory and exposes its result and error message. The UI callback, the key ("action_item",
 * "ai_history") and the cached item list are all attached before execute runs.
 */
package com.brilalor.android.app.actionitem

import ai.history.AIHistoryModel
import app.callback.ResponseListener
import app.list.ListItem
import app.request.CompositeKey
import app.service.DataFactory
import java.util.HashMap

class ActionItemHistoryLoader {
    private lateinit var controller: ActionItemRequest

    /**
     * Null until fetchHistory has assigned the request object.
     */
    val history: AIHistoryModel?
        get() = if (::controller.isInitialized) controller.actionItemHistory else null

    val errorResponse: String?
        get() = controller.errorMessage

    fun fetchHistory(
        actionItemId: String,
        cachedHistoryList: ArrayList<ListItem>,
        uiCallback: ResponseListener
    ) {
        // Reassigned on each call, so history and errorResponse reflect the latest request.
        controller =
            DataFactory.getInstance(DataFactory.DataType.ACTION_ITEM) as ActionItemRequest
        val key = CompositeKey("action_item", "ai_history")
        controller.setListener(uiCallback)
        controller.setKey(key)
        val params: HashMap<String, Any> = HashMap()
        params["ai_id"] = actionItemId
        controller.params["ai_id"] = actionItemId
        // the request goes out with a fresh map that carries only the item id
        controller.setParams(params)
        controller.setHistoryItems(cachedHistoryList)
        controller.execute(true)
    }
}
