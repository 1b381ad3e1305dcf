// Stand-in for the weather app's (com.coloros.weather2) air quality of a city: its index, the
// index's level and PM2.5.
package com.oplus.weather.data;

public final class AirQuality {
    private final Integer index, pm25;
    private final String indexLevel;

    public AirQuality(Integer index, String indexLevel, Integer pm25) {
        this.index = index;
        this.indexLevel = indexLevel;
        this.pm25 = pm25;
    }

    public Integer getIndex() {
        return index;
    }

    public String getIndexLevel() {
        return indexLevel;
    }

    public Integer getPm25() {
        return pm25;
    }
}
