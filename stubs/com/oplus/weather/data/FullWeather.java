// Stand-in for the weather app's (com.coloros.weather2) full weather record of a city.
package com.oplus.weather.data;

public final class FullWeather {
    private final AttendCity attendCity;
    private final ObserveWeather observeWeather;

    public FullWeather(AttendCity attendCity, ObserveWeather observeWeather) {
        this.attendCity = attendCity;
        this.observeWeather = observeWeather;
    }

    public AttendCity getAttendCity() {
        return attendCity;
    }

    public ObserveWeather getObserveWeather() {
        return observeWeather;
    }
}
