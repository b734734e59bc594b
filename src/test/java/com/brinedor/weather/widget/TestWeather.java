/*
 * Builds weather sets for the tests and reads results off the widget, the network shadow and the
 * log.
 */
package com.brinedor.weather.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Weather for the tests, and what they read off the widget. */
final class TestWeather {
    /** Thursday 1 January 2026, noon UTC. */
    static final long THURSDAY = 1767268800L;

    /** Today 20°/10° C, then each day one degree warmer; current 21.7° C. */
    static WeatherSetModel weather(String city, int days) {
        List<WeatherDailyModel.WeatherDailyInfo> daily = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            // Each day is 86400 seconds after the one before, so with days 3 the entries are
            // 20/10, 21/11 and 22/12, all with icon 11.
            daily.add(new WeatherDailyModel.WeatherDailyInfo(THURSDAY + i * 86400L, 20 + i, 10 + i, 11));
        }
        // The current 21.7 is 71.06 in Fahrenheit.
        return new WeatherSetModel(new WeatherModel(city, "Light rain", 11, 21.7), new WeatherDailyModel(daily));
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtils.isOnline return false.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static boolean logged(String event) {
        // Matches the whole message under EventLogger's own tag.
        return ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(item -> item.msg.equals(event));
    }
}
