/*
 * A WorkManager worker that asks the notification presenter for the unseen count. When the
 * presenter's listener reports a result, it writes the count to the app's private shared
 * preferences. doWork only starts the request and reports success right away, so the stored value
 * is written later, whenever onResult fires, and a failure is only logged.
 */
package com.brilalor.android.app.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.callback.ErrorInfo;
import app.service.DataListener;
import app.util.Logger;

/**
 * Fetches the unseen notification count ("unseen_notification_count") and stores it under
 * "notification_count", where the notifications screen reads it (and resets it when shown).
 */
public class NotificationCountService extends Worker {
    private static final String TAG = "NotificationCountService";

    public NotificationCountService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        // A one-element array lets the anonymous listener reach the presenter, which is not yet
        // assigned while the listener is being built.
        final NotificationPresenter[] presenter = new NotificationPresenter[1];
        presenter[0] = new NotificationPresenter(new DataListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo, Object data) {
                Logger.error(TAG, "unseen notification count failed");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(Object data) {
                context.getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE)
                        .edit().putInt("notification_count", presenter[0].getUnseenCount()).apply();
            }
        });
        presenter[0].requestUnseenCount();
        return Result.success();
    }
}
