/*
 * Runs the app's today screen. On creation it registers a local broadcast receiver, queues a
 * one-off NotificationService job when Play services is available, and starts a workstream load.
 * One listener serves both that load and a later cache-time load, and tells them apart by the
 * second part of their CompositeKey. A workstream result starts the cache-time load. A cache-time
 * success stores invalidation times, clears the application cache and adds TodayFragment under one
 * tag. A non-network failure at either step still moves the chain on, while a network error only
 * shows a dialog.
 */
package com.brilalor.android.app.today;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;

import app.cards.CacheTimeFilter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.notifications.NotificationService;

import app.decor.WorkstreamLoader;

import app.model.Stats;

import app.request.CompositeKey;
import app.request.DialogUtils;
import app.request.Prefs;

import app.service.DataFactory;

import app.util.CommonUtils;

import java.util.HashMap;

public class TodayActivity extends WBSuperActivity {
    private BrilaLorApplication app;

    /**
     * Shared by the workstream and cache-time loaders and created lazily by whichever request runs
     * first, so both report to the same callbacks.
     */
    private ResponseListener workstreamListener;
    private BroadcastReceiver registrationReceiver;
    /**
     * Guards against double registration, because onCreate and onResume both register; onPause
     * clears it so the next onResume registers again.
     */
    private boolean receiverRegistered;
    /**
     * Kept after the request runs so applyInvalidationTimes can read its counts once the success
     * callback arrives.
     */
    private CacheTimeFilter cacheRequest;

    /**
     * Returns true only when Play services reports SUCCESS; any other result returns false, after
     * either showing the resolution dialog or closing the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is the request code of the resolution dialog
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                // An error the user cannot resolve ends the screen.
                finish();
            }
            // Both failure paths land here, so onCreate skips queuing the notification job.
            return false;
        }
        return true;
    }

    private void initCacheRequestOnUiThread(){
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so the load starts from the UI thread whichever thread the callback came from.
        TodayActivity.this.runOnUiThread(() -> initCacheRequest());
    }

    private void initWorkstreamRequest(){
        WorkstreamLoader workstreamLoader =  (WorkstreamLoader) DataFactory.createInstance(DataFactory.DataType.WORKSTREAM);
        // The second key part, ws_view_preference, is what the shared listener matches to know
        // this result came from the workstream load.
        CompositeKey cacheKey = new CompositeKey("workstream", "ws_view_preference");
        HashMap<String,Object> params = new HashMap<>();
        workstreamLoader.setParams(params);
        workstreamLoader.setKey(cacheKey);
        if(workstreamListener == null)
            createWorkstreamListener();
        workstreamLoader.setListener(workstreamListener);
        workstreamLoader.execute(true);
    }

    private void createWorkstreamListener(){
        // Callbacks are routed by key: ws_view_preference goes to the cache-time load,
        // filter_cache_time goes to storing times or, on error, to a plain reload.
        this.workstreamListener = new EmptyResponseListener() {
            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                // A network error stops the chain; neither the cache-time load nor the fragment is
                // started from this path.
                if (DialogUtils.isNetworkError(errorInfo)) {
                    TodayActivity.this.runOnUiThread(() -> showInternetErrorDialog());
                } else {
                    // A non-network failure moves on as a success would, except that a cache-time
                    // failure skips storing times and goes to reloadAfterCacheError.
                    if (key instanceof CompositeKey) {
                        String cacheKey = ((CompositeKey) key).getSecond();
                        if ("ws_view_preference".equals(cacheKey)) {
                            TodayActivity.this.initCacheRequestOnUiThread();
                        } else if("filter_cache_time".equals(cacheKey)){
                            TodayActivity.this.runOnUiThread(() -> reloadAfterCacheError());
                        }
                    }
                }
            }

            private void showInternetErrorDialog() {
                CommonUtils.showMessageDialog(TodayActivity.this
                        , TodayActivity.this.getString(R.string.text_message_check_internet));
            }

            // Clears the cache, shows the today list and restarts the background tasks without
            // reading any cache-time counts.
            private void reloadAfterCacheError(){
                app.clearCache();
                TodayActivity.this.showTodayFragment();
                app.initBackGroundTasks();
            }

            @Override
            public void onCancel() {
                TodayActivity.this.hideProgress();
            }

            @Override
            public void onSuccess(Object key) {
                // Casts without a type check, so it relies on the key being the CompositeKey set
                // on the loader.
                String cacheKey = ((CompositeKey) key).getSecond();
                if ("ws_view_preference".equals(cacheKey)) {
                    TodayActivity.this.initCacheRequestOnUiThread();
                } else if("filter_cache_time".equals(cacheKey)){
                    TodayActivity.this.reloadInvalidationTimesOnUiThread();
                }
            }

            @Override
            public void onRetry() {
                // Retry is handled by showing the unauthorised dialog, not by re-running the
                // request.
                TodayActivity.this.showUnauthorisedDialogAsync();
            }

        };
    }

    private void initCacheRequest(){
        cacheRequest =  (CacheTimeFilter) DataFactory.createInstance(DataFactory.DataType.CACHE_TIME);
        // filter_cache_time marks results of this load for the shared listener.
        CompositeKey cacheKey = new CompositeKey("type_cache", "filter_cache_time");
        HashMap<String,Object> params = new HashMap<>();
        cacheRequest.setParams(params);
        cacheRequest.setKey(cacheKey);
        if(workstreamListener == null)
            createWorkstreamListener();
        cacheRequest.setListener(workstreamListener);
        cacheRequest.execute(true);
    }

    /**
     * Copies the counts from the finished cache-time request into storage, then clears the
     * application cache and shows the list.
     */
    private void applyInvalidationTimes(){
        if(cacheRequest != null){
            Stats stats = cacheRequest.getCounts();
            if(stats != null){
                SharedPreferences prefs = getSharedPreferences(
                        "com.brilalor.android.app.PREFERENCE_BRILALOR", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Three times go to the named private preference file and five go through Prefs,
                // each taken from a Stats getter exactly as mapped below.
                editor.putLong("notification_invalidation_time", stats.getErrors());
                editor.putLong("my_work_invalidation_time", stats.getTotal());
                editor.putLong("teams_invalidation_time", stats.getEvictions());
                editor.apply();

                Prefs.putLong("meetings_invalidation_time", stats.getBytes());
                Prefs.putLong("objectives_invalidation_time", stats.getSize());
                Prefs.putLong("team_work_invalidation_time", stats.getMisses());
                Prefs.putLong("badge_invalidation_time", stats.getPeak());
                Prefs.putLong("today_invalidation_time", stats.getHits());
            }
        }
        // Runs even when there is no request or no counts, so the list still appears with the
        // stored times left as they were.
        app.clearCache();
        showTodayFragment();
    }

    private void showTodayFragment(){
        TodayFragment todayFragment = new TodayFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag check keeps repeated callbacks from stacking a second TodayFragment on the
        // container.
        if (fragmentManager.findFragmentByTag("NewTodayFragment") != null)
            return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.today_container, todayFragment, "NewTodayFragment");
        // Allows the commit when a load finishes after the activity has saved its state, where a
        // plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }


    private void registerRegistrationReceiver(){
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    registrationReceiver,
                    new IntentFilter("registrationComplete")
            );
            receiverRegistered = true;
        }
    }

    /**
     * Only applyInvalidationTimes is posted. The background syncs start at once on the calling thread, so they
     * are not ordered after the stored times.
     */
    private void reloadInvalidationTimesOnUiThread(){
        TodayActivity.this.runOnUiThread(() -> applyInvalidationTimes());
        app.initBackGroundTasks();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.menu_frame);

        setToolbarTitle(getString(R.string.my_list));

        app = (BrilaLorApplication) getApplication();

        // The receiver's onReceive is empty, so registering it triggers nothing on a
        // registrationComplete broadcast.
        registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Registering BroadcastReceiver
        registerRegistrationReceiver();

        if (checkPlayServices()) {
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationService.class).build();
            WorkManager.getInstance(this).enqueue(request);
        }
        // Runs whether or not Play services is available; only the notification job depends on
        // that check.
        initWorkstreamRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_action_overflow, menu);
        // Assumes the inflated menu has at least one item; the first one gets the meeting filter
        // icon.
        MenuItem showMeeting = menu.getItem(0);
        showMeeting.setIcon(ContextCompat.getDrawable(this,R.drawable.meeting_filter));
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the application's resources before the superclass teardown.
        app.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_overflow) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The filter dialog opens only when the fragment under the tag exists and is a
            // TodayFragment; otherwise the tap is still consumed.
            Fragment fragment = fragmentManager.findFragmentByTag("NewTodayFragment");
            if(fragment instanceof TodayFragment){
                TodayFragment todayFragment = (TodayFragment) fragment;
                todayFragment.showFilterDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Paired with the flag reset so that registration in onResume is not skipped after a
        // pause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        receiverRegistered = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register receiver
        registerRegistrationReceiver();
    }
}
