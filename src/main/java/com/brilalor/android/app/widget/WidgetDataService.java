/*
 * Hands the widget list a new WidgetDataProvider, bound to the application context, on each
 * request.
 */
package com.brilalor.android.app.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.WidgetDataProvider;

public class WidgetDataService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetDataProvider(getApplicationContext());
    }
}
