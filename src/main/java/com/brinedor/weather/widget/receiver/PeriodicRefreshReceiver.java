/*
 * Drives the weather refresh cycle through AlarmManager. schedulePeriodicRefresh requests data at
 * once, then replaces any existing alarm with an inexact repeating one every 30 minutes of elapsed
 * time. cancelPeriodicRefresh removes that alarm, and onReceive turns the alarm action into a
 * weather data request. Both onReceive and scheduling do nothing while FeatureGate is off.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.FeatureGate;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * Schedules the periodic alarms that ask the weather service to refresh the weather data.
 * Updates occur every half an hour.
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final long ONE_MILLION = 1000000;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, well within int range.
     */
    public static final int MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    public static final String ACTION_PERIODIC_ALARM = "com.weather.widget.WeatherWidgetTransparentS8.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarm broadcasts are dropped unless the feature is on and the app is configured; no data
        // is requested in either case.
        if (!FeatureGate.isEnabled()) {
            return;
        }

        if (!AppStateHelper.isConfigured(context)) {
            return;
        }

        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_PERIODIC_ALARM:
                // The alarm action is the only one handled; any other action passes through the
                // switch with no effect.
                WeatherClientService.sendAction(context, "com.weather.widget.WeatherWidgetTransparentS8service.REQUEST_WEATHER_DAT");
                break;
        }
    }

    public static void schedulePeriodicRefresh(Context context) {
        if (!FeatureGate.isEnabled()) {
            return;
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Request weather data right away
        WeatherClientService.sendAction(context, "com.weather.widget.WeatherWidgetTransparentS8service.REQUEST_WEATHER_DAT");

        Intent alarmIntent = new Intent(context, WeatherClientService.class)
                .setAction(ACTION_PERIODIC_ALARM);
        // A PendingIntent is matched by request code 0 and the intent's component and action, so
        // scheduling and cancelling must build the same intent to address the same alarm.
        PendingIntent alarmPendingIntent = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first means repeated calls leave one alarm instead of stacking several.
        alarmMgr.cancel(alarmPendingIntent);

        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device.
        // The first trigger is 30 * 60,000 = 1,800,000 ms from now, since the request above
        // already covers the present.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30 * MILLIS_PER_MINUTE,
                30 * MILLIS_PER_MINUTE, // Half an hour in milliseconds
                alarmPendingIntent);
    }

    public static void cancelPeriodicRefresh(Context context) {
        // Not gated by FeatureGate, so alarms can be cleared even while the feature is off.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, WeatherClientService.class)
                .setAction(ACTION_PERIODIC_ALARM);
        PendingIntent alarmPendingIntent = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(alarmPendingIntent);
    }
}
