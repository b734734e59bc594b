/*
 * Asks the main weather app for weather and its settings through one ContentResolver.call, and
 * keeps the latest of each in one shared manager. requestWeather makes the call and updates both
 * fields, getCachedWeather reads without calling, and getWeatherConfig calls only while no config
 * is held.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

/**
 * The widget's client of the main weather app, which it asks for weather and settings through
 * {@link android.content.ContentResolver#call} on the main app's authority.
 */
public class WeatherDataManager {
    public static final String AUTHORITY = "com.brinedor.temperature.weather.provider";
    public static final String METHOD_GET_WEATHER = "getWeather";
    /**
     * The provider must put the set under this key as a Parcelable, and the config under the next
     * key as a Serializable.
     */
    public static final String KEY_WEATHER_SET = "weather_set";
    public static final String KEY_WEATHER_CONFIG = "weather_config";

    private static WeatherDataManager instance;

    private final Context context;
    /**
     * Changed only by a non-null set, so a failed call keeps the last weather.
     */
    private WeatherSetModel cachedWeather;
    /**
     * Set to null when an answered call carries no config.
     */
    private WeatherConfig weatherConfig;

    private WeatherDataManager(Context context) {
        this.context = context;
    }

    public static synchronized WeatherDataManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new application context, such as each Robolectric test gets, brings a fresh manager
        // with empty fields.
        if (instance == null || instance.context != appContext) {
            instance = new WeatherDataManager(appContext);
        }
        return instance;
    }

    /** Asks the main app for its weather and config, and keeps both; null without the main app. */
    public WeatherSetModel requestWeather() {
        Bundle result;
        try {
            result = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY), METHOD_GET_WEATHER, null, null);
        } catch (IllegalArgumentException e) {
            // The authority is unknown while the main app is not installed.
            result = null;
        }
        if (result == null) {
            return null;
        }
        // The Bundle unparcels lazily on the first get and needs a class loader that can find the
        // model classes.
        result.setClassLoader(WeatherSetModel.class.getClassLoader());
        weatherConfig = (WeatherConfig) result.getSerializable(KEY_WEATHER_CONFIG);
        WeatherSetModel weatherSet = result.getParcelable(KEY_WEATHER_SET);
        if (weatherSet != null) {
            cachedWeather = weatherSet;
        }
        // May be null while cachedWeather still holds older weather.
        return weatherSet;
    }

    /** The last weather received, or null. */
    public WeatherSetModel getCachedWeather() {
        return cachedWeather;
    }

    /** The main app's config, asked for when none has been received yet; null without the main app. */
    public WeatherConfig getWeatherConfig() {
        if (weatherConfig == null) {
            requestWeather();
        }
        return weatherConfig;
    }
}
