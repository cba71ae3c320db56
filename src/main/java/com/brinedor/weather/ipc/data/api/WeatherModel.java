/*
 * One parsed weather reading: its place, text, icon id, temperature in two forms, time and zone.
 */
package com.brinedor.weather.ipc.data.api;

/**
 * The weather at one time: now, or one hour of the hourly forecast. dt is Unix time in seconds.
 */
public class WeatherModel {
    private String city;
    private String weatherDesc;
    private int weatherIconID;
    private double currentTemp;
    /**
     * Drawn in place of currentTemp when the configured unit is not 0.
     */
    private double currentTempFah;
    private long dt;
    /**
     * Null when the JSON has no zone; formatTime then uses the device's zone.
     */
    private TimeZoneModel timeZoneModel;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return currentTempFah;
    }

    public long getDt() {
        return dt;
    }

    public TimeZoneModel getTimeZoneModel() {
        return timeZoneModel;
    }
}
