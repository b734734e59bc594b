/*
 * Handles the widget's work as a started service. onStartCommand dispatches on the intent's action
 * to a weather request, the periodic alarm or a button tap. onCreate and onDestroy register and
 * unregister a screen on/off listener, so screen events are heard only while the service exists.
 * Weather is fetched synchronously and broadcast with ACTION_UPDATE_WEATHER.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.SkinPickerActivity;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppStateUtils;

/**
 * Runs the widget's work: weather requests, the periodic alarm and the widget's buttons. While it
 * runs it listens for the screen turning on.
 */
public class WeatherClientService extends Service {
    public static final String REQUEST_WEATHER_DAT = "com.weather.widget.weatherclockwidgetnightservice.REQUEST_WEATHER_DAT";
    public static final String CLICK_REFRESH = "com.weather.widget.weatherclockwidgetnight.CLICK_REFRESH";
    public static final String CLICK_SKIN = "com.weather.widget.weatherclockwidgetnight.CLICK_SKIN";
    public static final String CLICK_WIDGET = "com.weather.widget.weatherclockwidgetnight.CLICK_WIDGET";
    public static final String CLICK_SETTING = "com.weather.widget.weatherclockwidgetnight.CLICK_SETTING";
    public static final String ACTION_UPDATE_WEATHER = "com.weather.widget.weatherclockwidgetnight.ACTION_UPDATE_WEATHER";
    /**
     * The extra under which ACTION_UPDATE_WEATHER carries the WeatherSetModel as a Parcelable.
     */
    public static final String INTENT_KEY_DATA = "INTENT_KEY_DATA";

    /**
     * Kept so that onDestroy unregisters the same object that onCreate registered.
     */
    private ScreenListenerReceiver screenListener;

    public static void startWithAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    /**
     * Stopping destroys the service, which also ends the screen listening.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen broadcasts reach registered receivers only, so the listener lives with the service.
        screenListener = new ScreenListenerReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListener, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY service restarted by the system gets a null intent, which falls through
        // here.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case REQUEST_WEATHER_DAT:
                    // Runs on the service's main thread and waits for the main app's answer.
                    WeatherSetModel weatherSet = WeatherDataManager.getInstance(this).requestWeather();
                    // A failed call sends nothing; the manager still holds its last weather.
                    if (weatherSet != null) {
                        sendBroadcast(new Intent(ACTION_UPDATE_WEATHER).putExtra(INTENT_KEY_DATA, weatherSet));
                    }
                    break;
                // Forwarded as an explicit broadcast, so only PeriodicRefreshReceiver gets it.
                case PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION:
                    // The receiver decides whether the alarm leads to a request.
                    sendBroadcast(new Intent(this, PeriodicRefreshReceiver.class).setAction(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION));
                    break;
                case CLICK_REFRESH:
                    WidgetProvider.sendAction(this, CLICK_REFRESH);
                    break;
                case CLICK_SKIN:
                    // A Service context can start an activity only with FLAG_ACTIVITY_NEW_TASK;
                    // without it the call throws.
                    startActivity(new Intent(this, SkinPickerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case CLICK_WIDGET:
                    if (AppStateUtils.isMainAppInstalled(this)) {
                        new WidgetProvider().launchMainApp(this);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + AppStateUtils.MAIN_APP_PACKAGE))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case CLICK_SETTING:
                    // Unlike CLICK_WIDGET, this action makes no installed check here.
                    new WidgetProvider().launchMainApp(this);
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed, with the null intent handled
        // above.
        return START_STICKY;
    }
}
