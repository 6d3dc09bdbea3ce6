/*
 * Shows one badge and lets the user send it with an optional comment. onCreate reads the badge
 * object and the user, team and action item ids from the launching intent, then shows the badge
 * image and name. The send button shows a progress dialog and starts GiveBadgeTask with those
 * values. The handler dismisses the dialog on any message, sets badgeGiven and leaves on code 782,
 * or shows a failure dialog on 741. onBackPressed reports 210 to the caller when badgeGiven is set
 * and 211 otherwise, so the close button, back key and success all share one result path.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.model.Badge;
import com.brilalor.android.app.task.GiveBadgeTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.widgets.WBDialog;

/**
 * Activity give badge
 *  
 */
public class GiveBadgeActivity extends Activity {

	private int userId;
	private int teamId;
	private int actionItemId;
	private Badge badge;
	private ImageView badgeImageView;
	private TextView badgeNameTextView;
	private ImageButton closeImageButton;
	private EditText commentEditText;
	private Button sendButton;
	/**
	 * Set only by code 782; read by onBackPressed to choose the result code.
	 */
	private boolean  badgeGiven= false;
	/**
	 * Replaced by each send click and shared with the handler, which dismisses it and also hands
	 * it to BrilaLorHandler through getProgressDialog.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_badge);
		
		Intent intent = getIntent();
		// The intent must carry badge_object, since badge is used below without a null check.
		this.badge = (Badge) intent.getSerializableExtra("badge_object");
		// Missing int extras default to 0 and are passed to the task as 0.
		this.userId = intent.getIntExtra("user_id", 0);
		this.teamId = intent.getIntExtra("team_id", 0);
		this.actionItemId = intent.getIntExtra("action_item_id", 0);
		
		badgeImageView = (ImageView) findViewById(R.id.image_view_badge);
		// Builds a resource name from the image file name, e.g. star.png gives @drawable/b_star;
		// replace removes every occurrence of .png, not only a trailing one.
		String drawableImageName = "@drawable/b_" + badge.getImageName().replace(".png", "");
		// getIdentifier resolves the full type/name string within this package and returns 0 when
		// no such drawable exists.
		int imagId = getResources().getIdentifier(drawableImageName, null, getPackageName());
		badgeImageView.setImageResource(imagId);
		
		
		badgeNameTextView = (TextView) findViewById(R.id.text_view_badge_name);
		badgeNameTextView.setText(badge.getName());
		
		closeImageButton = (ImageButton) findViewById(R.id.image_button_close);
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		commentEditText = (EditText) findViewById(R.id.edit_text_comment);
		sendButton = (Button) findViewById(R.id.button_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before the task starts; the handler dismisses it when a result message
				// arrives.
				GiveBadgeActivity.this.progressDialog = ProgressDialog.show(GiveBadgeActivity.this, "", getString(R.string.text_wait));
				GiveBadgeTask task = new GiveBadgeTask(GiveBadgeActivity.this, GiveBadgeActivity.this.handler);
				task.setBadgeId(GiveBadgeActivity.this.badge.getId());
				task.setActionItemId(GiveBadgeActivity.this.actionItemId);
				task.setUserId(GiveBadgeActivity.this.userId);
				task.setTeamId(GiveBadgeActivity.this.teamId);
			
				// An empty comment field is sent as an empty string rather than left unset on the
				// task.
				if (!WBUtils.isEmpty(commentEditText)) {
					task.setMessage(commentEditText.getText().toString());
				}
				else
				{
					task.setMessage("");
				}
				task.execute();
				
			}
		});
	}
	
	private Handler handler = new BrilaLorHandler() {
		
		@Override
		public Activity getCurrentActivity() {
			return GiveBadgeActivity.this;
		}
		
		@Override
		public ProgressDialog getProgressDialog() {
			return GiveBadgeActivity.this.progressDialog;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every result, including codes passed to the
			// superclass, clears the spinner.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 782:
				
				// Must be set before onBackPressed, which reads it to report 210.
				badgeGiven = true;
				onBackPressed();
				break;
			case 741:
				
				new WBDialog(GiveBadgeActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.text_message_give_badge_failed)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
				break;
			default:
				// Any other code goes to BrilaLorHandler.
				super.handleMessage(msg);
				break;
			}
		}
	};
		
	@Override
	public void onBackPressed() {
		// The returned intent carries no extras; the caller learns only the result code.
		Intent returnIntent = new Intent();
		if(badgeGiven){
			setResult(210, returnIntent);
		}else
		{
			setResult(211, returnIntent);
		}
		
		// Called after setResult so the chosen code is in place when the activity finishes.
		super.onBackPressed();
	}
}
