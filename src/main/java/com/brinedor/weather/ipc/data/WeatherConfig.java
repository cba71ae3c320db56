/*
 * Carries the main app's temperature unit between processes. writeToParcel writes the whole object
 * as one Gson JSON string, and CREATOR parses that string back.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The main app's settings that the widget follows. It crosses processes as its JSON string.
 */
public class WeatherConfig implements Parcelable {
    /**
     * 0 is Celsius, any other value Fahrenheit.
     */
    private int temperatureUnit;

    /**
     * Gson fills temperatureUnit by reflection, since there is no setter; if the JSON lacks the
     * key, the value stays 0.
     */
    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), WeatherConfig.class);
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
