/*
 * Shows one team's board: a member list and, for a team the user manages, a header with a done
 * count, a five-bar chart of item counts and a popup of team actions. onCreate reads the team id
 * and managed flag from the launching intent, shows a progress dialog and starts LoadBoardTask
 * with this activity and the handler. onBoardLoaded, the BoardListener callback, stores the loaded
 * Session in teamInfo and in BrilaLorApplication.session. The handler's messages then fill the
 * title, chart and list and log an analytics event. Pull-to-refresh and a successful member invite
 * rerun the same task with the same team id.
 */
package com.brilalor.android.app.teamwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.activity.AddWorkStreamActivity;
import com.brilalor.android.app.activity.EditTeamActivity;
import com.brilalor.android.app.activity.EditWorkStreamActivity;
import com.brilalor.android.app.activity.InviteTeamMemberActivity;
import com.brilalor.android.app.widgets.TypefaceCache;
import dialog.AlertDialogBuilder;

import app.analytics.ApiClient;
import app.analytics.EventParams;
import app.async.LoadBoardTask;
import app.board.ActionItem;
import app.board.ActionPopup;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.listener.BoardListener;
import app.model.Preferences;
import app.model.Session;
import app.service.ErrorDialogHandler;

import java.util.ArrayList;
import com.brilalor.android.app.util.MessageCode;
import com.brilalor.android.app.util.RequestCode;
import com.brilalor.android.app.util.ResultCode;

/**
 * Serves as board listener, as refresh listener for both swipe layouts and as the adapter's item
 * click listener, so all three callbacks share the fields below.
 */
public class ViewTeamActivity extends Activity implements
		BoardListener, SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2 {
	private static final String TAG = ViewTeamActivity.class.getSimpleName();
	/**
	 * Reassigned each time a load starts (onCreate, onRefresh, after an invite), so it holds only
	 * the dialog of the latest load; the handler and onDestroy dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * One layout wraps the list and the other the empty view; either can start a refresh, so the
	 * code stops both together.
	 */
	private SwipeRefreshLayout mListViewContainer, mEmptyViewContainer;
	private ImageButton menuImageButton, editImageButton, logoImageButton;
	private TextView titleTextView;
	private RecyclerView listView;
	/**
	 * Null until the first onBoardLoaded call; after a member-deleted result it is replaced by the
	 * shared application session.
	 */
	private Session teamInfo;
	/**
	 * Sent to every LoadBoardTask and to the invite, edit team and add workstream screens.
	 */
	private int teamId;
	/**
	 * Decides whether the header, chart, edit button and item clicks are enabled; it stays fixed
	 * for the activity's life.
	 */
	private boolean isManagedTeam;
	private ViewGroup managedContainerLayout;
	private TextView doneTextView;
	private View listViewHeader;
	private ActionPopup teamActionPopup;
	private BarChart chart;
	private MultiTypeAdapter adapter;
	/**
	 * Set in onDestroy so that late messages from a running task are dropped before they touch
	 * views of a finished activity.
	 */
	private boolean destroyed;

	/**
	 * Results of LoadBoardTask arrive here: 720 on success, 721 on failure. Every path stops both
	 * refresh spinners so a pull-to-refresh never stays stuck.
	 */
	private Handler handler = new ErrorDialogHandler(Looper.getMainLooper()) {

		@Override
		public Activity getActivity() {
			return ViewTeamActivity.this;
		}

		@Override
		public void handleMessage(Message msg) {
			// A task finishing after the activity has gone would otherwise update dismissed views
			// and show dialogs on a dead window.
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case MessageCode.TEAMS_INFO_DONE:
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				
				if (mListViewContainer.isRefreshing() 
						|| mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}

				// Relies on onBoardLoaded having stored teamInfo before 720 arrives. A null teamInfo
				// or team name would throw here.
				titleTextView.setText(teamInfo.getItem().getName().toUpperCase());

				// doneTextView and chart are only looked up in onCreate's managed branch and stay
				// null otherwise, so this guard is needed before touching them.
				if (isManagedTeam) {
					doneTextView.setText(String.valueOf(teamInfo.getDoneCount()));
					setupChart();
				}
				// The whole item list is swapped and redrawn; with zero members the empty
				// container becomes visible and the list area shows nothing.
				adapter.setItems(teamInfo.getItems());
				adapter.notifyDataSetChanged();
				mEmptyViewContainer.setVisibility(teamInfo.getItems().isEmpty() ? View.VISIBLE : View.GONE);
				BrilaLorApplication brilaLorApplication = ((BrilaLorApplication)getApplication());
				// Each value is turned into a string by appending "", so a null code, description
				// or team id is sent as the text "null".
				ApiClient.getInstance(BrilaLorApplication.getAppContext()).trackEvent("A-Team-View",new EventParams()
						.put("UserId", brilaLorApplication.getUserInfo().getCode()+"")
						.put("email", brilaLorApplication.getUserInfo().getDescription()+"")
						.put("TeamId",teamInfo.getTeamId()+"") );
				break;
			// On failure the list keeps whatever it showed before, and teamInfo is not touched.
			case MessageCode.TEAMS_INFO_FAILED:
				if (mListViewContainer.isRefreshing() 
						|| mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The dialog's single button only closes it; no retry is offered, but a
				// pull-to-refresh starts a new load.
				new AlertDialogBuilder(ViewTeamActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.text_message_team_info_fetch_error)
					.setPositiveButton(
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									dialog.dismiss();
								}
							}
						).show();
				break;
			// Any other message code still stops the spinners before the base handler sees it.
			default:
				if (mListViewContainer.isRefreshing() 
						|| mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				// Other message codes are left to the BrilaLorHandler base after the spinners
				// stop.
				super.handleMessage(msg);
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_team);
		
		// Screen tracking
		BrilaLorApplication.trackScreen("Team View");

		// The menu button acts as back and closes the screen.
		menuImageButton = (ImageButton) findViewById(R.id.image_button_menu);
		menuImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

		titleTextView = (TextView) findViewById(R.id.text_view_title);
		// A single space keeps the title blank until the first load supplies the team name.
		titleTextView.setText(" ");
		
		// Inflated without a parent; it is attached to the header container after the refresh
		// layouts are set up.
		listViewHeader = getLayoutInflater().inflate(R.layout.list_view_header_managed_team, null);
		managedContainerLayout = (ViewGroup) listViewHeader.findViewById(R.id.layout_managed_container);

		listView = (RecyclerView) findViewById(R.id.list_view_team_members);
		listView.setLayoutManager(new LinearLayoutManager(this));
		// The second argument is the item click listener, so onItemClick below receives member
		// taps.
		adapter = new MultiTypeAdapter(this, this);
		listView.setAdapter(adapter);
		mListViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_listView);
		mEmptyViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
		// Both layouts share onRefresh, so a pull on the empty view reloads just as a pull on the
		// list does.
		onCreateSwipeToRefresh(mListViewContainer);
		onCreateSwipeToRefresh(mEmptyViewContainer);
		// The empty view is itself a refresh layout, so pull-to-refresh still works when the team
		// has no members. The header stands above the list, so clicks on it never reach the
		// item listener.
		((ViewGroup) findViewById(R.id.layout_list_header)).addView(listViewHeader);
		editImageButton = (ImageButton) findViewById(R.id.button_setting);
		logoImageButton = (ImageButton) findViewById(R.id.button_logo);

		Intent intent = getIntent();
		// A missing extra gives team id 0, which is still sent to LoadBoardTask.
		teamId = intent.getIntExtra("team_id", 0);
		// Both extras have defaults, so a bare intent opens an unmanaged view of team 0.
		isManagedTeam = intent.getBooleanExtra("launch_managed_team", false);
		if(isManagedTeam) {
			logoImageButton.setVisibility(View.GONE);
			doneTextView = (TextView)managedContainerLayout.findViewById(R.id.text_view_done_count);
			doneTextView.setText(String.valueOf(0));
			chart = (BarChart) managedContainerLayout.findViewById(R.id.chart);
			// Touch, zoom, scaling and clicks are all turned off below, making the chart display
			// only; values are drawn above the bars as whole numbers through customValueFormatter.
			chart.setDrawYValues(true);
			chart.setDrawValueAboveBar(true);
			chart.setDrawYLabels(false);
			chart.setDescription("");
			chart.setMaxVisibleValueCount(60);
			chart.set3DEnabled(false);
			chart.setPinchZoom(false);
			chart.setScaleEnabled(false);
			chart.setTouchEnabled(false);

			chart.setUnit("");
			chart.setDoubleTapToZoomEnabled(false);
			chart.setClickable(false);
			chart.setDrawGridBackground(true);

			chart.setBackgroundColor(getResources().getColor(R.color.chart_background));
			chart.setDrawVerticalGrid(false);
			chart.setDrawHorizontalGrid(true);
			chart.setDrawGridBackground(false);
			chart.setValueFormatter(customValueFormatter);
			chart.setDrawBarShadow(false);
			chart.setDrawLegend(false);
			chart.setValueTextSize(13f);

			// One typeface is used for the X labels, the Y labels and the bar values.
			Typeface tf = TypefaceCache.getTypeface(this);

			XLabels xLabels = chart.getXLabels();
			xLabels.setTypeface(tf);
			xLabels.setTextSize(13f);
			xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
			xLabels.setCenterXLabelText(true);
			xLabels.setSpaceBetweenLabels(0);

			YLabels yl = chart.getYLabels();
			yl.setTypeface(tf);
			xLabels.setTextSize(13f);
			yl.setPosition(YLabels.YLabelPosition.LEFT);

			chart.setValueTypeface(tf);
			// The entries' order sets their positions 0 to 3, which the switch in onAction depends
			// on; adding, removing or reordering items must be matched there.
			teamActionPopup = new ActionPopup(this);
			teamActionPopup.addItem(new ActionItem("Invite Members"));
			teamActionPopup.addItem(new ActionItem("Modify Team"));
			teamActionPopup.addItem(new ActionItem("Add Workstream"));
			teamActionPopup.addItem(new ActionItem("Edit Workstream"));

			teamActionPopup.setActionListener(new ActionPopup.ActionListener() {

				@Override
				public void onAction(final int pos, final View row, boolean isCheck) {
					switch(pos) {
					case 0:
						// invite team member
						Intent inviteTeamIntent = new Intent(ViewTeamActivity.this, InviteTeamMemberActivity.class);
						inviteTeamIntent.putExtra("team_id", teamId);
						startActivityForResult(inviteTeamIntent, RequestCode.TEAM_INVITE_MEMBERS_REQUEST);
						break;
					case 1:
						// edit team
						Intent intent = new Intent(ViewTeamActivity.this, EditTeamActivity.class);
						intent.putExtra("team_id", teamId);
						// Reads the name from teamInfo, so this action needs a board that has
						// already loaded.
						intent.putExtra("team_name", teamInfo.getItem().getName());
						startActivityForResult(intent, RequestCode.EDIT_TEAM_REQUEST);
						break;
					case 2:
						// add work stream
						Intent addWorkStreamIntent = new Intent(ViewTeamActivity.this, AddWorkStreamActivity.class);
						addWorkStreamIntent.putExtra("team_id", teamId);
						addWorkStreamIntent.putExtra("team_name", teamInfo.getItem().getName());
						startActivityForResult(addWorkStreamIntent, RequestCode.TEAM_ADD_WORK_STREAM_REQUEST);
						break;
					case 3:
						// edit work stream
						Intent editWorkStreamIntent = new Intent(ViewTeamActivity.this, EditWorkStreamActivity.class);
						startActivityForResult(editWorkStreamIntent, RequestCode.TEAM_MODIFY_WORK_STREAM_REQUEST);
						break;
					}
				}
			});

			// The header, edit button and popup exist only on this managed path.
			managedContainerLayout.setVisibility(View.VISIBLE);
			editImageButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					teamActionPopup.showAnchoredTo(v);					
				}
			});
			
		}
		else {
			// An unmanaged team gets no edit button and no header, so the chart is never drawn.
			editImageButton.setVisibility(View.GONE);
			managedContainerLayout.setVisibility(View.GONE);
		}

		// Shown before the task starts; it is dismissed by the handler on success or failure, or
		// by onDestroy.
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.text_wait));

		// create and execute LoadBoardTask
		(new LoadBoardTask(this, handler, teamId)).execute();


	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (requestCode == RequestCode.EDIT_TEAM_REQUEST) {
			if (resultCode == ResultCode.TEAM_NAME_CHANGED) {
				// The new name updates the title and the cached session, so the popup's later
				// actions send the edited name.
				String teamName = data.getStringExtra("edited_team_name");
				titleTextView.setText(teamName.toUpperCase());
				teamInfo.getItem().setName(teamName);
				Intent returnIntent = new Intent();
				// Passes the name change on to the screen that opened this one; the returned
				// intent carries no extras.
				setResult(ResultCode.TEAM_NAME_CHANGED,returnIntent);
			}
			// Result 204 reloads members from the shared session. The adapter exists only
			// after a 720 message has been handled.
			if (resultCode == ResultCode.TEAM_MEMBER_DELETED) {
				// Takes the session shared through the application rather than reloading from the
				// task, and redraws the list from it.
				teamInfo = BrilaLorApplication.session;
				adapter.setItems(teamInfo.getItems());
				adapter.notifyDataSetChanged();
			}
		}
		else if (requestCode == RequestCode.TEAM_INVITE_MEMBERS_REQUEST) {
			// Only an invite that reports success starts a reload; any other result leaves the
			// list as it is.
			if (resultCode == ResultCode.TEAM_MEMBER_INVITED) {
				progressDialog = ProgressDialog.show(this, "",
						getString(R.string.text_wait));
				(new LoadBoardTask(this, handler, teamId)).execute();
			}  
		}
	}

	/**
	 * Builds five bars at x index 0 to 4 whose labels, counts and colours are listed in the same
	 * order; for example a priority count of 3 gives a bar of height 3 at index 0 labelled High
	 * Pri and shown as "3".
	 */
	private void setupChart() {
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("High Pri");
		xVals.add("Red Flags");
		xVals.add("Doing");
		xVals.add("Pending");
		xVals.add("Late");

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		yVals1.add(new BarEntry((float)teamInfo.getPriorityCount(), 0));
		yVals1.add(new BarEntry((float)teamInfo.getRedCount(), 1));
		yVals1.add(new BarEntry((float)teamInfo.getDoingCount(), 2));
		yVals1.add(new BarEntry((float)teamInfo.getPendingCount(), 3));
		yVals1.add(new BarEntry((float)teamInfo.getLateCount(), 4));
		
		Resources res = getResources();

		int [] colors = new int[] { res.getColor(R.color.bar_priority), res.getColor(R.color.bar_red), res.getColor(R.color.bar_doing), res.getColor(R.color.bar_pending), 
				res.getColor(R.color.bar_late)};

		// A single data set holds all five bars, and its colours are used per bar in order.
		BarDataSet set1 = new BarDataSet(yVals1, "Data Set");
		
		set1.setColors(colors);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		chart.setData(data);
		// Forces a redraw so the new data appears at once.
		chart.invalidate();

	}

	private ValueFormatter customValueFormatter = new ValueFormatter() {

		@Override
		public String getFormattedValue(float value) {
			// The cast truncates toward zero, so 2.9 is shown as "2"; counts arrive as whole
			// numbers, so nothing is lost in practice.
			return String.valueOf((int)value);
		}
	};
	
	/**
	 * Applies the same listener and colour cycle to both refresh layouts.
	 */
	private void onCreateSwipeToRefresh(SwipeRefreshLayout pLayout) {
    	pLayout.setOnRefreshListener(this);
    	pLayout.setColorScheme(android.R.color.holo_blue_light,
    			android.R.color.holo_orange_light,
    				android.R.color.holo_green_light, android.R.color.holo_red_light);
    }
	
	/**
	 * Posts to a Handler on the calling thread's looper, which is the main thread for a refresh
	 * callback; after 50 ms it shows the wait dialog and starts a new task, and the spinner runs
	 * until the handler stops it.
	 */
	@Override
	public void onRefresh() {
		// reload the team info after a short delay
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	progressDialog = ProgressDialog.show(ViewTeamActivity.this, "",
        				getString(R.string.text_wait));
            	(new LoadBoardTask(ViewTeamActivity.this, handler, teamId)).execute();
            }
            }, 50);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared session so it does not outlive this screen; destroyed is set before
		// the dialog is dismissed so no later message can reopen views.
		BrilaLorApplication.session = null;
		destroyed = true;
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBoardLoaded(Session teamInfo) {
		// Keeps the session in two places: this field for the handler and the application field
		// for a later member-deleted result.
		this.teamInfo = teamInfo;
		BrilaLorApplication.session = teamInfo;
	}

	// Only managed teams open a member's items. Pending members open nothing.
	@Override
	public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
		// Only Preferences items are members; other item types and unmanaged teams ignore the tap.
		if (isManagedTeam && item instanceof Preferences) {
			Preferences teamMember = (Preferences) item;
			if(!teamMember.isPendingInvite()) {
				Intent intent = new Intent(ViewTeamActivity.this, MemberActionItemListActivity.class);
				intent.putExtra("member_id", teamMember.getUserId());
				intent.putExtra("member_name", teamMember.getUserName());
				// The team id comes from the tapped member, not from this activity's teamId field.
				intent.putExtra("team_id", teamMember.getTeamId());
				// Always opens the member's list filtered to doing items.
				intent.putExtra("member_ai_type", "doing");
				// only a team's manager opens a member's items here, and may change their state
				intent.putExtra("ismanager", isManagedTeam);
				startActivity(intent);
			}
		}
	}
}
