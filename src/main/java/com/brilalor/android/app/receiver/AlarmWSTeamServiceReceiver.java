/*
 * Receiver that enqueues one WSTeamDataService job through WorkManager on every broadcast; no skip
 * flag is checked.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brilalor.android.app.login.WSTeamDataService;

/**
 * Enqueues the sync of WorkSpace team data.
 */
public class AlarmWSTeamServiceReceiver extends BroadcastReceiver {

    private static void startSync(Context context) {
        // Each broadcast builds a new one-time request with no constraints, so an alarm that fires
        // twice queues two jobs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WSTeamDataService.class)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Enqueueing is posted to the main looper instead of done inline.
        new Handler(Looper.getMainLooper()).post(() -> startSync(context));
    }
}
