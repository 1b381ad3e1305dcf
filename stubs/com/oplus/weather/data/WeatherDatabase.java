// Stand-in for the weather app's (com.coloros.weather2) weather database: the followed cities and
// their weather, kept in memory in the order they were saved.
package com.oplus.weather.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WeatherDatabase {
    private static final WeatherDatabase INSTANCE = new WeatherDatabase();
    private final Map<String, FullWeather> weather = new LinkedHashMap<>();

    private WeatherDatabase() {
    }

    public static WeatherDatabase getInstance() {
        return INSTANCE;
    }

    public synchronized void save(FullWeather value) {
        weather.put(value.getAttendCity().getCityCode(), value);
    }

    public synchronized List<String> cityCodes() {
        return new ArrayList<>(weather.keySet());
    }

    public synchronized AttendCity city(String code) {
        FullWeather value = weather.get(code);
        return value == null ? null : value.getAttendCity();
    }

    public synchronized FullWeather queryFullWeatherByLocationKey(String key) {
        Log.d("WeatherDatabase", "queryFullWeatherByLocationKey: " + key);
        FullWeather value = weather.get(key);
        if (value != null) {
            Log.d("WeatherDatabase", "queryFullWeatherByLocationKey weather end cityId: " + key);
        }
        return value;
    }
}
