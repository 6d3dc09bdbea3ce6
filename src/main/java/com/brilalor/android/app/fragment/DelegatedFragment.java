/*
 * Shows the action items of the "delegated" work stream as a filterable, sortable list with swipe
 * actions. ActionItemsForWorkStreamTask is started on first view, on pull-to-refresh and when an
 * add or detail screen returns RESULT_OK; it is handed this fragment as
 * ActionItemWSListInfoDataAware, and `handler` reacts to the result code. A successful load resets
 * the sort to priority, picks the first non-empty state filter, and builds a new adapter and swipe
 * listener over `filterSortActionItems`. Filter and sort taps rebuild that list from the full
 * `actionItems` list. Swipe callbacks use positions in that filtered list, and case 534 reads
 * `statusUpdateResponse`, so that field must be set before the message arrives.
 */
package com.brilalor.android.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.brilalor.android.app.activity.SelectBadgeActivity;
import com.brilalor.android.app.activity.WBHomeActivity;
import com.brilalor.android.app.adapter.ActionItemListAdapter;
import com.brilalor.android.app.aware.ActionItemWSListInfoDataAware;
import com.brilalor.android.app.aware.StatusUpdateResponseAware;
import com.brilalor.android.app.comparator.ActionItemWSListInfoDueDateComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoOwnerComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoPriorityComparator;
import com.brilalor.android.app.comparator.ActionItemWSListInfoRedComparator;
import com.brilalor.android.app.comparator.FilterStateTypeComparator;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.ListViewSwipeGestureListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.model.ActionItemWSListInfo;
import com.brilalor.android.app.model.SortType;
import com.brilalor.android.app.model.StateType;
import com.brilalor.android.app.model.StatusUpdateResponse;
import com.brilalor.android.app.model.WorkStream;
import com.brilalor.android.app.task.ActionItemsForWorkStreamTask;
import com.brilalor.android.app.task.PingActionItemTask;
import com.brilalor.android.app.task.UpdateActionItemStatusTask;
import com.brilalor.android.app.util.AppLog;
import com.brilalor.android.app.util.WBUtils;
import com.brilalor.android.app.view.SwipeRefreshLayout;
import com.brilalor.android.app.widgets.WBDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DelegatedFragment extends Fragment implements IBackPressListener, ActionItemWSListInfoDataAware,
		SwipeRefreshLayout.OnRefreshListener, StatusUpdateResponseAware
{
	private static final String TAG = DelegatedFragment.class.getSimpleName();
	/**
	 * Host activity cast in onAttach; onBackPressed forwards to it.
	 */
	private OnFragmentBackPressListener listener = null;
	private ImageButton menuButton = null;
	private ImageButton menuButton1 = null;
	private ImageButton addButton = null;

	private ImageButton filterButtonNext;
	private ImageButton filterButtonDoing;
	private ImageButton filterButtonPause;

	private ImageButton sortButtonOwner;
	private ImageButton sortButtonDueDate;
	private ImageButton sortButtonRed;
	private ImageButton sortButtonPriority;

	private TextView sortTextView;
	private TextView filterTextView;

	private BrilaLorApplication application = null;
	private ProgressDialog progressDialog;
	private WorkStream workStream;

	private StatusUpdateResponse statusUpdateResponse;

	/**
	 * Full list of loaded items, stored by setActionItemWSListInfos; doFilter reads it and case
	 * 540 removes from it.
	 */
	private List<ActionItemWSListInfo> actionItems;

	private ListView listView;

	private ListViewSwipeGestureListener listViewSwipeGestureListener;
	private ActionItemListAdapter actionItemListAdapter;
	/**
	 * Items from `actionItems` whose state is in `selectedFilterTypes`, in the current sort order.
	 * It is cleared and refilled in place rather than replaced. The adapter and the swipe
	 * callbacks both use this list, so a row position maps to an index here.
	 */
	private List<ActionItemWSListInfo> filterSortActionItems = new ArrayList<ActionItemWSListInfo>();
	/**
	 * Null until the first successful load; while null, doSort leaves the order unchanged.
	 */
	private SortType selectedSortType;
	/**
	 * Once a filter has been added, setFilterSelected keeps at least one entry here.
	 */
	private List<StateType> selectedFilterTypes = new ArrayList<StateType>();
	/**
	 * Either 0 or 1, passed to every comparator; reselecting the current sort flips it.
	 */
	private int toggle = 0;
	private String workStreamType;

	/**
	 * Current user's profile id, compared with an item's owner in canChangeStatus and sent with
	 * the analytics event.
	 */
	private int selfId;
	private SwipeRefreshLayout mListViewContainer;
	/**
	 * Layout set as the ListView's empty view; it has its own refresh gesture, so a refresh works
	 * even with no rows.
	 */
	private SwipeRefreshLayout mEmptyViewContainer;
	private int deletedActionItemId;

	private ImageView clickToAddActionItemImageView;

	private ViewAnimator viewAnimator;
	/**
	 * Records whether showNext has moved the animator to the empty page, so showNext and
	 * showPrevious are each called only once per switch.
	 */
	private boolean showingEmptyPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates without attaching to `container`; the fragment framework adds the returned
		// view.
		return inflater.inflate(R.layout.fragment_delegated, null);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must implement OnFragmentBackPressListener; any other activity fails here with
		// a clearer message.
		try
		{
			listener = (OnFragmentBackPressListener) activity;
		}
		catch (final ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnFragmentBackPress");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		BrilaLorApplication.sendScreenTracker("Delegated");
		menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);
		// Both menu buttons toggle the sliding menu, which requires the host to be a
		// WBHomeActivity.
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
			}
		});

		menuButton1 = (ImageButton) view.findViewById(R.id.buttonMenu1);
		menuButton1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((WBHomeActivity) getActivity()).getSlidingMenu().toggle();
			}
		});

		application = (BrilaLorApplication) getActivity().getApplication();

		// Assumes the application already holds a profile, which is read here and again for
		// analytics.
		selfId = application.getProfile().getId();

		viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);

		clickToAddActionItemImageView = (ImageView) view.findViewById(R.id.image_view_click_to_add_ai);
		// Opens the add screen with request code 103; onActivityResult reloads the list when it
		// returns RESULT_OK.
		clickToAddActionItemImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
				startActivityForResult(intent, 103);
			}
		});

		listView = (ListView) view.findViewById(R.id.my_work_list_view);

		mListViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_listView);

		mEmptyViewContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_emptyView);

		// Both refresh layouts share this fragment as their listener, so either gesture runs
		// onRefresh.
		onCreateSwipeToRefresh(mListViewContainer);
		onCreateSwipeToRefresh(mEmptyViewContainer);
		listView.setEmptyView(mEmptyViewContainer);

		workStreamType = "delegated";

		filterButtonNext = (ImageButton) view.findViewById(R.id.button_filter_next);
		filterButtonDoing = (ImageButton) view.findViewById(R.id.button_filter_doing);
		filterButtonPause = (ImageButton) view.findViewById(R.id.button_filter_pause);

		sortButtonOwner = (ImageButton) view.findViewById(R.id.button_sort_owner);
		sortButtonDueDate = (ImageButton) view.findViewById(R.id.button_sort_due_date);
		sortButtonPriority = (ImageButton) view.findViewById(R.id.button_sort_priority);
		sortButtonRed = (ImageButton) view.findViewById(R.id.button_sort_red);

		filterTextView = (TextView) view.findViewById(R.id.filter_text);
		sortTextView = (TextView) view.findViewById(R.id.sort_text);

		// Runs after all filter and sort buttons are looked up, because setClickListeners skips
		// any that are still null.
		setClickListeners();

		addButton = (ImageButton) view.findViewById(R.id.button_add_action_item);
		// Unlike the empty-page image, this starts the add screen without a request code, so
		// returning from it does not reload. The work stream extras are added only when
		// `workStream` has been set.
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AddActionItemActivity.class);
				if (workStream != null)
				{
					intent.putExtra("ws_name", workStream.getName());
					intent.putExtra("ws_id", workStream.getId());
				}
				startActivity(intent);
			}
		});

		// The load result comes back through `handler` as 560 or 561. Message 202 has no case
		// here, so the default branch stops both refresh spinners and passes it to
		// BrilaLorHandler.
		if (WBUtils.isInternetConnected())
		{
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.text_wait));
			new ActionItemsForWorkStreamTask(getActivity(), this, handler, workStreamType).execute();
		}
		else
			handler.sendEmptyMessage(202);
	}

	/**
	 * Applied to both refresh layouts so the list page and the empty page behave the same.
	 */
	private void onCreateSwipeToRefresh(SwipeRefreshLayout view)
	{
		view.setOnRefreshListener(this);
		view.setColorScheme(android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light,
				android.R.color.holo_red_light);
	}

	@Override
	public void onRefresh()
	{
		// Runs the same load as onViewCreated after a 50 ms delay. The progress dialog stored here
		// replaces whatever `progressDialog` held before.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{

				if (WBUtils.isInternetConnected())
				{
					progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
					new ActionItemsForWorkStreamTask(getActivity(), DelegatedFragment.this, handler, workStreamType).execute();
				}
				else
					handler.sendEmptyMessage(202);
			}
		}, 50);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 103: action item added, 105: action item opened from the list
		if (requestCode == 103 && resultCode == Activity.RESULT_OK)
		{
			progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
			new ActionItemsForWorkStreamTask(getActivity(), DelegatedFragment.this, handler, workStreamType).execute();
		}
		if (requestCode == 105 && resultCode == Activity.RESULT_OK)
		{
			progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.text_wait));
			new ActionItemsForWorkStreamTask(getActivity(), DelegatedFragment.this, handler, workStreamType).execute();
		}
	}

	/**
	 * A filter tap toggles that state, refilters from `actionItems`, and then resorts and pushes
	 * the result to the adapter. A sort tap only reorders the current filtered list.
	 */
	private void setClickListeners()
	{
		if (filterButtonNext != null)
			filterButtonNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setFilterSelected(StateType.NEXT);
					doFilter();
					doSort(true);
				}
			});

		if (filterButtonDoing != null)
			filterButtonDoing.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setFilterSelected(StateType.DOING);
					doFilter();
					doSort(true);
				}
			});

		if (filterButtonPause != null)
			filterButtonPause.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setFilterSelected(StateType.PAUSE);
					doFilter();
					doSort(true);
				}
			});

		if (sortButtonOwner != null)
			sortButtonOwner.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSortSelected(SortType.OWNER);
					doSort(true);
				}
			});

		if (sortButtonDueDate != null)
			sortButtonDueDate.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSortSelected(SortType.DUE_DATE);
					doSort(true);
				}
			});

		if (sortButtonRed != null)
			sortButtonRed.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSortSelected(SortType.RED);
					doSort(true);
				}
			});

		if (sortButtonPriority != null)
			sortButtonPriority.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSortSelected(SortType.PRIORITY);
					doSort(true);
				}
			});
	}

	/**
	 * Example: PRIORITY is selected with toggle 0. Tapping PRIORITY again sets toggle to 1.
	 * Tapping OWNER then resets toggle to 0, unhighlights PRIORITY and highlights OWNER. The label
	 * is updated in every case.
	 */
	private void setSortSelected(SortType sortType)
	{
		// Selecting the current sort again flips its direction
		if (selectedSortType != null && (selectedSortType == sortType))
		{
			if (toggle == 1)
				toggle = 0;
			else
				toggle = 1;
		}
		else
		{
			toggle = 0;
			if (selectedSortType != null)
				setSortSelection(selectedSortType, false);
			selectedSortType = sortType;
			setSortSelection(selectedSortType, true);
		}

		sortTextView.setText(selectedSortType.getSortText());
	}

	/**
	 * Adding a state always succeeds, and removal is refused only when it would leave the list
	 * empty. So the list has at least one entry before the label is built, and the trailing-comma
	 * trim never gets an empty string.
	 */
	private void setFilterSelected(final StateType stateType)
	{
		// The last remaining filter cannot be deselected
		if (selectedFilterTypes.contains(stateType))
		{
			if (selectedFilterTypes.size() != 1)
			{
				selectedFilterTypes.remove(stateType);
				setFilterSelection(stateType, false);
			}
		}
		else
		{
			selectedFilterTypes.add(stateType);
			setFilterSelection(stateType, true);
		}
		String filterText = "";

		// Sorting makes the label order independent of the order in which filters were tapped.
		Collections.sort(selectedFilterTypes, new FilterStateTypeComparator());

		// Joins each state's type text with commas, then the substring call drops the final comma.
		for (StateType type : selectedFilterTypes)
		{
			filterText += type.getType() + ",";
		}
		filterText = filterText.substring(0, filterText.length() - 1);
		filterTextView.setText(filterText);
	}

	/**
	 * Sort buttons form one segmented row: owner uses the left drawables, due date and red the
	 * middle ones, and priority the right ones.
	 */
	private void setSortSelection(SortType sortType, boolean isSelect)
	{
		switch (sortType)
		{
			case OWNER:
				if (isSelect)
					sortButtonOwner.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));
				else
					sortButtonOwner.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
				break;

			case DUE_DATE:
				if (isSelect)
					sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
				else
					sortButtonDueDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
				break;

			case RED:
				if (isSelect)
					sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
				else
					sortButtonRed.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
				break;

			case PRIORITY:
				if (isSelect)
					sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
				else
					sortButtonPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
				break;
		}
	}

	/**
	 * Same segmented styling for the filter row: next on the left, doing in the middle, pause on
	 * the right.
	 */
	private void setFilterSelection(StateType stateType, boolean isSelect)
	{
		switch (stateType)
		{
			case NEXT:
				if (isSelect)
					filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_left));
				else
					filterButtonNext.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_left));
				break;

			case DOING:
				if (isSelect)
					filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_middle));
				else
					filterButtonDoing.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_middle));
				break;

			case PAUSE:
				if (isSelect)
					filterButtonPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_checked_right));
				else
					filterButtonPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_unchecked_right));
				break;
		}
	}

	/**
	 * Called only from case 560, after the filters were reset to DOING alone. With an empty
	 * `actionItems` it returns early and leaves the filters unchanged.
	 */
	private void doFilterAndSort(boolean isUpdate)
	{
		if (actionItems == null || actionItems.isEmpty())
			return;

		// With DOING already the only filter, this call changes nothing, so the first pass filters
		// on DOING alone.
		setFilterSelected(StateType.DOING);
		doFilter();

		// Fall back to the next state when nothing matches the current filter
		if (filterSortActionItems.size() == 0)
		{
			// Each fallback adds the new state before removing the old one, because removing the
			// only selected filter is refused. Trace: {DOING} gives {DOING, PAUSE}, then {PAUSE}.
			// If that is also empty, {PAUSE, NEXT} gives {NEXT}.
			setFilterSelected(StateType.PAUSE);
			setFilterSelected(StateType.DOING);
			doFilter();

			if (filterSortActionItems.size() == 0)
			{
				setFilterSelected(StateType.NEXT);
				setFilterSelected(StateType.PAUSE);
				doFilter();
			}
		}

		doSort(isUpdate);
	}

	/**
	 * StateType.valueOf needs each item's state string to match an enum constant name exactly; any
	 * other value throws IllegalArgumentException.
	 */
	private void doFilter()
	{
		filterSortActionItems.clear();
		for (ActionItemWSListInfo actionItem : actionItems)
		{
			StateType actionItemState = StateType.valueOf(actionItem.getState());
			if (selectedFilterTypes.contains(actionItemState))
				filterSortActionItems.add(actionItem);
		}
	}

	/**
	 * With `isUpdate` true, both the adapter and the swipe listener must already exist; case 560
	 * passes false because it creates them right after.
	 */
	private void doSort(boolean isUpdate)
	{
		if (selectedSortType == SortType.PRIORITY)
		{
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoPriorityComparator(toggle));
		}
		else if (selectedSortType == SortType.DUE_DATE)
		{
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoDueDateComparator(toggle));
		}
		else if (selectedSortType == SortType.RED)
		{
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoRedComparator(toggle));
		}
		// This is a plain if rather than else-if, but the checks compare one value, so at most one
		// comparator runs.
		if (selectedSortType == SortType.OWNER)
		{
			Collections.sort(filterSortActionItems, new ActionItemWSListInfoOwnerComparator(toggle));
		}

		if (isUpdate)
		{
			listViewSwipeGestureListener.resetViewIfAny();
			actionItemListAdapter.updateActionItems(filterSortActionItems);
		}
	}

	/**
	 * Every position here indexes `filterSortActionItems`, so it matches the adapter rows only
	 * while the adapter shows that list.
	 */
	ListViewSwipeGestureListener.TouchCallbacks swipeListener = new ListViewSwipeGestureListener.TouchCallbacks()
	{
		@Override
		public boolean canPing(int position)
		{
			int canPush = filterSortActionItems.get(position).getCanPush();
			return canPush == 1;
		}

		@Override
		public boolean canChangeStatus(int position)
		{
			int canPush = filterSortActionItems.get(position).getCanPush();
			boolean isSelf = filterSortActionItems.get(position).getOwner() == selfId;
			// Example: canPush 0 with the owner equal to `selfId` allows a status change, but
			// canPing and canGiveBadge both return false.
			return canPush == 1 || isSelf;
		}

		@Override
		public boolean canGiveBadge(int position)
		{
			int canPush = filterSortActionItems.get(position).getCanPush();
			return canPush == 1;
		}

		@Override
		public StateType getCurrentStatus(int position)
		{
			return StateType.valueOf(filterSortActionItems.get(position).getState());
		}

		@Override
		public void onPingClicked(int position)
		{
			// The dialog shown here is dismissed by case 600 or 601.
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.text_wait));
			new PingActionItemTask(getActivity(), handler, filterSortActionItems.get(position).getActivityId()).execute();
		}

		@Override
		public void onStatusClicked(int position, StateType stateType)
		{
			// Passes this fragment as StatusUpdateResponseAware. No progress dialog is shown for
			// status changes, and case 534 does not dismiss one.
			UpdateActionItemStatusTask task = new UpdateActionItemStatusTask(getActivity(), DelegatedFragment.this, handler,
					filterSortActionItems.get(position).getActivityId());
			task.setState(stateType.getValue());
			task.execute();
		}

		@Override
		public void OnClickListView(int pos)
		{
			final ActionItemWSListInfo actionItemWSListInfo = filterSortActionItems.get(pos);
			Intent intent = new Intent(getActivity(), ActionItemActivity.class);
			intent.putExtra("action_item_id", actionItemWSListInfo.getActivityId());
			intent.putExtra("launch_from_my_work", false);
			// Request code 105 makes onActivityResult reload the list when the detail screen
			// returns RESULT_OK.
			startActivityForResult(intent, 105);
		}

		@Override
		public void onGiveBadgeClicked(int position)
		{
			ActionItemWSListInfo actionItemWSListInfo = filterSortActionItems.get(position);
			Intent intent = new Intent(getActivity(), SelectBadgeActivity.class);
			intent.putExtra("action_item_id", actionItemWSListInfo.getActivityId());
			intent.putExtra("user_id", actionItemWSListInfo.getOwner());
			intent.putExtra("team_id", actionItemWSListInfo.getTeamId());
			// Started without a request code, so returning from the badge screen does not reload.
			startActivity(intent);
		}
	};

	/**
	 * Supplies BrilaLorHandler with the current activity and progress dialog. Codes not handled
	 * below reach the superclass after the refresh spinners are stopped.
	 */
	private Handler handler = new BrilaLorHandler()
	{
		public Activity getCurrentActivity()
		{
			return getActivity();
		}

		public ProgressDialog getProgressDialog()
		{
			return progressDialog;
		}

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Delegated action items loaded
				case 560:
					if (!(actionItems == null || actionItems.size() == 0))
					{
						if (showingEmptyPage)
						{
							// Leaves the empty page only if a previous load had switched to it.
							viewAnimator.showPrevious();
							showingEmptyPage = false;
						}
						setSortSelected(SortType.PRIORITY);
						// If PRIORITY was already selected, setSortSelected just flipped `toggle`;
						// resetting it here makes every reload start with toggle 0.
						toggle = 0;
						// Clears the highlight of every previously selected filter before the list
						// is emptied, so no button stays highlighted.
						for (StateType type : selectedFilterTypes)
							setFilterSelection(type, false);
						selectedFilterTypes.clear();
						setFilterSelected(StateType.DOING);
						doFilterAndSort(false);
						// A new adapter and swipe listener are built on each successful load, both
						// bound to `filterSortActionItems`.
						actionItemListAdapter = new ActionItemListAdapter(getActivity(), handler, filterSortActionItems, workStreamType);
						listView.setAdapter(actionItemListAdapter);
						listViewSwipeGestureListener = new ListViewSwipeGestureListener(listView, swipeListener, getActivity());
						listView.setOnTouchListener(listViewSwipeGestureListener);

						if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing())
						{
							mListViewContainer.setRefreshing(false);
							mEmptyViewContainer.setRefreshing(false);
						}

						// Sends the user id and profile email with the view event.
						Analytics.with(BrilaLorApplication.getContext()).track("A-Delegated-View",
								new Properties().putValue("UserId", "" + selfId).putValue("email", "" + application.getProfile().getEmail()));

						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
					else
					{
						if (!showingEmptyPage)
						{
							viewAnimator.showNext();
							showingEmptyPage = true;
						}
						if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing())
						{
							mListViewContainer.setRefreshing(false);
							mEmptyViewContainer.setRefreshing(false);
						}
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
					break;

				// Status update succeeded
				case 534:
					// Finds the item in the full list, not the filtered one. The refilter that
					// follows drops the row if its new state is outside the selected filters.
					ActionItemWSListInfo actionItem = getActionItemForStatusUpdated(statusUpdateResponse.getId());
					actionItem.setState(statusUpdateResponse.getState());
					doFilter();
					doSort(true);
					break;

				// Status update failed
				case 535:
					new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_status_update_failed)
							.setOnOkClickListener(new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
					break;

				// Ping succeeded
				case 600:
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					break;

				// Ping failed
				case 601:
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_ping_failed)
							.setOnOkClickListener(new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
					break;

				// Loading delegated action items failed
				case 561:
					if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing())
					{
						mListViewContainer.setRefreshing(false);
						mEmptyViewContainer.setRefreshing(false);
					}
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_my_work_fetch_error)
							.setOnOkClickListener(new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();

					break;

				// Delete succeeded
				case 540:
					// Removes the first item whose id equals `deletedActionItemId`. Breaking right
					// after the removal stops the for-each loop before it can throw
					// ConcurrentModificationException.
					for (ActionItemWSListInfo actionItemToDelete : actionItems)
						if (actionItemToDelete.getActivityId() == deletedActionItemId)
						{
							actionItems.remove(actionItemToDelete);
							break;
						}

					// If items remain, the filtered list is rebuilt; otherwise the animator
					// switches to the empty page.
					if (!(actionItems == null || actionItems.size() == 0))
					{
						doFilter();
						doSort(true);
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
					else
					{
						if (!showingEmptyPage)
						{
							viewAnimator.showNext();
							showingEmptyPage = true;
						}
						if (progressDialog != null && progressDialog.isShowing())
							progressDialog.dismiss();
					}
					break;

				// Delete failed
				case 541:
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					new WBDialog(getCurrentActivity()).setTitle(R.string.app_name).setMessage(R.string.text_message_action_item_delete_failed)
							.setOnOkClickListener(new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							}).show();
					break;

				default:
					if (mListViewContainer.isRefreshing() || mEmptyViewContainer.isRefreshing())
					{
						mListViewContainer.setRefreshing(false);
						mEmptyViewContainer.setRefreshing(false);
					}
					super.handleMessage(msg);
			}
		}
	};

	/**
	 * Linear search by activity id over `actionItems`; returns null when no item matches.
	 */
	private ActionItemWSListInfo getActionItemForStatusUpdated(int actionItemId)
	{
		ActionItemWSListInfo actionItemToBeUpdated = null;
		for (ActionItemWSListInfo actionItemWSListInfo : actionItems)
			if (actionItemWSListInfo.getActivityId() == actionItemId)
			{
				actionItemToBeUpdated = actionItemWSListInfo;
				break;
			}
		return actionItemToBeUpdated;
	}

	@Override
	public boolean onBackPressed()
	{
		// Always reports the press as handled and leaves the response to the host.
		listener.onFragmentBackPress();
		return true;
	}

	@Override
	public void setStatusUpdateResponse(StatusUpdateResponse statusUpdateResponse)
	{
		// Stored here for case 534 to read.
		this.statusUpdateResponse = statusUpdateResponse;
	}

	@Override
	public WorkStream getWorkStream()
	{
		return workStream;
	}

	@Override
	public void setWorkStream(WorkStream workStream)
	{
		this.workStream = workStream;
	}

	@Override
	public List<ActionItemWSListInfo> getActionItemWSListInfos()
	{
		return actionItems;
	}

	@Override
	public void setActionItemWSListInfos(List<ActionItemWSListInfo> actionItemWSListInfos)
	{
		// Stores the given list itself; later removals in case 540 change that same list.
		actionItems = actionItemWSListInfos;
	}

	/**
	 * This fragment does not keep done items.
	 */
	@Override
	public void setDoneActionItemWSListInfos(List<ActionItemWSListInfo> doneActionItemWSListInfos)
	{
	}

	@Override
	public void onDestroyView()
	{

		AppLog.d(TAG, "onDestroyView called");

		super.onDestroyView();
	}
}
