/*
 * Shows one team's objectives by adding a TeamObjectivesFragment, built from the "team_id" int
 * extra, to the layout container on first creation.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.decor.TeamObjectivesFragment;

public class ViewTeamObjectivesActivity extends WBSuperActivity {

    private String teamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTeamId();
        setContentLayout(R.layout.activity_view_team_objectives);
        setupToolbar();
        // Skipped when state is restored, because the fragment manager re-adds the saved fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = TeamObjectivesFragment.newInstance(teamId);
            ft.add(R.id.root_layout_frag, fragment, "ViewTeamObjectiveFragment");
            ft.commit();
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Objectives");
    }

    private void readTeamId() {
        if (getIntent() != null) {
            // The id arrives as an int and is turned into text: 42 becomes "42", and a missing
            // extra becomes "0".
            teamId = String.valueOf(getIntent().getIntExtra("team_id", 0));
        }
    }
}
