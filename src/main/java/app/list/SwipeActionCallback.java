/*
 * Draws the background of a swiped list row for ItemTouchHelper. onChildDraw fills the uncovered
 * strip with the delete colour when the row moves left and with the archive colour when it moves
 * right. It then centres the matching icon vertically in that strip, clipped to it. The four
 * setters only store values that are read again on every frame, so a change shows on the next
 * redraw. Dragging is refused, so the subclass only ever gets swipes through onSwiped.
 */
package app.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe actions on list rows. While a row is swiped left the delete colour and icon show behind
 * it, while it is swiped right the archive colour and icon; the subclass acts in onSwiped.
 */
public abstract class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * One Paint is reused for every frame so drawing allocates no new paint; only its colour
     * changes between the left and right cases.
     */
    private final Paint paint = new Paint();
    /**
     * Drawable resource id; while it is 0 the lookup is skipped and no icon is drawn on a left
     * swipe.
     */
    private int deleteIcon;
    /**
     * A colour value, not a resource id: it goes straight into Paint.setColor, so 0 paints a fully
     * transparent strip.
     */
    private int deleteColor;
    private int archiveIcon;
    private int archiveColor;

    public SwipeActionCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    public void setDeleteIcon(int deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setDeleteColor(int deleteColor) {
        this.deleteColor = deleteColor;
    }

    public void setArchiveIcon(int archiveIcon) {
        this.archiveIcon = archiveIcon;
    }

    public void setArchiveColor(int archiveColor) {
        this.archiveColor = archiveColor;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false rejects every drag reorder, so rows never change position through this
        // callback.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                            @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // dX is 0 while the row rests, so nothing is painted then; drag frames never paint here
        // either.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            boolean left = dX < 0;
            // The strip runs between the row's moved edge and its resting edge. A row spanning 0
            // to 1080 swiped to dX = -300 gives 780 to 1080; swiped right by 300 it gives 0 to
            // 300.
            int left0 = left ? itemView.getRight() + (int) dX : itemView.getLeft();
            int right0 = left ? itemView.getRight() : itemView.getLeft() + (int) dX;
            paint.setColor(left ? deleteColor : archiveColor);
            canvas.drawRect(left0, itemView.getTop(), right0, itemView.getBottom(), paint);
            int iconRes = left ? deleteIcon : archiveIcon;
            // The drawable is resolved again on each frame rather than cached; an id of 0 gives
            // null and skips the icon block.
            Drawable icon = iconRes == 0 ? null : ContextCompat.getDrawable(recyclerView.getContext(), iconRes);
            if (icon != null) {
                int height = itemView.getBottom() - itemView.getTop();
                // The icon side is its intrinsic height, or half the row height when it has none,
                // capped at the row height. For example, a 48 px icon on a 160 px row gives size
                // 48 and margin 56.
                int size = Math.min(icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : height / 2, height);
                int margin = (height - size) / 2;
                int top = itemView.getTop() + margin;
                // The icon sits one margin in from the edge the row uncovers, so it stays at the
                // outer end of the strip as the swipe grows.
                int iconLeft = left ? itemView.getRight() - margin - size : itemView.getLeft() + margin;
                icon.setBounds(iconLeft, top, iconLeft + size, top + size);
                canvas.save();
                // Clipping to the strip hides the part of the icon the row has not yet moved off,
                // so the icon is revealed gradually.
                canvas.clipRect(left0, itemView.getTop(), right0, itemView.getBottom());
                icon.draw(canvas);
                canvas.restore();
            }
        }
        // The super call is always made last, on every frame including the drag state, so the
        // default ItemTouchHelper handling still moves the row over the painted background.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
