/*
 * Hosts a BoardViewFragment for the workstream named in the launch intent and builds the toolbar
 * menu. Whoever calls setCanAddColumn decides whether the add-column item appears. Taps on menu
 * items are handed to the fragment, either to refresh its settings or to add a column.
 */
package com.brilalor.android.app.teamwork;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.board.BoardViewFragment;

/**
 * Shows one workstream as a board (extras type_work_stream, work_stream_name and
 * launch_work_stream_ai_is_personal); the overflow item opens the board settings.
 */
public class BoardViewActivity extends WBSuperActivity {

    private BoardViewFragment boardFragment;
    private boolean canAddColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_board_view);
        String workStream = getIntent().getStringExtra("type_work_stream");
        boolean personal = getIntent().getBooleanExtra("launch_work_stream_ai_is_personal", false);
        // After a configuration change the fragment manager restores the fragment under its tag.
        // Looking it up first keeps a second board from being stacked on top of it.
        if (savedInstanceState != null)
            boardFragment = (BoardViewFragment) getSupportFragmentManager().findFragmentByTag("BoardViewFragment");
        // Also reached when saved state exists but holds no fragment under the tag, so a new board
        // is created in that case too.
        if (boardFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            boardFragment = BoardViewFragment.newInstance(workStream, personal);
            transaction.add(R.id.root_layout_frag, boardFragment, "BoardViewFragment");
            transaction.commit();
        }
        initToolbar();
        setToolbarTitle(getIntent().getStringExtra("work_stream_name"));
    }

    public void setCanAddColumn(boolean canAddColumn) {
        this.canAddColumn = canAddColumn;
        // Rebuilds the menu so that onCreateOptionsMenu reads the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canAddColumn)
            getMenuInflater().inflate(R.menu.menu_add_column, menu);
        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_overflow) {
            // boardFragment is assigned in onCreate, before any menu item can be tapped.
            boardFragment.refreshSettings();
            return true;
        } else if (item.getItemId() == R.id.action_add_column) {
            boardFragment.onAddColumn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
