// Stand-in for the weather app's (com.coloros.weather2) current observation of a city, with the
// readings the module reads.
package com.oplus.weather.data;

public final class ObserveWeather {
    private final Integer weatherCode, humidity, windSpeed, uvIndex;
    private final String weatherDesc;

    public ObserveWeather(Integer weatherCode, String weatherDesc, Integer humidity, Integer windSpeed, Integer uvIndex) {
        this.weatherCode = weatherCode;
        this.weatherDesc = weatherDesc;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.uvIndex = uvIndex;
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
}
