/*
 * Lets the user pick a badge member from a grid and returns that member's id to the caller. When
 * online, onCreate shows a wait dialog and starts a BadgeMembersTask that is given this activity
 * and the handler. setMembers stores the list, and the handler reads it when message 784 arrives,
 * filling the grid or showing the empty view. On message 785 the handler shows an error dialog
 * instead. Returning from the invite screen with RESULT_OK repeats the fetch.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.BadgeMemberAdapter;
import com.brilalor.android.app.aware.BadgeMembersAware;
import com.brilalor.android.app.model.BadgeMember;
import com.brilalor.android.app.task.BadgeMembersTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.HeaderGridView;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.List;

/**
 * The Class SelectBadgeMemberActivity.
 */
public class SelectBadgeMemberActivity extends Activity implements BadgeMembersAware{

	
	/** The back button. */
	private ImageButton backButton = null;
	
	/** The grid view. */
	private HeaderGridView gridView = null;
	
	/** The members. */
	private List<BadgeMember> members;
	
	/** The empty view. */
	private View emptyView;
	
	/** The progress dialog. */
	private ProgressDialog progressDialog;
	
	/** The member adapter. */
	private BadgeMemberAdapter memberAdapter;
	
	/** The grid view header. */
	private View gridViewHeader;
	
	
	/** The handler. */
	private Handler handler = new BrilaLorHandler()
	{

		// Supplies the base handler with this activity and with the dialog it may need to close.
		@Override
		public Activity getCurrentActivity() {
			return SelectBadgeMemberActivity.this;
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only 784 and 785 are handled here; any other code, such as the 202 sent when
			// offline, goes to the base handler.
			switch(msg.what){
				// badge members fetched
				case 784:
					// A null or empty list shows the empty view. Otherwise a new adapter is built
					// on each fetch, so a refetch replaces the old rows. The wait dialog is
					// dismissed in both branches.
					if(members != null && members.size() != 0){
						emptyView.setVisibility(View.INVISIBLE);
						gridView.setVisibility(View.VISIBLE);
						memberAdapter = new BadgeMemberAdapter(SelectBadgeMemberActivity.this,members);
						gridView.setAdapter(memberAdapter);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
					else{
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						emptyView.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.INVISIBLE);
					}
					break;
					
				// badge members fetch failed
				case 785:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					
					// The error dialog closes only from its OK button, and the grid and empty view
					// keep whatever state they had before.
					new WBDialog(getCurrentActivity())
							.setTitle(R.string.app_name)
							.setMessage(R.string.text_message_badge_member_fetch_error)
							.setOnOkClickListener(new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
							.show();
					break;
					
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_badge_member);
		
		backButton = (ImageButton)findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		emptyView = findViewById(R.id.badge_member_empty_view);
		
		// Inflated with no parent and added to the grid before any adapter is set on it.
		gridViewHeader = this.getLayoutInflater().inflate(R.layout.list_view_header_badges, null);
		
		gridView = (HeaderGridView)findViewById(R.id.gridView);
		gridView.addHeaderView(gridViewHeader);
		
		// Offline, no task runs and no wait dialog is created, which is why the handler checks
		// progressDialog for null.
		if(WBUtils.isInternetConnected()){
			progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
			
			BadgeMembersTask badgeMembersTask = new BadgeMembersTask(this, handler);
			badgeMembersTask.execute();
		}
		else{
			handler.sendEmptyMessage(202);
		}
		
		// The grid starts visible with the empty view hidden, and the 784 branch then sets the
		// final state.
		emptyView.setVisibility(View.INVISIBLE);
		gridView.setVisibility(View.VISIBLE);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The row id, not the position, indexes members. The chosen member's id goes back
				// under user_id with result code 212.
				BadgeMember selectedBadgeMember = members.get((int)id);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("user_id", selectedBadgeMember.getId());
				setResult(212,returnIntent);
				onBackPressed();
			}
		});		
	}

	@Override
	public void setMembers(List<BadgeMember> badgeMembers) {
		this.members = badgeMembers;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the invite screen started below triggers a fresh fetch,
		// and this path does not check connectivity.
		if ( requestCode == 117 && resultCode == Activity.RESULT_OK ){
			progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
			
			BadgeMembersTask badgeMembersTask = new BadgeMembersTask(this, handler);
			badgeMembersTask.execute();
		}
	}
	
	public void onInviteMemberClick(View view)
    {
    	Intent inviteActivity = new Intent(this, InviteToTeamActivity.class);
    	startActivityForResult(inviteActivity, 117);
    }
}
