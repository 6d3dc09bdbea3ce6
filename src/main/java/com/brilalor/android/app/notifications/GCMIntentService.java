/*
 * Handles Firebase messaging events. Each incoming message is logged, reported through UserApi
 * with the current user's code and description, and then shown as a system notification. A
 * refreshed token schedules NotificationService as one-time WorkManager work. showNotification
 * reads the message and actId entries from the data payload, packs them into an intent for
 * ActionDetailsNotificationActivity, and posts it on the default channel under a random id.
 */
package com.brilalor.android.app.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.ActionDetailsNotificationActivity;

import java.util.Map;
import java.util.Random;

import app.util.Logger;
import app.util.UserApi;

public class GCMIntentService extends FirebaseMessagingService {
    private static final String TAG = "GCMIntentService";

    private void showNotification(Map<String, String> data) {

        // Map.get returns null when the payload lacks a key, so the notification text and the
        // intent extras can be null.
        String message = data.get("message");
        String actId = data.get("actId");

        String channelId = getString(R.string.default_notification_channel_id);
        String channelTitle = getString(R.string.default_notification_channel_title);

        int notificationId = nextNotificationId();
        Intent intent = new Intent(this, ActionDetailsNotificationActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("message", message);
        intent.putExtra("actId", actId);

        // NEW_TASK is needed to start an activity from a service context. With CLEAR_TASK, any
        // existing task for that activity is cleared first, so a tap opens a fresh details screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Using the notification id as the request code keeps each notification's PendingIntent
        // distinct, so the extras from one message do not overwrite another's. FLAG_IMMUTABLE
        // fixes the extras as built.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder
                .setContentTitle("Comment")
                .setSmallIcon(R.drawable.wb_noti)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.background_team))
                .setContentIntent(pendingIntent)
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


        NotificationChannel channel = new NotificationChannel(channelId, channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        channel.setDescription("Action Item comments");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);


        Notification notification = notificationBuilder.build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        notificationManagerCompat.notify(notificationId, notification);

    }

    // Random eight-digit id so that notifications don't replace each other
    private int nextNotificationId() {
        // nextInt(90000000) gives 0 to 89999999, and adding 10000000 shifts that to 10000000
        // through 99999999.
        return new Random().nextInt(90000000) + 10000000;
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getFrom();

        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");

        Logger.error(TAG, "From: " + from);
        Logger.error(TAG, "Message: " + message);

        // The cast requires the application class to be BrilaLorApplication, and getUserInfo must
        // return a user for the report to be built.
        BrilaLorApplication app = (BrilaLorApplication) getApplication();
        UserApi.postUserEmail(app.getUserInfo().getCode(), app.getUserInfo().getDescription(), "A_NOTIFICATION_RECEIVED");

        showNotification(data);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Logger.error(TAG, "onNewToken");
        OneTimeWorkRequest notificationRequest = new OneTimeWorkRequest.Builder(NotificationService.class).build();
        WorkManager.getInstance(this).enqueue(notificationRequest);
    }


}
