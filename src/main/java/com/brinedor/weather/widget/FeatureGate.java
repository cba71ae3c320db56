/*
 * Reports whether any WidgetProvider widget is placed by asking AppWidgetManager for its ids.
 */
package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.brinedor.weather.widget.receiver.WidgetProvider;

/**
 * On while at least one widget is placed: with no widget there is nothing to refresh.
 */
public class FeatureGate {
    public static boolean isEnabled() {
        // Needs App.onCreate to have run, since the Context comes from App.getInstance. A null id
        // array counts as no widget.
        App app = App.getInstance();
        int[] ids = AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, WidgetProvider.class));
        return ids != null && ids.length > 0;
    }
}
