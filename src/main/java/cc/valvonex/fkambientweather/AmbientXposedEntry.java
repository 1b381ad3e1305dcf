/*
 * Adds ambient weather effects to the weather app and hands the launcher off to
 * LauncherInteractionHost. initZygote stores the module's own APK path, and handleLoadPackage
 * later reads the scene HTML from it, so initZygote must run first. In the weather app's main
 * process, OplusWeatherHost delivers weather data to applyWeather, which creates or updates a
 * WeatherPanel kept as an extra field on the activity. The touch and back hooks, and the overflow
 * menu entry, reach that panel through panelOf.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.view.MotionEvent;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public final class AmbientXposedEntry implements IXposedHookZygoteInit, IXposedHookLoadPackage {
    private static final String WEATHER = "com.coloros.weather2";
    private static final String PANEL = "cc.valvonex.fkambientweather.panel";

    /**
     * modulePath comes from initZygote. html is read once per weather process before any host
     * callback is installed, and every WeatherPanel is built from it.
     */
    private String modulePath, html;
    /**
     * getMethod can return a Method inherited from a shared superclass, so two activity classes
     * can resolve to one Method. This set keeps that Method from being hooked twice.
     */
    private final Set<Method> frameworkHooks = new HashSet<>();

    @Override
    public void initZygote(StartupParam startup) {
        modulePath = startup.modulePath;
    }

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam param) {
        if ("com.android.launcher".equals(param.packageName)) {
            XposedBridge.log("[AmbientWeather] Desktop entry process=" + param.processName
                    + " version=" + BuildConfig.VERSION_NAME + "/" + BuildConfig.VERSION_CODE);
        }
        if (LauncherInteractionHost.accepts(param)) {
            LauncherInteractionHost.install();
            return;
        }
        // Both the package and the process name must match, so other processes of the weather app
        // get no integration.
        if (!WEATHER.equals(param.packageName) || !WEATHER.equals(param.processName)) return;
        try {
            // A missing asset gives a null entry and getInputStream throws. The catch below logs
            // it, and neither host is installed.
            try (var module = new ZipFile(modulePath)) {
                try (var input = module.getInputStream(module.getEntry("assets/ambient-weather.html"))) {
                    html = AmbientWebView.readScene(input);
                }
            }
            OplusWeatherHost.install(param, this::applyWeather);
            // The menu gets an action only while the activity has a live panel, and gets null
            // otherwise.
            WeatherOverflowMenu.install(param, activity -> {
                var panel = panelOf(activity);
                return panel == null || panel.isDisposed() ? null : panel::openEffects;
            });
        }
        catch (Exception | LinkageError e) { log("Weather integration unavailable", e); }
    }

    private void applyWeather(Activity activity, JSONObject weather) {
        // The work is posted to the activity's UI thread. An activity that has begun finishing by
        // the time it runs is skipped.
        activity.runOnUiThread(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                var panel = (WeatherPanel) XposedHelpers
                        .getAdditionalInstanceField(activity, PANEL);
                // A panel is built on the first delivery or after the old one was disposed, and a
                // null weather starts it with an empty object. Later deliveries update it only
                // when weather is non-null, so a null never clears the weather already shown.
                if (panel == null || panel.isDisposed()) {
                    XposedHelpers.setAdditionalInstanceField(activity, PANEL,
                            new WeatherPanel(activity, html,
                                    weather == null ? new JSONObject() : weather));
                    // This runs each time a panel is created. installFrameworkHook skips methods
                    // that are already hooked.
                    installFrameworkHooks(activity);
                    XposedBridge.log("[AmbientWeather] Effects attached to "
                            + activity.getClass().getName());
                }
                else if (weather != null) panel.updateWeather(weather);
            }
            catch (RuntimeException | LinkageError e) { log("Scene unavailable", e); }
        });
    }

    private void installFrameworkHooks(Activity activity) {
        var touch = new XC_MethodHook() {
            // Every activity sharing the hooked method reaches this code, so ones without a panel
            // pass through. When the panel consumes the event, setResult(true) skips the original
            // dispatch and reports it as handled.
            @Override protected void beforeHookedMethod(MethodHookParam hook) {
                var panel = panelOf(hook.thisObject);
                if (panel != null && hook.args[0] instanceof MotionEvent event
                        && panel.onNativeTouch(event)) hook.setResult(true);
            }
        };
        installFrameworkHook(activity, "dispatchTouchEvent", touch, MotionEvent.class);
        installFrameworkHook(activity, "dispatchGenericMotionEvent", touch, MotionEvent.class);
        installFrameworkHook(activity, "onBackPressed", new XC_MethodHook() {
            @Override protected void beforeHookedMethod(MethodHookParam hook) {
                var panel = panelOf(hook.thisObject);
                // When handleBack returns true, the activity's own onBackPressed is skipped.
                if (panel != null && panel.handleBack()) hook.setResult(null);
            }
        });
    }

    private static WeatherPanel panelOf(Object activity) {
        return (WeatherPanel) XposedHelpers.getAdditionalInstanceField(activity, PANEL);
    }

    private void installFrameworkHook(Activity activity, String name,
                                      XC_MethodHook hook, Class<?>... parameters) {
        try {
            var method = activity.getClass().getMethod(name, parameters);
            if (frameworkHooks.contains(method)) return;
            XposedBridge.hookMethod(method, hook);
            frameworkHooks.add(method);
        }
        catch (Exception | LinkageError e) { log(name + " hook unavailable", e); }
    }

    /**
     * Produces lines such as "[AmbientWeather] Scene unavailable: IllegalStateException:
     * <message>".
     */
    static void log(String message, Throwable throwable) {
        XposedBridge.log("[AmbientWeather] " + message + ": "
                + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
    }
}
