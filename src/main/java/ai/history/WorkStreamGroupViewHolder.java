/*
 * Binds a Chapter to an expandable group: a header with the chapter name and, under it, one
 * inflated row per Filter. Header clicks go to the adapter's listener. Filter row clicks go to the
 * host SelectNewWorkStreamActivity with the filter id. A bookmarked chapter is shown expanded and
 * highlighted, and any other chapter collapsed on white. Active filters get the highlight color
 * and the rest white.
 */
package ai.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;
import com.brilalor.android.app.teamwork.SelectNewWorkStreamActivity;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Chapter;
import app.model.Filter;

public class WorkStreamGroupViewHolder extends BaseViewHolder {

    /**
     * Created once in the constructor and shared by every filter row across all binds.
     */
    private final View.OnClickListener childClickListener;

    private final LayoutInflater inflater;

    private final LinearLayout columnContainer;

    private final WBTextView headerView;

    public WorkStreamGroupViewHolder(Activity hostActivity, View itemView) {
        super(hostActivity, itemView);
        this.childClickListener = view -> this.onColumnClick(view);
        this.headerView = itemView.findViewById(R.id.lblListHeader);
        this.columnContainer = itemView.findViewById(R.id.columnListLayout);
        this.inflater = LayoutInflater.from(hostActivity);
    }

    private void handleItemClick(MultiTypeAdapter.ItemClickListener2 listener, ListItem item, int position, View view) {
        listener.onItemClick(this, item, position, view);
    }

    private void onColumnClick(View view) {
        // The tag is the filter id set in bind, and it must be a String for this cast.
        String tag = (String) view.getTag();
        ((SelectNewWorkStreamActivity) getHostActivity()).onColumnSelected(tag);
    }

    @Override
    @SuppressLint("InflateParams")
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        if (null == item) {
            return;
        }
        View.OnClickListener clickListener = view -> WorkStreamGroupViewHolder.this.handleItemClick(listener, item, position, view);
        headerView.setOnClickListener(clickListener);
        Chapter chapter = (Chapter) item;
        // Clears the rows of a previous bind; otherwise a reused holder would append a second set.
        columnContainer.removeAllViews();
        if (chapter.getFilters() != null && chapter.getFilters().size() > 0) {
            for (int i = 0; i < chapter.getFilters().size(); i++) {
                Filter filter = (Filter) chapter.getFilters().get(i);
                // With a null root, the row's own layout_ attributes are not applied, and addView
                // gives it the container's default layout params.
                View view = inflater.inflate(R.layout.drawer_list_item, null, false);
                WBTextView tv = view.findViewById(R.id.lblListItem);
                if (filter.isActive()) {
                    tv.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.text_color_team));
                } else {
                    tv.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.white));
                }
                tv.setText(filter.getName());
                view.setClickable(true);
                // The id goes on the text view, which carries the click listener, not on the
                // inflated row.
                tv.setTag(filter.getId());
                tv.setOnClickListener(childClickListener);
                columnContainer.addView(view);
            }
        }

        // The bookmark flag alone decides expansion, and the filter rows above are built even when
        // the container is then hidden.
        if (chapter.isBookmarked()) {
            columnContainer.setVisibility(View.VISIBLE);
            headerView.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.text_color_team));
        } else {
            columnContainer.setVisibility(View.GONE);
            headerView.setBackgroundColor(ContextCompat.getColor(getHostActivity(), R.color.white));
        }
        headerView.setText(chapter.getName());
    }

}
