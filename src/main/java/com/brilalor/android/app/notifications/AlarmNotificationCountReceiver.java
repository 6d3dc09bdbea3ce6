/*
 * Turns each received broadcast into a one-time WorkManager job that runs
 * NotificationCountService. The enqueue is posted to a handler on the main looper, so it runs as a
 * later main-thread message rather than inside onReceive.
 */
package com.brilalor.android.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class AlarmNotificationCountReceiver extends BroadcastReceiver {

    private static void enqueueNotificationCountWork(Context context) {

        OneTimeWorkRequest countRequest = new OneTimeWorkRequest.Builder(NotificationCountService.class).build();
        WorkManager.getInstance(context).enqueue(countRequest);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> enqueueNotificationCountWork(context));
    }
}
