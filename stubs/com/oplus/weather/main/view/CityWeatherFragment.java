// Stand-in for the weather app's (com.coloros.weather2) page of one city: whether its weather UI is
// ready, and its city.
package com.oplus.weather.main.view;

import com.oplus.weather.data.AttendCity;
import com.oplus.weather.data.WeatherDatabase;

public class CityWeatherFragment {
    private final String cityCode;
    private boolean weatherUiReady;

    CityWeatherFragment(String cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isWeatherUiReady() {
        return weatherUiReady;
    }

    void setWeatherUiReady(boolean ready) {
        weatherUiReady = ready;
    }

    public AttendCity getCityData() {
        return WeatherDatabase.getInstance().city(cityCode);
    }
}
