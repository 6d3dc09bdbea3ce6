/*
 * Shows the help pages in a WebView, loaded from the server address that ServerConfig gives. The
 * screen view is recorded each time the view is created.
 */
package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;

import app.util.ServerConfig;

/**
 * User resources: the help pages from the server, shown in a WebView. Links open inside the
 * WebView.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BrilaLorApplication.trackScreen("Help");
        WebView webView = view.findViewById(R.id.webview);
        // A WebViewClient keeps followed links inside this WebView instead of passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        // The page address is the configured server base URL followed by a fixed path.
        webView.loadUrl(ServerConfig.getInstance().getBaseUrl() + "/app/guru/intro.html");
    }
}
