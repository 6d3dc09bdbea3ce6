/*
 * Shows two buttons that open the invite-to-team and invite-to-BrilaLor activities, plus a menu
 * button that toggles the home activity's sliding menu. The host activity is captured in onAttach
 * as the back-press listener, and onBackPressed hands every back press to it.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.InviteToTeamActivity;
import com.brilalor.android.app.activity.InviteToBrilaLorActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.util.AppLog;

public class InviteFragment extends Fragment implements IBackPressListener {

	private static final String TAG = TodayFragment.class.getSimpleName();

	private OnFragmentBackPressListener listener = null;
	private ImageButton menuButton = null;
	private Button inviteToTeamButton;
	private Button inviteToBrilaLorButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflates with no parent, so layout parameters from the container are not applied to the
		// root view.
		return inflater.inflate(R.layout.fragment_invite, null);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		AppLog.d(TAG,"onAttach called : registering handle");
		// The host must implement OnFragmentBackPressListener; a host that doesn't fails here with
		// a ClassCastException naming it.
		try {
			listener = (OnFragmentBackPressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reports the Invite screen to the screen tracker each time the view is created.
		BrilaLorApplication.sendScreenTracker("Invite");
		menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			// Assumes the host is a WBHomeActivity; any other host fails the cast when the button
			// is tapped.
			@Override
			public void onClick(View v) {
				((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
			}
		});
		
		inviteToTeamButton = (Button) view.findViewById(R.id.button_invite_to_team);
		inviteToBrilaLorButton = (Button) view.findViewById(R.id.button_invite_to_brilalor);
		// Each button starts its activity without asking for a result, so this fragment receives
		// no reply.
		inviteToTeamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),InviteToTeamActivity.class));
			}
		});
		
		inviteToBrilaLorButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),InviteToBrilaLorActivity.class));
			}
		});
	}
	/**
	 * Always returns true, leaving what going back does to the host.
	 */
	@Override
	public boolean onBackPressed() {
		listener.onFragmentBackPress();
		return true;
	}
}
