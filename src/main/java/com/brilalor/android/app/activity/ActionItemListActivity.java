/*
 * Shows the action items of one work stream, chosen by a string key from the launching intent, as
 * a filtered, sorted and swipeable list. Tasks are started with this activity and the shared
 * handler. The DataAware setters receive the work stream, item lists and status responses, and
 * handler result codes then act on them. Those codes rebuild filterSortActionItems from
 * actionItems through doFilter and doSort and pass it to ActionItemListAdapter. Filter state lives
 * in selectedFilterTypes and the button drawables, and sort state in selectedSortType and toggle;
 * both must be set before doFilter and doSort run. Swipe callbacks index filterSortActionItems by
 * row position and start ping, status, badge or detail actions.
 */
package com.brilalor.android.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.adapter.ActionItemListAdapter;
import com.brilalor.android.app.aware.ActionItemWSListInfoDataAware;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.comparator.ActionItemWSListInfoDueDateComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoOwnerComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoPriorityComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoRedComparator;
import com.brilalor.android.app.comparator.FilterStateTypeComparator;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.model.ActionItemWSListInfo;
import com.brilalor.android.app.model.SortType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.StatusUpdateResponse;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.task.ActionItemsForWorkStreamTask;
import com.brilalor.android.app.task.PingActionItemTask;
import com.brilalor.android.app.task.UpdateActionItemStatusTask;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The three interfaces give tasks holding this activity setters for the work stream, item lists
 * and status responses, and give both refresh layouts their onRefresh target.
 */
public class ActionItemListActivity extends Activity implements
		ActionItemWSListInfoDataAware,
		SwipeRefreshLayout.OnRefreshListener, StatusUpdateResponseAware {

	private static final String TAG = ActionItemListActivity.class.getSimpleName();

	/**
	 * Used for the signed-in profile: its id fills selfId and its email goes into the list-view
	 * analytics event.
	 */
	private BrilaLorApplication application;
	private ImageButton menuButton = null;
	private ImageButton addButton = null;
	private ViewGroup filterSortParentLayout;
	private ViewGroup filterSortLayout;
	private ImageButton filterButtonNext;
	private ImageButton filterButtonDoing;
	private ImageButton filterButtonPause;
	private ImageButton filterButtonDone;
	private ImageButton sortButtonDueDate;
	private ImageButton sortButtonPriority;
	private ImageButton sortButtonRed;
	private TextView filterTextView;
	private TextView sortTextView;
	private SortType selectedSortType;
	private List<ActionItemWSListInfo> actionItems;
	private ActionItemListAdapter actionItemListAdapter;
	private ListView listView;
	/**
	 * The visible list: doFilter clears and refills this same instance, and every swipe callback
	 * position indexes it rather than actionItems.
	 */
	private List<ActionItemWSListInfo> filterSortActionItems = new ArrayList<ActionItemWSListInfo>();
	/**
	 * Filter states in use; setFilterSelected keeps it non-empty once the first type is added, and
	 * doFilter keeps only items whose state is in it.
	 */
	private List<StateType> selectedFilterTypes = new ArrayList<StateType>();
	private ProgressDialog progressDialog;
	private int selfId;
	/**
	 * Sort direction flag passed to the comparators; setSortSelected flips it between 0 and 1 when
	 * the same sort is picked again and resets it to 0 for a different sort.
	 */
	private int toggle = 0;
	private boolean isPersonal = false;
	private int deletedActionItemId;
	/**
	 * True once DONE items were fetched and appended, letting the DONE button filter locally
	 * instead of fetching again; case 560 clears it, so the next DONE click fetches again.
	 */
	private boolean isDoneFetched = false;
	/**
	 * Set by setStatusUpdateResponse and read by case 534, so it has to be stored before that
	 * message is handled.
	 */
	private StatusUpdateResponse statusUpdateResponse;
	private WorkStream workStream;
	/**
	 * Set when an added or opened item comes back with RESULT_OK; onBackPressed turns it into this
	 * activity's own result.
	 */
	private boolean isActionItemCreatedOrUpdated;
	/**
	 * Intent key of the work stream, passed to every fetch task, compared to literals when
	 * choosing segment drawables, and sent in the analytics event.
	 */
	private String workStreamType;
	/**
	 * Two pull-to-refresh wrappers, one around the list and one used as its empty view, so
	 * refreshing works whether or not rows are shown; fetch outcomes stop both.
	 */
	private SwipeRefreshLayout mListViewContainer;
	private SwipeRefreshLayout mEmptyViewContainer;

	private ListViewSwipeGestureListener listViewSwipeGestureListener;
	/**
	 * Row actions; each position is an index into filterSortActionItems as it is currently
	 * filtered and sorted.
	 */
	ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks() {

		@Override
		public boolean canPing(int position) {
			int canPush = filterSortActionItems.get(position).getCanPush();
			boolean cpn = (canPush == 1);
			return cpn;
		}

		@Override
		public boolean canChangeStatus(int position) {
			int canPush = filterSortActionItems.get(position).getCanPush();
			// Status change is allowed when the item can be pushed or the signed-in user owns it,
			// while ping and badge need canPush equal to 1 alone.
			boolean isSelf = (filterSortActionItems.get(position).getOwner() == selfId) ? true
					: false;
			return canPush == 1 ? true : isSelf;
		}

		@Override
		public boolean canGiveBadge(int position) {
			int canPush = filterSortActionItems.get(position).getCanPush();
			boolean cgb = (canPush == 1);
			return cgb;
		}

		@Override
		public StateType getCurrentStatus(int position) {
			String state = filterSortActionItems.get(position).getState();
			// valueOf needs the state string to match a StateType constant name exactly, or it
			// throws IllegalArgumentException.
			return StateType.valueOf(state);
		}

		@Override
		public void onPingClicked(int position) {
			// Handler case 600 or 601 dismisses this dialog.
			progressDialog = ProgressDialog.show(ActionItemListActivity.this, "", getString(R.string.text_wait));
			ActionItemWSListInfo info = filterSortActionItems.get(position);
			new PingActionItemTask(ActionItemListActivity.this, handler, info.getActivityId()).execute();
		}

		@Override
		public void onStatusClicked(int position, StateType newStatus) {

			// Unlike ping, no progress dialog is shown here, which is why cases 534 and 535
			// dismiss none.
			UpdateActionItemStatusTask task = new UpdateActionItemStatusTask(ActionItemListActivity.this, null,
					handler, filterSortActionItems.get(position).getActivityId());
			task.setState(newStatus.getValue());
			task.execute();
		}

		@Override
		public void OnClickListView(int position) {
			ActionItemWSListInfo actionItem = filterSortActionItems.get(position);
			Intent intent = new Intent(ActionItemListActivity.this, ActionItemActivity.class);
			intent.putExtra("action_item_id", actionItem.getActivityId());
			intent.putExtra("launch_from_my_work", false);
			// Request code 105 lets onActivityResult refetch the list when the detail screen
			// returns RESULT_OK.
			startActivityForResult(intent, 105);
		}

		@Override
		public void onGiveBadgeClicked(int position) {
			ActionItemWSListInfo actionItem = filterSortActionItems.get(position);
			Intent intent = new Intent(ActionItemListActivity.this, SelectBadgeActivity.class);
			intent.putExtra("action_item_id", actionItem.getActivityId());
			intent.putExtra("user_id", actionItem.getOwner());
			intent.putExtra("team_id", actionItem.getTeamId());
			// Started without a result, so giving a badge never leads to a refetch.
			startActivity(intent);
		}

	};

	/**
	 * One handler for every task this activity starts; each case reacts to one result code, and
	 * any other code goes through the default branch to BrilaLorHandler.
	 */
	private Handler handler = new BrilaLorHandler() {
		@Override
		public Activity getCurrentActivity() {
			return ActionItemListActivity.this;
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetch failed: stop any refresh spinner and the progress dialog, then show an error
			// dialog whose OK button just closes it.
			case 561:

				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}

			    if (progressDialog != null && progressDialog.isShowing()){
			    	progressDialog.dismiss();
			    }
			    new WBDialog(ActionItemListActivity.this).setTitle(R.string.app_name)
				.setMessage(R.string.text_message_my_work_fetch_error)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;
			case 534:
				// Status update succeeded: the item is looked up by id in the full actionItems
				// list and its state replaced, so refiltering drops it from view when its new
				// state is not a selected filter.
				ActionItemWSListInfo actionItemWSListInfo = getActionItemForStatusUpdated(statusUpdateResponse
						.getId());
				actionItemWSListInfo.setState(statusUpdateResponse.getState());
				doFilter();
				doSort(true);
				break;
			// Status update failed; nothing is dismissed because onStatusClicked showed no
			// progress dialog.
			case 535:
				new WBDialog(ActionItemListActivity.this).setTitle(R.string.app_name)
						.setMessage(R.string.text_message_action_item_status_update_failed)
						.setOnOkClickListener(new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				break;

			// Ping failed: close the dialog from onPingClicked and show an error.
			case 601:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				new WBDialog(ActionItemListActivity.this).setTitle(R.string.app_name)
				.setMessage(R.string.text_message_action_item_ping_failed)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;

			// Ping succeeded: only the dialog needs closing.
			case 600:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;

			// The loop breaks right after remove, since continuing a for-each over a modified
			// ArrayList would throw ConcurrentModificationException.
			case 540:
		    	for (ActionItemWSListInfo deleteActionItem : actionItems){
					if (deleteActionItem.getActivityId()==deletedActionItemId) {
						actionItems.remove(deleteActionItem);
				    	break;
				    }
		    	}
		    	doFilter();
		    	doSort(true);
			    if (progressDialog != null && progressDialog.isShowing()){
			    	progressDialog.dismiss();
			    }
				break;
			// Delete failed: close the dialog and report it; the list is left unchanged.
			case 541:
			    if (progressDialog != null && progressDialog.isShowing()){
			    	progressDialog.dismiss();
			    }
			    new WBDialog(ActionItemListActivity.this).setTitle(R.string.app_name)
				.setMessage(R.string.text_message_action_item_delete_failed)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				break;

			// A full list was loaded. Setting toggle to 1 and then calling
			// setSortSelected(PRIORITY) leaves toggle at 0 in every case: an unset or different
			// sort resets it to 0, and an already chosen PRIORITY flips 1 to 0.
			case 560:

				isDoneFetched = false;
				toggle = 1;
				setSortSelected(SortType.PRIORITY);
				// Each old filter button is redrawn unselected before the list is cleared, since
				// clear alone would leave stale highlights.
				for (StateType type : selectedFilterTypes)
					setFilterSelection(type, false);
				selectedFilterTypes.clear();
				setFilterSelected(StateType.DOING);

				if (selectedFilterTypes.contains(StateType.DONE))
					setFilterSelected(StateType.DONE);
				// Passing false keeps doSort from pushing to any old adapter; the adapter built
				// next takes filterSortActionItems directly.
				doFilterAndSort(false);

				// A new adapter and gesture listener are made on every full load, replacing any
				// earlier ones on the ListView.
				actionItemListAdapter = new ActionItemListAdapter(ActionItemListActivity.this, handler,
						filterSortActionItems, workStreamType);
				actionItemListAdapter.setPersonal(isPersonal);
				listView.setAdapter(actionItemListAdapter);
				listViewSwipeGestureListener = new ListViewSwipeGestureListener(listView, swipeListener,
						ActionItemListActivity.this);
				listView.setOnTouchListener(listViewSwipeGestureListener);

				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

                // String concatenation turns a null email or work stream key into the text null
                // rather than failing.
                Analytics analytics = Analytics.with(BrilaLorApplication.getContext());
                analytics.track("A-Workstream-AI-List-View", new Properties()
                        .putValue("UserId", ""+selfId)
                        .putValue("email", ""+application.getProfile().getEmail())
                        .putValue("WorkstreamId", ""+workStreamType));
				break;
			// DONE items were fetched: DONE is added to the filter, and the list is refiltered and
			// resorted in place through the existing adapter.
			case 562:
				isDoneFetched = true;
				// No setSortSelected follows, so the comparator keeps the current direction.
				setFilterSelected(StateType.DONE);
				doFilter();
				doSort(true);

				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				// Every unlisted code, including 202 sent when offline, stops both spinners before
				// BrilaLorHandler handles it.
				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()) {
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Order matters here: the filter and sort layout is added before its buttons are looked up,
	 * the buttons are looked up before setClickListeners, and the first fetch starts last, once
	 * every view the handler touches is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_item_list);
		BrilaLorApplication.sendScreenTracker("Workstream Action Item List");
		application = (BrilaLorApplication) getApplication();
		menuButton = (ImageButton) findViewById(R.id.buttonMenu);
		Intent intent = getIntent();
		listView = (ListView) findViewById(R.id.my_work_list_view);

		mListViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_listView);
		mEmptyViewContainer = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
		onCreateSwipeToRefresh(mListViewContainer);
		onCreateSwipeToRefresh(mEmptyViewContainer);
		// The empty view is the second refresh layout, so pulling down still works when the filter
		// leaves no rows.
		listView.setEmptyView(mEmptyViewContainer);

		selfId = application.getProfile().getId();

		filterSortParentLayout = (ViewGroup) findViewById(R.id.layout_filter_sort_parent);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});


		workStreamType = intent.getStringExtra("launch_work_stream_ai_key");
		String workStreamName = intent.getStringExtra("launch_work_stream_name_key");
		isPersonal = intent.getBooleanExtra("launch_work_stream_ai_is_personal", false);

        TextView name = (TextView)findViewById(R.id.textViewTitle);
        name.setText(workStreamName);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with attachToRoot false and then added by hand; the findViewById calls below
		// only find these buttons because addView has already put them in the window.
		filterSortLayout = (ViewGroup) inflater.inflate(R.layout.layout_filter_sort_activities, filterSortParentLayout,
				false);
		filterSortParentLayout.addView(filterSortLayout);

		filterButtonNext = (ImageButton) findViewById(R.id.button_filter_next);
		filterButtonDoing = (ImageButton) findViewById(R.id.button_filter_doing);
		filterButtonPause = (ImageButton) findViewById(R.id.button_filter_pause);
		filterButtonDone = (ImageButton) findViewById(R.id.button_filter_done);

		sortButtonDueDate = (ImageButton) findViewById(R.id.button_sort_due_date);
		sortButtonPriority = (ImageButton) findViewById(R.id.button_sort_priority);
		sortButtonRed = (ImageButton) findViewById(R.id.button_sort_red);

		filterTextView = (TextView) findViewById(R.id.filter_text);
		sortTextView = (TextView) findViewById(R.id.sort_text);

		setClickListeners();
		addButton = (ImageButton) findViewById(R.id.button_add_action_item);
		// Request code 103; the work stream name and id are passed only once setWorkStream has
		// supplied a work stream.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActionItemListActivity.this, AddActionItemActivity.class);
				if (workStream != null) {
					intent.putExtra("ws_name", workStream.getName());
					intent.putExtra("ws_id", workStream.getId());
				}
				ActionItemListActivity.this.startActivityForResult(intent, 103);
			}
		});

		// Offline, code 202 goes to the handler's default branch instead of starting a task.
		if (WBUtils.isInternetConnected()) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.text_wait));
			new ActionItemsForWorkStreamTask(this, handler, workStreamType).execute();
		} else {
			handler.sendEmptyMessage(202);
		}

	}

	/**
	 * Both refresh layouts call this activity's onRefresh and share one colour scheme.
	 */
	private void onCreateSwipeToRefresh(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);
	}

	/**
	 * The fetch is posted 500 ms later on a Handler bound to the calling thread's looper; like
	 * onCreate it also shows a progress dialog, which case 560 or 561 closes along with the
	 * spinners.
	 */
	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (WBUtils.isInternetConnected()) {
					progressDialog = ProgressDialog.show(ActionItemListActivity.this, "", getString(R.string.text_wait));
					new ActionItemsForWorkStreamTask(ActionItemListActivity.this, handler, workStreamType).execute();
				} else {
					handler.sendEmptyMessage(202);
				}
			}
		}, 500);
	}

	/**
	 * Either request code with RESULT_OK marks the list as changed and refetches without a
	 * progress dialog; any other result changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 103 && resultCode == RESULT_OK) {
			isActionItemCreatedOrUpdated = true;
			new ActionItemsForWorkStreamTask(this, handler, workStreamType).execute();

		}

		if (requestCode == 105 && resultCode == RESULT_OK) {
			isActionItemCreatedOrUpdated = true;
			new ActionItemsForWorkStreamTask(this, handler, workStreamType).execute();
		}
	}

	/**
	 * Each filter click updates selectedFilterTypes, then refilters and resorts with isUpdate true
	 * so the adapter gets the new list. Each sort click only resorts, since the filtered set is
	 * unchanged. The null checks skip any button the inflated layout lacks.
	 */
	private void setClickListeners() {
		if (filterButtonNext != null) {
			filterButtonNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setFilterSelected(StateType.NEXT);
					doFilter();
					doSort(true);
				}
			});
		}
		if (filterButtonDoing != null) {
			filterButtonDoing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setFilterSelected(StateType.DOING);
					doFilter();
					doSort(true);
				}
			});
		}
		if (filterButtonPause != null) {
			filterButtonPause.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setFilterSelected(StateType.PAUSE);
					doFilter();
					doSort(true);
				}
			});
		}
		if (filterButtonDone != null) {
			filterButtonDone.setOnClickListener(new View.OnClickListener() {

				// There are three cases. If DONE is already selected, the click deselects it
				// unless it is the only filter. If DONE items were already fetched, DONE is added
				// locally. Otherwise a fetch with setStateDone(true) starts, and case 562 later
				// selects DONE.
				@Override
				public void onClick(View v) {
					if (selectedFilterTypes.contains(StateType.DONE)) {
						setFilterSelected(StateType.DONE);
						doFilter();
						doSort(true);
					} else if (isDoneFetched) {
						setFilterSelected(StateType.DONE);
						doFilter();
						doSort(true);
					} else {
						if (WBUtils.isInternetConnected()) {
							progressDialog = ProgressDialog.show(ActionItemListActivity.this, "", getString(R.string.text_wait));
							ActionItemsForWorkStreamTask task = new ActionItemsForWorkStreamTask(ActionItemListActivity.this,
											handler, workStreamType);
							task.setStateDone(true);
							task.execute();
						} else {
							handler.sendEmptyMessage(202);
						}

					}

				}
			});
		}
		if (sortButtonDueDate != null) {
			sortButtonDueDate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSortSelected(SortType.DUE_DATE);
					doSort(true);
				}
			});
		}
		if (sortButtonRed != null) {
			sortButtonRed.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSortSelected(SortType.RED);
					doSort(true);
				}
			});
		}
		if (sortButtonPriority != null) {
			sortButtonPriority.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setSortSelected(SortType.PRIORITY);
					doSort(true);
				}
			});
		}
	}

	/**
	 * The same sort clicked again only flips the direction; a different sort resets the direction
	 * to 0 and moves the highlight. Example: with PRIORITY and toggle 0, clicking PRIORITY gives
	 * toggle 1, and then clicking DUE_DATE gives toggle 0 with DUE_DATE highlighted.
	 */
	private void setSortSelected(SortType sortType) {
		if (selectedSortType != null && selectedSortType == sortType) {
			if (toggle == 1)
				toggle = 0;
			else
				toggle = 1;
		} else {
			toggle = 0;
			if (selectedSortType != null)
				setSortSelection(selectedSortType, false);
			selectedSortType = sortType;
			setSortSelection(selectedSortType, true);
		}
		sortTextView.setText(selectedSortType.getSortText());
	}

	/**
	 * Toggles one state, but the only selected state stays selected, so after any call the list
	 * holds at least one state and the substring below never cuts an empty string. Example: with
	 * {DOING}, clicking DOING keeps {DOING}, and clicking PAUSE gives {DOING, PAUSE}, shown sorted
	 * by FilterStateTypeComparator, comma-joined, with the trailing comma cut.
	 */
	private void setFilterSelected(StateType type) {
		if (selectedFilterTypes.contains(type)) {
			if (selectedFilterTypes.size() != 1) {
				selectedFilterTypes.remove(type);
				setFilterSelection(type, false);
			}
		} else {
			selectedFilterTypes.add(type);
			setFilterSelection(type, true);
		}
		String filterText = "";
		Collections.sort(selectedFilterTypes, new FilterStateTypeComparator());
		for (StateType item : selectedFilterTypes) {
			filterText += item.getType() + ",";
		}
		filterText = filterText.substring(0, filterText.length() - 1);
		filterTextView.setText(filterText);
	}

	/**
	 * Draws one sort button checked or unchecked. OWNER has no button. The due-date button uses
	 * the middle drawable when workStreamType is delegated and the left one otherwise.
	 */
	private void setSortSelection(SortType sortType, boolean isSelect) {
		switch (sortType) {
		case OWNER:
			break;
		case DUE_DATE:
			if (isSelect) {
				if (workStreamType.equals("delegated"))
					sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
				else
					sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));

			} else {
				if (workStreamType.equals("delegated"))
					sortButtonDueDate
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
				else
					sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
			}
			break;
		case PRIORITY:
			if (isSelect) {
				sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
			} else {
				sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
			}
			break;
		case RED:
			if (isSelect) {
				sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
			} else {
				sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
			}
			break;
		}
	}

	/**
	 * Draws one filter button; PAUSE takes the right-end drawable for the red_flags, this_week and
	 * delegated work streams and the middle one for all others.
	 */
	private void setFilterSelection(StateType type, boolean isSelect) {
		switch (type) {
		case DONE:
			if (isSelect) {
				filterButtonDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
			} else {
				filterButtonDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
			}
			break;
		case DOING:
			if (isSelect) {
				filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
			} else {
				filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
			}
			break;
		case NEXT:
			if (isSelect) {
				filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));
			} else {
				filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
			}
			break;
		case PAUSE:
			if (isSelect) {
				boolean unModifiedSmartWorkStreams = (workStreamType.equals("red_flags") || workStreamType
						.equals("this_week")) || workStreamType.equals("delegated");
				if (unModifiedSmartWorkStreams) {
					filterButtonPause
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
				} else {
					filterButtonPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
				}

			} else {
				boolean unModifiedSmartWorkStreams = (workStreamType.equals("red_flags") || workStreamType
						.equals("this_week")) || workStreamType.equals("delegated");
				if (unModifiedSmartWorkStreams) {
					filterButtonPause.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.radio_unchecked_right));
				} else {
					filterButtonPause.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.radio_unchecked_middle));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the first non-empty filter among DOING, PAUSE and NEXT. Each switch adds the new state
	 * before removing the old one, because setFilterSelected refuses to remove the only selected
	 * state. Example: with no DOING items, {DOING} becomes {DOING, PAUSE} and then {PAUSE}. With
	 * null or empty actionItems, nothing is refiltered or sorted.
	 */
	private void doFilterAndSort(boolean isUpdate) {
		if (actionItems != null && !actionItems.isEmpty()) {
			// Reached only from case 560, where DOING is already the sole filter, so this call
			// leaves the selection as it is.
			setFilterSelected(StateType.DOING);
			doFilter();
			// Nothing in DOING: switch the filter to PAUSE
			if (filterSortActionItems.size() == 0) {
				setFilterSelected(StateType.PAUSE);
				setFilterSelected(StateType.DOING);
				doFilter();
				// Nothing in PAUSE either: switch the filter to NEXT
				if (filterSortActionItems.size() == 0) {
					setFilterSelected(StateType.NEXT);
					setFilterSelected(StateType.PAUSE);
					doFilter();
				}
			}
			doSort(isUpdate);
		}
	}

	/**
	 * Rebuilds filterSortActionItems in actionItems order, keeping items whose state is a selected
	 * filter; with null actionItems the visible list ends up empty.
	 */
	private void doFilter() {
		filterSortActionItems.clear();
		if (actionItems == null)
			return;
		for (ActionItemWSListInfo actionItem : actionItems) {
			StateType actionItemState = StateType.valueOf(actionItem.getState());
			if (selectedFilterTypes.contains(actionItemState))
				filterSortActionItems.add(actionItem);
		}
	}

	/**
	 * Sorts in place with the comparator for selectedSortType, built with the current toggle; a
	 * null sort type leaves the order as is. Collections.sort is stable, so equal items keep their
	 * order from doFilter. The adapter is refreshed only when isUpdate is true and both adapter
	 * and gesture listener exist, which is after the first case 560.
	 */
	private void doSort(boolean isUpdate) {
		if (selectedSortType == SortType.PRIORITY) {
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoPriorityComparator(toggle));
		} else if (selectedSortType == SortType.DUE_DATE) {
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoDueDateComparator(toggle));
		} else if (selectedSortType == SortType.RED) {
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoRedComparator(toggle));
		}
		if (selectedSortType == SortType.OWNER) {
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoOwnerComparator(toggle));
		}
		if (isUpdate && listViewSwipeGestureListener != null && actionItemListAdapter != null) {
			// Any row left swiped open is reset before the adapter gets the reordered list, since
			// row positions may change.
			listViewSwipeGestureListener.resetViewIfAny();
			actionItemListAdapter.updateActionItems(filterSortActionItems);
		}

	}

	/**
	 * Linear search of the full actionItems list by activity id; returns the first match, or null
	 * when none matches.
	 */
	private ActionItemWSListInfo getActionItemForStatusUpdated(int id) 
	{
		ActionItemWSListInfo actionItemWSListInfo = null;
		for (ActionItemWSListInfo info : actionItems) 
		{
			if (info.getActivityId() == id) 
			{
				actionItemWSListInfo = info;
				break;
			}
		}
		return actionItemWSListInfo;
	}

	@Override
	public WorkStream getWorkStream() {
		return workStream;
	}

	@Override
	public void setWorkStream(WorkStream workStream) {
		this.workStream = workStream;

	}

	@Override
	public List<ActionItemWSListInfo> getActionItemWSListInfos() {
		return actionItems;
	}

	@Override
	public void setActionItemWSListInfos(List<ActionItemWSListInfo> actionItemWSListInfos) {
		this.actionItems = actionItemWSListInfos;

	}

	/**
	 * Appends the fetched DONE items to the existing list; if no list was set yet, they are
	 * dropped.
	 */
	@Override
	public void setDoneActionItemWSListInfos(List<ActionItemWSListInfo> actionItemWSListInfos) {
		if (actionItems != null) {
			actionItems.addAll(actionItemWSListInfos);
		}
	}

	/**
	 * Reports RESULT_OK to the caller when an item was added or changed here, and RESULT_CANCELED
	 * otherwise; the menu button also ends here.
	 */
	@Override
	public void onBackPressed() {
			Intent returnIntent = new Intent();
			if (isActionItemCreatedOrUpdated)
				setResult(RESULT_OK, returnIntent);
			else
				setResult(RESULT_CANCELED, returnIntent);
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Stores the response whose id and state case 534 applies to the matching item.
	 */
	@Override
	public void setStatusUpdateResponse(StatusUpdateResponse statusUpdateResponse) {
		this.statusUpdateResponse = statusUpdateResponse;

	}

}
