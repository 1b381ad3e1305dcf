/*
 * Builds and wires one activity's ambient weather layer. A web scene view and a deposits overlay
 * are stacked on the content frame, and listeners connect the page to surface tracking, stage
 * tint, overview layout and card glass. The activity's resume and pause drive setActive, while its
 * destruction or a crashed renderer runs dispose. Weather updates and layout changes both end in
 * applyPalette, so tint, overview and glass follow whichever arrived last. The entry points that
 * act on the view check disposed first and do nothing after teardown.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.app.Application;
import android.graphics.Insets;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.List;

import org.json.JSONObject;

/**
 * The weather app's ambient layer for one activity: the scene page over the content, the native
 * deposits over it, and the host-side parts that follow the weather and the page's settings (stage
 * tint, overview layout, card glass). Weather is also published to the wallpaper.
 */
final class WeatherPanel {
    private final Activity activity;
    private final AmbientWebView view;
    private final NativeWeatherDeposits deposits;
    private final NativeWeatherSurfaces surfaces;
    private final WeatherStageTint stage;
    private final WeatherOverviewLayout overview;
    private final WeatherCardGlass glass;
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) { setActive(true); }
        @Override public void onActivityPaused(Activity activity) { setActive(false); }
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) { dispose(); }
    };

    private JSONObject weather = new JSONObject();
    /**
     * Null until the page first reports a layout; applyPalette then uses the weather's own scene
     * and the "auto" theme.
     */
    private WeatherSettingsBridge.Layout layout;
    /**
     * Set once by dispose and never cleared; callbacks and entry points check it, so calls
     * arriving after teardown are ignored.
     */
    private boolean disposed;

    WeatherPanel(Activity activity, String html, JSONObject weather) {
        this.activity = activity;
        // A crashed renderer cannot be reused: the panel gives up, and the module replaces it.
        view = new AmbientWebView(activity, this::dispose);
        surfaces = new NativeWeatherSurfaces(activity, view, view::updateSurfaces,
                view::onNativeScrollStopped, view::moveSurfaces);
        // Deposits follow the surfaces as they are attached now.
        deposits = new NativeWeatherDeposits(activity, new NativeWeatherDeposits.AnchorResolver() {
            @Override
            public void beginFrame() {
                // The deposits overlay calls this once per draw, before that draw's resolve calls.
                surfaces.beginAttachmentFrame();
            }

            @Override
            public boolean resolve(int bindingId, RectF localFrame, RectF revealFrame) {
                return surfaces.resolveAttachment(bindingId, localFrame, revealFrame);
            }
        });
        stage = new WeatherStageTint(activity);
        glass = new WeatherCardGlass(stage);
        overview = new WeatherOverviewLayout(activity, glass::setDetailPanel, glass::setMetricTiles);
        // Each canopy change redraws every glass card, since the glass paints the stage backdrop.
        stage.setCanopyChangeListener(glass::invalidate);
        surfaces.setGlassCardsListener(glass::setHostCards);
        view.setNativeDepositsListener(deposits::updateDeposits);
        view.setNativeCanopyHandler(stage::updateBackCanopy);
        view.setGlassListener(glass::setStyle);
        view.setLayoutListener(this::applyLayout);
        // The view fills the content frame, so the system bar sizes are forwarded to the page as
        // scene insets; the insets are returned untouched.
        view.setOnApplyWindowInsetsListener((target, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            view.setSceneInsets(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // The overlay only draws, so accessibility services skip it.
        deposits.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view, so it draws above the scene.
        content.addView(deposits, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.loadScene(html);
        // Registered on the activity itself, so only this activity's lifecycle events reach the
        // panel.
        activity.registerActivityLifecycleCallbacks(lifecycle);
        // The module makes a panel for a resumed activity.
        setActive(true);
        // An empty object skips the first update, so nothing is pushed or published until real
        // weather arrives.
        if (weather.length() > 0) updateWeather(weather);
    }

    boolean isDisposed() {
        return disposed;
    }

    void updateWeather(JSONObject value) {
        if (disposed) return;
        weather = value;
        view.updateWeather(value);
        overview.updateWeather(value);
        applyPalette();
        WallpaperWeatherPublisher.publish(activity, value);
    }

    void openEffects() {
        if (!disposed) view.openControls();
    }

    /** The page follows the finger through the host's own touches; the host keeps them. */
    boolean onNativeTouch(MotionEvent event) {
        if (!disposed) view.onNativeTouch(event);
        // Returning false leaves the event to the host's own handling.
        return false;
    }

    /** True when back closed the page's controls. */
    boolean handleBack() {
        return !disposed && view.closeControls();
    }

    private void setActive(boolean active) {
        if (disposed) return;
        view.setSceneActive(active);
        overview.setActive(active);
        if (active) surfaces.start();
        else {
            surfaces.stop();
            // With no deposits, the overlay's onDraw returns early and stops requesting animation
            // frames.
            deposits.clearDeposits();
        }
    }

    private void applyLayout(WeatherSettingsBridge.Layout value) {
        if (disposed) return;
        layout = value;
        // Only the "ambient" style turns the overview's ambient sections on; any other style value
        // turns them off.
        overview.setSections("ambient".equals(value.style()), value.details());
        glass.setTargets(value.metricGlass(), value.detailsGlass());
        view.setBackCanopyEnabled(value.canopyOn() && "back".equals(value.canopyLayer()));
        applyPalette();
    }

    /** A fixed scene from the settings wins over the weather's own; the theme picks the tone. */
    private void applyPalette() {
        // When the weather lacks the keys, optString gives "" and optBoolean gives false, so a
        // missing night flag means day.
        String scene = layout == null || "live".equals(layout.scene())
                ? weather.optString("scene") : layout.scene();
        WeatherStageTint.Palette palette = WeatherStageTint.Palette.resolve(scene,
                layout == null ? "auto" : layout.theme(), weather.optBoolean("night"));
        stage.update(palette);
        // The page's back canopy art follows the scene.
        view.requestCanopySync();
        overview.setPalette(palette);
        glass.invalidate();
    }

    private void dispose() {
        if (disposed) return;
        // Must run before disposed is set, since setActive returns early once disposed is true; it
        // pauses the scene and clears deposits.
        setActive(false);
        disposed = true;
        activity.unregisterActivityLifecycleCallbacks(lifecycle);
        surfaces.dispose();
        overview.dispose();
        glass.dispose();
        stage.stop();
        // Each layer is detached from its parent before the web view is disposed, so nothing stays
        // attached to the content frame.
        for (View layer : List.of(deposits, view)) {
            if (layer.getParent() instanceof ViewGroup parent) parent.removeView(layer);
        }
        view.dispose();
    }
}
