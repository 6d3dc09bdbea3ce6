/*
 * Stores the latest notification count each time this broadcast fires. It posts to the main thread
 * a job that starts NotificationCountService, passing a WBResultReceiver with this object as its
 * listener. When the service reports back, onReceiveResult writes the count into a private
 * preference file. The Context is kept in a field for that callback, so a result can only be
 * handled after onReceive has run.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brilalor.android.app.service.NotificationCountService;

public class AlarmNotificationCountReceiver extends BroadcastReceiver implements WBResultReceiver.Listener {
    private static final String TAG = AlarmNotificationCountReceiver.class.getSimpleName();
    public static final int REQUEST_CODE = 12345;
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        final Context currContext = context;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable(){
            @Override
            public void run() {
                Intent issueService = new Intent(currContext, NotificationCountService.class);
                // Created inside the runnable, which runs on the main looper, so this handler
                // delivers the service result on the main thread.
                WBResultReceiver wbResultReceiver = new WBResultReceiver(new Handler());
                wbResultReceiver.setListener(AlarmNotificationCountReceiver.this);
                issueService.putExtra("receiver", wbResultReceiver);
                currContext.startService(issueService);
            }
        });
    }

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE);
        // commit writes to disk synchronously; resultCode is ignored, and a bundle without the key
        // stores 0.
        sharedPref.edit().putInt("notification_count", resultData.getInt
                ("notification_count")).commit();
	}
}
