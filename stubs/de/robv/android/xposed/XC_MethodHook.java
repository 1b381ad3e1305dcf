// Stand-in for the Xposed framework's method-hook callback: the framework itself is served by no
// registry. Callbacks run through XposedBridge.invokeHooked when a stand-in host's hooked method
// runs.
package de.robv.android.xposed;

import java.lang.reflect.Member;
import java.util.HashMap;
import java.util.Map;

public class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable { }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable { }

    /** One call of a hooked method: its receiver, its arguments and its outcome so far. */
    public static final class MethodHookParam {
        public Object thisObject;
        public Object[] args;
        Object result;
        Throwable throwable;
        boolean returnEarly;
        private Map<String, Object> extras;

        /** Before the method: skips it and returns value. After it: replaces its result. */
        public void setResult(Object value) {
            result = value;
            throwable = null;
            returnEarly = true;
        }

        public boolean hasThrowable() {
            return throwable != null;
        }

        public Object getObjectExtra(String key) {
            return extras == null ? null : extras.get(key);
        }

        public void setObjectExtra(String key, Object value) {
            if (extras == null) extras = new HashMap<>();
            extras.put(key, value);
        }
    }

    /** Handle of one installed hook. */
    public final class Unhook {
        private final Member method;

        Unhook(Member method) {
            this.method = method;
        }

        public void unhook() {
            XposedBridge.unhook(method, XC_MethodHook.this);
        }
    }
}
