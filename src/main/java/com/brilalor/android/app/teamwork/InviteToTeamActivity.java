/*
 * Lists the teams the user manages so one can be picked for inviting members. onCreate builds the
 * list with a header row and two pull-to-refresh containers, shows a progress dialog and asks
 * TeamRequestCallback for the team list. The DataListener methods store the result in teamData and
 * post message codes to a main-looper handler. The handler stops refreshing, dismisses the dialog,
 * groups teamData into teamList under the managed and member labels, and rebuilds the adapter from
 * the managed group. Tapping a row opens InviteTeamMemberActivity for that team, and a team
 * created through AddTeamActivity triggers another fetch.
 */
package com.brilalor.android.app.teamwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.InviteTeamMemberActivity;
import com.brilalor.android.app.adapter.InviteTeamAdapter;
import dialog.AlertDialogBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.callback.ErrorInfo;
import app.model.ItemGroup;
import app.model.TeamItem;
import app.service.DataListener;
import app.service.ErrorDialogHandler;
import com.brilalor.android.app.util.MessageCode;
import com.brilalor.android.app.util.RequestCode;

/**
 * Activity show list of teams which login user manages, to invite members to
 *  
 */
public class InviteToTeamActivity extends Activity implements DataListener, SwipeRefreshLayout.OnRefreshListener{

	private ListView listView;
	private View headerView;
	/**
	 * Keyed by the localized managed and member labels in insertion order; only the managed list
	 * feeds the adapter and the click lookup. It is null until the first TEAMS_DONE message, but
	 * rows exist only after that message, so click lookups find it set.
	 */
	private Map<String, List<TeamItem>> teamList;
	private TeamRequestCallback teamRequest;
	private SwipeRefreshLayout mListViewContainer;
	private SwipeRefreshLayout mEmptyViewContainer;
	/**
	 * Written by onResult before it posts TEAMS_DONE, so the handler builds teamList from the
	 * latest result.
	 */
	private ItemGroup teamData;
	private ImageButton menuImageButton;
	/**
	 * Replaced at each fetch start (onCreate, refresh, created team); the handler and onDestroy
	 * dismiss whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_to_team);
		BrilaLorApplication.trackScreen("Invite To Team");
		menuImageButton = (ImageButton) findViewById(R.id.image_button_menu);
		menuImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Constructed with this activity, which implements DataListener.
		teamRequest = new TeamRequestCallback(this);
		
		listView = (ListView) findViewById(R.id.list_view_managed_team);
		headerView = getLayoutInflater().inflate(R.layout.list_view_header_invite_to_team, null);
		listView.addHeaderView(headerView);

		mListViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_listView);
		mEmptyViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
		// Both containers share this activity as refresh listener and the same colors, since the
		// list shows either one or the other.
		onCreateSwipeToRefresh(mListViewContainer);
		onCreateSwipeToRefresh(mEmptyViewContainer);
		// ListView shows this container instead of itself while its adapter is null or empty.
		listView.setEmptyView(mEmptyViewContainer);

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
		    	
		    	// Position 0 is the header view
		    	if (position < 1) {
		    		return;
		    	}
		    	// position - 1 maps a list position to an index in the managed teams, e.g. the
		    	// first team row at position 1 is index 0, matching the list given to the adapter
		    	// in setupUI.
		    	TeamItem team = teamList.get(getString(R.string.text_team_manage)).get(position - 1);
		    	Intent intent = new Intent(InviteToTeamActivity.this, InviteTeamMemberActivity.class);
				intent.putExtra("team_id", team.getTeamId());
				startActivity(intent);
			
		    }

		});
		
		// The team list request keeps its own cache.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
		teamRequest.fetchTeamList();
		
	}
	
	@Override
	public void onRefresh() {
		
		// Each pull starts a new team list fetch with its own progress dialog after a 50 ms delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				progressDialog = ProgressDialog.show(InviteToTeamActivity.this, "", getString(R.string.text_wait));
				teamRequest.fetchTeamList();
			}
		}, 50);
		
	}
	

	
	/**
	 * Registers this activity for pull-to-refresh on the given container and sets its four spinner
	 * colors.
	 */
	private void onCreateSwipeToRefresh(SwipeRefreshLayout mSwipeRefreshLayout){

		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_light, 
				android.R.color.holo_orange_light, android.R.color.holo_green_light, 
				android.R.color.holo_red_light);
	}
	
	private Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {
		
		@Override
		public Activity getActivity() {
			return InviteToTeamActivity.this;
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the activity is destroyed; returning early avoids
			// touching views or showing dialogs then.
			if (isDestroyed()) {
				return;
			}
			
			// Every message stops both spinners, whichever one the user pulled.
			if(mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing() ){
				mListViewContainer.setRefreshing(false);
				mEmptyViewContainer.setRefreshing(false);
			}
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case MessageCode.TEAMS_DONE:
				// A fresh map is built each time, so groups from a previous fetch never remain.
				Map<String, List<TeamItem>> tmpTeamList = new LinkedHashMap<String, List<TeamItem>>();
				if (teamData != null) {
					// When both groups are empty the map stays empty, e.g. zero managed and zero
					// member teams gives an empty teamList and the empty view.
					if (!(teamData != null && teamData.getPrimary().size() == 0 && teamData.getSecondary().size() == 0)) {
						Resources res = getResources();
						tmpTeamList.put(res.getString(R.string.text_team_manage), teamData.getPrimary());
						tmpTeamList.put(res.getString(R.string.text_team_on), teamData.getSecondary());
					}					
				}
				teamList = tmpTeamList;		
				
				fetchCurrentTeamItems();
				
				setupUI();
				break;	
			case MessageCode.TEAMS_FAILED:
				new AlertDialogBuilder(InviteToTeamActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.text_message_work_stream_fetch_error)
				.setPositiveButton(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				break;					
			    // Codes with no case here, such as 0 from onCancel and 401 from onFinish, go to
			    // ErrorDialogHandler after the spinners and dialog are cleared.
			    default:
				super.handleMessage(msg);
			}
		}
	};
	
	private void setupUI() {
		// get returns null when the map is empty, and that null falls to the empty view like an
		// empty list.
		List<TeamItem> teams = teamList.get(getString(R.string.text_team_manage));
		if (teams != null && teams.size() > 0) {
			InviteTeamAdapter adapter = new InviteTeamAdapter(teams, this);
			listView.setAdapter(adapter);
			
			mEmptyViewContainer.setVisibility(View.INVISIBLE);
		} else {
			// Clearing the adapter makes the empty view appear even when the list had rows before.
			listView.setAdapter(null);
			mEmptyViewContainer.setVisibility(View.VISIBLE);
		}
	}
	
	private void fetchCurrentTeamItems() {
	}
	
	@Override
	public void onResult(Object key) {
		// The 710 branch of the handler reads this field.
		this.teamData = teamRequest.getTeamList();
		handler.sendEmptyMessage(MessageCode.TEAMS_DONE);
	}

	@Override
	public void onFailure(ErrorInfo errorInfo, Object key) {
		// Only the code is sent; errorInfo is not passed on, so the handler shows a fixed message.
		handler.sendEmptyMessage(MessageCode.TEAMS_FAILED);
	}

	@Override
	public void onCancel() {
		// Code 0 has no case in the switch, so it only clears the spinners and dialog before
		// reaching the superclass.
		handler.sendEmptyMessage(0);
	}

	// A refused sign-in signs the user out.
	@Override
	public void onFinish() {
		handler.sendEmptyMessage(401);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RequestCode.CREATE_TEAM_REQUEST:{
			// Request 107 comes from onCreateTeamClick. A created team (RESULT_OK, as AddTeamActivity
			// sets it) triggers a refetch so the list reflects the team change.
			if(resultCode == RESULT_OK)
			{			
				// Same order as in onCreate: the dialog is shown first, then the request is made.
				this.progressDialog = ProgressDialog.show(InviteToTeamActivity.this, "", getString(R.string.text_wait));
				teamRequest.fetchTeamList();
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	public void onCreateTeamClick(View view){
		Intent intent = new Intent(InviteToTeamActivity.this, AddTeamActivity.class);
		startActivityForResult(intent, RequestCode.CREATE_TEAM_REQUEST);
	}
}
