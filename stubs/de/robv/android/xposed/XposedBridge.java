// Stand-in for the Xposed framework's bridge: the framework itself is served by no registry.
// hookMethod records callbacks per method; a stand-in host runs its hooked methods through
// invokeHooked, which calls the callbacks around the original body.
package de.robv.android.xposed;

import android.util.Log;

import java.lang.reflect.Member;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    private static final Map<Member, List<XC_MethodHook>> HOOKS = new ConcurrentHashMap<>();

    private XposedBridge() { }

    public static void log(String text) {
        Log.i("Xposed", text);
    }

    public static XC_MethodHook.Unhook hookMethod(Member method, XC_MethodHook callback) {
        if (method == null || callback == null) throw new IllegalArgumentException("method and callback are required");
        ((CopyOnWriteArrayList<XC_MethodHook>) HOOKS.computeIfAbsent(method,
                key -> new CopyOnWriteArrayList<>())).addIfAbsent(callback);
        return callback.new Unhook(method);
    }

    static void unhook(Member method, XC_MethodHook callback) {
        var hooks = HOOKS.get(method);
        if (hooks != null) hooks.remove(callback);
    }

    /** The body of a hooked method, called with the (possibly rewritten) arguments. */
    public interface Original {
        Object call(Object[] args) throws Throwable;
    }

    /**
     * Runs method's before callbacks in the order they were hooked, then the original unless one
     * of them set a result, then the after callbacks in reverse order. A failing callback is
     * logged and skipped, as a module fault must not break the host.
     */
    public static Object invokeHooked(Member method, Object thisObject, Object[] args,
                                      Original original) throws Throwable {
        List<XC_MethodHook> hooks = HOOKS.getOrDefault(method, List.of());
        if (hooks.isEmpty()) return original.call(args);
        XC_MethodHook[] callbacks = hooks.toArray(new XC_MethodHook[0]);
        var param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;
        for (XC_MethodHook callback : callbacks) {
            try { callback.beforeHookedMethod(param); }
            catch (Throwable fault) { log("before " + method.getName() + " failed: " + fault); }
            if (param.returnEarly) break;
        }
        if (!param.returnEarly) {
            try { param.result = original.call(param.args); }
            catch (Throwable fault) { param.throwable = fault; }
        }
        for (int index = callbacks.length - 1; index >= 0; index--) {
            try { callbacks[index].afterHookedMethod(param); }
            catch (Throwable fault) { log("after " + method.getName() + " failed: " + fault); }
        }
        if (param.throwable != null) throw param.throwable;
        return param.result;
    }
}
