/*
 * Submits the user's profile changes, optionally with a new profile image. The caller sets the
 * fields through the setters and then executes the task. doInBackground builds a form map with the
 * auth token and picks a multipart upload when an image file name is set, or a plain form POST
 * otherwise. onPostExecute maps the response status straight to a Handler message without reading
 * any body.
 */
package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.brilalor.android.app.BrilaLorApplication;
import app.util.ApiResult;
import app.util.HttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateProfileTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Used only to reach the activity's private files when an image is attached; no result
	 * callback is made to it.
	 */
	private Fragment fragment;
	private Handler handler;
	
	// Parameters
	private String imageFileName;
	private String company;
	private String email;
	private String firstName;
	private String lastName;
	private String password;
	/**
	 * Sent as a decimal string, so an unset leader goes out as 0.
	 */
	private int leaderId;
	private String title;
	
	// Http result object
	private ApiResult httpResult;

	public UpdateProfileTask(Fragment fragment, Handler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// Get authentication token from Shared Preference
		String authToken = BrilaLorApplication.getAppSharedPreferences()
				.getString("auth_token", "");
		
		// Make parameter map
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("company", company);
		paramMap.put("email", email);
		paramMap.put("firstname", firstName);
		paramMap.put("lastname", lastName);
		paramMap.put("leader", "" + leaderId);
		paramMap.put("password", password);
		paramMap.put("title", title);
		
		// If an image file name is set, upload profile data with the image
		if (null != imageFileName) {
			// getFileStreamPath resolves the name inside the app's private files directory, so the
			// image must already be saved there under this name.
			File imageFile = fragment.getActivity().getFileStreamPath(imageFileName);
			
			httpResult = HttpUtil
					.uploadFile("https://api.teamplanner.example/wb/index.php/api/updateProfile", paramMap, imageFile, 
							imageFileName, authToken);
		} else {
			httpResult = HttpUtil.postForm("https://api.teamplanner.example/wb/index.php/api/updateProfile", paramMap, authToken);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		if (null != httpResult) {
			if (httpResult.getStatus() == 200) {
				handler.sendEmptyMessage(512);
			} else if (httpResult.getStatus() == 205) {
				handler.sendEmptyMessage(514);
			} else if (httpResult.getStatus() == 400) {
				handler.sendEmptyMessage(513);
			} else if (httpResult.getStatus() == 999) {
				handler.sendEmptyMessage(202);
			} else {
				handler.sendEmptyMessage(201);
			}
		} else {
			handler.sendEmptyMessage(201);
		}
		super.onPostExecute(result);
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	public void setLeaderId(int leaderId) {
		this.leaderId = leaderId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
