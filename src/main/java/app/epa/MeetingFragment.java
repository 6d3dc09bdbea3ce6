/*
 * Shows the user's meetings in a RecyclerView with pull-to-refresh and two alternative empty-state
 * layouts, and opens the screens that create or edit meetings. onCreateView binds the views and
 * builds the new-meeting action menu. onViewCreated starts the first fetch and registers the
 * activity-result launcher. The fetch runs through the MeetingServiceHandler from DataFactory, and
 * its callback posts back to the UI thread, where showMeetingList picks between the list and a
 * promo layout. Create, edit and detail screens all open through one launcher, and a RESULT_OK
 * from any of them reloads the list with invalidate set to true.
 */
package app.epa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.meeting.MeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;
import com.brilalor.android.app.meeting.New1On1MeetingActivity;
import com.brilalor.android.app.meeting.NewMeetingActivity;
import com.brilalor.android.app.meeting.MeetingServiceHandler;
import com.brilalor.android.app.newmeeting.New1On1MeetingDetailsActivity;
import com.brilalor.android.app.newmeeting.NewMeetingDetailsActivity;
import com.brilalor.android.app.widgets.WBButton;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

import menu.ActionMenu;
import menu.ActionMenuItem;

import app.util.CommonUtils;
import app.util.UserApi;

import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;

import androidx.activity.result.contract.ActivityResultContracts;
import app.service.DataFactory;
import dialog.AlertDialogBuilder;
import base.BaseFragment;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class MeetingFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    /** The recycler view containing meeting */
    private RecyclerView meetingList;

    /** The layout initially displayed when there are no meeting */
    private RelativeLayout promoWithSubscriptionLayout;
    /**
     * Shown instead of the list when the fetched group has no children and is neither expanded nor
     * checked; otherwise promoWithSubscriptionLayout is used.
     */
    private LinearLayout promoWithoutSubscriptionLayout;
    /** The layout to enter new meeting */
    private ActionMenu newMeetingMenu;
    /** Adapter used to display meetings in this list */
    private MultiTypeAdapter meetingAdapter;
    /** pull to refresh layout */
    private SwipeRefreshLayout refreshLayout = null;
    /** Access to meeting service for various operations on meeting */
    private MeetingServiceHandler meetingManager;

    /**
     * Filled from the "from" argument in onCreateView and may become null if that key is absent; a
     * non-empty value, together with a MeetingListActivity host, puts item clicks into pick mode.
     */
    private String fromSource = "";


    /**
     * invalidate is handed to execute unchanged; this fragment passes false for the first load in
     * onViewCreated and true after pull-to-refresh or a RESULT_OK from a launched screen.
     */
    private void loadMeetings(boolean invalidate)
    {
        // Request the meeting list from the meeting service
        meetingManager = (MeetingServiceHandler) DataFactory.getInstance(DataFactory.DataType.MEETINGS);
        // The second part "fetch_meetings" is what onSuccess and onError compare against to
        // recognise this request.
        CompositeKey request = new CompositeKey("meeting", "fetch_meetings");

        // The fetch sends no parameters, so the map stays empty.
        HashMap<String, Object> params = new HashMap<>();
        // Params, key and listener are all set on the handler before execute, which runs whatever
        // request is configured on it at that moment.
        meetingManager.setParams(params);
        meetingManager.setKey(request);
        EmptyResponseListener callback = createRequestCallback();
        meetingManager.setListener(callback);
        meetingManager.execute(invalidate);
    }

    /***
     * Create callback for UI operations.
     ***/
    private EmptyResponseListener createRequestCallback() {
        //Create callback
        EmptyResponseListener callback = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object httpResponse) {
                // The handler reports the request key as the response here, so the key's second
                // part tells which request finished; a response of another type would throw
                // ClassCastException.
                CompositeKey request = (CompositeKey) httpResponse;
                if ("fetch_meetings".equals(request.getSecond()))
                    MeetingFragment.this.postMeetingResult();
                // Progress is hidden after every success, whether or not the key matched the
                // meeting fetch.
                hideProgress();
            }

            // Runs on the UI thread through onError's runOnUiThread, with one positive button that
            // only dismisses.
            private void showInternetError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((d, which) -> d.dismiss());
                builder.show();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object httpResponse) {

                boolean isNetworkError = DialogUtils.isNetworkError(errorInfo);
                // hideEmptyViews clears views only while the adapter is empty, so meetings from an
                // earlier successful fetch stay on screen after a failed refresh.
                MeetingFragment.this.postHideEmptyViews();
                // Both dialogs and hideProgress need a host activity; when the fragment is
                // detached none of them runs.
                if(getActivity() != null)
                {
                    // A network error takes precedence over the fetch-error dialog, and an error
                    // for a key other than "fetch_meetings" shows no dialog at all.
                    if (isNetworkError) {
                        getActivity().runOnUiThread(this::showInternetError);
                    } else if (httpResponse instanceof CompositeKey) {
                        CompositeKey request = (CompositeKey) httpResponse;
                        if ("fetch_meetings".equals(request.getSecond())) {
                            getActivity().runOnUiThread(this::showFetchError);
                        }
                    }
                    hideProgress();
                }
            }

            private void showFetchError() {
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.fetch_meetings_error)
                        .setPositiveButton((d, which) -> d.dismiss());
                builder.show();
            }

            @Override
            public void onCancel() {
                // A cancelled request leaves the progress indicator showing rather than hiding it.
                showProgress();
            }

            // A 401 is shown by the host, which must be a WBSuperActivity.
            @Override
            public void onRetry() {
                if(getActivity() != null)
                {
                   ((WBSuperActivity)getActivity()).showUnauthorisedDialogAsync();
                }
            }
        };
        return callback;
    }
    /**
     * Items are added in a fixed order, and the index reported to onNewMeetingOptionSelected
     * follows that order: 0 is "New Meeting" and 1 is "New 1 on1". Reordering the addItem calls
     * changes which screen each entry opens.
     */
    private void setUpNewMeetingMenu()
    {
        newMeetingMenu = new ActionMenu(this.getActivity());

        ActionMenuItem item1 = new ActionMenuItem("New Meeting");
        newMeetingMenu.addItem(item1);

        ActionMenuItem item2 = new ActionMenuItem("New 1 on1");
        newMeetingMenu.addItem(item2);

        newMeetingMenu.setOnItemSelectedListener(this::onNewMeetingOptionSelected);
    }

    /**
     * Indexes other than 0 and 1 do nothing. Both cases pass the create mode, the host's
     * from_index and the new-meeting flag, and launch through createMeetingLauncher so a RESULT_OK
     * reloads the list. The host must be a WBSuperActivity for the cast to succeed.
     */
    private void onNewMeetingOptionSelected(int which)
    {
        switch (which)
        {
            case 0:
                 Intent newMeetingDetailIntent = new Intent(getActivity(), NewMeetingActivity.class);
                 newMeetingDetailIntent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
                 newMeetingDetailIntent.putExtra("mode","create_mode");
                 newMeetingDetailIntent.putExtra("from_index" , ((WBSuperActivity)this.requireActivity()).getFromIndex());
                 createMeetingLauncher.launch(newMeetingDetailIntent);
                 break;
            case 1:
                Intent new1On1MeetingDetailIntent = new Intent(getActivity(), New1On1MeetingActivity.class);
                new1On1MeetingDetailIntent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
                new1On1MeetingDetailIntent.putExtra("mode","create_mode");
                new1On1MeetingDetailIntent.putExtra("from_index" , ((WBSuperActivity)this.requireActivity()).getFromIndex());
                createMeetingLauncher.launch(new1On1MeetingDetailIntent);
                break;
        }
    }



    /**
     * Pull-to-refresh is allowed only while the list is scrolled to the very top.
     */
    private void updateRefreshEnabled()
    {
        // canScrollVertically(-1) is true while content lies above the visible part; at the top it
        // is false, so refresh is enabled, and after scrolling down one row it becomes disabled.
        refreshLayout.setEnabled(!meetingList.canScrollVertically(-1));
    }

    /**
     * Shared by the action menu, the empty-state buttons and item clicks; it is null until
     * registerCreateMeetingLauncher runs in onViewCreated.
     */
    private ActivityResultLauncher<Intent> createMeetingLauncher;

    private void onCreateMeetingResult(ActivityResult activityResult)
    {
        // Only RESULT_OK triggers a reload; a cancelled or failed screen leaves the current list
        // as it is.
        if(activityResult.getResultCode() == android.app.Activity.RESULT_OK)
        {
            loadMeetings(true);
        }
    }


    /**
     * There are three outcomes. A null group hides the empty views. A group with children shows
     * the list and hides both promos. An empty group hides the list and shows one promo, chosen by
     * the group's expanded and checked flags.
     */
    private void showMeetingList(ExpandableItem2 meetings)
    {
        if (meetings != null)
        {
            // This local list shadows the RecyclerView field, which is why the view is reached
            // through this.meetingList below.
            ArrayList<ListItem> meetingList = meetings.getChildren();
            // Show meetings only if there are any
            if(meetingList != null && meetingList.size() > 0)
            {
                promoWithoutSubscriptionLayout.setVisibility(View.GONE);
                promoWithSubscriptionLayout.setVisibility(View.GONE);

                this.meetingList.setVisibility(View.VISIBLE);
                // The adapter is created once and reused across reloads; it is attached only when
                // the RecyclerView does not already hold it.
                if (meetingAdapter == null)
                {
                    meetingAdapter = new MultiTypeAdapter(getActivity(),this);
                }
                if (this.meetingList.getAdapter() != meetingAdapter)
                    this.meetingList.setAdapter(meetingAdapter);
                // The items are replaced wholesale, and notifyDataSetChanged redraws every row
                // instead of animating changes.
                meetingAdapter.setItems(meetingList);
                meetingAdapter.notifyDataSetChanged();
            }
            else
            {
                this.meetingList.setVisibility(View.GONE);
                // The without-subscription promo appears only when both flags are false. If either
                // isExpanded or isChecked is true, the with-subscription promo appears instead.
                if(!meetings.isExpanded() && !meetings.isChecked())
                {
                    promoWithoutSubscriptionLayout.setVisibility(View.VISIBLE);
                    promoWithSubscriptionLayout.setVisibility(View.GONE);
                }
                else
                {
                    promoWithoutSubscriptionLayout.setVisibility(View.GONE);
                    promoWithSubscriptionLayout.setVisibility(View.VISIBLE);
                }
            }

        }
        else
        {
            postHideEmptyViews();
        }
    }

    private void hideEmptyViews()
    {
        // The views are hidden only when no meetings are displayed, so an existing list is never
        // blanked by an error or a null result.
        if(meetingAdapter == null || meetingAdapter.getItemCount() == 0)
        {
            meetingList.setVisibility(View.GONE);
            promoWithoutSubscriptionLayout.setVisibility(View.GONE);
            promoWithSubscriptionLayout.setVisibility(View.GONE);
        }
    }

    /***
     * Get an instance of this {@link MeetingFragment} using the data passed
     * @param from value stored under the "from" argument
     * @return the new fragment
     */
    public static MeetingFragment newInstance(final String from) {
        Bundle bundle = new Bundle();
        // onCreateView reads this key back into fromSource.
        bundle.putString("from", from);
        MeetingFragment fragment = new MeetingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    private void registerCreateMeetingLauncher()
    {
        // registerForActivityResult must be called before the fragment reaches STARTED;
        // onViewCreated, where this runs, comes before onStart.
        createMeetingLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onCreateMeetingResult
        );
    }



    /** The callback to be invoked when meetings are fetched from meeting service */
    @SuppressLint("NotifyDataSetChanged")
    private void postMeetingResult()
    {
        // The list is read on the callback's thread before posting, so the UI shows the result as
        // it was when the fetch completed. Nothing is posted if the fragment has no activity.
        ExpandableItem2 tasks = meetingManager.getMeetingList();
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> showMeetingList(tasks));
    }

    private void postHideEmptyViews()
    {
        // Posting keeps the view changes on the UI thread, because onError may run on another
        // thread.
        if(getActivity() != null)
            getActivity().runOnUiThread(this::hideEmptyViews);
    }

    /** Called when used has pulled to refresh the data */
    @Override
    public void onRefresh()
    {
        loadMeetings(true);
        // The swipe spinner is cleared as soon as the reload starts, without waiting for the
        // callback.
        refreshLayout.setRefreshing(false);
    }

    public void selectCurrentMenuItem(){
        // This does nothing until onCreateView has built the menu. The host must be a
        // MeetingActivity; it supplies the preselected index and the anchor the menu is shown at.
        if(newMeetingMenu != null) {
            Activity activity = (MeetingActivity) this.requireActivity();
            int currentMeetingMenuItem = ((MeetingActivity) activity).getCurrentMenuItem();
            newMeetingMenu.setSelectedItem(currentMeetingMenuItem);
            newMeetingMenu.show(((MeetingActivity) activity).getOverflowAnchor());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        // The view ids looked up below belong to fragment_meeting, which is set as the content
        // layout here before any lookup.
        setContentLayout(R.layout.fragment_meeting);
        BrilaLorApplication.trackScreen("meetings");
        BrilaLorApplication context = (BrilaLorApplication) requireActivity().getApplication();
        // Each creation of the view records the "meetings" screen and posts the user's code and
        // description with the "A_Meetings_View" tag.
        UserApi.postUserEmail(context.getUserInfo().getCode(), context.getUserInfo().getDescription(), "A_Meetings_View");

        Bundle bundle = getArguments();
        if(bundle != null){
            // getString returns null when the key is missing, and onItemClick's TextUtils.isEmpty
            // check treats null like "".
            this.fromSource = bundle.getString("from");
        }
        setUpNewMeetingMenu();
        if(view != null) {
            refreshLayout = (SwipeRefreshLayout) view
                    .findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener(this);
            meetingList = (RecyclerView) view.findViewById(R.id.meetingList);
            // The layout manager is built with the application context taken from AppHolder, not
            // with the fragment's activity.
            RecyclerView.LayoutManager manager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            meetingList.setLayoutManager(manager);

            promoWithSubscriptionLayout = (RelativeLayout)view.findViewById(R.id.promoLayoutWithSubscription);
            promoWithoutSubscriptionLayout = (LinearLayout) view.findViewById(R.id.promoLayoutWithoutSubscription);
            TextView webAppLink = (WBTextView) view.findViewById(R.id.webAppLinkText);
            // The fragment itself handles clicks on the web link and on both plan buttons; onClick
            // dispatches on the view id.
            webAppLink.setOnClickListener(this);
            WBButton one_on_one_btn = (WBButton) view.findViewById(R.id.plan_one_on_one);
            one_on_one_btn.setOnClickListener(this);

            WBButton plan_meeting_btn = (WBButton) view.findViewById(R.id.plan_meeting);
            plan_meeting_btn.setOnClickListener(this);

        }
        // Each scroll of the list re-evaluates whether pull-to-refresh is enabled. The listener
        // belongs to the list, so it goes with the view.
        meetingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateRefreshEnabled();
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.webAppLinkText) {
            // The link text comes from a string resource and is opened by whichever app handles
            // ACTION_VIEW for it.
            String url = getString(R.string.meeting_web_app_link);
            Uri webpage = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
        } else if (id == R.id.plan_one_on_one) {
            // Unlike the action menu, these empty-state buttons do not pass
            // is_new_meeting_configured.
            Intent new1On1MeetingDetailIntent = new Intent(getActivity(), New1On1MeetingActivity.class);
            new1On1MeetingDetailIntent.putExtra("mode", "create_mode");
            new1On1MeetingDetailIntent.putExtra("from_index", ((WBSuperActivity) this.requireActivity()).getFromIndex());
            createMeetingLauncher.launch(new1On1MeetingDetailIntent);
        } else if (id == R.id.plan_meeting) {
            Intent newMeetingDetailIntent = new Intent(getActivity(), NewMeetingActivity.class);
            newMeetingDetailIntent.putExtra("mode", "create_mode");
            newMeetingDetailIntent.putExtra("from_index", ((WBSuperActivity) this.requireActivity()).getFromIndex());
            createMeetingLauncher.launch(newMeetingDetailIntent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance)
    {
        super.onViewCreated(view,savedInstance);
        // The first load does not invalidate. Registration happens here, before the fragment
        // starts, so the launcher exists before any menu item, button or row can be tapped.
        loadMeetings(false);
        registerCreateMeetingLauncher();
    }

    /**
     * Pick mode needs a non-empty source and a MeetingListActivity host, and it sends only
     * "meeting_id". Otherwise type "1" opens the 1-on-1 details and any other type opens the
     * regular details, both in edit_mode.
     */
    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        // Every item in this adapter is expected to be a MeetingItem; any other ListItem type
        // would throw ClassCastException here.
        MeetingItem meetingItem = (MeetingItem) item;
        if(!TextUtils.isEmpty(this.fromSource) && getActivity() != null && getActivity() instanceof MeetingListActivity){
            HashMap<String, Object> selectedMeetingData = new HashMap<>();
            String meetingId = meetingItem.getId();
            // In pick mode only the id is passed to the host, and no screen is launched.
            selectedMeetingData.put("meeting_id", meetingId);
            ((MeetingListActivity)getActivity()).addToMeeting(selectedMeetingData);
        }else {
            // A missing activity or a null item ends the click without action.
            if (getActivity() == null || meetingItem == null) {
                return;
            }
            Intent meetingDetailIntent;
            if (meetingItem.getMeetingType().equals("1")) {
                meetingDetailIntent = new Intent(getActivity(), New1On1MeetingDetailsActivity.class);
                meetingDetailIntent.putExtra("meeting_id", meetingItem.getId());
                meetingDetailIntent.putExtra("mode", "edit_mode");
            } else {
                meetingDetailIntent = new Intent(getActivity(), NewMeetingDetailsActivity.class);
                meetingDetailIntent.putExtra("meeting_id", meetingItem.getId());
                meetingDetailIntent.putExtra("mode", "edit_mode");
            }
            // Both detail screens receive the host's from_index and the new-meeting flag. They
            // open through the same launcher, so a RESULT_OK from a details screen also reloads
            // the list.
            meetingDetailIntent.putExtra("from_index", ((WBSuperActivity) getActivity()).getFromIndex());
            meetingDetailIntent.putExtra("is_new_meeting_configured", CommonUtils.isNewMeetingEnabled());
            createMeetingLauncher.launch(meetingDetailIntent);
        }
    }
}
