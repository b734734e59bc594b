/*
 * Holds the forecast as a list of per-day entries, each with its day in epoch seconds, its high
 * and low in Celsius and an icon id; Fahrenheit comes from the conversion shared with
 * WeatherModel.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

/**
 * The daily forecast, today first; temperatures are in degrees Celsius.
 */
public class WeatherDailyModel implements Serializable {
    /**
     * Kept as passed, not copied, so later changes to the caller's list show here.
     */
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {
        /** The day, in seconds since the epoch. */
        private final long dt;
        private final double tempMax;
        private final double tempMin;
        private final int weatherIconID;

        public WeatherDailyInfo(long dt, double tempMax, double tempMin, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.weatherIconID = weatherIconID;
        }

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * For example, a high of 21 gives 69.8; the value is not rounded here.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
