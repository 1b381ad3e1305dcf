/*
 * Keeps one weather snapshot for the wallpaper in private SharedPreferences, together with the
 * time it was captured. publish parses and sanitizes incoming JSON, then either stores it with the
 * current time or clears it. It then notifies observers of URI. current reads the pair back under
 * the same lock and returns nothing once the snapshot is older than three hours. Otherwise it
 * re-sanitizes the stored text and adds capturedAt to the copy it returns. sanitize is shared by
 * both paths, so only a validated scene, night flag, condition and effect map are ever stored or
 * returned.
 */
package cc.valvonex.fkambientweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WallpaperWeatherStore {
    static final Uri URI = Uri.parse("content://cc.valvonex.fkambientweather.settings/wallpaper-weather");

    private static final String FILE = "ambient_wallpaper_weather";
    private static final String SNAPSHOT_KEY = "snapshot";
    private static final String CAPTURED_AT_KEY = "capturedAt";
    /**
     * Three hours, which is 10,800,000 ms.
     */
    static final long MAX_AGE_MILLIS = 3 * 60 * 60 * 1000L;
    /**
     * Makes the read, check and parse in current and the edit in publish exclusive within this
     * process.
     */
    private static final Object LOCK = new Object();
    private static final Set<String> SCENES = Set.of("clear", "blossom", "autumn", "monsoon", "winter");

    private WallpaperWeatherStore() {
    }

    static JSONObject current(Context context) {
        try {
            synchronized (LOCK) {
                SharedPreferences preferences = prefs(context);
                long capturedAt = preferences.getLong(CAPTURED_AT_KEY, 0);
                // A missing timestamp reads as 0, which isFresh always rejects, so an empty store
                // returns null here.
                if (!isFresh(capturedAt, System.currentTimeMillis())) {
                    return null;
                }
                String value = preferences.getString(SNAPSHOT_KEY, null);
                // Stored text longer than 4096 characters is treated as absent rather than parsed.
                if (value == null || value.length() > 4096) {
                    return null;
                }
                JSONObject snapshot = sanitize(new JSONObject(value));
                if (snapshot == null || snapshot.length() <= 0) return null;
                // The timestamp goes only on the returned copy, so callers can see the snapshot's
                // age; the stored JSON never contains it.
                snapshot.put(CAPTURED_AT_KEY, capturedAt);
                return snapshot;
            }
        } catch (JSONException | ClassCastException ignored) {
            return null;
        }
    }

    static void publish(Context context, String value) {
        if (value == null || value.length() > 8192) {
            return;
        }
        JSONObject snapshot;
        try {
            snapshot = sanitize(new JSONObject(value));
        } catch (JSONException ignored) {
            return;
        }
        if (snapshot == null) return;
        synchronized (LOCK) {
            SharedPreferences.Editor editor = prefs(context).edit();
            // An empty sanitized object, which comes only from an empty source, clears both keys
            // instead of storing "{}".
            if (snapshot.length() == 0) {
                editor.remove(SNAPSHOT_KEY).remove(CAPTURED_AT_KEY);
            } else {
                editor.putString(SNAPSHOT_KEY, snapshot.toString())
                        .putLong(CAPTURED_AT_KEY, System.currentTimeMillis());
            }
            editor.apply();
        }
        // Observers are notified after apply() has updated the in-memory preferences, so a reader
        // reacting to the change sees the new state.
        context.getContentResolver().notifyChange(URI, null, 0);
    }

    static JSONObject sanitize(JSONObject source) throws JSONException {
        // An empty input is passed through as empty, and publish uses that to mean "clear".
        if (source.length() == 0) return new JSONObject();
        // For example, "night":"true" as a string, or a scene outside SCENES, makes the whole
        // snapshot invalid.
        if (!SCENES.contains(source.optString("scene")) || !(source.opt("night") instanceof Boolean)) {
            return null;
        }
        JSONObject result = new JSONObject()
                .put("scene", source.getString("scene"))
                .put("night", source.getBoolean("night"));
        String condition = source.optString("condition", "");
        // A missing condition becomes an empty string; one longer than 96 characters is dropped
        // rather than cut.
        if (condition.length() <= 96) {
            result.put("condition", condition);
        }
        JSONObject fx = source.optJSONObject("fx");
        JSONArray raw = new JSONArray();
        if (fx != null) {
            String[] names = {"rain", "snow", "leaves", "butterflies", "breeze", "glass"};
            for (String name : names) {
                Object value = fx.opt(name);
                if (value instanceof String) {
                    // Each string-valued effect becomes a triple such as ["rain", true, "heavy"];
                    // non-string values such as numbers are skipped.
                    raw.put(new JSONArray().put(name).put(true).put(value));
                }
            }
        }
        JSONObject visual = AmbientSettingsStore.visualSettings(
                AmbientSettingsStore.scenePatch("live"),
                new JSONObject().put("fx", raw));
        JSONObject sparse = new JSONObject();
        JSONArray effects = visual.getJSONArray("fx");
        for (int i = 0; i < effects.length(); i++) {
            JSONArray effect = effects.getJSONArray(i);
            // Only triples whose flag is still true after visualSettings are kept, flattened back
            // to a name-to-value map such as {"rain":"heavy"}.
            if (effect.getBoolean(1)) {
                sparse.put(effect.getString(0), effect.getString(2));
            }
        }
        result.put("fx", sparse);
        return result;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static boolean isFresh(long capturedAt, long now) {
        long age = now - capturedAt;
        // For example, a timestamp in the future gives a negative age and is stale, while an age
        // of exactly three hours still counts as fresh.
        return capturedAt > 0 && age >= 0 && age <= MAX_AGE_MILLIS;
    }
}
