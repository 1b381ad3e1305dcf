// Stand-in for the weather app's (com.coloros.weather2) own resource table, which no registry
// serves: the ids, layouts and dimens of its screens, made as its views use them (the main screen's
// from the start, as a built table holds them before any view is made) and answered by name and
// back through the activity's resources, as a built APK's table answers them.
package com.oplus.weather;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostResources extends Resources {
    public static final String PACKAGE = "com.coloros.weather2";
    private static final List<String> TYPES = List.of("id", "layout", "dimen");
    private static final List<String> SCREEN_IDS = List.of("weather_effect_container", "city_info",
            "ll_bottom_layout", "include_title_bar", "recyclerView", "root_layout", "ll_current_hour_temperature",
            "text_view_today_weather_details", "llRoot", "ViewSpace", "llcWarnsRoot", "coui_card",
            "futureDayCardView", "air_quality_item_card", "meteorology_item_card");
    private static final List<String> SCREEN_LAYOUTS = List.of("item_today_weather", "item_notice",
            "item_hourly_weather", "item_future_day_weather", "item_air_quality", "item_life_index");
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, Float> dimens = new HashMap<>();

    @SuppressWarnings("deprecation")
    public HostResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        for (String name : SCREEN_IDS) id(name);
        for (String name : SCREEN_LAYOUTS) id("layout", name);
        float density = base.getDisplayMetrics().density;
        dimen("weather_today_item_space", 12 * density);
        dimen("weather_today_item_add_space", 24 * density);
    }

    /** The id of the host's resource type/name, the same for every use of that name. */
    public synchronized int id(String type, String name) {
        return ids.computeIfAbsent(type + "/" + name, key -> {
            int id = 0x7e000000 | (TYPES.indexOf(type) + 1) << 16 | names.size();
            names.put(id, name);
            return id;
        });
    }

    /** A view id of the host's screens. */
    public int id(String name) {
        return id("id", name);
    }

    /** Defines a dimen in pixels and returns its id. */
    public synchronized int dimen(String name, float pixels) {
        int id = id("dimen", name);
        dimens.put(id, pixels);
        return id;
    }

    @Override
    public synchronized int getIdentifier(String name, String type, String packageName) {
        Integer id = PACKAGE.equals(packageName) ? ids.get(type + "/" + name) : null;
        return id != null ? id : super.getIdentifier(name, type, packageName);
    }

    @Override
    public synchronized String getResourceEntryName(int id) {
        String name = names.get(id);
        return name != null ? name : super.getResourceEntryName(id);
    }

    @Override
    public synchronized float getDimension(int id) {
        Float value = dimens.get(id);
        return value != null ? value : super.getDimension(id);
    }
}
