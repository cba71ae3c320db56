/*
 * On screen-on broadcasts, triggers a refresh only if at least ten minutes have passed since the
 * last one it triggered, tracked as a wall-clock timestamp in preferences; screen-off is received
 * and ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.PrefsHelper;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";
    /**
     * 1000 * 60 * 10 = 600,000 ms, ten minutes.
     */
    private static final long REFRESH_INTERVAL_MS = 1000 * 60 * 10;


    public ScreenListenerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || null == intent.getAction()) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_OFF:
                break;
            case Intent.ACTION_SCREEN_ON:
                refreshIfStale(context);
                break;
        }
    }

    private void refreshIfStale(Context context) {
        // Defaults to 0 on first run, so the gap is huge and the first screen-on always refreshes.
        long lastScreenOn = PrefsHelper.getLong(context, "screen_on", 0);
        long current = System.currentTimeMillis();

        // Example: stamp 1,000,000 and now 1,500,000 give a gap of 500,000, which is under
        // 600,000, so nothing happens.
        if (current - lastScreenOn < REFRESH_INTERVAL_MS) {
            return;
        }

        // The stamp is saved before either branch runs, so the throttle holds even if the refresh
        // call throws.
        PrefsHelper.putLong(context, "screen_on", current);
        if (AppStateHelper.isMainAppInstalled(context)) {
            // Request weather data and reschedule the periodic refresh at most once every
            // REFRESH_INTERVAL_MS
            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        } else {
            // Ask the widget to refresh at most once every REFRESH_INTERVAL_MS
            WidgetProvider.broadcastAction(context, "com.weather.widget.WeatherWidgetTransparentS8.CLICK_REFRESH");
        }
    }
}
