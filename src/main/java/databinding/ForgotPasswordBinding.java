/*
 * Holds the views of forgot_password, looked up once in the constructor after inflation. The
 * screen uses a ViewFlipper, plus an email field, an error text and a reset button, then a message
 * and a button back to login.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brilalor.android.app.R;

/**
 * The views of layout forgot_password.
 */
public class ForgotPasswordBinding {

    private final View root;
    public final ImageView logoView;
    public final TextView titleView;
    public final ViewFlipper viewFlipper;
    public final EditText editTextEmail;
    public final TextView textViewError;
    public final Button buttonResetPassword;
    public final TextView textViewForgotPassword;
    public final TextView textViewMessage;
    public final Button buttonBackToLogin;

    private ForgotPasswordBinding(View root) {
        this.root = root;
        // If the layout has no view with a given id, findViewById returns null, and that field
        // stays null.
        logoView = root.findViewById(R.id.logo_view);
        titleView = root.findViewById(R.id.title_view);
        viewFlipper = root.findViewById(R.id.view_flipper);
        editTextEmail = root.findViewById(R.id.edit_text_email);
        textViewError = root.findViewById(R.id.text_view_error);
        buttonResetPassword = root.findViewById(R.id.button_reset_password);
        textViewForgotPassword = root.findViewById(R.id.text_view_forgot_password);
        textViewMessage = root.findViewById(R.id.text_view_message);
        buttonBackToLogin = root.findViewById(R.id.button_back_to_login);
    }

    public static ForgotPasswordBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the caller must add getRoot() to a window or a container
        // before the views show.
        return new ForgotPasswordBinding(inflater.inflate(R.layout.forgot_password, null, false));
    }

    public View getRoot() {
        return root;
    }
}
