/*
 * Shows the settings screen by placing SettingsFragment in root_layout_frag under a toolbar with a
 * back button.
 */
package com.brilalor.android.app.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import settings.SettingsFragment;

public class SettingsActivity extends WBSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_settings);

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.root_layout_frag, fragment, "Settings Fragment");
            fragmentTransaction.commit();
        }

        setupToolbar();
    }

    private void setupToolbar() {
        setBackButtonEnabled(true);
        setToolbarTitle(getString(R.string.title_settings));
    }
}
