/*
 * Brokers interactive desktop sessions between a client that calls exchange with JSON requests and
 * a wallpaper renderer drawing on the same display. A client opens one lease per display (at most
 * four). It then sends numbered frames carrying its size, density, sanitized surface geometry and
 * touch events. The renderer registers through rendererState, binds to a session with
 * claimRenderer, drains touches with takeTouches and posts per-surface deposits with
 * publishDeposits, which flow back to the client in later exchange responses. All shared maps and
 * counters are guarded by LOCK, sessions lapse after MAX_AGE_MILLIS without a frame, and listeners
 * are told of changes through a coalesced post to the main looper.
 */
package cc.valvonex.fkambientweather;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DesktopInteractionStore {
    static final Uri URI = Uri.parse("content://cc.valvonex.fkambientweather.settings/desktop");
    static final int MAX_SURFACES = 96;
    /**
     * Serves two clocks: a session's lease age on elapsedRealtime, and the oldest touch accepted
     * or handed out on uptimeMillis.
     */
    static final long MAX_AGE_MILLIS = 1_500L;
    /**
     * Checked on the raw string before parsing, so an oversized body is refused without building a
     * JSON tree.
     */
    private static final int MAX_REQUEST_CHARS = 64 * 1024;
    private static final int MAX_DEPOSIT_CHARS = 180_000;
    private static final Object LOCK = new Object();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keyed by display id, so each display holds at most one session and reopening a display
     * replaces its session and token.
     */
    private static final Map<Integer, Session> SESSIONS = new LinkedHashMap<>();
    /**
     * At most one registered engine per display; a second engine is ignored until the first
     * unregisters.
     */
    private static final Map<Integer, Renderer> RENDERERS = new LinkedHashMap<>();
    private static final Set<Runnable> LISTENERS = new LinkedHashSet<>();
    /**
     * Shared across all sessions, so each geometry change gets a unique revision; 0 is left to
     * mean "no geometry yet".
     */
    private static long geometryRevision;
    /**
     * Clients echo the last deposit revision they received as "seen", and deposits are resent only
     * when the session's revision is higher.
     */
    private static long depositRevision;
    /**
     * These two flags keep at most one expiry post and one listener post queued on MAIN at a time.
     */
    private static boolean expiryScheduled;
    private static boolean notificationPending;

    private DesktopInteractionStore() {}

    /**
     * Always returns a Bundle whose "json" holds a status reply; a missing, oversized or
     * unparsable body gets accepted=false for display 0.
     */
    static Bundle exchange(Context context, int caller, Bundle extras) {
        Controls controls = controls(context);
        JSONObject request = null;
        try {
            String body = extras == null ? null : extras.getString("json");
            if (body != null && body.length() <= MAX_REQUEST_CHARS) request = new JSONObject(body);
        } catch (JSONException | ClassCastException ignored) {}
        synchronized (LOCK) {
            expireLocked();
            // Turning the feature off drops every lease at the next exchange, even one from an
            // unrelated caller.
            if (!controls.enabled && !SESSIONS.isEmpty()) {
                SESSIONS.clear();
                changedLocked();
            }
            if (request == null) return responseLocked(controls, null, 0, false, -1);
            String operation = request.optString("op");
            // Falls back to 0 for replies only; "open" and "frame" re-read the id with a -1
            // fallback, so a bad id is rejected rather than treated as display 0.
            int display = integer(request.opt("displayId"), 0, 4095, 0);
            if ("status".equals(operation))
                return responseLocked(controls, null, display, true, -1);
            if ("open".equals(operation)) {
                if (!controls.enabled || integer(request.opt("displayId"), 0, 4095, -1) < 0)
                    return responseLocked(controls, null, display, false, -1);
                // Reopening a display that already has a session is allowed even at the cap of
                // four, and swaps in a fresh session with a new token.
                if (!SESSIONS.containsKey(display) && SESSIONS.size() >= 4)
                    return responseLocked(controls, null, display, false, -1);
                // A new session has revision 0, so current returns null for it until a frame
                // delivers surfaces.
                Session session = new Session(caller, display);
                SESSIONS.put(display, session);
                changedLocked();
                scheduleExpiryLocked();
                return responseLocked(controls, session, display, true, -1);
            }
            Session session = findLocked(request.optString("token"));
            // The token must belong to the calling uid, so one caller cannot drive or close
            // another caller's lease.
            if (session == null || session.uid != caller || !controls.enabled)
                return responseLocked(controls, null, display, false, -1);
            if ("close".equals(operation)) {
                SESSIONS.remove(session.displayId);
                changedLocked();
                return responseLocked(controls, null, session.displayId, true, -1);
            }
            if (!"frame".equals(operation))
                return responseLocked(controls, session, session.displayId, false, -1);
            // Each field falls back to an out-of-range marker, so a missing, fractional or
            // out-of-range value fails the checks below.
            long sequence = wholeLong(request.opt("seq"), 1, Long.MAX_VALUE, -1);
            int width = integer(request.opt("widthPx"), 64, 16_384, -1);
            int height = integer(request.opt("heightPx"), 64, 16_384, -1);
            double density = number(request.opt("density"), 0.25, 10.0, Double.NaN);
            // Sequence numbers must rise strictly: after seq 5, a replay of 5 or a late 4 is
            // refused without touching session state.
            if (sequence <= session.lastSequence ||
                    integer(request.opt("displayId"), 0, 4095, -1) != session.displayId ||
                    width < 0 || height < 0 || !Double.isFinite(density) ||
                    !(request.opt("visible") instanceof Boolean visible))
                return responseLocked(controls, session, session.displayId, false, -1);
            // An invisible frame ends the lease exactly like "close".
            if (!visible) {
                SESSIONS.remove(session.displayId);
                changedLocked();
                return responseLocked(controls, null, session.displayId, true, -1);
            }
            // A new session starts with width 0 while frames need at least 64, so its first frame
            // always counts as a metrics change.
            boolean geometryMetrics = session.width != width ||
                    session.height != height || session.density != (float) density;
            Geometry geometry = null;
            // Surfaces may be omitted only when the metrics are unchanged and geometry was already
            // set; otherwise the frame is refused.
            if (request.has("surfaces")) {
                geometry = sanitizeSurfaces(request.optJSONArray("surfaces"));
                if (geometry == null) return responseLocked(controls, session, display, false, -1);
            } else if (geometryMetrics || session.revision == 0) {
                return responseLocked(controls, session, display, false, -1);
            }
            JSONArray touches = request.optJSONArray("touches");
            if (request.has("touches") && (touches == null || touches.length() > 32))
                return responseLocked(controls, session, display, false, -1);

            // State is written only after every check has passed, so a refused frame leaves
            // lastSequence unchanged and the same seq can be retried.
            session.lastSequence = sequence;
            session.lastSeen = SystemClock.elapsedRealtime();
            session.width = width;
            session.height = height;
            session.density = (float) density;
            // Identical geometry JSON with unchanged metrics keeps the old revision, so the
            // renderer is not told of a change that did not happen.
            if (geometry != null && (geometryMetrics || !session.surfaces.equals(geometry.json))) {
                // Deposits are tied to surface ids and sizes, so they survive a pure move (x or y
                // only) but are cleared when shape or metrics change.
                if (geometryMetrics || !session.shape.equals(geometry.shape))
                    clearDepositsLocked(session);
                session.surfaces = geometry.json;
                session.shape = geometry.shape;
                session.ids = geometry.ids;
                session.revision = ++geometryRevision;
                changedLocked();
            }
            if (session.revision == 0) session.revision = ++geometryRevision;
            // When touch is allowed but the frame carries no touches, the queued touches are kept
            // for the renderer to take.
            if (controls.touch && !controls.reduced && touches != null) receiveTouchesLocked(session, touches);
            else if (!controls.touch || controls.reduced) session.touches.clear();
            scheduleExpiryLocked();
            // A missing "seen" falls back to -1, which is below every revision, so a rendering
            // session then always receives its deposits.
            long afterDepositRevision = wholeLong(request.opt("seen"), 0, Long.MAX_VALUE, -1);
            return responseLocked(controls, session, session.displayId, true, afterDepositRevision);
        }
    }

    static void addListener(Runnable listener) { synchronized (LOCK) { LISTENERS.add(listener); } }
    static void removeListener(Runnable listener) { synchronized (LOCK) { LISTENERS.remove(listener); } }

    /**
     * Called by an engine to register (controlsEnabled) or unregister for a display; only the
     * engine that holds the slot can change or remove it.
     */
    static void rendererState(int displayId, int engineId, boolean controlsEnabled, boolean reducedMotion) {
        synchronized (LOCK) {
            Renderer previous = RENDERERS.get(displayId);
            if (controlsEnabled) {
                if (previous != null && previous.engineId != engineId) return;
                Renderer next = new Renderer(engineId, reducedMotion);
                // Records compare by value, so repeating the same engine and motion flag returns
                // without notifying listeners.
                if (next.equals(previous)) return;
                RENDERERS.put(displayId, next);
                Session session = SESSIONS.get(displayId);
                // A session still bound to a different engine loses that binding, its queued
                // touches and its deposits, so nothing stale reaches the new engine.
                if (session != null && session.renderer != -1 && session.renderer != engineId) {
                    session.renderer = -1;
                    session.touches.clear();
                    clearDepositsLocked(session);
                }
            } else {
                if (previous == null || previous.engineId != engineId) return;
                RENDERERS.remove(displayId);
                Session session = SESSIONS.get(displayId);
                if (session != null && session.renderer == engineId) {
                    session.renderer = -1;
                    session.touches.clear();
                    clearDepositsLocked(session);
                }
            }
            changedLocked();
        }
    }

    /**
     * Gives the renderer a snapshot to draw. It returns null while the feature is off, the
     * keyguard is locked, the display has no session or no geometry has arrived.
     */
    static Frame current(Context context, int displayId) {
        if (!controls(context).enabled) return null;
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        if (keyguard != null && keyguard.isKeyguardLocked()) return null;
        synchronized (LOCK) {
            expireLocked();
            Session session = SESSIONS.get(displayId);
            return session == null || session.revision == 0 ? null : session.frame();
        }
    }

    /**
     * Binding is idempotent for the same engine, and succeeds only if the engine is the one
     * registered for the session's display and no other engine holds the session.
     */
    static boolean claimRenderer(String token, int engineId) {
        synchronized (LOCK) {
            expireLocked();
            Session session = findLocked(token);
            Renderer renderer = session == null ? null : RENDERERS.get(session.displayId);
            if (session == null || renderer == null || renderer.engineId != engineId ||
                    (session.renderer != -1 && session.renderer != engineId)) return false;
            session.renderer = engineId;
            return true;
        }
    }

    /**
     * Clearing deposits bumps their revision, so the client's next response carries "null" and it
     * drops what it had.
     */
    static void releaseRenderer(String token, int engineId) {
        synchronized (LOCK) {
            Session session = findLocked(token);
            if (session == null || session.renderer != engineId) return;
            session.renderer = -1;
            session.touches.clear();
            clearDepositsLocked(session);
        }
    }

    /**
     * Drains the queue. If any touch is stale or too far ahead, the whole batch becomes one cancel
     * so the renderer never applies half a gesture. Example: now 3000, a touch at 1000 is 2000 ms
     * old, over 1500, so the result is [cancel at 3000].
     */
    static List<Touch> takeTouches(String token, int engineId) {
        synchronized (LOCK) {
            expireLocked();
            Session session = findLocked(token);
            if (session == null || session.renderer != engineId) return List.of();
            long now = SystemClock.uptimeMillis();
            ArrayList<Touch> accepted = new ArrayList<>();
            boolean dropped = false;
            for (Touch touch : session.touches) {
                if (now - touch.time() <= MAX_AGE_MILLIS && touch.time() <= now + 1_000L) accepted.add(touch);
                else dropped = true;
            }
            session.touches.clear();
            return dropped ? List.of(new Touch("cancel", 0f, 0f, now)) : accepted;
        }
    }

    /**
     * Invalid input is stored as "null", and the revision moves only when the text actually
     * changes, so clients already holding it receive nothing new.
     */
    static void publishDeposits(String token, int engineId, String depositsJson) {
        synchronized (LOCK) {
            expireLocked();
            Session session = findLocked(token);
            if (session == null || session.renderer != engineId) return;
            if (!validDeposits(session, depositsJson)) depositsJson = "null";
            if (!depositsJson.equals(session.deposits)) {
                session.deposits = depositsJson;
                session.depositsRevision = ++depositRevision;
            }
        }
    }

    static String diagnostics() {
        synchronized (LOCK) {
            expireLocked();
            int surfaces = 0;
            for (Session session : SESSIONS.values()) surfaces += session.ids.size();
            return "leases=" + SESSIONS.size() + " surfaces=" + surfaces +
                    " renderers=" + RENDERERS.size();
        }
    }

    /**
     * Reads settings outside LOCK. Motion is treated as reduced either by the user setting or when
     * the system has animators turned off.
     */
    private static Controls controls(Context context) {
        JSONObject settings = WallpaperSettingsStore.current(context);
        return new Controls(settings.optBoolean("desktopInteraction", false),
                settings.optBoolean("touch", true),
                settings.optBoolean("reduceMotion", false) || !ValueAnimator.areAnimatorsEnabled());
    }

    private static Bundle responseLocked(Controls controls, Session session, int display,
            boolean accepted, long afterDeposits) {
        // The renderer is looked up by the requested display, not by the session, so replies for a
        // bad display report no renderer.
        Renderer renderer = RENDERERS.get(display);
        boolean rendererAttached = controls.enabled && renderer != null;
        boolean reducedMotion = controls.reduced || (renderer != null && renderer.reduced);
        // Rendering means the session is bound to the engine currently registered for its display.
        boolean rendering = session != null && rendererAttached &&
                session.renderer == renderer.engineId;
        try {
            JSONObject response = new JSONObject()
                    .put("enabled", controls.enabled)
                    .put("touch", controls.touch)
                    .put("reduceMotion", reducedMotion)
                    .put("active", rendererAttached)
                    .put("accepted", accepted)
                    .put("token", session == null ? "" : session.token)
                    .put("rendering", rendering)
                    .put("revision", session == null ? 0L : session.depositsRevision)
                    .put("intervalMs", !rendererAttached ? 1_000 :
                            reducedMotion ? 500 : 67);
            Bundle bundle = new Bundle();
            bundle.putString("json", response.toString());
            // While rendering, deposits are sent only when newer than the client's "seen"; in
            // every other case the literal "null" tells the client to clear them.
            if (session != null && rendering) {
                if (session.depositsRevision > afterDeposits)
                    bundle.putString("deposits", session.deposits);
            } else bundle.putString("deposits", "null");
            return bundle;
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Rebuilds each surface from the accepted fields only, dropping any other keys. A single bad
     * entry rejects the whole list, so geometry is never partly applied.
     */
    private static Geometry sanitizeSurfaces(JSONArray source) {
        if (source == null || source.length() > MAX_SURFACES) return null;
        JSONArray sanitized = new JSONArray();
        JSONArray shape = new JSONArray();
        Set<Integer> ids = new HashSet<>();
        try {
            for (int index = 0; index < source.length(); index++) {
                JSONObject raw = source.optJSONObject(index);
                if (raw == null) return null;
                int id = integer(raw.opt("id"), 1, 1_000_000_000, -1);
                String kind = raw.optString("kind");
                double x = number(raw.opt("x"), -8192, 8192, Double.NaN);
                double y = number(raw.opt("y"), -8192, 8192, Double.NaN);
                double width = number(raw.opt("width"), 1, 4096, Double.NaN);
                double height = number(raw.opt("height"), 1, 4096, Double.NaN);
                // Radius may not exceed half the shorter side: for width 40 and height 20 the
                // largest accepted radius is 10; a missing radius means 0.
                double radius = raw.has("radius") ?
                        number(raw.opt("radius"), 0, Math.min(width, height) / 2, Double.NaN) : 0;
                if (id < 0 || !ids.add(id) || (!"box".equals(kind) && !"image".equals(kind)) ||
                        !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(width) ||
                        !Double.isFinite(height) || !Double.isFinite(radius)) return null;
                sanitized.put(new JSONObject().put("id", id).put("kind", kind)
                        .put("x", x).put("y", y).put("width", width)
                        .put("height", height).put("radius", radius));
                // The shape leaves out x and y, so moving surfaces without resizing them does not
                // count as a shape change.
                shape.put(new JSONArray().put(id).put(kind).put(width).put(height).put(radius));
            }
            return new Geometry(sanitized.toString(), shape.toString(), Set.copyOf(ids));
        } catch (JSONException invalid) {
            return null;
        }
    }

    /**
     * Each event is [type, x, y, time]; unlike surfaces, a bad event is skipped on its own and the
     * rest are still queued.
     */
    private static void receiveTouchesLocked(Session session, JSONArray source) {
        long now = SystemClock.uptimeMillis();
        boolean changed = false;
        for (int index = 0; index < source.length(); index++) {
            JSONArray event = source.optJSONArray(index);
            if (event == null || event.length() != 4) continue;
            String type = event.optString(0);
            if (!type.equals("down") && !type.equals("move") && !type.equals("up") &&
                    !type.equals("cancel") && !type.equals("hover")) continue;
            double x = number(event.opt(1), -8192, 8192, Double.NaN);
            double y = number(event.opt(2), -8192, 8192, Double.NaN);
            // Accepts times from MAX_AGE_MILLIS in the past to one second ahead of now; the max(0,
            // …) keeps the lower bound from going negative shortly after boot.
            long time = wholeLong(event.opt(3), Math.max(0, now - MAX_AGE_MILLIS),
                    now + 1_000L, -1);
            if (!Double.isFinite(x) || !Double.isFinite(y) || time < 0) continue;
            Touch touch = new Touch(type, (float) x, (float) y, time);
            Touch last = session.touches.peekLast();
            // Runs of move or hover events collapse to the latest one, so a stream of pointer
            // motion occupies one slot.
            if (last != null && last.type().equals(type) &&
                    (type.equals("move") || type.equals("hover")))
                session.touches.removeLast();
            // At 64 queued events the queue is replaced by a single cancel, and later events in
            // the batch are appended after it.
            if (session.touches.size() >= 64) {
                session.touches.clear();
                session.touches.add(new Touch("cancel", 0f, 0f, now));
            } else session.touches.add(touch);
            changed = true;
        }
        if (changed) changedLocked();
    }

    /**
     * Expects "null" or an envelope [number, array] holding at most MAX_SURFACES six-element
     * entries, each starting with an id from the session's current geometry.
     */
    private static boolean validDeposits(Session session, String value) {
        if (value == null || value.length() > MAX_DEPOSIT_CHARS) return false;
        if ("null".equals(value)) return true;
        try {
            JSONArray envelope = new JSONArray(value);
            JSONArray deposits = envelope.optJSONArray(1);
            if (envelope.length() != 2 || deposits == null ||
                    deposits.length() > MAX_SURFACES ||
                    !(envelope.opt(0) instanceof Number)) return false;
            for (int index = 0; index < deposits.length(); index++) {
                JSONArray deposit = deposits.optJSONArray(index);
                if (deposit == null || deposit.length() != 6 ||
                        !session.ids.contains(deposit.optInt(0, -1))) return false;
            }
            return true;
        } catch (JSONException invalid) {
            return false;
        }
    }

    private static Session findLocked(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Session session : SESSIONS.values())
            if (session.token.equals(token)) return session;
        return null;
    }

    /**
     * Bumping the revision makes clients with cached deposits see a newer revision and receive
     * "null".
     */
    private static void clearDepositsLocked(Session session) {
        if (!session.deposits.equals("null")) {
            session.deposits = "null";
            session.depositsRevision = ++depositRevision;
        }
    }

    private static void expireLocked() {
        long now = SystemClock.elapsedRealtime();
        // Removes sessions silent for more than MAX_AGE_MILLIS, and any whose lastSeen lies ahead
        // of now.
        if (SESSIONS.values().removeIf(session -> now < session.lastSeen ||
                now - session.lastSeen > MAX_AGE_MILLIS)) changedLocked();
    }

    /**
     * Posts one timer, timed to the earliest lapse and at least 1 ms away. Example: lastSeen 1000,
     * now 2000 gives 1000 + 1501 − 2000 = 501 ms. The timer re-arms itself while sessions remain.
     */
    private static void scheduleExpiryLocked() {
        if (expiryScheduled || SESSIONS.isEmpty()) return;
        expiryScheduled = true;
        long now = SystemClock.elapsedRealtime();
        long delay = MAX_AGE_MILLIS + 1;
        for (Session session : SESSIONS.values())
            delay = Math.min(delay, Math.max(1, session.lastSeen + MAX_AGE_MILLIS + 1 - now));
        MAIN.postDelayed(() -> {
            synchronized (LOCK) {
                expiryScheduled = false;
                expireLocked();
                scheduleExpiryLocked();
            }
        }, delay);
    }

    private static void changedLocked() {
        if (notificationPending) return;
        notificationPending = true;
        // Listeners are copied under LOCK and run after it is released, so a listener can call
        // back into the store; additions or removals during the run take effect next round.
        MAIN.post(() -> {
            List<Runnable> listeners;
            synchronized (LOCK) {
                notificationPending = false;
                listeners = new ArrayList<>(LISTENERS);
            }
            for (Runnable listener : listeners) {
                // One failing listener is logged and does not stop the rest.
                try { listener.run(); } catch (RuntimeException fault) {
                    Log.w("AmbientWallpaper", "Desktop observer unavailable", fault);
                }
            }
        });
    }

    /**
     * Anything not a finite Number inside [min, max] yields the fallback; JSON strings are not
     * converted.
     */
    private static double number(Object value, double min, double max, double fallback) {
        if (!(value instanceof Number)) return fallback;
        double raw = ((Number) value).doubleValue();
        return Double.isFinite(raw) && raw >= min && raw <= max ? raw : fallback;
    }

    /**
     * Fractions are refused: 2.5 converts to 2, and since 2.5 != 2 the fallback is returned.
     */
    private static long wholeLong(Object value, long min, long max, long fallback) {
        if (!(value instanceof Number)) return fallback;
        double raw = ((Number) value).doubleValue();
        long whole = ((Number) value).longValue();
        return Double.isFinite(raw) && raw == whole && whole >= min && whole <= max ?
                whole : fallback;
    }

    /**
     * The bounds are ints, so the long result is in range or the fallback, and the cast cannot
     * change it.
     */
    private static int integer(Object value, int min, int max, int fallback) {
        return (int) wholeLong(value, min, max, fallback);
    }

    private static final class Session {
        /**
         * Random per-session token that renderer and client use to name the session; reopening a
         * display issues a new one.
         */
        final String token = UUID.randomUUID().toString();
        final int uid;
        final int displayId;
        long lastSequence;
        long lastSeen = SystemClock.elapsedRealtime();
        int width;
        int height;
        float density;
        /**
         * Initial geometry; revision stays 0 until the first accepted geometry replaces these
         * values.
         */
        String surfaces = "[]";
        String shape = "";
        Set<Integer> ids = Set.of();
        long revision;
        /**
         * Engine id bound by claimRenderer, or -1 when unbound.
         */
        int renderer = -1;
        /**
         * The literal string "null" stands for no deposits, both in storage and in replies.
         */
        String deposits = "null";
        long depositsRevision;
        final ArrayDeque<Touch> touches = new ArrayDeque<>();

        Session(int uid, int displayId) {
            this.uid = uid;
            this.displayId = displayId;
        }

        Frame frame() {
            return new Frame(token, revision, displayId, width, height, density, surfaces);
        }
    }

    record Frame(String token, long revision, int displayId, int widthPx, int heightPx, float density,
            String surfacesJson) { }

    private record Controls(boolean enabled, boolean touch, boolean reduced) { }
    private record Renderer(int engineId, boolean reduced) { }
    private record Geometry(String json, String shape, Set<Integer> ids) { }
    /**
     * The time is in uptimeMillis as sent by the client; takeTouches compares it with its own
     * clock to judge age.
     */
    record Touch(String type, float x, float y, long time) { }
}
