package com.brilalor.android.app.teamwork;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;

import app.request.CompositeKey;
import app.util.CommonUtils;

/**
 * Background sync of the teams and their workstreams: fetches the team list so that its response
 * is cached (tw_team_worklist) for the Teams screen. Does nothing when offline.
 */
public class TeamListDataService extends Worker {

    public TeamListDataService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (CommonUtils.isNetworkAvailable()) {
            TeamWorkRequest request = new TeamWorkRequest();
            request.setParams(new HashMap<>());
            request.setKey(new CompositeKey("team_work", "fetch_team_worklist"));
            request.execute(false);
        }
        return Result.success();
    }
}
