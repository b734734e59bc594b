/*
 * Checks what a newly added widget shows: cached weather while offline, the main app's weather in
 * its chosen unit, the loading state without the main app, and the icon chosen for each id. Each
 * test builds its own HomeScreen and, under Robolectric, gets its own Application.
 */
package com.brinedor.weather.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.stubs.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brinedor.weather.widget.TestWeather.logged;
import static com.brinedor.weather.widget.TestWeather.text;
import static com.brinedor.weather.widget.TestWeather.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: adding the widget and the weather it shows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDisplayTest {
    private final HomeScreen home = new HomeScreen();

    @Test
    public void addedWidgetShowsCachedWeatherWhileOffline() {
        // home.installMainApp is not called here; the request below fills the manager's cache
        // directly.
        MainAppStandIn.create(weather("Oslo", 3), new WeatherConfig(0));
        // Weather that came before the widget was added.
        WeatherDataManager.getInstance(RuntimeEnvironment.getApplication()).requestWeather();
        TestWeather.goOffline();

        // While offline, the city can only come from the cache filled above.
        View widget = home.viewOf(home.addWidget(WidgetProvider.class, R.layout.weather_widget));

        // Expects the event that is logged when a widget is added.
        assertTrue(logged("添加桌面小部件"));
        assertEquals("Oslo", text(widget, R.id.city));
        assertEquals(View.GONE, widget.findViewById(R.id.loading_error).getVisibility());
    }

    @Test
    public void weatherArrivesInTheMainAppsUnit() {
        MainAppStandIn mainApp = MainAppStandIn.create(weather("Oslo", 7), new WeatherConfig(0));
        home.installMainApp(mainApp);
        int id = home.addWidget(WidgetProvider.class, R.layout.weather_widget);
        View widget = home.viewOf(id);

        assertEquals(1, home.scheduledAlarms());
        assertEquals("Oslo", text(widget, R.id.city));
        assertEquals("Light rain", text(widget, R.id.weather_des));
        assertEquals(View.GONE, widget.findViewById(R.id.loading_error).getVisibility());
        assertNotNull(((ImageView) widget.findViewById(R.id.temp)).getDrawable());
        // Today's entry, with a high of 20 and a low of 10 in Celsius because the config unit is
        // 0.
        assertEquals("20°/10°", text(widget, R.id.max_min));
        ViewGroup rows = widget.findViewById(R.id.linearLayout);
        // Seven days give four rows, the first being the day after today.
        assertEquals(4, rows.getChildCount());
        // Row 0 is day 1, a day after THURSDAY, and row 3 is day 4, a Monday.
        assertEquals("Fri", text(rows.getChildAt(0), R.id.item_week));
        assertEquals("21°/11°", text(rows.getChildAt(0), R.id.item_temp));
        assertEquals("Mon", text(rows.getChildAt(3), R.id.item_week));

        // Unit 1 switches to Fahrenheit, and two days leave one row.
        mainApp.setWeather(weather("Oslo", 2), new WeatherConfig(1));
        home.tap(id, R.id.iv_refresh);

        // 20 and 10 Celsius convert to exactly 68 and 50.
        assertEquals("68°/50°", text(widget, R.id.max_min));
        assertEquals(1, rows.getChildCount());
        // 21 and 11 convert to 69.8 and 51.8, and the expected text drops the fractions.
        assertEquals("69°/51°", text(rows.getChildAt(0), R.id.item_temp));
    }

    @Test
    public void withoutTheMainAppTheWidgetKeepsLoading() {
        // No provider is set up for the authority here, so the manager gets no weather and no
        // config.
        View widget = home.viewOf(home.addWidget(WidgetProvider.class, R.layout.weather_widget));

        assertEquals(View.VISIBLE, widget.findViewById(R.id.loading_error).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void weatherIconsFollowTheirIds() {
        WidgetProvider provider = new WidgetProvider();
        assertEquals(R.mipmap.nt_clear, provider.getWeatherIconRes(1));
        assertEquals(R.mipmap.brokenclouds, provider.getWeatherIconRes(7));
        assertEquals(R.mipmap.snow, provider.getWeatherIconRes(17));
        assertEquals(R.mipmap.rain, provider.getWeatherIconRes(19));
        assertEquals(R.mipmap.clear, provider.getWeatherIconRes(0));
    }
}
