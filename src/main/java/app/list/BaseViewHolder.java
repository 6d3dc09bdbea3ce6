/*
 * Base for list row holders that bind a ListItem with a click listener, optionally carrying the
 * host activity, its application and a fragment controller. Subclasses implement bind and may
 * override bindWithPayloads, which does nothing here. The View-only constructor leaves
 * hostActivity, controller and application null, so subclasses built that way must not rely on
 * them.
 */
package app.list;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.BrilaLorApplication;

import base.BaseFragment;

import java.util.List;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    protected BaseFragment controller  = null;

    protected Activity hostActivity    = null;
    protected BrilaLorApplication application;

    /**
     * Plain flags that callers set and read; nothing in this class ties them to the view or resets
     * them when the holder is rebound.
     */
    private boolean selected;
    private boolean expanded;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position, ListItem item,
                              MultiTypeAdapter.ItemClickListener2 listener);

    public void bindWithPayloads(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        //for inheriting classes to override
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    public BaseFragment getController() {
        return controller;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BaseViewHolder(Activity activity, View itemView) {
        super(itemView);
        hostActivity = activity;
        // The activity's application must be a BrilaLorApplication, or this cast throws.
        application = (BrilaLorApplication) activity.getApplication();
    }

    /**
     * Same as the activity constructor but also keeps the controller; the application cast has the
     * same requirement.
     */
    public BaseViewHolder(Activity activity, View itemView, BaseFragment controller) {
        super(itemView);
        hostActivity = activity;
        this.controller = controller;
        application = (BrilaLorApplication) activity.getApplication();
    }
}
