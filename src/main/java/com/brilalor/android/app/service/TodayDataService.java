/*
 * Starts the today task when a connection exists, passing null as the first argument, this service
 * as the MyActionItemsAware target and the handler. Items given to setMyActionItems wait in a
 * field until message 690 publishes them on the application object and marks today as fetched.
 * Without a connection nothing happens.
 */
package com.brilalor.android.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.aware.MyActionItemsAware;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.task.TodayTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;

import java.util.List;

/**
 * Fetches today's action items and caches them on BrilaLorApplication. Only a 690 result changes
 * the cache.
 */
public class TodayDataService extends IntentService implements MyActionItemsAware {

    private static final String TAG = TodayDataService.class.getSimpleName();

    private ResultReceiver rec;
    private List<MyActionItem> myActionItems;

    public TodayDataService() {
        super(TodayDataService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        rec = intent.getParcelableExtra("receiver");

        if (WBUtils.isInternetConnected()) {
            TodayTask task = new TodayTask(null, this, handler);
            task.execute();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 690:
                    // Store the fetched items in the application-wide cache
                    BrilaLorApplication app = (BrilaLorApplication) getApplication();
                    // The cached list is cleared in place before the reference is replaced, so any
                    // other holder of that same list object also sees it empty. The null check
                    // covers the first fetch, when nothing is cached yet.
                    if (app.getTodayActionItems() != null) {
                        app.getTodayActionItems().clear();
                    }
                    app.setTodayActionItems(myActionItems);
                    // The flag is set even when the stored list is null, so it records that 690
                    // arrived, not that items exist.
                    app.setTodayFetched(true);
                    break;
                case 691:
                    AppLog.d(TAG, "Today list fetch failed");
                    break;
            }
        }
    };

    @Override
    public void setMyActionItems(List<MyActionItem> myActionItems) {
        this.myActionItems = myActionItems;
    }
}
