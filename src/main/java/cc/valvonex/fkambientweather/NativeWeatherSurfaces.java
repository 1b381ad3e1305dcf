/*
 * Walks chosen subtrees of the host activity's view hierarchy and reports visible cards, bars,
 * text and images as rectangles in the overlay's coordinate space, rounded to half-dp units.
 * Layout and scroll callbacks from the host's ViewTreeObserver, plus an idle timer, all funnel
 * into scheduleScan, which keeps at most one scan posted on the overlay. Each scan rebuilds the
 * surface list and sends it as JSON through the callback when it changed. It also keeps one
 * MotionAnchor per surface. Between scans, scroll events use those anchors to send compact
 * position packets through the motion consumer, and the end of a fast scroll reports its peak
 * velocity through scrollJolt. Text and image surfaces carry a per-column top-edge profile drawn
 * into one shared, reused bitmap; beginAttachmentFrame followed by resolveAttachment and isCard
 * exposes a surface's current bounds and clip.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeWeatherSurfaces {
    /**
     * Width in dp of one profile column, and also the smallest width and height in dp a surface
     * may have and still be reported.
     */
    private static final int COLUMN_DP = 3;
    /**
     * Cap on surfaces per scan; once it is reached the walk stops descending, and the cap also
     * sizes scrollDisplacements.
     */
    private static final int MAX_SURFACES = 135;
    /**
     * Minimum spacing between scans: scheduleScan delays a scan so it starts at least this long
     * after the previous sample.
     */
    private static final long SAMPLE_INTERVAL_MS = 33L;
    /**
     * Period of the idle rescan, which runs even without layout or scroll events.
     */
    private static final long IDLE_SAMPLE_MS = 1600L;
    /**
     * Delay after the last global layout before a follow-up scan, so a burst of layouts still ends
     * with one scan of the settled result.
     */
    private static final long LAYOUT_SETTLE_MS = 210L;

    /**
     * Recursion limit for walk; deeper views are skipped together with their subtrees.
     */
    private static final int MAX_VIEW_DEPTH = 34;
    /**
     * Upper bound on remembered identity-to-id entries; stableId evicts the least recently used
     * entry beyond it.
     */
    private static final int MAX_STABLE_IDS = 4096;
    /**
     * Resource entry names whose views are reported as box surfaces.
     */
    private static final Set<String> CONTENT_CARDS = Set.of(
            "coui_card", "futureDayCardView", "meteorology_item_card", "sun_view_card",
            "air_quality_item_card", "weather_accuracy_feedback_card",
            "special_attention_notice_card", "relative_layout_card_view");
    /**
     * Resource names of bar containers, also reported as boxes.
     */
    private static final Set<String> BAR_SURFACES = Set.of(
            "precipitation_cloud_map_container", "city_manager_container",
            "center_capsule_container", "play_voice_container", "settings_frame",
            "more_frame");
    /**
     * Subset of card names that may go to the glass cards listener, if the card is large enough.
     */
    private static final Set<String> GLASS_CARDS = Set.of(
            "coui_card", "futureDayCardView", "meteorology_item_card", "sun_view_card",
            "air_quality_item_card");

    private final View overlay;
    private final Resources resources;
    private final String hostPackage;
    private final View hostContent;
    private final Consumer<JSONArray> callback;
    private final DoubleConsumer scrollJolt;
    private final Consumer<String> motion;
    /**
     * Resource id per root name; a cached 0 means the host package defines no such id, and addRoot
     * then skips that root without looking it up again.
     */
    private final Map<String, Integer> namedIds = new HashMap<>();
    /**
     * Last root view found per name; it is looked up again once it is no longer attached.
     */
    private final Map<String, View> roots = new HashMap<>();
    /**
     * View id to resource entry name, with an empty string for ids that have no entry.
     */
    private final Map<Integer, String> idNames = new HashMap<>();
    /**
     * Access order makes iteration start at the least recently used identity, which stableId
     * evicts first.
     */
    private final Map<String, Integer> stableIds = new LinkedHashMap<>(128, 0.75f, true);
    /**
     * Per-class result of the COUICardView name test, so each class name is checked only once.
     */
    private final Map<Class<?>, Boolean> cardTypes = new HashMap<>();
    /**
     * Per-class reflective method caches; a null value means the class lacks the method, or, for
     * cardRadii, that calling it failed.
     */
    private final Map<Class<?>, Method> recyclerPositions = new HashMap<>();
    private final Map<Class<?>, Method> recyclerItemIds = new HashMap<>();
    private final Map<Class<?>, Method> cardRadii = new HashMap<>();
    /**
     * Last computed text or image shape per view, weakly keyed so dropped views can be collected.
     */
    private final Map<View, Mask> masks = new WeakHashMap<>();
    /**
     * One viewport holder per recycler-like container, shared by all MotionOwners of that
     * container.
     */
    private final Map<ViewGroup, RecyclerClip> recyclerClips = new WeakHashMap<>();
    /**
     * Scratch rectangle for visible-rect and clip-bounds queries; later calls overwrite it, so its
     * contents hold only right after it is filled.
     */
    private final Rect clip = new Rect();
    /**
     * Output of mapBounds in overlay pixels; every mapBounds call overwrites it.
     */
    private final RectF bounds = new RectF();
    private final Matrix toOverlay = new Matrix();
    /**
     * Global-to-overlay transform, refreshed before each scan, motion pass and attachment frame;
     * mapToOverlay relies on it being current.
     */
    private final Matrix globalToOverlay = new Matrix();
    /**
     * Anchors of the latest scan keyed by surface id; used to resolve attachments and as the
     * previous positions in measureScroll.
     */
    private final SparseArray<MotionAnchor> attachmentAnchors = new SparseArray<>();
    /**
     * Scratch buffer for per-surface vertical displacements, sized by the surface cap.
     */
    private final double[] scrollDisplacements = new double[MAX_SURFACES];
    private final Canvas maskCanvas = new Canvas();
    /**
     * Reused buffer for one motion packet, cleared before each pass.
     */
    private final StringBuilder motionPacket = new StringBuilder(2048);
    private final Runnable idle = this::idleScan;
    private final Runnable scan = this::scan;
    private final Runnable settleLayout = this::scheduleScan;
    private final Runnable scrollStop = this::finishScroll;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::noteLayout;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::noteScroll;
    /**
     * Pixel buffer reused by profile; it grows on demand and is only reset by dispose.
     */
    private int[] maskPixels = new int[0];
    private Bitmap maskBitmap;
    private Consumer<List<View>> glassCardsListener;
    private ViewTreeObserver observer;
    private boolean started;
    private boolean scanPending;
    private boolean reportedError;
    private boolean scrollPending;
    private boolean scrolling;
    /**
     * Set when a motion packet went out after the last full publish, which forces the next
     * non-scrolling scan to publish even if the surface list is equal.
     */
    private boolean motionSincePublish;
    /**
     * Surface ids start at 1 and grow with each new identity; an evicted identity gets a fresh
     * number if it reappears.
     */
    private int nextStableId;
    private long lastSample;
    /**
     * Time of the previous scroll measurement; it is reset to zero when a scroll ends, so the
     * first measurement of a new scroll falls outside the 120 ms window and is skipped.
     */
    private long lastMotionSample;
    /**
     * Signed peak scroll speed in dp per second for the current scroll.
     */
    private double peakScrollVelocity;
    /**
     * Frame counter shared by motion passes and attachment frames; MotionOwner caches its currency
     * check per frame number.
     */
    private int motionFrame;
    private int attachmentFrame;
    private List<Surface> published = List.of();
    private List<MotionAnchor> motionAnchors = List.of();

    /**
     * hostContent is null when the activity has no content view, and start then does nothing.
     */
    NativeWeatherSurfaces(Activity activity, View overlay, Consumer<JSONArray> callback, DoubleConsumer scrollJolt, Consumer<String> motion) {
        this.overlay = overlay;
        resources = activity.getResources();
        hostPackage = activity.getPackageName();
        hostContent = activity.findViewById(android.R.id.content);
        this.callback = callback;
        this.scrollJolt = scrollJolt;
        this.motion = motion;
    }

    /**
     * Registers the observers once and ignores repeated calls; the idle timer then keeps
     * rescheduling itself until stop.
     */
    void start() {
        if (started || hostContent == null) return;
        started = true;
        observer = hostContent.getViewTreeObserver();
        // A dead observer cannot take listeners; scans then still run from the idle timer.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
            observer.addOnScrollChangedListener(scrollListener);
        }
        scheduleScan();
        overlay.postDelayed(idle, IDLE_SAMPLE_MS);
    }

    /**
     * Unregisters the listeners and cancels all posted work but keeps caches and the published
     * list, so after a later start an unchanged surface list is not republished.
     */
    void stop() {
        if (!started) return;
        started = false;
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.removeOnScrollChangedListener(scrollListener);
        }
        observer = null;
        scanPending = scrollPending = scrolling = false;
        motionAnchors = List.of();
        attachmentAnchors.clear();
        lastMotionSample = 0L;
        peakScrollVelocity = 0.0;
        overlay.removeCallbacks(scan);
        overlay.removeCallbacks(idle);
        overlay.removeCallbacks(settleLayout);
        overlay.removeCallbacks(scrollStop);
    }

    /**
     * Passing the same listener again is ignored; a new non-null listener gets a scan scheduled so
     * it receives the current glass cards soon.
     */
    void setGlassCardsListener(Consumer<List<View>> listener) {
        if (glassCardsListener == listener) return;
        glassCardsListener = listener;
        if (listener != null) scheduleScan();
    }

    /**
     * Also drops all caches and recycles the mask bitmap; profile recreates the bitmap and pixel
     * buffer on demand if scanning resumes.
     */
    void dispose() {
        stop();
        glassCardsListener = null;
        masks.clear();
        recyclerClips.clear();
        roots.clear();
        stableIds.clear();
        published = List.of();
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskPixels = new int[0];
    }

    /**
     * Example: if the last sample was 10 ms ago, the scan is posted 23 ms out; after 40 ms the max
     * clamps the delay to zero. scanPending keeps at most one scan posted.
     */
    private void scheduleScan() {
        if (!started || scanPending) return;
        scanPending = true;
        overlay.postDelayed(scan, Math.max(0L, SAMPLE_INTERVAL_MS - (SystemClock.uptimeMillis() - lastSample)));
    }

    private void idleScan() {
        if (!started) return;
        scheduleScan();
        overlay.postDelayed(idle, IDLE_SAMPLE_MS);
    }

    /**
     * Each layout pushes the settle timer back, so the follow-up scan runs 210 ms after the last
     * layout of a burst.
     */
    private void noteLayout() {
        scheduleScan();
        overlay.removeCallbacks(settleLayout);
        overlay.postDelayed(settleLayout, LAYOUT_SETTLE_MS);
    }

    /**
     * Marks the scroll, asks the next scan to measure velocity, and restarts an 85 ms timer whose
     * expiry ends the scroll; anchored positions are sent at once, before any scan.
     */
    private void noteScroll() {
        if (!started) return;
        scrolling = true;
        scrollPending = true;
        scheduleScan();
        overlay.removeCallbacks(scrollStop);
        overlay.postDelayed(scrollStop, 85L);
        // Geometry errors are logged once and otherwise swallowed, so scroll handling goes on.
        try { trackMotion(); } catch (RuntimeException | LinkageError exception) { reportGeometryError(exception); }
    }

    /**
     * Only peaks of at least 350 dp per second in either direction reach scrollJolt; the resets
     * let the next scroll start fresh, and a final scan publishes the resting layout.
     */
    private void finishScroll() {
        scrolling = false;
        if (started && Math.abs(peakScrollVelocity) >= 350.0) scrollJolt.accept(peakScrollVelocity);
        lastMotionSample = 0L;
        peakScrollVelocity = 0.0;
        scheduleScan();
    }

    /**
     * Skips while the overlay is hidden or not laid out; a later layout, scroll or idle callback
     * schedules the next try.
     */
    private void scan() {
        scanPending = false;
        if (!started || overlay.getWidth() <= 0 || overlay.getHeight() <= 0 || !overlay.isShown()) return;
        try { sampleVisibleViews(); }
        catch (RuntimeException | LinkageError exception) { reportGeometryError(exception); }
    }

    /**
     * Only the first error is logged over the instance's lifetime.
     */
    private void reportGeometryError(Throwable exception) {
        if (reportedError) return;
        reportedError = true;
        Log.w("FKAmbientWeather", "Native weather geometry unavailable", exception);
    }

    /**
     * Moves only page surfaces whose anchor is still current, mapping the same view-local
     * rectangle as the last scan; title and navigation surfaces are left for the next scan.
     */
    private void trackMotion() {
        if (motionAnchors.isEmpty()) return;
        // A new frame number makes each MotionOwner re-check itself once during this pass.
        int frame = ++motionFrame;
        float density = overlay.getResources().getDisplayMetrics().density;
        globalToOverlay.reset();
        overlay.transformMatrixToLocal(globalToOverlay);
        motionPacket.setLength(0);
        for (MotionAnchor anchor : motionAnchors) {
            if (!anchor.surface.page() || !anchor.isCurrent(frame)) continue;
            mapBounds(anchor.view, anchor.shape);
            if (Float.isFinite(bounds.left) && Float.isFinite(bounds.top))
                appendMotion(anchor, roundDp(bounds.left, density), roundDp(bounds.top, density));
        }
        sendMotion();
    }

    /**
     * Call before the resolveAttachment calls of one frame: it refreshes the transform and starts
     * a new frame, so recycler clips and owner checks are recomputed once per frame.
     */
    void beginAttachmentFrame() {
        attachmentFrame = ++motionFrame;
        globalToOverlay.reset();
        overlay.transformMatrixToLocal(globalToOverlay);
    }

    /**
     * Writes the surface's current overlay rectangle to bounds and a clip rectangle to clip, and
     * returns false when the anchor is stale, hidden, off screen, degenerate or clipped away. The
     * parameters shadow the fields, so the scratch values are reached through this.
     */
    boolean resolveAttachment(int surface, RectF bounds, RectF clip) {
        MotionAnchor anchor = attachmentAnchors.get(surface);
        if (anchor == null || !anchor.isCurrent(attachmentFrame)
                || !anchor.view.isShown() || !anchor.view.getGlobalVisibleRect(this.clip)) return false;
        mapBounds(anchor.view, anchor.shape);
        if (this.bounds.isEmpty() || !Float.isFinite(this.bounds.left)
                || !Float.isFinite(this.bounds.top)
                || !Float.isFinite(this.bounds.right)
                || !Float.isFinite(this.bounds.bottom)) return false;
        bounds.set(this.bounds);
        // The clip starts as the whole overlay.
        clip.set(0f, 0f, overlay.getWidth(), overlay.getHeight());
        // Narrow the clip by every enclosing recycler viewport, refreshing each once per frame.
        for (MotionOwner owner = anchor.owner; owner != null; owner = owner.ancestor) {
            RecyclerClip item = owner.viewport;
            if (item.frame != attachmentFrame) {
                item.frame = attachmentFrame;
                mapRecyclerClip(owner.container, item.bounds);
            }
            // intersect also narrows clip in place; no overlap means the surface lies fully
            // outside one viewport.
            if (item.bounds.isEmpty() || !clip.intersect(item.bounds)) return false;
        }
        return true;
    }

    /**
     * True for any box surface, which covers content cards, card-class views and bar containers
     * alike.
     */
    boolean isCard(int surface) {
        MotionAnchor anchor = attachmentAnchors.get(surface);
        return anchor != null && anchor.surface.kind().equals("box");
    }

    /**
     * Packets are flat arrays of id, x, y triples, for example [4,12.5,80.0,7,12.5,140.5];
     * positions equal to the last sent ones are left out.
     */
    private void appendMotion(MotionAnchor anchor, double x, double y) {
        if (anchor.sentX == x && anchor.sentY == y) return;
        motionPacket.append(motionPacket.length() == 0 ? '[' : ',')
                .append(anchor.surface.id()).append(',').append(x).append(',').append(y);
        anchor.sentX = x;
        anchor.sentY = y;
    }

    /**
     * Nothing is sent when no position changed; otherwise the array is closed and handed over.
     */
    private void sendMotion() {
        if (motionPacket.length() == 0) return;
        motionSincePublish = true;
        motion.accept(motionPacket.append(']').toString());
    }

    /**
     * Rebuilds the full surface list in walk order, first the page root, then title, then
     * navigation; glass cards are gathered only under the page root.
     */
    private void sampleVisibleViews() {
        lastSample = SystemClock.uptimeMillis();
        float density = overlay.getResources().getDisplayMetrics().density;
        List<Surface> collected = new ArrayList<>();
        List<MotionAnchor> anchors = new ArrayList<>();
        ArrayList<View> glassCards = glassCardsListener == null ? null : new ArrayList<>();
        globalToOverlay.reset();
        overlay.transformMatrixToLocal(globalToOverlay);

        addRoot("city_info", "page", density, collected, anchors, glassCards);
        addRoot("title_bar_root", "title", density, collected, anchors, null);
        addRoot("ll_bottom_layout", "navigation", density, collected, anchors, null);

        // Must run before the anchors are replaced, since measureScroll reads the previous scan's
        // positions from attachmentAnchors.
        if (scrollPending) {
            measureScroll(collected, lastSample);
            scrollPending = false;
        }
        // While scrolling with unchanged shapes, only positions are sent instead of a full republish.
        if (scrolling && motionAnchors.size() == collected.size() && sameShapes(collected)) {
            motionPacket.setLength(0);
            for (int index = 0; index < collected.size(); index++) {
                Surface moved = collected.get(index);
                appendMotion(motionAnchors.get(index), moved.x(), moved.y());
            }
            sendMotion();
        } else if (motionSincePublish || !collected.equals(published)) {
            JSONArray surfaces = new JSONArray();
            for (Surface surface : collected) surfaces.put(surface.json());
            callback.accept(surfaces);
            published = collected;
            motionSincePublish = false;
        }
        // Replacing the anchors after publishing makes attachment lookups see this scan's views.
        motionAnchors = anchors;
        attachmentAnchors.clear();
        for (MotionAnchor anchor : anchors) attachmentAnchors.put(anchor.surface.id(), anchor);
        if (glassCards != null && glassCardsListener != null) glassCardsListener.accept(glassCards);
    }

    /**
     * Positions are ignored; only id, page flag, kind, size, radius, text fields and profile
     * identity count.
     */
    private boolean sameShapes(List<Surface> surfaces) {
        if (surfaces.size() != published.size()) return false;
        for (int index = 0; index < surfaces.size(); index++) {
            if (!surfaces.get(index).sameShape(published.get(index))) return false;
        }
        return true;
    }

    /**
     * The kind becomes the root's path, so only descendants get identities starting with "page/";
     * the page root itself is not flagged as page.
     */
    private void addRoot(String name, String kind, float density, List<Surface> surfaces,
                         List<MotionAnchor> anchors, List<View> glassCards) {
        int id = namedIds.computeIfAbsent(name, value -> resources.getIdentifier(value, "id", hostPackage));
        if (id == 0) return;
        View root = roots.get(name);
        if (root == null || !root.isAttachedToWindow()) {
            root = hostContent.findViewById(id);
            roots.put(name, root);
        }
        if (root != null) walk(root, kind, 0, density, surfaces, anchors, glassCards, null);
    }

    /**
     * Depth-first, with each view appended before its children. A view that is invisible, nearly
     * transparent or off screen ends the walk for its whole subtree.
     */
    private void walk(View view, String path, int depth, float density,
                      List<Surface> surfaces, List<MotionAnchor> anchors,
                      List<View> glassCards, MotionOwner motionOwner) {
        if (depth > MAX_VIEW_DEPTH || surfaces.size() >= MAX_SURFACES || view == overlay
                || view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0.08f) return;
        String resourceName = resourceName(view.getId());
        // A view is a card through its own class, its resource name, or, for containers, a class
        // name ending in COUICardView that is cached per class.
        boolean card = view instanceof WeatherOverviewLayout.MetricTile
                || view instanceof WeatherDetailPanel.SummaryCard
                || CONTENT_CARDS.contains(resourceName)
                || (view instanceof ViewGroup && cardTypes.computeIfAbsent(
                        view.getClass(), type -> type.getSimpleName().endsWith("COUICardView")))
                || BAR_SURFACES.contains(resourceName);
        // Plain views that are neither cards, containers, text nor images are skipped together
        // with any content.
        if (!card && !(view instanceof ViewGroup) && !(view instanceof TextView)
                && !(view instanceof ImageView)) return;
        // A false result means no part of the view is on screen, so its subtree is skipped too.
        if (!view.getGlobalVisibleRect(clip)) return;

        if (card) {
            append(view, path, "box", density, null, surfaces, anchors, motionOwner);
            // A glass card claims its subtree: nested views are not reported as glass cards.
            if (glassCards != null && GLASS_CARDS.contains(resourceName)
                    && view.getWidth() >= 70f * density && view.getHeight() >= 40f * density) {
                // Example at density 3: a 210 by 120 pixel card just qualifies at 70 by 40 dp.
                glassCards.add(view);
                glassCards = null;
            }
        } else if (view instanceof TextView text
                && text.getLayout() != null && text.length() > 0
                && !resourceName.endsWith("_placeholder")
                && (text.getCurrentTextColor() >>> 24) > 24) {
            // Text needs a laid-out Layout, some content, and a text colour alpha above 24 of 255;
            // ids ending in _placeholder are skipped.
            append(view, path, "text", density, textMask(text, density), surfaces, anchors, motionOwner);
        } else if (view instanceof ImageView image
                && image.getDrawable() != null && image.getImageAlpha() > 24) {
            // Images need a drawable and an image alpha above 24.
            append(view, path, "image", density, imageMask(image, density), surfaces, anchors, motionOwner);
        }

        if (view instanceof ViewGroup group) {
            // Recycler-like containers are detected by reflection so their children get adapter-based keys.
            Method getPosition = cachedMethod(recyclerPositions, group.getClass(),
                    "getChildAdapterPosition", View.class);
            // getChildItemId is looked up only for classes that also have getChildAdapterPosition.
            Method getId = getPosition == null ? null
                    : cachedMethod(recyclerItemIds, group.getClass(), "getChildItemId", View.class);
            // All children of one container share its RecyclerClip, which resolveAttachment
            // refreshes once per frame.
            RecyclerClip clip = getPosition == null ? null
                    : recyclerClips.computeIfAbsent(group, ignored -> new RecyclerClip());
            for (int index = 0; index < group.getChildCount() && surfaces.size() < MAX_SURFACES; index++) {
                View child = group.getChildAt(index);
                String key = childKey(getPosition, getId, group, child, index);
                // Each child of a recycler-like container gets its own owner chained to the
                // enclosing one; other containers pass their owner through unchanged.
                MotionOwner childOwner = clip == null ? motionOwner
                        : new MotionOwner(motionOwner, group, child, getPosition, getId, key, clip);
                // Example: a child at adapter position 5 named title under the page root gets
                // "page/5:title"; stableId turns this path into the surface id, so a view recycled
                // to another position gets another id.
                walk(child, path + "/" + key + ":" + resourceName(child.getId()),
                        depth + 1,
                        density, surfaces, anchors, glassCards, childOwner);
            }
        }
    }

    /**
     * Drops views under 3 dp on either side, and non-box views without a shape beyond 480 by 260
     * dp.
     */
    private void append(View view, String identity, String kind, float density,
                        Shape shape, List<Surface> surfaces, List<MotionAnchor> anchors,
                        MotionOwner owner) {
        int pixelWidth = view.getWidth();
        int pixelHeight = view.getHeight();
        if (pixelWidth < COLUMN_DP * density || pixelHeight < COLUMN_DP * density
                || (shape == null && !kind.equals("box")
                && (pixelWidth > 480f * density || pixelHeight > 260f * density))) return;
        mapBounds(view, shape);
        // Bounds are in overlay pixels, so surfaces wholly outside the overlay are dropped.
        if (!bounds.intersects(0f, 0f, overlay.getWidth(), overlay.getHeight())) return;

        double width = roundDp(bounds.width(), density);
        double height = roundDp(bounds.height(), density);
        // Checked again after mapping, which can shrink the box, for example under a scaled
        // ancestor.
        if (width < COLUMN_DP || height < COLUMN_DP) return;
        // Images get a fifth of their shorter side as radius, for example 40 by 30 dp gives 6 dp;
        // text gets none.
        double radius = kind.equals("box") ? cornerRadius(view, density, width, height)
                : kind.equals("image") ? Math.min(width, height) * 0.2 : 0;
        JSONArray profile = shape == null ? null : shape.profile();
        String text = null;
        double textSize = 0;
        boolean bold = false;
        // Text is sent as a string, cut to 160 characters, only when no profile was drawn.
        if (profile == null && view instanceof TextView textView) {
            CharSequence value = textView.getText();
            text = value.subSequence(0, Math.min(value.length(), 160)).toString();
            textSize = roundDp(textView.getTextSize(), density);
            Typeface typeface = textView.getTypeface();
            bold = typeface != null && typeface.isBold();
        }
        // The page flag marks surfaces under the page root; trackMotion and measureScroll use only
        // those.
        Surface surface = new Surface(stableId(identity), identity.startsWith("page/"), kind,
                roundDp(bounds.left, density), roundDp(bounds.top, density), width, height,
                radius, text, textSize, bold, profile);
        surfaces.add(surface);
        anchors.add(new MotionAnchor(view, surface, shape, owner));
    }

    /**
     * With a shape, the mapped rectangle is the shape's view-local box, such as the inked text
     * region, not the whole view.
     */
    private void mapBounds(View view, Shape shape) {
        if (shape == null) bounds.set(0f, 0f, view.getWidth(), view.getHeight());
        else bounds.set(shape.left(), shape.top(), shape.right(), shape.bottom());
        mapToOverlay(view, bounds);
    }

    /**
     * Overlay-pixel viewport of a container: its padded area when it clips to padding, cut further
     * by its clip bounds, or empty when they do not overlap.
     */
    private void mapRecyclerClip(ViewGroup view, RectF output) {
        output.set(0f, 0f, view.getWidth(), view.getHeight());
        if (view.getClipToPadding()) output.set(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(),
                view.getHeight() - view.getPaddingBottom());
        // Overwrites the clip scratch rectangle.
        if (view.getClipBounds(clip) && !output.intersect(clip.left, clip.top, clip.right, clip.bottom)) output.setEmpty();
        mapToOverlay(view, output);
    }

    /**
     * Composes view-to-global with global-to-overlay, so transforms and scroll offsets of all
     * ancestors count; mapRect yields the bounding box of the mapped rectangle.
     */
    private void mapToOverlay(View view, RectF output) {
        toOverlay.reset();
        view.transformMatrixToGlobal(toOverlay);
        toOverlay.postConcat(globalToOverlay);
        toOverlay.mapRect(output);
    }

    /**
     * Example: a first-seen path gets the next counter value, and later scans with the same path
     * reuse it; each lookup also marks the entry as recently used.
     */
    private int stableId(String identity) {
        Integer current = stableIds.get(identity);
        if (current != null) return current;
        // Access-ordered map: the first key is the least recently used one.
        if (stableIds.size() >= MAX_STABLE_IDS) stableIds.remove(stableIds.keySet().iterator().next());
        current = ++nextStableId;
        stableIds.put(identity, current);
        return current;
    }

    /**
     * Returns the inked text box in view pixels with a drawn profile, reusing the cached Shape
     * while layout instance, offsets, size, density and text are unchanged. Returning the same
     * Shape keeps its profile reference identical, which equals and sameShape depend on.
     */
    private Shape textMask(TextView view, float density) {
        Layout layout = view.getLayout();
        if (layout == null || layout.getLineCount() < 1 || view.getWidth() == 0) return null;
        // Position of the layout origin inside the view, after padding, compound drawables and
        // scroll.
        int left = view.getCompoundPaddingLeft() - view.getScrollX();
        int top = view.getTotalPaddingTop() - view.getScrollY();
        CharSequence text = view.getText();
        Mask mask = masks.get(view);
        MaskKey key = new MaskKey(System.identityHashCode(layout), left, top,
                view.getWidth(), view.getHeight(), density);
        if (mask != null && mask.key().equals(key) && TextUtils.equals(mask.text(), text))
            return mask.geometry();

        // Horizontal ink extent over all lines; for example lines spanning 4 to 100 and 0 to 80
        // give 0 to 100.
        int minLeft = Integer.MAX_VALUE;
        int maxRight = Integer.MIN_VALUE;
        for (int line = 0; line < layout.getLineCount(); line++) {
            minLeft = Math.min(minLeft, (int) Math.floor(layout.getLineLeft(line)));
            maxRight = Math.max(maxRight, (int) Math.ceil(layout.getLineRight(line)));
        }
        // Height stops at the view's bottom edge, so lines cut off below it are ignored.
        int clippedHeight = Math.min(layout.getHeight(), view.getHeight() - top);
        int shift = minLeft;
        // The shift puts the leftmost ink at x = 0 of the mask.
        JSONArray profile = profile(maxRight - minLeft, clippedHeight, density, canvas -> {
            canvas.translate(-shift, 0f);
            layout.draw(canvas);
        });
        Shape geometry = new Shape(left + minLeft, top, left + maxRight, top + clippedHeight, profile);
        masks.put(view, new Mask(key, text.toString(), geometry));
        return geometry;
    }

    /**
     * The key holds drawable identity, level, image alpha, view size and density; on a match the
     * same Shape object is returned.
     */
    private Shape imageMask(ImageView image, float density) {
        int width = image.getWidth();
        int height = image.getHeight();
        MaskKey key = new MaskKey(System.identityHashCode(image.getDrawable()),
                image.getDrawable().getLevel(), image.getImageAlpha(), width, height, density);
        Mask mask = masks.get(image);
        if (mask != null && mask.key().equals(key)) return mask.geometry();
        // The whole ImageView draws itself, so its padding and scale type shape the profile.
        JSONArray profile = profile(width, height, density, image::draw);
        Shape geometry = new Shape(0, 0, width, height, profile);
        masks.put(image, new Mask(key, null, geometry));
        return geometry;
    }

    /**
     * Draws at two pixels per 3 dp column and one row per dp. For example, 90 by 30 dp at density
     * 2 (180 by 60 px) gives 30 columns in a 60 by 30 bitmap. Returns null for empty, oversized or
     * fully transparent content, or when drawing throws.
     */
    private JSONArray profile(int pixelWidth, int pixelHeight, float density, Consumer<Canvas> draw) {
        if (pixelWidth <= 0 || pixelHeight <= 0 || pixelWidth > 480f * density
                || pixelHeight > 260f * density) return null;
        int columns = (int) Math.ceil(pixelWidth / density / COLUMN_DP);
        int width = Math.max(2, columns * 2);
        int height = Math.max(2, (int) Math.ceil(pixelHeight / density));
        int samples = width * height;
        Bitmap bitmap = maskBitmap;
        // The shared bitmap is replaced only when its allocation is too small; otherwise it is
        // reconfigured in place and cleared.
        if (bitmap == null || bitmap.getAllocationByteCount() < samples * 4) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap != null) bitmap.recycle();
            bitmap = maskBitmap;
        } else {
            if (bitmap.getWidth() != width || bitmap.getHeight() != height)
                bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        if (maskPixels.length < samples) maskPixels = new int[samples];
        maskCanvas.setBitmap(bitmap);
        // The checkpoint and the reset in finally leave the shared canvas unscaled and detached,
        // even if drawing throws.
        int checkpoint = maskCanvas.save();
        try {
            maskCanvas.scale(width / (float) pixelWidth, height / (float) pixelHeight);
            draw.accept(maskCanvas);
            bitmap.getPixels(maskPixels, 0, width, 0, 0, width, height);
            JSONArray profile = new JSONArray();
            boolean hasContent = false;
            // Each column spans two pixels; record the first row where either is opaque enough, in dp.
            for (int column = 0; column < columns; column++) {
                int row = 0;
                // Scans down to the first row whose alpha reaches 46 of 255 in either pixel of the
                // column.
                while (row < height && (maskPixels[row * width + column * 2] >>> 24) < 46
                        && (maskPixels[row * width + column * 2 + 1] >>> 24) < 46) row++;
                // The row is converted back to dp as row * pixelHeight / height / density, for
                // example row 10 of 30 for 60 px at density 2 gives 10 dp; columns without ink
                // become null.
                if (row < height) {
                    profile.put(Math.round(row * pixelHeight / (double) height / density));
                    hasContent = true;
                } else profile.put(JSONObject.NULL);
            }
            return hasContent ? profile : null;
        } catch (RuntimeException exception) {
            return null;
        } finally {
            maskCanvas.restoreToCount(checkpoint);
            maskCanvas.setBitmap(null);
        }
    }

    /**
     * Tries a GradientDrawable corner radius, then a public getRadius by reflection, both in dp,
     * and falls back to half the shorter side capped at 20 dp, for example 30 dp high gives 15 dp.
     */
    private double cornerRadius(View view, float density, double width, double height) {
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable gradient
                && gradient.getCornerRadius() > 0f) return gradient.getCornerRadius() / density;
        Method getRadius = cachedMethod(cardRadii, view.getClass(), "getRadius");
        if (getRadius != null) {
            try {
                Object radius = getRadius.invoke(view);
                if (radius instanceof Number number && number.doubleValue() > 0.0)
                    return number.doubleValue() / density;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // A getRadius that fails is cached as absent for that class.
                cardRadii.put(view.getClass(), null);
            }
        }
        return Math.min(20.0, Math.min(width, height) * 0.5);
    }

    /**
     * Velocity in dp per second from the median vertical shift of page surfaces since the previous
     * scan; gaps under 12 ms or over 120 ms are skipped but still reset the clock.
     */
    private void measureScroll(List<Surface> current, long timeMs) {
        long elapsed = timeMs - lastMotionSample;
        lastMotionSample = timeMs;
        if (elapsed < 12L || elapsed > 120L) return;
        int count = 0;
        for (Surface surface : current) {
            MotionAnchor anchor = attachmentAnchors.get(surface.id());
            if (anchor == null || !anchor.surface.page()) continue;
            // Previous y minus current y, so content moving up gives a positive value.
            scrollDisplacements[count++] = anchor.surface.y() - surface.y();
        }
        if (count < 2) return;
        // Median displacement resists outliers from surfaces that moved on their own.
        Arrays.sort(scrollDisplacements, 0, count);
        // Example: sorted shifts -1, 8, 9 over 20 ms give a median of 8 and 8 * 1000 / 20 = 400 dp
        // per second.
        double velocity = (scrollDisplacements[count / 2] * 1000.0) / elapsed;
        // Keeps the largest magnitude seen during the scroll, clamped to plus or minus 4500.
        if (Math.abs(velocity) > Math.abs(peakScrollVelocity))
            peakScrollVelocity = Math.max(-4500.0, Math.min(4500.0, velocity));
    }

    private String resourceName(int id) {
        if (id == View.NO_ID) return "";
        return idNames.computeIfAbsent(id, value -> {
            try { return resources.getResourceEntryName(value); }
            catch (Resources.NotFoundException ignored) { return ""; }
        });
    }

    /**
     * containsKey tells a cached null (method absent) apart from a class not yet seen; getMethod
     * finds only public methods, inherited ones included.
     */
    private static Method cachedMethod(Map<Class<?>, Method> cache, Class<?> type, String name,
                                       Class<?>... parameters) {
        if (cache.containsKey(type)) return cache.get(type);
        Method method = null;
        try { method = type.getMethod(name, parameters); }
        catch (NoSuchMethodException ignored) {}
        cache.put(type, method);
        return method;
    }

    /**
     * Prefers a stable item id (key "id42"), then an adapter position ("5"). If neither is usable,
     * the key is -1 - index, for example "-3" for index 2, which MotionOwner never treats as
     * current. Plain containers use the index.
     */
    private static String childKey(Method getPosition, Method getId, ViewGroup group, View child, int indexFallback) {
        if (getPosition == null) return Integer.toString(indexFallback);
        try {
            Object id = getId == null ? null : getId.invoke(group, child);
            if (id instanceof Long stableId && stableId != -1L)
                return "id" + stableId;
            Object position = getPosition.invoke(group, child);
            if (position instanceof Integer value && value >= 0) return Integer.toString(value);
        } catch (ReflectiveOperationException | RuntimeException ignored) {}
        return Integer.toString(-1 - indexFallback);
    }

    /**
     * Rounds to the nearest half dp: 38 px at density 3 is 12.67 dp, so 25.33 half-steps round to
     * 25, giving 12.5.
     */
    private static double roundDp(float pixels, float density) { return Math.round(pixels / density * 2f) * 0.5; }

    /**
     * Links an item view to its recycler-like container and to the enclosing owner, to tell
     * whether the item still shows the same adapter entry.
     */
    private static final class MotionOwner {
        private final MotionOwner ancestor;
        private final ViewGroup container;
        private final View item;
        private final Method position;
        private final Method itemId;
        private final String key;
        private final RecyclerClip viewport;
        private int checkedFrame;
        private boolean current;

        MotionOwner(
                MotionOwner ancestor,
                ViewGroup container,
                View item,
                Method position,
                Method itemId,
                String key,
                RecyclerClip viewport) {
            this.ancestor = ancestor;
            this.container = container;
            this.item = item;
            this.position = position;
            this.itemId = itemId;
            this.key = key;
            this.viewport = viewport;
        }

        /**
         * Cached per frame number. The key must have been a real id or position, and the item must
         * still be an attached child of the container. Every enclosing owner must be current, and
         * recomputing the key must give the same value; rebinding to another entry changes the
         * key.
         */
        boolean isCurrent(int frame) {
            if (checkedFrame == frame) return current;
            checkedFrame = frame;
            current = !key.startsWith("-")
                    && item.getParent() == container
                    && item.isAttachedToWindow()
                    && (ancestor == null || ancestor.isCurrent(frame))
                    && key.equals(childKey(position, itemId, container, item, 0));
            return current;
        }
    }

    private static final class RecyclerClip {
        private final RectF bounds = new RectF();
        private int frame;
    }

    /**
     * Scan-time snapshot of a reported view; its parent and size are kept so later moves can be
     * checked against them.
     */
    private static final class MotionAnchor {
        private final View view;
        private final ViewParent parent;
        private final Surface surface;
        private final Shape shape;
        private final MotionOwner owner;
        private final int width;
        private final int height;
        /**
         * Last position sent for this surface, starting at the scanned position, so appendMotion
         * sends only changes.
         */
        private double sentX;
        private double sentY;

        MotionAnchor(View view, Surface surface, Shape shape, MotionOwner owner) {
            this.view = view;
            parent = view.getParent();
            this.surface = surface;
            this.shape = shape;
            this.owner = owner;
            width = view.getWidth();
            height = view.getHeight();
            sentX = surface.x();
            sentY = surface.y();
        }

        /**
         * An anchor stays usable only while the view keeps its parent, attachment, visibility,
         * size and opacity above 0.08, and its owner chain is current.
         */
        boolean isCurrent(int frame) {
            return view.getParent() == parent
                    && view.isAttachedToWindow()
                    && view.getVisibility() == View.VISIBLE
                    && view.getAlpha() > 0.08f
                    && view.getWidth() == width
                    && view.getHeight() == height
                    && (owner == null || owner.isCurrent(frame));
        }
    }

    /**
     * View-local pixel box plus the optional profile.
     */
    private record Shape(int left, int top, int right, int bottom, JSONArray profile) {}

    /**
     * For text, the offsets are the layout origin; for images they hold the drawable level and the
     * image alpha.
     */
    private record MaskKey(int sourceId, int offsetX, int offsetY, int width, int height, float density) {}

    private record Mask(MaskKey key, String text, Shape geometry) {}

    /**
     * Sizes and positions are in dp, rounded to halves, and the position is in overlay
     * coordinates.
     */
    private record Surface(int id, boolean page, String kind, double x, double y, double width,
                           double height, double radius, String text, double textSize,
                           boolean bold, JSONArray profile) {
        /**
         * The profile is compared by reference: a cached mask returns the same array, while a
         * recomputed profile counts as a change even if its values are equal.
         */
        boolean sameShape(Surface other) {
            return id == other.id && page == other.page && kind.equals(other.kind)
                    && width == other.width && height == other.height && radius == other.radius
                    && Objects.equals(text, other.text) && textSize == other.textSize
                    && bold == other.bold && profile == other.profile;
        }

        /**
         * Optional fields are left out: radius only when positive, profile when present, and the
         * text fields only for text sent as a string.
         */
        JSONObject json() {
            try {
                JSONObject json = new JSONObject()
                        .put("id", id).put("kind", kind).put("x", x).put("y", y)
                        .put("width", width).put("height", height);
                if (radius > 0) json.put("radius", radius);
                if (profile != null) json.put("profile", profile);
                if (text != null) json.put("text", text).put("textSize", textSize).put("bold", bold);
                return json;
            } catch (JSONException exception) { return new JSONObject(); }
        }
    }
}
