/*
 * Persists the main app's latest answer so the widget can redraw after a restart. saveWeather
 * writes both parts as Gson JSON, and each getter parses its own part back. Before the first save
 * both getters return null, because Gson parses a null string to null.
 */
package com.brinedor.weather;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

/**
 * Keeps the main app's last answer, the weather and its config, as JSON in its own preferences
 * file, so that it outlives the process.
 */
public class WeatherDataStore {
    private static final String KEY_WEATHER = "last_weather";
    private static final String KEY_CONFIG = "weather_config";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private WeatherDataStore(Context context) {
        prefs = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
    }

    /**
     * The preferences file is shared by the framework, so every instance reads the same data.
     */
    public static WeatherDataStore getInstance(Context context) {
        return new WeatherDataStore(context);
    }

    /**
     * Both strings go through one editor, so a reader never sees the weather of one answer paired
     * with the config of another. apply writes to disk in the background. A null argument is
     * stored as the JSON text null and is read back as null.
     */
    public void saveWeather(WeatherSetModel model, WeatherConfig config) {
        prefs.edit()
                .putString(KEY_WEATHER, gson.toJson(model))
                .putString(KEY_CONFIG, gson.toJson(config))
                .apply();
    }

    public WeatherSetModel getLastWeather() {
        return gson.fromJson(prefs.getString(KEY_WEATHER, null), WeatherSetModel.class);
    }

    public WeatherConfig getWeatherConfig() {
        return gson.fromJson(prefs.getString(KEY_CONFIG, null), WeatherConfig.class);
    }
}
