/*
 * Draws a divider drawable between RecyclerView rows and reserves room for it. The constructors
 * take the drawable, or read the theme's android:listDivider when it is null, and setOrientation
 * picks the mode. With 1, getItemOffsets leaves the divider's height under each row unless the
 * following item is a header, and onDraw paints a line under every child. With 0, every child gets
 * space and a strip on its right.
 */
package app.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ListItem;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;
    private int orientation;

    /**
     * Left and right inset of mode 1 lines, in pixels; it stays 0 unless the four-argument
     * constructor is used.
     */
    private int dividerSize;

    public DividerItemDecoration (Context context, int orientation) {
        this(context, orientation, (Drawable)null);
    }

    public DividerItemDecoration(Context context, int orientation, Drawable divider) {
        this.divider = divider;

        if(divider == null) {
            TypedArray a = context.obtainStyledAttributes(DividerItemDecoration.ATTRS);
            this.divider = a.getDrawable(0);
            a.recycle();
        }

        this.setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, Drawable divider, int dividerSize) {
        this.divider = divider;
        this.dividerSize = dividerSize;

        if(divider == null) {
            TypedArray a = context.obtainStyledAttributes(DividerItemDecoration.ATTRS);
            this.divider = a.getDrawable(0);
            a.recycle();
        }

        this.setOrientation(orientation);
    }

    /**
     * Only 0 and 1, the values of LinearLayoutManager.HORIZONTAL and VERTICAL, are accepted;
     * anything else throws and leaves the field unchanged.
     */
    public void setOrientation(int orientation) {
        if(orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.orientation = orientation;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(this.orientation == 1) {
            this.drawHorizontal(c, parent);
        } else {
            this.drawVertical(c, parent);
        }

    }

    /**
     * In mode 0 each child gets a strip just past its right edge and right margin, as wide as the
     * drawable's intrinsic height, running from the parent's top padding to its height minus its
     * bottom padding.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingTop();
        int right = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            int top = child.getRight() + params.rightMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(top, left, bottom, right);
            this.divider.draw(c);
        }

    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Example: a width of 1080 and a dividerSize of 16 give lines from x 16 to x 1064. Headers
        // are not checked here, so every attached child gets a line.
        int left = dividerSize;
        int right = parent.getWidth() - dividerSize;
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params =  (RecyclerView.LayoutParams)child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.divider.getIntrinsicHeight();
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }

    }

    /**
     * True when the adapter's view type at index is an ItemType ordinal whose isHeader() holds; no
     * adapter, or a type outside the enum, gives false.
     */
    private boolean hasDividerAt(int index, RecyclerView parent) {
        boolean rc = false;
        if (parent.getAdapter() != null) {
            int itemViewType = parent.getAdapter().getItemViewType(index);
            if (itemViewType >= 0 && itemViewType < ListItem.ItemType.values().length) {
                rc = ListItem.ItemType.values()[itemViewType].isHeader();
            }
        }
        return rc;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(this.orientation == 1) {

            // Example: for the child at adapter position 3 of 10, item 4 is checked, and a header
            // there means no bottom space. The last item yields a position equal to count, so it
            // always gets space; with no adapter nothing is reserved.
            int position = parent.getChildAdapterPosition(view) + 1;

            // no divider is reserved above a header item
            if (parent.getAdapter() != null) {
                final int count = parent.getAdapter().getItemCount();
                if (position >= count || !hasDividerAt(position, parent)) {
                    outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
                }
            }
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }

    }
}
