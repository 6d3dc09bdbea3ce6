/*
 * Hosts the search fragment declared in its layout and opens a different screen for each kind of
 * result the user taps. onCreate registers the activity as the fragment's item listener, so taps
 * arrive in onSearchItemClick. onSearchItemClick picks the target by comparing the item's priority
 * value with ItemType ordinals; a priority matching none of the three opens nothing.
 */
package com.brilalor.android.app.objectives;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.decor.ObjectiveItem;

import app.list.BaseViewHolder;
import app.list.ListItem;

/**
 * This is Search Objective Activity
 */
public class SearchObjectiveActivity extends WBSuperActivity implements SearchObjectiveFragment.ObjectiveItemListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_search_objective);
        // The fragment comes from the layout, so it can only be found after setContentLayout; if
        // it is null, no listener is registered.
        SearchObjectiveFragment fragment = (SearchObjectiveFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        if (fragment != null) {
            fragment.setItemListener(this);
        }
        setupToolbar();
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Objectives");
    }

    @Override
    public void onSearchItemClick(BaseViewHolder holder, ListItem item, int actionId, View clickedView) {
        if (item != null) {
            // The cast requires every tapped result to be an ObjectiveItem.
            ObjectiveItem itm = (ObjectiveItem) item;
            if (itm.getPriority() == ListItem.ItemType.SEARCH_GOAL.ordinal()) {
                // Search Goal
                Intent intent = new Intent(this, ObjectiveDetailsActivity.class);
                intent.putExtra("objective_id", itm.getId());
                // fromIndex is inherited from WBSuperActivity and passed on unchanged to each
                // destination.
                intent.putExtra("from_index", fromIndex);
                startActivity(intent);

            } else if (itm.getPriority() == ListItem.ItemType.SEARCH_TEAM.ordinal()) {
                // Search Team

                Intent intent = new Intent(this, ViewTeamObjectivesActivity.class);
                intent.putExtra("from_index", fromIndex);
                // Sent as an int because ViewTeamObjectivesActivity reads it with getIntExtra; a
                // non-numeric id makes parseInt throw NumberFormatException.
                intent.putExtra("team_id", Integer.parseInt(itm.getId()));
                startActivity(intent);

            } else if (itm.getPriority() == ListItem.ItemType.SEARCH_USER.ordinal()) {
                // Search User
                Intent intent = new Intent(this, UserObjectiveActivity.class);
                intent.putExtra("from_index", fromIndex);
                intent.putExtra("user_id", itm.getId());
                startActivity(intent);
            }
        }
    }
}
