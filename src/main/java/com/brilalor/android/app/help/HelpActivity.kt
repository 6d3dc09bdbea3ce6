/*
 * Shows the help screen by placing a HelpFragment in the root frame and titling the toolbar with
 * the user resources string.
 */
package com.brilalor.android.app.help

import fragment.HelpFragment
import android.os.Bundle
import com.brilalor.android.app.R
import com.brilalor.android.app.common.WBSuperActivity

class HelpActivity : WBSuperActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_help)
        val fragmentManager = supportFragmentManager
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            val helpFragment = HelpFragment()
            fragmentTransaction.add(R.id.root_layout_frag, helpFragment, "Help Fragment")
            fragmentTransaction.commit()
        }
        setUserResourcesTitle()
    }

    private fun setUserResourcesTitle() {
        // Set the tool bar title
        initToolbar()
        setToolbarTitle(getString(R.string.title_user_resources))
    }
}
