/*
 * Turns a view intent from a notification or link into a screen for one action item, then finishes
 * itself. handleIntent takes the item id from the URI's "id" query parameter or, when there is no
 * URI but a "message" extra exists, from the "actId" extra. onCreate sends a non-zero id to the
 * details screen if the stored login flag is set, or to the login screen otherwise. An id that is
 * missing or fails to parse stays 0, and nothing is opened.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;
import com.brilalor.android.app.login.WBLoginActivity;

import app.util.ApiUrls;
import app.util.Logger;
import app.util.ServerConfig;
import app.util.UserApi;

public class ActionDetailsNotificationActivity extends Activity {
    private final static String tag = ActionDetailsNotificationActivity.class
            .getSimpleName();

    /**
     * Stays 0 unless parsing succeeds; onCreate treats 0 as "no item".
     */
    private int actionItemId;

    private void handleIntent(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uriData = intent.getData();
            String message = intent.getStringExtra("message");

            if (uriData != null) {
                try {
                    // finish() in the catch only marks the activity to close and does not return.
                    // A value such as "abc" therefore leaves actionItemId at 0, and the log line
                    // below still runs.
                    actionItemId = Integer.parseInt(uriData
                            .getQueryParameter("id"));
                } catch (Exception E) {
                    finish();
                }
                Logger.d(tag, "actionItemId: " + actionItemId);
            } else if (message != null) {
                try {
                    actionItemId = Integer.parseInt(intent
                            .getStringExtra("actId"));
                } catch (Exception E) {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrilaLorApplication application = (BrilaLorApplication) getApplication();
        handleIntent(getIntent());
        if (actionItemId != 0) {
            SharedPreferences preferences = getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", MODE_PRIVATE);
            if (preferences.getBoolean("logged_in", false)) {
                // Reports that the notification was received before redirecting, using the cached
                // user's code and description.
                UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_NOTIFICATION_RECEIVED");
                // Falls back to the default base URL when none is stored. refreshUrls runs after
                // setBaseUrl so the details screen builds its requests from that base.
                String mainPart = preferences.getString("pref_url_main", ServerConfig.getInstance().defaultBaseUrl);
                ServerConfig.getInstance().setBaseUrl(mainPart);
                ApiUrls.refreshUrls();
                Intent intent = new Intent(this, ActionItemDetailsActivity.class);
                intent.putExtra("is_for_uri_to_app_notification", true);
                // The id is sent as a String here but as an int to the login screen below.
                intent.putExtra("action_item_id", String.valueOf(actionItemId));
                intent.putExtra("mode", "update_mode");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, WBLoginActivity.class);
                intent.putExtra("is_for_uri_to_app_notification", true);
                intent.putExtra("action_item_id", actionItemId);
                startActivity(intent);
            }

        }
        finish();
    }
}
