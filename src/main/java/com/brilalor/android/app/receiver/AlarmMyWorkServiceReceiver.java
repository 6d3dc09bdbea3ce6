/*
 * Receiver that starts MyWorkAIService through its static startWorkAiSync helper when its
 * broadcast arrives, provided the application's skipMyWorkSync flag is clear.
 */
package com.brilalor.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.service.MyWorkAIService;

/**
 * Starts the WorkAI sync on the main thread unless it is being skipped.
 */
public class AlarmMyWorkServiceReceiver extends BroadcastReceiver {

    private static void startSync(Context context) {
        Intent workAIIntent = new Intent(context, MyWorkAIService.class);
        // The helper receives an explicit intent that targets the service class.
        MyWorkAIService.startWorkAiSync(context, workAIIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BrilaLorApplication.skipMyWorkSync) {
            return;
        }
        // The start is queued on the main looper rather than run inside onReceive.
        new Handler(Looper.getMainLooper()).post(() -> startSync(context));
    }
}
