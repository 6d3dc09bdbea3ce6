/*
 * Shows a one-on-one meeting and compares the ratings each side gave. onCreate takes the cached
 * meeting detail from the MEETINGS data service. If one is cached, it loads the rating title and
 * description arrays, binds the header (avatar, name, date, location) and builds two compare
 * sections: one for the other participant and one labelled YOU. The YOU section's set control
 * opens UpdateEPAActivity, and an OK result refetches meeting_detail, whose success callback
 * rebuilds the sections on the UI thread. The arrays and meetingPresenter must be loaded before
 * populateCompareSections runs, and resultChanged makes back return RESULT_OK after an update.
 */
package com.brilalor.android.app.meeting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import dialog.AlertDialogBuilder;
import app.epa.MeetingItem;
import app.epa.ScheduleItem;
import image.ImageLoader;
import app.list.ListItem;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import app.util.CommonUtils;
import app.util.ServerConfig;

/**
 * This class is used to Compare One on one meeting
 */

public class Compare1On1Activity extends WBSuperActivity implements View.OnClickListener
{
    /***********************************************************************************************
     * Private Members
     **********************************************************************************************/

    private ImageView dateIcon;
    private WBTextView dateText;
    private ImageView locationIcon;
    private WBTextView meetingLocation;
    private LinearLayout compareLayout;
    private NetworkImageView userPicture;
    private WBTextView meetingWith;
    /**
     * Shared service instance; each request sets params, key and listener on it before execute, so
     * the last caller's listener receives the reply.
     */
    private MeetingServiceHandler meetingApi;
    /**
     * The current meeting detail, replaced from the service on each refresh.
     */
    private MeetingItem meetingPresenter;
    /**
     * Each title array pairs with the description array of the same category, and both are indexed
     * by rating minus one.
     */
    private String[] engagementTitles;
    private String[] alignmentTitles;
    private String[] performanceTitles;
    private String[] competenceTitles;
    private String[] engagementDescriptions;
    private String[] alignmentDescriptions;
    private String[] performanceDescriptions;
    private String[] competenceDescriptions;
    private ActivityResultLauncher<Intent> updateEpaLauncher;
    /**
     * Set only after UpdateEPAActivity returns OK; onBackPressed then reports RESULT_OK to the
     * caller.
     */
    private boolean resultChanged = false;

    /***********************************************************************************************
     * Helper Methods
     **********************************************************************************************/

    static void refreshMeetingOnUiThread(final Compare1On1Activity val)
    {
        // Static entry point used by the anonymous callback to reach the activity's refresh.
        val.refreshMeetingOnUi();
    }

    private void fetchMeetingDetail()
    {
        // Fetches the service lazily in case onCreate's instance is absent.
        if (meetingApi == null)
        {
            meetingApi = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        }
        // The key's second part, meeting_detail, is what the callback matches to decide whether to
        // refresh.
        CompositeKey compositeKey = new CompositeKey("meeting", "meeting_detail");
        HashMap<String, Object> params = new HashMap<>();
        // Reads the id from the current detail, so meetingPresenter must already be non-null.
        params.put("meeting_id", meetingPresenter.getId());
        meetingApi.setParams(params);
        meetingApi.setKey(compositeKey);
        EmptyResponseListener listener = createDetailCallback();
        meetingApi.setListener(listener);
        meetingApi.execute(true);
    }

    private void loadEpaArrays()
    {
        engagementTitles = getResources().getStringArray(R.array.engagement_title);
        engagementDescriptions = getResources().getStringArray(R.array.engagement_description);
        alignmentTitles = getResources().getStringArray(R.array.alignment_title);
        alignmentDescriptions = getResources().getStringArray(R.array.alignment_description);
        performanceTitles = getResources().getStringArray(R.array.performance_title);
        performanceDescriptions = getResources().getStringArray(R.array.performance_description);
        competenceTitles = getResources().getStringArray(R.array.competence_title);
        competenceDescriptions = getResources().getStringArray(R.array.competence_description);
    }

    private EmptyResponseListener createDetailCallback()
    {
        // onSuccess, onCancel and onError each end by hiding the progress indicator; onRetry
        // instead shows the unauthorised dialog.
        return new EmptyResponseListener()
        {
            private static void dismissNetworkError(final DialogInterface pDialog,
                                                    final int which)
            {
                pDialog.dismiss();
            }

            private void showNetworkError()
            {
                AlertDialogBuilder aError = new AlertDialogBuilder(Compare1On1Activity.this);
                aError.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((pDialog, which) -> dismissNetworkError(pDialog, which));
                aError.show();
            }

            private static void dismissFetchError(final DialogInterface pDialog,
                                                  final int which)
            {
                pDialog.dismiss();
            }

            private void showFetchError()
            {
                AlertDialogBuilder aError = new AlertDialogBuilder(Compare1On1Activity.this);
                aError.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_one_on_one_compare_error)
                        .setPositiveButton((pDialog, which) -> dismissFetchError(pDialog, which));
                aError.show();
            }

            @Override
            public void onSuccess(Object o)
            {
                CompositeKey response = (CompositeKey) o;

                // Only the meeting_detail reply triggers a rebuild; other keys just hide progress.
                if ("meeting_detail".equals(response.getSecond()))
                {
                    refreshMeetingOnUiThread(Compare1On1Activity.this);
                }

                hideProgress();
            }

            @Override
            public void onCancel()
            {
                hideProgress();
            }

            @Override
            public void onError(ErrorInfo pInfo, Object pObject)
            {
                /*
                 * update UI in UI thread
                 */
                if (DialogUtils.isNetworkError(pInfo))
                {
                    runOnUiThread(this::showNetworkError);
                } else if (pObject instanceof CompositeKey)
                {
                    CompositeKey compositeKey = (CompositeKey) pObject;
                    if ("meeting_detail".equals(compositeKey.getSecond()))
                    {
                        runOnUiThread(this::showFetchError);
                    }
                }
                hideProgress();
            }

            @Override
            public void onRetry()
            {
                showUnauthorisedDialogAsync();
            }
        };
    }

    /**
     * Builds one section: it inflates the layout, sets the heading to "WHAT <name> SAID" and
     * appends it to compareLayout before rows are added. With an item, up to four rating rows
     * follow, in the order performance, alignment, competence, engagement; with a null item, the
     * heading becomes a not-yet-updated notice.
     */
    private void addCompareSection(String name, ScheduleItem item) {
        View compareView =
                AppHolder.getInstance().inflate(R.layout.compare_one_on_one_layout, null, false);

        WBTextView cmpMeetingOwnName =
                (WBTextView) compareView.findViewById(R.id.parent_name);
        cmpMeetingOwnName.setText(String.format("WHAT %s SAID", name));

        WBTextView cmpMeetingOwnSetEPA = (WBTextView) compareView.findViewById(R.id.set_epa);
        cmpMeetingOwnSetEPA.setOnClickListener(this);

        compareLayout.addView(compareView);

        LinearLayout compareList =
                (LinearLayout) compareView.findViewById(R.id.compare_item_layout);


        if(item != null) {
            // A rated participant never gets the set control.
            cmpMeetingOwnSetEPA.setVisibility(View.GONE);

            View cmpOwnEnumPerformanceView = AppHolder.getInstance()
                    .inflate(R.layout.compare_one_on_one_item, null, false);
            WBTextView cmpMeetingOwnEnumPerformanceRating = (WBTextView)
                    cmpOwnEnumPerformanceView.findViewById(R.id.rating);

            WBTextView cmpMeetingOwnEnumPerformanceTitle = (WBTextView)
                    cmpOwnEnumPerformanceView.findViewById(R.id.title);
            cmpMeetingOwnEnumPerformanceTitle.setText(R.string.performance);
            // Each category uses one parsed colour for both its title and its rating text.
            cmpMeetingOwnEnumPerformanceTitle.setTextColor(Color.parseColor("#456A8B"));
            cmpMeetingOwnEnumPerformanceRating.setTextColor(Color.parseColor("#456A8B"));

            TextView cmpMeetingOwnEnumPerformanceDesc = (WBTextView)
                    cmpOwnEnumPerformanceView.findViewById(R.id.description);

            TextView cmpMeetingEnumPerformance = (WBTextView)
                    cmpOwnEnumPerformanceView.findViewById(R.id.rating_status);

            // Performance comes from getPerformance(); an empty value or "0" leaves the row out.
            // Otherwise the value must parse as an integer from 1 to the array length; "1" selects
            // index 0.
            if (!TextUtils.isEmpty(item.getPerformance()) && !"0".equals(item.getPerformance()))
            {
                // For example, performance "3" gives index 2, so the third title and description
                // are shown next to the text "3".
                int performanceResult = Integer.parseInt(item.getPerformance()) - 1;
                cmpMeetingOwnEnumPerformanceRating.setText(item.getPerformance());
                cmpMeetingOwnEnumPerformanceDesc
                        .setText(performanceDescriptions[performanceResult]);
                cmpMeetingEnumPerformance.setText(performanceTitles[performanceResult]);
                compareList.addView(cmpOwnEnumPerformanceView);
            }

            View cmpOwnEnumAlignmentView = AppHolder.getInstance()
                    .inflate(R.layout.compare_one_on_one_item, null, false);

            WBTextView cmpMeetingOwnEnumAlignmentRating = (WBTextView)
                    cmpOwnEnumAlignmentView.findViewById(R.id.rating);

            WBTextView cmpMeetingOwnEnumAlignmentTitle = (WBTextView)
                    cmpOwnEnumAlignmentView.findViewById(R.id.title);
            cmpMeetingOwnEnumAlignmentTitle.setText(R.string.alignment);
            cmpMeetingOwnEnumAlignmentTitle.setTextColor(Color.parseColor("#5BCBD0"));
            cmpMeetingOwnEnumAlignmentRating.setTextColor(Color.parseColor("#5BCBD0"));

            TextView cmpMeetingOwnEnumAlignmentDesc = (WBTextView)
                    cmpOwnEnumAlignmentView.findViewById(R.id.description);

            TextView cmpMeetingEnumAlignment = (WBTextView)
                    cmpOwnEnumAlignmentView.findViewById(R.id.rating_status);

            // Alignment comes from getAlignment(), under the same empty, "0" and index rules.
            if (!TextUtils.isEmpty(item.getAlignment()) && !"0".equals(item.getAlignment()))
            {
                int alignmentResult = Integer.parseInt(item.getAlignment()) - 1;
                cmpMeetingOwnEnumAlignmentRating.setText(item.getAlignment());
                cmpMeetingOwnEnumAlignmentDesc
                        .setText(alignmentDescriptions[alignmentResult]);
                cmpMeetingEnumAlignment.setText(alignmentTitles[alignmentResult]);
                compareList.addView(cmpOwnEnumAlignmentView);
            }

            View cmpOwnEnumCompetenceView = AppHolder.getInstance()
                    .inflate(R.layout.compare_one_on_one_item, null, false);
            WBTextView cmpMeetingOwnEnumCompetenceRating = (WBTextView) cmpOwnEnumCompetenceView
                    .findViewById(R.id.rating);

            WBTextView cmpMeetingOwnEnumCompetenceTitle = (WBTextView)
                    cmpOwnEnumCompetenceView.findViewById(R.id.title);
            cmpMeetingOwnEnumCompetenceTitle.setText(R.string.competence);
            cmpMeetingOwnEnumCompetenceTitle.setTextColor(Color.parseColor("#FFA500"));
            cmpMeetingOwnEnumCompetenceRating.setTextColor(Color.parseColor("#FFA500"));

            TextView cmpMeetingOwnEnumCompetenceDesc = (WBTextView)
                    cmpOwnEnumCompetenceView.findViewById(R.id.description);

            TextView cmpMeetingEnumCompetence = (WBTextView)
                    cmpOwnEnumCompetenceView.findViewById(R.id.rating_status);

            // Competence comes from getCompetency(), under the same rules.
            if (!TextUtils.isEmpty(item.getCompetency()) && !"0".equals(item.getCompetency()))
            {
                int competenceResult =
                        Integer.parseInt(item.getCompetency()) - 1;
                cmpMeetingOwnEnumCompetenceRating.setText(item.getCompetency());
                cmpMeetingOwnEnumCompetenceDesc
                        .setText(competenceDescriptions[competenceResult]);
                cmpMeetingEnumCompetence.setText(competenceTitles[competenceResult]);
                compareList.addView(cmpOwnEnumCompetenceView);
            }

            View cmpOwnEnumEngagementView = AppHolder.getInstance().inflate(R.layout
                    .compare_one_on_one_item, null, false);
            WBTextView cmpMeetingOwnEnumEngagementRating = (WBTextView)
                    cmpOwnEnumEngagementView.findViewById(R.id.rating);

            WBTextView cmpMeetingOwnEnumEngagementTitle = (WBTextView)
                    cmpOwnEnumEngagementView.findViewById(R.id.title);
            cmpMeetingOwnEnumEngagementTitle.setText(R.string.engagement);
            cmpMeetingOwnEnumEngagementTitle.setTextColor(Color.parseColor("#75C334"));
            cmpMeetingOwnEnumEngagementRating.setTextColor(Color.parseColor("#75C334"));

            TextView cmpMeetingOwnEnumEngagementDesc = (WBTextView)
                    cmpOwnEnumEngagementView.findViewById(R.id.description);

            TextView cmpMeetingEnumEngagement = (WBTextView)
                    cmpOwnEnumEngagementView.findViewById(R.id.rating_status);

            // Engagement comes from getEngagement(), under the same rules.
            if (!TextUtils.isEmpty(item.getEngagement()) && !"0".equals(item.getEngagement()))
            {
                int engagementResult = Integer
                        .parseInt(item.getEngagement())
                        - 1;
                cmpMeetingOwnEnumEngagementRating.setText(item.getEngagement());
                cmpMeetingOwnEnumEngagementDesc
                        .setText(engagementDescriptions[engagementResult]);
                cmpMeetingEnumEngagement.setText(engagementTitles[engagementResult]);
                compareList.addView(cmpOwnEnumEngagementView);
            }
        } else {

            // Without ratings, only the YOU section offers the set control, which opens
            // UpdateEPAActivity through onClick.
            if ("YOU".equals(name)) {
                cmpMeetingOwnSetEPA.setVisibility(View.VISIBLE);
            }else {
                cmpMeetingOwnSetEPA.setVisibility(View.GONE);
            }

            if ("YOU".equals(name)) {
                cmpMeetingOwnName.setText(String.format("%s haven't update the PACE " +
                        "yet", "YOU"));
            } else{
                cmpMeetingOwnName.setText(String.format("%s haven't update the PACE " +
                        "yet", name));
            }

        }

    }

    /**
     * Looks up the header views and the compare container; this must run before any bind or
     * populate call.
     */
    private void bindViews()
    {
        dateIcon = (ImageView) findViewById(R.id.date_icon);
        dateText = (WBTextView) findViewById(R.id.date_text);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        meetingLocation = (WBTextView) findViewById(R.id.meeting_location);
        userPicture = (NetworkImageView) findViewById(R.id.userPic);
        meetingWith = (WBTextView) findViewById(R.id.meeting_with);
        compareLayout = (LinearLayout) findViewById(R.id.compare_layout);
    }

    /**
     * onUpdateEpaResult
     */
    private void onUpdateEpaResult(ActivityResult result)
    {
        // Only an OK result refetches; a cancelled update leaves the screen and resultChanged as
        // they were.
        if (result.getResultCode() == RESULT_OK)
        {
            resultChanged = true;
            fetchMeetingDetail();
        }
    }

    /**
     * Refresh meeting UI
     */
    private void refreshMeeting()
    {
        // Takes the service's latest detail and rebuilds only the compare sections; the header
        // keeps its earlier values.
        meetingPresenter = meetingApi.getMeetingDetail();
        populateCompareSections();
    }

    /**
     * Bind meeting header details
     */
    private void bindMeetingHeader()
    {
        // titleName takes getFullName() when non-empty, else getName(), else an empty string, and
        // feeds only the avatar lookup.
        String titleName;
        // The avatar name falls back from the full name to end date to "". An empty name is replaced by
        // "123" so the placeholder lookup always gets text.
        if (TextUtils.isEmpty(meetingPresenter.getFullName()))
        {
            if (!TextUtils.isEmpty(meetingPresenter.getName()))
            {
                titleName = meetingPresenter.getName();
            } else
            {
                titleName = "";
            }
        } else
        {
            titleName = meetingPresenter.getFullName();
        }

        int imageId = BrilaLorApplication.getDefaultImageResId(
                TextUtils.isEmpty(titleName) ? "123" : titleName);

        userPicture.setBackgroundColor(Color.WHITE);
        // A lookup result of -1 means no default image, so the view keeps whatever default it had.
        if (imageId != -1)
        {
            userPicture.setDefaultImageResId(imageId);
        }

        String resultPic = meetingPresenter.getPictureUrl();

        // Values that are empty or contain "http" go to the loader as they are; anything else is
        // treated as a path and prefixed with the base URL, so "/pic.png" becomes base URL plus
        // "/pic.png".
        if (TextUtils.isEmpty(resultPic) || resultPic.contains("http"))
        {
            /* no changes */
        } else
        {
            String baseUrl = ServerConfig.getInstance().getBaseUrl();
            resultPic = String.format("%s%s", baseUrl, resultPic);
        }
        ImageLoader.getInstance()
                .loadImage(resultPic, userPicture);
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when the
        // name is missing.
        if (!TextUtils.isEmpty(meetingPresenter.getName()))
        {
            meetingWith.setVisibility(View.VISIBLE);
            meetingWith.setText(meetingPresenter.getName());
        } else
        {
            meetingWith.setVisibility(View.INVISIBLE);
        }

        String meetingDay = meetingPresenter.getMeetingDay();
        if (!TextUtils.isEmpty(meetingDay))
        {
            // The meeting day must be three dash-separated integers: year, month, day. The month is
            // reduced by one because Calendar months start at 0, so month 03 and day 05 format as
            // "Mar 05".
            String[] splitDate = meetingDay.split("-");
            // Calendar.getInstance() keeps the current time of day, which has no effect because
            // only the month and day are formatted.
            Calendar meetingDate = Calendar.getInstance();
            meetingDate.set(Integer.parseInt(splitDate[0]),
                    Integer.parseInt(splitDate[1]) - 1,
                    Integer.parseInt(splitDate[2])
            );
            String startTime = CommonUtils
                    .formatMillis(meetingDate.getTimeInMillis(), "MMM dd");
            if (!TextUtils.isEmpty(meetingPresenter.getMeetingTime()))
            {
                // A non-empty getMeetingTime() is appended as the time, giving "Mar 05 at <value>".
                startTime = startTime + " at " + meetingPresenter.getMeetingTime();
            }
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(startTime);
            dateIcon.setVisibility(View.VISIBLE);
        } else
        {
            dateText.setVisibility(View.INVISIBLE);
            dateIcon.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(meetingPresenter.getMeetingLocation()))
        {
            meetingLocation.setVisibility(View.VISIBLE);
            meetingLocation.setText(meetingPresenter.getMeetingLocation());
            locationIcon.setVisibility(View.VISIBLE);
        } else
        {
            meetingLocation.setVisibility(View.INVISIBLE);
            locationIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds the compare sections of the other participant and of the current user
     */
    private void populateCompareSections()
    {
        if (meetingPresenter != null)
        {
            // Clears earlier sections so a refresh replaces them instead of adding duplicates.
            compareLayout.removeAllViews();

            // The full name heads the other participant's section and may be empty.
            final String titleName = meetingPresenter.getFullName();

            ArrayList<ListItem> participants = meetingPresenter.getParticipants();
            if (participants != null && participants.size() > 0) {
                BrilaLorApplication brilaLorApplication =
                        (BrilaLorApplication) getApplication();

                // The current user is found by comparing their id, as text, with a participant's
                // getOwner().
                String selfUserId = String.valueOf(brilaLorApplication.getUserInfo().getCode());

                // With two participants, the one whose owner equals the user's id goes under YOU.
                // For example, if the user id is 42 and participant 0's owner is "42", participant
                // 1 is shown first under the other person's name and participant 0 under YOU.
                if (participants.size() == 2) {
                    ScheduleItem firstParticipant = (ScheduleItem) participants.get(0);

                    if (selfUserId.equals(firstParticipant.getOwner())) {
                        addCompareSection(titleName, (ScheduleItem) participants.get(1));
                        addCompareSection( "YOU", (ScheduleItem) participants.get(0));
                    } else {
                        addCompareSection(titleName, (ScheduleItem) participants.get(0));
                        addCompareSection( "YOU", (ScheduleItem) participants.get(1));
                    }
                } else {
                    // With one participant, or more than two, only the first is used. It fills the
                    // YOU section when its owner is the user, and the other section when it is
                    // not; the remaining section is shown empty.
                    ScheduleItem firstParticipant = (ScheduleItem) participants.get(0);

                    if (selfUserId.equals(firstParticipant.getOwner())) {
                        addCompareSection(titleName, null);
                        addCompareSection( "YOU", (ScheduleItem) participants.get(0));
                    } else {
                        addCompareSection(titleName, (ScheduleItem) participants.get(0));
                        addCompareSection( "YOU", null);
                    }
                }
            } else {
                // With no participants, both sections show the not-yet-updated notice.
                addCompareSection(titleName, null);
                addCompareSection( "YOU", null);
            }
        }
    }

    /**
     * registerUpdateEpaLauncher
     */
    private void registerUpdateEpaLauncher()
    {
        // Registered in onCreate only when a meeting detail exists, because the activity-result
        // API requires registration before the activity starts.
        updateEpaLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onUpdateEpaResult);
    }

    /**
     * Setup screen toolbar
     */
    private void setupScreen()
    {
        initToolbar();
        setToolbarTitle("1on1s");
    }

    /***********************************************************************************************
     * Runnable/Callback Methods
     **********************************************************************************************/

    private void refreshMeetingOnUi()
    {
        runOnUiThread(this::refreshMeeting);
    }

    @Override
    public void onBackPressed()
    {
        // RESULT_OK is reported only after a successful update; otherwise the default result stays
        // in place.
        if (resultChanged)
        {
            setResult(RESULT_OK);
        }

        super.onBackPressed();
    }

    /***********************************************************************************************
     * OnClickListener Methods
     **********************************************************************************************/

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.set_epa)
        {
            boolean isOwner = true;
            if (getIntent() != null)
            {
                // The set control opens the editor only when the intent carries mode set to false;
                // with no extra, the default true blocks it.
                isOwner = !getIntent().getBooleanExtra("mode", true);
            }
            if (isOwner)
            {
                Intent intent = new Intent(this, UpdateEPAActivity.class);
                updateEpaLauncher.launch(intent);
            }
        }
    }

    /***********************************************************************************************
     * Override Methods
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_compare_one_on_one_meeting);

        /* setup screen */
        setupScreen();

        /* bind view */
        bindViews();

        /* get an instance of meeting service */
        meetingApi =
                (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);

        /* Get meeting presenter from service */
        meetingPresenter = meetingApi.getMeetingDetail();

        // With no cached detail, the screen keeps its bare layout, and no sections, arrays or
        // launcher are set up.
        if (meetingPresenter != null)
        {
            loadEpaArrays();
            bindMeetingHeader();
            populateCompareSections();
            registerUpdateEpaLauncher();
        }
    }

}
