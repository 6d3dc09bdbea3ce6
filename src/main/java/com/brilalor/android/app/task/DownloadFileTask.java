/*
 * Downloads a file from a URL into a local File on a background thread and tells the Handler
 * whether it worked. setFileURL and setFile must both be called before execute, because
 * doInBackground reads both fields. Only the boolean outcome returned by HttpUtil.downloadFile
 * passes between the two threads.
 */
package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;

import app.util.HttpUtil;
import com.brilalor.android.app.util.MessageCode;

import java.io.File;

public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

	private Handler handler;

	// Http request parameters
	private String fileURL;
	private File file;
	private boolean downloaded;

	public DownloadFileTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The outcome is kept in a field so that onPostExecute can read it on the UI thread.
		downloaded = HttpUtil.downloadFile(fileURL, file, "");
		return null;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Exactly one message is sent: DOWNLOAD_DONE when downloaded is true, otherwise
		// DOWNLOAD_FAILED.
		handler.sendEmptyMessage(downloaded ? MessageCode.DOWNLOAD_DONE : MessageCode.DOWNLOAD_FAILED);
		super.onPostExecute(result);
	}
}
