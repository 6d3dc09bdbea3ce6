/*
 * Bottom sheet offering a row of reaction icons, built from a list of integer reaction types and a
 * tag that travel in the fragment arguments, so they are still there when the fragment is
 * re-created. onCreateView reads both back, and for each listed type from 1 to 5 it gives the
 * matching icon an equal share of the row's width and makes it clickable. A click on one of the
 * five icons reports the view, the sheet's position and the tag to the reaction listener and then
 * closes the sheet.
 */
package app.list;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilalor.android.app.R;

import java.util.ArrayList;
import java.util.List;

public class ReactionSheet extends ClickableBottomSheet {

    private List<Integer> supportedEmojis;
    private String tag;

    public static ReactionSheet newInstance(List<Integer> supportedEmojis, String tag) {
        Bundle arguments = new Bundle();
        // The list must be an ArrayList, or this cast throws ClassCastException; null passes
        // through.
        arguments.putIntegerArrayList("key_supported_emoji_list", (ArrayList<Integer>) supportedEmojis);
        arguments.putString("key_bottom_sheet_tag", tag);

        ReactionSheet fragment = new ReactionSheet();
        fragment.setArguments(arguments);
        return fragment;
    }

    public interface OnReactionListener {
        void onReactionClick(View view, int index, String tag);
    }

    protected OnReactionListener reactionListener;

    public void setReactionListener(OnReactionListener reactionListener) {
        this.reactionListener = reactionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_reaction_bottom_sheet, container, false);

        Bundle args = getArguments();
        if (args != null) {
            supportedEmojis = args.getIntegerArrayList("key_supported_emoji_list");
            tag = args.getString("key_bottom_sheet_tag");
        }

        // With no list or an empty list the layout is returned as inflated, with no icon made
        // clickable.
        if (supportedEmojis == null || supportedEmojis.isEmpty()) return view;

        LinearLayout linearLayout = view.findViewById(R.id.add_reaction_layout);
        // The weight sum equals the number of types, and each configured icon gets width 0 and
        // weight 1, so with 3 types each takes a third of the row. All icons share one
        // LayoutParams object.
        linearLayout.setWeightSum(supportedEmojis.size());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        for (int i=0; i<supportedEmojis.size(); i++) {
            // Unboxing here throws NullPointerException if the list holds a null element.
            int emoType = supportedEmojis.get(i);

            // Types outside 1 to 5 are skipped, and a repeated type sets up the same icon again.
            switch (emoType) {
                case 1: {
                    ImageView iv = view.findViewById(R.id.like_reaction);
                    iv.setLayoutParams(linearLayoutParams);
                    iv.setOnClickListener(this);
                    break;
                }
                case 2: {
                    ImageView iv = view.findViewById(R.id.clap_reaction);
                    iv.setLayoutParams(linearLayoutParams);
                    iv.setOnClickListener(this);
                    break;
                }
                case 3: {
                    ImageView iv = view.findViewById(R.id.party_reaction);
                    iv.setLayoutParams(linearLayoutParams);
                    iv.setOnClickListener(this);
                    break;
                }
                case 4: {
                    ImageView iv = view.findViewById(R.id.heart_reaction);
                    iv.setLayoutParams(linearLayoutParams);
                    iv.setOnClickListener(this);
                    break;
                }
                case 5: {
                    ImageView iv = view.findViewById(R.id.hundred_reaction);
                    iv.setLayoutParams(linearLayoutParams);
                    iv.setOnClickListener(this);
                    break;
                }
            }

        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.add_reaction_layout);

            // Sets the reaction row's height each time the sheet starts, looked up through the
            // dialog that holds the sheet's content.
            bottomSheet.getLayoutParams().height = (int) getResources().getDimension(R.dimen.seventy_two_dp);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on other views, or any click with no reaction listener set, do nothing and leave
        // the sheet open.
        if (reactionListener != null
                && (id == R.id.like_reaction || id == R.id.clap_reaction || id == R.id.party_reaction
                || id == R.id.heart_reaction || id == R.id.hundred_reaction)) {
            // position is whatever setPosition last stored, or -1 if it was never called.
            reactionListener.onReactionClick(v, position, tag);
            dismissSheet();
        }

    }
}
