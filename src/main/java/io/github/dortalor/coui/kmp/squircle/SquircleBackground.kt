/*
 * Provides Compose modifiers that fill, clip, or fill and clip a node to a squircle outline drawn
 * by a runtime shader brush, and fall back to the standard rounded-corner shapes when no brush is
 * available. Each public modifier gets a SquircleShaderBrush from rememberRelativeSquircleBrush
 * (start and end corners, mirrored in RTL) or rememberSquircleBrush (absolute corners). A null
 * brush selects the RoundedCornerShape or AbsoluteRoundedCornerShape path. Background variants
 * paint the brush over a plain rectangle. Clip and surface variants go through squircleShaderMask,
 * which draws the content and then erases the corners with DstIn, using one offscreen layer up to
 * MAX_OFFSCREEN_PX and top and bottom corner bands above it.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.AbsoluteRoundedCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.internal.SuperellipseCorner
import kotlin.math.max

// Offscreen 层尺寸上限：超出时改走 Auto + 分块 DstIn mask。
private const val MAX_OFFSCREEN_PX = 2048f

// AGSL squircle 着色器：按四角半径与 weight 计算覆盖率，capsuleMix >= 0 时走胶囊形路径。
const val SQUIRCLE_SHADER = """
uniform float2 size;
uniform float4 radii;
uniform float weight;
uniform float capsuleMix;
layout(color) uniform half4 color;

half4 main(float2 coord) {
    if (capsuleMix >= 0.0) {
        float2 halfSize = size * 0.5;
        float2 p = coord - halfSize;
        bool vertical = halfSize.x < halfSize.y;
        float2 hs = vertical ? halfSize.yx : halfSize;
        float2 pl = vertical ? p.yx : p;
        float rc = hs.y;
        float a = max(hs.x - rc, 0.0);
        float2 qc = sqrt(pl * pl + float2(1.0));
        float scale = rc * 0.0125;
        float kMax = max(26.6 * scale, 1e-4);
        float xBand = max(70.0 * scale, 1e-3);
        float yBand = max(60.0 * scale, 1e-3);
        float sc = qc.x - a;
        float xSoft = 0.5 * (sc + sqrt(sc * sc + kMax * kMax));
        float wx = 1.0 - smoothstep(0.0, xBand, abs(sc));
        float wy = smoothstep(rc - yBand, rc, qc.y);
        float xc = mix(max(sc, 0.0), xSoft, clamp(wx * wy, 0.0, 1.0));
        float dCapsule = length(float2(xc, qc.y)) - rc;
        float2 qr = float2(abs(pl.x) - a, abs(pl.y));
        float dRound = length(max(qr, float2(0.0))) + min(max(qr.x, qr.y), 0.0) - rc;
        float dc = mix(dRound, dCapsule, capsuleMix);
        return color * half(smoothstep(0.5, -0.5, dc));
    }
    float dxL = coord.x;
    float dxR = size.x - coord.x;
    float dyT = coord.y;
    float dyB = size.y - coord.y;
    bool left = dxL < dxR;
    bool top = dyT < dyB;
    float dx = left ? dxL : dxR;
    float dy = top ? dyT : dyB;
    // vec4 swizzle: AGSL forbids dynamic indexing. Channel order: x=topStart, y=topEnd, z=bottomEnd, w=bottomStart.
    float r = top ? (left ? radii.x : radii.y) : (left ? radii.w : radii.z);
    if (dx >= r || dy >= r) {
        return color;
    }
    float2 q = float2(r - dx, r - dy);
    float m = max(q.x, q.y);
    float2 u = q / m;
    float2 lu = log2(max(u, float2(1e-8)));
    float s = exp2(lu.x * weight) + exp2(lu.y * weight);
    float ls = log2(s);
    float norm = m * exp2(ls / weight);
    // |grad lpNorm| = |u^(n-1)| * s^((1-n)/n), between 2^(1/n-1/2) and 1.
    float2 grad = exp2(lu * (weight - 1.0)) * exp2(ls * (1.0 - weight) / weight);
    float dist = (norm - r) / max(length(grad), 0.5);
    return color * half(smoothstep(0.5, -0.5, dist));
}
"""

/** 圆角 squircle 背景。与 `Modifier.background(color, RoundedCornerShape(cornerRadius))` 等价，仅圆角改为连续 squircle。 */
@Composable
fun Modifier.squircleBackground(color: Color, cornerRadius: Dp, weight: Float = SquircleDefaults.weight): Modifier =
    squircleBackground(color, cornerRadius, cornerRadius, cornerRadius, cornerRadius, weight)

/** 四角独立半径的 squircle 背景。与 `Modifier.background(color, RoundedCornerShape(...))` 等价。 */
@Composable
fun Modifier.squircleBackground(
    color: Color,
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // The brush is null when squircles are disabled through LocalSquircleEnabled or runtime
    // shaders are unsupported, so both branches must describe the same corner geometry.
    val brush = rememberRelativeSquircleBrush(color, topStart, topEnd, bottomEnd, bottomStart, weight)
    return if (brush == null) {
        // The fallback keeps the same four radii but uses circular arcs instead of the squircle
        // curve.
        background(color, RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart))
    } else {
        // The shape is a plain rectangle, so the brush's own per-pixel alpha is what carves the
        // corners.
        background(brush, RectangleShape)
    }
}

/** 圆角 squircle 裁剪。与 `Modifier.clip(RoundedCornerShape(cornerRadius))` 等价，仅圆角改为连续 squircle。 */
@Composable
fun Modifier.squircleClip(cornerRadius: Dp, weight: Float = SquircleDefaults.weight): Modifier =
    squircleClip(cornerRadius, cornerRadius, cornerRadius, cornerRadius, weight)

/** 四角独立半径的 squircle 裁剪。与 `Modifier.clip(RoundedCornerShape(...))` 等价。 */
@Composable
fun Modifier.squircleClip(
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // fillColor=null：裁剪修饰符不填充颜色，只蒙层
    val brush = rememberRelativeSquircleBrush(Color.White, topStart, topEnd, bottomEnd, bottomStart, weight)
    return if (brush == null) {
        clip(RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart))
    } else {
        // A null fill means nothing is painted under the content, and only the corner mask is
        // applied.
        squircleShaderMask(brush, null)
    }
}

/** 圆角 squircle 表面。与 `Modifier.clip(RoundedCornerShape(cornerRadius)).background(color)` 等价。 */
@Composable
fun Modifier.squircleSurface(color: Color, cornerRadius: Dp, weight: Float = SquircleDefaults.weight): Modifier =
    squircleSurface(color, cornerRadius, cornerRadius, cornerRadius, cornerRadius, weight)

/** 四角独立半径的 squircle 表面。与 `Modifier.clip(RoundedCornerShape(...)).background(color)` 等价。 */
@Composable
fun Modifier.squircleSurface(
    color: Color,
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // fillColor=color：绘制颜色并蒙层到圆角 squircle
    val brush = rememberRelativeSquircleBrush(Color.White, topStart, topEnd, bottomEnd, bottomStart, weight)
    return if (brush == null) {
        clip(RoundedCornerShape(topStart, topEnd, bottomEnd, bottomStart)).background(color)
    } else {
        // The brush is built with White because DstIn keeps destination pixels scaled by source
        // alpha only, so the brush colour never shows, and the real colour is painted under the
        // content instead.
        squircleShaderMask(brush, color)
    }
}

/** 绝对坐标（不随布局方向翻转）的 squircle 背景。与 `Modifier.background(color, AbsoluteRoundedCornerShape(...))` 等价。 */
@Composable
fun Modifier.absoluteSquircleBackground(
    color: Color,
    topLeft: Dp,
    topRight: Dp,
    bottomRight: Dp,
    bottomLeft: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // 绝对角点 (topLeft, topRight, bottomRight, bottomLeft) → 光栅管线 (topStart, topEnd, bottomEnd, bottomStart)
    val brush = rememberSquircleBrush(color, topLeft, topRight, bottomRight, bottomLeft, weight)
    return if (brush == null) {
        background(color, AbsoluteRoundedCornerShape(topLeft, topRight, bottomRight, bottomLeft))
    } else {
        background(brush, RectangleShape)
    }
}

/** 绝对坐标（不随布局方向翻转）的 squircle 裁剪。与 `Modifier.clip(AbsoluteRoundedCornerShape(...))` 等价。 */
@Composable
fun Modifier.absoluteSquircleClip(
    topLeft: Dp,
    topRight: Dp,
    bottomRight: Dp,
    bottomLeft: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // 绝对角点 → 光栅管线角点，fillColor=null
    val brush = rememberSquircleBrush(Color.White, topLeft, topRight, bottomRight, bottomLeft, weight)
    return if (brush == null) {
        clip(AbsoluteRoundedCornerShape(topLeft, topRight, bottomRight, bottomLeft))
    } else {
        squircleShaderMask(brush, null)
    }
}

/** 绝对坐标（不随布局方向翻转）的 squircle 表面。与 `Modifier.clip(AbsoluteRoundedCornerShape(...)).background(color)` 等价。 */
@Composable
fun Modifier.absoluteSquircleSurface(
    color: Color,
    topLeft: Dp,
    topRight: Dp,
    bottomRight: Dp,
    bottomLeft: Dp,
    weight: Float = SquircleDefaults.weight,
): Modifier {
    // 绝对角点 → 光栅管线角点，fillColor=color
    val brush = rememberSquircleBrush(Color.White, topLeft, topRight, bottomRight, bottomLeft, weight)
    return if (brush == null) {
        clip(AbsoluteRoundedCornerShape(topLeft, topRight, bottomRight, bottomLeft)).background(color)
    } else {
        squircleShaderMask(brush, color)
    }
}

/**
 * squircle 裁剪/表面的统一绘制。内容先落进 offscreen 层（CompositingStrategy 按尺寸自动
 * 选 Auto/Offscreen），再用 DstIn mask 蒙上圆角；fillColor 非 null 时在内容下层填充颜色。
 */
private fun Modifier.squircleShaderMask(
    brush: SquircleShaderBrush,
    fillColor: Color?,
): Modifier = this.graphicsLayer {
    // 不超过上限时用 Offscreen，超出时改用 Auto，由分块路径蒙层
    compositingStrategy = if (max(size.width, size.height) <= MAX_OFFSCREEN_PX) {
        // Offscreen isolates the node in its own layer, so the later DstIn pass erases only this
        // node's pixels and not whatever was drawn beneath it.
        CompositingStrategy.Offscreen
    } else {
        // Above the limit no single large layer is forced, and drawSquircleBanded opens bounded
        // saveLayers only around the corner bands.
        CompositingStrategy.Auto
    }
}.drawWithCache {
    // Created once per cache build and reused as the saveLayer paint for every band.
    val paint = Paint()
    // The layer comes from the cache scope, so it is reused across frames while the cache stays
    // valid.
    val contentLayer = obtainGraphicsLayer()
    onDrawWithContent {
        // Uses the same threshold as the graphicsLayer block, so the compositing strategy and draw
        // path always agree; for example 1080×2400 px gives max 2400 > 2048, so the banded path
        // runs.
        if (max(size.width, size.height) <= MAX_OFFSCREEN_PX) {
            drawSquircleFast(brush, fillColor)
        } else {
            // Content is recorded once per frame, so up to three clipped bands can replay it
            // without drawing the children three times.
            contentLayer.record {
                this@onDrawWithContent.drawContent()
            }
            drawSquircleBanded(brush, fillColor, paint, contentLayer)
        }
    }
}

/**
 * Runs inside the Offscreen layer: fill, then content, then DstIn on all four corner rectangles,
 * with the final result composited once.
 */
private fun ContentDrawScope.drawSquircleFast(
    brush: SquircleShaderBrush,
    fillColor: Color?,
) {
    if (fillColor != null) drawRect(fillColor)
    drawContent()
    maskSquircleCorners(this, brush, hasTopCorners = true, hasBottomCorners = true)
}

// 分带绘制：只有上下圆角带走 saveLayer + DstIn 蒙层，中间部分直接绘制
private fun ContentDrawScope.drawSquircleBanded(
    brush: SquircleShaderBrush,
    fillColor: Color?,
    layerPaint: Paint,
    contentLayer: GraphicsLayer,
) {
    val w = size.width
    val h = size.height
    val canvas = drawContext.canvas
    // Band heights come from the brush for the current size; each band is the vertical extent that
    // needs masking at the top or bottom.
    val topBandHeight = brush.topBandHeightPx(size)
    val bottomBandHeight = brush.bottomBandHeightPx(size)
    // When the bands meet or overlap, for example h=100 with bands of 60 and 60, one masked layer
    // covers the whole height with both corner pairs and no extra clip.
    if (h <= topBandHeight + bottomBandHeight) {
        drawMaskedBand(
            canvas = canvas,
            width = w,
            paint = layerPaint,
            color = fillColor,
            scope = this,
            layer = contentLayer,
            brush = brush,
            bandTop = 0f,
            bandBottom = h,
            maskTop = true,
            maskBottom = true,
            clipBand = false,
        )
        return
    }

    // ceil and floor round the band edges outward to whole pixels; for example a top band of 24.3
    // ends at 25, and on h=500 a bottom band of 24.3 starts at floor(475.7)=475.
    val topEnd = kotlin.math.ceil(topBandHeight)
    val bottomStart = kotlin.math.floor(h - bottomBandHeight)
    if (topBandHeight > 0f) {
        drawMaskedBand(
            canvas = canvas,
            width = w,
            paint = layerPaint,
            color = fillColor,
            scope = this,
            layer = contentLayer,
            brush = brush,
            bandTop = 0f,
            bandBottom = topEnd,
            maskTop = true,
            maskBottom = false,
            clipBand = true,
        )
    }

    // Both the canvas state and drawContext.size are put back afterwards, so the bottom band is
    // measured against the original size even if the middle draw throws.
    val originalSize = drawContext.size
    drawContext.canvas.save()
    try {
        drawContext.transform.clipRect(
            left = 0f,
            top = topEnd,
            right = w,
            bottom = bottomStart,
            clipOp = ClipOp.Intersect,
        )
        // The middle band has no corners, so fill and content are drawn straight to the canvas
        // without a layer or mask.
        if (fillColor != null) drawRect(fillColor)
        drawLayer(contentLayer)
    } finally {
        drawContext.canvas.restore()
        drawContext.size = originalSize
    }

    if (bottomBandHeight > 0f) {
        drawMaskedBand(
            canvas = canvas,
            width = w,
            paint = layerPaint,
            color = fillColor,
            scope = this,
            layer = contentLayer,
            brush = brush,
            bandTop = bottomStart,
            bandBottom = h,
            maskTop = false,
            maskBottom = true,
            clipBand = true,
        )
    }
}

/**
 * Draws one band in its own saveLayer bounded to the band rectangle, so DstIn can erase only
 * pixels in that temporary layer. clipBand keeps fill and content from spilling into the
 * neighbouring bands, and the whole-height case skips it because the layer bounds already cover
 * everything drawn.
 */
private fun drawMaskedBand(
    canvas: Canvas,
    width: Float,
    paint: Paint,
    color: Color?,
    scope: ContentDrawScope,
    layer: GraphicsLayer,
    brush: SquircleShaderBrush,
    bandTop: Float,
    bandBottom: Float,
    maskTop: Boolean,
    maskBottom: Boolean,
    clipBand: Boolean,
) {
    canvas.saveLayer(Rect(0f, bandTop, width, bandBottom), paint)
    if (clipBand) canvas.clipRect(0f, bandTop, width, bandBottom)
    if (color != null) scope.drawRect(color)
    scope.drawLayer(layer)
    // maskTop and maskBottom restrict masking to the corners inside this band; a top band with
    // maskBottom=false leaves the bottom corners for a later band.
    maskSquircleCorners(scope, brush, maskTop, maskBottom)
    // Restoring composites the masked band onto the canvas through the saved paint.
    canvas.restore()
}

/**
 * Corner indexes 0 to 3 run topStart, topEnd, bottomEnd, bottomStart, the same order as the
 * shader's radii x, y, z, w. The right and bottom flags place each corner rectangle on the screen.
 */
private fun maskSquircleCorners(
    scope: ContentDrawScope,
    brush: SquircleShaderBrush,
    hasTopCorners: Boolean,
    hasBottomCorners: Boolean,
) {
    val w = scope.size.width
    val h = scope.size.height
    val canvas = scope.drawContext.canvas
    if (hasTopCorners) {
        maskCorner(brush, scope, w, h, canvas, index = 0, right = false, bottom = false)
        maskCorner(brush, scope, w, h, canvas, index = 1, right = true, bottom = false)
    }
    if (hasBottomCorners) {
        maskCorner(brush, scope, w, h, canvas, index = 2, right = true, bottom = true)
        maskCorner(brush, scope, w, h, canvas, index = 3, right = false, bottom = true)
    }
}

/**
 * Clips to one corner rectangle sized by the brush and paints the brush there with DstIn. Content
 * keeps its alpha only where the brush has coverage, and everything outside the rectangle is left
 * untouched.
 */
private fun maskCorner(
    brush: SquircleShaderBrush,
    scope: ContentDrawScope,
    w: Float,
    h: Float,
    canvas: Canvas,
    index: Int,
    right: Boolean,
    bottom: Boolean,
) {
    val cornerWidth = brush.cornerWidthPx(index, scope.size)
    val cornerHeight = brush.cornerHeightPx(index, scope.size)
    // A zero-size corner, such as a 0.dp radius, returns early and stays a square corner.
    if (cornerWidth <= 0f || cornerHeight <= 0f) return
    // For example w=300 and cornerWidth=40 on a right corner gives a clip from x=260 to 300.
    val left = if (right) w - cornerWidth else 0f
    val top = if (bottom) h - cornerHeight else 0f
    canvas.save()
    canvas.clipRect(left, top, left + cornerWidth, top + cornerHeight)
    scope.drawRect(brush = brush, blendMode = BlendMode.DstIn)
    canvas.restore()
}

/** The shader picks radii by screen left and right, so start and end are swapped in RTL. */
@Composable
private fun rememberRelativeSquircleBrush(
    color: Color,
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    weight: Float,
): SquircleShaderBrush? =
    if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
        // In RTL the logical start corners sit on the screen's right, so topEnd fills the
        // screen-left top slot and bottomStart fills the screen-right bottom slot.
        rememberSquircleBrush(color, topEnd, topStart, bottomStart, bottomEnd, weight)
    } else {
        rememberSquircleBrush(color, topStart, topEnd, bottomEnd, bottomStart, weight)
    }

/**
 * Returns null when squircles are disabled or runtime shaders are unsupported. Otherwise it
 * converts each radius to pixels, clamps negative values to 0, and remembers one brush per colour,
 * radii array and normalised weight.
 */
@Composable
private fun rememberSquircleBrush(
    color: Color,
    topStart: Dp,
    topEnd: Dp,
    bottomEnd: Dp,
    bottomStart: Dp,
    weight: Float,
): SquircleShaderBrush? {
    if (!LocalSquircleEnabled.current) return null
    if (!isRuntimeShaderSupported()) return null
    val density = LocalDensity.current
    // The brush is keyed by the normalised weight, so inputs that normalise to the same value
    // reuse one brush.
    val n = SuperellipseCorner.normalizeWeight(weight)
    // Radii are recomputed only when a Dp or the density changes. FloatArray keys compare by
    // identity, so the brush below is rebuilt only when this array is recreated.
    val radii = remember(topStart, topEnd, bottomEnd, bottomStart, density) {
        floatArrayOf(
            with(density) { topStart.toPx() }.coerceAtLeast(0f),
            with(density) { topEnd.toPx() }.coerceAtLeast(0f),
            with(density) { bottomEnd.toPx() }.coerceAtLeast(0f),
            with(density) { bottomStart.toPx() }.coerceAtLeast(0f),
        )
    }
    // 按颜色、半径与 weight 缓存 brush，参数不变时复用同一实例
    return remember(color, radii, n) {
        // One instance is kept while the keys stay equal, so the draw-cache lambdas above can
        // capture it across recompositions.
        SquircleShaderBrush(color, radii, n)
    }
}
