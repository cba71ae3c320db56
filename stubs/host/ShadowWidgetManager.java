/*
 * Stand-in for the widget host's part that Robolectric lacks: on Android,
 * AppWidgetManager.updateAppWidget(ComponentName, RemoteViews) updates every placed widget of
 * that provider. Robolectric's own shadow does nothing for that form.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
