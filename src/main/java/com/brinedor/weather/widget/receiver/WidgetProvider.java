/*
 * Draws and maintains the home-screen weather widget. Weather comes either from the cache in
 * onUpdate or as a parcel in an ACTION_UPDATE_WEATHER broadcast. updateWidget turns it into
 * RemoteViews and pushes a partial update to every instance of this provider. Custom broadcasts
 * switch the settings icon and body clicks between two modes, depending on whether the main
 * weather app is installed; they also reload the blurred background or show a five-second loading
 * spinner. Enabling or updating the widget schedules the periodic refresh alarm, and disabling the
 * last instance stops the service and cancels the alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.EventLogger;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.AppStateUtils;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.util.PrefsHelper;
import com.brinedor.weather.widget.util.DateFormatUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Weather widget provider class.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by loadBackground from preferences each time it runs.
     */
    private String backgroundPath;

    /**
     * Set once updateWidget gets a non-null weather model, even if the config check then returns
     * early. It is held per instance, so it only stops onUpdate from redrawing cached data within
     * the same provider object.
     */
    private boolean weatherLoaded = false;

    /**
     * Sends an implicit broadcast with no extras. Failures are printed and not thrown, so callers
     * in receivers go on.
     */
    public static void sendAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled; the switch below adds the app's own actions.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {
            case "com.weather.widget.weatherclockwidgetnight.CLICK_REFRESH":
                EventLogger.logEvent("点击刷新按钮");
                refreshWithProgress(context);
                break;
            case "com.weather.widget.weatherclockwidgetnight.ACTION_UPDATE_WEATHER":
                // The id passed is not used by updateWidget, which always updates every instance
                // of this provider.
                updateWidget(context, -1, intent.getParcelableExtra("INTENT_KEY_DATA"));
                break;
            case "com.weather.widget.weatherclockwidgetnight.CLICK_SKIN":
                loadBackground(context);
                break;

            case "com.weather.widget.weatherclockwidgetnight.REMOVE_MAINAPP":
                EventLogger.logEvent("移除主天气app");
                // Main app gone: the settings icon becomes the logo, and both it and the widget
                // body send CLICK_WIDGET to the service.
                setupLogoClick(context);
                setupWidgetClick(context);
                break;

            case "com.weather.widget.weatherclockwidgetnight.INSTALLED_MAINAPP":
                // Main app present: the settings icon opens settings and the body sends
                // CLICK_WIDGET.
                setupSettingsIcon(context);
                setupLayoutClick(context);
                break;
            default:
                break;

        }
    }

    /**
     * Null or empty paths leave the current background in place. Only the background view is
     * replaced, blurred with radius 2, via a partial update.
     */
    private void loadBackground(Context context) {
        backgroundPath = PrefsHelper.getString(context, "KEY_LASTEST_WIDGET_BACKGROUND",null);
        if(backgroundPath!=null && !backgroundPath.equals("")){
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
            remoteViews.setImageViewBitmap(R.id.widget_background, BitmapUtils.blur(BitmapUtils.decodeFile(backgroundPath),2));
            ComponentName provider = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The provider's ids cover every instance of this widget.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Scheduling also requests fresh data at once when online.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Before any live data has arrived, the last cached weather is drawn so the widget is not
        // left empty.
        if (!weatherLoaded) {
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getCachedWeather();
            if (weatherSetModel != null) {
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        EventLogger.logEvent("添加桌面小部件");
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDisabled(Context context) {
        // Called when the last instance is removed, so the service and the repeating alarm are no
        // longer needed.
        EventLogger.logEvent("移除桌面小部件");
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Shows the loading indicator, schedules a refresh and restores the refresh button after five seconds.
     */
    private void refreshWithProgress(Context context){
        // Shows the spinner in place of the refresh icon right away; the timer later swaps them
        // back whether or not the refresh has finished.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Each call creates its own Timer, so taps within 5 s each schedule a separate restore. The
        // task then cancels its Timer.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName provider = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
                timer.cancel();
            }
        };
        // The restore runs on the Timer's background thread 5,000 ms later, after this receiver
        // call has returned, using the captured context.
        timer.schedule(task, 5000L);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // This spinner update is pushed at once; the restore arrives later as a separate partial
        // update.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
    }

    /**
     * Does nothing when the set, its current model or the app config is null. The id argument is
     * unused; the result goes to all instances.
     */
    public void updateWidget(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        if (weatherSetModel == null) {
            return;
        }
        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }
        weatherLoaded = true;

        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) {
            return;
        }
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
        remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());
        // The background is pushed by its own partial update, separate from the views built here.
        loadBackground(context);

        // The temperature is drawn as a bitmap in FontUtils' typeface at this pixel size, since
        // RemoteViews text cannot take a custom typeface.
        int sizePx = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIconRes(weatherModel.getWeatherIconID()));
        // Unit 0 shows the Celsius-named getter, any other value the Fahrenheit one. The int cast
        // truncates toward zero, e.g. 21.7 gives "21°" and -3.6 gives "-3°".
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()), FontUtils.getTypeface(), sizePx, Color.WHITE));
        } else {
            remoteViews.setImageViewBitmap(R.id.temp, BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()), FontUtils.getTypeface(), sizePx, Color.WHITE));
        }
        // The settings icon and body click handlers are pushed by their own partial updates; only
        // the skin and refresh handlers are set on this remoteViews.
        setupClickIntents(context, remoteViews);
        WeatherDailyModel dailyModel = weatherSetModel.getDailyModel();
        if (dailyModel != null && dailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weathers;
            // At most five days are used: entry 0 fills the today max/min text and up to four more
            // become forecast rows.
            if (dailyModel.getWeathers().size() > 5)
                weathers = dailyModel.getWeathers().subList(0, 5);
            else
                weathers = dailyModel.getWeathers();
            // Clearing the container first keeps repeated updates from stacking duplicate rows.
            remoteViews.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < weathers.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherInfo = weathers.get(i);
                // Example: with five entries, entry 0 sets max_min, e.g. max 25.9 and min 14.2
                // give "25°/14°", and entries 1 to 4 each add an item view.
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherInfo.getTempMax(), (int) weatherInfo.getTempMin()));
                    } else {
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherInfo.getTempMaxFah(), (int) weatherInfo.getTempMinFah()));
                    }

                } else {
                    RemoteViews item = new RemoteViews(context.getPackageName(), R.layout.item);
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherInfo.getTempMax(), (int) weatherInfo.getTempMin()));
                    } else {
                        item.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherInfo.getTempMaxFah(), (int) weatherInfo.getTempMinFah()));
                    }
                    // Each row shows the weekday of the entry's timestamp, its max/min pair and
                    // its icon.
                    String weekDay = DateFormatUtils.formatWeekday(weatherInfo.getDt());
                    item.setTextViewText(R.id.item_week, weekDay);
                    item.setImageViewResource(R.id.item_weather, getWeatherIconRes(weatherInfo.getWeatherIconID()));
                    remoteViews.addView(R.id.linearLayout, item);
                }
            }
        }
        //apply updates immediately
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Partial update merges these changes into each instance's existing views, keeping what
        // earlier updates set.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
    }

    /**
     * Maps weather condition ids 1 to 19 to drawables, with several ids sharing an icon; any other
     * id, including 0 or negatives, gets the clear-sky icon.
     */
    public int getWeatherIconRes(int iconId) {
        int iconRes;
        switch (iconId) {
            case 1:
                iconRes=R.mipmap.nt_clear;
                break;
            case 2:
                iconRes=R.mipmap.fewclouds;
                break;
            case 3:
                iconRes=R.mipmap.nt_fewclouds;
                break;
            case 4:
                iconRes=R.mipmap.scatteredclouds;
                break;
            case 5:
                iconRes=R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                iconRes=R.mipmap.brokenclouds;
                break;
            case 7:
                iconRes=R.mipmap.brokenclouds;
                break;
            case 8:
                iconRes=R.mipmap.fog;
                break;
            case 9:
                iconRes=R.mipmap.fog;
                break;
            case 10:
                iconRes=R.mipmap.hazy;
                break;
            case 11:
                iconRes=R.mipmap.rain;
                break;
            case 12:
                iconRes=R.mipmap.rain;
                break;
            case 13:
                iconRes=R.mipmap.rain;
                break;
            case 14:
                iconRes=R.mipmap.rain;
                break;
            case 15:
                iconRes=R.mipmap.snow;
                break;
            case 16:
                iconRes=R.mipmap.tstorms;
                break;
            case 17:
                iconRes=R.mipmap.snow;
                break;
            case 18:
                iconRes=R.mipmap.snow;
                break;
            case 19:
                iconRes=R.mipmap.rain;
                break;

            default:
                iconRes=R.mipmap.clear;
                break;
        }

        return iconRes;
    }

    /**
     * Launches the main weather app.
     */
    public void launchMainApp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Standalone mode: the settings slot shows the app logo and sends CLICK_WIDGET to the service
     * instead of opening settings.
     */
    public void setupLogoClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {

            Intent clickIntent = new Intent(context, WeatherClientService.class);
            clickIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_WIDGET");

            // Request code 0 is shared, but the action is part of the intent's identity, so
            // PendingIntents for different actions stay distinct. This one equals the body's
            // CLICK_WIDGET intent and so is the same PendingIntent.
            PendingIntent clickPI = PendingIntent
                    .getService(context, 0, clickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, clickPI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);

    }

    /**
     * Installed mode: the settings slot shows the settings icon and sends CLICK_SETTING to the
     * service.
     */
    public void setupSettingsIcon(Context context) {


        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);

        Intent settingIntent = new Intent(context, WeatherClientService.class);
        settingIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_SETTING");

        PendingIntent settingPI = PendingIntent
                .getService(context, 0, settingIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, settingPI);

        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
    }

    /**
     * Same body click as setupLayoutClick, but errors while building the PendingIntent are printed
     * and the views are still pushed.
     */
    public void setupWidgetClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            Intent clickIntent = new Intent(context, WeatherClientService.class);
            clickIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_WIDGET");

            PendingIntent clickPI = PendingIntent
                    .getService(context, 0, clickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, clickPI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
    }


    /**
     * Makes a click on the widget body open the weather client service.
     */
    public void setupLayoutClick(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        Intent clickIntent = new Intent(context, WeatherClientService.class);
        clickIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_WIDGET");

        PendingIntent clickPI = PendingIntent
                .getService(context, 0, clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, clickPI);
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(provider), remoteViews);
    }


    /**
     * Installed state is checked twice, once for the settings slot and once for the body, and each
     * branch pushes its own partial update at once. The skin and refresh handlers take effect only
     * when the caller pushes this remoteViews.
     */
    private void setupClickIntents(Context context, RemoteViews remoteViews) {

        if (!AppStateUtils.isMainAppInstalled(context)) {
            setupLogoClick(context);
        } else {
            setupSettingsIcon(context);
        }

        if (!AppStateUtils.isMainAppInstalled(context)) {
            setupWidgetClick(context);
        } else {
            setupLayoutClick(context);
        }

        // Skin and refresh buttons are handled by the weather client service.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_SKIN");

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this same intent and refreshes
        // its extras, so repeated updates do not pile up new ones.
        PendingIntent skinPI = PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_skin, skinPI);

        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction("com.weather.widget.weatherclockwidgetnight.CLICK_REFRESH");

        PendingIntent refreshPI = PendingIntent.getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPI);
    }

}
