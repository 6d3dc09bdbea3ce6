/*
 * Runs the second step of team creation: it collects invitee emails and sends them with the team
 * data received from AddTeamActivity. Extras read in onCreate become the basic and list fields of
 * the request that onDoneClick builds and passes to a TeamRequestCallback created with this
 * activity. Results come back through the DataListener methods. On success RESULT_OK is set before
 * the success dialog, so closing this screen also makes AddTeamActivity finish.
 */
package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import app.callback.ErrorInfo;
import app.service.DataListener;
import dialog.AlertDialogBuilder;
import app.request.DialogUtils;
import app.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddTeamMemberActivity extends WBSuperActivity implements DataListener, View.OnClickListener {

	private String teamName;
	private int functionId;
	private EditText lastEmailInput;
	private ViewGroup memberEmailContainer;
	private LayoutInflater inflater;
	private ArrayList<String> workstreamIds;
	private ArrayList<String> workstreamNames;
	/**
	 * onCreate overwrites this with the extra, which is null if the extra is missing.
	 */
	private String defaultBoardType = "1";
	private ArrayList<String> boardTypes = null;
	private TeamRequestCallback presenter;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_add_team_member);
		setupToolbar();
		ScrollView scrollView = findViewById(R.id.scroll_view_container);
		scrollView.setOnClickListener(this);

		ViewGroup activityRootView = findViewById(R.id.container);
		activityRootView.setOnTouchListener(this::hideKeyboardOnTouch);

		Intent intent = getIntent();
		teamName = intent.getStringExtra("team_name");
		// Falls back to 0 when the extra is absent.
		functionId = intent.getIntExtra("team_function_id", 0);
		workstreamIds = intent.getStringArrayListExtra("team_work_stream_id_array");
		workstreamNames = intent.getStringArrayListExtra("team_work_stream_name_array");
		defaultBoardType = intent.getStringExtra("team_work_stream_default_board_type");
		boardTypes = intent.getStringArrayListExtra("team_work_stream_board_type_array");
		inflater = LayoutInflater.from(AddTeamMemberActivity.this);
		lastEmailInput = findViewById(R.id.edit_text_last_email);
		memberEmailContainer = findViewById(R.id.member_email_container);
		ImageButton addMemberButton = findViewById(R.id.button_add_member);
		addMemberButton.setOnClickListener(this);
		presenter = new TeamRequestCallback(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_brilalor_logo, menu);
		return true;
	}

	public void onDoneClick(View view) {

		CommonUtils.hideKeyboard(this);
		List<String> teamMemberEmails = new ArrayList<>();
		EditText emailEditText;

		int errorMsg = 0;
		boolean duplicate = false;
		boolean invalid = false;
		// Every container child must be an EditText, as onClick adds them. Empty fields are
		// skipped, and duplicates are matched as exact strings, so copies of one address in
		// different letter case are not flagged.
		for (int i = 0; i < memberEmailContainer.getChildCount(); i++) {
			emailEditText = (EditText) memberEmailContainer.getChildAt(i);
			if (!CommonUtils.isEmpty(emailEditText)) {
				if (teamMemberEmails.contains(emailEditText.getText().toString()))
					duplicate = true;
				teamMemberEmails.add(emailEditText.getText().toString());
			}
		}
		// The field still being typed counts too, so one typed address is enough without pressing
		// add.
		if (!CommonUtils.isEmpty(lastEmailInput)) {
			if (teamMemberEmails.contains(lastEmailInput.getText().toString()))
				duplicate = true;
			teamMemberEmails.add(lastEmailInput.getText().toString());
		}

		for (String email : teamMemberEmails) {
			if (!CommonUtils.isValidEmail(email))
				invalid = true;
		}

		// Duplicates are reported before invalid addresses. With no addresses at all, neither
		// error fires and the request is sent with an empty invitee list.
		if (duplicate) {
			errorMsg = R.string.text_message_team_email_duplicate;
		} else if (invalid) {
			errorMsg = R.string.text_message_team_email_invalid;
		}

		if (errorMsg != 0) {
			showMessageDialogAsync(getString(errorMsg));
		} else {
			Map<String, String> mapBasic = new HashMap<>();
			mapBasic.put("name", teamName);
			mapBasic.put("orgId", "" + functionId);
			mapBasic.put("default_board_type", defaultBoardType);

			// LinkedHashMap keeps these list fields in insertion order. The id list comes from
			// label workstreams, while the name and board-type lists come from typed ones, as
			// AddTeamActivity built them.
			Map<String, List<String>> mapExtra = new LinkedHashMap<>();
			mapExtra.put("wsIds[]", workstreamIds);
			mapExtra.put("wsNames[]", workstreamNames);
			mapExtra.put("inviteeEmailIds[]", teamMemberEmails);
			mapExtra.put("board_type[]", boardTypes);

			presenter.addMembers(mapBasic, mapExtra);
		}
	}

	@Override
	public void onResult(Object data) {
		runOnUiThread(this::showCreateSuccess);
		hideProgress();
	}

	@Override
	public void onCancel() {
		runOnUiThread(this::showProgress);
	}

	@Override
	public void onFailure(ErrorInfo errorInfo, Object data) {
		runOnUiThread(() -> showRequestError(errorInfo));
		hideProgress();
	}

	@Override
	public void onFinish() {
		showUnauthorisedDialogAsync();
	}

	private void setupToolbar() {
		setBackButtonEnabled(true);
		setToolbarTitle(getString(R.string.title_team_member_add));
	}

	private void finishAfterDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Leaves through onBackPressed, carrying the result set in showCreateSuccess.
		onBackPressed();
	}

	private void showCreateSuccess() {

		// Set before the dialog so that any exit from this screen returns RESULT_OK to
		// AddTeamActivity, which then finishes too.
		setResult(RESULT_OK, new Intent());
		new AlertDialogBuilder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.text_message_create_team_success)
				.setPositiveButton((dialog, which) -> finishAfterDialog(dialog, which))
				.show();
	}

	private void showRequestError(ErrorInfo errorInfo) {

		if (DialogUtils.isNetworkError(errorInfo)) {
			showMessageDialogAsync(getString(R.string.text_message_check_internet));
		} else {
			showMessageDialogAsync(getString(R.string.text_message_server_error));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.scroll_view_container:
				CommonUtils.hideKeyboard(this);
				break;

			case R.id.button_add_member:
				// The inflated row is only a template. Its EditText is detached with
				// removeAllViews, because a view that has a parent cannot be added elsewhere, and
				// is then added straight to the container. An empty field can be added this way,
				// and onDoneClick skips it.
				ViewGroup temp = (ViewGroup) inflater.inflate(R.layout.layout_add_team_member, memberEmailContainer, false);
				EditText emailEditText = (EditText) temp.getChildAt(0);
				emailEditText.setText(lastEmailInput.getText().toString());
				temp.removeAllViews();
				memberEmailContainer.addView(emailEditText);
				lastEmailInput.setText("");
				break;

			default:
				break;
		}
	}

	private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {

		// Touches outside EditText fields hide the keyboard; returning false lets normal touch
		// handling continue.
		if (!(view instanceof EditText)) {
			CommonUtils.hideKeyboard(this);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CommonUtils.hideKeyboard(this);
		return false;
	}
}
