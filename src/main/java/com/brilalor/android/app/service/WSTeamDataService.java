/*
 * When online, starts the workstream-and-member task with this service as the
 * WorkStreamMemberDataAware target and the handler for results. The task hands data to
 * setWorkStreamMemberData, and message 520 copies that field to the application object and sets
 * its fetched flag. Message 521 only logs. Without a connection no request is made and the cached
 * data stays as it was.
 */
package com.brilalor.android.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.WorkStreamMemberDataAware;
import com.brilalor.android.app.model.WorkStreamMemberData;
import com.brilalor.android.app.task.WorkStreamAndMemberTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;

/**
 * Fetches workstream and member data when online and stores it on BrilaLorApplication. Nothing is
 * sent back to the caller.
 */
public class WSTeamDataService extends IntentService implements WorkStreamMemberDataAware {

    private static final String TAG = WSTeamDataService.class.getSimpleName();
    /**
     * Filled by setWorkStreamMemberData and read on message 520. If 520 comes before any set, null
     * is what gets stored on the application.
     */
    private WorkStreamMemberData workStreamMemberData;

    public WSTeamDataService() {
        super(WSTeamDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (WBUtils.isInternetConnected()) {
            WorkStreamAndMemberTask workStreamAndMemberTask = new WorkStreamAndMemberTask(this, handler);
            workStreamAndMemberTask.execute();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 520: {
                    BrilaLorApplication app = (BrilaLorApplication) getApplication();
                    app.setWorkStreamMemberData(null);
                    app.setWorkStreamMemberData(workStreamMemberData);
                    // The flag is raised only after the data reference is stored, so a reader that
                    // sees it true finds the new data already in place.
                    app.setWorkStreamMemberDataFetched(true);
                    AppLog.d(TAG, " Workstream members data list fetched");
                    break;
                }
                case 521:
                    AppLog.d(TAG, "Workstream members data list fetch failed");
                    break;
            }
        }
    };

    @Override
    public void setWorkStreamMemberData(WorkStreamMemberData workStreamMemberData) {
        this.workStreamMemberData = workStreamMemberData;
    }
}
