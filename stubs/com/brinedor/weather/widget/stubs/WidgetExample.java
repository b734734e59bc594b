/* The example: adds the widget, with the main app, and prints what the widget shows. */
package com.brinedor.weather.widget.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.receiver.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetExample {
    @Test
    public void run() {
        // Robolectric 4.18.1 prints every broadcast's receivers to stderr.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        List<WeatherDailyModel.WeatherDailyInfo> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(new WeatherDailyModel.WeatherDailyInfo(1767268800L + i * 86400L, 6 - i, -2 - i, 11 + i));
        }
        HomeScreen home = new HomeScreen();
        home.installMainApp(MainAppStandIn.create(new WeatherSetModel(
                new WeatherModel("Oslo", "Light snow", 15, -1.5), new WeatherDailyModel(days)), new WeatherConfig(0)));
        View widget = home.viewOf(home.addWidget(WidgetProvider.class, R.layout.weather_widget));

        System.out.println(text(widget, R.id.city) + ": " + text(widget, R.id.weather_des) + ", " + text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("  " + text(rows.getChildAt(i), R.id.item_week) + "  " + text(rows.getChildAt(i), R.id.item_temp));
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
