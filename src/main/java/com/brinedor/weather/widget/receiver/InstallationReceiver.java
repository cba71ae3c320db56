/*
 * Reacts to package install and removal broadcasts for the main weather app package. On the first
 * install it records a preference flag, logs an event and broadcasts to the widget so it switches
 * its click targets. If the app is then detected as installed, it launches the app and starts
 * periodic refreshes. On removal it logs an event and broadcasts so the widget goes back to its
 * logo buttons.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventTracker;
import com.brinedor.weather.widget.util.AppStateHelper;
import com.brinedor.weather.widget.util.PrefsHelper;

public class InstallationReceiver extends BroadcastReceiver {
    public InstallationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry the package as a "package:" URI; without that data there is
        // nothing to match, so the intent is ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // For a package URI the scheme-specific part is the bare package name, which is compared
        // below.
        String dataName = intent.getData().getSchemeSpecificPart();

        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                if ("com.brinedor.temperature.weather".equals(dataName)) {
                    // The flag is set once and never cleared here, so reinstalling the main app
                    // later does not repeat the event, the launch or the scheduling.
                    boolean firstInstalled = PrefsHelper.getBoolean(context, "first_installed", false);
                    if (!firstInstalled) {
                        PrefsHelper.putBoolean(context, "first_installed", true);
                        EventTracker.logEvent("激活天气主app");
                        WidgetProvider.broadcastAction(context, "com.weather.widget.WeatherWidgetTransparentS8.INSTALLED_MAINAPP");
                        if (AppStateHelper.isMainAppInstalled(context)) {
                            // Open the main app
                            PackageManager pm = context.getPackageManager();
                            try {
                                Intent mainActivity = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                // The three flags are distinct single bits, so adding them gives
                                // the same value as OR-ing them; NEW_TASK is needed because a
                                // receiver's context has no activity task.
                                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK +
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(mainActivity);
                            } catch (Exception e) {}

                            // This runs after the launch attempt whether or not that attempt
                            // threw, because the catch above swallows the failure.
                            PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                        }
                    }
                }
                break;

            case Intent.ACTION_PACKAGE_REMOVED:
                if ("com.brinedor.temperature.weather".equals(dataName)) {
                    EventTracker.logEvent("移除主天气app");
                    WidgetProvider.broadcastAction(context, "com.weather.widget.WeatherWidgetTransparentS8.REMOVE_MAINAPP");
                }
                break;
        }
    }
}
