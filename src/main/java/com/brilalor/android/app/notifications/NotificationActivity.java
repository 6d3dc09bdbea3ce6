/*
 * Shows the notifications list fragment and a four-entry filter popup opened from the toolbar's
 * overflow item. onCreate attaches or reuses the fragment, then builds the popup. When the
 * overflow item is tapped, the fragment first updates the popup's tabs and the popup is shown at
 * the overflow anchor. The chosen position is then turned into a filter, a show-all call or a
 * removal on the fragment.
 */
package com.brilalor.android.app.notifications;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.brilalor.android.app.R;
import com.brilalor.android.app.common.WBSuperActivity;

import filter.FilterItem;
import filter.FilterTabsView;

public class NotificationActivity extends WBSuperActivity {


    private FilterTabsView filterMenu;

    private NotificationsFragment notificationFragment;

    /**
     * Lets the fragment update the tabs before they appear. filterMenu is only null if this runs
     * before onCreate has built it.
     */
    private void showFilterMenu() {

        if (filterMenu != null) {
            notificationFragment.updateFilterTabs(filterMenu);
            filterMenu.show(getOverflowAnchor());
        }
    }

    private void setupFilterMenu() {
        filterMenu = new FilterTabsView(this);

        // Order matters because each item's position is the id passed to onFilterSelected: 0 shows
        // all, 1 applies the assigned filter, 2 the OKR filter and 3 removes all.
        filterMenu.addItem(new FilterItem(getString(R.string.show_all_notofication), R.drawable.notifications_filter_icon));
        filterMenu.addItem(new FilterItem(getString(R.string.notifications_assigned_filter), R.drawable.notifications_filter_icon));
        filterMenu.addItem(new FilterItem(getString(R.string.notifications_okr_filter), R.drawable.notifications_filter_icon));
        filterMenu.addItem(new FilterItem(getString(R.string.remove_notifications), R.drawable.remove_notifications));

        filterMenu.setOnItemSelectedListener(this::onFilterSelected);
    }

    /**
     * Ids outside 0 to 3 fall through the switch and change nothing, and the null checks make a
     * selection a no-op when there is no fragment.
     */
    private void onFilterSelected(int selectedId) {

        switch (selectedId) {

            case 0:
                if (notificationFragment != null)
                    notificationFragment.showAllFilterWith("show_all_notifications");
                break;

            case 1:
                if (notificationFragment != null)
                    notificationFragment.setFilter("assignee_notifications");
                break;

            case 2:
                if (notificationFragment != null)
                    notificationFragment.setFilter("okr_notifications");
                break;

            case 3:
                if (notificationFragment != null)
                    notificationFragment.removeAllNotifications();
                break;
        }
    }


    private void setupActionBar() {
        initToolbar();
        setToolbarTitle(getString(R.string.title_notifications));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_notification);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The lookup runs whether or not there is saved state, so any fragment already held under
        // this tag is reused instead of duplicated.
        notificationFragment = (NotificationsFragment) getSupportFragmentManager().findFragmentByTag("Notification Fragment");
        if (notificationFragment == null) {
            notificationFragment = new NotificationsFragment();
            transaction.add(R.id.root_layout_frag, notificationFragment, "Notification Fragment");
        }
        transaction.commit();

        setupActionBar();
        setupFilterMenu();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_action_overflow, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_overflow) {
            showFilterMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
