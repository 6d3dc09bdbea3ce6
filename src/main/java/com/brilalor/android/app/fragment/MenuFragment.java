/*
 * Builds the sliding-menu list from titles and two parallel icon arrays, one for the normal state
 * and one for the selected state, and reports taps by position to a MenuItemClickListener. A
 * selected index can be set before the list exists: it is stored and applied once
 * onActivityCreated creates the adapter. The INDEX constants follow the order of the icon arrays.
 */
package com.brilalor.android.app.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.adapter.MenuAdapter;
import com.brilalor.android.app.listener.MenuItemClickListener;
import com.brilalor.android.app.model.MenuItem;

import java.util.ArrayList;

public class MenuFragment extends ListFragment {

	public static final int INDEX_NOTIFICATIONS = 0;
	public static final int INDEX_TODAY = 1;
	public static final int INDEX_MY_WORK = 2;
	public static final int INDEX_DELEGATED = 3;
	public static final int INDEX_WORKSTREAMS = 4;
	public static final int INDEX_TEAMS = 5;
	public static final int INDEX_GIVEBADGE = 6;
	public static final int INDEX_INVITE = 7;
	public static final int INDEX_SETTINGS = 8;
	public static final int INDEX_USER_RESOURCES = 9;
	public static final int INDEX_TEST = 10;

	private MenuAdapter adapter = null;

	private MenuItemClickListener listener = null;
	ArrayList<MenuItem> items = new ArrayList<MenuItem>();

	/**
	 * Stored so that calls to setSelectedItemIndex made before the adapter exists are not lost.
	 */
	int selectedIndex = 0;

	/**
	 * Parallel to the titles built in onActivityCreated: entry i is paired with title i. Each
	 * array therefore needs at least as many entries as there are titles.
	 */
	int[] list_drawables_normal = {
		R.drawable.notifications,
		R.drawable.today,
		R.drawable.mywork,
		R.drawable.delegated,
		R.drawable.workstreams,
		R.drawable.team,
		R.drawable.menu_givebadge_grey,
		R.drawable.envelope,
		R.drawable.settings,
		R.drawable.helpicon,
		R.drawable.helpicon
	};

	int[] list_drawables_selected = {
		R.drawable.menu_notifications_blue,
		R.drawable.menu_today_blue,
		R.drawable.menu_my_work_blue,
		R.drawable.menu_delegated_blue,
		R.drawable.menu_workstreams_blue,
		R.drawable.menu_team_blue,
		R.drawable.menu_givebadge_blue,
		R.drawable.menu_envelope_blue,
		R.drawable.menu_setting_blue,
		R.drawable.menu_help_blue,
		R.drawable.helpicon
	};


	public MenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_menu, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Resources res = getResources();
		String[] uplist = {
				res.getString(R.string.notifications),
				res.getString(R.string.today),
				res.getString(R.string.mywork),
				res.getString(R.string.delegated),
				res.getString(R.string.workstreams),
				res.getString(R.string.teams),
				res.getString(R.string.givebadge),
				res.getString(R.string.invite),
				res.getString(R.string.settings),
				res.getString(R.string.user_resources)
		};

		// Only the first uplist.length icons of each array are read, so titles and icons must stay
		// in the same order.
		for(int i=0; i<uplist.length; i++) {
			items.add(new MenuItem(uplist[i], res.getDrawable(list_drawables_normal[i]), res.getDrawable(list_drawables_selected[i])));
		}

		// The adapter starts with selection 0, and the stored selectedIndex is applied on the next
		// line.
		adapter = new MenuAdapter(getActivity(), items, 0);
		setListAdapter(adapter);
		setSelectedItemIndex(selectedIndex);

		// Forwards the tapped position, which matches the INDEX constants because items follow the
		// title order. If no listener has been added, the tap does nothing.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				MenuItem m = (MenuItem) items.get(position);
				String s = m._title;
				if (listener != null) {
					listener.onMenuItemClick(position);
				}
			}
		});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes the rows when the menu becomes visible. Before onActivityCreated the adapter
		// is null and the refresh is skipped.
		if (isVisibleToUser) {
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addMenuItemClickListener(MenuItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Can be called before the view exists, in which case the index is applied when the adapter is
	 * created.
	 */
	public void setSelectedItemIndex(int index) {
		selectedIndex = index;
		if(adapter != null) {
			adapter.setSelectedItemIndex(index);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until onActivityCreated has built the adapter.
	 */
	public void setNotifyDataSetChanged() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
