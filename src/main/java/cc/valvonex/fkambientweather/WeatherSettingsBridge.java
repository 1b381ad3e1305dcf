/*
 * Connects a WebView page to the module's settings content provider over a WebMessage channel.
 * pageReady hands one port to the page. The page's hello marks the link as connected, may carry
 * legacy settings for seeding, and triggers a read; writes and openSettings requests follow.
 * Provider calls run on one shared background thread, and their results come back through the
 * main-thread handler, where send drops any reply whose port has since been replaced. While
 * active, a content observer re-reads state on provider changes, and in overlay mode every state
 * reply also feeds the layout listener.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

// Relays settings between the page's MessagePort and the settings content provider.
final class WeatherSettingsBridge {
    private static final String CHANNEL = "ambient-settings-v1";
    private static final Uri PAGE_ORIGIN = Uri.parse("https://ambient-weather.invalid");
    private static final Uri SETTINGS_URI =
        Uri.parse("content://cc.valvonex.fkambientweather.settings");
    /**
     * Messages longer than this are dropped before JSON parsing.
     */
    private static final int MAX_MESSAGE_CHARS = 8_192;
    /**
     * Static, so one thread serves every bridge instance and calls from all of them queue in
     * submission order.
     */
    private static final ExecutorService IO =
        Executors.newSingleThreadExecutor();

    private final Activity activity;
    private final WebView view;
    /**
     * When false, the page can only read: writes, legacy seeding, openSettings and layout dispatch
     * are all ignored.
     */
    private final boolean overlay;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::refresh;
    /**
     * Removing before posting collapses a burst of change notifications into a single pending
     * refresh.
     */
    private final ContentObserver observer = new ContentObserver(main) {
        @Override
        public void onChange(boolean selfChange) {
            main.removeCallbacks(refresh);
            main.post(refresh);
        }
    };

    /**
     * The host end of the current channel. Replies are compared with it, so those meant for a
     * replaced or closed port are discarded.
     */
    private WebMessagePort port;
    /**
     * Set by the page's first hello and cleared only by close.
     */
    private boolean connected;
    /**
     * Whether provider changes should be observed and pushed to the page.
     */
    private boolean active;
    private boolean observing;
    /**
     * Legacy settings from the overlay page's hello, kept until a seed call succeeds on the
     * current port.
     */
    private String legacyJson;
    private Consumer<Layout> layoutListener;

    WeatherSettingsBridge(Activity activity, WebView view, boolean overlay) {
        this.activity = activity;
        this.view = view;
        this.overlay = overlay;
    }

    void setLayoutListener(Consumer<Layout> listener) {
        layoutListener = listener;
    }

    void pageReady() {
        // Any earlier port and observer are torn down first, so after a reload the bridge stays
        // unconnected until the page sends hello again.
        close();
        WebMessagePort pagePort = null;
        try {
            WebMessagePort[] ports = view.createWebMessageChannel();
            port = ports[0];
            pagePort = ports[1];
            port.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
                @Override
                public void onMessage(WebMessagePort source, WebMessage message) {
                    // Messages from any port other than the current one are ignored.
                    if (source == port) receive(source, message.getData());
                }
            }, main);
            // The second port is transferred to the page along with the channel name, and the host
            // keeps the first.
            view.postWebMessage(new WebMessage(CHANNEL, new WebMessagePort[]{pagePort}), PAGE_ORIGIN);
        } catch (RuntimeException error) {
            // On failure both ends are closed and the bridge is left without a port.
            closePort(pagePort);
            close();
        }
    }

    void setActive(boolean active) {
        if (this.active == active) return;
        this.active = active;
        // Becoming active while connected registers the observer and reads at once, because
        // changes made while inactive were not observed.
        if (active && connected) {
            registerObserver();
            refresh();
        } else if (!active) {
            unregisterObserver();
        }
    }

    void close() {
        unregisterObserver();
        connected = false;
        legacyJson = null;
        WebMessagePort old = port;
        // Nulling the field before closing makes pending replies for the old port fail the source
        // == port and target != port checks.
        port = null;
        closePort(old);
    }

    private static void closePort(WebMessagePort old) {
        if (old == null) return;
        try {
            old.close();
        } catch (IllegalStateException ignored) {
        }
    }

    private void receive(WebMessagePort source, String raw) {
        // Null or oversized payloads are dropped. Malformed JSON and unknown or missing types fall
        // through with no effect.
        if (raw == null || raw.length() > MAX_MESSAGE_CHARS) return;
        try {
            JSONObject message = new JSONObject(raw);
            switch (message.optString("type")) {
                case "hello" -> {
                    // Only the first hello per connection is handled, so repeats cannot reseed or
                    // re-register.
                    if (connected) return;
                    connected = true;
                    // Registers only if the bridge is already active; otherwise setActive
                    // registers later.
                    registerObserver();
                    JSONObject legacy = overlay ? message.optJSONObject("legacy") : null;
                    legacyJson = legacy == null ? null : legacy.toString();
                    submit(source, "read", null, 0L);
                }
                case "write" -> {
                    long edit = message.optLong("edit");
                    JSONObject patch = message.optJSONObject("patch");
                    // Writes need a positive edit number, which encodeState echoes back in the
                    // state reply.
                    if (overlay && connected && edit > 0L && patch != null) {
                        submit(source, "write", patch, edit);
                    }
                }
                case "openSettings" -> {
                    if (overlay && connected && active) openSettings(source);
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void openSettings(WebMessagePort source) {
        Intent intent = new Intent()
            .setClassName("cc.valvonex.fkambientweather",
                "cc.valvonex.fkambientweather.SettingsActivity");
        try {
            activity.startActivity(intent);
        } catch (RuntimeException ignored) {
            // If the activity cannot be started, the page gets a settingsUnavailable message
            // instead of no reply.
            send(source, "{\"type\":\"settingsUnavailable\"}");
        }
    }

    private void refresh() {
        if (!active || !connected) return;
        WebMessagePort target = port;
        if (target != null) submit(target, "read", null, 0L);
    }

    private void registerObserver() {
        // A failed registration leaves observing false, so a later call can try again.
        if (!active || observing) return;
        try {
            activity.getContentResolver().registerContentObserver(
                SETTINGS_URI, false, observer);
            observing = true;
        } catch (RuntimeException ignored) {
        }
    }

    private void unregisterObserver() {
        // A refresh queued by the observer is dropped first, so it does not run after teardown.
        main.removeCallbacks(refresh);
        if (!observing) return;
        activity.getContentResolver().unregisterContentObserver(observer);
        observing = false;
    }

    // A single IO thread keeps provider calls in event order.
    private void submit(
        WebMessagePort source, String operation, JSONObject patch, long edit
    ) {
        // The patch and fallback are captured before queuing, so later changes to legacyJson do
        // not affect this task.
        String patchJson = patch == null ? null : patch.toString();
        String fallback = operation.equals("read") ? legacyJson : null;
        IO.execute(() -> {
            // When legacy settings are pending, a read first tries seed, and a returned bundle is
            // used as the state with no separate read. If seed returns null, a plain read follows
            // and legacyJson stays set for the next read.
            Bundle state = fallback == null ? null : callProvider("seed", fallback);
            boolean legacySynced = state != null;
            if (state == null) state = callProvider(operation, patchJson);
            String payload = encodeState(state, edit, legacySynced);
            main.post(() -> {
                // Legacy data is cleared only if the seed succeeded and the port is unchanged;
                // otherwise the next read on this connection seeds again.
                if (source == port && legacySynced) {
                    legacyJson = null;
                }
                // send itself discards the reply if the port changed in the meantime.
                send(source, payload);
            });
        });
    }

    private Bundle callProvider(String method, String json) {
        Bundle args = new Bundle();
        if (json != null) args.putString("json", json);
        try {
            // A null result and a thrown RuntimeException both end up as null, which encodeState
            // reports as available false.
            return activity.getContentResolver().call(SETTINGS_URI, method, null, args);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String encodeState(
        Bundle state, long edit, boolean legacySynced
    ) {
        try {
            // revision is 0 when there is no state, and edit is 0 for reads.
            String json = state == null ? null : state.getString("json");
            return new JSONObject()
                .put("type", "state")
                .put("available", state != null)
                .put("legacySynced", legacySynced)
                .put("revision", state == null ? 0L : state.getLong("revision"))
                .put("edit", edit)
                .put("value", json == null ? JSONObject.NULL : new JSONObject(json))
                .toString();
        } catch (JSONException ignored) {
            // Reached when the provider's json string is not valid JSON. The reply still carries
            // the edit number.
            return "{\"type\":\"state\",\"available\":false,\"edit\":" + edit + "}";
        }
    }

    private void send(WebMessagePort target, String json) {
        if (target != port) return;
        // Layout listeners see each state before it is posted to the page.
        dispatchLayout(json);
        try {
            target.postMessage(new WebMessage(json));
        } catch (IllegalStateException ignored) {
            // A port that can no longer post means the channel is gone, so the whole connection is
            // reset.
            close();
        }
    }

    private void dispatchLayout(String json) {
        // Parses the outgoing reply again, so listeners see the same fields the page receives.
        // Missing keys take the defaults below; for example, an empty value gives style stock,
        // scene live, theme auto, and a canopy that is on and in front.
        if (!overlay || layoutListener == null) return;
        try {
            JSONObject message = new JSONObject(json);
            JSONObject value = message.optJSONObject("value");
            if (!"state".equals(message.optString("type")) || value == null) return;
            layoutListener.accept(new Layout(
                value.optString("weatherLayout", "stock"),
                value.optString("scene", "live"),
                value.optString("theme", "auto"),
                value.optBoolean("weatherDetails", AmbientSettingsStore.DEFAULT_WEATHER_DETAILS),
                value.optBoolean("weatherDetailsGlass", AmbientSettingsStore.DEFAULT_WEATHER_DETAILS_GLASS),
                value.optBoolean("weatherMetricGlass", AmbientSettingsStore.DEFAULT_WEATHER_METRIC_GLASS),
                value.optBoolean("canopyOn", true),
                value.optString("canopyLayer", "front")
            ));
        } catch (JSONException ignored) {
        }
    }

    /**
     * Layout settings handed to the listener. style comes from the weatherLayout key.
     */
    record Layout(
        String style, String scene, String theme, boolean details,
        boolean detailsGlass, boolean metricGlass, boolean canopyOn,
        String canopyLayer
    ) {
    }
}
