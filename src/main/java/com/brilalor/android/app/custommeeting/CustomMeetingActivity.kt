/*
 * Hosts a MeetingListFragment in a toolbar screen whose title and menu depend on the "from" extra.
 * The fragment is looked up by tag before a new one is built. Menu actions log a user event and
 * then call into that fragment, and the filter icon follows a stored filter preference.
 */
package com.brilalor.android.app.custommeeting

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.meetings.MeetingListFragment
import app.request.Prefs
import app.util.UserApi
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.common.WBSuperActivity

class CustomMeetingActivity : WBSuperActivity() {
    private var application: BrilaLorApplication? = null
    private var meetingFragment: MeetingListFragment? = null
    private var from: String? = null
    private var id: String? = null
    private var filterItem: MenuItem? = null

    private fun updateFilterIcon() {
        // The value 1, also the default when unset, shows the plain filter icon, and 2 or 3 show
        // the active one. Any other value leaves the icon unchanged.
        when (Prefs.getInt("pref_filter_option", 1)) {
            1 -> setFilterIcon(R.drawable.meeting_filter)
            2, 3 -> setFilterIcon(R.drawable.meeting_filter_list_active)
        }
    }

    private fun setTitleText(title: String) {
        resetToolbar()
        setToolbarTitle(title)
    }

    fun setFilterIcon(icon: Int) {
        // Does nothing until onCreateOptionsMenu has stored the menu item.
        if (filterItem != null) filterItem!!.setIcon(icon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_meeting)
        application = getApplication() as BrilaLorApplication
        from = intent.getStringExtra("from")
        id = intent.getStringExtra("id")
        // An existing fragment under this tag, such as one restored after recreation, is reused
        // instead of adding a second one.
        meetingFragment = supportFragmentManager.findFragmentByTag("MeetingFragment") as? MeetingListFragment
        if (meetingFragment == null) supportFragmentManager.beginTransaction().add(
            R.id.root_layout_frag, MeetingListFragment(
                from, id
            ).also {
                meetingFragment = it
            }, "MeetingFragment"
        ).commit()
        // A null "from" means the plain meeting list, and any value shows the add-to-agenda title.
        if (from == null) {
            setTitleText(getString(R.string.title_meeting))
        } else {
            setTitleText(getString(R.string.add_to_agenda))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_custom_meeting, menu)
        filterItem = menu?.findItem(R.id.action_filter)
        updateFilterIcon()
        // Returning false when "from" is set keeps the menu from being shown, though the filter
        // item has still been looked up.
        return if (from != null) {
            false
        } else {
            true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when (itemId) {
            R.id.action_filter -> {
                // Both actions log an event with the user's code, which must be non-null here, and
                // then return true to consume the click.
                UserApi.postUserEmail(
                    application?.getUserInfo()?.code!!, application?.getUserInfo()?.description, "A_MEETING_LIST_FILTER_OPENED"
                )
                meetingFragment?.showFilterDialog()
                true
            }
            R.id.meeting_today -> {
                UserApi.postUserEmail(
                    application?.getUserInfo()?.code!!, application?.getUserInfo()?.description, "A_MEETING_LIST_TODAY_OPENED"
                )
                meetingFragment?.scrollToHeader()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
