/*
 * Hosts a transparent WebView that renders a weather scene from an in-memory HTML string under a
 * fixed base URL and drives it by evaluating calls on window.ambientHost. Native state (weather
 * snapshot, surfaces, insets, glass info) is cached as strings, pushed on change and pushed again
 * when the page finishes loading, so values set before load still reach it. The page reports back
 * through its document title, which switches controls focus and touch handling and the tilt
 * sensor. While active, two delayed polling loops read deposit and canopy data from the page, each
 * guarded by an epoch counter so replies arriving after a pause, toggle or dispose are dropped.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import org.json.JSONArray;
import org.json.JSONObject;

final class AmbientWebView extends WebView implements SensorEventListener {
    static final String ASSET = "ambient-weather.html";
    /**
     * loadScene uses this exact string as the base URL, and the request filter and onPageFinished
     * compare against it, so all three must stay in step; the .invalid top-level domain is
     * reserved and never resolves.
     */
    private static final String PAGE_URL =
        "https://ambient-weather.invalid/scene?mode=overlay&android=1&debug=0";
    private static final String PAGE_STATE = "ambient-state:";

    private final WeatherSettingsBridge settingsBridge;
    private final SensorManager sensorManager;
    private final Sensor gravity;
    /**
     * pageReady is set only in onPageFinished and never cleared; call() does nothing until it is
     * set.
     */
    private boolean active, pageReady, disposed, controlsOpen, sensorListening, tiltRequested;
    private Consumer<Boolean> controlsListener;
    private BiConsumer<String, Integer> glassListener;
    /**
     * Each is null until first set, and a null value is not pushed to the page.
     */
    private String snapshot, surfaces, insets, glassInfo;

    AmbientWebView(Activity activity, Runnable rendererGone) {
        super(activity);
        settingsBridge = new WeatherSettingsBridge(activity, this, true);
        sensorManager = activity.getSystemService(SensorManager.class);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        // falls back to the accelerometer when no gravity sensor exists
        gravity = sensor != null || sensorManager == null
            ? sensor : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Starts non-focusable and hidden from accessibility; controlsListener is still null here,
        // so no callback fires.
        setBackgroundColor(Color.TRANSPARENT); setControlsInteractive(false);
        // The page's title is the only channel from page to native code in this class.
        setWebChromeClient(new WebChromeClient() { @Override public void onReceivedTitle(WebView v, String t) { readPageState(t); } });
        setOverScrollMode(OVER_SCROLL_NEVER);
        setForceDarkAllowed(false);
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // With file and content access off and network loads blocked, the page has only its inline
        // HTML and what the request filter below returns.
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        s.setBlockNetworkLoads(true);
        s.setSupportZoom(false);
        setWebViewClient(new WebViewClient() {
            @Override public WebResourceResponse shouldInterceptRequest(WebView v, WebResourceRequest r) {
                // Returning null lets the WebView handle the scene URL itself; any other request,
                // such as an image the page references, gets a zero-byte text/plain body.
                if (r.isForMainFrame() && PAGE_URL.equals(r.getUrl().toString())) return null;
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
            }
            @Override public void onPageFinished(WebView v, String url) {
                // Finishes for any URL other than the scene are ignored.
                if (disposed || !PAGE_URL.equals(url)) return;
                // Cached state is replayed before the bridge and active state are set, so the page
                // has its data before it is told to run.
                pageReady = true; pushSnapshot(); pushInsets(); pushSurfaces(); pushGlassInfo();
                // Only a deposits listener registered before the page finishes triggers this call.
                if (nativeDepositsListener != null) call("setNativeDeposits(true)");
                // Re-applies the current active value, which re-sends setActive and starts polling
                // if active.
                settingsBridge.pageReady(); setSceneActive(active);
            }
            // Returning true keeps the app process alive; the callback must replace this view,
            // since its renderer is gone.
            @Override public boolean onRenderProcessGone(WebView v, RenderProcessGoneDetail d) { rendererGone.run(); return true; }
            // Returning true cancels every navigation the page attempts.
            @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return true; }
        });
    }

    void loadScene(String html) {
        loadDataWithBaseURL(PAGE_URL, html, "text/html", "UTF-8", null);
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8; the stream is left open for the
     * caller to close.
     */
    static String readScene(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    void updateWeather(JSONObject data) {
        String next = data.toString();
        // Compared as serialized text, so an identical snapshot is not re-sent.
        if (next.equals(snapshot)) return;
        snapshot = next; pushSnapshot();
    }

    private void pushSnapshot() {
        // The JSON is passed as a quoted string literal and parsed in the page rather than spliced
        // in as code.
        if (snapshot != null) call("update(JSON.parse(" + JSONObject.quote(snapshot) + "))");
    }

    void updateSurfaces(JSONArray data) {
        String next = data.toString();
        // After a live move the page's positions may differ from the cache, so the next list is
        // pushed even if its text is unchanged.
        if (!positionsMoved && next.equals(surfaces)) return;
        positionsMoved = false; surfaces = next; pushSurfaces();
    }

    private void pushSurfaces() {
        if (surfaces != null) call("setSurfaces(JSON.parse(" + JSONObject.quote(surfaces) + "))");
    }
    // set after a live move so the next surface update is pushed even if unchanged
    private boolean positionsMoved;
    void moveSurfaces(String json) {
        if (!active || !pageReady) return;
        // The json text is inserted into the script as is, so the caller must pass a valid
        // JavaScript expression.
        positionsMoved = true; call("moveSurfaces(" + json + ")");
    }
    void onNativeScrollStopped(double velocity) {
        // Non-finite velocities are dropped before they reach the script.
        if (active && Double.isFinite(velocity)) call("scrollJolt(" + velocity + ")");
    }

    boolean acceptsNativeTouch() {
        return pageReady && active && !controlsOpen && !disposed;
    }

    private boolean backCanopyEnabled;
    /**
     * Bumped whenever the canopy loop is reset, so a reply started under an older epoch is
     * ignored.
     */
    private int canopyEpoch;
    /**
     * True while one evaluateJavascript read is in flight; it keeps reads from overlapping.
     */
    private boolean canopyReadPending;
    /**
     * Returned by the handler and sent back to the page on the next read.
     */
    private String lastCanopyKey = "";
    private UnaryOperator<String> nativeCanopyHandler;

    void setBackCanopyEnabled(boolean enabled) {
        // With no change, an enabled loop only gets a fresh read in 40 ms; a disposed view or an
        // unchanged disabled state does nothing.
        if (disposed || backCanopyEnabled == enabled) {
            if (disposed || !enabled) return;
            scheduleCanopyRead(40); return;
        }
        // A real toggle discards any in-flight read and the previous key.
        backCanopyEnabled = enabled; canopyEpoch++; canopyReadPending = false;
        lastCanopyKey = ""; removeCallbacks(readCanopy);
        if (enabled) scheduleCanopyRead(40);
        else if (nativeCanopyHandler != null) nativeCanopyHandler.apply(null);
    }

    void requestCanopySync() {
        if (!backCanopyEnabled || !active || !pageReady || disposed) return;
        scheduleCanopyRead(40);
    }

    private void scheduleCanopyRead(long delayMs) {
        // Removing first collapses repeated schedules into one post; if a guard then fails, the
        // queued read stays cancelled.
        removeCallbacks(readCanopy);
        if (!backCanopyEnabled || !active || !pageReady || disposed
                || canopyReadPending || nativeCanopyHandler == null) return;
        postDelayed(readCanopy, delayMs);
    }

    private void readCanopy() {
        if (!backCanopyEnabled || !active || !pageReady || disposed
                || canopyReadPending || nativeCanopyHandler == null) return;
        // The epoch is captured so the reply can tell whether the loop was reset meanwhile.
        canopyReadPending = true; int epoch = canopyEpoch;
        evaluateJavascript("window.ambientHost?.getNativeCanopy("
            + JSONObject.quote(lastCanopyKey) + ")", value -> {
                // A stale reply leaves canopyReadPending alone, because the code that bumped the
                // epoch already cleared it.
                if (epoch != canopyEpoch) return; canopyReadPending = false;
                UnaryOperator<String> handler = nativeCanopyHandler;
                if (!backCanopyEnabled || !active || disposed || handler == null) return;
                // an empty key polls more slowly than a live one
                String key = handler.apply(value);
                // For example, a handler returning "abc" sends "abc" on a read 160 ms later, while
                // null resets the key to "" and waits 260 ms.
                lastCanopyKey = key == null ? "" : key;
                scheduleCanopyRead(lastCanopyKey.isEmpty() ? 260 : 160);
            });
    }

    /**
     * Stored once so removeCallbacks gets the same Runnable instance that was posted; a fresh
     * method reference would not match it.
     */
    private final Runnable readDeposits = this::readDeposits;
    private final Runnable readCanopy = this::readCanopy;
    private Consumer<String> nativeDepositsListener;
    private int depositEpoch;
    private boolean depositReadPending;

    void setNativeDepositsListener(Consumer<String> listener) {
        nativeDepositsListener = listener;
    }
    void setNativeCanopyHandler(UnaryOperator<String> handler) { nativeCanopyHandler = handler; }

    private void scheduleDepositRead(long delayMs) {
        removeCallbacks(readDeposits);
        if (!active || !pageReady || disposed || depositReadPending
                || nativeDepositsListener == null) return;
        postDelayed(readDeposits, delayMs);
    }

    private void readDeposits() {
        if (!active || !pageReady || disposed || depositReadPending
                || nativeDepositsListener == null) return;
        depositReadPending = true; int epoch = depositEpoch;
        evaluateJavascript("window.ambientHost?.getNativeDeposits()", value -> {
            if (epoch != depositEpoch) return;
            depositReadPending = false;
            if (!active || disposed || nativeDepositsListener == null) return;
            nativeDepositsListener.accept(value);
            // The value is the script result as JSON text: 12 or more characters polls again in 75
            // ms, while a short result such as "null" (4 characters) waits 240 ms.
            scheduleDepositRead(value != null && value.length() >= 12 ? 75 : 240);
        });
    }

    /**
     * Holds at most one coalesced move or hover awaiting the next animation frame.
     */
    private String pendingTouchType;
    private float pendingTouchX, pendingTouchY;
    private long pendingTouchTime;
    private final int[] touchLocation = new int[2];
    private final Runnable sendPendingTouch = this::sendPendingTouch;

    void onNativeTouch(MotionEvent event) {
        if (!acceptsNativeTouch()) return;
        String action = switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> "down";
            case MotionEvent.ACTION_MOVE -> "move";
            case MotionEvent.ACTION_UP -> "up";
            // A second finger going down cancels the page's gesture; pointer-up and other unlisted
            // actions map to "" and are dropped.
            case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> "cancel";
            case MotionEvent.ACTION_HOVER_MOVE -> "hover";
            default -> "";
        };
        if (action.isEmpty()) return;
        // raw screen coordinates are made view-relative and converted to CSS px
        getLocationOnScreen(touchLocation);
        float scale = getResources().getDisplayMetrics().density;
        // For example, with the view at screen x 100, raw x 400 and density 2.5, x is (400 - 100)
        // / 2.5 = 120 CSS px.
        float x = (event.getRawX() - touchLocation[0]) / scale;
        float y = (event.getRawY() - touchLocation[1]) / scale;
        if (!Float.isFinite(x) || !Float.isFinite(y)) return;
        long eventTime = event.getEventTime();
        // only the newest contact position is semantically useful for movement.
        // coalesce to one page pump and flush terminal events before they reset it
        if (action.equals("move") || action.equals("hover")) {
            // Only the first move in a frame posts the flush; later moves just overwrite the held
            // position.
            if (pendingTouchType == null) postOnAnimation(sendPendingTouch);
            pendingTouchType = action; pendingTouchX = x;
            pendingTouchY = y; pendingTouchTime = eventTime; return;
        }
        // The held move is flushed first, so the page gets the last position before the down, up
        // or cancel.
        removeCallbacks(sendPendingTouch); sendPendingTouch();
        sendTouch(action, x, y, eventTime);
    }

    private void sendPendingTouch() {
        if (pendingTouchType == null) return;
        sendTouch(pendingTouchType, pendingTouchX, pendingTouchY, pendingTouchTime);
        // Cleared after sending so the next move posts a new flush.
        pendingTouchType = null;
    }

    private void sendTouch(String action, float x, float y, long eventTime) {
        call("touch('" + action + "'," + x + "," + y + "," + eventTime + ")");
    }

    private void resetNativeTouch() {
        // drops any pending movement and cancels the touch held by the page
        pendingTouchType = null;
        removeCallbacks(sendPendingTouch);
        // Zero coordinates and time mark a synthetic cancel; before the page is ready or after
        // dispose, call() sends nothing.
        sendTouch("cancel", 0, 0, 0);
    }

    void setSceneInsets(int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        // Pixels become CSS px rounded, e.g. 84 px at density 2.625 gives 32; unchanged rounded
        // text is not re-sent.
        String next = Math.round(left / density) + "," + Math.round(top / density) + ","
            + Math.round(right / density) + "," + Math.round(bottom / density);
        if (next.equals(insets)) return;
        insets = next; pushInsets();
    }

    private void pushInsets() {
        if (insets != null) call("setInsets(" + insets + ")");
    }

    void setSceneActive(boolean nextActive) {
        if (disposed) return;
        if (active != nextActive) {
            active = nextActive;
            // onResume and onPause are the WebView's own and resume or pause its page.
            if (active) onResume();
            else {
                // Deactivating bumps both epochs so in-flight replies are dropped, and cancels
                // queued reads and any held touch.
                depositEpoch++; depositReadPending = false;
                removeCallbacks(readDeposits);
                canopyEpoch++; canopyReadPending = false;
                lastCanopyKey = ""; removeCallbacks(readCanopy);
                resetNativeTouch();
                onPause();
            }
        }
        // The steps below run even when the value is unchanged, so a repeat call re-sends state
        // and restarts polling.
        settingsBridge.setActive(active);
        syncSensor();
        call("setActive(" + active + ")");
        if (active) {
            // Deposits are read at once, canopy after 40 ms.
            scheduleDepositRead(0);
            if (backCanopyEnabled) scheduleCanopyRead(40);
        }
    }

    private void updatePageState(boolean nextControlsOpen, boolean nextTiltRequested) {
        if (disposed) return;
        if (controlsOpen != nextControlsOpen) {
            // Opening controls first cancels the touch the page holds from forwarded native input.
            if (nextControlsOpen) resetNativeTouch();
            setControlsInteractive(nextControlsOpen);
        }
        tiltRequested = nextTiltRequested; syncSensor();
    }

    // page state arrives as the title "ambient-state:<controls>:<tilt>[:<glass>:<amount>]"
    private void readPageState(String title) {
        // The length cap and prefix reject ordinary titles.
        if (disposed || title == null || title.length() > 50 || !title.startsWith(PAGE_STATE)) return;
        String[] parts = title.substring(PAGE_STATE.length()).split(":");
        // For example, "ambient-state:1:0" opens controls with tilt off, and
        // "ambient-state:0:1:soft:40" also reports glass "soft" at 40.
        if ((parts.length != 2 && parts.length != 4) || !isBit(parts[0]) || !isBit(parts[1])) return;
        updatePageState(parts[0].equals("1"), parts[1].equals("1"));
        if (glassListener != null && parts.length == 4 && isGlassPack(parts[2])) {
            try {
                int amount = Integer.parseInt(parts[3]);
                // Amounts outside 0 to 100 or not numeric are ignored, while the controls and tilt
                // state already applied stand.
                if (amount >= 0 && amount <= 100) glassListener.accept(parts[2], amount);
            } catch (NumberFormatException ignored) {}
        }
    }
    private static boolean isBit(String value) { return value.equals("0") || value.equals("1"); }

    private void syncSensor() {
        if (gravity == null) return;
        // The sensor runs only when the page asked for tilt and the scene is active, loaded and
        // not disposed.
        boolean next = tiltRequested && active && pageReady && !disposed;
        if (next && !sensorListening) {
            // Reset so the first reading after registering is always sent.
            lastTilt = Float.NaN;
            // registerListener returns false on failure, which leaves sensorListening false so the
            // next sync tries again.
            sensorListening = sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_UI);
        } else if (!next && sensorListening) {
            sensorManager.unregisterListener(this); sensorListening = false;
        }
    }

    private float lastTilt = Float.NaN;
    @Override public void onSensorChanged(SensorEvent event) {
        // Drops events delivered after unregistering.
        if (!sensorListening) return;
        float ax = event.values[0], ay = event.values[1], az = event.values[2];
        double gravity = Math.sqrt(ax * ax + ay * ay + az * az);
        // Readings under 3 m/s², about a third of standard gravity, are too weak to give a tilt.
        if (gravity < 3) return;
        Display display = getDisplay();
        int rotation = display == null ? 0 : display.getRotation();
        // Picks the device axis that points along the screen's horizontal for the current
        // rotation. At ROTATION_90 the device is turned counter-clockwise, so the screen's right
        // points along the sensor's -y axis.
        float horizontal = rotation == Surface.ROTATION_90 ? -ay : rotation == Surface.ROTATION_180 ? -ax
            : rotation == Surface.ROTATION_270 ? ay : ax;
        // For example, horizontal -4.9 with magnitude 9.8 gives asin(0.5) = 30°; the clamp keeps
        // rounding past ±1 from producing NaN.
        float tilt = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1,
            -horizontal / gravity))));
        // Changes of 0.5° or less are not sent.
        if (Float.isNaN(lastTilt) || Math.abs(lastTilt - tilt) > 0.5f) {
            lastTilt = tilt; call("orientation(" + tilt + ")");
        }
    }
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    void setControlsListener(Consumer<Boolean> listener) { controlsListener = listener; }
    void setGlassListener(BiConsumer<String, Integer> listener) { glassListener = listener; }
    void setLayoutListener(Consumer<WeatherSettingsBridge.Layout> listener) { settingsBridge.setLayoutListener(listener); }

    private static boolean isGlassPack(String value) {
        return value.equals("stock") || value.equals("soft") || value.equals("liquid");
    }

    void setGlassInfo(String nextGlassInfo) {
        // nextGlassInfo must be non-null; unchanged text is not re-sent.
        if (nextGlassInfo.equals(glassInfo)) return;
        glassInfo = nextGlassInfo; pushGlassInfo();
    }

    private void pushGlassInfo() {
        if (glassInfo != null) call("setGlassInfo(" + JSONObject.quote(glassInfo) + ")");
    }

    /**
     * controlsOpen changes only when the page reports it through the title.
     */
    void openControls() { if (pageReady && !disposed) call("openControls()"); }

    boolean closeControls() {
        // False tells the caller nothing was closed.
        if (!controlsOpen) return false;
        // Interactivity is dropped at once, before the page confirms.
        setControlsInteractive(false);
        call("back()");
        return true;
    }

    private void setControlsInteractive(boolean interactive) {
        controlsOpen = interactive;
        setFocusable(interactive);
        setFocusableInTouchMode(interactive);
        setImportantForAccessibility(interactive ? IMPORTANT_FOR_ACCESSIBILITY_YES
            : IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (interactive) requestFocus(); else clearFocus();
        if (controlsListener != null) controlsListener.accept(interactive);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // touches reach the page only while its controls are open
        return controlsOpen && super.dispatchTouchEvent(event);
    }

    @Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return controlsOpen && super.dispatchGenericMotionEvent(event);
    }

    private void call(String expression) {
        // The optional chaining makes calls evaluate to undefined instead of throwing when the
        // page has not defined ambientHost.
        if (pageReady && !disposed) evaluateJavascript("window.ambientHost?." + expression, null);
    }

    void dispose() {
        if (disposed) return;
        // disposed is set first, so resetNativeTouch sends no script, syncSensor unregisters the
        // listener, and later calls do nothing; a second dispose returns immediately.
        disposed = true; active = false;
        depositEpoch++; removeCallbacks(readDeposits);
        canopyEpoch++; removeCallbacks(readCanopy);
        lastCanopyKey = ""; resetNativeTouch();
        settingsBridge.close(); syncSensor(); destroy();
    }
}
