/*
 * Draws the lock-screen capsule's visual layers: inner shadows, a thin inner border and a light
 * effect. Inner shadows are built once inside a CacheDrawScope by recordLockInnerShadow, then
 * painted each frame by drawLockInnerShadow, so recording must come first. When RenderEffect is
 * supported, each shadow is a blurred stroke in its own graphics layer; otherwise it is a
 * drop-shadow painter. Each recorded entry carries a pad, which the drawing step subtracts so the
 * shadow lines up with the capsule's top-left corner. The border and the light effect draw
 * straight into the DrawScope with no cached state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.graphics.shadow.ShadowContext
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.shader.isRenderEffectSupported
import kotlin.math.abs
import kotlin.math.ceil

// ═══════════════════════════════════════════════════════════════════
// 锁屏胶囊视觉轨 —— 内阴影 / 内边框 / 光效
// ═══════════════════════════════════════════════════════════════════

/** 内边框线宽（dp），绘制时乘 2 再被路径裁切，可见宽度即为此值。 */
const val LOCK_BORDER_WIDTH_DP = 0.6f

/** 锁屏胶囊内阴影的两层白色描边（值为 px 量纲）。 */
val LockInnerShadowLayers = listOf(
    LockInnerShadowLayer(blurRadius = 32f, dy = -8f,  strokeWidth = 20f, color = Color(0x5CFFFFFF)),
    LockInnerShadowLayer(blurRadius = 8f,  dy = 2f,   strokeWidth = 12f, color = Color(0x33FFFFFF)),
)

/**
 * Default color for drawLockInnerBorder.
 */
val LockBorderColor = Color(0x0DFFFFFF)

// 外圈光晕的径向渐变色标
private val OuterGradientStops = arrayOf(
    0f to Color.Transparent,
    0.3f to Color(0x80FFFFFF),
    0.6f to Color(0x33FFFFFF),
    0.8f to Color(0x0DFFFFFF),
    1f to Color.Transparent,
)

// 内圈光斑的径向渐变色标
private val InnerGradientStops = arrayOf(
    0f to Color.Transparent,
    0.7f to Color(0x8FFFFFFF),
    1f to Color(0xE6FFFFFF),
)

/**
 * Both springs use a damping ratio of 1, so they settle without overshoot. The fast spring's
 * stiffness is about four times the slow one's (438.65 / 109.66 ≈ 4).
 */
internal val LightSpringFast: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 438.65f)
internal val LightSpringSlow: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 109.66f)

/** 按 [LockInnerShadowLayers] 逐层录制内阴影：支持 RenderEffect 时录制模糊描边图层，否则退回阴影 painter。 */
fun CacheDrawScope.recordLockInnerShadow(
    size: Size,
    shadowContext: ShadowContext,
    outline: (Size) -> Path,
): List<RecordedInnerShadow> {
    // Without RenderEffect, outline is never called; each layer becomes a painter built on
    // CapsuleStrokeBand instead.
    if (!isRenderEffectSupported()) {
        return LockInnerShadowLayers.map { spec -> recordFallbackInnerShadow(size, shadowContext, spec) }
    }
    val path = outline(size)
    return LockInnerShadowLayers.map { spec ->
        // 四周留出模糊泄漏与纵向偏移所需的余量
        val pad = ceil(spec.blurRadius * 2f + spec.strokeWidth + abs(spec.dy))
        val layer = obtainGraphicsLayer()
        layer.renderEffect = BlurEffect(spec.blurRadius, spec.blurRadius, TileMode.Decal)
        // The layer grows by pad on every side, so a 300 px wide capsule records a layer ceil(300
        // + 184) = 484 px wide with the 92 px pad.
        val paddedSize = IntSize(ceil(size.width + 2f * pad).toInt(), ceil(size.height + 2f * pad).toInt())
        layer.record(size = paddedSize) {
            // Moves the path origin to (pad, pad + dy) inside the layer. The finally block undoes
            // the translation so the transform is restored even if drawPath throws.
            drawContext.transform.translate(pad, pad + spec.dy)
            try {
                drawPath(path = path, color = spec.color, style = Stroke(width = spec.strokeWidth))
            } finally {
                drawContext.transform.translate(-pad, -(pad + spec.dy))
            }
        }
        // Only the layer is set here, so drawLockInnerShadow takes its layer branch; painterSize
        // is unused for this entry.
        RecordedInnerShadow(layer, null, Size.Zero, pad)
    }
}

private fun CacheDrawScope.recordFallbackInnerShadow(
    size: Size,
    shadowContext: ShadowContext,
    spec: LockInnerShadowLayer,
): RecordedInnerShadow {
    // The layer specs are in px, while Shadow takes Dp, so each value is converted with the
    // current density.
    val shadow = Shadow(radius = spec.blurRadius.toDp(), color = spec.color, offset = DpOffset(0.dp, spec.dy.toDp()))
    // The painter is drawn one stroke width larger than the capsule, and the half-width pad moves
    // it back so the band stays centered on the outline.
    val painter = shadowContext.createDropShadowPainter(CapsuleStrokeBand(spec.strokeWidth), shadow)
    return RecordedInnerShadow(
        layer = null,
        painter = painter,
        painterSize = Size(size.width + spec.strokeWidth, size.height + spec.strokeWidth),
        // 描边向外扩出一半线宽
        pad = spec.strokeWidth / 2f,
    )
}

/** 胶囊（全圆角）圆角矩形。 */
internal fun Rect.capsule() = RoundRect(this, CornerRadius(minOf(width, height) / 2f))

/** 把预录内阴影贴到胶囊几何（左上角 [topLeft]、缩放 [scale]）上绘制，并裁切到 [clip] 内。 */
fun DrawScope.drawLockInnerShadow(
    shadows: List<RecordedInnerShadow>,
    clip: Path,
    topLeft: Offset,
    scale: Float = 1f,
    alpha: Float = 1f,
) {
    // A zero or negative alpha draws nothing.
    if (alpha <= 0f) return

    // Clipping to the capsule hides every part that leaks outside it, so only the inner side of
    // each blurred stroke stays visible.
    clipPath(clip) {
        for (plan in shadows) {
            // After scaling, the recorded point (pad, pad) must land on topLeft, so the shift is
            // pad·scale. For example, pad 92 at scale 0.5 gives a shift of 46 px.
            translate(topLeft.x - plan.pad * scale, topLeft.y - plan.pad * scale) {
                scale(scale, scale, Offset.Zero) {
                    val layer = plan.layer
                    val painter = plan.painter
                    when {
                        layer != null -> {
                            // This sets alpha on the shared recorded layer, and it stays until the
                            // next call sets it again.
                            layer.alpha = alpha
                            drawLayer(layer)
                        }
                        painter != null -> with(painter) { draw(plan.painterSize, alpha) }
                    }
                }
            }
        }
    }
}

/** 沿 [path] 内侧画一圈细边框（描边被路径裁切，只留内半边）。 */
fun DrawScope.drawLockInnerBorder(path: Path, color: Color = LockBorderColor, alpha: Float = 1f, blendMode: BlendMode = BlendMode.SrcOver) {
    if (alpha <= 0f) return
    clipPath(path) {
        // The clip removes the outer half of the stroke. At density 3, the stroke is 3.6 px wide
        // and 1.8 px of it stays visible.
        drawPath(path = path, color = color, alpha = alpha, style = Stroke(width = LOCK_BORDER_WIDTH_DP.dp.toPx() * 2f), blendMode = blendMode)
    }
}

/** 以 [center] 为中心绘制光效：沿 [lightPath] 的外圈光晕与缩放后的内圈光斑，均以 Lighten 混合。 */
fun DrawScope.drawLockLightEffect(
    center: Offset,
    lightPath: Path,
    lightRadius: Float,
    innerRadius: Float,
    scale: Float,
    innerAlpha: Float,
    outerAlpha: Float,
) {
    if (outerAlpha > 0f && lightRadius > 0f) {
        drawPath(
            path = lightPath,
            brush = Brush.radialGradient(
                *OuterGradientStops,
                center = center,
                // 光晕半径随透明度在 60%~100% 之间变化
                radius = lightRadius * (0.4f * outerAlpha + 0.6f),
            ),
            alpha = outerAlpha.coerceIn(0f, 1f),
            blendMode = BlendMode.Lighten,
        )
    }
    // The gradient and the circle share the scaled radius, so the circle's edge meets the
    // gradient's last stop.
    val scaledInnerRadius = innerRadius * scale
    if (innerAlpha > 0f && scaledInnerRadius > 0f) {
        // Lighten keeps the lighter of source and destination in each channel, so overlapping
        // glows never stack past the brighter one.
        drawCircle(
            brush = Brush.radialGradient(*InnerGradientStops, center = center, radius = scaledInnerRadius),
            radius = scaledInnerRadius,
            center = center,
            alpha = innerAlpha.coerceIn(0f, 1f),
            blendMode = BlendMode.Lighten,
        )
    }
}
