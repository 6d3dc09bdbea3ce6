/*
 * A sliding-menu home screen that hosts one content fragment at a time and swaps it when a menu
 * item is picked. onCreate checks GCM support, registers a receiver that toasts pushed messages,
 * and either registers with GCM or sends an existing registration id to the server through
 * DeviceRegistrationTask, whose result comes back to handler. It then installs MenuFragment in the
 * behind view, configures the sliding menu, starts the application's background tasks and opens
 * item 1 through the same onMenuItemClick path a tap uses. Every content fragment is placed in
 * main_frame under the tag "FragmentTag", which onBackPressed looks up so that fragment can
 * consume back presses. onDestroy undoes the receiver, background tasks and GCM setup started in
 * onCreate.
 */
package com.brilalor.android.app.activity;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.fragment.DelegatedFragment;
import com.brilalor.android.app.fragment.GiveBadgeFragment;
import com.brilalor.android.app.fragment.InviteFragment;
import com.brilalor.android.app.fragment.MenuFragment;
import com.brilalor.android.app.fragment.MyWorkFragment;
import com.brilalor.android.app.fragment.NotificationsFragment;
import com.brilalor.android.app.fragment.SettingsFragment;
import com.brilalor.android.app.fragment.TeamsFragment;
import com.brilalor.android.app.fragment.TestFragment;
import com.brilalor.android.app.fragment.TodayFragment;
import com.brilalor.android.app.fragment.UserResourcesFragment;
import com.brilalor.android.app.fragment.WorkStreamFragment;
import com.brilalor.android.app.listener.IBackPressListener;
import com.brilalor.android.app.listener.MenuItemClickListener;
import com.brilalor.android.app.listener.OnFragmentBackPressListener;
import com.brilalor.android.app.task.DeviceRegistrationTask;
import com.brilalor.android.app.util.AppLog;

public class WBHomeActivity extends SlidingFragmentActivity implements MenuItemClickListener, OnFragmentBackPressListener {

	private static final String TAG = WBHomeActivity.class.getSimpleName();
	private MenuFragment menuFragment = null;
	/**
	 * Both indexes start at -1 so that the first onMenuItemClick call, with 1 from
	 * setHomeScreenLayout, never matches the current index and always loads a fragment.
	 */
	private int prevSelectedIndex = -1;
	private int currSelectedIndex = -1;

	private BrilaLorApplication application;
	private AlarmManager alarm;

	// Broadcast receiver for receiving push notifications
	private final BroadcastReceiver handleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("message");
			AppLog.d(TAG, "Push message received:" + newMessage);
			// Shows the "message" extra of broadcasts with the DISPLAY_MESSAGE action, which
			// onCreate registers this receiver for.
			Toast.makeText(WBHomeActivity.this, newMessage, Toast.LENGTH_SHORT).show();
		};
	};
	// Handles the result of registering the device token on the server
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 590 records that the server has the token, so later launches skip the
			// isRegisteredOnServer branch in onCreate.
			case 590:
				GCMRegistrar.setRegisteredOnServer(BrilaLorApplication.getContext(), true);
				AppLog.d(TAG, "Update device token successful");
				break;
			case 591:
				// Code 591 drops the GCM registration rather than keeping a token the server did
				// not accept.
				GCMRegistrar.unregister(BrilaLorApplication.getContext());
				AppLog.d(TAG, "Update device token failed");
				break;
			default:
				super.handleMessage(msg);
			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Supplies the menu_frame container that the MenuFragment transaction below fills.
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.activity_wbhome);
		application = (BrilaLorApplication) getApplication();
		GCMRegistrar.checkDevice(BrilaLorApplication.getContext());
		GCMRegistrar.checkManifest(BrilaLorApplication.getContext());
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(handleMessageReceiver, new IntentFilter("com.brilalor.android.app.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(BrilaLorApplication.getContext());
		// An empty registration id means the device holds no GCM token yet, so it registers; with
		// a token it only contacts the server when the on-server flag is not yet set.
		if (regId.equals("")) {
			GCMRegistrar.register(BrilaLorApplication.getContext(), "YOUR_GCM_SENDER_ID");
		} else {
			if (!GCMRegistrar.isRegisteredOnServer(BrilaLorApplication.getContext())) {
				new DeviceRegistrationTask(this, handler, regId).execute();
			}
		}
		menuFragment = new MenuFragment();
		// The listener is attached before the commit so taps in the menu reach onMenuItemClick.
		menuFragment.addMenuItemClickListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment, "FragmentTagMainMenu")
				.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// The content area does not respond to swipes, so the menu opens only through calls on the
		// sliding menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			public void onOpen() {
				// Refreshes the menu's data on each open.
				menuFragment.setNotifyDataSetChanged();
			}
		});

		// Paired with cancelBackGroundTask in onDestroy.
		application.initBackGroundTasks();

		// Going through onMenuItemClick rather than loading TodayFragment directly also sets
		// currSelectedIndex to 1 and highlights the item in the menu.
		setHomeScreenLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	public void onMenuItemClick(int itemIndex) {
		// Tapping the item already shown only closes the menu and leaves the fragment in place.
		if (itemIndex == currSelectedIndex) {
			getSlidingMenu().showContent(true);
			return;
		} else {
			// Maps indexes to screens: 0 notifications, 1 today, 2 my work, 3 delegated, 4 work
			// streams, 5 teams, 6 give badge, 7 invite, 8 settings, 9 user resources, 10 test. An
			// index outside 0 to 10 loads nothing but is still recorded below.
			if (itemIndex == 0) {
				setNotificationsScreenLayout();
			} else if (4 == itemIndex) {
				setWorkStreamsScreenLayout();
			} else if (2 == itemIndex) {
				setMyWorkScreenLayout();
			} else if (8 == itemIndex) {
				setSettingsScreenLayout();
			} else if (9 == itemIndex) {
				setUserResourcesScreenLayout();
			} else if (1 == itemIndex) {
				setTodayScreenLayout();
			} else if (3 == itemIndex) {
				setDelegatedScreenLayout();
			} else if (6 == itemIndex) {
				setGiveBadgeScreenLayout();
			} else if (5 == itemIndex) {
				setTeamsScreenLayout();
			} else if (7 == itemIndex) {
				setInviteScreenLayout();
			} else if (10 == itemIndex) {
				setTestScreenLayout();
			}
			// For example, moving from Today to Teams leaves prevSelectedIndex at 1 and
			// currSelectedIndex at 5, and the menu then highlights 5.
			prevSelectedIndex = currSelectedIndex;
			currSelectedIndex = itemIndex;
			if (getSlidingMenu().isMenuShowing()) {
				getSlidingMenu().showContent(true);
			}
			if (menuFragment != null) {
				menuFragment.setSelectedItemIndex(currSelectedIndex);
			}
		}

	}

	private void setHomeScreenLayout() {
		onMenuItemClick(1);
	}

	/**
	 * Each screen method follows the same steps: left menu mode, a new fragment replacing
	 * main_frame under "FragmentTag", and executePendingTransactions so the replacement is done
	 * before the method returns and findFragmentByTag already sees it.
	 */
	private void setUserResourcesScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		UserResourcesFragment userResourcesFragment = new UserResourcesFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, userResourcesFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Today is index 1, the screen opened at start and the one onFragmentBackPress returns to.
	 */
	private void setTodayScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		TodayFragment todayFragment = new TodayFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, todayFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setDelegatedScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		DelegatedFragment delegatedFragment = new DelegatedFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, delegatedFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setGiveBadgeScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		GiveBadgeFragment giveBadgeFragment = new GiveBadgeFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, giveBadgeFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setTeamsScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		TeamsFragment teamsFragment = new TeamsFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, teamsFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setInviteScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		InviteFragment inviteFragment = new InviteFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, inviteFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setSettingsScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		SettingsFragment settingsFragment = new SettingsFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, settingsFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();

	}

	private void setMyWorkScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		MyWorkFragment myWorkFragment = new MyWorkFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, myWorkFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();

	}

	private void setWorkStreamsScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		WorkStreamFragment workStreamFragment = new WorkStreamFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, workStreamFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setNotificationsScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		NotificationsFragment notificationsFragment = new NotificationsFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, notificationsFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void setTestScreenLayout() {
		getSlidingMenu().setMode(SlidingMenu.LEFT);
		TestFragment testFragment = new TestFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame, testFragment, "FragmentTag");
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Back from any other screen returns to Today and back from Today closes the activity; for
	 * example Teams goes to Today, and a second back press calls finish.
	 */
	public void onFragmentBackPress() {
		if (currSelectedIndex == 1) {
			finish();
		} else {
			onMenuItemClick(1);
		}
	}

	@Override
	public void onBackPressed() {
		// With the menu open, back goes to the superclass. Otherwise the fragment under
		// "FragmentTag" gets first chance: returning true from its onBackPressed consumes the
		// press, while false, no fragment, or a fragment that does not implement
		// IBackPressListener (caught as ClassCastException) falls back to the superclass.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentTag");
		if (getSlidingMenu().isMenuShowing()) {
			super.onBackPressed();
		} else {
			try {
				IBackPressListener backPressListener = (IBackPressListener) fragment;
				if (backPressListener != null)
					if (backPressListener.onBackPressed()) {
					} else {
						super.onBackPressed();
					}
				else {
					super.onBackPressed();
				}
			} catch (ClassCastException e) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		AppLog.d(TAG, "on Destroy called");
		// Undoes the setup from onCreate: background tasks, the push receiver and GCM, before the
		// superclass teardown.
		application.cancelBackGroundTask();
		unregisterReceiver(handleMessageReceiver);
		GCMRegistrar.onDestroy(BrilaLorApplication.getContext());
		super.onDestroy();
	}
}
