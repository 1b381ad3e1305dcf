// Stand-in for the weather app's (com.coloros.weather2) current observation of a city, with the
// readings the module reads and the time they were measured (epoch milliseconds).
package com.oplus.weather.data;

public final class ObserveWeather {
    private final Integer weatherCode, humidity, windSpeed, uvIndex;
    private final String weatherDesc;
    private final Long todayDate;

    public ObserveWeather(Integer weatherCode, String weatherDesc, Integer humidity, Integer windSpeed, Integer uvIndex,
                          Long todayDate) {
        this.weatherCode = weatherCode;
        this.weatherDesc = weatherDesc;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.uvIndex = uvIndex;
        this.todayDate = todayDate;
    }

    public Integer getWeatherCode() {
        return weatherCode;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public Integer getWindSpeed() {
        return windSpeed;
    }

    public Integer getUvIndex() {
        return uvIndex;
    }

    public Long getTodayDate() {
        return todayDate;
    }
}
