/*
 * Drag-and-drop list adapter over pairs of a stable id and a board item. Each row shows the item's
 * description as read-only HTML in a RichEditor. When showEditMenu is set, an edit icon opens an
 * Edit/Delete popup, and the chosen action is forwarded to BoardListener. The pair's first value
 * is the row id, and the second is cast to BoardItem both when binding and in getItem.
 */
package app.board2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalor.android.app.R;
import com.woxthebox.draglistview.DragItemAdapter;

import androidx.core.util.Pair;

import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import menu.ActionMenuItem;

import app.board.ColumnActionPopup;

import app.list.ListItem;

public class VisualBoardAdapter extends DragItemAdapter<Pair<Long, ListItem>, VisualBoardAdapter.ViewHolder> {

    /**
     * These fields are set in the constructor before setItemList, and ViewHolder reads dragMode
     * and canDrag from the enclosing adapter when each holder is created.
     */
    private final VisualBoardAdapter.BoardListener listener;
    private final int dragMode;
    private final boolean canDrag;
    private final boolean showEditMenu;

    private final Context context;

    class ViewHolder extends DragItemAdapter.ViewHolder {
        private final RichEditor description;
        private final ImageView editIcon;

        ViewHolder(final View itemView) {
            // The drag mode and drag flag given to the adapter are passed to the base holder for
            // every row.
            super(itemView, dragMode, canDrag);
            this.description = itemView.findViewById(R.id.description);
            this.editIcon = itemView.findViewById(R.id.edit_icon);

            // The rich editor gets its own long-press. This calls mGrabView.performLongClick() and returns
            // true, consuming the event in the editor.
            this.description.setOnLongClickListener(this::onDescriptionLongClick);
        }

        /**
         * Returns true so that a long click on the row counts as handled, with no further action
         * here.
         */
        @Override
        public boolean onItemLongClicked(final View view) {
            return true;
        }

        @Override
        public void onItemClicked(final View view) {
        }

        /**
         * mGrabView belongs to the base holder; forwarding the long-press to it makes the grab
         * view's own long-click handling run when the description is pressed.
         */
        private boolean onDescriptionLongClick(final View view) {
            mGrabView.performLongClick();
            return true;
        }
    }

    public VisualBoardAdapter(final Context context,
                              final List<Pair<Long, ListItem>> list,
                              final int dragMode,
                              final boolean canDrag,
                              final BoardListener listener,
                              final boolean showEditMenu) {
        super();

        this.context = context;
        this.dragMode = dragMode;
        this.canDrag = canDrag;
        this.listener = listener;
        this.showEditMenu = showEditMenu;

        setItemList(list);
        // Stable ids come from getUniqueItemId, so the first value of each pair should be unique
        // within the list.
        setHasStableIds(true);
    }

    @Override
    public VisualBoardAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.visual_board_detail_item, parent, false);
        return new VisualBoardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VisualBoardAdapter.ViewHolder holder, final int position) {
        // The base adapter binds its own per-row state first; the row content is set afterwards.
        super.onBindViewHolder(holder, position);

        // The list element must be a BoardItem, otherwise this cast throws ClassCastException.
        BoardItem mItem = (BoardItem) mItemList.get(position).second;

        // The description is stored both as the editor's tag and as its HTML;
        // setInputEnabled(false) then makes the editor display only.
        holder.description.setTag(mItem.getDescription());
        holder.description.setHtml(mItem.getDescription());
        holder.description.setInputEnabled(false);

        if (this.showEditMenu) {
            holder.editIcon.setVisibility(View.VISIBLE);
            // A new popup is built on every bind and stored in the icon's tag, which the static
            // click handler reads back.
            this.bindEditMenu(mItem, holder.editIcon);
            holder.editIcon.setOnClickListener(VisualBoardAdapter::dispatchTagClick);
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }

        // The row view's tag holds the whole id/item pair for this position.
        holder.itemView.setTag(mItemList.get(position));

    }

    @Override
    public long getUniqueItemId(final int position) {
        // The row id is the pair's first value, not the position, so ids follow items when they
        // are dragged.
        return mItemList.get(position).first;
    }

    public BoardItem getItem(final int position) {
        return (BoardItem) mItemList.get(position).second;
    }

    private void bindEditMenu(final BoardItem mItem, final ImageView editIcon) {

        final ColumnActionPopup actionPopup = new ColumnActionPopup(this.context);

        // The popup is kept in the icon's tag so that dispatchTagClick can find it without holding
        // a reference to the adapter.
        editIcon.setTag(actionPopup);

        // Add the edit and delete menu items.
        actionPopup.addItem(new ActionMenuItem("Edit"));
        actionPopup.addItem(new ActionMenuItem("Delete"));

        // Dispatch the selected menu item to the listener.
        actionPopup.setActionListener(item -> onMenuItemSelected(actionPopup, mItem, item));
    }

    private static void dispatchTagClick(final View v) {
        final ColumnActionPopup actionPopup = (ColumnActionPopup) v.getTag();
        // An icon with no popup in its tag is ignored on click.
        if (actionPopup != null) {
            actionPopup.showAnchoredTo(v);
        }
    }

    private void onMenuItemSelected(final ColumnActionPopup actionPopup, final BoardItem mItem, final int item) {
        final String selected = actionPopup.getItemText(item);

        // The selection is matched by its text, so these literals must equal the labels added in
        // bindEditMenu; any other text does nothing. Edit passes the whole item, while Delete
        // passes only its id.
        if (selected.equals("Edit")) {
            listener.onEditBoard(mItem);
        } else if (selected.equals("Delete")) {
            listener.onDeleteBoard(mItem.getId());
        }
    }


    public interface BoardListener {
        void onEditBoard(ListItem boardItem);

        void onDeleteBoard(String boardId);
    }
}
