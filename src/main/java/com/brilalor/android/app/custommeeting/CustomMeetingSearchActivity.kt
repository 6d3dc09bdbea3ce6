/*
 * Hosts the meeting search screen with a toolbar. The search fragment is added only when there is
 * no saved state, since on recreation the fragment manager restores the one already added.
 */
package com.brilalor.android.app.custommeeting

import android.os.Bundle
import app.meetings.MeetingSearchFragment
import com.brilalor.android.app.R
import com.brilalor.android.app.common.WBSuperActivity

class CustomMeetingSearchActivity : WBSuperActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_meeting)
        initToolbar()
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(
            R.id.root_layout_frag, MeetingSearchFragment(),
            "SearchFragment"
        ).commit()
    }
}
