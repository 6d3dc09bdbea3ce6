/*
 * Turns a list of ListItem entries into RecyclerView rows of many kinds. getItemViewType reads
 * each entry's priority as an ItemType ordinal, with null entries becoming LAZY_LOADING.
 * onCreateViewHolder switches on that type to inflate a layout and build the matching holder,
 * handing it whichever configuration fields are set at that moment. onBindViewHolder passes the
 * entry, its position and the shared click handler to the holder's bind. The setters must
 * therefore run before rows are created, and the list-changing methods split into those that
 * notify RecyclerView and silent ones after which the caller must notify.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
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

import base.BaseFragment;

import ai.history.AttachmentViewHolder;
import ai.history.SubActionItemViewHolder;
import ai.history.WorkStreamGroupViewHolder;
import app.board.TeamMemberViewHolder;
import app.board2.BoardTextViewHolder;
import app.decor.CommentHolder;
import app.decor.MetricDataViewHolder;
import app.decor.MetricDataViewHolder2;
import app.decor.MetricHolder;
import app.decor.MetricViewHolder;
import app.decor.MetricViewHolder2;
import app.decor.ProgressHolder;
import app.decor.TeamHolder;
import app.decor.WorkstreamViewHolder;
import app.epa.DateHeaderViewHolder;
import app.epa.DateViewHolder;
import app.epa.EpaWebHolder;
import app.epa.MeetingNoteViewHolder;
import app.epa.TeamNameHolder;
import app.epa.TopicTakeawayViewHolder;
import app.epa.UserViewHolder2;
import app.epa.UserViewHolder3;
import app.meeting.holders.AddMemberViewHolder;
import app.meeting.holders.MeetingHeaderViewHolder;
import app.meeting.holders.MeetingItemViewHolder;
import app.meeting.holders.MemberHolder;
import app.meeting.holders.TakeawayHolder;
import app.meeting.holders.TakeawayInputViewHolder;
import com.brilalor.android.app.objectives.KeyResultSourceViewHolder;
import com.brilalor.android.app.objectives.WorkStreamViewHolder;
import com.brilalor.android.app.teamwork.ActionItemViewHolder;
import com.brilalor.android.app.teamwork.MemberActionItemViewHolder;
import globalsearch.SearchItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter mixing many row types. The view type is an ItemType ordinal, and a null
 * entry in items stands for the lazy-loading row.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told of taps on a row (or on a view inside it) by the row's holder.
     */
    public interface ItemClickListener2 {
        /**
         * In the holders that call it here, position is the value captured at bind time, so it is
         * the row's position as of its last bind, and holder is the holder that received the tap.
         */
        void onItemClick(BaseViewHolder holder, ListItem item, int position, View view);
    }

    /**
     * The backing list. Null entries are loading rows, and setItems can replace the whole
     * reference.
     */
    private List<ListItem> items;
    /**
     * May be null. It is passed unchanged to every bind, and the holders shown check for null
     * before calling it.
     */
    private final ItemClickListener2 clickHandler;
    private final Activity activity;
    /**
     * Only comment rows receive this, when their holder is created.
     */
    private RefreshCallback callback;
    /**
     * Passed as the controller to the section-header and Today action-item holders. It stays null
     * unless the constructor that takes it was used.
     */
    private BaseFragment searchHandler;
    /**
     * Set only by the constructor that takes a reaction listener, and given to the comment and
     * notification holders.
     */
    private ReactionSheet.OnReactionListener itemCallbacks;
    private List<Integer> itemIds;
    /**
     * A shared reference handed to the comment and notification holders at creation.
     */
    private TaskItem currentUser;
    private int currentUserId;
    /**
     * Read only when a member action-item holder is created, as are currentUserId and selectable.
     */
    private int memberFilter;
    private boolean selectable;
    private boolean readOnly;
    /**
     * Together with readOnly and groupKey, copied into each action-item holder when it is created.
     * A change after that reaches only holders created afterwards.
     */
    private String sortKey;
    private String groupKey;
    /**
     * Positions start at 0, so with -1 no menu row is marked as selected until setMenuIndex is
     * called.
     */
    private int menuIndex = -1;


    public MultiTypeAdapter(Activity context) {
        // If the activity implements the click interface, it becomes the handler. Otherwise the
        // handler is null and the holders shown drop taps.
        this(context, context instanceof ItemClickListener2 ? (ItemClickListener2) context : null);
    }

    /**
     * Fields this constructor does not set stay null and are passed as they are to the holders
     * that take them.
     */
    public MultiTypeAdapter(Activity context, ItemClickListener2 clickHandler) {
        this.clickHandler = clickHandler;
        activity = context;
        // Starts with an empty mutable list, so the add methods work before setItems is ever
        // called.
        items = new ArrayList<>();
    }

    public MultiTypeAdapter(Activity activity, ItemClickListener2 clickHandler,
                            BaseFragment searchHandler) {
        this.clickHandler = clickHandler;
        this.activity = activity;
        this.searchHandler = searchHandler;
        items = new ArrayList<>();
    }

    /**
     * For action-item lists: the signed-in user's id goes to each row.
     */
    public MultiTypeAdapter(Activity activity, ItemClickListener2 clickHandler, int currentUserId) {
        this.clickHandler = clickHandler;
        this.activity = activity;
        this.currentUserId = currentUserId;
        items = new ArrayList<>();
    }

    public MultiTypeAdapter(Activity activity, ItemClickListener2 clickHandler,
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
        // With 10 entries, the null goes to index 10 and notifyItemInserted(10) is sent. Each call
        // adds another loading row.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void insertLoadingItem(int position) {
        // Entries at and after position shift up by one. Position may equal the size, which
        // appends; anything larger throws.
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
        // Later entries shift down by one.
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
        // RecyclerView does not rebind the rows after the removed one, so positions those holders
        // captured at bind time stay as they were until their next bind.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void appendItems(List<ListItem> data) {
        // Adds to the end. With 20 entries and 10 new ones, the matching call would be
        // notifyItemRangeInserted(20, 10).
        items.addAll(data);
    }

    public void insertItems(List<ListItem> data, int position) {
        // Position must be between 0 and the size. Entries from position onwards move up by
        // data.size().
        items.addAll(position, data);
    }

    /**
     * Holders capture this reference when they are created, so rows created before a later call
     * keep the old list.
     */
    public void setItemIds(List<Integer> itemIds) {
        this.itemIds = itemIds;
    }

    /**
     * The adapter shows the given list itself, so later changes to it show after a notify.
     */
    public void setItems(List<ListItem> items) {
        // From here on, the add, remove and set methods change the caller's list too, because the
        // same reference is kept. A null list makes getItemCount throw.
        this.items = items;
    }

    public ListItem getItem(int position) {
        // Returns null for a loading row, and throws for an index outside the list.
        return items.get(position);
    }

    public void removeItem(int position) {
        // Behaves the same as removeItemAt.
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** The side-menu row shown as the current screen. */
    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }

    /** The member whose action items are listed. */
    public void setMemberFilter(int memberFilter) {
        this.memberFilter = memberFilter;
    }

    /** Whether the signed-in user may change other members' action items. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /** Hides the assignee of work-stream action items (a personal work stream). */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** The name of the work stream listed. */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /** The list filter of the work stream listed. */
    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    public void setItemAt(ListItem listItem, int position) {
        // Replaces without notifying. After notifyItemChanged, if the new entry's type differs,
        // RecyclerView asks for a holder of the new type instead of rebinding the old one.
        items.set(position, listItem);
    }

    @Override
    public int getItemCount() {
        // Loading rows count, because they are real null entries in the list.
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
            // Null here for a loading row; the holder's bind receives it as it is.
            ListItem item = items.get(position);
            // The selection is set before bind because MenuViewHolder.bind reads isSelected for
            // the bold title and active icon. In the opposite order a recycled row would draw its
            // previous selection.
            if (holder instanceof MenuViewHolder) {
                ((MenuViewHolder) holder).setSelected(position == menuIndex);
            }
            ((BaseViewHolder) holder).bind(position, item, clickHandler);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // The same enum is used on both sides, so reordering its constants changes no mapping
        // within a run.
        ListItem.ItemType itemType = ListItem.ItemType.values()[viewType];

        // Each case assigns the view and returns, so this null never reaches a holder.
        View view = null;

        // Several types share a layout or a holder class. The mapping is fixed per type, so
        // changing one case changes every list that uses that type.
        switch (itemType) {
            case ORG_OBJECTIVES:
                // These search and objective types share one layout but bind through different
                // holders.
                view = BrilaLorApplication.inflate(R.layout.search_goal_list_item, parent, false);
                return new ObjectiveHeaderViewHolder(activity, view);
            case TEAM_OBJECTIVES:
                view = BrilaLorApplication.inflate(R.layout.search_goal_list_item, parent, false);
                return new ObjectiveViewHolder(activity, view);
            case HEADER:
                view = BrilaLorApplication.inflate(R.layout.my_objective_header_view, parent, false);
                return new HeaderHolder(view);
            case CONTENT:
                view = BrilaLorApplication.inflate(R.layout.objective_list_item, parent, false);
                return new SwipeObjectiveViewHolder(activity, view);
            case MY_KEY_RESULTS:
            // Both types share the key-result layout and holder.
            case METRIC_CONTENT:
                view = BrilaLorApplication.inflate(R.layout.metric_list_item, parent, false);
                return new KeyResultViewHolder(activity, view);
            case SEARCH_TEAM:
            case SEARCH_USER:
            case SEARCH_GOAL:
                // These inflate through the parent's context with LayoutInflater, while most cases
                // use the application helper.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_goal_list_item, parent, false);
                return new SearchResultViewHolder(activity, view);
            case MY_LIST_ACTION_ITEMS_HEADER:
            case MY_LIST_MEETINGS_HEADER:
                view = BrilaLorApplication.inflate(R.layout.my_list_header_view, parent, false);
                // Both section titles use one holder, which decides from the entry's priority
                // whether to show the Upcoming and All buttons.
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
                view = BrilaLorApplication.inflate(R.layout.no_action_item_view, parent, false);
                return new EmptyActionViewHolder(activity, view);
            case TODAY_ACTION_ITEM:
                view = BrilaLorApplication.inflate(R.layout.today_ai_list_item, parent, false);
                // Today action items and My Work action items use the same layout and holder.
                return new TodayItemViewHolder(activity, view, searchHandler);
            case TODAY_MEETING_LIST_CONTENT:
                view = BrilaLorApplication.inflate(R.layout.today_meeting_list_content_item, parent, false);
                return new MeetingViewHolder(activity, view);
            case AI_HISTORY:
                view = BrilaLorApplication.inflate(R.layout.ai_history_item, parent, false);
                return new AIHistoryViewHolder(activity, view);
            case MENU:
                view = BrilaLorApplication.inflate(R.layout.menu_list_item, parent, false);
                return new MenuViewHolder(activity, view);
            case ACTION_ITEM_LIST:
                view = BrilaLorApplication.inflate(R.layout.action_item_list_item, parent, false);
                // readOnly, sortKey, groupKey and currentUserId are copied now, so set them before
                // the list is first shown.
                return new ActionItemViewHolder(activity, view, readOnly, sortKey, groupKey, currentUserId);
            case MEMBER_ACTION_ITEM_LIST:
                view = BrilaLorApplication.inflate(R.layout.member_action_item_list_item, parent, false);
                // memberFilter, currentUserId and selectable are read at creation, like the
                // action-item case above.
                return new MemberActionItemViewHolder(activity, view, memberFilter, currentUserId, selectable);
            case MY_WORK_ACTION_ITEM:
                view = BrilaLorApplication.inflate(R.layout.today_ai_list_item, parent, false);
                return new TodayItemViewHolder(activity, view, searchHandler);
            case GLOBAL_SEARCH:
                view = BrilaLorApplication.inflate(R.layout.global_search_list_item, parent, false);
                return new SearchItemViewHolder(activity, view);
            case BOARD_WORKSTREAM:
            case VISUAL_BOARD:
                view = BrilaLorApplication.inflate(R.layout.board_text_item, parent, false);
                // Both board types render as plain text rows through one holder.
                return new BoardTextViewHolder(view);
            case TEAM_MEMBERS:
                view = BrilaLorApplication.inflate(R.layout.team_member_list_item, parent, false);
                return new TeamMemberViewHolder(activity, view);
            case AI_SUB_AI:
                view = BrilaLorApplication.inflate(R.layout.ai_sub_action_item, parent, false);
                return new SubActionItemViewHolder(activity, view);
            case AI_ATTACHMENT:
                view = BrilaLorApplication.inflate(R.layout.ai_attachment_item, parent, false);
                return new AttachmentViewHolder(activity, view);
            case AI_PARENT_COMMENT:
            case AI_CHILD_COMMENT:
                view = BrilaLorApplication.inflate(R.layout.ai_comment_item, parent, false);
                // Qualified because the imported CommentViewHolder is a different class, from the
                // objectives package.
                return new ai.history.CommentViewHolder(activity, view);
            case AI_LOOPED_USER:
            case AI_ADD_TO_LOOP:
                view = BrilaLorApplication.inflate(R.layout.ai_loop_user_item, parent, false);
                // Both looped-user types share one layout and holder. The entry decides how it
                // binds.
                return new ai.history.UserViewHolder(activity, view);
            case AI_TEAM:
                view = BrilaLorApplication.inflate(R.layout.ai_team_header_item, parent, false);
                return new ai.history.HeaderViewHolder(activity, view);
            case AI_WORKSTREAM:
                view = BrilaLorApplication.inflate(R.layout.ai_workstream_group_item, parent, false);
                return new WorkStreamGroupViewHolder(activity, view);
            case KR_UPDATE_DEFAULT:
                view = BrilaLorApplication.inflate(R.layout.kr_update_default_item, parent, false);
                return new MetricDataViewHolder(view);
            case KR_UPDATE_RANGE:
                view = BrilaLorApplication.inflate(R.layout.kr_update_range_item, parent, false);
                return new MetricDataViewHolder2(view);
            case KR_UPDATE_YES_NO:
                view = BrilaLorApplication.inflate(R.layout.kr_update_yes_no_item, parent, false);
                return new ProgressHolder(view);
            case KR_UPDATE_DEFAULT_ALL:
                view = BrilaLorApplication.inflate(R.layout.kr_update_all_default_item, parent, false);
                return new MetricViewHolder(activity, view);
            case KR_UPDATE_RANGE_ALL:
                view = BrilaLorApplication.inflate(R.layout.kr_update_all_range_item, parent, false);
                return new MetricViewHolder2(view);
            case KR_UPDATE_YES_NO_ALL:
                view = BrilaLorApplication.inflate(R.layout.kr_update_all_yes_no_item, parent, false);
                return new MetricHolder(view);
            case OBJECTIVE_DETAIL_HEADER:
                view = BrilaLorApplication.inflate(R.layout.objective_detail_header_item, parent, false);
                // Qualified to tell it apart from the objectives GoalViewHolder used for roll-up
                // sources below.
                return new app.decor.GoalViewHolder(view);
            case COMMENT_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.goal_comment_item, parent, false);
                return new CommentHolder(activity, view);
            case COMMENT_WORKSTREAM:
                view = BrilaLorApplication.inflate(R.layout.objective_tray_item, parent, false);
                return new WorkstreamViewHolder(view);
            case WORKSTREAM_CONTENT:
                view = BrilaLorApplication.inflate(R.layout.team_objective_group_item, parent, false);
                return new TeamHolder(view);
            case WS_KR_SOURCE:
                view = BrilaLorApplication.inflate(R.layout.kr_source_ws_item, parent, false);
                return new WorkStreamViewHolder(activity, view);
            case GROUP_KR_SOURCE:
                view = BrilaLorApplication.inflate(R.layout.kr_source_group_item, parent, false);
                return new KeyResultSourceViewHolder(activity, view);
            case CASCADE_KR_SOURCE:
                view = BrilaLorApplication.inflate(R.layout.kr_source_cascade_item, parent, false);
                // Qualified because the imported KeyResultViewHolder is the app.decor one, used
                // for key-result lists above.
                return new com.brilalor.android.app.objectives.KeyResultViewHolder(activity, view);
            case ROLL_UP_OKR_SOURCE:
                view = BrilaLorApplication.inflate(R.layout.kr_source_roll_up_item, parent, false);
                return new com.brilalor.android.app.objectives.GoalViewHolder(activity, view);
            case MEETING_DETAILS_HEADER:
                view = BrilaLorApplication.inflate(R.layout.meeting_details_header_item, parent, false);
                return new MeetingHeaderViewHolder(activity, view);
            case MEETING_AGENDA_NOTE_BUTTONS:
                view = BrilaLorApplication.inflate(R.layout.meeting_agenda_note_buttons_item, parent, false);
                return new TakeawayInputViewHolder(activity, view);
            case MEETING_EPA:
                view = BrilaLorApplication.inflate(R.layout.meeting_epa_item, parent, false);
                return new EpaWebHolder(activity, view);
            case MEETING_NOTES:
                view = BrilaLorApplication.inflate(R.layout.meeting_note_item, parent, false);
                return new MeetingNoteViewHolder(activity, view);
            case MEETING_GOAL:
                view = BrilaLorApplication.inflate(R.layout.meeting_goal_item, parent, false);
                // One of two TakeawayViewHolder classes. The meeting attachment case uses the one
                // in app.meeting.holders.
                return new app.epa.TakeawayViewHolder(activity, view);
            case MEETING_AI:
                view = BrilaLorApplication.inflate(R.layout.meeting_ai_item, parent, false);
                return new TopicTakeawayViewHolder(activity, view);
            case MEETING_KEY_RESULT:
                view = BrilaLorApplication.inflate(R.layout.meeting_key_result_item, parent, false);
                // A third KeyResultViewHolder, qualified so it does not resolve to the imported
                // app.decor class.
                return new app.meeting.holders.KeyResultViewHolder(activity, view);
            case MEETING_WORKSTREAM:
                view = BrilaLorApplication.inflate(R.layout.meeting_workstream_item, parent, false);
                return new MeetingItemViewHolder(activity, view);
            case MEETING_ATTACHMENT:
                view = BrilaLorApplication.inflate(R.layout.meeting_attachment_item, parent, false);
                return new app.meeting.holders.TakeawayViewHolder(activity, view);
            case MEETING_TOPIC:
                view = BrilaLorApplication.inflate(R.layout.meeting_takeaway_note_item, parent, false);
                return new TakeawayHolder(activity, view);
            case MEETING_LIST_HEADER:
                view = BrilaLorApplication.inflate(R.layout.meeting_list_header_item, parent, false);
                return new DateHeaderViewHolder(view);
            case MEETING_LIST_CONTENT:
                view = BrilaLorApplication.inflate(R.layout.meeting_list_item, parent, false);
                // Qualified because the imported MeetingViewHolder is the Today meeting row from
                // app.cards.
                return new app.epa.MeetingViewHolder(activity, view);
            case PRIOR_MEETINGS:
                view = BrilaLorApplication.inflate(R.layout.prior_meeting_list_item, parent, false);
                return new DateViewHolder(view);
            case ONE_ON_ONE_MEMBER:
                view = BrilaLorApplication.inflate(R.layout.one_on_one_member_item, parent, false);
                return new UserViewHolder3(view);
            case MEETING_MEMBERS:
                view = BrilaLorApplication.inflate(R.layout.meeting_member_item, parent, false);
                return new MemberHolder(activity, view);
            case ADD_MEETING_MEMBERS:
                view = BrilaLorApplication.inflate(R.layout.add_meeting_member_item, parent, false);
                return new AddMemberViewHolder(view);
            case MEETING_USER_LIST:
                view = BrilaLorApplication.inflate(R.layout.meeting_user_list_item, parent, false);
                return new UserViewHolder2(view);
            case ATTENDEE_USER:
                view = BrilaLorApplication.inflate(R.layout.attendess_user_list_item, parent, false);
                // Qualified to tell it apart from the ai.history user holder used for loop rows.
                return new app.epa.UserViewHolder(view);
            case ATTENDEE_TEAM:
                view = BrilaLorApplication.inflate(R.layout.attendess_team_list_item, parent, false);
                return new TeamNameHolder(view);
            case LAZY_LOADING:
                view = BrilaLorApplication.inflate(R.layout.load_more_progress_bar, parent, false);
                // The progress row shown for null entries. Its bind receives a null item.
                return new LazyLoadingViewHolder(view);
            case CUSTOM_MEETING:
            case CUSTOM_UPCOMING_MEETING:
                view = BrilaLorApplication.inflate(R.layout.custom_meeting_item, parent, false);
                // Past and upcoming custom meetings share one layout and holder.
                return new app.meetings.MeetingViewHolder(activity, view);
            case CUSTOM_MEETING_HEADER:
                view = BrilaLorApplication.inflate(R.layout.custom_meeting_header_item, parent, false);
                return new MeetingDateHeaderViewHolder(activity, view);
            default:
                // Any type without a case gets an empty placeholder instead of throwing.
                view = BrilaLorApplication.inflate(R.layout.empty_view, null, false);
                return new EmptyViewHolder(view);
        }
    }
}
