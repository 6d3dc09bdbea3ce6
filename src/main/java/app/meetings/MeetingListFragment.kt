/*
 * Shows a scrolling list of meetings under date headers, loaded from a presenter one window of
 * days at a time and widened in both directions as the user scrolls. The fragment keeps the loaded
 * window as startTime and endTime in epoch seconds. The scroll listener moves one bound by six
 * days, adds a loading row and sets isRefreshing or isPrepending. The presenter then answers
 * through onResult or onFailure, which switch to the UI thread and either place the page or drop
 * the row and restore the bound. A filter mode, picked in a bottom sheet and saved in Prefs,
 * selects the presenter query, while a non-empty source starts the list at the current time and
 * loads it unfiltered.
 */
package app.meetings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import app.cards.ActionItemCreateDialog
import app.cards.TodayCallbacks
import app.callback.ErrorInfo
import app.list.BaseViewHolder
import app.list.ClickableBottomSheet
import app.list.EndlessScrollListener
import app.list.ListItem
import app.list.MultiTypeAdapter
import app.request.AppHolder
import app.request.CompositeKey
import app.request.DialogUtils
import app.request.Prefs
import app.service.DataListener
import app.util.CommonUtils
import app.util.UserApi
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.common.WBSuperActivity
import com.brilalor.android.app.custommeeting.CustomMeetingActivity
import com.brilalor.android.app.meeting.New1On1MeetingActivity
import com.brilalor.android.app.meeting.NewMeetingActivity
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity
import java.util.Date

/**
 * Rows, the schedule button, the create dialog (TodayCallbacks), presenter results (DataListener)
 * and the filter sheet all report back to this one class; the constructor values are kept only in
 * the arguments bundle.
 */
class MeetingListFragment(
    source: String? = null,
    sourceId: String? = null
) :
    BaseFragment(),
    MultiTypeAdapter.ItemClickListener2,
    View.OnClickListener,
    TodayCallbacks,
    DataListener,
    ClickableBottomSheet.OnItemClickListener {
    private var recyclerAdapter: MultiTypeAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Mirrors the adapter's rows in the same order; scrollToHeader searches it, so every adapter
     * insert or clear is paired with the same change here.
     */
    private var items: MutableList<ListItem>? = null
    /**
     * True while a page after endTime is pending and a loading row sits at the end of the adapter;
     * handleFetchResult and dropLoadingRow remove that row only while this is set.
     */
    private var isRefreshing = false
    /**
     * True while a page before startTime is pending and a loading row sits at position 0.
     */
    private var isPrepending = false
    /**
     * Last meeting row tapped; openMeetingEditor reads its id and type.
     */
    private var selectedMeeting: MeetingModel? = null
    private var presenter: MeetingListPresenter? = null
    /**
     * Set in onViewCreated; a launch attempted before then is skipped by the safe call.
     */
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    private var app: BrilaLorApplication? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Window bounds in epoch seconds, multiplied by 1000 to build Date values; onViewCreated sets
     * both before any fetch reads them with !!.
     */
    private var endTime: Long? = 0L
    private var startTime: Long? = 0L
    private var shouldRestorePosition = true
    /**
     * 1 loads all meetings, 2 queries type 3 and 3 queries type 1; any other value makes every
     * when block below fetch nothing.
     */
    private var filterMode = 1

    init {
        // Kept in the arguments, so a list that the system re-creates keeps its source.
        arguments = Bundle().apply { putString("from", source); putString("id", sourceId) }
    }

    /**
     * Read from the arguments on each access, so a re-created fragment sees the values stored in
     * init; null or empty means the plain meeting list.
     */
    private val source: String? get() = requireArguments().getString("from")
    private val sourceId: String? get() = requireArguments().getString("id")

    /**
     * Endless scroll listener paginates meetings in both directions:
     * - onLoadMore (end of list): loads the window after the current end time
     * - onLoadPrevious (start): loads the window before the current start time
     * loadFromStart() adds the loading item and asks the presenter for the active filter.
     */
    private val scrollListener: EndlessScrollListener = object : EndlessScrollListener(false) {

        // The parameter shadows the startTime field: the page runs from the given start to the
        // endTime field, while the field keeps the oldest loaded day.
        private fun loadFromStart(startTime: Long?) {
            recyclerAdapter!!.addLoadingItem()
            isRefreshing = true
            when (filterMode) {
                1 -> fetchAllMeetings(startTime!!, endTime!!)
                2 -> fetchFilteredMeetings(3, startTime!!, endTime!!)
                3 -> fetchFilteredMeetings(1, startTime!!, endTime!!)
            }
        }

        // Example: with endTime at the end of day +3, the page starts at the start of day +4 and
        // endTime moves six days on to day +9, so pages never overlap. endTime moves before the
        // load so that dropLoadingRow can move it back.
        override fun onLoadMore() {
            val s = endTime?.times(1000L)!!
            val newStart = CommonUtils.startOfDayEpochSeconds(CommonUtils.addDays(Date(s), 1))
            endTime = CommonUtils.addDaysEpochSeconds(Date(s), 6)
            // Posting defers the adapter change and the fetch until the current scroll callback
            // has returned.
            recyclerView?.post { loadFromStart(newStart) }
        }

        // Example: with startTime at the start of day -2, startTime moves to day -8 and the page
        // ends at the end of day -3, the day before the old start. Unlike onLoadMore, the loading
        // row is inserted at once.
        override fun onLoadPrevious() {
            val s = startTime?.times(1000L)!!
            startTime = CommonUtils.addDaysEpochSeconds(Date(s), -6)
            val newEnd = CommonUtils.endOfDayEpochSeconds(CommonUtils.addDays(Date(s), -1))
            recyclerAdapter!!.insertLoadingItem(0)
            isPrepending = true
            when (filterMode) {
                1 -> fetchAllMeetings(startTime!!, newEnd)
                2 -> fetchFilteredMeetings(3, startTime!!, newEnd)
                3 -> fetchFilteredMeetings(1, startTime!!, newEnd)
            }
        }
    }

    /** Fetches all meetings for the given time window (unfiltered). */
    private fun fetchAllMeetings(startTime: Long, endTime: Long) {
        presenter?.loadByTimeRange(startTime, endTime)
    }

    /** Fetches meetings of the given type for the time window. */
    private fun fetchFilteredMeetings(category: Int, startTime: Long, endTime: Long) {
        presenter?.loadByTimeRangeAndType(startTime, endTime, category)
    }

    /**
     * In CustomMeetingActivity with a source, the chosen meeting goes to the presenter together
     * with the source. Otherwise the details screen opens in edit mode: the one-on-one screen for
     * meeting type 1 and the general screen for every other type. Its result comes back through
     * handleActivityResult.
     */
    private fun openMeetingEditor() {
        if (!source.isNullOrEmpty() && activity is CustomMeetingActivity) {
            if (selectedMeeting != null && null != selectedMeeting?.meetingId) {
                presenter?.loadMeetings(selectedMeeting!!.meetingId!!, source!!, sourceId)
            }
        } else {
            val is1on1 = (selectedMeeting?.meetingType == 1)
            val intent = Intent(
                activity,
                if (is1on1) New1On1MeetingDetailsActivity::class.java
                else NewMeetingDetailsActivity::class.java
            )
            intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled())
            intent.putExtra("meeting_id", selectedMeeting?.meetingId)
            intent.putExtra("mode", "edit_mode")
            // Casts the host to WBSuperActivity, so this path expects a host of that type.
            intent.putExtra("from_index", (activity as WBSuperActivity).getFromIndex())
            activityLauncher?.launch(intent)
        }
    }

    // Sets the window from two days before today through three days after.
    private fun updateDateRange() {
        // Days count from the date returned for the user's website time zone; with today as day 0
        // the window spans six days, the same size as each page added by scrolling.
        val userTimeZone = CommonUtils.setDefaultTimeZone(app?.getUserInfo()?.website)
        val previousDate = CommonUtils.addDays(userTimeZone, -2)
        val currentDate = CommonUtils.addDays(userTimeZone, 3)
        startTime = CommonUtils.startOfDayEpochSeconds(previousDate)
        endTime = CommonUtils.endOfDayEpochSeconds(currentDate)
    }

    // Refreshes the list and checks if anything should be scrolled to
    @SuppressLint("NotifyDataSetChanged")
    private fun addItemsToEnd(newList: List<ListItem>) {
        // Does nothing until onCreateView has created the adapter.
        recyclerAdapter?.let {
            items?.addAll(newList)
            it.appendItems(newList)
            it.notifyDataSetChanged()
            // The two-second delay gives the new rows time to lay out, so canScrollVertically
            // reflects them; the restore itself runs at most once per list reset.
            recyclerView?.postDelayed({
                scrollToSavedPosition()
            }, 2000)
        }
    }

    // Scrolls once to the presenter's position when the list can scroll
    private fun scrollToSavedPosition() {
        recyclerView?.let {
            // If every row fits on screen the flag stays set, so a later append can still restore
            // the position.
            if (it.canScrollVertically(1) || it.canScrollVertically(-1)) {
                if (shouldRestorePosition) {
                    // The presenter's meeting count is used directly as the adapter index to
                    // scroll to.
                    presenter?.getMeetingCount()?.let { position ->
                        layoutManager?.scrollToPositionWithOffset(position.toInt(), 0)
                    }
                    shouldRestorePosition = false
                }
            }
        }
    }

    // Inserts earlier items at the top of the list.
    @SuppressLint("NotifyDataSetChanged")
    private fun addItemsToStart(newList: List<ListItem>) {
        recyclerAdapter?.let {
            items?.addAll(0, newList)
            it.insertItems(newList, 0)
            it.notifyDataSetChanged()
            // Anchor to the last inserted item so the previously first item stays near the top.
            layoutManager?.scrollToPositionWithOffset(newList.size - 1, 0)
        }
    }

    /**
     * Handles a successful data-fetch callback from the presenter.
     * After meetings are loaded, decides what to do based on the operation type:
     * - Loading more at the end  → resets loading state and appends new items
     * - Loading previous at start → removes spinner, inserts at top, resumes listening
     * - Adding to a meeting       → closes the activity
     * - Creating an agenda        → opens the editor

     * @param compositeKey holds the operation type ("fetch_filtered_meetings", "fetch_custom_meetings", etc.)
     */
    private fun handleFetchResult(compositeKey: CompositeKey) {
        // Only these two keys carry a page of meetings; any other key skips to the action checks
        // below.
        if (compositeKey.second == "fetch_custom_meetings" ||
            compositeKey.second == "fetch_filtered_meetings"
        ) {
            val dataList = presenter?.getMeetingList()
            // On an empty result nothing is added, and a pending page drops its loading row and
            // gives its window back, as a failed one does. Control then falls through to the key
            // checks below and reaches finishLoading.
            if (presenter?.getMeetingList().isNullOrEmpty()) {
                dropLoadingRow()
            } else if (isRefreshing) {
                recyclerAdapter!!.removeLastItem()
                isRefreshing = false
                scrollListener.resetLoading()
                dataList?.let { addItemsToEnd(it) }
                finishLoading()
                return
            } else if (isPrepending) {
                recyclerAdapter!!.removeItemAt(0)  // remove top spinner
                isPrepending = false
                scrollListener.resetLoading()      // re-arm onLoadPrevious for next scroll up
                dataList?.let { addItemsToStart(it) }
                finishLoading()
                return
            } else {
                dataList?.let { addItemsToEnd(it) }
                finishLoading()
                return
            }
        }

        // Non-list keys name an action to finish: leave the host activity, or open the editor for
        // selectedMeeting.
        if (compositeKey.second == "add_to_meeting") {
            activity?.finish()
        } else if (compositeKey.second == "create_agenda") {
            openMeetingEditor()
        }

        finishLoading()
    }

    private fun handleError(error: ErrorInfo?) {
        // Network errors always show the connectivity text. Other errors show their own non-empty
        // message through a WBSuperActivity host; otherwise the presenter's header text is shown,
        // or a generic fetch error when that is empty.
        if (DialogUtils.isNetworkError(error)) {
            CommonUtils.showMessageDialog(activity, getString(R.string.text_message_check_internet))
        } else {
            if (null != error && activity is WBSuperActivity) {
                val errorMessage = error.message
                if (!errorMessage.isNullOrEmpty()) {
                    (activity as WBSuperActivity).showErrorDialogAsync(errorMessage)
                    finishLoading()
                    return
                }
            }
            CommonUtils.showMessageDialog(
                activity,
                if (TextUtils.isEmpty(presenter?.getHeaderText())) getString(R.string.fetch_meetings_error) else presenter?.getHeaderText()
            )
        }
        // Every path ends by hiding the progress indicator.
        finishLoading()
    }

    private fun registerActivityResult() {
        // Registered in onViewCreated, so launches from the create dialog or from a row tap find
        // it set.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleActivityResult(result)
        }
    }

    private fun handleActivityResult(result: ActivityResult) {
        // Results other than RESULT_OK leave the list untouched.
        if (result.resultCode == Activity.RESULT_OK) {
            // With a source, a returned meeting id goes to the presenter, and a result with no
            // data or no id does nothing. Without a source, the whole default window reloads.
            if (!source.isNullOrEmpty() && result.data != null) {
                val meetingId = result.data?.getStringExtra("meeting_id")
                if (meetingId != null) {
                    // Hand the returned meeting id to the presenter together with the source.
                    presenter?.loadMeetings(
                        meetingId,
                        source!!,
                        sourceId
                    )
                }
            } else {
                resetList()
                updateDateRange()
                // Re-fetch the current window so any edited/deleted meeting shows correctly.
                when (filterMode) {
                    1 -> fetchAllMeetings(startTime!!, endTime!!)
                    2 -> fetchFilteredMeetings(3, startTime!!, endTime!!)
                    3 -> fetchFilteredMeetings(1, startTime!!, endTime!!)
                }
            }
        }
    }

    private fun finishLoading() {
        hideProgress()
    }

    // Clears the list and fetches the default window again with the current filter.
    private fun reloadMeetings() {
        resetList()
        updateDateRange()
        when (filterMode) {
            1 -> fetchAllMeetings(startTime!!, endTime!!)
            2 -> fetchFilteredMeetings(3, startTime!!, endTime!!)
            3 -> fetchFilteredMeetings(1, startTime!!, endTime!!)
        }
    }

    private fun resetList() {
        // Re-arms the one-time scroll restore for the next load. A page still pending belongs to
        // the cleared list, so its flags go too.
        shouldRestorePosition = true
        isRefreshing = false
        isPrepending = false
        scrollListener.resetLoading()
        items?.clear()
        // Clears the adapter after the mirrored list, so both stay empty together.
        recyclerAdapter!!.clearItems()
    }

    /**
     * Only a CustomMeetingActivity host shows a filter icon; other hosts ignore the change.
     */
    private fun setFilterIcon(drawableRes: Int) {
        if (activity is CustomMeetingActivity) {
            (activity as CustomMeetingActivity).setFilterIcon(drawableRes)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.custom_meeting_fragment)
        app = requireActivity().application as BrilaLorApplication
        // The presenter gets this fragment as its listener, so its answers arrive through onResult
        // and onFailure.
        presenter = MeetingListPresenter(this)
        items = ArrayList()
        isRefreshing = false
        isPrepending = false
        recyclerView = rootView?.findViewById(R.id.meeting_recycler_view)
        layoutManager =
            LinearLayoutManager(AppHolder.getInstance().application, RecyclerView.VERTICAL, false)
        recyclerView?.layoutManager = layoutManager
        // The listener is attached here, but its direction and first window are set later in
        // onViewCreated.
        recyclerView?.addOnScrollListener(scrollListener)
        scrollListener.setLayoutManager(layoutManager)
        scrollListener.setThreshold(10)
        recyclerAdapter = MultiTypeAdapter(activity, this)
        recyclerView?.adapter = recyclerAdapter
        rootView?.findViewById<FloatingActionButton>(R.id.schedule_meeting)
            ?.setOnClickListener(this)
        return rootView
    }

    override fun onResult(data: Any?) {
        // The result is the CompositeKey of the finished operation, and its second value picks the
        // branch in handleFetchResult. The work runs on the UI thread because it changes the
        // adapter and views; with no activity attached, the result is dropped.
        val key = data as CompositeKey
        activity?.runOnUiThread {
            handleFetchResult(key)
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        when (view?.id) {
            R.id.filter_1_layout -> {
                // Each tap logs the filter event, even for the filter already active; only a
                // different filter clears the list, fetches the default window again, saves the
                // choice and swaps the icon.
                UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_LIST_FILTER_USED","source","ALL_MEETINGS")
                if (filterMode != 1) {
                    filterMode = 1
                    resetList()
                    updateDateRange()
                    fetchAllMeetings(startTime!!, endTime!!)
                    Prefs.putInt("pref_filter_option", filterMode)
                    setFilterIcon(R.drawable.meeting_filter)
                }
            }
            R.id.filter_2_layout -> {
                UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_LIST_FILTER_USED","source","AGENDAS_ONLY")
                if (filterMode != 2) {
                    filterMode = 2
                    resetList()
                    updateDateRange()
                    fetchFilteredMeetings(3, startTime!!, endTime!!)
                    Prefs.putInt("pref_filter_option", filterMode)
                    setFilterIcon(R.drawable.meeting_filter_list_active)
                }
            }
            R.id.filter_3_layout -> {
                UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_LIST_FILTER_USED","source","1ON1S_AGENDAS")
                if (filterMode != 3) {
                    filterMode = 3
                    resetList()
                    updateDateRange()
                    fetchFilteredMeetings(1, startTime!!, endTime!!)
                    Prefs.putInt("pref_filter_option", filterMode)
                    setFilterIcon(R.drawable.meeting_filter_list_active)
                }
            }
        }
    }

    // Scrolls to the date header whose text contains today's date.
    fun scrollToHeader() {
        // Stays 0 when no header matches, so the list goes to the top; when several match, the
        // last one wins because the loop does not stop.
        var headerPosition = 0
        if (items?.isNotEmpty() == true) {
            items?.withIndex()?.forEach { (index, item) ->
                if (item is MeetingDateHeaderModel) {
                    val todayDate = item.todayDate
                    if (item.headerText.contains(todayDate, false)) {
                        headerPosition = index
                    }
                }
            }
        }
        layoutManager?.scrollToPositionWithOffset(headerPosition, 0)
    }

    override fun onCancel() {
        // Reloads only when no page is pending at either end.
        if (!isRefreshing && !isPrepending) reloadMeetings()
    }

    fun showFilterDialog() {
        val bottomSheet = FilterBottomSheetFragment(filterMode)
        bottomSheet.setListener(this)
        bottomSheet.show(requireActivity().supportFragmentManager, "filter")
    }

    override fun onFailure(e: ErrorInfo?, data: Any?) {
        activity?.runOnUiThread {
            // The loading row goes and the window is given back before the error shows, so the
            // next scroll asks for the same days again.
            dropLoadingRow()
            handleError(e)
        }
    }

    // A failed page drops its loading row and gives its window back, so the next scroll asks for
    // it again.
    private fun dropLoadingRow() {
        if (isRefreshing) {
            recyclerAdapter!!.removeLastItem()
            isRefreshing = false
            // Example: endTime at the end of day +9 returns to the end of day +3, undoing the
            // six-day step of onLoadMore.
            endTime = CommonUtils.addDaysEpochSeconds(Date(endTime!! * 1000L), -6)
            scrollListener.resetLoading()
        } else if (isPrepending) {
            recyclerAdapter!!.removeItemAt(0)
            isPrepending = false
            // Example: startTime at the start of day -8 returns to day -2, undoing onLoadPrevious.
            startTime = CommonUtils.addDaysEpochSeconds(Date(startTime!! * 1000L), 6)
            scrollListener.resetLoading()
        }
    }

    override fun onFinish() {
        // Shows the host's unauthorised dialog; hosts of any other type do nothing.
        if (activity is WBSuperActivity) {
            (activity as WBSuperActivity).showUnauthorisedDialogAsync()
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.schedule_meeting) {
            // The dialog reports back through onCreateMeeting or onCreateOneOnOne, and its tag
            // lets onViewCreated reconnect it after re-creation.
            val createItem = ActionItemCreateDialog("meetings", this)
            createItem.show(requireActivity().supportFragmentManager, "create_item")
        }
    }

    override fun onItemClick(holder: BaseViewHolder, item: ListItem?, position: Int, action: View) {
        UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_DETAILS_VIEWED","source","MEETING_LIST")
        // A meeting id equal to the string "null" goes to the presenter's selectMeeting instead of
        // the editor.
        selectedMeeting = item as MeetingModel
        if (selectedMeeting!!.meetingId == "null") {
            presenter?.selectMeeting(selectedMeeting!!)
        } else  {
            openMeetingEditor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sheets that the system re-created with this list answer to it again.
        (requireActivity().supportFragmentManager.findFragmentByTag("filter") as? ClickableBottomSheet)?.setListener(this)
        (requireActivity().supportFragmentManager.findFragmentByTag("create_item") as? ActionItemCreateDialog)?.setCallbacks(this)
        // The default window is set first; with a source it is replaced below.
        updateDateRange()

        UserApi.postUserEmail(app?.getUserInfo()?.code!!, app?.getUserInfo()?.description, "A_MEETING_LIST_OPENED")
        if (!source.isNullOrEmpty()) {
            val userTimeZone = CommonUtils.setDefaultTimeZone(app?.getUserInfo()?.website)
            val currentDate = CommonUtils.addDays(userTimeZone, 5)
            // Starts at the current instant rather than at the start of a day and ends at the end
            // of day +5; the saved filter is not read, so this list always loads unfiltered.
            startTime = userTimeZone.time / 1000
            endTime = CommonUtils.endOfDayEpochSeconds(currentDate)
            presenter?.loadByTimeRange(startTime!!, endTime!!)
            scrollListener.setReverseLoad(false)
        } else {
            // The plain list restores the saved filter, defaulting to 1 (all meetings), and turns
            // reverse loading on.
            filterMode = Prefs.getInt("pref_filter_option", 1)
            scrollListener.setReverseLoad(true)
            when (filterMode) {
                1 -> fetchAllMeetings(startTime!!, endTime!!)
                2 -> fetchFilteredMeetings(3, startTime!!, endTime!!)
                3 -> fetchFilteredMeetings(1, startTime!!, endTime!!)
            }
        }
        // Registered after the first fetch has been started.
        registerActivityResult()
    }

    override fun onRefresh() {
        // No-op
    }

    override fun onCreateMeeting() {
        val intent = Intent(activity, NewMeetingActivity::class.java)
        // The source and its id travel with the intent; the result comes back to
        // handleActivityResult, which with a source passes the returned meeting id to the
        // presenter.
        if (!source.isNullOrEmpty()) {
            UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_CREATED","source","OKR_ADD_TO_AGENDA")
            intent.putExtra("from", source)
            intent.putExtra("id", sourceId)
        }else{
            UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_MEETING_CREATED","source","MEETING_LIST")
        }
        intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled())
        intent.putExtra("mode", "create_mode")
        // Casts the host to WBSuperActivity for the index it passes on.
        intent.putExtra("from_index", (requireActivity() as WBSuperActivity).getFromIndex());
        activityLauncher?.launch(intent)
    }

    override fun onCreateOneOnOne() {
        // Same as onCreateMeeting, but opens the one-on-one creation screen and logs the
        // one-on-one event.
        val intent = Intent(activity, New1On1MeetingActivity::class.java)
        if (!source.isNullOrEmpty()) {
            UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_1ON1_MEETING_CREATED","source","OKR_ADD_TO_AGENDA")
            intent.putExtra("from", source)
            intent.putExtra("id", sourceId)
        } else {
            UserApi.postUserEmailField(app?.getUserInfo()?.code!!,app?.getUserInfo()?.description, "A_1ON1_MEETING_CREATED","source","MEETING_LIST")
        }
        intent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled())
        intent.putExtra("mode", "create_mode")
        intent.putExtra("from_index", (requireActivity() as WBSuperActivity).getFromIndex());
        activityLauncher?.launch(intent)
    }
}
