package com.brilalor.android.app.dragdrop;

import com.brilalor.android.app.range.ItemRange;

/**
 * The positions (groups) a dragged item may be dropped in.
 */
public class DragRange extends ItemRange {

    public DragRange(int start, int end) {
        super(start, end);
    }
}
