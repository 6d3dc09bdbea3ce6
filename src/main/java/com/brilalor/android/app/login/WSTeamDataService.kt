/*
 * Refreshes the workstream members kept on the application object as a WorkManager worker. doWork
 * makes a LoginPresenter with this worker as its listener and starts the members fetch. onResult
 * stores the fetched list and marks it loaded, while a failure is only logged.
 */
package com.brilalor.android.app.login

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.callback.ErrorInfo
import com.brilalor.android.app.BrilaLorApplication
import app.login.LoginPresenter
import app.service.DataListener
import app.util.Logger

class WSTeamDataService(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams), DataListener {
    /**
     * Set in doWork; onResult reads it, so a result must not arrive before doWork has run.
     */
    private lateinit var loginPresenter: LoginPresenter

    override fun onResult(responseData: Any?) {
        Logger.info("Workstream members data list fetched")
        val app = applicationContext as BrilaLorApplication
        app.setWorkStreamMembers(null)
        app.setWorkStreamMembers(loginPresenter.getWorkStreamMembers())
        app.setWorkStreamMembersLoaded(true)
    }

    override fun onCancel() {}

    override fun onFailure(error: ErrorInfo?, responseData: Any?) {
        Logger.info("Workstream members data list fetch failed")
    }

    override fun onFinish() {}

    override fun doWork(): Result {
        loginPresenter = LoginPresenter(this)
        loginPresenter.fetchWorkStreamMembers()
        // Reports success whatever onResult or onFailure later report.
        return Result.success()
    }
}
