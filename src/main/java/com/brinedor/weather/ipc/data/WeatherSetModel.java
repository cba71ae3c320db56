/*
 * Bundles the three parts of one answer and parcels them the same way WeatherConfig does: the
 * whole object becomes one Gson JSON string, which CREATOR parses back.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.google.gson.Gson;

/**
 * One answer of the main app: the current weather, the daily and the hourly forecast. It crosses
 * processes as its JSON string, the same JSON that WeatherDataStore keeps.
 */
public class WeatherSetModel implements Parcelable {
    /**
     * The field names are the JSON keys in both parcels and WeatherDataStore. Renaming a field
     * leaves that part null when older JSON is read. Any part missing from the JSON is also null,
     * so readers must check for null.
     */
    private WeatherModel weatherModel;
    private WeatherDailyModel dailyModel;
    private WeatherHoursModel hoursModel;

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    public WeatherHoursModel getHoursModel() {
        return hoursModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored, so the same JSON is written whatever they are.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), WeatherSetModel.class);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
