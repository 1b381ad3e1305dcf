// Stand-in for the weather app's (com.coloros.weather2) own resource table, which no registry
// serves: the ids, layouts and dimens of its screens, made as its views use them and answered by
// name and back through the activity's resources, as a built APK's table answers them.
package com.oplus.weather;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HostResources extends Resources {
    public static final String PACKAGE = "com.coloros.weather2";
    private static final List<String> TYPES = List.of("id", "layout", "dimen");
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, String> names = new HashMap<>();
    private final Map<Integer, Float> dimens = new HashMap<>();

    @SuppressWarnings("deprecation")
    public HostResources(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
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
