// Stand-in for the Xposed framework's load-package callback holder: the framework itself is served
// by no registry. Only the parameter object that the app's modules read.
package de.robv.android.xposed.callbacks;

import android.content.pm.ApplicationInfo;

public final class XC_LoadPackage {
    private XC_LoadPackage() { }

    /** The package being loaded into a process, as the host (or a test playing it) describes it. */
    public static final class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
        public ApplicationInfo appInfo;
    }
}
