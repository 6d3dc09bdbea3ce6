/*
 * Static helpers for alert dialogs, soft keyboard control, MD5 hex digests, UTF-8 conversion,
 * screen size in dp, dp-to-pixel conversion, network-error detection and view teardown.
 * showKeyboard, hideKeyboard and dpToPx use the Application held by AppHolder, so setApplication
 * must have been called before them. The other helpers work from the Context or values passed in.
 */
package app.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.callback.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogUtils {

    public static AlertDialog createDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, View customView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Dialogs built here cannot be dismissed by back press or an outside touch; they close
        // only through their buttons.
        builder.setCancelable(false);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            builder.setMessage(message);

        // A button is added when either its text or its listener is present. For example, a null
        // listener with text "OK" still adds an OK button, which closes the dialog.
        if (positiveListener != null || !TextUtils.isEmpty(positiveText))
            builder.setPositiveButton(positiveText, positiveListener);
        if (negativeListener != null || !TextUtils.isEmpty(negativeText))
            builder.setNegativeButton(negativeText, negativeListener);
        if (customView != null)
            builder.setView(customView);
        AlertDialog dialog = builder.create();
        // With no title, the title area is dropped on the created dialog before it is returned and
        // shown.
        if (TextUtils.isEmpty(title))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public static String stackTraceToString(Exception e) {
        String exceptionMessage = "";
        // A null exception gives an empty string. Otherwise the trace is printed into memory,
        // flushed so that nothing is left in the writer's buffer, and decoded as UTF-8.
        if (e != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bytes);
            e.printStackTrace(writer);
            writer.flush();
            writer.close();
            exceptionMessage = DialogUtils.bytesToString(bytes.toByteArray());
        }
        return exceptionMessage;
    }

    public static String formatDate(long timeStamp, final String dateFormat) {
        Date date = new Date(timeStamp);
        // A new formatter is made on each call, with the default locale and time zone; timeStamp
        // is milliseconds since the epoch.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(date);
    }

    public static String md5(String text) {
        MessageDigest messageDigest = null;
        String digest;
        try {
            // Any failure, including a NullPointerException from a null text in toBytes, makes the
            // method return null.
            messageDigest = MessageDigest.getInstance("MD5");
            byte[] messageDigestBytes = messageDigest.digest(toBytes(text));
            // Signum 1 reads the digest as a positive number. toString(16) drops leading zero
            // digits, so a digest whose first byte is 0x0f gives 31 hex digits, and the loop below
            // adds one "0".
            BigInteger number = new BigInteger(1, messageDigestBytes);
            String md5 = number.toString(16);

            // Pad with leading zeros to the full 32 hex digits
            while (md5.length() < 32)
                md5 = String.format("0%s", md5);

            digest = md5;
        } catch (Exception e) {
            digest = null;
        }
        return digest;
    }

    public static byte[] toBytes(String input) {
        return input.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static float getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by density, for example 1920 px at density 3.0 gives 640 dp.
        return (float) dm.heightPixels / dm.density;
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (float) dm.widthPixels / dm.density;
    }

    public static void showKeyboard() {
        InputMethodManager imm;

        imm = (InputMethodManager) AppHolder.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles with SHOW_IMPLICIT, using the application's input method service rather than a
        // particular window.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppHolder.getInstance().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token; this needs a view that is attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isAndroid13OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isNetworkError(ErrorInfo errorInfo) {

        String exceptionStringMessage = "";
        String[] errorMessages = new String[]{
                "java.net.SocketTimeoutException",
                "Communication with the service provider failed",
                "Network is unreachable",
                "Connection timed out",
                "java.net.UnknownHostException",
                "java.net.SocketException",
                "The connection to the server was unsuccessful.",
                "Connection refused",
                "java.net.ConnectException",
                "volley.TimeoutError"
        };

        // An exception takes precedence over an error. The exception's full stack trace is
        // searched, so text from causes and class names also matches, whereas for an error only
        // its message is searched.
        if (errorInfo != null) {
            Exception exception = errorInfo.getException();
            Throwable throwable = errorInfo.getError();
            if (exception != null) {
                exceptionStringMessage = stackTraceToString(exception);
            } else if (throwable != null) {
                exceptionStringMessage = throwable.getMessage();
            }
        }
        boolean hasMatchingError = false;
        // Null errorInfo, or a null or empty message, gives false. Otherwise the first substring
        // match returns true.
        if (!TextUtils.isEmpty(exceptionStringMessage)) {
            for (int i = 0; i < errorMessages.length; i++) {
                if (exceptionStringMessage.contains(errorMessages[i])) {
                    return true;
                }
            }
        }
        return hasMatchingError;
    }

    private static void dismissDialog(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

    /**
     * Called from the show listener, because the dialog's buttons can only be looked up once it
     * has been shown.
     */
    private static void tintPositiveButton(final AlertDialog dialog, Context context, int positiveTextColor, final DialogInterface shownDialog) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(context, positiveTextColor));
    }

    public static int dpToPx(int dp) {
        Resources resources = AppHolder.getInstance().getApplication().getResources();
        // The result is truncated by the int cast. For example, 10 dp at density 2.625 gives
        // 26.25, which becomes 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static void showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, int positiveTextColor, int negativeTextColor) {

        // The negative listener is never null, so a negative button that dismisses the dialog is
        // always added, even when negativeText is empty.
        AlertDialog dlg = createDialog(context, title, message, positiveText, positiveListener, negativeText, (dialog, which) -> dismissDialog(dialog, which), null);

        dlg.setOnShowListener(dialog -> tintPositiveButton(dlg, context, positiveTextColor, dialog));

        dlg.show();

        // Runs after show(), when the negative button exists. Both colors are color resource ids
        // that are resolved through the context.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, negativeTextColor));
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses SHOW_FORCED through the given context, unlike showKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Recursively clears each view's tag and its background's drawable callback, then removes the
     * children of each ViewGroup after unbinding them. AdapterViews are not descended into, since
     * removeAllViews is unsupported on them.
     */
    public static void unbindViews(View view) {
        if (view != null) {
            view.setTag(null);

            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                int childCount = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    unbindViews(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }
}
