package cc.valvonex.fkambientweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Overlay that draws the scene page's deposits (snow or leaves settling on icons and cards) over the
 * host's own surfaces. The page reports them through getNativeDeposits() as
 * [revision, [[surfaceId, kind, left, right, depth, colour], ...]] or null: kind is "snow" or
 * "leaves", left and right are the covered part of the surface's top edge and depth the pile's
 * height, all in dp from the surface's left edge, and colour is a CSS colour (#rrggbb). Surface
 * ids are the ones the host sent with the surfaces; the resolver maps them to overlay coordinates
 * on every draw, so deposits follow their surfaces.
 */
final class NativeWeatherDeposits extends View {
    interface AnchorResolver {
        /** Called once before a batch of resolve calls. */
        void beginFrame();

        /** Fills bounds and clip, in overlay coordinates; false when the surface is not shown. */
        boolean resolve(int id, RectF bounds, RectF clip);
    }

    private final AnchorResolver resolver;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final RectF clip = new RectF();
    private final RectF shape = new RectF();
    private List<Deposit> deposits = List.of();

    NativeWeatherDeposits(Context context, AnchorResolver resolver) {
        super(context);
        this.resolver = resolver;
    }

    /** Takes the page's value as text; "null" or anything malformed clears the deposits. */
    void updateDeposits(String json) {
        List<Deposit> parsed = new ArrayList<>();
        try {
            JSONArray envelope = json == null || "null".equals(json) ? null : new JSONArray(json);
            JSONArray entries = envelope == null ? null : envelope.optJSONArray(1);
            if (entries == null) {
                clearDeposits();
                return;
            }
            for (int index = 0; index < entries.length(); index++) {
                JSONArray entry = entries.optJSONArray(index);
                if (entry == null || entry.length() != 6) continue;
                float left = (float) entry.optDouble(2), right = (float) entry.optDouble(3);
                float depth = clamp(entry.optDouble(4), 0, 64);
                // NaN fails every comparison, so an entry with a missing number is skipped.
                if (!(right > left) || !(depth > 0)) continue;
                try {
                    parsed.add(new Deposit(entry.optInt(0, -1), left, right, depth,
                            Color.parseColor(entry.optString(5))));
                } catch (IllegalArgumentException badColour) {
                    // An entry whose colour does not parse is skipped.
                }
            }
        } catch (JSONException invalid) {
            clearDeposits();
            return;
        }
        deposits = parsed;
        invalidate();
    }

    void clearDeposits() {
        if (deposits.isEmpty()) return;
        deposits = List.of();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (deposits.isEmpty()) return;
        float density = getResources().getDisplayMetrics().density;
        resolver.beginFrame();
        for (Deposit deposit : deposits) {
            if (!resolver.resolve(deposit.surface(), bounds, clip)) continue;
            float depth = deposit.depth() * density;
            paint.setColor(deposit.color());
            // The pile stands mostly above the top edge and overlaps the surface a little.
            shape.set(bounds.left + deposit.left() * density, bounds.top - depth * 0.6f,
                    bounds.left + deposit.right() * density, bounds.top + depth * 0.4f);
            canvas.save();
            canvas.clipRect(clip);
            canvas.drawRoundRect(shape, depth * 0.5f, depth * 0.5f, paint);
            canvas.restore();
        }
        // Surfaces move with scrolling and animations, so the overlay redraws while it shows
        // deposits.
        postInvalidateOnAnimation();
    }

    private static float clamp(double value, float min, float max) {
        return Double.isNaN(value) ? Float.NaN : (float) Math.max(min, Math.min(max, value));
    }

    private record Deposit(int surface, float left, float right, float depth, int color) {
    }
}
