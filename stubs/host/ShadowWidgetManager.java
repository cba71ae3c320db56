/*
 * Stand-in for the widget host's part that Robolectric lacks: on Android,
 * AppWidgetManager.partiallyUpdateAppWidget merges the views into those the host keeps for each
 * widget (or keeps them as they are when it has none yet) and shows the result. Robolectric's own
 * shadow does nothing for it.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
    /**
     * Full updateAppWidget calls don't reset these kept views, unlike Android, where a full update
     * replaces them.
     */
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            RemoteViews merged = kept.get(id);
            if (merged == null) {
                kept.put(id, merged = views.clone());
            } else {
                merged.mergeRemoteViews(views);
            }
            updateAppWidget(id, merged);
        }
    }
}
