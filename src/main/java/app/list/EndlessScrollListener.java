package app.list;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled down to its end (onLoadMore) and, with
 * setReverseLoad, for earlier rows when it is scrolled back to its top (onLoadPrevious). After a
 * load starts, no other starts until resetLoading is called; setLoadingDisabled stops it
 * altogether (no more pages). With loadAtEnd the next page waits until the last row is shown,
 * otherwise it starts setThreshold rows before (3 unless set).
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 3;
    private boolean loadAtEnd;
    private boolean reverseLoad;
    private boolean loading;
    private boolean loadingDisabled;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(boolean loadAtEnd) {
        this.loadAtEnd = loadAtEnd;
    }

    public abstract void onLoadMore();

    public abstract void onLoadPrevious();

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public boolean isLoadingDisabled() {
        return loadingDisabled;
    }

    public void setLoadingDisabled(boolean loadingDisabled) {
        this.loadingDisabled = loadingDisabled;
    }

    public void setLoadAtEnd(boolean loadAtEnd) {
        this.loadAtEnd = loadAtEnd;
    }

    public void setThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setReverseLoad(boolean reverseLoad) {
        this.reverseLoad = reverseLoad;
    }

    public void resetLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = layoutManager;
        if (manager == null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        if (manager == null || loading || loadingDisabled) {
            return;
        }
        if (dy > 0) {
            int threshold = loadAtEnd ? 0 : visibleThreshold;
            if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1 - threshold) {
                loading = true;
                onLoadMore();
            }
        } else if (dy < 0 && reverseLoad && manager.findFirstVisibleItemPosition() == 0) {
            loading = true;
            onLoadPrevious();
        }
    }
}
