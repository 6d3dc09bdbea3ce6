/*
 * Shows an indeterminate progress spinner as a list row; binding ignores the position, item and
 * listener and only switches the bar to indeterminate mode.
 */
package app.list;

import android.view.View;
import android.widget.ProgressBar;

import com.brilalor.android.app.R;

public class LazyLoadingViewHolder extends BaseViewHolder {

    private final ProgressBar progressBar;

    LazyLoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    @Override
    public void bind(final int position, ListItem viewModel, MultiTypeAdapter.ItemClickListener2 diffAdapter) {
        progressBar.setIndeterminate(true);
    }
}
