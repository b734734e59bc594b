/*
 * Turns epoch seconds into milliseconds for Date and formats the weekday with a new formatter on
 * each call, in the default locale and zone.
 */
package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the widget shows them.
 */
public class DateFormatUtils {
    /** The short weekday name of a time given in seconds since the epoch, in the device's zone. */
    public static String formatWeekday(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
