package com.brilalor.android.app.teamwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.async.LoadBoardTask;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.listener.BoardListener;
import app.model.Preferences;
import app.model.Session;
import app.service.ErrorDialogHandler;

/**
 * A team's page: its members with their action item counts (GET team/{team_id}). Tapping a
 * member opens that member's action items in this team. Extras: int team_id, and
 * launch_managed_team for a team the user manages.
 */
public class ViewTeamActivity extends WBSuperActivity implements BoardListener, MultiTypeAdapter.ItemClickListener2 {

    private int teamId;
    private boolean isManagedTeam;
    private Session team;
    private MultiTypeAdapter adapter;
    private WBTextView emptyMessage;

    private final Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                // team loaded
                case 720:
                    showTeam();
                    break;
                // team load failed
                case 721:
                    emptyMessage.setVisibility(View.VISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Activity getActivity() {
            return ViewTeamActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_view_team);
        initToolbar();
        teamId = getIntent().getIntExtra("team_id", 0);
        isManagedTeam = getIntent().getBooleanExtra("launch_managed_team", false);
        emptyMessage = findViewById(R.id.emptyListMessage);
        RecyclerView recyclerView = findViewById(R.id.team_member_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiTypeAdapter(this, this);
        recyclerView.setAdapter(adapter);
        showProgress();
        new LoadBoardTask(this, handler, teamId).execute();
    }

    @Override
    public void onBoardLoaded(Session board) {
        team = board;
    }

    private void showTeam() {
        if (team.getItem() != null) {
            setToolbarTitle(team.getItem().getY());
        }
        if (team.getItems() == null || team.getItems().isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
            return;
        }
        emptyMessage.setVisibility(View.GONE);
        adapter.setItems(team.getItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        if (!(item instanceof Preferences)) {
            return;
        }
        Preferences member = (Preferences) item;
        Intent intent = new Intent(this, MemberActionItemListActivity.class);
        intent.putExtra("member_id", member.getY());
        intent.putExtra("team_id", teamId);
        intent.putExtra("member_name", member.getRegion());
        intent.putExtra("ismanager", isManagedTeam);
        intent.putExtra("from_index", getFromIndex());
        startActivity(intent);
    }
}
