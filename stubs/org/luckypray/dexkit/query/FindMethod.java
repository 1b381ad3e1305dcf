// Stand-in for DexKit's FindMethod query (org.luckypray.dexkit.query): the packages to search and
// the matcher, as this app sets them.
package org.luckypray.dexkit.query;

import org.luckypray.dexkit.query.matchers.MethodMatcher;

public final class FindMethod {
    private String[] packages = {};
    private MethodMatcher matcher = MethodMatcher.create();

    public static FindMethod create() {
        return new FindMethod();
    }

    public FindMethod searchPackages(String... names) {
        packages = names;
        return this;
    }

    public FindMethod matcher(MethodMatcher value) {
        matcher = value;
        return this;
    }

    public MethodMatcher matcher() {
        return matcher;
    }

    /** True when the class lies in one of the searched packages or their subpackages. */
    public boolean covers(String className) {
        if (packages.length == 0) return true;
        for (String name : packages) {
            if (className.startsWith(name + ".")) return true;
        }
        return false;
    }
}
