/*
 * Writes each event at info level under the tag EventLogger, which TestWeather.logged searches.
 */
package com.brinedor.weather.widget.util;

import android.util.Log;

/**
 * Logs the widget's events.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
