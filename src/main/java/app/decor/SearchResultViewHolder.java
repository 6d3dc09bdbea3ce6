/*
 * Binds an ObjectiveItem as a search result row whose layout depends on the item's priority,
 * compared against the ListItem.ItemType ordinals: user rows show a profile picture and goal and
 * team rows show a coloured percentage. Each bind creates one click listener that captures the
 * current position and item and attaches it to the row and, when there is an image, to the
 * picture. onItemClick opens the member profile for picture clicks and forwards every other click
 * to the adapter's listener.
 */
package app.decor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.brilalor.android.app.R;
import com.brilalor.android.app.BrilaLorApplication;
import com.brilalor.android.app.memberprofile.MemberProfileActivity;
import com.brilalor.android.app.objectives.OrgObjectivesActivity;
import com.brilalor.android.app.widgets.WBTextView;

import image.ImageLoader;
import app.list.BaseViewHolder;
import app.list.ListItem;
import app.list.MultiTypeAdapter;
import app.util.ServerConfig;

public class SearchResultViewHolder extends BaseViewHolder {
    private final WBTextView headerText, subHeaderText;
    private final WBTextView goalPercentageText;
    private final NetworkImageView userPic;

    public SearchResultViewHolder(Activity context, View itemView) {
        super(context, itemView);
        // Full width with height from content, replacing whatever layout params the inflated view
        // had.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headerText = (WBTextView)itemView.findViewById(R.id.tvObjectiveHeader);
        subHeaderText = (WBTextView)itemView.findViewById(R.id.tvObjectiveSubHeader);
        goalPercentageText = itemView.findViewById(R.id.tvGoalPercentage);
        userPic = itemView.findViewById(R.id.userPic);
    }

    private void onItemClick(final MultiTypeAdapter.ItemClickListener2 clickListener, final ListItem item, final int position, final View v){
        // The picture counts as a profile link only when its tag is a String; bind sets that tag
        // to the item's yes/no value, or to null when there is no image.
        if(v.getId() == R.id.userPic && v.getTag() instanceof String){

            final Intent searchgoalIntent = new Intent(v.getContext(), MemberProfileActivity.class);
            // The cast requires the host activity to be an OrgObjectivesActivity; any other host
            // throws ClassCastException here.
            searchgoalIntent.putExtra("from_index", ((OrgObjectivesActivity) getHostActivity()).getFromIndex());
            searchgoalIntent.putExtra("key_profile_id", String.valueOf(v.getTag()));
            v.getContext().startActivity(searchgoalIntent);
        } else {
            clickListener.onItemClick(this,item,position,v);
        }
    }

    @Override
    public void bind(final int position, final ListItem item, final MultiTypeAdapter.ItemClickListener2 itemClickListener) {
        // Recreated on every bind so the captured position and item match the row currently shown.
        final View.OnClickListener clickListener = v -> onItemClick(itemClickListener, item, position, v);
        final ObjectiveItem objectiveItem = (ObjectiveItem)item;

        if(objectiveItem != null) {
            // The priority field carries the row's view type as an ItemType ordinal.
            int viewType = objectiveItem.getPriority();

            itemView.setOnClickListener(clickListener);
            headerText.setText(objectiveItem.getIntervalValue());

            // Joins metric data and narrative into one line, with the literal string "null"
            // counted as missing: "Sales" and "Q3 plan" give "Sales: Q3 plan", either one alone
            // gives just that one, and neither gives an empty string that clears the previous
            // row's text.
            String subHeaderFinal = "";
            if (!TextUtils.isEmpty(objectiveItem.getNarrative())) {
                if (TextUtils.isEmpty(objectiveItem.getMetricData()) || TextUtils.equals("null",objectiveItem.getMetricData())) {
                    subHeaderFinal = objectiveItem.getNarrative();
                } else {
                    subHeaderFinal = objectiveItem.getMetricData() + ": " + objectiveItem.getNarrative();
                }
            } else if (!TextUtils.isEmpty(objectiveItem.getMetricData()) && !TextUtils.equals("null",objectiveItem.getMetricData())) {
                subHeaderFinal = objectiveItem.getMetricData();
            }
            subHeaderText.setText(subHeaderFinal);

            if(ListItem.ItemType.SEARCH_USER.ordinal() == viewType){
                userPic.setVisibility(View.VISIBLE);

                String intervalUnit = objectiveItem.getIntervalUnit();
                // The default image is chosen from the header value; -1 means none, and the
                // previously set default then stays.
                int drawableId = BrilaLorApplication.getDefaultImageResId(objectiveItem.getIntervalValue());
                if(drawableId != -1)
                    userPic.setDefaultImageResId(drawableId);

                if(!TextUtils.isEmpty(intervalUnit)) {
                    String url;
                    // Any string containing "http" anywhere is used as is; otherwise base URL and
                    // path are joined with no separator added, so any slash between them has to
                    // come from one of the two strings.
                    if (intervalUnit.contains("http")) {
                        url = intervalUnit;
                    } else {
                        // relative paths are resolved against the server base URL
                        url = String.format("%s%s", ServerConfig.getInstance().getBaseUrl(), intervalUnit);
                    }
                    userPic.setOnClickListener(clickListener);
                    userPic.setTag(objectiveItem.getYesNoValue());
                    ImageLoader.getInstance().loadImage(url, userPic);
                } else {
                    // With no image the picture stops handling clicks and loses its tag and URL,
                    // so a reused row neither opens the previous user's profile nor shows their
                    // picture.
                    userPic.setOnClickListener(null);
                    userPic.setClickable(false);
                    userPic.setTag(null);
                    userPic.setImageUrl(null, null);
                }
            } else{
                userPic.setVisibility(View.GONE);
            }

            // Goal and team rows show the progress text coloured from the item's count; all other
            // types hide it.
            if(ListItem.ItemType.SEARCH_GOAL.ordinal() == viewType || ListItem.ItemType.SEARCH_TEAM.ordinal() == viewType){
                goalPercentageText.setVisibility(View.VISIBLE);
                goalPercentageText.setText(objectiveItem.getProgress());
                goalPercentageText.setTextColorFromModel(objectiveItem.getCount());
            } else {
                goalPercentageText.setVisibility(View.GONE);
            }
        }
    }
}
