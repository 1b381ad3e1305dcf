/*
 * Paints weather scenes behind a host activity's views: a palette-based sky layer, sometimes with
 * a bitmap plate, placed in the host's sky container; a gradient scrim swapped onto the bottom
 * bar; a translucent tint on matching card views; and a skewed canopy bitmap fed from JSON
 * snapshots. update drives the palette half and updateBackCanopy the canopy half. Both share one
 * ViewTreeObserver registration on the decor view, which re-applies the scrim, the cards and the
 * attachment on every layout and before every draw. That registration is released only when
 * neither a palette nor canopy art remains. Host backgrounds and card colors are recorded before
 * they are replaced, so they can be put back if the host hasn't changed them since. drawBackdrop
 * paints the same art into another canvas.
 */
package cc.valvonex.fkambientweather;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class WeatherStageTint {
    /**
     * Gradient offsets for the six-color skies. WINTER_TRANSITION serves the four-color winter
     * skies, because the offsets must match the color count.
     */
    private static final float[] SCENE_TRANSITION = new float[]{0F, .31F, .45F, .64F, .83F, 1F};
    private static final float[] WINTER_TRANSITION = new float[]{0F, .36F, .64F, 1F};

    /**
     * Each constant holds the sky colors (drawn top to bottom by update), two further colors and a
     * dark flag. The label, value and rim colors are derived from that flag alone.
     */
    enum Palette {
        CLEAR_DAY(new int[]{-599617583, -664359197, -458434322, -388963344, -228885610, -62694283}, -558243095, -892934420, false),
        BLOSSOM_DAY(new int[]{-599683888, -664161821, -457320052, -389029692, -229544611, -63220917}, -590422620, -960243826, false),
        AUTUMN_DAY(new int[]{-355898563, -337799856, -286275955, -286665542, -227648945, -61717442}, -538193245, -857355368, false),
        MONSOON_DAY(new int[]{-1036428428, -933461352, -662989925, -427056985, -263166868, -96316576}, -554830084, -1127160853, false),
        WINTER_DAY(new int[]{-1204133239, -966620756, -662133572, -162699907}, -487326977, -991826956, false),
        CLEAR_NIGHT(new int[]{-334488009, -601538983, -533442715, -366725817, -199546567, -65658320}, -734243989, -1037615787, true),
        BLOSSOM_NIGHT(new int[]{-367581124, -533377956, -465611188, -332579263, -199151560, -65395153}, -750495654, -1104198582, true),
        AUTUMN_NIGHT(new int[]{-398645201, -295485642, -362001346, -298044876, -198564564, -64938716}, -966045365, -1169411018, true),
        MONSOON_NIGHT(new int[]{-233497565, -232839376, -232246730, -199943134, -99740903, -66384108}, -1204008645, -1071107287, true),
        WINTER_NIGHT(new int[]{-350737338, -600157075, -399292066, -132173758}, -717203859, -1003402913, true);

        final int[] sky;
        final int tileTop;
        final int tileBottom;
        final boolean dark;
        final int label;
        final int value;
        final int rim;

        Palette(int[] sky, int tileTop, int tileBottom, boolean dark) {
            this.sky = sky;
            this.tileTop = tileTop;
            this.tileBottom = tileBottom;
            this.dark = dark;
            this.label = dark ? 0xC2D5E3EE : 0x991A2A36;
            this.value = dark ? -591106 : -15722464;
            this.rim = dark ? 0x5AE2EDF4 : 0x96FFFFFF;
        }

        /**
         * Drops the alpha byte of the last sky color, keeping only its RGB so that the scrim and
         * card tint can add their own alpha.
         */
        int bottomRgb() {
            return sky[sky.length - 1] & 0x00FFFFFF;
        }

        /**
         * For example, ("monsoon", "", false) resolves to MONSOON_NIGHT because monsoon defaults
         * to dark, while ("clear", "light", true) gives CLEAR_DAY. An unknown type returns null,
         * which update treats as a request to clear. A null type or tone throws.
         */
        static Palette resolve(String type, String tone, boolean night) {
            // An explicit tone wins; otherwise night and monsoon scenes use the dark palette.
            boolean dark = tone.equals("dark")
                    || !tone.equals("light") && (night || type.equals("monsoon"));
            switch (type) {
                case "clear":
                    return dark ? CLEAR_NIGHT : CLEAR_DAY;
                case "blossom":
                    return dark ? BLOSSOM_NIGHT : BLOSSOM_DAY;
                case "autumn":
                    return dark ? AUTUMN_NIGHT : AUTUMN_DAY;
                case "monsoon":
                    return dark ? MONSOON_NIGHT : MONSOON_DAY;
                case "winter":
                    return dark ? WINTER_NIGHT : WINTER_DAY;
            }
            return null;
        }
    }

    /**
     * Bottom bar background: a vertical gradient of one RGB that fades from nearly opaque at the
     * bottom to fully transparent at the top. The shader is rebuilt whenever the bounds or the
     * tone change.
     */
    private static final class BottomScrimDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int rgb;
        private boolean dark;
        private int alpha = 255;

        /**
         * update passes the palette's bottom color here, so the scrim blends into the sky's lowest
         * stop.
         */
        void setTone(int rgb, boolean dark) {
            this.rgb = rgb;
            this.dark = dark;
            rebuildShader(getBounds());
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            rebuildShader(bounds);
        }

        private void rebuildShader(Rect bounds) {
            // With no size there is nothing to span, so draw skips until onBoundsChange supplies
            // real bounds.
            if (bounds.isEmpty()) {
                paint.setShader(null);
                return;
            }
            // ORs an alpha byte onto the bare RGB, and dark scenes get a heavier bottom and
            // middle. The top stop keeps alpha zero, so the bar fades into the content above it.
            int bottom = (dark ? 0xEC000000 : 0xE4000000) | rgb;
            int middle = (dark ? 0xAA000000 : 0x9C000000) | rgb;
            int top = rgb;
            paint.setShader(new LinearGradient(0F, bounds.bottom, 0F, bounds.top, new int[]{bottom, middle, top},
                    new float[]{0F, .52F, 1F}, Shader.TileMode.CLAMP));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if (bounds.isEmpty() || paint.getShader() == null) return;
            // Alpha from setAlpha is applied at draw time rather than baked into the gradient, so
            // it survives a later rebuildShader.
            paint.setAlpha(alpha);
            canvas.drawRect(bounds, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Reflective accessors for a card class's background color, cached per class.
     */
    private static final record CardMethods(Method getter, Method setter) {}

    /**
     * original is the card color found before the card was first tinted. applied is the tint last
     * written, and it shows whether the host has replaced it since.
     */
    private static final class CardRecord {
        final ColorStateList original;
        ColorStateList applied;

        CardRecord(ColorStateList original, ColorStateList applied) {
            this.original = original;
            this.applied = applied;
        }
    }

    private final Activity activity;
    private final View layer;
    private final int skyId;
    private final int bottomBarId;
    private final int pagerId;

    /**
     * The bottom bar background saved when the scrim is swapped in; restoreBottomScrim puts it
     * back.
     */
    private Drawable hostBottomBackground;
    /**
     * Also caches null for classes that aren't cards, so each class is inspected only once.
     */
    private final Map<Class<?>, CardMethods> cardMethodCache = new WeakHashMap<>();
    private Runnable canopyChangeListener;

    WeatherStageTint(Activity activity) {
        this.activity = activity;
        String pkg = activity.getPackageName();
        // getIdentifier returns 0 for a missing id. A zero id switches off the matching feature:
        // the sky layer and canopy, the scrim, or the cards.
        skyId = activity.getResources().getIdentifier("weather_effect_container", "id", pkg);
        bottomBarId = activity.getResources().getIdentifier("ll_bottom_layout", "id", pkg);
        pagerId = activity.getResources().getIdentifier("city_info", "id", pkg);
        layer = new View(activity);
        layer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        canopyView = new CanopyView(activity);
    }

    /**
     * The observer is released first so that layout and pre-draw callbacks can't re-apply the
     * scrim or tint while they are being undone. The canopy change listener isn't notified here.
     */
    void stop() {
        releaseObserver();
        restoreBottomScrim();
        restoreStockCards();
        detachLayer();
        canopyView.clear();
        detachCanopy();

        palette = null;
    }

    void setCanopyChangeListener(Runnable listener) {
        canopyChangeListener = listener;
    }

    boolean isActive() {
        return palette != null || canopyView.hasArt();
    }

    private void detachLayer() {
        android.view.ViewParent parent = layer.getParent();
        if (parent instanceof FrameLayout)
            ((FrameLayout) parent).removeView(layer);
    }

    private void detachCanopy() {
        android.view.ViewParent parent = canopyView.getParent();
        if (parent instanceof FrameLayout)
            ((FrameLayout) parent).removeView(canopyView);
    }

    /**
     * Passing the current palette again does nothing. A null palette, or a host without the sky
     * container, clears the stage but leaves canopy art alone. A new palette rebuilds the sky,
     * re-tones the shared scrim and recomputes the card tint, then syncHostChrome applies
     * everything at once.
     */
    void update(Palette next) {
        if (palette == next) return;
        if (next == null || skyId == 0) {
            clearStagePalette();
            return;
        }
        palette = next;

        GradientDrawable sky = new GradientDrawable();
        sky.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        int skyStops = next.sky.length;
        int skyDefault = SCENE_TRANSITION.length;
        // Winter skies have four stops and the others have six, so any count other than six picks
        // the four-offset table.
        sky.setColors(next.sky, skyStops != skyDefault
                ? WINTER_TRANSITION
                : SCENE_TRANSITION);
        layer.setBackground(backdropFor(next, sky));
        bottomScrim.setTone(next.bottomRgb(), next.dark);
        cardTint = ColorStateList.valueOf(stockCardColor(next));
        ensureObserver();
        syncHostChrome();
    }

    /**
     * Parses a JSON snapshot and returns the key now shown, or an empty string after clearing.
     * When "same" is set and the view already holds that key, only skew, alpha and p0y change and
     * the bitmap isn't decoded again. Otherwise the PNG is decoded from the Base64 after the first
     * comma of "png" and placed at x, y, w, h, which setArt scales by display density.
     */
    String updateBackCanopy(String snapshot) {
        if (snapshot == null || snapshot.isEmpty() || snapshot.equals("null")) {
            clearBackCanopy();
            return "";
        }
        try {
            JSONObject source = new JSONObject(snapshot);
            String key = source.optString("key", "");
            if (key.isEmpty()) {
                clearBackCanopy();
                return "";
            }
            float skew = (float) source.optDouble("skew", 0D);
            float alpha = (float) source.optDouble("alpha", 1D);
            float p0y = (float) source.optDouble("p0y", 0D);
            // optBoolean defaults to false, so a missing flag takes the full decode path.
            boolean same = source.optBoolean("same") && canopyView.hasKey(key);
            if (same) {
                canopyView.updateMotion(skew, alpha, p0y);
                attachCanopy();
                return key;
            }
            String dataUrl = source.optString("png", "");
            int comma = dataUrl.indexOf(',');
            // Rejects a string without a comma or with nothing after it; for example,
            // "data:image/png;base64," yields no payload.
            if (comma < 0 || comma + 1 >= dataUrl.length()) {
                clearBackCanopy();
                return "";
            }
            byte[] bytes = Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                clearBackCanopy();
                return "";
            }
            float x = (float) source.optDouble("x", 0D);
            float y = (float) source.optDouble("y", 0D);
            float width = (float) source.optDouble("w", 0D);
            float height = (float) source.optDouble("h", 0D);
            if (width <= 0F || height <= 0F) {
                clearBackCanopy();
                return "";
            }
            canopyView.setArt(key, bitmap, x, y, width, height, p0y, skew, alpha);
            ensureObserver();
            attachCanopy();
            // The listener fires only for new art, not for motion-only updates.
            if (canopyChangeListener != null)
                canopyChangeListener.run();
            return key;
        } catch (JSONException | IllegalArgumentException ignored) {
            clearBackCanopy();
            return "";
        }
    }

    /**
     * Notifies the listener only when art was actually removed. The shared observer stays
     * registered while a palette still needs it.
     */
    void clearBackCanopy() {
        boolean changed = canopyView.hasArt();
        canopyView.clear();
        detachCanopy();
        if (changed && canopyChangeListener != null)
            canopyChangeListener.run();
        if (palette == null)
            releaseObserver();
    }

    private void clearStagePalette() {
        palette = null;
        restoreBottomScrim();
        restoreStockCards();
        detachLayer();
        // Likewise, the observer stays registered while canopy art still needs it.
        if (!canopyView.hasArt())
            releaseObserver();
    }

    /**
     * The stored observer makes repeat calls do nothing. The decor view's observer drives
     * syncHostChrome on each layout and onPreDrawSync before each frame.
     */
    private void ensureObserver() {
        if (observer != null) return;
        observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layout);
        observer.addOnPreDrawListener(preDraw);
    }

    private void releaseObserver() {
        // A ViewTreeObserver can die when it is replaced, and calling remove on a dead one throws
        // IllegalStateException, so a dead one is simply dropped.
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layout);
            observer.removeOnPreDrawListener(preDraw);
        }
        observer = null;
    }

    /**
     * Palettes with a plate get a LayeredBackdrop; the arguments are the band's top and bottom as
     * fractions of height, then the plate's alpha. Some night palettes reuse another palette's
     * plate at a lower alpha; for example, CLEAR_NIGHT draws the CLEAR_DAY plate at 58.
     * MONSOON_DAY and both winter palettes fall through to the plain sky.
     */
    private Drawable backdropFor(Palette palette, GradientDrawable sky) {
        switch (palette) {
            case CLEAR_DAY:
                return new LayeredBackdrop(sky, plateFor(palette), .04F, .76F, 200);
            case BLOSSOM_DAY:
                return new LayeredBackdrop(sky, plateFor(palette), .39F, .78F, 212);
            case AUTUMN_DAY:
                return new LayeredBackdrop(sky, plateFor(palette), .39F, .78F, 198);
            case CLEAR_NIGHT:
                return new LayeredBackdrop(sky, plateFor(Palette.CLEAR_DAY), .06F, .74F, 58);
            case BLOSSOM_NIGHT:
                return new LayeredBackdrop(sky, plateFor(Palette.MONSOON_NIGHT), .38F, .75F, 134);
            case AUTUMN_NIGHT:
                return new LayeredBackdrop(sky, plateFor(Palette.AUTUMN_DAY), .38F, .75F, 70);
            case MONSOON_NIGHT:
                return new LayeredBackdrop(sky, plateFor(palette), .38F, .76F, 212);
        }
        return sky;
    }

    /**
     * Each plate is generated once per palette and kept in the EnumMap. Palettes without a
     * generator return null, which isn't cached and which LayeredBackdrop skips when drawing.
     */
    private Bitmap plateFor(Palette palette) {
        Bitmap existing = plates.get(palette);
        if (existing != null) return existing;
        Bitmap generated = switch (palette) {
            case CLEAR_DAY -> WeatherFoliageBackdrop.createClear();
            case BLOSSOM_DAY -> WeatherFoliageBackdrop.createBlossom();
            case AUTUMN_DAY -> WeatherFoliageBackdrop.createAutumn();
            case MONSOON_NIGHT -> WeatherFoliageBackdrop.create();
            default -> null;
        };
        if (generated != null)
            plates.put(palette, generated);
        return generated;
    }

    /**
     * Paints the tint layer's background and the canopy into another canvas whose origin sits at
     * window point (downX, downY). Each is shifted by its window position minus that origin. For
     * example, a layer at (0, 120) with origin (0, 300) is translated by (0, -180), so the art
     * lines up with the screen.
     */
    void drawBackdrop(Canvas canvas, int downX, int downY) {
        if (palette != null && layer.isAttachedToWindow() && layer.isShown()) {
            Drawable background = layer.getBackground();
            // Empty bounds mean the layer hasn't been laid out yet, so there is nothing to draw.
            if (background != null && !background.getBounds().isEmpty()) {
                layer.getLocationInWindow(backdropPosition);
                int count = canvas.save();
                canvas.translate(backdropPosition[0] - downX, backdropPosition[1] - downY);
                background.draw(canvas);
                canvas.restoreToCount(count);
            }
        }
        if (canopyView.hasArt() && canopyView.isAttachedToWindow() && canopyView.isShown()) {
            canopyView.getLocationInWindow(backdropPosition);
            int count = canvas.save();
            canvas.translate(backdropPosition[0] - downX, backdropPosition[1] - downY);
            canopyView.drawInto(canvas);
            canvas.restoreToCount(count);
        }
    }

    /**
     * Runs before every frame so that a scrim or card color the host has reset is applied again.
     * Returning true lets the frame proceed.
     */
    private boolean onPreDrawSync() {
        if (palette != null) {
            syncBottomScrim();

            syncStockCards();
        }
        return true;
    }

    /**
     * Called on every global layout and from update. Attaching again covers the host rebuilding or
     * replacing the sky container.
     */
    private void syncHostChrome() {
        if (palette != null) {
            attach();
            syncBottomScrim();

            syncStockCards();
        }
        if (canopyView.hasArt())
            attachCanopy();
    }

    private void syncBottomScrim() {
        if (bottomBarId != 0) {
            // A detached bar is looked up again and its saved background dropped, because that
            // background belonged to the old view.
            if (bottomBar == null || !bottomBar.isAttachedToWindow()) {
                bottomBar = activity.findViewById(bottomBarId);
                hostBottomBackground = null;
            }
            if (bottomBar != null) {
                Drawable current = bottomBar.getBackground();
                if (current != bottomScrim) {
                    // Remember the host background so it can be put back later.
                    hostBottomBackground = current;
                    bottomBar.setBackground(bottomScrim);
                }
            }
        }
    }

    private void restoreBottomScrim() {
        // Puts the saved background back only if the scrim is still installed, so a background the
        // host set in the meantime is kept.
        if (bottomBar != null && bottomBar.getBackground() == bottomScrim)
            bottomBar.setBackground(hostBottomBackground);
        bottomBar = null;
        hostBottomBackground = null;
    }

    private void syncStockCards() {
        if (pagerId == 0 || cardTint == null) return;
        View pager = activity.findViewById(pagerId);
        if (pager instanceof ViewGroup)
            harmonizeCards((ViewGroup) pager, 0);
    }

    /**
     * Walks the pager up to 16 levels deep. Hidden views and the two excluded classes end the walk
     * for their whole subtree. A card with a glass background isn't tinted, but its children still
     * are.
     */
    private void harmonizeCards(android.view.View view, int depth) {
        if (depth > 16 || view.getVisibility() != View.VISIBLE || view instanceof WeatherDetailPanel ||
                view instanceof WeatherOverviewLayout.MetricTile) return;
        CardMethods methods = cardMethods(view.getClass());
        if (methods != null && !(view.getBackground() instanceof WeatherCardGlass.GlassBackground))
            try {
                ColorStateList current = (ColorStateList) methods.getter.invoke(view);
                // Example: the first tint A gives the record (original O, applied A). A palette
                // change to B finds A equal to applied and keeps O as the original. If the host
                // had set H instead, a new record (H, B) is stored.
                if (current != cardTint) {
                    CardRecord record = harmonizedCards.get(view);
                    if (record != null && current == record.applied)
                        record.applied = cardTint;
                    else
                        harmonizedCards.put(view, new CardRecord(current, cardTint));
                    methods.setter.invoke(view, cardTint);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++)
                harmonizeCards(group.getChildAt(index), depth + 1);
        }
    }

    /**
     * A card gets its original color back only if it still shows the tint last applied; records
     * with a null original are skipped. The map and the tint are cleared either way.
     */
    private void restoreStockCards() {
        for (Map.Entry<android.view.View, CardRecord> entry : harmonizedCards.entrySet()) {
            android.view.View view = entry.getKey();
            CardRecord record = entry.getValue();
            if (view == null || record == null || record.original == null) continue;
            CardMethods methods = cardMethods(view.getClass());
            if (methods == null) continue;
            try {
                if (methods.getter.invoke(view) == record.applied)
                    methods.setter.invoke(view, record.original);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        harmonizedCards.clear();
        cardTint = null;
    }

    private CardMethods cardMethods(Class<?> type) {
        // containsKey is needed here because null is cached for classes that aren't cards.
        if (cardMethodCache.containsKey(type))
            return cardMethodCache.get(type);
        CardMethods methods = null;
        if (isCardView(type)) {
            try {
                Method getter = type.getMethod("getCardBackgroundColor");
                Method setter = type.getMethod("setCardBackgroundColor", ColorStateList.class);
                // Rejects a same-named getter with another return type, which the cast in
                // harmonizeCards would fail on.
                if (ColorStateList.class.isAssignableFrom(getter.getReturnType()))
                    methods = new CardMethods(getter, setter);
            } catch (NoSuchMethodException ignored) {
            }
        }
        cardMethodCache.put(type, methods);
        return methods;
    }

    // Matches the host's card views by class name, since their type is not on the classpath.
    private static boolean isCardView(Class<?> type) {
        // Checks the class and each of its superclasses, so subclasses of the card type match as
        // well.
        while (type != null) {
            if (type.getSimpleName().endsWith("COUICardView"))
                return true;
            type = type.getSuperclass();
        }
        return false;
    }

    /**
     * Scales the bottom sky RGB up for dark scenes and down for light ones, clamped at 255, and
     * adds a fixed low alpha. Example: a red of 200 becomes 255 when dark (270 clamped) and 112
     * when light.
     */
    private static int stockCardColor(Palette palette) {
        int rgb = palette.bottomRgb();
        float scale = palette.dark ? 1.35F : .56F;
        int red = Math.min(255, Math.round(Color.red(rgb) * scale));
        int green = Math.min(255, Math.round(Color.green(rgb) * scale));
        int blue = Math.min(255, Math.round(Color.blue(rgb) * scale));
        int alpha = palette.dark ? 98 : 86;
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns early when the layer already sits in the attached sky container, so repeated layout
     * callbacks cost only one lookup.
     */
    private void attach() {
        if (skyId == 0) return;
        android.view.ViewParent parent = layer.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout current = (FrameLayout) parent;
            if (current.getId() == skyId && current.isAttachedToWindow()) return;
        }
        View target = activity.findViewById(skyId);
        if (target instanceof FrameLayout) {
            FrameLayout container = (FrameLayout) target;
            if (layer.getParent() != container) {
                detachLayer();
                // Keep the tint layer below the canopy when both are present.
                int canopyIndex = container.indexOfChild(canopyView);
                if (canopyIndex >= 0) {
                    // -1 is MATCH_PARENT, so the layer fills the container.
                    container.addView(layer, canopyIndex, new FrameLayout.LayoutParams(-1, -1));
                    return;
                }
                container.addView(layer, new FrameLayout.LayoutParams(-1, -1));
            }
        }
    }

    private void attachCanopy() {
        if (skyId == 0 || !canopyView.hasArt()) return;
        android.view.ViewParent parent = canopyView.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout current = (FrameLayout) parent;
            if (current.getId() == skyId && current.isAttachedToWindow()) return;
        }
        View target = activity.findViewById(skyId);
        if (target instanceof FrameLayout) {
            FrameLayout container = (FrameLayout) target;
            if (canopyView.getParent() != container) {
                detachCanopy();
                // Added at the end, the canopy draws above the tint layer and all earlier
                // children.
                container.addView(canopyView, new FrameLayout.LayoutParams(-1, -1));
            }
        }
    }

    /**
     * A sky gradient with a bitmap plate stretched into a horizontal band, whose top and bottom
     * are given as fractions of the height.
     */
    private static final class LayeredBackdrop extends Drawable {
        private final GradientDrawable sky;
        private final android.graphics.Bitmap plate;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final float top;
        private final float bottom;
        private final int alpha;
        private final Rect band = new Rect();

        LayeredBackdrop(GradientDrawable sky, android.graphics.Bitmap plate, float top, float bottom, int alpha) {
            this.sky = sky;
            this.plate = plate;
            this.top = top;
            this.bottom = bottom;
            this.alpha = alpha;
            this.paint.setAlpha(alpha);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            sky.setBounds(bounds);
            // Example: a height of 2000 with top .04 and bottom .76 gives a band from 80 to 1520
            // below bounds.top.
            band.set(bounds.left, bounds.top + Math.round(bounds.height() * top), bounds.right,
                    bounds.top + Math.round(bounds.height() * bottom));
        }

        @Override
        public void draw(Canvas canvas) {
            sky.draw(canvas);
            if (plate != null) canvas.drawBitmap(plate, null, band, paint);
        }

        @Override
        public void setAlpha(int value) {
            sky.setAlpha(value);
            // The plate's own alpha scales with the requested one: 128 on a plate of 200 gives
            // 100.
            paint.setAlpha(value * alpha / 255);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            sky.setColorFilter(colorFilter);
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Null means no stage tint is shown; update, isActive and the sync paths check it.
     */
    private Palette palette;

    private View bottomBar;
    private final BottomScrimDrawable bottomScrim = new BottomScrimDrawable();

    private final CanopyView canopyView;
    private ViewTreeObserver observer;
    /**
     * These fields keep stable listener instances, so releaseObserver removes the same objects
     * that ensureObserver added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layout = this::syncHostChrome;
    private final ViewTreeObserver.OnPreDrawListener preDraw = this::onPreDrawSync;
    private final Map<Palette, Bitmap> plates = new EnumMap<>(Palette.class);
    /**
     * Weak keys let cards that the host discards be collected without any explicit clearing.
     */
    private final Map<View, CardRecord> harmonizedCards = new WeakHashMap<>();
    private ColorStateList cardTint;
    /**
     * Scratch buffer for getLocationInWindow, reused across drawBackdrop calls.
     */
    private final int[] backdropPosition = new int[2];

    /**
     * Draws the canopy bitmap into a density-scaled rectangle with a horizontal skew that eases
     * toward its target frame by frame.
     */
    private static final class CanopyView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final Matrix skewMatrix = new Matrix();
        private final RectF dest = new RectF();
        /**
         * A row-major 3x3 matrix. drawInto fills only the skew entry and the x-translation entry.
         */
        private final float[] values = new float[]{1F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 1F};
        private Bitmap bitmap;
        private String key = "";
        private float p0yCss;
        private float drawnSkew;
        private float targetSkew;
        private float alpha = 1F;

        CanopyView(Context context) {
            super(context);
            setClickable(false);
            setFocusable(false);
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        boolean hasArt() {
            // clear empties dest, so art counts as absent after clear and before the first setArt.
            return bitmap != null && !dest.isEmpty();
        }

        boolean hasKey(String value) {
            return bitmap != null && key.equals(value);
        }

        /**
         * New art snaps drawnSkew to the target, so it appears without easing. x, y, width and
         * height are density-independent values and are scaled here.
         */
        void setArt(String nextKey, Bitmap nextBitmap, float x, float y, float width, float height,
                    float p0yCss, float skew, float nextAlpha) {
            key = nextKey;
            bitmap = nextBitmap;
            float density = getResources().getDisplayMetrics().density;
            dest.set(x * density, y * density, (x + width) * density, (y + height) * density);
            this.p0yCss = p0yCss;
            drawnSkew = targetSkew = skew;
            alpha = Math.max(0F, Math.min(1F, nextAlpha));
            invalidate();
        }

        /**
         * Only the target moves here; onDraw eases drawnSkew toward it.
         */
        void updateMotion(float skew, float nextAlpha, float nextP0y) {
            p0yCss = nextP0y;
            targetSkew = skew;
            alpha = Math.max(0F, Math.min(1F, nextAlpha));
            invalidate();
        }

        /**
         * Alpha and p0yCss are left as they were, since setArt overwrites both.
         */
        void clear() {
            key = "";
            bitmap = null;
            dest.setEmpty();
            drawnSkew = targetSkew = 0F;
            invalidate();
        }

        /**
         * Draws at the current drawnSkew without advancing it, so drawBackdrop shows the same
         * frame as the view.
         */
        void drawInto(Canvas canvas) {
            if (bitmap == null || dest.isEmpty()) return;
            float density = getResources().getDisplayMetrics().density;
            float p0y = p0yCss * density;
            // Horizontal skew anchored at the p0y line, so that row stays in place.
            values[1] = drawnSkew;
            // With these entries, x' = x + skew * (y - p0y). Example: with skew .1 and p0y of 400
            // px, a point at y 600 shifts 20 px right, while one at y 400 doesn't move.
            values[2] = -drawnSkew * p0y;
            skewMatrix.setValues(values);
            paint.setAlpha(Math.round(alpha * 255));
            int count = canvas.save();
            canvas.concat(skewMatrix);
            canvas.drawBitmap(bitmap, null, dest, paint);
            canvas.restoreToCount(count);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || dest.isEmpty()) return;
            // Each frame closes 24% of the remaining gap and schedules another frame; going from 0
            // toward .1, drawnSkew becomes .024, then about .0422. Once the gap is within 0.00012,
            // it snaps to the target and the frames stop.
            float deviation = targetSkew - drawnSkew;
            if (Math.abs(deviation) > 0.00012F) {
                drawnSkew += deviation * 0.24F;
                postInvalidateOnAnimation();
            } else drawnSkew = targetSkew;
            drawInto(canvas);
        }
    }
}
