// Stand-in for the weather app's (com.coloros.weather2) forecast of one hour: its time (epoch
// milliseconds) and temperature.
package com.oplus.weather.data;

public final class HourlyForecastWeather {
    private final long time;
    private final int temperature;

    public HourlyForecastWeather(long time, int temperature) {
        this.time = time;
        this.temperature = temperature;
    }

    public long getTime() {
        return time;
    }

    public int getTemperature() {
        return temperature;
    }
}
