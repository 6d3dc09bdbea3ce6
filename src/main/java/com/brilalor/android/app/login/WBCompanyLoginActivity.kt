/*
 * Runs single sign-on in a WebView. onCreate clears cookies, configures the view and loads the
 * sso_url extra, and the WebViewClient then checks each navigation against paths built from
 * ServerConfig. When a login path matches, the access_token cookie is saved to shared preferences
 * and the presenter is asked for the profile. Presenter results arrive through the DataListener
 * callbacks and are posted to the UI thread. The profile reply triggers the work stream member
 * fetch, and once both loaded flags are set on the application object the activity opens an action
 * item or the today screen and finishes.
 */
package com.brilalor.android.app.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity
import com.brilalor.android.app.common.WBSuperActivity
import com.brilalor.android.app.today.TodayActivity
import app.callback.ErrorInfo
import app.login.LoginPresenter
import app.request.CompositeKey
import app.request.DialogUtils
import app.service.DataListener
import app.util.AuthDialog
import app.util.Logger
import app.util.CommonUtils
import app.util.ServerConfig
import app.util.UserApi

class WBCompanyLoginActivity : WBSuperActivity(), DataListener {

    /**
     * Set in onCreate; receives the profile and work stream members and holds the two loaded flags
     * checked before leaving the screen.
     */
    private var brilaLorApplication: BrilaLorApplication? = null

    /**
     * Read from the intent; when true, a completed login opens the action item given by
     * actionItemId instead of the today screen.
     */
    private var isForUriNotification = false
    private var actionItemId = 0

    /**
     * Built with this activity as its DataListener, so its replies come back through onResult and
     * onFailure.
     */
    private var loginPresenter: LoginPresenter? = null

    //----UI Variables----
    private var webView: WebView? = null

    //----Object Variables----
    private var tokenStored = false
    /**
     * Start page from the sso_url extra; nothing is loaded while it is null.
     */
    private var ssoUrl: String? = null

    private val webChromeClient = ChromeClient()

    /**
     * Shows progress when a page starts and hides it when it finishes, and decides from each URL
     * whether login or logout has happened.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hideProgress()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showProgress()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
        }

        // Reuses credentials the WebView already stored for this host and realm when the handler
        // allows it, otherwise asks the user. For example, a stored pair of two non-empty strings
        // proceeds at once, while a missing pair or an empty entry opens the dialog.
        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            Logger.d("onReceivedHttpAuthRequest :  : host : " + host + " : useHttpAuthUsernamePassword : "
                    + handler?.useHttpAuthUsernamePassword())

            var userName: String? = null
            var password: String? = null

            //----Try getting last used username and password----
            if (handler?.useHttpAuthUsernamePassword() == true) {
                val httpAuthCred = view?.getHttpAuthUsernamePassword(host, realm)
                if (httpAuthCred != null && httpAuthCred.size == 2) {
                    userName = httpAuthCred[0]
                    password = httpAuthCred[1]
                    Logger.d("username : $userName")
                }
            }

            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password))
                handler?.proceed(userName, password)
            else
                showHttpAuthDialog(view, handler, host, realm)
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
            Logger.d("onReceivedHttpError : " + request.url)
        }

        // The load is cancelled rather than continued, and the dialog offers only a cancel button.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?,
                                        error: SslError?) {
            hideProgress()
            handler?.cancel()
            val alertDialogBuilder = AlertDialog.Builder(this@WBCompanyLoginActivity)
            alertDialogBuilder.setMessage(R.string.notification_error_ssl_cert_invalid)
            alertDialogBuilder.setNegativeButton(this@WBCompanyLoginActivity.getString(R.string.cancel)
            ) { di, i -> di.dismiss() }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            // Logout requires an exact match of base URL plus logout path, unlike the substring
            // checks below.
            val logoutUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().logoutPath)

            if (url == logoutUrl) {
                // The view is destroyed and cleared before finishing, so the null checks in
                // onDestroy skip a second destroy.
                getWebView(this@WBCompanyLoginActivity)?.destroy()
                setWebView(this@WBCompanyLoginActivity, null)
                this@WBCompanyLoginActivity.finish()
                return false
            }

            val successRedirectUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().loginRedirectPath)
            // If the URL contains any of the five paths (login redirect, sign-in, quick login,
            // on-prem login, on-prem sign-in), control falls through to the token save below.
            // Because contains is used, a matching URL that carries a query string still counts.
            if (!url.contains(successRedirectUrl)) {
                val signInUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().signInPath)
                if (!url.contains(signInUrl)) {
                    val quickLoginUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().quickLoginPath)
                    if (!url.contains(quickLoginUrl)) {
                        val onPremLoginUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().onPremLoginPath)
                        if (!url.contains(onPremLoginUrl)) {
                            val onPremSignInUrl = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), ServerConfig.getInstance().onPremSignInPath)
                            if (!url.contains(onPremSignInUrl)) {
                                // Any other URL is loaded in the same view and true is returned so
                                // the system does not handle it; once the view has been cleared,
                                // false is returned instead.
                                if (getWebView(this@WBCompanyLoginActivity) != null) {
                                    Logger.d("shouldOverrideUrlLoading : $url")

                                    getWebView(this@WBCompanyLoginActivity)?.loadUrl(url)
                                    return true
                                }
                                return false
                            }
                        }
                    }
                }
            }

            // The token is saved first, then the view is destroyed and cleared so later calls
            // through getWebView see null.
            onLoginRedirect(this@WBCompanyLoginActivity, url)
            getWebView(this@WBCompanyLoginActivity)?.destroy()
            setWebView(this@WBCompanyLoginActivity, null)
            return false
        }
    }

    private fun clearCookies() {
        // Removal runs asynchronously, and the callback only logs whether any cookie was removed.
        CookieManager.getInstance().removeAllCookies { value -> Companion.logCookieRemoved(value) }
    }

    private fun saveAuthToken(url: String) {
        // Makes the save happen once even when several matching URLs are reported.
        if (tokenStored)
            return

        // A null cookie string becomes empty, which splits into a single segment that cannot
        // match.
        val cookie: String = CookieManager.getInstance().getCookie(url) ?: ""
        val cookiesArr: Array<String> = cookie.split(";").toTypedArray()

        var token = ""
        for (cookieKey in cookiesArr) {
            // Takes the text after the first access_token= found. For example, "a=1;
            // access_token=xyz" splits into "a=1" and " access_token=xyz", giving "xyz". If no
            // segment matches, the token stays empty and logged_in is still written.
            if (cookieKey.contains("access_token=")) {
                token = cookieKey.split("access_token=").toTypedArray()[1]
                break
            }
        }

        val editor = getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", Context.MODE_PRIVATE).edit()
        editor.putBoolean("logged_in", true)
        // Cookies are cleared only after the token has been read from them.
        this@WBCompanyLoginActivity.clearCookies()

        tokenStored = true

        //----Store logged in user authentication token----
        editor.putString("auth_token", token)
        editor.apply()
        // Starts the fetch chain that onLoginResponse continues.
        loginPresenter?.fetchProfile()
    }

    private fun setCompanyLoginTitle() {
        initToolbar()
        setToolbarTitle(getString(R.string.company_login_text))
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_wbcompanylogin)
        setCompanyLoginTitle()
        brilaLorApplication = application as BrilaLorApplication
        loginPresenter = LoginPresenter(this)

        webView = findViewById(R.id.web_view)
        if (intent != null) {
            // The sso_url extra must be present, and the action item id defaults to 0.
            ssoUrl = intent.getStringExtra("sso_url")!!
            isForUriNotification = intent.getBooleanExtra("is_for_uri_to_app_notification", false)
            actionItemId = intent.getIntExtra("action_item_id", 0)
        }
        // Clears leftover session cookies before the first page loads.
        clearCookies()

        val settings = webView?.settings
        if (settings != null) {
            settings.javaScriptEnabled = true
            settings.defaultTextEncodingName = "utf-8"
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.builtInZoomControls = false
            settings.setSupportZoom(false)
            settings.allowFileAccessFromFileURLs = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }

        webView?.let {
            it.webChromeClient = webChromeClient
            it.isVerticalScrollBarEnabled = false
            it.isHorizontalScrollBarEnabled = false
            it.webViewClient = webViewClient
        }

        ssoUrl?.let {
            webView?.loadUrl(it)
        }
    }

    /**
     * The view may already be null here after a logout or a login redirect.
     */
    override fun onDestroy() {
        webView?.clearCache(true)
        webView?.clearHistory()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /**
     * Moves back through the WebView history before leaving the screen.
     */
    override fun onBackPressed() {
        if (webView != null) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return
            }
        }
        DialogUtils.hideKeyboard(rootView)
        super.onBackPressed()
    }

    /**
     * Replies are posted to the UI thread because onLoginResponse touches views and starts
     * activities.
     */
    override fun onResult(result: Any?) {
        runOnUiThread { onLoginResponse(this@WBCompanyLoginActivity, result) }
    }

    override fun onCancel() {
        showProgress()
    }

    override fun onFailure(e: ErrorInfo?, response: Any?) {
        runOnUiThread { onLoginError(e, this@WBCompanyLoginActivity, response) }
    }

    override fun onFinish() {
        showUnauthorisedDialogAsync()
    }

    /**
     * Credentials entered in the dialog are stored in the view for this host and realm, so the
     * check in onReceivedHttpAuthRequest reuses them next time. Cancelling the dialog cancels the
     * request and finishes the activity.
     */
    fun showHttpAuthDialog(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        val authDialog = AuthDialog(this, host, realm)
        authDialog.setCredentialsListener { host, realm, userName, password -> proceedHttpAuth(view, handler, host, realm, userName, password) }
        authDialog.setCancelListener { cancelHttpAuth(handler, this@WBCompanyLoginActivity) }
        authDialog.show()
    }

    private fun proceedHttpAuth(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?, userName: String?, password: String?) {
        view?.setHttpAuthUsernamePassword(host, realm, userName, password)
        handler?.proceed(userName, password)
    }

    private fun cancelHttpAuth(handler: HttpAuthHandler?, loginActivity: WBCompanyLoginActivity) {
        handler?.cancel()
        loginActivity.finish()
    }

    /**
     * Leaves console messages to default handling by returning false, and denies every permission
     * request from the page.
     */
    class ChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return false
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            request.deny()
        }
    }

    /**
     * These helpers take the activity explicitly so the client object and the static callbacks can
     * reach its private state.
     */
    companion object {
        fun getWebView(activity: WBCompanyLoginActivity) = activity.webView

        fun onLoginRedirect(activity: WBCompanyLoginActivity, url: String) = activity.saveAuthToken(url)

        fun setWebView(activity: WBCompanyLoginActivity, webView: WebView?) {
            activity.webView = webView
        }

        private fun logCookieRemoved(value: Boolean) {
            Logger.d("Cookie removed: $value")
        }

        /**
         * Handles replies keyed by the filter in CompositeKey.second. A profile reply stores the
         * profile, sets its flag and requests the members; a members reply stores them and sets
         * the other flag. Navigation happens only after both flags are true, which normally
         * happens on the second reply.
         */
        private fun onLoginResponse(activity: WBCompanyLoginActivity, result: Any?) {
            activity.hideProgress()
            if (result is CompositeKey) {
                val filter = result.second

                if ("filter_profile" == filter) {
                    activity.loginPresenter?.fetchWorkStreamMembers()

                    //----Save profile----
                    activity.brilaLorApplication?.setProfile(activity.loginPresenter?.getProfile())
                    activity.brilaLorApplication?.setProfileLoaded(true)
                } else if ("filter_work_stream_mamber" == filter) {
                    activity.brilaLorApplication?.setWorkStreamMembers(activity.loginPresenter?.getWorkStreamMembers())
                    activity.brilaLorApplication?.setWorkStreamMembersLoaded(true)
                }

                if (activity.brilaLorApplication?.isProfileLoaded()!!
                        && activity.brilaLorApplication?.isWorkStreamMembersLoaded()!!) {
                    // Cookies are cleared again once the session data has been loaded.
                    activity.clearCookies()

                    if (activity.isForUriNotification) { // Redirect to required action item
                        activity.setResult(Activity.RESULT_OK)

                        val intent = Intent(activity, ActionItemDetailsActivity::class.java)
                        intent.putExtra("is_for_uri_to_app_notification", true)
                        // The action item id is sent as a string, together with the update mode.
                        intent.putExtra("action_item_id", activity.actionItemId.toString())
                        intent.putExtra("mode", "update_mode")
                        activity.startActivity(intent)

                        activity.finish()
                    } else {
                        val user = activity.brilaLorApplication?.getUserInfo()
                        if (user != null) {
                            val userName = user.code
                            val userEmail = activity.brilaLorApplication?.getUserInfo()?.description

                            // Posts the user code and the description field of the user info,
                            // labelled as an SSO login.
                            UserApi.postUserEmail(userName, userEmail, "A_Login_SSO")
                        }

                        activity.setResult(Activity.RESULT_OK)
                        activity.startActivity(Intent(activity, TodayActivity::class.java).putExtra("from_index", 1))
                        activity.finish()
                    }
                }
            }
        }

        /**
         * A network error shows the internet message, and a CompositeKey response shows login
         * failed; any other failure shows no dialog. Progress is hidden in every case.
         */
        private fun onLoginError(e: ErrorInfo?, activity: WBCompanyLoginActivity, response: Any?) {
            when {
                DialogUtils.isNetworkError(e) ->
                    CommonUtils.showMessageDialog(activity, activity.getString(R.string.text_message_check_internet))
                response is CompositeKey ->
                    CommonUtils.showMessageDialog(activity, activity.getString(R.string.text_message_login_failed))
            }
            activity.hideProgress()
        }
    }
}
