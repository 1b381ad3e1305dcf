// Stand-in for the weather app's (com.coloros.weather2) followed city: its code and time zone.
package com.oplus.weather.data;

public final class AttendCity {
    private final String cityCode, timezoneId;

    public AttendCity(String cityCode, String timezoneId) {
        this.cityCode = cityCode;
        this.timezoneId = timezoneId;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTimezoneId() {
        return timezoneId;
    }
}
