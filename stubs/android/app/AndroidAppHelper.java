// Stand-in for the Xposed framework's AndroidAppHelper (shipped with the framework, not with
// Android): the framework itself is served by no registry. Only currentApplication.
package android.app;

public final class AndroidAppHelper {
    private AndroidAppHelper() { }

    /** The Application of this process, or null while none has been created yet. */
    public static Application currentApplication() {
        return ActivityThread.currentApplication();
    }
}
