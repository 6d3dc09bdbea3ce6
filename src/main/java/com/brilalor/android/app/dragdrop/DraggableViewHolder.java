package com.brilalor.android.app.dragdrop;

/**
 * A row that can be dragged: it keeps the drag state flags its adapter binds from.
 */
public interface DraggableViewHolder {

    void setDragPosition(int pos);

    int getDragPosition();
}
