/*
 * Hosts the meeting fragment under the title_meeting title and forwards the overflow menu action
 * to it. onCreate looks the fragment up by its tag and adds a new one only when none is found, so
 * a fragment the manager restored after recreation is reused rather than duplicated. Either way,
 * the field ends up pointing at the instance that receives the overflow action.
 */
package com.brilalor.android.app.meeting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.epa.MeetingFragment;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

public class MeetingActivity extends WBSuperActivity {

    private MeetingFragment meetingFragment;
    private int currentMenuItem;

    private void setupTitle() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_meeting));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meeting);

        // The same tag is used when adding, so this lookup finds a fragment added by an earlier
        // instance of this activity.
        meetingFragment = (MeetingFragment) getSupportFragmentManager().findFragmentByTag("MeetingFragment");
        if (meetingFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            meetingFragment = new MeetingFragment();
            fragmentTransaction.add(R.id.root_layout_frag, meetingFragment, "MeetingFragment");
            fragmentTransaction.commit();
        }

        setupTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        // Returning true lets the inflated overflow menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overflow) {
            // The overflow action is passed to the fragment instance obtained in onCreate, which is
            // why that instance is kept in a field.
            meetingFragment.selectCurrentMenuItem();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The new-meeting option the overflow menu starts on: 0 "New Meeting", 1 "New 1 on1".
     */
    public int getCurrentMenuItem() {
        return currentMenuItem;
    }

}
