/*
 * Paints small decorative backdrop bitmaps in software: two foliage strips with curved stems and
 * leaves, a sky with a slanted beam and glows, and a warm glow band. Each factory makes a fresh
 * ARGB_8888 bitmap and layers elliptical radial glows with softPatch. The foliage factories then
 * draw Bezier stems with shoot, which places leaves with leaf. Every factory finishes with
 * feather, which fades the edges to transparent. One Paint and one Path are threaded through each
 * call chain, so each helper clears the shader, mask filter or blend mode it sets before
 * returning.
 */
package cc.valvonex.fkambientweather;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Random;

final class WeatherFoliageBackdrop {

    /**
     * Foliage strips are 256x100 and the clear sky is 256x256; createAutumn pairs SKY_WIDTH with
     * HEIGHT for a 256x100 band.
     */
    private static final int WIDTH = 256;
    private static final int HEIGHT = 100;
    private static final int SKY_WIDTH = 256;
    private static final int SKY_HEIGHT = 256;

    private WeatherFoliageBackdrop() {
    }

    static Bitmap create() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A fixed seed makes stem widths, leaf positions, shapes and colors identical on every
        // call.
        Random random = new Random(0x057ca062L);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();

        // Layers paint back to front: three wide patches across the upper middle, then a cluster
        // hugging each side edge, all underneath the shoots drawn afterwards.
        softPatch(canvas, paint, 82f, 18f, 66f, 22f, 0x623b4752);
        softPatch(canvas, paint, 154f, 14f, 72f, 24f, 0x5c36424c);
        softPatch(canvas, paint, 124f, 28f, 54f, 18f, 0x4846535d);

        softPatch(canvas, paint, 18f, 64f, 34f, 52f, 0xe81b2d24);
        softPatch(canvas, paint, 40f, 74f, 44f, 36f, 0xe6354d34);
        softPatch(canvas, paint, 14f, 38f, 29f, 30f, 0xc84f6542);
        softPatch(canvas, paint, 70f, 84f, 40f, 23f, 0x8624362c);

        softPatch(canvas, paint, 240f, 56f, 44f, 48f, 0xe520342b);
        softPatch(canvas, paint, 216f, 74f, 44f, 36f, 0xee385139);
        softPatch(canvas, paint, 242f, 34f, 27f, 30f, 0xc45a7148);
        softPatch(canvas, paint, 188f, 86f, 36f, 23f, 0x94273c30);

        // Every stem uses this one color, while leaves pick from the palette; all eight shoots
        // draw from the same Random, so reordering or resizing one shoot changes every later leaf.
        int leafBase = 0xa5898360;
        shoot(canvas, paint, path, random, 13f, 99f, 20f, 76f, 8f, 47f, 24f, 15f, 13, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 18f, 80f, 26f, 58f, 40f, 40f, 66f, 35f, 12, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 16f, 91f, 37f, 77f, 57f, 80f, 80f, 66f, 12, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 9f, 62f, 11f, 52f, 32f, 31f, 47f, 23f, 9, leafBase, MONSOON_LEAVES);

        shoot(canvas, paint, path, random, 248f, 99f, 230f, 74f, 242f, 38f, 232f, 12f, 14, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 239f, 78f, 224f, 63f, 205f, 46f, 175f, 43f, 12, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 242f, 91f, 222f, 78f, 199f, 77f, 180f, 64f, 11, leafBase, MONSOON_LEAVES);
        shoot(canvas, paint, path, random, 224f, 68f, 211f, 54f, 215f, 34f, 199f, 27f, 9, leafBase, MONSOON_LEAVES);

        // The sides fade over about 15 px each (0.06 of 256), and the top and bottom fade over 20
        // px each (0.20 and 1 - 0.80 of 100).
        feather(canvas, paint, WIDTH, HEIGHT, 0.06f, 0.94f, 0.20f, 0.80f);
        return bitmap;
    }

    static Bitmap createBlossom() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Random random = new Random(0x031b055aL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();

        softPatch(canvas, paint, 24f, 66f, 52f, 46f, 0xd87ea846);
        softPatch(canvas, paint, 58f, 78f, 48f, 32f, 0xc2a3c660);
        softPatch(canvas, paint, 18f, 42f, 34f, 30f, 0xb896bd56);
        softPatch(canvas, paint, 128f, 60f, 56f, 30f, 0x72edf6fc);
        softPatch(canvas, paint, 128f, 86f, 62f, 24f, 0x6ebcd67e);
        softPatch(canvas, paint, 232f, 62f, 54f, 48f, 0xdc76a242);
        softPatch(canvas, paint, 198f, 76f, 48f, 32f, 0xc69ec25d);
        softPatch(canvas, paint, 238f, 36f, 36f, 32f, 0xc095bd58);

        int leafBase = 0x8a7d6d50;
        shoot(canvas, paint, path, random, 10f, 98f, 22f, 72f, 16f, 46f, 34f, 20f, 12, leafBase, BLOSSOM_LEAVES);
        shoot(canvas, paint, path, random, 16f, 86f, 38f, 70f, 58f, 62f, 82f, 54f, 10, leafBase, BLOSSOM_LEAVES);
        shoot(canvas, paint, path, random, 246f, 98f, 232f, 70f, 238f, 42f, 224f, 18f, 13, leafBase, BLOSSOM_LEAVES);
        shoot(canvas, paint, path, random, 238f, 84f, 214f, 68f, 194f, 58f, 168f, 52f, 10, leafBase, BLOSSOM_LEAVES);

        // Scattered soft blossom spots
        for (int i = 0; i < 18; i++) {
            // Spots fall within x 10 to 246 and y 44 to 88, with radius 5 to 19, each ellipse 85%
            // as tall as it is wide.
            float x = 10f + (random.nextFloat() * 236f);
            float y = 44f + (random.nextFloat() * 44f);
            float r = 5f + (random.nextFloat() * 14f);
            // Every third spot (i = 0, 3, 6, 9, 12, 15) takes the first tint, so 6 of the 18 spots
            // use it.
            int color = i % 3 == 0 ? 0x82fffdf0 : 0x62edf5cb;
            softPatch(canvas, paint, x, y, r, r * 0.85f, color);
        }

        // The sides fade over about 10 px, the top over 18 px and the bottom over 16 px.
        feather(canvas, paint, WIDTH, HEIGHT, 0.04f, 0.96f, 0.18f, 0.84f);
        return bitmap;
    }

    static Bitmap createClear() {
        Bitmap bitmap = Bitmap.createBitmap(SKY_WIDTH, SKY_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Slanted light beam
        int beam = canvas.save();
        // The rotation pivot is (0.72, 0.16) of the 256 px sky. The gradient runs along the
        // rotated x axis from 0 to 122.88, so the rectangle's span from 92.16 to 122.88 covers
        // gradient positions 0.75 to 1, and past 122.88 CLAMP repeats the transparent end stop.
        canvas.rotate(-26f, 184.32f, 40.96f);
        paint.setShader(new LinearGradient(
                0f, 0f, 122.88f, 0f,
                new int[]{0x00ffffff, 0x26ffffff, 0x10ffffff, 0x00ffffff},
                new float[]{0f, 0.38f, 0.72f, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(92.16f, -40f, 294.4f, 192f, paint);
        paint.setShader(null);
        // The shader is cleared and the rotation undone before the glows, so those patches sit
        // unrotated at their stated centers.
        canvas.restoreToCount(beam);

        softPatch(canvas, paint, 218f, 148f, 64f, 34f, 0xb8f7fbff);
        softPatch(canvas, paint, 184f, 158f, 46f, 26f, 0x9ef0f7fe);
        softPatch(canvas, paint, 240f, 168f, 56f, 30f, 0xa8e8f3fc);
        softPatch(canvas, paint, 36f, 166f, 58f, 30f, 0xa4f4faff);
        softPatch(canvas, paint, 76f, 174f, 48f, 26f, 0x8ee7f2fb);
        softPatch(canvas, paint, 132f, 184f, 82f, 32f, 0x80edf5fc);
        softPatch(canvas, paint, 238f, 42f, 42f, 18f, 0x52ffffff);
        softPatch(canvas, paint, 62f, 74f, 48f, 20f, 0x36ffffff);

        // With left 0 and right 1 the horizontal pass is skipped; only the top 10 px and bottom 36
        // px fade.
        feather(canvas, paint, SKY_WIDTH, SKY_HEIGHT, 0f, 1f, 0.04f, 0.86f);
        return bitmap;
    }

    static Bitmap createAutumn() {
        Bitmap bitmap = Bitmap.createBitmap(SKY_WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        softPatch(canvas, paint, 128f, 66f, 128f, 46f, 0x9cfbe0b0);
        softPatch(canvas, paint, 78f, 56f, 72f, 34f, 0x70f8d096);
        softPatch(canvas, paint, 182f, 58f, 76f, 36f, 0x78f9d6a0);
        softPatch(canvas, paint, 128f, 84f, 118f, 30f, 0x88f7e6cf);
        // Only a vertical fade applies here, 16 px at the top and bottom.
        feather(canvas, paint, SKY_WIDTH, HEIGHT, 0f, 1f, 0.16f, 0.84f);
        return bitmap;
    }

    // Draws an elliptical radial glow that fades from the tint to transparent.
    private static void softPatch(
            Canvas canvas, Paint paint, float centerX, float centerY,
            float radiusX, float radiusY, int tintArgb) {
        int saved = canvas.save();
        canvas.translate(centerX, centerY);
        // Translate-then-scale maps the unit circle onto an ellipse with the given radii, so a
        // radius-1 RadialGradient stretches with it. The tint stays solid to 0.14 of the radius,
        // then fades to the same RGB with zero alpha.
        canvas.scale(radiusX, radiusY);
        paint.setShader(new RadialGradient(
                0f, 0f, 1f,
                new int[]{tintArgb, tintArgb & 0x00ffffff},
                new float[]{0.14f, 1f},
                Shader.TileMode.CLAMP));
        // The circle fills only because the paint style is FILL here; shoot ends with FILL set, so
        // glows drawn after shoots still fill.
        canvas.drawCircle(0f, 0f, 1f, paint);
        canvas.restoreToCount(saved);
        // Clearing the shader keeps the gradient from overriding the flat colors that shoot and
        // leaf draw with.
        paint.setShader(null);
    }

    // Draws a curved stem along a cubic Bezier and scatters leaves along it.
    private static void shoot(
            Canvas canvas, Paint paint, Path path, Random random,
            float startX, float startY, float control1X, float control1Y,
            float control2X, float control2Y, float endX, float endY,
            int leafCount, int stemArgb, int[] leafPalette) {
        // Rewinding reuses the shared Path; leaf rewinds it too, so the stem must be drawn before
        // any leaf.
        path.rewind();
        path.moveTo(startX, startY);
        path.cubicTo(control1X, control1Y, control2X, control2Y, endX, endY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width ranges from 1.25 to just under 2.25 px.
        paint.setStrokeWidth(1.25f + (random.nextFloat()));
        paint.setColor(stemArgb);
        paint.setMaskFilter(new BlurMaskFilter(1.25f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(new BlurMaskFilter(1.8f, BlurMaskFilter.Blur.NORMAL));
        for (int i = 0; i < leafCount; i++) {
            // Leaf i lands at t in [(i + 0.35) / n, (i + 1.05) / n); with n = 12 and a draw of
            // 0.5, leaf 0 sits at t = 0.7 / 12, about 0.058. The last leaf can reach slightly past
            // t = 1.
            float t = (i + 0.35f + (random.nextFloat() * 0.7f)) / leafCount;
            float x = bezier(t, startX, control1X, control2X, endX);
            float y = bezier(t, startY, control1Y, control2Y, endY);
            // This is the chord angle from start to end, the same for every leaf, not the curve's
            // local slope.
            float tangent = (float) Math.toDegrees(Math.atan2(endY - startY, endX - startX));
            // Leaves alternate sides: even indexes turn by a negative offset, odd by a positive
            // one.
            float side = (i & 1) == 0 ? -1f : 1f;
            leaf(canvas, paint, path, random, x, y, tangent + (side * (23f + random.nextFloat() * 52f)), leafPalette);
            // About 44% of positions get a second leaf, shifted 3 px sideways and -2.5 to +1.5 px
            // vertically, turned 33 to 81 degrees the opposite way.
            if (random.nextFloat() < 0.44f) {
                leaf(canvas, paint, path, random, x + side * 3f, y - 2.5f + random.nextFloat() * 4f, tangent - side * (33f + random.nextFloat() * 48f), leafPalette);
            }
        }
        // Only the blur is cleared; the style stays FILL, which later softPatch calls depend on.
        paint.setMaskFilter(null);
    }

    private static void leaf(
            Canvas canvas, Paint paint, Path path, Random random,
            float x, float y, float rotation, int[] leafPalette) {
        // Length is 6 to 19 px, width 22% to 40% of length, and the tip drifts up to 0.7 of the
        // width off the axis.
        float length = 6f + (random.nextFloat() * 13f);
        float width = length * (0.22f + (random.nextFloat() * 0.18f));
        float tip = (random.nextFloat() - 0.5f) * width * 1.4f;

        int saved = canvas.save();
        canvas.translate(x, y);
        // After this transform the leaf is drawn with its base at the origin and pointing along
        // +x.
        canvas.rotate(rotation);

        path.rewind();
        path.moveTo(0f, 0f);
        // The first curve bulges to -width on one edge; the second returns through about +width to
        // close at the base.
        path.cubicTo(length * 0.23f, -width, length * 0.70f, -width, length, tip);
        path.cubicTo(length * 0.63f, width + tip, length * 0.20f, width * 0.75f, 0f, 0f);
        path.close();

        // The palette index also consumes the Random, so leaf order affects everything drawn
        // after.
        paint.setColor(leafPalette[random.nextInt(leafPalette.length)]);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(saved);
    }

    // Fades the bitmap edges to transparent by masking with DST_IN gradients.
    private static void feather(
            Canvas canvas, Paint paint, int width, int height,
            float left, float right, float top, float bottom) {
        // DST_IN keeps existing pixels scaled by the source alpha, so painting white with gradient
        // alpha multiplies the bitmap's alpha. Paint.setBlendMode needs API level 29.
        paint.setBlendMode(BlendMode.DST_IN);
        paint.setColor(0xffffffff);

        // When left is 0 and right is 1 the mask would be fully opaque, so the pass is skipped.
        if (left > 0f || right < 1f) {
            paint.setShader(new LinearGradient(
                    0f, 0f, width, 0f,
                    new int[]{0x00000000, 0xffffffff, 0xffffffff, 0x00000000},
                    new float[]{0f, left, right, 1f},
                    Shader.TileMode.CLAMP));
            canvas.drawRect(0f, 0f, width, height, paint);
        }

        // The vertical pass always runs; the two masks multiply, so a corner pixel at 50% in each
        // direction keeps 25% of its alpha.
        paint.setShader(new LinearGradient(
                0f, 0f, 0f, height,
                new int[]{0x00000000, 0xffffffff, 0xffffffff, 0x00000000},
                new float[]{0f, top, bottom, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, width, height, paint);
        paint.setShader(null);
        // A null blend mode returns the paint to default source-over drawing.
        paint.setBlendMode(null);
    }

    /**
     * Cubic Bezier in Bernstein form: t = 0 gives p0, t = 1 gives p3, and t = 0.5 weights the
     * points 1/8, 3/8, 3/8, 1/8.
     */
    private static float bezier(float t, float p0, float p1, float p2, float p3) {
        float mt = 1f - t;
        return (mt * mt * mt * p0) + (3f * mt * mt * t * p1) + (3f * mt * t * t * p2) + (t * t * t * p3);
    }

    /**
     * leaf picks one of these six colors per leaf with equal odds.
     */
    private static final int[] MONSOON_LEAVES = {
            0xc8263d30,
            0xd0385239,
            0xc8486342,
            0xca576d46,
            0xb86e7d52,
            0xae849063
    };

    private static final int[] BLOSSOM_LEAVES = {
            0xc26e9b41,
            0xcc85b24d,
            0xc89dc25c,
            0xc4b3d06d,
            0xb8c8dd84,
            0xa8dce8a6
    };
}
