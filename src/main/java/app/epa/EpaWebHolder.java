/*
 * Binds a meeting list row that shows either a trend graph, drawn by a bundled HTML page in a
 * WebView, or a promo block, along with a collapsible pace section and footer actions. When an
 * item has trends, bind calls loadEpaGraph, which loads the asset page. The WebViewClient then
 * shows the progress bar as the page starts. When the page finishes, it calls the page's
 * renderEPAGraph function through callJs with the item's data and a computed width, then hides the
 * bar. The pace and footer buttons launch update or compare screens through the host's result
 * launcher, but only when the host is the meeting details activity.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.Compare1On1Activity;
import com.brilalor.android.app.meeting.UpdateEPAActivity;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.request.DialogUtils;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

/**
 * Views are looked up once in the constructor. The holder is reused across binds, so each bind
 * resets visibility and listeners from the current item.
 */
public class EpaWebHolder extends BaseViewHolder implements View.OnClickListener {
    private final WebView webView;
    private final WBTextView compareText;
    private final WBTextView updateText;
    private final ProgressBar progressBar;
    private final LinearLayout promoLayout;
    private final Button setPaceButton;
    private final LinearLayout footerLayout;
    private final View footerDivider;
    private final View paceLayout;
    private final ImageView expandIcon;
    /**
     * Log tag shared by this holder's WebViewClient and by the static chrome client.
     */
    private static final String TAG = "a0";
    private final View headerLayout;

    public EpaWebHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);

        webView =  itemView.findViewById(R.id.epa_web_view);
        compareText =  itemView.findViewById(R.id.compare);
        updateText =  itemView.findViewById(R.id.update);
        progressBar = itemView.findViewById(R.id.progress_layout);
        promoLayout = itemView.findViewById(R.id.epa_promo_layout);
        setPaceButton = itemView.findViewById(R.id.set_pace);
        footerLayout = itemView.findViewById(R.id.footerLayout);
        footerDivider = itemView.findViewById(R.id.footer_divider);
        paceLayout =  itemView.findViewById(R.id.pace_layout);
        expandIcon =  itemView.findViewById(R.id.image_view_expandable_icon);
        headerLayout = itemView.findViewById(R.id.parentHeaderLayout);
    }

    /**
     * Launches the update screen with no extras. Any other host activity makes this a no-op, so
     * the pace button does nothing there.
     */
    private void openUpdate(View view) {
        if (hostActivity instanceof New1On1MeetingDetailsActivity) {
            Intent intent = new Intent(hostActivity, UpdateEPAActivity.class);
            ((New1On1MeetingDetailsActivity) hostActivity).getDetailsLauncher().launch(intent);
        }
    }

    /**
     * Sends the item's pending-sync flag as "mode" and the host's index as "from_index". Launching
     * through the host's launcher delivers the result back to the host.
     */
    private void openCompare(MeetingItem meetingsItem, View view) {
        if (hostActivity instanceof New1On1MeetingDetailsActivity) {
            Intent intent = new Intent(hostActivity, Compare1On1Activity.class);
            intent.putExtra("mode", meetingsItem.isPendingSync());
            intent.putExtra("from_index", ((WBSuperActivity) hostActivity).getFromIndex());
            ((New1On1MeetingDetailsActivity) hostActivity).getDetailsLauncher().launch(intent);
        }
    }

    /**
     * Like openUpdate, but it adds the host's "from_index"; the footer's update action uses it.
     */
    private void openUpdateFromIndex(View view) {
        if (hostActivity instanceof New1On1MeetingDetailsActivity) {
            Intent intent = new Intent(hostActivity, UpdateEPAActivity.class);
            intent.putExtra("from_index", ((WBSuperActivity) hostActivity).getFromIndex());
            ((New1On1MeetingDetailsActivity) hostActivity).getDetailsLauncher().launch(intent);
        }
    }

    /**
     * Returning true for move events consumes them, so drags never reach the WebView and it does
     * not scroll or pan the graph. Other actions return false and pass through.
     */
    private static boolean isMoveAction(View view, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    /**
     * Loads the bundled meeting page and draws the graph once it has loaded. It runs on every bind
     * of an item that shows trends, so each rebind reloads the page.
     */
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    private void loadEpaGraph(MeetingItem meetingsItem) {
        // JavaScript must be on for callJs to run renderEPAGraph. File URLs are still barred from
        // reaching other file or universal origins, even though the page itself comes from assets.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        String urlString = "file:///android_asset/index_meeting.html";
        webView.loadUrl(urlString);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setOnTouchListener(EpaWebHolder::isMoveAction);
        // A new client is set on each load, so its callbacks capture this bind's item and not one
        // from an earlier bind.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoadingOnPageStart(EpaWebHolder.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Example: on a 360 dp wide screen the page receives 328, the screen width in
                    // dp minus 32. The height argument is passed as 145.
                    int width = (int) DialogUtils.getScreenWidthDp(BrilaLorApplication.getInstance()) - 32;
                    callJs(view, "renderEPAGraph", meetingsItem.getAttachments(), meetingsItem.getMetadata(), meetingsItem.getTrendOwner(),
                            meetingsItem.getTrendUserId(), width, 145);
                    // If building or loading the call throws, the catch skips this line and the
                    // progress bar stays visible.
                    hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, error.toString());

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.e(TAG, errorResponse.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops the failing load before the dialog appears. The dialog only
                // informs the user and offers a dismiss button; there is no way to proceed.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    static void showLoadingOnPageStart(EpaWebHolder viewHolder) {
        viewHolder.showProgress();
    }

    /**
     * Builds a javascript: URL that calls method with params joined by commas. String values are
     * single-quoted, with backslash, quote, newline and carriage return escaped. Any other value
     * is appended through its string form, and null becomes the bare word null. Example: callJs(v,
     * "f", "it's", 5) loads javascript:f('it\'s',5).
     */
    public void callJs(WebView view, String method, Object... params) {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(method);
        sb.append("(");
        String delim = "";
        for (Object o : params) {
            sb.append(delim);
            final boolean quote = o instanceof String;
            if (quote) sb.append("'");
            if (quote) {
                sb.append(((String) o).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r"));
            } else {
                sb.append(o);
            }
            if (quote) sb.append("'");
            delim = ",";
        }
        sb.append(")");
        String jsCall = sb.toString();
        view.loadUrl(jsCall);
    }

    /**
     * Hides the bar first, then shows it and brings it above the WebView so it covers the graph
     * while the page loads.
     */
    private void showProgress() {
        hideProgress();
        if (progressBar != null) {
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind(int pos, ListItem listItem, MultiTypeAdapter.ItemClickListener2 listener) {
        // A null item leaves the row untouched. The arrow is synced to the pace section's current
        // visibility because that state lives in the reused view, not in the item.
        if (listItem != null) {
            headerLayout.setOnClickListener(this);

            if (paceLayout.getVisibility() == View.VISIBLE) {
                expandIcon.setImageResource(R.drawable.arrow_up);
            } else {
                expandIcon.setImageResource(R.drawable.arrow_down);
            }
            MeetingItem meetingsItem = (MeetingItem) listItem;

            // With trends, the graph, spinner and footer are shown and the page reloads. Without
            // trends, only the promo shows and no page load happens.
            if (meetingsItem.isShowTrends()) {
                promoLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
                footerDivider.setVisibility(View.VISIBLE);
                loadEpaGraph(meetingsItem);
            } else {
                promoLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                footerDivider.setVisibility(View.GONE);
            }

            // An interval counts as recurring unless it is empty, "0" or the text "null". For
            // example, "14" wires the pace button, while "0" leaves it without a listener.
            boolean isRecurring = !TextUtils.isEmpty(meetingsItem.getInterval()) && !"0".equals(meetingsItem.getInterval()) && !"null".equals(meetingsItem.getInterval());

            // While the item is pending sync, pace and update are disabled by clearing their
            // listeners, which also drops listeners left from an earlier bind. Compare stays
            // active and receives the pending flag instead.
            if (isRecurring && !meetingsItem.isPendingSync()) {
                setPaceButton.setOnClickListener(view -> openUpdate(view));
            } else {
                setPaceButton.setOnClickListener(null);
            }

            compareText.setOnClickListener(view -> openCompare(meetingsItem, view));
            if (!meetingsItem.isPendingSync()) {
                updateText.setOnClickListener(view -> openUpdateFromIndex(view));
            } else {
                updateText.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.parentHeaderLayout) {
            if (paceLayout.getVisibility() == View.VISIBLE) {
                paceLayout.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.arrow_down);
            } else {
                paceLayout.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.arrow_up);
            }
        }
    }

    /**
     * One client is shared by all holders. Console messages are logged, and returning false keeps
     * the default handling. Alerts are logged, shown as a toast through the application context,
     * and then passed to the default handling.
     */
    private static final WebChromeClient chromeClient = new WebChromeClient() {
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(TAG, "" + consoleMessage.message());
            return false;
        }

        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.e(TAG, "" + message);
            Toast.makeText(BrilaLorApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {

        }
    };

    /**
     * Called by showProgress before it shows the bar, and again after the graph call in
     * onPageFinished.
     */
    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.bringToFront();
            progressBar.setVisibility(View.GONE);
        }
    }

    static String getTag() {
        return TAG;
    }

}
