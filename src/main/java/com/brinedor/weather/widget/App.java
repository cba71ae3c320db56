/*
 * Keeps the running Application in a static field, so code without a Context can reach it.
 * getInstance returns null until onCreate has run.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherDataStore;
import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The config the main app last sent, or null before its first answer.
     */
    public WeatherConfig getWeatherConfig() {
        // Builds a store and reads the prefs on every call, so no value is cached here.
        return WeatherDataStore.getInstance(this).getWeatherConfig();
    }
}
