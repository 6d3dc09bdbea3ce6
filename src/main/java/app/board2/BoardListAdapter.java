/*
 * Drives an expandable, drag-sortable board list from a BoardItemList: groups are section or
 * board-header rows, and children are visual boards, workstreams, headers or teams. Each item's
 * getPriority() value doubles as the ordinal of ListItem.ItemType, and that ordinal is used as the
 * RecyclerView view type for both creating and binding holders. Row taps go to ItemClickListener.
 * Drags are limited by the range methods: children stay inside their own group, and groups stay
 * inside the run of non-section groups around them. After a child moves, the source group's full
 * child list is handed to ReorderListener.
 */
package app.board2;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilalor.android.app.R;
import com.brilalor.android.app.boards.ExpandableItemIndicator;
import com.brilalor.android.app.dragdrop.DragRange;
import com.brilalor.android.app.dragdrop.DraggableAdapter;
import com.brilalor.android.app.dragdrop.DraggableViewHolder;
import app.list.ListItem;
import app.list.ViewHitTester;
import com.brilalor.android.app.navigation.ExpandableAdapter;
import com.brilalor.android.app.navigation.ExpandableViewHolder;
import com.brilalor.android.app.range.ItemRange;
import app.request.DialogUtils;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.Locale;

class BoardListAdapter extends ExpandableAdapter<BoardListAdapter.SectionViewHolder, BoardListAdapter.ItemViewHolder>
        implements DraggableAdapter<BoardListAdapter.SectionViewHolder, BoardListAdapter.ItemViewHolder> {
    /**
     * Backs every count, type, id and bind call; it can be swapped with setItems, which does not
     * notify the adapter itself.
     */
    private BoardItemList items;
    /**
     * While true, both drag-range methods return null instead of a range.
     */
    private boolean frozen;
    private final ItemClickListener clickListener;
    private final ReorderListener moveListener;

    /**
     * Stable ids come from getItemId (group timestamp) and getChildItemId (child duration), so
     * those values must be distinct for the adapter to tell rows apart.
     */
    public BoardListAdapter(BoardItemList items, ItemClickListener clickListener, ReorderListener reorderListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.moveListener = reorderListener;
        setHasStableIds(true);
    }

    /**
     * Receives the tapped ListItem for team, visual board and workstream rows; section and header
     * rows never call it.
     */
    interface ItemClickListener {
        void onItemClicked(ListItem item);
    }

    /**
     * Only onChildMoved calls this, passing every child of the source group in its current order:
     * group 1 goes to onVisualBoardsMoved and group 3 to onWorkstreamsMoved.
     */
    interface ReorderListener {
        void onWorkstreamsMoved(ArrayList<ListItem>items);
        void onVisualBoardsMoved(ArrayList<ListItem>items);
    }

    /**
     * Walks back from position until the previous group is a section row or index 0 is reached,
     * returning the first index of that run. For groups [S, A, B, S, C], position 2 steps back to
     * 1, sees the section at 0, and returns 1.
     */
    private int findSectionStart(int position) {
        if (items.getGroup(position).getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
            throw new IllegalStateException("section item is expected");
        }
        int start = position;
        while (start > 0) {
            if (items.getGroup(start - 1).getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
                break;
            }
            start--;
        }
        return start;
    }

    /**
     * Mirror of findSectionStart going forward, bounded by getItemCount() (the group count). For
     * groups [S, A, B, S, C], position 1 steps to 2, sees the section at 3, and returns 2.
     */
    private int findSectionEnd(int position) {
        if (items.getGroup(position).getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
            throw new IllegalStateException("section item is expected");
        }
        int lastPosition = getItemCount() - 1;
        int end = position;
        while (end < lastPosition) {
            if (items.getGroup(end + 1).getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()) {
                break;
            }
            end++;
        }
        return end;
    }

    /**
     * The clicked view is not used; the three click handlers differ only in the item type they
     * accept.
     */
    private void onTeamClicked(BoardGroup item, View view) {
        clickListener.onItemClicked(item);
    }
    private void onVisualBoardClicked(ListItem item, View view){
        clickListener.onItemClicked(item);
    }
    private void onWorkstreamClicked(ListItem item, View view){
        clickListener.onItemClicked(item);
    }

    /**
     * The toast text is the key with the position appended as a string, so key "Team" at position
     * 3 shows "Team3".
     */
    private static void showItemTitleToast(ListItem item, int position, View view) {
        Toast.makeText(view.getContext(), item.getKey() + position, Toast.LENGTH_SHORT).show();
    }

    private void bindHeader(ItemViewHolder holder, int section, int position) {
        final HeaderViewHolder holderTeam = (HeaderViewHolder) holder;
        final ListItem item = items.getChild(section, position);
        holderTeam.emptyText.setText(item.getKey());
    }

    /**
     * Binds a BOARD_HEADER group row: title text, colour, and the expand indicator.
     */
    private void bindBoardHeader(SectionViewHolder holder, int position) {
        ListItem item = items.getGroup(position);
        holder.textView.setText(item.getKey());
        // The label is read as a colour string for Color.parseColor, which throws
        // IllegalArgumentException on text it cannot parse; a missing label falls back to a fixed
        // grey.
        if (!TextUtils.isEmpty(item.getLabel())) {
            holder.textView.setTextColor(Color.parseColor(item.getLabel()));
        } else {
            holder.textView.setTextColor(Color.parseColor("#404040"));
        }

        // Both locals read the same change flags, so the two tests below check one value.
        int positionChanged = holder.getChangeFlags();
        int updatePosition = holder.getChangeFlags();

        // the indicator is only refreshed when the update bit is set
        if ((positionChanged & 0x80000000) != 0 || (updatePosition & 0x80000000) != 0) {
            // Bit 8 (expanded state changed) animates the indicator and bit 4 (expanded) sets it.
            boolean isMoving = (updatePosition & 8) != 0;
            boolean isActive = (updatePosition & 4) != 0;
            holder.indicator.setExpanded(isActive, isMoving);
        }


    }

    /**
     * The click lambda captures this bind's item, so a recycled holder always reports the team it
     * currently shows.
     */
    private void bindTeam(ItemViewHolder holder, int section, int position){
        BoardGroup item = (BoardGroup)items.getChild(section, position);
        final TeamViewHolder holderTeam = (TeamViewHolder) holder;
        holderTeam.itemView.setOnClickListener((view)-> onTeamClicked(item,view));

        holderTeam.teamName.setText(item.getName());
        // The board-count block shows only for a non-null, non-empty board list. INVISIBLE, unlike
        // GONE, keeps its space so rows line up.
        if (item.getBoards() != null && item.getBoards().size()>0){
            holderTeam.workstreamLayout.setVisibility(View.VISIBLE);
            holderTeam.workstreamCount.setText(String.format(Locale.getDefault(),"%d",item.getBoards().size()));
        } else {
            holderTeam.workstreamLayout.setVisibility(View.INVISIBLE);
        }
        // A missing member count is shown as "0" rather than left blank or carrying text from a
        // recycled row.
        if (!TextUtils.isEmpty(item.getMemberCount())){
            holderTeam.memberCount.setText(item.getMemberCount());
        }else{
            holderTeam.memberCount.setText("0");
        }
    }

    /**
     * Shared by workstream and visual board children. The name comes from getName or getTitle, and
     * the second line from getOwnerName or getHtml; any other type leaves both blank.
     */
    private void bindVisualBoard(ItemViewHolder holder, int section, int position){
        ListItem item = items.getChild(section, position);
        String name = "";
        String ownerName = "";
        if(item.getPriority() == ListItem.ItemType.BOARD_WORKSTREAM.ordinal()){
            final WorkstreamItem workstream = (WorkstreamItem)items.getChild(section, position);
            name = workstream.getName();
            ownerName = workstream.getOwnerName();
        }else if (item.getPriority() == ListItem.ItemType.VISUAL_BOARD.ordinal()){
            final ExtendedBoardItem visualBoard = (ExtendedBoardItem) items.getChild(section, position);
            name = visualBoard.getTitle();
            ownerName = visualBoard.getHtml();
        }
        final VisualBoardViewHolder viewHolder = (VisualBoardViewHolder) holder;
        viewHolder.workstreamName.setText(name);
        viewHolder.ownerName.setText(ownerName);
        viewHolder.itemView.setOnClickListener((view)-> onVisualBoardClicked(item,view));
    }

    /**
     * Fills a workstream row: three count texts, a priority badge, a pace badge and a start date.
     */
    private void bindWorkstream(ItemViewHolder holder, int section, int position) {
        final ListItem item = items.getChild(section, position);
        final WorkstreamItem workstream = (WorkstreamItem) items.getChild(section, position);
        final WorkstreamViewHolder holderWorkstream = (WorkstreamViewHolder) holder;
        holderWorkstream.workstreamNameView.setText(workstream.getName());
        holderWorkstream.redCountView.setText(workstream.getRiskCount());
        holderWorkstream.lateCountView.setText(workstream.getLateCount());
        holderWorkstream.doingCountView.setText(workstream.getDoingCount());

        // Only priority texts "1" to "5" set a badge tint, from darker to lighter blue. Any other
        // value leaves the background filter as it was, while the text below still shows "P" plus
        // the raw value.
        switch (workstream.getPriorityText()) {
            case "1":
                holderWorkstream.priorityView.getBackground().setColorFilter(Color.parseColor("#2a9bc7"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "2":
                holderWorkstream.priorityView.getBackground().setColorFilter(Color.parseColor("#56AEC5"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "3":
                holderWorkstream.priorityView.getBackground().setColorFilter(Color.parseColor("#6BB8CC"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "4":
                holderWorkstream.priorityView.getBackground().setColorFilter(Color.parseColor("#80C2D4"), PorterDuff.Mode.SRC_ATOP);
                break;
            case "5":
                holderWorkstream.priorityView.getBackground().setColorFilter(Color.parseColor("#95CCDB"), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        holderWorkstream.priorityView.setText(String.format("P%s", workstream.getPriorityText()));

        // Pace "1" reads slow (amber) and "3" reads fast (green). Every other value, including
        // unknown ones, reads steady (grey).
        if (workstream.getPace().equals("1")) {
            holderWorkstream.paceView.setText(R.string.slow);
            holderWorkstream.paceView.getBackground().setColorFilter(Color.parseColor("#FFA000"), PorterDuff.Mode.SRC_ATOP);
        } else if (workstream.getPace().equals("3")) {
            holderWorkstream.paceView.setText(R.string.fast);
            holderWorkstream.paceView.getBackground().setColorFilter(Color.parseColor("#51B964"), PorterDuff.Mode.SRC_ATOP);
        } else {
            holderWorkstream.paceView.setText(R.string.steady);
            holderWorkstream.paceView.getBackground().setColorFilter(Color.parseColor("#979797"), PorterDuff.Mode.SRC_ATOP);
        }

        String lastDate;
        // The literal text "null" is treated like an empty start date, so the date view is
        // cleared.
        if (TextUtils.isEmpty(workstream.getStartDate()) || "null".equals(workstream.getStartDate())) {
            lastDate = "";
        } else {
            // The start date is taken as seconds and scaled to milliseconds, so "60" becomes
            // 60000. Non-numeric text makes Long.parseLong throw NumberFormatException.
            lastDate = DialogUtils.formatDate(Long.parseLong(workstream.getStartDate()) * 1000L, "MMM dd, yyyy");
        }
        holderWorkstream.dateView.setText(lastDate);
        holderWorkstream.itemView.setOnClickListener((view)->onWorkstreamClicked(item,view));
    }

    /**
     * Binds a BOARD_SECTION group row. An empty key hides the whole row with GONE, so the section
     * takes no space.
     */
    private void bindSection(SectionViewHolder holder, int position) {
        final ListItem item = items.getGroup(position);

        if (TextUtils.isEmpty(item.getKey())) {
            holder.itemView.setVisibility(View.GONE);

        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.textView.setText(item.getKey());
            // The listener captures the bind-time position, so the toast shows the position from
            // when the row was last bound.
            holder.textView.setOnClickListener((v) -> {
                showItemTitleToast(item, position, v);
            });
        }
    }

    @Override
    public boolean isGroupSwappable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        // A child's view type is its ItemType ordinal, the same value onCreateChildViewHolder and
        // onBindChildViewHolder index into ItemType.values().
        return items.getChild(groupPosition, childPosition).getPriority();
    }

    @Override
    public boolean canDropChildAt(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Children may be dropped only into non-section groups. getChildDragRange already pins
        // them to their own group.
        return  items.getGroup(toGroupPosition).getPriority() != ListItem.ItemType.BOARD_SECTION.ordinal();
    }

    @Override
    public long getChildItemId(int groupPosition, int childPosition) {
        return items.getChild(groupPosition, childPosition).getDuration();
    }

    @Override
    public void onBindChildViewHolder(ItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // A viewType outside ItemType.values() throws ArrayIndexOutOfBoundsException. Types
        // without a case are left unbound.
        final ListItem.ItemType vt = ListItem.ItemType.values()[viewType];
        switch (vt){
            case VISUAL_BOARD:
                bindVisualBoard(holder, groupPosition, childPosition);
                break;
            case BOARD_WORKSTREAM:
                bindWorkstream(holder, groupPosition, childPosition);
                break;
            case HEADER:
                bindHeader(holder, groupPosition, childPosition);
                break;
            case BOARD_TEAM:
                bindTeam(holder, groupPosition, childPosition);
                break;
        }
    }

    @Override
    public void onBindGroupViewHolder(SectionViewHolder holder, int groupPosition, int viewType) {
        // Only section and board-header groups are bound; any other group type fails earlier, in
        // onCreateGroupViewHolder.
        final ListItem.ItemType vt = ListItem.ItemType.values()[viewType];
        switch (vt){
            case BOARD_SECTION:
                bindSection(holder, groupPosition);
                break;
            case BOARD_HEADER:
                bindBoardHeader(holder, groupPosition);
                break;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onChildMoved(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean isGroupMove) {
        // The views are refreshed before the listener is told, whether or not the index changed.
        notifyDataSetChanged();
        // Only a change of child index triggers a report; the children are read from items as they
        // now stand.
        if(fromChildPosition != toChildPosition) {
            final ArrayList<ListItem> list = new ArrayList<>();
            for (int i = 0; i < items.getChildCount(fromGroupPosition); i++) {
                list.add(items.getChild(fromGroupPosition, i));
            }
            // Groups other than 1 and 3 are reordered locally but not reported.
            if (fromGroupPosition == 1) {
                moveListener.onVisualBoardsMoved(list);
            }else if(fromGroupPosition == 3){
                moveListener.onWorkstreamsMoved(list);
            }
        }
    }

    @Override
    public boolean canStartGroupDrag(SectionViewHolder holder, int groupPosition, int x, int y, boolean isTouchOnDragHandle) {
       // Section rows can never be dragged; disabled rows are also refused below.
       if(items.getGroup(groupPosition).getPriority() == ListItem.ItemType.BOARD_SECTION.ordinal()){
           return false;
       }
        if (!holder.itemView.isEnabled()) {
            return false;
        }

        final View containerView = holder.container;
        final View dragHandleView = holder.dragHandle;

        if (dragHandleView == null) {
            return true;
        }

        // Converts the touch point into container-local coordinates, rounding the translation to
        // the nearest pixel. For example, left 10 with translationX 2.6 gives an offset of 13.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // A group drag starts only when the touch misses the handle, which is the reverse of
        // canStartChildDrag.
        return !ViewHitTester.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public int getItemCount() {
        return items.getGroupCount();
    }

    @Override
    public boolean canStartChildDrag(ItemViewHolder holder, int viewType, int groupPosition, int x, int y) {
        // Children of view type 2 never start a drag. The holder constructors here set dragHandle
        // to null, so unless it is set later, the whole row is the drag area.
        if (!(viewType == 2)) {
            final View containerView = holder.container;
            final View dragHandleView = holder.dragHandle;

            if (dragHandleView == null) {
                // We can start drag from the whole area of the view if the view has no drag handle.
                return true;
            }

            final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
            final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

            // With a handle present, a child drag starts only when the local touch point lies
            // inside it.
            return ViewHitTester.hitTest(dragHandleView, x - offsetX, y - offsetY);
        }
        return false;
    }

    @Override
    public boolean canDropGroup(SectionViewHolder holder, int groupPosition, int x, int y) {
        // Groups are never accepted as drop targets.
        return false;
    }

    @Override
    public ItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Each handled ItemType has its own layout and holder class. Unhandled types fall out of
        // the switch and throw.
        final ListItem.ItemType vt = ListItem.ItemType.values()[viewType];
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (vt){
            case VISUAL_BOARD:
                v = inflater.inflate(R.layout.visual_board_list_item,parent,false);
                return new VisualBoardViewHolder(v);
            case BOARD_WORKSTREAM:
                v = inflater.inflate(R.layout.boards_workstream_list_item,parent,false);
                return new WorkstreamViewHolder(v);
            case HEADER:
                v = inflater.inflate(R.layout.board_empty_list_item_message,parent,false);
                return new HeaderViewHolder(v);
            case BOARD_TEAM:
                v = inflater.inflate(R.layout.board_team_list_item,parent,false);
                return new TeamViewHolder(v);
        }
        throw new IllegalStateException("Unexpected viewType (= " + vt + ")");
    }

    @Override
    public SectionViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ListItem.ItemType vt = ListItem.ItemType.values()[viewType];
        View v;
        switch (vt){
            case BOARD_SECTION:
                v = inflater.inflate(R.layout.list_section_header, parent, false);
                break;
            case BOARD_HEADER:
                v = inflater.inflate(R.layout.list_group_item_draggable, parent,false);
                break;
            default:
                throw new IllegalStateException("Unexpected viewType (= " + vt + ")");
        }
        return new SectionViewHolder(v);
    }

    @Override
    public ItemRange getChildDragRange(ItemViewHolder holder, int groupPosition, int childPosition) {
        // Freezing is checked at drag start, so a drag already underway keeps its range.
        if (frozen) {
            return null;
        }
        // Start and end are both the child's own group, so a child cannot leave it.
        return new DragRange(groupPosition, groupPosition);
    }

    @Override
    public ItemRange getGroupDragRange(SectionViewHolder holder, int groupPosition) {
        if (frozen) {
            return null;
        }

        // The group may move only within the contiguous block of non-section groups that contains
        // it.
        int start = findSectionStart(groupPosition);
        int end = findSectionEnd(groupPosition);

        return new DragRange(start, end);
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
    public void setItems(BoardItemList items) {
        this.items = items;
    }
    @Override
    public void moveChild(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // The move is delegated to the data list; the view refresh happens in onChildMoved.
        items.moveChild(fromGroupPosition, fromChildPosition, toGroupPosition, toChildPosition);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onGroupChanged(int position) {
        notifyDataSetChanged();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return items.getChildCount(groupPosition);
    }

    @Override
    public void removeChild(int groupPosition, int childPosition) {
        items.removeChild(groupPosition,childPosition);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onGroupToggled(int groupPosition, int sectionPosition, boolean isExpanded) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Same ordinal-as-view-type rule as children, read from the group.
        return items.getGroup(position).getPriority();
    }

    @Override
    public long getItemId(int position) {
        // The group's timestamp is its stable id.
        return items.getGroup(position).getTimestamp();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onRangeChanged(int startPosition, int itemCount) {
        notifyDataSetChanged();
    }

    public static class VisualBoardViewHolder extends ItemViewHolder{
        final WBTextView workstreamName;
        final WBTextView ownerName;
        public VisualBoardViewHolder(View v){
            super(v);
            container = v.findViewById(R.id.item_layout);
            workstreamName = v.findViewById(R.id.ws_name);
            ownerName = v.findViewById(R.id.ws_owner);
        }


    }
    public static class HeaderViewHolder extends ItemViewHolder{
        final WBTextView emptyText;
        public HeaderViewHolder(View v){
            super(v);
            container = v.findViewById(R.id.item_layout);
            emptyText = v.findViewById(R.id.empty_text);
        }

    }
    public static class TeamViewHolder extends ItemViewHolder{
        final WBTextView teamName;
        final WBTextView workstreamCount;
        final WBTextView memberCount;
        final LinearLayout workstreamLayout;

        public TeamViewHolder(View v){
            super(v);
            container = v.findViewById(R.id.item_layout);
            teamName = v.findViewById(R.id.team_name);
            workstreamCount = v.findViewById(R.id.ws_count);
            memberCount = v.findViewById(R.id.member_count);
            workstreamLayout = v.findViewById(R.id.wsLayout);
        }

    }
    static class WorkstreamViewHolder extends ItemViewHolder {

        final WBTextView workstreamNameView;
        final WBTextView dateView;
        final WBTextView redCountView;
        final WBTextView lateCountView;
        final WBTextView doingCountView;
        final WBTextView priorityView;
        final WBTextView paceView;

        public WorkstreamViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.item_layout);
            workstreamNameView = v.findViewById(R.id.work_stream_name);
            dateView = v.findViewById(R.id.date_view);
            redCountView = v.findViewById(R.id.redCount);
            lateCountView = v.findViewById(R.id.lateCount);
            doingCountView = v.findViewById(R.id.doingCount);
            priorityView = v.findViewById(R.id.priority);
            paceView = v.findViewById(R.id.pace);
        }

    }


    /**
     * Base for every child holder type. It drops any drag handle found by BaseViewHolder.
     */
    public static class ItemViewHolder extends BaseViewHolder{
        public ItemViewHolder(View v){
            super(v);
            dragHandle = null;
        }
    }
    /**
     * Group holder that adds the expand indicator used by bindBoardHeader; section layouts may
     * lack one.
     */
    public static class SectionViewHolder extends BaseViewHolder{
        public ExpandableItemIndicator indicator;
        public SectionViewHolder(View v){
            super(v);
            dragHandle = null;
            indicator = v.findViewById(R.id.indicator);
        }
    }
    /**
     * Looks up the container, drag handle and text1 views shared by all rows, and keeps the
     * position the drag helper assigns.
     */
    public static abstract class BaseViewHolder extends ExpandableViewHolder implements DraggableViewHolder {
        public FrameLayout container;
        public View dragHandle;
        public TextView textView;
        /**
         * Set and read only through the DraggableViewHolder methods below.
         */
        private int dragPosition;
        public BaseViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);
            textView = v.findViewById(android.R.id.text1);
        }

        @Override
        public void setDragPosition(int pos) {
            dragPosition = pos;
        }

        @Override
        public int getDragPosition() {
            return dragPosition;
        }
    }


}
