/*
 * Shows the navigation drawer menu as ten fixed entries in a RecyclerView, each a Badge item with
 * an inactive and an active icon, and highlights the selected index through the adapter. Taps on
 * rows report their position to the MenuListener, and the search view reports the fixed code 100.
 * The host must call setupDrawer with the drawer layout and toolbar before closeDrawer or
 * isDrawerOpen, since those use fields set there. Until a preference records that the user has
 * seen the drawer, setupDrawer opens it once, except after a state restore.
 */
package com.brilalor.android.app.menu;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Badge;
import navigation.MenuListener;
import app.request.AppHolder;
import app.request.DialogUtils;
import app.request.Prefs;

import java.util.ArrayList;

public class MenuFragment extends Fragment implements View.OnClickListener,
		MultiTypeAdapter.ItemClickListener2 {

	/**
	 * restoredFromState is true only when the fragment is recreated from saved state and stops the
	 * first-use auto-open.
	 */
	private boolean drawerLearned, restoredFromState;

	private DrawerLayout drawerLayout;
	private View drawerView;
	private MenuListener menuListener;
	private final ArrayList<ListItem> menuItems = new ArrayList<>();
	private RecyclerView menuRecyclerView;
	private MultiTypeAdapter menuAdapter;
	/**
	 * Kept even while the adapter does not exist yet; onViewCreated applies it once the list is
	 * built.
	 */
	private int selectedIndex = 0;

	/**
	 * Read in parallel with menuTitles, where entry i is the icon for title i; both icon arrays
	 * must be at least as long as menuTitles, or the build loop goes out of bounds.
	 */
	private final int[] inactiveIcons = {R.drawable.notifications,
			R.drawable.today, R.drawable.my_work, R.drawable.boards,
			R.drawable.objectives, R.drawable.meetings,
			R.drawable.teams_inactive, R.drawable.badge, R.drawable.settings,
			R.drawable.help, R.drawable.help };

	private final int[] activeIcons = {R.drawable.notifications_active,
			R.drawable.today_active, R.drawable.my_work_active,
			R.drawable.boards_active, R.drawable.objectives_active,
			R.drawable.meetings_active, R.drawable.teams_active,
			R.drawable.badge_active, R.drawable.settings_active,
			R.drawable.help_active, R.drawable.help_active};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The default of true means a missing preference counts as already seen, so the drawer
		// opens automatically only when false was stored.
		drawerLearned = Prefs.getBoolean("key_user_learned drawer", true);
		if (savedInstanceState != null) {
			restoredFromState = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.list_menu, container, false);
		rootView.findViewById(R.id.search).setOnClickListener(this);
		menuRecyclerView = rootView.findViewById(R.id.menu_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
		menuRecyclerView.setLayoutManager(layoutManager);
		return rootView;
	}

	@Override
	@SuppressLint("NotifyDataSetChanged")
	public void onResume() {

		super.onResume();

		// The adapter is null until onViewCreated runs, so a resume before then does nothing.
		if (menuAdapter != null) {

			menuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {

		// Only the search view uses this listener, and 100 lies outside the row positions 0 to 9.
		menuListener.onMenuItemSelected(100);
	}

	@Override
	public void onItemClick(BaseViewHolder viewHolder, ListItem listItem,
			int position, View view) {

		if (menuListener != null) {
			// The adapter position equals the index into menuTitles, so listeners map positions to
			// screens in the same order.
			menuListener.onMenuItemSelected(position);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		Resources resources = getResources();

		// Title order must match the icon arrays and the positions that listeners expect.
		String[] menuTitles = new String[10];
		menuTitles[0] = resources.getString(R.string.notifications);
		menuTitles[1] = resources.getString(R.string.my_list);
		menuTitles[2] = resources.getString(R.string.mywork);
		menuTitles[3] = resources.getString(R.string.workstreams);
		menuTitles[4] = resources.getString(R.string.objectives);
		menuTitles[5] = resources.getString(R.string.meetings);
		menuTitles[6] = resources.getString(R.string.teams);
		menuTitles[7] = resources.getString(R.string.badges);
		menuTitles[8] = resources.getString(R.string.settings);
		menuTitles[9] = resources.getString(R.string.user_resources);

		for (int i = 0; i < menuTitles.length; i++) {

			Badge menuItem = new Badge();
			menuItem.setPriority(ListItem.ItemType.MENU.ordinal());
			menuItem.setTitle(menuTitles[i]);
			menuItem.setIcon(ContextCompat.getDrawable(
						BrilaLorApplication.getAppContext(), inactiveIcons[i]));
			menuItem.setActiveIcon(ContextCompat.getDrawable(
						BrilaLorApplication.getAppContext(), activeIcons[i]));
			menuItems.add(menuItem);
		}

		menuAdapter = new MultiTypeAdapter(getActivity(), this);
		// The highlight index is set before items arrive, so the first bind already marks the
		// right row.
		menuAdapter.setMenuIndex(selectedIndex);
		menuAdapter.setItems(menuItems);
		menuRecyclerView.setAdapter(menuAdapter);

		selectItem(selectedIndex);
	}

	public void setMenuListener(MenuListener menuListener) {

		this.menuListener = menuListener;
	}

	public void closeDrawer() {

		// drawerLayout and drawerView are set only in setupDrawer; calling this earlier throws
		// NullPointerException.
		drawerLayout.closeDrawer(drawerView);
	}

	public boolean isDrawerOpen() {

		return drawerLayout.isDrawerOpen(drawerView);
	}

	@SuppressLint("NotifyDataSetChanged")
	public void selectItem(int index) {

		selectedIndex = index;
		// An index beyond the list is stored but not sent to the adapter.
		if (menuAdapter != null && index < menuItems.size()) {

			menuAdapter.setMenuIndex(index);
			menuAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	public void setupDrawer(int fragmentId, DrawerLayout drawerLayout,
			final Toolbar toolbar) {

		this.drawerLayout = drawerLayout;
		drawerView = requireActivity().findViewById(fragmentId);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(),
				drawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close) {

			@Override
			public void onDrawerSlide(View view, float slideOffset) {

				// Fades the toolbar while the drawer opens, so an offset of 0.25 gives alpha 0.75;
				// from 0.6 upward the last alpha set stays.
				if (slideOffset < 0.6) {

					toolbar.setAlpha(1 - slideOffset);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {

				super.onDrawerOpened(drawerView);
				DialogUtils.hideKeyboard(MenuFragment.this.drawerView);
				// Records the first real opening so that later setups do not open the drawer
				// again.
				if (!drawerLearned) {

					drawerLearned = true;
					Prefs.putBoolean("key_user_learned drawer",
							true);
				}
				if (menuAdapter != null) {
					menuAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {

				super.onDrawerClosed(drawerView);
				if (menuAdapter != null) {
					menuAdapter.notifyDataSetChanged();
				}
			}
		};

		// open the drawer once for users who have not seen it yet
		if (!drawerLearned && !restoredFromState) {
			this.drawerLayout.openDrawer(drawerView);
		}
		this.drawerLayout.addDrawerListener(toggle);
		// The post delays syncState until the queued message runs, after this setup, so the
		// toolbar indicator matches the drawer's settled state.
		this.drawerLayout.post(toggle::syncState);
	}
}
