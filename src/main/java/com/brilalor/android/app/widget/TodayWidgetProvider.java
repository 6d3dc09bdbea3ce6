/*
 * Drives a home-screen widget whose list rows come from WidgetDataService. onUpdate rebuilds the
 * layout for each widget id, binding the list to that service, an empty-state view and a click
 * template that opens ActionItemDetailsActivity. sendRefreshBroadcast sends an explicit update
 * broadcast flagged with refresh_data; onReceive sees the flag and tells every instance of this
 * provider that its list data changed, so the list reloads rows without the layout being rebuilt.
 */
package com.brilalor.android.app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brilalor.android.app.R;
import com.brilalor.android.app.actionitem.ActionItemDetailsActivity;

import androidx.core.app.TaskStackBuilder;

/**
 * Implementation of App Widget functionality.
 */
public class TodayWidgetProvider extends AppWidgetProvider {

    private static void setupListAdapter(Context context, RemoteViews views) {
        views.setRemoteAdapter(R.id.widget_list_View, new Intent(context, WidgetDataService.class));
        views.setEmptyView(R.id.widget_list_View, R.id.empty_list_message);
        Intent clickIntent = new Intent(context, ActionItemDetailsActivity.class);
        // One template serves all rows: FLAG_MUTABLE lets each row's fill-in intent add its own
        // extras, and FLAG_UPDATE_CURRENT with request code 0 replaces an earlier template's
        // extras instead of making another.
        PendingIntent clickTemplate = TaskStackBuilder.create(context)
                .addNextIntent(clickIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.widget_list_View, clickTemplate);
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.today_widget);

        setupListAdapter(context, views);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra("refresh_data", true);
        intent.setComponent(new ComponentName(context, TodayWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            boolean refreshData = intent.getBooleanExtra("refresh_data", false);
            // Only broadcasts carrying refresh_data trigger the data reload; system update
            // broadcasts lack it and go straight to super.
            if (refreshData) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.notifyAppWidgetViewDataChanged(
                        appWidgetManager.getAppWidgetIds(new ComponentName(context, TodayWidgetProvider.class)),
                        R.id.widget_list_View);
            }
        }
        // Called for every broadcast so the base class still dispatches standard widget events
        // such as onUpdate.
        super.onReceive(context, intent);
    }
}
