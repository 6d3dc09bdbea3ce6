/*
 * Help screen that shows a remote page in an embedded WebView, with a progress dialog that stays
 * up until the first page finishes loading. Links are loaded inside the same WebView, and back
 * presses go to the host activity.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;

public class UserResourcesFragment extends Fragment implements IBackPressListener {

    private OnFragmentBackPressListener listener = null;

    private ImageButton slidingMenuButton = null;

    private ProgressDialog progress;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_resources, null);

    }

    /**
     * Fails at attach time if the host cannot receive the back press that onBackPressed forwards.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentBackPressListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentBackPress");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BrilaLorApplication.sendScreenTracker("Help");

        slidingMenuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
        slidingMenuButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                ((WBHomeActivity) getActivity()).getSlidingMenu().toggle();

            }
        });

        // The dialog is dismissed by onPageFinished or onDestroyView, whichever comes first.
        progress = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));

        // getView() returns the view from onCreateView, which is the same view passed in here.
        WebView myWebView = (WebView) getView().findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClient() {

            // Loading the URL here and returning true keeps every navigation inside this WebView
            // rather than handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Runs for every finished page, not only the first, so the isShowing check makes
            // repeat calls harmless.
            public void onPageFinished(WebView view, String url) {
                if (progress.isShowing())
                    progress.dismiss();
            }
          
            
        });

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setUseWideViewPort(true);

        myWebView.loadUrl("https://www.sample-vendor.example/app/guru/intro.html");
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog before the view goes away, so the dialog does not outlive its
        // window.
        if (progress != null && progress.isShowing())
            progress.dismiss();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press, so the WebView's own page history is never walked back.
        listener.onFragmentBackPress();
        return true;
    }

}
