package com.brilalor.android.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilalor.android.app.BrilaLorApplication;

import app.async.LoadBoardFiltersTask;
import app.callback.ResponseListReceiver;
import app.model.Response;
import app.util.CommonUtils;
import app.util.Logger;
import androidx.core.app.JobIntentService;

import java.util.List;
import com.brilalor.android.app.util.MessageCode;

/**
 * Background job that fetches the user's work items and publishes them on the application object.
 * The MY_WORK_DONE case below reads the workItems field, so receiveResponses has to run before that
 * message is sent.
 */
public class MyWorkAIService extends JobIntentService implements ResponseListReceiver {

    private static final String TAG = MyWorkAIService.class.getSimpleName();

    private List<Response> workItems;

    public static void startWorkAiSync(Context context, Intent intent) {
        // Every call enqueues under job id 4, so all work syncs share one id.
        JobIntentService.enqueueWork(context, MyWorkAIService.class, 4, intent);
    }

    /**
     * This handler is bound to the main looper, so the application's work list and ready flag are
     * changed on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // work list fetched
                case MessageCode.MY_WORK_DONE:
                    BrilaLorApplication application = (BrilaLorApplication) getApplication();
                    // The new list replaces the old one, which an open My Work screen still
                    // filters, so the old one is not cleared.
                    application.setMyWorkItems(workItems);
                    application.setMyWorkLoaded(true);
                    break;
                // work list fetch failed
                case MessageCode.MY_WORK_FAILED:
                    Logger.warn(TAG, "My work list fetch failed");
                    break;
            }
        }
    };

    @Override
    public void receiveResponses(List<Response> workItems) {
        this.workItems = workItems;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // With no network nothing is fetched and no message is posted, so the ready flag keeps its
        // previous value.
        if (CommonUtils.isNetworkAvailable()) {
            LoadBoardFiltersTask task = new LoadBoardFiltersTask(null, this, handler);
            task.execute();
        }
    }
}
