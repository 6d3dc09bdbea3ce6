/*
 * Lists organisation objectives, with a search field that switches one container between the org
 * list fragment and a search fragment. onCreate logs a view event, creates or restores both
 * fragments by tag, and on first creation adds both and shows the list. Callbacks from the search
 * field drive the swap: onFinish shows search, onQuit returns to the list, and onCancel runs a new
 * search on the trimmed text. The cross icon clears the text and returns to the list. The overflow
 * menu holds one entry, "My Objectives", which closes this screen.
 */
package com.brilalor.android.app.objectives;

import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.decor.ActionCallbacks;
import app.decor.SearchObjectiveFragment;
import app.util.Logger;
import app.util.UserApi;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import java.util.Objects;

import menu.ActionMenu;
import menu.ActionMenuItem;

public class OrgObjectivesActivity extends WBSuperActivity implements ActionCallbacks,
                                    View.OnClickListener {
    private WBSearchEditText searchEditText;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private OrgObjectivesFragment orgObjectivesFragment;
    private SearchObjectiveFragment searchFragment;
    private ActionMenu filterMenu;

    /**
     * The filter menu has one item, so index 0 always means "My Objectives", and choosing it
     * closes this screen.
     */
    private void finishIfFirstOption(int option) {
        if (option == 0) {
            finish();
        }
    }

    private void setupFilter() {
        initToolbar();
        setToolbarTitle(("Org Objectives"));

        filterMenu = new ActionMenu(this);
        filterMenu.addItem(new ActionMenuItem("My Objectives"));
        filterMenu.setOnItemSelectedListener(this::finishIfFirstOption);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the overflow menu shows a short toast.
        showToastAsync("Overflow menu got clicked", Toast.LENGTH_SHORT);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_overflow) {
            // The filter menu is anchored to the overflow view supplied by the superclass.
            filterMenu.show(getOverflowAnchor());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showOrgObjectivesFragment() {
        // The hide and show happen in one transaction, so both change together.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(searchFragment);
        fragmentTransaction.show(orgObjectivesFragment);
        fragmentTransaction.commit();
    }

    private void showSearchFragment() {
        // Results from the previous search are cleared before the search fragment becomes visible.
        searchFragment.hideResults();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(searchFragment);
        fragmentTransaction.hide(orgObjectivesFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCancel() {
        try {
            if (searchFragment != null && searchEditText != null) {
                Editable text = searchEditText.getText();
                // A null text makes requireNonNull throw. The catch below logs it, and no search
                // runs.
                Objects.requireNonNull(text);
                searchFragment.newSearch(text.toString().trim());
            }
        } catch (Exception ex) {
            Logger.error(Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onFinish() {
        showSearchFragment();
    }

    @Override
    public void onQuit() {
        showOrgObjectivesFragment();
    }

    @Override
    public void onBackPressed() {
        // The base handler runs first, and then finish is called on the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The cross icon clears the query and returns to the org list.
        searchEditText.setText("");
        showOrgObjectivesFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_org_objectives);

        setupFilter();

        BrilaLorApplication application = (BrilaLorApplication) getApplication();
        // Posts the "A_ORG_OBJECTIVES_VIEWED" event with the current user's code and description.
        UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_ORG_OBJECTIVES_VIEWED");

        fragmentManager = getSupportFragmentManager();

        // On recreation the fragment manager still holds both fragments, so they are found by the
        // same tags used in the add below, which must stay in step.
        if (savedInstanceState == null) {
            orgObjectivesFragment = new OrgObjectivesFragment();
            searchFragment = new SearchObjectiveFragment();
        } else {
            orgObjectivesFragment = (OrgObjectivesFragment) fragmentManager.findFragmentByTag("OrgObjectiveFragment");
            searchFragment = (SearchObjectiveFragment) fragmentManager.findFragmentByTag("SearchOrgObjectiveFragment");
        }
        searchEditText = (WBSearchEditText)findViewById(R.id.etObjectiveSearch);
        searchEditText.setOnSearchListener(this);
        ImageView crossIcon = (ImageView) findViewById(R.id.crossIcon);
        crossIcon.setOnClickListener(this);

        // Both fragments share one container; only one of them is shown at a time.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.root_layout_frag, orgObjectivesFragment, "OrgObjectiveFragment");
            fragmentTransaction.add(R.id.root_layout_frag, searchFragment, "SearchOrgObjectiveFragment");
            fragmentTransaction.commit();

            // Runs only on first creation; on recreation no transaction is made here.
            showOrgObjectivesFragment();
        }
    }
}
