/*
 * Bottom sheet that passes clicks on views it listens to on to a listener and then closes itself.
 * position stays -1 until setPosition is called.
 */
package app.list;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ClickableBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int index);
    }

    protected int position = -1;
    protected OnItemClickListener listener;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Reports index 0 whatever the position; with no listener the click is ignored and the
            // sheet stays open.
            listener.onItemClick(v, 0);
            dismissSheet();
        }
    }

    /**
     * Subclasses close the sheet through this method, so the close step can be overridden in one
     * place.
     */
    protected void dismissSheet() {
        dismiss();
    }
}
