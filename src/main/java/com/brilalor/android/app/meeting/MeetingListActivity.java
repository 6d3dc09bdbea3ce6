/*
 * Lets the user pick a meeting to attach the source item named by the launching intent. onCreate
 * stores the "from" and "id" extras and, on first creation only, adds a MeetingFragment built from
 * "from". addToMeeting adds the source id to the caller's params, sends an "add_to_meeting"
 * request through the meetings data handler, and its listener finishes the activity on success or
 * shows an error dialog.
 */
package com.brilalor.android.app.meeting;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.epa.MeetingFragment;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;

import java.util.HashMap;

import app.util.UserApi;

import app.request.CompositeKey;
import app.request.DialogUtils;

import app.service.DataFactory;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import dialog.AlertDialogBuilder;

public class MeetingListActivity extends WBSuperActivity {

    BrilaLorApplication application;
    /**
     * Origin marker "from_objective", "from_key_results" or "from_ai"; it is also handed to the
     * fragment.
     */
    private String from;
    /**
     * Id of the source item, sent as goal_id, kr_id or act_id depending on from.
     */
    private String sourceId;

    private void readIntentExtras() {
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            sourceId = getIntent().getStringExtra("id");
        }
    }

    private EmptyResponseListener createCallback() {
        return new EmptyResponseListener() {
            @Override
            public void onSuccess(Object data) {
                CompositeKey key = (CompositeKey) data;
                String fromKey = key.getSecond();
                // Only the add request closes the screen, and the finish is posted to the UI
                // thread.
                if("add_to_meeting".equals(fromKey)) {
                    runOnUiThread(MeetingListActivity.this::finish);
                }
                hideProgress();
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            @Override
            public void onError(ErrorInfo info, Object data) {
                // A network error shows the connectivity dialog; otherwise only a failed add has
                // its own message.
                if (DialogUtils.isNetworkError(info)) {
                    runOnUiThread(this::showInternetError);
                } else if (data instanceof CompositeKey){
                    String fromKey = ((CompositeKey)data).getSecond();
                    if("add_to_meeting".equals(fromKey)) {
                        runOnUiThread(this::showFetchMeetingsError);
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }

            private void showInternetError() {
                AlertDialogBuilder alert = new AlertDialogBuilder(MeetingListActivity.this);
                alert.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((dialog, which) -> dialog.dismiss());
                alert.show();
            }

            private void showFetchMeetingsError() {
                AlertDialogBuilder alert = new AlertDialogBuilder(MeetingListActivity.this);
                alert.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_meetings_error)
                    .setPositiveButton((dialog, which) -> dialog.dismiss());
                alert.show();
            }
        };
    }

    private void setupTitle() {
        initToolbar();
        setToolbarTitle("Select Meeting");
    }

    /**
     * Adds to the caller's map rather than a copy: the from marker and the source id, under a name
     * chosen by from. The first two origins also call UserApi.postUserEmail with the user's code,
     * description and an event name before the request. An unmatched from leaves params unchanged.
     * A new listener is created for each call.
     */
    public void addToMeeting(HashMap<String, Object> params) {
        MeetingServiceHandler dataManager = (MeetingServiceHandler) DataFactory.getInstance
                (DataFactory.DataType.MEETINGS);
        CompositeKey key = new CompositeKey("meeting", "add_to_meeting");
        switch (from) {
            case "from_objective":
                UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_OKR_ADDED_TO_MEETING");
                params.put("from", "from_objective");
                params.put("goal_id", sourceId);
                break;
            case "from_key_results":
                UserApi.postUserEmail(application.getUserInfo().getCode(), application.getUserInfo().getDescription(), "A_KR_ADDED_TO_MEETING");
                params.put("from", "from_key_results");
                params.put("kr_id", sourceId);
                break;
            case "from_ai":
                params.put("from", "from_ai");
                params.put("act_id", sourceId);
                break;
        }
        dataManager.setParams(params);
        dataManager.setKey(key);
        dataManager.setListener(createCallback());
        dataManager.execute(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meeting_list);
        readIntentExtras();
        setupTitle();
        // application is assigned before the saved-state return, so addToMeeting can use it after
        // recreation too.
        application = (BrilaLorApplication) getApplication();
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would duplicate it.
        if (savedInstanceState != null) return;

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        MeetingFragment meetingFragment = MeetingFragment.newInstance(from);
        fragmentTransaction.add(R.id.root_layout_meeting, meetingFragment, "MeetingFragment");
        fragmentTransaction.commit();
    }

}
