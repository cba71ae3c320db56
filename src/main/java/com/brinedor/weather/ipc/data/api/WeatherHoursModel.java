/*
 * Holds the hourly forecast as a list of WeatherModel entries; the list is null if the JSON lacks
 * it.
 */
package com.brinedor.weather.ipc.data.api;

import java.util.List;

public class WeatherHoursModel {
    private List<WeatherModel> hourWeatherList;

    public List<WeatherModel> getHourWeatherList() {
        return hourWeatherList;
    }
}
