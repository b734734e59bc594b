/*
 * Holds the current city, description, icon id and temperature in Celsius, with a Fahrenheit
 * getter built on toFahrenheit.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

/**
 * Current conditions as the main weather app gives them; temperatures are in degrees Celsius.
 */
public class WeatherModel implements Serializable {
    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    /**
     * Package-private so that WeatherDailyInfo can share it; all the arithmetic is in doubles, so
     * 21.7 gives 195.3 / 5 + 32 = 71.06, and 10 gives 50.
     */
    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return toFahrenheit(currentTemp);
    }
}
