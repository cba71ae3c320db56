/*
 * Two checks that other code gates on: whether the main app's package is installed, and whether
 * its config has been stored.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.WeatherDataStore;

public class AppStateHelper {
    public static boolean isMainAppInstalled(Context context) {
        try {
            // The package name must match WeatherClientService.MAIN_APP. A missing package throws
            // NameNotFoundException, which is reported as false.
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True once the main app has sent its config.
     */
    public static boolean isConfigured(Context context) {
        return WeatherDataStore.getInstance(context).getWeatherConfig() != null;
    }
}
