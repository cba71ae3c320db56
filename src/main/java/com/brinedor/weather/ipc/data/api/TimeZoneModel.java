/*
 * Holds the zone id that TimeUtils.formatTime applies when it is not null.
 */
package com.brinedor.weather.ipc.data.api;

/**
 * The city's time zone, as an id such as "Europe/Oslo".
 */
public class TimeZoneModel {
    private String timeZoneId;

    public String getTimeZoneId() {
        return timeZoneId;
    }
}
