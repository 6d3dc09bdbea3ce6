package com.brilalor.android.app.task;

import android.content.Context;
import android.os.Handler;

import com.brilalor.android.app.aware.WorkStreamMemberDataAware;
import com.brilalor.android.app.util.MessageCode;

import app.callback.ErrorInfo;
import app.login.LoginPresenter;
import app.service.DataListener;

/**
 * Loads the signed-in user's work streams and the members of their teams through the login
 * presenter, as the background sync does, and hands them to the context (a
 * WorkStreamMemberDataAware): 520, or 521 when they can't be had.
 */
public class WorkStreamAndMemberTask implements DataListener {

    private final Context context;
    private final Handler handler;
    private LoginPresenter presenter;

    public WorkStreamAndMemberTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void execute() {
        presenter = new LoginPresenter(this);
        presenter.fetchWorkStreamMembers();
    }

    @Override
    public void onResult(Object data) {
        if (presenter.getWorkStreamMembers() != null) {
            ((WorkStreamMemberDataAware) context).setWorkStreamMemberData(presenter.getWorkStreamMembers());
            handler.sendEmptyMessage(MessageCode.WORK_STREAM_MEMBERS_DONE);
        } else {
            handler.sendEmptyMessage(MessageCode.WORK_STREAM_MEMBERS_FAILED);
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo, Object data) {
        handler.sendEmptyMessage(MessageCode.WORK_STREAM_MEMBERS_FAILED);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }
}
