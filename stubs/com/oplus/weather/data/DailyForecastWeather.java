// Stand-in for the weather app's (com.coloros.weather2) forecast of one day: its date, sunrise and
// sunset (epoch milliseconds) and its temperatures.
package com.oplus.weather.data;

public final class DailyForecastWeather {
    private final Long time, sunriseTime, sunSetTime;
    private final int minTemp, maxTemp;

    public DailyForecastWeather(Long time, Long sunriseTime, Long sunSetTime, int minTemp, int maxTemp) {
        this.time = time;
        this.sunriseTime = sunriseTime;
        this.sunSetTime = sunSetTime;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
    }

    public Long getTime() {
        return time;
    }

    public Long getSunriseTime() {
        return sunriseTime;
    }

    public Long getSunSetTime() {
        return sunSetTime;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }
}
