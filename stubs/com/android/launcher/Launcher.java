// Stand-in for the launcher app com.android.launcher (served by no registry): its home activity,
// with only what the app's launcher module hooks or reads: a content frame holding the workspace
// and the hotseat (found by their resource names) with one icon each, and a dispatchTouchEvent that
// runs through the Xposed stand-in's hooks.
package com.android.launcher;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.robv.android.xposed.XposedBridge;

import java.lang.reflect.Method;
import java.util.Map;

public class Launcher extends Activity {
    /**
     * Ids here come from View.generateViewId when the class loads, unlike a built launcher, whose
     * view ids are fixed entries of its APK's resource table.
     */
    private static final Map<String, Integer> IDS = Map.of(
            "workspace", View.generateViewId(), "hotseat", View.generateViewId());
    private static final Method DISPATCH_TOUCH;
    static {
        try { DISPATCH_TOUCH = Launcher.class.getMethod("dispatchTouchEvent", MotionEvent.class); }
        catch (NoSuchMethodException impossible) { throw new LinkageError(impossible.toString()); }
    }
    private Resources resources;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        float density = getResources().getDisplayMetrics().density;
        var page = new FrameLayout(this);
        var workspace = new FrameLayout(this);
        workspace.setId(IDS.get("workspace"));
        workspace.addView(icon("Weather", density), new FrameLayout.LayoutParams(
                Math.round(80 * density), Math.round(96 * density), Gravity.CENTER));
        var hotseat = new FrameLayout(this);
        hotseat.setId(IDS.get("hotseat"));
        hotseat.addView(icon("Phone", density), new FrameLayout.LayoutParams(
                Math.round(80 * density), Math.round(96 * density), Gravity.CENTER));
        page.addView(workspace, new FrameLayout.LayoutParams(-1, -1));
        page.addView(hotseat, new FrameLayout.LayoutParams(-1, Math.round(120 * density), Gravity.BOTTOM));
        setContentView(page);
    }

    private TextView icon(String label, float density) {
        var icon = new TextView(this);
        icon.setText(label);
        var image = new ColorDrawable(0xFF3F7FBF);
        image.setBounds(0, 0, Math.round(56 * density), Math.round(56 * density));
        icon.setCompoundDrawables(null, image, null, null);
        return icon;
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            return (Boolean) XposedBridge.invokeHooked(DISPATCH_TOUCH, this, new Object[]{event},
                    args -> super.dispatchTouchEvent((MotionEvent) args[0]));
        } catch (RuntimeException | Error fault) {
            throw fault;
        } catch (Throwable fault) {
            throw new RuntimeException(fault);
        }
    }

    /** The launcher's own resources answer for its view names under its package. */
    @Override public Resources getResources() {
        if (resources == null) {
            var base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override public int getIdentifier(String name, String type, String owner) {
                    Integer id = "id".equals(type) && "com.android.launcher".equals(owner) ? IDS.get(name) : null;
                    return id != null ? id : super.getIdentifier(name, type, owner);
                }
            };
        }
        return resources;
    }
}
