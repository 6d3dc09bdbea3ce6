/*
 * A worker that fetches the Firebase Messaging token and passes it to the presenter's
 * updateDeviceToken. If fetching the token throws, the work reports failure. A failed server
 * update is only logged, and the work still reports success.
 */
package com.brilalor.android.app.notifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import app.callback.ErrorInfo;
import app.service.DataListener;
import app.util.Logger;

/**
 * Sends this device's push token to the server ("update_device_token"). Enqueued when the home
 * screen opens and when Firebase issues a new token.
 */
public class NotificationService extends Worker {
    private static final String TAG = "NotificationService";

    public NotificationService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        String token;
        try {
            // Tasks.await blocks the calling thread and must not run on the main thread.
            // Worker.doWork runs on a background thread, so waiting here is allowed.
            token = Tasks.await(FirebaseMessaging.getInstance().getToken());
        } catch (Exception e) {
            Logger.error(TAG, "token not available: " + e.getMessage());
            return Result.failure();
        }
        new NotificationPresenter(new DataListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo, Object data) {
                Logger.error(TAG, "device token update failed");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResult(Object data) {
            }
        }).updateDeviceToken(token);
        return Result.success();
    }
}
