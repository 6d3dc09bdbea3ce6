/*
 * Hosts the My Work list fragment and lets that fragment turn the toolbar logo into an overflow
 * button. The fragment is created once with a refresh flag read from the launching intent, and
 * after a restore it is reused by tag. setShowOverflowMenu stores the flag and rebuilds the menu,
 * which picks the icon. A logo tap reaches the fragment's refreshSettings only while the flag is
 * set.
 */
package com.brilalor.android.app.mywork;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.mywork.MyWorkListFragment;

public class MyWorkListActivity extends WBSuperActivity {

    private boolean showOverflowMenu;

    /**
     * Invalidating the menu makes the system call onCreateOptionsMenu again, which is where the
     * new flag changes the icon.
     */
    public void setShowOverflowMenu(boolean showOverflowMenu) {
        this.showOverflowMenu = showOverflowMenu;
        invalidateOptionsMenu();
    }

    private MyWorkListFragment listFragment;

    private void setupActionBar() {
        initToolbar();
        setToolbarTitle("My Work");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mywork_list);
        setupActionBar();

        // Defaults to false when there is no intent or no key_refresh_data extra. A fragment
        // restored by tag keeps its own state and never sees this value.
        boolean needRefresh = false;
        if (getIntent() != null)
            needRefresh = getIntent().getBooleanExtra("key_refresh_data", false);

        if (savedInstanceState != null)
            listFragment = (MyWorkListFragment) getSupportFragmentManager().findFragmentByTag("MyWorkListFragment");
        if (listFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            listFragment = MyWorkListFragment.newInstance(needRefresh);
            transaction.add(R.id.root_layout_frag, listFragment, "MyWorkListFragment");
            transaction.commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);

        // The logo item doubles as the overflow button when the fragment asks for it
        if (showOverflowMenu)
            menu.findItem(R.id.action_brilalor_logo).setIcon(R.drawable.action_overflow);
        else
            menu.findItem(R.id.action_brilalor_logo).setIcon(R.drawable.workboardlogobugmini);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_brilalor_logo) {

            // With the flag off the tap is still consumed but does nothing.
            if (showOverflowMenu)
                listFragment.refreshSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
