/*
 * Formats Unix-second times for the widget, and reads the device's 12/24-hour setting through App.
 */
package com.brinedor.weather.widget.util;

import android.text.format.DateFormat;

import com.brinedor.weather.ipc.data.api.TimeZoneModel;
import com.brinedor.weather.widget.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times come as Unix seconds.
 */
public class TimeUtils {
    public static boolean is24Hour() {
        return DateFormat.is24HourFormat(App.getInstance());
    }

    /**
     * Formats in the city's time zone, or the device's when there is none.
     */
    public static String formatTime(long dt, String pattern, TimeZoneModel timeZoneModel) {
        // A new SimpleDateFormat is made per call, because the class is not thread-safe and
        // setTimeZone changes it.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZoneModel != null && timeZoneModel.getTimeZoneId() != null) {
            // An unknown zone id gives GMT.
            format.setTimeZone(TimeZone.getTimeZone(timeZoneModel.getTimeZoneId()));
        }
        // Seconds become milliseconds in long arithmetic: 1700053200 becomes 1700053200000.
        return format.format(new Date(dt * 1000));
    }

    public static String formatWeekday(long dt) {
        return formatTime(dt, "EEE", null);
    }
}
