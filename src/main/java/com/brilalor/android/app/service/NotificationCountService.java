/*
 * Asks for the unseen-notification count in the background and sends it back to the caller through
 * the ResultReceiver passed in the "receiver" extra. onHandleIntent starts the count task only
 * when online, giving it this service as the NotificationCountAware target and the handler for
 * result codes. The handler forwards whatever count setNotificationCount last stored, so the count
 * has to be set before message 550 is handled.
 */
package com.brilalor.android.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.brilalor.android.app.aware.NotificationCountAware;
import com.brilalor.android.app.task.UnseenNotificationCountTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;

public class NotificationCountService extends IntentService implements NotificationCountAware {

    private static final String TAG = NotificationCountService.class.getSimpleName();

    /**
     * Written by setNotificationCount and read by the handler; if 550 arrives with no prior set,
     * the default 0 is sent.
     */
    private int notificationCount;
    private ResultReceiver rec;

    public NotificationCountService() {
        super(NotificationCountService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in a field because the reply is sent later from the handler. With no connection no
        // task starts, so nothing is sent back.
        this.rec = intent.getParcelableExtra("receiver");

        if (WBUtils.isInternetConnected()) {
            UnseenNotificationCountTask task = new UnseenNotificationCountTask(this, this.handler);
            task.execute();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 550:
                    // Pass the fetched count back to the caller's receiver
                    Bundle b = new Bundle();
                    b.putInt("notification_count", notificationCount);
                    rec.send(550, b);
                    break;
                case 551:
                    AppLog.d(TAG, "Notification count fetch failed");
                    break;
            }
        }
    };

    @Override
    public void setNotificationCount(int notificationCount) {
        AppLog.d(TAG, "Notification count received: " + notificationCount);
        this.notificationCount = notificationCount;
    }
}
