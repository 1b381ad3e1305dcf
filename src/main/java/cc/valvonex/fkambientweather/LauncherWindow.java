package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/** Looks up the launcher window's content frame without forcing the window to build its views. */
final class LauncherWindow {
    private LauncherWindow() { }

    /** Null while the activity has no window or its decor has not been made yet. */
    static View findContent(Activity activity) {
        Window window = activity.getWindow();
        View decor = window == null ? null : window.peekDecorView();
        return decor == null ? null : decor.findViewById(android.R.id.content);
    }
}
