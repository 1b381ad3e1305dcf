package cc.valvonex.fkambientweather;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Glass for the cards over the scene: the host's own cards, the overview's metric tiles and the
 * detail panel's summary card. A glass card shows the stage backdrop through a tinted pane. The
 * page's card style picks the pane ("stock" keeps every card as it is) and its strength (0..100);
 * the settings can keep glass off the metric tiles or the detail panel.
 */
final class WeatherCardGlass {
    private final WeatherStageTint stage;
    /** The background each glass card had before, put back when its glass goes. */
    private final Map<View, Drawable> originals = new WeakHashMap<>();
    private String style = "stock";
    private int strength = 55;
    private boolean metricGlass = true;
    private boolean detailsGlass = true;
    private List<View> hostCards = List.of();
    private List<WeatherOverviewLayout.MetricTile> tiles = List.of();
    private WeatherDetailPanel detail;

    WeatherCardGlass(WeatherStageTint stage) {
        this.stage = stage;
    }

    void setStyle(String value, int amount) {
        if (style.equals(value) && strength == amount) return;
        style = value;
        strength = amount;
        refresh();
    }

    void setTargets(boolean metrics, boolean details) {
        metricGlass = metrics;
        detailsGlass = details;
        refresh();
    }

    /** The host's cards as of the latest scan; the scans follow scrolling, so glass is redrawn. */
    void setHostCards(List<View> cards) {
        for (View card : hostCards) if (!cards.contains(card)) apply(card, false);
        hostCards = List.copyOf(cards);
        for (View card : hostCards) apply(card, !style.equals("stock"));
        invalidate();
    }

    void setMetricTiles(List<WeatherOverviewLayout.MetricTile> value) {
        for (var tile : tiles) {
            if (value.contains(tile)) continue;
            apply(tile, false);
            tile.setRefracting(false);
        }
        tiles = List.copyOf(value);
        refresh();
    }

    void setDetailPanel(WeatherDetailPanel value) {
        if (detail != null && detail != value) glassDetail(detail, false);
        detail = value;
        refresh();
    }

    /** Redraws every glass card, as the backdrop behind them changed. */
    void invalidate() {
        for (View card : originals.keySet()) card.invalidate();
    }

    void dispose() {
        style = "stock";
        refresh();
        hostCards = List.of();
        tiles = List.of();
        detail = null;
    }

    private void refresh() {
        boolean on = !style.equals("stock");
        for (View card : hostCards) apply(card, on);
        for (var tile : tiles) {
            apply(tile, on && metricGlass);
            tile.setRefracting(on && metricGlass);
        }
        if (detail != null) glassDetail(detail, on && detailsGlass);
    }

    private void glassDetail(WeatherDetailPanel panel, boolean on) {
        apply(panel.summaryCard(), on);
        panel.setRefracting(on);
        panel.refreshSummaryStyle();
    }

    private void apply(View card, boolean on) {
        Drawable current = card.getBackground();
        if (current instanceof GlassBackground glass) {
            if (on) glass.setStyle(style, strength);
            else card.setBackground(originals.remove(card));
        } else if (on) {
            originals.put(card, current);
            // The pane keeps the card's own corner radius; other cards get 16 dp.
            float radius = current instanceof GradientDrawable shape && shape.getCornerRadius() > 0
                    ? shape.getCornerRadius() : 16f * card.getResources().getDisplayMetrics().density;
            GlassBackground glass = new GlassBackground(card, stage, radius);
            glass.setStyle(style, strength);
            card.setBackground(glass);
        }
    }

    /** A card background that draws the stage backdrop behind the card through a tinted pane. */
    static final class GlassBackground extends Drawable {
        private final View card;
        private final WeatherStageTint stage;
        private final float radius;
        private final Paint pane = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path shape = new Path();
        private final RectF area = new RectF();
        private final int[] position = new int[2];
        private boolean liquid;
        private int paneAlpha;

        GlassBackground(View card, WeatherStageTint stage, float radius) {
            this.card = card;
            this.stage = stage;
            this.radius = radius;
            rim.setStyle(Paint.Style.STROKE);
            rim.setStrokeWidth(Math.max(1f, card.getResources().getDisplayMetrics().density * .75f));
        }

        /**
         * Soft glass is a milky pane (strength 55 gives alpha 77); liquid glass is clearer, with a
         * brighter rim and a sheen that fades down the card.
         */
        void setStyle(String style, int strength) {
            liquid = style.equals("liquid");
            int alpha = Math.round(Math.max(0, Math.min(100, strength)) * (liquid ? .7f : 1.4f));
            paneAlpha = alpha;
            pane.setColor(alpha << 24 | 0xFFFFFF);
            rim.setColor((liquid ? 0xB0 : 0x60) << 24 | 0xFFFFFF);
            onBoundsChange(getBounds());
            invalidateSelf();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            area.set(bounds);
            shape.rewind();
            shape.addRoundRect(area, radius, radius, Path.Direction.CW);
            // The liquid sheen's gradient carries the alpha itself, so the paint stays opaque.
            if (liquid) pane.setAlpha(255);
            pane.setShader(liquid ? new LinearGradient(0f, area.top, 0f, area.bottom,
                    Math.min(255, paneAlpha + 0x40) << 24 | 0xFFFFFF, paneAlpha << 24 | 0xFFFFFF,
                    Shader.TileMode.CLAMP) : null);
        }

        @Override
        public void draw(Canvas canvas) {
            if (getBounds().isEmpty()) return;
            int count = canvas.save();
            canvas.clipPath(shape);
            // The canvas origin is the card's top left corner in the window.
            card.getLocationInWindow(position);
            stage.drawBackdrop(canvas, position[0], position[1]);
            canvas.drawPath(shape, pane);
            canvas.restoreToCount(count);
            canvas.drawPath(shape, rim);
        }

        @Override
        public void setAlpha(int alpha) {
            pane.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter filter) {
            pane.setColorFilter(filter);
            rim.setColorFilter(filter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
