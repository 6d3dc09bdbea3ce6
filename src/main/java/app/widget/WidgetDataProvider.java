/*
 * Supplies the rows of a home-screen collection widget from the action items of the today
 * dashboard data. onDataSetChanged reloads the list through DataFactory, and the widget host then
 * calls getCount and getViewAt. items therefore holds whatever the last reload produced, or null
 * when there was no dashboard model, in which case the count is zero. Each row is a new
 * RemoteViews built from a Response item, with a fill-in intent so a click carries that item's id.
 * onCreate and onDestroy do nothing.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.brilalor.android.app.R;

import app.cards.DashboardData;
import app.cards.DashboardFilter;
import app.list.ListItem;
import app.model.PriorityLevel;
import app.model.RagStatus;
import app.model.Response;
import app.model.TaskStatus;
import app.service.DataFactory;

import java.util.List;
import java.util.Locale;

public class WidgetDataProvider implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    /**
     * Null until the first refresh, and again whenever the dashboard model is null; getCount and
     * getViewAt both check for this.
     */
    private List<ListItem> items;

    public WidgetDataProvider(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Each refresh replaces the list wholesale; nothing is loaded in onCreate, so getCount
        // reports 0 until this runs.
        populateTodayData();
    }

    @Override
    public void onDestroy() {
    }

    private void populateTodayData() {
        // The cast assumes the TODAY data type yields a DashboardFilter; any other type would
        // throw ClassCastException here.
        DashboardFilter df = (DashboardFilter) DataFactory.getInstance(DataFactory.DataType.TODAY);
        DashboardData model = df.getData();
        Log.e("widget_debug", "WidgetDataProvider : populateTodayData : model " + model);
        if(model != null) {
            items = model.getActionItems();
        } else {
            items = null;
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        Log.e("widget_debug", "WidgetDataProvider : getViewAt : position " + position);

        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.list_item_action_item_today);

        // A null list, a non-Response item, or a null element gives a blank row of the base layout
        // instead of an exception, since instanceof is false for null.
        if(items == null || !(items.get(position) instanceof Response)) {
            return view;
        }

        Response data = (Response) items.get(position);
        if (data == null) {
            return view;
        }

        view.setTextViewText(R.id.list_item_ai_description, data.getDescription());

        // getWorkstream() is dereferenced without a check. A null or empty name hides the work stream
        // field.
        if (!TextUtils.isEmpty(data.getWorkstream().getName())) {
            view.setViewVisibility(R.id.list_item_ai_work_stream, View.VISIBLE);
            view.setTextViewText(R.id.list_item_ai_work_stream, data.getWorkstream().getName());
        } else {
            view.setViewVisibility(R.id.list_item_ai_work_stream, View.GONE);
        }

        // The priority image is made visible first and hidden again only when getPriorityLevel() matches
        // neither priority value.
        view.setViewVisibility(R.id.list_item_ai_priority_image, View.VISIBLE);

        if (data.getPriorityLevel() == PriorityLevel.HIGH_PRIORITY.getValue()) {
            view.setImageViewResource(R.id.list_item_ai_priority_image, R.drawable.list_highpriority);
        } else if (data.getPriorityLevel() == PriorityLevel.PRIORITY.getValue()) {
            view.setImageViewResource(R.id.list_item_ai_priority_image, R.drawable.list_priority);
        } else {
            view.setViewVisibility(R.id.list_item_ai_priority_image, View.GONE);
        }

        // Comment and attachment counts are formatted with %d in the default locale, so the digits
        // follow that locale.
        if (data.getTotalComments() > 0) {
            view.setViewVisibility(R.id.list_item_ai_comment_count, View.VISIBLE);
            view.setViewVisibility(R.id.list_item_ai_comment_image, View.VISIBLE);
            view.setTextViewText(R.id.list_item_ai_comment_count, String.format(Locale.getDefault(), "%d", data.getTotalComments()));
        } else {
            view.setViewVisibility(R.id.list_item_ai_comment_count, View.GONE);
            view.setViewVisibility(R.id.list_item_ai_comment_image, View.GONE);
        }

        // getTotalAttachments() drives the attachment count and icon, which are shown only when it is
        // positive.
        if (data.getTotalAttachments() > 0) {
            view.setViewVisibility(R.id.list_item_ai_attachment_count, View.VISIBLE);
            view.setViewVisibility(R.id.list_item_ai_attachment_image, View.VISIBLE);
            view.setTextViewText(R.id.list_item_ai_attachment_count, String.format(Locale.getDefault(), "%d", data.getTotalAttachments()));
        } else {
            view.setViewVisibility(R.id.list_item_ai_attachment_count, View.GONE);
            view.setViewVisibility(R.id.list_item_ai_attachment_image, View.GONE);
        }

        // Each row starts from a new RemoteViews, so for codes these helpers do not handle, the
        // layout's default image and background remain.
        applyStateImage(view, data.getState());
        applyRagBackground(data.getRag(), view);

        // fill-in intent merged with the widget's pending intent template
        Intent intent = new Intent();
        // These extras are merged into the pending intent template set on the widget, so a click
        // launches that template's target with this item's id and the update-mode flags.
        intent.putExtra("action_item_id", data.getId());
        intent.putExtra("mode", "update_mode");
        intent.putExtra("from_index", 1);
        intent.putExtra("launched_from_widget", true);
        view.setOnClickFillInIntent(R.id.content_layout, intent);

        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so one view type is reported.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when the list reloads, so they are declared unstable.
        return false;
    }

    private void applyRagBackground(int rag, RemoteViews view) {
        // RED uses the due background colour, AMBER its own colour and GREEN plain white; any
        // other status leaves the layout's background unchanged.
        RagStatus status = RagStatus.fromCode(rag);
        switch (status) {
            case RED:
                view.setInt(R.id.content_layout, "setBackgroundColor", ContextCompat.getColor(context, R.color.due_background_color));
                break;
            case AMBER:
                view.setInt(R.id.content_layout, "setBackgroundColor", ContextCompat.getColor(context, R.color.rag_amber_color));
                break;
            case GREEN:
                view.setInt(R.id.content_layout, "setBackgroundColor", Color.WHITE);
                break;
            default:
                break;
        }
    }

    private void applyStateImage(RemoteViews view, int taskStateCode) {
        // PAUSE, DOING and DONE get blue images and NEXT a grey one; any other state leaves the
        // layout's state image in place.
        TaskStatus state = TaskStatus.fromCode(taskStateCode);
        switch (state) {
            case PAUSE:
                view.setImageViewResource(R.id.list_item_ai_state_image, R.drawable.pause_blue);
                break;
            case DOING:
                view.setImageViewResource(R.id.list_item_ai_state_image, R.drawable.doing_blue);
                break;
            case NEXT:
                view.setImageViewResource(R.id.list_item_ai_state_image, R.drawable.next_grey);
                break;
            case DONE:
                view.setImageViewResource(R.id.list_item_ai_state_image, R.drawable.done_blue);
                break;
            default:
                break;
        }
    }
}
