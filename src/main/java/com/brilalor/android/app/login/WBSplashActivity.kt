package com.brilalor.android.app.login

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.callback.ErrorInfo
import app.callback.FileCache
import com.brilalor.android.app.R
import com.brilalor.android.app.BrilaLorApplication
import com.brilalor.android.app.common.WBSuperActivity
import com.brilalor.android.app.today.TodayActivity
import databinding.SplashBinding
import dialog.AlertDialogBuilder
import dialog.DialogFactory
import app.list.RootDetector
import app.login.LoginPresenter
import app.request.CompositeKey
import app.request.DialogUtils
import app.service.DataFactory
import app.service.DataListener
import app.util.ApiUrls
import app.util.CommonUtils
import app.util.Logger
import app.util.ServerConfig

/**
 * Shows the splash for 2 seconds, then routes the user. A rooted device gets an alert and the app
 * exits. A logged-in user gets profile and members loaded, then Today. Anyone else goes to login.
 */
class WBSplashActivity : WBSuperActivity(), DataListener {
    private var app: BrilaLorApplication? = null
    private var loginPresenter: LoginPresenter? = null
    private var progressDialog: Dialog? = null
    private lateinit var binding: SplashBinding

    /**
     * Method to  get called when this class is created.
     * @param savedInstanceState  it is the previously saved state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        BrilaLorApplication.trackScreen("Splash")

        app = application as BrilaLorApplication
        loginPresenter = LoginPresenter(this)

        // Clears DataFactory on every launch, before any routing or fetch.
        DataFactory.clearAll()
        applyStatusBarColor(getColor(R.color.black))

        // The 2000 ms delay keeps the splash visible. Routing runs on the main looper because it
        // starts activities and dialogs.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing && !isDestroyed) {
                routeAfterStartup()
            }
        }, 2000)
    }

    /**
     * Method to get called when the device root status alert is clicked.
     * @param loggedIn whether the user is logged in yet.
     * @param prefs the shared preference of the BrilaLor app.
     * @param dialog the alert dialog object.
     * @param which the index of the clicked button.
     */
    private fun onRootDialogClicked(
        loggedIn: Boolean,
        prefs: SharedPreferences,
        dialog: DialogInterface,
        which: Int
    ) {
        // For logged-in users, cached files, app user data, cache, session and every key in this
        // preference file are cleared. Exceptions are only logged. finish runs in every case, so a
        // rooted device never moves past the splash.
        dialog.dismiss()
        if (loggedIn) {
            try {
                FileCache.deleteAllCachedFiles()
                app?.let {
                    it.clearUserData()
                    it.clearCache()
                    it.resetSession()
                }

                val editor = prefs.edit()
                editor.clear()
                editor.apply()
            } catch (exception: Exception) {
                val log = Log.getStackTraceString(exception)
                Logger.d(log)
            }
        }
        finish()
    }

    /**
     * Method to route to the next screen based on the login status.
     * If it is not logged in, show the login screen.
     * If the user has already logged in, fetch the profile and other members data.
     */
    private fun routeAfterStartup() {

        val preferenceName = "com.brilalor.android.app.PREFERENCE_BRILALOR"
        val prefs: SharedPreferences =
            getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // A missing file or key gives false, which routes to login.
        val loggedIn = prefs.getBoolean("logged_in", false)

        // The root check comes first, so rooted devices reach neither login nor Today.
        if (RootDetector.isDeviceRooted()) {
            AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.text_message_device_root_error)
                .setPositiveButton { dialog, which ->
                    onRootDialogClicked(loggedIn, prefs, dialog, which)
                }.show()
        } else if (loggedIn) {

            // A stored main URL overrides the current server config, falling back to it when
            // absent. URLs are refreshed after the update so they use the new base.
            val mainUrl = prefs.getString(
                "pref_url_main",
                ServerConfig.getInstance().defaultBaseUrl
            )
            ServerConfig.getInstance().setBaseUrl(mainUrl)
            ApiUrls.refreshUrls()

            // When both datasets are already loaded, no request is made.
            if (app!!.isProfileLoaded() && app!!.isWorkStreamMembersLoaded()) {
                app!!.startSession()
                val intent = Intent(applicationContext, TodayActivity::class.java)
                intent.putExtra("from_index", 1)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
                return
            } else {
                // Only one fetch starts here. When the profile result arrives, onFetchDone
                // starts the members fetch.
                if (!app!!.isProfileLoaded()) {
                    loginPresenter?.fetchProfile()
                } else if (!app!!.isWorkStreamMembersLoaded())
                    loginPresenter?.fetchWorkStreamMembers()
            }
        } else {
            val intent = Intent(applicationContext, WBLoginActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
        }
    }

    /**
     * Method to get called when the profile or the work stream members are loaded.
     * Open the Today activity screen after the fetching is completed.
     */
    private fun onFetchDone(responseData: Any?) {

        // hide progress dialog
        if (null != progressDialog) {
            progressDialog?.dismiss()
        }
        // Filter strings must match the presenter's exactly, as spelled here.
        if (responseData is CompositeKey) {
            val requestFilter = responseData.getSecond()
            if ("filter_profile" == requestFilter) {
                app?.setProfile(loginPresenter?.getProfile())
                app?.setProfileLoaded(true)
                // The profile result chains the members fetch if it is still missing.
                if (!app!!.isWorkStreamMembersLoaded())
                    loginPresenter?.fetchWorkStreamMembers()
            } else if ("filter_work_stream_mamber" == requestFilter) {
                app?.setWorkStreamMembers(loginPresenter?.getWorkStreamMembers())
                app?.setWorkStreamMembersLoaded(true)
            }

            // Navigation waits until both flags are set, so a profile result alone does not leave
            // the splash.
            if (app!!.isProfileLoaded() && app!!.isWorkStreamMembersLoaded()) {
                app?.startSession()

                val intent = Intent(applicationContext, TodayActivity::class.java)
                intent.putExtra("from_index", 1)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
            }
        }
    }

    /**
     * Method to handle the failure response.
     * @param error         error info which has the details of an exception.
     * @param responseData  response data of the failure.
     */
    private fun onFetchFailed(error: ErrorInfo?, responseData: Any?) {
        var errorMessage = ""
        // After any failure the splash stays open with no retry. Filters other than the two listed
        // show no message.
        if (DialogUtils.isNetworkError(error)) {
            errorMessage = getString(R.string.text_message_check_internet)
            CommonUtils.showMessageDialog(this, errorMessage)
        } else if (responseData is CompositeKey) {
            val requestFilter = responseData.getSecond()
            if ("filter_profile" == requestFilter) {
                errorMessage = getString(R.string.text_message_profile_fetch_failed)
                CommonUtils.showMessageDialog(this, errorMessage)
            } else if ("filter_work_stream_mamber" == requestFilter) {
                errorMessage = getString(R.string.text_message_work_stream_fetch_failed)
                CommonUtils.showMessageDialog(this, errorMessage)
            }
        }
        if (null != progressDialog) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Show the progress dialog unless the activity is finishing.
     */
    private fun showProgressDialog() {
        // Skips showing a dialog on a finishing activity. One dialog instance is created and
        // reused across calls.
        if (!isFinishing) {
            if (null == progressDialog) {
                progressDialog = DialogFactory.createProgressDialog(this)
            }
            progressDialog?.show()
        }
    }

    /**
     * Method to get called when the response is success.
     * @param responseData the result data of the response.
     */
    override fun onResult(responseData: Any?) {
        // Results may arrive off the main thread, and onFetchDone starts activities.
        runOnUiThread {
            onFetchDone(responseData)
        }
    }

    /**
     * Method to show the progress dialog.
     */
    override fun onCancel() {
        showProgressDialog()
    }

    /**
     * Method to get called when the response is failed.
     * @param errorInfo     the error info which has details of the exception
     * @param responseData  the response data for the error
     */
    override fun onFailure(errorInfo: ErrorInfo?, responseData: Any?) {
        runOnUiThread {
            onFetchFailed(errorInfo, responseData)
        }
    }

    /**
     * Method to get called when the session has expired (an unauthorised answer): the unauthorised
     * dialog leads to sign-in.
     */
    override fun onFinish() {
        showUnauthorisedDialogAsync()
    }

    private companion object
}
