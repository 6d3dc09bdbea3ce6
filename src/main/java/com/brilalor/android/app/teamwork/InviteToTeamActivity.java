package com.brilalor.android.app.teamwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.activity.InviteTeamMemberActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.List;

import app.callback.ErrorInfo;
import app.model.ItemGroup;
import app.model.TeamItem;
import app.service.DataListener;

/**
 * Lists the teams the user manages; picking one opens the invitation of members to that team.
 * The user can also create a team from here.
 */
public class InviteToTeamActivity extends WBSuperActivity implements DataListener {

    private TeamRequestCallback teamRequest;
    private final List<TeamItem> teams = new ArrayList<>();
    private ListView teamListView;
    private WBTextView emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_to_team);
        initToolbar();
        setToolbarTitle(getString(R.string.title_invite_to_team));
        teamListView = findViewById(R.id.team_list_view);
        emptyMessage = findViewById(R.id.emptyListMessage);
        teamListView.setOnItemClickListener(this::onTeamClick);
        findViewById(R.id.button_create_team).setOnClickListener(this::onCreateTeamClick);
        teamRequest = new TeamRequestCallback(this);
        showProgress();
        teamRequest.fetchTeamList();
    }

    private void onTeamClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, InviteTeamMemberActivity.class);
        intent.putExtra("team_id", teams.get(position).getX());
        intent.putExtra("from_index", getFromIndex());
        startActivity(intent);
    }

    private void onCreateTeamClick(View view) {
        Intent intent = new Intent(this, AddTeamActivity.class);
        intent.putExtra("from_index", getFromIndex());
        startActivity(intent);
    }

    private void showTeams() {
        hideProgress();
        ItemGroup group = teamRequest.getTeamList();
        teams.clear();
        if (group != null && group.getPrimary() != null) {
            teams.addAll(group.getPrimary());
        }
        List<String> names = new ArrayList<>();
        for (TeamItem team : teams) {
            names.add(team.getY());
        }
        teamListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        emptyMessage.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(Object data) {
        runOnUiThread(this::showTeams);
    }

    @Override
    public void onFailure(ErrorInfo errorInfo, Object data) {
        runOnUiThread(() -> {
            hideProgress();
            emptyMessage.setText(R.string.text_message_team_fetch_error);
            emptyMessage.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onCancel() {
        runOnUiThread(this::hideProgress);
    }

    @Override
    public void onFinish() {
        runOnUiThread(this::hideProgress);
        showUnauthorisedDialogAsync();
    }
}
