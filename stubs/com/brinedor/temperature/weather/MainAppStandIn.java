/*
 * Stand-in for the main weather app, another program: it answers the widget's calls with the
 * weather and config that its caller gives it, and nothing while HomeScreen has it removed.
 */
package com.brinedor.temperature.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import org.robolectric.Robolectric;

public class MainAppStandIn extends ContentProvider {
    public static final String PACKAGE = "com.brinedor.temperature.weather";

    private WeatherSetModel weather;
    private WeatherConfig config;
    public boolean installed = true;

    public static MainAppStandIn create(WeatherSetModel weather, WeatherConfig config) {
        MainAppStandIn mainApp = Robolectric.setupContentProvider(MainAppStandIn.class, WeatherDataManager.AUTHORITY);
        mainApp.setWeather(weather, config);
        return mainApp;
    }

    public void setWeather(WeatherSetModel weather, WeatherConfig config) {
        this.weather = weather;
        this.config = config;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!installed) {
            return null;
        }
        Bundle result = new Bundle();
        result.putParcelable(WeatherDataManager.KEY_WEATHER_SET, weather);
        result.putSerializable(WeatherDataManager.KEY_WEATHER_CONFIG, config);
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
