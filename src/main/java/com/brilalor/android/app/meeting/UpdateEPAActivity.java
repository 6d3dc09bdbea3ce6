/*
 * A screen lets the user rate the current meeting on four scales (engagement, performance,
 * alignment and competency), each from 1 to 5 on its own seek bar, and sends the ratings when the
 * user backs out. onCreate reads the meeting from the shared meetings handler. Only when one
 * exists does it load the label arrays, bind the seek bars and restore the user's earlier ratings.
 * Moving any bar updates one shared panel with that bar's name, colour, number, title and
 * description, and marks the screen changed. Back with changes submits the four ratings; a
 * successful reply finishes with RESULT_OK.
 */
package com.brilalor.android.app.meeting;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import dialog.AlertDialogBuilder;
import app.epa.MeetingItem;
import app.epa.ScheduleItem;
import app.list.ListItem;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateEPAActivity extends WBSuperActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Label arrays indexed by rating minus one. onProgressChanged indexes them with progress / 10
     * for progress 0 to 40, so each needs at least five entries.
     */
    private String[] engagementTitles;
    private String[] engagementDescriptions;
    private String[] alignmentTitles;
    private String[] alignmentDescriptions;
    private String[] performanceTitles;
    private String[] performanceDescriptions;
    private String[] competenceTitles;
    private String[] competenceDescriptions;
    /**
     * These four views form one shared panel that shows whichever bar moved last.
     */
    private WBTextView ratingText;
    private WBTextView titleText;
    private WBTextView ratingStatusText;
    private WBTextView descriptionText;
    private SeekBar engagementSeekBar;
    private SeekBar performanceSeekBar;
    private SeekBar alignmentSeekBar;
    private SeekBar competencySeekBar;
    private MeetingServiceHandler meetingManager;
    private MeetingItem meeting;
    /**
     * The current user's earlier rating entry from the meeting's participants, or null if there is
     * none.
     */
    private ScheduleItem existingEpa = null;
    /**
     * Set by any progress change and cleared after restoring or after a failed save; it decides
     * whether back submits or simply leaves.
     */
    private boolean changed = false;

    private void loadStringArrays() {
        this.engagementTitles = this.getResources().getStringArray(R.array.engagement_title);
        this.engagementDescriptions = this.getResources().getStringArray(R.array.engagement_description);
        this.alignmentTitles = this.getResources().getStringArray(R.array.alignment_title);
        this.alignmentDescriptions = this.getResources().getStringArray(R.array.alignment_description);
        this.performanceTitles = this.getResources().getStringArray(R.array.performance_title);
        this.performanceDescriptions = this.getResources().getStringArray(R.array.performance_description);
        this.competenceTitles = this.getResources().getStringArray(R.array.competence_title);
        this.competenceDescriptions = this.getResources().getStringArray(R.array.competence_description);
    }

    private EmptyResponseListener createSaveCallback() {
        return new EmptyResponseListener() {
            // Clears the dirty flag, reports OK to the caller and closes the screen.
            private void finishWithResult() {
                changed = false;
                UpdateEPAActivity.this.setResult(Activity.RESULT_OK);
                UpdateEPAActivity.this.finish();
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void showInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(UpdateEPAActivity.this);
                builder.setTitle(R.string.app_name).setMessage(R.string.text_message_check_internet).setPositiveButton((dialog, which) -> dismissDialog(dialog, which));
                builder.show();
            }

            private void showUpdateFailed() {
                UpdateEPAActivity.this.showToastAsync("Update Failed", 0);
            }

            @Override
            public void onSuccess(Object obj) {
                // Only a reply for the send_epa key finishes the screen, but the progress
                // indicator is hidden for any reply.
                if ("send_epa".equals(((CompositeKey) obj).getSecond())) {
                    UpdateEPAActivity.this.runOnUiThread(this::finishWithResult);
                }

                UpdateEPAActivity.this.hideProgress();

            }

            @Override
            public void onStart() {
                UpdateEPAActivity.this.showProgress();
            }

            @Override
            public void onCancel() {
                UpdateEPAActivity.this.hideProgress();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object obj) {
                // Clearing changed on any error means the next back press leaves without sending
                // again. Network errors show an alert; other errors show a toast only for the
                // send_epa key.
                boolean isInternetError = DialogUtils.isNetworkError(errorInfo);
                changed = false;
                if (isInternetError) {
                    UpdateEPAActivity.this.runOnUiThread(this::showInternetError);
                } else if ((obj instanceof CompositeKey) && "send_epa".equals(((CompositeKey) obj).getSecond())) {
                    UpdateEPAActivity.this.runOnUiThread(this::showUpdateFailed);
                }

                UpdateEPAActivity.this.hideProgress();

            }

            @Override
            public void onRetry() {
                // A retry request is answered with the unauthorised dialog rather than a new send.
                UpdateEPAActivity.this.showUnauthorisedDialogAsync();
            }
        };
    }

    private void bindViews() {
        ((ImageView) this.findViewById(R.id.image_view_expandable_icon)).setVisibility(View.GONE);
        this.ratingText = this.findViewById(R.id.rating);
        this.titleText = this.findViewById(R.id.title);
        this.ratingStatusText = this.findViewById(R.id.rating_status);
        this.descriptionText = this.findViewById(R.id.description);
        this.engagementSeekBar = this.findViewById(R.id.engagement_seekbar);
        // Each bar is tinted with the same colour its labels use in onProgressChanged.
        this.engagementSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#75C334"), PorterDuff.Mode.MULTIPLY));
        this.engagementSeekBar.setOnSeekBarChangeListener(this);
        this.engagementSeekBar.incrementProgressBy(10);
        // A max of 40 in steps of 10 gives five positions, 0, 10, 20, 30 and 40, for ratings 1 to
        // 5.
        this.engagementSeekBar.setMax(40);
        this.engagementSeekBar.setProgress(0);
        this.performanceSeekBar = this.findViewById(R.id.performance_seekbar);
        this.performanceSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#456A8B"), PorterDuff.Mode.MULTIPLY));
        this.performanceSeekBar.setOnSeekBarChangeListener(this);
        this.performanceSeekBar.incrementProgressBy(10);
        this.performanceSeekBar.setMax(40);
        this.performanceSeekBar.setProgress(0);
        this.alignmentSeekBar = this.findViewById(R.id.alignment_seekbar);
        this.alignmentSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#5BCBD0"), PorterDuff.Mode.MULTIPLY));
        this.alignmentSeekBar.setOnSeekBarChangeListener(this);
        this.alignmentSeekBar.incrementProgressBy(10);
        this.alignmentSeekBar.setMax(40);
        this.alignmentSeekBar.setProgress(0);
        this.competencySeekBar = this.findViewById(R.id.competency_seekbar);
        this.competencySeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#FFA500"), PorterDuff.Mode.MULTIPLY));
        this.competencySeekBar.setOnSeekBarChangeListener(this);
        this.competencySeekBar.incrementProgressBy(10);
        this.competencySeekBar.setMax(40);
        this.competencySeekBar.setProgress(0);
    }

    private void restoreProgress() {
        ArrayList<ListItem> participants = meeting.getParticipants();
        // The user's stored ratings are in the participant entry whose owner equals the current
        // user id.
        if (participants != null && participants.size() > 0) {
            // The user code is compared as a string with each entry's owner, and the first match
            // wins. Every participant entry is cast to ScheduleItem.
            String username = String.valueOf(((BrilaLorApplication) this.getApplication()).getUserInfo().getCode());
            for (int index = 0; index < participants.size(); ++index) {
                ScheduleItem epa = (ScheduleItem) participants.get(index);
                if (!username.equals(epa.getOwner())) {
                    continue;
                }
                this.existingEpa = epa;
                break;
            }
        }


        if (this.existingEpa != null) {
            if (!TextUtils.isEmpty(this.existingEpa.getAlignment())) {
                // A stored rating r maps back to progress (r - 1) * 10, so 3 gives 20; an empty
                // field leaves the bar where bindViews put it.
                this.alignmentSeekBar.setProgress((Integer.parseInt(this.existingEpa.getAlignment()) - 1) * 10);
            }
            if (!TextUtils.isEmpty(this.existingEpa.getCompetency())) {
                this.competencySeekBar.setProgress((Integer.parseInt(this.existingEpa.getCompetency()) - 1) * 10);
            }
            if (!TextUtils.isEmpty(this.existingEpa.getEngagement())) {
                this.engagementSeekBar.setProgress((Integer.parseInt(this.existingEpa.getEngagement()) - 1) * 10);
            }
            if (!TextUtils.isEmpty(this.existingEpa.getPerformance())) {
                this.performanceSeekBar.setProgress((Integer.parseInt(this.existingEpa.getPerformance()) - 1) * 10);
            }
        } else {
            this.alignmentSeekBar.setProgress(0);
            this.competencySeekBar.setProgress(0);
            this.engagementSeekBar.setProgress(0);
            this.performanceSeekBar.setProgress(0);
        }
        // setProgress above triggers onProgressChanged, which sets changed, so it is cleared here;
        // otherwise back would submit ratings the user never touched.
        changed = false;
    }

    private void submitEpa() {
        // The handler is fetched again and given its params, key and listener before execute. The
        // callback's replies check for the send_epa key set here.
        this.meetingManager = ((MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS));
        CompositeKey key = new CompositeKey("meeting", "send_epa");
        HashMap<String, Object> params = new HashMap<>();
        params.put("meeting_id", meeting.getId());
        // Progress maps to a 1 to 5 rating by integer division: 40 gives 5, 0 gives 1, and an
        // in-between value such as 27 gives 3.
        params.put("engage", String.valueOf(this.engagementSeekBar.getProgress() / 10 + 1));
        params.put("perform", String.valueOf(this.performanceSeekBar.getProgress() / 10 + 1));
        params.put("align", String.valueOf(this.alignmentSeekBar.getProgress() / 10 + 1));
        params.put("comp", String.valueOf(this.competencySeekBar.getProgress() / 10 + 1));
        this.meetingManager.setParams(params);
        this.meetingManager.setKey(key);
        EmptyResponseListener callback = this.createSaveCallback();
        this.meetingManager.setListener(callback);
        this.meetingManager.execute(true);
    }

    private void setupToolbar() {
        this.initToolbar();
        this.setToolbarTitle("1on1s");
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back submits instead of leaving. The callback closes the screen on
        // success or clears changed on error, so a second back leaves.
        if (this.changed) {
            submitEpa();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentLayout(R.layout.activity_update_epa);
        this.setupToolbar();
        this.meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        this.meeting = this.meetingManager.getMeetingDetail();
        // With no meeting, the arrays are not loaded and the views stay unbound.
        if (this.meeting != null) {
            this.loadStringArrays();
            this.bindViews();
            this.restoreProgress();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int seekBarId = seekBar.getId();
        // The index 0 to 4 picks the title and description, and the number shown is one higher.
        int ratingValue = progress / 10;
        this.ratingText.setText(String.valueOf(ratingValue + 1));
        if (seekBarId == R.id.engagement_seekbar) {
            this.titleText.setText(R.string.engagement);
            this.titleText.setTextColor(Color.parseColor("#75C334"));
            this.ratingText.setTextColor(Color.parseColor("#75C334"));
            this.descriptionText.setText(this.engagementDescriptions[ratingValue]);
            this.ratingStatusText.setText(this.engagementTitles[ratingValue]);
        } else if (seekBarId == R.id.performance_seekbar) {
            this.titleText.setText(R.string.performance);
            this.titleText.setTextColor(Color.parseColor("#456A8B"));
            this.ratingText.setTextColor(Color.parseColor("#456A8B"));
            this.descriptionText.setText(this.performanceDescriptions[ratingValue]);
            this.ratingStatusText.setText(this.performanceTitles[ratingValue]);
        } else if (seekBarId == R.id.alignment_seekbar) {
            this.titleText.setText(R.string.alignment);
            this.titleText.setTextColor(Color.parseColor("#5BCBD0"));
            this.ratingText.setTextColor(Color.parseColor("#5BCBD0"));
            this.descriptionText.setText(this.alignmentDescriptions[ratingValue]);
            this.ratingStatusText.setText(this.alignmentTitles[ratingValue]);
        } else if (seekBarId == R.id.competency_seekbar) {
            this.titleText.setText(R.string.competence);
            this.titleText.setTextColor(Color.parseColor("#FFA500"));
            this.ratingText.setTextColor(Color.parseColor("#FFA500"));
            this.descriptionText.setText(this.competenceDescriptions[ratingValue]);
            this.ratingStatusText.setText(this.competenceTitles[ratingValue]);
        }

        // This is set even for programmatic changes, which is why restoreProgress clears it
        // afterwards.
        changed = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
