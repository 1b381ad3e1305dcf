// Stand-in for DexKit's MethodMatcher (org.luckypray.dexkit.query.matchers): each criterion this
// app sets must hold; type names are Java names ("int", "java.lang.String", "a.B$C"), a null
// parameter type matches any type, and strings must be used exactly as given.
package org.luckypray.dexkit.query.matchers;

import org.luckypray.dexkit.result.MethodData;
import org.objectweb.asm.Type;

import java.util.ArrayList;
import java.util.List;

public final class MethodMatcher {
    private String declaredClass, name, returnType;
    private String[] paramTypes;
    private int paramCount = -1;
    private final List<String> strings = new ArrayList<>();
    private final List<MethodMatcher> invokes = new ArrayList<>();
    private final List<FieldMatcher> fields = new ArrayList<>();

    public static MethodMatcher create() {
        return new MethodMatcher();
    }

    public MethodMatcher declaredClass(String value) {
        declaredClass = value;
        return this;
    }

    public MethodMatcher name(String value) {
        this.name = value;
        return this;
    }

    public MethodMatcher paramCount(int value) {
        paramCount = value;
        return this;
    }

    public MethodMatcher paramTypes(String... values) {
        paramTypes = values;
        return this;
    }

    public MethodMatcher paramTypes(Class<?>... values) {
        paramTypes = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            paramTypes[i] = values[i] == null ? null : values[i].getTypeName();
        }
        return this;
    }

    public MethodMatcher returnType(String value) {
        returnType = value;
        return this;
    }

    public MethodMatcher returnType(Class<?> value) {
        return returnType(value.getTypeName());
    }

    public MethodMatcher usingStrings(String... values) {
        strings.addAll(List.of(values));
        return this;
    }

    public MethodMatcher addInvoke(MethodMatcher value) {
        invokes.add(value);
        return this;
    }

    public MethodMatcher addUsingField(FieldMatcher value) {
        fields.add(value);
        return this;
    }

    /**
     * Matches a method by its signature and, when body is given, by what its code uses. A called
     * method is matched by its signature alone, with its own body when the search holds it.
     */
    public boolean matches(String owner, String methodName, String descriptor, MethodData body) {
        Type[] parameters = Type.getArgumentTypes(descriptor);
        if ((declaredClass != null && !declaredClass.equals(owner))
                || (name != null && !name.equals(methodName))
                || (paramCount >= 0 && paramCount != parameters.length)
                || (returnType != null
                && !returnType.equals(Type.getReturnType(descriptor).getClassName()))) return false;
        if (paramTypes != null) {
            if (paramTypes.length != parameters.length) return false;
            for (int i = 0; i < parameters.length; i++) {
                if (paramTypes[i] != null && !paramTypes[i].equals(parameters[i].getClassName())) return false;
            }
        }
        if (strings.isEmpty() && invokes.isEmpty() && fields.isEmpty()) return true;
        if (body == null || !body.strings.containsAll(strings)) return false;
        for (MethodMatcher invoke : invokes) {
            if (body.invokes.stream().noneMatch(call -> invoke.matches(call[0], call[1], call[2], body.callee(call)))) return false;
        }
        for (FieldMatcher field : fields) {
            if (body.fields.stream().noneMatch(use -> field.matches(use[0], use[1], use[2]))) return false;
        }
        return true;
    }
}
