/*
 * Keeps the goal id from the "goal_id" extra for the workstream screen, whose fragment reads it
 * through getGoalId.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

public class WSObjectiveDetailActivity extends WBSuperActivity {

    private String goalId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readGoalId();
        setContentLayout(R.layout.activity_wsobjective_detail);
        setupToolbar();
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("WorkStream");
    }

    /**
     * WSObjectiveDetailFragment reads this to fill its goalId request parameter; it is null if the
     * extra was missing.
     */
    public String getGoalId() {
        return goalId;
    }

    private void readGoalId() {
        if (getIntent() != null) {
            goalId = getIntent().getStringExtra("goal_id");
        }
    }
}
