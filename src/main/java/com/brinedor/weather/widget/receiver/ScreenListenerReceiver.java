/*
 * On each screen-on event it refreshes the weather at most once every ten minutes, using a
 * timestamp kept in preferences. When the main app is installed it reschedules the periodic
 * refresh, which also requests data at once; otherwise it sends the widget's manual-refresh
 * broadcast. Screen-off is received but ignored.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * A broadcast receiver class for listening screen on/off actions.
 */
public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long MIN_REFRESH_INTERVAL = 10 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    refreshOnScreenOn(context);
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    break;
            }
        }
    }

    /**
     * Refreshes the weather when the screen turns on, at most once per interval.
     */
    private void refreshOnScreenOn(Context context) {
        // The default of 0 makes the first screen-on after install always refresh.
        long lastRefresh = PrefsHelper.getLong(context, "screen_on", 0L);
        long current = System.currentTimeMillis();
        // Example: last refresh at T, screen on at T + 300,000 ms gives 300,000 < 600,000, so it
        // is skipped; at T + 600,000 it runs.
        if (current - lastRefresh >= MIN_REFRESH_INTERVAL) {
            // The time is saved before the refresh is started, so a refresh that fails still
            // blocks another one for ten minutes.
            PrefsHelper.putLong(context, "screen_on", current);
            if (AppStateUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            } else {
                WidgetProvider.sendAction(context, "com.weather.widget.weatherclockwidgetnight.CLICK_REFRESH");
            }
        }
    }
}
