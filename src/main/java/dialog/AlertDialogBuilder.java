/*
 * Collects the title, message and button settings in fields, then builds and shows a platform
 * AlertDialog when show() is called. Each setter returns this for chaining, and a later call
 * replaces an earlier value. Each show() call builds a new dialog.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows the app's message dialogs: a title, a message, an OK button (its label and
 * what it does) and, when a label is given, a negative button that only closes the dialog.
 */
public class AlertDialogBuilder {

    private final Context context;
    private Activity ownerActivity;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveLabel;
    private CharSequence negativeLabel;
    private DialogInterface.OnClickListener positiveListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        // Defaults the positive label to the platform's OK string, so a dialog shows a confirming
        // button even if setPositiveButton(String) is never called.
        positiveLabel = context.getString(android.R.string.ok);
    }

    public AlertDialogBuilder setTitle(int titleId) {
        title = context.getString(titleId);
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(int messageId) {
        message = context.getString(messageId);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String label) {
        positiveLabel = label;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String label) {
        negativeLabel = label;
        return this;
    }

    public AlertDialogBuilder setOwnerActivity(Activity activity) {
        ownerActivity = activity;
        return this;
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, positiveListener);
        if (negativeLabel != null) {
            builder.setNegativeButton(negativeLabel, (dialog, which) -> dialog.dismiss());
        }
        AlertDialog dialog = builder.create();
        // The owner activity is optional and is set only when one was given.
        if (ownerActivity != null) {
            dialog.setOwnerActivity(ownerActivity);
        }
        dialog.show();
        return dialog;
    }
}
