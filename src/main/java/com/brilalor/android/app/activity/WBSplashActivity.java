/*
 * Decides where the app goes after a two-second splash: to login when the saved logged_in flag is
 * false, otherwise to home once both the user profile and the work-stream member data are marked
 * fetched on the application object. Missing data is requested with WorkStreamAndMemberTask and
 * ProfileTask, both given the handler below. The two aware setters fill this activity's fields,
 * and the handler's 520 and 510 cases copy those fields into the application and set its fetched
 * flags. Both cases check both flags, so whichever result arrives last moves on to home, and the
 * two tasks may finish in either order.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.aware.ProfileAware;
import com.brilalor.android.app.aware.WorkStreamMemberDataAware;
import com.brilalor.android.app.model.Profile;
import com.brilalor.android.app.model.WorkStreamMemberData;
import com.brilalor.android.app.task.ProfileTask;
import com.brilalor.android.app.task.WorkStreamAndMemberTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;

import dialog.AlertDialogBuilder;

public class WBSplashActivity extends Activity implements WorkStreamMemberDataAware, ProfileAware {

    private static final String TAG = WBSplashActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the login check runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private BrilaLorApplication application;

    /**
     * Filled by the aware setters and read only by the handler's 520 and 510 cases, so each must
     * be set before its message is handled or null is copied into the application.
     */
    private WorkStreamMemberData workStreamMemberData;
    private Profile profile;
    /**
     * Used only for the delayed start-up runnable, so onDestroy can cancel that runnable without
     * touching the fetch handler's queue.
     */
    private final Handler splashHandler = new Handler();

    /**
     * Given to both fetch tasks; each result case records one piece and then checks both flags, so
     * home opens only when neither fetch is outstanding.
     */
    private Handler handler = new BrilaLorHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Work-stream data arrived. Example: if 510 came first, profileFetched is already
                // true, so setting this flag makes both true and the user goes home; if this comes
                // first, the check fails and the splash waits for 510.
                case 520:
                    application.setWorkStreamMemberData(workStreamMemberData);
                    application.setWorkStreamMemberDataFetched(true);

                    if (application.isProfileFetched() && application.isWorkStreamMemberDataFetched()) {
                        // identifyUser runs only after both pieces are on the application, just
                        // before home opens.
                        application.identifyUser();
                        Intent homeIntent = new Intent(getApplicationContext(), WBHomeActivity.class);
                        startActivity(homeIntent);
                        // finish removes the splash from the back stack, and the transition
                        // override then animates that switch.
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    break;

                // A failed fetch shows its message; the splash stays open.
                case 511:
                case 521:
                    // getCurrentActivity supplies the splash as the dialog's context; 511 picks
                    // the profile message, 521 the work-stream message, and the button only
                    // dismisses the dialog.
                    new AlertDialogBuilder(getCurrentActivity()).setTitle(R.string.app_name)
                            .setMessage(msg.what == 511 ? R.string.text_message_profile_fetch_failed
                                    : R.string.text_message_work_stream_fetch_failed)
                            .setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;

                // Profile arrived; the same pairing as the 520 case with the roles swapped, so the
                // later of the two messages navigates.
                case 510:
                    application.setProfile(profile);
                    application.setProfileFetched(true);

                    if (application.isProfileFetched() && application.isWorkStreamMemberDataFetched()) {
                        application.identifyUser();
                        Intent homeIntent = new Intent(getApplicationContext(), WBHomeActivity.class);
                        startActivity(homeIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                    break;

                // Any other code, including the 204 sent when there is no connection, goes to
                // BrilaLorHandler's own handling.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }


        @Override
        public Activity getCurrentActivity() {
            return WBSplashActivity.this;
        }

        // This screen hands BrilaLorHandler no progress dialog.
        @Override
        public ProgressDialog getProgressDialog() {
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wbsplash);
        BrilaLorApplication.sendScreenTracker("Splash");
        application = (BrilaLorApplication) getApplication();

        // Runs once after SPLASH_DISPLAY_LENGTH; if the activity is destroyed first, onDestroy
        // removes it and no navigation happens.
        splashHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
				/*Determine already logged or not*/
                boolean loggedIn = getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", MODE_PRIVATE).getBoolean("logged_in", false);
                if(loggedIn){
                    AppLog.d(TAG, "check if profile exists and work stream members exists");
                    // Both flags can already be true when the data was fetched earlier in the same
                    // process, letting the splash go home without the network.
                    if(application.isProfileFetched() && application.isWorkStreamMemberDataFetched()) {
                        application.identifyUser();
                        Intent homeIntent = new Intent(getApplicationContext(), WBHomeActivity.class);
                        startActivity(homeIntent);
                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        if (WBUtils.isInternetConnected()){
                            // Only the missing piece is requested; when one is already fetched,
                            // the single result message completes the pair.
                            if(!application.isWorkStreamMemberDataFetched())
                                new WorkStreamAndMemberTask(WBSplashActivity.this, handler).execute();
                            if(!application.isProfileFetched())
                                new ProfileTask(WBSplashActivity.this, null, handler).execute();
                        } else {
                            handler.sendEmptyMessage(204);
                        }
                    }
                }else{
                    // A false or absent logged_in flag, since getBoolean defaults to false, sends
                    // the user to login.
                    Intent homeIntent = new Intent(getApplicationContext(), WBLoginActivity.class);
                    startActivity(homeIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }


            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Stores the work-stream result for the 520 case; nothing reaches the application until that
     * message is handled.
     */
    @Override
    public void setWorkStreamMemberData(WorkStreamMemberData data) {
        this.workStreamMemberData = data;
    }

    @Override
    public void setProfile(Profile profile) {
        // Stored for the 510 case to copy into the application.
        this.profile = profile;
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on splashHandler, cancelling the
        // delayed check.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
