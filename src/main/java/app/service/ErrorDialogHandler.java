/*
 * Turns message codes posted to a Handler into alert dialogs, each titled with the app name and
 * carrying one positive button whose callback decides what follows dismissal. Subclasses supply
 * the Activity through getActivity, which is called when each dialog is built and again inside the
 * button callbacks, so it must return a live activity at both times. Unauthorised codes end in a
 * full logout: requests cancelled, caches and preferences cleared, login screen opened and the
 * current activity finished.
 */
package app.service;

import android.content.Context;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.login.WBLoginActivity;

import app.callback.FileCache;
import dialog.AlertDialogBuilder;
import com.brilalor.android.app.util.MessageCode;

/**
 * The type Error dialog handler.
 */
public abstract class ErrorDialogHandler extends Handler {
    /**
     * Instantiates a new Error dialog handler.
     *
     * @param looper the looper
     */
    public ErrorDialogHandler(Looper looper) {
        // handleMessage runs on this looper's thread and builds dialogs there, so it needs a
        // looper whose thread can show UI, such as the main looper.
        super(looper);
    }

    /**
     * dismissDialog, dismissServerError and dismissInternalError all do the same thing: close the
     * dialog and leave the activity as it is.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The activity finished is whatever getActivity returns at the moment of the click.
     */
    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        getActivity().finish();
    }

    /**
     * Hands over to the activity's own back handling, which by default finishes the activity.
     */
    private void dismissAndGoBack(DialogInterface dialog, int which) {
        dialog.dismiss();
        getActivity().onBackPressed();
    }

    private static void dismissServerError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissInternalError(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The finally block makes sure the login screen opens and this activity finishes even if a
     * cleanup step throws. That includes the casts, which throw if the application is not a
     * BrilaLorApplication.
     */
    private void logoutAndRedirect(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            // Requests are cancelled before the caches and user data are cleared.
            DataFactory.clearAll();
            FileCache.deleteAllCachedFiles();
            ((BrilaLorApplication) getActivity()
                    .getApplication()).clearUserData();
            ((BrilaLorApplication) getActivity()
                    .getApplication()).clearCache();
            ((BrilaLorApplication) getActivity()
                    .getApplication()).resetSession();
            // Empties the whole preference file, including auth_token, so the getHeaders methods
            // of the request classes send an empty token until a new one is stored.
            getActivity().getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE).edit().clear().apply();
        } finally {
            // After these steps an exception from the cleanup still propagates out of the click
            // callback.
            Intent loginScreen = new Intent(getActivity(), WBLoginActivity.class);
            getActivity().startActivity(loginScreen);
            // Only WBSuperActivity subclasses broadcast the action, passed as the string "1";
            // other activities go straight to finish.
            if (getActivity() instanceof WBSuperActivity) {
                ((WBSuperActivity) getActivity()).broadcastAction(String.valueOf(1));
            }
            getActivity().finish();
        }
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // 401 and UNAUTHORISED_ERROR both log out. The default placed mid-switch is legal, and
        // codes with no case show nothing.
        switch (msg.what) {
            case 401:
            case MessageCode.UNAUTHORISED_ERROR:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_unauthorised_error).setPositiveButton(
                                (dialog, which) -> logoutAndRedirect(dialog, which)
                        ).show();
                break;
            default:
                break;
            // Server errors only inform: both buttons dismiss and leave the activity in place.
            case MessageCode.INTERNAL_SERVER_ERROR:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_internal_server_error)
                        .setPositiveButton(
                                (dialog, which) -> dismissInternalError(dialog, which)
                        ).show();
                break;
            case MessageCode.SERVER_ERROR:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_server_error)
                        .setPositiveButton(
                                (dialog, which) -> dismissServerError(dialog, which)
                        ).show();
                break;
            // INTERNET_ERROR, INTERNET_ERROR_FINISH and INTERNET_ERROR_BACK show the same message
            // but differ on dismissal: stay, finish, or go back.
            case MessageCode.INTERNET_ERROR:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(
                                (dialog, which) -> dismissDialog(dialog, which)
                        ).show();
                break;
            case MessageCode.INTERNET_ERROR_FINISH:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(
                                (dialog, which) -> dismissAndFinish(dialog, which)
                        ).show();
                break;
            case MessageCode.INTERNET_ERROR_BACK:
                new AlertDialogBuilder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton(
                                (dialog, which) -> dismissAndGoBack(dialog, which)
                        ).show();
                break;
        }
    }

    /**
     * Gets activity.
     *
     * @return the activity
     */
    public abstract Activity getActivity();
}
