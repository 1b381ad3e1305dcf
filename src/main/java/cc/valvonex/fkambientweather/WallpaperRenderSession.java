/*
 * Renders a WallpaperSceneView onto a caller-supplied Surface by creating a private virtual
 * display backed by that surface and showing a Presentation window on it. open builds a session
 * and attaches it, and if attaching throws, it closes the partly built session and rethrows. The
 * virtual display's pause and resume callbacks combine with the caller's setActive requests so the
 * scene is active only when it is wanted and the display is not paused. changed runs after each
 * pause or resume, and failed runs when the display stops or the presentation is dismissed while
 * still open. close tears everything down once, and the closed flag silences any callbacks that
 * arrive afterwards.
 */
package cc.valvonex.fkambientweather;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

import org.json.JSONObject;

final class WallpaperRenderSession {
    private final Runnable changed;
    private final Runnable failed;
    private VirtualDisplay display;
    private Presentation presentation;
    private WallpaperSceneView view;
    /**
     * Holds the caller's last setActive request so onResumed can restore it; paused mirrors the
     * virtual display's pause state.
     */
    private boolean desiredActive;
    private boolean paused;
    /**
     * Set only by close and never cleared; callbacks and public methods check it so nothing
     * reaches the view after teardown.
     */
    private boolean closed;

    private WallpaperRenderSession(Runnable changed, Runnable failed) {
        this.changed = changed;
        this.failed = failed;
    }

    /**
     * close null-checks every field, so it can release whatever attach created before it threw.
     */
    static WallpaperRenderSession open(Context context,
                                       Surface surface,
                                       int width,
                                       int height,
                                       int densityDpi,
                                       int sessionId,
                                       Runnable changed,
                                       Runnable failed) throws IOException {
        WallpaperRenderSession session = new WallpaperRenderSession(changed, failed);
        try {
            session.attach(context, surface, width, height, densityDpi, sessionId);
            return session;
        } catch (RuntimeException | IOException exception) {
            session.close();
            throw exception;
        }
    }

    private void attach(Context context,
                        Surface surface,
                        int width,
                        int height,
                        int densityDpi,
                        int sessionId) throws IOException {
        DisplayManager displays = context.getSystemService(DisplayManager.class);
        if (displays == null) {
            throw new IllegalStateException("Display manager unavailable");
        }
        // These callbacks are delivered on the main looper through the Handler passed to
        // createVirtualDisplay below.
        VirtualDisplay.Callback lifecycle = new VirtualDisplay.Callback() {
            @Override
            public void onPaused() {
                if (closed) {
                    return;
                }
                paused = true;
                if (view != null) {
                    view.setActive(false);
                }
                changed.run();
            }

            @Override
            public void onResumed() {
                if (closed) {
                    return;
                }
                paused = false;
                if (view != null) {
                    view.setActive(desiredActive);
                }
                changed.run();
            }

            @Override
            public void onStopped() {
                if (!closed) {
                    failed.run();
                }
            }
        };
        // PRESENTATION allows a Presentation to be shown on this display, and OWN_CONTENT_ONLY
        // keeps it from mirroring other displays; sessionId gives each session a distinct display
        // name.
        display = displays.createVirtualDisplay("AmbientWeatherWallpaper-" + sessionId,
                width,
                height,
                densityDpi,
                surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                        | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                lifecycle,
                new Handler(Looper.getMainLooper()));
        if (display == null) {
            throw new IllegalStateException("Private display unavailable");
        }
        presentation = new Presentation(context, display.getDisplay(), android.R.style.Theme_Material_NoActionBar);
        Window window = presentation.getWindow();
        if (window == null) {
            throw new IllegalStateException("Presentation window unavailable");
        }
        // The window and the content frame share one background colour, so any area the scene has
        // not drawn yet shows that colour; the zero dim amount and the cleared FLAG_DIM_BEHIND
        // keep the window from dimming what lies behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.rgb(22, 39, 58)));
        window.setDimAmount(0f);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Non-interactive, hardware-accelerated window covering the whole virtual display
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        window.setDecorFitsSystemWindows(false);
        view = new WallpaperSceneView(presentation.getContext(), failed, changed);
        FrameLayout content = new FrameLayout(presentation.getContext());
        content.setBackgroundColor(Color.rgb(22, 39, 58));
        content.addView(view, new FrameLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
        presentation.setContentView(content);
        // A dismissal that close did not cause is reported as a failure; close clears this
        // listener before it dismisses the presentation itself.
        presentation.setOnDismissListener(dialog -> {
            if (!closed) {
                failed.run();
            }
        });
        presentation.show();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        if (window.getInsetsController() != null) {
            window.getInsetsController().hide(WindowInsets.Type.systemBars());
        }
        // The scene is loaded last, after its view is in the content hierarchy and the
        // presentation has been shown.
        view.loadScene();
    }

    void configure(JSONObject settings, JSONObject weather) {
        if (!closed && view != null) {
            view.configure(settings);
            view.updateWeather(weather);
        }
    }

    /**
     * The view is active only when it is both requested and unpaused; for example, setActive(true)
     * during a pause leaves the view inactive, and the later onResumed activates it from
     * desiredActive.
     */
    void setActive(boolean active) {
        desiredActive = active;
        if (!closed && view != null) {
            view.setActive(active && !paused);
        }
    }

    WallpaperSceneView scene() {
        return view;
    }

    /**
     * Returns INVALID_DISPLAY before the display exists or after close has released it.
     */
    int displayId() {
        VirtualDisplay current = display;
        return current == null ? Display.INVALID_DISPLAY : current.getDisplay().getDisplayId();
    }

    /**
     * Ready means open, not paused, and the scene view reports that its page has loaded.
     */
    boolean isReady() {
        return !closed && !paused && view != null && view.isPageReady();
    }

    /**
     * Tears down in order: the view is detached and disposed, then the presentation is dismissed
     * with its listener removed so failed does not fire, then the display is released. Each field
     * is nulled before its teardown, and each step swallows RuntimeException so the later steps
     * still run.
     */
    void close() {
        if (closed) {
            return;
        }
        closed = true;
        desiredActive = false;
        WallpaperSceneView currentView = view;
        view = null;
        if (currentView != null) {
            try {
                ViewParent parent = currentView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(currentView);
                }
            } catch (RuntimeException ignored) {
            }
            try {
                currentView.dispose();
            } catch (RuntimeException ignored) {
            }
        }
        Presentation currentPresentation = presentation;
        presentation = null;
        if (currentPresentation != null) {
            currentPresentation.setOnDismissListener(null);
            try {
                currentPresentation.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
        VirtualDisplay currentDisplay = display;
        display = null;
        if (currentDisplay != null) {
            try {
                currentDisplay.release();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
