// Stand-in for the Xposed framework's load-package callback type: the framework itself is served by
// no registry. Holds only what the app's module entry uses.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam param) throws Throwable;
}
