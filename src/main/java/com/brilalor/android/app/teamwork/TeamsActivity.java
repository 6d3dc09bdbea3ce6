/*
 * Hosts a teams fragment as the screen's content, sets the toolbar title, and passes the overflow
 * menu action on to that fragment.
 */
package com.brilalor.android.app.teamwork;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import app.board.TeamsFragment;
import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

public class TeamsActivity extends WBSuperActivity {

    private TeamsFragment teamsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_teams);
        // Looking the fragment up by tag first reuses the instance restored after recreation,
        // instead of adding a second copy to the same container.
        teamsFragment = (TeamsFragment) getSupportFragmentManager().findFragmentByTag("Teams Fragment");
        if (teamsFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            teamsFragment = new TeamsFragment();
            fragmentTransaction.add(R.id.root_layout_frag, teamsFragment, "Teams Fragment");
            fragmentTransaction.commit();
        }
        setupTitle();
    }

    private void setupTitle() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_teams));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The overflow action is handled by the fragment's refreshAddMenu, not by the activity.
        if (itemId == R.id.action_overflow) {
            teamsFragment.refreshAddMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
