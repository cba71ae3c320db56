/*
 * Receives every start intent in onStartCommand and branches on its action. Weather requests and
 * alarm ticks become a broadcast to the main app's package. The main app's answer is stored in
 * WeatherDataStore and forwarded to WidgetProvider. The three widget taps become activity launches
 * or a call to WidgetProvider.broadcastAction. The screen receiver lives exactly as long as a
 * service instance: onCreate registers it and onDestroy unregisters it, so stopUpdates also ends
 * screen listening.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateHelper;

/**
 * Talks to the main app: asks it for weather, keeps its answer and hands it on to the widget. It
 * also takes the widget's button taps and the periodic alarm, and listens for the screen while it
 * runs.
 */
public class WeatherClientService extends Service {
    /**
     * AppStateHelper checks the same literal. Requests, launches and the store page all target
     * this package.
     */
    private static final String MAIN_APP = "com.brinedor.temperature.weather";
    /**
     * Serves both as the action the service takes and as the broadcast it sends the main app, so
     * one string names the request on both sides.
     */
    private static final String ACTION_REQUEST_WEATHER = "com.weather.widget.WeatherWidgetTransparentS8service.REQUEST_WEATHER_DAT";
    /**
     * Also used both ways: the main app's answer arrives under this action, and the service
     * re-sends it to WidgetProvider under the same action.
     */
    private static final String ACTION_UPDATE_WEATHER = "com.weather.widget.WeatherWidgetTransparentS8.ACTION_UPDATE_WEATHER";

    private ScreenListenerReceiver screenListener;

    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stopUpdates(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen broadcasts reach only receivers registered at run time.
        screenListener = new ScreenListenerReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListener, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process dies delivers a null intent, which does nothing here.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_STICKY;
        }

        switch (action) {
            case ACTION_REQUEST_WEATHER:
            case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM:
                if (AppStateHelper.isMainAppInstalled(this)) {
                    // setPackage makes the broadcast reach only the main app's package.
                    sendBroadcast(new Intent(ACTION_REQUEST_WEATHER).setPackage(MAIN_APP));
                }
                break;
            case ACTION_UPDATE_WEATHER:
                // The main app's answer: kept for onUpdate and App.getWeatherConfig, then drawn.
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                WeatherConfig config = intent.getParcelableExtra("INTENT_KEY_CONFIG");
                WeatherDataStore.getInstance(this).saveWeather(model, config);
                // The save comes first, so when WidgetProvider gets the model, the store already
                // holds this answer and its config. The config itself is not forwarded.
                sendBroadcast(new Intent(ACTION_UPDATE_WEATHER)
                        .setClass(this, WidgetProvider.class)
                        .putExtra("INTENT_KEY_DATA", model));
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.CLICK_REFRESH":
                WidgetProvider.broadcastAction(this, action);
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.CLICK_WIDGET":
                if (AppStateHelper.isMainAppInstalled(this)) {
                    new WidgetProvider().launchMainApp(this);
                } else {
                    // Without the main app, its store page opens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MAIN_APP))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.CLICK_SETTING":
                // The settings live in the main app.
                new WidgetProvider().launchMainApp(this);
                break;
        }
        // Unknown actions fall through the switch and are ignored; the service still stays sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
