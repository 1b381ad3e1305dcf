/*
 * Finds the hourly or daily forecast card in the host weather app's list and can scroll that list
 * to it, starting from a hero view whose parent is the list. The constructor resolves the card
 * layout ids and the title bar id from the host package. Every public method delegates to
 * navigate, which checks the thread and visibility, then uses reflection to confirm that the list,
 * its adapter and its items are the expected host classes. It then locates the single card with
 * the target layout. hostClass and method accept only classes from the list's own class loader,
 * and only public, non-static, non-native, non-bridge, non-synthetic methods whose return type
 * matches exactly. Any failure yields false, and only the first reflective failure per instance is
 * logged.
 */
package cc.valvonex.fkambientweather;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

final class WeatherDetailNavigation {
    private static final String WEATHER = "com.coloros.weather2";
    private static final String RECYCLER = "androidx.recyclerview.widget.RecyclerView";
    private static final String LINEAR_LAYOUT = "androidx.recyclerview.widget.LinearLayoutManager";
    private static final String WEATHER_LIST = "com.oplus.weather.widget.WeatherRecyclerView";
    private static final String BINDING_ADAPTER = "com.oplus.weather.main.recycler.BindingAdapter";
    private static final String BINDING_ITEM = "com.oplus.weather.main.recycler.BindingItem";
    /**
     * Adapters reporting more items than this are rejected outright.
     */
    private static final int MAX_CARDS = 128;

    private final View hero;
    private final int hourlyLayout;
    private final int dailyLayout;
    private final int titleBarId;
    /**
     * Set after the first reflective failure so that later failures on this instance stay silent.
     */
    private boolean reported;

    WeatherDetailNavigation(View hero) {
        this.hero = hero;
        Resources resources = hero.getResources();
        // getIdentifier returns 0 for a missing resource; navigate then returns false, and
        // topOffset skips the title bar.
        hourlyLayout = resources.getIdentifier("item_hourly_weather", "layout", WEATHER);
        dailyLayout = resources.getIdentifier("item_future_day_weather", "layout", WEATHER);
        titleBarId = resources.getIdentifier("include_title_bar", "id", WEATHER);
    }

    /**
     * The has* methods only confirm that exactly one matching card exists; they never scroll.
     */
    boolean hasHourly() {
        return navigate(hourlyLayout, false);
    }

    boolean hasDaily() {
        return navigate(dailyLayout, false);
    }

    boolean showHourly() {
        return navigate(hourlyLayout, true);
    }

    boolean showDaily() {
        return navigate(dailyLayout, true);
    }

    private boolean navigate(int targetLayout, boolean scroll) {
        // Views and RecyclerView state are touched here, so calls from any other thread are
        // refused.
        if (targetLayout == 0 || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        if (!hero.isAttachedToWindow() || !hero.isShown()) {
            return false;
        }
        ViewParent parent = hero.getParent();
        if (!(parent instanceof ViewGroup)) {
            return false;
        }
        ViewGroup list = (ViewGroup) parent;
        if (!WEATHER.equals(list.getContext().getPackageName())) {
            return false;
        }

        try {
            ClassLoader loader = list.getContext().getClassLoader();
            Class<?> recyclerClass = hostClass(WEATHER_LIST, loader);
            // Exact class equality is required, so a subclass of the host list is not accepted.
            if (list.getClass() != recyclerClass) {
                return false;
            }
            Class<?> adapterClass = hostClass(RECYCLER + "$Adapter", loader);
            Class<?> bindingAdapterClass = hostClass(BINDING_ADAPTER, loader);
            // Confirms in the host loader that the binding adapter really is a RecyclerView
            // adapter before getAdapter is trusted.
            if (!adapterClass.isAssignableFrom(bindingAdapterClass)) {
                return false;
            }

            Object adapter = method(recyclerClass, "getAdapter", adapterClass).invoke(list);
            if (adapter == null || adapter.getClass() != bindingAdapterClass) {
                return false;
            }
            Object cards = method(bindingAdapterClass, "getData", List.class).invoke(adapter);
            Object itemCount = method(bindingAdapterClass, "getItemCount", int.class).invoke(adapter);
            if (!(cards instanceof List)) {
                return false;
            }
            List<?> items = (List<?>) cards;
            // method() has already enforced an int return type, so invoke yields a boxed Integer.
            int count = (Integer) itemCount;
            // Requiring the data size to equal the item count lets a list index be used directly
            // as an adapter position.
            if (count <= 0 || count > MAX_CARDS || items.size() != count) {
                return false;
            }

            Class<?> bindingItemClass = hostClass(BINDING_ITEM, loader);
            Method layoutIdMethod = method(bindingItemClass, "getLayoutResourceId", int.class);
            int position = findCard(items, bindingItemClass, layoutIdMethod, targetLayout);
            if (position < 0) {
                return false;
            }
            // When not scrolling, finding the card is enough for success.
            return !scroll || scrollTo(list, recyclerClass, loader, position);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Only the exception's simple class name is logged, once per instance.
            if (!reported) {
                reported = true;
                Log.d("FKAmbientWeather", "Forecast navigation unavailable: "
                        + exception.getClass().getSimpleName());
            }
            return false;
        }
    }

    private static int findCard(
            List<?> cards,
            Class<?> bindingItemClass,
            Method layoutIdMethod,
            int targetLayout
    ) throws ReflectiveOperationException {
        // Returns -1 if any item is not a host BindingItem or if the layout matches twice. For
        // example, layouts [a, hourly, b] give 1, while [hourly, hourly] give -1.
        int target = -1;
        for (int index = 0; index < cards.size(); index++) {
            Object item = cards.get(index);
            if (!bindingItemClass.isInstance(item)
                    || item.getClass().getClassLoader() != bindingItemClass.getClassLoader()) {
                return -1;
            }
            if (((Integer) layoutIdMethod.invoke(item)) == targetLayout) {
                if (target != -1) return -1;
                target = index;
            }
        }
        return target;
    }

    private boolean scrollTo(
            ViewGroup list,
            Class<?> recyclerClass,
            ClassLoader loader,
            int position
    ) throws ReflectiveOperationException {
        Class<?> managerClass = hostClass(RECYCLER + "$LayoutManager", loader);
        Class<?> linearClass = hostClass(LINEAR_LAYOUT, loader);
        Method getManager = method(recyclerClass, "getLayoutManager", managerClass);
        Object manager = getManager.invoke(list);
        // The manager must be a host LinearLayoutManager, because scrollToPositionWithOffset is
        // called on that class below.
        if (!linearClass.isInstance(manager) || manager.getClass().getClassLoader() != loader) {
            return false;
        }

        Method canScrollVertically = method(managerClass, "canScrollVertically", boolean.class);
        // Horizontal layouts are refused, since the scroll math below is vertical only.
        if (!(Boolean) canScrollVertically.invoke(manager)) {
            return false;
        }
        int contentStartInList = topOffset(list);
        View view = (View) method(managerClass, "findViewByPosition", View.class, int.class)
                .invoke(manager, position);
        // For a card that is laid out and directly attached, it scrolls smoothly by the gap. For
        // example, decoratedTop 900, padding 0 and content start 160 give smoothScrollBy(0, 740),
        // which lifts the card to the target line.
        if (view != null && view.getParent() == list) {
            int decoratedTop = (Integer) method(managerClass, "getDecoratedTop", int.class, View.class)
                    .invoke(manager, view);
            int desiredContentOffset = list.getPaddingTop() + contentStartInList;
            int delta = decoratedTop - desiredContentOffset;
            if (delta != 0) {
                method(recyclerClass, "smoothScrollBy", void.class, int.class, int.class)
                        .invoke(list, 0, delta);
            }
        } else {
            // When the card is off screen, it jumps without animation so the card starts
            // contentStartInList below the list's start edge.
            method(linearClass, "scrollToPositionWithOffset", void.class, int.class, int.class)
                    .invoke(manager, position, contentStartInList);
        }
        return true;
    }

    private int topOffset(ViewGroup list) {
        int reserve = 0;
        // The title bar is looked up from the root view because it is not inside the list.
        View titleBar = titleBarId == 0 ? null : list.getRootView().findViewById(titleBarId);
        if (titleBar != null && titleBar.isShown()) {
            int[] titleLocation = new int[2];
            titleBar.getLocationInWindow(titleLocation);
            int titleBottom = titleLocation[1] + titleBar.getHeight();
            int[] listLocation = new int[2];
            list.getLocationInWindow(listLocation);
            // This is how far the title bar reaches below the list's padded top, never negative.
            // For example, a title bottom at 200 with the list at 40 and no padding reserves 160.
            reserve = Math.max(0, titleBottom - listLocation[1] - list.getPaddingTop());
        }
        float density = list.getResources().getDisplayMetrics().density;
        // Adds an 8dp gap; at density 2.75 that is round(22.0) = 22 px.
        return reserve + Math.round(density * 8f);
    }

    private static Class<?> hostClass(String name, ClassLoader loader) throws ClassNotFoundException {
        Class<?> type = Class.forName(name, false, loader);
        // Rejects a class that resolves through a parent loader, for example a same-named class
        // seen by the module or the boot loader.
        if (type.getClassLoader() != loader) {
            throw new ClassNotFoundException(name);
        }
        return type;
    }

    private static Method method(Class<?> type, String name, Class<?> result, Class<?>... parameters)
            throws NoSuchMethodException {
        // getMethod also finds inherited public methods, which is why the declaring class's loader
        // is checked separately below.
        Method method = type.getMethod(name, parameters);
        int modifiers = method.getModifiers();
        if (method.getReturnType() != result
                || method.getDeclaringClass().getClassLoader() != type.getClassLoader()
                || !Modifier.isPublic(modifiers)
                || Modifier.isStatic(modifiers)
                || Modifier.isNative(modifiers)
                || method.isBridge()
                || method.isSynthetic()) {
            // Thrown as NoSuchMethodException so that navigate's catch handles a rejected method
            // like a missing one.
            throw new NoSuchMethodException(name);
        }
        return method;
    }
}
