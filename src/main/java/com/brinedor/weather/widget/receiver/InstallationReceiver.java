/*
 * Reacts to another package being installed or removed, and acts only when that package is the
 * main weather app. The first install recorded in preferences logs an event, tells the widget to
 * switch its clicks to the installed mode, launches the main app and starts the periodic refresh.
 * A removal logs an event and tells the widget to go back to its standalone clicks.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.PrefsHelper;

/**
 * App installation receiver class.
 */
public class InstallationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            // A package broadcast carries a data URI of the form "package:<name>", so the
            // scheme-specific part is just the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        // The persisted flag makes this branch run once for the life of the app's
                        // preferences, so a later reinstall does not relaunch the main app.
                        if (!PrefsHelper.getBoolean(context, "first_installed", false)) {
                            PrefsHelper.putBoolean(context, "first_installed", true);

                            EventLogger.logEvent("激活天气主app");
                            // WidgetProvider handles this broadcast by swapping in the settings
                            // icon and routing body clicks to the service.
                            WidgetProvider.sendAction(context, "com.weather.widget.weatherclockwidgetnight.INSTALLED_MAINAPP");
                            if (AppStateUtils.isMainAppInstalled(context)) {
                                PackageManager pm = context.getPackageManager();
                                try {
                                    // If the package has no launch intent, addFlags throws on
                                    // null; the empty catch swallows that and any launch failure,
                                    // so scheduling still runs.
                                    Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(launchIntent);
                                } catch (Exception e) {
                                }
                                // This starts an immediate weather request (when online) as well
                                // as the repeating alarm.
                                PeriodicRefreshReceiver.scheduleRefresh(context);
                            }
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(packageName)) {
                        EventLogger.logEvent("移除主天气app");
                        // WidgetProvider handles this by restoring the logo icon and its
                        // standalone click handlers.
                        WidgetProvider.sendAction(context, "com.weather.widget.weatherclockwidgetnight.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
