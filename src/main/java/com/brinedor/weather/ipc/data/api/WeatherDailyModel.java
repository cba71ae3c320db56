/*
 * Holds the daily forecast as parsed from JSON: a list of days, each with a time, an icon id, and
 * minimum and maximum temperatures in two forms.
 */
package com.brinedor.weather.ipc.data.api;

import java.util.List;

public class WeatherDailyModel {
    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    /**
     * One day of the forecast. dt is Unix time in seconds.
     */
    public static class WeatherDailyInfo {
        private long dt;
        private int weatherIconID;
        /**
         * The plain pair is drawn for unit 0 and the Fah pair for any other unit. In the tests, 20
         * and 10 show as 20°/10°, and 68 and 50 show as 68°/50°.
         */
        private double tempMax;
        private double tempMin;
        private double tempMaxFah;
        private double tempMinFah;

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return tempMaxFah;
        }

        public double getTempMinFah() {
            return tempMinFah;
        }
    }
}
