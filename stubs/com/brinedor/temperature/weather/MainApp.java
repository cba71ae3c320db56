/*
 * Stand-in for the main weather app, com.brinedor.temperature.weather, which can't be had: it
 * answers the widget's weather request with what a JSON data file says (the WeatherSetModel's
 * fields and the WeatherConfig's), as the main app answers with its own data.
 */
package com.brinedor.temperature.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class MainApp extends BroadcastReceiver {
    public static final String ACTION_REQUEST = "com.weather.widget.WeatherWidgetTransparentS8service.REQUEST_WEATHER_DAT";

    private final Path dataFile;

    public MainApp(Path dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String json;
        try {
            json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Gson gson = new Gson();
        context.startService(new Intent("com.weather.widget.WeatherWidgetTransparentS8.ACTION_UPDATE_WEATHER")
                .setClassName("com.brinedor.weather.widget", "com.brinedor.weather.widget.service.WeatherClientService")
                .putExtra("INTENT_KEY_DATA", gson.fromJson(json, WeatherSetModel.class))
                .putExtra("INTENT_KEY_CONFIG", gson.fromJson(json, WeatherConfig.class)));
    }
}
