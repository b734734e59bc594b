/*
 * Answers whether the main app's package is installed and whether its config can be read.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.App;

/**
 * The state of the main weather app as the widget sees it.
 */
public class AppStateUtils {
    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // Flags 0 asks for basic info only; a missing package throws NameNotFoundException,
            // which is caught below and gives false.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True once the main app gives its config. */
    public static boolean isConfigured(Context context) {
        // May make a provider call while no config is held.
        return App.getInstance().getWeatherConfig() != null;
    }
}
