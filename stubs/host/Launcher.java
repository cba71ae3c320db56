/*
 * Stand-in for the home-screen launcher and the system around the widget: it installs the main
 * app (its stand-in, MainApp), places the widget, runs each service start and prints what the
 * widget then shows. It checks nothing.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainApp;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        installMainApp(app);
        app.registerReceiver(new MainApp(Paths.get(System.getProperty("weather.data"))),
                new IntentFilter(MainApp.ACTION_REQUEST));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
        ServiceController<WeatherClientService> service = Robolectric.buildService(WeatherClientService.class).create();
        Intent started;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            if (started != null) {
                // Every started intent goes to this one WeatherClientService whatever component it
                // names, always with start id 1, unlike Android, which routes each start to its
                // named service with a new start id.
                service.withIntent(started).startCommand(0, 1);
            }
        } while (started != null);

        View widget = widgets.getViewFor(id);
        System.out.println(text(widget, R.id.city) + " - " + text(widget, R.id.weather_des)
                + " - " + text(widget, R.id.max_min));
        printRows("hourly", widget.findViewById(R.id.linearLayout));
        printRows("daily", widget.findViewById(R.id.ll_week));
    }

    /** Installs the main app's package with a launcher activity, as the system would. */
    public static void installMainApp(Application app) {
        String mainApp = "com.brinedor.temperature.weather";
        ComponentName mainActivity = new ComponentName(mainApp, mainApp + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mainActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mainActivity, launcher);
    }

    private static void printRows(String name, ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println(name + ": " + text(row, R.id.item_week) + " " + text(row, R.id.item_temp));
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
