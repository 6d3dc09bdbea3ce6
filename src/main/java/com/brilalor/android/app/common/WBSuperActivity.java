/*
 * Base activity for top-level screens that share a side menu and move between each other by index.
 * Each screen reads its index from the from_index extra and registers a local broadcast receiver
 * whose action is that index as a string. It finishes when that action is broadcast. A menu
 * selection closes the drawer and waits on a worker thread. Then, on the UI thread, it maps the
 * index to a target and either starts it, finishes the current screen first, or, for home, only
 * broadcasts and posts a RefreshEvent. It also posts dialogs and toasts to the UI thread, and
 * offers a logout that clears stored data and returns to login.
 */
package com.brilalor.android.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.badge.SelectBadgeActivity;
import com.brilalor.android.app.boards.BoardListActivity;
import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.help.HelpActivity;
import com.brilalor.android.app.login.WBLoginActivity;
import com.brilalor.android.app.meeting.MeetingActivity;
import com.brilalor.android.app.menu.MenuFragment;
import com.brilalor.android.app.mywork.MyBrilaLorActivity;
import com.brilalor.android.app.mywork.MyWorkListActivity;
import com.brilalor.android.app.notifications.NotificationActivity;
import com.brilalor.android.app.objectives.ObjectivesActivity;
import com.brilalor.android.app.search.SearchActivity;
import com.brilalor.android.app.settings.SettingsActivity;
import com.brilalor.android.app.teamwork.TeamsActivity;

import app.service.DataFactory;
import app.callback.FileCache;
import app.cards.RefreshEvent;
import app.util.CommonUtils;
import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

import dialog.AlertDialogBuilder;

import navigation.MenuListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.BaseActivity;

public class WBSuperActivity extends BaseActivity implements MenuListener, DialogInterface.OnClickListener {

    /**
     * Index of this screen from the from_index extra, or -1 when absent; it names the broadcast
     * action that finishes this screen.
     */
    protected int fromIndex = -1;

    private MenuFragment menuFragment;

    /**
     * Last index chosen in selectIndex; starts at 1 (home) and decides in launchIndexedActivity
     * whether anything is started.
     */
    private int currentIndex = 1;

    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Search uses index 100, outside the 0 to 9 menu range, and selectIndex maps 100 back
        // here.
        intent.putExtra("from_index", 100);

        launchIndexedActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("from_index", 8);

        launchIndexedActivity(intent);
    }


    private void openTeams() {
        Intent intent = new Intent(this, TeamsActivity.class);
        intent.putExtra("from_index", 6);

        launchIndexedActivity(intent);
    }

    private void openHome() {
        // No target class: the home path in launchIndexedActivity never starts this intent and
        // only broadcasts and posts a refresh.
        Intent intent = new Intent();

        launchIndexedActivity(intent);
    }


    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("from_index", 9);

        launchIndexedActivity(intent);
    }

    /**
     * Target home (1): nothing is started. This screen's action is broadcast, which finishes it,
     * and a RefreshEvent goes to the EventBus. From home (fromIndex 1) the new screen opens on top. From
     * any other screen, the current one is finished through its action and the new one is started.
     */
    private void launchIndexedActivity(Intent intent) {
        if (currentIndex == 1) {
            broadcastAction(String.valueOf(fromIndex));
            EventBus.getDefault().post(new RefreshEvent());
        } else {
            if (fromIndex == 1) {
                startActivity(intent);
            } else {
                broadcastAction(String.valueOf(fromIndex));
                startActivity(intent);
            }
        }
    }


    /**
     * Whatever action it was registered for, a matching broadcast finishes this activity.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Runs on every destroy, even when fromIndex was -1 and nothing was registered; exceptions are
     * printed and ignored.
     */
    private void unregisterFinishReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the data factory, cached files, application user data, cache and session, then the
     * preference file. The finally block starts login, finishes this screen and broadcasts action
     * "1". Screens registered with index 1 are therefore finished even if a clearing step threw
     * and the remaining steps were skipped.
     */
    private void logout(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {

            DataFactory.clearAll();
            FileCache.deleteAllCachedFiles();
            ((BrilaLorApplication) getApplication()).clearUserData();
            ((BrilaLorApplication) getApplication()).clearCache();
            ((BrilaLorApplication) getApplication()).resetSession();

            // Removes every key of the app preference file; apply writes in the background.
            SharedPreferences.Editor editor = getSharedPreferences("com.brilalor.android.app.PREFERENCE_BRILALOR", MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            startActivity(new Intent(this, WBLoginActivity.class));
            finish();
            broadcastAction(String.valueOf(1));
        }
    }

    private void showUnauthorisedDialog() {
        // Hides any progress, then shows a dialog whose only button runs logout.
        hideProgress();
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.text_message_unauthorised_error)
                .setPositiveButton((dialog, which) -> logout(dialog, which))
                .show();
    }

    private void selectIndexOnUiThread(int index) {
        selectIndex(index);
    }

    /**
     * Runs on the worker thread from onMenuItemSelected, so the 200 ms wait never blocks the UI
     * thread. An interrupt is only logged, and navigation still happens.
     */
    private void selectIndexDelayed(int index) {
        try {
            Thread.sleep(200l);
        } catch (InterruptedException e) {
            Logger.d(Log.getStackTraceString(e));
        }
        // selectIndex starts activities, so it is posted back to the UI thread after the wait.
        runOnUiThread(() -> selectIndexOnUiThread(index));
    }


    private void showErrorDialog(String message) {
        // The positive button uses this activity's onClick, which finishes the screen.
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(this)
                .show();
    }

    private void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    private void showMessageDialog(String message) {
        new AlertDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton((dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void selectIndex(int index) {
        // Selecting the current screen's index returns at once and leaves currentIndex unchanged.
        // Otherwise currentIndex is set first, because launchIndexedActivity reads it. Example: on
        // the boards screen (fromIndex 3), choosing 6 sets currentIndex to 6, then openTeams
        // broadcasts "3", finishing the boards screen, and starts TeamsActivity. An index with no
        // branch below updates currentIndex but opens nothing.
        if (index == fromIndex) {
            return;
        }
        currentIndex = index;
        if (100 == index) {
            openSearch();
        } else if (index == 0) {
            openNotifications();
        } else if (6 == index) {
            openTeams();
        } else if (3 == index) {
            openBoards();
        } else if (2 == index) {
            openMyWork();
        } else if (8 == index) {
            openSettings();
        } else if (9 == index) {
            openHelp();
        } else if (1 == index) {
            openHome();
        } else if (7 == index) {
            openBadges();
        } else if (4 == index) {
            openObjectives();
        } else if (5 == index) {
            openMeetings();
        }
    }

    private void registerFinishReceiver(String actionName) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Listens only for actionName, the decimal form of fromIndex, so a broadcast of that
            // string finishes each screen registered with that index.
            intentFilter.addAction(actionName);
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openBoards() {
        Intent intent = new Intent(this, BoardListActivity.class);
        intent.putExtra("from_index", 3);
        launchIndexedActivity(intent);
    }


    private void openBadges() {
        Intent intent = new Intent(this, SelectBadgeActivity.class);
        intent.putExtra("from_index", 7);
        launchIndexedActivity(intent);
    }


    private void openMeetings() {
        Intent intent;
        // The flag picks between the two meeting screens; both use index 5.
        if (CommonUtils.isNewMeetingEnabled()) {
            intent = new Intent(this, CustomMeetingActivity.class);
        } else {
            intent = new Intent(this, MeetingActivity.class);
        }
        intent.putExtra("from_index", 5);
        launchIndexedActivity(intent);
    }

    private void openNotifications() {
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("from_index", 0);
        launchIndexedActivity(intent);
    }


    private void openObjectives() {
        Intent intent = new Intent(this, ObjectivesActivity.class);
        intent.putExtra("from_index", 4);
        launchIndexedActivity(intent);
    }




    /**
     * Each Async method posts to the UI thread, so callers on worker threads can use it.
     */
    public void showErrorDialogAsync(final String message) {
        runOnUiThread(() -> showErrorDialog(message));
    }

    public void showToastAsync(final String message, final int duration) {
        runOnUiThread(() -> showToast(message, duration));
    }

    public void showMessageDialogAsync(final String message) {
        runOnUiThread(() -> showMessageDialog(message));

    }

    public int getFromIndex() {
        return fromIndex;
    }


    public void restoreToolbar() {
        resetToolbar();
        updateToolbar();
    }

    /*
     * Checks whether side menu is open
     *
     * @return true/false
     */
    public boolean isMenuOpen() {
        // Reads the drawer state from menuFragment, which is set only when the side menu was added
        // in onCreate.
        if (menuFragment.isDrawerOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // menuFragment is null when the drawer was not set up or not found; back then behaves
        // normally.
        if (menuFragment == null) {
            super.onBackPressed();
            return;
        }
        if (!isMenuOpen()) {
            super.onBackPressed();
            return;
        }
        // With the drawer open, back only closes it and the screen stays.
        menuFragment.closeDrawer();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive button of showErrorDialog: acknowledging the error finishes this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();

        setThemeColor(ContextCompat.getColor(this, R.color.app_theme_color));
        setTitleColor(ContextCompat.getColor(this, R.color.white));

        boolean isForUriToAppNotification = getIntent().getBooleanExtra("is_for_uri_to_app_notification", false);

        boolean hideNavigationDrawer = getIntent().getBooleanExtra("hide_navigation_drawer", false);

        // Screens opened from a notification link, or asked to hide the drawer, get a back button
        // and no side menu, which leaves menuFragment null.
        if (isForUriToAppNotification || hideNavigationDrawer) {
            setBackButtonEnabled(true);
            updateToolbar();
        } else {
            addSideMenu(R.layout.side_menu_fragment_container);


            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            if (menuFragment != null) {
                menuFragment.setMenuListener(this);
                // Set up the drawer.
                menuFragment.setupDrawer(R.id.fragment_navigation_drawer, getDrawerLayout(), getToolbar());
            }
        }

        // -1 means the screen was not opened by index; it then neither marks a menu item nor
        // registers the finish receiver.
        fromIndex = getIntent().getIntExtra("from_index", -1);
        if (fromIndex != -1) {
            if (menuFragment != null) {
                menuFragment.selectItem(fromIndex);
            }
            registerFinishReceiver(String.valueOf(fromIndex));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFinishReceiver();
    }

    public void showUnauthorisedDialogAsync() {
        runOnUiThread(() -> showUnauthorisedDialog());
    }

    public void broadcastAction(String actionName) {
        Intent intent = new Intent(actionName);
        // Local broadcast only: it reaches receivers in this app process, here the finish
        // receivers registered with the same action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMenuItemSelected(int position) {

        menuFragment.closeDrawer();

        // The drawer closes at once; the 200 ms wait and the navigation run on a new thread for
        // each selection.
        new Thread(() -> selectIndexDelayed(position)).start();
    }

    public void openMyWork() {
        Intent intent;
        // View type 1 opens MyBrilaLorActivity; any other value opens MyWorkListActivity. Both
        // use index 2.
        if (BrilaLorApplication.getInstance().getViewMode() == 1) {
            intent = new Intent(this, MyBrilaLorActivity.class);
        } else {
            intent = new Intent(this, MyWorkListActivity.class);
        }

        intent.putExtra("from_index", 2);
        launchIndexedActivity(intent);
    }
}
