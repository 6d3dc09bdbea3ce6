/*
 * Bottom sheet that lists the users behind each reaction, with one tab per reaction key.
 * newInstance serializes a key-to-users map into the fragment arguments, and onCreateView reads it
 * back. onCreateView binds a tab per entry in ascending key order and preloads the list with the
 * first entry's users. Tab clicks reach onClick, which swaps the adapter's users and leaves only
 * the clicked tab's indicator visible. The indicator views and the map captured in onCreateView
 * are shared with onClick, so clicks rely on onCreateView having run.
 */
package app.list;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TaskItem;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brilalor.android.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReactedUsersSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Starts empty and takes the first list handed to setDefaultUsers; it is replaced again only
     * while the held list is still empty.
     */
    private List<TaskItem> allUsers = new ArrayList<>();
    /**
     * Keyed as in the switch in onCreateView; read from the arguments there and looked up again by
     * onClick.
     */
    private TreeMap<Integer, List<TaskItem>> usersByReaction;
    private CommentsAdapter adapter;
    private RecyclerView reactionList;
    /**
     * Selected-indicator views inside each tab; they stay null for reactions absent from the map.
     */
    private View likeTab, clapTab, partyTab, heartTab, hundredTab;
    // Remembers whether a tab has been shown already. Used to perform add selection action for
    // the first tab.
    private boolean selectionShown;

    /**
     * Swaps the adapter's data, redraws every row, then scrolls to the top so the new tab's list
     * doesn't open mid-scroll.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showUsers(List<TaskItem> users) {
        adapter.setUsers(users);
        adapter.notifyDataSetChanged();
        reactionList.scrollToPosition(0);
    }

    /**
     * Only the first call makes the indicator visible; later calls just keep the flag set, so only
     * the lowest-keyed tab starts highlighted.
     */
    private void markSelected(View tab) {
        if (!selectionShown) {
            tab.setVisibility(View.VISIBLE);
        }
        selectionShown = true;
    }

    /**
     * Shows the first indicator and hides the rest; nulls are skipped because tabs for absent
     * reactions never had their indicator looked up.
     */
    private void showOnly(View toShow, View... fellowTabs) {
        if (toShow != null) {
            toShow.setVisibility(View.VISIBLE);
        }

        if (fellowTabs != null && fellowTabs.length > 0) {
            for (View tab : fellowTabs) {
                if (tab != null) {
                   tab.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Puts the user count and reaction icon (drawn at the right end) on the tab, gives it weight 1
     * through the shared layout params, and routes its clicks to onClick.
     */
    private void bindTab(LinearLayout tab, LinearLayout.LayoutParams layoutParams, TextView userCount, List<TaskItem> users, int icon) {
        userCount.setText(String.valueOf(users.size()));
        userCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        tab.setLayoutParams(layoutParams);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(this);
    }

    /**
     * Example: keys 2 and 4 with 3 and 5 users; the loop visits 2 first and allUsers becomes its 3
     * users, then the call for 4 leaves it alone because the list is no longer empty.
     */
    private void setDefaultUsers(List<TaskItem> users) {
        if (allUsers.isEmpty()) {
            allUsers = users;
        }
    }

    /**
     * The map goes into the arguments bundle under the key onCreateView reads, so it travels with
     * the fragment's arguments.
     */
    public static ReactedUsersSheet newInstance(TreeMap<Integer, List<TaskItem>> data) {
        Bundle args = new Bundle();
        args.putSerializable("key_emoji_data", data);

        ReactedUsersSheet sheet = new ReactedUsersSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reacted_users_bottom_sheet, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast; the value is the map stored by newInstance.
            usersByReaction = (TreeMap<Integer, List<TaskItem>>) bundle.getSerializable("key_emoji_data");
        }

        if(usersByReaction != null && usersByReaction.size() > 0) {

            LinearLayout tabParent = view.findViewById(R.id.emoji_tab_layout);
            // Each bound tab has weight 1 and the sum equals the entry count, so three reactions
            // give each tab a third of the width.
            tabParent.setWeightSum(usersByReaction.size());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout tab;
            View indicator;
            TextView userCount;

            // TreeMap iterates in ascending key order, which decides the tab that markSelected and
            // setDefaultUsers treat as first.
            for (Map.Entry<Integer, List<TaskItem>> tabData : usersByReaction.entrySet()) {
                List<TaskItem> users = tabData.getValue();

                // Keys: 1 like, 2 clap, 3 party, 4 heart, 5 hundred
                switch (tabData.getKey()) {
                    case 1:
                        tab = view.findViewById(R.id.like_reaction);
                        userCount = tab.findViewById(R.id.users_count);
                        likeTab = tab.findViewById(R.id.selected_indicator);
                        bindTab(tab, layoutParams, userCount, users, R.drawable.like_reaction);
                        markSelected(likeTab);
                        setDefaultUsers(users);
                        break;

                    case 2:
                        tab = view.findViewById(R.id.clap_reaction);
                        userCount = tab.findViewById(R.id.users_count);
                        clapTab = tab.findViewById(R.id.selected_indicator);
                        bindTab(tab, layoutParams, userCount, users, R.drawable.clap_reaction);
                        markSelected(clapTab);
                        setDefaultUsers(users);
                        break;

                    case 3:
                        tab = view.findViewById(R.id.party_reaction);
                        userCount = tab.findViewById(R.id.users_count);
                        partyTab = tab.findViewById(R.id.selected_indicator);
                        bindTab(tab, layoutParams, userCount, users, R.drawable.party_reaction);
                        markSelected(partyTab);
                        setDefaultUsers(users);
                        break;

                    case 4:
                        tab = view.findViewById(R.id.heart_reaction);
                        userCount = tab.findViewById(R.id.users_count);
                        heartTab = tab.findViewById(R.id.selected_indicator);
                        bindTab(tab, layoutParams, userCount, users, R.drawable.heart_reaction);
                        markSelected(heartTab);
                        setDefaultUsers(users);
                        break;

                    case 5:
                        tab = view.findViewById(R.id.hundred_reaction);
                        userCount = tab.findViewById(R.id.users_count);
                        hundredTab = tab.findViewById(R.id.selected_indicator);
                        bindTab(tab, layoutParams, userCount, users, R.drawable.hundred_reaction);
                        markSelected(hundredTab);
                        setDefaultUsers(users);
                        break;
                }
            }
        }

        // The adapter is built after the loop so it starts with the default users chosen there; a
        // missing or empty map leaves it with an empty list.
        reactionList = view.findViewById(R.id.users_recycler_view);
        reactionList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new CommentsAdapter(getActivity(), allUsers, null);
        reactionList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Height comes from a dimension resource and is written into the layout's existing
            // params once the dialog exists.
            int height = (int) getResources().getDimension(R.dimen.dp_300);
            View layout = dialog.findViewById(R.id.reacted_users_layout);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = height;
        }
    }

    @Override
    public void onClick(View v) {
        // These ids are the tab containers looked up in onCreateView, and each branch reads the
        // map with the same key as that tab's case.
        int id = v.getId();
        if (id == R.id.like_reaction) {
            showUsers(usersByReaction.get(1));
            showOnly(likeTab, clapTab, partyTab, heartTab, hundredTab);

        } else if (id == R.id.clap_reaction) {
            showUsers(usersByReaction.get(2));
            showOnly(clapTab, likeTab, partyTab, heartTab, hundredTab);

        } else if (id == R.id.party_reaction) {
            showUsers(usersByReaction.get(3));
            showOnly(partyTab, likeTab, clapTab, heartTab, hundredTab);

        } else if (id == R.id.heart_reaction) {
            showUsers(usersByReaction.get(4));
            showOnly(heartTab, likeTab, clapTab, partyTab, hundredTab);

        } else if (id == R.id.hundred_reaction) {
            showUsers(usersByReaction.get(5));
            showOnly(hundredTab, likeTab, clapTab, partyTab, heartTab);

        }
    }
}
