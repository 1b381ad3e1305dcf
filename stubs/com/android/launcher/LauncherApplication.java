// Stand-in for the launcher app com.android.launcher (served by no registry): its Application,
// which reports the launcher's package name as the real one does.
package com.android.launcher;

import android.app.Application;

public class LauncherApplication extends Application {
    @Override public String getPackageName() {
        return "com.android.launcher";
    }
}
