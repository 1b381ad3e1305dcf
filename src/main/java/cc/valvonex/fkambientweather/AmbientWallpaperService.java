/*
 * Runs a live wallpaper whose engines draw an animated weather scene through a
 * WallpaperRenderSession, using settings and weather read from two stores. Content-observer
 * changes, screen and power broadcasts, surface and visibility callbacks and a one-minute timer
 * all lead to refreshState, which serializes applyState. applyState decides whether the engine is
 * active (visible, interactive, valid surface, non-zero size), then opens or reconfigures the
 * session, toggles touch delivery and the tilt sensor, syncs desktop interaction and schedules the
 * next refresh. Epoch counters let callbacks from released sessions or earlier desktop updates
 * ignore themselves. Rendering failures are retried with growing delays, up to three attempts.
 */
package cc.valvonex.fkambientweather;

import android.animation.ValueAnimator;
import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AmbientWallpaperService extends WallpaperService {
    private static final String TAG = "AmbientWallpaper";
    /**
     * While the engine is active, applyState reposts the refresh timer with this delay, so
     * clock-dependent values such as night() and the color key are checked again even when no
     * other event arrives.
     */
    private static final long REFRESH_INTERVAL_MS = 60_000L;
    /**
     * Shared by all engines in the process, so each engine gets a distinct id for claiming desktop
     * rendering and publishing deposits.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    @Override
    public Engine onCreateEngine() {
        // The system may ask for several engines at once (for example a preview and the home
        // screen), and each keeps its own state.
        return new WeatherEngine();
    }

    private final class WeatherEngine extends Engine implements SensorEventListener {
        private final int id = NEXT_ID.incrementAndGet();
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PowerManager power = getSystemService(PowerManager.class);
        private final KeyguardManager keyguard = getSystemService(KeyguardManager.class);
        private final SensorManager sensors = getSystemService(SensorManager.class);
        private final Sensor gravity = gravitySensor();
        /**
         * refresh, retry and resync are separate Runnable objects, although two of them call the
         * same method, so removeCallbacks can cancel one kind of pending work without touching the
         * others.
         */
        private final Runnable refresh = this::refreshWhileVisible;
        private final Runnable retry = this::refreshState;
        private final Runnable resync = this::refreshState;
        private final Runnable desktopChanged = this::refreshDesktop;
        /**
         * Bound to the main handler, so onChange runs on the same thread as the engine callbacks
         * and needs no locking.
         */
        private final ContentObserver observer = new ContentObserver(main) {
            @Override public void onChange(boolean selfChange) {
                if (!destroyed) refreshState();
            }
        };
        /**
         * Only the screen on, off and user-present actions change screenOff; time, timezone and
         * power-save broadcasts just force a refresh, which re-evaluates night() and the
         * power-save fps cap.
         */
        private final BroadcastReceiver changes = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) screenOff = true;
                else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                        || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) screenOff = false;
                if (!destroyed) refreshState();
            }
        };
        /**
         * Starts empty so any opt* read made before the first refresh returns its default.
         */
        private JSONObject settings = new JSONObject();
        private JSONObject weather;
        private WallpaperRenderSession session;
        private int width;
        private int height;
        private int densityDpi;
        /**
         * Incremented whenever a session is opened or released; session callbacks capture the
         * value and do nothing once it has moved on.
         */
        private int epoch;
        /**
         * Counts consecutive rendering failures; at three, ensureSession stops opening sessions
         * until visibility restarts, a surface is created or the geometry changes.
         */
        private int failures;
        /**
         * -1 means no display is known, and desktopEligible rejects that value.
         */
        private int physicalDisplayId = -1;
        /**
         * Bumped on every desktop update or clear, so deposit callbacks from an earlier
         * setDesktopSurfaces call are ignored.
         */
        private int desktopEpoch;
        private int desktopSurfaceCount;
        private String desktopToken = "";
        /**
         * Together with an empty token, -1 marks that no desktop frame is applied, so the first
         * real frame always differs.
         */
        private long desktopRevision = -1L;
        private WallpaperSceneView desktopView;
        private boolean visible;
        private boolean surfaceAvailable;
        private boolean active;
        private boolean destroyed;
        private boolean observing;
        private boolean receiverRegistered;
        private boolean screenOff;
        private boolean touchDeliveryEnabled;
        private boolean powerSave;
        private boolean reduceMotion;
        private boolean sensorRegistered;
        /**
         * refreshing and refreshPending turn reentrant refreshState calls into one later resync.
         */
        private boolean refreshing;
        private boolean refreshPending;
        /**
         * NaN makes the first tilt reading always reach the scene.
         */
        private float lastTilt = Float.NaN;
        /**
         * Holds the inputs of onComputeColors from the last notification, so colors are
         * re-announced only when one of them changes.
         */
        private String colorKey = "";
        private String lastFailure = "";
        // Read by dump(), which may run on another thread.
        private volatile String diagnostics = "created";

        /**
         * Prefers the gravity sensor and falls back to the accelerometer, whose readings are close
         * to gravity while the device is still.
         */
        private Sensor gravitySensor() {
            if (sensors == null) return null;
            Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_GRAVITY);
            return sensor != null ? sensor : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Launcher scroll offsets are not delivered to this engine.
            setOffsetNotificationsEnabled(false);
            Context displayContext = getDisplayContext();
            Display display = displayContext == null ? null : displayContext.getDisplay();
            if (display != null) physicalDisplayId = display.getDisplayId();
            DesktopInteractionStore.addListener(desktopChanged);
            // Clamped to at least 1 so density stays positive for the desktop frame comparison.
            densityDpi = Math.max(1, (displayContext == null ? getResources() : displayContext.getResources())
                    .getDisplayMetrics().densityDpi);
            // Broadcasts only report later changes, so the initial screen state comes from
            // PowerManager.
            screenOff = !interactive();
            try {
                getContentResolver().registerContentObserver(WallpaperSettingsStore.URI, false, observer);
                getContentResolver().registerContentObserver(WallpaperWeatherStore.URI, false, observer);
                getContentResolver().registerContentObserver(
                        Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, observer);
                observing = true;
            } catch (RuntimeException ex) {
                Log.w(TAG, "Cannot observe wallpaper preferences", ex);
                getContentResolver().unregisterContentObserver(observer);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            registerReceiver(changes, filter, RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
            // At this point the engine is neither visible nor sized, so this refresh loads
            // settings but leaves it inactive.
            refreshState();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // True only on a hidden-to-visible transition, which gives the renderer three fresh
            // attempts and resyncs screenOff in case a broadcast was missed.
            boolean started = visible && !this.visible;
            this.visible = visible;
            if (started) {
                failures = 0;
                screenOff = power != null && !power.isInteractive();
            }
            refreshState();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            surfaceAvailable = true;
            // No refresh here; the size arrives in onSurfaceChanged, which then refreshes.
            failures = 0;
            updateDiagnostics();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Context displayContext = getDisplayContext();
            int nextDensity = Math.max(1, (displayContext == null ? getResources() : displayContext.getResources())
                    .getDisplayMetrics().densityDpi);
            // Compared before clamping, against the stored values, so a change of size or density
            // is detected even if the new surface is invalid.
            boolean geometryChanged = this.width != width || this.height != height || densityDpi != nextDensity;
            densityDpi = nextDensity;
            this.width = Math.max(0, width);
            this.height = Math.max(0, height);
            surfaceAvailable = holder.getSurface().isValid();
            // A session built for the old size or density is closed, and the following
            // refreshState lets ensureSession open one at the new geometry.
            if (geometryChanged) {
                releaseSession();
                failures = 0;
            }
            refreshState();
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            if (session != null && session.scene() != null) session.scene().requestFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
            active = false;
            // Timers and the sensor stop before the session is released, so nothing touches the
            // scene while super tears down the surface.
            main.removeCallbacks(refresh);
            main.removeCallbacks(retry);
            stopSensor();
            releaseSession();
            updateDiagnostics();
            super.onSurfaceDestroyed(holder);
        }

        private void refreshWhileVisible() {
            // When this declines, nothing reposts the timer; the next event-driven refreshState
            // schedules it again.
            if (!destroyed && visible && interactive()) refreshState();
        }

        private boolean interactive() {
            return !screenOff && (power == null || power.isInteractive());
        }

        /**
         * If something inside applyState calls back into refreshState (an observer or broadcast
         * delivered during configuration), the call only sets refreshPending, and exactly one
         * resync is posted after the current pass ends.
         */
        private void refreshState() {
            if (destroyed) return;
            if (refreshing) {
                // Coalesce nested refreshes instead of reentering the same
                // renderer/configuration pipeline.
                refreshPending = true;
                return;
            }
            refreshing = true;
            try {
                applyState();
            } finally {
                refreshing = false;
                if (refreshPending && !destroyed) {
                    refreshPending = false;
                    // Removing before posting keeps at most one queued resync, however many nested
                    // calls arrived.
                    main.removeCallbacks(resync);
                    main.post(resync);
                }
            }
        }

        private void applyState() {
            // Cleared first so at most one refresh timer is pending after this pass.
            main.removeCallbacks(refresh);
            settings = WallpaperSettingsStore.current(AmbientWallpaperService.this);
            weather = WallpaperWeatherStore.current(AmbientWallpaperService.this);
            powerSave = power != null && power.isPowerSaveMode();
            // Motion is reduced when the system animator scale disables animations or the user
            // setting asks for it.
            reduceMotion = !ValueAnimator.areAnimatorsEnabled() || settings.optBoolean("reduceMotion");
            JSONObject rendererSettings;
            try {
                rendererSettings = WallpaperSettingsStore.rendererSettings(settings);
                // The fps cap applies under power save: a setting of 60 gives 15, 10 stays 10, and
                // a missing setting (default 30) gives 15.
                rendererSettings.put("fps", powerSave ? Math.min(15, settings.optInt("fps", 30))
                        : settings.optInt("fps", 30));
                rendererSettings.put("reduceMotion", reduceMotion);
            } catch (JSONException ex) {
                // Falls back to the raw settings, without the fps and reduceMotion overrides, if
                // the renderer settings cannot be built.
                rendererSettings = settings;
            }
            active = visible && interactive() && surfaceAvailable && width > 0 && height > 0;
            // Sessions are opened only while active, but an existing session is kept while
            // inactive and just told setActive(false).
            if (active) ensureSession();
            if (session != null) {
                session.configure(rendererSettings, weather);
                session.setActive(active);
            }
            boolean touchEnabled = active && !reduceMotion && settings.optBoolean("touch", true);
            // The assignment inside the call keeps touchDeliveryEnabled equal to what was last
            // passed to the framework.
            if (touchDeliveryEnabled != touchEnabled) setTouchEventsEnabled(touchDeliveryEnabled = touchEnabled);
            syncSensor();
            refreshDesktop();
            // For example scene "clear", theme "auto", default dim and night gives
            // "clear:auto:15:true"; notifyColorsChanged makes the framework call onComputeColors
            // again.
            String nextColorKey = settings.optString("scene") + ':' + settings.optString("theme") + ':'
                    + settings.optInt("dim", 15) + ':' + night();
            if (!colorKey.equals(nextColorKey)) {
                colorKey = nextColorKey;
                notifyColorsChanged();
            }
            // When inactive, a pending retry is cancelled as well; the refresh timer was already
            // removed at the start.
            if (active) main.postDelayed(refresh, REFRESH_INTERVAL_MS);
            else main.removeCallbacks(retry);
            updateDiagnostics();
        }

        private void ensureSession() {
            // Repeats the activity checks because retry and resync can fire after the state has
            // changed, and stops for good after three failures.
            if (destroyed || session != null || !visible || !interactive() || !surfaceAvailable
                    || width <= 0 || height <= 0 || failures >= 3) return;
            Surface surface = getSurfaceHolder().getSurface();
            if (!surface.isValid()) return;
            // Captured by both callbacks; releaseSession and later opens change epoch, which makes
            // callbacks from this session inert.
            int sessionEpoch = ++epoch;
            try {
                Context displayContext = getDisplayContext();
                session = WallpaperRenderSession.open(displayContext != null ? displayContext
                        : AmbientWallpaperService.this, surface, width, height, densityDpi, id, () -> {
                    // syncSensor and desktopEligible both depend on session.isReady(), so
                    // rerunning them when the session calls back lets tilt and desktop interaction
                    // start without waiting for the next refresh.
                    if (!destroyed && sessionEpoch == epoch) {
                        syncSensor();
                        refreshDesktop();
                        updateDiagnostics();
                    }
                }, () -> main.post(() -> renderingFailed(sessionEpoch, "Renderer or display stopped")));
                lastFailure = "";
            } catch (RuntimeException | IOException ex) {
                // sessionEpoch still equals epoch here, so the failure is counted and a retry
                // scheduled like any later failure.
                renderingFailed(sessionEpoch, ex.getClass().getSimpleName());
                Log.w(TAG, "Wallpaper engine " + id + " cannot create its rendering display", ex);
            }
            updateDiagnostics();
        }

        private void renderingFailed(int failureEpoch, String failure) {
            if (destroyed || failureEpoch != epoch) return;
            lastFailure = failure;
            failures++;
            stopSensor();
            releaseSession();
            main.removeCallbacks(retry);
            // Backoff grows with the count: the first failure retries after 1 s, the second after
            // 2 s, the third schedules nothing.
            if (active && failures < 3) main.postDelayed(retry, failures * 1_000L);
            updateDiagnostics();
        }

        private void releaseSession() {
            // Tells the desktop store this engine no longer renders on its display before the
            // scene goes away.
            DesktopInteractionStore.rendererState(physicalDisplayId, id, false, reduceMotion);
            clearDesktop();
            epoch++;
            // session is nulled before close, so any callback run during close sees no session.
            WallpaperRenderSession oldSession = session;
            session = null;
            if (oldSession != null) oldSession.close();
        }

        @Override
        public void onWallpaperFlagsChanged(int flags) {
            // The superclass method exists only from API 34; on any version the desktop state is
            // re-evaluated, since eligibility reads the wallpaper flags.
            if (Build.VERSION.SDK_INT >= 34) super.onWallpaperFlagsChanged(flags);
            refreshDesktop();
        }

        private boolean desktopEligible() {
            // Desktop interaction needs a ready, non-preview session, the opt-in setting, a known
            // display, an unlocked keyguard and, from API 34, this wallpaper set on the home
            // screen.
            return !destroyed && active && !isPreview() && settings.optBoolean("desktopInteraction", false)
                    && physicalDisplayId != -1 && session != null && session.isReady()
                    && (keyguard == null || !keyguard.isKeyguardLocked())
                    && (Build.VERSION.SDK_INT < 34 || (getWallpaperFlags() & WallpaperManager.FLAG_SYSTEM) != 0);
        }

        private void refreshDesktop() {
            boolean eligible = desktopEligible();
            DesktopInteractionStore.rendererState(physicalDisplayId, id, eligible, reduceMotion);
            DesktopInteractionStore.Frame frame = eligible
                    ? DesktopInteractionStore.current(AmbientWallpaperService.this, physicalDisplayId) : null;
            WallpaperSceneView scene = session == null ? null : session.scene();
            // Frames must match the surface within 2 px and 0.02 density: for width 1080 a frame
            // of 1082 passes and 1083 fails; at 420 dpi (2.625) a density of 2.64 passes and 2.65
            // fails.
            if (frame == null || scene == null || Math.abs(frame.widthPx() - width) > 2
                    || Math.abs(frame.heightPx() - height) > 2
                    || Math.abs(frame.density() - (densityDpi / 160.0F)) > 0.02F) {
                clearDesktop();
                updateDiagnostics();
                return;
            }
            // A new token or a new scene drops the old surfaces and releases the old claim before
            // claiming again.
            if (!frame.token().equals(desktopToken) || scene != desktopView) clearDesktop();
            // A failed claim means another engine holds this token, so this engine shows no
            // desktop surfaces.
            if (!DesktopInteractionStore.claimRenderer(frame.token(), id)) {
                clearDesktop();
                updateDiagnostics();
                return;
            }
            // Surfaces are re-parsed only when token, revision or scene changed; otherwise the
            // pass just forwards queued touches.
            if (!frame.token().equals(desktopToken) || frame.revision() != desktopRevision
                    || scene != desktopView) {
                desktopToken = frame.token();
                desktopRevision = frame.revision();
                desktopView = scene;
                int updateEpoch = ++desktopEpoch;
                String token = desktopToken;
                try {
                    JSONArray surfaces = new JSONArray(frame.surfacesJson());
                    desktopSurfaceCount = surfaces.length();
                    scene.setDesktopSurfaces(token, surfaces, deposits -> {
                        // Deposits are published only if this update is still current and the
                        // engine is still eligible when the scene reports them.
                        if (!destroyed && updateEpoch == desktopEpoch && desktopView == scene
                                && token.equals(desktopToken) && desktopEligible()) {
                            DesktopInteractionStore.publishDeposits(token, id, deposits);
                        }
                    });
                } catch (JSONException ex) {
                    clearDesktop();
                    Log.w(TAG, "Invalid desktop geometry", ex);
                    updateDiagnostics();
                    return;
                }
            }
            // Queued touches are always drained, so touches that arrive while touch is disabled
            // are dropped rather than replayed later.
            for (DesktopInteractionStore.Touch touch
                    : DesktopInteractionStore.takeTouches(desktopToken, id)) {
                if (!reduceMotion && settings.optBoolean("touch", true)) {
                    scene.desktopTouch(touch.type(), touch.x(), touch.y(), touch.time());
                }
            }
            updateDiagnostics();
        }

        private void clearDesktop() {
            // Returns early when nothing is held, so callers can clear repeatedly without bumping
            // desktopEpoch.
            if (desktopToken.isEmpty() && desktopView == null) return;
            String releasedToken = desktopToken;
            WallpaperSceneView scene = desktopView;
            desktopEpoch++;
            desktopToken = "";
            desktopRevision = -1L;
            desktopSurfaceCount = 0;
            desktopView = null;
            if (scene != null) scene.clearDesktopSurfaces();
            if (!releasedToken.isEmpty()) {
                DesktopInteractionStore.releaseRenderer(releasedToken, id);
            }
        }

        private void syncSensor() {
            // Tilt requires an active, ready session, full motion, no power save and the opt-in
            // setting.
            boolean shouldListen = active && !reduceMotion && !powerSave
                    && settings.optBoolean("tilt", false) && session != null && session.isReady();
            if (shouldListen && !sensorRegistered && sensors != null && gravity != null) {
                lastTilt = Float.NaN;
                // If registration fails, sensorRegistered stays false and the next sync tries
                // again.
                sensorRegistered = sensors.registerListener(this, gravity, SensorManager.SENSOR_DELAY_UI);
                return;
            }
            if (!shouldListen) stopSensor();
        }

        private void stopSensor() {
            if (sensorRegistered && sensors != null) sensors.unregisterListener(this);
            sensorRegistered = false;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!sensorRegistered || !active || session == null || session.scene() == null) return;
            // A still device reads about 9.81 m/s², while readings under 3 (free fall or a faulty
            // sample) are skipped because the angle would be meaningless.
            double gravityLength = Math.sqrt(event.values[0] * event.values[0]
                    + event.values[1] * event.values[1] + event.values[2] * event.values[2]);
            if (!Double.isFinite(gravityLength) || gravityLength < 3.0) return;
            Context displayContext = getDisplayContext();
            Display display = displayContext == null ? null : displayContext.getDisplay();
            int rotation = display == null ? Surface.ROTATION_0 : display.getRotation();
            float deviceX = event.values[0];
            float deviceY = event.values[1];
            float screenX;
            // This maps the sensor x axis onto the screen's horizontal axis for the current
            // display rotation. At ROTATION_90 the device is turned counter-clockwise, so the
            // screen's right points along the sensor's -y axis.
            switch (rotation) {
                case Surface.ROTATION_90: screenX = -deviceY; break;
                case Surface.ROTATION_180: screenX = -deviceX; break;
                case Surface.ROTATION_270: screenX = deviceY; break;
                case Surface.ROTATION_0:
                default: screenX = deviceX; break;
            }
            // Gives the tilt as the angle of screen-x gravity: screenX = -4.9 with length 9.8
            // yields asin(0.5) = 30°; the clamp guards against rounding slightly beyond ±1.
            float degrees = (float) Math.toDegrees(Math.asin(Math.max(-1.0,
                    Math.min(1.0, -screenX / gravityLength))));
            // Changes under half a degree are ignored to avoid constant scene updates from sensor
            // noise.
            if (Float.isNaN(lastTilt) || Math.abs(degrees - lastTilt) >= 0.5F) {
                lastTilt = degrees;
                session.scene().setOrientation(degrees);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onTouchEvent(MotionEvent event) {
            // While a desktop token is held, touches reach the scene through the desktop store
            // instead, so direct events are ignored.
            if (!desktopToken.isEmpty() || !active || reduceMotion
                    || !settings.optBoolean("touch", true) || session == null
                    || session.scene() == null) return;
            session.scene().touch(event);
        }

        /**
         * An explicit theme wins; otherwise a "monsoon" scene (direct or from live weather) is
         * always night, live weather supplies its own night flag, and otherwise local hours 18:00
         * to 05:59 count as night.
         */
        private boolean night() {
            String theme = settings.optString("theme", "auto");
            if ("dark".equals(theme)) return true;
            if ("light".equals(theme)) return false;
            String scene = settings.optString("scene", "clear");
            if ("live".equals(scene) && weather != null) scene = weather.optString("scene", "clear");
            if ("monsoon".equals(scene)) return true;
            if (weather != null && "live".equals(settings.optString("scene"))) return weather.optBoolean("night");
            return LocalTime.now().getHour() < 6 || LocalTime.now().getHour() >= 18;
        }

        @Override
        public WallpaperColors onComputeColors() {
            // Dark colors are reported at night or when dim is 35 or more, matching the fields in
            // colorKey.
            boolean dark = night() || settings.optInt("dim", 15) >= 35;
            return new WallpaperColors(Color.valueOf(dark ? Color.rgb(23, 39, 59) : Color.rgb(120, 160, 181)),
                    Color.valueOf(dark ? Color.rgb(45, 58, 68) : Color.rgb(171, 190, 177)), null);
        }

        @Override
        public void onDestroy() {
            // Set first so observer, broadcast and session callbacks that still arrive return
            // immediately.
            destroyed = true;
            active = false;
            visible = false;
            // Clears every pending refresh, retry, resync and posted failure on this handler.
            main.removeCallbacksAndMessages(null);
            DesktopInteractionStore.removeListener(desktopChanged);
            stopSensor();
            if (observing) getContentResolver().unregisterContentObserver(observer);
            if (receiverRegistered) unregisterReceiver(changes);
            observing = false;
            receiverRegistered = false;
            releaseSession();
            updateDiagnostics();
            super.onDestroy();
        }

        private void updateDiagnostics() {
            // Built as a new string and assigned to the volatile field, so dump on another thread
            // sees a whole snapshot.
            diagnostics = "engine=" + id + " preview=" + isPreview() + " visible=" + visible
                    + " surface=" + surfaceAvailable + " size=" + width + "x" + height
                    + " active=" + active + " reduced=" + reduceMotion + " powerSave=" + powerSave
                    + " sensor=" + sensorRegistered + " epoch=" + epoch + " failures=" + failures
                    + " displayId=" + (session == null ? -1 : session.displayId())
                    + " pageReady=" + (session != null && session.isReady())
                    + " scene=" + settings.optString("scene", "clear")
                    + " physicalDisplayId=" + physicalDisplayId
                    + " desktop=" + !desktopToken.isEmpty() + " desktopSurfaces=" + desktopSurfaceCount
                    + " desktopStore={" + DesktopInteractionStore.diagnostics() + "}"
                    + " destroyed=" + destroyed + " error=" + lastFailure;
        }

        @Override
        protected void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            super.dump(prefix, fd, writer, args);
            writer.println(prefix + "AmbientWallpaper " + diagnostics);
        }
    }
}
