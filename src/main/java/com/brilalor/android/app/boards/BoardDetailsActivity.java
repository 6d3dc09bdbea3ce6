/*
 * Hosts a BoardDetailFragment for the board id passed in the launching intent, and shows an
 * add-column menu item only after setCanAddColumn(true) is called. The fragment is added under the
 * tag "BoardDetailsFragment", and the menu handler looks it up by that same tag to forward the
 * add-column action.
 */
package com.brilalor.android.app.boards;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.board2.BoardDetailFragment;

/**
 * @class Board Details Activity
 * @description Display a board.
 * @extends WBSuperActivity
 */

public class BoardDetailsActivity extends WBSuperActivity {

    /**
     * Stays "" when there is no intent; otherwise takes the "board_id" extra, which is null if
     * that extra is absent.
     */
    private String boardId = "";

    // Set by the fragment once the board is shown: columns that this user may change.
    private boolean canAddColumn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mywork_board);
        readBoardIdFromIntent();
        // On recreation the fragment manager restores the earlier fragment itself, so adding it
        // again would stack a second copy under the same tag.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction
                    = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.root_layout_frag,
                    BoardDetailFragment.newInstance(boardId),
                    "BoardDetailsFragment");
            fragmentTransaction.commit();
        }
        setupToolbar();
    }

    private void readBoardIdFromIntent() {
        if (getIntent() != null) {
            boardId = getIntent().getStringExtra(
                    "board_id");
        }
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Boards");
    }

    public void setCanAddColumn(boolean canAddColumn) {
        this.canAddColumn = canAddColumn;
        // Makes the system call onCreateOptionsMenu again, so the add-column item appears or
        // disappears with the new flag.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canAddColumn)
            getMenuInflater().inflate(R.menu.menu_add_column, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_column) {
            ((BoardDetailFragment) getSupportFragmentManager().findFragmentByTag("BoardDetailsFragment")).onAddColumn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
