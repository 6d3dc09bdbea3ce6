/*
 * Shows one user's objectives by adding a UserObjectivesFragment, built from the "user_id" extra,
 * to the layout container.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

public class UserObjectiveActivity extends WBSuperActivity {

    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before the fragment is built; getStringExtra returns null if the
        // extra is missing.
        readUserId();
        setContentLayout(R.layout.user_activity_objectives);
        // On recreation the fragment manager restores the saved fragment, so adding it happens
        // only on the first creation.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = UserObjectivesFragment.newInstance(userId);
            ft.add(R.id.root_layout_frag, fragment, "UserObjectiveFragment");
            ft.commit();
        }
        setupToolbar();
    }

    private void readUserId() {
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.okrs));
    }
}
