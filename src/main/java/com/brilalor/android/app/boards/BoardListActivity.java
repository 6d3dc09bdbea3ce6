/*
 * Hosts two fragments, ExpandableDraggableFragment and SearchFragment, in one container and
 * switches between them as the user types in the search field. After a recreation both are found
 * again by tag; otherwise new ones are created and added. One hide/show transaction decides which
 * fragment is visible. Each text change picks the visible fragment and the visibility of the clear
 * icon from whether the text is empty, then passes the text to the search fragment. The clear icon
 * empties the field, which runs the same watcher path back to expandableFragment.
 */
package com.brilalor.android.app.boards;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;

import app.board2.ExpandableDraggableFragment;
import app.board2.SearchFragment;

import app.request.DialogUtils;

import keyboard.DialogHelper;

public class BoardListActivity extends WBSuperActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    /**
     * Holds only the latest transaction; each helper begins and commits a new one, so no state
     * carries between calls.
     */
    private FragmentTransaction fragmentTransaction;
    private ExpandableDraggableFragment expandableFragment;
    private SearchFragment searchFragment;
    private WBEditText searchEditText;
    private ImageView crossIcon;
    private void setSearchCursorVisible(boolean flag){
        searchEditText.setCursorVisible(flag);
    }

    private void setupToolbar() {
        initToolbar();
        setToolbarTitle(getString(R.string.workstreams));
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                showSearchFragment();
                crossIcon.setVisibility(View.GONE);
            } else {
                showExpandableFragment();
                crossIcon.setVisibility(View.VISIBLE);
            }

            searchFragment.submitQuery(s.toString());
            hideProgress();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Hides searchFragment and shows expandableFragment, the state used for an empty query.
     */
    private void showSearchFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(searchFragment);
        fragmentTransaction.show(expandableFragment);
        fragmentTransaction.commit();
    }

    /**
     * Shows searchFragment and hides expandableFragment, the state used while the query has text.
     */
    private void showExpandableFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.show(searchFragment);
        fragmentTransaction.hide(expandableFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Clearing the text fires the watcher with an empty string, which brings back
        // expandableFragment and hides this icon.
        if (view.getId() == R.id.cross_icon) {
            DialogUtils.hideKeyboard(searchEditText);
            searchEditText.setText("");
        }else if(view.getId() == R.id.search_icon){
            // Passes a tap on the search icon to the text field as a click.
            searchEditText.performClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_board_list);
        setupToolbar();
        fragmentManager = getSupportFragmentManager();
        expandableFragment = (ExpandableDraggableFragment) fragmentManager.findFragmentByTag("ExpandableDraggableFragment");
        searchFragment = (SearchFragment) fragmentManager.findFragmentByTag("SearchBoardFragment");
        // Both tags must be found to reuse the fragments; if either is missing, two new instances
        // are made and added below.
        boolean restored = expandableFragment != null && searchFragment != null;
        if (!restored) {
            expandableFragment = new ExpandableDraggableFragment();
            searchFragment = new SearchFragment();
        }
        searchEditText = findViewById(R.id.search_assignee);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setCursorVisible(false);
        // The boolean from the keyboard listener becomes the cursor visibility, so the cursor
        // shows only while the listener reports true; it starts hidden just above.
        DialogHelper.setKeyboardListener(this,(key)->{
            setSearchCursorVisible(key);
        });
        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(this);
        findViewById(R.id.search_icon).setOnClickListener(this);
        // Unless restored, both fragments are added to the same container root_layout_frag, under different tags.
        // showSearchFragment then runs because the field starts empty and the watcher has not
        // fired yet.
        if (!restored) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.root_layout_frag, expandableFragment, "ExpandableDraggableFragment");
            fragmentTransaction.add(R.id.root_layout_frag,searchFragment,"SearchBoardFragment");
            fragmentTransaction.commit();
        }
        showSearchFragment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field stays null if onCreate did not reach findViewById, so the keyboard is hidden
        // only when the field exists.
        if(searchEditText != null){
            DialogUtils.hideKeyboard(searchEditText);
        }
    }
}
