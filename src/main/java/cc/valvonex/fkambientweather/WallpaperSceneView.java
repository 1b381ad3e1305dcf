/*
 * Hosts a bundled HTML scene in a WebView with network, file and content access turned off, and
 * drives it by evaluating JavaScript calls on window.ambientHost. Settings, weather and surface
 * data are cached in fields because call() drops every expression until the page has finished
 * loading; onPageFinished then replays them in order. While active with a desktop session and
 * surfaces, the view polls the page for deposits, keeps at most one read in flight and spaces
 * reads at least DESKTOP_SAMPLE_MS apart, and forwards only changed results to the handler.
 * Renderer loss and dispose() both leave the view inert.
 */
package cc.valvonex.fkambientweather;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

final class WallpaperSceneView extends WebView {
    /**
     * Base URL for loadDataWithBaseURL and the only URL the client lets through; onPageFinished
     * also matches against it.
     */
    private static final String PAGE_URL =
            "https://ambient-weather.invalid/scene?mode=wallpaper&android=1";
    /**
     * Minimum spacing in milliseconds between two deposit reads, also used as the delay for
     * follow-up reads.
     */
    private static final long DESKTOP_SAMPLE_MS = 67;
    /**
     * Scene HTML read once from assets and reused by later views.
     */
    private static volatile String bundledScene;

    /**
     * Held as fields so removeCallbacks cancels the same Runnable instance that was posted; a
     * fresh method reference would be a different object.
     */
    private final Runnable sendPendingTouch = this::sendPendingTouch;
    private final Runnable readDesktopDeposits = this::readDesktopDeposits;
    private final Runnable rendererGone;
    /**
     * JSON text spliced straight into JavaScript calls; "{}" and "null" are what gets replayed if
     * nothing was set before the page loaded.
     */
    private String configuration = "{}";
    private String weather = "null";
    private boolean active;
    private boolean pageReady;
    private boolean disposed;
    private boolean touchEnabled = true;
    private boolean reduceMotion;
    private boolean rendererLost;
    /**
     * Newest coalesced move; a null type means no move is queued.
     */
    private String pendingTouchType;
    private float pendingTouchX;
    private float pendingTouchY;
    private long pendingTouchTime;
    private String desktopSession = "";
    private String desktopSurfaces = "[]";
    private Consumer<String> desktopDeposits;
    /**
     * Last JSON given to the deposit handler, used to suppress repeats; null makes the next value
     * go out even if unchanged.
     */
    private String lastDesktopDeposits;
    private long lastDesktopReadAt;
    private boolean desktopHasSurfaces;
    private boolean desktopCaptureRequested;
    private boolean desktopReadScheduled;
    private boolean desktopReadPending;
    /**
     * Incremented by stopDesktopCapture so a read already in flight can tell its reply is stale.
     */
    private int desktopEpoch;

    /**
     * rendererGone is posted once if the renderer dies; ready runs once, when the scene page first
     * finishes loading.
     */
    WallpaperSceneView(Context context, Runnable rendererGone, Runnable ready) {
        super(context);
        this.rendererGone = rendererGone;
        setBackgroundColor(Color.rgb(0x16, 0x27, 0x3a));
        setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setForceDarkAllowed(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        var settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setBlockNetworkLoads(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(
                    WebView view,
                    WebResourceRequest request
            ) {
                // Returning null lets only the main-frame load of PAGE_URL proceed (the data
                // passed to loadDataWithBaseURL); every other request gets an empty text/plain
                // body.
                return request.isForMainFrame()
                                && PAGE_URL.equals(request.getUrl().toString())
                        ? null
                        : new WebResourceResponse(
                                "text/plain",
                                "UTF-8",
                                new ByteArrayInputStream(new byte[0])
                        );
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The pageReady check makes the replay below happen at most once per view.
                if (disposed || rendererLost || !PAGE_URL.equals(url) || pageReady) return;
                // Set before the calls because call() drops expressions while pageReady is false.
                pageReady = true;
                call("configureWallpaper(" + configuration + ")");
                call("update(" + weather + ")");
                pushDesktopSurfaces();
                call("setActive(" + active + ")");
                // Capture is requested only after the page knows its surfaces and active state.
                requestDesktopCapture(100);
                // Keeps an inactive view paused, as setActive(false) would.
                if (!active) onPause();
                ready.run();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true keeps the app process alive after the renderer is lost.
                if (!disposed && !rendererLost) {
                    // From here call(), setActive and the deposit reads all stop; the handler gets
                    // "null" so it drops stale deposits.
                    rendererLost = true;
                    pageReady = false;
                    active = false;
                    pendingTouchType = null;
                    removeCallbacks(sendPendingTouch);
                    stopDesktopCapture();
                    emitDesktopDeposits("null");
                    post(WallpaperSceneView.this.rendererGone);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // All navigation is blocked.
                return true;
            }
        });
    }

    void loadScene() throws IOException {
        // On first use the asset is copied in 8192-byte chunks, decoded as UTF-8 and cached; an
        // unreadable asset throws IOException.
        String html = bundledScene;
        if (html == null) {
            try (
                    var input = getContext().getAssets().open("ambient-weather.html");
                    var output = new ByteArrayOutputStream()
            ) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
                html = output.toString(StandardCharsets.UTF_8);
                bundledScene = html;
            }
        }
        loadDataWithBaseURL(PAGE_URL, html, "text/html", "UTF-8", null);
    }

    /**
     * reduceMotion forces touch off: {"touch":true,"reduceMotion":true} leaves touchEnabled false
     * and cancels any touch in progress. The stored text is replayed on page load and by
     * requestFrame.
     */
    void configure(JSONObject settings) {
        reduceMotion = settings.optBoolean("reduceMotion", false);
        touchEnabled = settings.optBoolean("touch", true) && !reduceMotion;
        if (!touchEnabled) cancelTouch();
        configuration = settings.toString();
        call("configureWallpaper(" + configuration + ")");
        requestDesktopCapture(100);
    }

    void updateWeather(JSONObject data) {
        String next = data == null ? "null" : data.toString();
        // Identical JSON text skips both the page call and the capture request.
        if (weather.equals(next)) return;
        weather = next;
        call("update(" + weather + ")");
        requestDesktopCapture(100);
    }

    void setActive(boolean nextActive) {
        // Ignored after disposal or renderer loss, and when the state is unchanged.
        if (disposed || rendererLost || active == nextActive) return;
        if (nextActive) {
            active = true;
            // The WebView resumes before the page is told it is active.
            onResume();
            call("setActive(true)");
            requestDesktopCapture(100);
            return;
        }
        // On deactivation touch and capture stop first and the handler receives "null"; the page
        // is told before the WebView pauses.
        cancelTouch();
        active = false;
        stopDesktopCapture();
        emitDesktopDeposits("null");
        call("setActive(false)");
        onPause();
    }

    void setDesktopSurfaces(
            String session,
            JSONArray surfaces,
            Consumer<String> depositHandler
    ) {
        if (disposed || rendererLost) return;
        // A missing session or handler is treated as a request to clear.
        if (session == null || session.isEmpty() || depositHandler == null) {
            clearDesktopSurfaces();
            return;
        }

        String nextSurfaces = surfaces == null ? "[]" : surfaces.toString();
        boolean sameSession = session.equals(desktopSession);
        boolean sameSurfaces = nextSurfaces.equals(desktopSurfaces);
        // Only a change of session or surfaces text restarts capture; with both unchanged just the
        // handler is replaced.
        if (!sameSession || !sameSurfaces) {
            stopDesktopCapture();
            if (!sameSession) {
                // A new session clears the old session's deposits and touch.
                emitDesktopDeposits("null");
                cancelTouch();
            }
            // Makes the first read for the new surfaces reach the handler even if it matches the
            // previous output.
            lastDesktopDeposits = null;
        }
        desktopSession = session;
        desktopSurfaces = nextSurfaces;
        desktopHasSurfaces = surfaces != null && surfaces.length() > 0;
        desktopDeposits = depositHandler;
        if (sameSession && sameSurfaces) return;

        pushDesktopSurfaces();
        // An empty surface array means nothing to read, so capture stops and the handler gets
        // "null".
        if (desktopHasSurfaces) requestDesktopCapture(reduceMotion ? 100 : 0);
        else {
            stopDesktopCapture();
            emitDesktopDeposits("null");
        }
    }

    void clearDesktopSurfaces() {
        // Nothing to clear if no session and no handler are set.
        if (desktopSession.isEmpty() && desktopDeposits == null) return;
        stopDesktopCapture();
        emitDesktopDeposits("null");
        cancelTouch();
        desktopSession = "";
        desktopSurfaces = "[]";
        desktopHasSurfaces = false;
        desktopDeposits = null;
        lastDesktopDeposits = null;
        call("setDesktopSurfaces('',[])");
    }

    private void pushDesktopSurfaces() {
        call(
                "setDesktopSurfaces("
                        + JSONObject.quote(desktopSession)
                        + ","
                        + desktopSurfaces
                        + ")"
        );
    }

    void desktopTouch(String type, float x, float y, long timestamp) {
        // A cancel is accepted in any state.
        if ("cancel".equals(type)) {
            cancelTouch();
            return;
        }
        // Other events need an active, ready, touch-enabled view with a session, finite
        // coordinates and one of four known types; anything else is dropped.
        if (!active || !pageReady || !touchEnabled || disposed || rendererLost
                || desktopSession.isEmpty() || !Float.isFinite(x) || !Float.isFinite(y)
                || (!"down".equals(type) && !"move".equals(type)
                        && !"up".equals(type) && !"hover".equals(type))) return;
        // Flush any pending Android move before sending this desktop event.
        removeCallbacks(sendPendingTouch);
        sendPendingTouch();
        sendTouch(type, x, y, timestamp);
        // Each desktop event asks for a fresh deposit read one sample interval later.
        requestDesktopCapture(DESKTOP_SAMPLE_MS);
    }

    private boolean canReadDesktopDeposits() {
        return active && pageReady && !disposed && !rendererLost && desktopHasSurfaces
                && !desktopSession.isEmpty() && desktopDeposits != null;
    }

    /**
     * The requested flag matters only under reduceMotion, where reads happen just when something
     * asked for one.
     */
    private void requestDesktopCapture(long delayMs) {
        desktopCaptureRequested = true;
        scheduleDesktopCapture(delayMs);
    }

    /**
     * At most one read is scheduled and none while a reply is pending. Delay is the larger of
     * delayMs and the time left in the sample interval: delayMs 0 with the last read 20 ms ago
     * gives 67 − 20 = 47; delayMs 100 with the last read 500 ms ago gives 100.
     */
    private void scheduleDesktopCapture(long delayMs) {
        if (!canReadDesktopDeposits() || desktopReadPending || desktopReadScheduled
                || (reduceMotion && !desktopCaptureRequested)) return;
        long elapsed = SystemClock.uptimeMillis() - lastDesktopReadAt;
        long delay = Math.max(delayMs, DESKTOP_SAMPLE_MS - elapsed);
        desktopReadScheduled = true;
        postDelayed(readDesktopDeposits, Math.max(0, delay));
    }

    private void readDesktopDeposits() {
        desktopReadScheduled = false;
        if (!canReadDesktopDeposits() || desktopReadPending) return;
        desktopCaptureRequested = false;
        desktopReadPending = true;
        lastDesktopReadAt = SystemClock.uptimeMillis();
        // Epoch and session are captured so a reply arriving after a stop or session change is
        // discarded.
        int epoch = desktopEpoch;
        String session = desktopSession;
        try {
            evaluateJavascript("window.ambientHost?.getNativeDeposits()", value -> {
                desktopReadPending = false;
                if (epoch == desktopEpoch && session.equals(desktopSession)
                        && canReadDesktopDeposits()) {
                    emitDesktopDeposits(value == null ? "null" : value);
                }
                // Reschedules after every reply, so reads continue every sample interval unless
                // reduceMotion is on and no new request came in.
                scheduleDesktopCapture(DESKTOP_SAMPLE_MS);
            });
        } catch (RuntimeException ignored) {
            // Clears the flags so later requests can schedule again.
            desktopReadPending = false;
            desktopCaptureRequested = false;
            emitDesktopDeposits("null");
        }
    }

    private void emitDesktopDeposits(String json) {
        // Without a handler, or for a value equal to the last one sent, nothing is emitted.
        if (desktopDeposits == null || json.equals(lastDesktopDeposits)) return;
        lastDesktopDeposits = json;
        desktopDeposits.accept(json);
    }

    private void stopDesktopCapture() {
        // desktopReadPending is left set, so a reply still in flight clears it itself.
        desktopEpoch++;
        desktopCaptureRequested = false;
        desktopReadScheduled = false;
        removeCallbacks(readDesktopDeposits);
    }

    void touch(MotionEvent event) {
        if (!active || !pageReady || !touchEnabled || disposed) return;
        // A second finger going down cancels the gesture; pointer-up, hover and other actions are
        // ignored.
        String type = switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> "down";
            case MotionEvent.ACTION_MOVE -> "move";
            case MotionEvent.ACTION_UP -> "up";
            case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> "cancel";
            default -> "";
        };
        if (type.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        // Pixels become density-independent units: x = 300 at density 2.0 is sent as 150.
        float x = event.getX() / density;
        float y = event.getY() / density;
        if (!Float.isFinite(x) || !Float.isFinite(y)) return;
        if ("move".equals(type)) {
            // Coalesce moves to one per animation frame, keeping only the newest position.
            if (pendingTouchType == null) postOnAnimation(sendPendingTouch);
            pendingTouchType = type;
            pendingTouchX = x;
            pendingTouchY = y;
            pendingTouchTime = event.getEventTime();
            return;
        }
        // Any queued move is sent first so events reach the page in order.
        removeCallbacks(sendPendingTouch);
        sendPendingTouch();
        sendTouch(type, x, y, event.getEventTime());
    }

    void setOrientation(float gamma) {
        // call() also drops this until the page is ready.
        if (active && Float.isFinite(gamma)) call("orientation(" + gamma + ")");
    }

    void requestFrame() {
        if (disposed || !pageReady || !active) return;
        // Re-send the current configuration before redrawing.
        call("configureWallpaper(" + configuration + ")");
        requestDesktopCapture(100);
        invalidate();
    }

    private void sendPendingTouch() {
        String type = pendingTouchType;
        // The slot is cleared before sending, and active and touchEnabled are rechecked because
        // they may have changed since the move was queued.
        if (type == null) return;
        pendingTouchType = null;
        if (active && touchEnabled) sendTouch(type, pendingTouchX, pendingTouchY, pendingTouchTime);
    }

    private void sendTouch(String type, float x, float y, long timestamp) {
        // Only fixed type strings reach this point, inside single quotes.
        call("touch('" + type + "'," + x + "," + y + "," + timestamp + ")");
    }

    private void cancelTouch() {
        pendingTouchType = null;
        removeCallbacks(sendPendingTouch);
        // Sent even if no touch is in progress; call() drops it when the page is not ready.
        call("touch('cancel',0,0,0)");
    }

    private void call(String expression) {
        if (!pageReady || disposed || rendererLost) return;
        // Optional chaining means a page without ambientHost ignores the call; results are
        // discarded.
        evaluateJavascript("window.ambientHost?." + expression, null);
    }

    boolean isPageReady() {
        return pageReady && !disposed && !rendererLost;
    }

    void dispose() {
        if (disposed) return;
        // Captured before active is cleared, to decide whether to pause.
        boolean wasActive = active;
        // Runs before disposed is set, so the handler gets "null" and the page still receives the
        // clearing calls.
        clearDesktopSurfaces();
        disposed = true;
        active = false;
        pageReady = false;
        pendingTouchType = null;
        removeCallbacks(sendPendingTouch);
        try {
            // With the renderer gone only destroy is called; the finally block runs it even if
            // pausing or stopping the load throws.
            if (!rendererLost) {
                if (wasActive) onPause();
                stopLoading();
            }
        } finally {
            destroy();
        }
    }
}
