/*
 * Lets the user pick a work stream and one of its columns, then hands the choice back to the
 * calling activity. onCreate reads the current work stream, column and team ids from the intent
 * and uses them as the starting selection, then loadWorkStreams fetches the list through a
 * BoardRequest. On success, updateUi sorts the list, groupWorkStreams builds team rows into
 * allTeams, and populateList flattens them into adapter rows with the selection flagged. Search
 * text narrows allTeams into filteredTeams, and row clicks or onColumnSelected change the
 * selection and redraw whichever list is showing. The update menu action compares the selection
 * with the starting ids and finishes with RESULT_OK and extras, or with RESULT_CANCELED.
 */
package com.brilalor.android.app.teamwork;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.board.BoardRequest;
import app.callback.EmptyResponseListener;
import app.callback.ErrorInfo;
import app.callback.ResponseListener;
import com.brilalor.android.app.R;
import com.brilalor.android.app.common.CustomSwipeToRefresh;
import com.brilalor.android.app.common.WBSuperActivity;
import com.brilalor.android.app.widgets.WBEditText;
import dialog.AlertDialogBuilder;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.model.Chapter;
import app.model.Filter;
import app.model.Playlist;
import app.request.AppHolder;
import app.request.CompositeKey;
import app.request.DialogUtils;
import app.service.DataFactory;
import sorting.WorkStreamComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Acts as its own click, pull-to-refresh and adapter row-click listener, so every user input is
 * routed back into the selection fields below.
 */
public class SelectNewWorkStreamActivity extends WBSuperActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MultiTypeAdapter.ItemClickListener2 {

    private BoardRequest boardView;
    /**
     * Starting work stream id, kept as a String so it can be compared directly with Chapter ids
     * and with selectedWorkStreamId when deciding whether anything changed.
     */
    private String workStreamId;
    private int columnId;
    private int teamId;
    private List<Chapter> workStreams;
    private ResponseListener boardListener;
    private WBEditText searchInput;
    private View noResultLabel, crossIcon;
    private MultiTypeAdapter adapter;
    private RecyclerView recyclerView;
    private String selectedWorkStreamId = "0";
    private String selectedColumnId = "0";
    /**
     * Stays null until the first successful load, and filterList returns early while it is null.
     */
    private ArrayList<Playlist> allTeams = null;
    /**
     * Result of the last non-empty search; selectWorkStream and onColumnSelected redraw from it
     * while the search box holds text.
     */
    private ArrayList<Playlist> filteredTeams = null;
    /**
     * Row index of the selected work stream in the full flattened list, written by populateList
     * and used to scroll back to it.
     */
    private int scrollPosition = 0;
    private CustomSwipeToRefresh swipeRefresh;
    /**
     * Refresh is only allowed while the search box is empty, and the clear icon only shows while
     * it has text; filtering runs synchronously between showProgress and hideProgress.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                swipeRefresh.setEnabled(true);
                crossIcon.setVisibility(View.GONE);
            } else {
                swipeRefresh.setEnabled(false);
                crossIcon.setVisibility(View.VISIBLE);
            }

            showProgress();

            filterList(s.toString());

            hideProgress();
        }

        public void afterTextChanged(Editable s) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_workstream);

        readIntentExtras();
        // Seeding the selection with the starting ids means pressing update without changing
        // anything takes the RESULT_CANCELED branch.
        selectedWorkStreamId = workStreamId;
        selectedColumnId = String.valueOf(columnId);

        setupToolbar();
        bindViews();

        loadWorkStreams();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0, so an absent work stream id becomes the string "0".
            workStreamId = String.valueOf(intent.getIntExtra("work_stream_id", 0));
            columnId = intent.getIntExtra("column_id", 0);
            teamId = intent.getIntExtra("team_id", 0);
        }
    }

    /**
     * Reuses one BoardRequest from DataFactory, and creates the shared listener only on the first
     * call. The composite key's second part, "workstream_list", is what onSuccess and onError
     * check to recognise this request.
     */
    private void loadWorkStreams() {
        if (boardView == null) {
            boardView = (BoardRequest) DataFactory.getInstance(DataFactory.DataType.BOARD_VIEW);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("team_work_id", workStreamId);
        CompositeKey compositeKey = new CompositeKey("board_view", "workstream_list");
        boardView.setParams(params);
        boardView.setKey(compositeKey);
        if (boardListener == null) {
            initListener();
        }
        boardView.setListener(boardListener);
        boardView.execute(true);
    }

    /**
     * Callers must call setResult before this, because it only finishes and plays the slide-out-up
     * animation.
     */
    private void finishWithResult() {
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
    }

    /**
     * Shown by the update action when the chosen work stream has columns but no column is selected
     * (column id 0).
     */
    private void showEmptyColumnDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(R.string.app_name)
                .setMessage(R.string.text_message_empty_column)
                .setPositiveButton((i, i1) -> {
                    i.dismiss();
                });
        dialog.show();
    }

    private void initListener() {
        boardListener = new EmptyResponseListener() {
            @Override
            public void onSuccess(Object data) {

                hideProgress();

                CompositeKey key = (CompositeKey) data;

                if ("workstream_list".equals(key.getSecond())) {

                    runOnUiThread(this::updateUi);
                }
            }

            // When the list is null it keeps any rows already in the adapter visible and only
            // shows the empty label if there are none. Sorting with WorkStreamComparator comes
            // before grouping, because groupWorkStreams only merges neighbouring entries with the
            // same team id.
            private void updateUi() {
                workStreams = boardView.getWorkstreams();
                if (workStreams != null) {
                    noResultLabel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    allTeams = new ArrayList<>();
                    workStreams.sort(new WorkStreamComparator());
                    groupWorkStreams();

                    // Team rows are then put in Playlist's natural order.
                    if (allTeams != null && allTeams.size() > 0) {
                        Collections.sort(allTeams);
                    }

                    populateList(allTeams);
                    recyclerView.scrollToPosition(scrollPosition);
                } else if (adapter != null && adapter.getItemCount() != 0) {
                    noResultLabel.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noResultLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                showProgress();
            }

            // A network error shows the internet dialog whatever the key is; other errors are
            // reported only for the work stream request. Progress is hidden in both cases.
            @Override
            public void onError(ErrorInfo errorInfo, Object data) {

                if (DialogUtils.isNetworkError(errorInfo)) {
                    runOnUiThread(this::showCheckInternetDialog);
                } else if (data instanceof CompositeKey) {
                    CompositeKey key = (CompositeKey) data;
                    if ("workstream_list".equals(key.getSecond())) {
                        showFetchError();
                    }
                }

                hideProgress();
            }

            private void showCheckInternetDialog() {
                AlertDialogBuilder dialog = new AlertDialogBuilder(SelectNewWorkStreamActivity.this);
                dialog.setTitle(R.string.app_name)
                        .setMessage(R.string.text_message_check_internet)
                        .setPositiveButton((i, i1) -> {
                            i.dismiss();
                        });
                dialog.show();
            }

            @Override
            public void onRetry() {
                showUnauthorisedDialogAsync();
            }
        };
    }

    private void bindViews() {
        searchInput = findViewById(R.id.search_assignee);
        searchInput.addTextChangedListener(searchWatcher);
        ImageView searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        crossIcon = findViewById(R.id.cross_icon);
        crossIcon.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // Pull-to-refresh goes to onRefresh, and both the search and clear icons go to onClick.
        recyclerView.setLayoutManager(new LinearLayoutManager(AppHolder.getInstance().getApplication(), RecyclerView.VERTICAL, false));
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);
        noResultLabel = findViewById(R.id.no_result_label);
    }

    /**
     * The error dialog is posted with runOnUiThread because it is reached from the request
     * listener's onError.
     */
    private void showFetchError() {

        runOnUiThread(this::showFetchErrorDialog);
    }

    private void showFetchErrorDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(R.string.app_name)
                .setMessage(R.string.error_fetch_work_stream)
                .setPositiveButton((i1, i2) -> {
                    i1.dismiss();
                });
        dialog.show();
    }

    // Flattens teams and their work streams into adapter rows, marking the current selection.
    @SuppressLint("NotifyDataSetChanged")
    private void populateList(final ArrayList<Playlist> teams) {

        // Each team row is followed directly by its work stream rows. For example, teams A with
        // [x, y] and B with [z] give rows A, x, y, B, z; if z is selected, scrollPosition becomes
        // 4.
        ArrayList<ListItem> items = new ArrayList<>();

        for (int i = 0; i < teams.size(); i++) {

            Playlist e = teams.get(i);
            items.add(e);

            ArrayList<Chapter> chapters = e.getWorkStreams();

            if (chapters != null && chapters.size() > 0) {
                for (int j = 0; j < chapters.size(); j++) {

                    Chapter t = chapters.get(j);

                    // Every other work stream has its flag cleared, so an earlier selection stops
                    // being marked when the selection changes.
                    if (t.getId().equals(selectedWorkStreamId)) {

                        t.setBookmarked(true);
                        // items.size() before t is added equals t's own row index. If the
                        // selection is not among these rows, scrollPosition keeps its old value.
                        scrollPosition = items.size();
                    } else {

                        t.setBookmarked(false);
                    }

                    if (t.getFilters() != null && t.getFilters().size() > 0) {
                        for (int k = 0; k < t.getFilters().size(); k++) {
                            Filter filter = (Filter) t.getFilters().get(k);
                            // A column is marked active only when its id string equals
                            // selectedColumnId, so "0" leaves every column inactive.
                            filter.setActive(filter.getId().equals(selectedColumnId));
                        }
                    }

                    items.add(t);
                }
            }
        }

        // The adapter is created once and later calls only swap its items; the whole data set is
        // reported as changed because the row list is replaced.
        if (adapter == null) {
            adapter = new MultiTypeAdapter(this, this);
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matching is a case-insensitive literal substring test, since Pattern.quote makes regex
     * characters in the text match as typed. A matching team name keeps the whole team; otherwise
     * the team is kept with only its matching work streams. For example, "des" keeps team "Design"
     * whole, and keeps team "Ops" with ["Deploy", "design review"] as Ops with only "design
     * review".
     */
    private synchronized void filterList(String text) {

        if (allTeams == null) {
            return;
        }

        // Empty text restores the full list and scrolls back to the selected work stream.
        if (TextUtils.isEmpty(text)) {

            noResultLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            populateList(allTeams);
            recyclerView.scrollToPosition(scrollPosition);
            return;
        }

        // ArrayList.clone is shallow, so the Chapter objects stay shared with allTeams, and
        // bookmark flags set while a filter is shown also apply to the full list.
        ArrayList<Playlist> teams = (ArrayList<Playlist>) allTeams.clone();

        filteredTeams = new ArrayList<>();

        for (int i = 0; i < teams.size(); i++) {

            Playlist team = teams.get(i);
            Playlist tempTeam;
            try {

                tempTeam = (Playlist) team.clone();

                if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(tempTeam.getTeamName()).find()) {

                    filteredTeams.add(tempTeam);
                } else if (team.getWorkStreams() != null && team.getWorkStreams().size() > 0) {

                    List<Chapter> chapters = (List<Chapter>) team.getWorkStreams().clone();

                    ArrayList<Chapter> filteredWorkStreams = new ArrayList<>();

                    for (int j = 0; j < chapters.size(); j++) {
                        Chapter chapter = chapters.get(j);
                        if (Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE).matcher(chapter.getName()).find()) {
                            filteredWorkStreams.add(chapter);
                        }
                    }

                    if (filteredWorkStreams.size() > 0) {
                        tempTeam.setWorkStreams(filteredWorkStreams);
                        filteredTeams.add(tempTeam);
                    }
                }

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }


        // With no matches, only the visibility changes and the adapter keeps its previous rows.
        if (filteredTeams.size() > 0) {

            populateList(filteredTeams);
            // Filtered results start at the top, because scrollPosition indexes rows of the full
            // list.
            recyclerView.scrollToPosition(0);
            recyclerView.setVisibility(View.VISIBLE);
            noResultLabel.setVisibility(View.GONE);
        } else {

            recyclerView.setVisibility(View.GONE);
            noResultLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(BaseViewHolder viewHolder, ListItem item, int position, View view) {

        // Only rows tagged AI_WORKSTREAM by groupWorkStreams change the selection, so team rows do
        // nothing.
        if (item.getPriority() == ListItem.ItemType.AI_WORKSTREAM.ordinal()) {
            Chapter chapter = (Chapter) item;
            selectWorkStream(chapter.getId(),chapter.getTeamId());
        }
    }

    private void setupToolbar() {
        initToolbar();

        setToolbarTitle("Workstream");
    }

    @Override
    public void onRefresh() {
        loadWorkStreams();
        // The refresh indicator is cleared as soon as the request starts, not when it finishes;
        // progress is handled by the listener.
        swipeRefresh.setRefreshing(false);
    }

    // Groups consecutive work streams of the same team under one team row.
    public void groupWorkStreams() {

        // A null workStreamName marks the first iteration, so the first chapter always opens a
        // group. The local workStreamId shadows the field and holds the current group's team id.
        String workStreamName = null ;
        Playlist team = null ;
        ArrayList<Chapter> chapterList = null ;
        int workStreamId = -1 ;

        for (int i = 0 ; i < workStreams.size() ; i++) {

            Chapter chapter = workStreams.get(i);
            chapter.setPriority(ListItem.ItemType.AI_WORKSTREAM.ordinal());

            // When the team id changes, the previous group is flushed into allTeams. Team ids [1,
            // 1, 2] give team 1 with two work streams and team 2 with one.
            if (workStreamName == null || workStreamId != chapter.getTeamId()) {

                if (team != null){
                    team.setWorkStreams(chapterList);
                    team.setPriority(ListItem.ItemType.AI_TEAM.ordinal());
                    allTeams.add(team);
                }
                team = new Playlist();
                chapterList = new ArrayList<>();
                // The team row's name is the first chapter's title in the group.
                workStreamName = chapter.getTitle();
                workStreamId = chapter.getTeamId();
                team.setId(String.valueOf(workStreamId));
                team.setTeamName(workStreamName);

            }
            chapterList.add(chapter);

            // The final group is flushed after the last element, and an empty list adds no teams.
            // allTeams must already be non-null, which updateUi ensures.
            if (workStreams.size() == i + 1 && team != null) {
                team.setWorkStreams(chapterList);
                team.setPriority(ListItem.ItemType.AI_TEAM.ordinal());
                allTeams.add(team);
            }
        }
    }

    /**
     * Changes only the column, keeping the chosen work stream, then redraws whichever list matches
     * the search box state.
     */
    public void onColumnSelected(String id) {
        selectedColumnId = id;

        if (TextUtils.isEmpty(Objects.requireNonNull(searchInput.getText()).toString())) {

            populateList(allTeams);
        } else {
            populateList(filteredTeams);
        }
    }

    public void selectWorkStream(String id, int teamId) {
        selectedWorkStreamId = id;
        // Choosing a work stream resets the column to "0". The update action rejects that for a
        // work stream that has columns.
        selectedColumnId = "0";
        this.teamId = teamId;

        if (TextUtils.isEmpty(searchInput.getText().toString())) {

            populateList(allTeams);
        } else {
            populateList(filteredTeams);
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.hideKeyboard(recyclerView);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cross_icon) {
            // Clearing the text fires searchWatcher, which restores the full list and re-enables
            // refresh.
            searchInput.setText("");
        } else if (v.getId() == R.id.search_icon) {
            searchInput.performClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_update) {
            DialogUtils.hideKeyboard(recyclerView);
            Intent intent = new Intent();
            // Only a change in work stream or column returns data. For example, starting at work
            // stream 5 with column 12 and ending on the same pair cancels. Both selected ids must
            // parse as integers.
            if (!selectedWorkStreamId.equals(workStreamId) || columnId != Integer.parseInt(selectedColumnId)) {
                String newWorkStreamId = selectedWorkStreamId;
                intent.putExtra("work_stream_id", Integer.parseInt(newWorkStreamId));
                int newColumnId = Integer.parseInt(selectedColumnId);
                intent.putExtra("column_id", newColumnId);
                intent.putExtra("team_id", this.teamId);
                // Defaults to empty and is replaced only if a column of the chosen work stream has
                // the selected id.
                intent.putExtra("column_name", "");
                // The lookup uses the full unfiltered list, and the team and work stream names are
                // added only when the id is found.
                for (int i = 0; i < workStreams.size(); i++) {

                    if (workStreams.get(i).getId().equals(newWorkStreamId)) {

                        Chapter chapter = workStreams.get(i);

                        if (chapter.getFilters() != null && chapter.getFilters().size() > 0) {
                            if (newColumnId == 0) {
                                // Returns without setting a result, so the activity stays open for
                                // the user to choose a column.
                                showEmptyColumnDialog();
                                return true;
                            }
                            for (int j = 0; j < chapter.getFilters().size(); j++) {
                                Filter filter = (Filter) chapter.getFilters().get(j);
                                if (newColumnId == Integer.parseInt(filter.getId())) {
                                    intent.putExtra("column_name", filter.getName());
                                }
                            }
                        }

                        intent.putExtra("team_name", chapter.getTitle());
                        intent.putExtra("work_stream_name", chapter.getName());

                        break;
                    }
                }

                setResult(Activity.RESULT_OK, intent);
                finishWithResult();
            } else {
                // The cancelled path finishes without the slide-out animation that
                // finishWithResult plays.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
