// Stand-in for the Xposed framework's helpers: the framework itself is served by no registry. Only
// the additional instance fields the app's modules use: values kept per object (by identity) for as
// long as the object lives.
package de.robv.android.xposed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores extra named values per object, keyed by identity and purged after the object is
 * collected; a null name is accepted here, while Xposed throws NullPointerException and keys
 * objects by equals.
 */
public final class XposedHelpers {
    private static final Map<Key, Map<String, Object>> FIELDS = new HashMap<>();
    private static final ReferenceQueue<Object> GONE = new ReferenceQueue<>();

    private XposedHelpers() { }

    public static synchronized Object setAdditionalInstanceField(Object target, String name, Object value) {
        purge();
        return FIELDS.computeIfAbsent(new Key(target, GONE), key -> new HashMap<>()).put(name, value);
    }

    public static synchronized Object getAdditionalInstanceField(Object target, String name) {
        purge();
        var fields = FIELDS.get(new Key(target, null));
        return fields == null ? null : fields.get(name);
    }

    public static synchronized Object removeAdditionalInstanceField(Object target, String name) {
        purge();
        var fields = FIELDS.get(new Key(target, null));
        return fields == null ? null : fields.remove(name);
    }

    private static void purge() {
        for (Reference<?> gone; (gone = GONE.poll()) != null; ) FIELDS.remove(gone);
    }

    private static final class Key extends WeakReference<Object> {
        private final int hash;

        Key(Object target, ReferenceQueue<Object> queue) {
            super(target, queue);
            if (target == null) throw new NullPointerException("object must not be null");
            hash = System.identityHashCode(target);
        }

        @Override public int hashCode() {
            return hash;
        }

        @Override public boolean equals(Object other) {
            return other == this || other instanceof Key key && key.hash == hash
                    && get() != null && key.get() == get();
        }
    }
}
