package base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brilalor.android.app.R;

import dialog.DialogFactory;

/**
 * The frame of the app's screens: a toolbar over the screen's own layout, a side-menu drawer that
 * stays locked until a menu is added, a wait dialog and short messages.
 */
public class BaseActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ViewGroup contentFrame;
    private View overflowAnchor;
    private Dialog progressDialog;
    private boolean backButtonEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        contentFrame = findViewById(R.id.base_content);
        overflowAnchor = findViewById(R.id.toolbar_anchor);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void initToolbar() {
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        updateToolbar();
    }

    /** Empties the toolbar title, as before a screen sets its own. */
    public void resetToolbar() {
        toolbar.setTitle("");
    }

    /** Shows the back arrow in place of the menu button when the screen asks for it. */
    public void updateToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backButtonEnabled);
        }
        if (backButtonEnabled) {
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    public void setBackButtonEnabled(boolean enabled) {
        backButtonEnabled = enabled;
        updateToolbar();
    }

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setThemeColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (color != 0 && toolbar != null) {
            toolbar.setTitleTextColor(color);
        }
    }

    public void applyStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /** Puts the screen's layout under the toolbar. */
    public void setContentLayout(int layoutId) {
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutId, contentFrame, true);
    }

    public void setContentLayout(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view);
    }

    /** Puts the side menu into the drawer and lets it open. */
    public void addSideMenu(int layoutId) {
        getLayoutInflater().inflate(layoutId, drawerLayout, true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The point at the toolbar's end that drop-down menus open from. */
    public View getOverflowAnchor() {
        return overflowAnchor;
    }

    public View getRootView() {
        return drawerLayout;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(this);
        }
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
