/*
 * Shows the board menu in a RecyclerView. loadBoards asks the BOARDS data handler for the menu; on
 * success showBoards wraps a BoardListAdapter in GroupListAdapter, which flattens groups and their
 * children into one list of rows, and attaches ChildDragCallback for long-press dragging. The
 * adapter reports taps through onItemClicked, which opens a screen chosen by the row's kind, and
 * reordered groups through onVisualBoardsMoved and onWorkstreamsMoved, which send the new id order
 * to the server with the shared reorderListener. The boardStore handler is reused for the
 * favorites save, each time with new params, key and listener.
 */
package app.board2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.boards.BoardDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.navigation.ExpandableViewHolder;
import com.brilalor.android.app.range.ItemRange;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;
import com.brilalor.android.app.teamwork.TeamWorkRequest;
import com.brilalor.android.app.teamwork.WorkStreamsActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.list.ListItem;
import app.request.CompositeKey;
import app.service.DataFactory;
import base.BaseFragment;

/**
 * The board menu: favorite boards, visual boards and team boards as groups that expand and
 * collapse on a tap of their header. Favorites and teams can be reordered by dragging a row
 * within its group; a tap on a row opens the board, workstream or team.
 */
public class ExpandableDraggableFragment extends BaseFragment implements BoardListAdapter.ItemClickListener,
        BoardListAdapter.ReorderListener {

    /**
     * Set in loadBoards and reused by onVisualBoardsMoved; showBoards reads the loaded menu back
     * from it.
     */
    private BoardDataHandler boardStore;
    private RecyclerView recyclerView;
    private WBTextView emptyMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The recycler view and empty message belong to the menu layout, so they are looked up
        // only after setContentLayout has placed it in the base fragment's view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_board_menu);
        recyclerView = view.findViewById(R.id.board_menu_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyMessage = view.findViewById(R.id.emptyListMessage);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts once the view exists, because the callbacks below touch recyclerView and
        // emptyMessage.
        loadBoards();
    }

    private void loadBoards() {
        boardStore = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        // The board_list call sends no params.
        boardStore.setParams(new HashMap<>());
        // Names the board_list call; the favorites save later puts sort_board_favorites on this
        // same handler.
        boardStore.setKey(new CompositeKey("board_view", "board_list"));
        boardStore.setListener(new EmptyResponseListener() {
            @Override
            public void onSuccess(Object key) {
                // Callbacks can arrive off the main thread and after the fragment has left its
                // activity, so each one checks getActivity and posts its UI work with
                // runOnUiThread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showBoards());
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object key) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showEmptyMessage());
                }
            }

            @Override
            public void onRetry() {
                // Only a WBSuperActivity host is asked to show its unauthorised dialog; with any
                // other host the retry does nothing.
                if (getActivity() instanceof WBSuperActivity) {
                    ((WBSuperActivity) getActivity()).showUnauthorisedDialogAsync();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                // Hides the progress indicator that loadBoards shows just before execute.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> hideProgress());
                }
            }
        });
        // Progress is shown before execute so that onComplete has an indicator to hide.
        showProgress();
        boardStore.execute(true);
    }

    /**
     * Used both for a failed request and for a successful one that yields no menu.
     */
    private void showEmptyMessage() {
        recyclerView.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    private void showBoards() {
        // A successful load can still give no menu; null is treated like an error and shows the
        // empty message.
        BoardDataSource dataSource = boardStore.getBoardMenu();
        if (dataSource == null) {
            showEmptyMessage();
            return;
        }
        emptyMessage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The fragment serves as both the click listener and the reorder listener;
        // BoardTreeAdapter supplies the groups and children from the data source.
        BoardListAdapter adapter = new BoardListAdapter(new BoardTreeAdapter(dataSource), this, this);
        GroupListAdapter listAdapter = new GroupListAdapter(adapter);
        recyclerView.setAdapter(listAdapter);
        // Each successful load builds a new adapter and a new ItemTouchHelper; the helper works on
        // GroupListAdapter's flat positions and maps them back to group and child through locate.
        new ItemTouchHelper(new ChildDragCallback(listAdapter)).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemClicked(ListItem item) {
        // Taps with no item, or after the fragment has left its activity, are ignored.
        if (item == null || getActivity() == null) {
            return;
        }
        // The from_index of the WBSuperActivity host is forwarded to whichever screen opens below.
        int fromIndex = ((WBSuperActivity) getActivity()).getFromIndex();
        Intent intent = null;
        // The row kind is read by comparing getPriority with ItemType ordinals: workstream, visual
        // board or team. Any other kind leaves intent null, and nothing opens.
        if (item.getPriority() == ListItem.ItemType.BOARD_WORKSTREAM.ordinal()) {
            WorkstreamItem workstream = (WorkstreamItem) item;
            // A workstream counts as personal when its teamId is empty or parses to 0: for example
            // "" and "0" are personal, while "12" is not.
            boolean isPersonal = TextUtils.isEmpty(workstream.getTeamId())
                    || Integer.parseInt(workstream.getTeamId()) == 0;
            // View mode 1 opens the workstream as a board and any other mode opens its action-item
            // list; each screen takes the id and name under its own extra keys.
            if (BrilaLorApplication.getInstance().getViewMode() == 1) {
                intent = new Intent(getActivity(), BoardViewActivity.class);
                intent.putExtra("type_work_stream", workstream.getId());
                intent.putExtra("work_stream_name", workstream.getName());
            } else {
                intent = new Intent(getActivity(), ActionItemListActivity.class);
                intent.putExtra("launch_work_stream_ai_key", workstream.getId());
                intent.putExtra("launch_work_stream_name_key", workstream.getName());
            }
            // The personal flag is added in both branches.
            intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
        } else if (item.getPriority() == ListItem.ItemType.VISUAL_BOARD.ordinal()) {
            intent = new Intent(getActivity(), BoardDetailsActivity.class);
            intent.putExtra("board_id", item.getId());
        } else if (item.getPriority() == ListItem.ItemType.BOARD_TEAM.ordinal()) {
            intent = new Intent(getActivity(), WorkStreamsActivity.class);
            // A team row passes its id under ws_model.
            intent.putExtra("ws_model", item.getId());
        }
        if (intent != null) {
            intent.putExtra("from_index", fromIndex);
            startActivity(intent);
        }
    }

    /**
     * The favorites group was reordered: its board ids are saved in the new order.
     */
    @Override
    public void onVisualBoardsMoved(ArrayList<ListItem> items) {
        // The ids keep the list's order, which is the new display order: for example rows with ids
        // 7, 3 and 5 send fav_board_list [7, 3, 5].
        ArrayList<Object> ids = new ArrayList<>();
        for (ListItem item : items) {
            ids.add(item.getId());
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("fav_board_list", ids);
        // Replaces the params, key and listener that loadBoards set, so from here on this handler
        // reports to reorderListener, not to the load listener.
        boardStore.setParams(params);
        boardStore.setKey(new CompositeKey("board_view", "sort_board_favorites"));
        boardStore.setListener(reorderListener);
        boardStore.execute(false);
    }

    /**
     * The team group was reordered: the team ids are saved in the new order.
     */
    @Override
    public void onWorkstreamsMoved(ArrayList<ListItem> items) {
        // Same order-preserving id list as for favorites, sent under team_list.
        ArrayList<Object> ids = new ArrayList<>();
        for (ListItem item : items) {
            ids.add(item.getId());
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("team_list", ids);
        // Team order is saved through a separate TEAM_WORK handler, not boardStore, under the
        // team_work/change_team_order_request key.
        TeamWorkRequest teamWorkApi = (TeamWorkRequest) DataFactory.getInstance(DataFactory.DataType.TEAM_WORK);
        teamWorkApi.setParams(params);
        teamWorkApi.setKey(new CompositeKey("team_work", "change_team_order_request"));
        teamWorkApi.setListener(reorderListener);
        teamWorkApi.execute(false);
    }

    /** Saving a new order tells the user only when it fails. */
    private final EmptyResponseListener reorderListener = new EmptyResponseListener() {
        // Nothing is redrawn on success, because the list already shows the dragged order.
        @Override
        public void onSuccess(Object key) {
        }

        @Override
        public void onError(ErrorInfo errorInfo, Object key) {
            // On failure the rows keep the dragged order; only the error message is shown.
            showReorderError();
        }

        @Override
        public void onCancel() {
        }
    };

    private void showReorderError() {
        if (getActivity() != null) {
            // Error callbacks can come off the main thread, so the message is posted with
            // runOnUiThread and skipped once the fragment has no activity.
            getActivity().runOnUiThread(() ->
                    showMessage(getString(R.string.text_message_team_change_order_error), 0));
        }
    }

    /**
     * Shows the groups of a BoardListAdapter with the children of the expanded groups under them.
     * All groups start expanded; a tap on a group row toggles it.
     */
    private static class GroupListAdapter extends RecyclerView.Adapter<ExpandableViewHolder> {

        /**
         * Child view types are shifted by 1000 so that one int tells a group from a child: child
         * type 2 becomes 1002, and onCreateViewHolder subtracts 1000 again. Group types must stay
         * below 1000 for this to hold.
         */
        private static final int CHILD_TYPE_OFFSET = 1000;

        private final BoardListAdapter adapter;
        /**
         * expanded and toggled hold one entry per group, indexed by group position; toggled marks
         * a group whose state changed since its header row was last bound.
         */
        private final ArrayList<Boolean> expanded = new ArrayList<>();
        private final ArrayList<Boolean> toggled = new ArrayList<>();

        GroupListAdapter(BoardListAdapter adapter) {
            this.adapter = adapter;
            // Both lists are sized to the group count once, here, and never resized, so the number
            // of groups must stay fixed for this adapter's life.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                expanded.add(true);
                toggled.add(false);
            }
            // A full change of the inner adapter redraws every flat row. Only onChanged is
            // forwarded, so finer notices such as moves must be sent to this adapter directly, as
            // ChildDragCallback does.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The group and child of a flat position; child is -1 for a group row.
         */
        int[] locate(int position) {
            // Walks the groups in order, counting one row for each header and, if the group is
            // expanded, one for each child. With two expanded groups of 2 and 3 children: position
            // 0 gives {0,-1}, 2 gives {0,1}, 3 gives {1,-1} and 5 gives {1,1}.
            int row = 0;
            for (int group = 0; group < adapter.getItemCount(); group++) {
                if (row == position) {
                    return new int[]{group, -1};
                }
                row++;
                if (expanded.get(group)) {
                    int count = adapter.getChildCount(group);
                    if (position < row + count) {
                        return new int[]{group, position - row};
                    }
                    row += count;
                }
            }
            // Positions at or past getItemCount give {-1,-1}.
            return new int[]{-1, -1};
        }

        /**
         * Returns the flat row of a child, or of the group header when child is -1: the rows of
         * earlier groups, plus the header, plus child. With expanded groups of 2 and 3 children,
         * (1, 0) gives 3 + 1 + 0 = 4 and (1, -1) gives 3. A child position is only meaningful for
         * an expanded group.
         */
        int flatPosition(int group, int child) {
            int row = 0;
            for (int g = 0; g < group; g++) {
                row++;
                if (expanded.get(g)) {
                    row += adapter.getChildCount(g);
                }
            }
            return row + 1 + child;
        }

        @Override
        public int getItemCount() {
            // Collapsed groups add only their header row.
            int count = 0;
            for (int group = 0; group < adapter.getItemCount(); group++) {
                count++;
                if (expanded.get(group)) {
                    count += adapter.getChildCount(group);
                }
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // Group rows keep the inner adapter's group type; child rows get the offset added.
            int[] at = locate(position);
            if (at[1] < 0) {
                return adapter.getItemViewType(at[0]);
            }
            return CHILD_TYPE_OFFSET + adapter.getChildItemViewType(at[0], at[1]);
        }

        @NonNull
        @Override
        public ExpandableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Types at or above the offset are child types, and the offset is removed before the
            // inner adapter is asked.
            if (viewType >= CHILD_TYPE_OFFSET) {
                return adapter.onCreateChildViewHolder(parent, viewType - CHILD_TYPE_OFFSET);
            }
            return adapter.onCreateGroupViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ExpandableViewHolder holder, int position) {
            int[] at = locate(position);
            if (at[1] < 0) {
                int group = at[0];
                // Group rows always get the updated flag and get the expanded flag when the group
                // is open.
                int flags = ExpandableViewHolder.STATE_FLAG_IS_UPDATED;
                if (expanded.get(group)) {
                    flags |= ExpandableViewHolder.STATE_FLAG_IS_EXPANDED;
                }
                // The changed flag is one-shot: it is cleared here, so only the first bind after a
                // toggle sees it.
                if (toggled.get(group)) {
                    flags |= ExpandableViewHolder.STATE_FLAG_HAS_EXPANDED_STATE_CHANGED;
                    toggled.set(group, false);
                }
                holder.setChangeFlags(flags);
                // Holders come from the inner adapter's create methods, so group rows are bound as
                // SectionViewHolder and child rows as ItemViewHolder.
                adapter.onBindGroupViewHolder((BoardListAdapter.SectionViewHolder) holder, group,
                        adapter.getItemViewType(group));
                // The listener reads the holder's current position at tap time, not the position
                // bound here, because rows shift as groups open and close.
                holder.itemView.setOnClickListener(v -> toggle(holder));
            } else {
                adapter.onBindChildViewHolder((BoardListAdapter.ItemViewHolder) holder, at[0], at[1],
                        adapter.getChildItemViewType(at[0], at[1]));
            }
        }

        private void toggle(ExpandableViewHolder holder) {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is not laid out or is being removed, so the tap is
            // dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int group = locate(position)[0];
            boolean isExpanded = !expanded.get(group);
            // expanded and toggled change before onGroupToggled runs, so any redraw it triggers
            // already sees the new state and the one-shot changed flag.
            expanded.set(group, isExpanded);
            toggled.set(group, true);
            adapter.onGroupToggled(group, position, isExpanded);
        }
    }

    /**
     * Drags a child row within the range its adapter allows and moves it there on drop.
     */
    private static class ChildDragCallback extends ItemTouchHelper.Callback {

        private final GroupListAdapter list;
        /**
         * fromGroup and fromChild record where a drag started and are set by the first accepted
         * move only, while toChild follows the latest target. clearView puts all three back to -1,
         * and a fromGroup of -1 means no move happened.
         */
        private int fromGroup = -1;
        private int fromChild = -1;
        private int toChild = -1;

        ChildDragCallback(GroupListAdapter list) {
            this.list = list;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            // Group rows, and children for which the adapter gives no drag range, cannot move;
            // other rows drag up and down only, and swipe stays off.
            int[] at = list.locate(holder.getAdapterPosition());
            if (at[1] < 0) {
                return 0;
            }
            BoardListAdapter.ItemViewHolder child = (BoardListAdapter.ItemViewHolder) holder;
            if (list.adapter.getChildDragRange(child, at[0], at[1]) == null) {
                return 0;
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                              @NonNull RecyclerView.ViewHolder target) {
            int[] from = list.locate(source.getAdapterPosition());
            int[] to = list.locate(target.getAdapterPosition());
            // Moves from or onto a group header are refused, so a child never lands on a header
            // row.
            if (from[1] < 0 || to[1] < 0) {
                return false;
            }
            ItemRange range = list.adapter.getChildDragRange((BoardListAdapter.ItemViewHolder) source, from[0], from[1]);
            // The target group must lie in the source's drag range, and the inner adapter must
            // accept the exact drop spot.
            if (range == null || !range.contains(to[0])
                    || !list.adapter.canDropChildAt(from[0], from[1], to[0], to[1])) {
                return false;
            }
            if (fromGroup < 0) {
                fromGroup = from[0];
                fromChild = from[1];
            }
            // The data moves first, then the flat rows, so each step of a longer drag starts from
            // the updated order: dragging child 0 down two rows calls moveChild(g,0,g,1) and then
            // moveChild(g,1,g,2).
            list.adapter.moveChild(from[0], from[1], to[0], to[1]);
            toChild = to[1];
            // Notifies this flat adapter directly, because the inner adapter's observer forwards
            // only onChanged.
            list.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (fromGroup >= 0) {
                // After the drop, a single onChildMoved reports the whole drag from its start to
                // its last target, given as within the start group; a long press that never moved
                // reports nothing.
                list.adapter.onChildMoved(fromGroup, fromChild, fromGroup, toChild, false);
            }
            fromGroup = -1;
            fromChild = -1;
            toChild = -1;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start on a long press of the row, with no separate handle.
            return true;
        }

        /**
         * Left empty: swipe is never enabled, since getMovementFlags passes 0 for swipe.
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
        }
    }
}
