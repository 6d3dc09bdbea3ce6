/*
 * Shows one member's profile screen. onCreateView reads the profile id from the arguments and
 * looks up every view. onViewCreated and swipe-to-refresh then start fetchMemberProfile, and on
 * success the fetch listener reads the parsed profile back from the shared fetcher and runs the
 * section binds on the UI thread. Each bind fills one section (header, team bubble chart in a
 * WebView, badges and recent workstreams, key results, objectives, summary counts, velocity) from
 * the memberProfile field, and shows that section's no-data layout when its list is empty or null.
 * onClick either opens other screens, using ids stored in view tags, or passes the profile to the
 * listener registered through setViewAllListener.
 */
package com.brilalor.android.app.memberprofile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.objectives.GoalDetail;
import com.brilalor.android.app.objectives.KeyResultActivity;
import com.brilalor.android.app.objectives.ObjectiveDetailsActivity;
import com.brilalor.android.app.teamwork.ActionItemListActivity;

import base.BaseFragment;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import app.decor.SwipeObjectiveItem;
import image.ImageLoader;
import app.list.ListItem;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.Logger;
import app.util.ServerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and refresh listener: the clickable views registered in the bind*Views
 * methods all point back to onClick, and the swipe layout points to onRefresh.
 */
public class MemberProfileFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private TextView mResultAchievedText;
    private TextView mManagerNameText;
    private TextView mActionCompleteText;
    private TextView mBadgeReceivedText;
    private TextView mCommentsBadgeGivenText;
    private TextView mKeyResultSummaryText;
    private NetworkImageView mProfileImage;
    private NetworkImageView mCoverImage;
    private TextView mMemberNameText;
    private TextView mReportsToText;
    private TextView mDescriptionText;
    private RecyclerView mBadgeRecyclerView;
    private NestedScrollView mMomentumScrollView;
    private TextView mViewMoreBadgesText;
    /**
     * Last badge list read from the profile, kept so the view-more tap can rebind the same list in
     * its expanded form without reading the profile again.
     */
    private List<MemberProfileBadge> mBadges;
    /**
     * Created on the first non-empty badge bind and then reused by later refreshes and by the
     * view-more tap.
     */
    private MemberBadgeAdapter mBadgeAdapter;
    private LinearLayout mTeamManagementNoDataLayout;
    private LinearLayout mBadgeNoDataLayout;
    private WebView mWebView;
    /**
     * Reassigned from DataFactory on each fetch; the success path reads the parsed profile back
     * from this same field, so it must hold the instance that ran the request.
     */
    private MemberProfileFetcher mMemberProfileService;
    private CustomSwipeToRefresh mSwipeRefreshLayout;
    private ConstraintLayout mKeyResultRow1;
    private ConstraintLayout mKeyResultRow2;
    private ConstraintLayout mKeyResultRow3;
    private TextView mKeyResultText1;
    private TextView mKeyResultText2;
    private TextView mKeyResultText3;
    private TextView mKeyResultAchieved1;
    private TextView mKeyResultAchieved2;
    private TextView mKeyResultAchieved3;
    private TextView mKeyResultTarget1;
    private TextView mKeyResultTarget2;
    private TextView mKeyResultTarget3;
    private RelativeLayout mKeyResultViewAllLayout;
    private LinearLayout mKeyResultNoDataLayout;
    /**
     * Set by the hosting screen through setViewAllListener; it receives the loaded profile when a
     * view-all control is tapped.
     */
    private MemberProfileListener mViewAllListener;
    /**
     * Current profile, replaced on each successful fetch and read by every bind method and by
     * onClick; it stays null until a fetch succeeds with a profile.
     */
    private MemberProfile memberProfile;
    private ConstraintLayout mObjectiveRow1;
    private ConstraintLayout mObjectiveRow2;
    private ConstraintLayout mObjectiveRow3;
    private TextView mDaysLeftRow1Text;
    private TextView mPercentageRow1Text;
    private TextView mDaysLeftRow2Text;
    private TextView mPercentageRow2Text;
    private TextView mDaysLeftRow3Text;
    private TextView mPercentageRow3Text;
    private TextView mObjectiveViewAll;
    private ImageView mObjectiveViewAllImage;
    /**
     * Built on the first fetch and reused on every later one, so refreshes share a single callback
     * object.
     */
    private ResponseListener mMemberProfileListener;
    private TextView mObjectiveHeader1;
    private TextView mObjectiveHeader2;
    private TextView mObjectiveHeader3;
    private ImageView mObjectiveNoDataImage;
    private TextView mObjectiveNoData;
    private TextView mWsHeadingText;
    private RelativeLayout mWsRow1;
    private RelativeLayout mWsRow2;
    private RelativeLayout mWsRow3;
    private RelativeLayout mWsRow4;
    private RelativeLayout mWsRow5;
    private TextView mWsRow1Text;
    private TextView mWsRow2Text;
    private TextView mWsRow3Text;
    private TextView mWsRow4Text;
    private TextView mWsRow5Text;
    private TextView mAiInFlightText;
    private TextView mVelocityActionCompleteText;
    /**
     * Profile to load, read from the fragment arguments under key_profile_id; it stays null when
     * the fragment has no arguments.
     */
    private String mProfileId;
    /**
     * Signed-in user's code as a string, compared with the profile's user id to choose the screen
     * title.
     */
    private String mLoggedInUserId;



    /**
     * Chrome client for the bubble chart page: it logs console output and shows JavaScript alerts
     * as a long toast.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            Logger.d("" + cmsg.message());
            // Returning false leaves the console message unhandled, so the WebView also applies
            // its default console handling.
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.d("" + message);
            Toast.makeText(BrilaLorApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            // After the toast, the default handling decides how the alert's JsResult is completed.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {

        }

    };

    // Calls the page's renderBubbleChart function; string arguments are passed as quoted string literals.
    private void renderBubbleChart(WebView webView, Object... args) {
        // The separator starts empty so no comma comes before the first argument; after each
        // argument it becomes a comma.
        String argStr = "";
        StringBuilder sb = new StringBuilder();
        sb.append("renderBubbleChart");
        sb.append("(");
        for (Object arg : args) {
            // JSONObject.quote turns strings into quoted JavaScript literals with quotes and
            // backslashes escaped. Other objects use toString, so a JSONArray becomes an array
            // literal and an int becomes a number. For example, (team, 328, 328) yields
            // renderBubbleChart([...],328,328).
            sb.append(argStr).append(arg instanceof String ? JSONObject.quote((String) arg) : arg);
            argStr = ",";
        }
        // The result callback is null, so any value the page function returns is ignored.
        webView.evaluateJavascript(sb.append(")").toString(), null);
    }
    /**
     * Sets the profile id and request key on the fetcher and runs it. The listener tells requests
     * apart by the key's second part, so fetch_member_profile here must match the checks in
     * createFetchListener.
     */
    private void fetchMemberProfile() {
        // DataFactory hands out the fetcher for MEMBER_PROFILE; the cast assumes it has that type.
        mMemberProfileService = (MemberProfileFetcher) DataFactory.getInstance(DataFactory.DataType.MEMBER_PROFILE);
        CompositeKey key = new CompositeKey("member_profile", "fetch_member_profile");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("key_profile_id", mProfileId);
        mMemberProfileService.setParams(params);
        mMemberProfileService.setKey(key);
        if (mMemberProfileListener == null) {
            mMemberProfileListener = createFetchListener();
        }
        mMemberProfileService.setListener(mMemberProfileListener);
        mMemberProfileService.execute(true);
    }

    /**
     * Callback for the profile fetch. Success and error both end by hiding the progress indicator,
     * and all view work is posted through runOnUiThread.
     */
    private EmptyResponseListener createFetchListener() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {
                // On success the data object is the request key, not the profile; bindAll reads
                // the profile itself from the fetcher.
                CompositeKey requestedKey = (CompositeKey) dataObject;
                final String second = requestedKey.getSecond();
                if ("fetch_member_profile".equals(second)) {
                    // Skipped when the fragment has no activity, so a response that arrives after
                    // leaving the screen touches no views.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> bindAll());
                }
                hideProgress();
            }

            // Reads the profile from the fetcher, then runs the section binds in order; a null
            // profile leaves every section as it was. Every bind reads memberProfile, so the field
            // has to be set first.
            private void bindAll() {
                memberProfile = mMemberProfileService.getProfile();
                if (memberProfile != null) {
                    bindProfileHeader();
                    loadBubbleChart();
                    bindBadges();
                    bindKeyResults();
                    bindObjectives();
                    bindSummary();
                    bindVelocity();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object request) {
                // A network failure shows the check-connection message for any request. Other
                // failures show the profile fetch error when the request is this fetch's key.
                // Anything else shows the error's own message through the host activity.
                if (DialogUtils.isNetworkError(error)) {
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> showCheckInternetError());
                } else if (request instanceof CompositeKey) {
                    final String second = ((CompositeKey) request).getSecond();
                    if ("fetch_member_profile".equals(second)) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(() -> showFetchError());
                    }
                } else if (getActivity() instanceof WBSuperActivity) {
                    ((WBSuperActivity) getActivity()).showErrorDialogAsync(error.getMessage());
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                // Shows the host's unauthorised dialog; the cast assumes the host is a
                // WBSuperActivity.
                if (getActivity() != null)
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
            }

            @Override
            public void onCancel() {
                // On cancel the progress indicator is shown, not hidden.
                showProgress();
            }

            private void showFetchError() {
                ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.fetch_member_profile_error));
            }

            private void showCheckInternetError() {
                ((WBSuperActivity) getActivity()).showMessageDialogAsync(getString(R.string.text_message_check_internet));
            }
        };
    }

    private void bindSummaryViews(View view) {
        mKeyResultSummaryText = view.findViewById(R.id.key_result);
        mResultAchievedText = view.findViewById(R.id.result_achieved);
        mActionCompleteText = view.findViewById(R.id.action_complete);
        mBadgeReceivedText = view.findViewById(R.id.badge_received);
        mCommentsBadgeGivenText = view.findViewById(R.id.comments_badge_given);
    }

    private void bindBadgeViews(View view) {
        mBadgeRecyclerView = view.findViewById(R.id.badge_recycler_view);
        // The layout manager gets the application context taken from AppHolder.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
        mBadgeRecyclerView.setLayoutManager(layoutManager);
        // Nested scrolling starts off so the collapsed badge list scrolls with the page. The
        // view-more tap turns it on after giving the scroll container a fixed height.
        mBadgeRecyclerView.setNestedScrollingEnabled(false);
        mMomentumScrollView = view.findViewById(R.id.momentum_scroll_view);
        mViewMoreBadgesText = view.findViewById(R.id.view_more_badges);
        mViewMoreBadgesText.setOnClickListener(this);
        mBadgeNoDataLayout = view.findViewById(R.id.momentum_no_data_layout);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindWebView(View view) {
        // Prepares the chart WebView. JavaScript is enabled so renderBubbleChart can run in the
        // page, and pages loaded from file URLs may not reach other file or universal origins.
        mTeamManagementNoDataLayout = view.findViewById(R.id.team_management_no_data_layout);
        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * All three rows share the same child ids, so each child is looked up inside its own row to
     * get distinct views.
     */
    private void bindKeyResultViews(View view) {
        mKeyResultRow1 = view.findViewById(R.id.key_result_row1);
        mKeyResultRow1.setOnClickListener(this);
        mKeyResultRow2 = view.findViewById(R.id.key_result_row2);
        mKeyResultRow2.setOnClickListener(this);
        mKeyResultRow3 = view.findViewById(R.id.key_result_row3);
        mKeyResultRow3.setOnClickListener(this);
        mKeyResultText1 = mKeyResultRow1.findViewById(R.id.key_result_text);
        mKeyResultText2 = mKeyResultRow2.findViewById(R.id.key_result_text);
        mKeyResultText3 = mKeyResultRow3.findViewById(R.id.key_result_text);
        mKeyResultAchieved1 = mKeyResultRow1.findViewById(R.id.key_result_achieved_text);
        mKeyResultAchieved2 = mKeyResultRow2.findViewById(R.id.key_result_achieved_text);
        mKeyResultAchieved3 = mKeyResultRow3.findViewById(R.id.key_result_achieved_text);
        mKeyResultTarget1 = mKeyResultRow1.findViewById(R.id.key_result_target_text);
        mKeyResultTarget2 = mKeyResultRow2.findViewById(R.id.key_result_target_text);
        mKeyResultTarget3 = mKeyResultRow3.findViewById(R.id.key_result_target_text);
        mKeyResultViewAllLayout = view.findViewById(R.id.key_result_view_all_layout);
        mKeyResultViewAllLayout.setOnClickListener(this);
        mKeyResultNoDataLayout = view.findViewById(R.id.key_result_no_data_layout);
    }

    private void bindObjectiveViews(View view) {
        mObjectiveRow1 = view.findViewById(R.id.objective_row1);
        mObjectiveRow1.setOnClickListener(this);
        mObjectiveRow2 = view.findViewById(R.id.objective_row2);
        mObjectiveRow2.setOnClickListener(this);
        mObjectiveRow3 = view.findViewById(R.id.objective_row3);
        mObjectiveRow3.setOnClickListener(this);
        mObjectiveHeader1 = mObjectiveRow1.findViewById(R.id.objective_header);
        mObjectiveHeader2 = mObjectiveRow2.findViewById(R.id.objective_header);
        mObjectiveHeader3 = mObjectiveRow3.findViewById(R.id.objective_header);
        mDaysLeftRow1Text = mObjectiveRow1.findViewById(R.id.objective_days_left);
        mDaysLeftRow2Text = mObjectiveRow2.findViewById(R.id.objective_days_left);
        mDaysLeftRow3Text = mObjectiveRow3.findViewById(R.id.objective_days_left);
        mPercentageRow1Text = mObjectiveRow1.findViewById(R.id.objective_percentage);
        mPercentageRow2Text = mObjectiveRow2.findViewById(R.id.objective_percentage);
        mPercentageRow3Text = mObjectiveRow3.findViewById(R.id.objective_percentage);
        mObjectiveViewAll = view.findViewById(R.id.objective_view_all);
        mObjectiveViewAll.setOnClickListener(this);
        mObjectiveViewAllImage = view.findViewById(R.id.objective_view_all_image);
        mObjectiveViewAllImage.setOnClickListener(this);
        mObjectiveNoData = view.findViewById(R.id.objective_no_data);
        mObjectiveNoDataImage = view.findViewById(R.id.objective_no_data_image);
    }

    /**
     * Looks up the header views, then hands off to each section's binder. It runs from
     * onCreateView, before onViewCreated starts the fetch, so every field a bind writes to is
     * already set.
     */
    private void bindViews(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mMemberNameText = view.findViewById(R.id.member_name);
        mReportsToText = view.findViewById(R.id.reports_to);
        mManagerNameText = view.findViewById(R.id.manager_name);
        mManagerNameText.setOnClickListener(this);
        mCoverImage = view.findViewById(R.id.cover_image);
        mProfileImage = view.findViewById(R.id.profile_image);
        mDescriptionText = view.findViewById(R.id.description_text_view);
        bindWebView(view);
        bindBadgeViews(view);
        bindWorkStreamViews(view);
        bindKeyResultViews(view);
        bindObjectiveViews(view);
        bindSummaryViews(view);
        bindVelocityViews(view);
    }

    /**
     * Five fixed workstream rows. The click listener sits on the text inside each row, and onClick
     * reads the WorkstreamSummary stored on that text's tag.
     */
    private void bindWorkStreamViews(View view) {
        mWsHeadingText = view.findViewById(R.id.ws_heading_text);
        mWsRow1 = view.findViewById(R.id.ws_row_1);
        mWsRow2 = view.findViewById(R.id.ws_row_2);
        mWsRow3 = view.findViewById(R.id.ws_row_3);
        mWsRow4 = view.findViewById(R.id.ws_row_4);
        mWsRow5 = view.findViewById(R.id.ws_row_5);
        mWsRow1Text = mWsRow1.findViewById(R.id.ws_text);
        mWsRow1Text.setOnClickListener(this);
        mWsRow2Text = mWsRow2.findViewById(R.id.ws_text);
        mWsRow2Text.setOnClickListener(this);
        mWsRow3Text = mWsRow3.findViewById(R.id.ws_text);
        mWsRow3Text.setOnClickListener(this);
        mWsRow4Text = mWsRow4.findViewById(R.id.ws_text);
        mWsRow4Text.setOnClickListener(this);
        mWsRow5Text = mWsRow5.findViewById(R.id.ws_text);
        mWsRow5Text.setOnClickListener(this);
    }

    private void bindVelocityViews(View view) {
        mAiInFlightText = view.findViewById(R.id.ai_in_flight);
        mVelocityActionCompleteText = view.findViewById(R.id.velocity_action_complete);
    }

    /**
     * Stores the profile id in the fragment arguments; onCreateView reads it back under the same
     * key.
     */
    public static MemberProfileFragment newInstance(String profileId) {
        Bundle args = new Bundle();
        args.putString("key_profile_id", profileId);
        MemberProfileFragment fragment = new MemberProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the bundled chart page only when the team array has entries, and draws the chart in
     * onPageFinished, once the page's function exists. A null or empty team shows the no-data
     * layout instead.
     */
    private void loadBubbleChart() {
        JSONArray bubbleData = memberProfile.getTeam();
        if (bubbleData != null && bubbleData.length() > 0) {
            mWebView.loadUrl("file:///android_asset/bubble_chart.html");
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // The width is the screen width in dp minus 32. For example, a 360 dp
                        // screen gives 328, which is passed as both width and height.
                        int width = (int) DialogUtils.getScreenWidthDp(BrilaLorApplication.getInstance()) - 32;
                        // The explicit array is spread by varargs into three arguments: the team
                        // data, the width and the height.
                        renderBubbleChart(view, new Object[]{bubbleData, width, width});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Hides the progress shown in onPageStarted, even when rendering threw.
                    hideProgress();
                }
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return super.shouldInterceptRequest(view, request);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    showProgress();
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Cancelling the handler stops the load over the certificate error; the dialog
                    // only informs the user and is skipped when the fragment has no activity.
                    handler.cancel();
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                        builder.setNegativeButton("cancel", (dialog, which) -> dialog.dismiss());
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Logger.d(error.toString());
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    Logger.d(errorResponse.toString());
                }
            });
        } else {
            mTeamManagementNoDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the summary counts. Color.parseColor throws IllegalArgumentException if the progress
     * colour string is not a colour it recognises.
     */
    private void bindSummary() {
        mKeyResultSummaryText.setText(memberProfile.getKeyResults());
        mResultAchievedText.setText(memberProfile.getProgress());
        mResultAchievedText.setTextColor(Color.parseColor(memberProfile.getProgressColor()));
        mActionCompleteText.setText(memberProfile.getAi());
        mBadgeReceivedText.setText(memberProfile.getBadgesReceived());
        mCommentsBadgeGivenText.setText(memberProfile.getCommentAndBadgesGiven());
    }

    /**
     * Hides all three rows and clears their tags, along with the view-all and no-data layouts, so
     * a refresh with fewer items leaves no old rows or old ids for onClick.
     */
    private void bindKeyResults() {
        List<ListItem> keyResultList = memberProfile.getKeyResultList();
        mKeyResultRow1.setVisibility(View.GONE);
        mKeyResultRow1.setTag(null);
        mKeyResultRow2.setVisibility(View.GONE);
        mKeyResultRow2.setTag(null);
        mKeyResultRow3.setVisibility(View.GONE);
        mKeyResultRow3.setTag(null);
        mKeyResultViewAllLayout.setVisibility(View.GONE);
        mKeyResultNoDataLayout.setVisibility(View.GONE);
        if (keyResultList != null && keyResultList.size() > 0) {
            // The index is held in a one-element array, and the loop uses it as a plain counter.
            for (final int[] i = {0}; i[0] < keyResultList.size(); i[0]++) {
                // Rows are chosen by list position, not by the count of matches. A non-GoalDetail
                // at index 1 leaves row 2 hidden while index 2 still fills row 3, and indices past
                // 2 match no case.
                if (keyResultList.get(i[0]) instanceof GoalDetail) {
                    GoalDetail keyResult = (GoalDetail) keyResultList.get(i[0]);
                    switch (i[0]) {
                        case 0:
                            mKeyResultRow1.setVisibility(View.VISIBLE);
                            // The tag holds the key that onClick sends as metric_id to the key
                            // result screen.
                            mKeyResultRow1.setTag(keyResult.getKey());
                            mKeyResultText1.setText(keyResult.getTitle());
                            mKeyResultAchieved1.setText(keyResult.getOwnerName());
                            // The goal description value is parsed as the colour for the achieved
                            // text.
                            mKeyResultAchieved1.setTextColor(Color.parseColor(keyResult.getGoalDescription()));
                            mKeyResultTarget1.setText(keyResult.getGoalName());
                            break;
                        case 1:
                            mKeyResultRow2.setVisibility(View.VISIBLE);
                            mKeyResultRow2.setTag(keyResult.getKey());
                            mKeyResultText2.setText(keyResult.getTitle());
                            mKeyResultAchieved2.setText(keyResult.getOwnerName());
                            mKeyResultAchieved2.setTextColor(Color.parseColor(keyResult.getGoalDescription()));
                            mKeyResultTarget2.setText(keyResult.getGoalName());
                            break;
                        case 2:
                            mKeyResultRow3.setVisibility(View.VISIBLE);
                            mKeyResultRow3.setTag(keyResult.getKey());
                            mKeyResultText3.setText(keyResult.getTitle());
                            mKeyResultAchieved3.setText(keyResult.getOwnerName());
                            mKeyResultAchieved3.setTextColor(Color.parseColor(keyResult.getGoalDescription()));
                            mKeyResultTarget3.setText(keyResult.getGoalName());
                            break;

                    }
                }
            }
            // View-all appears only when there are more items than rows: four items show three
            // rows plus view-all, while exactly three show no view-all.
            if (keyResultList.size() > 3) {
                mKeyResultViewAllLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mKeyResultNoDataLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds the badge list, then the recent workstreams heading and rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void bindBadges() {
        mBadges = memberProfile.getBadges();
        if (mBadges != null && mBadges.size() > 0) {
            mBadgeRecyclerView.setVisibility(View.VISIBLE);
            if (mBadgeAdapter == null) {
                mBadgeAdapter = new MemberBadgeAdapter();
                mBadgeRecyclerView.setAdapter(mBadgeAdapter);
            }
            // Binds with true here; the view-more tap rebinds the same list with false.
            mBadgeAdapter.setBadges(mBadges, true);
            mBadgeAdapter.notifyDataSetChanged();
            // The view-more link shows only when there are more than three badges.
            if (mBadges.size() > 3) {
                mViewMoreBadgesText.setVisibility(View.VISIBLE);
            }
        } else {
            mBadgeNoDataLayout.setVisibility(View.VISIBLE);
        }
        List<WorkstreamSummary> workstreams = memberProfile.getRecentWorkstreams();
        if (workstreams != null && workstreams.size() > 0) {
            mWsHeadingText.setVisibility(View.VISIBLE);
            // The heading comes from a format resource filled in with the member's first name.
            mWsHeadingText.setText(String.format(getString(R.string.member_ws_text), memberProfile.getFirstName()));
            // The row is chosen by index, up to five rows. The return at the fifth row ends the
            // whole method, so a sixth or later workstream is never read.
            for (final int[] i = {0}; i[0] < workstreams.size(); i[0]++) {
                WorkstreamSummary summary = workstreams.get(i[0]);
                switch (i[0]) {
                    case 0:
                        mWsRow1.setVisibility(View.VISIBLE);
                        mWsRow1Text.setText(summary.getWorkstreamName());
                        // The whole summary object is the tag, so onClick can read both the
                        // workstream id and its name.
                        mWsRow1Text.setTag(summary);
                        break;
                    case 1:
                        mWsRow2.setVisibility(View.VISIBLE);
                        mWsRow2Text.setText(summary.getWorkstreamName());
                        mWsRow2Text.setTag(summary);
                        break;
                    case 2:
                        mWsRow3.setVisibility(View.VISIBLE);
                        mWsRow3Text.setText(summary.getWorkstreamName());
                        mWsRow3Text.setTag(summary);
                        break;
                    case 3:
                        mWsRow4.setVisibility(View.VISIBLE);
                        mWsRow4Text.setText(summary.getWorkstreamName());
                        mWsRow4Text.setTag(summary);
                        break;
                    case 4:
                        mWsRow5.setVisibility(View.VISIBLE);
                        mWsRow5Text.setText(summary.getWorkstreamName());
                        mWsRow5Text.setTag(summary);
                        return;
                }
            }
        }
    }

    /**
     * This mirrors bindKeyResults: up to three rows chosen by list index, items that are not
     * SwipeObjectiveItem leave their row hidden, and the tag holds the id used by onClick.
     */
    private void bindObjectives() {
        List<ListItem> objectives = memberProfile.getObjectives();
        mObjectiveRow1.setVisibility(View.GONE);
        mObjectiveRow1.setTag(null);
        mObjectiveRow2.setVisibility(View.GONE);
        mObjectiveRow2.setTag(null);
        mObjectiveRow3.setVisibility(View.GONE);
        mObjectiveRow3.setTag(null);
        mObjectiveViewAll.setVisibility(View.GONE);
        mObjectiveViewAllImage.setVisibility(View.GONE);
        mObjectiveNoData.setVisibility(View.GONE);
        mObjectiveNoDataImage.setVisibility(View.GONE);
        if (objectives != null && objectives.size() > 0) {
            for (final int[] i = {0}; i[0] < objectives.size(); i[0]++) {
                if (objectives.get(i[0]) instanceof SwipeObjectiveItem) {
                    SwipeObjectiveItem keyResult = (SwipeObjectiveItem) objectives.get(i[0]);
                    switch (i[0]) {
                        case 0:
                            mObjectiveRow1.setVisibility(View.VISIBLE);
                            mObjectiveRow1.setTag(keyResult.getKey());
                            mObjectiveHeader1.setText(keyResult.getTitle());
                            // days_left is a format resource filled in with the days-left value in
                            // the device's default locale.
                            mDaysLeftRow1Text.setText(String.format(Locale.getDefault(), getString(R.string.days_left), keyResult.getDaysLeft()));
                            // A literal percent sign is appended, so 75 becomes 75%.
                            mPercentageRow1Text.setText(String.format("%s%%", keyResult.getPercentage()));
                            mPercentageRow1Text.setTextColor(Color.parseColor(keyResult.getColor()));
                            break;
                        case 1:
                            mObjectiveRow2.setVisibility(View.VISIBLE);
                            mObjectiveRow2.setTag(keyResult.getKey());
                            mObjectiveHeader2.setText(keyResult.getTitle());
                            mDaysLeftRow2Text.setText(String.format(Locale.getDefault(), getString(R.string.days_left), keyResult.getDaysLeft()));
                            mPercentageRow2Text.setText(String.format("%s%%", keyResult.getPercentage()));
                            mPercentageRow2Text.setTextColor(Color.parseColor(keyResult.getColor()));
                            break;
                        case 2:
                            mObjectiveRow3.setVisibility(View.VISIBLE);
                            mObjectiveRow3.setTag(keyResult.getKey());
                            mObjectiveHeader3.setText(keyResult.getTitle());
                            mDaysLeftRow3Text.setText(String.format(Locale.getDefault(), getString(R.string.days_left), keyResult.getDaysLeft()));
                            mPercentageRow3Text.setText(String.format("%s%%", keyResult.getPercentage()));
                            mPercentageRow3Text.setTextColor(Color.parseColor(keyResult.getColor()));
                            break;

                    }
                }
            }
            // The view-all text and its image appear together only with more than three
            // objectives; an empty or null list shows the no-data text and image instead.
            if (objectives.size() > 3) {
                mObjectiveViewAll.setVisibility(View.VISIBLE);
                mObjectiveViewAllImage.setVisibility(View.VISIBLE);
            }
        } else {
            mObjectiveNoData.setVisibility(View.VISIBLE);
            mObjectiveNoDataImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title only when the host is a MemberProfileActivity. It uses the own-profile text
     * when the signed-in user's code matches the profile's user id, ignoring case, and otherwise
     * the full name followed by the profile title suffix.
     */
    private void bindProfileHeader() {
        if (getActivity() instanceof MemberProfileActivity) {
            // mLoggedInUserId comes from String.valueOf, so it is never null; a null profile user
            // id just makes equalsIgnoreCase return false.
            if (mLoggedInUserId.equalsIgnoreCase(memberProfile.getUserId())) {
                ((MemberProfileActivity) getActivity()).showTitle(getString(R.string.your_profile_text));
            } else {
                ((MemberProfileActivity) getActivity()).showTitle(memberProfile.getFullName() + " " + getString(R.string.profile_title_text));
            }
        }
        mMemberNameText.setText(memberProfile.getFullName());
        // The reports-to label is made visible and the manager name is set only when a manager
        // name exists.
        if (!TextUtils.isEmpty(memberProfile.getManagerName())) {
            mReportsToText.setVisibility(View.VISIBLE);
            mManagerNameText.setText(memberProfile.getManagerName());
        }
        if (!TextUtils.isEmpty(memberProfile.getAboutMe())) {
            mDescriptionText.setVisibility(View.VISIBLE);
            // The about-me text is parsed as HTML with flags 0.
            mDescriptionText.setText(Html.fromHtml(memberProfile.getAboutMe(), 0));
        }
        // A result of -1 leaves the profile image's default image unset; any other id becomes the
        // placeholder.
        final int placeholderImageId = BrilaLorApplication.getDefaultImageResId(memberProfile.getFirstName());
        if (placeholderImageId != -1) {
            mProfileImage.setDefaultImageResId(placeholderImageId);
        }
        String profileImageUrl = memberProfile.getImageUrl();
        if (!TextUtils.isEmpty(profileImageUrl)) {
            // A relative path gets the server base URL prefixed, so /img/a.png becomes the base
            // URL followed by /img/a.png. A value containing http anywhere is used as it stands.
            if (!profileImageUrl.contains("http")) {
                profileImageUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), profileImageUrl);
            }
            ImageLoader.getInstance().loadImage(profileImageUrl, mProfileImage);
        }
        // The cover image value goes to the loader without the empty check or base-URL prefix used
        // for the profile image.
        ImageLoader.getInstance().loadImage(memberProfile.getCoverImage(), mCoverImage);
    }
    private void bindVelocity() {
        mAiInFlightText.setText(memberProfile.getPendingCount());
        mVelocityActionCompleteText.setText(memberProfile.getCompletedCount());
    }
    /**
     * The swipe spinner is cleared at once, and the service's own progress indicator, enabled by
     * execute(true), shows the reload instead.
     */
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
        fetchMemberProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups run on the view returned by the base class, after setContentLayout is given
        // this screen's layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_member_profile);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mProfileId = arguments.getString("key_profile_id");
        }
        // requireActivity throws if the fragment is not attached; the user code is turned into a
        // string for the title comparison.
        mLoggedInUserId = String.valueOf(((BrilaLorApplication) requireActivity().getApplication()).getUserInfo().getCode());
        // requireNonNull throws at once if the base class returned no view.
        bindViews(Objects.requireNonNull(view));
        return view;
    }

    /**
     * Set by callers in the same package; onClick calls the listener when a view-all control is
     * tapped.
     */
    void setViewAllListener(MemberProfileListener viewAllListener) {
        mViewAllListener = viewAllListener;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View view) {
        // Dispatches by view id. Navigation cases build an Intent that is started at the end with
        // from_index added, while the view-more and view-all cases act in place.
        Intent intent = null;
        final int viewId = view.getId();
        if (viewId == R.id.manager_name) {
            intent = new Intent(getActivity(), MemberProfileActivity.class);
            // Opens the profile screen again for the manager, passing the manager id as
            // key_profile_id.
            intent.putExtra("key_profile_id", memberProfile.getManagerId());
        } else if (viewId == R.id.view_more_badges) {
            // Expands the badge list in place: it rebinds with false and pins the scroll container
            // to its current pixel height, so the longer list scrolls inside it. It then enables
            // nested scrolling and hides the link.
            if (mBadges != null && mBadges.size() > 0 && mBadgeAdapter != null) {
                mBadgeAdapter.setBadges(mBadges, false);
                mBadgeAdapter.notifyDataSetChanged();
                ViewGroup.LayoutParams params = mMomentumScrollView.getLayoutParams();
                params.height = mMomentumScrollView.getHeight();
                mMomentumScrollView.setLayoutParams(params);
                mBadgeRecyclerView.setNestedScrollingEnabled(true);
                mViewMoreBadgesText.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.ws_text) {
            if (view.getTag() instanceof WorkstreamSummary) {
                WorkstreamSummary workStream = (WorkstreamSummary) view.getTag();
                intent = new Intent(getActivity(), ActionItemListActivity.class);
                intent.putExtra("launch_work_stream_ai_key", workStream.getWorkstreamId());
                intent.putExtra("launch_work_stream_name_key", workStream.getWorkstreamName());
            }
        } else if (viewId == R.id.objective_row1 || viewId == R.id.objective_row2 || viewId == R.id.objective_row3) {
            // Rows hidden by a rebind have null tags, so the instanceof check ignores taps that
            // carry no id.
            if (view.getTag() instanceof String) {
                intent = new Intent(getActivity(), ObjectiveDetailsActivity.class);
                intent.putExtra("objective_id", (String) view.getTag());
            }
        } else if (viewId == R.id.key_result_row1 || viewId == R.id.key_result_row2 || viewId == R.id.key_result_row3) {
            if (view.getTag() instanceof String) {
                intent = new Intent(getActivity(), KeyResultActivity.class);
                intent.putExtra("metric_id", (String) view.getTag());
            }
        } else if (viewId == R.id.key_result_view_all_layout) {
            // The key result view-all hands the profile to onProfileLoaded; the objective view-all
            // controls below hand it to onProfileUpdated.
            mViewAllListener.onProfileLoaded(memberProfile);
        } else if (mViewAllListener != null) {
            if (viewId == R.id.objective_view_all || viewId == R.id.objective_view_all_image)
                mViewAllListener.onProfileUpdated(memberProfile);
        }
        // An Intent is started only when the host is a WBSuperActivity, because from_index is read
        // from it.
        if (intent != null && getActivity() instanceof WBSuperActivity) {
            intent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            startActivity(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts once the view exists and bindViews has set every field, so the
        // listener's binds find their views.
        fetchMemberProfile();
    }
}
