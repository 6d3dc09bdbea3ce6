/*
 * Starts TodayDataService from an alarm broadcast, posting the start to the main thread.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.service.TodayDataService;

/**
 * Starts TodayDataService unless the Today page is currently shown.
 */
public class AlarmTodayServiceReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmTodayServiceReceiver.class.getSimpleName();
    public static final int REQUEST_CODE = 12347;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is read when the broadcast arrives, not when the posted job later runs.
        if (BrilaLorApplication.isOnTodayPage) {
            return;
        }
        final Context currContext = context;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                Intent todayServiceIntent = new Intent(currContext, TodayDataService.class);
                // No listener is attached here, unlike the notification-count receiver, so this
                // object has no result callback.
                WBResultReceiver wbResultReceiver = new WBResultReceiver(new Handler());
                todayServiceIntent.putExtra("receiver", wbResultReceiver);
                currContext.startService(todayServiceIntent);
            }
        });
    }
}
