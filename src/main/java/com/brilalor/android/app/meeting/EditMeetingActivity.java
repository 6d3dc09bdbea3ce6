/*
 * Shows the meeting-editing screen: onCreate installs its layout and then configures the toolbar.
 */
package com.brilalor.android.app.meeting;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import base.BaseActivity;

public class EditMeetingActivity extends BaseActivity {

    /**
     * Called by onCreate after the content layout is set; it sets the title, the app theme colour,
     * a white title colour and a back button.
     */
    private void setupToolbar() {
        initToolbar();
        setToolbarTitle("Meetings");
        setThemeColor(ContextCompat.getColor(BrilaLorApplication.getAppContext(), R.color.app_theme_color));
        setTitleColor(ContextCompat.getColor(EditMeetingActivity.this, R.color.white));
        setBackButtonEnabled(true);
    }

    private void setupContent() {

    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_edit_meeting);
        setupToolbar();
        setupContent();
    }

}
