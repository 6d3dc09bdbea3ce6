/*
 * Hosts the board fragment for the My Work screen and routes the toolbar's overflow action into
 * it. onCreate sets the layout, reuses or adds the fragment in the root_layout_frag container,
 * then sets up the toolbar. The options menu carries the overflow item, and tapping it calls the
 * fragment's applyActivityFilters.
 */
package com.brilalor.android.app.mywork;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.mywork.MyBrilaLorFragment;

public class MyBrilaLorActivity extends WBSuperActivity {


    private MyBrilaLorFragment boardFragment;

    private void setupActionBar() {
        initToolbar();
        setToolbarTitle("My Work");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mywork_board);
        // Only a restored activity can already hold the fragment, and looking it up by tag keeps a
        // second copy from being stacked over the restored one.
        if (savedInstanceState != null) {
            boardFragment = (MyBrilaLorFragment) getSupportFragmentManager()
                    .findFragmentByTag("MyBrilaLorViewFragment");
        }
        if (boardFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            boardFragment = MyBrilaLorFragment.newInstance();
            // The tag "MyBrilaLorViewFragment" is how this fragment can be found through the fragment
            // manager.
            transaction.add(R.id.root_layout_frag, boardFragment, "MyBrilaLorViewFragment");
            transaction.commit();
        }

        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // boardFragment is non-null here because onCreate assigns it on both paths.
        if (item.getItemId() == R.id.action_overflow) {
            boardFragment.applyActivityFilters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
