/*
 * Writes each event to the Android log at info level under one tag.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
