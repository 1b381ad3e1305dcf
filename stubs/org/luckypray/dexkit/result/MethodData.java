// Stand-in for DexKit's MethodData (org.luckypray.dexkit.result): one method of the searched
// classes, with the strings it loads and the methods and fields it refers to.
package org.luckypray.dexkit.result;

import org.objectweb.asm.Type;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MethodData {
    public final String className, name, descriptor;
    public final Set<String> strings;
    /** Each entry holds owner class name, method name and descriptor. */
    public final List<String[]> invokes;
    /** Each entry holds owner class name, field name and descriptor. */
    public final List<String[]> fields;
    /** Every method read with this one, by owner, name and descriptor. */
    private final Map<String, MethodData> index;

    public MethodData(String className, String name, String descriptor, Set<String> strings,
                      List<String[]> invokes, List<String[]> fields, Map<String, MethodData> index) {
        this.className = className;
        this.name = name;
        this.descriptor = descriptor;
        this.strings = strings;
        this.invokes = invokes;
        this.fields = fields;
        this.index = index;
        index.put(className + '.' + name + descriptor, this);
    }

    /** The method that call (owner, name, descriptor) refers to, or null when it was not read. */
    public MethodData callee(String[] call) {
        return index.get(call[0] + '.' + call[1] + call[2]);
    }

    public Method getMethodInstance(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
        Type[] types = Type.getArgumentTypes(descriptor);
        Class<?>[] parameters = new Class<?>[types.length];
        for (int i = 0; i < types.length; i++) parameters[i] = load(types[i], loader);
        return Class.forName(className, false, loader).getDeclaredMethod(name, parameters);
    }

    private static Class<?> load(Type type, ClassLoader loader) throws ClassNotFoundException {
        return switch (type.getSort()) {
            case Type.BOOLEAN -> boolean.class;
            case Type.CHAR -> char.class;
            case Type.BYTE -> byte.class;
            case Type.SHORT -> short.class;
            case Type.INT -> int.class;
            case Type.FLOAT -> float.class;
            case Type.LONG -> long.class;
            case Type.DOUBLE -> double.class;
            default -> Class.forName(type.getDescriptor().startsWith("[")
                    ? type.getDescriptor().replace('/', '.') : type.getClassName(), false, loader);
        };
    }
}
