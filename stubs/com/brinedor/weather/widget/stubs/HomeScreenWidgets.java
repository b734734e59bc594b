/*
 * Part of the home-screen stand-in (named in robolectric.properties): updates by ComponentName
 * reach every bound id, on the main thread as on a host, and deleted ids are unbound. As the
 * system does, it keeps each widget's last full update, joined with the partial ones after it.
 */
package com.brinedor.weather.widget.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(AppWidgetManager.class)
public class HomeScreenWidgets extends ShadowAppWidgetManager {
    private final Set<Integer> deleted = new HashSet<>();
    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Keeping a copy stops later changes by the caller from reaching the widget, as parceling
        // the views to the system does on a device.
        RemoteViews copy = new RemoteViews(views);
        kept.put(appWidgetId, copy);
        super.updateAppWidget(appWidgetId, copy);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int id : appWidgetIds) {
                kept.get(id).mergeRemoteViews(views);
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        });
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // One manager holds the bound widgets, whichever context asks.
        AppWidgetManager host = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        new Handler(Looper.getMainLooper()).post(() -> host.updateAppWidget(host.getAppWidgetIds(provider), views));
    }

    @Implementation
    @Override
    protected int[] getAppWidgetIds(ComponentName provider) {
        return Arrays.stream(super.getAppWidgetIds(provider)).filter(id -> !deleted.contains(id)).toArray();
    }

    void delete(int appWidgetId) {
        deleted.add(appWidgetId);
    }
}
