/*
 * Attaches a LauncherInteractionPanel to activities in the launcher's main process and keeps it in
 * step with their lifecycle. install hooks Instrumentation.callApplicationOnCreate and also checks
 * the already-running application, and both paths lead to register, which adds lifecycle callbacks
 * once. The callbacks attach a panel on post-create and resume, toggle its resumed state on pause,
 * and dispose of it on destroy. attach needs the content FrameLayout and the launcher's workspace
 * view, and then hooks dispatchTouchEvent so touches are copied to the panel. All state is static
 * for the process, and trace writes each distinct diagnostic event once.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.app.AndroidAppHelper;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

final class LauncherInteractionHost {
    private static final String LAUNCHER = "com.android.launcher";
    private static final String PANEL = "cc.valvonex.fkambientweather.desktop.panel";
    /**
     * The first argument of trace indexes this array, so the channels are 0 through 5.
     */
    private static final String[] DIAGNOSTIC_CHANNELS = {
            "entry", "install", "application", "activity", "attach", "touch"
    };
    /**
     * Holds each "channel=stage" string already logged. It stops growing at 32 entries.
     */
    private static final Set<String> DIAGNOSTIC_STAGES = new HashSet<>();
    private static final Set<Method> TOUCH_HOOKS = new HashSet<>();
    /**
     * installed is set only after the framework hook succeeds, so a failed install can be retried.
     * registered is set only once the callbacks are added.
     */
    private static boolean installed;
    private static boolean registered;

    private LauncherInteractionHost() { }

    static boolean accepts(XC_LoadPackage.LoadPackageParam param) {
        var accepted = LAUNCHER.equals(param.packageName)
                && LAUNCHER.equals(param.processName);
        if (LAUNCHER.equals(param.packageName)) {
            // A secondary launcher process logs "entry=skip-other-process" and is then ignored.
            trace(0, accepted ? "main" : "skip-other-process");
        }
        return accepted;
    }

    static void install() {
        if (installed) return;
        trace(1, "installing");
        try {
            // Hooking after callApplicationOnCreate catches an application created later, once its
            // onCreate has finished.
            XposedBridge.hookMethod(
                    Instrumentation.class.getMethod("callApplicationOnCreate", Application.class),
                    new XC_MethodHook() {
                        @Override protected void afterHookedMethod(MethodHookParam hook) {
                            if (hook.args[0] instanceof Application app) register(app);
                        }
                    });
            installed = true;
            trace(1, "framework-hook-installed");
            // If the application already exists, it is registered directly. Both paths can reach
            // register, and the registered flag stops a second set of callbacks.
            var current = AndroidAppHelper.currentApplication();
            if (current != null) register(current);
            else trace(2, "waiting-for-application");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            trace(1, "failed:" + e.getClass().getSimpleName());
            AmbientXposedEntry.log("Launcher lifecycle unavailable", e);
        }
    }

    private static void register(Application application) {
        if (registered) {
            // This is the same event as after a successful registration, so trace's dedup means it
            // is only logged once.
            trace(2, "registered");
            return;
        }
        // An application from another package does not set registered, so a later launcher
        // application can still register.
        if (!LAUNCHER.equals(application.getPackageName())) {
            trace(2, "skip-package");
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
            @Override public void onActivityPostCreated(Activity activity, Bundle bundle) {
                trace(3, "post-created:" + activity.getClass().getName());
                attach(activity);
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) {
                trace(3, "resumed:" + activity.getClass().getName());
                // Resume also calls attach, because post-create may have returned null, for
                // example when the workspace was not yet in the view tree.
                var panel = attach(activity);
                if (panel != null) panel.setResumed(true);
            }
            @Override public void onActivityPaused(Activity activity) {
                trace(3, "paused:" + activity.getClass().getName());
                var panel = panelOf(activity);
                if (panel != null) panel.setResumed(false);
            }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            @Override public void onActivityDestroyed(Activity activity) {
                trace(3, "destroyed:" + activity.getClass().getName());
                var panel = panelOf(activity);
                // The field is removed before dispose, so hooks calling panelOf no longer see a
                // panel that is being torn down.
                XposedHelpers.removeAdditionalInstanceField(activity, PANEL);
                if (panel != null) panel.dispose();
            }
        });
        registered = true;
        trace(2, "registered");
    }

    /**
     * Returns the live panel if one exists, or else tries to build one. It returns null for a
     * finishing activity, missing or non-frame content, a missing workspace, or an exception.
     */
    private static LauncherInteractionPanel attach(Activity activity) {
        var existingPanel = panelOf(activity);
        if (existingPanel != null && !existingPanel.isDisposed()) {
            trace(4, "attached");
            return existingPanel;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            trace(4, "skip-finishing-or-destroyed");
            return null;
        }
        try {
            var content = LauncherWindow.findContent(activity);
            if (!(content instanceof FrameLayout root)) {
                trace(4, content == null ? "skip-content-missing" : "skip-content-not-frame");
                return null;
            }
            // getIdentifier returns 0 when the launcher has no such id, and the lookup is then
            // skipped. The hotseat may be null, but the workspace is required.
            int workspaceIdentifier = activity.getResources().getIdentifier(
                    "workspace", "id", LAUNCHER);
            int hotseatIdentifier = activity.getResources().getIdentifier(
                    "hotseat", "id", LAUNCHER);
            var workspace = workspaceIdentifier == 0
                    ? null : root.findViewById(workspaceIdentifier);
            var hotseat = hotseatIdentifier == 0
                    ? null : root.findViewById(hotseatIdentifier);
            if (workspace == null) {
                trace(4, workspaceIdentifier == 0
                        ? "skip-workspace-id-missing" : "skip-workspace-view-missing");
                return null;
            }
            var panel = new LauncherInteractionPanel(activity, root, workspace, hotseat);
            // The panel is stored before the touch hook is installed, so the first hooked event
            // already finds it.
            XposedHelpers.setAdditionalInstanceField(activity, PANEL, panel);
            installPassiveTouch(activity);
            trace(4, "attached");
            return panel;
        } catch (RuntimeException | LinkageError e) {
            trace(4, "failed:" + e.getClass().getSimpleName());
            AmbientXposedEntry.log("Launcher desktop attachment unavailable", e);
            return null;
        }
    }

    private static void installPassiveTouch(Activity activity) {
        try {
            var method = activity.getClass()
                    .getMethod("dispatchTouchEvent", MotionEvent.class);
            if (TOUCH_HOOKS.contains(method)) return;
            XposedBridge.hookMethod(method, new XC_MethodHook() {
                @Override protected void beforeHookedMethod(MethodHookParam hook) {
                    var panel = panelOf(hook.thisObject);
                    // The hook never sets a result, so the launcher's own dispatch always runs. A
                    // failure in observeTouch marks the panel not resumed instead of reaching the
                    // launcher.
                    if (panel == null || !(hook.args[0] instanceof MotionEvent event)) return;
                    try { panel.observeTouch(event); }
                    catch (RuntimeException | LinkageError e) {
                        panel.setResumed(false);
                        AmbientXposedEntry.log("Launcher passive touch unavailable", e);
                    }
                }
            });
            TOUCH_HOOKS.add(method);
            trace(5, "passive-hook-installed");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            trace(5, "failed:" + e.getClass().getSimpleName());
            AmbientXposedEntry.log("Launcher passive touch hook unavailable", e);
        }
    }

    /**
     * synchronized guards the shared set. For example, trace(4, "attached") logs "host
     * attach=attached" the first time only. Since size is checked before add, at most 32 events
     * are ever logged.
     */
    private static synchronized void trace(int channel, String stage) {
        var event = DIAGNOSTIC_CHANNELS[channel] + "=" + stage;
        if (DIAGNOSTIC_STAGES.size() < 32 && DIAGNOSTIC_STAGES.add(event)) {
            Log.i("AmbientDesktop", "host " + event);
        }
    }

    private static LauncherInteractionPanel panelOf(Object activity) {
        var panel = XposedHelpers.getAdditionalInstanceField(activity, PANEL);
        // The instanceof check returns null for a missing field or a value of another type.
        return panel instanceof LauncherInteractionPanel
                ? (LauncherInteractionPanel) panel : null;
    }
}
