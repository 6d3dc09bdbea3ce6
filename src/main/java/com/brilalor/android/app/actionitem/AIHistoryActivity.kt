/*
 * Shows the paged change history of one action item, whose id and mode come from the launching
 * intent. A presenter fetches pages and reports back through the DataListener callbacks. onResult
 * hands successful loads to onHistoryUpdated, which appends them to both the adapter and
 * historyList, the running list passed back to the presenter with each request. The loading flag
 * tells a scroll-triggered page apart from a first load or refresh, so it must be cleared whenever
 * the list is reset.
 */
package com.brilalor.android.app.actionitem

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ai.history.AIHistoryModel
import ai.history.AIHistoryPresenter
import app.callback.ErrorInfo
import app.list.EndlessScrollListener
import app.list.ListItem
import app.list.MultiTypeAdapter
import app.request.AppHolder
import app.request.CompositeKey
import app.request.DialogUtils
import app.service.DataListener
import app.util.CommonUtils
import com.brilalor.android.app.R
import com.brilalor.android.app.common.WBSuperActivity
import databinding.ActivityAiHistoryBinding

class AIHistoryActivity : WBSuperActivity(), SwipeRefreshLayout.OnRefreshListener, DataListener {
    private lateinit var binding: ActivityAiHistoryBinding
    private lateinit var presenter: AIHistoryPresenter
    private var actionItemId: String? = null
    private var mode: String? = null
    private lateinit var adapter: MultiTypeAdapter
    private var loading = false

    /**
     * Holds every item fetched so far. It is created in onCreate, and the !! uses below rely on it
     * being non-null from that point on.
     */
    private var historyList: ArrayList<ListItem>? = null
    private val scrollListener = object : EndlessScrollListener(false) {
        // Fires as the list nears its end. It shows a loading row and sets loading, so that
        // onHistoryUpdated removes that row before appending the next page.
        override fun onLoadMore() {
            adapter.addLoadingItem()
            loading = true
            actionItemId?.let {
                presenter.loadHistory(it, historyList!!)
            }

        }

        override fun onLoadPrevious() {
        }
    }

    private fun readIntent() {
        intent?.let {
            actionItemId = it.getStringExtra("action_item_id")
            mode = it.getStringExtra("mode")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun bindHistory(historyItem: AIHistoryModel?) {
        // Results that arrive before onCreate has built the adapter are ignored, and a null or
        // empty page adds nothing to either list.
        if (::adapter.isInitialized) {
            if ((historyItem?.historyItems?.isNotEmpty() == true)) {
                historyList?.addAll(historyItem.historyItems!!)
                adapter.appendItems(historyItem.historyItems!!)
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun setupToolbar() {
        resetToolbar()
        setToolbarTitle(getString(R.string.title_history))
    }

    /**
     * Pull-to-refresh hides the spinner at once, re-enables paging, empties both lists and
     * requests the history from the start, so the next result is treated as a first load.
     */
    override fun onRefresh() {
        loading = false
        scrollListener.isLoadingDisabled = false
        binding.swipeRefreshLayout.isRefreshing = false
        if (::adapter.isInitialized) {
            adapter.clearItems()
        }
        historyList?.clear()
        actionItemId?.let { presenter.loadHistory(it, historyList!!) }
    }

    override fun onResult(result: Any?) {
        // The result is cast to CompositeKey and only keys whose second part is "ai_history" are
        // handled. The update is posted to the UI thread because it touches views.
        if ("ai_history" == (result as CompositeKey).second) {
            runOnUiThread { onHistoryUpdated() }
        }
    }

    private fun onHistoryUpdated() {
        hideProgress()
        if (presenter.getHistoryModel() != null) {
            val historyModel = presenter.getHistoryModel()
            // For a paged result, the loading row added in onLoadMore is the adapter's last item
            // and must go before new items are appended. resetLoading then lets the scroll
            // listener fire again.
            if (loading) {
                adapter.removeLastItem()
                bindHistory(historyModel)
                loading = false
                scrollListener.resetLoading()
            } else {
                binding.descriptionText.text = historyModel?.description
                bindHistory(historyModel)
            }
        }
    }

    override fun onCancel() {
        // Finishing is skipped while a scroll-triggered page is loading.
        if (!loading) finish()
    }

    override fun onFailure(error: ErrorInfo?, result: Any?) {
        runOnUiThread {
            // Checks run in order: a network error comes first, then a CompositeKey result shows
            // the presenter's message or a fallback, then any other error shows its own message.
            // Progress is hidden in every case.
            if (DialogUtils.isNetworkError(error)) {
                CommonUtils.showMessageDialog(
                    this,
                    getString(R.string.text_message_check_internet)
                )
            } else if (result is CompositeKey) {
                val msg =
                    if (!TextUtils.isEmpty(presenter.getErrorMessage())) presenter.getErrorMessage() else getString(
                        R.string.text_message_history_fetch_error
                    )
                CommonUtils.showMessageDialog(this, msg)
            } else if (error != null) {
                showErrorDialogAsync(error.message)
            }
            hideProgress()
        }
    }

    override fun onFinish() {
        showUnauthorisedDialogAsync()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiHistoryBinding.inflate(layoutInflater)
        setContentLayout(binding.root)
        // The intent is read first so that mode and actionItemId are set before the load check
        // below.
        readIntent()
        setupToolbar()
        loading = false
        historyList = ArrayList()
        binding.swipeRefreshLayout.setOnRefreshListener(this)
        val layoutManager =
            LinearLayoutManager(AppHolder.getInstance().application, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addOnScrollListener(scrollListener)
        scrollListener.setLayoutManager(layoutManager)
        adapter = MultiTypeAdapter(this, null)
        binding.recyclerView.adapter = adapter
        presenter = AIHistoryPresenter(this)
        // History is loaded at once only in "update_mode". In other modes the list stays empty
        // until a refresh.
        if ("update_mode" == mode) {
            actionItemId?.let { presenter.loadHistory(it, historyList!!) }
        }
    }
}
