/*
 * Passes weather JSON to the settings provider with ContentResolver.call on a single daemon
 * thread. publish() works under the class lock: it drops text over 8192 characters and repeats of
 * the same text within 60 seconds, keeps only the newest pending item, and queues a drain task
 * only when none is scheduled. drain() loops until nothing is pending, so a burst of updates
 * collapses into the newest one.
 */
package cc.valvonex.fkambientweather;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Forwards weather JSON to the settings provider on a background thread, coalescing repeated
 * updates.
 */
final class WallpaperWeatherPublisher {
    private static final Uri URI = Uri.parse("content://cc.valvonex.fkambientweather.settings");
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(task -> {
        var thread = new Thread(task, "AmbientWallpaperWeather");
        thread.setDaemon(true);
        return thread;
    });

    private static String lastJson;
    private static long lastQueued;
    private static boolean scheduled;
    private static Pending pending;

    private WallpaperWeatherPublisher() {}

    static void publish(Context context, JSONObject weather) {
        var json = weather.toString();
        if (json.length() > 8192) return;
        var application = context.getApplicationContext();
        if (application == null) return;
        var resolver = application.getContentResolver();
        synchronized (WallpaperWeatherPublisher.class) {
            var now = SystemClock.elapsedRealtime();
            // The same JSON 30 seconds later is dropped; after 60 seconds it is queued again.
            if (json.equals(lastJson) && now - lastQueued < 60_000) return;
            lastJson = json;
            lastQueued = now;
            pending = new Pending(resolver, json);
            // A drain already scheduled will pick up this newer item.
            if (scheduled) return;
            scheduled = true;
        }
        IO.execute(WallpaperWeatherPublisher::drain);
    }

    private static void drain() {
        while (true) {
            Pending deliver;
            synchronized (WallpaperWeatherPublisher.class) {
                deliver = pending;
                pending = null;
                if (deliver == null) {
                    // Cleared under the same lock as the empty check, so a concurrent publish
                    // either hands its item to this loop or starts a new drain.
                    scheduled = false;
                    return;
                }
            }
            try {
                var extras = new Bundle();
                extras.putString("json", deliver.json());
                deliver.resolver().call(URI, "weather", null, extras);
            } catch (RuntimeException ignored) {
                // Delivery failures are ignored.
            }
        }
    }

    private record Pending(ContentResolver resolver, String json) {}
}
