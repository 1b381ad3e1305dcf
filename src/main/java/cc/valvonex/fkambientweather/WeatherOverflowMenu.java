/*
 * Adds an extra entry to the host weather app's title-bar overflow popup and runs a
 * caller-supplied action when that entry is tapped. install checks the package and process, then
 * resolve loads host classes by name and uses DexKit to find the popup's show method and
 * item-click method, requiring exactly one static match for each. The show hook records the
 * activity in a per-thread field that the setItemList hook reads to decide whether to append the
 * entry. The click hook recognizes the entry by a marker field and posts the action after the
 * original handler returns. If resolution or hooking throws, any hooks already added are removed
 * and install returns false.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.luckypray.dexkit.DexKitBridge;
import org.luckypray.dexkit.query.FindMethod;
import org.luckypray.dexkit.query.matchers.MethodMatcher;
import org.luckypray.dexkit.result.MethodDataList;

/** Adds an effects action to the weather app's overflow menu, locating host methods with DexKit. */
final class WeatherOverflowMenu {
    private static final String OWNER =
            "com.oplus.weather.main.viewmodel.CityManagerButtonVM";
    private static final String POPUP =
            "com.coui.appcompat.poplist.COUIPopupListWindow";
    private static final String ITEM =
            "com.coui.appcompat.poplist.PopupListItem";
    private static final String ACTIVITY =
            "com.oplus.weather.main.view.WeatherMainActivity";

    /**
     * Name of the additional instance field set to TRUE on the appended item, which isOwnItem
     * checks.
     */
    private static final String ITEM_MARKER =
            "cc.valvonex.fkambientweather.overflow_item";
    /**
     * Extra key that carries the deferred action from the click hook's before phase to its after
     * phase.
     */
    private static final String CLICK_ACTION =
            "cc.valvonex.fkambientweather.overflow_click";
    // Extra key holding the showingFrom value saved around a nested show call.
    private static final String PREVIOUS_SHOW =
            "cc.valvonex.fkambientweather.overflow_previous";

    private final Targets targets;
    /**
     * Maps an activity to the action to run, or to null when there is none; a null result also
     * stops the entry from being added.
     */
    private final Function<Activity, Runnable> controls;
    /**
     * Set only on the thread running a show call whose anchor passed the checks, and only for the
     * duration of that call.
     */
    private final ThreadLocal<Activity> showingFrom = new ThreadLocal<>();

    private WeatherOverflowMenu(Targets targets, Function<Activity, Runnable> controls) {
        this.targets = targets;
        this.controls = controls;
    }

    /**
     * Returns true only when all three hooks are in place.
     */
    static boolean install(
            XC_LoadPackage.LoadPackageParam lpparam,
            Function<Activity, Runnable> controls) {
        // appInfo supplies the APK path for DexKit, and both the package and the process must
        // equal the weather package, so other processes of the app are skipped.
        if (lpparam.appInfo == null || !"com.coloros.weather2".equals(lpparam.packageName)
                || !"com.coloros.weather2".equals(lpparam.processName)) {
            return false;
        }
        try {
            // DexKit's native library must be loaded before resolve calls DexKitBridge.create.
            System.loadLibrary("dexkit");
            new WeatherOverflowMenu(resolve(lpparam), controls).installHooks();
            XposedBridge.log("FKAmbientWeather: native overflow action installed");
            return true;
        } catch (Exception | LinkageError e) {
            // Keep the host alive if the ColorOS menu changes.
            AmbientXposedEntry.log("Native overflow unavailable", e);
            return false;
        }
    }

    private static Targets resolve(XC_LoadPackage.LoadPackageParam lpparam)
            throws ReflectiveOperationException {
        ClassLoader loader = lpparam.classLoader;
        Class<?> owner = hostClass(OWNER, loader);
        // asSubclass throws ClassCastException if the host type no longer extends Activity, and
        // install catches it.
        Class<? extends Activity> activity =
                hostClass(ACTIVITY, loader).asSubclass(Activity.class);
        Class<? extends PopupWindow> popup =
                hostClass(POPUP, loader).asSubclass(PopupWindow.class);
        Class<?> item = hostClass(ITEM, loader);
        Class<?> builder = hostClass(ITEM + "$Builder", loader);
        // Needed because the matched show method returns Kotlin's Unit.
        Class<?> unit = hostClass("kotlin.Unit", loader);

        Constructor<?> constructor = builder.getConstructor();
        Method setTitle = publicMethod(builder, "setTitle", builder, String.class);
        Method build = publicMethod(builder, "build", item);
        Method setItems = publicMethod(popup, "setItemList", void.class, List.class);
        Method getItems = publicMethod(popup, "getItemList", List.class);
        // Helper invoked by the click handler that looks up the clicked entry via getOrNull.
        MethodMatcher getOrNull = MethodMatcher.create().declaredClass(OWNER)
                .paramTypes(List.class, int.class, Context.class, View.class)
                .returnType(void.class)
                .addInvoke(MethodMatcher.create().name("getOrNull")
                        .paramTypes(List.class, int.class)
                        .returnType(Object.class));

        // The bridge scans the app's APK and is closed by try-with-resources once both searches
        // finish.
        try (DexKitBridge bridge = DexKitBridge.create(lpparam.appInfo.sourceDir)) {
            // Show is matched by three string constants, its (owner, View) parameters, its Unit
            // return, and calls to the popup's setItemList and showAtAboveOrBelow.
            Method show = unique(bridge, loader, "show", MethodMatcher.create()
                    .declaredClass(OWNER)
                    .usingStrings(
                            "show_enable_skin_changed_tips_new",
                            "show_setting_street_dot",
                            "hasFeedBack check: context is not WeatherMainActivity")
                    .paramTypes(owner, View.class).returnType(unit)
                    .addInvoke(MethodMatcher.create().declaredClass(POPUP)
                            .name("setItemList").paramTypes(List.class).returnType(void.class))
                    .addInvoke(MethodMatcher.create().declaredClass(POPUP)
                            .name("showAtAboveOrBelow").paramTypes(View.class)
                            .returnType(void.class)));
            // The trailing AdapterView, View, int and long parameters are an item-click callback's
            // arguments; the hooks read args 2, 3, 4 and 7 by these positions.
            Method click = unique(bridge, loader, "click", MethodMatcher.create()
                    .declaredClass(OWNER)
                    .paramTypes(popup, owner, List.class, Context.class, View.class,
                            AdapterView.class, View.class, int.class, long.class)
                    .returnType(void.class)
                    .addInvoke(MethodMatcher.create().declaredClass(POPUP)
                            .name("forceDismiss").paramCount(0).returnType(void.class))
                    .addInvoke(getOrNull));
            return new Targets(activity, item, constructor, setTitle, build, setItems,
                    getItems, show, click);
        }
    }

    private static Class<?> hostClass(String name, ClassLoader loader)
            throws ClassNotFoundException {
        Class<?> clazz = Class.forName(name, false, loader);
        // Rejects a class of the same name that was defined by another loader, such as a parent
        // loader.
        if (clazz.getClassLoader() != loader) throw new IllegalStateException(
                "Unexpected loader for " + name);
        return clazz;
    }

    private static Method publicMethod(
            Class<?> type, String name, Class<?> returnType, Class<?>... params)
            throws NoSuchMethodException {
        Method method = type.getDeclaredMethod(name, params);
        int modifiers = method.getModifiers();
        // Requires a declared, public, non-static, concrete method with exactly the given return
        // type, so a changed signature fails during install rather than at call time.
        if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers)
                || Modifier.isNative(modifiers) || Modifier.isAbstract(modifiers)
                || method.getReturnType() != returnType) {
            throw new NoSuchMethodException("Unexpected overflow method: " + name);
        }
        return method;
    }

    private static Method unique(
            DexKitBridge bridge, ClassLoader loader, String role,
            MethodMatcher matcher) throws ReflectiveOperationException {
        // Only the viewmodel package is searched, so same-shaped methods elsewhere cannot match.
        MethodDataList methods = bridge.findMethod(FindMethod.create()
                .searchPackages("com.oplus.weather.main.viewmodel")
                .matcher(matcher));
        // Zero matches and several matches both abort; for example, two matches throw "Overflow
        // show matched 2 methods".
        if (methods.size() != 1) {
            throw new IllegalStateException("Overflow " + role + " matched "
                    + methods.size() + " methods");
        }
        Method method = methods.get(0).getMethodInstance(loader);
        int modifiers = method.getModifiers();
        // Static is required because the owner is expected as the first explicit argument, which
        // keeps the hooks' argument indices aligned with the matched parameter lists.
        if (method.getDeclaringClass().getClassLoader() != loader
                || !Modifier.isStatic(modifiers) || Modifier.isNative(modifiers)
                || Modifier.isAbstract(modifiers)) {
            throw new IllegalStateException("Overflow " + role + " signature changed");
        }
        return method;
    }

    private void installHooks() {
        List<XC_MethodHook.Unhook> hooks = new ArrayList<>();
        try {
            hooks.add(XposedBridge.hookMethod(targets.click(), new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                    captureClick(param);
                }

                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    // If the original handler threw, the captured action is dropped.
                    if (param.hasThrowable()) return;
                    Object action = param.getObjectExtra(CLICK_ACTION);
                    // Queues the action on the anchor view's message queue rather than running it
                    // inside the hook.
                    if (action instanceof Runnable) ((View) param.args[4]).post((Runnable) action);
                }
            }));
            // Runs before setItemList so that appendAction can swap args[0] for the extended list.
            hooks.add(XposedBridge.hookMethod(targets.setItems(), new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                    appendAction(param);
                }
            }));
            hooks.add(XposedBridge.hookMethod(targets.show(), new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) {
                    // Save the outer value so it can be restored after a nested call.
                    param.setObjectExtra(PREVIOUS_SHOW, showingFrom.get());
                    // Cleared so that a nested show with a non-qualifying anchor does not inherit
                    // the outer activity.
                    showingFrom.remove();
                    Object anchor = param.args[1];
                    if (!(anchor instanceof View)) return;
                    View view = (View) anchor;
                    Activity activity = findActivity(view.getContext());
                    // controls is called here only to check that an action exists; its Runnable is
                    // discarded and requested again on click.
                    if (activity != null && isOverflowAnchor(view)
                            && controls.apply(activity) != null) showingFrom.set(activity);
                }

                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    Object previous = param.getObjectExtra(PREVIOUS_SHOW);
                    // A null saved value removes the entry, so no Activity stays referenced from
                    // the thread after the outermost show returns.
                    if (previous instanceof Activity) {
                        showingFrom.set((Activity) previous);
                    } else {
                        showingFrom.remove();
                    }
                }
            }));
        } catch (RuntimeException | LinkageError e) {
            // Undo the hooks already installed so none stays half-applied.
            for (XC_MethodHook.Unhook hook : hooks) hook.unhook();
            throw e;
        }
    }

    private void appendAction(XC_MethodHook.MethodHookParam param)
            throws ReflectiveOperationException {
        // Null unless a qualifying show is running on this thread, so setItemList calls made
        // elsewhere pass through unchanged.
        Activity activity = showingFrom.get();
        if (activity == null) return;
        Object argument = param.args[0];
        if (!(argument instanceof List)) return;
        List<?> items = (List<?>) argument;
        if (items.isEmpty()) return;
        // A foreign element or an already-tagged item leaves the list untouched, so repeated
        // setItemList calls within one show add at most one entry.
        for (Object item : items) {
            if (!targets.item().isInstance(item) || isOwnItem(item)) return;
        }
        Object builder = targets.constructor().newInstance();
        // Only the first locale's language decides: "zh" in any region selects the Chinese title,
        // and anything else selects English.
        boolean chinese = "zh".equals(activity.getResources().getConfiguration()
                .getLocales().get(0).getLanguage());
        targets.setTitle().invoke(builder, chinese ? "\u7279\u6548" : "Effects");
        Object action = targets.build().invoke(builder);
        if (action == null) return;
        // Tag the item so its click can be recognized later.
        XposedHelpers.setAdditionalInstanceField(action, ITEM_MARKER, Boolean.TRUE);
        // The caller's list is copied, not mutated; three items become a new four-item list with
        // the entry at index 3.
        List<Object> updated = new ArrayList<>(items);
        updated.add(action);
        param.args[0] = updated;
    }

    private void captureClick(XC_MethodHook.MethodHookParam param)
            throws ReflectiveOperationException {
        // args[2] is the list captured before the entry was appended, so the entry's position
        // equals that list's size; with 3 original items, only position 3 qualifies.
        int position = (Integer) param.args[7];
        Object argument = param.args[2];
        if (!(argument instanceof List)
                || position != ((List<?>) argument).size()) {
            return;
        }
        Object popupArgument = param.args[0];
        if (!(popupArgument instanceof PopupWindow)
                || !((PopupWindow) popupArgument).isShowing()) {
            return;
        }
        PopupWindow popup = (PopupWindow) popupArgument;
        // The popup's live list must hold exactly one more element than the captured list, and the
        // element at the clicked position must carry the marker.
        Object raw = targets.getItems().invoke(popup);
        if (!(raw instanceof List)) return;
        List<?> items = (List<?>) raw;
        if (items.size() != position + 1 || !isOwnItem(items.get(position))) return;
        View anchor = (View) param.args[4];
        Activity activity = findActivity((Context) param.args[3]);
        // The context must still resolve to a live main activity, and the anchor must still be the
        // title-bar overflow control.
        if (activity == null || !isOverflowAnchor(anchor)) return;
        // Let the original method dismiss its popup before running the action.
        param.setObjectExtra(CLICK_ACTION, (Runnable) () -> {
            // Checked again when the posted task runs, since the activity or view may have gone
            // away after the click.
            if (activity.isFinishing() || activity.isDestroyed()
                    || !anchor.isAttachedToWindow()) {
                return;
            }
            // The action is fetched fresh at run time, and a null result does nothing.
            Runnable action = controls.apply(activity);
            if (action != null) action.run();
        });
    }

    private Activity findActivity(Context context) {
        Context current = context;
        // Unwraps base contexts up to 8 levels and gives up at a non-wrapper or at a wrapper whose
        // base is itself.
        for (int depth = 0; depth < 8; depth++) {
            if (targets.activity().isInstance(current)) {
                @SuppressWarnings("unchecked")
                Class<Activity> activityClass =
                        (Class<Activity>) (Class<?>) targets.activity();
                Activity activity = activityClass.cast(current);
                // A matching activity that is finishing or destroyed counts as not found.
                return activity.isFinishing() || activity.isDestroyed() ? null : activity;
            }
            if (!(current instanceof ContextWrapper)
                    || ((ContextWrapper) current).getBaseContext() == current) {
                return null;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private static boolean isOverflowAnchor(View view) {
        if (view == null || !view.isAttachedToWindow()) return false;
        String control = resourceName(view);
        // The view's own id must be more_btn or more_frame, and one of the view or its first 7
        // ancestors must be title_bar_root or include_title_bar.
        if (!control.equals("more_btn") && !control.equals("more_frame")) return false;
        for (int depth = 0; depth < 8; depth++) {
            String id = resourceName(view);
            if ("title_bar_root".equals(id) || "include_title_bar".equals(id)) return true;
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) return false;
            view = (View) parent;
        }
        return false;
    }

    private static String resourceName(View view) {
        // Views with no id, or with an id missing from resources, yield an empty string, which
        // matches none of the expected names.
        if (view.getId() == View.NO_ID) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException ignored) {
            return "";
        }
    }

    private static boolean isOwnItem(Object item) {
        // The marker is an Xposed additional field attached to the object, so only the instance
        // built in appendAction carries it.
        return item != null && Boolean.TRUE.equals(
                XposedHelpers.getAdditionalInstanceField(item, ITEM_MARKER));
    }

    /**
     * Resolved host types and members, fixed once resolve returns and shared by all three hooks.
     */
    private record Targets(
            Class<? extends Activity> activity,
            Class<?> item, Constructor<?> constructor, Method setTitle,
            Method build, Method setItems, Method getItems, Method show, Method click) {
    }
}
