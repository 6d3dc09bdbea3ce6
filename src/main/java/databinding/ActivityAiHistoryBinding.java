/*
 * Holds the views of activity_ai_history: a description text, a swipe-to-refresh layout and a
 * list. inflate builds the layout without a parent and looks up each view once, in the
 * constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brilalor.android.app.R;

/**
 * The views of layout activity_ai_history.
 */
public class ActivityAiHistoryBinding {

    private final View root;
    public final TextView descriptionText;
    public final SwipeRefreshLayout swipeRefreshLayout;
    public final RecyclerView recyclerView;

    private ActivityAiHistoryBinding(View root) {
        this.root = root;
        descriptionText = root.findViewById(R.id.description_text);
        swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
    }

    public static ActivityAiHistoryBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root's layout parameters from the XML take effect only when
        // the caller attaches getRoot().
        return new ActivityAiHistoryBinding(inflater.inflate(R.layout.activity_ai_history, null, false));
    }

    public View getRoot() {
        return root;
    }
}
