/*
 * Shows one board name in a list row and passes row clicks to the adapter's listener. The title
 * depends on the item's priority, which BoardDataHandler sets to an item-type ordinal: a visual
 * board shows its title and a workstream board its full name.
 */
package app.board2;

import android.view.View;

import com.brilalor.android.app.R;
import com.brilalor.android.app.widgets.WBTextView;

import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;

public class BoardTextViewHolder extends BaseViewHolder {
    private final WBTextView boardText;


    public BoardTextViewHolder(View itemView) {
        super(itemView);

        boardText = (WBTextView)itemView.findViewById(R.id.board_text);
    }

    private void dispatchClick(final MultiTypeAdapter.ItemClickListener2 listener, final ListItem data, int position, View view) {
        listener.onItemClick(this, data, position, view);
    }

    @Override
    public void bind(final int position, final ListItem data, final MultiTypeAdapter.ItemClickListener2 listener) {

        // A null item leaves the row's text and click listener as an earlier bind set them.
        if (data != null) {
            // The position is captured at bind time, so the listener reports the position the row
            // had when it was last bound.
            View.OnClickListener clickListener = view -> {
                dispatchClick(listener, data, position, view);
            };
            itemView.setOnClickListener(clickListener);

            String boardTitle = "";

            // The casts rely on priority matching the item's class, as BoardDataHandler sets it;
            // any other type shows an empty title.
            if (data.getPriority() == ListItem.ItemType.VISUAL_BOARD.ordinal()) {
                boardTitle = ((ExtendedBoardItem) data).getTitle();
            } else if (data.getPriority() == ListItem.ItemType.BOARD_WORKSTREAM.ordinal()) {
                boardTitle = ((WorkstreamItem) data).getFullName();
            }

            boardText.setText(boardTitle);
        }
    }

}
