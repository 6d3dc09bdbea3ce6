/*
 * Receiver that enqueues one TeamListDataService job with WorkManager each time its broadcast
 * arrives, unless skipTeamListSync is set.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.teamwork.TeamListDataService;

/**
 * Enqueues the sync of Teams and their members unless it is being skipped.
 */
public class AlarmTeamListServiceReceiver extends BroadcastReceiver {

    private static void startSync(Context context) {
        // A new request with no constraints is built for each broadcast, so repeated alarms
        // enqueue separate jobs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TeamListDataService.class)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read when the broadcast arrives, so it only holds back broadcasts that come
        // while it is set.
        if (BrilaLorApplication.skipTeamListSync) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> startSync(context));
    }
}
