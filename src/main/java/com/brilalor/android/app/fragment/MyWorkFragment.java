/*
 * Shows the action items the application caches as my-work items in a list that the user can
 * filter by one or more states and sort by one of three comparators, with pull-to-refresh and
 * swipe actions on rows. Items come either from the application cache or from a MyWorkTask whose
 * outcome arrives as a message on the handler; that branch stores the list, resets the filter to
 * DOING and the sort to PRIORITY, and builds a fresh MyWorkAdapter. Later changes, such as filter
 * or sort taps, status updates and returns from the add or detail screens, run doFilter, which
 * rebuilds filterSortActionItems from actionItems, and then doSort, which orders it and hands it
 * to the adapter. A ViewAnimator switches between the list and an empty-state view, and
 * isEmptyView tracks which one is showing.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.BrilaLorHandler;
import com.brilalor.android.app.activity.ActionItemActivity;
import com.brilalor.android.app.activity.AddActionItemActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.adapter.MyWorkAdapter;
import com.brilalor.android.app.aware.MyActionItemsAware;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.comparator.ActionItemDueDateComparator;
import com.brilalor.android.app.comparator.ActionItemPriorityComparator;
import com.brilalor.android.app.comparator.ActionItemRedComparator;
import com.brilalor.android.app.comparator.FilterStateTypeComparator;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.MyActionItem;
import com.brilalor.android.app.model.SortType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.StatusUpdateResponse;
import com.brilalor.android.app.task.MyWorkTask;
import com.brilalor.android.app.task.UpdateActionItemStatusTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The implemented interfaces let the tasks hand back a fetched list or a status response, and let
 * the host route back presses here; the host activity must also implement
 * OnFragmentBackPressListener, which onAttach checks.
 */
public class MyWorkFragment extends Fragment implements IBackPressListener,
		MyActionItemsAware, SwipeRefreshLayout.OnRefreshListener, StatusUpdateResponseAware {

	private static final String TAG = MyWorkFragment.class.getSimpleName();
	private ListViewSwipeGestureListener listViewSwipeGestureListener;

	private SwipeRefreshLayout mListViewContainer;
	private SwipeRefreshLayout mEmptyViewContainer;
	private OnFragmentBackPressListener listener = null;
	private ImageButton menuButton = null;
	private ImageButton menuButton1 = null;
	private ImageButton addButton = null;
	private ListView listView;
	private MyWorkAdapter myWorkAdapter;

	/**
	 * Full, unfiltered list and the source for doFilter; it stays null until a fetch result or the
	 * cache fills it. filterSortActionItems is the filtered and sorted subset the adapter shows,
	 * and it is cleared and refilled in place rather than replaced.
	 */
	private List<MyActionItem> actionItems;
	private List<MyActionItem> filterSortActionItems = new ArrayList<MyActionItem>();
	private int deletedActionItemId;
	private StatusUpdateResponse statusUpdateResponse;
	private int selfId;
	/**
	 * States whose items pass doFilter; after any call to setFilterSelected it holds at least one
	 * entry, because the last one can never be removed.
	 */
	private List<StateType> selectedFilterTypes = new ArrayList<StateType>();

	private ProgressDialog progressDialog;
	private BrilaLorApplication application;

	private ViewGroup filterSortLayout;
	private ViewGroup filterSortParentLayout;

	private ImageButton filterButtonNext;
	private ImageButton filterButtonDoing;
	private ImageButton filterButtonPause;
	private ImageButton filterButtonDone;
	private ImageButton sortButtonDueDate;
	private ImageButton sortButtonPriority;
	private ImageButton sortButtonRed;

	private TextView filterTextView;
	private TextView sortTextView;

	/**
	 * Stays null until the first setSortSelected call; doSort orders nothing while it is null.
	 */
	private SortType selectedSortType;
	/**
	 * Direction flag, only ever 0 or 1, passed to whichever comparator doSort builds; a repeated
	 * manual tap on the same sort button flips it.
	 */
	private int toggle = 0;

	private ViewAnimator viewAnimator;
	private ImageView clickToAddActionItemImageView;
	/**
	 * True while the ViewAnimator shows its second child, the empty-state view; every showNext and
	 * showPrevious is guarded by it, since ViewAnimator wraps around and a second showNext would
	 * bring the list back.
	 */
	private boolean isEmptyView = false;

	// Reloads the cached my-work items and shows the empty view when there are none
	private final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.d(TAG, "Today Broadcast message received");
			actionItems = application.getMyWorkActionItems();
			if (actionItems != null && actionItems.size() != 0) {
				doSort(true);
			} else if (!isEmptyView) {
				viewAnimator.showNext();
				isEmptyView = true;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static flag is set here and in onResume and cleared in onPause and onDestroyView, so
		// it is true only while this screen is visible.
		BrilaLorApplication.isOnMyWorkPage = true;
		return inflater.inflate(R.layout.fragment_my_work, null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		BrilaLorApplication.isOnMyWorkPage = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a clearer message when the host activity lacks the callback that
			// onBackPressed relies on.
			listener = (OnFragmentBackPressListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentBackPress");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BrilaLorApplication.sendScreenTracker("My Work");
		menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
		menuButton.setOnClickListener(new View.OnClickListener() {

			// Both menu buttons assume the host is a WBHomeActivity; any other host makes this
			// cast throw.
			@Override
			public void onClick(View arg0) {
				((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
			}
		});
		menuButton1 = (ImageButton) view.findViewById(R.id.buttonMenu1);
		menuButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
			}
		});

		application = (BrilaLorApplication) getActivity().getApplication();
		// The profile must already be loaded, because its id and email are read here and again for
		// the analytics event.
		selfId = application.getProfile().getId();

		Analytics
		.with(BrilaLorApplication.getContext())
		.track("A-My-Work-View",
				new Properties().putValue("UserId",
						"" + application.getProfile().getId())
						.putValue("email", "" + application.getProfile().getEmail()));

		addButton = (ImageButton) view.findViewById(R.id.button_add_action_item);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityToCreateActionItem();
			}
		});

		viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);
		clickToAddActionItemImageView = (ImageView) view.findViewById(R.id.image_view_click_to_add_ai);
		clickToAddActionItemImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
				// Request code 103 is the one onActivityResult checks for a new action item, the
				// same code startActivityToCreateActionItem uses.
				startActivityForResult(intent, 103);
			}
		});

		listView = (ListView) view.findViewById(R.id.my_work_list_view);
		mListViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);
		mEmptyViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_emptyView);
		// Both containers get the same refresh listener, so the pull gesture works whether the
		// list or the empty view is showing.
		onCreateSwipeToRefresh(mListViewContainer);
		onCreateSwipeToRefresh(mEmptyViewContainer);
		listView.setEmptyView(mEmptyViewContainer);

		filterSortParentLayout = (ViewGroup) view
				.findViewById(R.id.layout_filter_sort_parent);
		// Inflated without attaching and then added by hand; the filter and sort buttons below are
		// looked up through view, which finds them only because this addView comes first.
		filterSortLayout = (ViewGroup) LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_filter_sort_activities,
						filterSortParentLayout, false);
		filterSortParentLayout.addView(filterSortLayout);

		filterButtonNext = (ImageButton) view
				.findViewById(R.id.button_filter_next);
		filterButtonDoing = (ImageButton) view
				.findViewById(R.id.button_filter_doing);
		filterButtonPause = (ImageButton) view
				.findViewById(R.id.button_filter_pause);
		filterButtonDone = (ImageButton) view
				.findViewById(R.id.button_filter_done);
		sortButtonDueDate = (ImageButton) view
				.findViewById(R.id.button_sort_due_date);
		sortButtonPriority = (ImageButton) view
				.findViewById(R.id.button_sort_priority);
		sortButtonRed = (ImageButton) view.findViewById(R.id.button_sort_red);

		filterTextView = (TextView) view.findViewById(R.id.filter_text);
		sortTextView = (TextView) view.findViewById(R.id.sort_text);

		// Listeners are attached before any filtering so that the buttons work as soon as the list
		// appears.
		setClickListeners();

		// Without a cached list, a fetch starts behind a progress dialog and its outcome arrives
		// later on handler; with no connection, message 202 goes to the default branch of the
		// handler instead.
		if (!application.isMyWorkActionItemsFetched()) {
			if (WBUtils.isInternetConnected()) {
				progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
				new MyWorkTask(this, getActivity(), handler).execute();
			} else {
				handler.sendEmptyMessage(202);
			}
		} else {
			actionItems = application.getMyWorkActionItems();

			// The cached path sets up the same PRIORITY sort and DOING filter as the fetch result
			// does. It passes false because neither myWorkAdapter nor listViewSwipeGestureListener
			// exists yet, and doSort(true) calls both.
			setSortSelected(SortType.PRIORITY, false);
			setFilterSelected(StateType.DOING);
			doFilterAndSort(false);
			myWorkAdapter = new MyWorkAdapter(getActivity(), filterSortActionItems);
			listView.setAdapter(myWorkAdapter);
		} 
		// Created only after the adapter may have been set, so doSort(true) must not run before
		// this line.
		listViewSwipeGestureListener = new ListViewSwipeGestureListener(listView, swipeListener, getActivity());
		listView.setOnTouchListener(listViewSwipeGestureListener);
		
	} 
	
	private void onCreateSwipeToRefresh(SwipeRefreshLayout refreshLayout) {
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light,android.R.color.holo_red_light);
	}
	
	@Override
	public void onRefresh() {
		// The work runs 50 ms later on a Handler tied to the calling thread's looper, and then
		// starts the same fetch as the first load.
		new Handler().postDelayed(new Runnable() {			
			@Override
			public void run() {
				if (WBUtils.isInternetConnected()) {
					progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
					new MyWorkTask(MyWorkFragment.this, getActivity(), handler).execute();
				} else {
					handler.sendEmptyMessage(202);
				}
			}
		}, 50);
	}

	ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks() {

		@Override
		public void onStatusClicked(int actionItemId, StateType status) {
			// The callback's actionItemId is read as a position in filterSortActionItems, and the
			// item's own getId() is what the task receives; the result comes back as message 534
			// or 535.
			UpdateActionItemStatusTask task = new UpdateActionItemStatusTask(getActivity(), MyWorkFragment.this, handler,
					(filterSortActionItems.get(actionItemId)).getId());

			task.setState(status.getValue());
			task.execute();
		}

		@Override
		public void onPingClicked(int pos) {
		}

		@Override
		public void onGiveBadgeClicked(int pos) {
		}

		@Override
		public void OnClickListView(int actionItemId) {
			MyActionItem item = filterSortActionItems.get(actionItemId);
			Intent intent = new Intent(getActivity(), ActionItemActivity.class);
			intent.putExtra("action_item_id", item.getId());
			intent.putExtra("launch_from_my_work", true);
			// Request code 105 makes onActivityResult reload the cached list on any result code,
			// since the detail screen may have changed items.
			startActivityForResult(intent, 105);
		}

		@Override
		public boolean canChangeStatus(int pos) {
			return true;
		}

		@Override
		public boolean canPing(int pos) {
			return false;
		}

		@Override
		public boolean canGiveBadge(int pos) {
			return false;
		}

		@Override
		public StateType getCurrentStatus(int pos) {
			// valueOf needs the stored state string to match a StateType constant name exactly, or
			// it throws IllegalArgumentException; doFilter relies on the same match.
			return StateType.valueOf(filterSortActionItems.get(pos).getState());
		}

	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		AppLog.d(TAG, "onActivityResult Called ");
		// After a new item is added, an empty list is fetched again only if the cache was never
		// filled. Otherwise the current filter and sort are reapplied, so the new item is shown
		// only when actionItems already includes it.
		if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
			if (actionItems == null || actionItems.size() == 0) {
				if (!application.isMyWorkActionItemsFetched()) {
					progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
					new MyWorkTask(this, getActivity(), handler).execute();
				}
			} else {
				doFilter();
				doSort(true);
			}
		}
		// The result code is not checked here, so cancelling the detail screen still reloads from
		// the cache.
		if (requestCode == 105) {
			actionItems = application.getMyWorkActionItems();
			if (actionItems != null && actionItems.size() != 0) {
				doFilter();
				doSort(true);
			} else if (!isEmptyView) {
				viewAnimator.showNext();
				isEmptyView = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.d(TAG, "onResume Called ");
		BrilaLorApplication.isOnMyWorkPage = true;
	}

	@Override
	public void onPause() {
		AppLog.d(TAG, "onPause Called ");
		BrilaLorApplication.isOnMyWorkPage = false;
		super.onPause();
	}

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

				@Override
				public void onClick(View v) {
					setFilterSelected(StateType.DONE);
					doFilter();
					doSort(true);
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
	 * manualClick separates a user tap from a reset. For example, with PRIORITY already selected
	 * and toggle 0, a tap on Priority sets toggle to 1, a second tap sets it back to 0, and a
	 * non-manual call always forces 0. Choosing DUE_DATE instead unchecks the Priority button,
	 * checks the Due Date button and sets toggle to 0.
	 */
	private void setSortSelected(SortType selectedSortType, boolean manualClick) {
		if (this.selectedSortType != null
				&& this.selectedSortType == selectedSortType) {
			// Same sort selected again: toggle the sort direction
			if (manualClick) {
				if (toggle == 1) {
					toggle = 0;
				} else {
					toggle = 1;
				}
			} else {
				toggle = 0;
			}

		} else {
			// Different sort selected.
			toggle = 0;
			if (this.selectedSortType != null) {
				setSortSelection(this.selectedSortType, false);
			}
			this.selectedSortType = selectedSortType;
			setSortSelection(this.selectedSortType, true);
		}

		// Requires selectedSortType to be non-null at this point, which both branches above
		// ensure.
		sortTextView.setText(this.selectedSortType.getSortText());
	}

	private void setSortSelected(SortType selectedSortType) {
		setSortSelected(selectedSortType, true);
	}

	/**
	 * Each call toggles one state in or out of the set, except that the only remaining state stays
	 * selected. The label is then rebuilt from the set after sorting it with
	 * FilterStateTypeComparator, joining each getType() value with commas and cutting the trailing
	 * comma, so two states give "a,b" and not "a,b,".
	 */
	private void setFilterSelected(StateType selectedFilterType) {
		String filterText = "";

		if (selectedFilterTypes.contains(selectedFilterType)) {
			// The last remaining filter cannot be deselected
			if (selectedFilterTypes.size() != 1) {
				selectedFilterTypes.remove(selectedFilterType);
				setFilterSelection(selectedFilterType, false);
			}
		} else {
			selectedFilterTypes.add(selectedFilterType);
			setFilterSelection(selectedFilterType, true);
		}

		// Sorting gives the label a fixed order whatever the order in which states were tapped.
		Collections.sort(selectedFilterTypes, new FilterStateTypeComparator());

		for (StateType selectedFilterTypeTemp : selectedFilterTypes) {
			filterText = filterText + selectedFilterTypeTemp.getType() + ",";
		}

		if (filterText.length() > 0) {
			filterText = filterText.substring(0, filterText.length() - 1);
		}

		filterTextView.setText(filterText);
	}

	/**
	 * Only the background drawable changes here; the selection itself lives in selectedSortType.
	 * The left, middle and right drawables match each button's place in its segmented group.
	 */
	private void setSortSelection(SortType sortType, boolean isSelect) {
		switch (sortType) {
		case DUE_DATE:
			if (isSelect) {
				sortButtonDueDate.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_left));
			} else {
				sortButtonDueDate.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_left));
			}
			break;
		case RED:
			if (isSelect) {
				sortButtonRed.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radio_checked_middle));
			} else {
				sortButtonRed.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.radio_unchecked_middle));
			}
			break;
		case PRIORITY:
			if (isSelect) {
				sortButtonPriority.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_right));
			} else {
				sortButtonPriority.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_right));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern as setSortSelection, but for the four filter buttons; the set membership itself
	 * is kept in selectedFilterTypes.
	 */
	private void setFilterSelection(StateType stateType, boolean isSelect) {
		switch (stateType) {
		case DONE:
			if (isSelect) {
				filterButtonDone.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_right));
			} else {
				filterButtonDone.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_right));
			}
			break;
		case DOING:
			if (isSelect) {
				filterButtonDoing.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_middle));
			} else {
				filterButtonDoing.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_middle));
			}
			break;
		case PAUSE:
			if (isSelect) {
				filterButtonPause.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_middle));
			} else {
				filterButtonPause.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_middle));
			}
			break;
		case NEXT:
			if (isSelect) {
				filterButtonNext.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_checked_left));
			} else {
				filterButtonNext.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.radio_unchecked_left));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		listener.onFragmentBackPress();
		// Always reports the press as handled once the host has been told.
		return true;
	}

	@Override
	public void setMyActionItems(List<MyActionItem> actionItems) {
		// Called with the fetched list before message 660 arrives; that branch then caches
		// whatever this field holds.
		this.actionItems = actionItems;
	}

	@Override
	public void setStatusUpdateResponse(StatusUpdateResponse statusUpdateResponse) {
		// Stores the task's response for the 534 branch of the handler, which reads its id and
		// state.
		this.statusUpdateResponse = statusUpdateResponse;
	}

	private Handler handler = new BrilaLorHandler(){
		@Override
		public Activity getCurrentActivity() {
			return getActivity();
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return progressDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fetch result branch: caches the list, removes every current filter and selects DOING
			// alone, so that doFilterAndSort starts from a single state. It passes false because a
			// new adapter over filterSortActionItems replaces the old one right after, and then it
			// leaves the empty view if it was showing.
			case 660:
				application.setMyWorkActionItems(actionItems);
				application.setMyWorkActionItemsFetched(true);
				setSortSelected(SortType.PRIORITY, false);
				for (StateType selectedType : selectedFilterTypes) {
					setFilterSelection(selectedType, false);
				}
				selectedFilterTypes.clear();
				setFilterSelected(StateType.DOING);
				doFilterAndSort(false);
				if (isEmptyView) {
					viewAnimator.showPrevious();
					isEmptyView = false;
				}
				myWorkAdapter = new MyWorkAdapter(getActivity(), filterSortActionItems);
				listView.setAdapter(myWorkAdapter);
				// Both refresh indicators are stopped together because the pull may have started
				// on either container.
				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()){
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				if(progressDialog != null && progressDialog.isShowing()) 
					progressDialog.dismiss();
				break;
			case 663: 
				startActivityToCreateActionItem();
				break;
			case 661: 
				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()){
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				if(progressDialog != null && progressDialog.isShowing()) 
					progressDialog.dismiss();
				
				new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
					.setMessage(R.string.text_message_my_work_fetch_error)
					.setOnOkClickListener(new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();																											
						}
					}).show();
				break;
			// Shows the empty view once; the isEmptyView check keeps a repeated message from
			// wrapping the animator back to the list.
			case 662:	
				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()){
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				if (!isEmptyView) {
					viewAnimator.showNext();
					isEmptyView = true;
				}
				if(progressDialog != null && progressDialog.isShowing()) 
					progressDialog.dismiss();
				break;
			case 534:
				// Updates the cached item in place with its new state and, when today's items are
				// loaded and this one is due today, updates that copy too. Due dates are in
				// seconds, and the cast to long before multiplying avoids int overflow:
				// 1,700,000,000 × 1000 exceeds the int range.
				MyActionItem actionItem = application.getMyWorkActionItem(statusUpdateResponse.getId());				
				actionItem.setState(statusUpdateResponse.getState());
				if (application.isTodayFetched() && WBUtils.isDueDateToday(((long)actionItem.getDueDate())*1000L)) {
					MyActionItem todayActionItem = application.getTodayActionItem(statusUpdateResponse.getId());
					if (todayActionItem != null) {
						todayActionItem.setState(statusUpdateResponse.getState());
					}
				}
				// Refiltering is what makes an item drop out of the list when its new state is not
				// among the selected filters.
				doFilter();
				doSort(true);
				BrilaLorApplication.wbDB.updateStatusTodayOrMyWorkAI(statusUpdateResponse.getId(), statusUpdateResponse.getState());
				break;
			case 535:
				new WBDialog(getCurrentActivity()).setTitle(R.string.app_name)
				.setMessage(R.string.text_message_action_item_status_update_failed)
				.setOnOkClickListener(new DialogInterface.OnClickListener() {							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();																											
					}
				}).show();
				break;
			// Any other code, including 202 for no connection, stops the refresh indicators and is
			// left to BrilaLorHandler.
			default:
				if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing()){
					mListViewContainer.setRefreshing(false);
					mEmptyViewContainer.setRefreshing(false);
				}
				super.handleMessage(msg);
			}
		};
	};

	/**
	 * Falls back one state at a time until something matches. With {DOING} selected and no DOING
	 * items, adding PAUSE gives {DOING,PAUSE} and removing DOING leaves {PAUSE}; the next steps
	 * give {NEXT} and then {DONE}. Callers select DOING alone first, so the first call here leaves
	 * the set as it is.
	 */
	private void doFilterAndSort(boolean isUpdate) {
		if (actionItems != null && !actionItems.isEmpty()) {
			setFilterSelected(StateType.DOING);
			doFilter();
			if (filterSortActionItems.size() == 0) {
				setFilterSelected(StateType.PAUSE);
				setFilterSelected(StateType.DOING);
				doFilter();

				if (filterSortActionItems.size() == 0) {
					setFilterSelected(StateType.NEXT);
					setFilterSelected(StateType.PAUSE);
					doFilter();

					if (filterSortActionItems.size() == 0) {
						setFilterSelected(StateType.DONE);
						setFilterSelected(StateType.NEXT);
						doFilter();
					}
				}
			}
			doSort(isUpdate);
		}
	}

	/**
	 * Keeps list order, and keeps an item only when its state is in selectedFilterTypes. When
	 * actionItems is null or empty, filterSortActionItems is left as it was.
	 */
	private void doFilter() {
		if (actionItems != null && !actionItems.isEmpty()) {
			filterSortActionItems.clear();
			for (MyActionItem actionItem : actionItems) {
				StateType actionItemState = StateType.valueOf(actionItem.getState());
				if (selectedFilterTypes.contains(actionItemState)) {
					filterSortActionItems.add(actionItem);
				}
			}
		}
	}

	/**
	 * Sorts in place, so the adapter's list and filterSortActionItems stay the same object. With
	 * isUpdate true, any open swipe row is reset first and the adapter is then refreshed; both
	 * objects must already exist, which is why the first loads pass false.
	 */
	private void doSort(boolean isUpdate) {
		if (actionItems != null && !actionItems.isEmpty()) {
			if (selectedSortType == SortType.PRIORITY) {
				Collections.sort(filterSortActionItems, new ActionItemPriorityComparator(toggle));
			} else if (selectedSortType == SortType.DUE_DATE) {
				Collections.sort(filterSortActionItems, new ActionItemDueDateComparator(toggle));
			} else if (selectedSortType == SortType.RED) {
				Collections.sort(filterSortActionItems, new ActionItemRedComparator(toggle));
			}
			if (isUpdate) {
				listViewSwipeGestureListener.resetViewIfAny();
				myWorkAdapter.updateActionItems(filterSortActionItems);
			}
		}
	}	

	/**
	 * Uses request code 103, which onActivityResult handles.
	 */
	private void startActivityToCreateActionItem() {
		Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
		startActivityForResult(intent, 103);
	}
}
