/*
 * Base message handler that turns request result codes into alert dialogs. Subclasses supply the
 * hosting activity and its progress dialog through the two abstract methods, and handleMessage
 * reads both on every message, so they must return current values at that time. Each case builds
 * an AlertDialogBuilder with the app name as title and a message resource. The OK listeners differ
 * in what they then do to the activity: nothing, finish it, go back, or sign out and open the
 * login screen. Subclasses can handle their own codes first and pass the rest to
 * super.handleMessage.
 */
package com.brilalor.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.brilalor.android.app.R;
import com.brilalor.android.app.login.WBLoginActivity;
import dialog.AlertDialogBuilder;
import com.brilalor.android.app.util.MessageCode;

/**
 * Holds all common request error codes to handle across activities.
 */
public abstract class BrilaLorHandler extends Handler {

    /**
     * Returns progressDialog to be managed if any.
     */
    public abstract ProgressDialog getProgressDialog();

    /**
     * Return instance of hosting activity class.
     */
    public abstract Activity getCurrentActivity();

    /**
     * Runs on the handler's thread for every message. The progress dialog is closed first, so no
     * spinner is left over the error dialog, and codes SERVER_ERROR to INTERNET_ERROR_BACK then
     * pick a dialog. Any other code only closes the spinner.
     */
    @Override
    public void handleMessage(Message msg) {

        // Read once per message; a null return is allowed and only skips the dismiss, and the
        // isShowing check makes a second dismiss by a subclass do nothing.
        ProgressDialog progressDialog = getProgressDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only msg.what, a MessageCode constant, is read; msg.obj and the message arguments are
        // ignored here.
        switch (msg.what) {

            case MessageCode.SERVER_ERROR:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_server_error)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            // Shows the same text as INTERNET_ERROR_FINISH and INTERNET_ERROR_BACK but leaves the
            // activity open.
            case MessageCode.INTERNET_ERROR:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case MessageCode.INTERNAL_SERVER_ERROR:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_internal_server_error)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            // Unlike INTERNET_ERROR, tapping OK also finishes the hosting activity.
            case MessageCode.INTERNET_ERROR_FINISH:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // getCurrentActivity is called inside the listener, so the
                                // activity is looked up when the user taps OK, not when the dialog
                                // was built.
                                getCurrentActivity().finish();
                            }
                        }).show();
                break;

            case MessageCode.UNAUTHORISED_ERROR:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_unauthorised_error)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The login screen is started before this activity finishes, so it
                                // ends up on top in place of the signed-out screen.
                                Intent intent = new Intent(getCurrentActivity(), WBLoginActivity.class);
                                getCurrentActivity().startActivity(intent);

                                /* clear data */
                                ((BrilaLorApplication) getCurrentActivity().getApplication()).clearUserData();
                                ((BrilaLorApplication) getCurrentActivity().getApplication()).clearCache();

                                /* delete shared preferences */
                                SharedPreferences sharedPref = getCurrentActivity().getSharedPreferences(
                                        "com.brilalor.android.app.PREFERENCE_BRILALOR",
                                        Context.MODE_PRIVATE);
                                // commit writes the cleared preferences synchronously and returns
                                // only after the write, so the file is already empty before the
                                // activity finishes; apply would write in the background instead.
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.clear();
                                editor.commit();

                                // Finishing after the cleanup removes the signed-out screen from
                                // the back stack, so Back from login cannot return to it.
                                getCurrentActivity().finish();
                            }
                        }).show();
                break;

            case MessageCode.INTERNET_ERROR_BACK:

                new AlertDialogBuilder(getCurrentActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Delegates to the activity's own back handling, which finishes it
                                // by default unless the host activity overrides onBackPressed.
                                getCurrentActivity().onBackPressed();
                            }
                        }).show();
                break;

        }

    }

}
