/*
 * Hooks the weather app's main activity so that, while it is resumed, the weather for the selected
 * city is read from the app's own database and passed to a Callback. resolve locates the needed
 * app methods with DexKit by the strings they use, then checks their signatures, and installHooks
 * attaches after-hooks to resume, pause, city-ready and city-selection. Every trigger, including
 * changes seen by a content observer, goes through queueRead, which merges triggers into one
 * delayed readSelectedCity on the main looper. That method checks privacy consent and the selected
 * page, runs the query on a single worker thread, and posts completeRead back to the main thread.
 * completeRead delivers the result only if the same activity, activation and city are still
 * current.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.luckypray.dexkit.DexKitBridge;
import org.luckypray.dexkit.query.FindMethod;
import org.luckypray.dexkit.query.matchers.MethodMatcher;
import org.luckypray.dexkit.result.MethodDataList;

final class OplusWeatherHost {
    /**
     * Both the package name and the process name must equal this value, so hooks go only into the
     * app's main process.
     */
    static final String PACKAGE = "com.coloros.weather2";

    /**
     * Triggers arriving within this many milliseconds of a scheduled read are served by that one
     * read.
     */
    private static final long READ_COALESCE_MS = 75L;
    /**
     * Registered with notifyForDescendants set to true, so changes reported under sub-paths of
     * this URI also trigger a read.
     */
    private static final Uri WEATHER_CHANGES = Uri.parse("content://com.oplus.weather.provider.data");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * A single Runnable instance is kept so that deactivate can cancel a pending read with
     * removeCallbacks.
     */
    private final Runnable read = this::readSelectedCity;
    private final Targets targets;
    private final Callback callback;

    /**
     * Bound to the main-thread handler, so onChange runs on the same thread as the posted reads
     * and completeRead.
     */
    private final ContentObserver changes = new ContentObserver(main) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            queueRead();
        }
    };

    private Activity active;
    /**
     * Holds the last city whose weather each activity was shown, so that a city switch or lost
     * consent can be cleared with an empty object; keys are weak references.
     */
    private final WeakHashMap<Activity, String> displayedCities = new WeakHashMap<>();
    // Bumped on every deactivation so that reads started earlier are discarded.
    private long activation;
    /**
     * String form of the last delivered JSON, used to skip sending an identical snapshot twice.
     */
    private String delivered;
    private boolean observing;
    private boolean readScheduled;
    private boolean reading;
    private boolean readAgain;

    private OplusWeatherHost(Targets targets, Callback callback) {
        this.targets = targets;
        this.callback = callback;
    }

    static void install(XC_LoadPackage.LoadPackageParam param, Callback callback) {
        if (!PACKAGE.equals(param.packageName) || !PACKAGE.equals(param.processName) || param.appInfo == null) {
            return;
        }
        try {
            // DexKit needs its native library before resolve runs; a missing library surfaces as a
            // LinkageError and, like any failure here, only logs and leaves the app unhooked.
            System.loadLibrary("dexkit");
            Targets targets = OplusWeatherHost.resolve(param);
            new OplusWeatherHost(targets, callback).installHooks();
            OplusWeatherHost.log("weather main activity and data hooks installed");
        } catch (Exception | LinkageError exception) {
            OplusWeatherHost.log("weather hooks skipped: " + exception.getClass().getSimpleName() + " " + exception.getMessage());
        }
    }

    private void installHooks() {
        // Hooks are collected so that a failure partway through removes the ones already installed
        // before rethrowing.
        final List<XC_MethodHook.Unhook> hooks = new ArrayList<>();
        try {
            hooks.add(XposedBridge.hookMethod(targets.resume, after(activity -> {
                // A different previously active activity is deactivated first, which drops its
                // observer, its pending read and its in-flight result.
                if (active != null && active != activity) {
                    deactivate(active);
                }
                active = activity;
                callback.onWeather(activity, null);
                if (!observing) {
                    try {
                        activity.getApplicationContext().getContentResolver().registerContentObserver(WEATHER_CHANGES, true, changes);
                        observing = true;
                    } catch (RuntimeException exception) {
                        log("content observer unavailable: " + exception.getClass().getSimpleName());
                    }
                }
                queueRead();
            })));
            // deactivate ignores the pause of any activity that is not the active one.
            hooks.add(XposedBridge.hookMethod(targets.pause, after(OplusWeatherHost.this::deactivate)));
            hooks.add(XposedBridge.hookMethod(targets.ready, after(OplusWeatherHost.this::onWeatherChanged)));
            hooks.add(XposedBridge.hookMethod(targets.selection, after(OplusWeatherHost.this::onWeatherChanged)));
        } catch (RuntimeException | LinkageError exception) {
            for (XC_MethodHook.Unhook hook : hooks) hook.unhook();
            throw exception;
        }
    }

    /**
     * Incrementing activation makes completeRead drop results from reads started before this
     * point; reading itself is left set, because completeRead always clears it.
     */
    private void deactivate(Activity activity) {
        if (active != activity) return;
        active = null;
        activation++;
        delivered = null;
        readScheduled = false;
        readAgain = false;
        main.removeCallbacks(read);
        if (observing) {
            observing = false;
            activity.getApplicationContext().getContentResolver().unregisterContentObserver(changes);
        }
    }

    private void onWeatherChanged(Activity activity) {
        if (activity == active) queueRead();
    }

    private void queueRead() {
        queueRead(READ_COALESCE_MS);
    }

    /**
     * readScheduled keeps at most one pending post. For example, a resume at 0 ms schedules a read
     * for 75 ms, an observer change at 20 ms is ignored, and the read at 75 ms serves both.
     */
    private void queueRead(long delayMs) {
        if (active == null || readScheduled) return;
        readScheduled = true;
        main.postDelayed(read, delayMs);
    }

    private void readSelectedCity() {
        // Cleared first so that triggers arriving during this read can schedule another one.
        readScheduled = false;
        final Activity activity = active;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

        final String cityKey;
        try {
            if (!Boolean.TRUE.equals(targets.privacyAccepted.invoke(activity))) {
                clearWeather(activity);
                return;
            }
            Selection selection = currentSelection(activity);
            if (selection == null) {
                clearWeather(activity);
                return;
            }
            cityKey = selection.key();
            String displayedCity = displayedCities.get(activity);
            // A switch to another city clears the old city's weather right away, even before the
            // new page is ready.
            if (displayedCity != null && !displayedCity.equals(cityKey)) {
                clearWeather(activity);
            }
            // When the page is not ready, nothing is queued here; the hooked ready method queues
            // the read later.
            if (!selection.ready()) return;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            log("selected city unavailable: " + exception.getClass().getSimpleName());
            return;
        }
        // Only one database read at a time; a request arriving meanwhile is replayed afterwards.
        if (reading) {
            readAgain = true;
            return;
        }
        reading = true;
        readAgain = false;
        final long startActivation = activation;
        worker.execute(() -> {
            JSONObject weather = null;
            boolean found = false;
            try {
                // getInstance was checked to be static in resolve, so it is invoked without a
                // receiver.
                Object db = targets.databaseInstance.invoke(null);
                if (db != null) {
                    weather = WeatherSnapshot.project(targets.queryCity.invoke(db, cityKey));
                    // found becomes true whenever the database exists, even if project returns
                    // null; completeRead then treats a null snapshot as something to clear.
                    found = true;
                }
            } catch (Exception | LinkageError exception) {
                log("weather snapshot unavailable: " + exception.getClass().getSimpleName());
            } finally {
                JSONObject finalWeather = weather;
                boolean finalFound = found;
                main.post(() -> completeRead(activity, cityKey, startActivation, finalFound, finalWeather));
            }
        });
    }

    /**
     * Follows current page, then its city data, then the city code; a missing page or city, or a
     * blank code, gives null, and ready comes from the page's isWeatherUiReady.
     */
    private Selection currentSelection(Activity activity) throws ReflectiveOperationException {
        Object page = targets.currentPage.invoke(activity);
        if (page == null) return null;
        Object city = targets.pageCity.invoke(page);
        String key = city == null ? null : (String) targets.cityKey.invoke(city);
        if (key == null || key.trim().isEmpty()) return null;
        return new Selection(key, Boolean.TRUE.equals(targets.pageReady.invoke(page)));
    }

    private void clearWeather(Activity activity) {
        // An empty JSON object is sent only if this activity had weather on display; delivered is
        // reset either way so the next snapshot is delivered even if unchanged.
        if (displayedCities.remove(activity) != null) {
            callback.onWeather(activity, new JSONObject());
        }
        delivered = null;
    }

    private void completeRead(Activity activity, String cityKey, long startActivation, boolean found, JSONObject weather) {
        // Cleared before any early return so that later reads are never blocked.
        reading = false;
        try {
            // Drop results for an activity or activation that is no longer current.
            if (activity != active || activity.isFinishing() || activity.isDestroyed() || startActivation != activation || !found) return;
            Selection selection = currentSelection(activity);
            if (!Boolean.TRUE.equals(targets.privacyAccepted.invoke(activity))) {
                clearWeather(activity);
                return;
            }
            // If the selection changed or stopped being ready while the query ran, the result is
            // dropped and a fresh read is queued with the normal delay.
            if (selection == null || !selection.ready() || !cityKey.equals(selection.key())) {
                queueRead();
                return;
            }
            if (weather == null) {
                clearWeather(activity);
                return;
            }
            String value = weather.toString();
            if (value.equals(delivered)) return;
            callback.onWeather(activity, weather);
            delivered = value;
            displayedCities.put(activity, cityKey);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            log("weather display unavailable: " + exception.getClass().getSimpleName());
        } finally {
            // A request that came in during the query is replayed with no delay; queueRead still
            // does nothing if the activity is inactive or a read is already scheduled.
            if (readAgain) {
                readAgain = false;
                queueRead(0L);
            }
        }
    }

    /**
     * Four anchor methods are found by the strings they use; the rest are looked up by name on the
     * anchors' classes, and each step checks types and class loaders, throwing
     * IllegalStateException on a mismatch.
     */
    private static Targets resolve(XC_LoadPackage.LoadPackageParam param) throws ReflectiveOperationException {
        ClassLoader loader = param.classLoader;
        try (DexKitBridge bridge = DexKitBridge.create(param.appInfo.sourceDir)) {
            Method fragmentReady = unique(bridge, loader, "visible city ready", MethodMatcher.create()
                .paramCount(1)
                .returnType("void")
                .usingStrings("onCurrentCityWeatherLoaded skip: weather ui not ready", "weather_ui_ready"));
            Method currentFragment = unique(bridge, loader, "visible city fragment", MethodMatcher.create()
                .paramCount(0)
                .returnType(fragmentReady.getParameterTypes()[0])
                .usingStrings("obtainCurrentCityFragment cityAdapter isn't init"));
            Method selectionListener = unique(bridge, loader, "main city selection", MethodMatcher.create()
                .paramTypes("int", "boolean", "boolean", "boolean", null)
                .returnType("void")
                .usingStrings("updateMainUi position:", " forceWeatherAnim ="));
            Method queryByLocationKey = unique(bridge, loader, "selected city data", MethodMatcher.create()
                .paramTypes(String.class)
                .usingStrings(
                    "queryFullWeatherByLocationKey: ",
                    "queryFullWeatherByLocationKey weather end cityId: "
                ));
            // The ready method must belong to an Activity subclass that also declares the other
            // two anchors, and the query must return a type loaded by the app's loader.
            if (!Activity.class.isAssignableFrom(fragmentReady.getDeclaringClass())
                || currentFragment.getDeclaringClass() != fragmentReady.getDeclaringClass()
                || selectionListener.getDeclaringClass() != fragmentReady.getDeclaringClass()
                || queryByLocationKey.getReturnType().getClassLoader() != loader) {
                throw new IllegalStateException("weather activity/database type changed");
            }

            // getDeclaredMethod requires onResume and onPause to be declared on that class itself;
            // if not, NoSuchMethodException aborts the install.
            Method resume = member(fragmentReady.getDeclaringClass().getDeclaredMethod("onResume"), void.class);
            Method pause = member(fragmentReady.getDeclaringClass().getDeclaredMethod("onPause"), void.class);
            Method privacyAccepted = member(fragmentReady.getDeclaringClass().getDeclaredMethod("hasAgreedPrivacyPolicy"), boolean.class);
            Class<?> fragmentType = currentFragment.getReturnType();
            Method pageReady = member(fragmentType.getMethod("isWeatherUiReady"), boolean.class);
            Method pageCity = fragmentType.getMethod("getCityData");
            if (pageCity.getDeclaringClass().getClassLoader() != loader || pageCity.getReturnType().getClassLoader() != loader)
                throw new IllegalStateException("city model type changed");
            // Result unused; the call applies the signature checks and makes the method
            // accessible.
            member(pageCity, pageCity.getReturnType());
            Method cityKey = member(pageCity.getReturnType().getMethod("getCityCode"), String.class);

            // Must be static, not native, and return the database class itself, so invoke(null)
            // yields the object queryCity is called on.
            Method databaseInstance = queryByLocationKey.getDeclaringClass().getDeclaredMethod("getInstance");
            if (!Modifier.isStatic(databaseInstance.getModifiers())
                || Modifier.isNative(databaseInstance.getModifiers())
                || databaseInstance.getReturnType() != queryByLocationKey.getDeclaringClass())
                throw new IllegalStateException("weather database factory changed");
            Class<?> weatherType = queryByLocationKey.getReturnType();
            Method observeWeather = weatherType.getMethod("getObserveWeather");
            Method attendCity = weatherType.getMethod("getAttendCity");
            if (observeWeather.getReturnType().getClassLoader() != loader || attendCity.getReturnType().getClassLoader() != loader)
                throw new IllegalStateException("weather snapshot model changed");
            member(observeWeather, observeWeather.getReturnType());
            member(attendCity, attendCity.getReturnType());
            // Made accessible here because member rejects static methods.
            databaseInstance.setAccessible(true);
            // Runs while the bridge is still open; it closes when this try-with-resources block
            // ends.
            WeatherOverviewSpacing.install(bridge, loader);
            return new Targets(
                fragmentReady,
                currentFragment,
                selectionListener,
                queryByLocationKey,
                resume,
                pause,
                privacyAccepted,
                pageReady,
                pageCity,
                cityKey,
                databaseInstance
            );
        }
    }

    private static Method unique(DexKitBridge bridge, ClassLoader loader, String label, MethodMatcher matcher)
        throws ReflectiveOperationException {
        // Exactly one match within the com.oplus.weather packages is accepted; zero or several
        // matches throw with the count in the message.
        MethodDataList matches = bridge.findMethod(FindMethod.create()
            .searchPackages("com.oplus.weather")
            .matcher(matcher));
        if (matches.size() != 1) throw new IllegalStateException(label + " matched " + matches.size() + " methods");
        Method method = matches.get(0).getMethodInstance(loader);
        if (method.getDeclaringClass().getClassLoader() != loader) throw new IllegalStateException(label + " ClassLoader changed");
        // Passing the method's own return type means only its modifiers are checked.
        return member(method, method.getReturnType());
    }

    /**
     * The return type must match exactly, and static, abstract, native, synthetic and bridge
     * methods are rejected; passing methods are made accessible.
     */
    private static Method member(Method method, Class<?> returnType) {
        int modifiers = method.getModifiers();
        if (method.getReturnType() != returnType || Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers)
            || Modifier.isNative(modifiers) || method.isSynthetic() || method.isBridge()) {
            throw new IllegalStateException("weather member signature changed: " + method.getName());
        }
        method.setAccessible(true);
        return method;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    private static XC_MethodHook after(ActivityAction action) {
        return new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) {
                // The action runs only when the hooked method returned normally and its receiver
                // is an Activity.
                if (param.hasThrowable() || !(param.thisObject instanceof Activity)) return;
                action.run((Activity) param.thisObject);
            }
        };
    }

    private static void log(String message) {
        XposedBridge.log("FKAmbientWeather: " + message);
    }

    interface Callback {
        /**
         * Called with null on resume, an empty object to clear, or a projected snapshot.
         */
        void onWeather(Activity activity, JSONObject weather);
    }

    private interface ActivityAction {
        void run(Activity activity);
    }

    private record Selection(String key, boolean ready) {
    }

    /**
     * Components map to resolve's locals: ready is fragmentReady, currentPage is currentFragment,
     * selection is selectionListener, and queryCity is queryByLocationKey.
     */
    private record Targets(
        Method ready,
        Method currentPage,
        Method selection,
        Method queryCity,
        Method resume,
        Method pause,
        Method privacyAccepted,
        Method pageReady,
        Method pageCity,
        Method cityKey,
        Method databaseInstance
    ) {
    }
}
