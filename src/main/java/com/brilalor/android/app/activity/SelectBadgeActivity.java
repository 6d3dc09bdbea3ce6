/*
 * Hosts one badge-giving fragment. onCreate copies the user, team and action item ids from the
 * launching intent into a new GiveBadgeFragment and places it in the activity's frame. The
 * fragment can later ask the activity to go back through onFragmentBackPress.
 */
package com.brilalor.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.fragment.GiveBadgeFragment;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;

/**
 * The Class SelectBadgeActivity.
 */
public class SelectBadgeActivity extends FragmentActivity implements OnFragmentBackPressListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_badge);
		
		Intent intent = this.getIntent();
		
		// Each id defaults to 0 when the intent lacks that extra.
		int userId = intent.getIntExtra("user_id", 0);
		int teamId = intent.getIntExtra("team_id", 0);
		int actionItemId = intent.getIntExtra("action_item_id", 0);
		
		GiveBadgeFragment giveBadgeFragment = new GiveBadgeFragment();
		giveBadgeFragment.setUserId(userId);
		giveBadgeFragment.setTeamId(teamId);
		giveBadgeFragment.setActionItemId(actionItemId);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.main_frame_select_badge, giveBadgeFragment, "FragmentTagBadge");
		ft.commit();
		// Runs the committed replace at once, so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onFragmentBackPress() {
		// Gives the fragment the same result as the system back key.
		onBackPressed();
	}
}
