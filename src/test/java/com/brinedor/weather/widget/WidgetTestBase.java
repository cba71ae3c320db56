/*
 * Shared Robolectric setup for the widget tests. It places widgets, starts WeatherClientService as
 * Android would, drains the main looper, reads views back from the shadow widget host and builds
 * main-app answers. The constants repeat the production strings and must stay equal to them.
 */
package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.google.gson.Gson;

import host.Launcher;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public abstract class WidgetTestBase {
    static final String MAIN_APP = "com.brinedor.temperature.weather";
    static final String S8 = "com.weather.widget.WeatherWidgetTransparentS8.";
    static final String REQUEST = "com.weather.widget.WeatherWidgetTransparentS8service.REQUEST_WEATHER_DAT";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow manager acts as the widget host: it creates widgets, runs their provider and
     * keeps their views.
     */
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    int place() {
        // Returns the new widget id. The provider's enable and update callbacks run during this
        // call.
        return widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
    }

    void installMainApp() {
        // Afterwards the package manager reports the main app as installed.
        Launcher.installMainApp(app);
    }

    static void idle() {
        // Runs every task queued on the main looper, such as receivers and posted work, so their
        // effects land before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs WeatherClientService with the intent, as Android would start it. */
    static void runService(Intent intent) {
        // Each call builds a fresh service instance, so onCreate runs every time. Flags 0 and
        // start id 1 mimic a first start.
        Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        idle();
    }

    /** The actions of the services started since the last call, in order. */
    String startedServices() {
        StringBuilder actions = new StringBuilder();
        // Pops the shadow's queue of started services, so each call consumes them and a bare call
        // resets the record.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            actions.append(i.getAction()).append(' ');
        }
        return actions.toString().trim();
    }

    <T extends View> T view(int widgetId, int viewId) {
        // findViewById returns the first matching view, so an id repeated across list items
        // resolves to the first item.
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    String text(int widgetId, int viewId) {
        return this.<TextView>view(widgetId, viewId).getText().toString();
    }

    /** A main-app answer: the WeatherSetModel's fields and the WeatherConfig's in one JSON. */
    static String answer(String city, int hours, int days, int unit) {
        // One JSON serves both types because Gson ignores unknown keys: WeatherSetModel reads the
        // three models, and WeatherConfig reads temperatureUnit. The current weather carries no
        // time or zone.
        StringBuilder json = new StringBuilder("{\"temperatureUnit\":" + unit + ",\"weatherModel\":{\"city\":\""
                + city + "\",\"weatherDesc\":\"Light rain\",\"weatherIconID\":11,\"currentTemp\":23.7,"
                + "\"currentTempFah\":74.7},\"hoursModel\":{\"hourWeatherList\":[");
        for (int i = 0; i < hours; i++) {
            // Hour i is at 1700053200 + 3600·i seconds in UTC, with temperatures 10 + i and, for
            // Fah, 50 + i.
            json.append(i > 0 ? "," : "").append("{\"dt\":").append(1700053200 + i * 3600)
                    .append(",\"currentTemp\":").append(10 + i).append(",\"currentTempFah\":").append(50 + i)
                    .append(",\"timeZoneModel\":{\"timeZoneId\":\"UTC\"}}");
        }
        json.append("]},\"dailyModel\":{\"weathers\":[");
        for (int i = 0; i < days; i++) {
            // Day i steps by 86400 seconds with icon 15 and a range of 20 + i over 10 + i, or 68 +
            // i over 50 + i for Fah. Day 0 therefore gives 20°/10° or 68°/50°.
            json.append(i > 0 ? "," : "").append("{\"dt\":").append(1700053200 + i * 86400)
                    .append(",\"weatherIconID\":15,\"tempMax\":").append(20 + i).append(",\"tempMin\":").append(10 + i)
                    .append(",\"tempMaxFah\":").append(68 + i).append(",\"tempMinFah\":").append(50 + i).append('}');
        }
        return json.append("]}}").toString();
    }

    static WeatherSetModel model(String json) {
        return new Gson().fromJson(json, WeatherSetModel.class);
    }

    static WeatherConfig config(String json) {
        return new Gson().fromJson(json, WeatherConfig.class);
    }

    Intent serviceIntent(String action) {
        return new Intent(app, WeatherClientService.class).setAction(action);
    }

    /** The main app's answer to WeatherClientService. */
    Intent answerIntent(String json) {
        // Carries both extras under the keys that onStartCommand reads.
        return serviceIntent(S8 + "ACTION_UPDATE_WEATHER")
                .putExtra("INTENT_KEY_DATA", model(json)).putExtra("INTENT_KEY_CONFIG", config(json));
    }
}
