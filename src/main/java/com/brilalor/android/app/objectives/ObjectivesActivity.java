/*
 * Hosts two tabs, objectives and key results, plus a banner counting key results due for update.
 * Tapping the banner opens the bulk update screen through resultLauncher, and an OK result makes
 * the objectives tab reload. The overflow action opens org objectives. showKrCount sets the
 * banner's visibility, tag and text from the list data it is given.
 */
package com.brilalor.android.app.objectives;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;
import com.brilalor.android.app.widgets.WBViewPager;

public class ObjectivesActivity extends WBSuperActivity implements View.OnClickListener {
    private CardView updateKrLayout;
    private WBTextView krCountView;
    private ObjectivesPagerAdapter pagerAdapter;
    private ActivityResultLauncher<Intent> resultLauncher;

    private void setupViews() {
        updateKrLayout = findViewById(R.id.updatekr_layout);
        updateKrLayout.setOnClickListener(this);
        krCountView = findViewById(R.id.krcount_text_view);
        TabLayout tabLayout = findViewById(R.id.objective_tab_layout);
        pagerAdapter = new ObjectivesPagerAdapter(getSupportFragmentManager());
        // Tab order matters here, because onUpdateResult expects ObjectivesFragment at position 0.
        pagerAdapter.addFragment(new ObjectivesFragment(), getString(R.string.my_okrs));
        pagerAdapter.addFragment(new KeyResultsFragment(), getString(R.string.my_key_results));
        WBViewPager viewPager = findViewById(R.id.objective_view_pager);
        // With two pages, an offscreen limit of 1 keeps the tab that is not showing alive as well.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        // Swaps the icon of the menu's first item, the overflow action, for this screen's
        // drawable.
        menu.getItem(0).setIcon(ContextCompat.getDrawable(ObjectivesActivity.this, R.drawable.org_obj));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_overflow) {
            Intent intent = new Intent(this, OrgObjectivesActivity.class);
            // The fromIndex value is passed on to the org objectives screen.
            intent.putExtra("from_index", getFromIndex());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onUpdateResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The instanceof check skips the reload if position 0 ever holds another fragment.
            Fragment fragment = pagerAdapter.getItem(0);
            if (fragment instanceof ObjectivesFragment) {
                ((ObjectivesFragment)fragment).resetAndLoadObjectives(true);
            }
        }
    }

    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onUpdateResult);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.okrs));
    }

    void showKrCount(ObjectiveListData objectiveListData) {
        if (objectiveListData != null) {
            // getMetricUpdateCount must parse as an integer, or NumberFormatException is thrown. For
            // example, "3" shows "3" followed by the due string, while "0" hides the banner. Null
            // data leaves the banner unchanged.
            if (!TextUtils.isEmpty(objectiveListData.getMetricUpdateCount()) && Integer.parseInt(objectiveListData.getMetricUpdateCount()) > 0) {
                updateKrLayout.setVisibility(View.VISIBLE);
                // The list data is also kept on the banner view as its tag.
                updateKrLayout.setTag(objectiveListData);
                krCountView.setText(String.format("%s %s", objectiveListData.getMetricUpdateCount(), getString(R.string.due)));
            } else {
                updateKrLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.updatekr_layout) {
            Intent intent = new Intent(ObjectivesActivity.this, KeyResultUpdateAllActivity.class);
            intent.putExtra("from_index", getFromIndex());
            // The launch goes through resultLauncher so that onUpdateResult receives the outcome.
            resultLauncher.launch(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews looks up views, and the launcher is registered
        // during onCreate as the result API requires.
        setContentLayout(R.layout.activity_objectives);
        setupViews();
        setupToolbar();
        registerResultLauncher();
    }
}
