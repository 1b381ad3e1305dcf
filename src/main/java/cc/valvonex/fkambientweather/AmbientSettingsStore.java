/*
 * Keeps the ambient weather settings as one JSON object in a private SharedPreferences file, with
 * a revision counter. Each read expands the stored JSON over a full set of defaults. Writes and
 * seeds parse a patch of at most 4096 characters and check each field against fixed choice sets.
 * They then merge the patch, commit under one lock, and notify the content URI when the stored
 * JSON changed. Once a seed has been committed, later seeds are ignored, and fields edited before
 * the seed survive it through a recorded edit set. Effects are held as six [name, enabled, preset]
 * triples in EFFECTS order.
 */
package cc.valvonex.fkambientweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AmbientSettingsStore {
    static final String AUTHORITY = "cc.valvonex.fkambientweather.settings";
    static final Uri URI = Uri.parse("content://" + AUTHORITY);
    static final boolean DEFAULT_WEATHER_DETAILS = false;
    static final boolean DEFAULT_WEATHER_DETAILS_GLASS = true;
    static final boolean DEFAULT_WEATHER_METRIC_GLASS = true;
    /**
     * parse turns any longer patch into null, so change leaves storage untouched and returns the
     * current snapshot.
     */
    private static final int MAX_PATCH_LENGTH = 4096;
    private static final String FILE = "ambient_weather_settings";
    private static final String JSON = "settings";
    private static final String REVISION = "revision";
    private static final String SEEDED = "legacy_seeded";
    /**
     * Holds the keys written by normal writes before the first seed, so seeding can keep those
     * local values.
     */
    private static final String EDITED = "before_legacy_seed";
    /**
     * Prefix for per-effect edits in the edit set, e.g. "fx:rain", so a single triple can be
     * restored without taking the whole fx array.
     */
    private static final String EFFECT_EDIT = "fx:";
    /**
     * Serializes reads and the read-merge-commit sequence within this process.
     */
    private static final Object LOCK = new Object();

    private static final Set<String> SCENES = choices(
            "live", "clear", "blossom", "autumn", "monsoon", "winter");
    private static final Set<String> THEMES = choices("auto", "light", "dark");
    private static final Set<String> LOOKS = choices("soft", "balanced", "vivid");
    private static final Set<String> WEATHER_LAYOUTS = choices("stock", "ambient");
    private static final Set<String> CARD_STYLES = choices("stock", "soft", "liquid");
    private static final Set<String> CANOPY_LAYERS = choices("front", "back");
    /**
     * The position of each name fixes the index of its triple in "fx". DEFAULT_PRESETS follows the
     * same order and supplies the preset for effects a scene leaves disabled.
     */
    private static final String[] EFFECTS = {"rain", "snow", "leaves", "butterflies", "breeze", "glass"};
    private static final String[] DEFAULT_PRESETS = {
            "shower", "snowfall", "autumn", "garden", "light", "auto"};
    /**
     * Allowed presets per effect; its keys are also the only names accepted in manualEffects.
     */
    private static final Map<String, Set<String>> PRESETS = new HashMap<>();

    static {
        PRESETS.put("rain", choices("drizzle", "shower", "downpour", "storm"));
        PRESETS.put("snow", choices("flurry", "snowfall", "heavy", "blizzard"));
        PRESETS.put("leaves", choices("sparse", "autumn", "gusty", "blossom"));
        PRESETS.put("butterflies", choices("pair", "garden", "swarm"));
        PRESETS.put("breeze", choices("light", "breezy", "gale"));
        PRESETS.put("glass", choices("auto", "fog", "frost"));
    }

    private AmbientSettingsStore() {}

    static JSONObject current(Context context) {
        return materialize(read(context));
    }

    /**
     * If the patch has no valid field, or is too long or not JSON, the current settings come back
     * unchanged.
     */
    static JSONObject update(Context context, JSONObject patch) {
        return materialize(write(context, patch.toString()));
    }

    /**
     * Builds a patch that sets every effect and clears manualEffects. For "winter", snow becomes
     * [snow,true,snowfall] and glass [glass,true,auto], while rain becomes [rain,false,shower].
     * "live" takes the default branch and disables all six.
     */
    static JSONObject scenePatch(String scene) {
        if (!SCENES.contains(scene)) throw new IllegalArgumentException("Unknown weather scene");
        Map<String, String> presets;
        switch (scene) {
            case "clear":
                presets = effects("butterflies", "garden", "breeze", "light");
                break;
            case "blossom":
                presets = effects("butterflies", "garden", "leaves", "blossom",
                        "breeze", "light");
                break;
            case "autumn":
                presets = effects("leaves", "autumn", "breeze", "breezy");
                break;
            case "monsoon":
                presets = effects("rain", "storm", "glass", "auto");
                break;
            case "winter":
                presets = effects("snow", "snowfall", "glass", "auto");
                break;
            default:
                presets = effects();
                break;
        }

        JSONArray effects = new JSONArray();
        for (int i = 0; i < EFFECTS.length; i++) {
            String name = EFFECTS[i];
            String preset = presets.get(name);
            effects.put(new JSONArray()
                    .put(name).put(preset != null)
                    .put(preset != null ? preset : DEFAULT_PRESETS[i]));
        }
        JSONObject patch = new JSONObject();
        put(patch, "scene", scene);
        put(patch, "fx", effects);
        put(patch, "manualEffects", new JSONArray());
        return patch;
    }

    /**
     * Layers live defaults, then the clear scene, then the shared patch, then the local patch,
     * with later values winning. Nothing is persisted.
     */
    static JSONObject visualSettings(JSONObject sharedPatch, JSONObject localPatch) {
        JSONObject settings = materialize(new Snapshot(null, 0));
        applyPatch(settings, scenePatch("clear"), null);
        if (sharedPatch != null) applyPatch(settings, sharedPatch, null);
        if (localPatch != null) applyPatch(settings, localPatch, null);
        JSONObject visual = new JSONObject();
        String[] keys = {"scene", "theme", "lookKey", "canopyOn", "fx", "manualEffects"};
        for (String key : keys) put(visual, key, settings.opt(key));
        return visual;
    }

    static Snapshot read(Context context) {
        synchronized (LOCK) {
            return readSnapshot(prefs(context));
        }
    }

    static Snapshot seed(Context context, String json) {
        return change(context, json, true);
    }

    static Snapshot write(Context context, String json) {
        return change(context, json, false);
    }

    /**
     * The stored JSON is the fully merged settings object, not the incoming patch.
     */
    private static Snapshot change(Context context, String json, boolean seeding) {
        JSONObject incoming = parse(json);
        Snapshot before;
        Snapshot after;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            Storage storage = new Storage(
                    readSnapshot(prefs),
                    prefs.getBoolean(SEEDED, false),
                    prefs.getStringSet(EDITED, null));
            before = storage.snapshot();
            // A null result covers input that is null, too long or unparsable; a seed after a
            // committed seed is also a no-op.
            if (incoming == null || (seeding && storage.seeded())) return before;

            // Seeding starts from pure defaults and discards stored values; edits are put back
            // below.
            JSONObject next = materialize(seeding ? new Snapshot(null, 0) : before);
            // Edits are tracked only by normal writes before seeding. After that the set is null,
            // so commit stores no edit set.
            Set<String> edited = !seeding && !storage.seeded()
                    ? (storage.edited() == null ? new HashSet<>() : new HashSet<>(storage.edited()))
                    : null;
            // A patch with no accepted field changes nothing and commits nothing.
            if (!applyPatch(next, incoming, edited)) return before;
            if (seeding && storage.edited() != null) {
                overlayEdits(next, materialize(before), storage.edited());
            }
            String merged = next.toString();
            // The revision moves only when the JSON text differs, e.g. 4 becomes 5; identical text
            // keeps the old snapshot object.
            after = merged.equals(before.json())
                    ? before
                    : new Snapshot(merged, before.revision() + 1);
            Storage updated = new Storage(after, seeding || storage.seeded(), edited);
            // Skips the commit when the snapshot, seeded flag and edit set all match what is
            // stored.
            if (updated.equals(storage)) return before;
            if (!commit(prefs, updated)) {
                // A failed commit is followed by rewriting the prior state, and the caller sees
                // the old snapshot.
                commit(prefs, storage);
                return before;
            }
        }
        // Notifies outside the lock, and only when a new snapshot was created.
        if (after != before) {
            context.getContentResolver().notifyChange(URI, null, 0);
        }
        return after;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static Snapshot readSnapshot(SharedPreferences prefs) {
        return new Snapshot(prefs.getString(JSON, null), prefs.getLong(REVISION, 0));
    }

    /**
     * Writes all four keys in one editor; commit is synchronous and reports success.
     */
    private static boolean commit(SharedPreferences prefs, Storage storage) {
        return prefs.edit()
                .putString(JSON, storage.snapshot().json())
                .putLong(REVISION, storage.snapshot().revision())
                .putBoolean(SEEDED, storage.seeded())
                .putStringSet(EDITED, storage.edited())
                .commit();
    }

    private static JSONObject parse(String json) {
        if (json == null || json.length() > MAX_PATCH_LENGTH) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Starts from the live scene plus fixed defaults, then applies the stored JSON as a patch.
     * Invalid stored fields are ignored, and unparsable JSON yields plain defaults.
     */
    private static JSONObject materialize(Snapshot snapshot) {
        JSONObject settings = scenePatch("live");
        put(settings, "theme", "auto");
        put(settings, "lookKey", "balanced");
        put(settings, "canopyOn", true);
        put(settings, "canopyLayer", "front");
        put(settings, "weatherLayout", "stock");
        put(settings, "weatherMetricGlass", DEFAULT_WEATHER_METRIC_GLASS);
        put(settings, "weatherDetails", DEFAULT_WEATHER_DETAILS);
        put(settings, "weatherDetailsGlass", DEFAULT_WEATHER_DETAILS_GLASS);
        put(settings, "cardStyle", "stock");
        put(settings, "cardStrength", 55);
        JSONObject patch = parse(snapshot.json());
        if (patch != null) applyPatch(settings, patch, null);
        return settings;
    }

    /**
     * Copies each plain edited key from local. Then each fx triple is taken from local if "fx:"
     * plus its name was edited, otherwise from target.
     */
    private static void overlayEdits(
            JSONObject target, JSONObject local, Set<String> edited) {
        for (String key : edited) {
            Object value = local.opt(key);
            if (value != null) put(target, key, value);
        }
        JSONArray currentEffects = target.optJSONArray("fx");
        JSONArray localEffects = local.optJSONArray("fx");
        JSONArray effects = new JSONArray();
        for (int index = 0; index < EFFECTS.length; index++) {
            boolean changed = edited.contains(EFFECT_EDIT + EFFECTS[index]);
            effects.put((changed ? localEffects : currentEffects).optJSONArray(index));
        }
        put(target, "fx", effects);
    }

    private static boolean applyPatch(
            JSONObject settings, JSONObject patch, Set<String> edited) {
        // The non-short-circuit | runs every copy; with || the copying would stop at the first
        // accepted field.
        boolean accepted =
                copyChoice(settings, patch, "scene", SCENES, edited)
                        | copyChoice(settings, patch, "theme", THEMES, edited)
                        | copyChoice(settings, patch, "lookKey", LOOKS, edited)
                        | copyChoice(settings, patch, "weatherLayout", WEATHER_LAYOUTS, edited)
                        | copyBoolean(settings, patch, "weatherMetricGlass", edited)
                        | copyBoolean(settings, patch, "weatherDetails", edited)
                        | copyBoolean(settings, patch, "weatherDetailsGlass", edited)
                        | copyChoice(settings, patch, "cardStyle", CARD_STYLES, edited)
                        | copyBoolean(settings, patch, "canopyOn", edited)
                        | copyChoice(settings, patch, "canopyLayer", CANOPY_LAYERS, edited);

        Object strength = patch.opt("cardStrength");
        if (strength instanceof Number) {
            Number value = (Number) strength;
            double number = value.doubleValue();
            // Only whole numbers from 0 to 100 pass. 55.0 is stored as 55, while 55.5 fails
            // because it differs from its int value, and 101 is out of range.
            if (number >= 0 && number <= 100 && number == value.intValue()) {
                accept(settings, "cardStrength", value.intValue(), edited);
                accepted = true;
            }
        }

        // One bad element rejects the whole array. An empty array is accepted and clears the list.
        JSONArray manual = normalizeManual(patch.optJSONArray("manualEffects"));
        if (manual != null) {
            accept(settings, "manualEffects", manual, edited);
            accepted = true;
        }

        JSONArray fx = patch.optJSONArray("fx");
        if (fx != null) accepted |= mergeEffects(settings, fx, edited);
        return accepted;
    }

    private static boolean copyChoice(
            JSONObject target, JSONObject patch, String key, Set<String> allowed,
            Set<String> edited) {
        Object value = patch.opt(key);
        if (!(value instanceof String) || !allowed.contains(value)) return false;
        accept(target, key, value, edited);
        return true;
    }

    private static boolean copyBoolean(
            JSONObject target, JSONObject patch, String key, Set<String> edited) {
        Object value = patch.opt(key);
        if (!(value instanceof Boolean)) return false;
        accept(target, key, value, edited);
        return true;
    }

    private static void accept(
            JSONObject target, String key, Object value, Set<String> edited) {
        put(target, key, value);
        if (edited != null) edited.add(key);
    }

    private static JSONArray normalizeManual(JSONArray input) {
        if (input == null) return null;
        Set<String> seen = new HashSet<>();
        for (int index = 0; index < input.length(); index++) {
            Object value = input.opt(index);
            // Deduplicates and reorders into EFFECTS order, e.g. ["snow","rain","snow"] becomes
            // ["rain","snow"].
            if (!(value instanceof String) || !PRESETS.containsKey(value)) return null;
            seen.add((String) value);
        }
        JSONArray normalized = new JSONArray();
        for (String effect : EFFECTS) {
            if (seen.contains(effect)) normalized.put(effect);
        }
        return normalized;
    }

    /**
     * Replaces triples one by one. An effect missing or invalid in the patch keeps its current
     * triple, which materialize always provides for all six indexes.
     */
    private static boolean mergeEffects(
            JSONObject target, JSONArray patch, Set<String> edited) {
        JSONArray current = target.optJSONArray("fx");
        JSONArray effects = new JSONArray();
        boolean accepted = false;
        for (int index = 0; index < EFFECTS.length; index++) {
            JSONArray effect = findEffect(patch, EFFECTS[index]);
            accepted |= effect != null;
            if (effect != null && edited != null) edited.add(EFFECT_EDIT + EFFECTS[index]);
            effects.put(effect != null ? effect : current.optJSONArray(index));
        }
        if (accepted) put(target, "fx", effects);
        return accepted;
    }

    private static JSONArray findEffect(JSONArray effects, String name) {
        for (int index = 0; index < effects.length(); index++) {
            JSONArray effect = effects.optJSONArray(index);
            // Malformed or wrongly sized entries are skipped, and the first valid triple for the
            // name wins. A new array is returned, so later changes to the patch don't reach the
            // settings.
            if (effect == null || effect.length() != 3 || !name.equals(effect.opt(0))) continue;
            Object enabled = effect.opt(1);
            Object preset = effect.opt(2);
            if (enabled instanceof Boolean && preset instanceof String
                    && PRESETS.get(name).contains(preset)) {
                return new JSONArray().put(name).put(enabled).put(preset);
            }
        }
        return null;
    }

    private static Set<String> choices(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * Takes alternating name and preset arguments. No arguments give an empty map, which
     * scenePatch reads as every effect disabled.
     */
    private static Map<String, String> effects(String... values) {
        Map<String, String> effects = new HashMap<>();
        for (int index = 0; index < values.length; index += 2) {
            effects.put(values[index], values[index + 1]);
        }
        return effects;
    }

    /**
     * Turns JSONObject's checked exception into an unchecked one, since values here come from
     * validated or fixed data.
     */
    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException exception) {
            throw new IllegalStateException("Invalid canonical setting", exception);
        }
    }

    /**
     * A null json means nothing is stored yet; revision 0 is the starting value.
     */
    static record Snapshot(String json, long revision) {}

    /**
     * The whole persisted state, compared by value in change to detect a no-op.
     */
    private static record Storage(
            Snapshot snapshot,
            boolean seeded,
            Set<String> edited) {}
}
