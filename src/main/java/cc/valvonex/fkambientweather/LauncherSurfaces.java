/*
 * Finds rounded boxes in the launcher's workspace and hotseat view trees and reports each one's
 * position, size and corner radius in screen dp as JSON records inside a Snapshot. The boxes are
 * app widgets, folder icons, launcher cards, and text views with a top compound drawable.
 * collect() clears per-frame state, captures the global-to-overlay matrix through beginFrame(),
 * then walks both trees depth-first. Each box it emits gets a stable integer id and is registered
 * as an anchor. resolve() later re-measures an anchor's current geometry using the matrix from the
 * latest beginFrame(). bindOverlay() drops anchors, while reset() also forgets every id.
 */
package cc.valvonex.fkambientweather;

import android.appwidget.AppWidgetHostView;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LauncherSurfaces implements NativeWeatherDeposits.AnchorResolver {
    /**
     * Caps on emitted surfaces and on views visited per collect(); both stop the walk early once
     * reached.
     */
    static final int MAX_SURFACES = 96;
    static final int MAX_NODES = 1024;
    private static final int MAX_DEPTH = 24;
    /**
     * Size at which the id map is cleared, after which previously seen views receive fresh ids.
     */
    private static final int MAX_IDS = 4096;
    private View overlay;
    private final View workspace;
    private final View hotseat;
    /**
     * Weak keys let detached views be collected without leaking, while live views keep the same id
     * across frames.
     */
    private final WeakHashMap<View, Integer> stableIds = new WeakHashMap<>();
    /**
     * Anchors are rebuilt on every collect(), so ids from an older snapshot stop resolving.
     */
    private final SparseArray<Anchor> anchors = new SparseArray<>();
    private final Matrix globalToOverlay = new Matrix();
    private final Matrix toOverlay = new Matrix();
    private final Rect globalClip = new Rect();
    private final Rect clip = new Rect();
    private final RectF mapped = new RectF();
    private final RectF viewport = new RectF();
    private final RectF ancestorClip = new RectF();
    /**
     * The overlay's on-screen origin, added to overlay-local coordinates to turn them into screen
     * coordinates.
     */
    private final int[] screenLocation = new int[2];
    private int nextId;
    /**
     * Counts every view entered by walk(), including invisible ones, so hidden subtrees still use
     * up the MAX_NODES budget.
     */
    private int sampledNodes;

    LauncherSurfaces(View overlay, View workspace, View hotseat) {
        this.overlay = overlay;
        this.workspace = workspace;
        this.hotseat = hotseat;
    }

    void bindOverlay(View overlay) {
        this.overlay = overlay;
        anchors.clear();
    }

    Snapshot collect() {
        sampledNodes = 0;
        anchors.clear();
        Display display = overlay.getDisplay();
        // Without a display or a visible workspace, it returns an unusable snapshot with display
        // id -1.
        if (display == null || !overlay.isAttachedToWindow() || !visible(workspace))
            return new Snapshot(-1, 0, 0, 1.0f, new JSONArray(), false);
        Point real = new Point();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealSize(real);
        display.getRealMetrics(metrics);
        float density = metrics.density;
        // A bad size or density still reports the display id, but marks the snapshot unusable.
        if (real.x <= 0 || real.y <= 0 || !Float.isFinite(density) || density <= 0)
            return new Snapshot(display.getDisplayId(), 0, 0, 1.0f, new JSONArray(), false);
        // The matrix must be refreshed before walking, because mapShape() and mapToOverlay() read
        // it.
        beginFrame();
        overlay.getLocationOnScreen(screenLocation);
        JSONArray output = new JSONArray();
        walk(workspace, 0, density, output);
        // Skipping a hotseat that is the workspace itself avoids emitting the same surfaces twice.
        if (hotseat != null && hotseat != workspace) walk(hotseat, 0, density, output);
        return new Snapshot(display.getDisplayId(), real.x, real.y,
                density, output, true);
    }

    int sampledNodeCount() {
        return sampledNodes;
    }

    void reset() {
        anchors.clear();
        stableIds.clear();
        nextId = 0;
        sampledNodes = 0;
    }

    @Override
    public void beginFrame() {
        globalToOverlay.reset();
        // transformMatrixToLocal fills a matrix that maps root-global coordinates into the
        // overlay's local space.
        overlay.transformMatrixToLocal(globalToOverlay);
    }

    @Override
    public boolean resolve(int id, RectF bounds, RectF clip) {
        Anchor anchor = anchors.get(id);
        if (anchor == null || !visible(anchor.view())) return false;
        Shape shape = shape(anchor.view());
        return shape != null && mapShape(anchor.view(), shape, bounds, clip);
    }

    private void walk(View view, int depth, float density, JSONArray output) {
        if (view == null || view == overlay || depth > MAX_DEPTH
                || sampledNodes >= MAX_NODES || output.length() >= MAX_SURFACES) return;
        // Counted before the visibility check, so hidden views still consume the node budget.
        sampledNodes++;
        if (!visible(view)) return;
        Shape shape = shape(view);
        // A matched view is emitted as one surface and its children are not visited.
        if (shape != null) {
            if (!mapShape(view, shape, mapped, viewport)) return;
            // Screen position in half-dp steps, for example 150 px at density 2.75 is 54.545 dp,
            // doubled and rounded to 109, giving 54.5.
            double left = roundDp(mapped.left + screenLocation[0], density);
            double top = roundDp(mapped.top + screenLocation[1], density);
            double width = roundDp(mapped.width(), density);
            double height = roundDp(mapped.height(), density);
            // Degenerate or implausibly large or distant boxes are dropped without an id.
            if (width < 1 || height < 1 || width > 4096 || height > 4096
                    || Math.abs(left) > 8192 || Math.abs(top) > 8192) return;
            // The local radius is scaled by mapped width over local width to follow view scaling,
            // then converted to dp. For example, 22 px with width 100 mapped to 200 at density 2
            // gives 22 dp.
            double radius = shape.radius()
                    * (mapped.width() / shape.bounds().width()) / density;
            if (!Double.isFinite(radius)) return;
            // Rounded to half a dp and clamped between zero and half the smaller side.
            radius = Math.max(0, Math.min(Math.min(width, height) * 0.5,
                    Math.round(radius * 2.0) * 0.5));
            int id = stableId(view);
            // Zero means the id counter is exhausted.
            if (id <= 0) return;
            try {
                output.put(new JSONObject()
                        .put("id", id)
                        .put("kind", shape.kind())
                        .put("x", left)
                        .put("y", top)
                        .put("width", width)
                        .put("height", height)
                        .put("radius", radius));
            } catch (JSONException ignored) {
                return;
            }
            // The anchor is registered only after its JSON entry was written, so every emitted id
            // resolves.
            anchors.put(id, new Anchor(view));
            return;
        }
        if (!(view instanceof ViewGroup group)) return;
        for (int index = 0; index < group.getChildCount()
                && sampledNodes < MAX_NODES
                && output.length() < MAX_SURFACES; index++)
            walk(group.getChildAt(index), depth + 1, density, output);
    }

    /**
     * Returns the drawn box in the view's local coordinates, or null if the view is not a
     * supported surface.
     */
    private Shape shape(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) return null;
        if (view instanceof TextView text) {
            if (text.getCompoundDrawables()[1] == null) return null;
            Drawable drawable = text.getCompoundDrawables()[1];
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
            if (width <= 0 || height <= 0) return null;
            // Centres the top drawable in the padded content width. For example, width 200,
            // padding 10 on each side and a 96 px drawable gives left = 10 + (200 - 20 - 96) / 2 =
            // 52.
            float left = text.getPaddingLeft() + (text.getWidth()
                    - text.getPaddingLeft() - text.getPaddingRight() - width) * 0.5f;
            float top = text.getPaddingTop();
            RectF bounds = new RectF(left, top, left + width, top + height);
            return finite(bounds) ? new Shape(bounds, "box",
                    Math.min(width, height) * 0.22f) : null;
        }
        // Folder and card views are recognised by simple class name anywhere in their class chain,
        // not by a compile-time type.
        boolean widget = view instanceof AppWidgetHostView;
        boolean folder = isType(view, "FolderIcon")
                || isType(view, "FlexibleFolderIcon");
        boolean card = isType(view, "LauncherCardView");
        if (!widget && !folder && !card) return null;
        if (folder && view instanceof ViewGroup group) {
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                if (isType(child, "FolderRoundImageView"))
                    return folderBackground(group, child);
            }
        }
        RectF bounds = new RectF(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingBottom());
        // Raises the bottom edge to the top of a visible text child below the top padding, so a
        // folder's label is left out of the box.
        if (folder && view instanceof ViewGroup group) {
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = group.getChildAt(index);
                if (child instanceof TextView && child.getVisibility() == View.VISIBLE
                        && child.getTop() > bounds.top)
                    bounds.bottom = Math.min(bounds.bottom, child.getTop());
            }
        }
        if (!finite(bounds) || bounds.width() < 4 || bounds.height() < 4) return null;
        // Default radius is 22% of the smaller side for folders and 8% otherwise; a positive
        // GradientDrawable corner radius overrides it.
        float radius = Math.min(bounds.width(), bounds.height()) * (folder ? 0.22f : 0.08f);
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable gradient && gradient.getCornerRadius() > 0)
            radius = gradient.getCornerRadius();
        try {
            ViewOutlineProvider provider = view.getOutlineProvider();
            // An outline rect replaces the padded bounds only when the view clips to that outline.
            // A provider that throws leaves the earlier bounds and radius in place.
            if (provider != null && view.getClipToOutline()) {
                Outline outline = new Outline();
                provider.getOutline(view, outline);
                Rect rect = new Rect();
                if (outline.getRect(rect) && !rect.isEmpty()) {
                    bounds.set(rect);
                    if (outline.getRadius() >= 0) radius = outline.getRadius();
                }
            }
        } catch (RuntimeException ignored) {
        }
        return new Shape(bounds, "box", Math.min(radius,
                Math.min(bounds.width(), bounds.height()) * 0.5f));
    }

    /**
     * Returns the round image child's box in the folder view's coordinates, so mapShape() can map
     * it with the folder view itself.
     */
    private Shape folderBackground(ViewGroup parent, View child) {
        if (!visible(child)) return null;
        RectF bounds = new RectF(0, 0, child.getWidth(), child.getHeight());
        float radius = Math.min(bounds.width(), bounds.height()) * 0.22f;
        try {
            ViewOutlineProvider provider = child.getOutlineProvider();
            // The background provider is only used when there is a background to outline.
            boolean customOutline = provider != null
                    && (provider != ViewOutlineProvider.BACKGROUND
                    || child.getBackground() != null);
            if (customOutline) {
                Outline outline = new Outline();
                provider.getOutline(child, outline);
                Rect rect = new Rect();
                float outlineRadius = outline.getRadius();
                if (outline.getRect(rect) && !rect.isEmpty()
                        && Float.isFinite(outlineRadius) && outlineRadius >= 0) {
                    bounds.set(rect);
                    radius = outlineRadius;
                }
            }
        } catch (RuntimeException ignored) {
        }
        Matrix matrix = child.getMatrix();
        matrix.mapRect(bounds);
        // The child matrix yields child-relative coordinates, which are shifted by the child's
        // position and the parent's scroll.
        bounds.offset(child.getLeft() - parent.getScrollX(),
                child.getTop() - parent.getScrollY());
        if (!finite(bounds)) return null;
        // Maps the two unit axes through the child matrix and scales the radius by the shorter
        // resulting axis, so a scale of 0.5 halves the radius.
        float[] scale = {1, 0, 0, 1};
        matrix.mapVectors(scale);
        radius *= (float) Math.min(Math.hypot(scale[0], scale[1]),
                Math.hypot(scale[2], scale[3]));
        return Float.isFinite(radius) ? new Shape(bounds, "box",
                Math.min(radius, Math.min(bounds.width(), bounds.height()) * 0.5f)) : null;
    }

    private static boolean isType(View view, String name) {
        // Stops before View, so only subclass names are compared.
        for (Class<?> type = view.getClass(); type != null && type != View.class;
             type = type.getSuperclass()) if (name.equals(type.getSimpleName())) return true;
        return false;
    }

    /**
     * Maps the shape into overlay space as target. visibleRect is narrowed from the overlay bounds
     * by each ancestor's clip bounds and by every clipping parent's area, with or without padding,
     * for up to 32 levels.
     */
    private boolean mapShape(View view, Shape shape, RectF target, RectF visibleRect) {
        target.set(shape.bounds());
        mapToOverlay(view, target);
        if (!finite(target)) return false;
        visibleRect.set(0, 0, overlay.getWidth(), overlay.getHeight());
        View current = view;
        for (int index = 0; current != null && index < 32; index++) {
            // Any ancestor that is not VISIBLE, or whose own alpha is 0.05 or less, hides the
            // shape.
            if (current.getVisibility() != View.VISIBLE || current.getAlpha() <= 0.05f)
                return false;
            if (current.getClipBounds(clip)) {
                ancestorClip.set(clip);
                mapToOverlay(current, ancestorClip);
                if (!visibleRect.intersect(ancestorClip)) return false;
            }
            // Stops climbing at the first parent that is not a ViewGroup.
            if (!(current.getParent() instanceof ViewGroup group)) break;
            if (group.getClipChildren()) {
                if (group.getClipToPadding())
                    ancestorClip.set(group.getPaddingLeft(), group.getPaddingTop(),
                            group.getWidth() - group.getPaddingRight(),
                            group.getHeight() - group.getPaddingBottom());
                else ancestorClip.set(0, 0, group.getWidth(), group.getHeight());
                mapToOverlay(group, ancestorClip);
                if (!visibleRect.intersect(ancestorClip)) return false;
            }
            current = group;
        }
        // A shape counts as shown if any part of it overlaps the remaining visible region.
        return RectF.intersects(target, visibleRect);
    }

    private boolean visible(View view) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown()
                || view.getWidth() <= 0 || view.getHeight() <= 0
                || !view.getGlobalVisibleRect(globalClip)) return false;
        float alpha = 1;
        // Alpha is multiplied up the ancestor chain, so two levels at 0.2 give 0.04, which counts
        // as invisible.
        for (int index = 0; view != null && index < 32; index++) {
            alpha *= view.getAlpha();
            if (!Float.isFinite(alpha) || alpha <= 0.05f) return false;
            view = view.getParent() instanceof View parent ? parent : null;
        }
        return true;
    }

    private void mapToOverlay(View view, RectF rect) {
        toOverlay.reset();
        // Local to global, then global to overlay, using the matrix captured in beginFrame().
        view.transformMatrixToGlobal(toOverlay);
        toOverlay.postConcat(globalToOverlay);
        toOverlay.mapRect(rect);
    }

    private int stableId(View view) {
        Integer existing = stableIds.get(view);
        if (existing != null) return existing;
        // Returns 0 once the counter reaches the int maximum instead of wrapping around.
        if (nextId == Integer.MAX_VALUE) return 0;
        if (stableIds.size() >= MAX_IDS) stableIds.clear();
        stableIds.put(view, ++nextId);
        return nextId;
    }

    private static boolean finite(RectF value) {
        // Also rejects empty rectangles, so callers treat zero-area boxes like non-finite ones.
        return Float.isFinite(value.left) && Float.isFinite(value.top)
                && Float.isFinite(value.right) && Float.isFinite(value.bottom)
                && !value.isEmpty();
    }

    // Converts pixels to dp, rounded to half a dp.
    private static double roundDp(float pixels, float density) {
        return Math.round(pixels / density * 2.0f) * 0.5;
    }

    private record Shape(RectF bounds, String kind, float radius) {}

    private record Anchor(View view) {}

    /**
     * usable is false with an empty surface list when display data could not be read.
     */
    record Snapshot(int displayId, int widthPx, int heightPx, float density,
                    JSONArray surfaces, boolean usable) {}
}
