/*
 * Shrinks the bottom padding of the adapted today-weather hero view to a compact value of about
 * 4dp, and can put it back. install uses DexKit and reflection to confirm that the binding's
 * executeBindings still sets this padding through ViewBindingAdapter.setPaddingBottom. It then
 * hooks that static setter, so data-binding passes get the compact value in place of the stock
 * dimension. apply does the same for padding already on the view, and restore undoes it. All three
 * share the APPLIED map of original and compact values, which is touched only on the main thread,
 * and the available flag, which stays false unless the hook was installed.
 */
package cc.valvonex.fkambientweather;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

import org.luckypray.dexkit.DexKitBridge;
import org.luckypray.dexkit.query.FindMethod;
import org.luckypray.dexkit.query.matchers.FieldMatcher;
import org.luckypray.dexkit.query.matchers.MethodMatcher;
import org.luckypray.dexkit.result.MethodDataList;

// One explicit class-signature gate: fail closed rather than hooking a guessed method.
final class WeatherOverviewSpacing {
    private static final String BINDING = "com.oplus.weather.databinding.ItemTodayWeatherBinding";
    private static final String ADAPTER = "androidx.databinding.adapters.ViewBindingAdapter";
    /**
     * Views are keyed weakly so recorded views can still be collected. A WeakHashMap is not
     * synchronized, which is why every path that touches it returns early off the main thread.
     */
    private static final WeakHashMap<View, Padding> APPLIED = new WeakHashMap<>();

    /**
     * Set only after both signature checks pass and the hook is in place. It is volatile so the
     * write is visible to whichever thread runs the hook or apply.
     */
    private static volatile boolean available;

    private WeatherOverviewSpacing() {
    }

    static void install(DexKitBridge dex, ClassLoader loader) {
        try {
            MethodMatcher setter = MethodMatcher.create()
                .declaredClass("androidx.databinding.adapters.ViewBindingAdapter")
                .name("setPaddingBottom")
                .paramTypes("android.view.View", "float")
                .returnType("void");
            // The binder is described by what it does: a no-argument void method in the binding
            // package that reads rootLayout and mItem, fetches a dimension and calls the padding
            // setter.
            MethodDataList binder = dex.findMethod(FindMethod.create()
                .searchPackages("com.oplus.weather.databinding")
                .matcher(MethodMatcher.create()
                    .paramCount(0)
                    .returnType("void")
                    .addUsingField(FieldMatcher.create()
                        .declaredClass(BINDING)
                        .name("rootLayout")
                        .type("androidx.constraintlayout.widget.ConstraintLayout"))
                    .addUsingField(FieldMatcher.create()
                        .declaredClass(BINDING)
                        .name("mItem")
                        .type("com.oplus.weather.main.view.itemview.TodayWeatherItem"))
                    .addInvoke(MethodMatcher.create()
                        .declaredClass("android.content.res.Resources")
                        .name("getDimension")
                        .paramTypes("int")
                        .returnType("float"))
                    .addInvoke(setter)));
            // Both zero and several matches abort, so no hook is placed on an ambiguous result.
            if (binder.size() != 1) {
                throw new IllegalStateException(
                    "hero padding binding matched " + binder.size() + " methods");
            }
            Method method = binder.get(0).getMethodInstance(loader);
            Class<?> binding = Class.forName(BINDING, false, loader);
            int modifiers = method.getModifiers();
            // The match is only a gate and is never hooked itself. It must be an instance
            // executeBindings declared on a subclass of the binding class from the app's own
            // loader.
            if (method.getDeclaringClass().getClassLoader() != loader
                || !binding.isAssignableFrom(method.getDeclaringClass())
                || !method.getName().equals("executeBindings")
                || method.getReturnType() != void.class || method.getParameterCount() != 0
                || Modifier.isStatic(modifiers) || Modifier.isAbstract(modifiers) || Modifier.isNative(modifiers)) {
                throw new IllegalStateException("hero padding binding signature changed");
            }
            Class<?> adapter = Class.forName(ADAPTER, false, loader);
            Method bind = adapter.getDeclaredMethod("setPaddingBottom", View.class, float.class);
            int setterModifiers = bind.getModifiers();
            if (adapter.getClassLoader() != loader || bind.getReturnType() != void.class
                || !Modifier.isPublic(setterModifiers) || !Modifier.isStatic(setterModifiers)
                || Modifier.isNative(setterModifiers)) {
                throw new IllegalStateException("binding padding setter signature changed");
            }
            // The shared static setter is hooked instead, so every call passes through this filter
            // and only the hero's stock spacing values are rewritten.
            XposedBridge.hookMethod(bind, new XC_MethodHook() {
                @Override
                protected void beforeHookedMethod(MethodHookParam param) {
                    if (!available || !mainThread() || !(param.args[0] instanceof View view)
                        || !(param.args[1] instanceof Float bottom)
                        || !WeatherOverviewLayout.isAdaptedHero(view)) {
                        return;
                    }
                    Dimensions dimensions = dimensions(view);
                    if (dimensions == null) {
                        return;
                    }
                    // Any value other than the two stock dimensions means the binding set a custom
                    // padding. Any earlier record is dropped and the call goes through unchanged.
                    if (Float.compare(bottom, dimensions.extended) != 0
                        && Float.compare(bottom, dimensions.regular) != 0) {
                        APPLIED.remove(view);
                        return;
                    }
                    // The original is stored rounded to whole pixels, as View padding holds it;
                    // for example, 42.6f is stored as 43.
                    APPLIED.put(view, new Padding(Math.round(bottom), dimensions.compact));
                    // Rewriting the argument makes the real setter apply the compact value.
                    param.args[1] = (float) dimensions.compact;
                }
            });
            // Set last, so apply and the hook stay inert if any earlier step threw.
            available = true;
            XposedBridge.log("FKAmbientWeather: overview spacing hook installed");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            XposedBridge.log("FKAmbientWeather: overview spacing skipped: " + error.getMessage());
        }
    }

    static void apply(View hero) {
        if (!available || !mainThread() || !WeatherOverviewLayout.isAdaptedHero(hero)) {
            return;
        }
        Dimensions dimensions = dimensions(hero);
        // Padding is an int, so the float dimensions are rounded before comparing. A padding
        // already changed to some other value is left alone.
        int current = hero.getPaddingBottom();
        if (dimensions == null || (current != Math.round(dimensions.extended)
            && current != Math.round(dimensions.regular))) {
            return;
        }
        // Recording before setting tells restore which value to return to.
        Padding padding = new Padding(current, dimensions.compact);
        APPLIED.put(hero, padding);
        setBottom(hero, padding.compact);
    }

    static void restore(View hero) {
        if (!mainThread()) {
            return;
        }
        // The record is removed even when nothing is reset, so a stale entry cannot trigger a
        // later restore.
        Padding padding = APPLIED.remove(hero);
        // Only a padding still at the compact value is reset, so a value the app set since then
        // survives. No available check is needed, because the map stays empty when nothing was
        // applied.
        if (padding != null && hero.getPaddingBottom() == padding.compact) {
            setBottom(hero, padding.original);
        }
    }

    private static Dimensions dimensions(View view) {
        Resources resources = view.getResources();
        String packageName = view.getContext().getPackageName();
        // Both dimensions are looked up by name in the view's own package. getIdentifier returns 0
        // for a missing name, which turns the feature off for this view.
        int extendedId = resources.getIdentifier(
            "weather_today_item_add_space", "dimen", packageName);
        int regularId = resources.getIdentifier(
            "weather_today_item_space", "dimen", packageName);
        if (extendedId == 0 || regularId == 0) {
            return null;
        }
        try {
            float extended = resources.getDimension(extendedId);
            float regular = resources.getDimension(regularId);
            // The compact target is 4dp in pixels; for example, a density of 2.75 gives
            // round(11.0) = 11.
            int minimum = Math.round(4f * resources.getDisplayMetrics().density);
            // The extended spacing must be at least the regular one, and the regular one must lie
            // above the compact target.
            if (extended < regular || regular <= minimum) {
                return null;
            }
            return new Dimensions(extended, regular, minimum);
        } catch (Resources.NotFoundException ignored) {
            return null;
        }
    }

    private static void setBottom(View view, int bottom) {
        // Keeps whichever padding mode the view uses and changes only the bottom side, leaving the
        // start/end or left/right values untouched.
        if (view.isPaddingRelative()) {
            view.setPaddingRelative(
                view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), bottom);
        } else {
            view.setPadding(
                view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
        }
    }

    private static boolean mainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * compact holds the 4dp pixel target, not a resource value.
     */
    private record Dimensions(float extended, float regular, int compact) {
    }

    /**
     * original is the rounded stock bottom padding to put back. compact is the value applied, used
     * to check that nothing changed the padding since.
     */
    private record Padding(int original, int compact) {
    }
}
