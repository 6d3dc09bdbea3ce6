/*
 * Shows two invite buttons and opens the chosen invite screen, passing the value of getFromIndex
 * under the extra from_index.
 */
package com.brilalor.android.app.teamwork;

import android.content.Intent;
import android.os.Bundle;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.R;
import com.brilalor.android.app.activity.InviteToBrilaLorActivity;
import com.brilalor.android.app.common.WBSuperActivity;

/**
 * The invite choices of the teams screen: invite members to a team the user manages, or invite
 * colleagues to the app.
 */
public class InviteActivity extends WBSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite);
        initToolbar();
        setToolbarTitle(getString(R.string.title_invite));
        BrilaLorApplication.trackScreen("Invite");
        findViewById(R.id.button_invite_to_team).setOnClickListener(v -> open(InviteToTeamActivity.class));
        findViewById(R.id.button_invite_to_brilalor).setOnClickListener(v -> open(InviteToBrilaLorActivity.class));
    }

    /**
     * Both buttons go through this helper, so each target screen gets the same from_index extra.
     */
    private void open(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("from_index", getFromIndex());
        startActivity(intent);
    }
}
