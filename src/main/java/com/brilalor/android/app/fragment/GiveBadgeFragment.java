/*
 * Shows a grid of badges loaded by BadgesTask and leads the user through giving one, chaining
 * activities by request code. The host sets userId, teamId and actionItemId before the view is
 * created, because onViewCreated reads teamId. The task receives this fragment as its BadgesAware
 * target along with the handler. handleMessage then builds the adapter from the badges field that
 * setBadges fills. onActivityResult carries the selected badge on to the success screen.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.activity.GiveBadgeActivity;
import com.brilalor.android.app.activity.SelectBadgeMemberActivity;
import com.brilalor.android.app.activity.SuccessBadgeActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.adapter.GiveBadgeAdapter;
import com.brilalor.android.app.aware.BadgesAware;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.Badge;
import com.brilalor.android.app.task.BadgesTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.HeaderGridView;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.List;

public class GiveBadgeFragment extends Fragment implements IBackPressListener,BadgesAware {
	
	private static final String TAG = GiveBadgeFragment.class.getSimpleName();
	private OnFragmentBackPressListener listener = null;
	private GiveBadgeAdapter giveBadgeAdapter;
	private ImageButton menuButton = null;
	private ProgressDialog progressDialog;
	private ImageButton backButton = null;
	private HeaderGridView gridView = null;
	private View gridViewHeader;
	private List<Badge> badges;
	/**
	 * Kept from the tap until onActivityResult, so the badge can still be passed on after member
	 * selection returns.
	 */
	private Badge selectedBadge;
	private int userId, teamId, actionItemId;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_give_badge, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnFragmentBackPressListener; otherwise attaching fails with a
		// ClassCastException naming the activity.
		try {
			listener = (OnFragmentBackPressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		menuButton = (ImageButton)view.findViewById(R.id.buttonMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			// Assumes the host is a WBHomeActivity and toggles its sliding menu.
			@Override
			public void onClick(View v) {
				((WBHomeActivity)getActivity()).getSlidingMenu().toggle();
			}
		});
		
		backButton = (ImageButton) view.findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Only one header button stays visible: the menu button when teamId is 0, the back button
		// when a team is set.
		if (teamId == 0) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			menuButton.setVisibility(View.INVISIBLE);
		}
		BrilaLorApplication.sendScreenTracker("Give Badge");

		gridViewHeader = getActivity().getLayoutInflater().inflate(R.layout.list_view_header_badges, null);
		gridView = (HeaderGridView) view.findViewById(R.id.gridView);
		// The header is attached here, before case 780 of the handler sets the adapter.
		gridView.addHeaderView(gridViewHeader);
		
		// When offline, no task runs and message 202 is posted instead, so the progress dialog is
		// shown only when the task starts.
		if (WBUtils.isInternetConnected()) {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.text_wait));
			new BadgesTask(GiveBadgeFragment.this, handler, teamId).execute();
		} else {
			handler.sendEmptyMessage(202);
		}
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Looks up badges by the row id passed to the listener, not by position. A teamId
				// of 0 routes through member selection first.
				selectedBadge = badges.get((int)id);
				if (teamId == 0) {
					Intent intent = new Intent(getActivity(),SelectBadgeMemberActivity.class);
					startActivityForResult(intent, 114);
				} else {
					Intent intent = new Intent(getActivity(),GiveBadgeActivity.class);
					intent.putExtra("user_id", userId);
					intent.putExtra("team_id", teamId);
					intent.putExtra("action_item_id", actionItemId);
					intent.putExtra("badge_object", selectedBadge);
					startActivityForResult(intent, 115);
				}
			}
		});
	}
	
	/**
	 * Created during field initialisation, so it exists before onViewCreated hands it to
	 * BadgesTask. It exposes the current activity and the progress dialog through
	 * BrilaLorHandler's methods.
	 */
	private Handler handler = new BrilaLorHandler() {
		
		@Override
		public Activity getCurrentActivity() {
			return getActivity();
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 780:
				// A null or empty list leaves the grid without an adapter, and the dialog is
				// dismissed in either case.
				if (badges != null && badges.size() != 0) {

					giveBadgeAdapter = new GiveBadgeAdapter(getActivity(), badges);
					gridView.setAdapter(giveBadgeAdapter);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
					
				break;
			case 781:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Shows the badge fetch error with one OK button that only closes the dialog.
				new WBDialog(getCurrentActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.text_message_badges_fetch_error)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.d(TAG, "onActivityResult Called ");

		// For result 212 the returned user_id goes to GiveBadgeActivity with selectedBadge, but
		// unlike the team path no team_id or action_item_id is added. data must be non-null for
		// this result.
		if (requestCode == 114) {
			if (resultCode == 212) {
				int userId = data.getIntExtra("user_id", 0);
				Intent intent = new Intent(getActivity(), GiveBadgeActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("badge_object", selectedBadge);
				startActivityForResult(intent, 115);
			}
		}else if (requestCode == 115) {
			// Result 210 opens the success screen under request code 116; any other result ends
			// the chain.
			if (resultCode == 210) {
				Intent intent = new Intent(getActivity(), SuccessBadgeActivity.class);
				startActivityForResult(intent, 116);
			}
		}else if(requestCode == 116) {
			// Any result from the success screen goes back when a team is set; with teamId 0 the
			// grid stays open.
			if (teamId != 0) {
				onBackPressed();
			}
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	/**
	 * Always reports the press as handled, leaving what going back does to the host.
	 */
	@Override
	public boolean onBackPressed() {
		listener.onFragmentBackPress();
		return true;
	}
	/**
	 * Stores the reference that case 780 of the handler reads.
	 */
	@Override
	public void setBadges(List<Badge> badges) {
		this.badges = badges;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	public void setActionItemId(int actionItemId) {
		this.actionItemId = actionItemId;
	}
}
