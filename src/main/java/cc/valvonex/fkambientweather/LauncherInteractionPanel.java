/*
 * Connects a launcher activity to a settings content provider so touches and workspace geometry
 * can be forwarded and returned weather deposits drawn over the home screen. A self-rescheduling
 * tick on the main looper runs a session: a status request, then an open request that returns a
 * token, then repeated frame requests, and finally a close request. Each request is handed to one
 * shared daemon worker that calls the provider's "desktop" method and posts the reply back to the
 * main looper. Most session state lives on the main thread; the worker only uses values captured
 * before it runs. Every step is gated by eligibility checks on focus, visibility, alpha, scale,
 * covering launcher views and the screen being on and unlocked.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LauncherInteractionPanel {
    private static final String TAG = "AmbientDesktop";
    /**
     * Upper bound on touch events queued between two frames.
     */
    private static final int MAX_TOUCHES = 32;
    /**
     * Shortest gap in milliseconds between frames, and the lower clamp for the interval the
     * provider asks for.
     */
    private static final long MIN_INTERVAL = 67;
    /**
     * A reply that comes this many milliseconds after its request counts as expired. A session
     * with no reply for this long has its deposits cleared and is stopped.
     */
    private static final long LEASE_TIMEOUT = 1500;
    /**
     * Static, so only one provider call runs at a time across all panels in the process; the
     * worker clears it in its finally block.
     */
    private static final AtomicBoolean IO_BUSY = new AtomicBoolean();
    /**
     * One daemon thread shared by every panel; requests run strictly one after another.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(work -> {
        Thread thread = new Thread(work, "AmbientDesktopBridge");
        thread.setDaemon(true);
        return thread;
    });

    private final Activity activity;
    private final Context application;
    private final FrameLayout content;
    private final View workspace;
    private final View hotseat;
    private final LauncherSurfaces surfaces;
    private final NativeWeatherDeposits deposits;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Touches waiting for the next frame; tick drains the whole queue into one batch.
     */
    private final ArrayDeque<Touch> touches = new ArrayDeque<>();
    private final Runnable tick = this::tick;
    /**
     * Resource ids looked up by name at construction; 0 means the name was not found, and the
     * matching view lookup is then skipped.
     */
    private final int drawerId;
    private final int folderId;
    private final int recentsId;
    /**
     * Re-resolved on every global layout, because these views can appear or be replaced after
     * construction.
     */
    private View drawer;
    private View folder;
    private View recents;

    private boolean resumed;
    private boolean disposed;
    private boolean observing;
    private boolean receiving;
    private boolean wallpaperSelected;
    private boolean deviceReady;
    private boolean needsWallpaperCheck = true;
    private boolean touchGestureActive;
    private boolean touchEnabled;
    private boolean reduced;
    /**
     * True from send until replied runs; while set, send refuses new requests and tick only polls.
     */
    private boolean inFlight;
    private boolean layerAttached;
    private boolean reportedError;
    /**
     * Session token from the open reply; null means no session is open.
     */
    private String token;
    /**
     * Token of an ended session whose close request has not been sent yet.
     */
    private String pendingClose;
    /**
     * Geometry string of the last acknowledged frame; the surfaces list is only sent again when it
     * changes.
     */
    private String sentGeometry;
    private long sequence;
    /**
     * Highest revision reported by the provider; it is echoed back in every frame.
     */
    private long seen;
    /**
     * Bumped by stopSession and dispose, so replies to requests sent before the bump are
     * discarded.
     */
    private long epoch;
    private long lastSend;
    private long lastReply;
    private long lastWallpaperCheck;
    private long lastDeviceCheck;
    /**
     * Bumped on every main-thread device-state update, so a worker sample taken earlier cannot
     * overwrite a newer state.
     */
    private long deviceStateEpoch;
    private long interval = MIN_INTERVAL;
    private int displayId = -1;
    private float density = 1;
    private ViewTreeObserver treeObserver;
    private String lastDiagnostic = "";
    private String diagnosticOperation = "none";
    private long lastDiagnosticAt;

    /**
     * A change to the interaction settings triggers an immediate tick so the new settings are
     * fetched.
     */
    private final ContentObserver observer = new ContentObserver(main) {
        @Override public void onChange(boolean selfChange) {
            if (!disposed && resumed) schedule(0);
        }
    };
    /**
     * Screen off marks the device not ready at once, without querying system services; the other
     * actions re-read the real state. A wallpaper change forces a wallpaper check on the next
     * request and ends the current session.
     */
    private final BroadcastReceiver changes = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                deviceReady = false;
                lastDeviceCheck = SystemClock.elapsedRealtime();
                deviceStateEpoch++;
            } else refreshDeviceState();
            if (!deviceReady) stopSession();
            if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
                needsWallpaperCheck = true;
                stopSession();
            }
            if (!disposed && resumed) schedule(0);
        }
    };
    private final ViewTreeObserver.OnWindowFocusChangeListener focus = this::focusChanged;
    private final ViewTreeObserver.OnPreDrawListener visibility = this::beforeDraw;
    private final ViewTreeObserver.OnGlobalLayoutListener layout = this::refreshModeViews;

    /**
     * Device state and the mode-view ids are resolved before any listener is registered. The
     * deposits overlay is created here but only added to content once a session opens. The 24dp
     * elevation keeps it above launcher children. A failed observer registration is only logged,
     * and the observing flag keeps dispose from unregistering it.
     */
    LauncherInteractionPanel(Activity activity, FrameLayout content, View workspace, View hotseat) {
        this.activity = activity;
        application = activity.getApplicationContext();
        this.content = content;
        this.workspace = workspace;
        this.hotseat = hotseat;
        refreshDeviceState();
        drawerId = namedId("apps_view");
        folderId = namedId("folder_content");
        recentsId = namedId("overview_panel");
        refreshModeViews();
        surfaces = new LauncherSurfaces(content, workspace, hotseat);
        deposits = new NativeWeatherDeposits(activity, surfaces);
        surfaces.bindOverlay(deposits);
        deposits.setElevation(24f * activity.getResources().getDisplayMetrics().density);
        deposits.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        try {
            activity.getContentResolver().registerContentObserver(WallpaperSettingsStore.URI, false, observer);
            observing = true;
        } catch (RuntimeException error) {
            Log.w(TAG, "Cannot observe desktop interaction settings", error);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(changes, filter, Context.RECEIVER_NOT_EXPORTED);
        receiving = true;
        treeObserver = content.getViewTreeObserver();
        treeObserver.addOnWindowFocusChangeListener(focus);
        treeObserver.addOnPreDrawListener(visibility);
        treeObserver.addOnGlobalLayoutListener(layout);
    }

    /**
     * Resuming rechecks device state, forces a wallpaper check and ticks at once. Pausing drops
     * any pending tick and ends the session.
     */
    void setResumed(boolean value) {
        if (disposed) return;
        resumed = value;
        if (value) {
            refreshDeviceState();
            needsWallpaperCheck = true;
            schedule(0);
        } else {
            main.removeCallbacks(tick);
            stopSession();
        }
    }

    boolean isDisposed() {
        return disposed;
    }

    /**
     * stopSession runs before disposed is set, because send refuses to run once disposed and the
     * close request would be lost. Removing all handler messages also drops reply posts that are
     * still queued; replies that arrive later return early on the disposed flag.
     */
    void dispose() {
        if (disposed) return;
        resumed = false;
        stopSession();
        disposed = true;
        epoch++;
        main.removeCallbacksAndMessages(null);
        if (observing) {
            activity.getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
        if (receiving) {
            activity.unregisterReceiver(changes);
            receiving = false;
        }
        if (treeObserver != null && treeObserver.isAlive()) {
            treeObserver.removeOnWindowFocusChangeListener(focus);
            treeObserver.removeOnPreDrawListener(visibility);
            treeObserver.removeOnGlobalLayoutListener(layout);
        }
        treeObserver = null;
        detachLayer();
        surfaces.reset();
    }

    /**
     * Only events after a down are forwarded. A second finger going down is sent as "cancel",
     * which ends the gesture. Raw screen coordinates are divided by density, so x and y are in dp.
     */
    void observeTouch(MotionEvent event) {
        if (disposed || !resumed || token == null || !touchEnabled || reduced || !eligible()) return;
        String type = switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> "down";
            case MotionEvent.ACTION_MOVE -> "move";
            case MotionEvent.ACTION_UP -> "up";
            case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> "cancel";
            default -> null;
        };
        if (type == null) return;
        if ("down".equals(type)) {
            touchGestureActive = true;
        } else if (!touchGestureActive) return;
        if ("up".equals(type) || "cancel".equals(type)) touchGestureActive = false;
        float x = event.getRawX() / density;
        float y = event.getRawY() / density;
        if (!Float.isFinite(x) || !Float.isFinite(y)) return;
        Touch candidate = new Touch(type, x, y, event.getEventTime());
        // Consecutive moves collapse into the latest one.
        if ("move".equals(type) && !touches.isEmpty() && "move".equals(touches.peekLast().type())) {
            touches.removeLast();
        }
        // When full, make room by dropping the oldest move.
        if (touches.size() >= MAX_TOUCHES) {
            var iterator = touches.iterator();
            while (iterator.hasNext()) {
                if ("move".equals(iterator.next().type())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Still full means all queued events are downs, ups or cancels. The session is then
        // dropped and retried after 500 ms.
        if (touches.size() >= MAX_TOUCHES) {
            stopSession();
            schedule(500);
            return;
        }
        touches.addLast(candidate);
        // Waits out the rest of the interval since the last send. For example, with an interval of
        // 67 ms and a send 20 ms ago, the tick comes in 47 ms; if the send was longer ago, the
        // tick comes at once.
        if (!inFlight) schedule(Math.max(0, interval - (SystemClock.elapsedRealtime() - lastSend)));
    }

    /**
     * Checks run in a fixed order: eligibility, lease expiry, an outstanding request, a busy
     * worker, a pending close, opening a session, and only then a frame. At most one request is
     * sent per tick.
     */
    private void tick() {
        main.removeCallbacks(tick);
        if (disposed || !resumed) return;
        if (!eligible()) {
            stopSession();
            schedule(500);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // lastReply is 0 until a session gets its first good reply, so this only fires for a
        // session whose replies stopped.
        if (lastReply > 0 && now - lastReply > LEASE_TIMEOUT) {
            deposits.clearDeposits();
            if (token != null) stopSession();
        }
        if (inFlight) {
            diagnostic("waiting-provider:" + diagnosticOperation);
            schedule(250);
            return;
        }
        if (IO_BUSY.get()) {
            schedule(500);
            return;
        }
        // A queued close is sent before any new session work, so the provider releases the old
        // token first.
        if (pendingClose != null) {
            String closing = pendingClose;
            pendingClose = null;
            send(json("op", "close", "token", closing), null, false);
            return;
        }
        if (token == null) {
            int id = content.getDisplay() == null ? -1 : content.getDisplay().getDisplayId();
            if (id < 0) {
                schedule(500);
                return;
            }
            // preferStatus forces a fresh wallpaper check before a session is opened.
            send(json("op", "status", "displayId", id), null, true);
            return;
        }
        LauncherSurfaces.Snapshot snapshot = surfaces.collect();
        // The session was opened for displayId; if the view moved to another display, or the
        // snapshot is unusable, the session restarts.
        if (!snapshot.usable() || snapshot.displayId() != displayId) {
            stopSession();
            schedule(250);
            return;
        }
        density = snapshot.density();
        // For example, "1080:2400:2.75:" followed by the surfaces text; any change to size,
        // density or surfaces makes the next frame carry surfaces again.
        String geometry = snapshot.widthPx() + ":" + snapshot.heightPx() + ":"
                + density + ":" + snapshot.surfaces();
        JSONObject frame = json("op", "frame", "token", token, "seq", ++sequence,
                "visible", true, "displayId", displayId, "widthPx", snapshot.widthPx(),
                "heightPx", snapshot.heightPx(), "density", density, "seen", seen);
        try {
            if (!geometry.equals(sentGeometry)) frame.put("surfaces", snapshot.surfaces());
            if (!touches.isEmpty()) {
                JSONArray batch = new JSONArray();
                while (!touches.isEmpty()) {
                    Touch touch = touches.removeFirst();
                    JSONArray event = new JSONArray().put(touch.type()).put(touch.x()).put(touch.y()).put(touch.time());
                    batch.put(event);
                }
                frame.put("touches", batch);
            }
        } catch (JSONException error) {
            stopSession();
            schedule(1000);
            return;
        }
        send(frame, geometry, false);
    }

    /**
     * Requests are refused while one is in flight or after dispose. When the worker is busy, a
     * close request is kept as pendingClose instead of being lost. The wallpaper is checked for
     * status requests, after a wallpaper change, or when the last check is at least 1000 ms old.
     * Otherwise the cached result stands in.
     */
    private void send(JSONObject request, String geometry, boolean preferStatus) {
        if (application == null || inFlight || disposed) return;
        if (!IO_BUSY.compareAndSet(false, true)) {
            diagnostic("worker-busy");
            if ("close".equals(request.optString("op"))) pendingClose = request.optString("token");
            schedule(500);
            return;
        }
        inFlight = true;
        lastSend = SystemClock.elapsedRealtime();
        long sentEpoch = epoch;
        String op = request.optString("op");
        diagnosticOperation = op;
        String requestToken = request.optString("token", "");
        boolean checkWallpaper = preferStatus || needsWallpaperCheck
                || lastSend - lastWallpaperCheck >= 1000;
        boolean cachedWallpaperAccepted = wallpaperSelected;
        boolean checkDevice = lastSend - lastDeviceCheck >= 1000;
        long sentDeviceEpoch = deviceStateEpoch;
        String payload = request.toString();
        Context context = application;
        // A weak reference, so a queued job does not keep a disposed panel alive.
        WeakReference<LauncherInteractionPanel> owner = new WeakReference<>(this);
        boolean sampleDevice = checkDevice;
        boolean sampleWallpaper = checkWallpaper;
        // Close requests skip both samples and always reach the provider. Other requests reach it
        // only when this app's wallpaper is active; otherwise result stays null, and replied
        // reports the wallpaper as not selected.
        IO.execute(() -> {
            Bundle result = null;
            Throwable failure = null;
            boolean accepted = cachedWallpaperAccepted;
            DeviceState sampledDevice = null;
            try {
                if (sampleDevice && !"close".equals(op)) sampledDevice = readDeviceState(context);
                if (sampleWallpaper && !"close".equals(op)) accepted = isOurWallpaper(context);
                if (accepted || "close".equals(op)) {
                    Bundle input = new Bundle();
                    input.putString("json", payload);
                    result = context.getContentResolver().call(AmbientSettingsStore.URI, "desktop", null, input);
                }
            } catch (RuntimeException | LinkageError error) {
                failure = error;
            } finally {
                // Cleared before the reply is posted, so the next tick can send without waiting
                // for replied.
                IO_BUSY.set(false);
            }
            boolean sampledWallpaperAccepted = accepted;
            DeviceState sampledState = sampledDevice;
            LauncherInteractionPanel panel = owner.get();
            if (panel == null) return;
            Bundle finalResult = result;
            Throwable finalFailure = failure;
            panel.main.post(() -> panel.replied(sentEpoch, op, requestToken, geometry, sampleWallpaper,
                    sampledWallpaperAccepted, sentDeviceEpoch, sampledState, finalResult, finalFailure));
        });
        // Watchdog tick; if the reply has not arrived, tick sees inFlight and polls every 250 ms.
        schedule(LEASE_TIMEOUT);
    }

    /**
     * inFlight is cleared first, even when disposed, so no later send is blocked. A reply from an
     * older epoch belongs to a session that was stopped meanwhile and is dropped.
     */
    private void replied(long sentEpoch, String op, String sentToken, String geometry,
                         boolean checkedWallpaper, boolean wallpaperAccepted, long sentDeviceEpoch,
                         DeviceState sampledDevice, Bundle result, Throwable failure) {
        inFlight = false;
        if (disposed) return;
        if (sentEpoch != epoch) {
            diagnostic("discarded-old-epoch");
            if (resumed) schedule(0);
            return;
        }
        // The worker's device sample is applied only if no main-thread refresh or screen-off
        // happened after the request was sent.
        if (sampledDevice != null && sentDeviceEpoch == deviceStateEpoch) {
            deviceReady = sampledDevice.ready();
            lastDeviceCheck = sampledDevice.checkedAt();
        }
        if (checkedWallpaper) {
            wallpaperSelected = wallpaperAccepted;
            needsWallpaperCheck = false;
            lastWallpaperCheck = SystemClock.elapsedRealtime();
        }
        if ("close".equals(op)) {
            diagnostic("closed");
            if (resumed) schedule(0);
            return;
        }
        // Measured from lastSend. For example, a reply arriving 1600 ms after its request is
        // dropped and the session restarted.
        if (SystemClock.elapsedRealtime() - lastSend > LEASE_TIMEOUT) {
            diagnostic("response-expired");
            stopSession();
            if (resumed) schedule(1000);
            return;
        }
        // When the wallpaper simply is not selected, no retry is scheduled here. Ticking resumes
        // on the next settings, broadcast, focus or resume event.
        if (failure != null || result == null || !wallpaperAccepted) {
            diagnostic(failure != null ? "failed:" + failure.getClass().getSimpleName()
                    : !wallpaperAccepted ? "wallpaper-not-selected" : "provider-empty-response");
            if (failure != null && !reportedError) {
                reportedError = true;
                Log.w(TAG, "Desktop interaction bridge unavailable", failure);
            }
            stopSession();
            if (resumed && (wallpaperAccepted || failure != null)) schedule(1000);
            return;
        }

        JSONObject reply;
        try {
            String text = result.getString("json");
            // Replies longer than 8192 characters are rejected like malformed JSON.
            if (text == null || text.length() > 8192) throw new JSONException("Invalid controls");
            reply = new JSONObject(text);
        } catch (RuntimeException | JSONException error) {
            diagnostic("invalid-controls");
            stopSession();
            if (resumed) schedule(1000);
            return;
        }
        diagnostic("enabled=" + reply.optBoolean("enabled") + " active=" + reply.optBoolean("active")
                + " accepted=" + reply.optBoolean("accepted", true)
                + " rendering=" + reply.optBoolean("rendering"));
        touchEnabled = reply.optBoolean("touch");
        reduced = reply.optBoolean("reduceMotion");

        // Disabled stops polling entirely until an external event schedules a tick again.
        if (!reply.optBoolean("enabled")) {
            stopSession();
            main.removeCallbacks(tick);
            return;
        }
        // The provider's interval is clamped to 67..1000 ms. For example, 20 becomes 67 and 5000
        // becomes 1000.
        interval = Math.max(MIN_INTERVAL, Math.min(1000, reply.optLong("intervalMs", MIN_INTERVAL)));
        if (!reply.optBoolean("active") || !reply.optBoolean("accepted", true)
                || !resumed || !eligible()) {
            stopSession();
            if (resumed) schedule(1000);
            return;
        }
        lastReply = SystemClock.elapsedRealtime();
        // A good status reply leads straight to an open request for the current display, which is
        // remembered for later frame checks.
        if ("status".equals(op)) {
            int id = content.getDisplay() == null ? -1 : content.getDisplay().getDisplayId();
            if (id < 0) {
                schedule(500);
                return;
            }
            displayId = id;
            send(json("op", "open", "displayId", id), null, false);
            return;
        }
        String responseToken = reply.optString("token", "");
        // A new token resets sequence, revision, geometry and deposits, attaches the overlay and
        // ticks at once to send the first frame.
        if ("open".equals(op)) {
            if (responseToken.isEmpty()) {
                schedule(1000);
                return;
            }
            token = responseToken;
            sequence = 0;
            seen = 0;
            sentGeometry = null;
            surfaces.reset();
            deposits.clearDeposits();
            ensureLayer();
            schedule(0);
            return;
        }
        // A frame reply must carry the current token, and that token must be the one the frame was
        // sent with.
        if (token == null || !token.equals(sentToken) || !token.equals(responseToken)) {
            diagnostic("session-mismatch");
            stopSession();
            schedule(500);
            return;
        }
        sentGeometry = geometry;
        // Touch forwarding just turned off or motion reduced, so queued touches and the open
        // gesture are dropped.
        if (!touchEnabled || reduced) {
            touches.clear();
            touchGestureActive = false;
        }
        // When rendering is on but the reply has no deposits entry, the current deposits stay. A
        // payload over 262144 characters clears them.
        if (!reply.optBoolean("rendering")) deposits.clearDeposits();
        else if (result.containsKey("deposits")) {
            String payload = result.getString("deposits");
            if (payload == null || payload.length() > 262144) deposits.clearDeposits();
            else deposits.updateDeposits(payload);
        }
        // seen never goes down; a missing revision leaves it as it is.
        seen = Math.max(seen, reply.optLong("revision", seen));
        schedule(interval);
    }

    /**
     * Resets every session field and bumps epoch, so an outstanding reply is ignored. The old
     * token's close is sent now if no request is in flight. Otherwise tick sends it after that
     * reply.
     */
    private void stopSession() {
        String old = token;
        token = null;
        epoch++;
        sequence = 0;
        seen = 0;
        sentGeometry = null;
        lastReply = 0;
        touchEnabled = false;
        touchGestureActive = false;
        touches.clear();
        deposits.clearDeposits();
        detachLayer();
        surfaces.reset();
        if (old != null) pendingClose = old;
        if (!inFlight && pendingClose != null && !disposed) {
            String closing = pendingClose;
            pendingClose = null;
            send(json("op", "close", "token", closing), null, false);
        }
    }

    /**
     * Each failing check logs its reason through the rate-limited diagnostic.
     */
    private boolean eligible() {
        if (disposed) return eligibility(false, "disposed");
        if (!resumed) return eligibility(false, "not-resumed");
        if (activity.isFinishing()) return eligibility(false, "activity-finishing");
        if (activity.isDestroyed()) return eligibility(false, "activity-destroyed");
        if (!content.isAttachedToWindow()) return eligibility(false, "content-detached");
        if (!content.hasWindowFocus()) return eligibility(false, "window-unfocused");
        if (workspace == null) return eligibility(false, "workspace-missing");
        if (!workspace.isShown()) return eligibility(false, "workspace-hidden");
        if (workspace.getWidth() <= 0 || workspace.getHeight() <= 0) return eligibility(false, "workspace-unmeasured");
        if (!deviceReady) return eligibility(false, "device-not-ready");
        // Alpha is multiplied up the parent chain. For example, a workspace at 1.0 under a parent
        // at 0.85 gives 0.85, which is below 0.9, so the panel is not eligible.
        float alpha = 1;
        View current = workspace;
        while (current != null) {
            alpha *= current.getAlpha();
            if (!Float.isFinite(alpha) || alpha < 0.9f) {
                return eligibility(false, "workspace-alpha=" + alpha);
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // Tolerance is 4%; a scale of 0.95 differs by 0.05 and fails, for example during a
        // launcher zoom.
        if (Math.abs(workspace.getScaleX() - 1f) > 0.04f
                || Math.abs(workspace.getScaleY() - 1f) > 0.04f) {
            return eligibility(false, "workspace-scale=" + workspace.getScaleX() + "," + workspace.getScaleY());
        }
        if (covering(drawer)) return eligibility(false, "drawer-covering");
        if (covering(folder)) return eligibility(false, "folder-covering");
        if (covering(recents)) return eligibility(false, "overview-covering");
        return eligibility(true, "ready");
    }

    private boolean eligibility(boolean value, String reason) {
        if (!value) diagnostic("eligible:" + reason);
        return value;
    }

    /**
     * A view covers the workspace when it is shown, has an effective alpha of at least 0.1 up its
     * parent chain, and has a non-empty visible rect. A folder covers at any size. Other views
     * must exceed 20% of content on both axes; with 1080x2400 content that means more than 216 px
     * wide and 480 px high.
     */
    private boolean covering(View view) {
        if (view == null || !view.isShown() || view.getAlpha() < 0.1f
                || view.getWidth() <= 0 || view.getHeight() <= 0) return false;
        float alpha = 1;
        for (View current = view; current != null; ) {
            alpha *= current.getAlpha();
            if (!Float.isFinite(alpha) || alpha < 0.1f) return false;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        Rect bounds = new Rect();
        if (!view.getGlobalVisibleRect(bounds) || bounds.isEmpty()) return false;
        if (view == folder) return true;
        return bounds.width() > content.getWidth() * 0.2f
                && bounds.height() > content.getHeight() * 0.2f;
    }

    /**
     * Looks the id up in the activity's own package and yields 0 when no such id exists.
     */
    private int namedId(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void refreshModeViews() {
        drawer = drawerId == 0 ? null : content.findViewById(drawerId);
        folder = folderId == 0 ? null : content.findViewById(folderId);
        recents = recentsId == 0 ? null : content.findViewById(recentsId);
    }

    /**
     * Losing focus or device readiness ends the session; any focus change ticks at once so a
     * session can restart.
     */
    private void focusChanged(boolean focused) {
        if (disposed) return;
        refreshDeviceState();
        if (!focused || !deviceReady) stopSession();
        if (!disposed && resumed) schedule(0);
    }

    /**
     * While the overlay is attached, deposits are cleared in the same frame the workspace becomes
     * ineligible. Returning true lets the draw go ahead.
     */
    private boolean beforeDraw() {
        if (!disposed && layerAttached && !eligible()) {
            deposits.clearDeposits();
            schedule(0);
        }
        return true;
    }

    /**
     * Added last with match-parent size, so the overlay spans content and sits above the other
     * children.
     */
    private void ensureLayer() {
        if (layerAttached || disposed) return;
        content.addView(deposits, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layerAttached = true;
    }

    /**
     * Removes the overlay from whatever parent holds it, not only content.
     */
    private void detachLayer() {
        ViewParent parent = deposits.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(deposits);
        layerAttached = false;
    }

    /**
     * Keeps at most one tick pending. Negative delays become 0, and nothing is posted while paused
     * or disposed.
     */
    private void schedule(long delay) {
        main.removeCallbacks(tick);
        if (!disposed && resumed) main.postDelayed(tick, Math.max(0, delay));
    }

    /**
     * Bumps deviceStateEpoch so a worker sample taken before this read is not applied.
     */
    private void refreshDeviceState() {
        DeviceState state = readDeviceState(application == null ? activity : application);
        deviceStateEpoch++;
        deviceReady = state.ready();
        lastDeviceCheck = state.checkedAt();
    }

    // Ready means the screen is interactive and the keyguard is not shown.
    private static DeviceState readDeviceState(Context context) {
        boolean ready = false;
        try {
            PowerManager power = context.getSystemService(PowerManager.class);
            KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
            if ((power == null || power.isInteractive())
                    && (keyguard == null || !keyguard.isKeyguardLocked())) ready = true;
        } catch (RuntimeException ignored) {
        }
        return new DeviceState(ready, SystemClock.elapsedRealtime());
    }

    /**
     * Runs on the worker. A static wallpaper has no WallpaperInfo and counts as not ours; the
     * package and service must both match.
     */
    private static boolean isOurWallpaper(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null
                && "cc.valvonex.fkambientweather".equals(info.getPackageName())
                && "cc.valvonex.fkambientweather.AmbientWallpaperService".equals(info.getServiceName());
    }

    /**
     * Repeats of the last message are skipped. Any message within 1000 ms of the last logged one
     * is dropped, not delayed.
     */
    private void diagnostic(String message) {
        if (message.equals(lastDiagnostic)) return;
        long now = SystemClock.elapsedRealtime();
        if (lastDiagnosticAt != 0 && now - lastDiagnosticAt < 1000) return;
        lastDiagnostic = message;
        lastDiagnosticAt = now;
        Log.i(TAG, "panel " + message);
    }

    /**
     * Arguments alternate a String key and its value. A JSONException from put is rethrown
     * unchecked.
     */
    private static JSONObject json(Object... values) {
        JSONObject object = new JSONObject();
        try {
            for (int index = 0; index < values.length; index += 2) {
                object.put((String) values[index], values[index + 1]);
            }
            return object;
        } catch (JSONException error) {
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Action name, dp coordinates, and the event time in the MotionEvent uptime base.
     */
    private record Touch(String type, float x, float y, long time) {
    }

    /**
     * Readiness together with the elapsedRealtime at which it was sampled.
     */
    private record DeviceState(boolean ready, long checkedAt) {
    }
}
