// Stand-in for the Xposed framework's zygote-start callback type: the framework itself is served by
// no registry. Holds only what the app's module entry uses.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startup) throws Throwable;

    /** What the framework hands a module when the zygote starts: where the module's APK lies. */
    final class StartupParam {
        public String modulePath;
    }
}
