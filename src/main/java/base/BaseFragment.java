/*
 * Supplies fragments with an empty full-size frame from onCreateView, which setContentLayout later
 * fills, and with one lazily made wait dialog that is dismissed when the view is destroyed.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dialog.DialogFactory;

/**
 * The frame of the app's fragments: onCreateView gives an empty container that setContentLayout
 * fills, plus a wait dialog and short messages.
 */
public class BaseFragment extends Fragment {

    private FrameLayout contentView;
    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(inflater.getContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }

    /** Puts the fragment's layout into the container made by onCreateView. */
    public void setContentLayout(int layoutId) {
        // contentView exists only after onCreateView, so this must be called from then on; earlier
        // views are removed first, so repeated calls replace the layout.
        contentView.removeAllViews();
        LayoutInflater.from(contentView.getContext()).inflate(layoutId, contentView, true);
    }

    public void showProgress() {
        Activity activity = getActivity();
        // No dialog is made or shown while the fragment is detached or its activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            // Made once per fragment and reused, bound to the activity it was first made with.
            progressDialog = DialogFactory.createProgressDialog(activity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message, int duration) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, duration).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so the dialog does not stay on screen after it.
        hideProgress();
        super.onDestroyView();
    }
}
