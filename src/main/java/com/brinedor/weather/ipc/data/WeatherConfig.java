/*
 * Carries the main app's temperature unit to the widget as a Serializable value inside the
 * provider's answer Bundle, fixed once constructed.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

/**
 * The main weather app's settings that the widget follows.
 */
public class WeatherConfig implements Serializable {
    /** 0 for degrees Celsius, any other value for degrees Fahrenheit. */
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
