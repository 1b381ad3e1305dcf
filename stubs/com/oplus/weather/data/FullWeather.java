// Stand-in for the weather app's (com.coloros.weather2) full weather record of a city: its
// observation, hourly and daily forecasts, air quality and life indexes.
package com.oplus.weather.data;

import java.util.List;

public final class FullWeather {
    private final AttendCity attendCity;
    private final ObserveWeather observeWeather;
    private final List<HourlyForecastWeather> hourlyForecastWeathers;
    private final List<DailyForecastWeather> dailyForecastWeathers;
    private final AirQuality airQuality;
    private final List<LifeIndex> lifeIndexes;

    public FullWeather(AttendCity attendCity, ObserveWeather observeWeather,
                       List<HourlyForecastWeather> hourlyForecastWeathers,
                       List<DailyForecastWeather> dailyForecastWeathers,
                       AirQuality airQuality, List<LifeIndex> lifeIndexes) {
        this.attendCity = attendCity;
        this.observeWeather = observeWeather;
        this.hourlyForecastWeathers = hourlyForecastWeathers;
        this.dailyForecastWeathers = dailyForecastWeathers;
        this.airQuality = airQuality;
        this.lifeIndexes = lifeIndexes;
    }

    public AttendCity getAttendCity() {
        return attendCity;
    }

    public ObserveWeather getObserveWeather() {
        return observeWeather;
    }

    public List<HourlyForecastWeather> getHourlyForecastWeathers() {
        return hourlyForecastWeathers;
    }

    public List<DailyForecastWeather> getDailyForecastWeathers() {
        return dailyForecastWeathers;
    }

    public AirQuality getAirQuality() {
        return airQuality;
    }

    public List<LifeIndex> getLifeIndexes() {
        return lifeIndexes;
    }
}
