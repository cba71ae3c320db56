/*
 * Checks the widget's jobs end to end under Robolectric: placing and removing widgets, drawing
 * answers, taps, installing and removing the main app, the periodic tick, screen wake-ups and the
 * blurred skin. Each test places widgets through the shadow AppWidgetManager, feeds intents in,
 * and then reads the host's views, started services and alarms. startedServices drains its queue,
 * so a bare call resets it before the step under test.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

public class WidgetJobsTest extends WidgetTestBase {
    /**
     * Reads the alarms set on the application's AlarmManager, so tests can check scheduling and
     * cancelling.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Sends through Robolectric's broadcast path so manifest receivers get the intent, then idles
     * the main looper so they run before the assertions.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** The main app answers: WeatherClientService keeps the answer and hands it to the widget. */
    private void update(String json) {
        runService(answerIntent(json));
    }

    /** The host builds the widget again from what it keeps, as after a rotation or a launcher restart. */
    private void rebuild(int widgetId) {
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
    }

    /**
     * Finds the resource id that an ImageView's drawable was created from, for comparison with
     * R.mipmap ids.
     */
    private int resourceOf(int widgetId, int viewId) {
        return shadowOf(this.<ImageView>view(widgetId, viewId).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placingTheWidgetRequestsWeatherAndSchedulesTheAlarm() {
        place();
        // Robolectric, as Android, enables the provider before its first update.
        assertEquals(REQUEST + " " + REQUEST, startedServices());
        // Expects one alarm repeating every 30 minutes, whose PendingIntent starts
        // WeatherClientService with the alarm action.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WeatherClientService.class.getName(), tick.getComponent().getClassName());
        assertEquals(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM, tick.getAction());

        // Delivered alone, ENABLED starts exactly one request.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(REQUEST, startedServices());
    }

    @Test
    public void weatherUpdateIsDrawnInTheConfiguredUnit() {
        int id = place();
        // Before any answer arrives, the widget shows its loading/error view.
        assertEquals(View.VISIBLE, view(id, R.id.loading_error).getVisibility());
        String json = answer("Oslo", 2, 3, 0);
        update(json);

        assertEquals(View.GONE, view(id, R.id.loading_error).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.relativeLayout).getVisibility());
        assertEquals("Oslo", text(id, R.id.city));
        assertEquals("Light rain", text(id, R.id.weather_des));
        // The current weather's icon id 11 is drawn as the rain image.
        assertEquals(R.mipmap.rain, resourceOf(id, R.id.icon_weather));
        assertEquals("20°/10°", text(id, R.id.max_min));
        // Two hours give two hourly items, while three days give only two week items.
        assertEquals(2, this.<ViewGroup>view(id, R.id.linearLayout).getChildCount());
        assertEquals(2, this.<ViewGroup>view(id, R.id.ll_week).getChildCount());

        json = answer("Oslo", 2, 3, 1);
        update(json);
        // Unit 1 switches both the day range and the first hour's temperature to the Fah values:
        // 68/50 and 50.
        assertEquals("68°/50°", text(id, R.id.max_min));
        assertEquals("50°", text(id, R.id.item_temp));

        // The helpers' body click is kept with the weather.
        rebuild(id);
        assertEquals(2, this.<ViewGroup>view(id, R.id.ll_week).getChildCount());
        startedServices();
        view(id, R.id.relativeLayout).performClick();
        assertEquals(S8 + "CLICK_WIDGET", startedServices());
    }

    @Test
    public void forecastIsCappedAndHoursFollowTheClockSetting() {
        int id = place();
        // Five hours and six days go in, and each list is capped at four items.
        String json = answer("Oslo", 5, 6, 0);
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        update(json);
        ViewGroup hours = view(id, R.id.linearLayout);
        assertEquals(4, hours.getChildCount());
        assertEquals(4, this.<ViewGroup>view(id, R.id.ll_week).getChildCount());
        // item_week here finds the first hourly item's time: dt 1700053200 is 13:00 in UTC, the
        // zone every hour carries.
        assertEquals("13:00", text(id, R.id.item_week));

        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Sent straight to the provider, as the service would forward it, to redraw under the
        // 12-hour setting without storing anything.
        broadcast(new Intent(S8 + "ACTION_UPDATE_WEATHER").putExtra("INTENT_KEY_DATA", model(json)));
        // The same hour now shows as 1:00 in 12-hour form.
        assertEquals("1:00", text(id, R.id.item_week));
    }

    @Test
    public void weatherIconsMapTheirEdges() {
        WidgetProvider provider = new WidgetProvider();
        // 0, the negative -1 and 20 beyond the top all fall back to clear. 15 and 18 share snow,
        // while 16 between them is tstorms.
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(0));
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(-1));
        assertEquals(R.mipmap.clear, provider.getWeatherIcon(20));
        assertEquals(R.mipmap.nt_clear, provider.getWeatherIcon(1));
        assertEquals(R.mipmap.snow, provider.getWeatherIcon(15));
        assertEquals(R.mipmap.tstorms, provider.getWeatherIcon(16));
        assertEquals(R.mipmap.snow, provider.getWeatherIcon(18));
        assertEquals(R.mipmap.rain, provider.getWeatherIcon(19));
    }

    @Test
    public void refreshTapShowsTheSpinnerForFiveSeconds() throws InterruptedException {
        int id = place();
        update(answer("Oslo", 2, 3, 0));
        startedServices();
        runService(serviceIntent(S8 + "CLICK_REFRESH"));
        assertEquals(View.INVISIBLE, view(id, R.id.iv_refresh).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.progress).getVisibility());
        assertEquals(REQUEST, startedServices());

        // Waits in real time for the spinner to end, polling every 100 ms for up to 8000 ms. The
        // test passes as soon as the icon is back, rather than after a fixed sleep.
        for (int waited = 0; waited < 8000 && view(id, R.id.iv_refresh).getVisibility() != View.VISIBLE; waited += 100) {
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, view(id, R.id.progress).getVisibility());
        // After the rebuild the widget still shows the weather with the spinner gone, so the kept
        // views hold the final state.
        rebuild(id);
        assertEquals("Oslo", text(id, R.id.city));
        assertEquals(View.GONE, view(id, R.id.progress).getVisibility());
    }

    @Test
    public void skinShowsTheStoredBackgroundBlurred() {
        int id = place();
        // The stored path points at a resource image in the source tree, resolved relative to the
        // working directory.
        String path = new File("src/main/res/mipmap/rain.png").getAbsolutePath();
        app.getSharedPreferences("widget_prefs", 0).edit()
                .putString("KEY_LASTEST_WIDGET_BACKGROUND", path).commit();
        // CLICK_SKIN makes the provider load the image at the stored path and show it blurred.
        broadcast(new Intent(S8 + "CLICK_SKIN"));

        Bitmap shown = ((BitmapDrawable) this.<ImageView>view(id, R.id.widget_background).getDrawable()).getBitmap();
        // The centre keeps the exact circle colour, because its whole blur window lies inside the
        // circle and the mean of equal pixels is that pixel.
        assertEquals(48, shown.getWidth());
        // The circle is solid and its outside clear: blurring blends both at its edge.
        assertEquals(0xFF1E78E6, shown.getPixel(24, 24));
        assertNotEquals(0, shown.getPixel(1, 24));
    }

    @Test
    public void mainAppInstallSwitchesToSettingsAndLaunchesItOnce() {
        installMainApp();
        int id = place();
        startedServices();
        // Robolectric drops the manifest's data filter, so the system's package broadcast is handed in.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIN_APP));
        new InstallationReceiver().onReceive(app, added);
        idle();

        // The first install sets first_installed, launches the main app, swaps the corner icon to
        // settings and asks for weather.
        assertTrue(PrefsHelper.getBoolean(app, "first_installed", false));
        assertEquals(MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(R.mipmap.icon_settings, resourceOf(id, R.id.iv_setting));
        assertEquals(REQUEST, startedServices());
        rebuild(id);
        assertEquals(R.mipmap.icon_settings, resourceOf(id, R.id.iv_setting));

        // A second install broadcast finds first_installed already set, so it neither launches nor
        // requests.
        new InstallationReceiver().onReceive(app, added);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", startedServices());
    }

    @Test
    public void mainAppRemovalSwitchesToTheLogo() {
        int id = place();
        // INSTALLED_MAINAPP first puts the widget in the installed state, so the removal is seen
        // switching away from it.
        broadcast(new Intent(S8 + "INSTALLED_MAINAPP"));
        new InstallationReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + MAIN_APP)));
        idle();
        assertEquals(R.mipmap.weather_logo, resourceOf(id, R.id.iv_setting));
        startedServices();
        // The body still sends CLICK_WIDGET after the switch, so the logo state keeps the body's
        // click.
        view(id, R.id.relativeLayout).performClick();
        assertEquals(S8 + "CLICK_WIDGET", startedServices());
    }

    @Test
    public void periodicTickAsksOnlyWhenPlacedAndConfigured() {
        Intent tick = new Intent(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM);
        // A config is stored with no weather. The tick must still ask for nothing while no widget
        // is placed.
        WeatherDataStore.getInstance(app).saveWeather(null, config(answer("Oslo", 0, 0, 0)));
        broadcast(tick);
        assertEquals("", startedServices());

        place();
        startedServices();
        broadcast(tick);
        assertEquals(REQUEST, startedServices());

        // Clearing the store removes the config, so isConfigured fails and the tick is dropped
        // again.
        app.getSharedPreferences("weather_data", 0).edit().clear().commit();
        broadcast(tick);
        assertEquals("", startedServices());
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        installMainApp();
        place();
        startedServices();
        Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
        // The first screen-on asks for weather and records the time. A second one straight after
        // falls inside ten minutes and asks for nothing.
        new ScreenListenerReceiver().onReceive(app, screenOn);
        assertEquals(REQUEST, startedServices());
        new ScreenListenerReceiver().onReceive(app, screenOn);
        assertEquals("", startedServices());

        // Backdating screen_on by 11 minutes passes the limit. With the main app removed, the
        // refresh then goes out as a CLICK_REFRESH broadcast.
        PrefsHelper.putLong(app, "screen_on", System.currentTimeMillis() - 11 * 60 * 1000);
        shadowOf(app.getPackageManager()).removePackage(MAIN_APP);
        new ScreenListenerReceiver().onReceive(app, screenOn);
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(S8 + "CLICK_REFRESH", last.getAction());
    }

    @Test
    public void removingTheLastWidgetStopsUpdates() {
        place();
        // DISABLED, as sent after the last widget is removed, stops the service and cancels the
        // 30-minute alarm.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherClientService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.getNextScheduledAlarm());
    }
}
