/*
 * Schedules and cancels a repeating alarm that asks WeatherClientService for fresh weather, and
 * handles that alarm action when it arrives as a broadcast. scheduleRefresh sends one request at
 * once and then arms an inexact alarm every 30 minutes, replacing any earlier alarm. The receiver
 * path only forwards the request when the device is online and the app is configured.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.NetworkUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

/**
 * An alarm receiver for scheduling periodic content refresh.
 */
public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final int SECOND_MILLIS = 1000;

    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms.
     */
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    public static final String PERIODIC_ALARM_ACTION = "com.weather.widget.weatherclockwidgetnight.receiver.action.widget.PERIODIC_ALARM";

    public static final long TIMEOUT_LONG = 1000000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm action is ignored while offline or before configuration.
        if(NetworkUtils.isOnline() && AppStateUtils.isConfigured(context)) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case PERIODIC_ALARM_ACTION:
                            WeatherClientService.startWithAction(context, "com.weather.widget.weatherclockwidgetnightservice.REQUEST_WEATHER_DAT");
                            break;
                    }
                }
            }
        }

    }

    /**
     * Does nothing while offline, so no alarm is armed until a later call finds a connection. The
     * alarm's PendingIntent targets WeatherClientService directly with PERIODIC_ALARM_ACTION.
     */
    public static void scheduleRefresh(Context context) {
        if (NetworkUtils.isOnline()) {
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            WeatherClientService.startWithAction(context, "com.weather.widget.weatherclockwidgetnightservice.REQUEST_WEATHER_DAT");
            Intent serviceRefreshIntent = new Intent(context,WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION);
            PendingIntent pRefreshIntent =
            PendingIntent.getService(context, 0, serviceRefreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling first replaces any alarm armed by an earlier call instead of leaving an
            // old schedule behind.
            am.cancel(pRefreshIntent);
            // First fire is 30 minutes (1,800,000 ms) from now, then every 30 minutes. The time
            // counts from boot, including sleep, and the alarm can wake the device; inexact timing
            // lets the system batch it.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * MINUTE_MILLIS,
                    30 * MINUTE_MILLIS, pRefreshIntent);
        }
    }

    public static void cancelRefresh(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // This must match the scheduling intent (same component, action and request code 0) so
        // that the cancel hits the same alarm.
        Intent serviceRefreshIntent = new Intent(context,WeatherClientService.class).setAction(PERIODIC_ALARM_ACTION);
        PendingIntent pRefreshIntent =
        PendingIntent.getService(context, 0, serviceRefreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pRefreshIntent);
    }

}
