/*
 * Finds workstreams and visual boards whose name or title contains the query text, ignoring case,
 * and lists them, or shows an empty-state message instead. submitQuery starts the work: search
 * takes a copy of all boards from the boards data handler, then moves to the UI thread, where
 * showResults filters and fills a lazily created MultiTypeAdapter. onCreateView must run first,
 * because the result methods use the recycler and message views it looks up. Tapping a workstream
 * opens a board view or an action item list depending on the application view mode; tapping a
 * visual board opens its details screen.
 */
package app.board2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import base.BaseFragment;
import com.brilalor.android.app.boards.BoardDetailsActivity;
import com.brilalor.android.app.common.WBSuperActivity;
import app.decor.DividerItemDecoration;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.request.AppHolder;
import app.service.DataFactory;
import com.brilalor.android.app.teamwork.ActionItemListActivity;
import com.brilalor.android.app.teamwork.BoardViewActivity;
import com.brilalor.android.app.widgets.WBTextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SearchFragment extends BaseFragment implements MultiTypeAdapter.ItemClickListener2 {
    private RecyclerView recyclerView = null;
    private WBTextView emptyMessage = null;
    private MultiTypeAdapter adapter = null;
    /**
     * Fetched lazily from DataFactory on the first search and reused afterwards.
     */
    private BoardDataHandler boardStore;

    /**
     * Pattern.quote makes the query literal, and find() matches it anywhere in the name, so
     * "sales" matches "Q3 Sales Plan". Other item types get an empty name and match only an empty
     * query, which submitQuery never passes.
     */
    private ArrayList<ListItem> filterItems(ArrayList<ListItem> boards, String text) {
        String name = "";
        ArrayList<ListItem> filteredList = new ArrayList<>();
        for (int idx = 0; idx < boards.size(); idx++) {
            ListItem it = boards.get(idx);
            if (it.getPriority() == ListItem.ItemType.BOARD_WORKSTREAM.ordinal()) {
                name = ((WorkstreamItem) it).getName();
            } else if (it.getPriority() == ListItem.ItemType.VISUAL_BOARD.ordinal()) {
                name = ((ExtendedBoardItem) it).getTitle();
            } else {
                name = "";
            }
            Pattern searchPattern =  Pattern.compile(Pattern.quote(text),Pattern.CASE_INSENSITIVE);
            if(searchPattern.matcher(name).find()){
                filteredList.add(it);
            }
        }
        return filteredList;
    }

    /**
     * Runs on the UI thread. The adapter is created and attached once, then reused with new items
     * for later queries.
     */
    private void showResults(ArrayList boards,String query){
        if(!boards.isEmpty()) {
            final ArrayList<ListItem> filteredList = filterItems(boards, query);
            if (filteredList.size() > 0) {
                emptyMessage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    adapter = new MultiTypeAdapter(getActivity(), this);
                    recyclerView.setAdapter(adapter);
                }
                adapter.setItems(filteredList);
                adapter.notifyDataSetChanged();
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * Shows the empty message only when nothing is listed yet, so results from an earlier query
     * stay visible.
     */
    private void showEmptyIfNoResults(){
        if(adapter == null || adapter.getItemCount()==0) {
            emptyMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void search(String query) {
        if (boardStore == null) {
            boardStore = (BoardDataHandler) DataFactory.getInstance(DataFactory.DataType.BOARDS);
        }
        if (boardStore.getAllBoards() == null) {
            showEmptyState();
            return;
        }
        // ArrayList.clone gives a shallow copy, so later changes to the store's list do not affect
        // this search.
        final ArrayList boards = (ArrayList) boardStore.getAllBoards().clone();
        // With no activity attached, results are silently dropped.
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> showResults(boards,query));
        }
    }

    private void showEmptyState() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(this::showEmptyIfNoResults);
        }
    }

    /**
     * Empty or null queries are ignored, leaving the current screen as it is.
     */
    public void submitQuery(String query){
        if(!TextUtils.isEmpty(query)){
            search(query);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.fragment_search_org_objective);
        // The base class may return no view; in that case the fields stay null and a later search
        // would fail on them.
        if (v != null) {
            recyclerView = (RecyclerView) v.findViewById(R.id.searchRecyclerView);
            // The layout manager uses the application context, while the divider uses the activity
            // and a smaller drawable.
            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AppHolder.getInstance().getApplication());
            recyclerView.setLayoutManager(layoutManager);
            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL,
                    ContextCompat.getDrawable(BrilaLorApplication.getAppContext(), R.drawable.list_divider_smaller));
            recyclerView.addItemDecoration(dividerItemDecoration);
            emptyMessage = (WBTextView) v.findViewById(R.id.emptyListMessage);
            emptyMessage.setText(R.string.no_item_found);
        }
            return v;
    }

    @Override
    public void onItemClick(BaseViewHolder holder, ListItem item, int position, View view) {
        // Both intent branches cast the activity to WBSuperActivity to pass its from index.
        if (item == null || getActivity() == null) {
            return;
        }
        if (item.getPriority() == ListItem.ItemType.BOARD_WORKSTREAM.ordinal()) {
            final WorkstreamItem workstreamItem = (WorkstreamItem) item;
            // An empty team id counts as 0, so the workstream is treated as personal; non-numeric
            // text throws NumberFormatException.
            final int teamId = TextUtils.isEmpty(workstreamItem.getTeamId()) ? 0 : Integer.parseInt(workstreamItem.getTeamId());
            final int viewMode = BrilaLorApplication.getInstance().getViewMode();
            final boolean isPersonal = teamId == 0;

            // View mode 1 opens the board view with the workstream id and name; any other mode
            // opens the action item list with the same data under different extra keys.
            if (viewMode == 1) {
                final Intent intent = new Intent(getActivity(), BoardViewActivity.class);
                intent.putExtra("type_work_stream" , workstreamItem.getId());
                intent.putExtra("work_stream_name", workstreamItem.getName());
                intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
                intent.putExtra("from_index",((WBSuperActivity)getActivity()).getFromIndex());
                startActivity(intent);
            } else {
                final Intent intent = new Intent(getActivity(), ActionItemListActivity.class);
                intent.putExtra("launch_work_stream_ai_key", workstreamItem.getId());
                intent.putExtra("launch_work_stream_ai_is_personal", isPersonal);
                intent.putExtra("launch_work_stream_name_key", workstreamItem.getName());
                intent.putExtra("from_index",((WBSuperActivity)getActivity()).getFromIndex());
                startActivity(intent);
            }
        } else if (item.getPriority() == ListItem.ItemType.VISUAL_BOARD.ordinal()) {
            // Visual boards are identified to the details screen by the item's id alone.
            final Intent intent = new Intent(getActivity(), BoardDetailsActivity.class);
            intent.putExtra("from_index",((WBSuperActivity)getActivity()).getFromIndex());
            intent.putExtra("board_id", item.getId());
            getActivity().startActivity(intent);
        }
    }
}
