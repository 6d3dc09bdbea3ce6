package com.brilalor.android.app.task;

import android.os.AsyncTask;
import android.os.Handler;

import app.util.HttpUtil;

import java.io.File;

/**
 * Downloads fileURL into file. Both setters must be called before execute.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

	private Handler handler;

	// Http request parameters
	private String fileURL;
	private File file;

	public DownloadFileTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpUtil.downloadFile(fileURL, file, "");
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
		// 701 is sent whatever downloadFile did, since no result from it is kept.
		handler.sendEmptyMessage(701);
		super.onPostExecute(result);
	}
}
