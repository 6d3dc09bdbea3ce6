/*
 * Hosts a GiveBadgeFragment configured with the user, team and action item ids from the launching
 * intent, each defaulting to 0 when absent. onCreate sets the layout and toolbar title, passes the
 * ids through the fragment's setters, and swaps the fragment into the frame.
 */
package com.brilalor.android.app.badge;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import app.badge.ui.GiveBadgeFragment;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

public class SelectBadgeActivity extends WBSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentLayout(R.layout.activity_select_badge);

        setupToolbar();

        final Intent intent = getIntent();
        final int loggedInUserId = intent.getIntExtra("user_id", 0);
        final int teamId = intent.getIntExtra("team_id", 0);
        final int actItemId = intent.getIntExtra("action_item_id", 0);

        // A new fragment is built on every onCreate, and replace swaps out whatever the frame held
        // before.
        final GiveBadgeFragment badgeFragment = new GiveBadgeFragment();
        badgeFragment.setUserId(loggedInUserId);
        badgeFragment.setTeamId(teamId);
        badgeFragment.setActionItemId(actItemId);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame_select_badge, badgeFragment, "FragmentTagBadge");
        fragmentTransaction.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns instead of
        // on a later pass of the main thread.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
        return true;
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.badges));
    }
}
