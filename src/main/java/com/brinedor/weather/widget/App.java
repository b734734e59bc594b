/*
 * Keeps the running Application in a static field from onCreate on, so helpers without a Context
 * can reach it, and forwards config reads to WeatherDataManager.
 */
package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;

/**
 * The widget's application.
 */
public class App extends Application {
    /**
     * Null until onCreate runs.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The main weather app's config, or null while the main app gives none. */
    public WeatherConfig getWeatherConfig() {
        return WeatherDataManager.getInstance(this).getWeatherConfig();
    }
}
