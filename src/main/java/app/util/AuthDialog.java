/*
 * Builds a credentials prompt from the dialog_http_auth layout at construction, showing the host
 * in its description, and reports the outcome through two optional listeners. OK, or the Done
 * action on the password field, hands host, realm, username and password to the
 * CredentialsListener. Cancel, the back key or a touch outside goes to the CancelListener.
 * Listeners are read only when the user acts, so they can be set after construction, before show.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.brilalor.android.app.R;

/**
 * Prompts for HTTP auth credentials and passes host and realm back to the listener unchanged.
 */
public class AuthDialog {

    private final Context context;
    private final String host;
    private final String realm;

    private AlertDialog dialog;
    private TextView passwordView;
    private TextView usernameView;

    private CredentialsListener credentialsListener;
    private CancelListener cancelListener;

    public AuthDialog(Context context, String host, String realm) {
        this.context = context;
        this.host = host;
        this.realm = realm;

        // buildDialog runs in the constructor, so the dialog and both text views exist before show
        // or any callback uses them.
        buildDialog();
    }

    private void buildDialog()
    {
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_http_auth, null);

        TextView authDescription = (TextView) dialogView.findViewById(R.id.authentication_text);

        authDescription.setText(String.format(context.getString(R.string.sign_in_to), host));

        usernameView = (TextView) dialogView.findViewById(R.id.username_edit);
        passwordView = (TextView) dialogView.findViewById(R.id.password_edit);
        passwordView.setOnEditorActionListener((v, id, event) -> onEditorAction(v, id, event));

        dialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(R.string.text_button_ok, (dialog, which) -> onPositiveClick(dialog, which))
                .setNegativeButton(R.string.text_button_cancel, (dialog, which) -> onNegativeClick(dialog, which))
                .setOnCancelListener((dialog) -> onDismiss(dialog) )
                .create();

        // Asks for the soft keyboard to open with the window so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private String getPassword()
    {
        return passwordView.getText().toString();
    }

    private String getUsername()
    {
        return usernameView.getText().toString();
    }

    private boolean onEditorAction(TextView v, int id, KeyEvent event)
    {
        // Done on the password field is treated as pressing OK by clicking the positive button, so
        // the same listener path runs and the dialog closes; returning true consumes the action,
        // while other actions fall through to default handling.
        if (id == EditorInfo.IME_ACTION_DONE)
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        }
        return false;
    }

    private void onPositiveClick(DialogInterface dialog, int which)
    {
        // With no listener set, the typed values are discarded; the dialog still closes because
        // AlertDialog buttons dismiss it.
        if (credentialsListener != null)
            credentialsListener.onCredentials(host, realm, getUsername(), getPassword());
    }

    private void onNegativeClick(DialogInterface dialog, int which)
    {
        if (cancelListener != null)
            cancelListener.onCancel();
    }

    /**
     * Runs only on cancel, not on every dismiss, so pressing OK never reaches the CancelListener.
     */
    private void onDismiss(DialogInterface dialog)
    {
        if (cancelListener != null)
            cancelListener.onCancel();
    }

    public interface CredentialsListener
    {
        void onCredentials(String host, String realm, String username, String password);
    }

    public void setCredentialsListener(CredentialsListener listener)
    {
        credentialsListener = listener;
    }

    public interface CancelListener
    {
        void onCancel();
    }

    public void setCancelListener(CancelListener listener)
    {
        cancelListener = listener;
    }

    public void show()
    {
        // Focus is requested after showing so the cursor starts in the username field.
        dialog.show();
        usernameView.requestFocus();
    }

}
