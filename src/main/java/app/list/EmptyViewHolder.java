/*
 * Row holder with nothing to bind, for positions that only show their layout.
 */
package app.list;

import android.view.View;

public class EmptyViewHolder extends BaseViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, ListItem item, MultiTypeAdapter.ItemClickListener2 listener) {
        // Do nothing
    }
}
