package app.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.objectives.CommentViewHolder;
import com.brilalor.android.app.objectives.ObjectiveHeaderViewHolder;
import com.brilalor.android.app.today.TodayItemViewHolder;

import app.model.TaskItem;

import app.decor.HeaderHolder;
import app.decor.ObjectiveViewHolder;
import app.decor.SwipeObjectiveViewHolder;
import app.decor.KeyResultViewHolder;
import app.decor.SearchResultViewHolder;

import app.notifications.NotificationViewHolder;

import app.request.AppHolder;

import app.cards.ListHeaderViewHolder;
import app.cards.EmptyActionViewHolder;
import app.cards.MeetingViewHolder;

import app.meetings.MeetingDateHeaderViewHolder;

import ai.history.AIHistoryViewHolder;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter mixing many row types. The view type is an ItemType ordinal, and a null
 * entry in items stands for the lazy-loading row.
 */
public class ObjectiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ListItem> items;
    private final MultiTypeAdapter.ItemClickListener2 clickHandler;
    private final Activity activity;
    private RefreshCallback callback;
    private BaseFragment searchHandler;
    private ReactionSheet.OnReactionListener itemCallbacks;
    private List<Integer> itemIds;
    private TaskItem currentUser;


    /**
     * Fields this constructor does not set stay null and are passed as they are to the holders
     * that take them.
     */
    public ObjectiveAdapter(Activity context, MultiTypeAdapter.ItemClickListener2 clickHandler) {
        this.clickHandler = clickHandler;
        activity = context;
        items = new ArrayList<>();
    }

    public ObjectiveAdapter(Activity requireContext, MultiTypeAdapter.ItemClickListener2 clickHandler,
                            BaseFragment searcHandler) {
        this.clickHandler = clickHandler;
        activity = requireContext;
        searchHandler = searcHandler;
        items = new ArrayList<>();
    }

    public ObjectiveAdapter(Activity activity, MultiTypeAdapter.ItemClickListener2 clickHandler,
                            ReactionSheet.OnReactionListener commentSheet, TaskItem currentUser) {
        this.clickHandler = clickHandler;
        this.activity = activity;
        itemCallbacks = commentSheet;
        this.currentUser = currentUser;
        this.items = new ArrayList<>();
    }

    /**
     * The null entry is the loading row; getItemViewType maps it to LAZY_LOADING.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void insertLoadingItem(int position) {
        items.add(position, null);
        notifyItemInserted(position);
    }

    /**
     * This does not notify. The caller must call a notify method afterwards, or RecyclerView's
     * idea of the list goes out of sync. The same applies to removeItemSilently, appendItems,
     * insertItems and setItemAt.
     */
    public void clearItems(){
        items.clear();
    }

    public void removeItemSilently(int position) {
        items.remove(position);
    }

    /**
     * After the removal the size equals the removed index. With 5 items, index 4 is removed and
     * notifyItemRemoved(4) is sent. An empty list throws.
     */
    public void removeLastItem() {
        this.items.remove(this.items.size() -1);
        notifyItemRemoved(this.items.size());
    }

    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void appendItems(List<ListItem> data) {
        items.addAll(data);
    }

    public void insertItems(List<ListItem> data, int position) {
        items.addAll(position, data);
    }

    /**
     * Holders capture this reference when they are created, so rows created before a later call
     * keep the old list.
     */
    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    public void setItemAt(ListItem listItem, int position) {
        items.set(position, listItem);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getPriority() must return a valid ItemType ordinal, because onCreateViewHolder indexes
        // ItemType.values() with it. Any other value throws there.
        return (items.get(position) == null) ? ListItem.ItemType.LAZY_LOADING.ordinal() : items.get(position).getPriority();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips positions past the end of the list. Every holder created below must extend
        // BaseViewHolder for the cast. Loading rows receive a null item.
        if (position < items.size()) {
            ListItem item = items.get(position);
            ((BaseViewHolder) holder).bind(position, item, clickHandler);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // The same enum is used on both sides, so reordering its constants changes no mapping
        // within a run.
        ListItem.ItemType tile = ListItem.ItemType.values()[viewType];

        View view = null;

        switch (tile) {
            case ORG_OBJECTIVES:
                // These search and objective types share one layout but bind through different
                // holders.
                view = BrilaLorApplication.E(R.layout.search_goal_list_item, parent, false);
                return new ObjectiveHeaderViewHolder(activity, view);
            case TEAM_OBJECTIVES:
                view = BrilaLorApplication.E(R.layout.search_goal_list_item, parent, false);
                return new ObjectiveViewHolder(activity, view);
            case HEADER:
                view = BrilaLorApplication.E(R.layout.my_objective_header_view, parent, false);
                return new HeaderHolder(view);
            case CONTENT:
                view = BrilaLorApplication.E(R.layout.objective_list_item, parent, false);
                return new SwipeObjectiveViewHolder(activity, view);
            case MY_KEY_RESULTS:
                view = BrilaLorApplication.E(R.layout.metric_list_item, parent, false);
                return new KeyResultViewHolder(activity, view);
            case SEARCH_TEAM:
            case SEARCH_USER:
            case SEARCH_GOAL:
                view = BrilaLorApplication.E(R.layout.search_goal_list_item, parent, false);
                return new SearchResultViewHolder(activity, view);
            case MY_LIST_ACTION_ITEMS_HEADER:
            case MY_LIST_MEETINGS_HEADER:
                view = BrilaLorApplication.E(R.layout.my_list_header_view, parent, false);
                return new ListHeaderViewHolder(activity, view, searchHandler);
            case METRIC_DATA_COMMENT:
                // Comment and notification rows inflate with the activity context and take
                // itemIds, currentUser and itemCallbacks from the constructor that set them. Only
                // comments get the refresh callback.
                view = AppHolder.getInstance().inflateWithContext(activity, R.layout.graph_footer_comment_item, parent, false);
                return new CommentViewHolder(activity, view, itemCallbacks, itemIds, currentUser, callback);
            case NOTIFICATIONS:
                view = AppHolder.getInstance().inflateWithContext(activity, R.layout.list_item_notifications, parent, false);
                return new NotificationViewHolder(activity, view, itemCallbacks, itemIds, currentUser);
            case MY_LIST_NO_ACTION_ITEMS:
                view = BrilaLorApplication.E(R.layout.no_action_item_view, parent, false);
                return new EmptyActionViewHolder(activity, view);
            case TODAY_ACTION_ITEM:
                view = BrilaLorApplication.E(R.layout.today_ai_list_item, parent, false);
                return new TodayItemViewHolder(activity, view, searchHandler);
            case TODAY_MEETING_LIST_CONTENT:
                view = BrilaLorApplication.E(R.layout.today_meeting_list_content_item, parent, false);
                return new MeetingViewHolder(activity, view);
            case AI_HISTORY:
                view = BrilaLorApplication.E(R.layout.ai_history_item, parent, false);
                return new AIHistoryViewHolder(activity, view);
            case LAZY_LOADING:
                view = BrilaLorApplication.E(R.layout.load_more_progress_bar, parent, false);
                return new LazyLoadingViewHolder(view);
            case CUSTOM_MEETING:
            case CUSTOM_UPCOMING_MEETING:
                view = BrilaLorApplication.E(R.layout.custom_meeting_item, parent, false);
                return new app.meetings.MeetingViewHolder(activity, view);
            case CUSTOM_MEETING_HEADER:
                view = BrilaLorApplication.E(R.layout.custom_meeting_header_item, parent, false);
                return new MeetingDateHeaderViewHolder(activity, view);
            default:
                // Any type without a case gets an empty placeholder instead of throwing.
                view = BrilaLorApplication.E(R.layout.empty_view, null, false);
                return new EmptyViewHolder(view);
        }
    }
}
