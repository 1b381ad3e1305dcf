// Stand-in for DexKit's FieldMatcher (org.luckypray.dexkit.query.matchers): a field reference is
// matched by its declaring class, name and type, each only when set.
package org.luckypray.dexkit.query.matchers;

import org.objectweb.asm.Type;

public final class FieldMatcher {
    private String declaredClass, name, type;

    public static FieldMatcher create() {
        return new FieldMatcher();
    }

    public FieldMatcher declaredClass(String value) {
        declaredClass = value;
        return this;
    }

    public FieldMatcher name(String value) {
        this.name = value;
        return this;
    }

    public FieldMatcher type(String value) {
        type = value;
        return this;
    }

    boolean matches(String owner, String fieldName, String descriptor) {
        return (declaredClass == null || declaredClass.equals(owner))
                && (name == null || name.equals(fieldName))
                && (type == null || type.equals(Type.getType(descriptor).getClassName()));
    }
}
