// Stand-in for the weather app's (com.coloros.weather2) life index of a city (type 1 is pollen):
// its level and description.
package com.oplus.weather.data;

public final class LifeIndex {
    private final Integer type;
    private final String level, desc;

    public LifeIndex(Integer type, String level, String desc) {
        this.type = type;
        this.level = level;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public String getDesc() {
        return desc;
    }
}
