/*
 * Stand-in for the home screen and the system around the widget, under Robolectric. Each step
 * ends with settle().
 */
package com.brinedor.weather.widget.stubs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.temperature.weather.MainAppStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class HomeScreen {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<Integer, ComponentName> bound = new HashMap<>();
    private int nextId = 1;

    /**
     * The caller's layout is shown before the first update, where a launcher would take the
     * initial layout from the provider's widget info. ENABLED is checked before the id is bound,
     * so it goes out only for a provider's first widget.
     */
    public int addWidget(Class<? extends AppWidgetProvider> providerClass, int initialLayout) {
        ComponentName provider = new ComponentName(app, providerClass);
        int id = nextId++;
        if (widgets.getAppWidgetIds(provider).length == 0) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        }
        shadowOf(widgets).bindAppWidgetId(id, provider);
        bound.put(id, provider);
        widgets.updateAppWidget(id, new RemoteViews(app.getPackageName(), initialLayout));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        settle();
        return id;
    }

    public void removeWidget(int id) {
        ComponentName provider = bound.remove(id);
        ((HomeScreenWidgets) Shadow.extract(widgets)).delete(id);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        if (widgets.getAppWidgetIds(provider).length == 0) {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        }
        settle();
    }

    public View viewOf(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    /** Draws the widget afresh from what the system keeps, as after a launcher restart. */
    public View redraw(int id) {
        shadowOf(widgets).reconstructWidgetViewAsIfPhoneWasRotated(id);
        return viewOf(id);
    }

    public void tap(int id, int viewId) {
        viewOf(id).findViewById(viewId).performClick();
        settle();
    }

    /**
     * Every scheduled alarm fires at once, whatever its trigger time, unlike AlarmManager, which
     * fires each alarm only when it falls due.
     */
    public void fireAlarms() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarm.operation.send();
        }
        settle();
    }

    public int scheduledAlarms() {
        return alarms.getScheduledAlarms().size();
    }

    public void screenOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
    }

    /** Answers the last started activity's request for an image with these bytes; null cancels. */
    public void pickImage(byte[] image) throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/" + nextId++);
        if (image != null) {
            shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        }
        shadowOf(activity).receiveResult(request.intent, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                image == null ? null : new Intent().setData(picked));
        settle();
    }

    public void installMainApp(MainAppStandIn mainApp) {
        ComponentName launcher = new ComponentName(MainAppStandIn.PACKAGE, MainAppStandIn.PACKAGE + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        mainApp.installed = true;
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED);
    }

    public void removeMainApp(MainAppStandIn mainApp) {
        shadowOf(app.getPackageManager()).removePackage(MainAppStandIn.PACKAGE);
        mainApp.installed = false;
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
    }

    /** Robolectric drops the manifest filters' data scheme: each receiver of the action gets it. */
    private void sendPackageBroadcast(String action) {
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().matchAction(action)) {
                app.sendBroadcast(new Intent(action, Uri.parse("package:" + MainAppStandIn.PACKAGE))
                        .setComponent(new ComponentName(app, receiver.getBroadcastReceiver().getClass())));
            }
        }
        settle();
    }

    /** Runs the main thread's queue and the services started or stopped, until nothing is left. */
    public void settle() {
        ShadowApplication system = shadowOf(app);
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            // Each start passes flags 0 and a start id from the counter shared with widget ids,
            // and the result of onStartCommand is ignored. Android instead numbers start ids per
            // service from 1 and acts on that result if the process is killed.
            for (Intent intent; (intent = system.getNextStartedService()) != null; busy = true) {
                // The system keeps one instance of a service while it runs.
                running.computeIfAbsent(intent.getComponent().getClassName(), this::create).get()
                        .onStartCommand(intent, 0, nextId++);
            }
            for (Intent intent; (intent = system.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                    busy = true;
                }
            }
        }
    }

    private ServiceController<? extends Service> create(String className) {
        try {
            return Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
