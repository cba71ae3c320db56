/*
 * Drives WeatherClientService through WidgetTestBase.runService and checks its effects: broadcasts
 * to the main app, the stored answer, the drawn text and the started activities.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class WeatherClientServiceTest extends WidgetTestBase {
    /**
     * Counts every broadcast since the test began that carries the request action and is addressed
     * to the main app's package.
     */
    private long requestsToMainApp() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.stream().filter(i -> REQUEST.equals(i.getAction()) && MAIN_APP.equals(i.getPackage())).count();
    }

    @Test
    public void requestsGoToTheMainAppOnlyWhenItIsInstalled() {
        // Without the main app, no request is broadcast. Once it is installed, the request action
        // and the alarm tick each send one, so the count reaches 2.
        runService(serviceIntent(REQUEST));
        assertEquals(0, requestsToMainApp());

        installMainApp();
        runService(serviceIntent(REQUEST));
        runService(serviceIntent(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM));
        assertEquals(2, requestsToMainApp());
    }

    @Test
    public void answerIsKeptAndDrawnAgainByANewProvider() {
        int id = place();
        // Unit 1 in the answer makes the provider draw the Fah pair of the first day, 68 and 50.
        runService(answerIntent(answer("Reno", 2, 2, 1)));

        assertEquals("Reno", text(id, R.id.city));
        assertEquals("68°/50°", text(id, R.id.max_min));
        assertEquals("Reno", WeatherDataStore.getInstance(app).getLastWeather().getWeatherModel().getCity());
        assertEquals(1, App.getInstance().getWeatherConfig().getTemperatureUnit());

        // A new widget gets a new provider instance, whose onUpdate draws the kept weather.
        assertEquals("Reno", text(place(), R.id.city));
    }

    @Test
    public void widgetTapOpensTheMainAppOrElseItsStorePage() {
        // Before the main app is installed, the tap opens its store page; afterwards it opens the
        // main app itself.
        runService(serviceIntent(S8 + "CLICK_WIDGET"));
        assertEquals("market://details?id=" + MAIN_APP, shadowOf(app).getNextStartedActivity().getDataString());

        installMainApp();
        runService(serviceIntent(S8 + "CLICK_WIDGET"));
        assertEquals(MAIN_APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void settingsTapOpensTheMainApp() {
        installMainApp();
        runService(serviceIntent(S8 + "CLICK_SETTING"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MAIN_APP, started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void screenOnReachesTheListenerWhileTheServiceRuns() {
        installMainApp();
        // create alone runs onCreate, which registers the screen receiver. The SCREEN_ON sent next
        // must reach that receiver and record a nonzero screen_on time.
        Robolectric.buildService(WeatherClientService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNotEquals(0, PrefsHelper.getLong(app, "screen_on", 0));
    }
}
