/*
 * Exercises the widget's jobs after a setup that installs the main app and adds one widget. The
 * tests cover alarm refreshes that need a network, the refresh spinner, the screen-on rate limit,
 * removal of the last widget, picking a background, taps that open the main app or its store page,
 * and the main app's first install. Each test changes the weather that MainAppStandIn answers with
 * and reads the widget back.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.temperature.weather.MainAppStandIn;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.stubs.HomeScreen;
import com.brinedor.weather.widget.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.brinedor.weather.widget.TestWeather.logged;
import static com.brinedor.weather.widget.TestWeather.text;
import static com.brinedor.weather.widget.TestWeather.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 11, from a widget added with the main app installed. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * Built the same way as WeatherClientService's store link, from the main app's package name.
     */
    private static final String MARKET = "market://details?id=com.brinedor.temperature.weather";

    private final Application app = RuntimeEnvironment.getApplication();
    private final HomeScreen home = new HomeScreen();
    private final WeatherConfig celsius = new WeatherConfig(0);
    private MainAppStandIn mainApp;
    private int widgetId;
    private View widget;

    @Before
    public void addWidgetWithTheMainApp() {
        mainApp = MainAppStandIn.create(weather("Oslo", 5), celsius);
        home.installMainApp(mainApp);
        // Drains any activity the install started, so later asserts see only what the test's own
        // taps start.
        nextStartedActivity();
        widgetId = home.addWidget(WidgetProvider.class, R.layout.weather_widget);
        widget = home.viewOf(widgetId);
    }

    private Intent nextStartedActivity() {
        // Pops the oldest started activity intent, or gives null when none remains.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void alarmRefreshesOnlyWhileOnline() throws Exception {
        mainApp.setWeather(weather("Bergen", 5), celsius);
        home.fireAlarms();
        assertEquals("Bergen", text(widget, R.id.city));

        TestWeather.goOffline();
        mainApp.setWeather(weather("Tromsø", 5), celsius);
        home.fireAlarms();
        // While offline, the alarm leaves the earlier city in place.
        assertEquals("Bergen", text(widget, R.id.city));
    }

    @Test
    public void refreshButtonShowsTheSpinnerForFiveSeconds() throws Exception {
        mainApp.setWeather(weather("Bergen", 5), celsius);
        home.tap(widgetId, R.id.iv_refresh);
        widget = home.redraw(widgetId);

        assertTrue(logged("点击刷新按钮"));
        assertEquals("Bergen", text(widget, R.id.city));
        // Right after the tap the spinner shows, and the refresh button is hidden but keeps its
        // space.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());

        // Sleeps past the five seconds on the real clock, with half a second to spare, before the
        // home screen settles and the widget is redrawn.
        Thread.sleep(5500);
        home.settle();
        widget = home.redraw(widgetId);
        assertEquals("Bergen", text(widget, R.id.city));
        // The spinner goes away entirely and the button returns.
        assertEquals(View.GONE, widget.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_refresh).getVisibility());
    }

    @Test
    public void screenOnRefreshesAtMostOnceInTenMinutes() {
        mainApp.setWeather(weather("Bergen", 5), celsius);
        home.screenOn();
        assertEquals("Bergen", text(widget, R.id.city));

        mainApp.setWeather(weather("Tromsø", 5), celsius);
        home.screenOn();
        // A second screen-on within ten minutes leaves Bergen showing.
        assertEquals("Bergen", text(widget, R.id.city));

        // Ten minutes on: the wall clock is the real one, so the last refresh moves back instead.
        PrefsHelper.putLong(app, "screen_on", PrefsHelper.getLong(app, "screen_on", 0) - 10 * 60 * 1000L);
        // The stored value is in milliseconds; moving it back by 600000 makes the gap at least ten
        // minutes.
        home.screenOn();
        assertEquals("Tromsø", text(widget, R.id.city));
    }

    @Test
    public void removingTheLastWidgetEndsAlarmAndScreenListener() {
        home.removeWidget(widgetId);

        assertTrue(logged("移除桌面小部件"));
        assertEquals(0, home.scheduledAlarms());
        mainApp.setWeather(weather("Bergen", 5), celsius);
        home.screenOn();
        // No widget view is left to read, so the cache shows whether the screen-on made a request:
        // a request would have cached Bergen.
        assertEquals("Oslo", WeatherDataManager.getInstance(app)
                .getCachedWeather().getWeatherModel().getCity());
    }

    @Test
    public void pickedImageBecomesTheBackgroundAndACancelledPickChangesNothing() throws Exception {
        ImageView background = widget.findViewById(R.id.widget_background);
        home.tap(widgetId, R.id.iv_skin);
        home.pickImage(null);
        // A cancelled pick stores no path and sets no background.
        assertNull(PrefsHelper.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null));
        assertNull(background.getDrawable());

        // A uniform 40 by 30 red image, so its centre pixel stays red after any scaling.
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        home.tap(widgetId, R.id.iv_skin);
        home.pickImage(png.toByteArray());

        String path = PrefsHelper.getString(app, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        // The copy must be byte for byte, so its length equals the PNG's.
        assertEquals(png.size(), new File(path).length());
        home.fireAlarms();
        background = home.redraw(widgetId).findViewById(R.id.widget_background);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        // The centre pixel of the 40 by 30 image.
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void bodyAndSettingsTapsOpenTheMainApp() {
        home.redraw(widgetId);
        home.tap(widgetId, R.id.relativeLayout);
        // Both taps are expected to open the main app, whose package is the same string as
        // AppStateUtils.MAIN_APP_PACKAGE.
        assertEquals(MainAppStandIn.PACKAGE, nextStartedActivity().getPackage());
        home.tap(widgetId, R.id.iv_setting);
        assertEquals(MainAppStandIn.PACKAGE, nextStartedActivity().getPackage());
    }

    @Test
    public void mainAppsFirstInstallIsHandledOnce() {
        home.removeMainApp(mainApp);
        home.installMainApp(mainApp);

        // The activity from setup was drained, so null means the reinstall opened nothing.
        assertNull(nextStartedActivity());
        assertTrue(logged("激活天气主app"));
        assertTrue(PrefsHelper.getBoolean(app, "first_installed", false));
    }

    @Test
    public void withoutTheMainAppBodyAndLogoOpenItsStorePage() {
        home.removeMainApp(mainApp);

        assertTrue(logged("移除主天气app"));
        home.redraw(widgetId);
        home.tap(widgetId, R.id.relativeLayout);
        // With the main app gone, both taps are expected to open the store page instead.
        assertEquals(MARKET, nextStartedActivity().getDataString());
        home.tap(widgetId, R.id.iv_setting);
        assertEquals(MARKET, nextStartedActivity().getDataString());
    }
}
