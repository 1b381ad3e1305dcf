/*
 * Keeps wallpaper settings as one JSON string in private SharedPreferences, with every read and
 * write under a single lock. current() parses the stored text and normalizes it onto defaults;
 * update() merges a patch over that, writes only when the normalized text changes, and notifies
 * observers of URI outside the lock. normalize() takes visual settings from AmbientSettingsStore,
 * then layers wallpaper controls from base and then patch, keeping each value only if valid.
 * rendererSettings() turns a chosen fixed effect into the scene's effect list.
 */
package cc.valvonex.fkambientweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The live wallpaper's complete, validated settings state. */
final class WallpaperSettingsStore {
    /**
     * key is the lowercase constant name (PETALS becomes "petals"), distinct from the scene
     * effect; LEAVES and PETALS share the "leaves" effect with different presets.
     */
    enum FixedEffect {
        NONE("", "", R.string.ambient_wallpaper_fixed_effect_none),
        RAIN("rain", "shower", R.string.ambient_effect_rain),
        SNOW("snow", "snowfall", R.string.ambient_effect_snow),
        LEAVES("leaves", "autumn", R.string.ambient_effect_leaves),
        PETALS("leaves", "blossom", R.string.ambient_preset_petals),
        BUTTERFLIES("butterflies", "garden", R.string.ambient_effect_butterflies),
        WIND("breeze", "breezy", R.string.ambient_effect_wind),
        FOG("glass", "fog", R.string.ambient_preset_fog),
        FROST("glass", "frost", R.string.ambient_preset_frost);

        final String key;
        final int label;
        private final String effect;
        private final String preset;

        FixedEffect(String effect, String preset, int label) {
            this.key = name().toLowerCase(Locale.ROOT);
            this.effect = effect;
            this.preset = preset;
            this.label = label;
        }

        /**
         * Returns null for unknown keys, which applyControls relies on to reject them.
         */
        private static FixedEffect fromKey(String key) {
            for (var value : values()) if (value.key.equals(key)) return value;
            return null;
        }
    }

    static final Uri URI = Uri.parse("content://cc.valvonex.fkambientweather.settings/wallpaper");
    static final String FIXED_EFFECT = "fixedEffect";
    private static final String FILE = "ambient_wallpaper_settings";
    private static final String VALUE = "settings";
    private static final Object LOCK = new Object();

    private WallpaperSettingsStore() {}

    static JSONObject current(Context context) {
        synchronized (LOCK) {
            JSONObject stored = null;
            try {
                var json = prefs(context).getString(VALUE, null);
                // Text over 8192 characters, unparseable text or a non-string stored value all
                // fall back to defaults.
                if (json != null && json.length() <= 8192) stored = new JSONObject(json);
            } catch (JSONException | ClassCastException ignored) {}
            return normalize(null, stored);
        }
    }

    static JSONObject update(Context context, JSONObject patch) {
        JSONObject updated;
        boolean unchanged;
        synchronized (LOCK) {
            var current = current(context);
            // A null or oversized patch returns the current settings without writing.
            if (patch == null || patch.toString().length() > 8192) return current;
            updated = normalize(current, patch);
            // Comparing serialized text means a patch that normalizes to the same values writes
            // nothing and sends no notification.
            unchanged = current.toString().equals(updated.toString());
            if (!unchanged) {
                prefs(context).edit().putString(VALUE, updated.toString()).apply();
            }
        }
        if (!unchanged) context.getContentResolver().notifyChange(URI, null, 0);
        return updated;
    }

    static JSONObject defaults() {
        return normalize(null, null);
    }

    /**
     * Writes and notifies even if the settings already equal the defaults.
     */
    static JSONObject reset(Context context) {
        var defaults = defaults();
        synchronized (LOCK) {
            prefs(context).edit().putString(VALUE, defaults.toString()).apply();
        }
        context.getContentResolver().notifyChange(URI, null, 0);
        return defaults;
    }

    /**
     * Invalid values keep the earlier layer: base fps 60 with patch fps 45 stays 60.
     */
    static JSONObject normalize(JSONObject base, JSONObject patch) {
        var result = AmbientSettingsStore.visualSettings(base, patch);
        put(result, "fps", 30);
        put(result, "touch", true);
        put(result, "tilt", false);
        put(result, "dim", 15);
        put(result, "reduceMotion", false);
        put(result, "desktopInteraction", false);
        put(result, FIXED_EFFECT, FixedEffect.NONE.key);
        applyControls(result, base);
        applyControls(result, patch);
        return result;
    }

    static JSONObject rendererSettings(JSONObject wallpaper) throws JSONException {
        // A fixed effect enables its preset in the live scene's effect list and marks every
        // listed effect as manually controlled.
        var renderer = new JSONObject(wallpaper.toString());
        var effect = FixedEffect.fromKey(renderer.optString(FIXED_EFFECT));
        if (effect == null || effect == FixedEffect.NONE) return renderer;
        var fx = AmbientSettingsStore.scenePatch("live").getJSONArray("fx");
        var manual = new JSONArray();
        for (int i = 0; i < fx.length(); i++) {
            var row = fx.getJSONArray(i);
            var name = row.getString(0);
            // The matching row gets index 1 set to true and index 2 set to the preset; FOG matches
            // the row named "glass". Every row's name goes into manualEffects, matched or not.
            if (effect.effect.equals(name)) row.put(1, true).put(2, effect.preset);
            manual.put(name);
        }
        return renderer.put("fx", fx).put("manualEffects", manual);
    }

    private static void applyControls(JSONObject result, JSONObject patch) {
        if (patch == null) return;
        for (var key : new String[] {"touch", "tilt", "reduceMotion", "desktopInteraction"}) {
            var value = patch.opt(key);
            if (value instanceof Boolean valid) put(result, key, valid);
        }
        var effect = patch.opt(FIXED_EFFECT);
        if (effect instanceof String key && FixedEffect.fromKey(key) != null) {
            put(result, FIXED_EFFECT, key);
        }
        var fps = patch.opt("fps");
        if (fps instanceof Number value) {
            double number = value.doubleValue();
            // Only 15, 30 or 60 pass; 30.0 is stored as 30.
            if (number == 15 || number == 30 || number == 60) put(result, "fps", value.intValue());
        }
        var dim = patch.opt("dim");
        if (dim instanceof Number value) {
            double number = value.doubleValue();
            // dim must be a whole number from 0 to 60; 12.5 fails because it differs from its int
            // value 12.
            if (number >= 0 && number <= 60 && number == value.intValue()) put(result, "dim", value.intValue());
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException error) {
            // Rethrown unchecked, as these keys and values are expected never to fail.
            throw new IllegalStateException(error);
        }
    }
}
