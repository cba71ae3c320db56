/*
 * Renders weather data into the home-screen widget and wires its click targets. Data arrives as a
 * parcelable extra on the update-weather broadcast, or from WeatherDataStore's last saved set in
 * onUpdate. updateWidget builds one RemoteViews with current conditions, up to four hourly items
 * and up to four daily items. Helper methods push separate partial updates for the background, the
 * refresh spinner and the buttons. Install and removal broadcasts switch the icon and tap targets
 * between main-app and logo modes; enabling or updating schedules refreshes, disabling stops them.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.FontProvider;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.TimeUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws the single widget layout. Every push goes through partiallyUpdateAppWidget with all ids
 * of this provider, so it applies to all placed instances and keeps what earlier pushes set.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set once updateWidget gets a non-null weather model, so onUpdate on the same instance skips
     * loading the stored set; it lives on this instance only, not in shared state.
     */
    private boolean weatherLoaded = false;

    public WidgetProvider() {
        super();
    }

    /**
     * Sends an implicit broadcast carrying only an action; any failure is printed and swallowed,
     * so callers never see it.
     */
    public static void broadcastAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Holds the background path read in refreshBackground; it is only read inside that call.
     */
    private String lastWidgetBackground;
    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts (update, enabled, deleted, disabled) to
        // the callbacks below, before the custom actions are matched.
        super.onReceive(context, intent);
        switch (intent.getAction()) {
            case "com.weather.widget.WeatherWidgetTransparentS8.ACTION_UPDATE_WEATHER":
                // The weather set arrives under INTENT_KEY_DATA; a missing extra yields null,
                // which updateWidget ignores.
                WeatherSetModel model = intent.getParcelableExtra("INTENT_KEY_DATA");
                updateWidget(context, -1, model);
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.CLICK_SKIN":
                refreshBackground(context);
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.CLICK_REFRESH":
                // Logs the tap, then shows the spinner; showRefreshing also reschedules the alarm,
                // which requests data right away.
                EventTracker.logEvent("点击刷新按钮");
                //Refresh button was tapped.
                showRefreshing(context);
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.INSTALLED_MAINAPP":
                // Main app now present: settings icon with the settings action, and whole-widget
                // taps to CLICK_WIDGET.
                setupSettingsButton(context);
                setupRelativeLayoutClick(context);
                break;
            case "com.weather.widget.WeatherWidgetTransparentS8.REMOVE_MAINAPP":
                EventTracker.logEvent("移除主天气app");
                // Main app gone: logo icon, and both the icon and whole-widget taps route to the
                // service's CLICK_WIDGET action.
                setupLogoButton(context);
                setupWidgetClick(context);
                break;
        }
    }
    private void refreshBackground(Context context) {
        lastWidgetBackground = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        // A null or empty path leaves the current background untouched.
        if(lastWidgetBackground!=null&&!lastWidgetBackground.equals("")){

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            Bitmap bitmap = BitmapUtils.loadBitmap(lastWidgetBackground);
            // The loaded image is blurred before display; this partial update sets only the
            // background view, so text and buttons already pushed stay as they are.
            Bitmap resultBitmap = BitmapUtils.blurBitmap(bitmap,2);
            remoteView.setImageViewBitmap(R.id.widget_background, resultBitmap);
            ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteView);



        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Every system update restarts the alarm and, through schedulePeriodicRefresh, also
        // requests data at once.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        if (!this.weatherLoaded) {
            WeatherDataStore weatherDataStore = WeatherDataStore.getInstance(context);
            // Shows the last stored set right away, so the widget is not blank while a fresh
            // request is in flight.
            WeatherSetModel model = weatherDataStore.getLastWeather();
            if (model != null) {
                updateWidget(context, 0, model);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventTracker.logEvent("添加桌面小部件");
        // First instance placed: start the 30-minute cycle.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        EventTracker.logEvent("移除桌面小部件");
        // Runs when the last instance is removed; updates are stopped and the alarm cancelled
        // before super runs.
        WeatherClientService.stopUpdates(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context); // Stop alarms
        super.onDisabled(context);
    }

    private void showRefreshing(final Context context) {
        // The initial state hides the refresh icon and shows the progress view; it is pushed at
        // the end, after the timer is armed.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        final ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        remoteViews.setViewVisibility(R.id.iv_refresh,View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress,View.VISIBLE);
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
        // A one-shot Timer restores the icon 5000 ms later whether or not new data arrived, then
        // cancels itself so its thread ends.
        final Timer timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                final ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh,View.VISIBLE);
                // GONE rather than INVISIBLE, so the progress view gives up its space once hidden.
                remoteViews.setViewVisibility(R.id.progress,View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
                timer.cancel();
            }
        };
        timer.schedule(timerTask,5000);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }

    public void updateWidget(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {


        // A null set or a null current model leaves the widget unchanged.
        if (weatherSetModel == null) {
            return;
        }

        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }

        // Set before the config check, so a missing config still marks the instance as loaded even
        // though nothing is drawn.
        this.weatherLoaded = true;

        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) {
            return;
        }

        ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        // Shows the weather views and hides the error view, undoing any loading-error state pushed
        // earlier.
        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);

        remoteViews.setTextViewText(R.id.city,weatherModel.getCity());
        remoteViews.setTextViewText(R.id.weather_des,weatherModel.getWeatherDesc());

        // Pushes the background in its own partial update, separate from the views built here.
        refreshBackground(context);
        Resources resources = context.getResources();
        // The current temperature is rendered to a white bitmap with FontProvider's default font
        // at this pixel size, then set as an image.
        int displaySize = resources.getDimensionPixelSize(R.dimen.widget_sp);
        //更新天气图标
        remoteViews.setImageViewResource(R.id.icon_weather,getWeatherIcon(weatherModel.getWeatherIconID()));
        // Unit 0 selects the Celsius fields and any other value selects Fahrenheit; the int cast
        // truncates, so 21.7 shows as 21°.
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.drawText(context, String
                    .format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTemp()), FontProvider.getDefault(), displaySize, Color.WHITE));
        } else {
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.drawText(context, String
                    .format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTempFah()), FontProvider.getDefault(), displaySize, Color.WHITE));

        }

        // The icon and tap-target setters push their own partial updates at once; only the refresh
        // button's intent goes into remoteViews and waits for the push below.
        setupButtons(context,remoteViews);

        //更新linearLayout
        //更新hourly_item控件
        //更新ImageView
        fillHourlyForecast(remoteViews,weatherSetModel,context,weatherConfig);

        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();

        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {

            List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfoList  ;
            // Keeps at most five days: the first fills today's max/min text and the rest become
            // row items.
            if(weatherDailyModel.getWeathers().size() > 5){
                weatherDailyInfoList = weatherDailyModel.getWeathers().subList(0,5);
            }
            else{
                weatherDailyInfoList =  weatherDailyModel.getWeathers();
            }
            //更新max_min控件
            remoteViews.removeAllViews(R.id.ll_week);
            // ll_week was cleared just above, so each push rebuilds the rows instead of appending
            // to earlier ones. Example: with seven days the sublist keeps indices 0 to 4, index 0
            // sets max_min, and 1 to 4 add four items.
            for (int i = 0; i < weatherDailyInfoList.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo info = weatherDailyInfoList.get(i);
                if(i == 0){
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        //摄氏度
                        remoteViews.setTextViewText(R.id.max_min,String.format(Locale.ENGLISH, "%d°/%d°", (int)info.getTempMax(),(int)info.getTempMin()));
                    } else {
                        //华氏度
                        remoteViews.setTextViewText(R.id.max_min,String.format(Locale.ENGLISH, "%d°/%d°", (int)info.getTempMaxFah(),(int)info.getTempMinFah()));
                    }
                }
                else{

                    RemoteViews itemRemoteViews = new RemoteViews(context.getPackageName(), R.layout.item);

                    if (weatherConfig.getTemperatureUnit() == 0) {
                        //摄氏度
                        itemRemoteViews.setTextViewText(R.id.item_temp,String.format(Locale.ENGLISH, "%d°/%d°", (int)info.getTempMax(),(int)info.getTempMin()));
                    } else {
                        //华氏度
                        itemRemoteViews.setTextViewText(R.id.item_temp,String.format(Locale.ENGLISH, "%d°/%d°", (int)info.getTempMaxFah(),(int)info.getTempMinFah()));
                    }

                    // The weekday label comes from the day's dt via TimeUtils; the icon uses the
                    // same mapping as the main icon.
                    itemRemoteViews.setTextViewText(R.id.item_week,TimeUtils.formatWeekday(info.getDt()));
                    itemRemoteViews.setImageViewResource(R.id.item_weather,getWeatherIcon(info.getWeatherIconID()));
                    remoteViews.addView(R.id.ll_week, itemRemoteViews);
                }
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // One partial update carries the text, icons, temperature bitmap and hourly and daily rows
        // to all placed instances.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }

    private void fillHourlyForecast(RemoteViews remoteViews,WeatherSetModel weatherSetModel,Context context,WeatherConfig weatherConfig) {
        WeatherHoursModel weatherHoursModel = weatherSetModel.getHoursModel();
        // Missing hourly data leaves whatever hourly rows an earlier push set.
        if (weatherHoursModel == null || weatherHoursModel.getHourWeatherList() == null) {
            return;
        }
        List<WeatherModel> hourlyForecast;
        // Caps the list at four hours; subList is a view over the source list, not a copy.
        if(weatherHoursModel.getHourWeatherList().size() > 4){
            hourlyForecast = weatherHoursModel.getHourWeatherList().subList(0, 4);

        }
        else{
            hourlyForecast = weatherHoursModel.getHourWeatherList();


        }

        //更新linearLayout
        remoteViews.removeAllViews(R.id.linearLayout);
        // linearLayout was cleared just above; each hour gets a fresh hourly_item with its
        // truncated temperature in the configured unit, a time label and an icon.
        for (int i = 0; i < hourlyForecast.size(); i++) {
            WeatherModel weatherModel = hourlyForecast.get(i);
            RemoteViews itemRemoteViews = new RemoteViews(context.getPackageName(), R.layout.hourly_item);
                if (weatherConfig.getTemperatureUnit() == 0) {
                    //摄氏度
                    itemRemoteViews.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTemp()));
                } else {
                    //华氏度
                    itemRemoteViews.setTextViewText(R.id.item_temp,String.format(Locale.ENGLISH, "%d°", (int)weatherModel.getCurrentTempFah()));
                }
            String timeType =  "h:mm";
            // h:mm renders 15:00 as 3:00, while HH:mm keeps 15:00; the choice follows what
            // TimeUtils.is24Hour reports.
            if(TimeUtils.is24Hour()){
                timeType =  "HH:mm";
            }
                // The time is formatted with the zone model carried by that hour.
                itemRemoteViews.setTextViewText(R.id.item_week, TimeUtils.formatTime(weatherModel.getDt(),timeType,weatherModel.getTimeZoneModel()));
                itemRemoteViews.setImageViewResource(R.id.item_weather, getWeatherIcon(weatherModel.getWeatherIconID()));
                remoteViews.addView(R.id.linearLayout, itemRemoteViews);
        }
    }
    public int getWeatherIcon(int weatherIconId) {
        int iconResId;

        // Maps condition ids 1 to 19 to drawables, several ids sharing one: 6–7 broken clouds, 8–9
        // fog, 11–14 and 19 rain, 15 and 17–18 snow. Any other id, including 0 or negatives, falls
        // back to clear.
        switch (weatherIconId) {
            case 1:
                iconResId = R.mipmap.nt_clear;
                break;
            case 2:
                iconResId = R.mipmap.fewclouds;
                break;
            case 3:
                iconResId = R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconResId = R.mipmap.scatteredclouds;
                break;
            case 5:
                iconResId = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
            case 7:
                iconResId = R.mipmap.brokenclouds;
                break;
            case 8:
            case 9:
                iconResId = R.mipmap.fog;
                break;
            case 10:
                iconResId = R.mipmap.hazy;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
                iconResId = R.mipmap.rain;
                break;
            case 15:
                iconResId = R.mipmap.snow;
                break;
            case 16:
                iconResId = R.mipmap.tstorms;
                break;
            case 17:
            case 18:
                iconResId = R.mipmap.snow;
                break;
            case 19:
                iconResId = R.mipmap.rain;
                break;
            default:
                iconResId = R.mipmap.clear;
                break;
        }
        return iconResId;
    }
    public void launchMainApp(Context context) {
        try {
            // If no launch intent exists, addFlags throws, and the catch prints it, so the call
            // has no visible effect.
            Intent mainActivity = context.getPackageManager()
                    .getLaunchIntentForPackage("com.brinedor.temperature.weather");

            mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK +
                    Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(mainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logo mode: the corner icon shows the logo, and tapping it goes to the service's CLICK_WIDGET
     * action.
     */
    public void setupLogoButton(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        remoteViews.setImageViewResource(R.id.iv_setting,R.mipmap.weather_logo);

        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction("com.weather.widget.WeatherWidgetTransparentS8.CLICK_WIDGET");
            // Request code 0 is shared by every click PendingIntent here; their differing actions
            // keep CLICK_WIDGET, CLICK_SETTING and CLICK_REFRESH as distinct tokens, and
            // FLAG_UPDATE_CURRENT refreshes extras on reuse.
            PendingIntent renderPendingIntent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, renderPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }

    /**
     * Settings mode: same icon slot with the settings drawable and the CLICK_SETTING action,
     * without a try/catch around the PendingIntent.
     */
    public void setupSettingsButton(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        remoteViews.setImageViewResource(R.id.iv_setting,R.mipmap.icon_settings);

        Intent intent = new Intent(context, WeatherClientService.class);//点击设置
        intent.setAction("com.weather.widget.WeatherWidgetTransparentS8.CLICK_SETTING");
        PendingIntent renderPendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, renderPendingIntent);

        ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }

    /**
     * Routes taps on the whole layout to CLICK_WIDGET; setupRelativeLayoutClick builds the same
     * target without the try/catch.
     */
    public void setupWidgetClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        try {
            Intent intent = new Intent(context, WeatherClientService.class);
            intent.setAction("com.weather.widget.WeatherWidgetTransparentS8.CLICK_WIDGET");
            PendingIntent renderPendingIntent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, renderPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }
    public void setupRelativeLayoutClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.WeatherWidgetTransparentS8.CLICK_WIDGET");
        PendingIntent renderPendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, renderPendingIntent);

        ComponentName appWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(appWidget), remoteViews);
    }

    /**
     * Picks logo or settings mode by whether the main app is detected as installed; those calls
     * push immediately, while the refresh target is only added to the passed views and goes out
     * when the caller pushes them.
     */
    private void setupButtons(Context context,RemoteViews remoteViews) {

        if (!AppStateHelper.isMainAppInstalled(context)) {
            setupLogoButton(context);

        } else {
            // With the main app installed, the settings button sends the settings action.
            setupSettingsButton(context);
        }

        if (!AppStateHelper.isMainAppInstalled(context)) {
            setupWidgetClick(context);
        } else {
            setupRelativeLayoutClick(context);
        }

        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.weather.widget.WeatherWidgetTransparentS8.CLICK_REFRESH");
        // Refresh taps go to the service's CLICK_REFRESH action, not straight to this provider's
        // onReceive branch.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);


    }
}
