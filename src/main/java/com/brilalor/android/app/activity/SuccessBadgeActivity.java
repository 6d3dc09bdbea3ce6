/*
 * Shows a badge success screen that the close button and the back key both finish with result code
 * 209.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brilalor.android.app.R;

/**
 * The Class SuccessBadgeActivity.
 */
public class SuccessBadgeActivity extends Activity {

	
	/** The close image button. */
	private ImageButton closeImageButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success_badge);
		
		closeImageButton = (ImageButton)findViewById(R.id.image_button_close);
		
		closeImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(209, returnIntent);
		super.onBackPressed();
	}
}
