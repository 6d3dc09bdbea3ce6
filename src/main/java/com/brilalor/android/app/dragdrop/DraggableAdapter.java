/*
 * Callbacks that a drag controller queries on an expandable list, keyed by group and child
 * positions. It asks whether a drag may start or land and for the ranges that bound a drop, then
 * performs the move and receives a follow-up notice.
 */
package com.brilalor.android.app.dragdrop;

import com.brilalor.android.app.range.ItemRange;

/**
 * The drag rules of an expandable list: where a drag may start, where it may be dropped, and the
 * move itself.
 */
public interface DraggableAdapter<GVH, CVH> {

    boolean canStartGroupDrag(GVH holder, int groupPosition, int x, int y, boolean isTouchOnDragHandle);

    boolean canStartChildDrag(CVH holder, int viewType, int groupPosition, int x, int y);

    boolean canDropGroup(GVH holder, int groupPosition, int x, int y);

    boolean canDropChildAt(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    boolean isGroupSwappable(int groupPosition, int childPosition);

    /**
     * The returned ItemRange is closed, so both its start and its end are valid drop positions.
     */
    ItemRange getGroupDragRange(GVH holder, int groupPosition);

    ItemRange getChildDragRange(CVH holder, int groupPosition, int childPosition);

    void moveChild(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

    void removeChild(int groupPosition, int childPosition);

    void onChildMoved(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean isGroupMove);
}
